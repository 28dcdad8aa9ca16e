/*
 * Wraps a component in a panel whose border follows a transfer model's state. The panel listens to
 * the model, and on each start, completion or failure it reads the current state again and picks a
 * border. Waiting and failed states draw a two-pixel line, yellow or red, softened toward the
 * panel background. Any other state gets an empty border of the same thickness, so the content
 * does not shift when the state changes.
 */
package torn.omea.gui.swing;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;

import torn.omea.framework.errors.OmeaException;
import torn.omea.gui.models.ObjectTransferListener;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.ObjectTransferState;

/**
 * Frames a component with a thin border telling the state of a transfer model: none while it is
 * ready, yellow while it waits, red when it failed.
 */
public class ObjectTransferBorder extends JPanel implements ObjectTransferListener
{
  private static final int THICKNESS = 2;

  /** A border colour, mixed half and half with the background it is drawn on. */
  public static class Indicator
  {
    private final Color color;

    Indicator(Color color)
    {
      this.color = color;
    }

    public Border getBorder(Color background)
    {
      // Each channel is averaged: red (255,0,0) on a (238,238,238) background gives (246,119,119).
      // A null background uses the pure colour.
      Color mixed = background == null ? color : new Color((color.getRed() + background.getRed()) / 2,
          (color.getGreen() + background.getGreen()) / 2, (color.getBlue() + background.getBlue()) / 2);
      return BorderFactory.createLineBorder(mixed, THICKNESS);
    }
  }

  public static final Indicator readyIndicator = new Indicator(Color.green);
  public static final Indicator waitingIndicator = new Indicator(Color.yellow);
  private static final Indicator failedIndicator = new Indicator(Color.red);
  public static final Border emptyBorder = BorderFactory.createEmptyBorder(THICKNESS, THICKNESS, THICKNESS, THICKNESS);

  private final ObjectTransferModel transfer;

  public ObjectTransferBorder(JComponent content, ObjectTransferModel transfer)
  {
    super(new BorderLayout());
    this.transfer = transfer;
    add(content, BorderLayout.CENTER);
    transfer.addObjectTransferListener(this);
    // Called once here so the border already matches a transfer that is in progress when the panel
    // is built.
    showState();
  }

  private void showState()
  {
    ObjectTransferState state = transfer.getObjectTransferState();
    setBorder(state == ObjectTransferState.WAITING ? waitingIndicator.getBorder(getBackground())
        : state == ObjectTransferState.FAILED ? failedIndicator.getBorder(getBackground()) : emptyBorder);
  }

  public void objectTransferStarted()
  {
    showState();
  }

  public void objectTransferCompleted()
  {
    showState();
  }

  public void objectTransferFailed()
  {
    showState();
  }

  /**
   * An error does not change the border.
   */
  public void objectTransferError(OmeaException exception)
  {
  }
}
