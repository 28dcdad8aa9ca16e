/*
 * Lets the user browse module functions in a sorted tree and hand the chosen function to the
 * selection delegate. Tree selection events call selectionChanged, which records currentModule and
 * currentFunction, shows the declaration and calls refreshDocumentation. Javadoc pages are
 * downloaded once per module in a background process and cached in pageCache; the LOADING marker
 * stops a second download while one is running. showDocumentation then cuts the class or method
 * section out of the raw javadoc HTML by searching for marker strings.
 */
package solvitix.parts;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import solvitix.modules.functions.FunctionInfo;
import solvitix.modules.functions.FunctionManager;
import solvitix.modules.functions.ModuleInfo;
import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.gui.CommonTree;
import palio.application.gui.SelectionFrame;
import palio.application.gui.SharedBorders;
import palio.application.gui.Swing;
import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;
import palio.application.util.Utils;

import pl.com.obtalor.jpalio.lang.classes.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.PalioClassRegistryException;
import pl.com.obtalor.jpalio.lang.modules.PalioModuleFunctionInfo;

import torn.dynamic.MethodInvocation;
import torn.gui.ButtonPane;
import torn.gui.DottedBar;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.gui.TreeSorter;
import torn.omea.utils.BackgroundProcess;
import torn.prefs.Preferences;
import torn.util.GenericTreeSelectionListener;
import torn.util.Property;
import torn.util.ResourceManager;

public class SelectFunctionFrame extends SelectionFrame implements SwingConstants {
    /**
     * The actions call methods named by strings, so renaming selectFunction would silently break
     * the Insert button and double-click.
     */
    private Action action_selectFunction = new GenericAction(CommonsLanguage.getText("generics.insert"),
            new Property("SmallIcon", ResourceManager.getIcon("basic/ok.png")), new MethodInvocation(this, "selectFunction"));
    private Action action_cancel = new GenericAction(CommonsLanguage.getText("generics.cancel"),
            new Property("SmallIcon", ResourceManager.getIcon("basic/cancel.png")), new MethodInvocation(this, "close"));

    private final FunctionManager functionManager;
    private final JTree functionTree;

    public SelectFunctionFrame(Session context, boolean readOnly) {
        super(Language.getText("functions.title"), false);
        functionManager = FunctionManager.getFunctionManager(context);
        // TreeSorter wraps the manager's model, so modules and functions are shown sorted.
        functionTree = new CommonTree(new TreeSorter(functionManager.getFunctionTreeModel()));
        setupFrame(readOnly);
    }

    /**
     * These field initializers run before the constructor body, so the panes already exist when
     * setupFrame uses them.
     */
    private final JEditorPane declaration = new JEditorPane("text/html", "");
    private final JEditorPane documentation = new JEditorPane("text/html", "");
    private static final Color textPaneBackground = new Color(255, 255, 204);

    private void setupFrame(boolean readOnly) {
        declaration.setBackground(textPaneBackground);
        documentation.setBackground(textPaneBackground);

		// pane
        functionTree.getSelectionModel().addTreeSelectionListener(new GenericTreeSelectionListener(this, "selectionChanged"));
        // With the root hidden, modules appear as top-level nodes with expand handles.
        functionTree.setShowsRootHandles(true);
        functionTree.setRootVisible(false);
        functionTree.setBorder(SharedBorders.empty2Pixels);
        // The renderer swaps only the icon for module and function nodes; any other node keeps the
        // default look.
        functionTree.setCellRenderer(new DefaultTreeCellRenderer() {
            private final Icon functionIcon = ResourceManager.getIcon("bullets/function.png");
            private final Icon moduleIcon = ResourceManager.getIcon("bullets/module.png");
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
                super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
                // The super call has already set up the label, so only the icon changes here.
                if (value instanceof ModuleInfo)
                    setIcon(moduleIcon);
                else if (value instanceof FunctionInfo)
                    setIcon(functionIcon);
                return this;
            }
        });

		// split
        Component treePane = GUIUtils.createBox(1, 0, new Component[]{
					GUIUtils.centerHorizontally(new JLabel(Language.getText("functions.title"))),
					Box.createVerticalStrut(2),
					new JScrollPane(functionTree)
				});
        JSplitPane split = Utils.createHorizontalSplit(treePane, createDescriptionPane(), 0.4f);

		// buttons
        ButtonPane buttonBar = GUIUtils.createButtonBar(true, readOnly ? new Object[]{action_cancel} : new Object[]{
									   action_selectFunction, action_cancel});
        buttonBar.setAllButtonsHaveEqualSize(true);
        buttonBar.setBorder(SharedBorders.empty6Pixels);

		// frame
        setContentPane(Swing.borderVertical(0, null, split, buttonBar));
        pack();
        GUIUtils.centerOnScreen(this);
        // In read-only mode there is no Insert button and double-clicking does nothing.
        if (!readOnly)
            Utils.onDoubleClick(functionTree, action_selectFunction);
    }

    private Component createHeader(String text) {
        JLabel label = new JLabel(text);
        DottedBar leftBar = new DottedBar(1, new Insets(2, 2, 2, 6));
        DottedBar rightBar = new DottedBar(1, new Insets(2, 6, 2, 2));
        label.setForeground(Color.black);
        JPanel box = GUIUtils.createHorizontalPanel();
        box.add(leftBar);
        box.add(label);
        box.add(rightBar);
        // The height is capped at the preferred height so the vertical panel does not stretch the
        // header; the width may grow freely.
        box.setMaximumSize(new Dimension(Integer.MAX_VALUE, box.getPreferredSize().height));
        return box;
    }

    private Component createDescriptionPane() {
        declaration.setEditable(false);
        declaration.setBorder(SharedBorders.empty2Pixels);
        documentation.setEditable(false);
        documentation.setBorder(SharedBorders.empty2Pixels);

        JScrollPane scroller1 = new JScrollPane(declaration);
        JScrollPane scroller2 = new JScrollPane(documentation);
        // The declaration pane starts small and the documentation pane tall, but both may grow
        // without limit.
        scroller1.setPreferredSize(new Dimension(300, 100));
        scroller1.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        scroller2.setPreferredSize(new Dimension(300, 400));
        scroller2.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));

        JPanel pane = GUIUtils.createVerticalPanel();
        pane.add(createHeader(Language.getText("functions.declaration")));
        pane.add(Utils.createRigidVerticalStrut(2));
        pane.add(scroller1);
        pane.add(Utils.createRigidVerticalStrut(4));
        pane.add(createHeader(Language.getText("functions.documentation")));
        pane.add(Utils.createRigidVerticalStrut(2));
        pane.add(scroller2);
        pane.setBorder(SharedBorders.empty4Pixels);
        return pane;
    }

// functions
    public void selectFunction() {
        // Module nodes and an empty selection are ignored, so only a function is ever passed to
        // select.
        TreePath path = functionTree.getSelectionPath();
        if (path != null && path.getLastPathComponent() instanceof FunctionInfo)
            select(path.getLastPathComponent());
    }

// toolkit
    public void setSelectedFunction(FunctionInfo function) {
        // The path must contain the same objects as the tree model (root, module, function), or no
        // node gets selected.
        TreePath path = new TreePath(new Object[]{functionTree.getModel().getRoot(), function.getModule(), function});
        functionTree.setSelectionPath(path);
    }

    public void setSelectedFunction(PalioModuleFunctionInfo function) {
        // Registry function info is mapped to the manager's tree node objects so the path matches
        // the model.
        TreePath path = new TreePath(new Object[]{functionTree.getModel().getRoot(), functionManager.getModuleInfo(function.getModule()),
                  functionManager.getFunctionInfo(function)});
        functionTree.setSelectionPath(path);
    }

// preferred size
    public Dimension getPreferredSize() {
        // The fixed 800 by 600 size overrides what pack would compute from the content.
        return new Dimension(800, 600);
    }

// events
    public void selectionChanged() {
        TreePath path = functionTree.getSelectionPath();
        if (path != null) {
            // Any other node below the hidden root is taken to be a ModuleInfo; another node type
            // would fail the cast.
            if (path.getLastPathComponent() instanceof FunctionInfo) {
                currentFunction = (FunctionInfo) path.getLastPathComponent();
                currentModule = currentFunction.getModule();
                declaration.setText(currentFunction.getDeclarationAsHTML());
                declaration.setCaretPosition(0);
                // refreshDocumentation reads currentModule and currentFunction, so both are set
                // before it is called.
                refreshDocumentation();
            } else { // MODULE
                currentModule = (ModuleInfo) path.getLastPathComponent();
                currentFunction = null;
                declaration.setText(currentModule.getDeclarationAsHTML());
                declaration.setCaretPosition(0);
                refreshDocumentation();
            }
            // scrollPathToVisible brings a selection made by code, such as setSelectedFunction,
            // into view.
            functionTree.scrollPathToVisible(path);
        }
    }

// documentation
    private final HashMap<ModuleInfo, String> pageCache = new HashMap<ModuleInfo, String>();
    /**
     * pageCache has three states per module: no entry means not requested, LOADING means a
     * download is running, and any other value is the page HTML.
     */
    private static final String LOADING = "LOADING";
    private ModuleInfo currentModule = null;
    private FunctionInfo currentFunction = null;

    private void refreshDocumentation() {
        String page = pageCache.get(currentModule);

		// already loaded
        if (page != null && !page.equals(LOADING)) {
            // A cached page that lacks the expected markers gets a "cannot parse" message.
            if (!showDocumentation(page, currentFunction))
                documentation.setText("<center><strong>" + Language.getText("functions.cannot-parse-javadoc") + "</strong></center>");
        } else {
            // not loaded yet - obtain documentation from javadoc
            // prepare url for javadocs
            String moduleClass = currentModule.getClassName().replace('.', '/');
            // The URL is the "javadoc-base" preference followed by the class path: class a.b.C
            // gives base + "a/b/C.html". The base therefore needs its trailing separator.
            StringBuffer buffer = new StringBuffer(128);
            buffer.append(Preferences.getGlobalInstance().node("/javadoc").getString("javadoc-base"));
            buffer.append(moduleClass);
            buffer.append(".html");
            final String url = buffer.toString();

            // create awaiting documentation
            documentation.setText("<center>" + Language.getText("functions.loading-javadoc") + ": <strong>" + url + "</strong> ...</center>");

            // background download
            if (page == null) {
                // need to be final
                final ModuleInfo loadedModule = currentModule;
                // A download starts only when there is no entry; while one is LOADING, only the
                // waiting text is shown, and the running download refreshes the view when it ends.
                BackgroundProcess process = new BackgroundProcess("Documentation downloader") {
                    public void performProcess() throws BackgroundProcess.CanceledException {
                        try {
                            StringBuffer content = new StringBuffer(16384);
                            // The page is always decoded as ISO-8859-2, whatever the server
                            // declares.
                            BufferedReader in = new BufferedReader(new InputStreamReader(new URL(url).openConnection().getInputStream(), "ISO-8859-2"));
                            try {
                                char[] buffer = new char[1024];
                                for (;;) {
                                    int loaded = in.read(buffer, 0, buffer.length);
                                    if (loaded == -1)
                                        break;
                                    // Only positive counts are appended; -1 ends the loop.
                                    if (loaded > 0)
                                        content.append(buffer, 0, loaded);
                                }
                            } finally {
                                in.close();
                            }

                            executeGUI_anyway(new Runnable() {
                                public void run() {
                                    // The cache update and the refresh are handed to
                                    // executeGUI_anyway instead of running on the download thread.
                                    pageCache.put(loadedModule, content.toString());
                                    // The refresh uses whatever module is current when the
                                    // callback runs, so the view follows the user's present
                                    // selection.
                                    refreshDocumentation();
                                }
                            });
                        } catch (IOException e) {
                            Messages.showErrorMessage(Language.getText("functions.cannot-load-javadoc"), e);
                            executeGUI_anyway(new Runnable() {
                                public void run() {
                                    // Removing the entry lets a later selection of this module try
                                    // the download again.
                                    pageCache.remove(loadedModule);
                                    // The error text replaces the documentation only if the failed
                                    // module is still the one shown.
                                    if (loadedModule == currentModule)
                                        documentation.setText("<center><strong>" + Language.getText("functions.cannot-load-javadoc") + "</strong></center>");
                                }
                            });
                        }
                    }
                };
                // The marker is stored before the process starts, so a quick reselection cannot
                // start a second download.
                pageCache.put(loadedModule, LOADING);
                process.start();
            }
        }
    }

    /**
     * Returns false as soon as a marker is missing, leaving the current documentation text as it
     * was.
     */
    private boolean showDocumentation(String page, FunctionInfo function) {
        String str;
        int start;
        int end;

        // probably header
        if (function == null) {
            // For a module, the shown part runs from the first <P> after the class-data comment up
            // to the constructor-summary comment.
            str = "<!-- ======== START OF CLASS DATA ======== -->";
            start = page.indexOf(str);
            if (start == -1)
                return false;
            start += str.length();
            str = "<P>";
            start = page.indexOf(str, start);
            if (start == -1)
                return false;
            start += str.length();
            str = "<!-- ======== CONSTRUCTOR SUMMARY ======== -->";
            end = page.indexOf(str, start);
            if (end == -1)
                return false;
            documentation.setText("<html><body>" + page.substring(start, end) + "</body></html>");
            return true;
        }

        // probably function (not field)
        StringBuffer buffer = new StringBuffer(128);
        buffer.append("<A NAME=\"");
        buffer.append(function.getName());
        buffer.append('(');
        boolean next = false;
        try {
            for (PalioClassInfo argument : function.getParameterNames()) {
                if (next)
                    buffer.append(", ");
                else
                    next = true;
                buffer.append(argument.getArrayComponent() != null ? "java.lang.Object[]" : argument.getClassName());
            }
        } catch (PalioClassRegistryException e) {
            // The exception text ends up inside the anchor, so no match is found and the caller
            // shows the "cannot parse" message.
            buffer.append(e);
        }
        buffer.append(")\"><!-- --></A>");
        start = page.indexOf(buffer.toString());
        if (start == -1)
            return false;
        start += buffer.length();
        str = "<PRE>";
        // The search restarts after the anchor, and the section kept begins with the <PRE> tag
        // itself.
        start = page.indexOf(str, start);
        if (start == -1)
            return false;

        str = "<HR>";
        // The method section ends at the next <HR>, which is left out of the shown text.
        end = page.indexOf(str, start);
        if (end == -1)
            return false;
        documentation.setText("<html><body>" + page.substring(start, end) + "</body></html>");
        return true;
    }
}
