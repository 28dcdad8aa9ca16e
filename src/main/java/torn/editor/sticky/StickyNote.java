package torn.editor.sticky;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Sticky Note is a text-based note to show additionally next to underlying text, often used for comments.
 * <p>
 * Changes of the following properties are reported to registered property change listeners: 
 * <ul>
 * <li>text</li>
 * <li>color</li>
 * <li>position</li>
 * </ul>
 */
public class StickyNote {

	/** Default color of sticky note, using <code>(255,255,200)</code> RGB value. */
	private static final Color DEFAULT_COLOR = new Color( 0xffffc8 ); // light yellow

	/** Property-change notifications support. */
	private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

	/**
	 * May be null; the renderer and the editor display null as empty text.
	 */
	private String text;
	/**
	 * Constructors that take a color accept null and store it unchanged.
	 */
	private Color color = DEFAULT_COLOR;
	private int position;
		
	/**
	 * Constructs me with no initial text and the default background color.
	 * <p>
	 * @see #setText(String)
	 * @see #setColor(Color)
	 */
	public StickyNote() {
	}
	
	/**
	 * Constructs me with a initial <code>text</code>, and the default background color.
	 * <p>
	 * @see #setText(String)
	 * @see #setColor(Color)
	 */
	public StickyNote( String text ){
		this.text = text;
	}

	/**
	 * Constructs me with a initial <code>text</code>, and given <code>color</code>
	 * <p>
	 * @see #setText(String)
	 * @see #setColor(Color)
	 */
	public StickyNote( String text, Color color ){
		this.text = text;
		this.color = color;
	}

	/**
	 * Constructs me with a initial <code>text</code> and <code>position</code>, and the default background color.
	 * <p>
	 * @see #setText(String)
	 * @see #setPosition(int)
	 */
	public StickyNote( String text, int position ){
		this.text = text;
		this.position = position;
	}

	/**
	 * Constructs me with a initial <code>text</code>, given <code>color</code> and <code>position</code>
	 * <p>
	 * @see #setText(String)
	 * @see #setColor(Color)
	 * @see #setPosition(int)
	 */
	public StickyNote( String text, Color color, int position ){
		this.text = text;
		this.color = color;
		this.position = position;
	}

	
	/**
	 * Sets text (<code>text</code> property) of this sticky note.
	 * Fires <code>text</code> change event, if the text was changed.
	 * <p>
	 * @param text the new text.	 
	 */
	public void setText(String text) {
		String old = this.text;
		this.text = text;
		// PropertyChangeSupport does not fire when the old and new values are equal and non-null,
		// so setting the same text again is silent.
		propertyChangeSupport.firePropertyChange("text", old, text);
	}
	
	/**
	 * Returns text of this sticky note.
	 * <p>
	 * @return the text of this sticky note. 	 
	 */
	public String getText(){
		return text;
	}

	/**
	 * Sets color (<code>color</code> property) of this sticky note.
	 * Fires <code>color</code> change event, if the color was changed.
	 * <p>
	 * @param color the new color.	 
	 */
	public void setColor(Color color) {
		Color old = this.color;
		this.color = color;
		propertyChangeSupport.firePropertyChange("color", old, color);
	}
	
	/**
	 * Returns color of this sticky note.
	 * <p>
	 * @return the color of this sticky note. 	 
	 */
	public Color getColor(){
		return color;
	}

	/**
	 * Sets position (<code>position</code> property) of this sticky note in document.
	 * Fires <code>position</code> change event, if the position was changed.
	 * <p>
	 * @param position the new position.	 
	 */
	public void setPosition(int position) {
		int old = this.position;
		this.position = position;
		// The int values are boxed, so repeating the current position fires nothing.
		propertyChangeSupport.firePropertyChange("position", old, position);
	}
	
	/**
	 * Returns position of this sticky note in a document.
	 * <p>
	 * @return the position of this sticky note 	 
	 */
	public int getPosition(){
		return position;
	}
	
	// PROPERTY CHANGE LISTENERS SUPPORT ----------------------------------------------

	/**Adds a <code>PropertyChangeListener</code> to the listener list.*/
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	/** Removes a <code>PropertyChangeListener</code> from the listener list.*/
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(listener);
	}

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
	}

	
	
}
