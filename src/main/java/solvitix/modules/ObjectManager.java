/*
 * Builds the object-editing module: a selector/editor split whose editor side is a vertical split
 * of a content editor over a tabbed properties pane, with the menus, toolbar and actions that act
 * on the selected object. The constructor creates one ObjectEditContext first and passes it to the
 * navigator, content editor, tabs, finder and relationship tools, so all of them share the same
 * unsaved changes and report storage failures to one handler. Selection drives behaviour: showItem
 * selects an id and starts the editor, while listeners enable save, cancel and reference actions
 * from the selection and the modification state. Importing applies records read from a file inside
 * one transaction that is committed only when the whole file loads. createContentPane has to run
 * before showHideAdditionalPanels, because the tree show/hide actions and selectorEditorPane are
 * only assigned there.
 */
package solvitix.modules;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import solvitix.editor.BrowseRequestHandler;
import solvitix.editor.ObjectContentEditor;
import solvitix.editor.features.BrowseObjectByCode;
import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.gui.GenericComponents;
import solvitix.gui.actions.CreateBackupPortalFileAction;
import solvitix.gui.actions.PreferencedGenericAction;
import solvitix.gui.actions.upload.UploadAndExecutePortalFileAction;
import solvitix.main.Module;
import solvitix.modules.functions.FunctionInfo;
import solvitix.modules.functions.FunctionManager;
import solvitix.modules.object.EditorHistoryFeature;
import solvitix.modules.object.FavoriteObjectsFastAccess;
import solvitix.modules.object.ModifiedObjectsFastAccess;
import solvitix.modules.object.ObjectEditContext;
import solvitix.modules.object.ObjectTabbedFeatures;
import solvitix.modules.object.PatchesFastAccess;
import solvitix.navigator.Navigator;
import solvitix.parts.FunctionParts;
import solvitix.parts.MediaParts;
import solvitix.parts.ObjectParts2;
import solvitix.parts.PageParts2;
import solvitix.parts.ParamParts;
import solvitix.parts.PrivParts;
import solvitix.parts.TextInsertable;
import solvitix.project.Session;
import solvitix.tools.export.ExportUtils;
import solvitix.tools.export.ObjectExporter;
import solvitix.tools.export.Record;
import solvitix.tools.export.RecordConsumer;
import solvitix.tools.md5summary.ObjectsMd5Exporter;
import solvitix.tools.relgraph.ObjectRelationshipTools;
import solvitix.tools.search.ObjectsFinder;
import solvitix.util.DescriptionResolver;
import solvitix.util.FileOperation;
import solvitix.util.Language;

import palio.application.gui.CommonFrame;
import palio.application.gui.SharedBorders;
import palio.application.gui.Swing;
import palio.application.util.ActionBuilder;
import palio.application.util.CommonsLanguage;
import palio.application.util.GUICreator;
import palio.application.util.Messages;
import palio.application.util.Navigable;
import palio.services.designer.PalioMetaData;

import pl.com.obtalor.jpalio.lang.classes.ModelClassRegistryException;
import pl.com.obtalor.jpalio.model.palio.PalioModelExpression;

import torn.dynamic.Dynamic;
import torn.dynamic.MethodInvocation;
import torn.editor.context.StorageErrorHandler;
import torn.editor.context.StorageException;
import torn.gui.ButtonPane;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.gui.JRadioGroup;
import torn.gui.form.FieldValidators;
import torn.gui.form.StandardForm;
import torn.gui.frame.WindowPopupManager;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.ErrorReportingEditableContextListener;
import torn.omea.framework.transaction.TransactionContext;
import torn.omea.gui.editors.Editor;
import torn.omea.gui.models.sets.ObjectSetListener;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.Selector;
import torn.prefs.Preferences;
import torn.util.CollectionUtils;
import torn.util.FileFormatException;
import torn.util.Property;
import torn.util.ResourceManager;
import torn.util.ValidationException;

/**
 * Read-only mode is recomputed on each isReadOnly call from the session roles; the constructor,
 * menu bar and toolbar all consult it, so a read-only user gets no save, cancel, import, insert or
 * refactor entries and no toolbar at all.
 */
public class ObjectManager extends Module implements Navigable {
	private final Navigator navigator;
	private final Selector<OmeaObjectId> objectSelector;
	private final Editor objectEditor;
	private final ObjectContentEditor contentEditor;
	private final JSplitPane split;
	/**
	 * Shared store of unsaved object changes; it is registered in disposables, so it is disposed
	 * together with the module.
	 */
	private final ObjectEditContext editContext;
	private final ObjectTabbedFeatures tabs;
	private final ObjectRelationshipTools relationship;

    public ObjectContentEditor getContentEditor() {
        return contentEditor;
    }

    /**
     * Given to the edit context at construction and to revokeChanges; on a storage failure it
     * first stops editing in the tabbed pane (objectEditor.stopEditing delegates to tabs) and then
     * shows the exception, ignoring the item id and content type it receives.
     */
    private final StorageErrorHandler storageErrorHandler = new StorageErrorHandler() {
        @Override
		public void handleStorageError(Object itemID,String contentType,StorageException ex) {
            objectEditor.stopEditing();
            Messages.showErrorMessage(ex);
        }
    };

    /////////////////////////////////////////////////////////////////////////////
    ///////////////////////////// menu actions //////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////

    public static final String SHOW_PROPERTIES_KEY = "objects.showObjectPropertiesPane";
    /**
     * These strings equal the preference keys of the hide/show actions built in
     * createObjectEditor.
     */
    public static final String HIDE_PROPERTIES_KEY = "objects.minimizeObjectPropertiesPane";

    /////////////////////////////////////////////////////////////////////////////
    ////////////////////////////// insert actions ///////////////////////////////
    /////////////////////////////////////////////////////////////////////////////

    private final FunctionParts action_insertFunction;
    /**
     * Like action_insertFunction above, these insert actions are created in the constructor once
     * the content editor's text insertion target exists, and each receives the read-only flag.
     */
    private final ObjectParts2 action_insertObject;
    private final MediaParts action_insertMedia;
    private final PageParts2 action_insertPage;
    private final PrivParts action_insertPriv;
    private final ParamParts action_insertParam;


    /**
     * Built during field initialization from the inherited session; it appears only on the
     * editable toolbar.
     */
    private final UploadAndExecutePortalFileAction uploadAndExecutePortalFileAction =
            new UploadAndExecutePortalFileAction(session,getFrame());

    private final CreateBackupPortalFileAction createBackupPortalFileAction =
            new CreateBackupPortalFileAction( session.palio(),getFrame());


    /**
     * The factory builds ImportFrame reflectively from its binary name and the single argument
     * this, which matches the hidden enclosing-instance parameter of the inner class; renaming or
     * moving ImportFrame breaks this lookup only at run time.
     */
    private final Action action_importObjects = new GenericAction(
        Language.getText("objects.import.name"),
        new Property("MenuItemIcon",ResourceManager.getIcon("small/blank.gif")),
        WindowPopupManager.invocation_createSingleWindow(
            Dynamic.factory("solvitix.modules.ObjectManager$ImportFrame",
                new Object[]{this}
            )
        )
    );

    /**
     * The actions below call public methods of this class by name through MethodInvocation, so
     * renaming any of those methods requires changing the matching string here as well.
     */
    private final Action action_showReferencedObjects = new GenericAction(
        Language.getText("objects.show-referenced-objects"),
        new Property("MenuItemIcon",ResourceManager.getIcon("small/blank.gif")),
        new MethodInvocation(this,"showReferencedObjects")
    );

    private final Action action_showRefereeObjects = new GenericAction(
        Language.getText("objects.show-referee-objects"),
        new Property("MenuItemIcon",ResourceManager.getIcon("small/blank.gif")),
        new MethodInvocation(this,"showRefereeObjects")
    );

    private final Action action_showFullReferenceGraph = new GenericAction(
        Language.getText("objects.show-full-reference-graph"),
        new MethodInvocation(this,"showFullReferenceGraph")
    );

    private final Action action_showPartialReferenceGraph = new GenericAction(
        Language.getText("objects.show-partial-reference-graph"),
        new MethodInvocation(this,"showPartialReferenceGraph")
    );

    private final Action action_exportCurrentObject = new GenericAction(
        Language.getText("objects.export-current-object"),
        new MethodInvocation(this,"exportCurrentObject")
    );

    private final Action action_exportSelectedObjects = new GenericAction(
        Language.getText("objects.export-selected-objects"),
        new MethodInvocation(this,"exportSelectedObjects")
    );
	private final Action action_exportObjectsMd5 = new GenericAction(
			Language.getText("objects.export-md5"),
			new MethodInvocation(this, "exportObjectsMd5")
	);

    /**
     * Created on first use by showObjectsFinderFrame and reused afterwards.
     */
    private ObjectsFinder objectsFinder;

    /**
     * Public so other code can reuse it; its text and shortcut come from the
     * "objects.find-objects" preference entry, and it is placed at the end of the searching menu
     * in both menu variants.
     */
    public final Action action_findObjects = new PreferencedGenericAction(
        "objects.find-objects",
        new Property(Action.SMALL_ICON,ResourceManager.getIcon("small/search-in-database.png")),
        new Property("MenuItemIcon",ResourceManager.getIcon("small/search-in-database.png")),
        new MethodInvocation(this,"showObjectsFinderFrame")
    );

    /**
     * Created in the constructor with split as its component; it calls showHideAdditionalPanels.
     */
    private final Action actionShowHideAdditionalPanels;

    /**
     * Modal dialog asking how to resolve id collisions and which object type to assign; confirming
     * it starts importObjects.
     */
    public final class ImportFrame extends CommonFrame {
        /**
         * Index 0 means modify the existing object, index 1 means create the record under a new
         * number.
         */
        JRadioGroup collisionResolutionChoice;
        StandardForm form;
        public ImportFrame() {
            super(Language.getText("objects.import.title"));
            // Modal and parented to the module frame, so the user must answer or close it before
            // returning to the editor.
            setModal(true);
            setParentFrame(ObjectManager.this.getFrame());
            setupFrame();
            pack();
            GUIUtils.centerOnScreen(this);
        }
        private void setupFrame() {
            collisionResolutionChoice = new JRadioGroup(
                Language.getText("objects.import.in-case-of-conflict"),
                new Object[]{
                    Language.getText("objects.import.modyfy-existing"),
                    Language.getText("objects.import.create-with-different-number")
                }
            );
            form = new StandardForm();
            form.addBevelSeparator();
            // The type choice is stored in the form under "type"; the notNull validator below
            // makes validateContents fail until a type is picked.
            session.palio().types.addChoiceField(
                form,"type",Language.getText("types.single"),true,isReadOnly()
            );
            form.addFieldValidator("type",FieldValidators.notNull());
            ButtonPane buttonBar = GUICreator.createButtonBar(true,new Object[]{
                createOkButton(),createCloseButton()
            });
            buttonBar.setAllButtonsHaveEqualSize(true);
            buttonBar.setBorder(SharedBorders.empty6Pixels);
            JPanel pane = new JPanel(new BorderLayout());
            pane.add(collisionResolutionChoice,BorderLayout.NORTH);
            pane.add(form.getPane(),BorderLayout.CENTER);
            pane.add(buttonBar,BorderLayout.SOUTH);
            pane.setBorder(SharedBorders.empty4Pixels);
            setContentPane(pane);
        }
        /**
         * The dialog is closed before importing, so the file chooser and any error message raised
         * by importObjects appear without this modal frame still open.
         */
        public void ok() {
            try {
                form.validateContents();
                OmeaObjectId objectType = (OmeaObjectId)form.getField("type");
                // Example: with the first option selected the index is 0, so colliding records
                // overwrite existing objects; with the second, they get fresh ids.
                boolean modifyExistingOnCollision = collisionResolutionChoice.getSelectedIndex() == 0;
                close();
                importObjects(objectType,modifyExistingOnCollision);
            } catch(ValidationException ex) {
                Messages.showErrorMessage(ex);
            }
        }
        @Override
        protected void frameWasShown() {
            super.frameWasShown();
        }
    }


    //////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////// searching for objects //////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////

    public void showObjectsFinderFrame() {
        // The finder shares editContext and follows objectSelector, so results it picks open in
        // this module.
        if (objectsFinder == null) {
            objectsFinder = new ObjectsFinder(this.session.palio() ,editContext);
            objectsFinder.setSelector(objectSelector);
        }
        objectsFinder.showAsFrame();
    }

    /**
     * Exports only the single selected item; the constructor enables this action only while an
     * item is selected.
     */
    public void exportCurrentObject() {
        ObjectExporter.exportObject(
            getFrame(),session.palio().context(),objectSelector.getSelectedItem()
        );
    }

    /**
     * Exports every selected item, with no selection guard on the action.
     */
    public void exportSelectedObjects() {
        ObjectExporter.exportObjects(
            getFrame(),session.palio().context(),objectSelector.getSelectedItems()
        );
    }

	/**
	 * Works on the whole object context and does not depend on the current selection.
	 */
	public void exportObjectsMd5() {
		ObjectsMd5Exporter.exportObjectsMd5(getFrame(), session.palio().context());
	}

    /**
     * Unique marker compared by identity: the load callback returns it when every record was
     * applied, or returns the exception that stopped the import; any other null result is neither
     * committed nor reported.
     */
    private static final Exception SUCCESS = new Exception();

    /**
     * Reads exported records from a user-chosen file and writes them as objects inside one
     * transaction, so a failure on any record discards every record applied before it.
     */
    private void importObjects(OmeaObjectId objectType,boolean modifyExistingOnCollision) {
        TransactionContext transaction = new TransactionContext(session.palio().context());
        // Collects errors raised while the transaction flushes; it is checked after each record's
        // safepoint and detached in the finally block.
        ErrorReportingEditableContextListener errors = new ErrorReportingEditableContextListener();
        transaction.addEditableContextListener(errors);
        try {
            final SimplePool objects = PalioMetaData.objects();
            final SimplePool objectsContent = PalioMetaData.objectTags();
            // Existing ids are gathered before any record is applied, so collisions are judged
            // against the data as it was before the import began.
            QueryResult allObjects = transaction.select(Queries.all(objects));
            HashSet<OmeaObjectId> allIds = new HashSet<OmeaObjectId>();
            // Maps an old key to the new key it was renumbered to; created only in renumber mode
            // and filled only in the renumber branch below.
            HashMap<Object,Object> idMapping = modifyExistingOnCollision ? null : new HashMap<Object, Object>();
            while(allObjects.hasNext()) {
                allIds.add(allObjects.next().getId());
            }
            RecordConsumer recordConsumer = new RecordConsumer() {
                @Override
				public void consumeRecord(Record record) throws OmeaException,FileFormatException {
                    // Sticky-note records are skipped without any checks.
                    if(record.getType().equals("sticky notes")) {
                        return;
                    }
                    // Every field except description is required; a missing one aborts the import
                    // with FileFormatException, while description may be null and is written as
                    // such.
                    String id = record.getFieldValue("id");
                    if(id == null) {
                        throw new FileFormatException("Missing field in record data : id");
                    }
                    SimplePool.Id key;
                    try {
                        // Example: id "42" becomes the key 42 in the objects pool, while "x42"
                        // makes new Long throw NumberFormatException, reported as "Bad format of
                        // field : id".
                        key = objects.getObjectId(new Long(id));
                    } catch(NumberFormatException ex) {
                        throw new FileFormatException("Bad format of field : id");
                    }
                    String name = record.getFieldValue("name");
                    if(name == null) {
                        throw new FileFormatException("Missing field in record data : name");
                    }
                    String description = record.getFieldValue("description");
                    String code = record.getFieldValue("code");
                    if(code == null) {
                        throw new FileFormatException("Missing field in record data : code");
                    }
                    String tag = record.getFieldValue("tag");
                    if(tag == null) {
                        throw new FileFormatException("Missing field in record data : tag");
                    }
                    String featureCode = record.getFieldValue("featureCode");
                    if(featureCode == null) {
                        throw new FileFormatException("Missing field in record data : featureCode");
                    }
                    String objectTypeId = record.getFieldValue("object-type");
                    if(objectTypeId == null) {
                        throw new FileFormatException("Missing field in record data : object-type");
                    }
                    SimplePool.Id objectTypeKey;
                    try {
                        objectTypeKey = PalioMetaData.objectTypes().getObjectId(new Long(objectTypeId));
                    } catch(NumberFormatException ex) {
                        throw new FileFormatException("Bad format of field : object-type");
                    }
                    String objectContentTypeId = record.getFieldValue("object-content-type");
                    if(objectContentTypeId == null) {
                        throw new FileFormatException("Missing field in record data : object-content-type");
                    }
                    SimplePool.Id objectContentTypeKey;
                    try {
                        objectContentTypeKey = PalioMetaData.objectContentTypes().getObjectId(new Long(objectContentTypeId));
                    } catch(NumberFormatException ex) {
                        throw new FileFormatException("Bad format of field : object-content-type");
                    }
                    OmeaObject object;
                    // Three cases, with existing ids {1,2}: a record with id 2 edits object 2 in
                    // modify mode; in renumber mode it creates an object with a fresh id and
                    // records 2 to that new key; a record with id 5 creates an object with exactly
                    // key 5.
                    if(allIds.contains(key)) {
                        if(modifyExistingOnCollision) {
                            object = transaction.getEditable(key);
                        } else {
                            object = transaction.newTransitoryObject(Queries.all(objects));
                            idMapping.put(key.getKey(),((SimplePool.Id)object.getId()).getKey());
                            key = (SimplePool.Id)object.getId();
                        }
                    } else {
                        object = transaction.newTransitoryObject(Queries.is(key));
                    }
                    // Objects from either creation branch are transitory and are made permanent so
                    // the commit stores them.
                    if(!object.isPermanent()) {
                        object.makePermanent();
                    }
                    // The object type always comes from the dialog choice; no record field is read
                    // for it.
                    object.setReference("type",objectType);
                    object.setAttribute("code",code);
                    object.setAttribute("name",name);
                    object.setAttribute("description",description);
                    object.setAttribute("featureCode",featureCode);
                    object.setReference("object-type",objectTypeKey);
                    object.setReference("object-content-type",objectContentTypeKey);
                    // The safepoint flushes this record so its error surfaces now; rethrowing the
                    // last error stops the load and reaches the callback below as a returned
                    // exception.
                    transaction.safepoint();
                    if(errors.getLastError() != null) {
                        throw errors.getLastError();
                    }
                    // The content row lives in the tags pool under the same key as the object,
                    // renumbered key included, and is fetched only after the object was flushed.
                    OmeaObject objectContent = transaction.getEditable(objectsContent.getObjectId(key.getKey()));
                    objectContent.setAttribute("content",tag);
                }
            };
            // perform turns every exception from importRecords, including those thrown by
            // consumeRecord, into its return value, so the outcome is decided only after the file
            // is processed.
            Exception error = (Exception)FileOperation.performFileOperation(
                getFrame(),
                new FileOperation.FileLoadOperation() {
                    @Override
					public Object perform(InputStream stream,File fileName) {
                        try {
                            ExportUtils.importRecords(stream,recordConsumer);
                        } catch(Exception ex) {
                            return ex;
                        }
                        return SUCCESS;
                    }
                }
            );
            // Commit happens only on the SUCCESS marker; a returned exception is rethrown into the
            // catch blocks below, which roll back.
            if(error == SUCCESS) {
                transaction.commit();
            } else if(error != null) {
                throw error;
            }
        } catch(RuntimeException ex) {
            transaction.rollback();
            throw ex;
        } catch(Exception ex) {
            transaction.rollback();
            Messages.showErrorMessage(ex);
        } finally {
            // Runs on every path so the error listener never stays attached to the transaction.
            transaction.removeEditableContextListener(errors);
        }
    }

    /**
     * Construction order matters: the edit context comes first because almost everything takes it,
     * split needs contentEditor and tabs, and createObjectEditor needs split, tabs and
     * contentEditor. browseRequestHandler and the field-initialized actions already exist here
     * because field initializers run before this body.
     */
    public ObjectManager(Session context) {
		super(context,"OBJECT_MANAGER",Language.getText("objects.module-title"));
        SemanticAnalyzer semanticAnalyzer = new SemanticAnalyzer();
        this.editContext = new ObjectEditContext(this,context,storageErrorHandler);
        navigator = new Navigator(this,semanticAnalyzer,isReadOnly());
        navigator.setEditorContext(editContext);
		objectSelector = navigator.getSelector();
        // Export of the current object stays enabled only while the selector has a selected item.
        ActionBuilder.enableWhenItemSelected(objectSelector,action_exportCurrentObject);
        disposables.add(editContext);
		contentEditor = new ObjectContentEditor(context,navigator,
                editContext,
                createDescriptionResolver(),
                browseRequestHandler,semanticAnalyzer,isReadOnly(),
                this);
        disposables.add(contentEditor);
		tabs = new ObjectTabbedFeatures(contentEditor,context,editContext,semanticAnalyzer,isReadOnly(),this);
		// Passes the usage pages from the tabs to the navigator.
		navigator.setUsages(tabs.getUsages().getPages());
        disposables.add(tabs);
		split = Swing.splitVertical(contentEditor,tabs);
		// A weight of 1.0 gives all extra height to the content editor when the window grows,
		// keeping the tabs at their size.
		split.setResizeWeight(1.0);
		objectEditor = createObjectEditor();
        // The real minimum size is saved before zeroing it, so the split can drag the tabs away
        // completely while hideSelector and showSelector still measure against the true minimum
        // height.
        this.tabMinimumSize = tabs.getMinimumSize();
        tabs.setMinimumSize(new Dimension(0,0));
		TextInsertable textInsertionTarget = contentEditor.textInsertionTarget();
        action_insertFunction = new FunctionParts(context,textInsertionTarget,isReadOnly());
        action_insertObject = new ObjectParts2(context,textInsertionTarget,isReadOnly());
        action_insertMedia = new MediaParts(context,textInsertionTarget,isReadOnly());
        action_insertPage = new PageParts2(context,textInsertionTarget,isReadOnly());
        action_insertPriv = new PrivParts(context,textInsertionTarget,isReadOnly());
        action_insertParam = new ParamParts(context,textInsertionTarget,isReadOnly());
        actionShowHideAdditionalPanels =
                new PreferencedGenericAction(
                        "objects.showHideAdditionalPanels",
                        split,
                        new MethodInvocation(this, "showHideAdditionalPanels"));
		// Same order as the insert menu and the toolbar.
		contentEditor.setInsertPartActions(new Action[]{
            action_insertFunction,
            action_insertObject,
            action_insertMedia,
            action_insertPage,
            action_insertPriv,
            action_insertParam,
		});
        // These three actions are enabled only when the selection belongs to the "objects" pool;
        // the full reference graph stays enabled regardless.
        enableWhenObjectSelected(objectSelector,action_showReferencedObjects);
        enableWhenObjectSelected(objectSelector,action_showRefereeObjects);
        enableWhenObjectSelected(objectSelector,action_showPartialReferenceGraph);
        // Sets the initial enabled state of save and cancel actions and keeps it in step
        // afterwards.
        installActionUpdater();
		relationship = new ObjectRelationshipTools(context.palio().context(),editContext,objectSelector);
        disposables.add(editContext);
        disposables.add(contentEditor);
        disposables.add(tabs);
	}

    /**
     * Resolves object codes typed in the editor to objects of this module.
     */
    private final BrowseObjectByCode browseObjectByCode = new BrowseObjectByCode(this);

    /**
     * For "object", an OmeaObjectId is opened through showItem and any other id is treated as a
     * code string; "function" opens the function browser with the call parameters; every other
     * type is ignored.
     */
    private final BrowseRequestHandler browseRequestHandler = new BrowseRequestHandler() {
        @Override
        public void browse(String type, Object id, List<PalioModelExpression> params) {
            if ("object".equals(type)) {
                if (id instanceof OmeaObjectId) {
                    showItem(id);
                } else {  //obiekt po kodzie
                    browseObjectByCode.browse((String)id);
                }
            } else if ("function".equals(type)) {
                action_insertFunction.browseFunction(
                    (String)id,params
                );
            }
        }
    };

    /**
     * Supplies editor descriptions of referenced objects and functions, keeping a one-entry cache
     * for the most recent object lookup.
     */
    private DescriptionResolver createDescriptionResolver() {
        class DefaultDescriber implements DescriptionResolver,ObjectSetListener<OmeaObjectId> {

            /**
             * Cache keyed by the id exactly as passed to describe, raw key or OmeaObjectId, before
             * any conversion.
             */
            private Object lastObjectId = null;
            private String lastObjectDescription = null;

            /**
             * Listens to the whole object set so inserts and removals clear the cache.
             */
            DefaultDescriber() {
                session.palio().objects.all().addObjectSetListener(this);
            }

            @Override
            public String describe(String type, Object id, List<PalioModelExpression> parameters) {
                // Example: describing the same id twice returns the cached name on the second call
                // without any lookup; a new id replaces the cache entry.
                if ("object".equals(type)) {
                    if (id.equals(lastObjectId)) {
                        return lastObjectDescription;
                    }
                    lastObjectId = id;
                    lastObjectDescription = null;
                    // A raw key is turned into an id of the "objects" pool; the cache still holds
                    // the original argument.
                    if (!(id instanceof OmeaObjectId)) {
                        id = ((SimplePool) session.palio().pool("objects")).getObjectId(id);
                    }
                    try {
                        OmeaObject object = session.palio().context().get((OmeaObjectId) id,false);
                        if (object != null) {
                            String value = (String) object.getAttribute("name");
                            // A nameless object is described as the no-name text followed by its
                            // id; a missing object as the does-not-exist text followed by its id;
                            // an OmeaException leaves the description null.
                            lastObjectDescription = (value != null) ? value :
                                Language.getText("objects.no-name") + " : " + id;
                        } else {
                            lastObjectDescription = Language.getText("objects.does-not-exist") + " : " + id;
                        }
                    } catch (OmeaException ex) {
                    }
                    return lastObjectDescription;
                } else if ("object-code".equals(type)) {
                    // A code is mapped to its object id and described as an "object"; an unknown
                    // code falls through and returns null.
                    OmeaObjectId objectId = session.palio().codeToObject().getObjectForValue((String) id);
                    if (objectId != null) {
                        return describe("object", objectId,parameters);
                    }
                } else if ("function".equals(type)) {
                    FunctionInfo function = null;
                    try {
                        // The function is resolved through the session's module registry and then
                        // the function manager; any failure leaves function null, which yields the
                        // no-such-function text.
                        function = FunctionManager.getFunctionManager(session).getFunctionInfo(
                            session.getModuleRegistry().getFunctionInfo((String) id,parameters)
                        );
                    }catch (ModelClassRegistryException e){
                        e.printStackTrace();
                    }
                    catch (OmeaException e) {
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (function == null) {
                        return Language.getText("functions.no-such-function");
                    } else {
                        return function.toolTipText();
                    }
                }
                // Types other than object, object-code and function, and unknown codes, get no
                // description.
                return null;
            }

            /**
             * Clears the cached description exactly like an insert or removal.
             */
            public void contentChanged() {
                invalidateCachedData();
            }

            @Override
            public void objectInserted(OmeaObjectId object) {
                invalidateCachedData();
            }

            @Override
            public void objectRemoved(OmeaObjectId object) {
                invalidateCachedData();
            }

            /**
             * Resetting both fields forces the next describe call to look the object up again.
             */
            void invalidateCachedData() {
                lastObjectId = null;
                lastObjectDescription = null;
            }
        }
        return new DefaultDescriber();
    }

    /**
     * These three are assigned in createContentPane and are null before it runs.
     */
    private Action showTreeObjectAction;
    private Action hideTreeObjectAction;
    private JSplitPane selectorEditorPane;
    private void showTree() {
        showTreeObjectAction.actionPerformed(null);
    }
    private void hideTree(){
        hideTreeObjectAction.actionPerformed(null);
    }
    /**
     * A divider at 0 or 1 pixel counts as a collapsed selector tree.
     */
    private boolean isTreeHided(){
        return selectorEditorPane.getDividerLocation() <= 1;
    }
    /**
     * Remember which panels were visible before the last hide; both start true, so the first
     * restore shows both panels.
     */
    private boolean restoreSelector = true;
    private boolean restoreTree = true;
    /**
     * The "selector" state here is the split between content editor and tabs, the "tree" state the
     * selector/editor split. Example: tabs visible, tree already hidden, so the hide branch sets
     * restoreSelector true and restoreTree false; the next call sees both hidden and shows only
     * the tabs again.
     */
    public void showHideAdditionalPanels(){
        if(isSelectorHided() && isTreeHided()){
            if(restoreSelector){
                showSelector();
            }
            if(restoreTree){
                showTree();
            }
        }
        else{
            restoreSelector = !isSelectorHided();
            hideSelector();
            restoreTree = !isTreeHided();
            hideTree();
        }
    }

	@Override
	public Container createContentPane() {
		// The selector/editor pane takes 0.3 of the space for the selector; its own show/hide
		// actions are fetched from the pane's ActionMap and reused by showTree and hideTree.
		objectSelector.getPane().setBorder(null);
        selectorEditorPane = (JSplitPane)GenericComponents.createSelectorEditorPane(objectSelector,objectEditor,0.3f);
        showTreeObjectAction = selectorEditorPane.getActionMap().get("showSelectorAction");
        hideTreeObjectAction = selectorEditorPane.getActionMap().get("hideSelectorAction");
        return selectorEditorPane;
	}

	@Override
	public void requestFocusInWindow() {
		// Keyboard focus for the module goes to the navigator.
		navigator.requestFocusInWindow();
	}

	@Override
	public Component[] createMenuBar() {
        // Content-editor actions are fetched from its ActionMap by key, so these strings must
        // match the keys the content editor registers.
        ActionMap actionMap = contentEditor.getActionMap();
		// The read-only bar keeps only export, searching, customize and the reference tools; the
		// editable bar adds save and cancel, import, MD5 export, content import, an edit menu, the
		// insert and refactor menus, and the dependencies graph.
		return isReadOnly() ? (new Component[]{
            GUICreator.createMenu(Language.getText("objects.single"),new Object[]{
                setIcon(GUICreator.createMenu(Language.getText("objects.export"),new Object[]{
                    action_exportCurrentObject,
                    action_exportSelectedObjects,
                }),ResourceManager.getIcon("small/blank.gif")),
                "-",
                actionMap.get("export-content-to-file"),
            }),
            GUICreator.createMenu(Language.getText("objects.searching"),CollectionUtils.join(contentEditor.getSearchActions(isReadOnly()),new Object[]{
            	"-",
            	action_findObjects
            })),
            contentEditor.createCustomizeMenu(Language.getText("objects.customize")),
            GUICreator.createMenu(Language.getText("objects.tools"),new Object[]{
                action_showReferencedObjects,
                action_showRefereeObjects,
                setIcon(GUICreator.createMenu(Language.getText("objects.object-references"),new Object[]{
                    action_showFullReferenceGraph,
                    action_showPartialReferenceGraph,
                }),ResourceManager.getIcon("small/graph.png")),
            }),
        }) : (new Component[]{
            GUICreator.createMenu(Language.getText("objects.single"),new Object[]{
                action_save,
                action_saveAll,
                "-",
                action_cancelChanges,
                action_cancelAllChanges,
                "-",
                setIcon(GUICreator.createMenu(Language.getText("objects.export"),new Object[]{
                    action_exportCurrentObject,
                    action_exportSelectedObjects,
                }),ResourceManager.getIcon("small/blank.gif")),
                action_importObjects,
				action_exportObjectsMd5,
				"-",
                actionMap.get("export-content-to-file"),
                actionMap.get("import-content-from-file"),
            }),
            contentEditor.createEditMenu(Language.getText("objects.edition")),
            GUICreator.createMenu(Language.getText("objects.searching"),CollectionUtils.join(contentEditor.getSearchActions(isReadOnly()),new Object[]{
            	"-",
            	action_findObjects
            })),
            contentEditor.createCustomizeMenu(Language.getText("objects.customize")),
            GUICreator.createMenu(Language.getText("objects.insert"),new Object[]{
                action_insertFunction,
                action_insertObject,
                action_insertMedia,
                action_insertPage,
                action_insertPriv,
                action_insertParam,
            }),
            GUICreator.createMenu(Language.getText("refactor.refactor"),new Object[]{
                actionMap.get("refactor-local-rename"),
                actionMap.get("refactor-extract-local"),
                actionMap.get("refactor-inline-local"),
                actionMap.get("refactor-extract-object"),
            }),
            GUICreator.createMenu(Language.getText("objects.tools"),new Object[]{
                    action_showReferencedObjects,
                    action_showRefereeObjects,
                setIcon(GUICreator.createMenu(Language.getText("objects.object-references"),new Object[]{
                    action_showFullReferenceGraph,
                    action_showPartialReferenceGraph,
                    actionMap.get("action_showDependenciesGraph"),
                }),ResourceManager.getIcon("small/graph.png")),
            }),
        });
	}

    /**
     * Returns the same menu so the icon can be set inline inside the menu item arrays.
     */
    private static JMenu setIcon(JMenu menu,Icon icon) {
        menu.setIcon(icon);
        return menu;
    }

	@Override
	public Component createToolBar() {
        // Read-only users get no toolbar at all.
        if (isReadOnly()) {
            return null;
        }
        JToolBar toolbar = Swing.toolBar(false,new Object[]{
            action_save,
            action_saveAll,
            "-",
            action_insertFunction,
            action_insertObject,
            action_insertMedia,
            action_insertPage,
            action_insertPriv,
            action_insertParam,
            "-",
            uploadAndExecutePortalFileAction,
            createBackupPortalFileAction,
        });
        // The history, modified-objects and favourites features share this one preferences node,
        // and each registers its cleanup in disposables so it ends with the module.
        Preferences facilitiesPreferencesNode =
                Preferences.getGlobalInstance().node("/gui/facilities");
        EditorHistoryFeature.install(
            session,toolbar,objectSelector,browseRequestHandler,facilitiesPreferencesNode,disposables
        );
        ModifiedObjectsFastAccess.install(
            session,toolbar,editContext,browseRequestHandler,facilitiesPreferencesNode,disposables
        );
        FavoriteObjectsFastAccess.install(
            session,toolbar,objectSelector,browseRequestHandler,facilitiesPreferencesNode,disposables
        );
        PatchesFastAccess.install(session, toolbar, disposables);
        return toolbar;
    }

	/**
	 * Although declared after the constructor, these initializers run before the constructor body,
	 * so installActionUpdater finds the actions non-null; their enabled state is managed there.
	 */
	private final Action action_cancelChanges = new GenericAction(CommonsLanguage.getText("generics.cancel"),
        new Property("MenuItemIcon",ResourceManager.getIcon("small/cancel.png")),
        new MethodInvocation(this,"cancelChanges")
	);

	private final Action action_cancelAllChanges = new GenericAction(CommonsLanguage.getText("generics.cancel-all"),
        new Property("MenuItemIcon",ResourceManager.getIcon("small/cancel-all.png")),
        new MethodInvocation(this,"cancelAllChanges")
	);

	/**
	 * Text and shortcut come from the "editor.save" preference entry; the icon is used both on the
	 * toolbar and in the menu.
	 */
	private final Action action_save = new PreferencedGenericAction(
        "editor.save",
        new Property(Action.SMALL_ICON,ResourceManager.getIcon("small/save.png")),
        new Property("MenuItemIcon",ResourceManager.getIcon("small/save.png")),
        new MethodInvocation(this,"save")
    );

	private final Action action_saveAll = new PreferencedGenericAction(
        "editor.save-all",
        new Property(Action.SMALL_ICON,ResourceManager.getIcon("small/save-all.png")),
        new Property("MenuItemIcon",ResourceManager.getIcon("small/save-all.png")),
        new MethodInvocation(this,"saveAll")
    );

    /**
     * Divider location restored by showSelector; its first value is computed after layout in
     * createObjectEditor.
     */
    private int previousSelectorPosition;

	/**
	 * Delegates to the content editor so callers outside this module get the same customize menu.
	 */
	public JMenu createCustomizeMenu(String title) {
		return contentEditor.createCustomizeMenu(title);
	}

    /**
     * The tabs' original minimum size, captured in the constructor before it was set to zero.
     */
    private Dimension tabMinimumSize;

    public void hideSelector() {
        // Saves the divider only while the tabs show at least their minimum height. Example:
        // height 600, minimum tab height 100, divider size 8 gives a threshold of 489, so location
        // 400 is saved but 590 is not, and collapsing twice keeps the earlier spot.
        if (split.getDividerLocation() <= split.getHeight() - tabMinimumSize.getHeight() - 3 - split.getDividerSize()) {
            previousSelectorPosition = split.getDividerLocation();
        }
        // A proportional location of 1.0 pushes the divider to the bottom, hiding the tabs.
        split.setDividerLocation(1.0);
    }

    private boolean isSelectorHided() {
        // Hidden means the divider sits beyond the largest location the split allows in normal
        // dragging.
        return split.getDividerLocation() > split.getMaximumDividerLocation();
    }

    public void showSelector() {
        // Restores only when the tabs are below their minimum height, using the same threshold as
        // hideSelector, so an open pane is not moved.
        if (split.getDividerLocation() > split.getHeight() - tabMinimumSize.getHeight() - 3 - split.getDividerSize()) {
            split.setDividerLocation(previousSelectorPosition);
        }    
    }

	/**
	 * Must be called after split, tabs and contentEditor exist; it returns an Editor adapter whose
	 * pane is split.
	 */
	private Editor createObjectEditor() {
        contentEditor.setBorder(null);
        tabs.setBorder(null);
        split.setOneTouchExpandable(true);
        // Deferred until after layout so split has a real height. Example: height 600, tab
        // preferred height 150, divider size 8 places the divider at 600 - 150 - 3 - 8 = 439.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
			public void run() {
                previousSelectorPosition = split.getHeight() - tabs.getPreferredSize().height - 3 - split.getDividerSize();
                split.setDividerLocation(previousSelectorPosition);
            }
        });
        // The two actions use the keys of HIDE_PROPERTIES_KEY and SHOW_PROPERTIES_KEY; they are
        // only handed split and are not kept in fields.
        new PreferencedGenericAction(
                "objects.minimizeObjectPropertiesPane",
                split,
                new MethodInvocation(this,"hideSelector"));
        new PreferencedGenericAction(
                "objects.showObjectPropertiesPane",
                split,
                new MethodInvocation(this,"showSelector"));
		return new Editor() {
			@Override
			public Component getPane() {
				return split;
			}
			@Override
			public void cancelEditing() {
			}
			@Override
			public void stopEditing() {
                tabs.stopEditing();
            }
			@Override
			public void startEditing(Object object) {
                // Only items of the "objects" pool are shown in the content editor; pages and
                // privs reach only the tabs.
                if(((OmeaObjectId)object).getPool().getId().equals("objects")){
                    contentEditor.getContentSelector().setSelectedItem((OmeaObjectId)object);
                }
                tabs.startEditing(object);
			}
		};
	}

    public void cancelChanges() {
        // With nothing selected there is nothing to revert, so the method returns without asking.
        Object itemID = getCurrentItemID();
        if(itemID == null) {
            return;
        }
        if(Messages.confirm(getFrame(),Language.getText("objects.cancel-confirm"))) {
            // Failures during revoking go to storageErrorHandler rather than being thrown here.
            editContext.revokeChanges(itemID,storageErrorHandler);
        }
    }

    public void cancelAllChanges() {
        if(Messages.confirm(getFrame(),Language.getText("objects.cancel-all-confirm"))) {
            editContext.revokeAllChanges(storageErrorHandler);
        }
    }

    public void save() {
        Object itemID = getCurrentItemID();
        if(itemID == null) {
            return;
        }
        try {
            // The selection is captured before saving and reapplied afterwards, so the same object
            // stays selected once saveChanges returns.
            OmeaObjectId object = objectSelector.getSelectedItem();
            editContext.saveChanges(itemID);
            objectSelector.setSelectedItem(object);
            // Bringing the window to the front is deferred until pending events are processed.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
				public void run() {
                    SwingUtilities.getWindowAncestor(objectSelector.getPane()).toFront();
                }
            });
        } catch(StorageException ex) {
            Messages.showErrorMessage(ex);
        }
    }

    public void saveAll() {
        try {
            // Saves every modified item; a storage failure is shown and leaves the remaining state
            // to the edit context.
            editContext.saveAllChanges();
        } catch(StorageException ex) {
            Messages.showErrorMessage(ex);
        }
    }

    private void installActionUpdater() {
        // One handler listens to both modification-state changes and selection changes, so save
        // and cancel states follow either.
        class ActionHandler implements ChangeListener, SelectedObjectListener<OmeaObjectId> {
            public void stateChanged(ChangeEvent e) {
                updateActions();
            }
            @Override
            public void selectedObjectChanged(OmeaObjectId previous, OmeaObjectId next) {
                updateActions();
            }
            void updateActions() {
                Object itemID = getCurrentItemID();
                // Example: an unchanged object is selected while another one is modified, so save
                // and cancel are disabled while save all and cancel all are enabled.
                boolean changed = (itemID != null) && editContext.isItemModified(itemID);
                boolean anyChanged = editContext.isAnyItemModified();
                action_save.setEnabled(changed);
                action_saveAll.setEnabled(anyChanged);
                action_cancelChanges.setEnabled(changed);
                action_cancelAllChanges.setEnabled(anyChanged);
            }
        }
        ActionHandler actionHandler = new ActionHandler();
        // Called once right away so the actions start in the correct state before any event fires.
        actionHandler.updateActions();
        editContext.addModificationStateListener(actionHandler);
        objectSelector.addObjectSelectionListener(actionHandler);
    }

    /**
     * @return Id aktualnie edytowanego obiektu (albo <code>null</code> jesli nie ma zadnego).
     */
    private OmeaObjectId getCurrentItemID() {
        return objectSelector.getSelectedItem();
    }

    ///////////////////////////////////////////////////////////////////////
    //////////////////////// Navigable implementation /////////////////////
    ///////////////////////////////////////////////////////////////////////

    @Override
	public void showItem(Object item) {
        // Ids from other pools and non-id items are ignored.
        if(item instanceof OmeaObjectId) {
            OmeaObjectId object = (OmeaObjectId)item;
            String pool = object.getPool().getId();
            if(pool.equals("objects") || pool.equals("pages") || pool.equals("privs")) {
                try {
                    // Loading the object first lets a failing lookup show an error and return
                    // before the selection changes.
                    session.palio().context().get(object);
                } catch(OmeaException e) {
                    Messages.showErrorMessage(e);
                    return;
                }
                objectSelector.setSelectedItem((OmeaObjectId)item);
                objectEditor.startEditing(item);
            } else if(pool.equals("media")) {
                // Media ids open the media browser instead of the editor.
                action_insertMedia.browseMedia(object);
            }
        }
    }

    public void showReferencedObjects() {
        OmeaObjectId object = objectSelector.getSelectedItem();
        // With no selection the call does nothing; the action is also disabled then.
        if(object != null) {
            relationship.showReferencedObjects(getFrame(),object);
        }
    }

    public void showRefereeObjects() {
        OmeaObjectId object = objectSelector.getSelectedItem();
        if(object != null) {
            relationship.showRefereeObjects(getFrame(),object);
        }
    }

    public void showFullReferenceGraph() {
        relationship.showFullReferenceGraph(getFrame());
    }

    public void showPartialReferenceGraph() {
        OmeaObjectId object = objectSelector.getSelectedItem();
        if(object != null) {
            // The partial graph is built only for items of the "objects" pool.
            if (object.getPool().getId().equals("objects")) {
                relationship.showPartialReferenceGraph(getFrame(),object);
            }
        }
    }

    protected boolean isReadOnly() {
        // Editing requires the session to hold the "designer" role.
        return !session.hasRoles(false,"designer");
    }

    /**
     * Installs a selection listener and then sets the initial state from the current selection;
     * both paths enable the action only for ids from the "objects" pool.
     */
    public static void enableWhenObjectSelected(Selector<OmeaObjectId> selector,final Action action) {
        selector.addObjectSelectionListener(new SelectedObjectListener<OmeaObjectId>() {
            @Override
            public void selectedObjectChanged(OmeaObjectId previous, OmeaObjectId next) {
                action.setEnabled((next != null) && next.getPool().getId().equals("objects"));
            }
        });
        Object next = selector.getSelectedItem();
        action.setEnabled((next instanceof OmeaObjectId) && ((OmeaObjectId)next).getPool().getId().equals("objects"));
    }

    /**
     * Exposes the shared edit context, the same instance used by every part of this module.
     */
    public ObjectEditContext getEditContext() {
        return editContext;
    }

    /**
     * Exposes the handler that stops editing and shows storage errors.
     */
    public StorageErrorHandler getStorageErrorHandler() {
        return storageErrorHandler;
    }
}
