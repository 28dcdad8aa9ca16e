package torn.editor.autotext;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import pl.com.obtalor.jpalio.lang.TypeFamily;

import torn.editor.common.TextComponentDocumentHandler;

/**
 *	Component that automatically inserts text in another text component
 *	based on a generator of that text.
 */
public class AutoText
	{
	private JTextComponent textComponent;
	private AutoTextGenerator autoTextGenerator;
	
	public AutoText()
		{
		super();
		}
	public AutoText(AutoTextGenerator autoTextGenerator)
		{
		super();
		this.autoTextGenerator = autoTextGenerator;
		}
	public void setAutoTextGenerator(AutoTextGenerator autoTextGenerator)
		{
		this.autoTextGenerator = autoTextGenerator;
		}
	public AutoTextGenerator setAutoTextGenerator()
		{
		return autoTextGenerator;
		}
	/**
	 *	Retreives information about typing in back end textComponent
	 */
	
	final class DocumentHandler extends TextComponentDocumentHandler implements Runnable
		{
		private int offset = -1;
		
		public void insertUpdate(DocumentEvent e)
			{
			/* 1) single character inserted -> offset set
			 * 2) dispatching scheduled via invokeLater
			 * 3) maybeInsertText is called after the insertion
			 */
			if (e.getLength() == 1)
				{
				// Only single-character inserts trigger auto text; pastes and multi-character
				// inserts are ignored. A later keystroke before run() overwrites this offset.
				offset = e.getOffset();
				// Deferred so the text is inserted after the current document mutation finishes; a
				// document cannot be modified from inside its own listener notification.
				SwingUtilities.invokeLater(this);
				}
			}
		public void run()
			{
			// textComponent may have been uninstalled (null) by the time this runs.
			if (textComponent != null && featureCanBeInvokedOnObjectType(textComponent) && offset != -1)
				{
				// offset + 1 is the position just after the typed character, e.g. a character
				// typed at 10 asks the generator for text at 11.
				maybeInsertText(offset+1);
				// Reset so a second queued run() for the same keystroke does nothing.
				offset = -1;
				}
			}
		}
		
	private static boolean featureCanBeInvokedOnObjectType(JTextComponent textComponent)
		{
		// Throws NullPointerException when the "typeID" client property is absent, because the
		// Long is unboxed in the comparisons.
		Long type = (Long)textComponent.getClientProperty("typeID");
		// Only JPALIO type ids enable auto text; GROOVY and every other id return false.
		if(type >= TypeFamily.JPALIO.getIdLowerLimit() && type <= TypeFamily.JPALIO.getIdUpperLimit())
			return true;
		else if(type >= TypeFamily.GROOVY.getIdLowerLimit() && type <= TypeFamily.GROOVY.getIdUpperLimit())
			return false;
		return false;
		}
	
	private final DocumentHandler documentHandler = new DocumentHandler();
	
	public JTextComponent getTextComponent()
		{
		return textComponent;
		}
	/**
	 *	Asks the AutoTextGenerator for text at offset and inserts it into the document,
	 *	moving the caret past the inserted text
	 */
	protected void maybeInsertText(int offset)
		{
		if (autoTextGenerator == null) return;
		Document document = textComponent.getDocument();
		// The document may have shrunk since the keystroke, so the offset is rechecked against its
		// current length.
		if (offset >= 0 && offset <= document.getLength())
			{
			String text = autoTextGenerator.getAutoText(document, offset);
			if (text != null)
				{
				try
					{
					// This insert fires insertUpdate again, but only for single-character text
					// does it schedule another run.
					document.insertString(offset, text, null);
					// Places the caret after the inserted text, e.g. offset 11 with 3 characters
					// gives 14.
					textComponent.getCaret().setDot(offset + text.length());
					}
				catch (BadLocationException e)
					{
					}
				}
			}
		}
	public void install(JTextComponent textComponent)
		{
		// Handler is attached before the field is set, so a queued run() could still see the
		// previous component.
		documentHandler.install(textComponent);
		this.textComponent = textComponent;
		}
	public void uninstall(JTextComponent textComponent)
		{
		documentHandler.uninstall(textComponent);
		// Leaves no component for pending run() calls; the caller must pass the same component
		// given to install.
		this.textComponent = null;
		}
	}
