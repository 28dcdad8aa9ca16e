/*
 * Browses the symbol under the caret. Object IDs, object codes and function names found by the
 * syntax tokenizer go to a browse handler as kind "object" or "function". The enabled state
 * follows the caret, but caret events are coalesced so that at most one recheck waits on the event
 * thread at a time. isPossible runs the same style test on demand without changing the enabled
 * state.
 */
package solvitix.editor.features;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.JTextComponent;

import solvitix.editor.BrowseRequestHandler;
import solvitix.gui.actions.PreferencedGenericAction;

import palio.services.designer.PalioMetaData;

import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenInfo;
import torn.omea.framework.core.std.SimplePool;
import torn.util.ResourceManager;

public class BrowseSymbolAtCursor  extends PreferencedGenericAction implements Runnable, CaretListener 
{
	private final JTextComponent textComponent;
	private final BrowseRequestHandler browseRequestHandler;
	private final boolean readOnly;

	public BrowseSymbolAtCursor(JTextComponent textComponent,BrowseRequestHandler browseRequestHandler,boolean readOnly) 
	{
		super("editor.browse-symbol-at-cursor",textComponent,null);
		putValue("MenuItemIcon",ResourceManager.getIcon("actions/browse-symbol-at-cursor.png"));
		this.textComponent = textComponent;
		this.browseRequestHandler = browseRequestHandler;
		this.readOnly = readOnly;
		// The initial enabled state is computed before the caret listener is attached, so the
		// action is correct before the first caret move.
		updateEnabled();
		textComponent.addCaretListener(this);
	}

	public void actionPerformed(ActionEvent e) 
	{
		SyntaxDocument document = (SyntaxDocument) textComponent.getDocument();
		if (document != null) 
		{
			// The caret offset selects a token, and that token's style string decides which browse
			// kind follows.
			TokenInfo tokenHit = document.getTokenInfoForPosition(textComponent.getCaretPosition());
			String style = tokenHit.getTokenStyle();
			if (style.equals("PalioObjectID")) 
			{
				String tokenText = tokenHit.getTokenText();
				// Text of two characters or fewer leaves nothing once substring(2) strips the
				// two-character prefix, so there is nothing to browse.
				if (tokenText.length() <= 2)
					return;
				try 
				{
					// The characters after the prefix are parsed as a long and mapped to an id
					// through the "objects" pool. Text that is not numeric throws
					// NumberFormatException, and the action then quietly does nothing.
					Object id = new Long(tokenText.substring(2));
					id = ((SimplePool) PalioMetaData.getInstance().getPool("objects")).getObjectId(id);
					if (browseRequestHandler != null)
						browseRequestHandler.browse("object",id);
				}
				catch (NumberFormatException ex) {}
			}
			else if (style.equals("PalioObjectCode")) 
			{
				String tokenText = tokenHit.getTokenText();
				// we need to have pure names, e.g. cv_default_name
				if (tokenText.length() <= 2)
					return; 
				// Object codes go to the handler as the token text minus its first two characters,
				// with no lookup in the pool.
				if (browseRequestHandler != null)
					browseRequestHandler.browse("object",tokenText.substring(2));
			}
			else if (style.equals("PalioMethod")||style.equals("Deprecated"))
			{
				String tokenText = tokenHit.getTokenText();
				if (tokenText.length() <= 1)
					return; 
				
				String name;
				// A leading '$' is stripped, so "$name" browses "name" and "name" browses as is.
				// The length check above guarantees that at least one character remains.
				if (tokenText.charAt(0) == '$')
					name = tokenText.substring(1,tokenText.length());
				else name = tokenText;
				
				if (browseRequestHandler != null)
					browseRequestHandler.browse("function",name);				
			}
		}
	}

	private boolean pending = false;

	/**
	 * Only the first caret event after a recheck queues run(). Later events are absorbed until
	 * run() clears the flag.
	 */
	public void caretUpdate(CaretEvent e) 
	{
		if (!pending) 
		{
			SwingUtilities.invokeLater(this);
			pending = true;
		}
	}

	public void run() 
	{
		updateEnabled();
		// The flag is cleared here so that the next caret move schedules a fresh check.
		pending = false;
	}

	private void updateEnabled() 
	{
		SyntaxDocument document = (SyntaxDocument) textComponent.getDocument();
		int caretPosition;
		// Token styles exist only when there is a document with a tokenizer and a real caret
		// position (not -1), so in any other case the action is disabled.
		if ((document != null) && (document.getTokenizer() != null) &&
			((caretPosition = textComponent.getCaretPosition()) != -1)) 
		{
			TokenInfo tokenHit = document.getTokenInfoForPosition(caretPosition);
			String style = tokenHit.getTokenStyle();

			setEnabled(
					style.equals("PalioObjectCode") || 
					style.equals("PalioMethod") || 
					style.equals("PalioObjectID") ||
					style.equals("Deprecated"));
		}
		else setEnabled(false);
	}

	public boolean isPossible()
	{
		SyntaxDocument document = (SyntaxDocument) textComponent.getDocument();
		int caretPosition;
		if ((document != null) && (document.getTokenizer() != null) &&
			((caretPosition = textComponent.getCaretPosition()) != -1)) 
		{
			TokenInfo tokenHit = document.getTokenInfoForPosition(caretPosition);
			String style = tokenHit.getTokenStyle();

			return  
				(style.equals("PalioObjectCode") || 
				 style.equals("PalioMethod") || 
				 style.equals("PalioObjectID") ||
				 style.equals("Deprecated"));
		}
		return false;
	}


}
