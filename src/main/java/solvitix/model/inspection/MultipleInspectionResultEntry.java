/*
 * Combines several findings on the same element into one entry. Messages are joined line by line
 * and the inspection comes from the first entry. The underline with the highest type and the style
 * with the lowest type are reported.
 */
package solvitix.model.inspection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Wynik inspekcji będący wynikiem powstałym poprzez połączenie więcej niż jednego wyniku inspekcji. Klasa ta nie podlaga serializacji.
 */
public class MultipleInspectionResultEntry implements InspectionResultEntry {

    /**
     * Insertion order sets the message order and decides which entry supplies getInspection.
     */
    private final List<InspectionResultEntry> entries = new ArrayList<InspectionResultEntry>(3);

    public MultipleInspectionResultEntry(InspectionResultEntry... entries) {
        this.entries.addAll(Arrays.asList(entries));
    }

    public void addEntry(InspectionResultEntry entry) {
        entries.add(entry);
    }

    public String getMessage() {
        StringBuilder builder = new StringBuilder();
        for (InspectionResultEntry entry : entries) {
            // Newline only between messages: A and B give "A\nB", and an empty list gives an empty
            // string. An empty first message also suppresses the separator before the next.
            if (builder.length() > 0) {
                builder.append('\n');
            }
            builder.append(entry.getMessage());
        }
        return builder.toString();
    }

    public AbstractInspection<?, ?, ?>  getInspection() {
        // Returns null when the list is empty.
        return entries.isEmpty() ? null : entries.get(0).getInspection();
    }

    public InspectionResultScheme.Underline getUnderline() {
        InspectionResultScheme.Underline current = InspectionResultScheme.Underline.NONE;
        // Starting at 0 means NONE is returned unless some entry has a higher type. YELLOW, RED,
        // YELLOW yields RED.
        int currentPriority = 0;
        for (InspectionResultEntry entry : entries) {
            int newValue = entry.getUnderline().getType();
            if (newValue > currentPriority) {
                currentPriority = newValue;
                current = entry.getUnderline();
            }
        }
        return current;
    }

    public InspectionResultScheme.TextStyle getStyle() {
        InspectionResultScheme.TextStyle currentTextStyle = InspectionResultScheme.TextStyle.DEFAULT;
        // All non-default style types are negative, so the lowest type is kept and DEFAULT
        // is returned only when no entry has a non-default style.
        int currentPriority = 0;
        for (InspectionResultEntry entry : entries) {
            int newValue = entry.getStyle().getType();
            // Strict comparison keeps the first of equal styles; DEPRECATED at -5 together with
            // WARNING at -1 yields DEPRECATED.
            if (newValue < currentPriority) {
                currentPriority = newValue;
                currentTextStyle = entry.getStyle();
            }
        }
        return currentTextStyle;
    }
}
