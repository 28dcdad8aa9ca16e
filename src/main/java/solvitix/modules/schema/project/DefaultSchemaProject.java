/*
 * Tracks a project's schema holders, loads them on a background daemon thread, and tells project
 * listeners when schemas are opened, stored or closed. All holders live in one static set model. A
 * filtered view listens to that set and to the shared changes model, and a redirected model shows
 * either the full set or the filtered view, switched live by a configuration flag. Saving to the
 * server writes the schema through the shared storage handler and uploads it through the context's
 * session. It then disposes any clean holder with the same database id, and either rebinds the
 * edited holder or adds a new database holder.
 */
package solvitix.modules.schema.project;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import solvitix.modules.schema.SchemaManager;
import solvitix.modules.schema.io.StorageHandler;
import solvitix.util.Language;
import solvitix.util.configuration.DesignerConfiguration;

import palio.application.config.Configuration;
import palio.application.config.ConfigurationListener;
import palio.application.config.gui.ConfigurationBooleanHandler;
import palio.application.util.Messages;

import pl.com.obtalor.jpalio.portal.schema.DatabaseSchemaFile;

import torn.omea.framework.errors.OmeaException;
import torn.omea.gui.models.ObjectChangesModel;
import torn.omea.gui.models.ObjectChangesSupport;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.sets.ObjectSetModel;
import torn.omea.gui.models.sets.RedirectedSetModel;
import torn.omea.gui.models.sets.StaticSetModel;
import torn.omea.utils.JavaUtils;
import torn.schema.Element;
import torn.schema.Properties;
import torn.schema.Schema;
import torn.schema.SchemaException;
import torn.schema.SchemaProject;
import torn.schema.SymbolLibrary;
import torn.schema.Template;
import torn.schema.util.DefaultProperties;
import torn.schema.util.DefaultSchema;
import torn.schema.util.DefaultSchemaStorageHandler;
import torn.schema.util.RestrictedProperties;
import torn.util.Disposable;

final public class DefaultSchemaProject implements SchemaProject
{
	public SchemaManager getContext() {	return this.context; }

	/**
	 * Shared static handler that writes schema text for both dumpSchema and sentToServer.
	 */
	public static final DefaultSchemaStorageHandler storageHandler = new DefaultSchemaStorageHandler();

	/**
	 * Any schema built by createSchema reports its errors through this handler as a message
	 * dialog.
	 */
	private static final DefaultSchema.ErrorHandler errorHandler = new DefaultSchema.ErrorHandler()
	{
		public void handleError(final Schema schema, final SchemaException error)
		{
			Messages.showErrorMessage("Schema error", error);
		}
	};

	/**
	 * Single consumer thread: holders queued by startOpening are taken in FIFO order and loaded
	 * one at a time.
	 */
	private class SchemaLoader extends Thread
	{
		private final List<SchemaHolder> schemasToOpen = new LinkedList<>();

		public SchemaLoader()
		{
			// Daemon, so the loader does not keep the JVM alive; the constructor starts the thread
			// at once.
			setDaemon(true);
			start();
		}

		public void run()
		{
			for( ; ; )
			{
				final SchemaHolder holder;
				synchronized(this.schemasToOpen)
				{
					// The while loop re-checks after each wakeup, and an interrupt ends the
					// thread.
					while(this.schemasToOpen.isEmpty())
					{
						try
						{
							this.schemasToOpen.wait();
						}
						catch(final InterruptedException ignored)
						{
							return;
						}
					}

					// The holder is taken under the lock but loaded outside it, so queueLoading is
					// not blocked during a slow load.
					holder = this.schemasToOpen.remove(0);
				}
				try
				{
					if(holder.load())
					{
						// Listeners are notified on the Swing event thread, and only when load()
						// returns true.
						SwingUtilities.invokeLater( new Runnable()
						{
							public void run()
							{
								fireSchemaOpened(holder);
							}
						});
					}
				}
				catch(final Exception error)
				{
					// A failing holder is reported and the loop carries on with the next queued
					// one.
					Messages.showErrorMessage(error);
				}
			}
		}

		public void queueLoading(final SchemaHolder file)
		{
			synchronized(this.schemasToOpen)
			{
				this.schemasToOpen.add(file);
				// Wakes the loader thread waiting in run().
				this.schemasToOpen.notifyAll();
			}
		}
	}

	/**
	 * Created lazily by the first startOpening call.
	 */
	private SchemaLoader loader = null;

	public final SchemaManager context;

	public DefaultSchemaProject(final SchemaManager context)
	{
		this.context = context;
		final ConfigurationBooleanHandler showOlderVersions = DesignerConfiguration.schemaShowOlderVersions();
		showOlderVersions.addConfigurationListener(new ConfigurationListener()
		{
			public void contentChanged(final Configuration.Element element)
			{
				// Each change of the flag redirects the displayed set between all holders and the
				// filtered view.
				DefaultSchemaProject.this.displayedSchemaHolders.setModel(showOlderVersions.get() ? DefaultSchemaProject.this.schemaHolders : DefaultSchemaProject.this.filteredSchemaHolders);
			}
			public void childAdded(final Configuration.Element parent, final Configuration.Element child) { }
			public void childRemoved(final Configuration.Element parent, final Configuration.Element child) { }
		} );
		// Field initializers run before the constructor body, so the set models below already
		// exist here.
		this.displayedSchemaHolders.setModel(showOlderVersions.get() ? this.schemaHolders : this.filteredSchemaHolders);
		initializeProperties();
	}

	public void selectElement(final Element element)
	{
		this.context.selectElement(element);
	}

	public Schema getSelectedSchema()
	{
		return this.context.getSelectedSchema();
	}

	/**
	 * schemaHolders is the master set, filteredSchemaHolders follows it and the changes model, and
	 * displayedSchemaHolders points at one of the two.
	 */
	private final StaticSetModel<SchemaHolder> schemaHolders = new StaticSetModel<>(Spaces.javaClass(SchemaHolder.class));
	private final ObjectChangesSupport<SchemaHolder> changes = new ObjectChangesSupport<>(Spaces.javaClass(SchemaHolder.class));
	private final ObjectSetModel<SchemaHolder> filteredSchemaHolders = new FilteredSchemaHolders(this.schemaHolders, this.changes);
	private final RedirectedSetModel<SchemaHolder> displayedSchemaHolders = new RedirectedSetModel<>(Spaces.javaClass(SchemaHolder.class));

	public ObjectSetModel<SchemaHolder> getSchemas() { return this.displayedSchemaHolders; }
	public ObjectSetModel<SchemaHolder> getAllSchemas() { return this.schemaHolders; }

	public ObjectChangesModel<SchemaHolder> getChanges() { return this.changes; }

	public void fireSchemaHolderChanged(final SchemaHolder holder)
	{
		// Change events always reach the changes model on the event thread; calls from other
		// threads are posted with invokeLater.
		if(SwingUtilities.isEventDispatchThread()) this.changes.objectChanged(holder);
		else SwingUtilities.invokeLater( new Runnable() { public void run() { DefaultSchemaProject.this.changes.objectChanged(holder); } });
	}

	public void genericDatabaseXML()
	{
		// Runs on the calling thread, whereas exportToGIF defers its task to the event thread.
		StorageHandler.executeStorageTask(this, StorageHandler.StorageType.XML, Language.getText("schema.export.xml.process"), "xml", Language.getText("schema.export.xml.result"));
	}

	public void exportToGIF()
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				StorageHandler.executeStorageTask(DefaultSchemaProject.this, StorageHandler.StorageType.GIF, Language.getText("schema.export.gif.process"), "gif", Language.getText("schema.export.gif.result"));
			}
		});
	}

	DefaultSchema createSchema()
	{
		// Every schema gets the restricted view of the project properties rather than the writable
		// one.
		final DefaultSchema schema = new DefaultSchema(this, this.schemaImplementationPropertiesRestricted);
		schema.setErrorHandler(errorHandler);
		return schema;
	}

	public void startOpening(final SchemaHolder schemaHolder)
	{
		// Holders that report they cannot be loaded are never queued.
		if( ! schemaHolder.canBeLoaded()) return;

		if(this.loader == null) this.loader = new SchemaLoader();
		this.loader.queueLoading(schemaHolder);
	}

	public void addFile(final File file)
	{
		final SchemaHolder holder = new SchemaHolder(this);
		holder.setFile(file);
		this.schemaHolders.addObject(holder);
		// File holders are registered first and then loaded in the background.
		startOpening(holder);
	}

	public void addDBFile(final DatabaseSchemaFile file)
	{
		final SchemaHolder holder = new SchemaHolder(this);
		holder.setDBFile(file);
		// Only registers the holder; it is loaded if startOpening is called for it later.
		this.schemaHolders.addObject(holder);
	}

	public void openEmpty()
	{
		final SchemaHolder schemaHolder = new SchemaHolder(this);
		// The holder passes through LOADING to READY around setSchema, and listeners are notified
		// synchronously.
		schemaHolder.setState(SchemaHolder.SchemaState.LOADING);
		schemaHolder.setSchema(createSchema());
        schemaHolder.setState(SchemaHolder.SchemaState.READY);
		this.schemaHolders.addObject(schemaHolder);
		fireSchemaOpened(schemaHolder);
	}

	/**
	 * Marks the given schema as being edited and, if it comes from the database, adds a fresh
	 * holder for the original database file so that the original stays untouched.
	 * @param schema schema to edit
	 */
	public void startEditionAndCloneOriginal(final SchemaHolder schema)
	{
		schema.setState(SchemaHolder.SchemaState.DIRTY);
		// The changes model is notified directly on the calling thread.
		this.changes.objectChanged(schema);
		if(schema.getDbFile() != null)
		{
			// The new holder shares the database file. searchForSchema skips the DIRTY edited
			// copy, so this clone is what a later upload with that id replaces.
			final SchemaHolder originalSchema = new SchemaHolder(this);
			originalSchema.setDBFile(schema.getDbFile());
			this.schemaHolders.addObject(originalSchema);
		}
	}

	/**
	 * DIRTY and SAVING holders are skipped, so that a copy that is being edited or saved is never
	 * taken for the stored database version with the same id.
	 */
	private SchemaHolder searchForSchema(final Long id)
	{
		for(final SchemaHolder holder : this.schemaHolders.getObjects())
		{
			if(holder.isStateOneOf(SchemaHolder.SchemaState.DIRTY) || holder.isStateOneOf(SchemaHolder.SchemaState.SAVING)) continue;

			final DatabaseSchemaFile file = holder.getDbFile();
			// The first non-DIRTY, non-SAVING holder whose database file id equals id is returned.
			if(file != null && file.getId().equals(id)) return holder;
		}

		return null;
	}

	public boolean saveAs(final SchemaHolder holder, final File file) throws IOException, SchemaException
	{
		final boolean result = holder.saveAs(file);
		// Listeners hear of the store only when holder.saveAs returns true.
		if(result) fireSchemaStored(holder);
		return result;
	}

	public String dumpSchema(final SchemaHolder schemaToSave) throws OmeaException, SchemaException, IOException
	{
		assert schemaToSave != null && schemaToSave.getSchema() != null;
		// Initial capacity of 16384 chars; the writer grows beyond it as needed.
		final StringWriter writer = new StringWriter(16384);
		try
		{
			storageHandler.store(schemaToSave.getSchema(),new PrintWriter(writer));
			writer.flush();
		}
		finally
		{
			writer.close();
		}

		return writer.toString();
	}

	public void sentToServer(final SchemaHolder schemaToSave, final String schemaName, final String schemaVersion) throws OmeaException, SchemaException, IOException
	{
		assert schemaToSave != null && schemaToSave.getSchema() != null && ! JavaUtils.isEmpty(schemaName) && ! JavaUtils.isEmpty(schemaVersion);

		// Must be computed before the state becomes SAVING, or the DIRTY check would always fail.
		final boolean floatingSchema = schemaToSave.isStateOneOf(SchemaHolder.SchemaState.DIRTY) && schemaToSave.getDbFile() != null;

		// SAVING also makes searchForSchema skip this holder, so it cannot dispose itself below.
		schemaToSave.setState(SchemaHolder.SchemaState.SAVING);
		this.changes.objectChanged(schemaToSave);
		try
		{
			final StringWriter writer = new StringWriter(16384);
			try
			{
				storageHandler.store(schemaToSave.getSchema(),new PrintWriter(writer));
				writer.flush();
			}
			finally
			{
				writer.close();
			}
			final DatabaseSchemaFile file = this.context.getSession().schemaPut(schemaName, schemaVersion, writer.toString());
			// A clean holder for the same server record is disposed, which removes it from the set
			// and closes its schema.
			final SchemaHolder replacedSchema = searchForSchema(file.getId());
			if(replacedSchema != null)
			{
				dispose(replacedSchema);
			}

			// An edited database copy is rebound to the new record under its lock, dropping any
			// local file. Otherwise a new, unloaded database holder is added and the edited holder
			// keeps its source.
			if(floatingSchema)
			{
				synchronized(schemaToSave)
				{
					schemaToSave.setFile(null);
					schemaToSave.setDBFile(file);
					schemaToSave.setState(SchemaHolder.SchemaState.READY);
				}
				fireSchemaStored(schemaToSave);
			}
			else addDBFile(file);
		}
		finally
		{
			// Even when serialization or upload fails, the holder returns to READY and a change is
			// fired.
			schemaToSave.setState(SchemaHolder.SchemaState.READY);
			this.changes.objectChanged(schemaToSave);
		}
	}

	public void dispose(final SchemaHolder schemaHolder)
	{
		// Removal comes first so the filtered view drops the holder. Close listeners are told only
		// if a schema was loaded.
		this.schemaHolders.removeObject(schemaHolder);
		synchronized(schemaHolder)
		{
			if(schemaHolder.getSchema() != null)
			{
				((Disposable)schemaHolder.getSchema()).dispose();
				fireSchemaClosed(schemaHolder);
			}
		}
	}

	/**
	 * Listeners are notified in registration order by the fire methods below.
	 */
	private final List<ProjectListener> listeners = new ArrayList<>();

	public void addProjectListener(final ProjectListener l) { this.listeners.add(l); }

	public void removeProjectListener(final ProjectListener l) { this.listeners.remove(l); }

	private void fireSchemaClosed(final SchemaHolder sh)
	{
		for(final ProjectListener listener : this.listeners) listener.schemaClosed(sh.getSchema());
	}

	private void fireSchemaStored(final SchemaHolder holder)
	{
		for(final ProjectListener listener : this.listeners) listener.schemaStored(holder.getSchema());
	}

	public void fireSchemaOpened(final SchemaHolder sh)
	{
		for(final ProjectListener listener : this.listeners) listener.schemaOpened(sh.getSchema());
	}

	private final DefaultProperties schemaImplementationProperties = new DefaultProperties(this);
	/**
	 * The restricted-action check permits only the name template.
	 */
	private final Properties schemaImplementationPropertiesRestricted = new RestrictedProperties(this.schemaImplementationProperties, RestrictedProperties.ALWAYS_DENY, new RestrictedProperties.RestrictedAction()
	{
		public boolean allowAction(final String name)
		{
			return "template".equals(name);
			}}, RestrictedProperties.ALWAYS_DENY);

	private void initializeProperties()
	{
		// One try covers all three creates, so a SchemaException skips the remaining defaults and
		// is swallowed.
		try
		{
			this.schemaImplementationProperties.create("propertiesEditor", Boolean.FALSE, null);
			this.schemaImplementationProperties.create("antialiasing", Boolean.TRUE, null);
			this.schemaImplementationProperties.create("template", null, null);
		}
		catch(final SchemaException ignored)
			{}
	}

	public void setActiveTemplate(final Template template)
	{
		try
		{
			// Written to the unrestricted properties that every schema sees through its restricted
			// view; errors are swallowed.
			this.schemaImplementationProperties.putValue("template", template);
		}
		catch(final SchemaException ignored)
			{}
	}

	private final Map<String, SymbolLibrary> libraries = new HashMap<>();

	public void openLibrary(final String libraryName, final SymbolLibrary library)
	{
		// The assertion runs only with -ea; otherwise put silently replaces a library of the same
		// name.
		assert ! this.libraries.containsKey(libraryName);
		this.libraries.put(libraryName, library);
	}

	public Collection<SymbolLibrary> getLibraries() { return this.libraries.values(); }
}
