/*
 * Provides a module that shows a toolbar button and a set of tabs, each tab holding an SQL console
 * bound to one connector. A ConnectorSet registers with the session and downloads the connector
 * list on a background thread, filling connectorSet on the Event Dispatch Thread. showPopup waits
 * until that set is ready, builds a sorted popup list over it, and choosing an entry calls newTab,
 * which builds a console through createConsole. Each console runs its editor text as a background
 * process: text starting with "select" is run through executeSQLQuery and shown in the table, and
 * any other text goes to schemaExecute. Tabs are closed by middle-click or through a popup menu on
 * the tab titles.
 */
package solvitix.modules;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.StyleContext;

import solvitix.editor.TokenizerFactory;
import solvitix.editor.features.SyntaxHighlightingFeature;
import solvitix.gui.actions.PreferencedGenericAction;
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
import palio.application.util.GUICreator;
import palio.application.util.Messages;
import palio.application.util.MonitoredBackgroundProcess;
import palio.connectors.SQLQueryResult;

import torn.dynamic.MethodInvocation;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.Tokenizer;
import torn.gui.ExtendedAction;
import torn.gui.PopupList;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.models.OmeaModels;
import torn.omea.gui.Comparators;
import torn.omea.gui.functions.BeanFunction;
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

/**
 * Modul umoznujuci vytvorenie a spravu novej Konzole
 */
public final class ConnectorsManager extends Module implements ChangeListener {

	/**
	 * Set model filled by ConnectorSet's downloader; the popup list is built over it and showPopup
	 * waits for it to be ready.
	 */
	private final ObjectSetModel<ConnectorInfo> connectorSet;
	private final JComponent newPaneButton;
	private final JTabbedPane panes;
	private final Action closeTabAction;
	private final Action closeAllButThisAction;
	private final Action closeAllTabs;

	public ConnectorsManager(Session session) {
		super(session, "CONNECTORS_MANAGER", Language.getText("connectors.module-title"));
		Action newPaneAction = ActionBuilder.actionCreate(null, new MethodInvocation(this, "showPopup"),
				new DefaultActionLocale("connectors"));
		this.connectorSet = new ConnectorSet().getConnectors();
		// The button runs showPopup through the MethodInvocation, and it is wrapped in a border
		// component that is also given connectorSet.
		this.newPaneButton = new ObjectTransferBorder(GUICreator.createToolBarButton(newPaneAction), connectorSet);
		this.panes = new JTabbedPane();

		// The three tab actions call closeTab, closeAllButThis and closeAllTabs by name through
		// MethodInvocation, so renaming those public methods would break the actions.
		closeTabAction = new PreferencedGenericAction("features.closeTab", panes, new MethodInvocation(this, "closeTab"));
		closeAllButThisAction = new PreferencedGenericAction("object-tabs.close-all-but-this",
				panes, new MethodInvocation(this, "closeAllButThis"));
		closeAllTabs = new PreferencedGenericAction("object-tabs.close-all-tabs",
				panes, new MethodInvocation(this, "closeAllTabs"));

		panes.addMouseListener(new java.awt.event.MouseListener() {

			public void mouseClicked(MouseEvent e) {
				// A middle-click counts only when it lands on a tab title; closeTab then removes
				// the selected tab, which is not necessarily the one under the cursor.
				if (e.getButton() == MouseEvent.BUTTON2 && panes.indexAtLocation(e.getX(), e.getY()) != -1)
					closeTab();

			}

			public void mouseEntered(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}

			public void mousePressed(MouseEvent e) {
				// The popup trigger is reported on press on some platforms and on release on
				// others, so both events go through the same check.
				mouseReleased(e);
			}

			public void mouseReleased(MouseEvent e) {
				if (!e.isPopupTrigger())
					return;
				// A right-click away from any tab title gives index -1 and shows no menu.
				if (panes.indexAtLocation(e.getX(), e.getY()) == -1)
					return;
				JPopupMenu closeMenu = GUICreator.createPopupMenu(new Object[] { closeTabAction, closeAllButThisAction,
						closeAllTabs });
				closeMenu.show(panes, e.getX(), e.getY());
			}

		});
	}

	public Container createContentPane() {
		return Swing.borderVertical(8, Swing.borderHorizontal(8, newPaneButton, null, null), panes,
				null);
	}

	/**
	 * Uzavretie panelu, na ktorom je focus
	 */
	public void closeTab() {
		// getSelectedIndex returns -1 when there are no tabs, and the range check then skips the
		// removal.
		int tabToBeClosed = panes.getSelectedIndex();
		if (tabToBeClosed > -1 && tabToBeClosed < panes.getTabCount()) {
			panes.removeTabAt(tabToBeClosed);
		}
	}

	/**
	 * Uzavretie vsetkych otvorenych tabov , vyuce tento, na ktorom je focus.
	 */
	public void closeAllButThis() {
		int tabToBeRescued = panes.getSelectedIndex();
		if (tabToBeRescued > -1 && tabToBeRescued < panes.getTabCount()) {
			// Components are collected first and removed afterwards, because removing inside the
			// index loop would shift later tabs down and skip them. For example, with tabs 0, 1
			// and 2 and tab 1 selected, the components at 0 and 2 are collected, and only tab 1
			// remains.
			List<Component> toDelete = new ArrayList<Component>();
			for (int i = 0; i < panes.getTabCount(); i++) {
				if (i == tabToBeRescued) {
					// jedine tento ma zostat
				} else {
					toDelete.add(panes.getComponentAt(i));
				}
			}
			for (Component component : toDelete) {
				panes.remove(component);
			}
		}
	}

	/**
	 * Uzavretie vsetkych panelov (zatvori vsetko)
	 */
	public void closeAllTabs() {
		panes.removeAll();
	}

	public void requestFocusInWindow() {

	}

	/**
	 * Holds a connector name and a class name. The name becomes the tab title and is passed to the
	 * session as the connector; the class name is shown as the info line in the popup.
	 */
	public class ConnectorInfo {

		private String name;
		private String className;

		public String getName() {
			return name;
		}

		public String getClassName() {
			return className;
		}

		public ConnectorInfo(String name, String className) {
			this.name = name;
			this.className = className;
		}

	}

	private class ConnectorSet implements NotificationConsumer {

		// Objekt, ktory obsahuje available-data-connectors data
		private final StaticSetModel<ConnectorInfo> connectors;

		/**
		 * Non-null while a fetch is running. It is read and written only under this object's
		 * monitor, so at most one fetch runs at a time.
		 */
		private Thread downloader = null;

		public StaticSetModel<ConnectorInfo> getConnectors() {
			return connectors;
		}

		public ConnectorSet() {
			this.connectors = new StaticSetModel<ConnectorInfo>(Spaces.javaClass(ConnectorInfo.class));
			// After registering as a consumer of "palio.connectors", the constructor calls
			// subscriptionStarted directly so that the first fetch starts at once.
			ConnectorsManager.this.session.registerConsumer("palio.connectors", this);
			this.subscriptionStarted();
		}

		public void subscriptionStarted() {
			// create one-thread downloader
			synchronized (this) {
				if (downloader != null)
					return;
				// transferStarted is posted to the Event Dispatch Thread, where all later changes
				// to the model are also made.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						connectors.transferStarted();
					}
				});

				downloader = new TraceableThread() {
					@Override
					public void run() {
						try {
							// Blocking session call made on the background thread. Each map key
							// becomes a connector name and each value its class name.
							Map<String, String> queries = session.getConnectors();
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									// The model is emptied before filling, so a repeated fetch
									// replaces the old entries instead of adding duplicates.
									connectors.setEmptyContent();

									for (Map.Entry<String, String> entry : queries.entrySet()) {
										connectors.addObject(new ConnectorInfo(entry.getKey(), entry.getValue()));
									}

									connectors.transferCompleted();
								}
							});
						} catch (final OmeaException e) {
							// An OmeaException is handed to the model as an error followed by a
							// failed transfer. Any other Throwable is only logged.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									connectors.transferError(e);
									connectors.transferFailed();
								}
							});
						} catch (Throwable ex) {
							DesignerLogger.feedbackNotify(
									"Error while invoking asynchronous fetching of connectors meta data", ex);
						}
						// Clearing the field under the same lock lets a later subscriptionStarted
						// start a new fetch. This can happen before the posted model update has
						// run.
						synchronized (ConnectorSet.this) {
							downloader = null;
						}
					}
				};
				downloader.start();
			}
		}

		public void subscriptionStopped() {
		}

		public void consumeNotification(Object message) {
		}
	}

	/**
	 * Created on the first showPopup after connectorSet is ready, and reused after that.
	 */
	private PopupList popup = null;

	public void hidePopup() {
		if (popup != null) {
			popup.hide();
		}
	}

	public void showPopup() {
		// The popup is placed under the button's bottom-left corner. getLocationOnScreen needs the
		// button to be showing on screen.
		Point buttonPosition = newPaneButton.getLocationOnScreen();
		Point popupLocation = new Point(buttonPosition.x, buttonPosition.y + newPaneButton.getHeight());

		if (popup == null) {
			// the list is built once the connector set has been downloaded
			OmeaModels.invokeWhenReady(connectorSet, new Runnable() {
				public void run() {
					MatrixPresentation<ConnectorInfo> presentation = new MatrixPresentation<ConnectorInfo>(
							Spaces.javaClass(ConnectorInfo.class));
					presentation.setTitle(new BeanFunction(ConnectorInfo.class, "getName"));
					presentation.setInfo(new BeanFunction(ConnectorInfo.class, "getClassName"));
					ListCellRenderer renderer = SwingModels.createListRenderer(presentation);
					// Entries are sorted ascending by their title, which is the connector name.
					ObjectListModel<ConnectorInfo> list = new SetBasedListModel<ConnectorInfo>(connectorSet,
							presentation.extractTitle(), Comparators.default_ascending);
					connectorList = new JList<ConnectorInfo>(SwingModels.createList(list, null));
					connectorList.setCellRenderer(renderer);

					connectorList.addMouseListener(new MouseAdapter() {
						public void mouseReleased(MouseEvent event) {
							Object selected = connectorList.getSelectedValue();
							// The contains check means a release outside the list bounds opens no
							// tab.
							if (selected instanceof ConnectorInfo && connectorList.contains(event.getPoint())) {
								newTab(((ConnectorInfo) selected).getName());
								hidePopup();
							}
						}
					});
					connectorList.addKeyListener(new KeyAdapter() {
						public void keyPressed(KeyEvent event) {
							int keyCode = event.getKeyCode();
							// Space or Enter opens the selected connector just as a mouse click
							// does.
							if (keyCode == KeyEvent.VK_SPACE || keyCode == KeyEvent.VK_ENTER) {
								Object selected = connectorList.getSelectedValue();
								if (selected instanceof ConnectorInfo) {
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
		} else {
			// With an empty connector set nothing is shown.
			if (connectorSet.getObjectCount() > 0)
				popup.show(popupLocation);
		}
	}

	private JList connectorList;

	/**
	 * The tab title is the connector name. The same connector can be opened several times, and
	 * each time it gets its own console.
	 */
	private void newTab(String connector) {
		panes.addTab(connector, createConsole(connector));
	}

	private static final Preferences syntaxPreferences = Preferences.getGlobalInstance().node(
			"/gui/editor/text-appeareance/syntax");
	private static final Preferences textPreferences = Preferences.getGlobalInstance().node(
			"/gui/editor/text-appeareance");
	/**
	 * Created on the first console and then shared by every console.
	 */
	private StyleContext styleContext;
	private Tokenizer sqlTokenizer;

	/**
	 * One process field serves all consoles, so starting a query in any tab cancels the one still
	 * running.
	 */
	private BackgroundProcess executeQuery = null;

	/**
	 * Column names of the latest select result. The table header tooltips read them.
	 */
	private String[] tempColumnNames;

	/**
	 * Applies a freshly fetched SQL tokenizer to the editor field, which refers to the console
	 * created most recently.
	 */
	public void stateChanged(ChangeEvent e) {
		sqlTokenizer = TokenizerFactory.getSqlTokenizer();
		((SyntaxDocument) editor.getDocument()).setTokenizer(sqlTokenizer);
	}

	private JEditorPane editor;

	private Component createConsole(String connector) {

		if (styleContext == null)
			styleContext = SyntaxHighlightingFeature.createStyleContext(syntaxPreferences, textPreferences,
					disposables);
		if (sqlTokenizer == null)
			sqlTokenizer = TokenizerFactory.getSqlTokenizer();

		// Every console's document shares the same styleContext and sqlTokenizer.
		final Document doc = new SyntaxDocument(styleContext, sqlTokenizer);

		editor = new JEditorPane();
		editor.setEditorKit(SyntaxHighlightingFeature.createEditorKit());
		editor.setDocument(doc);

		final JTable table = new CommonTable(null) {

			@Override
			protected JTableHeader createDefaultTableHeader() {
				return new JTableHeader(columnModel) {
					@Override
					public String getToolTipText(MouseEvent e) {

						// The mouse x is mapped to a view column and then to its model index, so
						// the tooltip still matches after the columns are reordered.
						int realIndex = columnModel.getColumn(columnModel.getColumnIndexAtX(e.getPoint().x))
								.getModelIndex();

						// Returns no tooltip when no select has run yet or when the index is past
						// the stored names.
						if (tempColumnNames != null && tempColumnNames.length > realIndex) {
							return tempColumnNames[realIndex];
						} else {
							return null;
						}

					}
				};
			}

		};
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		final JLabel status = new JLabel();

		Action action_executeQuery = new ExtendedAction(Language.getText("connectors.execute-query"), new Property(
				"AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_MASK)), new Property(
				"ShortDescription", Language.getText("connectors.execute-query-description")), new Property(
				"SmallIcon", ResourceManager.getIcon("small/search-in-database.png"))) {
			public void actionPerformed(ActionEvent e) {
				// Any earlier query is cancelled before a new one starts, so only the latest
				// result reaches the table.
				if (executeQuery != null)
					executeQuery.cancel();
				executeQuery = null;

				final String query;
				try {
					// The whole document is taken and trimmed. If getText fails, nothing runs.
					query = doc.getText(0, doc.getLength()).trim();
				} catch (BadLocationException e1) {
					return;
				}

				executeQuery = new MonitoredBackgroundProcess("SQL query execution", false, panes,
						Language.getText("connectors.execute-query-progress")) {
					public void performProcess() throws CanceledException {
						try {
							final String resultStatus;
							final TableModel resultModel;

							// A case-insensitive check of the first six characters picks the query
							// path. "  SELECT * FROM t" trims to "SELECT * FROM t", which matches;
							// "with x as (...) select ..." and any text shorter than six
							// characters go to schemaExecute instead.
							if (query.length() >= 6 && query.regionMatches(true, 0, "select", 0, 6)) {
								SQLQueryResult result = session.executeSQLQuery(connector, query, 1, 100);
								// Cancellation is checked only after the call returns, so a result
								// that arrives after a cancel is dropped instead of shown.
								if (isCanceled())
									throw new CanceledException();
								// The status combines the current time with the number of rows
								// received (result.data.size()) and result.allCount.
								resultStatus = DataFormats.timeFormat.format(new Date())
										+ " - "
										+ Language.getText("connectors.rows-read", new String[] {
												String.valueOf(result.data.size()), String.valueOf(result.allCount) });
								// The model reads rows and column names straight from result. Each
								// column type is a class name resolved with Class.forName, and an
								// unknown class falls back to Object.
								resultModel = new AbstractTableModel() {

									private static final long serialVersionUID = 7018388932242466056L;

									@Override
									public int getRowCount() {
										return result.data.size();
									}

									@Override
									public int getColumnCount() {
										return result.columnNames.length;
									}

									@Override
									public Object getValueAt(int rowIndex, int columnIndex) {
										return result.data.get(rowIndex)[columnIndex];
									}

									@Override
									public String getColumnName(int column) {
										return result.columnNames[column];
									}

									@Override
									public Class<?> getColumnClass(int columnIndex) {
										try {
											return Class.forName(result.columnTypes[columnIndex]);
										} catch (ClassNotFoundException e) {
											e.printStackTrace();
										}
										return Object.class;
									}

								};

								// Set on the background thread; the header tooltips read it on the
								// Event Dispatch Thread.
								tempColumnNames = result.columnNames;

							} else {
								session.schemaExecute(query, connector);
								if (isCanceled())
									throw new CanceledException();
								resultStatus = DataFormats.timeFormat.format(new Date()) + " - "
										+ Language.getText("connectors.operation-successful");
								// An empty model clears the table after a statement that is not a
								// select.
								resultModel = new DefaultTableModel();
							}
							// The status label and the table model are updated together in one
							// runnable.
							executeGUI_ifNotCancelled(new Runnable() {
								public void run() {
									status.setText(resultStatus);
									table.setModel(resultModel);
								}
							});
						} catch (OmeaException e) {
							// If the query fails after it was cancelled, the failure becomes a
							// CanceledException, so no error dialog appears.
							if (isCanceled())
								throw new CanceledException();
							Messages.showErrorMessage(Language.getText("connectors.execute-query-failed"), e);
						}
					}

				};

				executeQuery.start();

			}
		};
		Object[] actions = { action_executeQuery };
		Component top = Swing.toolBar(false, actions);
		// The editor sits above the result table in a vertical split, with the toolbar above both
		// and the status label below.
		Component center = Swing.splitVertical(Swing.scrollable(editor, 600, 400), Swing.scrollable(table, 600, 600));

		return Swing.border(Swing.borderVertical(8, top, center, status), SharedBorders.empty8Pixels);
	}

}
