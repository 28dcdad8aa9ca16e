package torn.omea.gui.models.presentation;

import java.awt.Color;

import javax.swing.Icon;

import torn.omea.gui.models.ObjectChangesModel;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.ResultUnavailableException;

/**
 * How an object is shown: its title, icon, flag icon, info text, hint, colour and font style.
 */
public interface ObjectPresentation<O> extends ObjectChangesModel<O>, ObjectTransferModel
{
  /**
   * Tells whether this presentation can show the object at all.
   */
  boolean isValid(O object);

  /**
   * Each getter throws ResultUnavailableException when its value cannot be had at the moment.
   */
  String getTitle(O object) throws ResultUnavailableException;

  Icon getIcon(O object) throws ResultUnavailableException;

  Icon getFlag(O object) throws ResultUnavailableException;

  String getInfo(O object) throws ResultUnavailableException;

  String getHint(O object) throws ResultUnavailableException;

  Color getColor(O object) throws ResultUnavailableException;

  /**
   * Style is an int, where 0 means plain.
   */
  int getStyle(O object) throws ResultUnavailableException;
}
