/*
 * Provides a symbol library offering a single template that draws a description box into a schema.
 * getInstance creates one shared instance on first use. The template's instantiate asks
 * createElement for a "DescriptionPane" element, adds it to the schema and then sets its "bounds"
 * from two outline points.
 */
package solvitix.modules.schema.lib.basic;

import java.awt.Point;
import java.awt.Rectangle;

import torn.schema.Element;
import torn.schema.ReferenceTranslator;
import torn.schema.Schema;
import torn.schema.SchemaException;
import torn.schema.SchemaImporter;
import torn.schema.SymbolLibrary;
import torn.schema.Template;
import torn.schema.util.AbstractTemplate;
import torn.schema.util.SchemaConstants;

/** Podstawowa biblioteka schematów. */
public final class BasicLibrary implements
						SymbolLibrary, BasicConstants, SchemaConstants
{
	/** Instancja biblioteki. */
	private static BasicLibrary instance = null;

	/**
	 * Podaje instancję biblioteki.
	 * @return instancja biblioteki
	 */
	public static BasicLibrary getInstance()
	{
		// Created on the first call; later calls return the same object.
		if (instance == null) instance = new BasicLibrary();
		return(instance);
	} // getInstance()

	/** Tworzy nową instancję biblioteki. */
	private BasicLibrary() {}

	public String getName() { return(LIBRARY_NAME); }
	public String getDescription()
		{ return("Biblioteka uniwersalnych symboli"); }

	public Element createElement(String elementClass, Schema schema)
		throws SchemaException
	{
		// "DescriptionPane" is the only class name accepted; any other name raises
		// IllegalArgumentException rather than SchemaException.
		if (elementClass.equals("DescriptionPane"))
			return(new DescriptionPane(this, schema));
		else
			throw new IllegalArgumentException(
				"Unknown library element class: " + elementClass
			);
	} // createElement(String, Schema)

	/** Tablica schematów. */
	private final Template[] TEMPLATES = createTemplates();

	public Template[] getTemplates() { return(TEMPLATES); } // getTemplates()

	/**
	 * Tworzy dostępne schematy.
	 * @return tablica schematów
	 */
	private Template[] createTemplates()
	{
		Template template_description = new AbstractTemplate(this,
									"DescriptionPane",
									DESCRIPTION_ICON,
									2)
		{ // instantiate(Schema, Point[])
			// Reads outlinePoints[0] and outlinePoints[1], so at least two points must be
			// supplied.
			public void instantiate(Schema schema, Point[] outlinePoints)
				throws SchemaException
			{
				// Utwórz nową instancję w schemacie
				Element e = library.createElement("DescriptionPane", schema);
				schema.addElement(e);
				// Rozwiń na punkty kontrolne
				Rectangle rect = new Rectangle(outlinePoints[0]);
				rect.add(outlinePoints[1]);
				e.getProperties().putValue("bounds", rect);
			} // instantiate(Schema, Point[])
		}; // template_description

		Template[] templates =
		{
			template_description
		}; // templates

		return(templates);
	} // createTemplates()

	public ReferenceTranslator getResourcesTranslator() { return(null); }

	/** Tablica importerów schematów. */
	private final SchemaImporter[] importers = new SchemaImporter[0];

	/**
	 * Always the same empty array, so this library offers no importers.
	 */
	public SchemaImporter[] getImporters() { return(importers); } // getImporters()
}
