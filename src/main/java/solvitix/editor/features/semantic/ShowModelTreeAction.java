/*
 * Opens a dialog showing the internal model tree for one Omea object, or an info message when the
 * engine has no internal model for it. setActualItem must run before the action fires, because
 * actionPerformed reads the engine and item it stores.
 */
package solvitix.editor.features.semantic;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

import solvitix.util.Language;

import palio.application.util.Messages;

import pl.com.obtalor.jpalio.model.engine.DefaultModelGenerationEngine;
import pl.com.obtalor.jpalio.model.engine.InternalModel;
import pl.com.obtalor.jpalio.model.engine.PublicModel;

import torn.omea.framework.core.OmeaObjectId;

/**
 * Action which shows frame with Model tree
 */

public class ShowModelTreeAction extends AbstractAction {

	private static final long serialVersionUID = -1350442172293264524L;

	private OmeaObjectId item;
	
	private final Window parent;

	DefaultModelGenerationEngine<OmeaObjectId, pl.com.obtalor.jpalio.model.engine.InternalModel<OmeaObjectId>, pl.com.obtalor.jpalio.model.engine.PublicModel<OmeaObjectId>> defaultModelGenerationEngine;
	
	
	public ShowModelTreeAction(Component parent) {
		// The owning window is looked up once, here; SwingUtilities returns null if the component
		// has no window ancestor yet.
		this.parent = SwingUtilities.getWindowAncestor(parent);
	}


	/**
	 * The engine's model is passed on with a raw cast, which needs the unchecked suppression.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void actionPerformed(ActionEvent e) {
		
		// Without an internal model only the wait message appears.
		if(defaultModelGenerationEngine.getInternalModel(item) == null) {	
			Messages.showInfoMessage(parent, Language.getText("semantic.objectModelWait"));
		} else {	
			new ShowModelTreeFrame(parent, item, ((pl.com.obtalor.jpalio.model.engine.InternalModel)defaultModelGenerationEngine.getInternalModel(item))).setVisible(true);
		}
	}


	/**
	 * Item and engine are always replaced together.
	 */
	public void setActualItem(OmeaObjectId item, DefaultModelGenerationEngine<OmeaObjectId, InternalModel<OmeaObjectId>, PublicModel<OmeaObjectId>> defaultModelGenerationEngine) {
		this.defaultModelGenerationEngine = defaultModelGenerationEngine;
		this.item = item;		
	}

}
