/*
 * Keeps a list of non-overlapping line ranges (blocks) over a Swing Document and notifies
 * listeners when the ranges change. Document edits reach DocumentHandler. It at once shifts block
 * bounds by the number of lines added or removed, widens a pending offset range and restarts
 * delayedUpdate, whose task is the handler's run. run passes that range to updateModel, which
 * converts it to line indexes and asks the BlockBuilder to rescan those lines. All changes go
 * through the one shared ModelChanges object, and its done method dispatches that object as the
 * event and then clears it.
 */
package torn.editor.textblock;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.Element;

import torn.util.ListenerList;
import torn.util.Timeout;

public class DefaultTextBlockModel implements TextBlockModel {

  /**
   * Holds DefaultTextBlock instances with half-open line ranges [startLine, endLine), as
   * getBlockAtLine shows. addBlock inserts each new block in line order.
   */
  private final ArrayList blocks = new ArrayList();

  private BlockBuilder blockBuilder;

  /**
   * Returned by toBlockArray when nothing is recorded, so empty results share one array.
   */
  private final static TextBlock [] EMPTY_TEXT_BLOCK_ARRAY = new TextBlock[0];

  /**
   * A single reused instance that both edits blocks and serves as the listener event; its lists
   * are cleared right after each dispatch in done.
   */
  private final ModelChanges modelChanges = new ModelChanges();

  private final DocumentHandler documentHandler = new DocumentHandler();

  private Document document;

  protected ListenerList listenerList = new ListenerList();


  public DefaultTextBlockModel() {
  }


  public DefaultTextBlockModel(BlockBuilder blockBuilder) {
    this.blockBuilder = blockBuilder;
  }


  public void setBlockBuilder(BlockBuilder blockBuilder) {
    this.blockBuilder = blockBuilder;
  }


  public BlockBuilder getBlockBuilder() {
    return blockBuilder;
  }


  /**
   * A null or empty list gives the shared empty array; otherwise the list's contents are copied
   * into a new array of exactly its size.
   */
  private static TextBlock [] toBlockArray(ArrayList list) {
    if (list == null) return EMPTY_TEXT_BLOCK_ARRAY;
    int size = list.size();
    return size > 0 ? (TextBlock []) list.toArray(new TextBlock[size]) : EMPTY_TEXT_BLOCK_ARRAY;
  }


  public int getBlockCount() {
    return blocks.size();
  }


  public TextBlock getBlock(int index) {
    return (TextBlock) blocks.get(index);
  }


  public TextBlock getLastBlockBeforeLine(int line) {
    TextBlock block = null;
    for (int i=0, size=blocks.size(); i < size; i++) {
      TextBlock current = (TextBlock) blocks.get(i);
      if (current.getEndLine() <= line) {
        if (block == null || (current.getStartLine() > block.getStartLine())) block = current;
      }
    }
    return block;
  }


  public TextBlock getFirstBlockAfterLine(int line) {
    TextBlock block = null;
    for (int i=0, size=blocks.size(); i < size; i++) {
      TextBlock current = (TextBlock) blocks.get(i);
      if (current.getStartLine() > line) {
        if (block == null || (current.getStartLine() < block.getStartLine())) block = current;
      }
    }
    return block;
  }


  public TextBlock getBlockAtLine(int line) {
    for (int i=0, size=blocks.size(); i < size; i++) {
      TextBlock block = (TextBlock) blocks.get(i);
      if (block.getStartLine() <= line && block.getEndLine() > line) return block;
    }
    return null;
  }


  public void addTextBlockModelListener(TextBlockModelListener listener) {
    listenerList.add(listener);
  }


  public void removeTextBlockModelListener(TextBlockModelListener listener) {
    listenerList.remove(listener);
  }


  public void setDocument(Document document) {
    // Setting the same document again does nothing, so no rescan or event happens.
    if (this.document != document) {
      if (this.document != null) this.document.removeDocumentListener(documentHandler);
      this.document = document;
      if (this.document != null) this.document.addDocumentListener(documentHandler);
      // Only the delayed rescan timer is stopped here.
      documentHandler.cancelUpdates();
      // Because documentChanged is set, the following done dispatches an event even if no block
      // was removed or inserted.
      modelChanges.documentChanged();
      if (this.document != null) {
        modelChanges.removeAll();
        // A full rescan from offset 0. updateModel ends with done, so removals and new blocks
        // arrive in one event.
        updateModel(0, this.document.getLength());
      } else {
        modelChanges.removeAll();
        modelChanges.done();
      }
    }
  }


  public Document getDocument() {
    return document;
  }


  protected void updateModel(int startOffset, int endOffset) {
    // Requires a non-null document, since its root element is read below.
    assert endOffset >= startOffset;
    if (blockBuilder != null) {
      Element rootElement = document.getDefaultRootElement();
      int startLine = rootElement.getElementIndex(startOffset);
      int endLine = rootElement.getElementIndex(endOffset) + 1;
      blockBuilder.updateModel(this, modelChanges, startLine, endLine);
    }
    // Called even without a builder; done dispatches only if something was modified or the
    // document changed.
    modelChanges.done();
  }


  // --------------------------------------------------------------------------
  //  DocumentListener
  // --------------------------------------------------------------------------

  final class DocumentHandler implements Runnable, DocumentListener {

    /**
     * Restarted by every edit event, with this handler's run as its task.
     */
    final Timeout delayedUpdate = new Timeout(50, this);

    /**
     * MAX_VALUE/MIN_VALUE mark "no pending range"; a range exists only while end is greater than
     * start, and the first edit's min/max replaces the sentinels.
     */
    int pendingUpdateStartOffset = Integer.MAX_VALUE;
    int pendingUpdateEndOffset = Integer.MIN_VALUE;


    public void insertUpdate(DocumentEvent e) {
      // Block bounds are shifted at once, before the delayed rescan, so line indexes stay
      // consistent with the edited document in the meantime.
      genericUpdateBlocks(e);
      int start = e.getOffset();
      int length = e.getLength();
      if (pendingUpdateEndOffset > pendingUpdateStartOffset) {
        // Moves a pending range that lies after the insertion. Pending [100,120) with 5 characters
        // inserted at 10 becomes [105,125); the union below then gives [10,125).
        if (start + length < pendingUpdateStartOffset) {
          pendingUpdateStartOffset += length;
          pendingUpdateEndOffset += length;
        } else if (start + length < pendingUpdateEndOffset) {
          pendingUpdateEndOffset += length;
        }
      }
      pendingUpdateStartOffset = Math.min(pendingUpdateStartOffset, start);
      pendingUpdateEndOffset = Math.max(pendingUpdateEndOffset, start + length);
      delayedUpdate.start();
    }

    public void removeUpdate(DocumentEvent e) {
      // Block line shifts happen first, as in insertUpdate.
      genericUpdateBlocks(e);
      int start = e.getOffset();
      int length = e.getLength();
      if (pendingUpdateEndOffset > pendingUpdateStartOffset) {
        if (start + length < pendingUpdateStartOffset) {
          pendingUpdateStartOffset -= length;
          pendingUpdateEndOffset -= length;
        } else if (start + length < pendingUpdateEndOffset) {
          pendingUpdateEndOffset -= length;
        }
      }
      pendingUpdateStartOffset = Math.min(pendingUpdateStartOffset, start);
      // The removed text no longer exists, so the range only needs to reach one past start.
      // Pending [100,120) with 10 characters removed at 20 becomes [90,110), then [20,110).
      pendingUpdateEndOffset = Math.max(pendingUpdateEndOffset, start + 1);
      delayedUpdate.start();
    }


    /**
     * Attribute changes move no offsets, so the changed span is simply merged into the pending
     * range.
     */
    public void changedUpdate(DocumentEvent e) {
      genericUpdateBlocks(e);
      int start = e.getOffset();
      int length = e.getLength();
      pendingUpdateStartOffset = Math.min(pendingUpdateStartOffset, start);
      pendingUpdateEndOffset = Math.max(pendingUpdateEndOffset, start + length);
      delayedUpdate.start();
    }


    public void run() {
      // Skips the rescan when only sentinels are stored, then resets them so the next edit starts
      // a fresh range.
      if (pendingUpdateEndOffset > pendingUpdateStartOffset) {
        updateModel(pendingUpdateStartOffset, pendingUpdateEndOffset);
        pendingUpdateStartOffset = Integer.MAX_VALUE;
        pendingUpdateEndOffset = Integer.MIN_VALUE;
      }
    }


    /**
     * Uses the root element's change to learn how many line elements were removed and added at
     * change.getIndex(). Only the net difference shifts block bounds; an equal count, or no root
     * change, leaves blocks alone.
     */
    @SuppressWarnings("unchecked")
    void genericUpdateBlocks(DocumentEvent event) {
      DocumentEvent.ElementChange change = event.getChange(document.getDefaultRootElement());
      if (change != null) {
        Element [] removed = change.getChildrenRemoved();
        Element [] inserted = change.getChildrenAdded();
        int index;
        int shift;
        if ((removed.length > inserted.length)) {
          index = change.getIndex();
          shift = removed.length - inserted.length;
          ArrayList list = blocks;
          // Iterates over a copy because removeBlock deletes from blocks during the loop.
          DefaultTextBlock [] array = (DefaultTextBlock[]) list.toArray(new DefaultTextBlock[list.size()]);
          for (int i=0; i < array.length; i++) {
            DefaultTextBlock current = array[i];
            // A block after the changed line moves up by shift but not above index, and is dropped
            // if it collapses. With shift 3 at index 2, [5,10) becomes [2,7).
            if (current.startLine > index) {
              int start = Math.max(index, current.startLine - shift);
              int end = current.endLine - shift;
              if (end > start) {
                modelChanges.changeBlock(current, start, end);
              } else {
                modelChanges.removeBlock(current);
              }
            } else if (current.endLine > index) {
              int start = current.startLine;
              int end = current.endLine - shift;
              if (end > start) {
                modelChanges.changeBlock(current, start, end);
              } else {
                modelChanges.removeBlock(current);
              }
            }
          }
        } else if ((inserted.length > removed.length)) {
          index = change.getIndex();
          shift = inserted.length - removed.length;
          for (int i=0, size=blocks.size(); i < size; i++) {
            DefaultTextBlock current = (DefaultTextBlock) blocks.get(i);
            if (current.startLine > index) {
              modelChanges.changeBlock(current, current.startLine + shift, current.endLine + shift);
            } else if (current.endLine > index + 1) {
              modelChanges.changeBlock(current, current.startLine, current.endLine +  shift);
            }
          }
        }
      }
    }

    /**
     * Cancels all pending updates. This does NOT fire any event notifications etc..
     */

    void cancelUpdates() {
      // Only the timer stops; the pending offsets are kept and merge with the next edit's range.
      delayedUpdate.stop();
    }
  }


  // --------------------------------------------------------------------------
  //  TextBlockModelEvent
  // --------------------------------------------------------------------------

  public class ModelChanges extends TextBlockModelEvent {

    /**
     * Blocks affected since the last done; a block appears at most once in changedBlocks.
     */
    final ArrayList insertedBlocks = new ArrayList();
    final ArrayList removedBlocks = new ArrayList();
    final ArrayList changedBlocks = new ArrayList();

    boolean modified = false;
    boolean documentChanged = false;


    ModelChanges() {
      // The event source is the enclosing model.
      super(DefaultTextBlockModel.this);
    }


    /**
     * {@inheritDoc}
     */

    public boolean hasDocumentChanged() {
      return documentChanged;
    }


    /**
     * {@inheritDoc}
     */

    public TextBlock [] getChangedBlocks() {
      // Each getter returns a fresh array copy, so callers never hold the live lists.
      return toBlockArray(changedBlocks);
    }


    /**
     * {@inheritDoc}
     */

    public TextBlock [] getInsertedBlocks() {
      return toBlockArray(insertedBlocks);
    }


    /**
     * {@inheritDoc}
     */

    public TextBlock [] getRemovedBlocks() {
      return toBlockArray(removedBlocks);
    }


    /**
     * Removes all blocks and records them as removed.
     */

    public void removeAll() {
      // Each block is flagged removed so that its getters clamp to the document and getModel
      // returns null.
      if (!blocks.isEmpty()) {
        for (int i=0, size=blocks.size(); i < size; i++) {
          ((DefaultTextBlock) blocks.get(i)).removed = true;
        }
        removedBlocks.addAll(blocks);
        blocks.clear();
        modified = true;
      }
    }


    public void removeBlock(TextBlock block) {
      // Blocks not in the model are ignored, so a second removal is not recorded twice.
      if (blocks.remove(block)) {
        ((DefaultTextBlock) block).removed = true;
        removedBlocks.add(block);
        modified = true;
      }
    }


    public void changeBlock(TextBlock block, int startLine, int endLine) {
      // Bounds must satisfy 0 <= startLine < endLine; for example changeBlock(b, 4, 4) throws. The
      // block is updated in place, and nothing is recorded if the bounds are unchanged.
      if (startLine >= 0 && endLine > startLine) {
        DefaultTextBlock dtb = (DefaultTextBlock) block;
        if (dtb.startLine != startLine || dtb.endLine != endLine) {
          if (!changedBlocks.contains(block)) {
            changedBlocks.add(block);
          }
          dtb.startLine = startLine;
          dtb.endLine = endLine;
          modified = true;
        }
      } else {
        throw new IllegalArgumentException();
      }
    }


    public void insertBlock(int startLine, int endLine) {
      if (startLine >= 0 && endLine > startLine) {
        DefaultTextBlock block = new DefaultTextBlock(startLine, endLine);
        // addBlock may throw on overlap; it runs before anything is recorded, so a rejected block
        // leaves no trace in the event.
        addBlock(block, startLine, endLine);
        insertedBlocks.add(block);
        modified = true;
      } else {
        throw new IllegalArgumentException();
      }
    }


    void documentChanged() {
      documentChanged = true;
    }


    void done() {
      if (modified || documentChanged) {
        // A block that was also inserted or removed in the same batch is reported only as inserted
        // or removed.
        changedBlocks.removeAll(insertedBlocks);
        changedBlocks.removeAll(removedBlocks);
        listenerList.dispatchEvent(TextBlockModelEvent.DISPATCHER, this);
        // The lists are cleared after dispatch so the same object can collect the next batch.
        changedBlocks.clear();
        insertedBlocks.clear();
        removedBlocks.clear();
        modified = false;
        documentChanged = false;
      }
    }


    /**
     * Inserts before the first block starting at or after the new end; touching ranges are
     * allowed. With [0,3) and [5,8), adding [3,5) lands at index 1, while [2,4) throws because it
     * starts before [0,3) ends.
     */
    void addBlock(TextBlock block, int startLine, int endLine) {
      for (int i=0, size=blocks.size(); i < size; i++) {
        TextBlock insertAt = (TextBlock) blocks.get(i);
        if (endLine <= insertAt.getStartLine()) {
          blocks.add(i, block);
          return;
        } else if (startLine < insertAt.getEndLine()) {
          // we check for overlaps here since this is the place where blocks are actually added
          throw new IllegalStateException("Blocks overlap");
        }
      }
      blocks.add(block);
    }

  }


  // --------------------------------------------------------------------------
  //  TextBlock
  // --------------------------------------------------------------------------

  final class DefaultTextBlock implements TextBlock {

    /**
     * Once set, line getters clamp to the last line index and getModel returns null.
     */
    boolean removed = false;
    HashMap properties = null;

    int startLine;
    int endLine;


    DefaultTextBlock(int startLine, int endLine) {
      this.startLine = startLine;
      this.endLine = endLine;
    }


    public int getStartLine() {
      // A removed block may lie beyond the edited document; in a 4-line document, a removed [5,9)
      // reports start 3 and end 3.
      return removed ? Math.min(startLine, getLineCount() - 1) : startLine;
    }


    public int getEndLine() {
      return removed ? Math.min(endLine, getLineCount() - 1) : endLine;
    }


    int getLineCount() {
      return document != null ? document.getDefaultRootElement().getElementCount() : 0;
    }


    public Object getProperty(String key) {
      return properties == null ? null : properties.get(key);
    }


    public void putProperty(String key, Object value) {
      if (properties == null) properties = new HashMap(11);
      properties.put(key, value);
    }


    public int getStartOffset() {
      return document.getDefaultRootElement().getElement(getStartLine()).getStartOffset();
    }


    public int getEndOffset() {
      return document.getDefaultRootElement().getElement(Math.max(getStartLine(), getEndLine() - 1)).getEndOffset();
    }


    public TextBlockModel getModel() {
      return removed ? null : DefaultTextBlockModel.this;
    }


    public int getIndex() {
      // A linear search; it gives -1 for a removed block, since it is no longer in the list.
      return blocks.indexOf(this);
    }


    public String toString() {
      return "text block [" + getStartLine() + " : " + getEndLine() + "]";
    }
  }


  /**
   * Called by updateModel with an exclusive line range; it records its edits through change, and
   * updateModel calls done afterwards.
   */
  public interface BlockBuilder {

    void updateModel(
      DefaultTextBlockModel model, ModelChanges change, int startLine, int endLine
    );

  }


  /**
   * Subclasses detect blocks line by line through canStartBlock and canEndBlock; with the default
   * hooks, no block is ever found.
   */
  public abstract static class BasicBlockBuilder implements BlockBuilder {


    public void updateModel(
      DefaultTextBlockModel model, ModelChanges change, int startLine, int endLine
    ) {
      Element root = model.getDocument().getDefaultRootElement();
      int lineCount = root.getElementCount();
      int lastScannedOffset = 0;
      TextBlock previousBlock = null;
      TextBlock currentBlock = null;

      // --- skip to the first block that may be affected by this update

      for (int i=0, blockCount=model.getBlockCount(); i < blockCount; i++) {
        currentBlock = model.getBlock(i);
        int start = currentBlock.getStartLine();
        int end = currentBlock.getEndLine();
        if (end < startLine) {
          lastScannedOffset = end;
        } else if (start < startLine) {
          lastScannedOffset = start;
        }
        if (end >= startLine) break;
        previousBlock = currentBlock;
      }

      // --- skip previous block if possible
      if (currentBlock != null && currentBlock.getEndLine() <= lastScannedOffset) {
        previousBlock = currentBlock;
        currentBlock = next(model, currentBlock);
      }

      // --- scan the modified section of the document for block start/end

      for (int offset = lastScannedOffset; offset < endLine; ) {

        // --- find the next block for this model

        int endOfNext = findBlockEndLine(root, offset);

        // --- check for an already existing block

        if (endOfNext != -1) {
          // findBlockEndLine returns the inclusive last line; adding 1 makes it exclusive.
          endOfNext += 1;

          // An existing block with exactly these bounds is kept untouched, so it produces no event
          // entry.
          if (currentBlock != null
              && currentBlock.getStartLine() == offset
              && currentBlock.getEndLine() == endOfNext
          ) {
            previousBlock = currentBlock;
            currentBlock = next(model, currentBlock);

          } else {

            // --- check for blocks that start inside the new block

            while (currentBlock != null && currentBlock.getStartLine() < endOfNext) {
              endLine = Math.max(currentBlock.getEndLine(), endLine);
              previousBlock = currentBlock;
              currentBlock = next(model, currentBlock);

              change.removeBlock(previousBlock);
            }

            // --- add the block

            change.insertBlock(offset, endOfNext);
          }

          offset = endOfNext;

        } else {

          // --- check for abandoned old blocks

          while (currentBlock != null && currentBlock.getStartLine() <= offset) {
            endLine = Math.max(currentBlock.getEndLine(), endLine);
            previousBlock = currentBlock;
            currentBlock = next(model, currentBlock);

            change.removeBlock(previousBlock);
          }
          offset += 1;
        }
      }
    }


    /**
     * The end search begins at the line after index, so a found block always spans at least two
     * lines. Reaching the last line without END_BLOCK gives -1.
     */
    protected int findBlockEndLine(Element root, int index) {
      Object marker;
      if ((marker = canStartBlock(root.getElement(index))) != null) {
        for (int i=index+1, size=root.getElementCount(); i < size; i++) {
          int action = canEndBlock(root.getElement(i), marker);
          if (action == END_BLOCK) return i;
          if (action == STOP_SEARCH) return -1;
          if (action != CONTINUE_SEARCH) throw new IllegalStateException("canEndBlock returned illegal value");
        }
      }
      return -1;
    }


    /**
     * Return codes for canEndBlock; any other value makes findBlockEndLine throw.
     */
    protected static final int END_BLOCK = 0;
    protected static final int CONTINUE_SEARCH = 1;
    protected static final int STOP_SEARCH = 2;


    /**
     * A non-null result is the marker passed back to canEndBlock for the following lines.
     */
    protected Object canStartBlock(Element line) {
      return null;
    }


    protected int canEndBlock(Element line, Object startMarker) {
      return STOP_SEARCH;
    }

  }


  // --------------------------------------------------------------------------
  //  Utility
  // --------------------------------------------------------------------------


  private static TextBlock next(DefaultTextBlockModel model, TextBlock block) {
    // Relies on getIndex, a linear indexOf, and returns null after the last block.
    int index = block.getIndex();
    return index + 1 < model.getBlockCount() ? model.getBlock(index + 1) : null;
  }
}
