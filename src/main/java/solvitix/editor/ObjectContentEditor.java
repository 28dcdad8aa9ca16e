/*
 * Builds one shared ContentEditor with all editor features, a DocumentSharingContext, undo and
 * redo, refactoring, search and text actions, the tabs and the status line. When the tabs' content
 * selector picks an object, show passes it to the edit context. ContentEditor.setContent, given an
 * item id and a DocumentContent, swaps in the sharing context's document for that object and marks
 * the component with the object's type. Every editor made by createEditor, the main one and its
 * clones, registers in the edit context and queues its removal in a Disposables; dispose runs the
 * main set once.
 */
package solvitix.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.ToolTipManager;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleContext;

import solvitix.editor.features.BrowseSymbolAtCursor;
import solvitix.editor.features.Features;
import solvitix.editor.features.SyntaxHighlightingFeature;
import solvitix.editor.features.TextTransformFeature;
import solvitix.editor.features.ToolTipResolver;
import solvitix.editor.features.UndoRedoFeature;
import solvitix.editor.features.i18n.InternationalizationUsingModuleLang;
import solvitix.editor.features.refactoring.ExtractLocalVariableRefactorFeature;
import solvitix.editor.features.refactoring.ExtractObjectRefactorFeature;
import solvitix.editor.features.refactoring.InlineLocalVariableRefactorFeature;
import solvitix.editor.features.refactoring.RefactorFeature;
import solvitix.editor.features.refactoring.RefactorManager;
import solvitix.editor.features.refactoring.RenameRefactorFeature;
import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.gui.actions.PreferencedGenericAction;
import solvitix.modules.ObjectManager;
import solvitix.modules.object.ObjectEditContext;
import solvitix.navigator.Navigator;
import solvitix.navigator.actions.ShowDependenciesGraph;
import solvitix.parts.TextInsertable;
import solvitix.project.Session;
import solvitix.util.DescriptionResolver;
import solvitix.util.Language;

import palio.application.util.GUICreator;
import palio.application.util.Messages;
import palio.application.util.Utils;

import torn.dynamic.MethodInvocation;
import torn.editor.RichTextEditor;
import torn.editor.context.StorageException;
import torn.editor.features.TextInsertionModeSwitch;
import torn.editor.syntax.SyntaxDocument;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.selectors.AbstractSelector;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.prefs.Preferences;
import torn.util.CollectionUtils;
import torn.util.Disposable;
import torn.util.Disposables;

/**
 * The object code editor: the tabs of the open objects over one shared text editor, with the
 * status line below. Selecting an object loads its document through the edit context into the
 * shared editor; clones of the editor serve the compare and merge views.
 */
public class ObjectContentEditor extends JPanel implements Disposable {

    /**
     * Shared by every instance; its "syntax" child and the node itself seed each instance's style
     * context.
     */
    private static final Preferences textPreferences =
            Preferences.getGlobalInstance().node("/gui/editor/text-appeareance");

    private final Session session;
    private final ObjectEditContext editContext;
    private final DescriptionResolver describer;
    private final SemanticAnalyzer semanticAnalyzer;
    private final boolean readOnly;
    /**
     * Collects the cleanup of the style context, the sharing context, undo and the main editor's
     * features; disposeAll runs it.
     */
    private final Disposables disposables = new Disposables();
    private final StyleContext styleContext;
    private final DocumentSharingContext documentSharingContext;
    private final ContentEditor editor;
    private final JTextComponent textComponent;
    private final UndoRedoFeature undoRedo;
    private final ObjectTabbedEditor tabs;
    private final EditorStatusLine statusLine;
    private final ShowDependenciesGraph showDependenciesGraph;
    private final Action[] textTransformActions;
    private final Action i18nAction;
    /**
     * Empty until setInsertPartActions is called; the popup menu adds these only when not
     * read-only.
     */
    private Action[] insertPartActions = new Action[0];

    public ObjectContentEditor(Session session, Navigator navigator, ObjectEditContext editContext,
            DescriptionResolver describer, BrowseRequestHandler browseRequestHandler,
            SemanticAnalyzer semanticAnalyzer, boolean readOnly, ObjectManager objectManager) {
        super(new BorderLayout());
        this.session = session;
        this.editContext = editContext;
        this.describer = describer;
        this.semanticAnalyzer = semanticAnalyzer;
        this.readOnly = readOnly;
        styleContext = SyntaxHighlightingFeature.createStyleContext(textPreferences.node("syntax"), textPreferences,
                disposables);
        // Created before the main editor because createEditor hands it to the features.
        documentSharingContext = new DocumentSharingContext(session, styleContext, editContext, semanticAnalyzer);
        disposables.add(documentSharingContext);
        // An empty forced-features map switches no feature off; the main editor lays text out left
        // to right.
        editor = createEditor(disposables, readOnly, true, new HashMap<Class<?>, Boolean>());
        textComponent = editor.getTextComponent();
        // The undo and redo actions built here are reused by the status line, the edit menu and
        // the refactor features.
        undoRedo = new UndoRedoFeature(textComponent, disposables);
        showDependenciesGraph = new ShowDependenciesGraph(objectManager);

        // Each action calls the public method of that name through MethodInvocation, which takes
        // the name as a string, so renaming one of those methods needs the string changed too.
        getActionMap().put("export-content-to-file",
                new PreferencedGenericAction("editor.export-content-to-file", this,
                        new MethodInvocation(this, "exportContentToFile")));
        getActionMap().put("import-content-from-file",
                new PreferencedGenericAction("editor.import-content-from-file", this,
                        new MethodInvocation(this, "importContentFromFile")));
        getActionMap().put("action_showDependenciesGraph",
                new PreferencedGenericAction("semantic.showDependenciesGraph", this,
                        new MethodInvocation(this, "showDependenciesGraph")));
        // One RefactorManager is shared by all four refactor features.
        RefactorManager refactorManager = new RefactorManager();
        putRefactorAction("refactor-local-rename",
                new RenameRefactorFeature(textComponent, session, semanticAnalyzer, undoRedo, refactorManager));
        putRefactorAction("refactor-extract-local",
                new ExtractLocalVariableRefactorFeature(textComponent, session, semanticAnalyzer, undoRedo, refactorManager));
        putRefactorAction("refactor-inline-local",
                new InlineLocalVariableRefactorFeature(textComponent, session, semanticAnalyzer, undoRedo, refactorManager));
        putRefactorAction("refactor-extract-object",
                new ExtractObjectRefactorFeature(textComponent, session, semanticAnalyzer, undoRedo, refactorManager));
        // Appended at the end of the edit menu.
        textTransformActions = TextTransformFeature.createTextTransformActions(textComponent);
        i18nAction = new InternationalizationUsingModuleLang(textComponent, session, semanticAnalyzer);
        final Action browseSymbol = new BrowseSymbolAtCursor(textComponent, browseRequestHandler, semanticAnalyzer);
        new PreferencedGenericAction("editor.showPopupMenu", textComponent, new MethodInvocation(this, "showPopupMenu"));

        // The tabs are given the shared editor and the edit context; their content selector drives
        // show.
        tabs = new ObjectTabbedEditor(session.palio(), this, navigator.getSelector(), editor, editContext);
        tabs.getContentSelector().addObjectSelectionListener(new SelectedObjectListener<OmeaObjectId>() {
            public void selectedObjectChanged(OmeaObjectId previous, OmeaObjectId next) {
                show(next);
            }
        });
        TextInsertionModeSwitch insertionMode = new TextInsertionModeSwitch();
        insertionMode.install(textComponent);
        // Status bar buttons: undo, redo, a separator ("-") and browse-symbol.
        statusLine = new EditorStatusLine(textComponent, insertionMode,
                new Object[] {undoRedo.undoAction, undoRedo.redoAction, "-", browseSymbol});
        // show sets this combo's selection for each object it opens, and setSelectedItem always
        // fires this listener. The comparison with the stored level keeps that from being stored
        // or re-analysed again, so only a real change of level reaches the semantic analyzer.
        statusLine.getHighlightingLevelCombo().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                OmeaObjectId id = (OmeaObjectId) editor.getEditedItem();
                DocumentSharingContext.Level level =
                        (DocumentSharingContext.Level) statusLine.getHighlightingLevelCombo().getSelectedItem();
                if (id != null && level != documentSharingContext.getHighlightingLevel(id)) {
                    documentSharingContext.setHighlightingLevel(id, level);
                    ObjectContentEditor.this.semanticAnalyzer.setHighlightingLevel(textComponent, id, level);
                }
            }
        });
        // mousePressed forwards to mouseReleased because the popup trigger comes on press on some
        // platforms and on release on others; the menu is rebuilt at each trigger.
        textComponent.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                mouseReleased(e);
            }

            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    createPopupMenu().show(textComponent, e.getX(), e.getY());
                }
            }
        });
        add(tabs, BorderLayout.CENTER);
        add(statusLine, BorderLayout.SOUTH);
    }

    /** Shows the document of the given object in the shared editor, or clears it for null. */
    private void show(OmeaObjectId item) {
        // On a storage failure the error is shown and the editor's item is cleared; for a non-null
        // item the level combo is still set afterwards.
        try {
            editContext.setEditedItem(editor, item);
        } catch (StorageException e) {
            Messages.showErrorMessage(e);
            editContext.clearEditedItem(editor);
        }
        if (item != null) {
            statusLine.getHighlightingLevelCombo().setSelectedItem(documentSharingContext.getHighlightingLevel(item));
        }
    }

    /**
     * The menu action does not call the feature directly: it finds what the text component's input
     * map binds to the feature's initiating keystroke and runs that action, so menu and keystroke
     * take the same path; if the keystroke is unbound, nothing happens.
     */
    private void putRefactorAction(String key, final RefactorFeature feature) {
        getActionMap().put(key, new AbstractAction(Language.getText(feature.getKey())) {
            public void actionPerformed(ActionEvent e) {
                Object actionKey = textComponent.getInputMap().get(feature.getInitiateKeyStroke());
                Action action = actionKey != null ? textComponent.getActionMap().get(actionKey) : null;
                if (action != null) {
                    action.actionPerformed(e);
                }
            }
        });
    }

    /**
     * Creates a text editor with every editor feature except those switched off in forcedFeatures,
     * registered in the edit context until disposables are disposed.
     */
    @SuppressWarnings("unchecked")
    public RichTextEditor cloneEditor(Disposables disposables, boolean readOnly, boolean leftToRight,
            Map<? extends Class, Boolean> forcedFeatures) {
        // The unchecked cast only narrows the wildcard map type; the same map object is passed on.
        return createEditor(disposables, readOnly, leftToRight, (Map<Class<?>, Boolean>) forcedFeatures);
    }

    /**
     * The caller's disposables own the editor: features install into them and the removal from the
     * edit context is queued there, so the editor stays registered until the caller disposes them.
     */
    private ContentEditor createEditor(Disposables disposables, boolean readOnly, boolean leftToRight,
            Map<Class<?>, Boolean> forcedFeatures) {
        final ContentEditor contentEditor = new ContentEditor(leftToRight);
        JTextComponent component = contentEditor.getTextComponent();
        Features.installAllFeatures(session, component, styleContext, contentEditor.getGutter(), describer, disposables,
                editContext, documentSharingContext, semanticAnalyzer, forcedFeatures);
        component.setEditable(!readOnly);
        // Registration lasts until the queued disposable runs unRegister; dispose of this class
        // checks it to see whether cleanup is still due.
        editContext.register(contentEditor);
        disposables.add(new Disposable() {
            public void dispose() {
                editContext.unRegister(contentEditor);
            }
        });
        return contentEditor;
    }

    /** A document of the given object type that no edit context or sharing knows of. */
    public Document createExternalDocument(long typeID, String text) {
        // Always highlighted at the SYNTAX level, whatever level the combo shows.
        return documentSharingContext.createDocument(typeID, DocumentSharingContext.Level.SYNTAX, text);
    }

    public RichTextEditor getEditor() {
        return editor;
    }

    public AbstractSelector<OmeaObjectId> getContentSelector() {
        return tabs.getContentSelector();
    }

    public ObjectEditContext getEditContext() {
        return editContext;
    }

    public DocumentSharingContext getDocumentSharingContext() {
        return documentSharingContext;
    }

    public Session getSession() {
        return session;
    }

    public ShowDependenciesGraph getShowDependenciesGraph() {
        return showDependenciesGraph;
    }

    public void setInsertPartActions(Action[] actions) {
        insertPartActions = actions;
    }

    /**
     * canInsert needs an open object and an editable component; insertText replaces the selection,
     * or inserts at the caret when nothing is selected, then takes focus back.
     */
    public TextInsertable textInsertionTarget() {
        return new TextInsertable() {
            public boolean canInsert() {
                return editor.getEditedItem() != null && textComponent.isEditable();
            }

            public void insertText(String text) {
                textComponent.replaceSelection(text);
                textComponent.requestFocusInWindow();
            }

            public Component getPane() {
                return ObjectContentEditor.this;
            }
        };
    }

    /**
     * Read-only editors get no search-and-replace; "-" marks separators for the menu builder.
     */
    public Object[] getSearchActions(boolean readOnly) {
        return Utils.lookupActions(textComponent, readOnly
                ? new Object[] {"find-text", "find-next", "-", "go-to-line"}
                : new Object[] {"find-text", "find-next", "search-and-replace", "-", "go-to-line"});
    }

    public JMenu createEditMenu(String title) {
        // Items mix Action objects with action-map keys that lookupActions resolves against the
        // text component; "-" is a separator, and the text transform actions follow the last one.
        Object[] items = Utils.lookupActions(textComponent, undoRedo.undoAction, undoRedo.redoAction, "-",
                "cut-to-clipboard", "copy-to-clipboard", "paste-from-clipboard", "history-paste", "-",
                "shift-line-left", "shift-line-right", "comment", "commentBlock", "jump-to-related-token", "-",
                "html-text-conversion-menu", i18nAction, "-");
        return GUICreator.createMenu(title, CollectionUtils.join(items, textTransformActions));
    }

    public JMenu createCustomizeMenu(String title) {
        JMenu menu = GUICreator.createMenu(title, Utils.lookupActions(textComponent,
                "line-numbering-menu", "line-wrap-menu", "quick-font-size-adjust-menu", "-"));
        menu.add(new AbstractAction(Language.getText("editor.customize")) {
            public void actionPerformed(ActionEvent e) {
                new CustomizeEditorDialog(ObjectContentEditor.this, session).setVisible(true);
            }
        });
        return menu;
    }

    /**
     * Opens the menu just below the caret, e.g. a caret box at y 40 with height 16 puts it at y
     * 56; if the caret position cannot be mapped, the menu opens at the top left.
     */
    public void showPopupMenu() {
        try {
            java.awt.Rectangle caret = textComponent.modelToView(textComponent.getCaretPosition());
            createPopupMenu().show(textComponent, caret.x, caret.y + caret.height);
        } catch (javax.swing.text.BadLocationException e) {
            createPopupMenu().show(textComponent, 0, 0);
        }
    }

    private JPopupMenu createPopupMenu() {
        JPopupMenu popup = new JPopupMenu();
        // A fresh menu on each call, so insert-part actions set later show up the next time.
        for (Object item : Utils.lookupActions(textComponent, "cut-to-clipboard", "copy-to-clipboard",
                "paste-from-clipboard", "-", "comment", "commentBlock")) {
            if ("-".equals(item)) {
                popup.addSeparator();
            } else {
                popup.add((Action) item);
            }
        }
        if (!readOnly && insertPartActions.length > 0) {
            popup.addSeparator();
            for (Action action : insertPartActions) {
                popup.add(action);
            }
        }
        return popup;
    }

    public void exportContentToFile() {
        JFileChooser chooser = new JFileChooser();
        // Only with an object open; the text is written as UTF-8, and Files.write with no options
        // creates the file or replaces an existing one.
        if (editor.getEditedItem() != null && chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            try {
                Files.write(chooser.getSelectedFile().toPath(), textComponent.getText().getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                Messages.showErrorMessage(e);
            }
        }
    }

    public void importContentFromFile() {
        JFileChooser chooser = new JFileChooser();
        // Needs an open object and an editable component; the whole file is read as UTF-8 and
        // replaces the document's text.
        if (editor.getEditedItem() != null && textComponent.isEditable()
                && chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            try {
                Utils.setText(textComponent.getDocument(),
                        new String(Files.readAllBytes(chooser.getSelectedFile().toPath()), StandardCharsets.UTF_8));
            } catch (IOException e) {
                Messages.showErrorMessage(e);
            }
        }
    }

    public void showDependenciesGraph() {
        OmeaObjectId item = (OmeaObjectId) editor.getEditedItem();
        if (item != null) {
            // The graph action is run with a synthetic ACTION_PERFORMED event whose source is this
            // panel.
            showDependenciesGraph.getActionForItem(item).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
        }
    }

    public void dispose() {
        // After disposeAll the queued unRegister has run, so this guard makes a second dispose do
        // nothing.
        if (editContext.isRegistered(editor)) {
            editContext.clearEditedItem(editor);
            disposables.disposeAll();
        }
    }

    /**
     * A text editor whose content ("DOCUMENT") is the shared document of the object it edits; the
     * client properties "typeID" and "content" tell the features which object that is.
     */
    private final class ContentEditor extends RichTextEditor {
        /**
         * Set by setContent and cleared by clearContent; typeId and contentTypeId keep the last
         * object's values after a clear.
         */
        private Object editedItem;
        private Long typeId;
        private long contentTypeId;

        ContentEditor(boolean leftToRight) {
            super(new TextPane(), leftToRight);
        }

        public String getContentType() {
            return "DOCUMENT";
        }

        public Object getEditedItem() {
            return editedItem;
        }

        public Long getObjectType() {
            return typeId;
        }

        public Long getObjectContentType() {
            return contentTypeId;
        }

        public Object getContent() {
            // A snapshot of the current text with the type ids of the object last set.
            return new DocumentContent(typeId, contentTypeId, Utils.getText(getDocument()));
        }

        public void setContent(Object itemID, Object contentObject) {
            DocumentContent content = (DocumentContent) contentObject;
            Document document = documentSharingContext.getSharedDocument((OmeaObjectId) itemID, content.getTypeId(),
                    content.getContent());
            // The text is written only when it differs, so a document that already holds it is
            // left without edits.
            if (!content.getContent().equals(Utils.getText(document))) {
                Utils.setText(document, content.getContent());
            }
            editedItem = itemID;
            typeId = content.getTypeId();
            contentTypeId = content.getHighlightingContentType();
            JTextComponent component = getTextComponent();
            // The features read these client properties to learn the object; they are set before
            // setDocument, so anything reacting to the document swap already sees the new object.
            component.putClientProperty("typeID", typeId);
            component.putClientProperty("content", itemID);
            component.setDocument(document);
        }

        public void clearContent() {
            editedItem = null;
            JTextComponent component = getTextComponent();
            // Only "content" is cleared, and "typeID" keeps the last type; the new empty document
            // uses the shared style context.
            component.putClientProperty("content", null);
            component.setDocument(new SyntaxDocument(styleContext));
        }
    }

    /** Shows the tool tips of the "tool-tip-resolver" the features put on it. */
    private static final class TextPane extends JEditorPane {
        TextPane() {
            // Swing asks getToolTipText only of registered components, so without this the
            // resolver would never be consulted.
            ToolTipManager.sharedInstance().registerComponent(this);
        }

        public String getToolTipText(MouseEvent e) {
            Object resolver = getClientProperty("tool-tip-resolver");
            // With no resolver set, null means no tool tip.
            return resolver instanceof ToolTipResolver ? ((ToolTipResolver) resolver).getToolTipText(e) : null;
        }
    }
}
