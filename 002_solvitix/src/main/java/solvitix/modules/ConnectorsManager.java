/*
 * Provides a module for running SQL against named server connectors, each in its own editor tab. A
 * ConnectorSet fetches the connector names and class names on a background thread and fills
 * connectorSet on the Swing event thread. The toolbar button opens a popup list built from that
 * set, and picking an entry adds a console tab. Each console sends the editor text to the session
 * on a MonitoredBackgroundProcess and shows the resulting rows or a success line in that tab's
 * table and status label.
 */
package solvitix.modules;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.StyleContext;

import solvitix.editor.features.SyntaxHighlightingFeature;
import solvitix.main.Module;
import solvitix.project.Session;
import solvitix.util.DefaultActionLocale;
import solvitix.util.DesignerLogger;
import solvitix.util.Language;

import palio.application.gui.CommonTable;
import palio.application.gui.SharedBorders;
import palio.application.gui.Swing;
import palio.application.util.ActionBuilder;
import palio.application.util.DataFormats;
import palio.application.util.Messages;
import palio.application.util.MonitoredBackgroundProcess;
import palio.connectors.SQLQueryResult;

import torn.dynamic.MethodInvocation;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.Tokenizer;
import torn.gui.ExtendedAction;
import torn.gui.GUIUtils;
import torn.gui.PopupList;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.models.OmeaModels;
import torn.omea.gui.Comparators;
import torn.omea.gui.functions.BeanFunction;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.models.lists.SetBasedListModel;
import torn.omea.gui.models.presentation.MatrixPresentation;
import torn.omea.gui.models.sets.ObjectSetModel;
import torn.omea.gui.models.sets.StaticSetModel;
import torn.omea.gui.swing.ObjectTransferBorder;
import torn.omea.gui.swing.SwingModels;
import torn.omea.net.NotificationConsumer;
import torn.omea.utils.BackgroundProcess;
import torn.omea.utils.TraceableThread;
import torn.prefs.Preferences;
import torn.util.Property;
import torn.util.ResourceManager;

public final class ConnectorsManager extends Module implements ChangeListener
{
	/**
	 * Filled only on the event thread by ConnectorSet, and shared by the popup list model and the
	 * ObjectTransferBorder around the new-tab button.
	 */
	private final ObjectSetModel<ConnectorInfo> connectorSet;
	private final JComponent newPaneButton;
	private final JTabbedPane panes;
	/**
	 * Replaced by each createConsole call, so it always refers to the editor of the most recently
	 * opened console; stateChanged acts on that one editor.
	 */
	private JEditorPane editor;
	private JList connectorList;

	public ConnectorsManager(Session session)
	{
		super(session, "CONNECTORS_MANAGER", Language.getText("connectors.module-title"));
		Action newPaneAction = ActionBuilder.action_create(null, new MethodInvocation(this,
				"showPopup"), new DefaultActionLocale("connectors"));
		connectorSet = new ConnectorSet().getConnectors();
		newPaneButton = new ObjectTransferBorder(
				GUIUtils.createToolBarButton(newPaneAction), connectorSet);
		panes = new JTabbedPane();
	}

	@Override
	public Container createContentPane()
	{
		return Swing.borderVertical(8, Swing.borderHorizontal(8, newPaneButton, null, null),
				panes, null);
	}

	@Override
	public void requestFocus()
	{
	}

	/**
	 * Stays null until the first showPopup call builds it, once the connector set is ready.
	 */
	private PopupList popup = null;

	public void hidePopup()
	{
		if (popup != null)
			popup.hide();
	}

	public void showPopup()
	{
		// The location is taken just below the button in screen coordinates. It is recomputed when
		// showPopup calls itself after building the list.
		Point buttonPosition = newPaneButton.getLocationOnScreen();
		Point popupLocation = new Point(buttonPosition.x, buttonPosition.y
				+ newPaneButton.getHeight());
		
		// On the first call the list and popup are built only when the set is ready, and the
		// method then calls itself so that the else branch shows it. Later calls skip building and
		// show nothing while the set is empty.
		if (popup == null)
			OmeaModels.invokeWhenReady(connectorSet, new Runnable()
			{
				public void run()
				{
					MatrixPresentation<ConnectorInfo> presentation = new MatrixPresentation<ConnectorInfo>(
							Spaces.javaClass(ConnectorInfo.class));
					
					presentation.setTitle((ObjectFunctionModel) new BeanFunction(ConnectorInfo.class,
							"getName"));
					presentation.setInfo((ObjectFunctionModel) new BeanFunction(ConnectorInfo.class,
							"getClassName"));
					
					ListCellRenderer renderer = SwingModels.createListRenderer(presentation);
					ObjectListModel<ConnectorInfo> list = new SetBasedListModel(connectorSet,
							presentation.extractTitle(), Comparators.default_ascending);
					
					connectorList = new JList(SwingModels.createList(list, null));
					connectorList.setCellRenderer(renderer);
					connectorList.addMouseListener(new MouseAdapter()
					{
						@Override
						public void mouseReleased(MouseEvent event)
						{
							Object selected = connectorList.getSelectedValue();
							// The contains check opens a tab only when the release point lies
							// inside the list, so dragging out of the popup and releasing
							// elsewhere does nothing.
							if (selected instanceof ConnectorInfo
									&& connectorList.contains(event.getPoint()))
							{
								newTab(((ConnectorInfo) selected).getName());
								hidePopup();
							}
						}
					});
					connectorList.addKeyListener(new KeyAdapter()
					{
						@Override
						public void keyPressed(KeyEvent event)
						{
							int keyCode = event.getKeyCode();
							// Space and Enter act like a click on the selected entry: each opens a
							// tab for it and closes the popup.
							if (keyCode == KeyEvent.VK_SPACE || keyCode == KeyEvent.VK_ENTER)
							{
								Object selected = connectorList.getSelectedValue();
								if (selected instanceof ConnectorInfo)
								{
									newTab(((ConnectorInfo) selected).getName());
									hidePopup();
								}
							}
						}
					});
					
					popup = new PopupList(newPaneButton, connectorList);
					showPopup();
				}
			}, null);
		else
			if (connectorSet.getObjectCount() > 0)
				popup.show(popupLocation);
	}

	private void newTab(String connector)
	{
		// Each call adds a tab, so picking the same connector twice gives two independent consoles
		// with the same title.
		panes.addTab(connector, createConsole(connector));
	}

	public class ConnectorInfo
	{
		private String name;
		private String className;

		public String getName()
		{
			return name;
		}

		public String getClassName()
		{
			return className;
		}

		public ConnectorInfo(String name, String className)
		{
			this.name = name;
			this.className = className;
		}
	}

	/**
	 * Registers itself for "palio.connectors" notifications and reloads the whole connector list
	 * each time a subscription starts.
	 */
	private class ConnectorSet implements NotificationConsumer
	{
		private final StaticSetModel<ConnectorInfo> connectors;

		/**
		 * Read and written only while holding this ConnectorSet's monitor. It is non-null while a
		 * download runs, which stops overlapping fetches.
		 */
		private Thread downloader = null;

		public StaticSetModel<ConnectorInfo> getConnectors()
		{
			return connectors;
		}

		public ConnectorSet()
		{
			connectors = new StaticSetModel<ConnectorInfo>(Spaces.javaClass(ConnectorInfo.class));

			session.registerConsumer("palio.connectors", this);
			// Called once here so the list loads at construction without waiting for a
			// subscription event.
			subscriptionStarted();
		}

		public void subscriptionStarted()
		{
			synchronized (this)
			{
				// A second subscriptionStarted during a running download returns at once instead
				// of starting another thread.
				if (downloader != null)
					return;

				// Posted before the thread starts, so transferStarted reaches the model ahead of
				// the completion or failure posted by the thread.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						connectors.transferStarted();
					}
				});

				downloader = new TraceableThread()
				{
					@Override
					@SuppressWarnings("synthetic-access")
					public void run()
					{
						try
						{
							final Map<String, String> result = session.getConnectors();

							SwingUtilities.invokeLater(new Runnable()
							{
								public void run()
								{
									// Clearing first makes each completed download replace the
									// earlier list rather than add to it. Keys come from a Map, so
									// names never repeat.
									connectors.setEmptyContent();

									for (Map.Entry<String, String> entry : result.entrySet())
										connectors.addObject(new ConnectorInfo(entry.getKey(),
												entry.getValue()));

									connectors.transferCompleted();
								}
							});
						}
						catch (final OmeaException e)
						{
							SwingUtilities.invokeLater(new Runnable()
							{
								public void run()
								{
									// The error is recorded before transferFailed so the model
									// holds its cause when it enters the failed state.
									connectors.transferError(e);
									connectors.transferFailed();
								}
							});
						}
						catch (final Throwable ex)
						{
							DesignerLogger
									.feedbackNotify(
											"Error while invoking asynchronous fetching of connectors meta data",
											ex);
						}

						// Cleared after the result has been posted, so the next
						// subscriptionStarted can start a fresh download.
						synchronized (ConnectorSet.this)
						{
							downloader = null;
						}
					}
				};
				downloader.start();
			}
		}

		public void subscriptionStoped()
		{
		}

		public void consumeNotification(Object message)
		{
			// fakultatywnie
		}
	}

	/**
	 * Static, so every instance of this module reads the same global syntax and text appearance
	 * nodes.
	 */
	private static final Preferences syntaxPreferences = Preferences.getGlobalInstance().node(
			"/gui/editor/text-appeareance/syntax");
	private static final Preferences textPreferences = Preferences.getGlobalInstance().node(
			"/gui/editor/text-appeareance");

	private StyleContext styleContext;
	private Tokenizer sqlTokenizer;

	/**
	 * Fetches the SQL tokenizer again and sets it on the current editor's document, so
	 * highlighting picks up the new tokenizer without rebuilding the console.
	 */
	public void stateChanged(ChangeEvent e)
	{
		sqlTokenizer = SyntaxHighlightingFeature.getSqlTokenizer();
		((SyntaxDocument) editor.getDocument()).setTokenizer(sqlTokenizer);
	}

	/**
	 * One field for the whole module, shared by all console tabs: running a query in any tab
	 * cancels the query still running from any other tab.
	 */
	private BackgroundProcess executeQuery = null;

	private Component createConsole(final String connector)
	{

		// Style context and tokenizer are created lazily on the first console and reused for later
		// ones; the style context is created with the module's disposables.
		if (styleContext == null)
			styleContext = SyntaxHighlightingFeature.createStyleContext(syntaxPreferences,
					textPreferences, disposables);

		if (sqlTokenizer == null)
			sqlTokenizer = SyntaxHighlightingFeature.getSqlTokenizer();

		final Document doc = new SyntaxDocument(styleContext, sqlTokenizer);

		editor = new JEditorPane();
		editor.setEditorKit(SyntaxHighlightingFeature.createEditorKit());
		editor.setDocument(doc);

		final JTable table = new CommonTable(null);
		final JLabel status = new JLabel();

		Action action_executeQuery = new ExtendedAction(Language.getText("connectors.execute-query"),
				new Property(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,
						KeyEvent.CTRL_MASK)), new Property(Action.SHORT_DESCRIPTION, Language
						.getText("connectors.execute-query-description")), new Property(
						Action.SMALL_ICON, ResourceManager.getIcon("small/search-in-database.png")))
		{
			public void actionPerformed(ActionEvent e)
			{
				if (executeQuery != null)
					executeQuery.cancel();

				executeQuery = null;
				final String query;

				try
				{
					// Trimming removes leading whitespace, so "  select 1" still counts as a
					// select in the test below.
					query = doc.getText(0, doc.getLength()).trim();
				}
				catch (BadLocationException e1)
				{
					return;
				}

				// Progress is shown over the panes component, that is over the whole tab area
				// rather than one tab.
				executeQuery = new MonitoredBackgroundProcess("SQL query execution", false, panes,
						Language.getText("connectors.execute-query-progress"))
				{
					public void performProcess() throws CanceledException
					{
						try
						{
							final String resultStatus;
							final TableModel resultModel;

							// A case-insensitive match on the first six characters chooses the
							// path: "SELECT * FROM t" returns rows, while "update t set a=1" goes
							// to schemaExecute and leaves an empty table.
							if (query.length() >= 6 && query.regionMatches(true, 0, "select", 0, 6))
							{
								final SQLQueryResult result = session.executeSQLquery(connector,
										query, 1L, 100);

								// Checked after the blocking call, so a result that arrives after
								// cancel is dropped instead of replacing the table.
								if (isCanceled())
									throw new CanceledException();

								// Status reads as the current time, a dash and the row text,
								// filled with the rows received and result.allCount.
								resultStatus = DataFormats.timeFormat.format(new Date())
										+ " - "
										+ Language.getText("connectors.rows-read", String
												.valueOf(result.data.size()), String
												.valueOf(result.allCount));

								// The table model reads straight from the query result, with one
								// row per entry in result.data and one column per name in
								// result.columnNames.
								resultModel = new AbstractTableModel()
								{
									public int getRowCount()
									{
										return result.data.size();
									}

									public int getColumnCount()
									{
										return result.columnNames.length;
									}

									public Object getValueAt(int rowIndex, int columnIndex)
									{
										return result.data.get(rowIndex)[columnIndex];
									}

									@Override
									public String getColumnName(int column)
									{
										return result.columnNames[column];
									}

									@Override
									public Class<?> getColumnClass(int columnIndex)
									{
										try
										{
											// Column types arrive as class names; an unknown name
											// falls back to Object, so the table still shows the
											// value.
											return Class.forName(result.columnTypes[columnIndex]);
										}
										catch (ClassNotFoundException e1)
										{
											e1.printStackTrace();
											return Object.class;
										}
									}
								};
							}
							else
							{
								session.schemaExecute(query, connector);

								if (isCanceled())
									throw new CanceledException();

								resultStatus = DataFormats.timeFormat.format(new Date())
										+ " - "
										+ Language.getText("connectors.operation-successful");

								resultModel = new DefaultTableModel();
							}

							// Status and table are updated together inside one Runnable passed to
							// executeGUI_ifNotCancelled, which is given the same
							// cancelled/not-cancelled condition that guards the success path.
							executeGUI_ifNotCancelled(new Runnable()
							{
								public void run()
								{
									status.setText(resultStatus);
									table.setModel(resultModel);
								}
							});
						}
						catch (OmeaException e1)
						{
							// A failure that arrives after cancel is reported as a cancellation,
							// not as an error dialog.
							if (isCanceled())
								throw new CanceledException();
							Messages.showErrorMessage(Language
									.getText("connectors.execute-query-failed"), e1);
						}
					}
				};

				executeQuery.start();
			}
		};

		Object[] actions = { action_executeQuery };

		Component top = Swing.toolBar(false, actions);

		// The query editor sits above the result table in a vertical split, each one scrollable.
		Component center = Swing.splitVertical(Swing.scrollable(editor, 600, 400), Swing.scrollable(
				table, 600, 600));

		return Swing.border(Swing.borderVertical(8, top, center, status), SharedBorders.empty8Pixels);
	}
}
