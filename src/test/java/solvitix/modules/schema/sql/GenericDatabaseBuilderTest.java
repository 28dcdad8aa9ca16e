/*
 * Checks the XML database description built from the orders-and-customers schema of
 * DefaultSchemaStorageHandlerTest, querying it with XPath. The first test covers tables, primary
 * keys, column order, types, nullability, foreign keys and the doctype of the serialized text. The
 * second removes a schema element and expects a ValidationException, with the connection element
 * selected in the project and its second anchor left undocked.
 */
package solvitix.modules.schema.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import solvitix.modules.schema.io.DocumentManager;
import solvitix.modules.schema.lib.erd.StdConnection;

import torn.schema.Element;
import torn.schema.util.DefaultSchema;
import torn.schema.util.DefaultSchemaStorageHandlerTest;
import torn.util.ValidationException;

public class GenericDatabaseBuilderTest {

    @Test
    public void describesTablesAndRelation() throws Exception {
        Document document = GenericDatabaseBuilder.createDocument(DefaultSchemaStorageHandlerTest.ordersAndCustomers(new DefaultSchemaStorageHandlerTest.Project()));
        XPath xpath = XPathFactory.newInstance().newXPath();

        // CUSTOMERS has ID as the single column of its primary key.
        assertEquals("ID", xpath.evaluate("/database/table[@name='CUSTOMERS']/primary-key/column/@name", document));
        // The positional predicates [1] to [3] check the order of the ORDERS columns as well as
        // their names: ID, Note, Customer_Id.
        assertEquals("ID Note Customer_Id", xpath.evaluate("concat(/database/table[@name='ORDERS']/column[1]/@name, ' ', /database/table[@name='ORDERS']/column[2]/@name, ' ', /database/table[@name='ORDERS']/column[3]/@name)", document));
        // The foreign-key column Customer_Id has type "n6" and is not nullable.
        assertEquals("n6 false", xpath.evaluate("concat(/database/table[@name='ORDERS']/column[@name='Customer_Id']/@type, ' ', /database/table[@name='ORDERS']/column[@name='Customer_Id']/@nullable)", document));
        // ORDERS has a foreign key on Customer_Id that points to CUSTOMERS, while CUSTOMERS has
        // none; XPath count returns its number as the string "0".
        assertEquals("CUSTOMERS", xpath.evaluate("/database/table[@name='ORDERS']/foreign-key[@column='Customer_Id']/@table", document));
        assertEquals("0", xpath.evaluate("count(/database/table[@name='CUSTOMERS']/foreign-key)", document));
        // Note, unlike Customer_Id, is written as nullable.
        assertEquals("true", xpath.evaluate("/database/table[@name='ORDERS']/column[@name='Note']/@nullable", document));
        // The DTD name given here must appear as the SYSTEM identifier of the DOCTYPE in the
        // serialized text.
        String text = DocumentManager.extractDocument(document, "GenericDatabase.dtd");
        assertEquals(true, text.contains("<!DOCTYPE database SYSTEM \"GenericDatabase.dtd\">"));
    }

    @Test
    public void relationToRemovedTableIsRefused() throws Exception {
        DefaultSchemaStorageHandlerTest.Project project = new DefaultSchemaStorageHandlerTest.Project();
        DefaultSchema schema = DefaultSchemaStorageHandlerTest.ordersAndCustomers(project);
        // The copy is taken before removal, so indexes 0 and 5 still refer to the elements as they
        // were originally listed.
        List<Element> elements = new ArrayList<>(schema.getElements());
        schema.removeElement(elements.get(0));

        // The relation now points to a removed table, so building the document is refused.
        assertThrows(ValidationException.class, () -> GenericDatabaseBuilder.createDocument(schema));
        // The connection at index 5 is the first object selected in the project when the build is
        // refused.
        assertEquals(elements.get(5), project.selected.get(0));
        // The connection's second anchor has no dock after the refusal.
        assertEquals(null, ((StdConnection)elements.get(5)).getSecondAnchor().getDock());
    }
}
