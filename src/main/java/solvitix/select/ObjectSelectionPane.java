/*
 * A dialog pane for finding an object of four Palio types by typing its code or numeric id.
 * Editing the search field (debounced by updater) or toggling a per-type filter button runs
 * search, which collects matching ids into setModel. Because visibleElements is redirected to
 * setModel, the list shows exactly those ids, ordered by a layered comparator built from the
 * exact-match and name-fit sets that search also fills. Navigation keys typed in the field are
 * forwarded to the list. Enter or a double-click calls select, which closes the window and hands
 * the object to the SelectionDelegate. configureAndShow sets the delegate, filters and initial
 * text before showing the dialog.
 */
package solvitix.select;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import solvitix.gui.FormsPane;
import solvitix.types.palio.PalioEnvironment;
import solvitix.types.palio.PalioType;
import solvitix.util.Language;

import palio.application.gui.CommonList;
import palio.application.util.GUICreator;
import palio.application.util.Utils;
import palio.services.designer.PalioMetaData;

import torn.delegate.SelectionDelegate;
import torn.dynamic.MethodInvocation;
import torn.gui.ExtendedAction;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.models.OmeaModels;
import torn.omea.gui.Comparators;
import torn.omea.gui.ObjectSpace;
import torn.omea.gui.functions.Functions;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.lists.SetBasedListModel;
import torn.omea.gui.models.presentation.CompoundPresentation;
import torn.omea.gui.models.presentation.ObjectPresentation;
import torn.omea.gui.models.sets.RedirectedSetModel;
import torn.omea.gui.models.sets.StaticSetModel;
import torn.omea.gui.selectors.ListSelector;
import torn.omea.gui.selectors.SelectorPopupHandler;
import torn.omea.gui.swing.ObjectTransferBorder;
import torn.omea.gui.swing.SwingModels;
import torn.util.Property;
import torn.util.Timeout;

public class ObjectSelectionPane extends FormsPane implements DocumentListener{
    
    /**
     * Matches one capital letter so convertToCamelSystem can put a lowercase-run wildcard before
     * each capital.
     */
    private static final Pattern LETTER_PATTERN = Pattern.compile("([A-Z])");

    /**
     * Search order of the four types. Each entry is also a key of filterButtons.
     */
    private final List<PalioType> types;
    
    private JTextField searchInput;
    
    /**
     * The object space is the union of the Palio types pool and the four type pools. Its content
     * is the found set, attached in initialize.
     */
    private final RedirectedSetModel<OmeaObjectId> visibleElements;
    
    private ListSelector<OmeaObjectId> selector;
    
    private SelectionDelegate selectionDelegate;
    
    /**
     * Holds the ids found by the last search. Replacing its content refreshes the list.
     */
    private StaticSetModel<OmeaObjectId> setModel;
    
    private Map<PalioType, JToggleButton> filterButtons;
    /**
     * Codes that matched by package and name, and codes equal to the search text ignoring case.
     * Both are cleared at the start of each search and read by the list comparator.
     */
    private Set<Object> nameFitCollection;
    private Set<Object> thisObjectCollection;
    
    public ObjectSelectionPane(PalioType type1, PalioType type2, PalioType type3, PalioType type4) {
        super("");
        
        types = new ArrayList<PalioType>();
        types.add(type1);
        types.add(type2);
        types.add(type3);
        types.add(type4);
        
        visibleElements = new RedirectedSetModel<OmeaObjectId>(Spaces.union(new ObjectSpace[] {
                Spaces.omeaPool(PalioMetaData.types()),
                Spaces.omeaPool(type1.pool()),
                Spaces.omeaPool(type2.pool()),
                Spaces.omeaPool(type3.pool()),
                Spaces.omeaPool(type4.pool())
        }));

        // Only type1 contributes two functions here and in nameElement: its own "type" reference
        // or "code", plus the environment's types "parent" reference or "name", matching the types
        // pool added to the space above.
        ObjectFunctionModel<OmeaObjectId, OmeaObjectId> parentElement = Functions.compound(new ObjectFunctionModel[] {
                type1.reference("type"),
                type1.environment().types.reference("parent"),
                type2.reference("type"),
                type3.reference("type"),
                type4.reference("type")
        });
        
        ObjectFunctionModel<OmeaObjectId, ?> nameElement = Functions.compound(new ObjectFunctionModel[] {
                type1.attribute("code"),
                type1.environment().types.attribute("name"),
                type2.attribute("code"),
                type3.attribute("code"),
                type4.attribute("code")
        });
        
        initialize(type1.environment(), parentElement, nameElement);
        initializeButtons();
        
    }
    
    /**
     * The constructor always adds four types, so the early return is never taken from it and the
     * buttons are always built. LinkedHashMap keeps the types' order for the filter panel in
     * defineLayout.
     */
    private void initializeButtons() {
        if (types.size() <= 1) {
            return;
        }
        filterButtons = new LinkedHashMap<PalioType, JToggleButton>();
        for (final PalioType type : types) {
            JToggleButton createToggleToolBarButton = GUICreator.createToggleButton(
                    new ExtendedAction( new Property(Action.SHORT_DESCRIPTION, Language.getText("objectSelectionPane.show", type.lang("title"))),
                                        new Property(Action.SMALL_ICON, type.getIcon()) 
                                      ){

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // Toggling any filter reruns the search at once, without the updater
                            // delay.
                            search();
                        }

            });
            // Buttons start off. configureAndShow decides which are on before the dialog is shown.
            createToggleToolBarButton.setSelected(false);
            filterButtons.put(type, createToggleToolBarButton);
        }
    }
    
    private void initialize(
            PalioEnvironment palioEnvironment,
            ObjectFunctionModel<OmeaObjectId, OmeaObjectId> parentElement,
            ObjectFunctionModel<OmeaObjectId, ?> nameElement
    ) {
        
        nameFitCollection = new HashSet<Object>();
        thisObjectCollection = new HashSet<Object>();
        setModel = new StaticSetModel<OmeaObjectId>(Spaces.javaClass(OmeaObjectId.class));
        
        ObjectPresentation<OmeaObjectId> content = palioEnvironment.cachedGlobalPresentationForList();

        // List order has three layers: objects in thisObjectCollection, then objects in
        // nameFitCollection, then the default ascending order.
        SetBasedListModel<OmeaObjectId> list = new SetBasedListModel<OmeaObjectId>(visibleElements, nameElement, Comparators.layers(new Comparator[] {
                        Comparators.ContainedObjectFirst(thisObjectCollection),
                        Comparators.ContainedObjectFirst(nameFitCollection),
                        Comparators.default_ascending})
        );
        
        CommonList<OmeaObjectId> jList = new CommonList<OmeaObjectId>(list, content);
        jList.setCellRenderer(SwingModels.createListRenderer(
                new CompoundPresentation<OmeaObjectId>(new ObjectPresentation[] {content})
        ));
        
        ObjectTransferModel allTransfers = OmeaModels.compoundTransferModels(
                new ObjectTransferModel[] {
                        content,
                        list
                }
        );

        // Redirecting the visible set to setModel lets search change the list only through
        // setModel.setContent.
        visibleElements.setModel(setModel);
        
        selector = new ListSelector<OmeaObjectId>(
                jList,
                new ObjectTransferBorder(createScrollPane(jList, 300, 100), allTransfers),
                list,
                setModel
        );
        
        // A double-click selects the object only when the selector allows it.
        selector.setPopupHandler(new SelectorPopupHandler<OmeaObjectId>() {

            public void performDoubleClick(OmeaObjectId object) {
                if(selector.canSelect(object)) {
                    select(object);
                }
            }
            
        });
        selector.setAutoSelectionEnabled(true);

        // Enter on the list control calls openObject by reflection through MethodInvocation, so
        // renaming openObject breaks this binding silently.
        Action genericAction = new GenericAction(
                new Property(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0)),
                        new MethodInvocation(this, "openObject")
        );
        
        Utils.registerActionKeyBinding(selector.getControl(), "open", genericAction);
        
        searchInput = new JTextField();
        // Wraps the field's border in a line border of the panel background. Its width equals the
        // left inset of the transfer border around the list, so the field lines up with the list.
        searchInput.setBorder(new CompoundBorder(
            new LineBorder( UIManager.getColor("Panel.background"),
                            ObjectTransferBorder.emptyBorder.getBorderInsets(searchInput).left),
            searchInput.getBorder()));
        searchInput.addKeyListener(new KeyListener(){

            public void keyTyped(KeyEvent e) {
                if (isPossibleToPass(e)) {
                    selector.getControl().dispatchEvent(e);
                }
            }

            public void keyReleased(KeyEvent e) {
                if (isPossibleToPass(e)) {
                    selector.getControl().dispatchEvent(e);
                }                
            }

            public void keyPressed(KeyEvent e) {
                if (isPossibleToPass(e)) {
                    selector.getControl().dispatchEvent(e);
                }                
            }
            
            // Only Ctrl or Meta with End or Home, Up, Down and Enter are forwarded to the list.
            // All other keys stay in the field as text input, so the user can move through results
            // without leaving the field.
            private boolean isPossibleToPass(KeyEvent e) {
                return    ((e.isControlDown() || e.isMetaDown()) && e.getKeyCode() == KeyEvent.VK_END)
                       || ((e.isControlDown() || e.isMetaDown()) && e.getKeyCode() == KeyEvent.VK_HOME)
                       || e.getKeyCode() == KeyEvent.VK_DOWN
                       || e.getKeyCode() == KeyEvent.VK_UP
                       || e.getKeyCode() == KeyEvent.VK_ENTER
                       ;
            }
        });
        searchInput.getDocument().addDocumentListener(this);
        
    }

    /**
     * Insertions and removals start the updater instead of searching directly, so a burst of
     * keystrokes leads to one search after the 200 delay.
     */
    public void removeUpdate(DocumentEvent e) {
        updater.start();
    }

    public void insertUpdate(DocumentEvent e) {
        updater.start();
    }

    public void changedUpdate(DocumentEvent e) {
    }
    
    /**
     * Empty initialTypes turns every filter on. Otherwise only the listed types are on, and a type
     * without a button is ignored. setText fires document events that start the updater, so it is
     * stopped right after and a non-empty filter is searched immediately. The dialog opens
     * document modal at 500 by 400.
     */
    public void configureAndShow(Component parent, String title, SelectionDelegate selectionDelegate, String initialFilter, PalioType ... initialTypes) {
        setTitle(title);
        this.selectionDelegate = selectionDelegate;
        this.searchInput.setText(initialFilter != null ? initialFilter : "");
        if (initialTypes.length == 0) {
            for (JToggleButton filterButton : filterButtons.values()) {
                filterButton.setSelected(true);
            }
        } else {
            for (JToggleButton filterButton : filterButtons.values()) {
                filterButton.setSelected(false);
            }
            for (PalioType palioType : initialTypes) {
                JToggleButton filterButton = filterButtons.get(palioType);
                if (filterButton != null) {
                    filterButton.setSelected(true);
                }
            }
        }
        updater.stop();
        if (initialFilter != null && initialFilter.length() > 0) {
            search();
        }
        this.showAsDialog(parent, Dialog.ModalityType.DOCUMENT_MODAL, new Dimension(500, 400));
    }
    
    /**
     * Declared with an initializer, so it exists before the constructor body adds the document
     * listener that starts it.
     */
    protected final Timeout updater = new Timeout(200, new Runnable(){

        public void run() {
            search();
        }
        
    });

    public void preparePane(){
        super.preparePane();

        // Deferred with invokeLater so it runs after the pane is laid out. The list is made
        // non-focusable so keys land in the field, and the whole filter text is selected with the
        // caret at its end, so typing replaces it.
        SwingUtilities.invokeLater(new Runnable(){

            public void run() {
                selector.getControl().setFocusable(false);
                searchInput.requestFocusInWindow();
                int filterLength = searchInput.getDocument().getLength();
                searchInput.setCaretPosition(filterLength);
                searchInput.setSelectionStart(0);
                searchInput.setSelectionEnd(filterLength);
            }

        });
    }
    
    public void openObject() {
        OmeaObjectId selectedItem = selector.getSelectedItem();
        if (selectedItem != null) {
            select(selectedItem);
        }
    }
    
    /**
     * The window is disposed before the delegate is told, and a null delegate just closes the
     * window.
     */
    private void select(Object object) {
        disposeWindow();
        if(selectionDelegate != null) {
            selectionDelegate.objectSelected(object);
        }
    }
    
    /**
     * Rebuilds both priority sets and the result from scratch. A type whose filter button is off
     * is skipped, and the null check covers a pane built without buttons.
     */
    public void search() {
        Collection<OmeaObjectId> newFoundObjects = new ArrayList<OmeaObjectId>();
        nameFitCollection.clear();
        thisObjectCollection.clear();
        for (PalioType type : types) {
            if (filterButtons != null && !filterButtons.get(type).isSelected()) {
                continue;
            }
            searchForType(newFoundObjects, type);
        }
        setModel.setContent(newFoundObjects);
    }
    
    /**
     * Empty text finds nothing. Text that parses as a long is treated only as an id; for example
     * "123" adds the type's id 123 if the type contains it, and no name matching is done.
     * Otherwise the code of each object is matched against several patterns derived from the text.
     */
    private void searchForType(Collection<OmeaObjectId> newFoundObjects, PalioType type) {
        String text = searchInput.getText();
        if (text.length() == 0) {
            return;
        }
        // Each '$' becomes "\$" so that it matches a literal dollar in the patterns below. For
        // example "a$b" becomes "a\$b".
        text = text.replaceAll("\\$", "\\\\\\$");
        try {
            long pageId = Long.parseLong(text);
            OmeaObjectId objectId = type.pool().getObjectId(pageId);
            if (type.all().contains(objectId)) {
                newFoundObjects.add(objectId);
            }
        } catch (NumberFormatException numberException) {
            // The last dot splits the text into a package part and a name part. For "a.b.Cl*" the
            // package part is "a.b" and the name pattern is "Cl.*". Text without a dot leaves the
            // package empty, and the pattern ".*" then accepts any package.
            int packageToFindIndicator = text.lastIndexOf('.');
            String packageToFind, nameToFind;
            if (packageToFindIndicator != -1) {
                packageToFind = getPackageName(text, packageToFindIndicator);
                nameToFind = text.substring(packageToFindIndicator + 1).replace("*", ".*").replace('?', '.');
            } else {
                packageToFind = "";
                nameToFind = text.replace("*", ".*").replace('?', '.');
            }
            try {
                Pattern packageToFindPattern = Pattern.compile(packageToFind + ".*");
                // Camel form lets capitals stand for words. "FB" gives "F[a-z_0-9]*B.*", which
                // matches "FooBar". The lowercase form matches the lowercased name as a plain
                // prefix.
                Pattern nameToFindCamelPattern = Pattern.compile(convertToCamelSystem(nameToFind) + ".*");
                Pattern nameToFindLowerPattern = Pattern.compile(nameToFind.toLowerCase() + ".*");
                // Fallback patterns apply to the whole code, either from its start or after any
                // dot, with each dot in the text allowing any characters before it. "a.b" becomes
                // "a.*\.b.*" from the start, or ".*\.a.*\.b.*" in the middle.
                Pattern nameWithMiddleMatchingPatternCamel =
                        Pattern.compile(convertToCamelSystem(".*\\." + getFreeName(text) + ".*"));
                Pattern nameWithMiddleMatchingFromStartPatternCamel =
                        Pattern.compile(convertToCamelSystem(getFreeName(text) + ".*"));
                Pattern nameWithMiddleMatchingPatternLower = 
                        Pattern.compile(".*\\." + getFreeName(text.toLowerCase()) + ".*");
                Pattern nameWithMiddleMatchingFromStartPatternLower =
                        Pattern.compile(getFreeName(text.toLowerCase()) + ".*");
                for (OmeaObjectId objId : type.all().getObjects()) {
                    String objName = (String)type.context().get(objId).getAttribute("code");
                    // Codes are split at their last dot in the same way as the text, so package
                    // and name are compared part by part.
                    int packageIndicator = objName.lastIndexOf('.');
                    String packageName, name;
                    if (packageIndicator != -1) {
                        packageName = objName.substring(0, packageIndicator);
                        name = objName.substring(packageIndicator + 1);
                    } else {
                        packageName = "";
                        name = objName;
                    }
                    if (objName.equalsIgnoreCase(text)) {
                        thisObjectCollection.add(objName);
                    }
                    // A package plus name match adds the object and marks its code as a name fit.
                    // Otherwise any of the four whole-code patterns still adds the object, but
                    // without priority.
                    if (packageToFindPattern.matcher(packageName).matches()
                            && (   nameToFindCamelPattern.matcher(name).matches()
                                || nameToFindLowerPattern.matcher(name.toLowerCase()).matches())
                       ) {
                        newFoundObjects.add(objId);
                        nameFitCollection.add(objName);
                    } else if (    nameWithMiddleMatchingPatternCamel.matcher(objName).matches()
                                || nameWithMiddleMatchingFromStartPatternCamel.matcher(objName).matches()
                                || nameWithMiddleMatchingPatternLower.matcher(objName.toLowerCase()).matches()
                                || nameWithMiddleMatchingFromStartPatternLower.matcher(objName.toLowerCase()).matches()
                            ) {
                        newFoundObjects.add(objId);
                    }
                }
            } catch (PatternSyntaxException syntaxException) {
                //do nothing, the pattern is wrong, nothing found
            } catch (OmeaException e) {
                // Patterns compile before the loop, so a bad pattern finds nothing for this type.
                // An OmeaException raised inside the loop leaves the objects already added in the
                // result.
                e.printStackTrace();
            }
        }
    }

    /**
     * The first character is kept as it is, and each later capital gets "[a-z_0-9]*" before it.
     * "fooBar" becomes "foo[a-z_0-9]*Bar", and empty input stays empty.
     */
    private static String convertToCamelSystem(String nameToFind) {
        return nameToFind.length() > 0
                ? nameToFind.charAt(0) + LETTER_PATTERN.matcher(nameToFind.substring(1)).replaceAll("[a-z_0-9]*$1")
                : "";
    }

    /**
     * Turns the package part into a regex. '*' becomes ".*" and '?' becomes '.', while each dot
     * accepts the rest of a segment first. For "a.b" the result is "a[A-Za-z_0-9]*\.b", which
     * matches the package "abc.bcd".
     */
    private static String getPackageName(String text, int packageToFindIndicator) {
        StringBuilder result = new StringBuilder(packageToFindIndicator);
        for (int i = 0; i < packageToFindIndicator; i++) {
            switch (text.charAt(i)) {
                case '*':
                    result.append(".*");
                    break;
                case '?':
                    result.append('.');
                    break;
                case '.':
                    result.append("[A-Za-z_0-9]*\\.");
                    break;
                default:
                    result.append(text.charAt(i));
                    break;
            }
        }
        return result.toString();
    }

    private static String getFreeName(String text) {
        StringBuilder result = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            switch (text.charAt(i)) {
                case '*':
                    result.append(".*");
                    break;
                case '?':
                    result.append('.');
                    break;
                case '.':
                    // Unlike getPackageName, a dot here lets any characters, dots included, come
                    // before it.
                    result.append(".*\\.");
                    break;
                default:
                    result.append(text.charAt(i));
                    break;
            }
        }
        return result.toString();
    }
    
    /**
     * Runs after the constructor has built the buttons, field and selector, since it places all of
     * them. The label and filter panel share the first row. The field and the list each span all
     * five columns, and the list row grows with the dialog.
     */
    protected DefaultFormBuilder defineLayout() {
        JPanel filterPanel = null;
        if (filterButtons != null) {
            filterPanel = GUIUtils.createHorizontalPanel();
            for (Map.Entry<PalioType, JToggleButton> filterEntry : filterButtons.entrySet()) {
                filterPanel.add(filterEntry.getValue());
            }
        }
        DefaultFormBuilder formBuilder = new DefaultFormBuilder(new FormLayout(
                "100dlu:grow, 4dlu, right:p, 4dlu, right:p",
                ""
            )
        );
        formBuilder.append(Language.getText("navigation.jumpToObject-name"));
        if (filterButtons != null) {
            formBuilder.append(filterPanel);
        }
        formBuilder.nextLine();
        formBuilder.append(searchInput, 5);
        formBuilder.nextLine();
        formBuilder.appendRow("fill:default:grow");
        formBuilder.append(selector.getPane(), 5);
        formBuilder.nextLine();
        return formBuilder;
    }
    
}
