/*
 * Shows a parameter hint popup next to the expansion point, reusing the CompletionManager
 * machinery and a popup pane of its own. The constructor stores the manager on the text component,
 * binds the feature key to activate and binds Escape to deactivate. activate(int) deactivates when
 * the caret is -1 or there is no expansion info. Otherwise it defers the popup to the event
 * dispatch thread and stops the updater there.
 */
package solvitix.editor.features.completion;

import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import solvitix.gui.actions.PreferencedGenericAction;

import torn.dynamic.MethodInvocation;

public class ParameterCompletionManager extends CompletionManager {
	/*
	 * Constructors
	 */
	public ParameterCompletionManager(final JTextComponent textComponent) {
		this(textComponent, null);
	}
	
	public ParameterCompletionManager(final JTextComponent textComponent, final AbstractExpansionManager expansionManager) {
		super(textComponent, expansionManager);
		
		// The client property lets other managers find this one, just as preparePopup finds the
		// code completion manager under "codeCompletionManager".
		textComponent.putClientProperty("parameterCompletionManager", this);
		
		new PreferencedGenericAction(ParameterCompletionFeature.KEY, textComponent, new MethodInvocation(this, "activate", null));
		overrideAction(ESCAPE, new MethodInvocation(this, "deactivate", null), true);
	}
	
	/*
	 * Overriden methods
	 */
	@Override
	protected void activate(final int caretPosition) {
		if (caretPosition == -1) {
			deactivate();
			return;
		}
		
		final ExpansionInfo expansionInfo = getExpansionInfo(caretPosition);
		
		if (expansionInfo == null) {
			deactivate();
			return;
		}
		
		/*
		 * Show the popup later on the event dispatch thread
		 */
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					// A BadLocationException shows no popup, but the updater is still stopped on
					// the next line.
					showPopup(textComponent.modelToView(expansionInfo.expansionStart), expansionInfo.description, expansionInfo.opportunities);
				} catch (final BadLocationException ignored) {
				}
				
				updater.stop();
			}
		});
	}
	
	@Override
	protected void preparePopup(final Rectangle screenRelatives) {
		final CodeCompletionManager completionManager = (CodeCompletionManager)textComponent.getClientProperty("codeCompletionManager");
		// Shows the popup above the text when "code completion active" equals "caret in upper half
		// of screen". Example: screen height 1080, y=300, no code popup gives false versus true,
		// so it goes beneath.
		if ((((completionManager != null) && completionManager.isActivated()) ? true : false) == (screenRelatives.y <= (Toolkit.getDefaultToolkit().getScreenSize().height / 2))) {
			showPopupAboveText(screenRelatives);
		} else {
			showPopupBeneathText(screenRelatives);
		}
	}
	
	@Override
	protected final CodeCompletionPane createCodeCompletionPane() {
		return new DefaultCodeCompletionPane(this, false, null);
	}
}
