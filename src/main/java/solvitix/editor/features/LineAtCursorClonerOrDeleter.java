/*
 * Adds two editor actions to one text component: duplicate the caret's line or the selection, and
 * delete the caret's line. install binds the instance to exactly one component and creates both
 * actions against it under their preference keys. Each line action first records the caret's line
 * index in currentLine, then edits the document through element offsets of the default root, whose
 * last line ends one past the document length. uninstall clears the component and resets
 * currentLine to -1.
 */
package solvitix.editor.features;

import java.awt.event.ActionEvent;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

import solvitix.gui.actions.PreferencedGenericAction;

/**
 *  This feature is able to clone or delete the line at cursor, or clone the selected text.
 */
public class LineAtCursorClonerOrDeleter implements MultiLanguageFeature
{
    /**
     * Preference keys under which the two actions are created.
     */
    public final static String DELETE_LINE_KEY = "features.deleteLine";
    public final static String COPY_LINE_KEY = "features.copyLine";

    private JTextComponent textComponent;

	public void install(JTextComponent textComponent)
	{
        if (textComponent == null)
            throw new IllegalArgumentException("Null component to install to");
        // One instance serves one component; a second install fails, even to the same component.
        if (this.textComponent != null)
            throw new IllegalArgumentException("Already installed to : " + this.textComponent);
        this.textComponent = textComponent;

        new PreferencedGenericAction(COPY_LINE_KEY, textComponent, null)
        {
            public void actionPerformed(ActionEvent e)
            {
                // With no selection the whole caret line is duplicated; otherwise only the
                // selected text is.
                if (isOnlyOneLineToClone())
                {
                    handleCursorUpdateForOneLine();
                    cloneLine();
                }
                else
                    cloneSelectedText();
            }
        };

        new PreferencedGenericAction(DELETE_LINE_KEY, textComponent, null)
        {
            public void actionPerformed(ActionEvent e)
            {
                handleCursorUpdateForOneLine();
                deleteLine();
            }
        };
	}

    /** Test if nothing is selected, so the line at cursor is to be cloned */
    private boolean isOnlyOneLineToClone()
    {
        return textComponent.getSelectionStart() == textComponent.getSelectionEnd();
    }

	public void uninstall(JTextComponent textComponent)
	{
        if (textComponent == null)
            throw new IllegalArgumentException("Null component to uninstall from");
        // Compared with equals against the stored component; uninstalling when nothing is
        // installed also fails here.
        if (!textComponent.equals(this.textComponent))
            throw new IllegalArgumentException("Bad component to uninstall from");
        this.textComponent = null;

        currentLine = -1;
	}

    public JTextComponent getTextComponent()
    {
        return textComponent;
    }

    /**
     * -1 means no line is recorded, and cloneLine and deleteLine then do nothing.
     */
    private int currentLine = -1;
    
    /** Updates the current line from the caret position */
    private void handleCursorUpdateForOneLine()
    {
        int caretPosition = textComponent.getCaretPosition();
        int newCurrentLine;

        if (caretPosition != -1)
        {
            Element root = textComponent.getDocument().getDefaultRootElement();
            newCurrentLine = root.getElementIndex(caretPosition);
        } else
        {
            // A caret position of -1 is treated as the first line.
            newCurrentLine = 0;
        }

        if (currentLine != newCurrentLine)
        {
            currentLine = newCurrentLine;
        }
    }

    /** will clone the current line */
    private void cloneLine()
    {
        if (currentLine == -1)
            return;

        Document document = textComponent.getDocument();
        Element root = document.getDefaultRootElement();
        int startOffset = root.getElement(currentLine).getStartOffset();
        // the last line ends past the document length
        int endOffset = Math.min(root.getElement(currentLine).getEndOffset(), document.getLength());

        try
        {
            String clonedText = textComponent.getDocument().getText(startOffset, endOffset - startOffset);
            if (!clonedText.endsWith("\n"))
                clonedText += "\n";
            textComponent.getDocument().insertString(startOffset, clonedText, null);
        }
        catch (BadLocationException ignored)
        {
        }
    }

    /** Will clone currently selected range */
    private void cloneSelectedText()
    {
        int startOffset = textComponent.getSelectionStart();
        int endOffset = textComponent.getSelectionEnd();

        try
        {
            String clonedText = textComponent.getDocument().getText(startOffset, endOffset - startOffset);
            // The copy goes in front of the selection, so the text appears twice in a row.
            textComponent.getDocument().insertString(startOffset, clonedText, null);
        }
        catch (BadLocationException ignored)
        {
        }
    }


    /** will delete the current line */
    private void deleteLine()
    {
        if (currentLine == -1)
            return;

        Document document = textComponent.getDocument();
        Element root = document.getDefaultRootElement();
        
        if (currentLine == root.getElementCount())
            return;
        
        int currentLineStartOffset = root.getElement(currentLine).getStartOffset();
        int currentLineEndOffset = root.getElement(currentLine).getEndOffset();
        
        try
        {
            // removing the last line
            if (currentLine == root.getElementCount() - 1)
            {
                // only one element
                if (currentLine == 0)
                {
                    // On the only line the end includes the implicit final newline, so one less is
                    // removed: for "abc" this is remove(0, 3), leaving an empty document.
                    textComponent.getDocument().remove(currentLineStartOffset, currentLineEndOffset - currentLineStartOffset - 1);
                    textComponent.setCaretPosition(0);
                }
                else
                {
                    int prevLineEndOffset = root.getElement(currentLine - 1).getEndOffset();
                    textComponent.getDocument().remove(prevLineEndOffset - 1, currentLineEndOffset - prevLineEndOffset);
                }
            } else
            {
                // A middle line goes with its own newline, pulling the next line up to the same
                // start offset.
                textComponent.getDocument().remove(currentLineStartOffset, currentLineEndOffset - currentLineStartOffset);
                
                // the old offset may no longer be a valid caret position
                try
                {
                    textComponent.setCaretPosition(currentLineStartOffset);
                } catch (IllegalArgumentException ignored) {}
            }
        }
        catch (BadLocationException ignored)
        {
        }
    }

}
