/*
 * Checks StandardForm: field validators refusing input, date fields refusing text their format
 * cannot parse, form listeners told of each change and whether the user made it, and
 * resetToAcceptedContents restoring the values accepted by the last successful validation. The
 * textField helper finds the first text field in the form's pane, since each form here has only
 * one.
 */
package torn.gui.form;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class StandardFormTest {

    @Test
    void validatorsRejectBlankAndOverlongInput() throws Exception {
        StandardForm form = new StandardForm();
        form.addStringField("code", "Code");
        // Two validators are stacked on one field, and validation must satisfy both.
        form.addFieldValidator("code", FieldValidators.notNull());
        form.addFieldValidator("code", FieldValidators.maxChars(3));

        // Empty text is refused.
        form.setField("code", "");
        assertThrows(FieldValidationException.class, form::validateContents);
        form.setField("code", "abcd");
        // "abcd" has four characters, one over maxChars(3). The message contains "Code", which is
        // the field's label; its id is the lowercase "code".
        assertTrue(assertThrows(FieldValidationException.class, form::validateContents).getMessage().contains("Code"));
        form.setField("code", "abc");
        // Exactly three characters pass, so the limit counts as inclusive.
        form.validateContents();
    }

    @Test
    void aDateThatDoesNotParseIsRefused() throws Exception {
        StandardForm form = new StandardForm();
        // The text must match "dd/MM/yyyy, HH:mm"; the meaning of the last argument, 0, is not
        // shown.
        form.addSimpleDateField("start", "Start date", new SimpleDateFormat("dd/MM/yyyy, HH:mm"), 0);

        // "31-02-2025 2am" uses dashes, no comma and "2am", so it does not match the pattern, and
        // the message names the label "Start date".
        textField(form.getPane()).setText("31-02-2025 2am");
        assertTrue(assertThrows(FieldValidationException.class, form::validateContents).getMessage().contains("Start date"));
        // Text in the exact pattern is accepted.
        textField(form.getPane()).setText("28/02/2025, 02:00");
        form.validateContents();
    }

    @Test
    void listenersHearEachChangeAndWhetherTheUserMadeIt() {
        StandardForm form = new StandardForm();
        form.addStringField("name", "Name");
        List<String> events = new ArrayList<String>();
        form.addFormListener(new FormAdapter() {
            public void dataChanged(FormEvent e) {
                events.add(e.getFieldId() + ":" + e.isUserAction());
            }
        });

        // The events arrive in this order: setField reports name:false, typing into the field
        // reports name:true, and clear reports one ALL_FIELDS event that is not a user action,
        // after which the field is null.
        form.setField("name", "x");
        textField(form.getPane()).replaceSelection("y");
        form.clear();

        assertEquals(List.of("name:false", "name:true", FormEvent.ALL_FIELDS + ":false"), events);
        assertNull(form.getField("name"));
    }

    @Test
    void resetDropsTheEditsMadeSinceTheLastValidation() throws Exception {
        StandardForm form = new StandardForm();
        form.addYesNoField("flag", "Flag");
        form.setField("flag", true);
        // The successful validation makes true the accepted value of the field.
        form.validateContents();
        form.setField("flag", false);

        // The later false was never validated, so the reset brings back TRUE.
        form.resetToAcceptedContents();

        assertEquals(Boolean.TRUE, form.getField("flag"));
    }

    /**
     * Searches depth-first in component order and returns the first JTextField found, or null when
     * the tree has none.
     */
    private static JTextField textField(Component c) {
        if (c instanceof JTextField)
            return (JTextField) c;
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                JTextField found = textField(child);
                if (found != null)
                    return found;
            }
        return null;
    }
}
