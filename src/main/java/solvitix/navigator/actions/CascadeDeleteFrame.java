/*
 * Dialog for choosing which related objects a cascade delete should include. Two sets supplied by
 * the caller are shared and edited in place: relatedItems holds the items marked for deletion and
 * noDeleteRelated holds those unmarked. Each checkbox toggle and each include-all or exclude-all
 * press moves items between the two sets. Rows come from a set model wrapping relatedItems, sorted
 * by title, and the checkbox column reads membership in relatedItems. The OK action does no work
 * of its own, so the outcome is left in the two sets.
 */
package solvitix.navigator.actions;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import solvitix.gui.OkCancelFormsPane;
import solvitix.types.palio.PalioEnvironment;
import solvitix.util.Language;

import palio.application.gui.CommonTable;
import palio.application.gui.Swing;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.models.DefaultColumnModel;
import torn.omea.gui.Comparators;
import torn.omea.gui.functions.Functions;
import torn.omea.gui.functions.StaticFunction;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.lists.SetBasedListModel;
import torn.omea.gui.models.sets.ObjectSetModel;
import torn.omea.gui.models.sets.WrappedSetModel;
import torn.omea.gui.swing.SwingModels;
import torn.util.GenericActionListener;

public class CascadeDeleteFrame extends OkCancelFormsPane {
    private final PalioEnvironment env;
    private final Set<OmeaObjectId> relatedItems;
    private final Set<OmeaObjectId> noDeleteRelated;
    private final JButton includeAllButton;
    private final JButton excludeAllButton;
    /**
     * Set in createTable, which is also where the buttons get their listeners, so the repaint in
     * includeAll and excludeAll never meets a null table.
     */
    private CommonTable table;

    public CascadeDeleteFrame(PalioEnvironment env, Set<OmeaObjectId> relatedItems, Set<OmeaObjectId> noDeleteRelated) {
        super(Language.getText("objects.relatedElements"));
        this.env = env;
        this.relatedItems = relatedItems;
        this.noDeleteRelated = noDeleteRelated;

        includeAllButton = new JButton(Language.getText("objects.include-all"));
        excludeAllButton = new JButton(Language.getText("objects.exclude-all"));

        setConfiguration("application.objects.cascadeDelete");
        setDisposeAllOnWindowDispose(true);
    }

    /**
     * Puts the include-all and exclude-all buttons in one row, ahead of the inherited button pane.
     */
    protected JComponent createButtonPane() {
        JPanel panel = new JPanel();
        panel.add(includeAllButton);
        panel.add(excludeAllButton);
        panel.add(super.createButtonPane());
        return Swing.borderHorizontal(2, null, null, panel);
    }

    public DefaultFormBuilder defineLayout() {
        // A single column grows to the full width; the row added after the label is given growing
        // height, so the table takes the spare vertical space.
        DefaultFormBuilder formBuilder = new DefaultFormBuilder(new FormLayout("left:p:grow", ""));

        formBuilder.append(new JLabel(Language.getText("objects.chose-to-delete")));
        formBuilder.nextLine();
        formBuilder.appendRow("fill:default:grow");
        formBuilder.append(createScrollPane(createTable(), 400, 200));
        formBuilder.nextLine();

        return formBuilder;
    }

    private CommonTable createTable() {
        ObjectSetModel<OmeaObjectId> objectSetModel = new WrappedSetModel<OmeaObjectId>(Spaces.javaClass(OmeaObjectId.class), relatedItems);
        SetBasedListModel<OmeaObjectId> setListModel =
          new SetBasedListModel<OmeaObjectId>(objectSetModel, env.cachedGlobalPresentationForList().extractTitle(), Comparators.default_ascending);

        DefaultColumnModel<OmeaObjectId> content = new DefaultColumnModel<OmeaObjectId>(Spaces.javaClass(OmeaObjectId.class));
        // The checkbox value is membership in relatedItems. Editing it moves the object between
        // the two sets, so after a toggle the item is in exactly one of them.
        StaticFunction<OmeaObjectId, Boolean> checkboxFunction = new StaticFunction<OmeaObjectId, Boolean>(Spaces.javaClass(OmeaObjectId.class)) {
            public Boolean getResult(OmeaObjectId object) {
                return relatedItems.contains(object);
            }

            public void updateResult(OmeaObjectId object, Object value) {
                if ((Boolean) value) {
                    relatedItems.add(object);
                    noDeleteRelated.remove(object);
                } else {
                    relatedItems.remove(object);
                    noDeleteRelated.add(object);
                }
            }

            @Override
            public boolean isEditable() {
                return true;
            }
        };
        content.add(Language.getText("objects.delete"), 20, 40, 50, checkboxFunction, Boolean.class);
        content.add(Language.getText("objects.element"), Functions.same(OmeaObjectId.class), env.cachedGlobalTableRenderer(), OmeaObjectId.class);
        table = new CommonTable(SwingModels.createTable(setListModel, content));

        // Buttons are wired by method name, so renaming includeAll or excludeAll breaks these
        // listeners.
        includeAllButton.addActionListener(new GenericActionListener(this, "includeAll"));
        excludeAllButton.addActionListener(new GenericActionListener(this, "excludeAll"));

        return table;
    }

    /**
     * Moves every unmarked item back into relatedItems and empties noDeleteRelated; the repaint
     * refreshes the checkboxes, which read relatedItems directly.
     */
    public void includeAll() {
        relatedItems.addAll(noDeleteRelated);
        noDeleteRelated.clear();
        table.repaint();
    }

    /**
     * Moves every marked item into noDeleteRelated and empties relatedItems, then repaints so
     * every checkbox shows unchecked.
     */
    public void excludeAll() {
        noDeleteRelated.addAll(relatedItems);
        relatedItems.clear();
        table.repaint();
    }

    /**
     * Does nothing itself, since each choice has already been written into the shared sets.
     */
    public boolean executeAction() {
        return true;
    }

    /**
     * There are no fields to check, so validation always returns null.
     */
    public Object validateFields() {
        return null;
    }
}
