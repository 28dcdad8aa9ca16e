/*
 * A tree panel for a schema project: schemas loaded from the database sit under a "repository"
 * node, and all other schemas sit at the top level. The static create builds the tree model, the
 * cell presentation and the JTree, then passes them to the private constructor. The constructor
 * wires in the database-loading action, the file chooser and the popup handler. Popup items send
 * their label text as the action command to one shared MenuListener, which calls the save, open,
 * send, close, edit and generate helpers on the selected holder. Any change to the tree content
 * re-expands the repository node.
 */
package solvitix.modules.schema.main;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import solvitix.gui.MenuFactory;
import solvitix.modules.schema.GenerateScriptDialog;
import solvitix.modules.schema.SendToServerDialog;
import solvitix.modules.schema.io.FileChooserFilter;
import solvitix.modules.schema.project.DefaultSchemaProject;
import solvitix.modules.schema.project.SchemaHolder;
import solvitix.util.Language;
import solvitix.util.configuration.DesignerConfiguration;

import palio.application.Home;
import palio.application.util.CommonsLanguage;
import palio.application.util.DataFormats;
import palio.application.util.Messages;

import pl.com.obtalor.jpalio.portal.schema.DatabaseSchemaFile;
import pl.com.obtalor.jpalio.util.VersionUtils;

import torn.omea.framework.errors.OmeaException;
import torn.omea.gui.Comparators;
import torn.omea.gui.functions.DynamicFunction;
import torn.omea.gui.models.ObjectChangesModel;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.models.sets.CompoundSetModel;
import torn.omea.gui.models.sets.ObjectSetModel;
import torn.omea.gui.models.sets.StaticSetModel;
import torn.omea.gui.models.trees.ObjectTreeListener;
import torn.omea.gui.models.trees.ObjectTreeModel;
import torn.omea.gui.models.trees.SetBasedTreeModel;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.selectors.SelectorPopupHandler;
import torn.omea.gui.selectors.TreeSelector;
import torn.omea.gui.swing.ObjectTransferBorder;
import torn.omea.gui.swing.SwingModels;
import torn.omea.utils.OmeaLogger;
import torn.schema.SchemaException;
import torn.util.ResourceManager;

public class SchemaSelector extends TreeSelector {
		
	// project -----------------------------------------------------------------
	
	private final DefaultSchemaProject project;
	
	/**
	 * Exposes the project passed to create; it is the one all menu actions act on.
	 */
	public DefaultSchemaProject getProject() {
		return project;
	}
	
	// construction ------------------------------------------------------------
	
	public static SchemaSelector create(DefaultSchemaProject project) {
		// Builds the model before the presentation because the JTree adapts this same model, and
		// the constructor also gets it to listen for content changes.
		ObjectTreeModel tree = create(project.getSchemas(), project.getChanges());
		AbstractPresentation<Object> presentation = new AbstractPresentation<Object>() { 
			
			public String getTitle(Object object) throws ResultUnavailableException {
				return object.toString();
			}
			
			public Icon getIcon(Object object) throws ResultUnavailableException {
				// Only the repository label gets the database icon; every other node, schema or
				// not, gets the schema icon.
				if (REPOSITORY.equals(object)) return ResourceManager.getIcon("small/search-in-database.png");
				return ResourceManager.getIcon("main/schema.png"); 
			}
	
			public String getInfo(Object object) throws ResultUnavailableException {
				if (object instanceof SchemaHolder) {
					SchemaHolder holder = (SchemaHolder) object;
					if (holder.getDbFile() != null) {
						// The creation date shows only for database-backed schemas in the EMPTY,
						// LOADING or READY state, so a schema being edited from the repository
						// shows no date.
						if (holder.isStateOneOf(SchemaHolder.SchemaState.EMPTY, SchemaHolder.SchemaState.LOADING, SchemaHolder.SchemaState.READY)) 
							return DataFormats.dateFormat.format(holder.getDbFile().getCreateTime()); // created
					}
				}
				return null;
			}
	
			public Color getColor(Object object) throws ResultUnavailableException {
				if (object instanceof SchemaHolder) {
					SchemaHolder holder = (SchemaHolder) object;
					// Schemas still EMPTY or LOADING are greyed out; null leaves the renderer's
					// default colour.
					if (holder.isStateOneOf(SchemaHolder.SchemaState.EMPTY, SchemaHolder.SchemaState.LOADING)) return Color.gray;
				}
				return null;
			}
		
			public int getStyle(Object object) throws ResultUnavailableException {
				// Bold marks unsaved (DIRTY) schemas.
				return 
					(object instanceof SchemaHolder) && ((SchemaHolder) object).isStateOneOf(SchemaHolder.SchemaState.DIRTY) ? 
					Font.BOLD : Font.PLAIN; 
			}		
		}; 
		
		JTree jTree = new JTree(SwingModels.createTree(tree, project.getChanges()));
		// The invisible root lets the repository node and loose schemas appear as several
		// top-level rows.
		jTree.setRootVisible(false);
		jTree.setShowsRootHandles(true);
		jTree.setCellRenderer(SwingModels.createTreeRenderer(presentation));
		// The load action is subclassed so that, once newly fetched database files are handled,
		// the repository node is expanded again.
		return new SchemaSelector(project, tree, jTree, new LoadDatabaseFilesAction(project) { 
			@Override
			public void handleSynchronous(List<DatabaseSchemaFile> newFiles) {
				super.handleSynchronous(newFiles);
				keepRepositoryExpanded(jTree);
			}
		});
	}
	
	public boolean isWritable() {
		// Writing (start edit, send to server, generate script) is allowed only when the session
		// holds the "designer" role.
		return project.context.getSession().hasRoles(false, "designer");
	}
	
	/**
	 * Collapsing a path can drop or move the selection of nodes beneath it in a JTree, so the
	 * selection is saved first and restored after the collapse and expand.
	 */
	private static void keepRepositoryExpanded(JTree jTree) {
		TreePath selectionPath = jTree.getSelectionPath();
		// The path is built from the fixed root and repository constants, so it stays valid
		// whatever schemas are loaded.
		TreePath pathToRepository = new TreePath(new Object[] {ObjectTreeModel.ROOT, REPOSITORY});
		jTree.collapsePath(pathToRepository);
		jTree.expandPath(pathToRepository);
		jTree.setSelectionPath(selectionPath);
	}

	private SchemaSelector(DefaultSchemaProject project, ObjectTreeModel treeModel, JTree jTree, final LoadDatabaseFilesAction loadDatabaseFilesAction) {
		super(jTree, new ObjectTransferBorder(new JScrollPane(jTree), loadDatabaseFilesAction), treeModel, project.getSchemas());
		// Keeps the "show older versions" check box in sync with the stored designer setting.
		DesignerConfiguration.schemaShowOlderVersions().connect(showOlderVersions);
		
		this.menuListener = new MenuListener();
		this.project = project;
		this.loadDatabaseFilesAction = loadDatabaseFilesAction;
		
		// A single filter and chooser are shared by open and save, so both start in the last
		// directory the user picked.
		openSave_filter = new FileChooserFilter("sc", Language.getText("schema.ui.schema-file") + " (*.sc)");
		openSave_dialog = new JFileChooser();
		openSave_dialog.addChoosableFileFilter(openSave_filter);
		// The starting directory comes from the global "erd.storage.sc" setting, which open and
		// save update; when it is unset, the directory part is the empty string.
		openSave_dialog.setSelectedFile(new File(Home.getGlobalConfiguration().getString("erd.storage.sc", ""), "*.sc"));
		setAutoSelectionEnabled(true);
		setPopupHandler(createPopupHandler());
		// Starts loading the database files as soon as the panel is built, so the repository node
		// fills in without user action.
		loadDatabaseFilesAction.refresh();
		OmeaLogger.showTransferErrors(null, loadDatabaseFilesAction);
		
		// Only whole-content changes re-expand the repository; single inserts and removals are
		// ignored here.
		treeModel.addObjectTreeListener(new ObjectTreeListener() {
			public void contentChanged() {
				keepRepositoryExpanded(getControl());
			}
			public void objectInserted(Object parent, int index, Object object) { }
			public void objectRemoved(Object parent, int index, Object object) { }
		});
	}

	// view models -------------------------------------------------------------
	
	private static final Object REPOSITORY = Language.getText("schema.ui.repository");
	/**
	 * A fixed one-element set holding only the repository label, merged with the schemas to form
	 * the tree's node set.
	 */
	private static final StaticSetModel<Object> REPOSITORY_MODEL = new StaticSetModel(Spaces.anything, Collections.singleton(REPOSITORY));
	
	/**
	 * Builds a tree from a flat set using a parent function and a sort key. Both are registered as
	 * change listeners, so a holder that gains or loses its database file, or changes state, gets
	 * a new parent and position.
	 */
	private static ObjectTreeModel create(ObjectSetModel<SchemaHolder> schemas, ObjectChangesModel<SchemaHolder> changes) {
		DynamicFunction<Object, Object> parentFunction = new DynamicFunction<Object, Object>() {
			public Object getResult(Object object) throws ResultUnavailableException {
				// The repository node itself hangs off the root.
				if (REPOSITORY.equals(object)) {
					return ObjectTreeModel.ROOT;
				}
				// Database-backed holders go under the repository; other holders and anything else
				// go to the root.
				if ((object instanceof SchemaHolder) && (((SchemaHolder) object).getDbFile() != null)) {
					return REPOSITORY;
				}
				return ObjectTreeModel.ROOT;
			}
		}; 
		changes.addObjectChangesListener(parentFunction);
		
		DynamicFunction<Object, SchemaSortBy> sortBy = new DynamicFunction<Object, SchemaSortBy>() {
			public SchemaSortBy getResult(Object object) throws ResultUnavailableException {
				// Non-schema nodes (the repository label) get the key built from null, category 0,
				// so they sort first.
				return (object instanceof SchemaHolder) ? new SchemaSortBy((SchemaHolder) object) : new SchemaSortBy(null); 
			}
		};
		changes.addObjectChangesListener(sortBy);
		
		// The false flag is passed to CompoundSetModel as given. Siblings are ordered ascending by
		// their SchemaSortBy keys.
		return new SetBasedTreeModel(new CompoundSetModel(false, REPOSITORY_MODEL, schemas), parentFunction, sortBy, Comparators.default_ascending);	
	}

	// popup menu --------------------------------------------------------------
	
	public void createFileMenu(JPopupMenu file) {
		// The file menu offers only New and Open from disc; Save and Save all are left out.
		menuListener.createMenu(file, true, true, false, false);
	}
	
	private final JCheckBoxMenuItem showOlderVersions = new JCheckBoxMenuItem(Language.getText("schema.ui.show-older-versions"), false);
	private final FileChooserFilter openSave_filter;
	private final JFileChooser openSave_dialog;
	
	private SelectorPopupHandler createPopupHandler() {
		return new SelectorPopupHandler() {
			
			public JPopupMenu createMenuForObject(Object object, Selector selector, Point location) {
				JPopupMenu popup = new JPopupMenu();
				boolean saveAll = false;
				// Save all is offered whenever any schema in the project is DIRTY, not just the
				// one clicked.
				for (SchemaHolder holder : project.getSchemas().getObjects()) {
					if (holder.isStateOneOf(SchemaHolder.SchemaState.DIRTY)) saveAll = true;
				}				
				if (object instanceof SchemaHolder) {
					SchemaHolder holder = (SchemaHolder) object;
					// Edit is offered only for a READY schema with a database file, the same
					// conditions startEdit asserts.
					if (isWritable() && holder.isStateOneOf(SchemaHolder.SchemaState.READY) && (holder.getDbFile() != null)) {
						popup.add(menuListener.createItem(START_EDIT));
					}
					// Close is offered for schemas with no database file, or for DIRTY ones. A
					// clean READY repository schema cannot be closed from here.
					if ((holder.getDbFile() == null) || (holder.getState() == SchemaHolder.SchemaState.DIRTY)) {
						popup.add(menuListener.createItem(CLOSE));
					}
					// Generating needs the schema content, so it is limited to READY and DIRTY;
					// the script item also needs write rights.
					if (holder.isStateOneOf(SchemaHolder.SchemaState.READY, SchemaHolder.SchemaState.DIRTY)) {
						JMenu generate = new JMenu(Language.getText("generic.generate"));
						if (isWritable()) generate.getPopupMenu().add(menuListener.createItem(GENERATE_SCRIPT));
						generate.getPopupMenu().add(menuListener.createItem(GENERATE_GIF));
						generate.getPopupMenu().add(menuListener.createItem(GENERATE_XML));
						MenuFactory.addSeparatorIfNone(popup).add(generate);
					}
					JMenu file = new JMenu(CommonsLanguage.getText("generics.file")); 
					MenuFactory.addSeparatorIfNone(popup).add(file);
					// Save is offered only if the clicked schema itself is DIRTY.
					menuListener.createMenu(file.getPopupMenu(), true, true, holder.isStateOneOf(SchemaHolder.SchemaState.DIRTY), saveAll);
					if (holder.isStateOneOf(SchemaHolder.SchemaState.READY, SchemaHolder.SchemaState.DIRTY)) {
						MenuFactory.addSeparatorIfNone(file.getPopupMenu());
						file.add(menuListener.createItem(SAVE_ON_DISC));
						if (isWritable()) file.add(menuListener.createItem(SEND_TO_SERVER));
					}
				} else {
					JMenu file = new JMenu(CommonsLanguage.getText("generics.file")); 
					popup.add(file);
					menuListener.createMenu(file.getPopupMenu(), true, true, false, saveAll);
				}
				// The reload action and the older-versions toggle end every popup, whatever was
				// clicked.
				MenuFactory.addSeparatorIfNone(popup).add(loadDatabaseFilesAction);
				popup.add(showOlderVersions);
				return popup;
			}
		
			public void performDoubleClick(Object object) {
				// nothing to do
			}
		
			public boolean isNullAllowed() {
				return true;
			}
		};
	}

	// ui handling -------------------------------------------------------------
	
	private boolean saveOnDisc(SchemaHolder schemaHolder) {
		// The chooser starts in the directory of the schema's current file, if it has one;
		// otherwise it keeps the last directory.
		if ((schemaHolder.getFile() != null) && (schemaHolder.getFile().getParentFile() != null)) {
			openSave_dialog.setCurrentDirectory(schemaHolder.getFile().getParentFile());
		}
		if (openSave_dialog.showSaveDialog(getPane()) == JFileChooser.APPROVE_OPTION) {
			// The chosen directory is stored before saving, so it is kept even if the save fails.
			Home.getGlobalConfiguration().setString("erd.storage.sc", openSave_dialog.getCurrentDirectory().getAbsolutePath());
			boolean result = saveOnDisc(schemaHolder, openSave_filter.extend(openSave_dialog.getSelectedFile()));
			if (result) {
				// Repainting refreshes the row, whose label and style may change after the schema
				// is saved to a file.
				getPane().repaint();
			}
			return result;
		} 
		return false;
	}
	
	/**
	 * A schema with a disc file is saved back to that file; otherwise a database-backed one goes
	 * to the server. A new schema with neither returns false, so close cancels instead of
	 * discarding it.
	 */
	private boolean save(SchemaHolder holder) {
		 return 
		 	(holder.getFile() != null) ? 
		 	saveOnDisc(holder, holder.getFile()) :
		 	((holder.getDbFile() != null) ? sendToServer(holder) : false);
	}
	
	private boolean saveOnDisc(SchemaHolder holder, File file) {
		try {
			// Any exception from the project is shown to the user and turned into false, so
			// callers such as close only see success or failure.
			return project.saveAs(holder, file);
		} catch (Exception e) {
			Messages.showErrorMessage(Language.getText("schema.error.cannot-save-schema"), e);
			return false;
		}
	}
	
	private void openFromDisc() {
		if (openSave_dialog.showOpenDialog(getPane()) == JFileChooser.APPROVE_OPTION) {
			Home.getGlobalConfiguration().setString("erd.storage.sc", openSave_dialog.getCurrentDirectory().getAbsolutePath());
			// The stored directory is updated only when the user approves the dialog.
			project.addFile(openSave_dialog.getSelectedFile());
		}
	}

	private boolean sendToServer(SchemaHolder holder) {
		assert isWritable();
		// A one-element array lets the anonymous dialog subclass report success back. It stays
		// false unless the overridden send ran without throwing before showAsDialog returned.
		final boolean[] save = new boolean[] {false};
		new SendToServerDialog(project, holder) {
			@Override
			public void sendToServer(String schemaName, String schemaVersion) throws SchemaException, IOException, OmeaException {
				// The project call comes before the flag is set, so a SchemaException, IOException
				// or OmeaException leaves the result false.
				SchemaSelector.this.project.sentToServer(holder, schemaName, schemaVersion);
				save[0] = true;
			}
		}.showAsDialog(project.getContext().getFrame(), Dialog.ModalityType.DOCUMENT_MODAL);	
		return save[0];
	}
	
	private void generateScript(SchemaHolder holder) {
		assert isWritable();
		try {
			GenerateScriptDialog dialog = new GenerateScriptDialog(project, holder);
			// The dialog opens at 500 by 400 pixels; an OmeaException while building or showing it
			// is reported instead of thrown.
			dialog.showAsDialog(project.getContext().getFrame(), Dialog.ModalityType.DOCUMENT_MODAL, new Dimension(500, 400));
		} catch (OmeaException e) {
			Messages.showErrorMessage(e);
		}
	}
	
	public void close(SchemaHolder schemaHolder) {
		// Clean schemas close at once; only DIRTY ones ask first.
		if (schemaHolder.isStateOneOf(SchemaHolder.SchemaState.DIRTY)) {
			switch (Messages.showOptionDialog(getPane(),
					(schemaHolder.getFile() == null) && (schemaHolder.getDbFile() == null) ? 
						Language.getText("schema.file.save-new-schema"):
						Language.getText("schema.file.save-modified-schema", schemaHolder.toString()), 
					JOptionPane.YES_NO_CANCEL_OPTION)
			) {
				case JOptionPane.YES_OPTION : { // save
					// If the save fails or the user cancels the save or send dialog, the schema
					// stays open.
					if (!save(schemaHolder)) return;
					break;
				}
				case JOptionPane.NO_OPTION : { // close
					break;
				}
				// Cancel, or closing the option dialog, leaves the schema open.
				default : { // cancel
					return;
				}
			}
		}
		// Reached after a clean schema, after "No", or after a successful save.
		project.dispose(schemaHolder);
	}
	
	private void startEdit(SchemaHolder holder) {
		assert isWritable();
		assert (holder.getState() == SchemaHolder.SchemaState.READY) && (holder.getDbFile() != null); 
		boolean warningNotLast = false;
		boolean warningNotOne = false;
		// Checks other holders with the same database code. For example, editing version 1.2 while
		// 1.3 is also loaded gives compareVersions < 0 and sets warningNotLast.
		for (SchemaHolder another : project.getSchemas().getObjects()) {
			if ((another != holder) && (another.getDbFile() != null) && another.getDbFile().getCode().equals(holder.getDbFile().getCode())) {
				if (VersionUtils.compareVersions(holder.getDbFile().getVersion(), another.getDbFile().getVersion()) < 0) {
					warningNotLast = true;
				}
				// Another copy of this code that is DIRTY or SAVING means a second edit would run
				// in parallel.
				if (another.isStateOneOf(SchemaHolder.SchemaState.DIRTY, SchemaHolder.SchemaState.SAVING)) {
					warningNotOne = true;
				}
			}
		}
		// The parallel-edit warning is asked first; declining either question leaves the schema
		// unchanged.
		if (warningNotOne) {
			if (!Messages.confirm(getPane(), Language.getText("schema.file.start-edit.confirm-second"))) {
				return;
			}
		}
		if (warningNotLast) {
			if (!Messages.confirm(getPane(), Language.getText("schema.file.start-edit.confirm-old"))) {
				return;
			}			
		}
		// After the project starts the edit and clones the original, the repository node is
		// expanded again.
		project.startEditionAndCloneOriginal(holder);
		keepRepositoryExpanded(getControl());
	}
	
	// menu creation and handling ----------------------------------------------
	
	private static final String NEW = Language.getText("schema.file.new");
	/**
	 * These label texts double as action commands, so actionPerformed matches the command against
	 * the same constants.
	 */
	private static final String SAVE = Language.getText("editor.save");
	private static final String SAVE_ALL = CommonsLanguage.getText("generics.save-all");
	private static final String SAVE_ON_DISC = Language.getText("schema.file.save-on-disc");
	private static final String OPEN_FROM_DISC = Language.getText("schema.file.open-from-disc");
	private static final String SEND_TO_SERVER = Language.getText("schema.file.send-to-server");
	private static final String GENERATE_SCRIPT = Language.getText("schema.script");
	private static final String GENERATE_GIF = Language.getText("schema.export.gif");
	private static final String GENERATE_XML = Language.getText("schema.export.xml");
	private static final String START_EDIT = Language.getText("schema.file.start-edit");
	private static final String CLOSE = CommonsLanguage.getText("generics.close");
	
	/**
	 * One listener serves every menu item that createItem builds.
	 */
	private final MenuListener menuListener;
	private final LoadDatabaseFilesAction loadDatabaseFilesAction;
	
	private class MenuListener implements ActionListener {
		
		/**
		 * Each requested group goes after a separator if the menu does not already end with one,
		 * so empty menus and repeated separators are avoided.
		 */
		private void createMenu(JPopupMenu popup, boolean addNew, boolean addOpenFromDisc, boolean addSave, boolean addSaveAll) {
			if (addNew || addOpenFromDisc) {
				MenuFactory.addSeparatorIfNone(popup);
				if (addNew) popup.add(createItem(NEW));
				if (addOpenFromDisc) popup.add(createItem(OPEN_FROM_DISC));				
			}
			if (addSave || addSaveAll) {
				MenuFactory.addSeparatorIfNone(popup);
				if (addSave) popup.add(createItem(SAVE));
				if (addSaveAll) popup.add(createItem(SAVE_ALL));
			}
		}

		public void actionPerformed(ActionEvent e) {
			// the repository node may be selected, which is not a schema
			Object selected = getSelectedItem();
			// The repository node or no selection gives a null holder, so the schema-specific
			// commands below do nothing.
			SchemaHolder holder = (selected instanceof SchemaHolder) ? (SchemaHolder) selected : null;
			if (e.getActionCommand().equals(NEW)) {
				project.openEmpty();
			}
			else if (e.getActionCommand().equals(SAVE)) {
				if (holder != null) save(holder);
			}
			else if (e.getActionCommand().equals(SAVE_ON_DISC)) {
				if (holder != null) saveOnDisc(holder);
			}
			else if (e.getActionCommand().equals(OPEN_FROM_DISC)) {
				openFromDisc();
			}
			else if (e.getActionCommand().equals(SEND_TO_SERVER)) {
				if (holder != null) sendToServer(holder);
			}
			else if (e.getActionCommand().equals(CLOSE)) {
				if (holder != null) close(holder);
			}
			else if (e.getActionCommand().equals(START_EDIT)) {
				if (holder != null) startEdit(holder);
			}
			else if (e.getActionCommand().equals(GENERATE_SCRIPT)) {
				if (holder != null) generateScript(holder);
			}	
			else if (e.getActionCommand().equals(GENERATE_GIF)) {
				// The null check only requires a schema to be selected; the GIF and XML exports
				// are called on the project without the holder.
				if (holder != null) project.exportToGIF();
			}	
			else if (e.getActionCommand().equals(GENERATE_XML)) {
				if (holder != null) project.genericDatabaseXML();
			}	
		}
		
		/**
		 * Items use their text as the action command, which is what actionPerformed compares
		 * against.
		 */
		public JMenuItem createItem(String option) {
			JMenuItem item = new JMenuItem(option);
			item.addActionListener(this);
			return item;
		}
	}
}
