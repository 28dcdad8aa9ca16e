package solvitix.types.versioner;

import java.awt.Window;

import javax.swing.Action;

import palio.application.gui.SelectionFrame;

import torn.delegate.SelectionDelegate;
import torn.gui.frame.WindowPopupHandler;

/**
 * Prepares the shared version selection window for the "update" choice of the add-file action of
 * {@link VersionFiles}: the version picked there is handed to that action's delegate.
 */
class VersionFilesClosure5x3 implements WindowPopupHandler
{
  private final SelectionDelegate selection;

  /** The action is the one that pops the window up; the window itself carries no link to it. */
  VersionFilesClosure5x3(Action action, SelectionDelegate selection)
  {
    this.selection = selection;
  }

  /**
   * The window passed in must be a SelectionFrame, otherwise the cast throws ClassCastException;
   * it always receives the delegate given at construction.
   */
  public void prepareWindow(Window window)
  {
    ((SelectionFrame) window).setSelectionDelegate(selection);
  }
}
