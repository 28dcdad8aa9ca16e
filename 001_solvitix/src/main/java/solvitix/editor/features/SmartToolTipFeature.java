package solvitix.editor.features;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import solvitix.util.DescriptionResolver;
import solvitix.util.Language;

/**
 *	Klasa agregatowa zawierajaca wszystkie cacka-mackas zwiazane z smart tool-tipami.
 */

import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenInfo;

public class SmartToolTipFeature {

	public static void install(JTextComponent textComponent, DescriptionResolver describer) {
		/*
		 *	<code>DefaultResolver</code> jako <code>ToolTipResolver</code> zwraca
		 *	opis tokenu pod kursorem myszki, uzyskany od podanego opisywacza,
		 *	dla kodow obiektow, identyfikatorow obiektow i funkcji.
		 */
		class DefaultResolver implements ToolTipResolver {
			public String getToolTipText(MouseEvent e) {
				TokenInfo tokenHit = getTokenInfo(e);
				if (tokenHit != null) {
	    			String style = tokenHit.getTokenStyle();
					if (style.equals("PalioObjectCode")) {
						// The two-character prefix is stripped before the description lookup, so
						// the text must be at least two characters long.
						return describer.describe("object-code", tokenHit.getTokenText().substring(2));
					}
					else
					if (style.equals("PalioObjectID")) {
						String result;
						try {
							// Text after the prefix that is not a number yields the "does not
							// exist" message instead of an exception.
							result = describer.describe("object", new Long(tokenHit.getTokenText().substring(2)));
						}
						catch (NumberFormatException ex) {
							result = Language.getText("objects.does-not-exist");
						}
						return result;
					}
					else
					if (style.equals("PalioMethod")) {
						// Always removes the first character, with no check that it is '$'.
						String functionName = tokenHit.getTokenText().substring(1, tokenHit.getTokenText().length());
						return describer.describe("function", functionName);
					}
				}
				return null;
			}

  			TokenInfo getTokenInfo(MouseEvent e) {
				JTextComponent source = (JTextComponent) e.getSource();
				SyntaxDocument document = (SyntaxDocument) source.getDocument();
				// A document without a tokenizer has no token styles, so no tooltip is shown.
				if (document.getTokenizer() == null)
					return null;
				try {
					Point p = e.getPoint();
					int pos = source.viewToModel(p);
					if (pos == -1)  /* brak pozycji w modelu pod kursorem myszy */
						return null;
					Rectangle rect = source.modelToView(pos);
					// Kursor myszy poza wysokoscia znalezionego wiersza...
					if (p.y < rect.y || p.y >= rect.y + rect.height)
						return null;
					return document.getTokenInfoForPosition(pos);
				}
				catch (BadLocationException ex) {
					return null;
				}
			}
		}

		/*
		 *	Rejestruje resolver tooltipow w danym komponencie.
		 */
		textComponent.putClientProperty("tool-tip-resolver", new DefaultResolver());
		/*
		 *	Zalatw sobie tak, by dany komponent generowal ToolTip'y.
		 */
		textComponent.setToolTipText("");
	}
}
