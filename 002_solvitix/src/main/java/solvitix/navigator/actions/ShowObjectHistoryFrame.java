/*
 * A form pane that shows an object's archived states in a table, one row per date key of the
 * history map passed in, and lets the user compare one or two of them. The constructor wraps the
 * map's keys in a full set model and in a filtered set keeping only entries with a revision value
 * at index 3. A redirected set model, switched by the checkbox, feeds a date-sorted list and
 * table. Both popup menu items call compare(), which closes this pane and opens a
 * FileComparisonPane on archived states loaded through FileHistoryAccess. The same history map is
 * read by the filter and by every column function.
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
import palio.application.util.Messages;

import torn.dynamic.MethodInvocation;
import torn.editor.context.StorageException;
import torn.gui.GUIUtils;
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
    private final ObjectContentEditor contentEditor;
    private final OmeaObjectId object;
    /**
     * Keyed by archive date; in each value array index 2 is a String, index 3 a Long revision or
     * null, and index 4 a comment String. Every visible date must be a key here, since the column
     * functions index the value without a null check.
     */
    private final Map<Date, Object[]> objectHistory;
    private final ObjectSetModel<Date> fullHistory, revisionsOnlyHistory;
    /**
     * The one set the table observes; redirecting it in updateVisibleHistory changes the rows
     * without rebuilding the list model or the table.
     */
    private final RedirectedSetModel<Date> visibleHistory;
    private final JCheckBox showAllHistoryCheckBox;
    private final TableSelector<Date> selector;
    
    /**
     * Pattern gives year-month-day, then 24-hour time with seconds, for the date column.
     */
    private final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd, HH:mm:ss");
    
    public ShowObjectHistoryFrame(ObjectContentEditor contentEditor, OmeaObjectId object, Map<Date, Object[]> objectHistory) throws OmeaException
    {
        super(Language.getText("versioning.compare-with-version-history"));
        
        // Built before the checkbox and before updateVisibleHistory runs below, so the redirect
        // has a target model.
        visibleHistory = new RedirectedSetModel<Date>(Spaces.javaClass(Date.class));
        this.contentEditor = contentEditor;
        this.object = object;
        this.objectHistory = objectHistory;     
        
        // all history
        this.fullHistory = new WrappedSetModel<Date>(Spaces.javaClass(Date.class), objectHistory.keySet());  
        // only revisions
        this.revisionsOnlyHistory = 
                new FilteredSetModel<Date>(Spaces.javaClass(Date.class), fullHistory)
                {
                    // A date passes only if its entry exists and has a non-null revision at index
                    // 3; entries with null there show only while the checkbox is selected.
                    protected boolean isAccepted(Date object)
                    {
                        Object[] historyEntry = objectHistory.get(object);
                        return historyEntry != null && historyEntry[3] != null;
                    }
                };
        
        // The toggle calls updateVisibleHistory looked up by the string name, so renaming that
        // method breaks the checkbox.
        showAllHistoryCheckBox = new JCheckBox(
                new GenericAction("Wyświetl automatyczne archiwizacje", 
                    new MethodInvocation(this, "updateVisibleHistory")));
        // No revisions available -> show the whole history
        if(revisionsOnlyHistory.getObjectCount() == 0)
            showAllHistoryCheckBox.setSelected(true);
        // Applies the initial checkbox state, e.g. three entries all lacking index 3 make
        // revisionsOnlyHistory empty, so the checkbox was selected above and all three rows show
        // instead of none.
        updateVisibleHistory();

        ObjectFunctionModel<Date, Date> dateFunction = new ThisFunction<Date>(Spaces.javaClass(Date.class));        
        // The identity function makes the date its own sort key, and the descending comparator
        // puts the newest date in the first row.
        ObjectListModel<Date> historyList = new SetBasedListModel<Date>(visibleHistory, dateFunction, Comparators.default_descending);
        
        JTable jTable = new CommonTable(SwingModels.createTable(historyList, createColumnModel(dateFunction)));
        // The selector reads its selection from visibleHistory, so selected items are dates.
        selector = new TableSelector<Date>(jTable, createScrollPane(jTable, 550, 200), historyList, visibleHistory);        
        selector.setMultipleSelectionEnabled(true);
        selector.setAutoSelectionEnabled(false);        
        selector.setPopupHandler(createComparisonPopupHandler());
    }
    
    /**
     * Runs once from the constructor and again on each checkbox toggle.
     */
    public void updateVisibleHistory()
    {
        visibleHistory.setModel(showAllHistoryCheckBox.isSelected() 
                ? fullHistory : revisionsOnlyHistory);
    }
    
    /**
     * Both menus are built on the first request and reused; their items share one invocation of
     * compare, which reads the selection itself rather than the clicked row.
     */
    public SelectorPopupHandler<Date> createComparisonPopupHandler()
    {
        return new SelectorPopupHandler<Date>()
        {
            private JPopupMenu compareWithLocal = null;
            private JPopupMenu compareWithRevision = null;

            public JPopupMenu createMenuForObject(Date object, Selector selector, Point location)
            {
                if(compareWithLocal == null || compareWithRevision == null)
                {
                    MethodInvocation invocation = new MethodInvocation(ShowObjectHistoryFrame.this, "compare");
                    
                    compareWithLocal = new JPopupMenu();
                    compareWithLocal.add(GUIUtils.createMenuItem(
                            new GenericAction(Language.getText("versioning.compare-with-local-version"), invocation)));
                    
                    compareWithRevision = new JPopupMenu();
                    compareWithRevision.add(GUIUtils.createMenuItem(
                            new GenericAction(Language.getText("versioning.compare-selected-version"), invocation)));
                }

                // One selected row offers comparison with the local version, two offer comparing
                // the selected versions, and zero or three or more return null.
                return selector.getSelectedItemCount() == 1 ? compareWithLocal : 
                        (selector.getSelectedItemCount() == 2 ? compareWithRevision : null);
            }
        };
    }

    /**
     * Closes this pane, then takes the first selected date and a second one if present. With two
     * dates both archived states are compared; with one, the archived state is compared with the
     * current local object. Identical documents only show an info message.
     */
    public void compare()
    {
        disposeWindow();
        
        try
        {
            Set<Date> selectedDates = selector.getSelectedItems();
            Iterator<Date> dateIterator = selectedDates.iterator();
            
            // The iteration order of the selected set decides which date becomes the left side of
            // the comparison.
            Date firstDate = dateIterator.next(), secondDate = dateIterator.hasNext() ? dateIterator.next() : null;
            
            FileComparisonPane comparison;
            
            if(secondDate != null)
            {
                comparison = new FileComparisonPane(contentEditor, firstDate.toString(), 
                        FileHistoryAccess.getArchivedState(
                        contentEditor.getSession(), object, firstDate), secondDate.toString(), 
                        FileHistoryAccess.getArchivedState(contentEditor.getSession(), object, secondDate));
            }
            else
            {
                comparison = new FileComparisonPane(contentEditor, firstDate.toString(), 
                        FileHistoryAccess.getArchivedState(
                        contentEditor.getSession(), object, firstDate), "Local", object);     
            }
            
            if(comparison.areDocumentsIdentical())
                Messages.showInfoMessage(contentEditor, Language.getText("versioning.comparing-document-identical"));
            else
            {
                comparison.showAsDialog(contentEditor, Dialog.ModalityType.DOCUMENT_MODAL, FULL_SCREEN);
                // Released once the dialog closes.
                comparison.dispose();
            }
        }
        catch (OmeaException e)
        {
            // Failures to load an archived state, or to build the comparison, show as error
            // messages.
            Messages.showErrorMessage(e);
        }
        catch (StorageException e)
        {
            Messages.showErrorMessage(e);
        }
    }
    
    /**
     * Nothing is saved from this pane, so confirming always succeeds.
     */
    public boolean executeAction()
    {
        return true;
    }
    
    public boolean validateFields()
    {
        return true;
    }
    
    public boolean isEditable()
    {
        return true;
    }

    /**
     * Five-column layout; each component spans all five columns.
     */
    public DefaultFormBuilder defineLayout()
    {
        DefaultFormBuilder formBuilder = new DefaultFormBuilder(new FormLayout(
                "left:p, 8dlu, 100dlu:grow, 10dlu, p", ""));
        
        formBuilder.append(showAllHistoryCheckBox, 5);
        formBuilder.nextLine();
        formBuilder.append(hintLabel(Language.getText("versioning.choose-one-version"), false), 5);
        formBuilder.nextLine();
        // Added before the table so its row takes the extra vertical space.
        formBuilder.appendRow("fill:default:grow");
        formBuilder.append(selector.getPane_2(), 5);
        formBuilder.nextLine();
        
        return formBuilder;
    }
            
    /**
     * Builds four read-only columns in this order: revision, formatted date, the index 2 string
     * and the comment. Each is computed from the row's date key.
     */
    private ObjectColumnModel<Date> createColumnModel(ObjectFunctionModel<Date, Date> dateFunction)
    {
        StaticFunction<Date, String> userFunction = new StaticFunction<Date, String>(Spaces.javaClass(String.class))
        {
            public String getResult(Date object)
            {
                return (String)objectHistory.get(object)[2];
            }
            
            public boolean isEditable()
            {
                return false;
            }
        };
        
        StaticFunction<Date, String> commentFunction = new StaticFunction<Date, String>(Spaces.javaClass(String.class))
        {
            public String getResult(Date object)
            {
                return (String)objectHistory.get(object)[4];
            }

            public boolean isEditable()
            {
                return false;
            }
        };
        
        StaticFunction<Date, String> returnDateFunction = new StaticFunction<Date, String>(Spaces.javaClass(String.class))
        {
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
            public Long getResult(Date object)
            {
                // Gives null for dates whose entry has no revision at index 3.
                return (Long)objectHistory.get(object)[3];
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
    
    public Set<Date> selectedDates()
    {
        return selector.getSelectedItems();
    }
}
