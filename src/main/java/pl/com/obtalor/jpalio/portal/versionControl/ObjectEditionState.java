/*
 * Holds the edition state of one item: who last saved it and when, plus the users currently
 * editing it and the time each was registered. Callers add and remove editors, drop stale ones
 * with compact against a cutoff date, and test isLive with the same cutoff. save and revision set
 * and clear the saved pair. The synchronized methods share the instance lock, and the static
 * getColor and getStyle turn a state, possibly null, into the colour and font style of a tree row.
 */
package pl.com.obtalor.jpalio.portal.versionControl;

import java.awt.Font;
import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import pl.com.obtalor.jpalio.util.gui.RGBColor;

public class ObjectEditionState implements Serializable {
    private static final long serialVersionUID = 402838252643178833L;

    private String lastSaveUser;
    private Date lastSave;
    /**
     * Insertion-ordered map from user name to registration date; putting an existing user again
     * updates the date but keeps its place.
     */
    private final LinkedHashMap<String, Date> editors = new LinkedHashMap<String, Date>();

    public String getLastSaveUser() {
        return lastSaveUser;
    }

    public Date getLastSave() {
        return lastSave;
    }

    public Set<String> getEditors() {
        // Returns the map's live key view, not a copy, so it reflects later adds and removals.
        return editors.keySet();
    }

    public synchronized boolean removeEditor(String user) {
        return editors.remove(user) != null;
    }

    public synchronized boolean addEditor(String user, Date now) {
        // True only when the user was not editing yet; a repeat call still refreshes the stored
        // date.
        return editors.put(user, now) == null;
    }

    public synchronized boolean compact(Date dead) {
        boolean changed = false;
        for (Iterator<Map.Entry<String, Date>> it = editors.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, Date> entry = it.next();
            // Only dates strictly earlier than dead are stale; an entry dated exactly at dead is
            // kept, matching isLive.
            if (entry.getValue().before(dead)) {
                changed = true;
                // Removing through the iterator avoids a ConcurrentModificationException while
                // walking the entry set.
                it.remove();
            }
        }
        return changed;
    }

    /**
     * Any saved state counts as live. Otherwise live only if some editor's date is not before dead,
     * i.e. an editor that compact would keep.
     */
    public synchronized boolean isLive(Date dead) {
        if (lastSave != null) {
            return true;
        }
        for (Map.Entry<String, Date> entry : editors.entrySet()) {
            if (!entry.getValue().before(dead)) {
                return true;
            }
        }
        return false;
    }

    public synchronized void save(String user, Date now) {
        lastSaveUser = user;
        lastSave = now;
    }

    public synchronized void revision() {
        // Clears only the saved pair; registered editors are left as they are.
        lastSaveUser = null;
        lastSave = null;
    }

    public synchronized ObjectEditionState copy() {
        ObjectEditionState copy = new ObjectEditionState();
        copy.lastSave = lastSave;
        copy.lastSaveUser = lastSaveUser;
        // The copy gets its own editors map, but the Date instances are the same objects as in
        // this state.
        copy.editors.putAll(editors);
        return copy;
    }

    // Kolorki do wyróżniania linijek drzewa

    private static final RGBColor MY_EDITION = new RGBColor(0,192,0);
    private static final RGBColor EXTERNAL_EDITION = RGBColor.BLUE;
    private static final RGBColor CONFLICTED_EDITION = new RGBColor(160,0,0);

    private static final RGBColor MY_PAST_ACTIVITY = MY_EDITION;
    private static final RGBColor EXTERNAL_PAST_ACTIVITY = EXTERNAL_EDITION;

    private static final RGBColor NO_ACTIVITY = RGBColor.BLACK;

    public static RGBColor getColor(final ObjectEditionState state, final String myName) {
        if (state == null) return NO_ACTIVITY;
        // Checks go from strongest to weakest: two or more editors means conflict whoever they
        // are, one editor is either mine or external, and with none the last saver decides.
        if (state.getEditors().size() >= 2) {
            // >1 edytorów - konflikt edycji
            return CONFLICTED_EDITION;
        }
        if (state.getEditors().contains(myName)) {
            // =1 edytorów  i to ja - moja edycja
            return MY_EDITION;
        }
        if (!state.getEditors().isEmpty()) {
            // =1 edytorów  i to nie ja - zewnetrzna edycja
            return EXTERNAL_EDITION;
        }
        String saveUser = state.getLastSaveUser();
        if (saveUser == null) {
            // =0 edytorów i =null zapisywacz - pusty state
            return NO_ACTIVITY;
        }
        if (saveUser.equals(myName)) {
            // =0 edytorów i to ja zapisywacz - moja ostatnia edycja.
            return MY_PAST_ACTIVITY;
        }
        // =0 edytorów i to nie ja zapisywacz - cudza ostatnia edycja.
        return EXTERNAL_PAST_ACTIVITY;
    }

    public static int getStyle(final ObjectEditionState state) {
        int style = 0;
        if (state != null) {
            // The flags combine, so a state with editors and a saver yields Font.BOLD |
            // Font.ITALIC.
            if (!state.getEditors().isEmpty()) {
                // pogrubienie
                style |= Font.BOLD;
            }
            if (state.getLastSaveUser() != null) {
                // kursywa
                style |= Font.ITALIC;
            }
        }
        return style;

    }
}
