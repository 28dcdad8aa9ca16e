package solvitix.modules.schema.lib.erd.meta;

import solvitix.modules.schema.project.DefaultSchemaProject;
import solvitix.modules.schema.project.ProjectListener;

import torn.schema.Element;
import torn.schema.Schema;
import torn.schema.event.SchemaListener;
import torn.schema.util.InteractionMode;

/**
 * Meta generation director. Binds a schema project and its meta analyzer
 * together and translates schema callbacks to requests.
 */
public class MetaGenerationDirector
   implements ProjectListener, SchemaListener
{
   /**
	*  Creates a new director for specified schema project.
    */
   public MetaGenerationDirector(DefaultSchemaProject project, MetaGenerator generator)
   {
      // The generator must serve the same project that the director listens to.
      assert project == generator.getProject();
      this.generator = generator;

	  project.addProjectListener(this);
   }

   /**
    * Generator notified about element changes.
    */
   private final MetaGenerator generator;

   // elements .................................................................

   /**
	* Implements the <code>SchemaListener</code> interface.
	*/
   public void elementAdded(Schema schema, Element element)
   {
      generator.analyzeElement(element);
   }

   /**
	* Implements the <code>SchemaListener</code> interface.
	*/
   public void elementRemoved(Schema schema, Element element)
   {
      generator.dropElement(element);
   }

   /**
	*  Implements the <code>SchemaListener</code> interface.
    */
   public void focusChanged(Schema schema)
   {
      // The active element is moved to the front only when it is already queued.
      generator.setFirstToAnalyze(schema.getActiveElement());
   }

   /**
	*  Implements the <code>SchemaListener</code> interface.
    */
   public void selectionChanged(Schema schema, Element element)
   {
   }

   /**
    * Implements the <code>SchemaListener</code> interface. Mode changes
    * are ignored.
	*/
   public void interactionModeChanged(Schema schema, InteractionMode oldMode, InteractionMode newMode)
   {
   }

   // schema notifications .....................................................

   /**
	*  Implements the <code>ProjectListener</code> interface.
    */
   public void schemaOpened(Schema schema)
   {
	  for (Element element : schema.getElements())
      {
		 generator.analyzeElement(element);
      }

      // The listener is added after the existing elements are queued, so those are not also
      // reported through elementAdded.
      schema.addSchemaListener(this);
   }

   /**
	*  Implements the <code>ProjectListener</code> interface.
    */
   public void schemaClosed(Schema schema)
   {
	  // The listener is removed first, so dropping the elements does not race with new schema
	  // events.
	  schema.removeSchemaListener(this);
      for (Element element : schema.getElements())
      {
		 generator.dropElement(element);
      }
   }

   /**
	*  Implements the <code>ProjectListener</code> interface.
    */
   public void schemaStored(Schema schema)
   {
   }
}
