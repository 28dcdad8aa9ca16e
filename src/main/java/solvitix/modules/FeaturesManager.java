/*
 * Shows features in a table beside an editor, split 0.4. The editor holds the feature's properties
 * form plus an editor for the objects paired with the feature. Users without the designer role get
 * the table and the forms read-only, and other modules can jump to a feature through showItem.
 */
package solvitix.modules;

import java.awt.Container;

import javax.swing.JPanel;

import solvitix.gui.GenericComponents;
import solvitix.gui.editor.DefaultPairEditor;
import solvitix.main.Module;
import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.editors.Editors;
import palio.application.gui.SharedBorders;
import palio.application.util.CommonsLanguage;
import palio.application.util.Navigable;

import torn.dynamic.Dynamic;
import torn.dynamic.MethodInvocation;
import torn.gui.GUIUtils;
import torn.gui.form.FieldValidators;
import torn.gui.form.Form;
import torn.gui.form.StandardForm;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.editors.Editor;
import torn.omea.gui.selectors.Selector;

/** Manager of features.
 *
 *
 */
public class FeaturesManager extends Module implements Navigable {

    private final Selector featureSelector;
    private final Editor featureEditor;

    public FeaturesManager(Session context) {
        super(context, "FEATURES_MANAGER", Language.getText("features.module-title"));
        // The selector must exist before the editor, which is bound to its selection.
        this.featureSelector = createFeatureSelector();
        this.featureEditor = createFeatureEditor();
    }

    public Container createContentPane() {
        return GenericComponents.createSelectorEditorPane(this.featureSelector, this.featureEditor, 0.4f);
    }

    public void requestFocusInWindow() {
        this.featureSelector.getControl().requestFocusInWindow();
    }

    private Selector createFeatureSelector() {
        // New features are edited in createFeatureForm, called by name via MethodInvocation with
        // Boolean.FALSE, so the creation form has no id field.
        return GenericComponents.createPalioTableSelectionPane(session.palio(),
            Language.getText("features.module-title"),
            session.palio().features.all(),
            Dynamic.factory(new MethodInvocation(this, "createFeatureForm"), new Object[]{Boolean.FALSE}),
            null, null, null, isReadOnly(), null);
    }

    private Editor createFeatureEditor() {
        JPanel pane = GUIUtils.createVerticalPanel();

        // Pair editor over the "objects features" relation for the selected feature; read-only
        // users cannot change the pairs.
        DefaultPairEditor featuresObjects = new DefaultPairEditor(Language.getText("features.has-objects"), session.palio(), "objects features", "object", "feature", isReadOnly());
        Editors.connectSelectorToEditor(featuresObjects, featureSelector);
        pane.add(featuresObjects.getPane());

        pane.setBorder(SharedBorders.empty4Pixels);
        // The properties module uses createFeatureForm(true), which shows the id, and places the
        // pair panel with it.
        return Editors.createDefaultEntityEditor(
            session.palio().sharedLocalContext(),
            this.featureSelector,
            Editors.createFormEditorModule(CommonsLanguage.getText("generics.properties"),
                session.palio().sharedLocalContext(), createFeatureForm(true),
                pane));
    }

    /**
     * Public because it is reached by name through MethodInvocation. The flag adds a width-32 id
     * field for the editor but not for creation.
     */
    public Form createFeatureForm(boolean addIdField) {
        StandardForm form = new StandardForm();
        if (addIdField)
            form.addStringField("id", "ID", 32);
        form.addStringField("code", CommonsLanguage.getText("generics.code"));
        form.addStringField("displayName", Language.getText("features.displayName"));
        form.addTextAreaField("description", CommonsLanguage.getText("generics.description"), 6, 1168);
        form.addBevelSeparator();
        // Code is limited to 300 characters and description to 3500. The whole form is disabled
        // for read-only users.
        form.addFieldValidator("code", FieldValidators.maxChars(300));
        form.addFieldValidator("description", FieldValidators.maxChars(3500));
        form.setEditable(!isReadOnly());
        return form;
    }

    public void showItem(Object item) {
        // Items that are not object ids are ignored, leaving the selection unchanged.
        if (item instanceof OmeaObjectId) {
            this.featureSelector.setSelectedItem(item);
        }
    }

    /** Returns true, unless the user has the "designer" role.
     */
    private boolean isReadOnly() {
        return !session.hasRoles(false, "designer");
    }
}
