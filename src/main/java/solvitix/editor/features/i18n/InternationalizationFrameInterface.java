/*
 * Contract the editor action relies on: it asks for a preferred size, shows the dialog, then reads
 * back the replacement text, where null means nothing to insert.
 */
package solvitix.editor.features.i18n;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;

import javax.swing.JDialog;

public interface InternationalizationFrameInterface
{
  public abstract String getReplacement();

  public abstract JDialog showAsDialog(Component paramComponent, Dialog.ModalityType paramModalityType, Dimension paramDimension);
  
  public abstract Dimension getPreferredSize();
  
  
}
