/*
 * Adapts a JList or JTree to Searchable. Each iterator call builds an ItemIterator over item
 * indexes, fixing the item count and the selected index at that moment; the list or tree supplies
 * only an item's text and the selecting of an index. The tree's nodes are gathered afresh on every
 * iterator call.
 */
package torn.util.search;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Searchables over the items of a list or the nodes of a tree. An iterator visits every item once,
 * wrapping around: from the item after the selected one (or from the selected one, if
 * startAtSelection), ending before that start; with no selection, from the first item (or the last,
 * going backward).
 */
public class SearchUtils {
    private SearchUtils() {
    }

    public static Searchable searchable(final JList list, final boolean startAtSelection) {
        return new Searchable() {
            public SearchableIterator iterator(boolean forward) {
                return new ItemIterator(list.getModel().getSize(), list.getSelectedIndex(), forward, startAtSelection) {
                    Object text(int i) {
                        Object value = list.getModel().getElementAt(i);
                        // The text is what the renderer shows, drawn unselected and unfocused,
                        // when the renderer is a JLabel; any other renderer falls back to the
                        // value's string.
                        Component c = list.getCellRenderer().getListCellRendererComponent(list, value, i, false, false);
                        return c instanceof JLabel ? ((JLabel) c).getText() : String.valueOf(value);
                    }

                    void select(int i) {
                        list.setSelectedIndex(i);
                        list.ensureIndexIsVisible(i);
                    }
                };
            }
        };
    }

    public static Searchable searchable(final JTree tree, final boolean startAtSelection) {
        return new Searchable() {
            public SearchableIterator iterator(boolean forward) {
                final List<TreePath> paths = new ArrayList<TreePath>();
                TreeModel model = tree.getModel();
                // Collects every node of the model depth-first, each parent before its children,
                // collapsed branches included.
                if (model.getRoot() != null)
                    collect(model, new TreePath(model.getRoot()), paths);
                // With the root hidden it is dropped, so a selected root, like no selection, gives
                // index -1.
                if (!tree.isRootVisible() && !paths.isEmpty())
                    paths.remove(0);
                return new ItemIterator(paths.size(), paths.indexOf(tree.getSelectionPath()), forward, startAtSelection) {
                    Object text(int i) {
                        Object node = paths.get(i).getLastPathComponent();
                        return tree.convertValueToText(node, false, false, tree.getModel().isLeaf(node), -1, false);
                    }

                    void select(int i) {
                        tree.setSelectionPath(paths.get(i));
                        // scrollPathToVisible also expands the path's parents, so a match inside a
                        // collapsed branch is shown.
                        tree.scrollPathToVisible(paths.get(i));
                    }
                };
            }
        };
    }

    private static void collect(TreeModel model, TreePath path, List<TreePath> paths) {
        paths.add(path);
        Object node = path.getLastPathComponent();
        for (int i = 0, n = model.getChildCount(node); i < n; i++)
            collect(model, path.pathByAddingChild(model.getChild(node, i)), paths);
    }

    private abstract static class ItemIterator implements SearchableIterator {
        private final int count;
        private final int step;
        private int position;
        private int visited;

        ItemIterator(int count, int selected, boolean forward, boolean startAtSelection) {
            this.count = count;
            this.step = forward ? 1 : -1;
            // With count 5, forward and item 2 selected, the start is 3, or 2 if startAtSelection;
            // going backward with nothing selected, it is 4.
            if (selected < 0)
                position = forward ? 0 : count - 1;
            else
                position = startAtSelection ? selected : selected + step;
            // Wraps the start into 0 to count - 1; max keeps a count of 0 from dividing by zero,
            // and hasNext is false then anyway.
            position = (position + count) % Math.max(count, 1);
            // Steps back once so the first next lands on the start: for start 3 going forward,
            // position becomes 2 and next gives 3, then 4, 0, 1, 2.
            position -= step;
        }

        abstract Object text(int i);

        abstract void select(int i);

        public boolean hasNext() {
            return visited < count;
        }

        public Object next() {
            if (!hasNext())
                throw new NoSuchElementException();
            visited++;
            // Adding count before the modulo keeps a backward step from 0 non-negative: (0 - 1 +
            // 5) % 5 = 4.
            position = (position + step + count) % count;
            return text(position);
        }

        public void select() {
            // Only an item already returned by next can be selected.
            if (visited == 0)
                throw new IllegalStateException("next was not called");
            select(position);
        }
    }
}
