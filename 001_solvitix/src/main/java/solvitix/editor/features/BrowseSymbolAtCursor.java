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

/**
 *	Akcja przegladajaca symbol znajdujacy sie pod kursorem komponentu tekstowego.
 *	<p><code>BrowseSymbolAtCursor</code> implementuje interfejsy <code>ActionListener</code>,
 *	<code>CaretListener</code> oraz <code>Runnable</code>, dzieki czemu jestem w stanie
 *	na biezaco odswiezac sie tak, by byc aktywny tylko wtedy, gdy pod kursorem znajduje
 *	sie jakis symbol.
 *	<p>Jezeli <code>browseRequestHandler != null</code>, uruchamia jego metode
 *	<code>browse()</code>.
 */

public class BrowseSymbolAtCursor extends AbstractAction implements Runnable, CaretListener {

	private final JTextComponent textComponent;
	private final BrowseRequestHandler browseRequestHandler;
	private final boolean readOnly;

	/**
	 *	Tworzy nowa akcje.
	 */

	public BrowseSymbolAtCursor(JTextComponent textComponent, BrowseRequestHandler browseRequestHandler, boolean readOnly) {
		// The label comes from the language bundle, so the menu text follows the user's chosen
		// language.
		super(Language.getText("editor.browse-symbol-at-cursor"));
		putValue("MenuItemIcon", ResourceManager.getIcon("actions/" + "browse-symbol-at-cursor.gif"));
		this.textComponent = textComponent;
		this.browseRequestHandler = browseRequestHandler;
		this.readOnly = readOnly;
		// Sets the enabled state once up front, because no caret event arrives until the caret
		// first moves.
		updateEnabled();
		textComponent.addCaretListener(this);
	}

	/**
	 *	Uruchamiane przy wywolaniu akcji -- sprawdza, co jest symbolem pod kursorem, i przeglada go.
	 */

	public void actionPerformed(ActionEvent e) {
		SyntaxDocument document = (SyntaxDocument) textComponent.getDocument();
		if (document != null) {
			// The caret position is used as is; the enabled state is refreshed only after caret
			// moves, so a stale enabled flag can reach this point.
			TokenInfo tokenHit = document.getTokenInfoForPosition(textComponent.getCaretPosition());
			String style = tokenHit.getTokenStyle();
			if (style.equals("PalioObjectID")) {
				String tokenText = tokenHit.getTokenText();
				// The first two characters are a prefix, so a token of two characters or fewer has
				// no identifier to browse.
				if (tokenText.length() <= 2)
  					return;
				try {
					// Any text after the prefix that is not a valid long ends in the empty catch,
					// so the action quietly does nothing.
					Object id = new Long(tokenText.substring(2));
					// The numeric value is mapped to an object id through the "objects" pool
					// before browsing.
					id = ((SimplePool) PalioMetaData.getInstance().getPool("objects")).getObjectId(id);
					if (browseRequestHandler != null)
						browseRequestHandler.browse("object", id);
				}
				catch (NumberFormatException ex) {
				}
			}
			else if (style.equals("PalioObjectCode")) {
				String tokenText = tokenHit.getTokenText();
				if (tokenText.length() <= 2)
  					return;
				if (browseRequestHandler != null)
					browseRequestHandler.browse("object", tokenText.substring(2));
			}
			else if (style.equals("PalioMethod")) {
				String tokenText = tokenHit.getTokenText();
				if (tokenText.length() <= 1)
  					return;
				// A leading '$' is dropped, so "$foo" and "foo" both browse the function "foo".
				String name = tokenText.charAt(0) == '$' ? tokenText.substring(1, tokenText.length()) : tokenText;
				if (browseRequestHandler != null)
					browseRequestHandler.browse("function", name);
			}
		}
	}

	/**
	 * Set while a refresh is queued, so a burst of caret moves schedules only one refresh.
	 */
	private boolean pending = false;

	/**
	 *	Uruchamiane, gdy kursor sie przesunie -- planuje odswiezenie stanu akcji,
	 *	o ile odswiezenie nie jest juz zaplanowane.
	 */

	public void caretUpdate(CaretEvent e) {
		if (!pending) {
    		// The refresh is deferred until the current event has been handled, so it reads the
    		// caret after the move is complete.
    		SwingUtilities.invokeLater(this);
    		pending = true;
		}
	}

	public void run() {
		updateEnabled();
		// Cleared after the refresh, so a caret move during the refresh queues a new one.
		pending = false;
	}

	private void updateEnabled() {
		SyntaxDocument document = (SyntaxDocument) textComponent.getDocument();
		int caretPosition;
		// Without a tokenizer there are no styles to test, and a caret position of -1 has no
		// token, so both cases disable the action.
		if (document != null && document.getTokenizer() != null && (caretPosition = textComponent.getCaretPosition()) != -1) {
			TokenInfo tokenHit = document.getTokenInfoForPosition(caretPosition);
			String style = tokenHit.getTokenStyle();
			setEnabled(style.equals("PalioObjectCode") || style.equals("PalioMethod") || style.equals("PalioObjectID"));
		}
		else
			setEnabled(false);
	}
}
