package solvitix.editor.features.autoclosing;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;
import javax.swing.text.Segment;

import solvitix.editor.features.semantic.SemanticAnalyzer;

import pl.com.obtalor.jpalio.lang.Type;

import torn.editor.common.SegmentCache;

/**
 * Class which manages every object of JTextComponent and can set engine to this text component. Closing token manager 
 * also creates and delivers proper action to JTextComponent which tries to add new character to engines. 
 */
public class ClosingTokenManager
{
	/**
	 * The keystroke for typed space. Its input-map binding is used as the entry point for the
	 * default key-typed action that this manager wraps.
	 */
	private static final KeyStroke ANY_KEY = KeyStroke.getKeyStroke(' ');
	
	private JTextComponent textComponent;
	private SemanticAnalyzer semanticAnalyzer;
	
	private ClosingTokenEngine closingTokenEngine;
	
	/**
	 * Set NO_ENGINE string to variable if manager has no engine.
	 */
	public static final String NO_ENGINE = "NO_ENGINE";
	
	public ClosingTokenManager(SemanticAnalyzer semanticAnalyzer)
	{
		this.semanticAnalyzer = semanticAnalyzer;
	}
	
	/**
	 * Action that intercepts typing of new text characters.
	 * @see AbstractAction
	 */
	private final class ClosingTokenAction extends AbstractAction
    {
        private Action overridenAction;
        
        ClosingTokenAction(Action overridenAction)
        {
           this.overridenAction = overridenAction;
        }
        
        /** 
         * Action to do when pressed any key in JTextComponent. 
         * Action check if we pressed any special character or backspace and if yes invokes proper engine of if not engine 
         * null invokes old action who was before we added our action to keystroke.
         * @param e Event which occurs when we press key
         */
        @Override
        public void actionPerformed(ActionEvent e)
        {
            // With no engine, or a content type other than JPALIO_CLASSIC or JPALIO_STATIC, typing
            // goes straight to the wrapped default action.
            if(closingTokenEngine != null && textComponent != null && featureCanBeInvokedOnObjectType(textComponent))
            {
            	String pressedCharacter = e.getActionCommand();
            	
            	// The action command carries the typed text. A typed backspace arrives as "\b".
            	if(ClosingTokenEngine.isSpecialCharacter(pressedCharacter) || pressedCharacter.equals("\b"))
				{
            		Segment text = SegmentCache.getSegment();
					int caretPosition = textComponent.getCaretPosition();
					int selectionStartOffset = textComponent.getSelectionStart(); 
					int selectionEndOffset = textComponent.getSelectionEnd();           
	        			
	                //No text selected
	                if(selectionStartOffset == selectionEndOffset)
	                {
	                	if(pressedCharacter.equals("\b") == false)
	                	{
	                		// A false result means the engine chose not to handle the key, so the
	                		// character is typed normally.
	                		if(closingTokenEngine.insertOneOrTwoCharacters(textComponent, semanticAnalyzer, pressedCharacter,caretPosition) == false)
	                			executeOldAction(e);
	                	}
	                	else
	                	{
	                		// Backspace is not passed to the old action here, so the engine alone
	                		// decides what gets deleted.
	                		closingTokenEngine.removeOneOrTwoCharacters(textComponent, text, caretPosition);
	                	}
	                }
	                else
	                {
	                	// With a selection, opening brackets and quotes wrap the selected text.
	                	// Closing brackets and backspace keep the default behaviour.
	                	if(pressedCharacter.equals("\b") == false && ClosingTokenEngine.isSpecialClosingCharacterWithoutStrings(pressedCharacter) == false)
		                {
	                		closingTokenEngine.insertOneOrTwoCharactersOnTextBlock(textComponent, semanticAnalyzer, pressedCharacter, selectionStartOffset, selectionEndOffset);
		                }
			           	else
			           	{
			           		executeOldAction(e);
			           	}	
	                }
            	}
				else
					executeOldAction(e);
            }
            else
                executeOldAction(e);
        }
        
        private void executeOldAction(ActionEvent e)
        {
            if (overridenAction != null)
                overridenAction.actionPerformed(e);
        }
    }
	
	/**
	 * Requires the "typeID" client property to be set to a Long. A missing property throws
	 * NullPointerException on the equals call.
	 */
	private static boolean featureCanBeInvokedOnObjectType(JTextComponent textComponent)
	{
		Long type = (Long) textComponent.getClientProperty("typeID");
		
		if(type.equals(Type.JPALIO_CLASSIC.getId()) || type.equals(Type.JPALIO_STATIC.getId()))
		{
			return true;
		}
		else if(type.equals(Type.GROOVY.getId()))
		{
			return false;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Insets ClosingTokenAction to JTextComponent. From now after pressing any key action is invoked
	 * @param textComponent Component to which action has to be added
	 */
	public void install(JTextComponent textComponent)
    {
        if (textComponent == null)
            throw new IllegalArgumentException("Null component to install to");
        
        // One manager serves exactly one component.
        if (this.textComponent != null)
            throw new IllegalArgumentException("Already installed to : " + this.textComponent);
        
        this.textComponent = textComponent;
        InputMap inputMap = textComponent.getInputMap();
        ActionMap actionMap = textComponent.getActionMap();
        
        // Reuses any action key already bound to ANY_KEY so that action can be wrapped, and
        // registers a fallback key otherwise.
        Object anyKey = inputMap.get(ANY_KEY);
        
        if (anyKey == null)
            anyKey = "pressed any key";
        
        inputMap.put(ANY_KEY, anyKey);
        
        // The previous action may be null. executeOldAction then does nothing.
        Action anyAction = actionMap.get(anyKey);
        Action closingTokenAction = new ClosingTokenAction(anyAction);
        
        actionMap.put(anyKey, closingTokenAction);
    }
	
	/**
	 * Detaches the manager from the given JTextComponent.
	 * @param textComponent Component from which the manager has to be detached
	 */
	public void uninstall(JTextComponent textComponent)
    {
        if (textComponent == null)
            throw new IllegalArgumentException("Null component to uninstall from");
        
        if (textComponent.equals(this.textComponent) == false)
            throw new IllegalArgumentException("Bad component to uninstall from");
        
        // Only clears the reference. The wrapping action stays in the component's action map.
        this.textComponent = null;
    }
	
	public JTextComponent getTextComponent()
	{
		return textComponent;
	}
	
	/**
	 * Search for engine of given name and set it or if given name is "NO_ENGINE" set engine to no engine and then pasting wont be influenced by engine at all.
	 * @param name Name of engine to set.
	 */
	public void setClosingTokenEngineByName(String name)
	{
		// null and "NO_ENGINE" in any letter case both turn the feature off.
		if(name == null || name.equalsIgnoreCase(NO_ENGINE))
		{
			closingTokenEngine = null;
		}
		else
		{
			// Builds a new instance only when the engine class changes, so the current engine is
			// kept when the same name is set again.
			if((closingTokenEngine != null && closingTokenEngine.getClass().getName().equals(name)) == false)
			{
				try 
				{
					closingTokenEngine = (ClosingTokenEngine) Class.forName(name).newInstance();
				}
				catch (Exception ex) 
				{
					// Any failure to load or instantiate the class leaves no engine rather than
					// throwing.
					closingTokenEngine = null;
				} 
			}
		}
	}
}
