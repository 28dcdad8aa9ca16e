package palio.application.gui;

import java.awt.Component;

import javax.swing.ListModel;

import torn.gui.DataModels;
import torn.gui.form.FieldValidators;
import torn.gui.form.StandardForm;

/**
 * Adds fields to a form together with their validators: a required field must be filled in, a text
 * field holds at most the given number of characters.
 */
public class FormUtils {
	/**
	 * Visible rows of every text area added here.
	 */
	private static final int TEXT_AREA_ROWS = 4;

	public static void addStringField(StandardForm form, String id, String label, boolean required, int maxChars) {
		form.addStringField(id, label);
		// The limit is enforced by a validator here, while a text area takes it as an argument
		// instead.
		form.addFieldValidator(id, FieldValidators.maxChars(maxChars));
		if (required)
			form.addFieldValidator(id, FieldValidators.notNull());
	}

	public static void addTextAreaField(StandardForm form, String id, String label, boolean required, int maxChars) {
		form.addTextAreaField(id, label, TEXT_AREA_ROWS, maxChars);
		if (required)
			form.addFieldValidator(id, FieldValidators.notNull());
	}

	public static void addChoiceField(StandardForm form, String id, String label, boolean required, ListModel items, Component extra) {
		form.addChoiceField(id, label, DataModels.createComboBoxModel(items), extra);
		// Required means a choice must be made; the validator rejects an empty selection.
		if (required)
			form.addFieldValidator(id, FieldValidators.notNull());
	}
}
