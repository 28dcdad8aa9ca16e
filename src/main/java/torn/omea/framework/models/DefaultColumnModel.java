/*
 * Backs a table-like view with a list of columns, each pairing a function over row objects with a
 * name, width limits, an optional renderer and a value class. Column numbers index that list, so
 * cell reads and writes go to the matching function's getResult and updateResult. Every added
 * function forwards its change events into one shared ObjectChangesSupport, which the model's own
 * listeners subscribe to, and its transfer state is merged into this model's through
 * useAnotherTransfers.
 */
package torn.omea.framework.models;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableCellRenderer;

import torn.omea.gui.ObjectSpace;
import torn.omea.gui.models.ObjectChangesListener;
import torn.omea.gui.models.ObjectChangesSupport;
import torn.omea.gui.models.ObjectColumnModel;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ObjectTransferSupport;
import torn.omea.gui.models.ResultUnavailableException;

public class DefaultColumnModel<O> extends ObjectTransferSupport
  implements ObjectColumnModel<O>
{
  /**
   * Immutable description of one column, built only by the final add overload.
   */
  private static final class Column<O>
  {
    private final String name;
    private final ObjectFunctionModel<O, ?> function;
    private final TableCellRenderer renderer;
    private final Class columnClass;
    private final int minWidth;
    private final int preferredWidth;
    private final int maxWidth;

    public String getName()
    {
      return name;
    }

    private Column(String name, int minWidth, int preferredWidth,
      int maxWidth, ObjectFunctionModel<O, ?> function,
      TableCellRenderer renderer, Class columnClass)
    {
      this.name = name;
      this.minWidth = minWidth;
      this.preferredWidth = preferredWidth;
      this.maxWidth = maxWidth;
      this.function = function;
      this.renderer = renderer;
      this.columnClass = columnClass;
    }

    public int getMinWidth()
    {
      return minWidth;
    }

    public int getPreferredWidth()
    {
      return preferredWidth;
    }

    public int getMaxWidth()
    {
      return maxWidth;
    }

    public Class getColumnClass()
    {
      return columnClass;
    }

    public ObjectFunctionModel<O, ?> getFunction()
    {
      return function;
    }

    public  TableCellRenderer getRenderer()
    {
      return renderer;
    }
  }

  private final List<Column<O>> columns = new ArrayList<Column<O>>(4);
  private final ObjectChangesSupport<O> changesSupport;

  public  DefaultColumnModel(ObjectSpace objects)
  {
    changesSupport = new ObjectChangesSupport<O>(objects);
  }

  public <C> void add(String name, ObjectFunctionModel<O, C> function,
    TableCellRenderer renderer, Class<C> columnClass)
  {
    // The shorter overloads fill every width not given with -1 and the renderer with null; these
    // values are returned unchanged by the getters.
    add(name, -1, -1, -1, function, renderer, columnClass);
  }

  public <C> void add(String name, ObjectFunctionModel<O, C> function,
    Class<C> columnClass)
  {
    add(name, -1, -1, -1, function, null, columnClass);
  }

  public <C> void add(String name, int minWidth, int preferredWidth,
    int maxWidth, ObjectFunctionModel<O, C> function, Class<C> columnClass)
  {
    add(name, minWidth, preferredWidth, maxWidth, function, null, columnClass);
  }

  public <C>  void add(String name, int minWidth, int preferredWidth,
    int maxWidth, ObjectFunctionModel<O, C> function,
    TableCellRenderer renderer, Class<C> columnClass)
  {
    // Columns keep insertion order, so the first add is column 0, the second column 1, and so on.
    columns.add(new Column(name, minWidth, preferredWidth, maxWidth, function,
      renderer, columnClass));

    // The shared change support listens to each function, so a change in any column reaches the
    // model's listeners as one stream.
    function.addObjectChangesListener(changesSupport);
    // Folds this function's transfer state into the model's.
    useAnotherTransfers(function);
  }

  /**
   * Every per-column accessor below indexes this list, so a number outside 0 to count-1 throws
   * IndexOutOfBoundsException.
   */
  public int getColumnCount()
  {
    return columns.size();
  }

  public String getColumnName(int number)
  {
    return columns.get(number).getName();
  }

  public int getColumnMinWidth(int number)
  {
    return columns.get(number).getMinWidth();
  }

  public int getColumnPreferredWidth(int number)
  {
    return columns.get(number).getPreferredWidth();
  }

  public int getColumnMaxWidth(int number)
  {
    return columns.get(number).getMaxWidth();
  }

  public Class getColumnClass(int number)
  {
    return columns.get(number).getColumnClass();
  }

  public boolean isColumnEditable(int number)
  {
    // Editability comes from the column's function, not from the model.
    return columns.get(number).getFunction().isEditable();
  }

  public Object getContent(O object, int number)
    throws ResultUnavailableException
  {
    return columns.get(number).getFunction().getResult(object);
  }

  public void setContent(O object, int number, Object content)
  {
    columns.get(number).getFunction().updateResult(object, content);
  }

  public TableCellRenderer getColumnRenderer(int number)
  {
    return columns.get(number).getRenderer();
  }

  public ObjectFunctionModel<O, ?> extractColumn(int number)
  {
    return ((ObjectFunctionModel<O, ?>) columns.get(number).getFunction());
  }

  /**
   * Lets callers announce changes that did not come from a column function.
   */
  public void fireObjectChanged(O object)
  {
    changesSupport.objectChanged(object);
  }

  public void fireAllObjectsChanged()
  {
    changesSupport.allObjectsChanged();
  }

  public void addObjectChangesListener(ObjectChangesListener<? super O> l)
  {
    changesSupport.addObjectChangesListener(l);
  }

  public void removeObjectChangesListener(ObjectChangesListener<? super O> l)
  {
    changesSupport.removeObjectChangesListener(l);
  }
}
