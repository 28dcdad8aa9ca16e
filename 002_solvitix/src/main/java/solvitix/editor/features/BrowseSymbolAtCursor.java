/*
 * Lets the user jump from the symbol under the caret to where it is browsed. The action reads the
 * caret token's style and, for object IDs, object codes and method names, passes a kind and a key
 * to a BrowseRequestHandler. It listens to caret moves and keeps its enabled state in step with
 * the token under the caret, folding a burst of caret events into one deferred update.
 */
package solvitix.editor.features;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.JTextComponent;

import solvitix.editor.BrowseRequestHandler;
import solvitix.util.Language;

import palio.services.designer.PalioMetaData;

import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenInfo;
import torn.omea.framework.core.std.SimplePool;
import torn.util.ResourceManager;

public class BrowseSymbolAtCursor extends AbstractAction implements Runnable, CaretListener {
	
	private final JTextComponent textComponent;
	private final BrowseRequestHandler browseRequestHandler;
	private final boolean readOnly;
	
	public BrowseSymbolAtCursor(JTextComponent textComponent,BrowseRequestHandler browseRequestHandler, boolean readOnly) {
		super(Language.getText("editor.browse-symbol-at-cursor"));
		putValue("MenuItemIcon",ResourceManager.getIcon("actions/browse-symbol-at-cursor.png")); 
		this.textComponent = textComponent;
		this.browseRequestHandler = browseRequestHandler;
		this.readOnly = readOnly;
		updateEnabled();
		textComponent.addCaretListener(this);
	}
	
	/**
	 * Dispatches on the caret token's style; any other style, or a null handler, does nothing.
	 */
	public void actionPerformed(ActionEvent e) {
		SyntaxDocument document =(SyntaxDocument)textComponent.getDocument();
		if(document!=null){
			TokenInfo tokenHit = document.getTokenInfoForPosition(textComponent.getCaretPosition());
			String style = tokenHit.getTokenStyle();
			if(style.equals("PalioObjectID")){
				String tokenText = tokenHit.getTokenText();
				// Drops the first two characters, parses the rest as a long and maps it through
				// the "objects" pool to the id it passes on. Tokens of two characters or fewer, or
				// whose rest is not numeric, are ignored.
				if (tokenText.length() <= 2) return;
				try {
					Object id = new Long(tokenText.substring(2));
					id = ((SimplePool)PalioMetaData.getInstance().getPool("objects")).getObjectId(id);
					if(browseRequestHandler!=null)browseRequestHandler.browse("object",id);
				} catch (NumberFormatException ex) {
					return;
				}
			}else if(style.equals("PalioObjectCode")){
				String tokenText = tokenHit.getTokenText();
				if (tokenText.length() <= 2) return;
				if(browseRequestHandler!=null)browseRequestHandler.browse("object",tokenText.substring(2));
			}else if(style.equals("PalioMethod")){
				String tokenText = tokenHit.getTokenText();
				if (tokenText.length() <= 1) return;
				// A leading '$' is stripped, so '$abc' browses function 'abc'; a one-character
				// token is ignored.
				String name = tokenText.charAt(0) == '$' ? tokenText.substring(1, tokenText.length()) : tokenText;
				if(browseRequestHandler!=null)browseRequestHandler.browse("function",name);
			}
		}
	}
	
	//--------------------------------------------------------------------------------------

	private boolean pending = false;
	
	/**
	 * The pending flag makes all caret events that arrive before the queued run trigger a single
	 * updateEnabled; run clears the flag so the next event schedules again.
	 */
	public void caretUpdate(CaretEvent e) {
		if(!pending) {
			SwingUtilities.invokeLater(this);
			pending = true;
		}
	}
	
	public void run() {
		updateEnabled();
		pending = false;
	}
	
	//--------------------------------------------------------------------------------------
	
	private void updateEnabled() {
		SyntaxDocument document =(SyntaxDocument)textComponent.getDocument();
		int caretPosition;
		// Enabled only with a document, a tokenizer and a caret position other than -1, and only
		// when the caret's token has one of the three styles actionPerformed handles.
		if((document != null) && (document.getTokenizer() != null) && (caretPosition = textComponent.getCaretPosition()) != -1) {
			TokenInfo tokenHit = document.getTokenInfoForPosition(caretPosition);
			String style = tokenHit.getTokenStyle();
			setEnabled(style.equals("PalioObjectCode")||style.equals("PalioMethod")||style.equals("PalioObjectID"));
		} else
			setEnabled(false);
	}

}
