package torn.editor.autoclosing;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.Segment;

import torn.editor.common.SegmentCache;

/**
 * A <code>ClosingTokenManager</code> allows for automatic insertion of corresponding
 * " character when the user adds a opening " character to the text component or
 * to set to ignore typing ", (, [, {, } if the automatically created exists.
 *
 * This can be set up when the user adds '(' ensures that the ending ')'
 * character is inserted automatically behind the current cursor position.
 * If the current position has an ending character then the typed special
 * character is ignored and the caret moves behind the character.
 * If the next position has a character no character is inserted.
 * If the typed token is an ending character it is just added to the document.
 *
 */
public class ClosingTokenManager {
    /**
     * The space keystroke is used as the key into the input map; whatever action is bound to it is
     * wrapped, and all handled characters arrive through that action.
     */
    private static final KeyStroke ANY_KEY = KeyStroke.getKeyStroke(' ');
    
    private JTextComponent textComponent;
    private ClosingTokenEngine closingTokenEngine;
    
    public static final String NO_ENGINE = "NO_ENGINE";
    
    /**
     * Installs the ClosingTokenManager to the specified text component.
     * @throws IllegalArgumentException when component is null or
     * the ClosingTokenManager is already installed on a component.
     */
    public void install(JTextComponent component) {
        
        if (component == null)
            throw new IllegalArgumentException("Null component to install to");
        
        if (textComponent != null)
            throw new IllegalArgumentException("Already installed to : " + textComponent);
        
        textComponent = component;
        
        InputMap inputMap = component.getInputMap();
        ActionMap actionMap = component.getActionMap();
        
        // The existing binding's action key is kept so the wrapped action can be called for keys
        // this manager does not handle.
        Object actionKey = inputMap.get(ANY_KEY);
        
        if (actionKey == null)
            actionKey = "pressed any key";
        
        inputMap.put(ANY_KEY, actionKey);
        
        Action oldAction = actionMap.get(actionKey);
        // The wrapper replaces the original action in the action map and holds it for delegation.
        actionMap.put(actionKey, new ClosingTokenAction(oldAction));
    }
    
    /**
     * Uninstalls the ClosingTokenManager from the specified component.
     * @throws IllegalArgumentException when component is null or bad or
     * when the specified component has not been previously installed.
     */
    public void uninstall(JTextComponent component) {
        if (component == null) {
            throw new IllegalArgumentException("Null component to uninstall from");
        }
        
        if (component != textComponent) {
            throw new IllegalArgumentException("Bad component to uninstall from");
        }
        
        // The wrapping action is replaced by the action it wrapped, then the field is cleared.
        InputMap inputMap = component.getInputMap();
        ActionMap actionMap = component.getActionMap();
        Object actionKey = inputMap.get(ANY_KEY);
        Action action = actionKey == null ? null : actionMap.get(actionKey);
        if (action instanceof ClosingTokenAction)
            actionMap.put(actionKey, ((ClosingTokenAction)action).getOverridenAction());
        textComponent = null;
    }
    
    /**
     * @return The text component this instance is
     * installed to, returns null if is not installed.
     */
    public JTextComponent getTextComponent() {
        return textComponent;
    }
    
    /**
     * Sets the engine that will process the closing tokens.
     */
    public void setClosingTokenEngine(ClosingTokenEngine newIndentEngine) {
        closingTokenEngine = newIndentEngine;
    }
    
    public ClosingTokenEngine getClosingTokenEngine() {
        return closingTokenEngine;
    }
    
    /**
     * Sets the engine that will process the closing tokens, by class name.
     */
    public void setClosingTokenEngineByName(String newIndentEngine) {
        if (newIndentEngine == null || newIndentEngine.equalsIgnoreCase(NO_ENGINE)) {
            closingTokenEngine = null;
            return;
        }
        
        // Keeps the current instance, and any state it holds, when the same class name is set
        // again.
        if (closingTokenEngine != null && closingTokenEngine.getClass().getName().equals(
        newIndentEngine)) { // is already set no need to replace just return
            return;
        }
        
        try {
            Class engineClass = Class.forName(newIndentEngine);
            // Any failure, whether the class is not found, has no public no-argument constructor
            // or is not an engine, leaves no engine, which turns the manager into a pass-through.
            closingTokenEngine = (ClosingTokenEngine)engineClass.newInstance();
            
        } catch (Exception e) {
            closingTokenEngine = null;
        }
    }
    
    /**
     * @return The name of the closing token engine
     * currently in use.
     */
    public String getIndentEngineName() {
        if (closingTokenEngine == null)
            return NO_ENGINE;
        
        return closingTokenEngine.getClass().getName();
    }
    
    
    
    private final class ClosingTokenAction extends AbstractAction {
        private Action overridenAction;
        
        ClosingTokenAction() {
            overridenAction = null;
        }
        
        ClosingTokenAction(Action overridenAction) {
            this.overridenAction = overridenAction;
        }
        
        public Action getOverridenAction() {
            return overridenAction;
        }

/**
 * Return character at given offset.
 */
        public char getChar(Document doc, int offset, Segment seg) {
            try {
                doc.getText(offset, 1, seg);
                return seg.array[seg.offset];
            } catch (BadLocationException e) {
                // Zero stands for an offset outside the document, for example at its end.
                return 0;
            }
        }

        public void actionPerformed(ActionEvent e) {
            
            if (closingTokenEngine != null && textComponent != null) {
                String typedCharacter = e.getActionCommand();
                // Backspace arrives as the action command "\b" and is handled here even though it
                // is not a special character.
                if (!closingTokenEngine.isSpecialCharacter(typedCharacter) && !typedCharacter.equals("\b")) {
                    executeOldAction(e);
                } else {
                    Segment seg = SegmentCache.getSegment();
                    int caretPosition = textComponent.getCaretPosition();
                    int selStart = textComponent.getSelectionStart();
                    int selEnd = textComponent.getSelectionEnd();
                    // With no selection, single-character logic is used; with a selection, the
                    // selection is wrapped in a pair.
                    if (selStart == selEnd)
                        handleInsertOfOneOrTwoCharacters(e, typedCharacter, seg, caretPosition);
                    else
                        handleInsertOfOneOrTwoCharactersOnTextBlock(e, typedCharacter, selStart, selEnd);
                }
            } else {
                executeOldAction(e);
            }
        }
        
        
        private void handleInsertOfOneOrTwoCharacters(ActionEvent e, String typedCharacter, Segment seg, int caretPosition) {
            
            if (!typedCharacter.equals("\b")) {
                String prevChar = initializePrevCharacterForInsert(caretPosition);
                String nextChar = initializeNextCharacterForInsert(caretPosition);
                String tokenToInsert = closingTokenEngine.tryToAddText(typedCharacter, nextChar, prevChar);
                if(tokenToInsert.equals(closingTokenEngine.SKIP_INSERT_TEXT))
                {
                    // SKIP means the typed closer already follows the caret, so the caret steps
                    // over it instead of inserting a duplicate.
                    textComponent.setCaretPosition(caretPosition+1);
                    return;
                }
                // if we did not find a character to add or remove the delete pair then we asume is a user char
                if (!tokenToInsert.equals(closingTokenEngine.DO_NOT_INSERT_PAIR)) {
                    insertTokenWithClosingTokenAndMoveCarret(caretPosition, tokenToInsert);
                } else {
                    executeOldAction(e);
                }
            } else { // remove a char and his pair if needed
                // This reads the character at the caret, not before it, so an empty pair such as
                // "()" is only seen when the caret sits on the opener.
                String prevChar = Character.toString(getChar(textComponent.getDocument(), caretPosition, seg));
                String nextChar = initializeNextCharacterForInsert(caretPosition);
                if(prevChar != null && nextChar != null && closingTokenEngine.hasToRemovePair(prevChar, nextChar))
                {
                    try {
                        // Removes only the character at the caret; the original backspace action
                        // is not run here.
                        textComponent.getDocument().remove(caretPosition, 1);
                    } catch (BadLocationException ex) {
                    }
                }
            }
        }
        
        private void handleInsertOfOneOrTwoCharactersOnTextBlock(ActionEvent e, String typedCharacter,
        int selectionStart,
        int selectionEnd) {
            
            // Closing brackets over a selection replace it normally instead of wrapping.
            if (typedCharacter.equals("\b") || closingTokenEngine.isSpecialClosingCharacterWithoutStrings(typedCharacter)) {
                executeOldAction(e);
                return;
            }
            
            try {
                textComponent.getDocument().insertString(selectionStart, typedCharacter, null);
                // The closer goes at selectionEnd + 1 because the opener has already shifted the
                // selection right by one; selecting "ab" at 0..2 gives "(ab)".
                textComponent.getDocument().insertString(selectionEnd + 1, closingTokenEngine.returnClosingChar(
                typedCharacter), null);
            } catch (BadLocationException ex) {
            }
            
            // Places the caret after the inserted closer.
            textComponent.setCaretPosition(selectionEnd + 2);
            
        } // handleInsertOfOneOrTwoCharactersOnTextBlock
        
        
        private void executeOldAction(ActionEvent e) {
            if (overridenAction != null)
                overridenAction.actionPerformed(e);
        }
        
        private String initializeNextCharacterForInsert(int caretPosition) {
            String nextChar = null;
            
            try {
                // At the end of the document, offset caretPosition + 1 is out of range, so this
                // leaves nextChar null, which engines treat as empty text.
                if (caretPosition == textComponent.getDocument().getLength())
                    nextChar = textComponent.getDocument().getText(caretPosition + 1, 1);
                else
                    nextChar = textComponent.getDocument().getText(caretPosition, 1);
            } catch (BadLocationException e1) {
            }
            
            return nextChar;
            
        } // initializeNextCharacterForInsert
        
        
        private String initializePrevCharacterForInsert(int caretPosition) {
            String prevChar = null;
            
            try {
                // At offset 0 this read fails and prevChar stays null.
                prevChar = textComponent.getDocument().getText(caretPosition - 1, 1);
            } catch (BadLocationException e1) {
            }
            
            return prevChar;
        } // initializePrevCharacterForInsert
        
        
        private void insertTokenWithClosingTokenAndMoveCarret(int caretPosition, String tokenToInsert) {
            
            try {
                textComponent.getDocument().insertString(caretPosition, tokenToInsert, null);
            } catch (BadLocationException ex) {
            }
            
            // Only a two-character pair moves the caret between its characters; single tokens
            // leave the caret where the document puts it.
            if(tokenToInsert.length() == 2)
                textComponent.setCaretPosition(caretPosition + 1);
        } // insertTokenWithClosingTokenAndMoveCarret
    }
    
}
