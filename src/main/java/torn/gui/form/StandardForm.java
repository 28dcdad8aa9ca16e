package torn.gui.form;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;

import torn.plug.DataSource;

/**
 * A form of labelled fields: text, password, text area, yes/no, choice, date and invisible ones.
 * By default each field takes a row, labels in one column and controls in the other; with a
 * FlowFormLayout the fields follow each other on a line until nextLine. Headers and separators
 * take a whole row. A blank text field has the value null.
 */
public class StandardForm implements Form {
    /** Style flags of text fields, passed on to the TEXT_FIELD_CONTROL_STYLE. */
    public static final int PASSWORD = 0x01;
    public static final int UNEDITABLE = 0x20;

    /** Property keys; setDefaultProperty sets them for the forms made afterwards. */
    public static final String BORDER = "border";
    public static final String SELECT_ALL_WHEN_FOCUSED = "selectAllWhenFocused";
    public static final String RIGHT_ALIGNED_NUMERIC_CONTROLS = "rightAlignedNumericControls";
    public static final String SIMPLE_DATE_CONTROL_PREFERRED_WIDTH = "simpleDateControlPreferredWidth";
    public static final String TEXT_FIELD_CONTROL_STYLE = "textFieldControlStyle";

    /**
     * Shared by every form and copied into each one as it is made, so a change here only reaches
     * forms made afterwards.
     */
    private static final Map<Object, Object> defaultProperties = new HashMap<Object, Object>();
    static {
        defaultProperties.put(BORDER, new EmptyBorder(4, 4, 4, 4));
    }

    public static void setDefaultProperty(Object key, Object value) {
        defaultProperties.put(key, value);
    }

    private final Map<Object, Object> properties = new HashMap<Object, Object>(defaultProperties);
    private final Map<Object, Field> fields = new LinkedHashMap<Object, Field>();
    private final List<FormListener> listeners = new ArrayList<FormListener>();
    private final JPanel pane = new JPanel(new BorderLayout());
    private final JPanel grid = new JPanel(new GridBagLayout());
    private final FlowFormLayout flowLayout;
    private JPanel line;
    private int rows;
    private ActionListener labelLink;
    private Object defaultField;
    /**
     * Replaced by a new map on each accept, never changed in place; a field added since then has
     * no entry and reads back as null.
     */
    private Map<Object, Object> accepted = new HashMap<Object, Object>();
    private boolean enabled = true;
    private boolean editable = true;
    /**
     * True while the form itself sets a value, so the listeners on the controls do not report that
     * change as the user's.
     */
    private boolean setting;

    public StandardForm() {
        this(null);
    }

    public StandardForm(FlowFormLayout layout) {
        flowLayout = layout;
        pane.add(grid, BorderLayout.NORTH);
        pane.setBorder((Border) properties.get(BORDER));
    }

    public void setProperty(Object key, Object value) {
        properties.put(key, value);
        // Only BORDER is applied at once; the other properties are read when a field is added or
        // its state is applied.
        if (BORDER.equals(key))
            pane.setBorder((Border) value);
    }

    public JComponent getPane() {
        return pane;
    }

    // fields

    private class Field implements FormField {
        /**
         * The base class only holds a value, which is how invisible fields keep theirs.
         */
        final Object id;
        final String label;
        final int style;
        final List<FieldValidator> validators = new ArrayList<FieldValidator>();
        JComponent control;
        JLabel labelComponent;
        boolean fieldEnabled = true;
        boolean fieldEditable;
        Object value;

        Field(Object id, String label, int style) {
            this.id = id;
            this.label = label;
            this.style = style;
            // A field starts read-only when its style has UNEDITABLE; setFieldEditable can change
            // that later.
            fieldEditable = (style & UNEDITABLE) == 0;
        }

        Object get() {
            return value;
        }

        void set(Object value) {
            this.value = value;
        }

        /**
         * The control is enabled only when form and field are both enabled and editable, so a
         * read-only yes/no or choice field is also greyed out.
         */
        void applyState() {
            if (control != null)
                control.setEnabled(enabled && fieldEnabled && editable && fieldEditable);
        }

        public String getLabel() {
            return label;
        }

        public Object getValue() {
            return get();
        }
    }

    private class TextField extends Field implements DocumentListener {
        final JTextComponent text;
        final DateFormat format;
        final Border border;

        TextField(Object id, String label, int style, JTextComponent text, DateFormat format) {
            super(id, label, style);
            this.text = text;
            this.format = format;
            border = text.getBorder();
            text.getDocument().addDocumentListener(this);
            // Read once, when the field is made, so setting this property later does not reach
            // existing fields.
            if (Boolean.TRUE.equals(properties.get(SELECT_ALL_WHEN_FOCUSED)))
                text.addFocusListener(new FocusAdapter() {
                    public void focusGained(FocusEvent e) {
                        TextField.this.text.selectAll();
                    }
                });
        }

        /**
         * Blank text is null, and so is text the format cannot parse; the date validator tells the
         * two apart by the text's length.
         */
        Object get() {
            String s = text.getText();
            if (s.length() == 0)
                return null;
            if (format == null)
                return s;
            try {
                return format.parseObject(s);
            } catch (ParseException e) {
                return null;
            }
        }

        void set(Object value) {
            text.setText(value == null ? "" : format != null ? format.format(value) : value.toString());
        }

        /**
         * Enabling and editability are kept apart here, so a read-only text stays enabled and its
         * text can still be selected.
         */
        void applyState() {
            boolean canEdit = editable && fieldEditable;
            text.setEnabled(enabled && fieldEnabled);
            text.setEditable(canEdit);
            ControlStyle controlStyle = (ControlStyle) properties.get(TEXT_FIELD_CONTROL_STYLE);
            if (controlStyle != null && text instanceof JTextField) {
                // Puts back the border taken at construction, so each call styles the original
                // border and not one the style set last time.
                text.setBorder(border);
                // The style gets UNEDITABLE by the current editability, not by the style the field
                // was made with.
                controlStyle.setupComponent(text, canEdit ? style & ~UNEDITABLE : style | UNEDITABLE);
            }
        }

        /**
         * Every insert and remove is reported, so one setText can report twice; the setting flag
         * stops both when the form sets the value.
         */
        public void insertUpdate(DocumentEvent e) {
            userChanged(id);
        }

        public void removeUpdate(DocumentEvent e) {
            userChanged(id);
        }

        /**
         * Attribute changes leave the text as it is, so they are not reported.
         */
        public void changedUpdate(DocumentEvent e) {}
    }

    private class YesNoField extends Field {
        final JCheckBox box = new JCheckBox();

        YesNoField(Object id, String label) {
            super(id, label, 0);
            box.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    userChanged(YesNoField.this.id);
                }
            });
        }

        Object get() {
            // Never null: an unticked box is Boolean.FALSE.
            return Boolean.valueOf(box.isSelected());
        }

        void set(Object value) {
            // Anything but Boolean.TRUE, null included, unticks the box.
            box.setSelected(Boolean.TRUE.equals(value));
        }
    }

    private class ChoiceField extends Field {
        final JComboBox box;

        ChoiceField(Object id, String label, ComboBoxModel model) {
            super(id, label, 0);
            box = new JComboBox(model);
            box.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    // A change of selection also sends DESELECTED for the old item; only SELECTED
                    // is reported, so a change is reported once.
                    if (e.getStateChange() == ItemEvent.SELECTED)
                        userChanged(ChoiceField.this.id);
                }
            });
        }

        Object get() {
            return box.getSelectedItem();
        }

        /** Set on the model, so a value not (yet) listed is kept and shown too. */
        void set(Object value) {
            box.getModel().setSelectedItem(value);
        }
    }

    /**
     * An unknown id is an IllegalArgumentException, never a null.
     */
    private Field field(Object id) {
        Field field = fields.get(id);
        if (field == null)
            throw new IllegalArgumentException("The form has no field " + id);
        return field;
    }

    /**
     * A null view means an invisible field: no label, no row, and the hyperlink label set for the
     * next field stays waiting.
     */
    private void add(Field field, JComponent control, JComponent view) {
        field.control = control;
        fields.put(field.id, field);
        if (view != null) {
            field.labelComponent = createLabel(field.label);
            if (flowLayout == null) {
                GridBagConstraints c = constraints(0, 1);
                c.anchor = GridBagConstraints.WEST;
                grid.add(field.labelComponent, c);
                c = constraints(1, 1);
                c.anchor = GridBagConstraints.WEST;
                // A check box keeps its own size; other controls stretch across the column.
                c.fill = control instanceof JCheckBox ? GridBagConstraints.NONE : GridBagConstraints.HORIZONTAL;
                c.weightx = 1;
                grid.add(view, c);
                rows++;
            } else {
                // The flow line is made at the first field after a nextLine, separator or header,
                // and takes a whole row.
                if (line == null) {
                    line = new JPanel(flowLayout);
                    addRow(line);
                }
                line.add(field.labelComponent);
                line.add(view);
            }
        }
        // The new field gets the form's current enabled and editable state; listeners hear
        // fieldAdded, not dataChanged.
        field.applyState();
        fire(field.id, false, true);
    }

    private JLabel createLabel(String text) {
        final JLabel label = new JLabel(text);
        // The link is taken once, so only the next label made becomes a hyperlink.
        final ActionListener link = labelLink;
        labelLink = null;
        if (link != null) {
            label.setText("<html><u>" + text + "</u></html>");
            label.setForeground(Color.blue);
            label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            label.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    // A disabled label ignores clicks; setEnabled(false) on the form disables all
                    // labels.
                    if (label.isEnabled())
                        link.actionPerformed(new ActionEvent(label, ActionEvent.ACTION_PERFORMED, null));
                }
            });
        }
        return label;
    }

    private GridBagConstraints constraints(int x, int width) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = x;
        // The row is the current count, so the constraints must be made before rows is counted up.
        c.gridy = rows;
        c.gridwidth = width;
        c.insets = new Insets(2, 2, 2, 2);
        return c;
    }

    private void addRow(JComponent row) {
        GridBagConstraints c = constraints(0, 2);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        grid.add(row, c);
        rows++;
    }

    private JTextField addText(String id, String label, int style, JTextField text, DateFormat format) {
        // Zero columns means none were set; 20 is then taken.
        if (text.getColumns() == 0)
            text.setColumns(20);
        add(new TextField(id, label, style, text, format), text, text);
        return text;
    }

    public void addStringField(String id, String label) {
        addStringField(id, label, 0);
    }

    /** style: PASSWORD for a password field, UNEDITABLE for a read-only one, and the flags of the control style. */
    public void addStringField(String id, String label, int style) {
        addText(id, label, style, (style & PASSWORD) != 0 ? new JPasswordField() : new JTextField(), null);
    }

    /** A text that does not parse as a date is refused when the contents are validated. */
    public void addSimpleDateField(String id, String label, final DateFormat format, int style) {
        final JTextField text = addText(id, label, style, new JTextField(), format);
        addFieldValidator(id, new FieldValidator() {
            public void validate(FormField field) throws FieldValidationException {
                // A null value with text present means the text did not parse; the message shows
                // today's date in the field's format as an example.
                if (field.getValue() == null && text.getText().length() > 0)
                    throw new FieldValidationException("Field \"" + field.getLabel() + "\" must hold a date such as " + format.format(new Date()));
            }
        });
        Object width = properties.get(SIMPLE_DATE_CONTROL_PREFERRED_WIDTH);
        // Only an Integer is taken; the width changes and the preferred height stays.
        if (width instanceof Integer)
            text.setPreferredSize(new Dimension((Integer) width, text.getPreferredSize().height));
    }

    public void addTextAreaField(String id, String label, int rows) {
        // Integer.MAX_VALUE leaves the text length unlimited.
        addTextAreaField(id, label, rows, Integer.MAX_VALUE);
    }

    /** A text area of the given rows that takes at most maxChars characters. */
    public void addTextAreaField(String id, String label, int rows, final int maxChars) {
        JTextArea area = new JTextArea(rows, 30);
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        ((AbstractDocument) area.getDocument()).setDocumentFilter(new DocumentFilter() {
            public void insertString(FilterBypass fb, int offset, String s, AttributeSet a) throws BadLocationException {
                // Inserts go through replace, so the length limit is kept in one place.
                replace(fb, offset, 0, s, a);
            }

            public void replace(FilterBypass fb, int offset, int length, String s, AttributeSet a) throws BadLocationException {
                // Room is what the limit leaves once the replaced text is gone: maxChars 10,
                // document 8, replacing 2 gives 4, so "abcdef" is cut to "abcd". Replaced length
                // never exceeds the document length, so MAX_VALUE does not overflow.
                int room = maxChars - fb.getDocument().getLength() + length;
                // A negative room, for a document already past the limit, inserts nothing.
                if (s != null && s.length() > room)
                    s = s.substring(0, Math.max(0, room));
                super.replace(fb, offset, length, s, a);
            }
        });
        // The area is the control for enabling and focus; the scroll pane is what the layout
        // holds.
        add(new TextField(id, label, 0, area, null), area, new JScrollPane(area));
    }

    public void addYesNoField(String id, String label) {
        YesNoField field = new YesNoField(id, label);
        add(field, field.box, field.box);
    }

    public void addChoiceField(String id, String label, ComboBoxModel model) {
        addChoiceField(id, label, model, null);
    }

    /** A choice of the model's items, with an extra component (e.g. a button to choose with) after it. */
    public void addChoiceField(String id, String label, ComboBoxModel model, Component extra) {
        ChoiceField field = new ChoiceField(id, label, model);
        JComponent view = field.box;
        if (extra != null) {
            view = new JPanel(new BorderLayout(2, 0));
            view.add(field.box, BorderLayout.CENTER);
            view.add(extra, BorderLayout.EAST);
        }
        // The combo box is the control, so enabling, focus and tool tips reach it and not the
        // extra component.
        add(field, field.box, view);
    }

    /** A field that only holds a value. */
    public void addInvisibleField(String id) {
        // The id serves as its label; having no control, it is never enabled, focused or laid out.
        add(new Field(id, id, 0), null, null);
    }

    public void addBevelSeparator() {
        // A separator or header ends the current flow line.
        line = null;
        addRow(new JSeparator());
    }

    public void addBevelHeader(String title) {
        line = null;
        JLabel header = new JLabel();
        header.setBorder(BorderFactory.createTitledBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.gray), title));
        addRow(header);
    }

    /** Ends the current line of a flow form; in the default layout every field has its own row. */
    public void nextLine() {
        line = null;
    }

    /** Makes the label of the next field added a link that runs the listener when clicked. */
    public void createLabelAsHyperlink(ActionListener listener) {
        labelLink = listener;
    }

    public void addFieldValidator(Object id, FieldValidator validator) {
        field(id).validators.add(validator);
    }

    /**
     * Only for choice fields; any other field gives a ClassCastException.
     */
    public void setRendererForField(Object id, ListCellRenderer renderer) {
        ((ChoiceField) field(id)).box.setRenderer(renderer);
    }

    public void setFieldToolTipText(Object id, String text) {
        Field field = field(id);
        field.control.setToolTipText(text);
        // Needs a field with a control and a label, which an invisible field lacks.
        field.labelComponent.setToolTipText(text);
    }

    public void setControlWidthPreferences(Object id, int minimum, int preferred, int maximum) {
        JComponent control = field(id).control;
        // The current preferred height is kept for all three sizes.
        int height = control.getPreferredSize().height;
        control.setMinimumSize(new Dimension(minimum, height));
        control.setPreferredSize(new Dimension(preferred, height));
        control.setMaximumSize(new Dimension(maximum, height));
    }

    public void setFieldEnabled(Object id, boolean enabled) {
        Field field = field(id);
        field.fieldEnabled = enabled;
        field.applyState();
    }

    public void setFieldEditable(Object id, boolean editable) {
        Field field = field(id);
        field.fieldEditable = editable;
        field.applyState();
    }

    /**
     * Labels follow only the form's enabled state, not a single field's.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        for (Field field : fields.values()) {
            field.applyState();
            if (field.labelComponent != null)
                field.labelComponent.setEnabled(enabled);
        }
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        for (Field field : fields.values())
            field.applyState();
    }

    // focus

    public void setDefaultField(Object id) {
        defaultField = id;
    }

    public void focusField(Object id) {
        field(id).control.requestFocusInWindow();
    }

    /**
     * With no default, the first field that has a control gets focus; a default that is invisible
     * or unknown gives focus to none.
     */
    public void focusDefaultField() {
        for (Field field : fields.values())
            if (field.control != null && (defaultField == null || defaultField.equals(field.id))) {
                field.control.requestFocusInWindow();
                return;
            }
    }

    // data

    public Collection getFields() {
        // Ids in the order the fields were added, read-only.
        return Collections.unmodifiableCollection(fields.keySet());
    }

    public Object getField(Object id) {
        return field(id).get();
    }

    public void setField(Object id, Object value) {
        setQuietly(field(id), value);
        fire(id, false, false);
    }

    /**
     * Same as setField, but listeners are told the user made the change; the quiet set makes each
     * call fire once.
     */
    public void setFieldAsUser(Object id, Object value) {
        setQuietly(field(id), value);
        fire(id, true, false);
    }

    /** Takes the values of this form's fields from the source; the values become the accepted ones. */
    public void importData(DataSource source) {
        // Source fields the form lacks are skipped; form fields the source lacks keep their
        // values.
        for (Object id : source.getFields())
            if (fields.containsKey(id))
                setQuietly(fields.get(id), source.getField(id));
        // Accepted values are read back through the fields, so a blank text is kept as null and a
        // date as the parsed object.
        accept();
        fire(FormEvent.ALL_FIELDS, false, false);
    }

    public void clear() {
        for (Field field : fields.values())
            setQuietly(field, null);
        accept();
        fire(FormEvent.ALL_FIELDS, false, false);
    }

    /**
     * A field with no accepted value, such as one added since, is cleared.
     */
    public void resetToAcceptedContents() {
        for (Field field : fields.values())
            setQuietly(field, accepted.get(field.id));
        fire(FormEvent.ALL_FIELDS, false, false);
    }

    /** Runs the validators of every field; when all pass, the contents become the accepted ones. */
    public void validateContents() throws FieldValidationException {
        // Stops at the first failing validator in field order and focuses that field; the accepted
        // contents then stay as they were.
        for (Field field : fields.values())
            for (FieldValidator validator : field.validators)
                try {
                    validator.validate(field);
                } catch (FieldValidationException e) {
                    if (field.control != null)
                        field.control.requestFocusInWindow();
                    throw e;
                }
        accept();
    }

    private void accept() {
        // A new map each time, so a failed validation never leaves a half-filled one.
        accepted = new HashMap<Object, Object>();
        for (Field field : fields.values())
            accepted.put(field.id, field.get());
    }

    private void setQuietly(Field field, Object value) {
        // The flag is dropped in finally, so a failing set does not silence later user changes.
        setting = true;
        try {
            field.set(value);
        } finally {
            setting = false;
        }
    }

    // events

    public void addFormListener(FormListener listener) {
        listeners.add(listener);
    }

    private void userChanged(Object id) {
        if (!setting)
            fire(id, true, false);
    }

    private void fire(Object id, boolean user, boolean added) {
        FormEvent event = new FormEvent(this, id, user);
        // A copy, so a listener may add listeners while the event is delivered.
        for (FormListener listener : new ArrayList<FormListener>(listeners))
            if (added)
                listener.fieldAdded(event);
            else
                listener.dataChanged(event);
    }

    public void dispose() {
        // Only the listeners go; fields and components stay.
        listeners.clear();
    }
}
