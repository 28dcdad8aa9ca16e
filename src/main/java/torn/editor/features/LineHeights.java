package torn.editor.features;

import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.WeakHashMap;

import javax.swing.SizeSequence;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;

import torn.editor.common.PendingTasks;
import torn.editor.common.TextComponentDocumentHandler;
import torn.util.ListenerList;

/**
 * LineHeights is a model that provides access to line height
 * information of a JTextComponent.
 *
 */
public class LineHeights {

    private final JTextComponent textComponent;

    protected ListenerList listenerList = new ListenerList();

    /**
     * Value of -1 indicates that common line height is undefined.
     */
    private int commonLineHeight = -1;

    /**
     * Heights of all lines when they are not all the same.
     * Is null if all lines have the same height or nothing is computed.
     */
    private SizeSequence divergeLineHeights = null;

    /** Number of lines */
    private int lineCount;

    private final ChangeHandler changeHandler = new ChangeHandler();

    private final DocumentHandler documentHandler = new DocumentHandler();

    private final ComponentHandler componentHandler = new ComponentHandler();

    private static final WeakHashMap lineHeightsInstanceCache = new WeakHashMap();

    protected LineHeights(JTextComponent textComponent) {
        this.textComponent = textComponent;
        this.documentHandler.install(textComponent);
        textComponent.addPropertyChangeListener(componentHandler);
        textComponent.addComponentListener(componentHandler);
    }

    public JTextComponent getTextComponent() {
        return textComponent;
    }

    public void notifyViewChanged(int start, int end) {

        if(areLineHeightsComputed()) {
            Element root = textComponent.getDocument().getDefaultRootElement();
            int firstLine = root.getElementIndex(start);
            // end is exclusive; an end at the first offset of a line must not pull that line into
            // the range.
            int lastLine = root.getElementIndex(end-1); // end can point to start of a line
            changeHandler.linesUpdated(firstLine, lastLine - firstLine + 1);
        }
    }

    /**
     * Update line heights of changed lines.
     * Compares old height values with new ones.
     * Sends lines changed notifications when heights change
     */
    private void updateLines(int firstLine, int lineCount) {

        readLock();
        try {

            View rootView = getRootView();
            View lines = rootView.getView(0);
            Shape allocation = rootView.getChildAllocation(0, getRootViewBounds());

            // The cached lineCount is kept in step with the document's root element count, so it
            // must match the view's child count here.
            assert (this.lineCount == lines.getViewCount());

            int endLine = firstLine + lineCount;
            int i = firstLine;
            if (divergeLineHeights == null) {
                // All lines have same size
                for (; i < endLine; ++i) {
                    // Compute line height
                    int height = getChildHeight(lines, i, allocation);
                    if (commonLineHeight != height) {
                        // Line of different height discovered
                        divergeLineHeights = new SizeSequence(this.lineCount, commonLineHeight);
                        divergeLineHeights.setSize(i, height);
                        // A value of -1 together with a non-null sequence still counts as
                        // computed, because areLineHeightsComputed checks both fields.
                        commonLineHeight = -1; // reset
                        break;
                    }
                }
                
            }
            else {
                for (; i < endLine; ++i) {
                    // Compute line height
                    int height = getChildHeight(lines, i, allocation);
                    if (divergeLineHeights.getSize(i) != height) {
                        divergeLineHeights.setSize(i, height);
                        break;
                    }
                }
            }

            // The first line whose height differs from the stored value; if none differ it equals
            // endLine and no event is fired.
            int firstChangedLine = i;
            ++i;
            // Lines after the first changed one are stored unconditionally, which needs the
            // per-line sequence.
            assert (i >= endLine || divergeLineHeights != null);

            for (; i < endLine; ++i) {
                // Compute line height
                int height = getChildHeight(lines, i, allocation);
                divergeLineHeights.setSize(i, height); // store new height
            }

            if (firstChangedLine < endLine) {
                // Height of some line has changed
                LineHeightsChangeEvent evt = new LineHeightsChangeEvent(
                        this, LineHeightsChangeEvent.LINES_CHANGED,
                        firstChangedLine, endLine
                );
                fireLineHeightsChange(evt);
            }
            
        }
        catch(BadLocationException ble) {
            throw new InternalError(); // could not happen
        }
        finally {
            readUnlock();
        }
    }

    /**
     * Compute heights of all lines.
     */
    private void calculateLineHeights() {

        readLock();
        try {

            View rootView = getRootView();
            View lines = rootView.getView(0);
            Shape allocation = rootView.getChildAllocation(0, getRootViewBounds());

            this.lineCount = lines.getViewCount();

            if (lineCount > 0) {
                commonLineHeight = getChildHeight(lines, 0, allocation);

                // Check whether all visual lines have the same height.
                // In such case the common height will be remembered
                // and later used for computation

                int i = 1;
                for (; i < lineCount; ++i) {
                    // Compute line height
                    int height = getChildHeight(lines, i, allocation);
                    if (commonLineHeight != height) {
                        // Line of different height discovered
                        divergeLineHeights = new SizeSequence(this.lineCount, commonLineHeight);
                        divergeLineHeights.setSize(i, height);
                        // The sequence is only created on the first mismatch, so every earlier
                        // line already holds commonLineHeight; e.g. heights 14,14,18 give a
                        // sequence of 14s with index 2 set to 18.
                        commonLineHeight = -1; // reset
                        // Skip the line just stored so the following loop starts at the next
                        // unmeasured line.
                        ++i;
                        break;
                    }
                }
                // Past the break point the sequence must exist, because reaching it means a
                // mismatch was found.
                assert (i >= lineCount || divergeLineHeights != null);
                for (; i < lineCount; ++i) {
                    // Compute line height
                    int height = getChildHeight(lines, i, allocation);
                    divergeLineHeights.setSize(i, height); // store new height
                }
            }
            changeHandler.notifyLineHeightsRecomputed();
        }
        catch(BadLocationException ble) {
            throw new InternalError(); // could not happen
        }
        finally {
            readUnlock();
        }
    }

    /**
     * Total pixel height
     */
    public int getTotalHeight() {
        if (!areLineHeightsComputed()) {
            calculateLineHeights();
        }
        // The end of the last line gives the total; with the common height, e.g. 14 pixels times
        // 10 lines gives 140.
        return (divergeLineHeights != null)
                ? (divergeLineHeights.getPosition(lineCount - 1) + divergeLineHeights.getSize(lineCount - 1))
                : commonLineHeight * lineCount;
    }

    /**
     * Height of concrete line.
     */
    public int getLineHeight(int lineIndex) {
        if (!areLineHeightsComputed()) {
            calculateLineHeights();
        }
        return (divergeLineHeights != null)
                ? divergeLineHeights.getSize(lineIndex)
                : commonLineHeight;
    }

    /**
     * Pixel position of line start
     */
    public int getLineStartPosition(int lineIndex) {
        if (lineIndex < 0) {
            throw new IllegalArgumentException("Invalid line");
        }
        if (!areLineHeightsComputed()) {
            calculateLineHeights();
        }
        return (divergeLineHeights != null)
                ? divergeLineHeights.getPosition(lineIndex)
                : commonLineHeight * lineIndex;
    }

    /**
     * Pixel position of line end
     */
    public int getLineEndPosition(int index) {
        if (index < 0) {
            throw new IllegalArgumentException("Invalid line");
        }
        if (!areLineHeightsComputed()) {
            calculateLineHeights();
        }
        return (divergeLineHeights != null)
                ? divergeLineHeights.getPosition(index) + divergeLineHeights.getSize(index)
                : commonLineHeight * (index + 1);
    }

    /**
     * Retrieve line index that is at given vertical position of pixel space.
     * <br>
     * Within the document:
     * <pre>
     * getLineStartPosition(index) <= pixelPosition && pixelPosition < getLineEndPosition(index)
     * </pre>
     *
     * @return line index (or lineCount - 1 if beyond document).
     */
    public int getLineIndexAtPosition(int pixelPosition) {
        if (!areLineHeightsComputed()) {
            calculateLineHeights();
        }
        if (divergeLineHeights != null) {
            // Precomputed height data for each line
            return Math.min(divergeLineHeights.getIndex(pixelPosition), lineCount - 1);
        }
        else { // All lines have same height
            assert (commonLineHeight >= 0);
            // With zero-height lines every position maps to the last line, and the check avoids
            // dividing by zero.
            if (commonLineHeight == 0) {
                return lineCount - 1;
            }
            else { // common line height positive
                // For example position 30 with height 14 maps to line 2; the result is then
                // clamped to 0 and lineCount - 1.
                int retValue = pixelPosition / commonLineHeight;
                if (retValue < 0) {
                    retValue = 0; // If position < 0 then return zero
                }
                else if (retValue >= lineCount) {
                    retValue = lineCount - 1;
                }
                return retValue;
            }
        }
    }

    /**
     * Get total number of lines.
     */
    public int getLineCount() {
        return lineCount;
    }

    /**
     * Add a line-height-change-listener.
     * It is notified when some line sizes change and methods of this class
     * must be called again to get new information.
     */
    public void addLineHeightsChangeListener(LineHeightsChangeListener l) {
        listenerList.add(l);
    }

    /**
     * Remove a line-height-change-listener.
     */
    public void removeLineHeightsChangeListener(LineHeightsChangeListener l) {
        listenerList.remove(l);
    }

    /**
     * Fire a change in line heights.
     */
    protected void fireLineHeightsChange(LineHeightsChangeEvent evt) {
        listenerList.dispatchEvent(LineHeightsChangeEvent.DISPATCHER, evt);
    }

    /**
     * Get a LineHeights associated with the given text component.
     */
    public static LineHeights getLineHeightsForComponent(JTextComponent component) {
        // The map holds its components weakly, so an entry can be dropped once its text component
        // is no longer referenced elsewhere.
        WeakReference ref = (WeakReference)lineHeightsInstanceCache.get(component);
        LineHeights lh = (ref != null) ? (LineHeights)ref.get() : null;
        if (lh == null) { // none cached yet
            lh = new LineHeights(component);
            lineHeightsInstanceCache.put(component, new WeakReference(lh));
        }
        return lh;
    }

    /**
     * Check whether line heights are precomputed or not.
     * If not they will be recalculated at first access to their heights.
     */
    private boolean areLineHeightsComputed() {
        // Heights count as computed when either the common height is set or the per-line sequence
        // exists.
        return (commonLineHeight != -1) || (divergeLineHeights != null);
    }

    /**
     * Clear calculated line height data.
     */
    private void clearComputedLineHeights() {
        divergeLineHeights = null;
        commonLineHeight = -1;
    }

    
    /**
     * Height of the allocation of the given child view.
     */
    private static int getChildHeight(View lines, int lineIndex, Shape allocation)
            throws BadLocationException
    {
        assert (lineIndex < lines.getViewCount() && lineIndex >= 0);

        Shape lineShape = lines.getChildAllocation(lineIndex, allocation);
        Rectangle bounds = (lineShape instanceof Rectangle)
                ? (Rectangle)lineShape
                : lineShape.getBounds();
        return (int)bounds.getHeight();
    }

    /**
     * Get the bounds of the root view
     */
    private Rectangle getRootViewBounds() {
        Rectangle retValue = textComponent.getBounds();
        // An unshown or zero-size component yields an empty rectangle, and child allocations are
        // then measured against zero bounds.
        if (retValue.width > 0 && retValue.height > 0) {
            // Something displayed, do proper allocation -> non-zero start coordinates
            retValue.y = 0;
            retValue.x = 0;
            Insets insets = textComponent.getInsets();
            retValue.x += insets.left;
            retValue.y += insets.top;
            retValue.width -= (insets.left+insets.right);
            retValue.height -= (insets.top+insets.bottom);
        }
        else { // nothing to display
            retValue = new Rectangle(0, 0, 0, 0);
        }
        return retValue;
    }

    private void readLock() {
        Document doc = textComponent.getDocument();
        if (doc instanceof AbstractDocument) {
            ((AbstractDocument)doc).readLock();
        }
    }

    private void readUnlock() {
        Document doc = textComponent.getDocument();
        if (doc instanceof AbstractDocument) {
            ((AbstractDocument)doc).readUnlock();
        }
    }

    private View getRootView() throws BadLocationException {
        // modelToView is called first so the UI lays out its views before the root view is read;
        // the result itself is not used.
        textComponent.getUI().modelToView(textComponent, 0);
        return textComponent.getUI().getRootView(textComponent);
    }

    class ComponentHandler implements ComponentListener, PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent evt) {
            if ("lineWrap".equals(evt.getPropertyName())) {
                changeHandler.updateAll();
            }
        }

        public void componentHidden(ComponentEvent e) {
        }

        public void componentMoved(ComponentEvent e) {
        }

        public void componentShown(ComponentEvent e) {
        }

        public void componentResized(ComponentEvent e) {
            // A resize only changes heights when lines wrap, since wrapped lines depend on the
            // component width.
            if (Boolean.TRUE.equals(textComponent.getClientProperty("lineWrap")))
                changeHandler.updateAll();
        }
    }

    /**
     * Listen to changes in document
     */
    class DocumentHandler extends TextComponentDocumentHandler {

        public void insertUpdate(DocumentEvent evt) {
            insertRemoveUpdate(evt);
        }

        public void removeUpdate(DocumentEvent evt) {
            insertRemoveUpdate(evt);
        }

        void insertRemoveUpdate(DocumentEvent evt) {
            // lineCount is updated even when no heights are cached, so getLineCount stays current.
            lineCount = textComponent.getDocument().getDefaultRootElement().getElementCount();
            if (areLineHeightsComputed()) { // line heights already computed
                Element root = textComponent.getDocument().getDefaultRootElement();
                root.getElementCount();
                int offset = evt.getOffset();
                evt.getChange(root);
                DocumentEvent.ElementChange lineSplit = evt.getChange(root);
                if (lineSplit != null) {
                    Element[] removedElements = lineSplit.getChildrenRemoved();
                    Element[] addedElements = lineSplit.getChildrenAdded();
                    // Equal counts mean the same lines were replaced, so their heights are only
                    // re-measured.
                    if (removedElements.length == addedElements.length) { // no line was added or removed (paragraphs defined by lines)
                        changeHandler.linesUpdated(lineSplit.getIndex(), removedElements.length);
                    }
                    else if (addedElements.length > removedElements.length) { // more lines added than removed
                        // Replaced lines are re-measured and the surplus is added after them; the
                        // less-lines branch below removes the surplus the same way.
                        changeHandler.linesUpdated(lineSplit.getIndex(), removedElements.length);
                        changeHandler.linesInserted(lineSplit.getIndex() + removedElements.length,
                                    addedElements.length - removedElements.length);
                    }
                    else { // less lines added than removed
                        changeHandler.linesUpdated(lineSplit.getIndex(), addedElements.length);
                        changeHandler.linesRemoved(lineSplit.getIndex() + addedElements.length,
                                    removedElements.length - addedElements.length);
                    }
                }
                else {
                    // Without an element change the edit stayed inside one line, so only that line
                    // is re-measured.
                    changeHandler.linesUpdated(root.getElementIndex(offset), 1);
                }
            }
        }

        public void changedUpdate(DocumentEvent evt) {
            if (areLineHeightsComputed()) {
                Element root = textComponent.getDocument().getDefaultRootElement();
                int offset = evt.getOffset();
                int length = evt.getLength();
                int startIndex = root.getElementIndex(offset);
                // offset + length may land at the start of the next line, which is then included
                // as well.
                int endIndex = root.getElementIndex(offset + length);
                changeHandler.linesUpdated(startIndex, endIndex - startIndex + 1);
            }
        }

        public void documentChanged() {
            lineCount = textComponent.getDocument().getDefaultRootElement().getElementCount();
            changeHandler.updateAll();
        }

    }

    /**
     * Handling of document and component changes.
     * Collected changes are processed later through PendingTasks.
     */
    final class ChangeHandler implements Runnable {
        final ArrayList notifications = new ArrayList();

        final ArrayList intervals = new ArrayList();

        /**
         * If a run is already queued, its pending events are replaced by a single event covering
         * every line, because all heights were just rebuilt.
         */
        void notifyLineHeightsRecomputed() {
            if (PendingTasks.isPending(this)) {
                notifications.clear();
                intervals.clear();
                notifications.add(new LineHeightsChangeEvent(
                            LineHeights.this, LineHeightsChangeEvent.LINES_REMOVED,
                            0, Integer.MAX_VALUE));
            }
        }

        /**
         * Clearing the heights makes the queued run fire one LINES_REMOVED event for the whole
         * range, and the next query recomputes everything.
         */
        void updateAll() {
            if (areLineHeightsComputed()) {
                notifications.clear();
                intervals.clear();
                clearComputedLineHeights();
            }
            PendingTasks.invokeLater(this);
        }

        void linesUpdated(int line, int count) {
            // A change covering every line is handled as a full reset.
            if (line == 0 && count == lineCount) {
                updateAll();
            }
            else { // not all lines affected
                if (areLineHeightsComputed()) {
                    intervals.add(new Interval(line, count));
                    PendingTasks.invokeLater(this);
                }
            }
        }

        void linesRemoved(int line, int count) {
            if (areLineHeightsComputed()) {
                if (divergeLineHeights != null) {
                    divergeLineHeights.removeEntries(line, count);
                }
                for (int i = 0, n = intervals.size(); i < n; ++i) {
                    Interval interval = (Interval)intervals.get(i);
                    interval.linesRemoved(line, count);
                }
                notifications.add(new LineHeightsChangeEvent(
                            LineHeights.this, LineHeightsChangeEvent.LINES_REMOVED,
                            line, line+count-1));
                PendingTasks.invokeLater(this);
            }
        }

        void linesInserted(int line, int count) {
            if (areLineHeightsComputed()) {
                if (divergeLineHeights != null) {
                    // New entries start at height 0; they are added to intervals below so the
                    // queued run measures them.
                    divergeLineHeights.insertEntries(line, count, 0);
                }
                // Queued intervals are shifted first so they still point at the same lines after
                // the insertion.
                for (int i = 0, n = intervals.size(); i < n; ++i) {
                    Interval interval = (Interval)intervals.get(i);
                    interval.linesInserted(line, count);
                }
                intervals.add(new Interval(line, count));
                notifications.add(new LineHeightsChangeEvent(
                            LineHeights.this, LineHeightsChangeEvent.LINES_INSERTED,
                            line, line+count-1));
                PendingTasks.invokeLater(this);
            }
        }

        public void run() {
            try {
                if (areLineHeightsComputed()) {
                    for (int i = 0, n = notifications.size(); i < n; ++i) {
                        LineHeightsChangeEvent evt = (LineHeightsChangeEvent)notifications.get(i);
                        fireLineHeightsChange(evt);
                    }

                    handleUpdatedIntervals();
                }
                else { // line heights were reset
                    fireLineHeightsChange(new LineHeightsChangeEvent(
                        LineHeights.this, LineHeightsChangeEvent.LINES_REMOVED, 0, Integer.MAX_VALUE
                    ));
                }
            }
            finally {
                // Queued work is always dropped, even when a listener throws.
                notifications.clear();
                intervals.clear();
            }
        }

        void handleUpdatedIntervals() {
            int size = intervals.size();
            if (size > 0) {
                if (size == 1) {
                    Interval interval = (Interval)intervals.get(0);
                    if (interval.length > 0) { // zero length interval may have occurred from sequence of insert-remove

                        updateLines(interval.start, interval.length);
                    }
                }
                else { // more than one interval
                    Object[] iArray = intervals.toArray();
                    // Sorting by start lets each interval update only the lines past
                    // lastUpdatedLine, so overlapping intervals are not measured twice.
                    Arrays.sort(iArray);

                    int lastUpdatedLine = 0;
                    int currLineCount = lineCount;
                    for (int i = 0; i < iArray.length; ++i) {
                        Interval interval = (Interval)iArray[i];
                        int start = interval.start;
                        int len = interval.length;
                        // Intervals can reach past the current line count after removals, so they
                        // are clipped to it.
                        int end = Math.min(currLineCount, start + len);
                        if (len > 0 && end > lastUpdatedLine) { // has something new to update
                            start = Math.max(start, lastUpdatedLine);
                            updateLines(start, end - start);
                            lastUpdatedLine = end;
                        }
                    }
                }
            }
        }

    }

    /**
     * Single interval of updated lines for the purpose of
     * "sorting and updating" at DocumentEvent firing.
     */
    static final class Interval implements Comparable {
        /** start of the interval */
        public int start;

        /** length of the interval */
        public int length;

        Interval(int start, int length) {
            this.start = start;
            this.length = length;
        }

        /**
         * Called when some lines get removed.
         * @param index position of removal.
         * @param length length of removal.
         */
        public void linesRemoved(int index, int length) {
            // Only an interval overlapping the removed range changes; diff is the overlap size,
            // e.g. interval 5..9 minus removed 7..11 keeps 5..6.
            if (start + this.length > index && index + length > start) {
                int diff = Math.min(this.length, index + length - start);
                diff = Math.min(diff, start + this.length - index);
                if (diff > 0) {
                    this.length -= diff;
                    // If the interval started inside or after the removed block, its start moves
                    // to index.
                    if (start >= index) {
                        start = index;
                    }
                }
            }
        }

        /**
         * Called when some lines are inserted.
         * @param index position of insertion.
         * @param length length of insertion.
         */
        public void linesInserted(int index, int length) {
            // Insertion at or before the start shifts the interval; insertion inside it makes it
            // longer.
            if (start >= index) {
                start += length;
            }
            else if (start + this.length > index) {
                this.length += length;
            }
        }

        /**
         * Implementation of Comparable interface. First compares
         * according to start, then according to length (shorter
         * intervals are larger).
         */
        public int compareTo(Object o) {
            Interval other = (Interval)o;
            if (this.start > other.start) return 1;
            if (this.start < other.start) return -1;
            // For equal starts the longer interval sorts first, so it is processed before the
            // shorter ones it covers.
            if (this.length < other.length) return 1;
            if (this.length > other.length) return -1;
            return 0;
        }
    }

    

}
