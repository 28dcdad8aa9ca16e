/*
 * Lets a subclass keep a painter in step with a RichTextEditor's text component. Document edits,
 * component resizes, line-height changes, container child changes and ancestor moves are turned
 * into calls to updatePainter. Some of these calls run at once; others are deferred through a
 * Timeout. install wires the document, component and line-height listeners, then installs the
 * painter and requests a first update. uninstall stops the timer before removing the painter and
 * unwiring in the same pairs. Change listeners registered here are only notified when a subclass
 * calls fireStateChanged.
 */
package torn.editor.marker;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import torn.editor.RichTextEditor;
import torn.editor.common.PendingTasks;
import torn.editor.common.TextComponentDocumentHandler;
import torn.editor.features.LineHeights;
import torn.editor.features.LineHeightsChangeEvent;
import torn.editor.features.LineHeightsChangeListener;
import torn.gui.EventDispatchers;
import torn.util.ListenerList;
import torn.util.Timeout;

/**
 * Base class for features installed on a RichTextEditor. Subclasses provide
 * a painter, which is installed with the feature and updated (lazily, after a
 * configurable delay) when the document, the component size or the line
 * heights change.
 */
public abstract class RichTextEditorFeature
{

    /**
     * Initial Timeout delay in milliseconds; setDelayMillis replaces it, and a value of 0 makes
     * runLazyUpdate update synchronously.
     */
    private static final int DEFAULT_DELAY = 50;

    protected RichTextEditor editor;

    private LineHeights lineHeights;

    /**
     * A BadLocationException thrown during a timed update is dropped, so the painter stays stale
     * until the next event schedules another update.
     */
    private final Timeout lazyUpdater = new Timeout(DEFAULT_DELAY, new Runnable()
    {
        public void run() {
            try {
                updatePainter();
            }
            catch (BadLocationException ex) {
                // ignored
            }
        }
    });

    /**
     * Does nothing while not installed. With a zero delay it updates immediately, and on
     * BadLocationException it falls back to the timer for one more attempt. Any failure of that
     * attempt is swallowed by the timed runnable.
     */
    protected void runLazyUpdate() {
        if (editor == null)
            return;
        if (lazyUpdater.getMilliseconds() == 0) {
            try {
                updatePainter();
            }
            catch (BadLocationException ex) {
                lazyUpdater.start();
            }
        }
        else
            lazyUpdater.start();
    }

    /**
     * Used by callbacks that cannot propagate the checked exception. It does not check whether the
     * feature is installed and never reschedules after a failure.
     */
    private void updatePainterNoException() {
        try {
            updatePainter();
        }
        catch (BadLocationException ex) {
            // do not throw exception
        }
    }

    /**
     * Insert, remove and attribute changes go through runLazyUpdate and honour the delay.
     * documentChanged updates synchronously instead.
     */
    private final TextComponentDocumentHandler documentHandler = new TextComponentDocumentHandler()
    {
        public void insertUpdate(DocumentEvent e) {
            runLazyUpdate();
        }

        public void removeUpdate(DocumentEvent e) {
            runLazyUpdate();
        }

        public void changedUpdate(DocumentEvent e) {
            runLazyUpdate();
        }

        public void documentChanged() {
            updatePainterNoException();
        }

    };

    private final ComponentHandler componentHandler = new ComponentHandler();

    /**
     * Only linesChanged reacts, and it starts the timer directly, bypassing runLazyUpdate's
     * zero-delay path and its installed check. Inserted and removed lines are left to the document
     * events.
     */
    LineHeightsChangeListener lineHeightsChangeHandler =
        new LineHeightsChangeListener()
        {

            public void linesChanged(LineHeightsChangeEvent e) {
                lazyUpdater.start();
            }

            public void linesInserted(LineHeightsChangeEvent e) { }

            public void linesRemoved(LineHeightsChangeEvent e) { }
    	};

    /**
     * Holds the ChangeListeners passed to addChangeListener; nothing in this class fires them on
     * its own.
     */
    private final ListenerList listenerList = new ListenerList();

    /**
     * Installs this feature on the editor's text component and installs its
     * painter.
     */
    public void install(RichTextEditor editor) {
        if (editor == null) {
            throw new IllegalArgumentException("Null component to install to");
        }
        if (this.editor != null) {
            throw new IllegalArgumentException(
                "Already installed to : " + this.editor);
        }
        // Assigned before any listener is added, so runLazyUpdate's null check passes for events
        // arriving during installation.
        this.editor = editor;
        lineHeights = LineHeights.getLineHeightsForComponent(
            editor.getTextComponent());
        documentHandler.install(editor.getTextComponent());
        componentHandler.install(editor.getTextComponent());
        lineHeights.addLineHeightsChangeListener(lineHeightsChangeHandler);
        // The painter exists before the first update is requested, so updatePainter has something
        // to act on.
        installPainter();
        runLazyUpdate();
    }

    public void uninstall(RichTextEditor editor) {
        if (editor == null)
            throw new IllegalArgumentException(
                "Null component to uninstall from");
        if (editor != this.editor)
            throw new IllegalArgumentException(
                "Bad component to uninstall from");

        // Stopped first so a queued update cannot run after the painter has been removed.
        lazyUpdater.stop();
        uninstallPainter();
        documentHandler.uninstall(editor.getTextComponent());
        componentHandler.uninstall(editor.getTextComponent());
        lineHeights.removeLineHeightsChangeListener(lineHeightsChangeHandler);
        lineHeights = null;
        this.editor = null;
    }

    protected abstract void installPainter();

    protected abstract void uninstallPainter();

    /**
     * Stopping the timer here means an update reached by any path cancels one still queued. An
     * override keeps this only by calling super.
     */
    protected void updatePainter() throws BadLocationException {
        lazyUpdater.stop();
    }

    public RichTextEditor getEditor() {
        return this.editor;
    }

    /**
     * The current delay in milliseconds, between the last user interaction and
     * the time that the painter update will be done.
     */
    public int getDelayMillis() {
        return lazyUpdater.getMilliseconds();
    }

    /**
     * Sets a delay in milliseconds (between the last user interaction and the
     * time that the painter update will be done).
     */
    public void setDelayMillis(int milliseconds) {
        lazyUpdater.setMilliseconds(milliseconds);
    }

    /**
     * Adds a listener for the change event to this feature.
     */
    public void addChangeListener(ChangeListener l) {
        listenerList.add(l);
    }

    /**
     * Removes a listener for the change event from this feature.
     */
    public void removeChangeListener(ChangeListener l) {
        listenerList.remove(l);
    }

    protected void fireStateChanged() {
        if (!listenerList.isEmpty()) {
            listenerList.dispatchEvent(
                EventDispatchers.changeEventDispatcher, new ChangeEvent(this));
        }
    }

    /**
     * Resizes take the delayed path and ancestor moves update immediately. Changes to the text
     * component's children schedule run through PendingTasks, so the painter is reinstalled after
     * the container event has been delivered.
     */
    final class ComponentHandler extends Object
        implements Runnable, ComponentListener, ContainerListener,
        AncestorListener {

        public void componentResized(ComponentEvent e) {
            RichTextEditorFeature.this.runLazyUpdate();
        }

        public void componentHidden(ComponentEvent e) { }

        public void componentMoved(ComponentEvent e) { }

        public void componentShown(ComponentEvent e) { }

        public void componentRemoved(ContainerEvent e) {
            PendingTasks.invokeLater(this);
        }

        public void componentAdded(ContainerEvent e) {
            PendingTasks.invokeLater(this);
        }

        public void ancestorAdded(AncestorEvent event) { }

        public void ancestorRemoved(AncestorEvent event) { }

        public void ancestorMoved(AncestorEvent event) {
            RichTextEditorFeature.this.updatePainterNoException();
        }

        /**
         * Reinstalls the painter; scheduled when children of the text
         * component change.
         */
        public void run() {
            // Calls installPainter unconditionally, whatever child was added or removed, so it is
            // up to the subclass's installPainter how it handles a repeated call.
            RichTextEditorFeature.this.installPainter();
        }

        /**
         * No caret listener is registered, so caret movement alone never updates the painter.
         */
        void install(JTextComponent component) {
            component.addComponentListener(this);
            component.addContainerListener(this);
            component.addAncestorListener(this);
        }

        void uninstall(JTextComponent component) {
            component.removeComponentListener(this);
            component.removeContainerListener(this);
            component.removeAncestorListener(this);
        }

    }

}
