/*
 * Code completion built on the completion manager. It registers itself as a client property of the
 * text component, binds the "features.auto-text" preference action to activate, and overrides
 * Escape, the arrow keys, the paging keys and Enter so that they steer the completion pane while
 * the popup is visible. Activation looks up expansion info at the caret and shows the popup later
 * on the event thread. Placement chooses above or below the caret by screen half and works with
 * any parameter completion popup.
 */
package solvitix.editor.features.completion;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import solvitix.gui.actions.PreferencedGenericAction;

import torn.dynamic.MethodInvocation;
import torn.util.Function;

public class CodeCompletionManager extends CompletionManager
{
	private final static KeyStroke UP = KeyStroke.getKeyStroke(KeyEvent.VK_UP,0);
	private final static KeyStroke DOWN = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,0);
	private final static KeyStroke PAGE_UP = KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP,0);
	private final static KeyStroke PAGE_DOWN = KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN,0);
	private final static KeyStroke ENTER = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0);

	public CodeCompletionManager(JTextComponent textComponent)
	{
		this(textComponent,null);
	}

	public CodeCompletionManager(JTextComponent textComponent,ExpansionManager expansionManager)
	{
		super(textComponent,expansionManager);
		// Other parts, such as the parameter completion manager, can find this instance through
		// the text component.
		textComponent.putClientProperty("codeCompletionManager",this);

		new PreferencedGenericAction("features.auto-text",textComponent,
									 new MethodInvocation(this,"activate",null));

		// The true flag applies the override only while the popup is showing. At other times the
		// keys keep their original editor actions.
		overrideAction(ESCAPE,new MethodInvocation(this,"deactivate",null),true);

		overrideAction(UP,invokeOnCodeCompletionPane("moveSelectionUp"),true);
		overrideAction(DOWN,invokeOnCodeCompletionPane("moveSelectionDown"),true);
		overrideAction(PAGE_UP,invokeOnCodeCompletionPane("fastMoveSelectionUp"),true);
		overrideAction(PAGE_DOWN,invokeOnCodeCompletionPane("fastMoveSelectionDown"),true);
		overrideAction(ENTER,invokeOnCodeCompletionPane("acceptSelectedItem"),true);
	}

	/**
	 * Wraps a named no-argument method of the completion pane. The invocation is built on first
	 * use, because codeCompletionPane exists only after showPopup has run once.
	 */
	private Function invokeOnCodeCompletionPane(final String name)
	{
		return
			new Function(0) {
				MethodInvocation invocation;
				public Object invoke()
				{
					if (invocation == null)
						invocation = new MethodInvocation(codeCompletionPane,name,null);
					return invocation.invoke();
				}
			};
	}

	// implementation of CompletionManager

	protected void activate(final int caretPosition)
	{
		// Both an invalid caret and an unavailable expansion close the popup rather than show an
		// empty one.
		if (caretPosition == -1)
		{
			deactivate();
			return;
		}
		final ExpansionInfo expansionInfo = getExpansionInfo(caretPosition);
		if (expansionInfo == null)
		{
			deactivate();
			return;
		}
		// The popup is shown on a later turn of the event thread, after the current event has been
		// handled.
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				// time to determine some popup's coordinates
				try
				{
					showPopup(textComponent.modelToView(caretPosition),
							  expansionInfo.description,
							  expansionInfo.opportunities);
					// Puts the caret back at the offset the completion was computed for.
					textComponent.setCaretPosition(caretPosition);
				}
				catch (BadLocationException ex) { ex.printStackTrace(); }
				// Setting the caret fires caretUpdate, which restarts the 200 ms updater while the
				// popup is visible. Stopping the updater here prevents a redundant re-activation.
				updater.stop(); // tricky way to eliminate excessive activations

			}
		});
	}

	protected void preparePopup(Rectangle screenRelatives)
	{
		// In the upper half of the screen the popup goes beneath the caret, and an active
		// parameter popup is activated again. In the lower half the parameter popup moves beneath
		// and this popup goes above. For a screen at y 0 with height 1000, a caret at y 400 shows
		// beneath and one at y 600 shows above.
		if (screenRelatives.y <= 
			(textComponent.getGraphicsConfiguration().getBounds().height+textComponent.getGraphicsConfiguration().getBounds().y)/2)
		{
			showPopupBeneathText(screenRelatives);
			ParameterCompletionManager parameterManager = (ParameterCompletionManager) textComponent.getClientProperty("parameterCompletionManager");
			if (parameterManager != null && parameterManager.isActivated())
				parameterManager.activate();
		}
		else
		{
			ParameterCompletionManager parameterManager = (ParameterCompletionManager) textComponent.getClientProperty("parameterCompletionManager");
			if (parameterManager != null && parameterManager.isActivated())
				parameterManager.showPopupBeneathText(screenRelatives);
			showPopupAboveText(screenRelatives);
		}
	}

	protected final CodeCompletionPane createCodeCompletionPane()
	{
		return new DefaultCodeCompletionPane(this,true,new Dimension(800,Integer.MAX_VALUE));
	}

}
