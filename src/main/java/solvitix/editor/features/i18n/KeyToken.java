/*
 * Builds and runs the key row of the translation dialog: a clickable label, a key text field, a
 * key-language combo and a link button whose icon records the link state. User edits to the field,
 * or a new language choice, start the frame's updater. Text set by the code itself raises
 * ignoreModification first, so it does not count as a user edit. checkDB reads the translations
 * stored for the current key and category, then switches the button icon between unlink, link, red
 * conflict and yellow changed, or hides the button. forceLink binds the key in the field as
 * linkedKey, and link toggles that binding.
 */
package solvitix.editor.features.i18n;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.TextAttribute;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.gui.CommonUIManager;
import palio.application.util.Messages;

import torn.omea.framework.errors.OmeaException;
import torn.util.ResourceManager;

public class KeyToken {
	/**
	 * Set by user edits to the key; the frame reads and resets it through isKeyChanging and
	 * setKeyChanging.
	 */
	private boolean keyChanging = false;
	/**
	 * While true, the key may be regenerated from the translation text; it turns false once the
	 * user types a key, a key is given up front, a link is forced or a conflict appears.
	 */
	private boolean autoKeyModification = true;
	private final InternationalizationFrame2 internationalizationFrame;
	private ImageIcon unLink;
	private ImageIcon link;
	private ImageIcon linkRed;
	private ImageIcon linkYellow;

	private JTextField keyField;
	private JLabel labelButton;
	private JButton linkButton;
	private JComboBox keyLanguageCombo;
	/**
	 * True while the code itself writes the key field, so the document listener does not treat
	 * those writes as user typing.
	 */
	private boolean ignoreModification = false;
	/**
	 * Key the token is bound to; null when no link exists.
	 */
	private String linkedKey = null;
	/**
	 * Static, so the last chosen key language carries over to every token built later in the same
	 * JVM.
	 */
	private static String selectedKeyLanguage = null;

	/**
	 * setupLinkButton has to run before createKeyField, because the field's height is matched to
	 * the link button's height.
	 */
	KeyToken(final InternationalizationFrame2 frame, String currentKey, Map<String, String> languages) {
		this.internationalizationFrame = frame;
		setupLinkButton();
		createKeyField(currentKey);
		createKeyLanguageCombo(languages);
		createLabelButton();
	}

	/**
	 * Makes the label behave like a hyperlink: a click asks the frame to update from the key, and
	 * hovering turns it blue and underlined.
	 */
	private void createLabelButton() {
		labelButton = new JLabel(Language.getText("editor.lang-i18n.key"));
		labelButton.setToolTipText(Language.getText("editor.lang-i18n.key-tool-tip"));
		labelButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		labelButton.addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent e) {
				internationalizationFrame.updateFromKeyAction(true);
			}

			public void mousePressed(MouseEvent e) {
			}

			public void mouseReleased(MouseEvent e) {
			}

			public void mouseEntered(MouseEvent e) {
				Map<TextAttribute, Integer> fontAttributes = new HashMap<TextAttribute, Integer>();
				fontAttributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
				labelButton.setForeground(Color.blue);
				labelButton.setFont(labelButton.getFont().deriveFont(fontAttributes));
			}

			public void mouseExited(MouseEvent e) {
				Map<TextAttribute, Integer> fontAttributes = new HashMap<TextAttribute, Integer>();
				// A value other than UNDERLINE_ON takes away the underline added on mouse entry.
				fontAttributes.put(TextAttribute.UNDERLINE, -1);
				labelButton.setForeground(Color.black);
				labelButton.setFont(labelButton.getFont().deriveFont(fontAttributes));

			}
		});
	}

	public JTextField getKeyField() {
		return keyField;
	}

	public String getLinkedKey() {
		return linkedKey;
	}

	private void createKeyField(String currentKey) {
		keyField = new JTextField();
		keyField.setFont(UIManager.getFont("TextField.font"));
		// The field is made at least as tall as the link button so the two line up in the row.
		keyField.setSize(keyField.getSize().width, Math.max(keyField.getSize().height, linkButton.getHeight()));
		keyField.setPreferredSize(new Dimension(((int) keyField.getPreferredSize().getWidth()), (int) Math.max(keyField.getPreferredSize().getHeight(), linkButton.getPreferredSize().getHeight())));
		keyField.setText(currentKey);
		// A key given up front is kept; auto generation from the text is switched off.
		if (currentKey != null && !currentKey.isEmpty()) {
			autoKeyModification = false;
		}
		keyField.getDocument().addDocumentListener(new DocumentListener() {

			public void insertUpdate(DocumentEvent e) {
				update();
			}

			public void removeUpdate(DocumentEvent e) {
				update();
			}

			// Attribute-only changes leave the key text unchanged, so they are ignored.
			public void changedUpdate(DocumentEvent e) {
			}

			// The form is revalidated on every change, but only user edits mark the key as
			// changing and restart the updater.
			private void update() {
				internationalizationFrame.revalidateForm();
				if (!ignoreModification) {
					keyChanging = true;
					autoKeyModification = false;
					internationalizationFrame.updater.start();
				}
			}
		});

		keyField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				internationalizationFrame.updateFromKeyAction(true);
			}
		});
	}

	/**
	 * Every icon except none and unlink counts as linked, including the red conflict and yellow
	 * changed states.
	 */
	public boolean isLinked() {
		return this.linkButton.getIcon() != null && this.linkButton.getIcon() != unLink;
	}

	public static enum State {
		NO_CONNECTION, UNLINKED, LINKED_UNCHANGED, LINKED_CHANGED, LINKED_CONFLICT;
	}

	/**
	 * Translates the link button's icon into a State; null is returned only for an icon that none
	 * of the five states uses.
	 */
	public State getState() {
		if (linkButton.getIcon() == null)
			return State.NO_CONNECTION;
		else if (linkButton.getIcon() == unLink)
			return State.UNLINKED;
		else if (linkButton.getIcon() == link)
			return State.LINKED_UNCHANGED;
		else if (linkButton.getIcon() == linkYellow)
			return State.LINKED_CHANGED;
		else if (linkButton.getIcon() == linkRed)
			return State.LINKED_CONFLICT;
		else
			return null;
	}

	private void setupLinkButton() {
		linkButton = new JButton();
		CommonUIManager.getToolBarButtonStyle().setupComponent(linkButton);
		link = ResourceManager.getIcon("cool/link.png");
		linkRed = ResourceManager.getIcon("cool/link-red.png");
		linkYellow = ResourceManager.getIcon("cool/link-yellow.png");
		unLink = ResourceManager.getIcon("cool/unlink.png");

		// The button stays hidden until checkDB finds translations for the key.
		linkButton.setVisible(false);
		linkButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				link();
			}
		});

	}

	/**
	 * Force link with entered key or cancel link with that key.
	 * 
	 */
	public void link() {
		// The button is only active while visible. From the unlink state it forces a link; from
		// any linked state it drops linkedKey, resets the OK button text and asks the frame to
		// update with false.
		if (this.linkButton.isVisible()) {
			if (this.linkButton.getIcon() == unLink) {
				forceLink();
			} else {
				this.linkedKey = null;
				this.internationalizationFrame.setOkButtonText(null);
				this.internationalizationFrame.updateFromKeyAction(false);
			}
		}
	}

	private void forceLink() {
		// The link binds whatever is in the field right now.
		linkedKey = this.keyField.getText();
		this.linkButton.setIcon(link);
		this.linkButton.setToolTipText(Language.getText("editor.lang-i18n.key.unlink", linkedKey));
		this.internationalizationFrame.setOkButtonText(Language.getText("editor.lang-i18n.okButton.change"));
		autoKeyModification = false;
		this.internationalizationFrame.lockAutoModificationTranslation();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private JComboBox createKeyLanguageCombo(Map<String, String> languages) {
		DefaultComboBoxModel keyLanguageModel = new DefaultComboBoxModel();
		keyLanguageCombo = new JComboBox(keyLanguageModel);
		keyLanguageCombo.setToolTipText(Language.getText("editor.lang-i18n.key-language"));
		for (String s : languages.keySet()) {
			keyLanguageModel.addElement(s);
		}
		// The first token chooses a default and stores it in the static field; later tokens
		// restore that stored choice. With no languages at all, the selection stays null.
		if (selectedKeyLanguage == null) {
			if (languages.containsKey("en")) {
				keyLanguageCombo.setSelectedItem(languages.get("en"));
			} else {
				if (keyLanguageCombo.getModel().getSize() > 0)
					keyLanguageCombo.setSelectedIndex(0);
			}
			selectedKeyLanguage = (String) keyLanguageCombo.getSelectedItem();
		} else {
			keyLanguageCombo.setSelectedItem(selectedKeyLanguage);
		}
		keyLanguageCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The choice is remembered for later tokens, and the updater runs again with the
				// new key language.
				selectedKeyLanguage = (String) keyLanguageCombo.getSelectedItem();
				internationalizationFrame.updater.start();
			}
		});
		return keyLanguageCombo;
	}

	public boolean isKeyChanging() {
		return keyChanging;
	}

	public String getText() {
		return keyField.getText();
	}

	/**
	 * Automatically changes the content of the key based on the content of the
	 * translation. Use this method to initiate generated key identifier. For
	 * productive key use the method
	 * {@link KeyToken#setKeyFromDb(String)}.
	 */
	public void autoModifyKeyFromText(String text, String category, Session session) throws OmeaException {
		// The key is the camel-case form of the text and is checked against the database right
		// away. ignoreModification is raised around the write so the write does not count as a
		// user edit, which would turn auto generation off.
		if (autoKeyModification) {
			ignoreModification = true;
			invokeUpdateInAWTThread(CamelTransformation.textToCamel(text));
			checkDB(session, category);
			ignoreModification = false;
		}
	}

	/**
	 * setText runs on the event thread. From any other thread, invokeAndWait blocks until the text
	 * is set, so a following checkDB reads the new key.
	 */
	private void invokeUpdateInAWTThread(final String text) {
		if (SwingUtilities.isEventDispatchThread()) {
			keyField.setText(text);
		} else {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						keyField.setText(text);
					}
				});
			} catch (InterruptedException e) {
				Messages.showErrorMessage(e);
			} catch (InvocationTargetException e) {
				Messages.showErrorMessage(e);
			}
		}
	}

	/**
	 * turnLinkIconOn first checks an existing link for a conflict; forceLink then binds the new
	 * key and sets the plain link icon.
	 */
	public void setKeyFromDb(String key) throws OmeaException {
		ignoreModification = true;
		invokeUpdateInAWTThread(key);
		turnLinkIconOn();
		forceLink();
		ignoreModification = false;
	}

	public JButton getLinkButton() {
		return linkButton;
	}

	public JComboBox getKeyLanguageCombo() {
		return keyLanguageCombo;
	}

	public String getKeyLanguage() {
		return (String) keyLanguageCombo.getSelectedItem();
	}

	public Component getLabel() {
		return labelButton;
	}

	public void setKeyChanging(boolean keyChanging) {
		this.keyChanging = keyChanging;

	}

	/**
	 * Returns the stored translations only when they exist and no link is set yet, so the caller
	 * can offer them; otherwise it returns null. For example, an unlinked key found in the
	 * database returns its map and shows the unlink icon, while a linked key with no rows turns
	 * the icon yellow.
	 */
	public Map<String, String> checkDB(Session session, String category) throws OmeaException {
		Map<String, String> translation = session.langReadTranslations(category, keyField.getText());
		if (translation != null && !translation.isEmpty()) {
			if (turnLinkIconOn())
				return null;
			else
				return translation;
		} else {

			if (linkedKey != null) {
				linkButton.setIcon(linkYellow);
				linkButton.setToolTipText(Language.getText("editor.lang-i18n.key.unlink-with-change", linkedKey));
			} else {
				internationalizationFrame.setOkButtonText(null);
				linkButton.setVisible(false);
				linkButton.setIcon(null);
			}
			return null;
		}
	}

	/**
	 * Returns whether a link exists. Without one, it shows the unlink button; with one, the icon
	 * turns red when the field text differs from linkedKey and plain when they match.
	 */
	private boolean turnLinkIconOn() {
		if (linkedKey == null) {
			linkButton.setVisible(true);
			linkButton.setIcon(unLink);
			linkButton.setToolTipText(Language.getText("editor.lang-i18n.key.link", keyField.getText()));
			return false;
		} else {
			if (!linkedKey.equals(keyField.getText())) {
				autoKeyModification = false;
				linkButton.setIcon(linkRed);
				linkButton.setToolTipText(Language.getText("editor.lang-i18n.key.unlink-conflict", linkedKey, keyField.getText()));
			} else {
				linkButton.setIcon(link);
				linkButton.setToolTipText(Language.getText("editor.lang-i18n.key.unlink", linkedKey));
			}
			return true;
		}
	}

}
