/*
 * Builds the database description in one pass over the schema's elements. Elements are sorted into
 * lists by kind, and the whole set is validated before any output is made. A TableNode is made per
 * table, holding its id and field columns. Each relation then adds a column and a foreign key to
 * the node of its many end. The nodes are turned into table elements only after all relations are
 * applied, so those added columns appear in the output.
 */
package solvitix.modules.schema.sql;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

import solvitix.modules.schema.lib.erd.AbstractConnection;
import solvitix.modules.schema.lib.erd.AbstractTable;
import solvitix.modules.schema.lib.erd.ConnectionPane;
import solvitix.modules.schema.lib.erd.ERDLibrary;
import solvitix.modules.schema.lib.erd.LinkConnection;
import solvitix.modules.schema.lib.erd.LinkTable;
import solvitix.modules.schema.lib.erd.StdConnection;
import solvitix.modules.schema.lib.erd.StdTable;
import solvitix.modules.schema.lib.erd.VirtualTable;

import torn.schema.Element;
import torn.schema.Schema;
import torn.schema.SchemaException;
import torn.schema.anchor.ArrowAnchor;
import torn.util.ValidationException;

/**
 * Describes the database of a valid ER schema as a GenericDatabase document, from which the
 * server generates the SQL scripts:
 * <pre>
 * database
 *   table name kind=standard|virtual|link
 *     column name type nullable
 *     primary-key column*
 *     foreign-key column table cascade
 * </pre>
 * A standard or virtual table has its id column as primary key; every relation adds to the table
 * at its many end (crow's foot) a column named as the relation, of the type of the other table's
 * id, referring to that table. A link table's primary key is made of its relation columns.
 */
public final class GenericDatabaseBuilder {

    private GenericDatabaseBuilder() {
    }

    public static Document createDocument(Schema schema) throws SchemaException, ValidationException, ParserConfigurationException {
        List<StdTable> stdTables = new ArrayList<>();
        List<VirtualTable> virtualTables = new ArrayList<>();
        List<StdConnection> stdRelations = new ArrayList<>();
        List<LinkTable> linkTables = new ArrayList<>();
        List<LinkConnection> linkRelations = new ArrayList<>();
        // Elements of any other kind are left out of the output.
        for (Element element : schema.getElements()) {
            if (element instanceof StdTable) stdTables.add((StdTable)element);
            else if (element instanceof VirtualTable) virtualTables.add((VirtualTable)element);
            else if (element instanceof LinkTable) linkTables.add((LinkTable)element);
            else if (element instanceof StdConnection) stdRelations.add((StdConnection)element);
            else if (element instanceof LinkConnection) linkRelations.add((LinkConnection)element);
        }
        // Validation runs before the document is built; the casts and table lookups below work on
        // a schema it has accepted.
        DatabaseValidator.validate(schema, stdTables, virtualTables, stdRelations, linkTables, linkRelations);

        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        // LinkedHashMap keeps the output order: standard tables, then virtual, then link tables,
        // each in schema element order.
        Map<AbstractTable, TableNode> tables = new LinkedHashMap<>();
        for (StdTable table : stdTables) tables.put(table, new TableNode(document, table, "standard", table.getIdName(), table.getIdType()));
        for (VirtualTable table : virtualTables) tables.put(table, new TableNode(document, table, "virtual", table.getIdName(), table.getIdType()));
        // A link table has no id column; its primary key comes only from its relations.
        for (LinkTable table : linkTables) tables.put(table, new TableNode(document, table, "link", null, null));

        // Standard relations are processed before link relations, which sets the order of the
        // added columns and foreign keys.
        List<AbstractConnection> relations = new ArrayList<AbstractConnection>(stdRelations);
        relations.addAll(linkRelations);
        for (AbstractConnection relation : relations) {
            ArrowAnchor first = (ArrowAnchor)relation.getFirstAnchor();
            ArrowAnchor second = (ArrowAnchor)relation.getSecondAnchor();
            // The end whose arrow is not the plain line arrow is the many end. Example: first end
            // a line arrow, second a crow's foot, gives firstIsMany false, so the second end's
            // table receives the column. If both ends are line arrows, the second end is taken as
            // many.
            boolean firstIsMany = first.getArrow() != ERDLibrary.getInstance().lineArrow;
            AbstractTable many = (AbstractTable)(firstIsMany ? first : second).getDock().getOwner();
            AbstractTable one = (AbstractTable)(firstIsMany ? second : first).getDock().getOwner();
            ConnectionPane pane = relation.getPane();
            TableNode node = tables.get(many);
            String column = pane.getName();
            // The column takes the one table's idType property. It is nullable unless isNotNull
            // returns TRUE, so a null value yields a nullable column.
            node.columns.add(column(document, column, (String)one.getProperties().getValue("idType"), !Boolean.TRUE.equals(relation.isNotNull())));
            org.w3c.dom.Element key = document.createElement("foreign-key");
            key.setAttribute("column", column);
            key.setAttribute("table", one.getName());
            // Written as "true" only when isCascade returns TRUE; null gives "false".
            key.setAttribute("cascade", String.valueOf(Boolean.TRUE.equals(pane.isCascade())));
            node.foreignKeys.add(key);
            // A link table's primary key lists its relation columns in relation order.
            if (many instanceof LinkTable) node.primaryKey.add(column);
        }

        org.w3c.dom.Element database = document.createElement("database");
        document.appendChild(database);
        // Built only now, after every relation has added its columns and keys.
        for (TableNode node : tables.values()) database.appendChild(node.build(document));
        return document;
    }

    /** The parts of a table element, put together in order once all relations are known. */
    private static final class TableNode {
        /**
         * Element filled by build; columns, key names and foreign keys are gathered separately
         * until then.
         */
        final org.w3c.dom.Element table;
        final List<org.w3c.dom.Element> columns = new ArrayList<>();
        final List<String> primaryKey = new ArrayList<>();
        final List<org.w3c.dom.Element> foreignKeys = new ArrayList<>();

        /**
         * Columns go in this order: the id column, if any, then the table's fields, then relation
         * columns.
         */
        TableNode(Document document, AbstractTable table, String kind, String idName, String idType) {
            this.table = document.createElement("table");
            this.table.setAttribute("name", table.getName());
            this.table.setAttribute("kind", kind);
            if (idName != null) {
                // The id column is never nullable and is the first primary key column.
                columns.add(column(document, idName, idType, false));
                primaryKey.add(idName);
            }
            AbstractTable.TableFields fields = table.getFields();
            // names, types and optionals are parallel arrays read at the same index; optionals
            // gives nullable.
            for (int i = 0; i < fields.names.length; i++) columns.add(column(document, fields.names[i], fields.types[i], fields.optionals[i]));
        }

        /**
         * Appends columns, then one primary-key element (even when no key names were gathered),
         * then the foreign keys.
         */
        org.w3c.dom.Element build(Document document) {
            for (org.w3c.dom.Element column : columns) table.appendChild(column);
            org.w3c.dom.Element key = document.createElement("primary-key");
            for (String name : primaryKey) {
                org.w3c.dom.Element column = document.createElement("column");
                column.setAttribute("name", name);
                key.appendChild(column);
            }
            table.appendChild(key);
            for (org.w3c.dom.Element foreignKey : foreignKeys) table.appendChild(foreignKey);
            return table;
        }
    }

    /**
     * nullable is written as the string "true" or "false".
     */
    private static org.w3c.dom.Element column(Document document, String name, String type, boolean nullable) {
        org.w3c.dom.Element column = document.createElement("column");
        column.setAttribute("name", name);
        column.setAttribute("type", type);
        column.setAttribute("nullable", String.valueOf(nullable));
        return column;
    }
}
