/*
 * Shows parameter hints for the caret position in a popup, opened with Ctrl+Shift+Space and closed
 * with Escape. The popup window and its pane are created on first use and reused afterwards.
 * activate defers showing to the event thread. showPopup places the popup relative to the caret by
 * which half of the screen it falls in.
 */
package torn.editor.completion;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import torn.dynamic.MethodInvocation;

public class ParameterCompletionManager extends CompletionManager {
	
	protected final static KeyStroke CTRL_SHIFT_SPACE = KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, KeyEvent.SHIFT_DOWN_MASK | KeyEvent.CTRL_MASK);
	

	public ParameterCompletionManager(JTextComponent text) {
		this(text, null);
	}
	
	public ParameterCompletionManager(JTextComponent text, ExpansionManager manager) {
		super(text, manager);
		// The actions call activate and deactivate by name, so renaming those methods breaks these
		// key bindings.
		overrideAction(CTRL_SHIFT_SPACE, new MethodInvocation(this, "activate", null), false);
		overrideAction(ESCAPE, new MethodInvocation(this, "deactivate", null), true);
	}
	

	protected void activate(final int caretPosition) {
		// A caret of -1, or no expansion info, closes any open popup instead of showing one.
		if (caretPosition == -1) {
			deactivate();
			return;
		}
		
		final ExpansionInfo info = getExpansionInfo(caretPosition);
		if (info == null) {
			deactivate();
			return;
		}
			
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					Rectangle r = textComponent.modelToView(caretPosition);
					// A caret position modelToView rejects just skips the popup; updater.stop
					// still runs.
					showPopup(r, info.description, info.opportunities);
				} catch (BadLocationException e) {}
				
				updater.stop();
			}
		});
	}
	
	
	protected final void showPopup(Rectangle anchorBounds, String description, List<ExpansionOpportunity> items)
	{
		if (codeCompletionPane == null) {
			codeCompletionPane = createCodeCompletionPane();
			popup = new JWindow(SwingUtilities.getWindowAncestor(textComponent));
			popup.getContentPane().add(codeCompletionPane.getComponent());
			popup.setAlwaysOnTop(true);
		}
		
		// No item is preselected for parameter hints; pack then resizes the popup and clears the
		// pane's mouse-ignore flag.
		codeCompletionPane.setContent(description, items, false);
		popup.pack();
		
		Point p = textComponent.getLocationOnScreen();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension popupSize = popup.getSize();
		
		// Example: screen height 1080, text at screen y 200, caret at y 300 gives 500 <= 540, so
		// setPopupAboveText is chosen.
		if (anchorBounds.y + p.y <= screenSize.height/2) {
			setPopupAboveText(anchorBounds, p, screenSize, popupSize);
		} else {
			setPopupBeneathText(anchorBounds, p, screenSize, popupSize);
		}
	}


	protected final CodeCompletionPane createCodeCompletionPane() {
		// The pane gets no description label and, because its owner is this class, uses a plain
		// font.
		return new DefaultCodeCompletionPane(this, false);
	}
}
