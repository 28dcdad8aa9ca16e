/*
 * A bean-style note holding text, a color and an int position; each setter stores the new value
 * and then reports the change to registered PropertyChangeListeners through one shared
 * PropertyChangeSupport. Listeners may watch every property or just one of "text", "color" and
 * "position", and the constructors only assign fields, so they fire nothing.
 */
package torn.editor.sticky;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class StickyNote
{
    /**
     * Created with this note as the source, so every event it fires names this note as its source.
     */
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private String         text;
    /**
     * DEFAULT_COLOR is static, so it is already set when this initializer runs even though it is
     * declared below; constructors taking a color replace it, even with null.
     */
    private Color          color = DEFAULT_COLOR;
    private int            position;

    ////////////////////////////////////////////////////////////////////////
    //
    // Constructors:

    private static final Color DEFAULT_COLOR = new Color(255, 255, 200);

    public StickyNote() {}

    public StickyNote(String text)
    {
        this.text = text;
    }

    public StickyNote (String text, Color color)
    {
        this.text = text;
        this.color = color;
    }

    public StickyNote (String text, int position)
    {
        this.text = text;
        this.position = position;
    }

    public StickyNote (String text, Color color, int position)
    {
        this.text = text;
        this.color = color;
        this.position = position;
    }

    ////////////////////////////////////////////////////////////////////////
    //
    // Interface:

    public void setText (String text)
    {
        // The old value is read before assignment so the event carries both; PropertyChangeSupport
        // fires nothing when old and new are equal and non-null.
        String oldText = this.text;
        this.text = text;
        propertyChangeSupport.firePropertyChange ("text", oldText, text);
    }

    public String getText()
    {
        return text;
    }

    public void setColor (Color color)
    {
        Color oldColor = this.color;
        this.color = color;
        propertyChangeSupport.firePropertyChange (
            "color", oldColor, color);
    }

    public Color getColor()
    {
        return color;
    }

    public void setPosition (int position)
    {
        int oldPosition = this.position;
        this.position = position;
        // The int overload fires only when the positions differ, so setting 5 over 5 notifies
        // nobody.
        propertyChangeSupport.firePropertyChange (
            "position", oldPosition, position);
    }

    public int getPosition()
    {
        return position;
    }

    ////////////////////////////////////////////////////////////////////////
    //
    // Property Support:

    public void addPropertyChangeListener (PropertyChangeListener listener)
        { propertyChangeSupport.addPropertyChangeListener(listener); }
    public void removePropertyChangeListener (PropertyChangeListener listener)
        { propertyChangeSupport.removePropertyChangeListener(listener); }
    /**
     * A listener added here hears only events whose name matches propertyName exactly, and is
     * removed only through the two-argument remove with the same name.
     */
    public void addPropertyChangeListener (
        String propertyName, PropertyChangeListener listener)
    {
        propertyChangeSupport.addPropertyChangeListener(
            propertyName, listener
        );
    }

    public void removePropertyChangeListener (
        String propertyName, PropertyChangeListener listener)
    {
        propertyChangeSupport.removePropertyChangeListener(
            propertyName, listener
        );
    }
}
