package torn.editor.indent;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

/**
 * <code>IndentationManager</code> is entry class for auto-indentation support.
 * Implementor:
 * - install IndentAction (subclass of Action) over the action bound to the Enter key
 * - on such action it initiates the indentation by asking engine for indentation
 * - resets the caret
 * <p>
 * IndentationManager should be installed to text component prior its first usage.
 */
public class IndentationManager {
	
	private static final KeyStroke ENTER = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
	
	// instance variables
	private JTextComponent textComponent;
	private IndentEngine indentEngine;

	/**
	 * Registers the auto-indentation support with the provided text component.
	 * This method must be called prior use of the <code>IndentationManager</code>
	 * within text component otherwise the effect of the text component's manipulation
	 * by <code>IndentationManager</code> is undefined. 
	 *
	 * @param textComponent text component to be attached to. 
	 *
	 * @throws IllegalArgumentException if textComponent is a null reference or
	 *				   is already installed to some text component.
	 *
	 */
	public void install(JTextComponent textComponent) {
		if (textComponent == null) {
			throw new IllegalArgumentException("Null component to install to");
		}
		if (this.textComponent != null) {
			throw new IllegalArgumentException("Already installed to : " + this.textComponent);
		}
		this.textComponent = textComponent;
		
		InputMap inputMap = textComponent.getInputMap();
		ActionMap actionMap = textComponent.getActionMap();

		// The Enter binding is looked up at install time, so an Enter binding added later is not
		// wrapped.
		Object key = inputMap.get(ENTER);
		Action action = actionMap.get(key);
		
		// overrides the "enter" 
		actionMap.put(key, new IndentAction(action));
	}

	/**
	 * Unregisters <code>IndentationManager</code> from associated text component.
	 * 
	 * @param textComponent previously installed component from which the manager
	 *			should be uninstalled.
	 */
	public void uninstall(JTextComponent textComponent) {
		if (textComponent == null) {
			throw new IllegalArgumentException("Null component to uninstall from");
		}
		if (textComponent != this.textComponent) {
			throw new IllegalArgumentException("Bad component to uninstall from");
		}

		InputMap inputMap = textComponent.getInputMap();
		ActionMap actionMap = textComponent.getActionMap();
		
		Object key = inputMap.get(ENTER);
		Action action = actionMap.get(key);
		
		// The original is restored only if the wrapper is still in place. An action put there by
		// someone else after install is left alone.
		if (action instanceof IndentAction) {
			actionMap.put(key, ((IndentAction)action).getOverridenAction());
		}
		// This is cleared even when nothing was restored, so the manager can be installed again.
		this.textComponent = null;
	}

	/**
	 * Returns text component to which the indentation manager 
	 * is currently attached to or null if the manager is
	 * not currently attached to any component.
	 */
	public JTextComponent getTextComponent() {
		return textComponent;
	}

	/**
	 * Sets new indent engine. Null value may be used to disable
	 * the auto-indenation functionality; 
	 * 
	 * @param newEngine the auto-indent engine
	 */
	public void setIndentEngine(IndentEngine newEngine) {
		this.indentEngine = newEngine;
	}
	
	public IndentEngine getIndentEngine() {
		return indentEngine;
	}

	public void setIndentEngineByName(String engineClassName) {
		// NONE is matched without regard to case, and null also disables indentation.
		if (engineClassName == null || engineClassName.equalsIgnoreCase(NONE)) {
			indentEngine = null;
		} else {
			// Asking again for the class already in use keeps the existing engine instance.
			if (indentEngine != null && indentEngine.getClass().getName().equals(engineClassName)) {
				return;
			}
			try {
				// The class must be an IndentEngine with a public no-argument constructor. Any
				// failure leaves no engine, which disables indentation.
				indentEngine = (IndentEngine)Class.forName(engineClassName).newInstance();
			} catch (Exception e) {
				// ignore if not indenter found
				indentEngine = null;
			}
		}
	}
	
	public String getIndentEngineName() {
		return indentEngine == null? NONE : indentEngine.getClass().getName();
	}

	private final class IndentAction extends AbstractAction {
		private Action overridenAction;

		IndentAction(Action overridenAction) {
			this.overridenAction = overridenAction;
		}

		public Action getOverridenAction() {
			return overridenAction;
		}

		public void actionPerformed(ActionEvent action) {
			if (overridenAction != null) {
				// The wrapped action runs first, so the caret is already on the new line when
				// indentation is computed.
				overridenAction.actionPerformed(action);
			}
			if (indentEngine != null) {
				// The engine is read on each key press, so setIndentEngine takes effect at once
				// without reinstalling.
				int caretPosition = textComponent.getCaretPosition();
				int newCaretPosition = indentEngine.indentNewLine(
                    textComponent.getDocument(),
                    caretPosition
                );
                textComponent.setCaretPosition(newCaretPosition);
			}
		}
	}

	public static final String NONE = "NONE";
}
