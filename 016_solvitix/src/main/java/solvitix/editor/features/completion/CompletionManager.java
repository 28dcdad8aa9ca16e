/*
 * Base for popup-driven completion in a text component. It listens for focus loss, document edits,
 * caret moves and ancestor moves, and while the popup is visible it re-runs activation, either at
 * once for edits at the caret or through a 200 ms timer. Subclasses supply activate(int), which
 * decides what to show, and preparePopup, which places the window. showPopup owns the shared
 * JWindow and the completion pane and creates each on first use. ActionOverride wraps key bindings
 * so that a key does completion work only in a chosen activation state.
 */
package solvitix.editor.features.completion;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import torn.editor.common.TextComponentDocumentHandler;
import torn.util.Function;
import torn.util.Timeout;

public abstract class CompletionManager
{
	// common utilities
	protected final static KeyStroke ESCAPE = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0);

	// common fields

	protected final JTextComponent textComponent;
	/**
	 * This can be replaced at runtime or be null. While it is null, getExpansionInfo returns null
	 * and nothing can be shown.
	 */
	protected ExpansionManager expansionManager;
	/**
	 * The popup is created by showPopup. While it is null the manager counts as not activated.
	 */
	protected JWindow popup;

	protected CompletionManager(JTextComponent textComponent,ExpansionManager expansionManager) 
	{
		if (textComponent == null)
			throw new IllegalArgumentException("Null component");
		this.textComponent = textComponent;
		this.expansionManager = expansionManager;
		// Field initializers run before this constructor body, so focusListener, updater and
		// documentHandler already exist here even though they are declared below.
		textComponent.addFocusListener(focusListener);
		textComponent.addAncestorListener(new AncestorListener() {
			public void ancestorRemoved(AncestorEvent event)
			{
			}

			public void ancestorMoved(AncestorEvent event)
			{
				// After an ancestor moves, the popup would sit at stale screen coordinates. It is
				// therefore hidden, and the timer re-runs activate() to show it at the new place.
				if (isActivated())
				{
					if (popup != null)
						popup.setVisible(false);
					updater.start();
				}
			}

			public void ancestorAdded(AncestorEvent event)
			{
			}
		});
		documentHandler.install(textComponent);
		textComponent.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent e)
			{
				if (isActivated())
					updater.start();
			}
		});
	}

	// serious listeners

	protected final Timeout updater = new Timeout(200,new Runnable() {
		// When the timer fires, activation runs again at the current caret position.
		public void run() { activate(); }
	});
	protected final TextComponentDocumentHandler documentHandler = new TextComponentDocumentHandler() {
		public void insertUpdate(DocumentEvent e)
		{
			// only react to insertions made at the caret
			if (isActivated() && e.getOffset() == textComponent.getCaretPosition()) 
			{
				// An insert at the caret leaves the caret at the end of the inserted text, so the
				// expansion is recomputed there. For example, inserting 3 characters at offset 10
				// activates at 13.
				activate(e.getOffset()+e.getLength());
			}
		}

		public void removeUpdate(DocumentEvent e)
		{
			// only react to removals ending at the caret
			if (isActivated() && e.getOffset()+e.getLength() == textComponent.getCaretPosition()) 
			{
				// After a deletion back to the caret, the caret sits at the start of the removed
				// range. For example, removing 2 characters at offsets 8 to 10 with the caret at
				// 10 activates at 8.
				activate(e.getOffset());
			}
		}

		public void changedUpdate(DocumentEvent e) {}
		// When the component's whole document changes, the popup is closed.
		public void documentChanged() { deactivate(); }
	};

	protected final FocusListener focusListener = new FocusListener() {

		public void focusLost(FocusEvent e) 
		{
			deactivate();
		}

		public void focusGained(FocusEvent e) {}
	};

	// common helpers

	protected final class ActionOverride extends AbstractAction
	{
		private final Action oldAction;
		private final Function withAction;
		private final boolean activationState;

		/**
		 * @param activationState 
		 * the activation state in which withAction is used instead of oldAction */
		ActionOverride(Action oldAction,Function withAction,boolean activationState)
		{
			this.oldAction = oldAction;
			this.withAction = withAction;
			this.activationState = activationState;
		}

		/**
		 * In the configured state the replacement runs. Otherwise the original action runs, or
		 * nothing happens if there was none.
		 */
		public void actionPerformed(ActionEvent e)
		{
			if (activationState == isActivated())
				withAction.invoke();
			else if (oldAction != null)
				oldAction.actionPerformed(e);
		}
	}

	protected final void overrideAction(KeyStroke keyStroke,Function withAction,boolean activationState)
	{
		InputMap inputMap = textComponent.getInputMap();
		ActionMap actionMap = textComponent.getActionMap();
		// For an unbound keystroke, the new action serves as both its own input key and its own
		// action key. For a bound keystroke, the action under the existing key is wrapped in the
		// component's own action map, so the original still runs outside the chosen state. A
		// second call on the same key wraps the earlier wrapper.
		Object actionKey = inputMap.get(keyStroke); 
		if (actionKey == null)
		{
			Action newAction = new ActionOverride(null,withAction,activationState);
			inputMap.put(keyStroke,newAction);
			actionMap.put(newAction,newAction);
		}
		else
		{
			Action oldAction = actionMap.get(actionKey);
			Action newAction = new ActionOverride(oldAction,withAction,activationState);
			actionMap.put(actionKey,newAction);
		}
	}

	// interface methods

	/**
	 * Returns assigned expansion manager.
	 */
	public final ExpansionManager getExpansionManager() { return expansionManager; }

	/**
	 * Assigns specified expansion manager. */
	public final void setExpansionManager(ExpansionManager expansionManager)
	{
		this.expansionManager = expansionManager;
	}

	/**
	 * Returns the state of this manager.
	 */
	public final boolean isActivated() { return popup != null && popup.isVisible(); }

	public final void deactivate()
	{
		// Stopping the timer first keeps a pending re-activation from reopening the popup just
		// after it closes.
		updater.stop(); // to avoid odd and annoying activations
		if (isActivated())
			popup.setVisible(false);
	}

	// introducing helpers

	protected final ExpansionInfo getExpansionInfo(int location)
	{
		// A missing document or a missing expansion manager yields null, which the activation code
		// treats as nothing to show.
		Document document = textComponent.getDocument();
		if (document == null)
			return null;
		if (expansionManager == null)
			return null;
		return expansionManager.getExpansionInfo(document, location);
	}


	public final void activate()
	{
		activate(textComponent.getCaretPosition());
	}

	protected abstract void activate(final int caretPosition);

	protected abstract CodeCompletionPane createCodeCompletionPane();

	protected CodeCompletionPane codeCompletionPane;
	
	protected void showPopup(Rectangle r,String description,List<ExpansionOpportunity> opportunities)
	{
		Point location = r.getLocation();
		// The popup shows only when the caret rectangle's corner lies inside the component's
		// visible area. Otherwise, for instance after the caret scrolls out of view, any existing
		// popup is hidden. The rectangle is moved to screen coordinates in place before
		// preparePopup gets it.
		if (textComponent.getVisibleRect().contains(location))
		{
			SwingUtilities.convertPointToScreen(location,textComponent);

			// 1. set position & content

			r.setLocation(location);
			if (codeCompletionPane == null)
				codeCompletionPane = createCodeCompletionPane();

			// 2. assign a popup

			if (popup == null) 
			{
				// The window is owned by the text component's window and stays on top.
				popup = new JWindow(SwingUtilities.getWindowAncestor(textComponent));
				popup.setAlwaysOnTop(true);
			}
			
			// 3. assign a new component (pane) to the popup

			popup.setContentPane(codeCompletionPane.getComponent());
			
			// 4. set new content (pane) params (not related to a new position)

			codeCompletionPane.setContent(description,opportunities);

			// 5. prepare

			preparePopup(r); // subclass dependent

			// 1. preparePopup can use an actual size of the completion pane
			// 2. size of a description pane can vary and can depend on position

			popup.validate();

			// 4. show

			popup.setVisible(true);
		}
		else if (popup != null)
			popup.setVisible(false);
	}

	protected abstract void preparePopup(Rectangle screenRelatives);

	// a common part of preparePopup()

	protected void showPopupAboveText(Rectangle textPosition)
	{
		// The width is capped at the screen's right-edge coordinate. The height is capped at 90%
		// of the space between the screen top and the caret. The x position then shifts left by
		// any overflow past the right edge. For example, with the screen at x 0 and width 1920, a
		// caret at x 1700 and a popup 400 wide overflow by 180, so the popup starts at x 1520. The
		// popup's bottom meets the caret's top.
		java.awt.Rectangle screenSize = textComponent.getGraphicsConfiguration().getBounds();
		Dimension popupSize = popup.getPreferredSize();
		popupSize.setSize(
			Math.min(popupSize.width,screenSize.width + screenSize.x),
			Math.min(popupSize.height,
					 (int) (0.9f*(textPosition.y - screenSize.y))));
					 
		popup.setBounds(
			textPosition.x - ((textPosition.x+popupSize.width > screenSize.width + screenSize.x) ?
				textPosition.x+popupSize.width-screenSize.width-screenSize.x :
				0),
			textPosition.y-popupSize.height,
			popupSize.width,
			popupSize.height);
		codeCompletionPane.setReversedContent(true);
	}

	protected void showPopupBeneathText(Rectangle textPosition)
	{
		// The height is capped at 90% of the space from the caret's bottom to the screen bottom.
		// For a screen at y 0 with height 1080 and a caret at y 500 with height 20, the cap is
		// 504. The popup's top meets the caret's bottom, and the horizontal shift works as in
		// showPopupAboveText.
		java.awt.Rectangle screenSize = textComponent.getGraphicsConfiguration().getBounds();
		Dimension popupSize = popup.getPreferredSize();

		// if it's higher than total - cut it off
		popupSize.setSize(
			Math.min(popupSize.width,screenSize.width + screenSize.x),
			Math.min(
				popupSize.height,
				(int) (0.9f * (screenSize.height + screenSize.y - textPosition.y - textPosition.height))
				));

		popup.setBounds(
			textPosition.x - ((textPosition.x+popupSize.width > screenSize.width + screenSize.x) ?
				textPosition.x+popupSize.width-screenSize.width-screenSize.x :
				0),
			textPosition.y+textPosition.height,
			popupSize.width,
			popupSize.height);
		codeCompletionPane.setReversedContent(false);
	}


}
