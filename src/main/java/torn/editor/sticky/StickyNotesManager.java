package torn.editor.sticky;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.CellRendererPane;
import javax.swing.JPopupMenu;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import torn.dynamic.Factory;
import torn.editor.common.PendingTasks;
import torn.util.CollectionUtils;

/**
 * StickyNotesManager shows the sticky notes of a text component's document.  When installed,
 * it adds a painter component on top of the text component which paints the sticky notes
 * over the text.  Notes can be selected, dragged to a new document position and edited.
 * Property change listeners can be attached to watch changes to the manager's state.
 * <p>
 * The manager listens for changes to the document of the text component as well as changes to
 * sticky note data in a StickyNotes instance.  It paints each sticky note at the
 * view location of the document position stored within. <p>
 */
public class StickyNotesManager {
    /**
     * Sticky note data object.
     */
    private StickyNotes stickyNotes;

    /**
     * Current list of sticky notes for the installed document.
     */
    private StickyNote[] stickyNoteList;

    /**
     * Current renderer.
     */
    private StickyNoteRenderer renderer = defaultStickyNoteRenderer;

    /**
     * Current editor.
     */
    private StickyNoteEditor editor = new DefaultStickyNoteEditor();

    /**
     * Installed text component to be decorated with sticky notes.
     */
    private JTextComponent textComponent;

    /**
     * This setting determines if editing a note and leaving it empty will cause it to be
     * automatically removed from the sticky notes model.  The default setting is true, so
     * these items are automatically cleaned up.  If set to false, then empty notes are kept
     * like any other note.
     */
    private boolean autoRemoveIfEmpty = true;

    /**
     * The default renderer is shared by every manager that does not set its own.
     */
    private static final StickyNoteRenderer defaultStickyNoteRenderer = new DefaultStickyNoteRenderer();

    /**
     * Installer and listener for the painter within the text component.
     */
    private final ContainerHandler componentHandler = new ContainerHandler();

    /**
     * Handles mouse drag.
     */
    private final MouseHandler mouseHandler = new MouseHandler();

    /**
     * Handles changes to sticky note data.
     */
    private final StickyNoteDataHandler stickyNoteDataHandler = new StickyNoteDataHandler();

    /**
     * Cell editor listener.
     */
    private final EditorHandler editorHandler = new EditorHandler();

    /**
     * Paints the sticky notes over the text component and keeps their allocations.
     */
    private final Painter painter = new Painter();

    /**
     * Sticky note being edited, or null if none.
     */
    private StickyNote editedStickyNote;

    /**
     * Installed editor component, or null if none.
     */
    private Component installedEditorComponent;

    /**
     * Current selection, or null if none.
     */
    private StickyNote selectedStickyNote = null;

    /**
     * Listener notification support.
     */
    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    /**
     * Popup menu handler, or null for none.
     */
    private PopupMenuHandler popupMenuHandler;

    /**
     * Construct a new sticky notes manager with a default internal sticky notes model.
     */
    public StickyNotesManager() {
        this(new DefaultStickyNotes());
    }

    /**
     * Constructs a new sticky notes manager.
     *
     * @param stickyNotes Model of sticky notes to display, not null.
     * @throws IllegalArgumentException If stickyNotes is null.
     */
    public StickyNotesManager(StickyNotes stickyNotes) {
        if (stickyNotes == null) throw new IllegalArgumentException();
        this.stickyNotes = stickyNotes;
        stickyNotes.addStickyNotesListener(stickyNoteDataHandler);
        // The listener is attached to this manager's own default editor instance.
        editor.addCellEditorListener(editorHandler);
        mouseHandler.install();
    }

    /**
     * Returns the managed text component, or null if none.
     */
    public JTextComponent getTextComponent() {
        return textComponent;
    }

    /**
     * Returns the active sticky notes implementation, not null.
     */
    public StickyNotes getStickyNotes() {
        return stickyNotes;
    }

    /**
     * Sets sticky notes implementation.
     *
     * @param stickyNotes Sticky notes implementation, not null.
     * @throws IllegalArgumentException If stickyNotes is null.
     */
    public void setStickyNotes(StickyNotes stickyNotes) {
        if (stickyNotes == null) throw new IllegalArgumentException();
        if (this.stickyNotes != null) this.stickyNotes.removeStickyNotesListener(stickyNoteDataHandler);
        this.stickyNotes = stickyNotes;
        this.stickyNotes.addStickyNotesListener(stickyNoteDataHandler);
        // Reloads the list from the new model and moves the note listeners to its notes.
        stickyNoteDataHandler.documentChange();
    }

    /**
     * Returns the current renderer.
     */
    public StickyNoteRenderer getStickyNoteRenderer() {
        return renderer;
    }

    /**
     * Sets the current renderer.
     *
     * @param renderer Sticky note renderer, not null.
     */
    public void setStickyNoteRenderer(StickyNoteRenderer renderer) {
        if (renderer == null) throw new IllegalArgumentException();
        StickyNoteRenderer lastRenderer = this.renderer;
        this.renderer = renderer;
        // Cached sizes came from the previous renderer, so all allocations are recomputed.
        painter.changeAllNotify();
        propertyChangeSupport.firePropertyChange("renderer", lastRenderer, renderer);
    }

    /**
     * Returns the current editor, or null if none.
     */
    public StickyNoteEditor getStickyNoteEditor() {
        return editor;
    }

    /**
     * Sets the current editor.
     *
     * @param editor Sticky note editor, or null for none.
     */
    public void setStickyNoteEditor(StickyNoteEditor editor) {
        StickyNoteEditor lastEditor = this.editor;
        if (this.editor != null) this.editor.removeCellEditorListener(editorHandler);
        this.editor = editor;
        if (this.editor != null) this.editor.addCellEditorListener(editorHandler);
        propertyChangeSupport.firePropertyChange("editor", lastEditor, editor);
    }

    /**
     * Installs this manager to a text component.
     *
     * @param textComponent Text component to manage, not null.
     * @throws IllegalArgumentException If component is null.
     * @throws IllegalArgumentException If already installed.
     */
    public void install(JTextComponent textComponent) {
        if (textComponent == null) throw new IllegalArgumentException("Null component to install to");
        if (this.textComponent != null)
            throw new IllegalArgumentException("Already installed to : " + this.textComponent);
        this.textComponent = textComponent;
        componentHandler.install(textComponent);
        stickyNoteDataHandler.install(textComponent);
    }

    /**
     * Uninstalls the current manager.
     *
     * @param textComponent Text component to un-manage, which must be the active installed component.
     * @throws IllegalArgumentException If textComponent is null.
     * @throws IllegalArgumentException If textComponent is not the active installed text component.
     */
    public void uninstall(JTextComponent textComponent) {
        if (textComponent == null) throw new IllegalArgumentException("Null component to uninstall from");
        if (textComponent != this.textComponent)
            throw new IllegalArgumentException("Bad component to uninstall from");
        // Cancelling first lets the editor listener finish while textComponent is still set.
        if (editor != null) editor.cancelEditing();
        componentHandler.uninstall(textComponent);
        stickyNoteDataHandler.uninstall(textComponent);
        this.textComponent = null;
    }

    /**
     * Hides or shows the sticky notes.
     *
     * @param visible true if notes should be visible.
     */
    public void setVisible(boolean visible) {
        if (visible != isVisible()) {
            painter.setVisible(visible);
            // A hidden painter cannot show an editor's note, so editing is cancelled.
            if (!visible) if (editor != null) editor.cancelEditing();
            propertyChangeSupport.firePropertyChange("visible", !visible, visible);
        }
    }

    /**
     * Returns true if the sticky notes are visible.
     */
    public boolean isVisible() {
        return painter.isVisible();
    }

    /**
     * Edits a sticky note, starting a new editing session.  Any current session is stopped
     * before starting the new session on the given note.  Has no effect if the manager is not
     * installed or there is no editor.
     *
     * @param editedStickyNote StickyNote to edit, not null.
     * @throws IllegalArgumentException If editedStickyNote is not a member of the current model.
     */
    public void editStickyNote(StickyNote editedStickyNote) {
        // The membership check runs before the installed and editor checks, so a foreign note
        // throws even when the call would otherwise be ignored.
        if (!contains(editedStickyNote)) throw new IllegalArgumentException();

        // ignore if no manager installed or no editor on
        if (textComponent == null || editor == null) return;

        // unset any current edit and proceed to start the new edit session
        editor.stopEditing();

        // get bounds for editor, ignore if null
        Rectangle bounds = painter.getAllocation(editedStickyNote);
        // A note with no view location, such as one whose position cannot be mapped, cannot be
        // edited.
        if (bounds == null) return;

        // repaint sticky note, set current and install editor
        painter.repaint(editedStickyNote);
        this.editedStickyNote = editedStickyNote;
        installEditor(bounds, editedStickyNote.getText(), editedStickyNote.getColor());
    }

    /**
     * Installs cell editor to current location.
     */
    protected void installEditor(Rectangle bounds, String initialText, Color initialColor) {
        installedEditorComponent = editor.getStickyNoteEditorComponent(textComponent, bounds, initialText, initialColor);
        // Index 0 places the editor above the painter in z-order. ContainerHandler.run accepts the
        // editor at index 0 and does not push the painter back over it.
        textComponent.add(installedEditorComponent, 0);
        textComponent.repaint(bounds);
    }

    /**
     * Uninstalls cell editor from current location.
     */
    protected void uninstallEditor() {
        if (installedEditorComponent != null) {
            // Focus is read before removal so that, if the editor held it, focus can return to the
            // text component rather than being lost.
            boolean hasFocus = installedEditorComponent.hasFocus();
            textComponent.repaint(installedEditorComponent.getBounds());
            textComponent.remove(installedEditorComponent);
            installedEditorComponent = null;
            if (hasFocus) textComponent.requestFocus();
            painter.repaint(editedStickyNote);
            // The note is repainted before the field is cleared, because the repaint request uses
            // the note's cached allocation.
            editedStickyNote = null;
        }
    }

    /**
     * Sets the selected sticky note.  Use null to deselect.
     *
     * @param stickyNote Sticky note to select, or null to deselect.
     * @throws IllegalArgumentException If stickyNote is not a member of the current model.
     */
    public void setSelectedStickyNote(StickyNote stickyNote) {
        // Selecting the current selection again does nothing and fires no event.
        if (stickyNote == selectedStickyNote) return;
        if (stickyNote != null && !contains(stickyNote)) throw new IllegalArgumentException();

        // move the selected item to the top so it will be painted on top of others
        if (stickyNote != null) {
            // contains has already been checked above, so index is never -1 here.
            int index = CollectionUtils.indexOf(stickyNoteList, stickyNote);

            // nothing to swap if it is already first
            if (index != 0) {
                // swap with the first item
                StickyNote item = stickyNoteList[0];
                stickyNoteList[0] = stickyNote;
                stickyNoteList[index] = item;

                // repaint on the new selection
                painter.repaint(stickyNote);
            }
        }

        StickyNote old = this.selectedStickyNote;
        this.selectedStickyNote = stickyNote;
        propertyChangeSupport.firePropertyChange("selection", old, this.selectedStickyNote);
    }

    /**
     * Returns the selected sticky note, or null if none.
     */
    public StickyNote getSelectedStickyNote() {
        return selectedStickyNote;
    }

    /**
     * Returns the topmost sticky note of the current model at a position, or null if none.
     *
     * @param x Position x.
     * @param y Position y.
     */
    public StickyNote getStickyNoteAt(int x, int y) {
        return painter.getStickyNoteAt(x, y);
    }

    /**
     * Adds a property change listener to watch changes to this manager.
     *
     * @param listener Listener to notify on changes.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Removes a property change listener.
     *
     * @param listener Listener to notify on changes.
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Adds a property change listener to watch changes to this manager.
     *
     * @param propertyName Property to listen for, or null for all properties.
     * @param listener     Listener to notify on changes.
     */
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }

    /**
     * Removes a property change listener.
     *
     * @param propertyName Property to listen for, or null for all properties.
     * @param listener     Listener to notify on changes.
     */
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
    }

    /**
     * This setting determines if editing a note and leaving it empty will cause it to be
     * automatically removed from the sticky notes model.  The default setting is true, so
     * these items are automatically cleaned up.  If set to false, then empty notes are kept
     * like any other note.
     *
     * @param newValue Desired value for auto remove mode.  If true then empty or null note
     *                 text would auto-remove the sticky note from the model.  If false then
     *                 null or empty string values are accepted like any other string
     *                 values.
     */
    public void setAutoRemoveIfEmpty(boolean newValue) {
        if (autoRemoveIfEmpty != newValue) {
            autoRemoveIfEmpty = newValue;
            propertyChangeSupport.firePropertyChange("autoRemoveIfEmpty", !newValue, newValue);
        }
    }

    /**
     * This setting determines if editing a note and leaving it empty will cause it to be
     * automatically removed from the sticky notes model.
     *
     * @return true if autoRemove is on, otherwise false.  Defaults to true.
     */
    public boolean getAutoRemoveIfEmpty() {
        return autoRemoveIfEmpty;
    }

    /**
     * Returns the current content array.  The array is a clone copy of the active array and
     * can be safely modified.
     *
     * @return A copy of the active content or null, if no document is installed.
     */
    public StickyNote[] getContent() {
        // Returns a copy, so callers cannot reorder the live list that controls paint order.
        return stickyNoteList == null ? null : stickyNoteList.clone();
    }

    /**
     * Returns true if a sticky note is in the model.
     *
     * @param stickyNote StickyNote to check for, or null.
     * @return True if stickyNote is in the model, false if not.
     */
    public boolean contains(StickyNote stickyNote) {
        return stickyNoteList != null && CollectionUtils.contains(stickyNoteList, stickyNote);
    }

    /**
     * Sets the popup menu shown over sticky notes, or null for none.
     */
    public void setPopupMenu(JPopupMenu popup) {
        setPopupMenuObject(popup);
    }

    /**
     * Sets a Factory producing the popup menu shown over sticky notes, or null for none.
     */
    public void setPopupMenu(Factory popupMenuFactory) {
        setPopupMenuObject(popupMenuFactory);
    }

    private void setPopupMenuObject(Object o) {
        if (popupMenuHandler != null) popupMenuHandler.uninstall();
        popupMenuHandler = o != null ? new PopupMenuHandler(o) : null;
        if (popupMenuHandler != null) popupMenuHandler.install();
    }

    final class PopupMenuHandler extends MouseAdapter {
        Object popupMenu;

        PopupMenuHandler(Object popupMenu) {
            this.popupMenu = popupMenu;
        }

        public void mouseReleased(MouseEvent event) {
            if (event.isPopupTrigger()) mousePopupTrigger(event);
        }

        public void mousePressed(MouseEvent event) {
            if (event.isPopupTrigger()) mousePopupTrigger(event);
        }

        /**
         * Only posts a popup if it lands on a sticky note's allocation area.
         */
        void mousePopupTrigger(MouseEvent event) {
            Point position = event.getPoint();
            StickyNote stickyNote = painter.getStickyNoteAt(position.x, position.y);
            // Popups appear only over a note; elsewhere the trigger is left to the text component.
            if (stickyNote != null)
                getPopupMenu().show(painter, position.x, position.y);
        }

        /**
         * Either casts as a JPopupMenu or if it is a Factory, it is invoked and then an error
         * is thrown if it is not a JPopupMenu.  Result of Factory production is replaced
         * in the Object slot.
         */
        JPopupMenu getPopupMenu() {
            if (popupMenu instanceof Factory) {
                // The factory is called once; its product replaces the factory and is reused for
                // every later popup.
                popupMenu = ((Factory) popupMenu).createObject();
                if (!(popupMenu instanceof JPopupMenu)) throw new IllegalStateException("Factory did not produce JPopupMenu instance");
            }
            return (JPopupMenu) popupMenu;
        }

        void install() {
            painter.addMouseListener(PopupMenuHandler.this);
        }

        void uninstall() {
            painter.removeMouseListener(PopupMenuHandler.this);
            // A popup still on screen is hidden, but only when the menu already exists; a factory
            // that was never used has produced nothing to hide.
            if (popupMenu instanceof JPopupMenu) ((JPopupMenu) popupMenu).setVisible(false); // pop it down if on screen
        }
    }

    /**
     * Component which paints linebox allocations for all sticky notes in the current model.
     * The component is translucent and passes all click events to the host that are not
     * directly over a sticky note.
     * <p>
     * The painter depends on painted sticky notes that are of Scrollables or other Components.
     * When a Scrollable is encountered, then it is considered a JTextArea workalike and is
     * rendered using the scrollable area's preferred view size.  When a Component is
     * encountered that is not a Scrollable, it is rendered using its preferred size.
     */
    final class Painter extends Component {
        /**
         * Renders sticky note renderer components without causing revalidation of the
         * sticky note component.
         */
        final CellRendererPane cellRendererPane = new CellRendererPane();

        /**
         * Association of notes to allocation positions.
         */
        final HashMap allocations = new HashMap(17);

        /**
         * Special flag set when we are mutating a stickyNote position.
         */
        boolean isMutating = false;

        /**
         * Paints all sticky notes in the current model within the allocation box of each, but
         * skipping the note with an installed editor.
         * If a note is selected, then it is moved to the beginning of the list of sticky notes
         * and painted last, so it is on top in z-order.  The actual iteration is in reverse
         * mode, so items in front of others paint last.
         */
        public void paint(Graphics g) {
            if (stickyNoteList == null) return;
            // Paints from the end of the list to index 0, so the note at index 0, which is the
            // selection, is drawn last and ends up on top.
            for (int i = stickyNoteList.length - 1; i >= 0; i--) {
                StickyNote stickyNote = stickyNoteList[i];
                // The note under an installed editor is skipped; the editor component covers its
                // area instead.
                if (stickyNote == editedStickyNote) continue; // editor is installed, sticky note will be blanked out
                paint(g, stickyNote);
            }
        }

        /**
         * Overridden to avoid background clearing.
         */
        public void update(Graphics g) {
            paint(g);
        }

        /**
         * Paints a sticky note.  This invokes the renderer request and renders into a CellRendererPane,
         * so the component is never shown.
         */
        void paint(Graphics g, StickyNote stickyNote) {
            Rectangle bounds = painter.getAllocation(stickyNote);
            if (bounds != null) {
                // skip if clip would never show anything
                if (!g.hitClip(bounds.x, bounds.y, bounds.width, bounds.height)) return;
                Component component = renderer.getStickyNoteRendererComponent(textComponent, stickyNote);
                cellRendererPane.paintComponent(g, component, textComponent, bounds.x, bounds.y, bounds.width, bounds.height, true);
            }
        }

        /**
         * Updates position of stickyNote given a position and a bounding rectangle.
         */
        void updateDraggedPosition(StickyNote stickyNote, Rectangle draggedStickyNoteAlloc) {
            // The dragged box's top-left corner picks the new document position. The note snaps
            // back to the view location of that position once the drag ends and the allocation is
            // recomputed.
            int pos = textComponent.viewToModel(draggedStickyNoteAlloc.getLocation());
            // The flag makes changeNotify ignore the property change that setPosition fires.
            // Without it, the note's own update would recurse into updateDraggedPosition.
            isMutating = true;
            stickyNote.setPosition(pos);
            // Clearing the flag right after the call only suppresses events fired synchronously by
            // setPosition; events delivered later still reach changeNotify.
            isMutating = false; // pending events
        }

        /**
         * Returns the cached allocation of a sticky note, computing it from the drag state or
         * from the note's document position if needed, or null if none.
         */
        Rectangle getAllocation(StickyNote stickyNote) {
            // Allocations are computed lazily and cached per note; a null result is never cached,
            // so a note whose position cannot be mapped is retried on every call.
            try {
                Rectangle result = (Rectangle) allocations.get(stickyNote);
                if (result == null) {
                    // prefer drag results to current position from model
                    result = mouseHandler.getDraggedStickyNoteAlloc(stickyNote);
                    if (result != null) {
                        // update dragged position
                        updateDraggedPosition(stickyNote, result);
                    } else {
                        int pos = stickyNote.getPosition();
                        int maxpos = textComponent.getDocument().getLength();
                        // Clamps the stored position into the document, keeping the lookup in
                        // range when text was deleted after the note was placed. For a 5-character
                        // document, a stored position of 9 becomes 4; for an empty document,
                        // maxpos - 1 is -1 and the next line lifts it to 0.
                        if (pos >= maxpos) pos = maxpos - 1; // just in case
                        if (pos < 0) pos = 0;
                        result = textComponent.modelToView(pos);
                        if (result == null) return null; // ignore and exit
                        Component component = renderer.getStickyNoteRendererComponent(textComponent, stickyNote);
                        // Only the location comes from the text view. The size comes from the
                        // renderer component, using the viewport size for a Scrollable so a
                        // text-area renderer is not sized to its full text.
                        result.setSize(component instanceof Scrollable ? ((Scrollable) component).getPreferredScrollableViewportSize() : component.getPreferredSize());
                    }
                    allocations.put(stickyNote, result);
                }
                return result;
            } catch (BadLocationException ignore) {
                return null;
            }
        }

        /**
         * Returns sticky note allocated to the bounds in the document.
         */
        StickyNote getStickyNoteAt(int x, int y) {
            if (stickyNoteList != null)
                for (int i = 0; i < stickyNoteList.length; i++) {
                    StickyNote stickyNote = stickyNoteList[i];
                    Rectangle bounds = getAllocation(stickyNote);
                    // Stops the whole search at the first note without an allocation, so notes
                    // after it in the list are not hit-tested.
                    if (bounds == null) return null;
                    if (bounds.contains(x, y)) return stickyNote;
                }
            return null;
        }

        /**
         * Brackets changes to all of the notes.  This dumps allocations and recomputes them.
         */
        void changeAllNotify() {
            if (isVisible()) {
                // we could have a string of small allocations and one big one.  So repaint
                // both the previous set of allocations and new allocations.
                Collection values = allocations.values();
                // Old allocations are repainted before the cache is cleared, so areas that notes
                // no longer cover are erased as well as the new ones drawn.
                for (Iterator iter = values.iterator(); iter.hasNext(); ) repaint((Rectangle) iter.next());
                allocations.clear();
                if (stickyNoteList != null)
                    for (int i = 0; i < stickyNoteList.length; i++) {
                        Rectangle bounds = getAllocation(stickyNoteList[i]);
                        if (bounds != null) repaint(bounds);
                    }
            } else
                allocations.clear(); // (this is a lot faster if invisible)
        }

        /**
         * Notifies a remove of a note.
         */
        void removeNotify(StickyNote stickyNote) {
            Rectangle bounds = (Rectangle) allocations.remove(stickyNote);
            if (bounds != null && isVisible()) repaint(bounds);
        }

        /**
         * Notifies an add of a note.
         */
        void addNotify(StickyNote stickyNote) {
            if (isVisible()) {
                Rectangle bounds = getAllocation(stickyNote);
                if (bounds != null) repaint(bounds);
            }
        }

        /**
         * Notifies a change to a note - repaints the old location and the new location.
         */
        void changeNotify(StickyNote stickyNote) {
            // Events caused by updateDraggedPosition are ignored; see the isMutating flag.
            if (isMutating) return;
            Rectangle lastBounds = (Rectangle) allocations.get(stickyNote);
            if (lastBounds == null) {
                // don't repaint if invisible and no allocation because alloc will repaint ok
                if (isVisible() && getAllocation(stickyNote) != null) repaint();
            } else {
                Rectangle currentBounds = mouseHandler.getDraggedStickyNoteAlloc(stickyNote);
                if (currentBounds != null)
                    updateDraggedPosition(stickyNote, currentBounds); // update dragged position
                else {
                    // not dragged: keep the location and take the size from the renderer
                    Component component = renderer.getStickyNoteRendererComponent(textComponent, stickyNote);
                    Dimension size = component instanceof Scrollable ? ((Scrollable) component).getPreferredScrollableViewportSize() : component.getPreferredSize();
                    // Keeps the cached location and refreshes only the size, so a text or color
                    // change does not move a note.
                    currentBounds = new Rectangle(lastBounds.x, lastBounds.y, size.width, size.height);
                }
                allocations.put(stickyNote, currentBounds);
                if (isVisible()) {
                    repaint(lastBounds);
                    if (currentBounds != null) repaint(currentBounds);
                }
            }
        }

        /**
         * Repaints a note without changing the allocation - can only be used if you want
         * to ignore layout changes.
         */
        void repaint(StickyNote stickyNote) {
            Rectangle r = (Rectangle) allocations.get(stickyNote);
            if (r != null && isVisible()) repaint(r);
        }

        /**
         * Repaints bounds.
         */
        void repaint(Rectangle r) {
            repaint(r.x, r.y, r.width, r.height);
        }

        /**
         * Returns true if point inside an allocation box.
         */
        public boolean contains(Point p) {
            return contains(p.x, p.y);
        }

        /**
         * Returns true if point inside an allocation box.
         */
        public boolean contains(int x, int y) {
            // Mouse hits count only over a note, so clicks elsewhere fall through to the text
            // component underneath even though the painter covers the whole text component.
            return getStickyNoteAt(x, y) != null;
        }

        /**
         * Returns false - the painter is never opaque.
         */
        public boolean isOpaque() {
            return false;
        }

        /**
         * Returns false - we are not focus traversable.
         */
        public boolean isFocusTraversable() {
            return false;
        }

        /**
         * Invalidation ignored.
         */
        public void invalidate() {
        }

        /**
         * Validation ignored.
         */
        public void validate() {
        }
    }

    /**
     * Editor handler.  On stop, stores the edited text; on cancel, keeps the note's text.
     * In both cases the note is removed if its resulting text is empty and auto removal is on.
     */
    final class EditorHandler implements CellEditorListener {
        public void editingCanceled(ChangeEvent ev) {
            if (installedEditorComponent != null) {
                // On cancel, the note's stored text decides auto removal; the editor's value is
                // discarded.
                String value = editedStickyNote.getText();
                if (autoRemoveIfEmpty && (value == null || value.length() == 0))
                    stickyNotes.remove(textComponent.getDocument(), editedStickyNote);
                // Removing the note fires stickyNoteRemoved before the editor is uninstalled;
                // uninstallEditor still works because it only uses its own fields.
                uninstallEditor();
            }
        }

        public void editingStopped(ChangeEvent ev) {
            if (installedEditorComponent != null) {
                // On stop, the editor's value is stored, or the note is removed when auto removal
                // is on and the value is null or empty.
                String value = editor.getEditorValue();
                if (autoRemoveIfEmpty && (value == null || value.length() == 0))
                    stickyNotes.remove(textComponent.getDocument(), editedStickyNote);
                else
                    editedStickyNote.setText(value);
                uninstallEditor();
            }
        }
    }

    /**
     * Handles changes to sticky notes.
     * Note, this code must be robust with regard to processing sticky notes that are not
     * in our model, since changes may come out of order.
     */
    final class StickyNoteDataHandler implements StickyNotesListener, PropertyChangeListener {
        public void contentChanged(StickyNotesEvent ev) {
            if (textComponent == null) return;
            // remove any current selection
            if (selectedStickyNote == ev.getStickyNote()) setSelectedStickyNote(null);
            Document document = textComponent.getDocument();
            if (document == ev.getDocument()) {
                StickyNote[] lastStickyNoteList = stickyNoteList;
                // Listeners are detached from every old note before the new list is attached, so a
                // note present in both lists ends with exactly one listener.
                if (stickyNoteList != null) {
                    // always remove, so no duplicates
                    for (int i = 0; i < stickyNoteList.length; i++) stickyNoteList[i].removePropertyChangeListener(StickyNoteDataHandler.this);
                }
                // The model's array becomes the live list, which setSelectedStickyNote later
                // reorders in place.
                stickyNoteList = stickyNotes.getAll(document);
                if (stickyNoteList != null) for (int i = 0; i < stickyNoteList.length; i++) {
                    stickyNoteList[i].addPropertyChangeListener(StickyNoteDataHandler.this);
                }
                painter.changeAllNotify();
                propertyChangeSupport.firePropertyChange("content", lastStickyNoteList, stickyNoteList);
            }
        }

        public void stickyNoteAdded(StickyNotesEvent ev) {
            if (textComponent == null) return;
            Document document = textComponent.getDocument();
            if (document == ev.getDocument()) {
                StickyNote[] lastStickyNoteList = stickyNoteList;
                stickyNoteList = stickyNotes.getAll(document);
                StickyNote stickyNote = ev.getStickyNote();
                // Only the added note gets a listener; the notes already in the list keep theirs.
                stickyNote.addPropertyChangeListener(StickyNoteDataHandler.this);
                painter.addNotify(stickyNote);
                propertyChangeSupport.firePropertyChange("content", lastStickyNoteList, stickyNoteList);
            }
        }

        public void stickyNoteRemoved(StickyNotesEvent ev) {
            if (textComponent == null) return;
            // remove any current selection
            if (selectedStickyNote == ev.getStickyNote()) setSelectedStickyNote(null);
            Document document = textComponent.getDocument();
            if (document == ev.getDocument()) {
                StickyNote[] lastStickyNoteList = stickyNoteList;
                stickyNoteList = stickyNotes.getAll(document);
                StickyNote stickyNote = ev.getStickyNote();
                stickyNote.removePropertyChangeListener(StickyNoteDataHandler.this);
                painter.removeNotify(stickyNote);
                propertyChangeSupport.firePropertyChange("content", lastStickyNoteList, stickyNoteList);
            }
        }

        public void propertyChange(PropertyChangeEvent ev) {
            // The same listener serves notes and the text component's "document" property, so the
            // event source decides which path runs.
            if (ev.getSource() instanceof StickyNote)
                stickyNoteChange(ev);
            else
                documentChange();
        }

        /**
         * Informs painter that a sticky note has changed, assuming it is in the model.
         */
        void stickyNoteChange(PropertyChangeEvent ev) {
            StickyNote stickyNote = (StickyNote) ev.getSource();
            // Changes from notes outside the current list are dropped, since events may arrive
            // after a note was removed.
            if (contains(stickyNote)) painter.changeNotify(stickyNote);
        }

        /**
         * Document or sticky notes model changed - reloads the notes of the current document
         * and moves the note listeners to them.
         */
        void documentChange() {
            // Any editing session is cancelled first, because its note may not be part of the new
            // list.
            if (editor != null) editor.cancelEditing();
            StickyNote[] lastStickyNoteList = stickyNoteList;
            if (stickyNoteList != null) {
                // always remove, so no duplicates
                for (int i = 0; i < stickyNoteList.length; i++) stickyNoteList[i].removePropertyChangeListener(StickyNoteDataHandler.this);
            }
            // Once uninstalled, the list becomes null, which makes contains false and painting a
            // no-op.
            stickyNoteList = textComponent != null ? stickyNotes.getAll(textComponent.getDocument()) : null;
            if (stickyNoteList != null) for (int i = 0; i < stickyNoteList.length; i++)
                stickyNoteList[i].addPropertyChangeListener(StickyNoteDataHandler.this);
            painter.changeAllNotify();
            propertyChangeSupport.firePropertyChange("content", lastStickyNoteList, stickyNoteList);
        }

        void install(JTextComponent textComponent) {
            textComponent.addPropertyChangeListener("document", StickyNoteDataHandler.this);
            documentChange();
        }

        void uninstall(JTextComponent textComponent) {
            textComponent.removePropertyChangeListener("document", StickyNoteDataHandler.this);
        }
    }

    /**
     * Handles dragging of sticky notes.
     */
    final class MouseHandler implements MouseListener, MouseMotionListener {
        StickyNote draggableStickyNote;
        Point dragOrigin;
        Rectangle draggedStickyNoteOrigin, draggedStickyNoteAlloc;

        public void mouseClicked(MouseEvent ev) {
        }

        public void mousePressed(MouseEvent ev) {
            StickyNote stickyNote = painter.getStickyNoteAt(ev.getX(), ev.getY());
            if (stickyNote != null) {
                setSelectedStickyNote(stickyNote);
                // Only a single left press arms a drag. The press still selects the note before
                // that check, so any button selects.
                if (ev.getClickCount() == 1)
                    if (SwingUtilities.isLeftMouseButton(ev)) {
                        draggableStickyNote = stickyNote;
                        dragOrigin = ev.getPoint();
                    }
            }
        }

        public void mouseEntered(MouseEvent ev) {
        }

        public void mouseExited(MouseEvent ev) {
        }

        public void mouseReleased(MouseEvent ev) {
            // A completed drag ends without editing; a plain click on a visible note starts
            // editing it.
            if (draggedStickyNoteOrigin != null) {
                draggableStickyNote = null;
                draggedStickyNoteOrigin = draggedStickyNoteAlloc = null;
            } else if (isVisible()) {
                draggableStickyNote = null; // pop them off
                if (ev.getClickCount() == 1)
                    if (SwingUtilities.isLeftMouseButton(ev)) {
                        StickyNote stickyNote = painter.getStickyNoteAt(ev.getX(), ev.getY());
                        if (stickyNote != null) editStickyNote(stickyNote);
                    }
            }
        }

        public void mouseMoved(MouseEvent ev) {
        }

        public void mouseDragged(MouseEvent ev) {
            if (draggableStickyNote != null) {
                Point p = ev.getPoint();

                // ignore unless we start an authentic move drag
                if (draggedStickyNoteOrigin == null) {
                    // Movement under 10 pixels from the press point is treated as jitter, so a
                    // click does not nudge the note.
                    if (p.distance(dragOrigin) < 10) return; // ignore
                    // The origin is the allocation at drag start. Each later box is that origin
                    // offset by the mouse delta; for example, origin (100,40) with the mouse moved
                    // from (110,50) to (130,65) gives a box at (120,55) of the same size.
                    draggedStickyNoteOrigin = painter.getAllocation(draggableStickyNote);
                }

                // drag new
                draggedStickyNoteAlloc = new Rectangle(draggedStickyNoteOrigin.x + p.x - dragOrigin.x, draggedStickyNoteOrigin.y + p.y - dragOrigin.y, draggedStickyNoteOrigin.width, draggedStickyNoteOrigin.height);
                painter.changeNotify(draggableStickyNote);
            }
        }

        Rectangle getDraggedStickyNoteAlloc(StickyNote stickyNote) {
            // Returns a box only for the note being dragged, and only once the drag threshold has
            // been passed.
            return draggedStickyNoteOrigin != null && stickyNote == draggableStickyNote ? draggedStickyNoteAlloc : null;
        }

        void install() {
            painter.addMouseListener(MouseHandler.this);
            painter.addMouseMotionListener(MouseHandler.this);
        }
    }

    /**
     * Handles changes in the text component's children and size.
     * Ensures that painter is attached on top.
     */
    final class ContainerHandler implements Runnable, ComponentListener, ContainerListener {
        public void run() {
            if (textComponent != null)
                if (textComponent.getComponentCount() == 0 || (textComponent.getComponent(0) != painter && textComponent.getComponent(0) != installedEditorComponent))
                    installPainter(textComponent);
        }

        public void componentAdded(ContainerEvent ev) {
            // Deferred because installPainter itself removes and adds the painter, which fires
            // these same events. Running it inline would re-enter during the container change;
            // when run later, the index check in run makes the re-run a no-op.
            PendingTasks.invokeLater(ContainerHandler.this); // reinstall after adds
        }

        public void componentRemoved(ContainerEvent ev) {
            PendingTasks.invokeLater(ContainerHandler.this); // reinstall after removes
        }

        public void componentHidden(ComponentEvent ev) {
        }

        public void componentMoved(ComponentEvent ev) {
        }

        public void componentShown(ComponentEvent ev) {
        }

        public void componentResized(ComponentEvent ev) {
            // The painter always spans the whole text component, so its coordinates match the text
            // view.
            painter.setBounds(0, 0, textComponent.getWidth(), textComponent.getHeight());
        }

        void install(JTextComponent textComponent) {
            installPainter(textComponent);
            painter.setBounds(0, 0, textComponent.getWidth(), textComponent.getHeight());
            textComponent.addContainerListener(ContainerHandler.this);
            textComponent.addComponentListener(ContainerHandler.this);
        }

        void uninstall(JTextComponent textComponent) {
            textComponent.removeContainerListener(ContainerHandler.this);
            textComponent.removeComponentListener(ContainerHandler.this);
            uninstallPainter(textComponent);
        }

        void installPainter(JTextComponent textComponent) {
            // put the painter on top of the other children
            textComponent.remove(painter);
            textComponent.add(painter, 0);
            painter.setBounds(0, 0, textComponent.getWidth(), textComponent.getHeight());
            // A new size or host invalidates the cached allocations, so they are all dropped and
            // recomputed.
            painter.changeAllNotify();
        }

        void uninstallPainter(JTextComponent textComponent) {
            textComponent.remove(painter);
            // Repaints the whole component to erase notes that are no longer drawn.
            textComponent.repaint();
        }
    }
}
