package solvitix.modules.schema.lib.basic;

import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JTextPane;

import torn.schema.Schema;
import torn.schema.SchemaException;
import torn.schema.SymbolLibrary;
import torn.schema.basic.AbstractShape;
import torn.schema.parts.HandleFrame;
import torn.schema.util.PropertyHandlers;
import torn.schema.util.Resizeable;
import torn.schema.util.SchemaConstants;
import torn.schema.util.SchemaUtils;

// Klasa DescriptionPane
//====================================================================

/**
 * Symbol przechowujący treść, zaznaczonego fragmentu dziagramu.
 */
public class DescriptionPane extends AbstractShape
			implements BasicConstants, SchemaConstants, Resizeable
{
	/** Edytor tekstu. */
	private final JTextPane editor;

	/**
	 * Tworzy nową instancję pola opisu.
	 * @param library biblioteka
	 * @param schema schemat
	 * @throws SchemaException wyjątek schematu
	 */
	public DescriptionPane(SymbolLibrary library, Schema schema)
		throws SchemaException
	{
		super(library, schema);
		editor = new JTextPane();
		editor.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
			public void insertUpdate(javax.swing.event.DocumentEvent e) { if (!isChanging()) contentChanged(); }
			public void removeUpdate(javax.swing.event.DocumentEvent e) { if (!isChanging()) contentChanged(); }
			public void changedUpdate(javax.swing.event.DocumentEvent e) { }
		});
		// Uchwyty zmiany rozmiaru
		control.add(new HandleFrame(control, this, 4080), 0);
		control.add(editor, 0);
	} // DescriptionPane(SymbolLibrary, Schema)

	public String getElementClass() { return("DescriptionPane"); }

	public Icon getIcon() { return(DESCRIPTION_ICON); }

	// Dostęp do właściwości
	//----------------------------------------------------------------

	// Właściwości
	static
	{
		// Bounds and content are registered for every DescriptionPane; both are always saved
		// because isRedundant never reports them as redundant.
		registerProperty("bounds", PropertyHandlers.rectanglePropertyHandler,
						 DescriptionPane.class, false);
		registerProperty("content", PropertyHandlers.stringPropertyHandler,
						 DescriptionPane.class, true);
	} // static

	// Właściwości zbędne
	public boolean isRedundant(String property) throws SchemaException
	{
		return	(
					"bounds".equals(property) ||
					"content".equals(property)
				?	false
				:	super.isRedundant(property)
				);
	} // isRedundant(String)

	/**
	 * Rozsyła powiadomienie, iż zmianie uległa treść opisu.
	 */
	public void contentChanged() { firePropertyChanged("content"); }

	/**
	 * Rozsyła powiadomienie, iż zmianie uległ rozmiar opisu.
	 * @param rect nowe położenie
	 * @param handle identyfikator punktu kontrolnego
	 */
	public void resized(Rectangle rect, int handle)
	{
		// Przekształć prostokąt na kształt
		rect = boundsToShapeBounds(rect);

		// The bounds are checked after conversion to shape coordinates and before they are
		// applied.
		SchemaUtils.validateBounds(rect);

		// Ustaw nowe rozmiary
		setBounds(rect);
	} // resized(Rectangle, int)

	// Operacje na właściwościach
	//----------------------------------------------------------------

	/** Kształt symbolu. */
	private Rectangle shape  = new Rectangle();

	/**
	 * Ustawia rozmiary symbolu.
	 * @param value nowe położenie
	 */
	public void setBounds(Rectangle value)
	{
		// Guard
		if (isReadonly()) return;

		// Ustaw kształt symbolu
		setShape(value);

		// The editor is inset by 2 pixels on each side, e.g. bounds 100x60 give an editor 96x56 at
		// (2,2), shifted like the shape.
		editor.setBounds(boundsToShapeBounds(
			new Rectangle(2, 2, value.width - 4, value.height - 4)
		));

		// Zachowaj kopię
		shape = new Rectangle(value);

		// Poinformuj rozsyłacza właściwości
		if (!isChanging()) firePropertyChanged("bounds");
	} // setBounds(Rectangle)

	public Object getBounds() { return(new Rectangle(shape)); } // getBounds()

	/**
	 * Ustawia nową treść opisu.
	 * @param value treść opisu
	 */
	public void setContent(String value)
	{
		// Guard
		if (isReadonly()) return;

		editor.setText(value);

		// Poinformuj rozsyłacza właściwości
		if (!isChanging()) firePropertyChanged("content");
	} // setContent

	public String getContent() { return(editor.getText()); } // getContent()

}
