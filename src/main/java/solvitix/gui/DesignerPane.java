package solvitix.gui;

import com.jgoodies.forms.factories.Borders;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

import palio.application.Home;

import torn.util.Disposable;
import torn.util.Disposables;
import torn.util.GenericActionListener;

/**
 * Basis of all forms. Implementation provide selection of component and
 * internal {@link #showAsDialog(java.awt.Component, java.awt.Dialog.ModalityType)} or
 * {@link #showAsFrame()} methods which display window by its own.
 * 
 */
public class DesignerPane extends JPanel implements Disposable {

  /** Create dialog as fullscreen */
  public static final Dimension FULL_SCREEN = new Dimension();

  /** Sequence of disposables */
  protected final Disposables disposables = new Disposables();

  /** title */
  private String title;

  /** configuration windows identifier. */
  private String configuration;

  public DesignerPane(final String title) {
    // Base pane that shows itself as a dialog or frame. At most one window is tracked in
    // currentWindow at a time.
    this.title = title;
  }

  /** Returns nazwe dialogu */
  public String getTitle() {
    return this.title;
  }

  /** Currently displayed dialog or frame */
  private Window currentWindow;

  /** Return currently displayed window */
  public Window getCurrentWindow() {
    return this.currentWindow;
  }

  private boolean resizable = true;

  public void setResizable(final boolean newResizable) {
    this.resizable = newResizable;
    if (this.currentWindow instanceof Dialog)
      ((Dialog) this.currentWindow).setResizable(newResizable);
    if (this.currentWindow instanceof Frame)
      ((Frame) this.currentWindow).setResizable(newResizable);
  }

  public void setTitle(final String newTitle) {
    this.title = newTitle;
    if (this.currentWindow instanceof Dialog)
      ((Dialog) this.currentWindow).setTitle(newTitle);
    if (this.currentWindow instanceof Frame)
      ((Frame) this.currentWindow).setTitle(newTitle);
  }

  public void setConfiguration(final String configuration) {
    this.configuration = configuration;
  }

  /** Whether closing the window also disposes what was added with {@link #addDisposal}. */
  private boolean disposeAllOnWindowDispose;

  public void setDisposeAllOnWindowDispose(final boolean disposeAll) {
    this.disposeAllOnWindowDispose = disposeAll;
  }

  /**
   * Displays presentation as dialog.
   * 
   * @param parent
   */
  public JDialog showAsDialog(final Component parent,
      final Dialog.ModalityType modality) {
    return showAsDialog(parent, modality, null);
  }

  /**
   * Displays presentation as dialog.
   * 
   * @param parent
   */
  public JDialog showAsDialog(final Component parent,
      final Dialog.ModalityType modality, Dimension size) {
    final Window parentWindow = parent != null ? SwingUtilities
        .getWindowAncestor(parent) : null;
    // The existing dialog is reused only when its parent is the given component itself. If a
    // different window was shown, that window is disposed first.
    if (this.currentWindow instanceof JDialog
        && this.currentWindow.getParent() == parent) {
      // Switched to already displayed frame
      ((JDialog) this.currentWindow).setModalityType(modality);
      this.currentWindow.toFront();
      return (JDialog) this.currentWindow;
    }
    if (this.currentWindow != null) {
      // Disposed old frame
      this.currentWindow.dispose();
    }
    assert this.currentWindow == null : "Last window is still shown or hasn't been disposed";
    final JDialog dialog = new JDialog(parentWindow, this.title, modality) {
      // Clearing the field here means a dialog closed by the user or by Escape is not reused on
      // the next call.
      public void dispose() {
        currentWindow = null;
        super.dispose();
        if (disposeAllOnWindowDispose)
          DesignerPane.this.dispose();
      }
    };
    dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    dialog.setContentPane(this);
    this.currentWindow = dialog;
    // preparePane runs after currentWindow is set and before sizing, so the layout it builds is
    // included when the window is packed.
    preparePane();
    setBorder(Borders.DIALOG_BORDER);
    // FULL_SCREEN is matched by identity, so only the constant itself triggers this, and not an
    // equal empty Dimension. It is replaced with the usable screen area, which excludes taskbars.
    if (size == FULL_SCREEN)
      size = GraphicsEnvironment.getLocalGraphicsEnvironment()
          .getMaximumWindowBounds().getSize();
    prepareWindow(dialog, size);
    dialog.setLocationRelativeTo(null);
    // Configuration is connected after sizing and location are set, so any stored window state it
    // applies takes effect after these defaults.
    if (this.configuration != null)
      Home.getGlobalConfiguration().connect(this.currentWindow,
          this.configuration);
    dialog.setResizable(this.resizable);
    dialog.setVisible(true);
    return dialog;
  }

  /**
   * Displays presentation as non-modal JFrama
   * 
   * @return recent window
   */
  public JFrame showAsFrame() {
    return showAsFrame(null);
  }

  /**
   * Displays presentation as JFrame
   * 
   * @param size
   *          size of window
   * @return recent window.
   */
  public JFrame showAsFrame(Dimension size) {
    // Any existing frame is brought to front regardless of parent. Each call reuses it even when a
    // different size is passed.
    if (this.currentWindow instanceof JFrame) {
      this.currentWindow.toFront();
      return (JFrame) this.currentWindow;
    }
    if (this.currentWindow != null) {
      // Disposed old dialog
      this.currentWindow.dispose();
    }
    assert this.currentWindow == null : "Last window is still shown or hasn't been disposed";
    final JFrame frame = new JFrame(this.title) {
      // Unlike dialogs, frames also notify windowDisposed after closing.
      public void dispose() {
        currentWindow = null;
        super.dispose();
        windowDisposed();
        if (disposeAllOnWindowDispose)
          DesignerPane.this.dispose();
      }
    };
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    frame.setContentPane(this);
    this.currentWindow = frame;
    preparePane();
    setBorder(Borders.DIALOG_BORDER);
    prepareWindow(frame, size);
    frame.setLocationRelativeTo(null);
    if (this.configuration != null)
      Home.getGlobalConfiguration().connect(this.currentWindow,
          this.configuration);
    frame.setResizable(this.resizable);
    frame.setVisible(true);
    return frame;
  }

  /**
   * Method called after creating window.
   */
  public void preparePane() {
  }

  /**
   * Prepares dialog to display: packs or sizes the window and registers
   * Escape to dispose it.
   * 
   * @param window
   *          current window ({@link javax.swing.JDialog},
   *          {@link javax.swing.JFrame} or {@link java.awt.Window})
   */
  protected void prepareWindow(final Window window, final Dimension fixedSize) {
    if (fixedSize != null) {
      final Dimension minSize = window.getMinimumSize();
      // The given size is raised to at least the minimum size. The caller's Dimension is changed
      // in place.
      fixedSize.width = Math.max(fixedSize.width, minSize.width);
      fixedSize.height = Math.max(fixedSize.height, minSize.height);
      window.setSize(fixedSize);
      window.validate();
    } else
      window.pack();
    ((RootPaneContainer) window).getRootPane().registerKeyboardAction(
        new GenericActionListener(DesignerPane.this, "disposeWindow"), KeyStroke
            .getKeyStroke(KeyEvent.VK_ESCAPE, 0),
        JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
  }

  /**
   * Call disposing currentwindow
   */
  public void disposeWindow() {
    if (this.currentWindow != null)
      this.currentWindow.dispose();
  }

  /**
   * Called after disposing window
   * 
   * @see #showAsFrame
   */
  protected void windowDisposed() {
  }

  /**
   * Disposes all {@link Disposable} objects which
   * were added to form using {@link #addDisposal}.
   */
  public void dispose() {
    // This releases the registered listeners only; it does not close the window.
    this.disposables.disposeAll();
  }

  /**
   * Adds object whose {@link Disposable#dispose} is called
   * from {@link #dispose} method.
   */
  protected void addDisposal(final Disposable disposable) {
    this.disposables.add(disposable);
  }
}
