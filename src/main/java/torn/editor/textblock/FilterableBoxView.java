/*
 * Extends Swing's BoxView so that child views (tiles) can be hidden without being removed. A
 * BitSet marks hidden tile indexes, and a null set means every tile is visible. layoutMajorAxis
 * gives hidden tiles zero span so the next visible tile starts at the same offset, and paintChild
 * skips them. replace shifts the bits when children are inserted or removed, so each bit stays
 * with its tile.
 */
package torn.editor.textblock;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.BitSet;

import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.View;

/**
 * A <code>BoxView</code> that is able to hide single tiles or
 * ranges of tiles. This class may be used if some child views of
 * a <code>BoxView</code> need to be made visible and invisible
 * dynamically.
 */

public class FilterableBoxView extends BoxView implements FilterableView {

  /**
   * Bit i set means tile i is hidden; the set is created lazily on first hiding.
   */
  private BitSet hiddenViewSet;
  /**
   * The number of tiles the bits track, kept in step with the view count by replace.
   */
  private int bitCount;


  public FilterableBoxView(Element elem, int axis) {
    super(elem, axis);
  }


  /**
   * {@inheritDoc}
   */

  public boolean isVisible(int tileIndex) {
    if (tileIndex < 0 || tileIndex >= getViewCount()) throw new IndexOutOfBoundsException();
    return hiddenViewSet == null || !hiddenViewSet.get(tileIndex);
  }


  /**
   * {@inheritDoc}
   */

  public void setVisible(int tileIndex, boolean visible) {
    setVisible(tileIndex, tileIndex + 1, visible);
  }


  /**
   * {@inheritDoc}
   */

  public void setVisible(int startTile, int endTile, boolean visible) {
    // endTile is exclusive. Showing tiles while no set exists returns early, since nothing is
    // hidden.
    if (startTile < 0 || endTile > getViewCount()) throw new IndexOutOfBoundsException();
    boolean invisible = !visible;
    if (hiddenViewSet == null) {
      if (!invisible) return;
      initBits();
    }
    boolean bitsModified = false;
    for (int i=startTile; i < endTile; i++) {
      if (hiddenViewSet.get(i) != invisible) {
        hiddenViewSet.set(i, invisible);
        // The new layout and the repaint are requested only once, after the loop.
        bitsModified = true;
      }
    }
    if (bitsModified) {
      // Requested on both axes only when at least one bit actually changed.
      preferenceChanged(null, true, true);
      Container container = getContainer();
      if (container != null) container.repaint();
    }
  }


  /**
   * {@inheritDoc}
   */

  public void setAllVisible(boolean visible) {
    if (visible) {
      if (hiddenViewSet == null) {
        return;
      } else {
        hiddenViewSet = null;
      }
    } else {
      if (hiddenViewSet == null) initBits();
      // Hides tiles 0 to bitCount - 1; unlike setVisible, this invalidates only the major axis
      // below.
      hiddenViewSet.set(0, bitCount, true);
    }
    layoutChanged(getAxis());
    Container container = getContainer();
    if (container != null) container.repaint();
  }


  private void initBits() {
    bitCount = getViewCount();
    hiddenViewSet = new BitSet(bitCount);
  }


  private void insertBits(int pos, int offs) {
    // Copies from the top down so no bit is overwritten before it is moved; the new tiles start
    // visible. With hidden tiles 0 and 2 out of 4, insertBits(1, 2) leaves tiles 0 and 4 hidden.
    for (int i=bitCount + offs - 1; i >= pos + offs; i--) {
      hiddenViewSet.set(i, hiddenViewSet.get(i - offs));
    }
    hiddenViewSet.set(pos, pos + offs, false);
    bitCount += offs;
  }


  private void removeBits(int pos, int offs) {
    // Copies from the bottom up, pulling each bit offs places down over the removed tiles.
    for (int i=pos; i < bitCount - offs; i++) {
      hiddenViewSet.set(i, hiddenViewSet.get(i + offs));
    }
    bitCount -= offs;
  }


  /**
   * Overridden to keep the hidden tile bits in step with inserted and removed tiles.
   */

  public void replace(int offset, int length, View[] views) {
    if (hiddenViewSet != null) {
      int count = (views != null) ? views.length : 0;
      // Inserted tiles are placed after the replaced range; with replace(2, 1, three views),
      // insertBits(3, 2) opens two visible slots at 3.
      if (count > length) {
        insertBits(offset + length, count - length);
      } else if (count < length) {
        removeBits(offset + count, length - count);
      }
    }
    super.replace(offset, length, views);
  }


  /**
   * Overridden so that tiles are only laid out if they are not hidden.
   */

  protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {

    // --- initialize

    int n = getViewCount();
    // Kept as long values so that summed maximum spans, which can reach Integer.MAX_VALUE per
    // tile, do not overflow.
    long minimum = 0;
    long maximum = 0;
    long preferred = 0;
    for (int i=0; i < n; i++) {
      if (isVisible(i)) {
        View v = getView(i);
        spans[i] = (int) v.getPreferredSpan(axis);
        preferred += spans[i];
        minimum += v.getMinimumSpan(axis);
        maximum += v.getMaximumSpan(axis);
      } else {
        spans[i] = 0;
      }
    }

    // --- layout
    float adjustment = 0.0f;
    // The adjustment is a fraction in [-1, 1] of the visible tiles' room to stretch or shrink.
    // With target 120, preferred 100 and maximum 140, it is 0.5, so a tile with preferred 50 and
    // maximum 70 gets 60.
    long desired = targetSpan - preferred;
    if (desired != 0) {
      float maxAdjustmentSpan;
      if (desired > 0) {
        maxAdjustmentSpan = maximum - preferred;
      } else {
        maxAdjustmentSpan = preferred - minimum;
      }

      // Avoids division by zero when no visible tile can stretch or shrink.
      if (maxAdjustmentSpan == 0) {
        adjustment = 0.0f;
      } else {
        adjustment = Math.min(desired / maxAdjustmentSpan, 1.0f);
        adjustment = Math.max(adjustment, -1.0f);
      }
    }

    int offset = 0;
    for (int i=0; i < n; i++) {
      View v = getView(i);
      offsets[i] = offset;
      if (isVisible(i)) {
        float span = adjustment * ((adjustment > 0)
                        ? ((int) v.getMaximumSpan(axis) - spans[i])
                        : (spans[i] - (int) v.getMinimumSpan(axis))
        );
        // Rounds half away from zero before truncating to int.
        span = (span < 0) ? span - 0.5f : span + 0.5f;
        spans[i] += (int) span;
        // Capped at Integer.MAX_VALUE so the running offset cannot wrap.
        offset = (int) Math.min((long) offset + (long) spans[i], Integer.MAX_VALUE);
      }
    }
  }


  /**
   * Overridden so that only visible children are painted.
   */

  protected void paintChild(Graphics g, Rectangle alloc, int index) {
    if (isVisible(index)) getView(index).paint(g, alloc);
  }
}
