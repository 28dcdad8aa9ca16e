/*
 * Interface exposing a schema's elements as two lists, for tables and for connections.
 */
package solvitix.modules.schema;

import java.util.List;

import torn.schema.Element;

public interface Schema {
  List<Element> takeSchemaTables();
  List<Element> takeSchemaConnections();
}
