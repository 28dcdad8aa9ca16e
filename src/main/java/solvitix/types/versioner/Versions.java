/*
 * Defines the versioner's "versions" entity type: how a version is presented (folder icon, name,
 * creation timestamp, description hint), the form for creating or editing one, and its selection
 * UI. Versions form a tree through the "parent" reference, and siblings are ordered by creation
 * date. createSelectionPane builds that tree selector and, when an editor is requested, places it
 * in a horizontal split next to a property editor and the environment's file pane, both driven by
 * the same selector. Create and delete actions appear only in writable environments, and the
 * create action obtains its form by invoking createForm(true) reflectively.
 */
package solvitix.types.versioner;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import solvitix.types.palio.PalioEnvironment;
import solvitix.util.DefaultActionLocale;
import solvitix.util.Language;

import palio.application.editors.Editors;
import palio.application.gui.CommonTree;
import palio.application.gui.FormUtils;
import palio.application.gui.GenericSelectionFrame;
import palio.application.gui.SharedBorders;
import palio.application.gui.Swing;
import torn.gui.frame.WindowPopupManager;
import palio.application.util.ActionBuilder;
import palio.application.util.ActionLocale;
import palio.application.util.CommonsLanguage;
import palio.application.util.DataFormats;

import torn.dynamic.Dynamic;
import torn.dynamic.Factory;
import torn.dynamic.MethodInvocation;
import torn.gui.form.Form;
import torn.gui.form.StandardForm;
import torn.gui.frame.WindowPopupProxy;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.models.OmeaModels;
import torn.omea.gui.Comparators;
import torn.omea.gui.ComponentFactory;
import torn.omea.gui.editors.Editor;
import torn.omea.gui.functions.Functions;
import torn.omea.gui.models.ObjectChangesModel;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.models.presentation.MatrixPresentation;
import torn.omea.gui.models.presentation.ObjectPresentation;
import torn.omea.gui.models.trees.ObjectTreeModel;
import torn.omea.gui.models.trees.SetBasedTreeModel;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.selectors.TreeSelector;
import torn.omea.gui.swing.ObjectTransferBorder;
import torn.omea.gui.swing.SwingModels;
import torn.omea.utils.OmeaLogger;

public class Versions extends VersionerType
{
    public Versions (VersionerEnvironment environment)
    {
        super (environment, "versions");
    }


    public AbstractPresentation <OmeaObjectId> createPresentation (boolean visualizer)
    {
        // Title, info and hint are attribute functions evaluated for each object shown in this
        // type's space.
        final MatrixPresentation <OmeaObjectId> presentation = new  MatrixPresentation <OmeaObjectId> (space());
        presentation.setIcon (PalioEnvironment.icon_folder);
        presentation.setTitle (attribute ("name", String.class));
        // The info text is create-date rendered with the short timestamp format.
        presentation.setInfo (Functions.format (attribute ("create-date", Date.class), DataFormats.shortTimestampFormat));
        presentation.setHint (attribute ("description", String.class));
        return presentation;
    }


    /**
     * With creation true the form holds name, description and an invisible parent field; with
     * false it adds the creation date between name and description and ends with a bevel separator
     * instead of the parent field.
     */
    public Form createForm (boolean creation)
    {
        final StandardForm form;
        form = new StandardForm();
        FormUtils.addStringField (form, "name", CommonsLanguage.getText ("generics.name"), true, 50);
        if (!creation)
            form.addSimpleDateField ("create-date", CommonsLanguage.getText ("generics.creation-date"), DataFormats.shortTimestampFormat, 32);
        FormUtils.addTextAreaField (form, "description", CommonsLanguage.getText ("generics.description"), false, 500);
        // Holds a parent value without showing it; "parent" is the same reference the selection
        // tree is built from.
        if (creation)
            form.addInvisibleField ("parent");
        if (!creation)
            form.addBevelSeparator();
        form.getPane().setBorder (SharedBorders.empty4Pixels);
        return form;
    }


    public Selector createSelectionPane (boolean withEditor)
    {
        // Without an editor, the bare tree selector is returned.
        if (!withEditor)
            return createFullTreeSelector();
        final Selector selector = createFullTreeSelector();
        // The left side is the tree; the right side stacks the property editor above the
        // environment's file selection pane, and both are created from this same selector.
        return ComponentFactory.replaceSelectorPane (selector, new JSplitPane (
            JSplitPane.HORIZONTAL_SPLIT,
            selector.getPane(),
            Swing.borderVertical (2,
                createEditor (selector).getPane(),
                environment().files.createSelectionPane (selector).getPane(), null)));
    }


    private TreeSelector createFullTreeSelector ()
    {
        final ObjectPresentation <OmeaObjectId> presentation = cachedPresentationForTree();
        // The tree covers all() objects, nests them by the "parent" reference and sorts children
        // by create-date in natural order.
        final ObjectTreeModel tree = new SetBasedTreeModel <OmeaObjectId> (all(), reference ("parent"), attribute ("create-date", Date.class), Comparators.comparable);
        final CommonTree jTree = new CommonTree (tree, new ObjectChangesModel [] { presentation });
        // The root is hidden while root handles stay visible, so top-level versions form the first
        // visible level and can still be expanded.
        jTree.setShowsRootHandles (true);
        jTree.setRootVisible (false);
        jTree.setCellRenderer (SwingModels.createTreeRenderer (presentation));

		// Combining the two transfer models lets the transfer border and the error display below
		// cover both the tree and the presentation.
		final ObjectTransferModel allTransfers = OmeaModels.compoundTransferModels (new ObjectTransferModel [] { tree, presentation });
        // The header reads differently for a read-only source environment and a writable local
        // one.
        final JLabel header = new JLabel (Language.getText (environment().isReadonly() ? "versions.source.module-title" : "versions.local.module-title"));
        header.setHorizontalAlignment (JLabel.CENTER);

		final JPanel top = Swing.borderHorizontal (2, null, header, Swing.toolBar (false, new Object [] { ActionBuilder.defaultRefreshAction (all()) }));
		// Fixes the header bar's preferred height at 26 pixels.
		top.setPreferredSize (new Dimension (26, 26));

		final TreeSelector selector = new TreeSelector (
		    jTree, Swing.borderVertical (2, top, new ObjectTransferBorder (Swing.scrollable (jTree, 200, 200), allTransfers), null), tree, null);
		OmeaLogger.showTransferErrors (selector.getPane(), allTransfers);
		selector.setAutoSelectionEnabled (false);

		if (!environment().isReadonly())
		{
    		// The factory invokes createForm with TRUE through reflection, which gives the create
    		// action the creation variant of the form.
    		final Factory formFactory = Dynamic.factory (new MethodInvocation (this, "createForm"), new Object [] { Boolean.TRUE });

            final Action deleteAction = ActionBuilder.actionDeleteSelected (selector, environment(), actionLocale());
            final Action createAction = ActionBuilder.actionCreateForm (selector, type(), environment(), formFactory, actionLocale());
            // Create and delete buttons are added to the west side of the header bar, and only
            // when the environment is writable.
            top.add (Swing.toolBar (false, new Object [] { createAction, deleteAction }), BorderLayout.WEST);
		}
		return selector;
    }

    private Editor createEditor (Selector selector)
    {
        // The editor works in the environment's shared local context and has one properties module
        // built from the edit variant of the form.
        final Editor editor = Editors.createDefaultEntityEditor (environment().sharedLocalContext(), selector, Editors.createFormEditorModule (
            CommonsLanguage.getText ("generics.properties"), environment().sharedLocalContext(), createForm (false)));
        // Links the editor to the selector so that it edits the current selection.
        Editors.connectSelectorToEditor (editor, selector);
        return editor;
    }


    /**
     * The factory wraps an editor-less selector in a selection frame; the popup manager decides
     * when that factory is called.
     */
    public final WindowPopupProxy selectionPopupProxy = WindowPopupManager.reuseOneWindow (
    new Factory ()
    {
        public Object createObject ()
        {
            return new GenericSelectionFrame (createSelectionPane (false), lang ("select"));
        }
    });

    private ActionLocale actionLocale = null;

    // Created lazily on first use.
    public ActionLocale actionLocale ()
    {
        if (actionLocale == null)
            actionLocale = new DefaultActionLocale (type());
        return actionLocale;
    }
}
