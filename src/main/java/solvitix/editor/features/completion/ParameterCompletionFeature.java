/*
 * Registers an action under the feature key on the text component that builds a parameter
 * completion manager the first time it fires. That manager gets a Palio parameters expansion
 * manager that shares this feature's session, semantic analyzer and text component. The same first
 * run subscribes to the analyzer's default model generation engine, so that every completed model
 * generation fires the action again. From then on, the action only re-activates the manager, and
 * only while it already reports itself activated.
 */
package solvitix.editor.features.completion;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;

import solvitix.editor.features.PalioFeature;
import solvitix.editor.features.completion.palio.PalioParametersExpansionManager;
import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.gui.actions.PreferencedGenericAction;
import solvitix.project.Session;

import pl.com.obtalor.jpalio.model.engine.AbstractModelGenerationEngine;
import pl.com.obtalor.jpalio.model.engine.InternalModel;
import pl.com.obtalor.jpalio.model.engine.ModelGenerationEngineListener;
import pl.com.obtalor.jpalio.model.engine.PublicModel;

import torn.omea.framework.core.OmeaObjectId;

public class ParameterCompletionFeature implements PalioFeature {
	public static final String KEY = "features.auto-parameter"; 

	
	private final SemanticAnalyzer semanticAnalyzer;
	
	private final JTextComponent textComponent;
	
	public ParameterCompletionFeature(final JTextComponent textComponent, final Session context, final SemanticAnalyzer semanticAnalyzer) {
		this.semanticAnalyzer = semanticAnalyzer;
		this.textComponent = textComponent;
		
		// The action object is not kept in any field. It is built with the feature key, the text
		// component and a null invocation, and its behaviour comes wholly from the overridden
		// actionPerformed below.
		new PreferencedGenericAction(KEY, textComponent, null) {
			private boolean initialized = false;
			
			private ParameterCompletionManager parameterCompletionManager;
			
			@Override
			public void actionPerformed(final ActionEvent e) {
				// The flag makes creating the manager and adding the engine listener happen once.
				// Without it, each trigger would stack another listener and another manager.
				if (!initialized) {
					parameterCompletionManager = new ParameterCompletionManager(textComponent, new PalioParametersExpansionManager(context, semanticAnalyzer, textComponent));
					parameterCompletionManager.activate();
					initialized = true;
					
					semanticAnalyzer.getDefaultModelGenerationEngine().addModelGenerationEngineListener(new ModelGenerationEngineListener<OmeaObjectId, InternalModel<OmeaObjectId>, PublicModel<OmeaObjectId>>() {
						@Override
						public void generationCompleted(final AbstractModelGenerationEngine<OmeaObjectId, InternalModel<OmeaObjectId>, PublicModel<OmeaObjectId>> modelGenerationEngine, final OmeaObjectId object) {
							// Passing null is harmless because the event is never read. Since
							// initialized is already true here, this call always takes the else
							// branch.
							actionPerformed(null);
						}
						
						@Override
						public void generationCancelled(final AbstractModelGenerationEngine<OmeaObjectId, InternalModel<OmeaObjectId>, PublicModel<OmeaObjectId>> modelGenerationEngine, final OmeaObjectId object) {}
					});
					
				} else {
					// Refreshes an open popup after the model changes, without opening one that
					// the user closed.
					if (parameterCompletionManager.isActivated()) {
						parameterCompletionManager.activate();
					}
				}
			}
		};
	}
}
