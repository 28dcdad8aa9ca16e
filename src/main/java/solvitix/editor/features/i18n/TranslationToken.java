/*
 * Holds one language's translation of a key as a clickable language label and an editable text
 * area, filled from the database, from an input text, from a key or from another language's text.
 * A user edit in the area clears autoModification, tells the frame which language changed and
 * starts the frame's updater. Writes made by this class set ignoreAutoUpdate around the change so
 * the document listener does not treat them as user edits. Unless a call is forced,
 * autoModification decides whether translate and setFromKey may overwrite the area, and
 * lockAutoModification and unlockAutoModification switch it by hand.
 */
package solvitix.editor.features.i18n;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.TextAttribute;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.util.Messages;

import torn.omea.framework.errors.OmeaException;

public class TranslationToken {

	private static final Pattern APOS_ENTITY = Pattern.compile("&#39;");
	private static final Pattern LT_ENTITY = Pattern.compile("&lt;");
	private static final Pattern GT_ENTITY = Pattern.compile("&gt;");
	private static final Pattern QUOT_ENTITY = Pattern.compile("&quot;");
	private static final Pattern AMP_ENTITY = Pattern.compile("&amp;");

	private final String language;
	private final JLabel translationLabel;
	private final JTextArea text;
	/**
	 * When true, translate and setFromKey may replace the text without being forced; any user edit
	 * sets it to false.
	 */
	private boolean autoModification;
	private final InternationalizationFrame2 internationalizationFrame;
	/**
	 * True only while this class writes into the text area itself, so the document listener can
	 * tell those writes from typing.
	 */
	private boolean ignoreAutoUpdate = false;

	public void lockAutoModification() {
		autoModification = false;
	}

	public void unlockAutoModification() {
		autoModification = true;
	}

	private class UpdaterDocumentListener implements DocumentListener {

		public void insertUpdate(DocumentEvent e) {
			update();
		}

		public void removeUpdate(DocumentEvent e) {
			update();
		}

		/**
		 * Only inserts and removals change the text; attribute changes need no reaction.
		 */
		public void changedUpdate(DocumentEvent e) {}

		private void update() {
			if (! ignoreAutoUpdate) {
				// After the user edits this language, automatic fills stop overwriting it until
				// unlockAutoModification is called again.
				TranslationToken.this.autoModification = false;
				internationalizationFrame.setActualChangingLanguage(language);
				internationalizationFrame.updater.start();
			}
		}
	}

	public TranslationToken(String language, boolean autoModification,
							InternationalizationFrame2 frame, String textToInset) {
		this.language = language;
		this.internationalizationFrame = frame;
		this.autoModification = autoModification;
		this.translationLabel = createTranslationToOtherLanguageLabel(language,
				frame);
		this.text = new JTextArea(textToInset);
		this.text.getDocument().addDocumentListener(new UpdaterDocumentListener());
		TransferFocus.patch(text);
	}

	public String getText() {
		return text.getText();
	}

	public void setText(String value) {
		// Guarding the write keeps a programmatic set from counting as a user edit and restarting
		// the updater.
		ignoreAutoUpdate = true;
		text.setText(value);
		ignoreAutoUpdate = false;
	}

	private static JLabel createTranslationToOtherLanguageLabel(
			final String language, final InternationalizationFrame2 frame) {
		JLabel translationLabel;
		translationLabel = new JLabel(language);
		translationLabel.setToolTipText(Language.getText(
				"editor.lang-i18n.translate-to-others-from", language));
		//cursor:
		translationLabel.setCursor(Cursor
				.getPredefinedCursor(Cursor.HAND_CURSOR));

		//add a mouse listener:
		translationLabel.addMouseListener(new MouseListener() {

			public void mouseClicked(MouseEvent e) {
				// The label's text is the language passed at construction, so the frame is told to
				// translate from this token's language.
				frame.translateToOtherLanguages(
						((JLabel) e.getSource()).getText(), true);
			}

			public void mousePressed(MouseEvent e) {}

			public void mouseReleased(MouseEvent e) {}

			public void mouseEntered(MouseEvent e) {
				Map<TextAttribute, Integer> fontAttributes =
						new HashMap<TextAttribute, Integer>();
				fontAttributes.put(TextAttribute.UNDERLINE,
						TextAttribute.UNDERLINE_ON);
				translationLabel.setForeground(Color.blue);
				translationLabel
						.setFont(translationLabel.getFont().deriveFont(
								fontAttributes));
			}

			public void mouseExited(MouseEvent e) {
				Map<TextAttribute, Integer> fontAttributes =
						new HashMap<TextAttribute, Integer>();
				// An UNDERLINE value of -1 means no underline, which undoes the underline added on
				// mouse entry.
				fontAttributes.put(TextAttribute.UNDERLINE, -1);
				translationLabel.setForeground(Color.black);
				translationLabel
						.setFont(translationLabel.getFont().deriveFont(
								fontAttributes));
			}

		});
		return translationLabel;
	}

	/**
	 * Shows the translation stored in the DB for this language, or the input
	 * text if there is none.
	 * @return true if a translation was found in the DB
	 * @throws OmeaException
	 */
	public boolean setFromDB(Session session, String key, String category,
							 String inputText)
			throws OmeaException {
		boolean found;
		// Set before the database read so that filling the area from it is not taken for a user
		// edit.
		ignoreAutoUpdate = true;
		final Map lngs = session.langReadTranslations(category, key);
		// The map read from the session is looked up by this token's language; a missing entry
		// falls back to inputText and makes the method return false.
		String textFromDB = (String) lngs.get(language);
		if (textFromDB == null) {
			found = false;
			text.setText(inputText);
		} else {
			found = true;
			text.setText(textFromDB);
		}
		ignoreAutoUpdate = false;
		return found;
	}

	public void translate(String fromLanguage, String textToTranslate, boolean forceTranslate) {
		// Needs the global automatic translation switch, and then either a forced call or a token
		// still in automatic mode.
		if (InternationalizationFrame2.isAutomaticTranslationActivated() && (forceTranslate || autoModification)) {
			// The source language is never translated into itself, and null or empty text leaves
			// the area as it is.
			if (!fromLanguage.equals(language) && textToTranslate != null && !textToTranslate.isEmpty()) {
				ignoreAutoUpdate = true;
				final String translatedTextFixed;
				final String fromLanguageGoogle = null;
				final String toLanguageGoogle = null;
				if (fromLanguageGoogle != null && toLanguageGoogle != null) {
					String translatedText;
					// texts longer than 1988 characters are not translated
					if(textToTranslate.length() > 1988){
						translatedText = "";
					} else {
						translatedText = "";
						if (translatedText == null) {
							translatedText = "";
						}
						// The ampersand entity is decoded last; decoding it first would turn
						// "&amp;lt;" into "<" instead of "&lt;".
						translatedText = APOS_ENTITY.matcher(translatedText).replaceAll("'");
						translatedText = LT_ENTITY.matcher(translatedText).replaceAll("<");
						translatedText = GT_ENTITY.matcher(translatedText).replaceAll(">");
						translatedText = QUOT_ENTITY.matcher(translatedText).replaceAll("\"");
						translatedText = AMP_ENTITY.matcher(translatedText).replaceAll("&");
					}
					translatedTextFixed = translatedText;
				} else {
					// Without both language codes, the source text is copied into this area
					// unchanged.
					translatedTextFixed = textToTranslate;
				}
				// ignoreAutoUpdate stays true until the write has finished, because the helper
				// waits for the event thread.
				invokeUpdateInAWTThread(translatedTextFixed);
				ignoreAutoUpdate = false;
			}
		}
	}

	/**
	 * Swing components must be changed on the event dispatch thread, so a call from another thread
	 * uses invokeAndWait, which blocks until the text is set; an interruption or a failure inside
	 * the write is shown to the user instead of being thrown.
	 */
	private void invokeUpdateInAWTThread(final String translatedTextFixed) {
		if (SwingUtilities.isEventDispatchThread()) {
			text.setText(translatedTextFixed);
		} else {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						text.setText(translatedTextFixed);
					}
				});
			} catch (InterruptedException e) {
				Messages.showErrorMessage(e);
			} catch (InvocationTargetException e) {
				Messages.showErrorMessage(e);
			}
		}
	}

	public JTextArea getTextArea() {
		return text;
	}

	public JLabel getLabel() {
		return translationLabel;
	}

	public String getLanguage() {
		return this.language;
	}

	public void setFromKey(String camel, boolean forceUpdate) {
		// Like translate, a non-forced call changes only tokens still in automatic mode, and null
		// or empty camel leaves the text alone.
		if (forceUpdate || autoModification) {
			if (camel != null && !camel.isEmpty()) {
				ignoreAutoUpdate = true;
				text.setText(CamelTransformation.camelToText(camel));
				ignoreAutoUpdate = false;
			}
		}
	}

}
