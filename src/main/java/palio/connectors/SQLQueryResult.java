package palio.connectors;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the rows a connector's query returned: the rows (each an Object[] of the columns),
 * the names and Java class names of the columns, and the number of all the rows the query matched.
 */
public class SQLQueryResult implements Serializable {

    static final long serialVersionUID = 1L;

    public List<Object[]> data;

    /**
     * Counts every matching row, so it can exceed data.size() when data holds only one page.
     */
    public long allCount;

    public String[] columnNames;

    public String[] columnTypes;
}
