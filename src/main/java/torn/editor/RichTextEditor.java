package torn.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import torn.editor.common.TextComponentDocumentHandler;
import torn.editor.context.AbstractEditor;
import torn.editor.gutter.Gutter;

/**
 * A text component in a scroll pane with a gutter beside it, all inside a layered pane on which
 * features (e.g. BlockMarker) paint across gutter and text. The pane shown is a panel of the layers
 * and, below them, a component whose height the compare view's separator leaves unpainted at its
 * bottom; nothing lies below the layers, so it has none. Every insert or removal in the
 * component's current document is reported to the content change listeners; subclasses map the
 * edited item and its content onto the component.
 */
public abstract class RichTextEditor extends AbstractEditor {

    private final JTextComponent textComponent;
    private final Gutter gutter;
    /**
     * Its doLayout stretches gutter and text over the whole pane. Painters in other layers keep
     * their own bounds.
     */
    private final JLayeredPane layers = new Layers();
    private final JPanel pane = new JPanel(new BorderLayout());

    /**
     * Only inserts and removals are reported from here.
     */
    private final TextComponentDocumentHandler documentHandler = new TextComponentDocumentHandler() {
        public void insertUpdate(DocumentEvent e) {
            fireContentChanged();
        }

        public void removeUpdate(DocumentEvent e) {
            fireContentChanged();
        }
    };

    /**
     * @param leftToRight true if the gutter stands left of the text
     */
    public RichTextEditor(JTextComponent textComponent, boolean leftToRight) {
        this.textComponent = textComponent;
        JScrollPane scrollPane = new JScrollPane(textComponent);
        // The gutter looks up the scroll pane of the text component when it is created.
        gutter = new Gutter(textComponent, leftToRight);
        JPanel content = new JPanel(new BorderLayout());
        content.add(scrollPane, BorderLayout.CENTER);
        content.add(gutter, leftToRight ? BorderLayout.WEST : BorderLayout.EAST);
        // The content goes in the default layer, which Layers sizes to the whole pane. Painters in
        // higher layers are drawn over it.
        layers.add(content, JLayeredPane.DEFAULT_LAYER);
        pane.add(layers, BorderLayout.CENTER);
        pane.add(Box.createVerticalStrut(0), BorderLayout.SOUTH);
        documentHandler.install(textComponent);
    }

    public JTextComponent getTextComponent() {
        return textComponent;
    }

    public Document getDocument() {
        return textComponent.getDocument();
    }

    public Gutter getGutter() {
        return gutter;
    }

    /**
     * @return the layered pane holding gutter and text; features add their painters to it
     */
    public JLayeredPane getLayers() {
        return layers;
    }

    /**
     * @return the component showing the editor
     */
    public JComponent getPane() {
        return pane;
    }

    /** Replaces the whole text of the document. */
    public void setText(String text) {
        // Replacing non-empty text removes and then inserts, so the content-changed listeners can
        // be told twice.
        textComponent.setText(text);
    }

    /** Stretches the default layer (gutter and text) over the pane; painters keep their bounds. */
    private static final class Layers extends JLayeredPane {
        public void doLayout() {
            // Only the default layer is resized, so painters in other layers keep the bounds they
            // set themselves.
            for (Component c : getComponentsInLayer(DEFAULT_LAYER)) {
                c.setBounds(0, 0, getWidth(), getHeight());
            }
        }

        public Dimension getPreferredSize() {
            Component[] content = getComponentsInLayer(DEFAULT_LAYER);
            // A layered pane has no layout manager to compute a size, so the content's own size is
            // used.
            return content.length > 0 ? content[0].getPreferredSize() : super.getPreferredSize();
        }

        public Dimension getMinimumSize() {
            Component[] content = getComponentsInLayer(DEFAULT_LAYER);
            return content.length > 0 ? content[0].getMinimumSize() : super.getMinimumSize();
        }
    }
}
