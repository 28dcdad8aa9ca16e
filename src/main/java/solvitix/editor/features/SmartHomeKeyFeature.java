package solvitix.editor.features;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Segment;

import solvitix.util.Disposal;

import torn.editor.common.SegmentCache;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;

/**
 * A feature class for handling SmartHomekey - Home key that can jump between first word char and line start position
 * (if enabled in the {@link Preferences} node).
 */
public class SmartHomeKeyFeature implements MultiLanguageFeature {
	
	/**
	 * Installs SmartHomekey feature in a single {@link JTextComponent}
	 *  - Home key that can jump between first word char and line start position
	 * (if enabled in the {@link Preferences} node).
	 * 
	 * @param textComponent Text component to be armed with the feature
	 * @param preferencesNode {@link Preferences} node to be observed as source of the feature settings
	 * @param disposables {@link Disposables} object associated with the text component editor
	 */
	public static void install(final JTextComponent textComponent, final Preferences preferencesNode, Disposables disposables) {
		// A single object acts as both the Home action and the preference listener, so toggling
		// the preference takes effect without rebinding the key.
		class HomeKeyHandler extends AbstractAction implements PreferenceChangeListener{
			boolean enabled;
			
			@Override
			public void preferenceChange(PreferenceChangeEvent e) {
				// Defaults to enabled when the preference is unset. The trailing true passed at
				// registration is expected to fire this once, so the field is filled before the
				// first key press.
				enabled = preferencesNode.getBoolean("smart-home-key-enabled", true);
			}
			
			@Override
			public void actionPerformed(ActionEvent e) {
				int caretPosition = textComponent.getCaretPosition();
				if (caretPosition != -1){
					Document document = textComponent.getDocument();
					Element root = document.getDefaultRootElement();
					Element line = root.getElement(root.getElementIndex(caretPosition));

					if(enabled){
						Segment text = SegmentCache.getSegment();

						try {
							int lineStartOffset = line.getStartOffset();
							int lineEndOffset = line.getEndOffset();
							document.getText(lineStartOffset,lineEndOffset - lineStartOffset, text);
							int firstWordChar = getFirstWordChar(text);
							// Toggles position: from anywhere else it jumps to the first non-blank
							// character, and from there to the line start. A line that starts with
							// text (index 0) or is blank (-1) always goes to the line start.
							int newCaretPosition = (firstWordChar > 0 && caretPosition != lineStartOffset + firstWordChar) 
									? lineStartOffset + firstWordChar : lineStartOffset;
							textComponent.setCaretPosition(newCaretPosition);
						} catch (BadLocationException ex) {
						} finally {
							// The segment is taken from a shared cache, so it must be released on
							// every path.
							SegmentCache.releaseSegment(text);
						}
					}else{
						textComponent.setCaretPosition(line.getStartOffset());
					}
				}
			}
			/** Return index of first word char in text
			 * @param text A {@link Segment} representing text to count first word char in it*/
			int getFirstWordChar(javax.swing.text.Segment text){
				// Only space, tab and newline count as blank. The index is relative to the line
				// start; for example, "  foo" gives 2.
				char[] chars = text.array;
				int i = text.offset;
				final int n = text.offset + text.count;
				while (i < n) {
					switch (chars[i]) {
						case ' ':
						case '\t':
						case '\n':
							i++;
							continue;
						default:
							return i - text.offset;
					}
				}
				return -1;
			}
		}
		
		final HomeKeyHandler homeKeyHandler = new HomeKeyHandler();
		disposables.add(Disposal.addPreferenceChangeListenerAndCreateDisposal(preferencesNode, "smart-home-key-enabled", 
				homeKeyHandler, true));
		
		textComponent.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0), "home");
		textComponent.getActionMap().put("home", homeKeyHandler);
	}
}
