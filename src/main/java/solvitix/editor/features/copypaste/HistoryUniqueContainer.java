/*
 * Keeps a bounded history of distinct copied texts, each with a last-use time. A repeated text
 * gets a new time instead of a second entry. The list is re-sorted by the elements' own ordering
 * after every update, and any entry beyond capacity is dropped.
 */
package solvitix.editor.features.copypaste;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class HistoryUniqueContainer {
    private final List<CopyPasteElement> elements;
    private final int capacity;

    public HistoryUniqueContainer(int capacity){
        super();
        this.capacity = capacity;
        // Room for capacity + 1 because an update may add one entry before trimming.
        elements = new ArrayList<CopyPasteElement>(capacity + 1);
    }

    public void updateLastCopyPaste(String text){
        boolean foundedInHistory = false;

        for (CopyPasteElement element: elements){
            if  (element.getText().equals(text)){
                foundedInHistory = true;
                element.setLastModification(new Date());
                break;
            }
        }

        if (!foundedInHistory){
            elements.add(new CopyPasteElement(new Date(), text));
        }

        sortElements();

        // At most one entry is added per call, so removing index capacity restores the limit, e.g.
        // an 11th text in a 10-slot history drops whichever entry sorts last.
        if (elements.size() >= capacity + 1){
            elements.remove(capacity);
        }
    }

    public int size(){
        return elements.size();
    }

    public boolean isEmpty(){
        return elements.isEmpty();
    }

    /**
     * An out-of-range index such as -1 yields a new empty-text entry that is not stored.
     */
    public CopyPasteElement get (int index){
        CopyPasteElement element;
        try {
            element = elements.get(index);
        } catch (Exception e){
            element = new CopyPasteElement(new Date(), "");
        }

        return element;
    }

    /**
     * Returns the live list, so changes made through it alter this history.
     */
    public List<CopyPasteElement> getElements(){
        return this.elements;
    }

    public String[] getStringElements(){
        String[] stringElements = new String[elements.size()];
        for (int i = 0; i < elements.size(); i++){
            stringElements[i] = elements.get(i).getText();
        }

        return stringElements;
    }

    private void sortElements(){
        Collections.sort(this.elements);
    }
}
