/*
 * Decides how typed brackets and quotes are paired in a text component, from the characters around
 * the caret and the model element under it. insertOneOrTwoCharacters gathers the neighbouring
 * characters and the internal model, which it finds through the component's "content" client
 * property, and passes them to tryToAddText. That method answers with either the sentinel "SKIP",
 * the sentinel "DO_NOT_INSERT_PAIR", or text to insert. removeOneOrTwoCharacters deletes the
 * character at the caret when it closes the pair opened by the character before it.
 * insertOneOrTwoCharactersOnTextBlock wraps a selection between the pressed character and its
 * closing counterpart.
 */
package solvitix.editor.features.autoclosing;

import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.Segment;

import solvitix.editor.features.semantic.SemanticAnalyzer;

import pl.com.obtalor.jpalio.model.AbstractModelElement;
import pl.com.obtalor.jpalio.model.ModelSearchTools;
import pl.com.obtalor.jpalio.model.palio.PalioInternalModel;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelDoubleQuoteString;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelSingleQuoteString;

import torn.omea.framework.core.OmeaObjectId;

public class SimpleClosingTokenEngine extends ClosingTokenEngine {

    @Override
    public boolean insertOneOrTwoCharacters(JTextComponent textComponent, SemanticAnalyzer semanticAnalyzer, String pressedCharacter, int caretPosition) {
        String prevCharacter =  initializePrevCharacterForInsert(textComponent, caretPosition);
        String nextCharacter = initializeNextCharacterForInsert(textComponent, caretPosition);
        OmeaObjectId id = (OmeaObjectId) textComponent.getClientProperty("content");
        PalioInternalModel internalModel = (PalioInternalModel) semanticAnalyzer.getDefaultModelGenerationEngine().getInternalModel(id);

        // Without a model for this content id the method returns false, the same answer as
        // DO_NOT_INSERT_PAIR, and leaves the document untouched.
        if(internalModel == null)
            return false;

        AbstractModelElement element = ModelSearchTools.getModelDeepElementUnderOffset(caretPosition, internalModel);
        // nextElement stays null here, so tryToAddText never gets a next element from this caller.
        AbstractModelElement nextElement = null;

        String textToAdd = tryToAddText(pressedCharacter, nextCharacter , prevCharacter, element, nextElement);
        // "SKIP" only moves the caret one place past the existing character. Any text other than
        // the two sentinels is inserted through insertTextAndMoveCarret.
        if(textToAdd.equals("SKIP"))
            textComponent.setCaretPosition(caretPosition + 1);
        else if(textToAdd.equals("DO_NOT_INSERT_PAIR"))
            return false;
        else
            insertTextAndMoveCarret(textComponent, caretPosition, textToAdd);

        // True is returned both after a caret-only skip and after an insertion.
        return true;
    }

    @Override
    public void removeOneOrTwoCharacters(JTextComponent textComponent, Segment text, int caretPosition) {
        String prevCharacter = Character.toString(getChar(textComponent.getDocument(), caretPosition, text));
        String nextCharacter = initializeNextCharacterForInsert(textComponent, caretPosition);
        // Only one character, the one at caretPosition, is removed here when hasToRemovePair
        // accepts the two characters.
        if(prevCharacter != null && nextCharacter != null && hasToRemovePair(prevCharacter, nextCharacter))
        {
            try{
                // A BadLocationException, for example with the caret at the document end, is
                // swallowed and leaves the document unchanged.
                textComponent.getDocument().remove(caretPosition, 1);
            }
            catch(BadLocationException ex)
            {}
        }
    }

    @Override
    public void insertOneOrTwoCharactersOnTextBlock(JTextComponent textComponent, SemanticAnalyzer semanticAnalyzer, String pressedCharacter, int selectionStartOffset, int selectionEndOffset) {
        int endCaretPosition = 0;
        try
        {
            // If the selected text already contains double quotes, it goes through
            // smartDoubleQuoteReplace before being wrapped. The caret is then set from the
            // replacement's own length, because that length may differ from the selection's.
            if(pressedCharacter.equals("\"")){//SMART QUOTING
                String textToReplace = textComponent.getDocument().getText(selectionStartOffset, selectionEndOffset - selectionStartOffset);
                if(textToReplace.contains("\"")){
                    String replacement = smartDoubleQuoteReplace(textToReplace);
                    ((AbstractDocument)textComponent.getDocument()).replace(selectionStartOffset, selectionEndOffset - selectionStartOffset, '"' + replacement + '"', null);
                    endCaretPosition = selectionStartOffset + ('"' + replacement + '"').length();
                }
                else{
                    String selectedText = textComponent.getDocument().getText(selectionStartOffset, selectionEndOffset - selectionStartOffset);
                    String replacedText = pressedCharacter + selectedText + returnClosingChar(pressedCharacter);
                    ((AbstractDocument)textComponent.getDocument()).replace(selectionStartOffset, selectionEndOffset - selectionStartOffset, replacedText, null);
                    // The caret goes after the wrapped text: for a selection 10..15 and a
                    // one-character closer, it lands at 15 + 2 = 17.
                    endCaretPosition = selectionEndOffset + 2;
                }
            }
            else{
                String selectedText = textComponent.getDocument().getText(selectionStartOffset, selectionEndOffset - selectionStartOffset);
                String replacedText = pressedCharacter + selectedText + returnClosingChar(pressedCharacter);
                ((AbstractDocument)textComponent.getDocument()).replace(selectionStartOffset, selectionEndOffset - selectionStartOffset, replacedText, null);
                endCaretPosition = selectionEndOffset + 2;
            }
        }
        catch(BadLocationException e1)
        {}
        catch(IllegalArgumentException e2)
        {}
        // If the replace threw, endCaretPosition is still 0, so the caret moves to the document
        // start.
        try{
            textComponent.setCaretPosition(endCaretPosition);
        }
        catch(IllegalArgumentException e2)
        {}
    }

    @Override
    public String tryToAddText(String pressedCharacter, String nextCharacter, String prevCharacter, AbstractModelElement element, AbstractModelElement nextElement) {
        // A preceding backslash means the typed character is escaped, so no pair is inserted.
        if(prevCharacter != null && prevCharacter.equals("\\"))
            return "DO_NOT_INSERT_PAIR";

        // With no next character, for example at the document end, the pair is always produced.
        if(nextCharacter == null)
            return returnPair(pressedCharacter);

        if(!pressedCharacter.equals(nextCharacter))
        {
            // Inside a single- or double-quoted string element, a character different from the
            // next one is typed alone. For example, "(" inside "abc" gets no ")".
            if(element instanceof PalioModelDoubleQuoteString || element instanceof PalioModelSingleQuoteString)
                return "DO_NOT_INSERT_PAIR";
            else
                return returnPair(pressedCharacter);
        }
        else if(pressedCharacter.equals(nextCharacter) && isSpecialClosingCharacter(pressedCharacter))
        {
            return "SKIP";
        }

        // The typed character equals the next one but is not a special closing character, so
        // nothing extra is added.
        return "DO_NOT_INSERT_PAIR";
    }

    private static boolean hasToRemovePair(String prevCharacter, String nextCharacter)
    {
        // && binds tighter than ||, so each line is one complete opener/closer test, giving five
        // accepted pairs.
        return prevCharacter.equals("(") && nextCharacter.equals(")") ||
                prevCharacter.equals("[") && nextCharacter.equals("]") ||
                prevCharacter.equals("\"") && nextCharacter.equals("\"") ||
                prevCharacter.equals("'") && nextCharacter.equals("'") ||
                prevCharacter.equals("{") && nextCharacter.equals("}");
    }
}
