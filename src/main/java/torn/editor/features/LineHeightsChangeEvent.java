/*
 * Carries one line-height change from a LineHeights source: its kind and a first and last line
 * index. The shared DISPATCHER lets a listener list deliver each event by calling the listener
 * method that matches its kind.
 */
package torn.editor.features;

import java.util.EventObject;

import torn.util.EventDispatcher;

public class LineHeightsChangeEvent extends EventObject {
    
    /**
     * Type codes are consecutive, 0, 1 and 2, and DISPATCHER's switch matches on them.
     */
    public static final int LINES_INSERTED = 0;
    
    public static final int LINES_REMOVED = LINES_INSERTED + 1;

    /**
     * Lines were changed but not removed or inserted.
     */
    public static final int LINES_CHANGED = LINES_REMOVED + 1;


    private final int type;

    private final int firstIndex;

    private final int lastIndex;
    
    /**
     * An event whose type matches none of the three constants reaches no listener method.
     */
    public static final EventDispatcher DISPATCHER = new EventDispatcher() {
        
        public void dispatchEvent(Object l, EventObject e) {
            LineHeightsChangeListener listener = (LineHeightsChangeListener)l;
            LineHeightsChangeEvent evt = (LineHeightsChangeEvent)e;
            switch (evt.getType()) {
                case LINES_INSERTED:
                    listener.linesInserted(evt);
                    break;
                
                case LINES_REMOVED:
                    listener.linesRemoved(evt);
                    break;
                
                case LINES_CHANGED:
                    listener.linesChanged(evt);
                    break;
                
            }
        }
        
    };
    
    /**
     * LineHeights sends LINES_REMOVED with first index 0 and last index Integer.MAX_VALUE when all
     * computed heights are discarded.
     */
    public LineHeightsChangeEvent(LineHeights lineHeight, int type, int firstIndex, int lastIndex) {
        super(lineHeight);
        this.type = type;
        this.firstIndex = firstIndex;
        this.lastIndex = lastIndex;
    }

    public int getType() {
        return type;
    }

    public int getFirstIndex() {
        return firstIndex;
    }

    public int getLastIndex() {
        return lastIndex;
    }

}
