/*
 * Provides the single ERD symbol library, which builds elements from their saved class names and
 * offers five drawing templates. Table templates create one table at the first outline point.
 * Connection templates create two anchors, a ConnectionPane and a connection, add all of them to
 * the schema, wire them together, and then place and dock each anchor. The library also defines
 * four arrow shapes and a translator that refers to them by name.
 */
package solvitix.modules.schema.lib.erd;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.Line2D;

import torn.schema.Element;
import torn.schema.ReferenceTranslator;
import torn.schema.Schema;
import torn.schema.SchemaException;
import torn.schema.SchemaImporter;
import torn.schema.SymbolLibrary;
import torn.schema.Template;
import torn.schema.anchor.AbstractAnchor;
import torn.schema.anchor.AnchoringPolicy;
import torn.schema.anchor.Arrow;
import torn.schema.anchor.DefaultAnchoringPolicy;
import torn.schema.anchor.DefaultArrow;
import torn.schema.util.AbstractTemplate;
import torn.schema.util.ReferenceTranslatorFactory;
import torn.schema.util.SchemaConstants;

public final class ERDLibrary implements SymbolLibrary, ERDConstants, SchemaConstants
   {
	private static ERDLibrary instance = null;

	public static ERDLibrary getInstance()
	   {
		// The instance is created on the first call and reused afterwards.
		if (instance == null) instance = new ERDLibrary();
		return instance;
	   }

	private ERDLibrary()
	   {
	   }

	public String getName()
	   {
		return LIBRARY_NAME;
	   }

	public String getDescription()
	   {
		return LIBRARY_DESCRIPTION;
	   }

	/**
	 * Each policy lists the table classes an anchor may dock to; stdOrVirtualPolicy is
	 * package-visible because ERDAnchor compares against it to choose its saved class name.
	 */
	private static final AnchoringPolicy stdPolicy = new DefaultAnchoringPolicy(new Class[]{StdTable.class});
	static final AnchoringPolicy stdOrVirtualPolicy = new DefaultAnchoringPolicy(new Class[]{StdTable.class, VirtualTable.class});
	private static final AnchoringPolicy linkPolicy = new DefaultAnchoringPolicy(new Class[]{LinkTable.class});

	/**
	 * The names checked here are the strings returned by each element's getElementClass, so saved
	 * elements can be rebuilt; any other name throws IllegalArgumentException.
	 */
	public Element createElement(String elementClass, Schema schema) throws SchemaException
	   {
		if (elementClass.equals("VirtualTable"))
		   {
			return new VirtualTable(this, schema);
		   }
		if (elementClass.equals("StdTable"))
		   {
			return new StdTable(this, schema);
		   }
		if (elementClass.equals("LinkTable"))
		   {
			return new LinkTable(this, schema);
		   }
		if (elementClass.equals("StdAnchor"))
		   {
			return new ERDAnchor(this, schema, stdPolicy, false);
		   }
		if (elementClass.equals("StdVirtualAnchor"))
		   {
			return new ERDAnchor(this, schema, stdOrVirtualPolicy, false);
		   }
		if (elementClass.equals("LinkAnchor"))
		   {
			// Only the LinkAnchor variant is created with the red flag set.
			return new ERDAnchor(this, schema, linkPolicy, true);
		   }
		if (elementClass.equals("StdConnection"))
		   {
			return new StdConnection(this, schema);
		   }
		if (elementClass.equals("LinkConnection"))
		   {
			return new LinkConnection(this, schema);
		   }
		if (elementClass.equals("ConnectionPane"))
		   {
			return new ConnectionPane(this, schema);
		   }
		throw new IllegalArgumentException("Unknown library element class: " + elementClass);
	   }

	/**
	 * The number passed to each template matches how many outline points its instantiate method
	 * reads: 1 for tables, 2 for connections.
	 */
	private final Template[] TEMPLATES = createTemplates();

	public Template[] getTemplates()
	   {
		return TEMPLATES;
	   }

	private Template[] createTemplates()
	   {
		Template template_virtualTable = new AbstractTemplate(this, "VirtualTable", GRAY_TABLE_ICON, 1)
		   {
			public void instantiate(Schema schema, Point[] outlinePoints) throws SchemaException
			   {
				Element e = library.createElement("VirtualTable", schema);
				// The element is added to the schema before its location is set.
				schema.addElement(e);
				e.getProperties().putValue("location", outlinePoints[0]);
			   }
		   };
		Template template_stdTable = new AbstractTemplate(this, "StdTable", BLUE_TABLE_ICON, 1)
		   {
			public void instantiate(Schema schema, Point[] outlinePoints) throws SchemaException
			   {
				Element e = library.createElement("StdTable", schema);
				schema.addElement(e);
				e.getProperties().putValue("location", outlinePoints[0]);
			   }
		   };
		Template template_stdConnection = new AbstractTemplate(this, "StdConnection", BLUE_CONNECTION_ICON, 2)
		   {
			public void instantiate(Schema schema, Point[] outlinePoints) throws SchemaException
			   {
				// All four elements are added to the schema before the connection refers to them.
				Element anchor1 = library.createElement("StdAnchor", schema);
				schema.addElement(anchor1);
				Element anchor2 = library.createElement("StdVirtualAnchor", schema);
				schema.addElement(anchor2);
				Element pane = library.createElement("ConnectionPane", schema);
				schema.addElement(pane);
				Element connection = library.createElement("StdConnection", schema);
				schema.addElement(connection);

				// Initialize connection.
				connection.getProperties().putValue("firstAnchor", anchor1);
				// The first anchor docks only to standard tables, and the second also accepts
				// virtual tables.
				connection.getProperties().putValue("secondAnchor", anchor2);
				connection.getProperties().putValue("pane", pane);

				// Initialize anchors.
				anchor1.getProperties().putValue("startPoint", outlinePoints[0]);
				((AbstractAnchor)anchor1).tryDock();
				// Each anchor gets its start point before tryDock, so docking uses the point where
				// the user drew that end.
				anchor2.getProperties().putValue("startPoint", outlinePoints[1]);
				((AbstractAnchor)anchor2).tryDock();
			   }
		   };
		Template template_linkTable = new AbstractTemplate(this, "LinkTable", RED_TABLE_ICON, 1)
		   {
			public void instantiate(Schema schema, Point[] outlinePoints) throws SchemaException
			   {
				Element e = library.createElement("LinkTable", schema);
				schema.addElement(e);
				e.getProperties().putValue("location", outlinePoints[0]);
			   }
		   };
		Template template_linkConnection = new AbstractTemplate(this, "LinkConnection", RED_CONNECTION_ICON, 2)
		   {
			public void instantiate(Schema schema, Point[] outlinePoints) throws SchemaException
			   {
				// The link variant differs only in a red first anchor that docks to link tables
				// and in the LinkConnection element.
				Element anchor1 = library.createElement("LinkAnchor", schema);
				schema.addElement(anchor1);
				Element anchor2 = library.createElement("StdVirtualAnchor", schema);
				schema.addElement(anchor2);
				Element pane = library.createElement("ConnectionPane", schema);
				schema.addElement(pane);
				Element connection = library.createElement("LinkConnection", schema);
				schema.addElement(connection);

				// Initialize connection.
				connection.getProperties().putValue("firstAnchor", anchor1);
				connection.getProperties().putValue("secondAnchor", anchor2);
				connection.getProperties().putValue("pane", pane);

				// Initialize anchors.
				anchor1.getProperties().putValue("startPoint", outlinePoints[0]);
				((AbstractAnchor)anchor1).tryDock();
				anchor2.getProperties().putValue("startPoint", outlinePoints[1]);
				((AbstractAnchor)anchor2).tryDock();
			   }
		   };
		return new Template[]{template_virtualTable, template_stdTable, template_stdConnection, template_linkTable,
			template_linkConnection};
	   }

	// ----------- Arrows -----------------------------------------------------------------------------------------

	private static Shape getClassicArrowShape()
	   {
		// The tip is at the origin and the shape spans y 0 to 12, matching the 0 and 12 passed to
		// DefaultArrow.
		int[] xPoints = new int[]{0, -6, -3, -3, 3, 3, 6};
		int[] yPoints = new int[]{0, 6, 6, 12, 12, 6, 6};
		return new Polygon(xPoints, yPoints, 7);
	   }

	private static Shape getTripleArrowShape()
	   {
		// The outline traces three strokes that meet at (0, 12) and fan out to x = -8, 0 and 8 at
		// y = 0.
		int[] xPoints = new int[]{-8, 0, 0, 0, 8, 0};
		int[] yPoints = new int[]{0, 12, 0, 12, 0, 12};
		return new Polygon(xPoints, yPoints, 6);
	   }

	private static Shape getTripleExArrowShape()
	   {
		int[] xPoints = new int[]{-8, 0, 0, 0, 8, 0, -8, 8, 0};
		// The three points appended to the triple shape add a bar from (-8, 12) to (8, 12).
		int[] yPoints = new int[]{0, 12, 0, 12, 0, 12, 12, 12, 12};
		return new Polygon(xPoints, yPoints, 9);
	   }

	private static Shape getTripleArrowActivateShape()
	   {
		// This solid triangle covers the same span and is passed as the extra shape to three of
		// the arrows.
		int[] xPoints = new int[]{-8, 8, 0};
		int[] yPoints = new int[]{0, 0, 12};
		return new Polygon(xPoints, yPoints, 3);
	   }

	private static Shape getLineArrowShape()
	   {
		return new Line2D.Double(0.0, 0.0, 0.0, 12.0);
	   }

	public final Arrow classicArrow = new DefaultArrow(this, getClassicArrowShape(), 0, 12);
	public final Arrow tripleArrow = new DefaultArrow(this, getTripleArrowShape(), 0, 12, getTripleArrowActivateShape());
	public final Arrow tripleExArrow = new DefaultArrow(this, getTripleExArrowShape(), 0, 12, getTripleArrowActivateShape());
	public final Arrow lineArrow = new DefaultArrow(this, getLineArrowShape(), 0, 12, getTripleArrowActivateShape());
	/**
	 * Declared after the arrow fields, so their initialisers have already run when the translator
	 * reads them.
	 */
	private final ReferenceTranslator resourcesTranslator = createResourcesTranslator();

	private final ReferenceTranslator createResourcesTranslator()
	   {
		// Names and resources pair by index, so both arrays must keep the same order.
		String[] names = new String[]{"classicArrow", "tripleArrow", "tripleExArrow", "lineArrow"};
		Object[] resources = new Object[]{classicArrow, tripleArrow, tripleExArrow, lineArrow};
		return ReferenceTranslatorFactory.createTranslatorForArray(names, resources);
	   }

	public ReferenceTranslator getResourcesTranslator()
	   {
		return resourcesTranslator;
	   }

	// ----------- Import functions ----------------------------------------------------------------------------------

	/**
	 * This library provides no importers.
	 */
	private static final SchemaImporter[] importers = new SchemaImporter[]{};

	public SchemaImporter[] getImporters()
	   {
		return importers;
	   }
   }
