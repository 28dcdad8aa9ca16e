/*
 * Shows the items related to the one being deleted in a table with a checkbox column, so the user
 * can pick which of them are deleted as well. The two sets passed in are changed in place: ticking
 * a row moves its id into relatedItems, unticking moves it into noDeleteRelated, and the
 * include-all and exclude-all buttons move every id at once. The result of the choice is therefore
 * held in those sets rather than returned. Button listeners and the table are only wired up when
 * defineLayout builds the table.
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
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.lists.SetBasedListModel;
import torn.omea.gui.models.sets.ObjectSetModel;
import torn.omea.gui.models.sets.WrappedSetModel;
import torn.omea.gui.swing.SwingModels;
import torn.util.GenericActionListener;

/**
 * Okno wyświetlające listę pozycji powiązanych z kasowaną pozycją, w którym można wybrać, które z nich także skasować
 */
public class CascadeDeleteFrame extends OkCancelFormsPane
    {
    private final PalioEnvironment env;
    /**
     * Ids currently marked for deletion; the checkbox column reads its state from membership in
     * this set.
     */
    private final Set<OmeaObjectId> relatedItems;
    /**
     * Ids the user chose to keep; every toggle and bulk action moves an id between this set and
     * relatedItems.
     */
    private final Set<OmeaObjectId> noDeleteRelated;
    private final JButton includeAllButton;
    private final JButton excludeAllButton;
    /**
     * Null until createTable runs, so includeAll and excludeAll must only be called after
     * defineLayout has built the table.
     */
    private CommonTable table;

    public CascadeDeleteFrame(PalioEnvironment env, Set<OmeaObjectId> relatedItems, Set<OmeaObjectId> noDeleteRelated)
        {
        super(Language.getText("objects.relatedElements"));
        this.env = env;
        this.relatedItems = relatedItems;
        this.noDeleteRelated = noDeleteRelated;
        this.includeAllButton = new JButton(Language.getText("objects.include-all"));
        this.excludeAllButton = new JButton(Language.getText("objects.exclude-all"));
        setConfiguration("application.objects.cascadeDelete");
        }

    /**
     * Puts the two bulk buttons to the left of the inherited OK/cancel pane inside one flow panel.
     */
    @Override
    protected JComponent createButtonPane()
        {
        JPanel panel = new JPanel();
        panel.add(includeAllButton);
        panel.add(excludeAllButton);
        panel.add(super.createButtonPane());
        return Swing.borderHorizontal(2, null, null, panel);
        }

    /**
     * One growing column: a label row, then a row that grows vertically and holds the 400 by 200
     * scroll pane with the table.
     */
    public DefaultFormBuilder defineLayout()
        {
        final FormLayout LAYOUT = new FormLayout("left:p:grow", "");

        DefaultFormBuilder formBuilder = new DefaultFormBuilder(LAYOUT);

        formBuilder.append(new JLabel(Language.getText("objects.chose-to-delete")));
        formBuilder.nextLine();
        formBuilder.appendRow("fill:default:grow");
        formBuilder.append(createScrollPane(createTable(), 400, 200));
        formBuilder.nextLine();

        return formBuilder;
        }

    private CommonTable createTable()
        {
        // Rows come from relatedItems, sorted ascending by the title taken from the global list
        // presentation.
        ObjectSetModel<OmeaObjectId> objectSetModel = new WrappedSetModel(Spaces.javaClass(OmeaObjectId.class), relatedItems);
        SetBasedListModel<OmeaObjectId> setListModel = new SetBasedListModel<OmeaObjectId>(
                objectSetModel,
                env.cachedGlobalPresentationForList().extractTitle(),
                Comparators.default_ascending);

        DefaultColumnModel<OmeaObjectId> content = new DefaultColumnModel<OmeaObjectId>(Spaces.javaClass(OmeaObjectId.class));

        // Editable Boolean column backed by the two sets. Unticking id X removes X from
        // relatedItems and adds it to noDeleteRelated, and ticking it again reverses both steps.
        StaticFunction<OmeaObjectId, Boolean> checkboxFunction = new StaticFunction<OmeaObjectId, Boolean>(Spaces.javaClass(OmeaObjectId.class))
            {
            public Boolean getResult(OmeaObjectId item) throws ResultUnavailableException
                {
                return relatedItems.contains(item);
                }

            public void updateResult(OmeaObjectId item, Object value)
                {
                if ((Boolean) value)
                    {
                    relatedItems.add(item);
                    noDeleteRelated.remove(item);
                    }
                else
                    {
                    relatedItems.remove(item);
                    noDeleteRelated.add(item);
                    }
                }

            public boolean isEditable()
                {
                return true;
                }
            };

        content.add(Language.getText("objects.delete"), 20, 40, 50, checkboxFunction, Boolean.class);
        // Functions.same passes the id itself to the global table renderer, which draws the
        // element.
        content.add(Language.getText("objects.element"), Functions.same(OmeaObjectId.class), env.cachedGlobalTableRenderer(), OmeaObjectId.class);

        table = new CommonTable(SwingModels.createTable(setListModel, content));

        // The handlers are given by name as strings, so includeAll and excludeAll must keep those
        // names.
        includeAllButton.addActionListener(new GenericActionListener(this, "includeAll"));
        excludeAllButton.addActionListener(new GenericActionListener(this, "excludeAll"));

        return table;
        }

    public void includeAll()
        {
        relatedItems.addAll(noDeleteRelated);
        noDeleteRelated.clear();
        // Repainting makes the checkbox column read membership again after the sets changed in
        // bulk.
        table.repaint();
        }

    public void excludeAll()
        {
        noDeleteRelated.addAll(relatedItems);
        relatedItems.clear();
        table.repaint();
        }

    @Override
    protected void windowDisposed()
        {
        super.windowDisposed();
        dispose();
        }

    /**
     * There is nothing to validate and nothing to execute, since every choice is already written
     * into the sets.
     */
    public boolean validateFields()
        {
        return true;
        }

    public boolean executeAction()
        {
        return true;
        }
    }
