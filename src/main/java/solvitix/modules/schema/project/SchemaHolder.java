/*
 * Keeps one schema document together with its source, either a local file or a database schema
 * file, and a state machine that governs loading, editing and saving it. load and saveAs switch to
 * LOADING or SAVING under this object's lock, do the reading or writing after leaving that block,
 * and notify the project before and after. On reaching READY, a listener is attached to the schema
 * and to the properties of each element present then. The first change it sees hands the holder to
 * the project on the Swing event thread, and a move to DIRTY detaches it again.
 */
package solvitix.modules.schema.project;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;

import javax.swing.SwingUtilities;

import solvitix.util.Language;

import pl.com.obtalor.jpalio.portal.schema.DatabaseSchemaFile;

import torn.omea.utils.DebugUtils;
import torn.schema.Element;
import torn.schema.Schema;
import torn.schema.SchemaException;
import torn.schema.SchemaLoadingException;
import torn.schema.event.PropertiesEvent;
import torn.schema.event.PropertiesListener;
import torn.schema.event.SchemaListener;
import torn.schema.util.DefaultSchema;
import torn.schema.util.InteractionMode;

public class SchemaHolder {

	/**
	 * DIRTY marks a schema with unsaved changes, and FAILED marks a load that threw, after which a
	 * new load may be tried.
	 */
	public static enum SchemaState {
		EMPTY, LOADING, FAILED, READY, DIRTY, SAVING
	}

	public SchemaHolder(DefaultSchemaProject project) {
		this.project = project;
	}

	private final DefaultSchemaProject project;
	private SchemaState state = SchemaState.EMPTY;
	private static int counter = 0;
	/**
	 * A static counter numbers holders in creation order starting at 1; toString shows the number
	 * for every untitled holder except the first.
	 */
	private final String identifier = String.valueOf(++ counter);
	private File file = null;
	private DatabaseSchemaFile dbFile = null;
	/**
	 * Null until a load succeeds, and set back to null when a load starts or fails.
	 */
	private DefaultSchema schema = null;

	public void setFile(File file) {
		this.file = file;
	}

	public Schema getSchema() {
		return schema;
	}

	public File getFile() {
		return file;
	}

	public void setSchema(DefaultSchema schema) {
		this.schema = schema;
	}

	public DatabaseSchemaFile getDbFile() {
		return dbFile;
	}

	public void setDBFile(DatabaseSchemaFile dbFile) {
		this.dbFile = dbFile;
	}

	/**
	 * Static and touches no holder state; it only prints a fixed message when debugging is
	 * enabled.
	 */
	public static void close() {
		if (DebugUtils.isDebugEnabled())
			System.out.println("Zamykam");
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder(64);

		// The database source wins over the file, giving the code and version such as "CODE (3)".
		// With neither source, the localized untitled text is used, so the third holder reads as
		// the bracketed text followed by " 3".
		if (dbFile != null) {
			builder.append(dbFile.getCode()).append(" (").append(dbFile.getVersion()).append(')');
		} else if (file != null)
			builder.append(file.getName());
		else {
			builder.append('[').append(Language.getText("schema.file.untitled")).append(']');
			if (! "1".equals(identifier))
				builder.append(' ').append(identifier);
		}

		return builder.toString();
	}

	public String getIdentifier() {
		return identifier;
	}

	public SchemaState getState() {
		return state;
	}

	/**
	 * Returns <code>true</code> if state of this <code>SchemaHolder</code>
	 * equals one of specified states.
	 * @param states set of checked states.
	 * @return <code>true</code> if state of this <code>SchemaHolder</code>
	 * equals one of specified states.
	 */
	public synchronized boolean isStateOneOf(SchemaState... states) {
		// An empty argument list gives false; the lock is reentrant, so callers that already hold
		// it can call this.
		for (SchemaState state : states)
			if (this.state == state)
				return true;

		return false;
	}

	/**
	 * Allowed moves: EMPTY or FAILED to LOADING, LOADING to READY or FAILED, READY to DIRTY, READY
	 * or DIRTY to SAVING, SAVING to READY, or back to DIRTY when a save fails. Setting the current
	 * state again is a no-op; any other move, including every move to EMPTY, throws
	 * IllegalArgumentException.
	 */
	public synchronized void setState(SchemaState newState) {
		if (state == newState)
			return;

		switch (newState) {
		    case EMPTY:
		        break;

		    case DIRTY:
		        if ((state == SchemaState.READY) || (state == SchemaState.SAVING)) {
		            state = newState;
		            // Editing has begun, so the change listener comes off and the schema becomes
		            // editable again, which also lifts the read-only mode set for SAVING.
		            schema.setInteractionMode(InteractionMode.NORMAL);
		            uninstallModificationListener();
		            return;
		        }
		        break;

            case SAVING:
                if (state == SchemaState.DIRTY || state == SchemaState.READY) {
                    state = newState;
                    // Read-only while being written, so the stored content cannot change partway
                    // through.
                    schema.setInteractionMode(InteractionMode.READONLY);
                    return;
                }
                break;

            case READY:
                if ((state == SchemaState.LOADING) || (state == SchemaState.SAVING)) {
                    state = newState;
                    // Attaches to the current schema field, so that field must be set first.
                    // Database schemas open read-only for sessions without the designer role, and
                    // file schemas open editable.
                    installModificationListener();
                    schema.setInteractionMode(
                            (dbFile != null) && ! project.context.getSession().hasRoles(false, "designer") ?
                            InteractionMode.READONLY :
                            InteractionMode.NORMAL
                            );
                    return;
                }
                break;

            case FAILED:
                if (state == SchemaState.LOADING) {
                    state = newState;
                    return;
                }
                break;

            case LOADING:
                if ((state == SchemaState.EMPTY) || (state == SchemaState.FAILED)) {
                    state = newState;
                    return;
                }
                break;

		    default:
		        break;
		}

		throw new IllegalArgumentException("Failed to switch state from " + state + " to " + newState);
	}

	public boolean load() throws IOException, SchemaLoadingException {
		synchronized(this) {
			if (! canBeLoaded())
				return false;

			// Checking and switching to LOADING under one lock keeps two threads from both
			// starting a load; the old schema is dropped, so readers see null meanwhile.
			setState(SchemaState.LOADING);
			schema = null;
		}

		project.fireSchemaHolderChanged(this);

        DefaultSchema schema = project.createSchema();
        final boolean result;

	    try {
            final Reader source;

            // Database content takes precedence when both sources are set; file bytes are decoded
            // as UTF-8.
            if (dbFile != null) {
                source = new StringReader(dbFile.getContent());
            } else
                source = new InputStreamReader(new FileInputStream(file), "UTF8");

            try {
                DefaultSchemaProject.storageHandler.load(schema, source);
            } finally {
                source.close();
            }

            synchronized(this) {
		        // The field is set before READY because that transition attaches the listener to
		        // it. Clearing the local afterwards tells the finally block that the load
		        // succeeded.
		        this.schema = schema;
                setState(SchemaState.READY);
                schema = null;
                result = true;
            }
        } finally {
            // A non-null local means reading or parsing threw. The state goes to FAILED so a later
            // load can retry, and the partly built schema is disposed while the exception
            // propagates.
            if (schema != null) {
                synchronized(this) {
                    setState(SchemaState.FAILED);
                    this.schema = null;
                }
                schema.dispose();

            }
            project.fireSchemaHolderChanged(this);
        }

		// Reached only on success; false comes back only when canBeLoaded refused.
		return result;
	}

    public boolean saveAs(File file) throws SchemaException, IOException {
    	final SchemaState previous;
    	synchronized(this) {
            if (! isStateOneOf(SchemaState.READY, SchemaState.DIRTY))
            	return false;

            // Remembered so that a failed write can return to READY or DIRTY.
            previous = state;
            setState(SchemaState.SAVING);
    	}

        project.fireSchemaHolderChanged(this);
        boolean success = false;

        try {
            final FileOutputStream fos = new FileOutputStream(file);

            try {
                // Written as UTF-8, the same encoding load uses when reading files.
                final PrintWriter writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(fos, "UTF-8")));

                try {
                    DefaultSchemaProject.storageHandler.store(schema, writer);
                    writer.flush();
                } finally {
                    writer.close();
                }
            } finally {
                fos.close();
            }

            synchronized(this) {
		        // The written file becomes the source and the database link is dropped, so the
		        // following READY transition picks an editable mode and later loads read this
		        // file.
		        this.file = file;
		        dbFile = null;
		        setState(SchemaState.READY);
                success = true;
                return true;
            }
        } finally {
            // On failure the state falls back to what it was, so unsaved changes stay flagged.
            if (! success)
                setState(previous);
            project.fireSchemaHolderChanged(this);
        }
    }

	/**
	 * Loops until the schema is READY or DIRTY. It starts a load when the state is EMPTY or
	 * FAILED, and returns null when there is nothing to load from. Otherwise it waits one second
	 * per round while LOADING or SAVING, with the lock let go, so that the load or save can finish.
	 */
	public Schema ensureIsReadyOrDirty() throws IOException, SchemaLoadingException, InterruptedException {
	    while (true)
		    synchronized(this) {
				// load runs with the lock held, so other threads block until it ends; after a
				// successful load the state is READY and the next check returns the schema. A
				// holder with no source returns the current schema field as it stands.
				if (isStateOneOf(SchemaState.EMPTY, SchemaState.FAILED) && ! load())
					return schema;

				if (isStateOneOf(SchemaState.DIRTY, SchemaState.READY)) {
	                return schema;
	            } else
	                if (isStateOneOf(SchemaState.LOADING, SchemaState.SAVING))
	                    wait(1000);
			}
	}

    private class SchemaModificationListener implements PropertiesListener, SchemaListener {

		/**
		 * Set by the first change after each install, so only one edition request is queued until
		 * clear runs again.
		 */
		private boolean dirty = false;

		/** Resets the flag so that the next change is reported again. */
		public void clear() {
			dirty = false;
		}

		private void setDirty() {
			if (dirty)
				return;

			dirty = true;
			// The project is called later on the Swing event thread instead of on the thread that
			// changed the schema.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					project.startEditionAndCloneOriginal(SchemaHolder.this);
				}
			});
		}

        public void propertyChanged(PropertiesEvent e) {
			setDirty();
		}

        public void propertyAdded(PropertiesEvent e) {
            setDirty();
		}

        public void propertyRemoved(PropertiesEvent e) {
            setDirty();
		}

        public void propertiesChanged(PropertiesEvent e) {
			setDirty();
		}

        public void elementAdded(Schema schema, Element element) {
			setDirty();
		}

        public void elementRemoved(Schema schema, Element element) {
			// A removed element stops reporting its property changes to this listener.
			element.getProperties().removePropertiesListener(this);
			setDirty();
		}

		public void focusChanged(Schema schema) {}
		public void interactionModeChanged(Schema schema, InteractionMode oldMode, InteractionMode newMode) {}
		public void selectionChanged(Schema schema, Element element) {}
	}

	/** Watches the current <code>Schema</code> and starts edition
	 * when something changes in it. */
	private void installModificationListener() {
		// Clearing first makes sure the first change after this load or save is reported.
		schemaModificationListener.clear();
		schema.addSchemaListener(schemaModificationListener);

		for (Element element : schema.getElements())
			element.getProperties().addPropertiesListener(schemaModificationListener);
	}

	/**
	 * Undoes installModificationListener and requires the schema field to be non-null.
	 */
	private void uninstallModificationListener() {
		schema.removeSchemaListener(schemaModificationListener);

		for (Element element : schema.getElements())
			element.getProperties().removePropertiesListener(schemaModificationListener);
	}

	private final SchemaModificationListener schemaModificationListener = new SchemaModificationListener();

    public synchronized boolean canBeLoaded() {
        // Requires a source to read from and a state from which a move to LOADING is allowed.
        return (dbFile != null || file != null) && isStateOneOf(SchemaState.EMPTY, SchemaState.FAILED);
    }
}
