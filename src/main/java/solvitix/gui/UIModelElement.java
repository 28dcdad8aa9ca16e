package solvitix.gui;

/**
 * A value shown in a list or combo box under its own title.
 */
public class UIModelElement<T> {
    private final T element;
    private final String title;

    public UIModelElement(T element, String title) {
        this.element = element;
        this.title = title;
    }

    public T getElement() {
        return element;
    }

    /**
     * Lists and combo boxes display toString(), so they show the title rather than the element.
     */
    @Override
    public String toString() {
        return title;
    }
}
