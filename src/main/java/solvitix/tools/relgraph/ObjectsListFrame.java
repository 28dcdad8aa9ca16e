/*
 * Shows a window that lists object ids in a sorted JList; a left double-click passes the selected
 * id to an optional selector. Items enter through setContent into a static set model. A bridge
 * keyed on the objects metadata key function feeds both the list model, which orders entries by
 * Comparators.comparable, and the Swing list built from it. Callers build the frame, set its
 * content and selector, then pack it and show it.
 */
package solvitix.tools.relgraph;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import solvitix.util.Language;

import palio.application.gui.CommonFrame;
import palio.services.designer.PalioMetaData;

import torn.gui.GUIUtils;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.models.OmeaToFunctionBridge;
import torn.omea.gui.Comparators;
import torn.omea.gui.models.lists.SetBasedListModel;
import torn.omea.gui.models.sets.StaticOmeaSetModel;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.swing.SwingModels;

public class ObjectsListFrame extends CommonFrame {
    /**
     * Backing set for the list; setContent passes items to it, and the list models built in the
     * constructor are based on it.
     */
    private final StaticOmeaSetModel objects;
    private final JList objectsList;
    /**
     * Optional target for double-clicks; while it is null, select does nothing.
     */
    private Selector selectionDelegate;

    /**
     * Uses the default list title and attaches the window to parent.
     */
    public ObjectsListFrame(final OmeaContext context, final Frame parent) {
        this(context, Language.getText("objects.list-frame-title"));
        setParentFrameFromComponent(parent);
    }

    public ObjectsListFrame(final OmeaContext context, final String title) {
        super(title);

        // set model holding the listed objects
        objects = new StaticOmeaSetModel(context, "objects");

        // bridge from object to function model
        final OmeaToFunctionBridge functionModelTo = new OmeaToFunctionBridge(
                objects, context, OmeaFunctions.key(PalioMetaData.objects()));

        // list model of objects
        final SetBasedListModel objectsModel = new SetBasedListModel(objects,
                functionModelTo,
                Comparators.comparable);

        objectsList = new JList(SwingModels.createList(objectsModel,
                functionModelTo));

        // setupFrame adds objectsList to the window, so it must run after the list is created.
        setupFrame();
    }

    public void setContent(final Collection items) {
        objects.setContent(items);
    }

    private void setupFrame() {
        final JPanel pane = new JPanel(new BorderLayout());
        pane.add(createListPane(), BorderLayout.CENTER);
        setContentPane(pane);
    }

    private Component createListPane() {
        objectsList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(final MouseEvent e) {
                // Acts only on a left double-click. The selected value is forwarded only if it is
                // an OmeaObjectId, so a click with nothing selected (null) is ignored.
                if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
                    final Object selected = objectsList.getSelectedValue();
                    if (selected instanceof OmeaObjectId)
                        select(selected);
                }
            }
        });

        final JScrollPane scroll = new JScrollPane(objectsList);
        return GUIUtils.borderComponent(scroll, 2, 0, 2, 0);
    }

    private void select(final Object obj) {
        if (selectionDelegate != null)
            selectionDelegate.setSelectedItem(obj);
    }

    /**
     * May be called at any time; the next double-click uses the current delegate, and null turns
     * forwarding off.
     */
    public void setSelector(final Selector selectionDelegate) {
        this.selectionDelegate = selectionDelegate;
    }
}
