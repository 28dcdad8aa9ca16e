/*
 * Shows a form dialog listing one object's history entries as a table, newest first. A checkbox
 * switches the table between every entry and only the entries that carry a revision number. Both
 * views are filtered set models over the history map's key set, and a redirected model exposes
 * whichever one is active to the table and the selector. Right-clicking offers a comparison that
 * depends on how many rows are selected. compare then closes this dialog and opens a diff of the
 * archived states, or of one archived state against the local object. The history map is shared
 * state: the revision filter and every column function read their values from its entries.
 */
package solvitix.navigator.actions;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Point;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

import solvitix.editor.ObjectContentEditor;
import solvitix.editor.compare.FileComparisonPane;
import solvitix.editor.compare.FileHistoryAccess;
import solvitix.gui.FormsPane;
import solvitix.util.Language;

import palio.application.gui.CommonTable;
import palio.application.util.GUICreator;
import palio.application.util.Messages;

import torn.dynamic.MethodInvocation;
import torn.editor.context.StorageException;
import torn.gui.GenericAction;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.models.DefaultColumnModel;
import torn.omea.gui.Comparators;
import torn.omea.gui.functions.StaticFunction;
import torn.omea.gui.functions.ThisFunction;
import torn.omea.gui.models.ObjectColumnModel;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.models.lists.SetBasedListModel;
import torn.omea.gui.models.sets.FilteredSetModel;
import torn.omea.gui.models.sets.ObjectSetModel;
import torn.omea.gui.models.sets.RedirectedSetModel;
import torn.omea.gui.models.sets.WrappedSetModel;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.selectors.SelectorPopupHandler;
import torn.omea.gui.selectors.TableSelector;
import torn.omea.gui.swing.SwingModels;

public class ShowObjectHistoryFrame extends FormsPane
{
	private final ObjectContentEditor		contentEditor;
	private final OmeaObjectId				object;
	// storage for full information on history (Date, entry with index 2: user,
	// 3: archiving revision, 4: commit comment)
	private final Map<Date, Object[]>	objectHistory;
	/**
	 * Wraps the history map's key set, so it holds exactly the dates passed in.
	 */
	private final ObjectSetModel<Date>		fullHistory;
	/**
	 * Subset of fullHistory whose entries have a non-null revision at index 3.
	 */
	private final ObjectSetModel<Date>		revisionsOnlyHistory;

	/**
	 * Both the table's list model and the selector read through this redirection, so
	 * updateVisibleHistory can switch the rows shown without rebuilding the table.
	 */
	private final RedirectedSetModel<Date>	visibleHistory		= new RedirectedSetModel(
																Spaces.javaClass(Date.class));
	private final JCheckBox					showAllHistoryCheckBox;
	private final TableSelector<Date>		selector;
	/**
	 * Used only by the date column, so it always runs on the Swing thread that renders the table.
	 */
	private final SimpleDateFormat			formatter			= new SimpleDateFormat("yyyy-MM-dd, HH:mm:ss");

	/**
	 * Shows object history in an option pane to enable user choise
	 *
	 * @param contentEditor
	 *            content editor
	 * @param object
	 *            object whose history is shown
	 * @param objectHistory
	 *            history entries keyed by date
	 * @throws OmeaException
	 *             if omea exception occurs
	 */
	public ShowObjectHistoryFrame(ObjectContentEditor contentEditor, OmeaObjectId object, 
		Map<Date, Object[]> objectHistory) throws OmeaException
	{
		super(Language.getText("versioning.compare-with-version-history"));
		this.contentEditor = contentEditor;
		this.object = object;
		this.objectHistory = objectHistory;

		fullHistory = new WrappedSetModel<Date>(Spaces.javaClass(Date.class), objectHistory.keySet());
		// A date with no entry in the map, or whose entry has a null revision, is rejected.
		revisionsOnlyHistory = new FilteredSetModel<Date>(Spaces.javaClass(Date.class), fullHistory)
		{
			@Override
			protected boolean isAccepted(Date object)
			{
				Object[] historyEntry = objectHistory.get(object);
				return historyEntry != null && historyEntry[3] != null;
			}
		};
		// The action refers to updateVisibleHistory by its name as a string, so that method's name
		// and this string must stay in step.
		showAllHistoryCheckBox = new JCheckBox(new GenericAction("Wyświetl automatyczne archiwizacje", new MethodInvocation(
				this, "updateVisibleHistory")));

		// When no entry has a revision, the filtered view would be empty, so the checkbox starts
		// selected and every entry is shown.
		if (revisionsOnlyHistory.getObjectCount() == 0)
		{
			showAllHistoryCheckBox.setSelected(true);
		}
		// Calling setSelected does not fire the checkbox's action, so the model is set explicitly.
		// This must also happen before historyList is built over visibleHistory.
		updateVisibleHistory();

		ObjectFunctionModel<Date, Date> dateFunction = new ThisFunction<Date>(Spaces.javaClass(Date.class));

		// Rows are ordered by the date itself, in descending order, so the newest entry is at the
		// top.
		ObjectListModel<Date> historyList = new SetBasedListModel<Date>(visibleHistory, dateFunction,
				Comparators.default_descending);

		JTable jTable = new CommonTable(SwingModels.createTable(historyList, createColumnModel(dateFunction)));
		// The 550 by 200 scroll pane holding the table becomes the selector's pane, which
		// defineLayout places in the form.
		selector = new TableSelector<Date>(jTable, createScrollPane(jTable, 550, 200), historyList, visibleHistory);

		selector.setMultipleSelectionEnabled(true);
		// Nothing is preselected, so the popup's selection count reflects only what the user
		// picked.
		selector.setAutoSelectionEnabled(false);
		selector.setPopupHandler(createComparisonPopupHandler());
	}

	public void updateVisibleHistory()
	{
		visibleHistory.setModel(showAllHistoryCheckBox.isSelected() ? fullHistory : revisionsOnlyHistory);
	}

	/**
	 * Both menus are built on first use and then reused, and both items invoke compare by name.
	 * One selected row gives the compare-with-local menu, two give the compare-two-versions menu,
	 * and any other count returns null, so no menu appears.
	 */
	public SelectorPopupHandler<Date> createComparisonPopupHandler()
	{
		return new SelectorPopupHandler<Date>()
		{
			private JPopupMenu	compareWithLocal		= null;
			private JPopupMenu	compareWithRevision	= null;

			@Override
			public JPopupMenu createMenuForObject(Date object, Selector selector, Point location)
			{
				if (compareWithLocal == null || compareWithRevision == null)
				{
					final MethodInvocation invocation = new MethodInvocation(ShowObjectHistoryFrame.this, "compare");

					compareWithLocal = new JPopupMenu();
					compareWithLocal.add(GUICreator.createMenuItem(new GenericAction(Language
							.getText("versioning.compare-with-local-version"), invocation)));

					compareWithRevision = new JPopupMenu();
					compareWithRevision.add(GUICreator.createMenuItem(new GenericAction(Language
							.getText("versioning.compare-selected-version"), invocation)));
				}
				return (selector.getSelectedItemCount() == 1 ? compareWithLocal : (selector.getSelectedItemCount() == 2 ? compareWithRevision
						: null));
			}
		};
	}

	/**
	 * The history dialog is closed first. The first date taken from the selection set becomes the
	 * left side of the comparison, and a second date, if present, becomes the right side. With
	 * only one date, the right side is the live object, labelled "Local". Both archived states are
	 * loaded through the editor's session.
	 */
	public void compare()
	{
		disposeWindow();

		try
		{
			FileComparisonPane comparison;
			Set<Date> selectedDates = selector.getSelectedItems();
			Iterator<Date> dateIterator = selectedDates.iterator();
			Date firstDate = dateIterator.next();
			// The popup allows compare only with one or two rows selected, so at most two dates
			// are read.
			Date secondDate = dateIterator.hasNext() ? dateIterator.next() : null;

			if (secondDate != null)
			{
				comparison = new FileComparisonPane(contentEditor, firstDate.toString(), FileHistoryAccess
						.getArchivedState(contentEditor.getSession(), object, firstDate), secondDate.toString(),
						FileHistoryAccess.getArchivedState(contentEditor.getSession(), object, secondDate));
			} else
			{
				comparison = new FileComparisonPane(contentEditor, firstDate.toString(), FileHistoryAccess
						.getArchivedState(contentEditor.getSession(), object, firstDate), "Local", object);
			}

			// Identical documents produce a message instead of an empty diff.
			if (comparison.areDocumentsIdentical())
			{
				Messages.showInfoMessage(contentEditor, Language.getText("versioning.comparing-document-identical"));
			} else
			{
				comparison.showAsDialog(contentEditor, Dialog.ModalityType.DOCUMENT_MODAL, FULL_SCREEN);
				comparison.dispose();
			}
		} catch (OmeaException e)
		{
			Messages.showErrorMessage(e);
		} catch (StorageException e)
		{
			Messages.showErrorMessage(e);
		}
	}

	/**
	 * The form gathers no input. All of its work is done by compare, which is reached from the
	 * table popup.
	 */
	@Override
	public boolean executeAction()
	{
		return true;
	}

	@Override
	public Object validateFields()
	{
		return null;
	}

	public boolean isEditable()
	{
		return true;
	}

	/**
	 * Each component spans all five layout columns, giving three full-width rows: the checkbox,
	 * the hint and the table.
	 */
	@Override
	public DefaultFormBuilder defineLayout()
	{
		DefaultFormBuilder formBuilder = new DefaultFormBuilder(new FormLayout(
				"left:p, 8dlu, 100dlu:grow, 10dlu, p", ""));

		formBuilder.append(showAllHistoryCheckBox, 5);
		formBuilder.nextLine();

		formBuilder.append(hintLabel(Language.getText("versioning.choose-one-version"), false), 5);
		formBuilder.nextLine();

		// Only the table's row grows, so extra height when resizing goes to the history list.
		formBuilder.appendRow("fill:default:grow");
		formBuilder.append(selector.getPane(), 5);
		formBuilder.nextLine();

		return formBuilder;
	}

	/**
	 * Builds four read-only columns keyed by date: revision from index 3, the formatted date, the
	 * user from index 2 and the comment from index 4. Each value is looked up in objectHistory on
	 * every render.
	 */
	private ObjectColumnModel<Date> createColumnModel(ObjectFunctionModel<Date, Date> dateFunction)
	{
		StaticFunction<Date, String> userFunction = new StaticFunction<Date, String>(Spaces.javaClass(String.class))
		{
			@Override
			public String getResult(Date object)
			{
				return (String) objectHistory.get(object)[2];
			}

			public boolean isEditable()
			{
				return false;
			}
		};
		StaticFunction<Date, String> commentFunction = new StaticFunction<Date, String>(Spaces.javaClass(String.class))
		{
			@Override
			public String getResult(Date object)
			{
				return (String) objectHistory.get(object)[4];
			}

			public boolean isEditable()
			{
				return false;
			}
		};
		StaticFunction<Date, String> returnDateFunction = new StaticFunction<Date, String>(Spaces.javaClass(String.class))
		{
			@Override
			public String getResult(Date object)
			{
				return formatter.format(object);
			}

			public boolean isEditable()
			{
				return false;
			}
		};
		StaticFunction<Date, Long> revisionFunction = new StaticFunction<Date, Long>(Spaces.javaClass(Long.class))
		{
			@Override
			public Long getResult(Date object)
			{
				return (Long) objectHistory.get(object)[3];
			}

			public boolean isEditable()
			{
				return false;
			}
		};

		DefaultColumnModel<Date> content = new DefaultColumnModel<Date>(Spaces.javaClass(Date.class));
		content.add(Language.getText("versioning.commit-objects-revision"), 20, 100, 100, revisionFunction, Long.class);
		content.add(Language.getText("versioning.commit-objects-modification-date"), 20, 220, 220, returnDateFunction, String.class);
		content.add(Language.getText("versioning.commit-objects-pearson"), 40, 150, 200, userFunction, String.class);
		content.add(Language.getText("versioning.commit-objects-comment"), 20, 600, -1, commentFunction, String.class);
		return content;
	}

	/**
	 * Returns the dates currently selected in the table.
	 */
	public Set<Date> selectedDates()
	{
		return selector.getSelectedItems();
	}
}
