package solvitix.editor.features.i18n;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import solvitix.gui.UIModelElement;
import solvitix.util.Language;

/**
 * The key-language combo and the copy button of {@link InternationalizationFrame}: the button
 * writes the key as readable text ("saveAllChanges" gives "Save all changes") into the
 * translation of the chosen language.
 */
class CamelKeyTransformation {
	/**
	 * Chooses which language's translation row receives the readable form of the key.
	 */
	private final JComboBox keyLanguageField;
	private final JButton copyButton = new JButton(Language.getText("copy-paste.copy"));

	CamelKeyTransformation(final InternationalizationFrame frame, final JTextField keyField, Map<String, String> languages) {
		// Preselects "en" when the languages map has it. Otherwise nothing is selected.
		keyLanguageField = InternationalizationFrame.createLanguageField(languages, "en");
		keyLanguageField.setToolTipText(Language.getText("editor.lang-i18n.key-language"));
		copyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Null when nothing is selected, and then the button does nothing.
				UIModelElement<String> language = (UIModelElement<String>) keyLanguageField.getSelectedItem();
				// The old language is passed as null, so no other row is cleared. An empty key
				// leaves the table unchanged.
				if (language != null)
					frame.updateTranslationTable(null, language.getElement(), CamelTransformation.camelToText(keyField.getText()));
			}
		});
	}

	JComboBox getKeyLanguageField() {
		return keyLanguageField;
	}

	JButton getCopyButton() {
		return copyButton;
	}
}
