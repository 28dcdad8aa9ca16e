package solvitix.gui;

import com.jgoodies.forms.builder.DefaultFormBuilder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;

/**
 * Dialog build from JGoodies Forms
 */
public abstract class FormsPane extends ActionPane {

  public FormsPane(final String title) {
    super(title);
  }

  /**
   * Define structure of window, must return
   * {@link com.jgoodies.forms.builder.DefaultFormBuilder} object which is
   * representative of all components belonging to window.
   *  
   */
  protected abstract DefaultFormBuilder defineLayout();

  /**
   * Method creating panel with buttons in lower part of window; by default
   * returns null.
   */
  protected JComponent createButtonPane() {
    return null;
  }

  /**
   * Prepare window, creating layout from call {@link #defineLayout} and adding
   * the button pane from {@link #createButtonPane}.
   */
  public void preparePane() {
    // The layout is built once only. Showing the pane again in a new window reuses the existing
    // components.
    if (getComponentCount() == 0) {
      final DefaultFormBuilder formBuilder = defineLayout();
      // An extra gap row is appended below the last form row.
      formBuilder.appendUnrelatedComponentsGapRow();
      setLayout(new BorderLayout());
      add(formBuilder.getPanel(), BorderLayout.CENTER);
      final JComponent buttonPane = createButtonPane();
      if (buttonPane != null)
        add(buttonPane, BorderLayout.SOUTH);
    }
  }

  /**
   * Sizing window
   * 
   * @see DesignerPane#prepareWindow
   */
  protected void prepareWindow(final Window window, final Dimension fixedSize) {
    // The minimum size is the preferred size plus 30 pixels each way. For example, a preferred
    // size of 400x300 gives a minimum of 430x330.
    final Dimension minSize = window.getPreferredSize();
    minSize.width += 30;
    minSize.height += 30;
    window.setMinimumSize(minSize);
    // A fixed size is clamped here and again in super.prepareWindow, so it never drops below this
    // minimum.
    if (fixedSize != null) {
      fixedSize.width = Math.max(fixedSize.width, minSize.width);
      fixedSize.height = Math.max(fixedSize.height, minSize.height);
    }
    super.prepareWindow(window, fixedSize);
  }

  /**
   * Creates {@link javax.swing.JScrollPane} and puts the inner component in it
   */
  protected JScrollPane createScrollPane(final Component inner,
      final int width, final int height) {
    final JScrollPane scrollPane = new JScrollPane(inner);
    scrollPane.setPreferredSize(new Dimension(width, height));
    return scrollPane;
  }

  protected JLabel hintLabel(final String text, boolean statusBorder) {
    final JLabel label = new JLabel(text);
    label.setFont(UIManager.getFont("TextField.font"));
    if(statusBorder)
      label.setBorder(new EtchedBorder());
    return label;
  }
}
