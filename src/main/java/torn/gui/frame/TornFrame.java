package torn.gui.frame;

import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;

import torn.util.Disposable;
import torn.util.Disposables;

/**
 * A frame that asks canShowFrame before it shows and tells frameWasShown after; the close box
 * calls close, which hides it. A modal frame keeps its parent frame disabled while it shows, and
 * a frame goes when its parent frame is disposed. Its disposables are disposed with it.
 */
public class TornFrame extends JFrame {
    private static Image defaultImageIcon;

    private final Disposables disposables = new Disposables();
    private TornFrame parentFrame;
    private boolean modal;

    /**
     * Added to the parent: once the parent is disposed and closed, this frame is disposed too.
     */
    private final WindowListener parentCloser = new WindowAdapter() {
        public void windowClosed(WindowEvent e) {
            dispose();
        }
    };

    public static void setDefaultImageIcon(Image image) {
        defaultImageIcon = image;
    }

    public TornFrame(String title) {
        super(title);
        if (defaultImageIcon != null)
            setIconImage(defaultImageIcon);
        // The close box only calls close, which a subclass may override; by default it hides the
        // frame.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
    }

    public Disposables getDisposables() {
        return disposables;
    }

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    public void setParentFrame(TornFrame parent) {
        if (parentFrame != null)
            parentFrame.removeWindowListener(parentCloser);
        parentFrame = parent;
        if (parent != null)
            parent.addWindowListener(parentCloser);
    }

    public void setModal(boolean modal) {
        this.modal = modal;
    }

    /** Asked before the frame shows; false keeps it hidden. */
    protected boolean canShowFrame() {
        return true;
    }

    protected void frameWasShown() {}

    public void close() {
        setVisible(false);
    }

    @Deprecated
    public void show() {
        // An already visible frame is only shown again: canShowFrame is not asked, the parent is
        // not disabled twice, and frameWasShown is not called.
        if (isVisible()) {
            super.show();
            return;
        }
        if (!canShowFrame())
            return;
        // The parent is disabled before this frame shows, so it cannot take input meanwhile.
        if (modal && parentFrame != null)
            parentFrame.setEnabled(false);
        super.show();
        frameWasShown();
    }

    @Deprecated
    public void hide() {
        // The parent is enabled again only when this frame was visible, so hiding a hidden frame
        // leaves it alone.
        boolean wasVisible = isVisible();
        super.hide();
        if (wasVisible && modal && parentFrame != null) {
            parentFrame.setEnabled(true);
            parentFrame.toFront();
        }
    }

    public void dispose() {
        super.dispose();
        // Removes the listener from the parent, so the parent stops reaching this frame.
        setParentFrame(null);
        disposables.disposeAll();
    }
}
