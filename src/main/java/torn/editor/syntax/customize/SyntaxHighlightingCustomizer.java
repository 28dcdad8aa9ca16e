/*
 * Edits the look of named text styles through a panel with three areas: a list of style names, a
 * pane of color fields and check boxes, and a read-only preview editor. Selecting a name copies
 * the chosen style's six attributes into the controls through customizeData. Editing a control
 * writes the new value back into the selected Style, with isModifyingStyle set so that the style's
 * own change event does not reload the controls partway through an edit. A change made elsewhere
 * to the selected style reloads the controls. Clicking a token in the preview selects that token's
 * style. The list stays empty and no styles are watched until setStyleNames is called.
 */
package torn.editor.syntax.customize;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collection;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import torn.editor.syntax.ParagraphState;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.SyntaxEditorKit;
import torn.editor.syntax.TokenInfo;
import torn.editor.syntax.Tokenizer;
import torn.gui.ColorField;
import torn.gui.DataModels;
import torn.gui.GUIUtils;
import torn.gui.customize.UIPreferences;
import torn.plug.DataSource;
import torn.plug.DataStore;

/**
<p>
syntax highlighting customizer component allows to customize style properties for several
tokens.
*/
public class SyntaxHighlightingCustomizer<X extends ParagraphState> extends JPanel {
    /**
     * Attribute key under which a Style can carry a readable label; the list shows this label in
     * place of the style's name.
     */
    public static final Object StyleDescriptionAttribute = "StyleDescription";

    private JList stylesList;
    private Preview preview;
    private StyleContext styleContext;
    private SyntaxDocument syntaxDocument;
    /**
     * The attributes that the controls edit; styleSelected loops over these, so each one needs a
     * component registered in customizeData under the same key, or setField throws
     * IllegalArgumentException.
     */
    private static final Object[] attributes = {
            StyleConstants.Foreground, StyleConstants.Background, StyleConstants.Italic,
            StyleConstants.Bold, StyleConstants.StrikeThrough, StyleConstants.Underline
    };
    /**
     * True only while preferenceChanged writes into a Style, so StyleChangeHandler ignores the
     * change event that write produces.
     */
    private boolean isModifyingStyle = false;
    private final StyleChangeHandler styleChangeHandler = new StyleChangeHandler();

    /**
     * customizeData is initialised before this body runs, so createCustomizePane can register
     * controls in it; preview must exist before createPreviewPane wraps it.
     */
    public SyntaxHighlightingCustomizer( StyleContext styleContext, Tokenizer<X> tokenizer ) {
        super( new BorderLayout() );
        this.styleContext = styleContext;
        syntaxDocument = new SyntaxDocument<X>( styleContext, tokenizer );
        preview = new Preview( syntaxDocument );
        add( createStylesList(), BorderLayout.CENTER );
        add( createCustomizePane(), BorderLayout.EAST );
        add( createPreviewPane(), BorderLayout.SOUTH );
        setBorder( new EmptyBorder( 2, 2, 2, 2 ) );
        // Every selection change, including a cleared selection, reloads the controls from the
        // newly selected style.
        stylesList.getSelectionModel().addListSelectionListener( new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                styleSelected( getSelectedStyle() );
            }
        });//addSelectionHandler
        // Copies the editor's foreground color into the document's root attributes, so text
        // without its own color is drawn in that color.
        setPreviewForeground( preview.getPreviewTextComponent().getForeground() );
    }//SyntaxHighlightingCustomizer

    /**
     * Pushes each attribute's value into its control, or null when the style does not define it
     * itself; isDefined does not look through a resolving parent, so inherited values show as
     * unset (color fields show the "default" text, check boxes are cleared).
     */
    private void styleSelected( Style style ) {
        if ( style != null ) {
            for ( Object attribute : attributes ) {
                Object value = style.isDefined( attribute ) ? style.getAttribute( attribute ) : null;
                customizeData.setField( attribute, value );
            }//for
        } else {
            for ( Object attribute : attributes ) {
                customizeData.setField( attribute, null );
            }//for
        }//if-else
    }//styleSelected

    public void setPreviewText( String text ) {
        preview.setText( text );
    }//setPreviewText

    public String getPreviewText() {
        return preview.getText();
    }//getPreviewText

    /**
     * The list model gets a copy of the array. Selecting index 0 fires the selection listener and
     * loads the first style into the controls. Names with no Style in the context are listed but
     * not watched for changes.
     */
    public void setStyleNames( String[] names ) {
        stylesList.setModel( DataModels.createListModel( (Object[]) names.clone() ) );
        if ( stylesList.getModel().getSize() > 0 ) stylesList.setSelectedIndex( 0 );
        for ( String styleName : names ) {
            Style style = styleContext.getStyle( styleName );
            if ( style != null ) style.addChangeListener( styleChangeHandler );
        }//for
    }//setStyleNames

    public void setPreviewVisibleRowCount( int n ) {
        preview.setVisibleRowCount( n );
    }//setPreviewVisibleRowCount

    public int getPreviewVisibleRowCount() {
        return preview.getVisibleRowCount();
    }//getPreviewVisibleRowCount

    public void setPreviewFontSize( int fontSize ) {
        preview.setFontSize( fontSize );
    }//setPreviewFontSize

    public int getPreviewFontSize() {
        return preview.getFontSize();
    }//getPreviewFontSize

    public void setPreviewFontFamily( String fontFamily ) {
        preview.setFontFamily( fontFamily );
    }//setPreviewFontFamily

    public String getPreviewFontFamily() {
        return preview.getFontFamily();
    }//getPreviewFontFamily

    /**
     * Reads the color that setPreviewForeground stored in the root element's attributes.
     */
    public Color getPreviewForeground() {
        return (Color) syntaxDocument.getDefaultRootElement().getAttributes()
                .getAttribute( StyleConstants.Foreground );
    }//getPreviewForeground

    /**
     * Text color is a document attribute, while the background below is set on the editor
     * component itself.
     */
    public void setPreviewForeground( Color color ) {
        SimpleAttributeSet attributeSet = new SimpleAttributeSet();
        attributeSet.addAttribute( StyleConstants.Foreground, color );
        syntaxDocument.setRootAttributes( attributeSet, false );
    }//setPreviewForeground

    public Color getPreviewBackground() {
        return preview.getPreviewTextComponent().getBackground();
    }//getPreviewBackground

    public void setPreviewBackground( Color color ) {
        preview.getPreviewTextComponent().setBackground( color );
    }//setPreviewBackground

    /**
     * The list shows each style's description where it has one; the stored values stay the style
     * names that getSelectedStyle looks up.
     */
    private Component createStylesList() {
        stylesList = new StylesList();
        stylesList.setMaximumSize( new Dimension( Integer.MAX_VALUE, Integer.MAX_VALUE ) );
        stylesList.setCellRenderer( new DefaultListCellRenderer() {
            public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus ) {
                super.getListCellRendererComponent( list, value, index, isSelected, cellHasFocus );
                if ( value instanceof String ) {
                    setText( getStyleDescription( (String) value ) );
                }//if
                return this;
            }//getListCellRendererComponent
        });//setCellRenderer
        stylesList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        stylesList.setBorder( new EmptyBorder( 2, 2, 2, 2 ) );
        return GUIUtils.borderComponent( new JScrollPane( stylesList ), new EmptyBorder( 2, 2, 2, 2 ) );
    }//createStylesList

    /**
     * Falls back to the name when there is no such style or it has no description; a style
     * "keyword" whose description is "Keywords" is listed as "Keywords".
     */
    private String getStyleDescription( String styleName ) {
        Style style = styleContext.getStyle( styleName );
        if ( style == null ) return styleName;
        Object description = ( style.isDefined( SyntaxHighlightingCustomizer.StyleDescriptionAttribute )
                ? style.getAttribute( SyntaxHighlightingCustomizer.StyleDescriptionAttribute ) : null );
        return description == null ? styleName : description.toString();
    }//getStyleDescription

    /**
     * Builds a two-row color grid (label left, field right) above a column of font check boxes.
     * Each control gets a listener that calls preferenceChanged with one attribute and is
     * registered in customizeData under that same attribute.
     */
    private Component createCustomizePane() {
        UIPreferences preferences = UI.getPreferences();
        JPanel colorsPanel = new JPanel( new GridBagLayout() );
        colorsPanel.setBorder( new TitledBorder( BorderFactory.createEtchedBorder(), preferences.getText( "colorPreferences" ) ) );
        GridBagConstraints c = new GridBagConstraints();
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weighty = -1;
        c.insets = new Insets( 2, 6, 2, 6 );
        c.fill = GridBagConstraints.VERTICAL;
        JLabel foregroundLabel = new JLabel( preferences.getText( "foregroundColor" ) );
        foregroundLabel.setForeground( Color.black );
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.weightx = -1;
        colorsPanel.add( foregroundLabel, c );
        ColorField foregroundColor = new ColorField();
        foregroundColor.setMaximumSize( foregroundColor.getPreferredSize() );
        foregroundColor.setNullColorText( preferences.getText( "default" ) );
        c.gridx = 1;
        c.gridy = 0;
        c.anchor = GridBagConstraints.EAST;
        c.weightx = 1;
        colorsPanel.add( foregroundColor, c );
        foregroundColor.addChangeListener( preferenceChangeWatcher( StyleConstants.Foreground ) );
        customizeData.addComponent( StyleConstants.Foreground, foregroundColor );
        JLabel backgroundLabel = new JLabel( preferences.getText( "backgroundColor" ) );
        backgroundLabel.setForeground( Color.black );
        c.gridx = 0;
        c.gridy = 1;
        c.anchor = GridBagConstraints.WEST;
        c.weightx = -1;
        colorsPanel.add( backgroundLabel, c );
        ColorField backgroundColor = new ColorField();
        backgroundColor.setNullColorText( preferences.getText( "default" ) );
        c.gridx = 1;
        c.gridy = 1;
        c.anchor = GridBagConstraints.EAST;
        c.weightx = 1;
        colorsPanel.add( backgroundColor, c );
        // Caps the background field at the foreground field's preferred size, so both fields are
        // limited to the same size.
        backgroundColor.setMaximumSize( foregroundColor.getPreferredSize() );
        backgroundColor.addChangeListener( preferenceChangeWatcher( StyleConstants.Background ) );
        customizeData.addComponent( StyleConstants.Background, backgroundColor );
        JPanel fontsPanel = GUIUtils.createVerticalPanel();
        fontsPanel.setBorder( new CompoundBorder(
                new TitledBorder( BorderFactory.createEtchedBorder(), preferences.getText( "fontPreferences" ) ),
                new EmptyBorder( 2, 6, 2, 6 )
                ) );
        fontsPanel.setMaximumSize( new Dimension( Integer.MAX_VALUE, Integer.MAX_VALUE ) );
        JCheckBox italicHandler = new JCheckBox( preferences.getText( "italic" ) );
        italicHandler.setForeground( Color.black );
        fontsPanel.add( italicHandler );
        // JCheckBox fires action events on user clicks, not on setSelected, so loading a style
        // into the check boxes does not call back into preferenceChanged.
        italicHandler.addActionListener( preferenceActionWatcher( StyleConstants.Italic ) );
        customizeData.addComponent( StyleConstants.Italic, italicHandler );
        JCheckBox boldHandler = new JCheckBox( preferences.getText( "bold" ) );
        boldHandler.setForeground( Color.black );
        fontsPanel.add( boldHandler );
        boldHandler.addActionListener( preferenceActionWatcher( StyleConstants.Bold ) );
        customizeData.addComponent( StyleConstants.Bold, boldHandler );
        JCheckBox strikethroughHandler = new JCheckBox( preferences.getText( "strikethrough" ) );
        strikethroughHandler.setForeground( Color.black );
        fontsPanel.add( strikethroughHandler );
        strikethroughHandler.addActionListener( preferenceActionWatcher( StyleConstants.StrikeThrough ) );
        customizeData.addComponent( StyleConstants.StrikeThrough, strikethroughHandler );
        JCheckBox underlineHandler = new JCheckBox( preferences.getText( "underline" ) );
        underlineHandler.setForeground( Color.black );
        fontsPanel.add( underlineHandler );
        underlineHandler.addActionListener( preferenceActionWatcher( StyleConstants.Underline ) );
        customizeData.addComponent( StyleConstants.Underline, underlineHandler );
        JPanel panel = new JPanel( new BorderLayout() );
        panel.add( colorsPanel, BorderLayout.NORTH );
        panel.add( fontsPanel, BorderLayout.SOUTH );
        return GUIUtils.align( panel, 1 );
    }//createCustomizePane

    private Component createPreviewPane() {
        return GUIUtils.borderComponent( preview, new EmptyBorder( 2, 2, 2, 2 ) );
    }//createPreviewPane

    /**
     * Check boxes report edits through ActionListener and color fields through ChangeListener;
     * both adapters send the same attribute key to preferenceChanged.
     */
    private ActionListener preferenceActionWatcher( final Object attrName ) {
        return new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                preferenceChanged( attrName );
            }//actionPerformed
        };//ActionListener
    }//preferenceActionWatcher

    private ChangeListener preferenceChangeWatcher( final Object attrName ) {
        return new ChangeListener() {
            public void stateChanged( ChangeEvent e ) {
                preferenceChanged( attrName );
            }//stateChanged
        };//ChangeListener
    }//preferenceChangeWatcher

    /**
     * Compares the control's value with the style's value and writes only on a difference. A null
     * value from a color field removes the attribute, so the style falls back to its resolving
     * parent; check boxes always give a Boolean, so unticking stores false rather than removing
     * the attribute. getAttribute resolves through parents, so a value equal to an inherited one
     * is not copied into the style.
     */
    private void preferenceChanged( Object attributeName ) {
        Style selectedStyle = getSelectedStyle();
        isModifyingStyle = true;
        if ( selectedStyle != null ) {
            Object styleValue = selectedStyle.getAttribute( attributeName );
            Object fieldValue = customizeData.getField( attributeName );
            if ( valueChanged( styleValue, fieldValue ) ) {
                if ( fieldValue != null )
                    selectedStyle.addAttribute( attributeName, fieldValue );
                else
                    selectedStyle.removeAttribute( attributeName );
            }//if
        }//if
        isModifyingStyle = false;
    }//preferenceChanged

    /**
     * Null-safe inequality: (null, null) is false, (RED, null) and (null, RED) are true, (RED,
     * RED) is false.
     */
    private static boolean valueChanged( Object value1, Object value2 ) {
        return value2 != null ? !value2.equals( value1 ) : value1 != null;
    }//valueChanged

    /**
     * Returns null when nothing is selected or when the selected name has no Style in the context.
     */
    private Style getSelectedStyle() {
        String styleName = (String) stylesList.getSelectedValue();
        return styleName != null ? styleContext.getStyle( styleName ) : null;
    }//getSelectedStyle

    /**
     * Maps attribute keys to the controls that edit them and converts between control state and
     * attribute values; only JCheckBox and ColorField are handled, and any other component or an
     * unregistered key throws IllegalArgumentException.
     */
    final class ComponentDataStore implements DataStore {
        final HashMap<Object, Component> components = new HashMap<Object, Component>();

        public void addComponent( Object attributeName, Component component ) {
            components.put( attributeName, component );
        }//addComponent

        // DataStore methods

        public Collection getFields() {
            return components.keySet();
        }//getFields

        public Object getField( Object attributeName ) {
            Object component = components.get( attributeName );
            if ( component instanceof JCheckBox ) {
                // The boolean is autoboxed, so check boxes never report null.
                return ( (JCheckBox) component ).isSelected();
            } else if ( component instanceof ColorField ) {
                return ( (ColorField) component ).getValue();
            } else throw new IllegalArgumentException();
        }//getField

        public void setField( Object attributeName, Object value ) {
            Object component = components.get( attributeName );
            if ( component instanceof JCheckBox ) {
                ( (JCheckBox) component ).setSelected( Boolean.TRUE.equals( value ) );
            } else if ( component instanceof ColorField ) {
                ( (ColorField) component ).setValue( (Color) value );
            } else throw new IllegalArgumentException();
        }//setField

        /**
         * Controls are filled only through setField, so this DataStore operation is unsupported.
         */
        public void importData( DataSource source ) {
            throw new RuntimeException( "This method should not be called" );
        }//importData
    }//ComponentDataStore

    /**
     * Declared after the methods, but instance field initializers run before the constructor body,
     * so it exists when createCustomizePane registers controls.
     */
    private ComponentDataStore customizeData = new ComponentDataStore();

    /**
     * Scroll pane around a read-only editor showing the shared SyntaxDocument. It keeps the font
     * size and family in fields, writes them into the document's root attributes, and computes its
     * preferred height from visibleRowCount.
     */
    final class Preview extends JScrollPane implements MouseListener {
        int visibleRowCount = 4;
        final JEditorPane editor = new JEditorPane();
        int fontSize;
        String fontFamily;

        Preview( SyntaxDocument doc ) {
            editor.setEditable( false );
            editor.setEditorKit( new SyntaxEditorKit() );
            editor.setDocument( doc );
            setViewportView( editor );
            // The initial font is the look and feel's "EditorPane.font" entry.
            Font font = UIManager.getFont( "EditorPane.font" );
            fontSize = font.getSize();
            fontFamily = font.getFamily();
            SimpleAttributeSet attributeSet = new SimpleAttributeSet();
            attributeSet.addAttribute( StyleConstants.FontSize, new Integer( fontSize ) );
            attributeSet.addAttribute( StyleConstants.FontFamily, fontFamily );
            doc.setRootAttributes( attributeSet, false );
            editor.addMouseListener( this );
        }//Preview

        public JEditorPane getPreviewTextComponent() {
            return editor;
        }//getPreviewTextComponent

        public int getVisibleRowCount() {
            return visibleRowCount;
        }//getVisibleRowCount

        /**
         * Revalidates only on a real change, so the layout asks for getPreferredSize again with
         * the new row count.
         */
        public void setVisibleRowCount( int visibleRowCount ) {
            if ( this.visibleRowCount != visibleRowCount ) {
                this.visibleRowCount = visibleRowCount;
                revalidate();
            }//if
        }//setVisibleRowCount

        public int getFontSize() {
            return fontSize;
        }//getFontSize

        public void setFontSize( int fontSize ) {
            if ( this.fontSize != fontSize ) {
                this.fontSize = fontSize;
                SimpleAttributeSet attributeSet = new SimpleAttributeSet();
                attributeSet.addAttribute( StyleConstants.FontSize, new Integer( this.fontSize ) );
                ( (SyntaxDocument) editor.getDocument() ).setRootAttributes( attributeSet, false );
                revalidate();
            }//if
        }//setFontSize

        public String getFontFamily() {
            return fontFamily;
        }//getFontFamily

        public void setFontFamily( String fontFamily ) {
            // A null family is ignored, and so is the current family.
            if ( fontFamily != null && !this.fontFamily.equals( fontFamily ) ) {
                this.fontFamily = fontFamily;
                SimpleAttributeSet attributeSet = new SimpleAttributeSet();
                attributeSet.addAttribute( StyleConstants.FontFamily, this.fontFamily );
                ( (SyntaxDocument) editor.getDocument() ).setRootAttributes( attributeSet, false );
                revalidate();
            }//if
        }//setFontFamily

        /**
         * A zero minimum lets the enclosing layout shrink the preview as far as it likes.
         */
        public Dimension getMinimumSize() {
            return new Dimension( 0, 0 );
        }//getMinimumSize

        /**
         * The height is rows times (fontSize + 5) plus the scroll pane's insets and the editor's
         * margins; for example, fontSize 12, 4 rows, insets 1 top and bottom, and margins 3 top
         * and bottom give 17*4 + 2 + 6 = 76. The width comes from JScrollPane.
         */
        public Dimension getPreferredSize() {
            Dimension size = super.getPreferredSize();
            int rowHeight = fontSize + 5;
            Insets scrollInsets = getInsets();
            Insets editorInsets = editor.getMargin();
            return new Dimension( size.width,
                    rowHeight * visibleRowCount + scrollInsets.top + scrollInsets.bottom + editorInsets.top + editorInsets.bottom );
        }//getPreferredSize

        public Dimension getMaximumSize() {
            return new Dimension( Integer.MAX_VALUE, Integer.MAX_VALUE );
        }//getMaximumSize

        public String getText() {
            return editor.getText();
        }//getText

        public void setText( String text ) {
            editor.setText( text );
        }//setText

        // MouseListener methods

        public void mouseReleased( MouseEvent e ) {
        }//mouseReleased

        public void mouseClicked( MouseEvent e ) {
        }//mouseClicked

        public void mouseEntered( MouseEvent e ) {
        }//mouseEntered

        public void mouseExited( MouseEvent e ) {
        }//mouseExited

        /**
         * Maps the press point to a document offset and selects the style of the token there,
         * scrolling the list to show it; the selection listener then loads that style into the
         * controls. Offsets of zero or less are skipped.
         */
        public void mousePressed( MouseEvent e ) {
            int offset = editor.viewToModel( e.getPoint() );
            if ( offset > 0 ) {
                TokenInfo tok = syntaxDocument.getTokenInfoForPosition( offset );
                stylesList.setSelectedValue( tok.getTokenStyle(), true );
            }//if
        }//mousePressed
    }//Preview

    /**
     * Style list whose preferred width is never below 120 pixels.
     */
    final class StylesList extends JList {
        StylesList() {
            // Starts with an empty model until setStyleNames supplies the names.
            super( GUIUtils.emptyComboBoxModel );
        }//StylesList

        public Dimension getPreferredSize() {
            Dimension size = super.getPreferredSize();
            size.width = Math.max( size.width, 120 );
            return size;
        }//getPreferredSize
    }//StylesList

    /**
     * Reloads the controls when a watched style changes outside this panel, but only if it is the
     * selected style. The source is compared by identity with the style that getSelectedStyle
     * looks up.
     */
    private class StyleChangeHandler implements ChangeListener {
        public void stateChanged( ChangeEvent e ) {
            if ( !isModifyingStyle ) {
                Style style = (Style) e.getSource();
                if ( style == getSelectedStyle() ) styleSelected( style );
            }//if
        }//stateChanged
    }//StyleChangeHandler
}//SyntaxHighlightingCustomizer
