/*
 * Round-trips ERD schemas through DefaultSchemaStorageHandler: shapes made from ERD library
 * templates are stored as text, loaded into a fresh DefaultSchema for the same project and
 * compared. The checks cover identical stored text, element order, which tables a relation's two
 * anchors dock to, and that docking still works after a load, both by following a moved table and
 * by docking onto a virtual table.
 */
package torn.schema.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import solvitix.modules.schema.lib.erd.AbstractTable;
import solvitix.modules.schema.lib.erd.ERDLibrary;
import solvitix.modules.schema.lib.erd.StdConnection;

import torn.schema.Element;
import torn.schema.SchemaProject;
import torn.schema.SymbolLibrary;
import torn.schema.Template;
import torn.schema.anchor.AbstractAnchor;

public class DefaultSchemaStorageHandlerTest {

    /** A project with the ERD library open; it records the elements it is asked to select. */
    public static final class Project implements SchemaProject {
        /**
         * Collects each element passed to selectElement, in call order.
         */
        public final List<Element> selected = new ArrayList<>();

        public Collection<SymbolLibrary> getLibraries() {
            return Collections.<SymbolLibrary>singleton(ERDLibrary.getInstance());
        }

        public void selectElement(Element element) {
            selected.add(element);
        }
    }

    private static Template template(String name) {
        for (Template template : ERDLibrary.getInstance().getTemplates())
            if (template.getName().equals(name)) return template;
        throw new IllegalArgumentException(name);
    }

    private static Point centre(Element element) {
        Rectangle bounds = element.getComponent().getBounds();
        // The centre is cut to whole pixels, so a connection end drawn there lies within the
        // table's bounds.
        return new Point((int)bounds.getCenterX(), (int)bounds.getCenterY());
    }

    /** ORDERS (with an optional Note) refers to CUSTOMERS through a relation drawn from ORDERS. */
    public static DefaultSchema ordersAndCustomers(SchemaProject project) throws Exception {
        DefaultSchema schema = new DefaultSchema(project, new DefaultProperties(project));
        template("StdTable").instantiate(schema, new Point[]{new Point(20, 20)});
        template("StdTable").instantiate(schema, new Point[]{new Point(300, 40)});
        // Indexing assumes getElements returns the tables in the order they were made: CUSTOMERS
        // at (20, 20), ORDERS at (300, 40).
        List<Element> tables = new ArrayList<>(schema.getElements());
        tables.get(0).getProperties().putValue("name", "CUSTOMERS");
        tables.get(1).getProperties().putValue("name", "ORDERS");
        tables.get(1).getProperties().putValue("fields", new AbstractTable.TableFields(new boolean[]{true}, new String[]{"Note"}, new String[]{"v50"}));
        // The connection starts at the ORDERS centre and ends at the CUSTOMERS centre, so its
        // first anchor docks on ORDERS.
        template("StdConnection").instantiate(schema, new Point[]{centre(tables.get(1)), centre(tables.get(0))});
        return schema;
    }

    private static String store(DefaultSchema schema) throws Exception {
        StringWriter text = new StringWriter();
        new DefaultSchemaStorageHandler().store(schema, new PrintWriter(text));
        return text.toString();
    }

    @Test
    public void schemaIsReadBackEqual() throws Exception {
        Project project = new Project();
        String stored = store(ordersAndCustomers(project));

        DefaultSchema loaded = new DefaultSchema(project, new DefaultProperties(project));
        new DefaultSchemaStorageHandler().load(loaded, new StringReader(stored));

        // Storing the loaded schema again must give the same text, so a load loses and reorders
        // nothing that is stored.
        assertEquals(stored, store(loaded));
        List<Element> elements = new ArrayList<>(loaded.getElements());
        // Three instantiations yield six elements, with the relation last at index 5.
        assertEquals(6, elements.size());
        StdConnection relation = (StdConnection)elements.get(5);
        // Anchors keep their direction: the first on ORDERS (index 1), the second on CUSTOMERS
        // (index 0).
        assertSame(elements.get(1), relation.getFirstAnchor().getDock().getOwner());
        assertSame(elements.get(0), relation.getSecondAnchor().getDock().getOwner());
        assertEquals("Customer_Id", relation.getPane().getName());

        // The loaded relation follows its table.
        double x = relation.getSecondPoint().getX();
        // Moving CUSTOMERS from (20, 20) to (120, 20) shifts it 100 to the right, so the docked
        // end must move by the same 100.
        elements.get(0).getProperties().putValue("location", new Point(120, 20));
        assertEquals(x + 100, relation.getSecondPoint().getX(), 0.001);
    }

    @Test
    public void relationToVirtualTableStillDocksThereWhenLoaded() throws Exception {
        Project project = new Project();
        DefaultSchema schema = new DefaultSchema(project, new DefaultProperties(project));
        template("StdTable").instantiate(schema, new Point[]{new Point(20, 20)});
        template("VirtualTable").instantiate(schema, new Point[]{new Point(300, 40)});
        List<Element> tables = new ArrayList<>(schema.getElements());
        // A relation from the plain table at index 0 to the virtual table at index 1.
        template("StdConnection").instantiate(schema, new Point[]{centre(tables.get(0)), centre(tables.get(1))});

        DefaultSchema loaded = new DefaultSchema(project, new DefaultProperties(project));
        new DefaultSchemaStorageHandler().load(loaded, new StringReader(store(schema)));
        List<Element> elements = new ArrayList<>(loaded.getElements());
        AbstractAnchor end = (AbstractAnchor)((StdConnection)elements.get(5)).getSecondAnchor();
        // tryDock is called on the loaded end before its dock is read; a null dock maps to null,
        // so assertSame, not a NullPointerException, reports a failure.
        end.tryDock();
        assertSame(elements.get(1), end.getDock() == null ? null : end.getDock().getOwner());
    }
}
