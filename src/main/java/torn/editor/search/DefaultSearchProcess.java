package torn.editor.search;

import javax.swing.event.DocumentEvent;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Segment;

import torn.editor.common.Fragment;
import torn.editor.common.SegmentCache;

/**
 * Represents the default search process for documents. The process offers
 * automatic handling of search continuation and other search features.
 *
 */
abstract class DefaultSearchProcess extends SearchProcess {

    private final Document document;
    private final SearchMatcher matcher;
    private final boolean backwardSearch;

    /** The position the search was started from. */
    private int startPosition;

    /** The current search position. */
    private int currentPosition;

    /**
     * True if the search has been continued; this flag prevents
     * the search from being continued multiple times.
     */
    private boolean contination = false;

    /** True if at least one match occured during the search. */
    private boolean anyMatch = false;

    /**
     * Creates a new DefaultSearchProcess with the specified settings.
     *
     * @param document the document being searched
     * @param matcher the matcher responsible for finding fragments in the document
     * @param backwardSearch indicates if the search should be performed backwards
     */
    public DefaultSearchProcess(Document document, SearchMatcher matcher, boolean backwardSearch) {
        if (document == null) {
            // Fails at once, because the start position and all later range checks read the
            // document's length.
            throw new IllegalArgumentException();
        }
        this.document = document;
        this.matcher = matcher;
        this.backwardSearch = backwardSearch;
        // A backward search starts at the document end and a forward search starts at 0.
        startPosition = currentPosition = backwardSearch ? document.getLength() : 0;
    }

    /**
     * {@inheritDoc}
    */
    @Override
    public void next() {

        // Retrieve the cached segment reference.
        Segment segment = SegmentCache.getSegment();

        // The finally block always returns the shared segment, even if a handler throws.
        try {

            // Keep searching while the handlers request to continue.
            while (true) {

                // Search up to the start position if the search has wrapped,
                // otherwise up to the document boundary.
                Fragment match;
                if (backwardSearch) {
                    // After a backward search has wrapped, currentPosition is past startPosition,
                    // so the search is limited to startPosition and never re-reads text it already
                    // covered.
                    if (currentPosition > startPosition) {
                        match = searchBackward(segment, currentPosition, startPosition);
                    } else {
                        match = searchBackward(segment, currentPosition, 0);
                    }
                } else {
                    // After a forward search has wrapped, the search stops at the original start
                    // instead of the document end.
                    if (currentPosition < startPosition) {
                        match = searchForward(segment, currentPosition, startPosition);
                    } else {
                        match = searchForward(segment, currentPosition, Integer.MAX_VALUE);
                    }
                }

                if (match != null) {

                    // The next search continues beyond this match in the search direction, so the
                    // same match is not found again.
                    currentPosition = backwardSearch ? match.getStartOffset() : match.getEndOffset();
                    anyMatch = true; // at least one match was found

                    // Inform about the matched fragment and stop searching
                    // unless the handler asks to continue.
                    if (!handleMatch(match)) {
                        break;
                    }

                } else {

                    // Moving to the boundary makes the next call return no match at once, unless
                    // the search position is reset or continued.
                    currentPosition  = backwardSearch ? 0 : document.getLength();

                    // Inform about finishing the search (or reaching the end of document)
                    // and stop searching unless the handler asks to continue.
                    if (!handleNoMatch()) {
                        break;
                    }
                }
             }

        // Discard the segment in order to return it to the cache.
        } finally {
            SegmentCache.releaseSegment(segment);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSearchPosition(int position) {
        currentPosition = position;
        startPosition = position;
        // A new start position allows one more wraparound.
        contination = false;
    }

    /**
     * Returns true if the search can be continued from the beginning or end
     * of the document depending if the forward or backward search is performed.
     * This method return false if the search has already been continued.
     *
     * @return true if the search can be continued
     */
    public boolean canContinueSearch() {
        // Return false if the search already been continued.
        if (contination) {
            return false;
        }
        // Check if the search started at the document boundary.
        currentPosition = backwardSearch ? document.getLength() : 0;
        // A search that started at the document boundary has nothing left to cover after it wraps,
        // so it cannot be continued.
        return (startPosition != currentPosition);
    }

    /**
     * Continues the search by changing the current search position;
     * this method allows the search to be executed once more. Note that
     * in order to prevent infinite search multiple continuations are prevented.
     *
     * @throws AssertionError if the assertions are enabled and {@link #canContinueSearch}
     * method returns false
     */
    public void continueSearch() {
        // The call inside assert only runs when assertions are enabled. The line after it sets the
        // same position either way.
        assert canContinueSearch();
        currentPosition = backwardSearch ? document.getLength() : 0;
        contination = true;
    }

    /**
     * Handles the fragment that has been found. The method must return
     * true if the search operation should be continued.
     *
     * @param match the matched fragment
     * @return true if the search operation should be continued
     */
    protected abstract boolean handleMatch(Fragment match);

    /**
     * Handles the situation when no more fragments are left. Additionally,
     * this event indicates that the search has reached the end of the document. The
     * method must return true if the search operation should be continued.
     *
     * @return true if the search operation should be continued
     */
    protected abstract boolean handleNoMatch();

    /**
     * Searches backward for the next match. The search is performed from
     * the specified position towards the beginning of the document.
     *
     * @param segment the segment to fetch document content to
     * @param fromPosition the position to search from
     * @param toPosition the position to search to
     * @return the matched fragment or null
     */
    private Fragment searchBackward(Segment segment, int fromPosition, int toPosition) {

        // Nothing to search before the beginning of the document.
        if (fromPosition <= 0) {
            return null;
        }
        // Clamps the position after the document has shrunk, so that getElementIndex is given a
        // valid offset.
        fromPosition = Math.min(fromPosition, document.getLength());

        // Map the document.
        Element rootElement = document.getDefaultRootElement();
        // Uses fromPosition - 1 because the character just before the position is the first one
        // searched backward.
        int index = rootElement.getElementIndex(fromPosition - 1);

        // Go from the position to the beginning of the document.
        for (int i = index; i >= 0; i--) {

            // Get paragraph boundaries and stop searching if
            // the search end offset is reached.
            Element el = rootElement.getElement(i);
            int elementStartOffset = el.getStartOffset();
            int elementEndOffset = el.getEndOffset();
            // A paragraph that lies wholly before the limit is outside the wrapped range.
            if (elementEndOffset <= toPosition) {
                break;
            }

            // Fetch the paragraph to the segment.
            PackageUtils.getText(document, el, segment);

            // Remove characters if we're searching just part of the paragraph.
            int diff = elementEndOffset - fromPosition;
            if (diff > 0) {
                // Cuts off the part of the paragraph that lies after fromPosition. The start
                // offset stays the same, so match offsets are still relative to the paragraph
                // start.
                segment.count -= diff;
                elementEndOffset -= diff;
            }

            // If the next match can be found then do the searching.
            if (segment.count > 0) {
                Fragment match = matcher.nextMatch(segment.array, segment.offset, segment.count);

                // If the match can be found then return it.
                if (match != null) {
                    // A match that ends before the limit lies in text that was already searched.
                    // Nothing earlier can qualify, so the search stops.
                    if (match.getEndOffset() + elementStartOffset <= toPosition) {
                        break;
                    } else {
                        return match.move(elementStartOffset);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Searches forward for the next match. The search is performed from
     * the specified position till the end of the document.
     *
     * @param segment the segment to fetch document content to
     * @param fromPosition the position to search from
     * @param toPosition the position to search to
     * @return the matched fragment or null
     */
    private Fragment searchForward(Segment segment, int fromPosition, int toPosition) {

        // Nothing to search past the end of the document.
        if (fromPosition >= document.getLength()) {
            return null;
        }
        // A negative position is raised to 0, so getElementIndex gets a valid offset.
        fromPosition = Math.max(fromPosition, 0);

        // Map the document.
        Element rootElement = document.getDefaultRootElement();
        int index = rootElement.getElementIndex(fromPosition);
        int elementCount = rootElement.getElementCount();

        // Go from the position to the end of the document.
        for (int i = index; i < elementCount; i++) {

            // Get paragraph boundaries and stop searching if
            // the search end offset is reached.
            Element el = rootElement.getElement(i);
            int elementStartOffset = el.getStartOffset();
            int elementEndOffset = el.getEndOffset();
            if (elementStartOffset >= toPosition) {
                break;
            }

            // Fetch the paragraph to the segment.
            PackageUtils.getText(document, el, segment);

            // Remove characters if we're searching just part of the paragraph.
            int diff = fromPosition - elementStartOffset;
            if (diff > 0) {
                segment.count -= diff;
                // Moves the segment start up to fromPosition. The element start is moved too, so
                // the match offset is converted against the point the search actually started
                // from.
                segment.offset += diff;
                elementStartOffset += diff;
            }

            // If the next match can be found then do the searching.
            if (segment.count > 0) {
                Fragment match = matcher.nextMatch(segment.array, segment.offset, segment.count);

                // If the match can be found then return it.
                if (match != null) {
                    // A match starting at or after the limit lies in text that was already
                    // covered.
                    if (match.getStartOffset() + elementStartOffset >= toPosition) {
                        break;
                    } else {
                        return match.move(elementStartOffset);
                    }
                }
            }
        }

        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void notifyTextAdded(DocumentEvent event) {
        int offset = event.getOffset();
        int length = event.getLength();
        // At the same offset, inserted text pushes a forward position along so the new text is not
        // searched. A backward position stays before it.
        if ((currentPosition > offset) || ((backwardSearch == false) && (currentPosition == offset))) {
            currentPosition += length;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void notifyTextRemoved(DocumentEvent event) {
        int offset = event.getOffset();
        int length = event.getLength();
        if (currentPosition > (offset + length)) {
            // A position inside the removed range collapses to the removal offset.
            currentPosition -= length;
        } else if (currentPosition > offset) {
            currentPosition = offset;
        }
    }

    /**
     * Returns true if at least one match occurred during the search process.
     *
     * @return true if at least one match occurred
     */
    protected boolean anyMatch() {
        // Once set, this flag is never cleared within the same process.
        return anyMatch;
    }
}
