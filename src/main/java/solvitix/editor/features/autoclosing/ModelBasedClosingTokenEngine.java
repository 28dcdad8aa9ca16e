/*
 * Decides, with the parsed language model, whether typing a bracket or quote should also insert
 * its closing partner, step over an existing one, or be left to the default typing action, and
 * wraps a selection in such a pair. The inherited helpers read neighbouring characters and write
 * text; tryToAddText makes the decision, and insertOneOrTwoCharacters turns it into a document
 * change. For a double quote around a selection that already holds quotes,
 * getReplacedStringElement walks the model elements of the selection, flattened by
 * changeContainerElementToHisChildren, and escapes quotes outside string elements.
 */
package solvitix.editor.features.autoclosing;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.Segment;

import solvitix.editor.features.semantic.SemanticAnalyzer;

import pl.com.obtalor.jpalio.model.AbstractModelElement;
import pl.com.obtalor.jpalio.model.ModelSearchTools;
import pl.com.obtalor.jpalio.model.palio.PalioInternalModel;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelDoubleQuoteString;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelParameterContainer;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelSingleQuoteString;

import torn.omea.framework.core.OmeaObjectId;

/**
*Engine uses model of language and search elements under particular offsets etc. With this aproach Engine 
*is aware of normal text(source code of particular language)
*strings in normal text we check by checkin elements under offsets.<br><br>
* @see ClosingTokenEngine
*/
public class ModelBasedClosingTokenEngine extends ClosingTokenEngine
{
	/**
	 * Returns false only when tryToAddText answers DO_NOT_INSERT_PAIR; ClosingTokenManager then
	 * runs the component's previous action, so the key is typed normally. True means the engine
	 * has already handled the key.
	 */
	@Override
	public boolean insertOneOrTwoCharacters(JTextComponent textComponent, SemanticAnalyzer semanticAnalyzer, String pressedCharacter, int caretPosition) 
	{
		String prevCharacter = initializePrevCharacterForInsert(textComponent, caretPosition);
		String nextCharacter = initializeNextCharacterForInsert(textComponent, caretPosition);
		String textToAdd;
		
		// The component's "content" client property must hold the OmeaObjectId of the edited
		// object; it selects which internal model is searched.
		OmeaObjectId id = (OmeaObjectId) textComponent.getClientProperty("content");
		PalioInternalModel model = (PalioInternalModel) semanticAnalyzer.getDefaultModelGenerationEngine().getInternalModel(id);
		
		AbstractModelElement element = ModelSearchTools.getModelDeepElementUnderOffset(caretPosition, model);
		AbstractModelElement nextElement = ModelSearchTools.getModelDeepElementUnderOffset(caretPosition+1, model);
		
		textToAdd = tryToAddText(pressedCharacter,nextCharacter,prevCharacter,element,nextElement);
		
		// SKIP_INSERT_TEXT means the pressed closing character already sits right after the caret,
		// so only the caret moves: typing ")" in "f(|)" gives "f()|".
		if(textToAdd.equals(SKIP_INSERT_TEXT))
		{
			textComponent.setCaretPosition(caretPosition + 1);
			
			return true;
		}
		else if(textToAdd.equals(DO_NOT_INSERT_PAIR))
		{
			return false;
		}
		else
		{
			// Any other answer is a two-character pair from returnPair; insertTextAndMoveCarret
			// leaves the caret between its halves, e.g. "(" at offset 4 gives "()" at 4..5 with
			// the caret at 5.
			insertTextAndMoveCarret(textComponent, caretPosition, textToAdd);	
    			
			return true;
		}
	}
	
	@Override
	public void removeOneOrTwoCharacters(JTextComponent textComponent,Segment text, int caretPosition) 
	{
		// getChar yields (char) 0 for an invalid offset, so this string is never null and the null
		// test below only matters for nextCharacter.
		String prevCharacter = Character.toString(getChar(textComponent.getDocument(), caretPosition, text));
        String nextCharacter = initializeNextCharacterForInsert(textComponent,caretPosition);
        
        // At most one character, the one at caretPosition, is removed, and only when
        // hasToRemovePair accepts both strings; a failed removal is ignored.
        if(prevCharacter != null && nextCharacter != null && hasToRemovePair(prevCharacter,nextCharacter))
        {
        	try 
            {
                textComponent.getDocument().remove(caretPosition, 1);
            } 
            catch (BadLocationException e) 
            {
            }
        }
	}
	
	@Override
	public void insertOneOrTwoCharactersOnTextBlock(JTextComponent textComponent,SemanticAnalyzer semanticAnalyzer,String pressedCharacter, int selectionStartOffset, int selectionEndOffset) 
	{
		// Stays 0 if an exception is swallowed before it is set, and the caret then goes to offset
		// 0.
		int endCaretPosition = 0;
		
		try 
    	{
	    	// The manager calls this only with ( [ { ' or a double quote, routing ) ] } and
	    	// backspace to the default action, so returnClosingChar never gives INCORRECT_CHAR
	    	// here.
	    	if(pressedCharacter.equals("\"") == false)
	    	{
	    		String selectedText = textComponent.getDocument().getText(selectionStartOffset,selectionEndOffset-selectionStartOffset);
	    		String replacedText = pressedCharacter + selectedText + ClosingTokenEngine.returnClosingChar(pressedCharacter);
	        	
	    		((AbstractDocument)textComponent.getDocument()).replace(selectionStartOffset, selectionEndOffset-selectionStartOffset, replacedText, null);
	        		
	    		// One character is added on each side, so the caret lands after the closer:
	    		// selecting "abcd" at 3..7 and typing "[" gives "[abcd]" at 3..9 with the caret at
	    		// 9.
	    		endCaretPosition = selectionEndOffset + 2;   		
	    	}
	       	else
	       	{
	       		String textToReplace = textComponent.getDocument().getText(selectionStartOffset,selectionEndOffset-selectionStartOffset);
	    		
	       		if(textToReplace.contains("\""))
	    		{
	       			String replacement = getReplacedStringElement(textComponent,semanticAnalyzer,selectionStartOffset,selectionEndOffset);
	    			
	       			((AbstractDocument)textComponent.getDocument()).replace(selectionStartOffset, selectionEndOffset-selectionStartOffset, '\"' + replacement + '\"', null);
	       			
	       			// Escaping can lengthen the text, so the caret is placed from the real
	       			// replacement length rather than from selectionEndOffset.
	       			endCaretPosition = selectionStartOffset + (('\"' + replacement + '\"').length());
	    		}
	       		else
	       		{
	       			String selectedText = textComponent.getDocument().getText(selectionStartOffset,selectionEndOffset-selectionStartOffset);
	       			String replacedText = pressedCharacter + selectedText + ClosingTokenEngine.returnClosingChar(pressedCharacter);
	       			
	       			((AbstractDocument)textComponent.getDocument()).replace(selectionStartOffset, selectionEndOffset-selectionStartOffset, replacedText, null);
	       			
	       			endCaretPosition = selectionEndOffset + 2;
	       		}
	       	}
    	} 
    	catch (BadLocationException e) 
    	{
	           
    	}
       	catch (IllegalArgumentException e) 
    	{
	           
    	}
       	
       	try
       	{
	       	textComponent.setCaretPosition(endCaretPosition);
       	}
       	catch (IllegalArgumentException e) 
    	{
	           
    	}
	}
	
	/**
	 * Builds the selected text with double quotes escaped where they would end the new string:
	 * gaps between elements, double-quote string elements and children of parameter containers
	 * pass through smartDoubleQuoteReplace, other elements are copied unchanged. For a selection x
	 * "y" whose "y" is a string element, the result is x \"y\".
	 */
	private static String getReplacedStringElement(JTextComponent textComponent, SemanticAnalyzer semanticAnalyzer, int selectionStartOffset, int selectionEndOffset) throws BadLocationException
	{	
		OmeaObjectId id = (OmeaObjectId) textComponent.getClientProperty("content");
		PalioInternalModel model = (PalioInternalModel) semanticAnalyzer.getDefaultModelGenerationEngine().getInternalModel(id);
		List<AbstractModelElement> elements = ModelSearchTools.getModelElementsBetweenOffsets(selectionStartOffset, selectionEndOffset, model);
		elements = changeContainerElementToHisChildren(elements);
		
		String replacement = "";
		
		int actIndexInElements = 0;
		
		if(elements.isEmpty() == false)
		{
			for(int i = selectionStartOffset; i < selectionEndOffset; i++)
			{
				// Assumes the elements are ordered by start offset. Text after the last element is
				// escaped as a gap.
				if(actIndexInElements >= elements.size())
				{
					replacement += smartDoubleQuoteReplace(textComponent.getDocument().getText(i, selectionEndOffset-i));
					break;
				}
				// Each element is copied whole from its own start, even when that start lies
				// before i or before the selection.
				int elementStart = elements.get(actIndexInElements).getElementStart();
				
				if(elementStart <= i)
				{
					if(elements.get(actIndexInElements) instanceof PalioModelDoubleQuoteString)
					{
						replacement += smartDoubleQuoteReplace(textComponent.getDocument().getText(elements.get(actIndexInElements).getElementStart(),elements.get(actIndexInElements).getElementLength()));
					}
					else if(elements.get(actIndexInElements).getParent() != null && (Object) elements.get(actIndexInElements).getParent() instanceof PalioModelParameterContainer)
					{
						replacement += smartDoubleQuoteReplace(textComponent.getDocument().getText(elements.get(actIndexInElements).getElementStart(),elements.get(actIndexInElements).getElementLength()));
					}
					else
					{
						replacement += textComponent.getDocument().getText(elements.get(actIndexInElements).getElementStart(),elements.get(actIndexInElements).getElementLength());
					}
					
					// Jumps to the last offset inside the element; the loop then adds 1, so the
					// next pass starts at getElementEnd, which is one past it.
					i = elements.get(actIndexInElements).getElementEnd() - 1;
					actIndexInElements++;
				}
				else
				{
					// Gap text before the next element; the loop's increment then takes i one past
					// elementStart, but the next pass still copies that element from
					// getElementStart, so no character is dropped.
					replacement += smartDoubleQuoteReplace(textComponent.getDocument().getText(i, elementStart-i));
					
					i = elementStart;
				}
			}
		}
		else
		{
			// With no model elements in the selection, the whole selection is escaped as a single
			// gap.
			replacement = smartDoubleQuoteReplace(textComponent.getDocument().getText(selectionStartOffset,selectionEndOffset-selectionStartOffset));
		}
		
		return replacement;
	}
	
	/**
	 * Replaces each PalioModelParameterContainer with its children, so the children reach the
	 * parent-based escaping in getReplacedStringElement; the contains checks keep only the first
	 * copy of an element and preserve list order.
	 */
	private static List<AbstractModelElement> changeContainerElementToHisChildren(List<AbstractModelElement> elements)
	{
		List<AbstractModelElement> cleanedElements = new ArrayList<AbstractModelElement>(elements.size());
			
		for(AbstractModelElement element : elements)
		{
			if(cleanedElements.contains(element) == false)
			{
				if((Object) element instanceof PalioModelParameterContainer)
				{
					for(AbstractModelElement containerChild : element.getChildren())
					{
						if(cleanedElements.contains(containerChild) == false)
						{
							cleanedElements.add(containerChild);
						}
					}
				}
				else
				{
					cleanedElements.add(element);
				}
			}
		}
		
		return cleanedElements; 
	}

	@Override
	public String tryToAddText(String pressedCharacter, String nextCharacter,String prevCharacter, AbstractModelElement element,AbstractModelElement nextElement)
	{
        // A preceding backslash marks the typed character as escaped, so no pair is offered; null,
        // as at offset 0, counts as no backslash.
        if(prevCharacter == null || prevCharacter.equals("\\") == false)
        {
	        // if its end of file
	        if(nextCharacter == null)
	        {
	            // When nextCharacter could not be read, returnPair alone decides, giving
	            // DO_NOT_INSERT_PAIR for a closer such as ")".
	            return returnPair(pressedCharacter);
	        }
	        //if next character is something different than char then do insert pair
	        else if( pressedCharacter.equals(nextCharacter) == false )
	        {
	        	// Inside a single- or double-quoted string element no pair is added, so a "("
	        	// typed in a string stays single.
	        	if(((Object) element instanceof PalioModelDoubleQuoteString) || ((Object) element instanceof PalioModelSingleQuoteString))
	        	{
	        		return DO_NOT_INSERT_PAIR;
	        	}
	        	else
	        	{
	        		return returnPair(pressedCharacter);
	        	}
	        }
	        //if next character is char and pressed were special(in short, your previous character on the right side has pair on the left side) then skip this element
	        else if( pressedCharacter.equals(nextCharacter) && ClosingTokenEngine.isSpecialClosingCharacter(pressedCharacter))
	        {
	        	// Typing ")" before ")" steps over it; the same rule steps over quotes, so a quote
	        	// typed before a quote closes the string instead of opening a pair.
	        	return SKIP_INSERT_TEXT;
	        }
	        else //do nothig
	        {
	        	// The same character that is not a closer, e.g. "(" before "(", falls to the
	        	// default action.
	        	return DO_NOT_INSERT_PAIR;
	        }
        }
        else
        {
        	return DO_NOT_INSERT_PAIR;
        }
	}
	
	/**
	 * True only for an opener followed by its own closer; quotes pair with themselves, so "'" with
	 * "'" matches while "(" with "]" does not.
	 */
	public static boolean hasToRemovePair(String prevCharacter, String nextCharacter)
	{
		if(prevCharacter.equals("(") && nextCharacter.equals(")"))
		{
			return true;
		}
		else if(prevCharacter.equals("[") && nextCharacter.equals("]"))
		{
			return true;
		}
		else if(prevCharacter.equals("\"") && nextCharacter.equals("\""))
		{
			return true;
		}
		else if(prevCharacter.equals("'") && nextCharacter.equals("'"))
		{
			return true;
		}
		else if(prevCharacter.equals("{") && nextCharacter.equals("}"))
		{
			return true;
		}
		else
		{
			return false;
		}	
	}
}
