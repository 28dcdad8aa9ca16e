/*
 * Lets the user browse a sorted tree of modules and their functions, and optionally confirm one
 * function as the window's result. Each change of tree selection records the current module and
 * function, shows that node's HTML declaration, and calls refreshDocumentation. That method
 * renders documentation from a per-module page cache or starts a background download of the
 * module's javadoc page. When the download finishes, the page is stored in the cache and the
 * refresh runs again. The documentation for one node is then cut out of the page by searching for
 * anchors and comment markers.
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

import solvitix.gui.GenericComponents;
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
import palio.application.util.GUICreator;
import palio.application.util.Messages;
import palio.application.util.Utils;

import pl.com.obtalor.jpalio.lang.classes.ModelClassRegistryException;
import pl.com.obtalor.jpalio.lang.classes.palio.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.modules.palio.ModuleFunctionInfo;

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

/**
 * Okienko slu≈ºace do wyboru funkcji lub modu≈Çu
 *
 */
public class SelectFunctionFrame
        extends SelectionFrame
        implements SwingConstants {

    /**
     * Akcja wyboru funkcji
     */
    private Action action_selectFunction = new GenericAction(
            CommonsLanguage.getText("generics.insert"),
            new Property(Action.SMALL_ICON, ResourceManager.getIcon("basic/ok.png")),
            new MethodInvocation(this, "selectFunction")
    );

    /**
     * Akcja zamkniÍcia okna
     */
    private Action action_cancel = new GenericAction(
            CommonsLanguage.getText("generics.cancel"),
            new Property(Action.SMALL_ICON, ResourceManager.getIcon("basic/cancel.png")),
            new MethodInvocation(this, "close")
    );

    /**
     * Menadøer funkcji
     */
    private final FunctionManager functionManager;

    /**
     * Drzewo funkcji
     */
    private final JTree functionTree;

    /**
     * Konstruktor
     */
    public SelectFunctionFrame(Session context, boolean justSelection) {
        // The superclass always gets false. Here justSelection decides only whether the insert
        // button and the double-click shortcut are offered.
        super(Language.getText("functions.title"), false);
        // The manager and tree must exist before setupFrame. The declaration and documentation
        // panes are already built, because field initializers run before this constructor body.
        functionManager = FunctionManager.getFunctionManager(context);
        functionTree = new CommonTree(new TreeSorter(functionManager.getFunctionTreeModel()));
        setupFrame(justSelection);
    }


    /**
     * Pole edycyjne na deklaracjÍ funkcji
     */
    private final JEditorPane declaration = new JEditorPane("text/html", "");

    /**
     * Pole edycyjne na dokumentacjÍ funkcji
     */
    private final JEditorPane documentation = new JEditorPane("text/html", "");

    /**
     * Ustawienie kolorÛw kontrolek z deklaracjπ i dokumentacjπ
     */
    private static final Color textPaneBackground = new Color(255, 255, 204);

    /**
     * Ustawia wyglπd okienka
     */
    private void setupFrame(boolean justSelection) {

        // ustawienie kolorkÛw sk¶adowym okienka
        declaration.setBackground(textPaneBackground);
        // Both description panes share the same pale yellow background.
        documentation.setBackground(textPaneBackground);

        // reakcja na zmianę zaznaczenia w drzewie
        functionTree.getSelectionModel().addTreeSelectionListener(
                new GenericTreeSelectionListener(this, "selectionChanged")
        );

        // w≥πcza w drzewie mechanizmy i ikonki sk≥adania wÍz≥Ûw
        functionTree.setShowsRootHandles(true);
        // The root is hidden, so modules appear as the top-level nodes, with expand handles, and
        // functions appear under them.
        functionTree.setRootVisible(false);

        // podmienia ikonki funkcji oraz wystawienie marginesÛw
        functionTree.setBorder(SharedBorders.empty2Pixels);
        // Module nodes get the module icon and function nodes the function icon. Any other node
        // keeps the default icon chosen by the superclass call.
        functionTree.setCellRenderer(new DefaultTreeCellRenderer() {
            private final Icon functionIcon = ResourceManager.getIcon("bullets/function.png");
            private final Icon moduleIcon = ResourceManager.getIcon("bullets/module.png");

            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
                super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
                if (value instanceof ModuleInfo) {
                    setIcon(moduleIcon);
                }
                else if (value instanceof FunctionInfo) {
                    setIcon(functionIcon);
                }
                return this;
            }
        });

        // drzewo s≥uøπce jako lewa czÍúÊ okna
        Component treePane = GUIUtils.createBox(VERTICAL, 0, new Component[]{
            GUIUtils.centerHorizontally(new JLabel(Language.getText("functions.title"))),
            Box.createVerticalStrut(2),
            new JScrollPane(functionTree)
        });

        // rozdzielacz z prawπ i lπworπ czÍúciπ
        JSplitPane split = GenericComponents.createHorizontalSplitWithShortcuts(
            treePane, createDescriptionPane(), 0.4f
        );

        // pasek przycisk≥w
        ButtonPane buttonBar = GUICreator.createButtonBar(true, justSelection? new Object[]{
                action_cancel
            }: new Object[]{
                action_selectFunction, action_cancel
            }
        );
        // Makes all buttons the same width and adds a 6 pixel margin around the bar.
        buttonBar.setAllButtonsHaveEqualSize(true);
        buttonBar.setBorder(SharedBorders.empty6Pixels);

        // pakowanie wszystkiego do g≥Ûwnegookienka
        setContentPane(Swing.borderVertical(
            0, null, split, buttonBar
        ));

        // ustalanie rozmiaru i pozycjonowanie okienka
        pack();
        // pack takes its size from the overridden getPreferredSize, so the window opens at 800 by
        // 600 and is then centered.
        GUIUtils.centerOnScreen(this);

        // In selection-only mode there is no insert button, and double-click gets no insert action
        // either, so the window only browses.
        if(!justSelection) {
            Utils.onDoubleClick(functionTree, action_selectFunction);
        }
    }

    /**
     * Metoda pakujπca tytu≈y pÛl edycyjnych z przewinem
     */
    private Component createHeader(String text) {
        JLabel label = new JLabel(text);
        DottedBar leftBar = new DottedBar(SwingConstants.VERTICAL, new Insets(2, 2, 2, 6));
        DottedBar rightBar = new DottedBar(SwingConstants.VERTICAL, new Insets(2, 6, 2, 2));
        label.setForeground(Color.black);
        JPanel box = GUIUtils.createHorizontalPanel();
        box.add(leftBar);
        box.add(label);
        box.add(rightBar);
        // Caps the header's height at its preferred height. In the vertical panel only the two
        // scroll panes, whose maximum size is unbounded, then absorb extra height.
        box.setMaximumSize(new Dimension(Integer.MAX_VALUE, box.getPreferredSize().height));
        return box;
    }

    /**
     * Metoda przygotowuje prawπ czÍúÊ z polami edycyjnymi, w ktÛrych zawarta bÍdzie
     * deklaracja metody oraz jej dokumentacja
     */
    private Component createDescriptionPane() {
        declaration.setEditable(false);
        declaration.setBorder(SharedBorders.empty2Pixels);

        documentation.setEditable(false);
        documentation.setBorder(SharedBorders.empty2Pixels);

        JScrollPane scroller1 = new JScrollPane(declaration);
        JScrollPane scroller2 = new JScrollPane(documentation);
        // Preferred heights of 100 and 400 give the documentation pane about four times the room
        // of the declaration pane.
        scroller1.setPreferredSize(new Dimension(300, 100));
        scroller1.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        scroller2.setPreferredSize(new Dimension(300, 400));
        scroller2.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));

        // Stacked top to bottom: declaration header, declaration, a gap, documentation header,
        // documentation.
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

    /**
     * Metoda, która ustawia aktualnie wybraną funkcję jako rezultat
     * działania okienka
     */
    public void selectFunction() {
        // Only a function node is accepted as the result. A module node or an empty selection does
        // nothing, and this method does not close the window itself.
        TreePath path = functionTree.getSelectionPath();
        if (path != null && path.getLastPathComponent() instanceof FunctionInfo) {
            select(path.getLastPathComponent());
        }
    }

    /**
     * Metoda, ktÛra powoduje pojawienie siÍ funkcji w drzewie i ustawienienie jej jako
     * zaselekcjonowanej
     */
    public void setSelectedFunction(FunctionInfo function) {
        // The path must follow the model's root, module, function layout, and its parts must equal
        // the tree's own nodes. Setting the selection fires selectionChanged, which fills both
        // panes and scrolls the node into view.
        TreePath path = new TreePath(new Object[]{
            functionTree.getModel().getRoot(),
            function.getModule(),
            function
        });
        functionTree.setSelectionPath(path);
    }

    /**
     * Metoda, ktÛra powoduje pojawienie siÍ funkcji w drzewie i ustawienienie jej jako
     * zaselekcjonowanej
     */
    public void setSelectedFunction(ModuleFunctionInfo function) {
        // Converts the language-level function description into the manager's tree nodes before
        // building the same root, module, function path.
        TreePath path = new TreePath(new Object[]{
            functionTree.getModel().getRoot(),
            functionManager.getModuleInfo(function.getModule()),
            functionManager.getFunctionInfo(function)
        });
        functionTree.setSelectionPath(path);
    }

    /**
     * Metoda s≥uøπca do ustalania preferowanego rozmiaru
     */
    public Dimension getPreferredSize() {
        // Fixed at 800 by 600, whatever the content would need. pack in setupFrame uses this
        // value.
        return new Dimension(800, 600);
    }

    /**
     * Metoda odwřowana, kiedy zmienia siÍ zaznaczenie w drzewie, w ktÛrej to metodzie
     * wrzucana jest dokumentacja do Information Vievera
     */
    public void selectionChanged() {
        // A cleared selection leaves both panes showing their previous content.
        TreePath path = functionTree.getSelectionPath();
        if (path != null) {
            if (path.getLastPathComponent() instanceof FunctionInfo) {
                // Both current fields are set before refreshDocumentation, which reads them.
                // currentModule is always the module whose page is needed, even when a function is
                // selected.
                currentFunction = (FunctionInfo) path.getLastPathComponent();
                currentModule = currentFunction.getModule();
                declaration.setText(currentFunction.getDeclarationAsHTML());
                // Moves the caret to the start so the new text is shown from the top.
                declaration.setCaretPosition(0);
                refreshDocumentation();
            }
            else {
                // Any selected node that is not a function is cast to ModuleInfo. currentFunction
                // becomes null, which makes showDocumentation show the module's own part of the
                // page.
                currentModule = (ModuleInfo) path.getLastPathComponent();
                currentFunction = null;
                declaration.setText(currentModule.getDeclarationAsHTML());
                declaration.setCaretPosition(0);
                refreshDocumentation();
            }
            // Keeps the newly selected node visible, which matters after setSelectedFunction
            // selects a node programmatically.
            functionTree.scrollPathToVisible(path);
        }
    }

    /**
     * Cache stron z dokumentacjπ
     */
    private final HashMap<ModuleInfo, String> pageCache = new HashMap<ModuleInfo, String>();

    /**
     * Znacznik strony, której pobieranie jeszcze trwa
     */
    private static final String LOADING = "LOADING";

    /**
     * Bierze stronę z cache'a i pokazuje dokumentację.
     * Jeśli strony nie ma w cache'u, rozpoczyna jej
     * pobieranie w tle
     */
    private void refreshDocumentation() {
        // A cache value is either a downloaded page or the LOADING marker. No entry means the page
        // was never requested or its download failed.
        String page = pageCache.get(currentModule);
        if (page != null && !page.equals(LOADING)) {
            // The page is cached, so the matching fragment is extracted. If showDocumentation
            // finds nothing, a cannot-parse message is shown.
            if (showDocumentation(page, currentFunction)) {
            }
            else {
                documentation.setText(
                    "<center><strong>" + Language.getText("functions.cannot-parse-javadoc") + "</strong></center>"
                );
            }
        }
        else {
            // Builds the page address from the javadoc-base preference plus the class name with
            // dots turned into slashes and ".html" appended. For example, a.b.Mod becomes base
            // followed by a/b/Mod.html. Nothing is inserted after the base, so it must end with a
            // separator.
            String moduleClass = currentModule.getClassName();
            moduleClass = moduleClass.replace('.', '/');
            StringBuilder buffer = new StringBuilder(128);
            buffer.append(Preferences.getGlobalInstance().node("/javadoc").getString("javadoc-base"));
            buffer.append(moduleClass);
            buffer.append(".html");
            final String url = buffer.toString();
            documentation.setText(
                "<center>" + Language.getText("functions.loading-javadoc") + ": <strong>" + url + "</strong> ...</center>"
            );
            // A null entry means nothing is downloading yet. A LOADING entry only shows the
            // message, because the running download refreshes the view when it completes.
            if (page == null) {
                // The module is captured now because currentModule may point elsewhere by the time
                // the download ends.
                final ModuleInfo loadedModule = currentModule;
                BackgroundProcess process = new BackgroundProcess("Documentation downloader") {
                    public void performProcess() throws CanceledException {
                        try {
                            final StringBuffer content = new StringBuffer(16384);
                            // The page is decoded as ISO-8859-2.
                            BufferedReader in = new BufferedReader(new InputStreamReader(new URL(url).openConnection().getInputStream(), "ISO-8859-2"));
                            try {
                                int loaded;
                                char[] buffer = new char[1024];
                                // Reads in chunks of 1024 characters until read returns -1 at end
                                // of stream. A zero-length read appends nothing.
                                while ((loaded = in.read(buffer, 0, buffer.length)) != -1) {
                                    if (loaded > 0) {
                                        content.append(buffer, 0, loaded);
                                    }
                                }
                            }
                            finally {
                                in.close();
                            }
                            // The result is handed to executeGUI_anyway rather than applied on the
                            // download thread. The refresh renders whatever module is current at
                            // that moment, which may no longer be loadedModule.
                            executeGUI_anyway(new Runnable() {
                                public void run() {
                                    pageCache.put(loadedModule, content.toString());
                                    refreshDocumentation();
                                }
                            });
                        }
                        catch (IOException e) {
                            // Reports the failed download along with its exception.
                            Messages.showErrorMessage(
                                Language.getText("functions.cannot-load-javadoc"),
                                e
                            );
                            executeGUI_anyway(new Runnable() {
                                public void run() {
                                    // Dropping the entry lets a later selection of this module
                                    // retry the download. The pane is overwritten only if the user
                                    // is still on the same module.
                                    pageCache.remove(loadedModule);
                                    if (loadedModule == currentModule) {
                                        documentation.setText(
                                            "<center><strong>" + Language.getText("functions.cannot-load-javadoc") + "</strong></center>"
                                        );
                                    }
                                }
                            });
                        }
                    }
                };
                // The marker is stored before the process starts, so reselecting the module during
                // the download does not start a second one.
                pageCache.put(loadedModule, LOADING);
                process.start();
            }
        }
    }

    /**
     * Obecnie zaznaczony modu≈
     */
    private ModuleInfo currentModule = null;

    /**
     * Obecnie zaznaczona funkcja w module
     */
    private FunctionInfo currentFunction = null;

    /**
     * Metoda szuka w pobranej ze strony dokumentacji o danej metodzie i wrzuca jπ do pola edycyjnego
     */
    private boolean showDocumentation(String page, FunctionInfo function) {
        // A null function means a module is selected, so the class-level part of the page is used
        // instead of one method's entry.
        if (function == null) {
            return showModuleDocumentation(page);
        }
        else {
            return showMethodDocumentation(page, function);
        }
    }

    /**
     * Metoda dobiera siÍ do dokumentacji funkcji
     */
    private boolean showMethodDocumentation(String page, FunctionInfo function) {
        // Builds the method's anchor from its name and parameter class names. For example, foo
        // taking java.lang.String and a Byte array gives <a name="foo(java.lang.String, byte[])">.
        StringBuilder buffer = new StringBuilder(128);
        buffer.append("<a name=\"");
        buffer.append(function.getName());
        buffer.append('(');
        boolean next = false;
        try {
            for (PalioClassInfo argument : function.getParameterNames()) {
                if (next) {
                    buffer.append(", ");
                }
                else {
                    next = true;
                }
                // A Byte array component is written as byte[], and any other array as
                // java.lang.Object[]. A non-array parameter uses its class name as is.
                if (argument.getArrayComponent() == null) {
                    buffer.append(argument.getClassName());
                }
                else {
                    if (argument.getArrayComponent().getClassName().equals("java.lang.Byte")) {
                        buffer.append("byte[]");
                    }
                    else {
                        buffer.append("java.lang.Object[]");
                    }
                }
            }
        }
        catch (ModelClassRegistryException e) {
            // If parameter classes cannot be resolved, the exception's text is appended in place
            // of the names, so the anchor will usually not be found and false is returned.
            buffer.append(e);
        }
        buffer.append(")\">");
        int start;
        start = page.indexOf(buffer.toString());
        if (start == -1) {
            return false;
        }
        // Searching continues after the anchor: first the next blockList list, then the first
        // </h4> after it. The fragment starts at that </h4> tag itself.
        start += buffer.length();
        start = page.indexOf("<ul class=\"blockList\">", start);
        if (start == -1) {
            return false;
        }
        start = page.indexOf("</h4>", start);
        if (start == -1) {
            return false;
        }
        int end;
        // The fragment ends at the last </ul> before the next anchor on the page. A member
        // followed by no further anchor makes this return false.
        end = page.indexOf("<a name=\"", start);
        if (end == -1) {
            return false;
        }
        end = start + page.substring(start, end).lastIndexOf("</ul>");
        documentation.setText(
            "<html><body>" + page.substring(start, end) + "</body></html>"
        );
        return true;
    }

    /**
     * Metoda dobiera siÍ do dokumentacji dla modu≈Ãu
     */
    private boolean showModuleDocumentation(String page) {
        String str = "<!-- ======== START OF CLASS DATA ======== -->";
        // The fragment includes the start marker comment and stops just before the end marker. The
        // end marker is searched only after the start.
        int start = page.indexOf(str);
        if (start == -1) {
            return false;
        }
        str = "<!-- ========= END OF CLASS DATA ========= -->";
        int end = page.indexOf(str, start);
        if (end == -1) {
            return false;
        }
        documentation.setText(
            "<html><body>" + page.substring(start, end) + "</body></html>"
        );
        return true;
    }


}
