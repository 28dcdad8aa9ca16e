package torn.editor.common;

import java.util.ArrayList;

import javax.swing.text.Segment;

/**
 * Pool of reusable Segments shared by all callers; access is synchronized.
 */
public class SegmentCache {

  private static final ArrayList cache = new ArrayList(3);

  public static synchronized Segment getSegment() {
    int size = cache.size();
    int last = size - 1;
    if (last >= 0) return (Segment) cache.remove(last); else return new Segment(); // Segments do not contain array with text when created.
  }

  public static synchronized void releaseSegment(Segment seg) {
    int size = cache.size();
    Object o;
    for (int i=0; i<size; i++) {
      o = cache.get(i);
      if (o == seg) return; // This should never occur but let's play safe on releases.
    }  
    // Drops the text reference so a pooled segment does not keep a document's array alive.
    seg.array = null;
    seg.count = 0;
    cache.add(seg);
  }

}
