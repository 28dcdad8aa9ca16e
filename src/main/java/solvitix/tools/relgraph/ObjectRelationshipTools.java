/*
 * Finds text references between objects and shows them in list and graph windows. One object
 * refers to another when its content holds "$*" followed by the target's numeric key. getContent
 * supplies that text and prefers unsaved edits over stored content. Outgoing references come from
 * parsing one object's content; referee lists and graphs scan every object, so they run under a
 * ProcessMonitor. The monitor's stop sets the shared abort flag, which each scan loop checks.
 * Results go to Swing on the event thread through invokeLater.
 */
package solvitix.tools.relgraph;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import solvitix.util.Language;
import solvitix.util.ModificationInfo;

import palio.application.gui.CommonFrame;
import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;
import palio.services.designer.PalioMetaData;

import torn.gui.GUIUtils;
import torn.gui.frame.TornFrame;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.selectors.Selector;
import torn.util.process.ProcessMonitor;

public class ObjectRelationshipTools {
    private final OmeaContext context;

    public OmeaContext getContext() {
        return context;
    }

    /**
     * Holds edits not yet saved; getContent reads an object's content from here whenever the
     * object is among its modified items.
     */
    private final ModificationInfo modificationInfo;

    public ModificationInfo getModificationInfo() {
        return modificationInfo;
    }

    public ObjectRelationshipTools(OmeaContext context, ModificationInfo modificationInfo,
                                   Selector<OmeaObjectId> selector) {
        this.context = context;
        this.modificationInfo = modificationInfo;
        this.selector = selector;
    }

    /**
     * Raw-typed copy of the constructor's selector, handed to every list window so that a
     * double-click there is forwarded to it.
     */
    private final Selector selector;

    public Selector getSelector() {
        return selector;
    }

    private static boolean isDigit(final int c) {
        return '0' <= c && c <= '9';
    }

    /**
     * One flag for every process started on this instance: startMonitoredProcess clears it, the
     * monitor's stop sets it, and the scan loops return null once they see it set.
     */
    private boolean abort;

    /**
     * Checks each object in turn and keeps those whose current content contains "$*" plus the
     * root's key; root must be a SimplePool.Id or the cast throws. Returns the given output
     * collection, or null once abort is set, so callers test abort before using the result.
     */
    private Collection grabReferees(final OmeaObjectId root, final Collection<OmeaObjectId> output) throws OmeaException {
        // Grab all objects referencing a certain one.

        final String referenceText = "$*" + ((SimplePool.Id) root).getKey();
        final QueryResult allObjects = context.select(Queries.all(PalioMetaData.objects()));
        while (true) {
            if (abort) return null;
            if (!allObjects.hasNext()) break;

            final OmeaObject object = allObjects.next();
            final String content = getContent(object.getId());
            if (content != null && content.indexOf(referenceText) != -1)
                output.add(object.getId());

        }

        return output;
    }

    /**
     * Adds the id of each object found behind a "$*" plus digits in this object's content; a
     * number whose object cannot be fetched (get returns null) is dropped. Results go into the
     * caller's collection, so a set keeps each id once while a list keeps every occurrence.
     */
    private Collection<OmeaObjectId> findObjectReferences(final OmeaObjectId madeByObject, final Collection<OmeaObjectId> output) throws OmeaException {
        // Reads both modified and stored content; a null content has no references, as in
        // grabReferees, which skips nulls.
        final String content = getContent(madeByObject);
        if (content == null) return output;
        final int len = content.length();

        int i = 0, c;
        // Stopping at len-2 keeps the two look-ahead reads in range. Worked example, "x$*42y" (len
        // 6): '$' is at 1 and '*' at 2; the digits from 3 give 4 and then 42; scanning ends at
        // i=5.
        while (i < len - 2) {
            if (content.charAt(i) == '$') {
                ++i;
                if (content.charAt(i) == '*') {
                    ++i;

                    // re-examine this character as a possible start of a new reference
                    if (!isDigit(c = content.charAt(i)))
                        continue;

                    ++i;
                    long number = c - '0';

                    while (i < len && isDigit(c = content.charAt(i))) {
                        number = number * 10 + (c - '0');
                        ++i;
                        // prevent overflow
                        if (number < 0) break;
                    }

                    final OmeaObject object =
                            context.get(PalioMetaData.objects().getObjectId(number), false);

                    if (object != null)
                        output.add(object.getId());

                }
                else {
                    ++i;
                }
            }
            else {
                ++i;
            }
        }

        return output;
    }

    /**
     * Returns the unsaved content when the id is a modified item; otherwise it follows the stored
     * object's "tag" reference and reads its "content" attribute. Both branches cast the result to
     * String.
     */
    private String getContent(final OmeaObjectId object) throws OmeaException {
        if (modificationInfo.getModifiedItems().contains(object)) {
            return (String) modificationInfo.getItemContent(object);
        }

        return (String) context
                .get(context.get(object).getReference("tag")).getAttribute("content");
    }

    /**
     * Runs on the calling thread with no wait dialog, because only one object's content is parsed;
     * the HashSet lists each referenced object once. An empty result shows an info message and
     * opens no window.
     */
    public void showReferencedObjects(final Frame parent, final OmeaObjectId object) {
        try {

            final Collection<OmeaObjectId> referencedObjects = findObjectReferences(object, new HashSet<OmeaObjectId>());

            if (referencedObjects.isEmpty()) {
                Messages.showInfoMessage(parent, Language.getText("objects.relationship.no-references"));
                return;
            }

            final ObjectsListFrame frame = new ObjectsListFrame(
                    context, Language.getText("objects.relationship.reference-list", object.toString()));
            // setParentFrameFromComponent accepts any Frame, whereas the referee and graph windows
            // cast parent to TornFrame.
            frame.setParentFrameFromComponent(parent);
            frame.setContent(referencedObjects);
            frame.setSelector(selector);
            frame.pack();
            GUIUtils.toScreenCorner(frame, 8);
            frame.setVisible(true);
            frame.toFront();
        }
        catch (OmeaException ex) {
            Messages.showErrorMessage(ex);
        }
    }

    /**
     * Worker-thread body of showRefereeObjects: it does the full scan, then passes the result or
     * any OmeaException to the event thread. It returns early on cancel, before the null result is
     * used.
     */
    public void doShowRefereeObjects(final Frame parent, final OmeaObjectId object) {
        try {
            final Collection refereeObjects = grabReferees(object, new ArrayList());
            if (abort) return;


            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (refereeObjects.isEmpty()) {
                        Messages.showInfoMessage(parent, Language.getText("objects.relationship.no-referee"));
                        return;
                    }
                    ObjectsListFrame frame = new ObjectsListFrame(
                            context, Language.getText("objects.relationship.referee-list", object.toString()));
                    // parent must be a TornFrame, or this cast throws on the event thread.
                    frame.setParentFrame((TornFrame) parent);
                    frame.setContent(refereeObjects);
                    frame.setSelector(selector);
                    frame.pack();
                    GUIUtils.toScreenCorner(frame, 8);
                    frame.setVisible(true);
                    frame.toFront();
                }
            });

        }
        catch (final OmeaException ex) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    Messages.showErrorMessage(ex);
                }
            });
        }
    }

    public void showRefereeObjects(final Frame parent, final OmeaObjectId object) {
        startMonitoredProcess(parent, new Runnable() {
            public void run() {
                doShowRefereeObjects(parent, object);
            }
        });
    }

    /**
     * Each object becomes a node with its outgoing references; one list is cleared and refilled
     * per object, so repeated references within one object's content reach insertNode as found.
     * Returns null once aborted.
     */
    private ReferenceGraph buildFullReferenceGraph() throws OmeaException {
        // Build a complete reference graph: scan all objects and record
        // the objects each one references.
        final Collection<OmeaObjectId> referencedObjects = new ArrayList<OmeaObjectId>();
        final ReferenceGraph referenceGraph = new ReferenceGraph();
        final QueryResult allObjects = context.select(Queries.all(PalioMetaData.objects()));

        while (true) {
            if (abort) return null;
            if (!allObjects.hasNext()) break;

            final OmeaObjectId object = allObjects.next().getId();
            referencedObjects.clear();

            findObjectReferences(object, referencedObjects);
            referenceGraph.insertNode(object, referencedObjects);
        }

        return referenceGraph;
    }

    /**
     * Breadth-first walk: objectsToScan grows while it is read by index, and scannedObjects skips
     * repeats so that cycles end. If A refers to B and B refers to A, the queue becomes A, B, A,
     * and the third entry is skipped. Only objects reachable from forObject become nodes.
     */
    private ReferenceGraph buildPartialReferenceGraph(final OmeaObjectId forObject) throws OmeaException {
        final ArrayList<OmeaObjectId> objectsToScan = new ArrayList<OmeaObjectId>();
        objectsToScan.add(forObject);

        final HashSet<OmeaObjectId> scannedObjects = new HashSet<OmeaObjectId>();
        final Collection<OmeaObjectId> referencedObjects = new ArrayList<OmeaObjectId>();

        final ReferenceGraph referenceGraph = new ReferenceGraph();

        for (int i = 0; i < objectsToScan.size(); ++i) {
            if (abort) return null;

            final OmeaObjectId object = objectsToScan.get(i);
            if (scannedObjects.contains(object)) continue;

            referencedObjects.clear();

            findObjectReferences(object, referencedObjects);
            referenceGraph.insertNode(object, referencedObjects);

            objectsToScan.addAll(referencedObjects);
            scannedObjects.add(object);
        }

        return referenceGraph;
    }

    /**
     * Window holding a scrollable GraphView over the graph, starting from rootObjects, with one
     * menu built from the view's actions; parent must be a TornFrame.
     */
    private final class ReferenceGraphFrame extends CommonFrame {
        private final GraphView graphView;

        public ReferenceGraphFrame(final Frame parent, final ReferenceGraph referenceGraph,
                                   final Collection<OmeaObjectId> rootObjects) {
            super(Language.getText("objects.graph.frame-title"));
            setParentFrame((TornFrame) parent);

            graphView = new GraphView(ObjectRelationshipTools.this, referenceGraph, rootObjects);
            graphView.setBorder(new EmptyBorder(20, 20, 20, 20));

            setContentPane(new JScrollPane(graphView));
            setJMenuBar(createMenuBar());

            pack();
        }

        private JMenuBar createMenuBar() {
            return GUIUtils.createMenuBar(new Object[]{
                    GUIUtils.createMenu(Language.getText("objects.graph.operations-menu"), graphView.getActions()),
            });
        }
    }

    /** The graph around one object, or with a null object the whole graph from the objects nobody references. */
    private void doShowReferenceGraph(final Frame parent, final OmeaObjectId forObject) {
        try {
            // A null forObject selects the full scan. Either builder returns null when cancelled,
            // and the abort check below catches that.
            final ReferenceGraph referenceGraph = forObject != null ? buildPartialReferenceGraph(forObject) : buildFullReferenceGraph();
            if (abort) return;

            final Collection<OmeaObjectId> rootObjects = new ArrayList<OmeaObjectId>();
            // The view starts at the requested object, or, for a full graph, at each node with an
            // empty referee list.
            if (forObject != null)
                rootObjects.add(forObject);
            else
                for (ReferenceGraph.Node node : referenceGraph.getNodes())
                    if (node.getRefereeObjects().isEmpty()) rootObjects.add(node.getObject());
            // The frame is built on the event thread from the final graph and roots computed on
            // the worker thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    final ReferenceGraphFrame frame = new ReferenceGraphFrame(
                            parent, referenceGraph, rootObjects);
                    GUIUtils.maximize(frame);
                    frame.setVisible(true);
                    frame.toFront();
                }
            });
        }
        catch (final OmeaException ex) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    Messages.showErrorMessage(ex);
                }
            });
        }
    }

    /**
     * Passes null, so every object is read and every unreferenced object becomes a root.
     */
    public void showFullReferenceGraph(final Frame parent) {
        startMonitoredProcess(parent, new Runnable() {
            public void run() {
                doShowReferenceGraph(parent, null);
            }
        });
    }

    /**
     * Only forObject and the objects reachable from it through references are read.
     */
    public void showPartialReferenceGraph(final Frame parent, final OmeaObjectId forObject) {
        startMonitoredProcess(parent, new Runnable() {
            public void run() {
                doShowReferenceGraph(parent, forObject);
            }
        });
    }

    /**
     * abort is cleared before the monitor starts, so an earlier cancel does not end the new run.
     * The overridden stopProcess only sets the flag, and the running scan returns null at its next
     * check.
     */
    private void startMonitoredProcess(final Frame parent, final Runnable process) {
        abort = false;

        final ProcessMonitor monitor = new ProcessMonitor(2000, process) {
            protected void stopProcess(final Thread processThread) {
                abort = true;
            }
        };

        monitor.setWaitDialogTitle(Language.getText("objects.graph.please-wait-title"));
        monitor.setWaitDialogText(Language.getText("objects.graph.please-wait-text"));
        monitor.setWaitDialogParent(parent);
        monitor.setWaitDialogStopButtonText(CommonsLanguage.getText("generics.cancel"));
        monitor.start();
    }

}
