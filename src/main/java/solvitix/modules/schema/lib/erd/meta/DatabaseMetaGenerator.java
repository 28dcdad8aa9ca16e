package solvitix.modules.schema.lib.erd.meta;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;

import solvitix.modules.schema.lib.erd.AbstractTable;
import solvitix.modules.schema.lib.erd.ERDConstants;
import solvitix.modules.schema.project.DefaultSchemaProject;

import torn.schema.Element;
import torn.schema.Properties;
import torn.schema.SchemaException;
import torn.schema.event.PropertiesEvent;
import torn.schema.event.PropertiesListener;

/**
 * Database meta generator.
 */
public class
   DatabaseMetaGenerator
extends
   Thread
implements
   MetaGenerator,
   ERDConstants,
   PropertiesListener
{
   /**
	*  Creates a new meta generator for specified schema project.
    */
   public DatabaseMetaGenerator(DefaultSchemaProject project)
   {
	  // As a daemon thread the endless worker loop does not keep the JVM running.
	  setDaemon(true);

      this.project = project;
      // The thread starts inside the constructor, so run may begin before a subclass constructor
      // has finished.
      start();
   }

   /**
	* A project for which this generator is created and running.
	*/
   private final DefaultSchemaProject project;

   /**
	*  Returns a project for which this meta generator is created and running.
	*/
   public DefaultSchemaProject getProject()
   {
      return project;
   }

   /**
    * Keys are compared by identity, so two elements that are equal but distinct keep separate
    * metadata.
    */
   final private IdentityHashMap elementToMetaData = new IdentityHashMap();
   final private HashSet elementsToAnalyze = new HashSet();
   private Element firstToAnalyze = null;

   /**
	* Adds an element to the set of elements to analyze.
	*/
   public void analyzeElement(Element elementToAnalyze)
   {
      if (canBeAnalyzed(elementToAnalyze))
      {
		 // The queue monitor is also the one the worker waits on, so notifyAll wakes it up.
		 synchronized(elementsToAnalyze)
		 {
		    elementsToAnalyze.add(elementToAnalyze);
			elementsToAnalyze.notifyAll();
		 }
      }
   }

   /**
	* Sets the first element to analyze.
	*/
   public void setFirstToAnalyze(Element element)
   {
      if (canBeAnalyzed(element))
         synchronized(elementsToAnalyze)
         {
			// Only an element already queued can be promoted; otherwise the call does nothing.
			if (elementsToAnalyze.contains(element))
            {
				firstToAnalyze = element;
            }
		 }
   }

   /**
	* Removes an element and its analysis data from the element database.
	* The worker is blocked during the execution of this method.
	*/
   public void dropElement(Element elementToDrop)
   {
      if (elementToDrop instanceof AbstractTable)
      {
		 // Holding this monitor keeps the worker from running a step at the same time. The lock
		 // order is this, then the queue, as in run, which avoids deadlock.
		 synchronized(this)
         {
			deleteTable(elementToDrop);

	        synchronized(elementsToAnalyze)
            {
			   elementsToAnalyze.remove(elementToDrop);
			   // Cleared so the worker does not take an element that was dropped.
			   if (firstToAnalyze == elementToDrop)
					firstToAnalyze = null;
			}
         }
      }
   }

   /**
	* Determines whether specified element can be analyzed.
	*/
   private static boolean canBeAnalyzed(Element element)
   {
      return element instanceof AbstractTable;
   }

   public void run()
   {
      // The outer loop means the worker keeps running after an interrupt; only the assertion
      // reports it.
      while (true)
      try
      {
		 while (true)
		 {
		    Element element = null;
			synchronized(this)
			{
			   synchronized(elementsToAnalyze)
			   {
				  // A while loop guards against spurious wakeups.
				  while (elementsToAnalyze.isEmpty())
						elementsToAnalyze.wait();

				  // take an element to analyze

				  if (firstToAnalyze != null)
				  {
					 element = firstToAnalyze;
					 firstToAnalyze = null;
				  }
				  else
				  {
					 // A HashSet gives no order, so apart from the first element the processing
					 // order is arbitrary.
					 element = (Element)elementsToAnalyze.iterator().next();
				  }

				  assert element != null;

				  elementsToAnalyze.remove(element);
			   }

		       // if element is table, delete its meta data

		       if (element instanceof AbstractTable)
				  deleteTable(element);

			   // The element is set to null, so the following block to queue it again never runs.
			   element = null;
			   if (element != null)
		       {
		          synchronized(elementsToAnalyze)
		          {
		             elementsToAnalyze.add(element);
		 	      }
			   }
			}

			// A short pause between items lets other threads take the locks.
			sleep(5);
		 }
      }
      catch(InterruptedException exInterrupted)
      {
		 assert false;
      }
   }

   /**
	* Creates table meta information for specified element.
	*/
   private Table createTable(Element element)
		throws SchemaException
   {
	  Table table = new Table();

      Properties properties = element.getProperties();

      table.name = (String)properties.getValue("name");
      // Null or empty names are never entered into the name database, so deleteTable must skip
      // them as well.
      table.invalidName = table.name == null || table.name.length() == 0;
	  if (table.invalidName)
      {
		 table.notUniqueName = false;
      }
	  else
      {
		 insertTableName(element, table);
      }
      return table;
   }

   /**
	* Deletes previous table meta information.
	*/
   private Table deleteTable(Element element)
   {
	  Table table = (Table)elementToMetaData.get(element);
      if (table == null)
         return null;
      // Only valid names were inserted, so only those are removed.
      if (!table.invalidName)
         deleteTableName(element, table);

      return table;
   }

   /**
	* Implements the <code>PropertiesListener</code> interface. Called by all
	* repository elements whose properties are changed.
	*/
   public void propertyChanged(PropertiesEvent e)
   {
      final Element source = (Element)e.getSource();
      // Only a change of the name property queues the table for analysis again.
      if (source instanceof AbstractTable && e.getProperty().equals("name"))
         synchronized(elementsToAnalyze)
         {
            elementsToAnalyze.add(source);
            elementsToAnalyze.notifyAll();
         }
   }

   /**
	* Implements the <code>PropertiesListener</code> interface. Called by all
	* repository elements whose properties are changed.
	*/
   public void propertyAdded(PropertiesEvent e)
   {
      // cannot be called ...
      assert false;
   }

   /**
	* Implements the <code>PropertiesListener</code> interface. Called by all
	* repository elements whose properties are changed.
	*/
   public void propertyRemoved(PropertiesEvent e)
   {
      // cannot be called ...
      assert false;
   }

   /**
	* Implements the <code>PropertiesListener</code> interface. Handled the
	* same way as a single property change.
	*/
   public void propertiesChanged(PropertiesEvent e)
   {
      final Element source = (Element)e.getSource();
      if (source instanceof AbstractTable && e.getProperty().equals("name"))
         synchronized(elementsToAnalyze)
         {
            elementsToAnalyze.add(source);
            elementsToAnalyze.notifyAll();
         }
   }

   // names .....................................................................

   private final HashMap tableNames = new HashMap();

   /**
	* Inserts a new table to the name database.
	*/
   private void insertTableName(Element element, Table table)
   {
	  assert !table.invalidName;

	  // A non-null result means exactly one table had this name before, so both it and the new
	  // table become not unique.
	  final Element oldUnique = insert(tableNames, table.name, element);
	  if (oldUnique != null)
      { // there had been original table
		 table.notUniqueName = true;
		 table = (Table)elementToMetaData.get(oldUnique);
		 if (table != null)
            table.notUniqueName = true;
      }
      else
         table.notUniqueName = false;
   }

   /**
	* Deletes table from name database.
	*/
   private void deleteTableName(Element element, Table table)
   {
	  assert !table.invalidName;

	  // A non-null result means one table is left with the name, so it becomes unique again.
	  final Element newUnique = delete(tableNames, table.name, element);
	  if (newUnique != null)
      { // there is only one table with that name, update name meta data
		 table.notUniqueName = false;
		 table = (Table)elementToMetaData.get(newUnique);
		 if (table != null)
            table.notUniqueName = false;
      }
   }

   /**
    * Utility method: inserts an element to the database with specified
    * key. If the key had exactly one element so far, returns that element.
    *
    * <h3>Convention</h3>
    *   A key with a single element maps directly to the element; a key
    *   with more elements maps to an array list of them.
    */
   static public Element insert(HashMap database, Object key, Element element)
   {
	  final Object value = database.get(key);

	  // there is no such key yet, add as a single
	  if (value == null)
	  {
		 // One element is stored directly, and the list form is used only from two elements on.
		 database.put(key, element);
		 return null;
      }
      // if singleton, to array and add second
	  else if (value instanceof Element)
      {
		 // transform to array
		 final ArrayList list = new ArrayList(2);
		 list.add(value);
		 list.add(element);

		 database.put(key, list);

		 // Only the change from one to two entries returns an element; a third or later insert
		 // returns null.
		 return (Element)value;
      }
      else if (value instanceof ArrayList)
      {
		  ((Collection)value).add(element);
          return null;
      }
      else
	     throw new RuntimeException("DatabaseMetaGenerator.insert");
   }

   /**
    * Utility method: deletes an element from the database with specified
    * key. If exactly one element is left for the key, that element is
    * returned.
    *
    * <h3>Convention</h3>
    *   As the @see insert method.
    */
   static public Element delete(HashMap database, Object key, Element element)
   {
	  final Object value = database.get(key);

	  // the key must be present
	  assert value != null;

	  // only this element has this key
	  if (value instanceof Element)
      {
		 // Also fires on any single element under the key, even one not passed in, because the
		 // element is not compared.
		 database.remove(key);

		 return null;
      }
      // several elements share this key, remove this one from the list
	  else if (value instanceof ArrayList)
      {
		 final ArrayList list = (ArrayList)value;

		 final boolean removed = list.remove(element);
		 assert removed;

		 // if only one element is left, store it as a single
		 if (list.size() == 1)
         {
            final Element newUnique = (Element)list.get(0);
            database.put(key, newUnique);

            return newUnique;
         }
         else
            return null;
      }
      else
	     throw new RuntimeException("DatabaseMetaGenerator.delete");
   }
}
