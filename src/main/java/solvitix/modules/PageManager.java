/*
 * Shows pages grouped by type: a type selector drives a page table in a cascade, and the right
 * side of a split edits the selected page's properties and its privilege pairs. Creating a page
 * prefills its type from the selected type and its code from the dotted codes of that type and its
 * ancestors. All editing is read-only for users without the designer role.
 */
package solvitix.modules;

import java.awt.Container;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

import solvitix.gui.GenericComponents;
import solvitix.gui.editor.DefaultPairEditor;
import solvitix.main.Module;
import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.editors.Editors;
import palio.application.util.CommonsLanguage;
import palio.application.util.FormSetup;
import palio.application.util.Navigable;
import palio.services.designer.PalioMetaData;

import torn.dynamic.Dynamic;
import torn.dynamic.MethodInvocation;
import torn.gui.GUIUtils;
import torn.gui.form.FlowFormLayout;
import torn.gui.form.Form;
import torn.gui.form.StandardForm;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.functions.Reference;
import torn.omea.gui.editors.Editor;
import torn.omea.gui.models.sets.QuerySetModel;
import torn.omea.gui.selectors.CascadeSelector;
import torn.omea.gui.selectors.SelectionAcceptanceInterface;
import torn.omea.gui.selectors.Selector;

/** Page manager.
 */
public final class PageManager extends Module implements Navigable {

    private final Selector pageTypeSelector;
    private final CascadeSelector pageSelector;

    public PageManager(Session session) {
        super(session, "PAGE_MANAGER", Language.getText("pages.module-title"));
        // Created first because createPageSelector uses it as the cascade's master.
        this.pageTypeSelector = session.palio().types.createSelector();
        this.pageSelector = this.createPageSelector();
    }

    public Container createContentPane() {
        JPanel pane = GUIUtils.createVerticalPanel();
        // Editor form built with createPageForm(false), so the type appears as a choice field
        // rather than hidden.
        Editor editor = Editors.createDefaultEntityEditor(
            this.session.palio().sharedLocalContext(),
            this.pageSelector,
            Editors.createFormEditorModule(CommonsLanguage.getText("generics.properties"),
            this.session.palio().sharedLocalContext(),
            this.createPageForm(false)));
        Editors.connectSelectorToEditor(editor, this.pageSelector);
        pane.add(editor.getPane());
        // Pair editor for the "pages privs" relation between privileges and the selected page.
        DefaultPairEditor defaultPairEditor =
            new DefaultPairEditor(Language.getText("pages.accessible-with-privs"),
            this.session.palio(), "pages privs", "priv", "page",
            this.isReadOnly());
        Editors.connectSelectorToEditor(defaultPairEditor, this.pageSelector);
        pane.add(defaultPairEditor.getPane());
        return new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, this.pageSelector.getPane(), pane);
    }

    public void requestFocusInWindow() {
        // Focus goes to the page table, the detail half of the cascade.
        this.pageSelector.getDetailtSelector().getControl().requestFocusInWindow();
    }

    private CascadeSelector createPageSelector() {
        // Starts empty. The same set is given to the page table and to the cascade handler, along
        // with disposables.
        QuerySetModel visiblePages = this.session.palio().createEmptySet(PalioMetaData.pages());
        FormSetup formSetup = new FormSetup() {
            // Runs when a new page form is prepared. It sets the hidden type to the selected type,
            // then walks parent references up to the root, prepending each code and a dot. A type
            // coded "cart" whose parent is "shop" gives "shop.cart.", and no selected type gives
            // an empty code.
            public void setupForm(Form form) throws OmeaException {
                OmeaObjectId type = (OmeaObjectId) pageTypeSelector.getSelectedItem();
                form.setField("type", type);
               StringBuilder buffer = new StringBuilder(256);
               OmeaObject object;
               while (type != null) {
                 object = session.palio().context().get(type);
                 buffer.insert(0, '.').insert(0, object.getAttribute("code"));
                 type = object.getReference("parent");
               }
               form.setField("code", buffer.toString());
            }
        };
        return GenericComponents.createVerticallySplitCascadeSelector(
            this.pageTypeSelector,
            GenericComponents.createPalioTableSelectionPane(
                this.session.palio(),
                Language.getText("pages.module-title"),
                visiblePages,
                Dynamic.factory(new MethodInvocation(this, "createPageForm"), new Object[]{Boolean.TRUE}),
                formSetup,
                this.pageTypeSelector,
                null, this.isReadOnly(),
                new SelectionAcceptanceInterface() {

                    // Accepts a page only when its type reference equals the selected type. A null
                    // type, no selected type or a lookup failure rejects it.
                    public boolean canSelect(OmeaObjectId object) {
                        Reference detailToMaster = OmeaFunctions.path(PalioMetaData.pages(), "type");
                        try {
                            OmeaObjectId tempParent = (OmeaObjectId) detailToMaster.getResult(session.palio().context(), object);
                            return tempParent != null && pageTypeSelector.getSelectedItem() != null && pageTypeSelector.getSelectedItem().equals(tempParent);
                        } catch (OmeaException e) {
                            e.printStackTrace();
                            return false;
                        }
                    }
                }
            ),
            GenericComponents.genericCascadeHandler(
                this.session.palio(),
                visiblePages,
                this.disposables)
        );

    }

    /**
     * Public because it is reached by name through MethodInvocation. True hides the type for
     * creation; false shows it as a choice field followed by a line break. The page fields
     * themselves come from the pages helper.
     */
    public Form createPageForm(boolean createUsage) {
        StandardForm form = new StandardForm(new FlowFormLayout());
        if (createUsage)
            form.addInvisibleField("type");
        else {
            this.session.palio().types.addChoiceField(form, "type", Language.getText("types.single"), true, this.isReadOnly());
            form.nextLine();
        }
        this.session.palio().pages.createForm(form, false, this.isReadOnly());
        form.addBevelSeparator();
        return form;
    }

    /**
     * Items that are not object ids are ignored.
     */
    public void showItem(Object item) {
        if (item instanceof OmeaObjectId) {
            this.pageSelector.setSelectedItem(item);
        }
    }

    /** Returns true, unless the user has the "designer" role.
     */
    private boolean isReadOnly() {
        return !this.session.hasRoles(false, "designer");
    }

}
