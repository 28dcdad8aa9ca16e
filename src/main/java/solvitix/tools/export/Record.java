package solvitix.tools.export;

import java.util.ArrayList;
import java.util.List;

/**
 * One exported row: a type (the table or pool it comes from) and its fields, as name and value
 * strings in the order they were added.
 */
public
class
  Record
{
  private final String type;
  /**
   * The two lists always grow together, so index i pairs a name with its value.
   */
  private final List<String> names = new ArrayList<String>();
  private final List<String> values = new ArrayList<String>();

  public Record(String type)
  { this.type = type;
  }

  public String getType()
  { return(type);
  }

  /**
   * Duplicate names are accepted and kept in order.
   */
  public void addField(String name, String value)
  { names.add(name);
    values.add(value);
  }

  public int getFieldCount()
  { return(names.size());
  }

  public String getFieldName(int i)
  { return(names.get(i));
  }

  public String getFieldValue(int i)
  { return(values.get(i));
  }

  /**
   * With duplicate names, only the first match is found. Null means no field has that name.
   */
  public String getFieldValue(String name)
  { int i = names.indexOf(name);
    return(i == -1 ? null : values.get(i));
  }
}
