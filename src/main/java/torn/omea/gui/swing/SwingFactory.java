package torn.omea.gui.swing;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;

import torn.omea.framework.models.OmeaModels;
import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.models.presentation.ObjectPresentation;
import torn.omea.gui.models.sets.ObjectSetModel;
import torn.omea.gui.selectors.ListSelector;

public class SwingFactory
{
  /**
   * A list showing the list model as the presentation shows its objects.
   */
  public static <O> JList createList(ObjectListModel<O> list, ObjectPresentation<O> presentation)
  {
    // The presentation is passed as the changes model, so its object changes repaint their rows.
    JList jList = new JList(SwingModels.createList(list, presentation));
    jList.setCellRenderer(SwingModels.createListRenderer(presentation));
    return jList;
  }

  /**
   * A selector over such a list, scrolled; with showTransfers its pane also shows the loading state
   * of the list and the presentation.
   */
  public static <O> ListSelector<O> createListSelector(ObjectListModel<O> list, ObjectPresentation<O> presentation,
      ObjectSetModel<O> selectable, boolean showTransfers)
  {
    JList jList = createList(list, presentation);
    JComponent pane = new JScrollPane(jList);
    // The border wraps the scroll pane. The selector's pane becomes the border, while its control
    // stays the list.
    if (showTransfers) pane = new ObjectTransferBorder(pane, OmeaModels.compoundTransferModels(list, presentation));
    return new ListSelector<O>(jList, pane, list, selectable);
  }
}
