/*
 * Contract for an editor pane that starts, stops or cancels editing one object; a cancel can be
 * refused with VetoException.
 */
package torn.omea.gui.editors;

import java.awt.Component;

import torn.util.VetoException;

public interface Editor
{
  void startEditing(Object object);

  void stopEditing();

  void cancelEditing() throws VetoException;

  Component getPane();
}
