/*
 * Dialog pane for editing one translation key: a key, a category and one text per language, stored
 * through the session's language calls. The constructor decides from its inputs whether the given
 * text is a key or a translation, loads any stored translations and starts a background search
 * whose results fill a sortable proposal table; clicking a row loads that key. Key, category and
 * text edits lead into updateTranslationsAction, which runs database lookups, translation between
 * languages and searches on one background thread and hands table updates back to the Swing
 * thread. executeAction writes or replaces the translations according to the key's link state and
 * builds the expression that getReplacement returns. The context language, remembered category,
 * include-category checkbox and automatic-translation toggle are static, so they carry over
 * between instances.
 */
package solvitix.editor.features.i18n;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.RowSorter.SortKey;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import solvitix.gui.OkCancelFormsPane;
import solvitix.gui.UIModelElement;
import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;

import pl.com.obtalor.jpalio.lang.Type;

import torn.omea.framework.errors.OmeaException;
import torn.util.ResourceManager;
import torn.util.Timeout;

public class InternationalizationFrame2 extends OkCancelFormsPane implements InternationalizationFrameInterface {

	/**
	 * Escapes "<" before text is wrapped in "<html>...</html>" for the table, so the text shows
	 * literally. The comparator uses it to build the current category in the same wrapped form.
	 */
	private static final Pattern LESS_THAN_PATTERN = Pattern.compile("<");
	private final Session session;
	/**
	 * Language code to display name. createLanguagePanel shows each entry as "code(name)".
	 * addNewLanguageAction adds to this map after construction.
	 */
	private final Map<String, String> languages;
	/**
	 * Position of each language in the iteration order of languages. The table model reads a
	 * proposal row at this index plus 2. addNewLanguageAction rebuilds it.
	 */
	private Map<String, Integer> languagesIndexes;
	private final Set<String> categories;
	/**
	 * Static context language, shared by all instances and kept between them; null means none. It
	 * picks the language shown in table column 2. In the constructor it decides whether unkeyed
	 * input text is a translation or a key.
	 */
	private static String currentLanguage;
	/**
	 * Static last selected category item. It may be a UIModelElement or a typed String, and it is
	 * used when no input category is given.
	 */
	private static Object currentCategory;
	private final Long typeOfConnectedObject;
	private final JComponent categoryLabel;
	private final JComboBox categorySelectionComboBox;
	private static JCheckBox includeCategoryCheckBox;
	private final KeyToken keyToken;
	/**
	 * Language code to its text field token. Entries are made in createTranslationFields and
	 * addNewLanguageAction.
	 */
	private Map<String, TranslationToken> translation;
	private final JTable proposalTable;
	/**
	 * Rows from the last search. Index 0 is the key, 1 the category, and 2 onwards one translation
	 * per language, all converted by updateFitsTable.
	 */
	private List<Object[]> proposalData;
	private final JComboBox transformationComboBox;
	/**
	 * Expression built by createReplacement after a successful write. It stays null until then, or
	 * when the key is empty.
	 */
	private String replacement;
	/**
	 * Language whose text was edited last. updateTranslationsAction translates from it when the
	 * key is not changing.
	 */
	private String actualChangingLanguage = null;
	private DefaultFormBuilder lastFormBuilder;
	/**
	 * Static toggle created by the first instance, starting unselected and disabled.
	 * isAutomaticTranslationActivated reads it.
	 */
	private static JToggleButton automateTranslationTrigger;

	public InternationalizationFrame2(final Session session, String inputText, final String code, final Long typeOfConnectedObject, String inputKey,
			String inputCategory) throws OmeaException {
		super(Language.getText("editor.lang-i18n"));
		this.session = session;
		this.typeOfConnectedObject = typeOfConnectedObject;

		if (automateTranslationTrigger == null) {
			automateTranslationTrigger = new JToggleButton(ResourceManager.getIcon("cool/googleTranslator.png"));
			automateTranslationTrigger.setToolTipText(Language.getText("editor.lang-i18n.googleTranslator-tooltip"));
			automateTranslationTrigger.setSelected(false);
			automateTranslationTrigger.setEnabled(false);
		}

		//Inits the set of available languages and categories.
		Object[] searchResults = session.langSearchByValue(true, currentLanguage, null, true);
		//noinspection unchecked
		this.languages = (Map<String, String>) searchResults[0];
		// A remembered language that the server no longer lists is dropped. Otherwise the indexes
		// lookup in the table model and the toggle-button lookup in createLanguagePanel would get
		// null for it.
		if (currentLanguage != null && !this.languages.containsKey(currentLanguage)) {
			currentLanguage = null;
		}
		// Must run after languages is set, because the indexes follow that map's iteration order.
		this.languagesIndexes = createLanguagesIndexes();
		//noinspection unchecked
		this.categories = (Set<String>) searchResults[1];

		//Empty servers key is mapped into null here.
		if (inputKey != null) {
			// An empty key counts as no key. A non-empty key without a category gets "" so that
			// later lookups have a category value.
			if (inputKey.isEmpty()) {
				inputKey = null;
			} else if (inputCategory == null) {
				inputCategory = "";
			}
		}

		// Example: no key with context language "en" keeps inputText as the "en" translation. No
		// key and no context language moves inputText into the key and clears the text. doNotLink
		// is true in both cases, so only a key that was really passed in can be linked.
		boolean doNotLink = false;
		if (inputKey == null) {//If no key was set then text is considered to be translation.
			if (currentLanguage == null) {//If also no current language is set then text is considered to be key.
				inputKey = inputText;
				inputText = null;
			}
			doNotLink = true;
		}

		//Initialize keyToken
		keyToken = new KeyToken(this, inputKey, languages);
		// The checkbox is shared statically. The constructor only ever selects it, so a selection
		// from an earlier instance stays.
		if (includeCategoryCheckBox == null) {
			includeCategoryCheckBox = createIncludeCategoryCheckBox();
		}
		if (inputCategory != null && !inputCategory.isEmpty()) {
			includeCategoryCheckBox.setSelected(true);
		}

		categoryLabel = createCategoryLabel(code);
		categorySelectionComboBox = createCategorySelectionComboBox(inputCategory);

		// Must be set before the table is created, because the model's getRowCount and getValueAt
		// read it.
		proposalData = new ArrayList<Object[]>();
		proposalTable = createProposalTable(session);
		// Needs keyToken and languages already set. When the text is a translation in the context
		// language, it also starts updateTranslationsAction.
		createTranslationFields(inputKey, inputCategory, inputText, doNotLink);

		transformationComboBox = createTransformationComboBox();

		//If key and category are set up, it means it is a DB link and we have to set it accordingly.
		//If it is not a db link then it may be necessary to send a translation request.
		if (inputKey != null && !inputKey.isEmpty() && updateFromKeyAction(false) && !doNotLink) {
			keyToken.link();
		}
		// Runs on the scheduler thread; the table is filled later on the Swing thread.
		search();

		setOkButtonUpdaterEnabled(true);
	}

	/**
	 * Example: languages iterated as en, pl gives en→0 and pl→1, so their texts sit at row indexes
	 * 2 and 3 of proposalData.
	 */
	private Map<String, Integer> createLanguagesIndexes() {
		Map<String, Integer> languagesIndexes = new HashMap<String, Integer>();
		int firstIndex = 0;
		for (String language : languages.keySet()) {
			languagesIndexes.put(language, firstIndex++);
		}
		return languagesIndexes;
	}

	private static JCheckBox createIncludeCategoryCheckBox() {
		JCheckBox includeCategoryCheckBox = new JCheckBox(Language.getText("editor.lang-i18n.include-category"), false);
		includeCategoryCheckBox.setToolTipText(Language.getText("editor.lang-i18n.include-category-hint"));
		return includeCategoryCheckBox;
	}

	/**
	 * With a non-empty code the label acts as a link: clicking it puts the code into the category
	 * combo and clears the include-category checkbox. Hovering underlines it in blue, and leaving
	 * resets the color and the underline attribute.
	 */
	private JComponent createCategoryLabel(final String code) {
		if (code != null && !code.isEmpty()) {
			final JLabel categoryLabel = new JLabel(Language.getText("editor.lang-i18n.category"));
			categoryLabel.setToolTipText(Language.getText("editor.lang-i18n.retrieve-category"));
			categoryLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			categoryLabel.addMouseListener(new MouseListener() {
				public void mouseClicked(MouseEvent e) {
					// Focus moves to the label first. The selection is deferred with invokeLater
					// so the combo change happens after the focus change has been processed.
					categoryLabel.requestFocusInWindow();
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							categorySelectionComboBox.setSelectedItem(code);
						}
					});
					includeCategoryCheckBox.setSelected(false);
				}

				public void mousePressed(MouseEvent e) {
				}

				public void mouseReleased(MouseEvent e) {
				}

				public void mouseEntered(MouseEvent e) {
					Map<TextAttribute, Integer> fontAttributes = new HashMap<TextAttribute, Integer>();
					fontAttributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
					categoryLabel.setForeground(Color.blue);
					categoryLabel.setFont(categoryLabel.getFont().deriveFont(fontAttributes));
				}

				public void mouseExited(MouseEvent e) {
					Map<TextAttribute, Integer> fontAttributes = new HashMap<TextAttribute, Integer>();
					fontAttributes.put(TextAttribute.UNDERLINE, -1);
					categoryLabel.setForeground(Color.black);
					categoryLabel.setFont(categoryLabel.getFont().deriveFont(fontAttributes));
				}
			});

			return categoryLabel;
		} else {
			return new JLabel(Language.getText("editor.lang-i18n.category"));
		}
	}

	/**
	 * The first entry carries a null element, so createReplacement adds no wrapper. Each other
	 * element is the function name that createReplacement wraps around the lookup expression.
	 */
	private static JComboBox createTransformationComboBox() {
		JComboBox transformationComboBox = new JComboBox(new Object[]{//
				new UIModelElement(null, Language.getText("editor.lang-i18n.no-transformation")),//
				new UIModelElement("$text.toLower", Language.getText("editor.lang-i18n.to-lower")),//
				new UIModelElement("$text.toUpper", Language.getText("editor.lang-i18n.to-upper")),//
				new UIModelElement("$text.toUpperFirst", Language.getText("editor.lang-i18n.first-upper")),//
				new UIModelElement("$text.toInitCap", Language.getText("editor.lang-i18n.capitalize"))});
		transformationComboBox.setToolTipText(Language.getText("editor.lang-i18n.transformation-hint"));
		return transformationComboBox;
	}

	/**
	 * Builds one token per language. Without a key, every token gets inputText. With a key, each
	 * token is loaded from the store, and a language whose load fails is reported and left out of
	 * the map.
	 */
	private void createTranslationFields(String inputKey, String inputCategory, String inputText, boolean doNotLink) {
		translation = new HashMap<String, TranslationToken>();

		boolean translationFound = false;
		for (String language : languages.keySet()) {
			if (inputKey == null) {
				translation.put(language, new TranslationToken(language, true, this, inputText));
			} else {
				try {
					TranslationToken translationToken = new TranslationToken(language, doNotLink, this, null);
					if (translationToken.setFromDB(session, inputKey, inputCategory, inputText)) {
						translationFound = true;
					}
					translation.put(language, translationToken);
				} catch (OmeaException e) {
					Messages.showErrorMessage(e);
				}
			}
		}

		// Auto-modification is unlocked only when no language found a stored translation for the
		// key.
		if (!translationFound) {
			for (TranslationToken translationToken : translation.values()) {
				translationToken.unlockAutoModification();
			}
		}
		// The input text is a translation in the context language, so that language is treated as
		// the edited one and the others are filled from it.
		if (inputKey == null && currentLanguage != null) {
			actualChangingLanguage = currentLanguage;
			updateTranslationsAction();
		}
	}

	private JTable createProposalTable(final Session session) {
		// Tints each cell 15% toward green when the row's column 0 text equals the key field
		// exactly, yellow when it equals it ignoring case, and gray otherwise. Selected rows first
		// mix the selection color 50/50 with the table background. Example: red 255 blended over 0
		// at 0.15 gives (int) 38.25 = 38.
		final TableCellRenderer renderer = new DefaultTableCellRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				Component result = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				Color background = table.getBackground();
				if (isSelected) {
					background = mixColors(table.getSelectionBackground(), background, 0.5f);
				}
				String text = table.getModel().getValueAt(table.convertRowIndexToModel(row), 0).toString();
				if (text == null) {
					text = "";
				}
				String pattern = keyToken.getText();
				Color mixWith = text.equals(pattern) ? Color.GREEN : (text.equalsIgnoreCase(pattern) ? Color.YELLOW : Color.GRAY);
				result.setBackground(mixColors(mixWith, background, (0.15f)));
				return result;
			}

			private Color mixColors(final Color c1, final Color c2, final float f) {
				return new Color(blend(c1.getRed(), c2.getRed(), f), blend(c1.getGreen(), c2.getGreen(), f), blend(c1.getBlue(), c2.getBlue(), f));
			}

			private int blend(final int a, final int b, final float f) {
				return (int) (a * f + b * (1 - f));
			}
		};

		DefaultTableModel tableModel = new DefaultTableModel(//
				new Object[]{Language.getText("editor.lang-i18n.key"), Language.getText("editor.lang-i18n.category"), Language.getText("editor.lang-i18n.translation")}, 0) {
			private static final long serialVersionUID = -4806907798593749882L;

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}

			@Override
			public int getColumnCount() {
				return 3;
			}

			@Override
			public Object getValueAt(int row, int col) {
				// Column 2 shows the context language's translation. Example: context "pl" with
				// index 1 reads row element 3. Without a context language it reads row element 2,
				// the first language.
				if (col == 2 && currentLanguage != null) {
					return proposalData.get(row)[languagesIndexes.get(currentLanguage) + 2];
				} else {
					return proposalData.get(row)[col];
				}
			}

			@Override
			public int getRowCount() {
				return proposalData.size();
			}

			@SuppressWarnings("unchecked")
			@Override
			public Class getColumnClass(int c) {
				// Columns 0 and 2 report TableCell so that the sorter applies the category-aware
				// comparator to them. The table below returns the same renderer for every column
				// class.
				return (c == 0 || c == 2 ? TableCell.class : String.class);
			}
		};

		JTable table = new JTable(tableModel) {
			@Override
			public TableCellRenderer getDefaultRenderer(Class<?> columnClass) {
				return renderer;
			}
		};

		final TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(table.getModel());
		// Rows in the currently selected category sort before other rows. The result is flipped
		// for DESCENDING, which the sorter reverses again, so they stay first in both directions.
		// Within a category and across other categories, cells compare by their text in upper
		// case. The current category is wrapped and escaped like the stored categories so that
		// equals can match them.
		Comparator<TableCell> comparator = new Comparator<TableCell>() {
			public int compare(TableCell o1, TableCell o2) {
				if (o1 != o2) {
					String c1 = (String) o1.getCategory();
					String c2 = (String) o2.getCategory();
					if (c1 != null && c2 != null && !c1.equals(c2)) {
						String currentCategory = getCurrentCategory();
						if (currentCategory != null) {
							currentCategory = "<html>" + LESS_THAN_PATTERN.matcher(currentCategory).replaceAll("&lt;") + "</html>";
						}

						if (c1.equals(currentCategory)) {
							// Reads the first sort key. One is always present, because the sort
							// keys are set right after the comparators.
							if (sorter.getSortKeys().get(0).getSortOrder() == SortOrder.DESCENDING) {
								return 1;
							} else {
								return -1;
							}
						} else if (c2.equals(currentCategory)) {
							if (sorter.getSortKeys().get(0).getSortOrder() == SortOrder.DESCENDING) {
								return -1;
							} else {
								return 1;
							}
						}
					}
				}
				return o1.toString().toUpperCase().compareTo(o2.toString().toUpperCase());
			}
		};
		sorter.setComparator(0, comparator);
		sorter.setComparator(2, comparator);
		List<SortKey> sortKeys = new ArrayList<SortKey>();
		sortKeys.add(new SortKey(0, SortOrder.ASCENDING));
		sorter.setSortKeys(sortKeys);
		table.setRowSorter(sorter);

		table.addMouseListener(new MouseAdapter() {
			private final Pattern LT = Pattern.compile("&lt;");

			@Override
			public void mouseClicked(final MouseEvent e) {
				// A double click also delivers a first event with click count 1, so the row is
				// loaded into the fields before onOK runs.
				if (e.getClickCount() == 1) {
					selectRow(e);
				}
				if (e.getClickCount() >= 2) {
					onOK();
				}
			}

			private void selectRow(MouseEvent e) {
				int row = table.convertRowIndexToModel(table.rowAtPoint(e.getPoint()));
				// -1 means the click hit no row.
				if (row == -1) {
					return;
				}
				if (keyToken.isLinked()) {
					keyToken.link();
				}
				String category = (String) table.getModel().getValueAt(row, 1);
				if (category != null) {
					int length = category.length();
					// Strips the "<html>" (6 chars) and "</html>" (7 chars) wrapping added by
					// updateFitsTable and unescapes "&lt;". For example "<html>a&lt;b</html>" (19
					// chars) becomes "a<b". Values of 12 chars or fewer carry no inner text and
					// are left as they are.
					if (length > 12) {
						category = LT.matcher(category.substring(6, length - 7)).replaceAll("<");
					}
				}
				try {
					// The key cell's text is unwrapped the same way as the category. The key, the
					// category and each language's text are then reloaded from the store for that
					// key and category.
					String key = table.getModel().getValueAt(row, 0).toString();
					key = LT.matcher(key.substring(6, key.length() - 7)).replaceAll("<");
					keyToken.setKeyFromDb(key);
					categorySelectionComboBox.setSelectedItem(category);
					for (String language : languages.keySet()) {
						translation.get(language).setFromDB(session, key, category, null);
					}
				} catch (OmeaException ex) {
					Messages.showErrorMessage(ex);
				}

			}
		});
		return table;
	}

	private JComboBox createCategorySelectionComboBox(final String currentCategory) {
		// Slot 0 holds a UIModelElement with a null element, standing for no category.
		// getCurrentCategory turns it into null.
		Object[] categoriesWithNull = new Object[categories.size() + 1];
		//noinspection unchecked
		categoriesWithNull[0] = new UIModelElement(null, Language.getText("editor.lang-i18n.search-category-null"));
		int index = 1;
		for (String category : categories) {
			categoriesWithNull[index++] = category;
		}

		final JComboBox categoryField = new JComboBox(new DefaultComboBoxModel(categoriesWithNull));
		// The combo is editable, so getSelectedItem may also return typed text that is not in the
		// list.
		categoryField.setEditable(true);
		categoryField.getEditor().getEditorComponent().setFont(UIManager.getFont("TextField.font"));
		if (currentCategory != null) {
			categoryField.setSelectedItem(currentCategory);
		} else {
			categoryField.setSelectedItem(InternationalizationFrame2.currentCategory);
		}
		categoryField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Remembers the selection statically for later instances. It marks the key as
				// changing so that the updater's run rechecks the key in the new category. The
				// table refresh re-sorts rows against the new current category.
				InternationalizationFrame2.currentCategory = categoryField.getSelectedItem();

				keyToken.setKeyChanging(true);
				updater.start();
				((AbstractTableModel) proposalTable.getModel()).fireTableDataChanged();
				proposalTable.repaint();
			}
		});
		return categoryField;
	}

	private JPanel createLanguagePanel() {
		JPanel languagePanel = new JPanel();
		languagePanel.setLayout(new BoxLayout(languagePanel, BoxLayout.LINE_AXIS));

		// More than three languages gives a combo with "no language" first, one "code(name)" entry
		// per language and "add language" last. Three or fewer gives one toggle button per
		// language plus an add button.
		if (languages.size() > 3) {
			DefaultComboBoxModel model = new DefaultComboBoxModel();
			UIModelElement<String> entryToSelect = null;
			//noinspection unchecked
			model.addElement(Language.getText("editor.lang-i18n.no-language"));
			for (Entry<String, String> entry : languages.entrySet()) {
				UIModelElement<String> langEntry = new UIModelElement<String>(entry.getKey(), entry.getKey() + '(' + entry.getValue() + ')');
				if (entry.getKey().equals(currentLanguage)) {
					entryToSelect = langEntry;
				}
				//noinspection unchecked
				model.addElement(langEntry);
			}
			//noinspection unchecked
			model.addElement(Language.getText("editor.lang-i18n.add-language"));
			final JComboBox languageCombo = new JComboBox(model);
			if (entryToSelect != null) {
				languageCombo.setSelectedItem(entryToSelect);
			} else {
				languageCombo.setSelectedItem(Language.getText("editor.lang-i18n.no-language"));
			}
			languageCombo.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (languageCombo.getSelectedItem() == null) {
						return;
					}

					// The two String entries are the fixed "no language" and "add language" items;
					// every language entry is a UIModelElement holding its code.
					if (languageCombo.getSelectedItem() instanceof String) {
						if (languageCombo.getSelectedItem().equals(Language.getText("editor.lang-i18n.no-language"))) {
							currentLanguage = null;
						} else if (languageCombo.getSelectedItem().equals(Language.getText("editor.lang-i18n.add-language"))) {
							addNewLanguageAction();
						}
					} else {
						currentLanguage = (String) ((UIModelElement<?>) languageCombo.getSelectedItem()).getElement();
					}
					((AbstractTableModel) proposalTable.getModel()).fireTableDataChanged();
					proposalTable.repaint();
				}
			});
			languageCombo.setToolTipText(Language.getText("editor.lang-i18n.set-context-language"));
			languagePanel.add(languageCombo);
		} else {
			final HashMap<String, JToggleButton> languageButtons = new HashMap<String, JToggleButton>();
			for (Entry<String, String> entry : languages.entrySet()) {
				JToggleButton toggleToolBarButton = new JToggleButton(new AbstractAction() {
					public void actionPerformed(ActionEvent e) {
						final JToggleButton button = (JToggleButton) e.getSource();
						// The toggles act as a mutually exclusive group: selecting one deselects
						// the previous context language's button, and deselecting the current one
						// clears the context language.
						if (button.isSelected()) {
							if (currentLanguage != null) {
								languageButtons.get(currentLanguage).setSelected(false);
							}
							currentLanguage = button.getText();
						} else {
							currentLanguage = null;
						}
						((AbstractTableModel) proposalTable.getModel()).fireTableDataChanged();
						proposalTable.repaint();
					}
				});
				toggleToolBarButton.setText(entry.getKey());
				toggleToolBarButton.setToolTipText(Language.getText("editor.lang-i18n.set-context-language"));
				languageButtons.put(entry.getKey(), toggleToolBarButton);
			}
			if (currentLanguage != null) {
				languageButtons.get(currentLanguage).setSelected(true);
			}
			for (JToggleButton button : languageButtons.values()) {
				languagePanel.add(button);
			}
			JButton addLanguage = new JButton(new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					addNewLanguageAction();
				}
			});
			addLanguage.setText(Language.getText("editor.lang-i18n.add-language"));
			addLanguage.setToolTipText(Language.getText("editor.lang-i18n.add-language-hint"));
			// The add button takes the preferred width of the first toggle and the larger of the
			// two preferred heights, so it lines up with the language buttons.
			if (!languageButtons.isEmpty()) {
				JToggleButton button = languageButtons.values().iterator().next();
				addLanguage.setSize(button.getWidth(), Math.max(button.getHeight(), addLanguage.getHeight()));
				addLanguage.setPreferredSize(new Dimension((int) button.getPreferredSize().getWidth(), (int) Math.max(button.getPreferredSize().getHeight(),
						addLanguage.getPreferredSize().getHeight())));
			}
			languagePanel.add(addLanguage);
		}
		return languagePanel;
	}

	protected DefaultFormBuilder defineLayout() {
		// Seven columns: label, gap, growing field, zero gap, link button, gap, and language combo
		// or checkbox. Spans of 5 and 7 cover the field and the whole row.
		DefaultFormBuilder formBuilder = new DefaultFormBuilder(new FormLayout("left:p, 4dlu, p:grow, 0dlu, p, 4dlu, p", ""));

		formBuilder.append(createLanguagePanel(), 5);
		formBuilder.append(automateTranslationTrigger);
		formBuilder.nextLine();

		formBuilder.append(keyToken.getLabel());
		formBuilder.append(keyToken.getKeyField());
		formBuilder.append(keyToken.getLinkButton());
		formBuilder.append(keyToken.getKeyLanguageCombo());
		formBuilder.nextLine();

		formBuilder.append(categoryLabel);
		formBuilder.append(categorySelectionComboBox, 3);
		formBuilder.append(includeCategoryCheckBox);
		formBuilder.nextLine();

		createTranslationTokens(formBuilder);
		formBuilder.nextLine();

		formBuilder.appendRelatedComponentsGapRow();
		formBuilder.nextLine();

		formBuilder.appendRow("fill:pref:grow");
		formBuilder.append(createScrollPane(proposalTable, 300, 100), 7);
		formBuilder.nextLine();

		formBuilder.append(Language.getText("editor.lang-i18n.transformation"), transformationComboBox, 5);
		formBuilder.nextLine();

		// Kept so that addNewLanguageAction can remove this panel and add a newly built one.
		lastFormBuilder = formBuilder;

		return formBuilder;
	}

	private void createTranslationTokens(DefaultFormBuilder formBuilder) {
		// Nested form with one label and text area row per language, inside a scroll pane whose
		// height is limited by updateTranslationToken.
		DefaultFormBuilder translationBuilder = new DefaultFormBuilder(new FormLayout("left:p, 4dlu, p:grow", ""));
		final JScrollPane translationsPane = new JScrollPane(translationBuilder.getPanel());
		for (final TranslationToken translationEntry : translation.values()) {
			final JScrollPane scrollTranslation = new JScrollPane(translationEntry.getTextArea());
			scrollTranslation.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
			translationEntry.getTextArea().addComponentListener(new ComponentListener() {
				public void componentResized(ComponentEvent e) {
					// Each text area's scroll pane grows with its content up to 80 pixels.
					// Removing text also resizes the outer pane, so it can shrink again up to 150
					// pixels.
					updateTranslationToken(scrollTranslation, translationEntry.getTextArea(), 5, 80);
				}

				public void componentMoved(ComponentEvent e) {
				}

				public void componentShown(ComponentEvent e) {
				}

				public void componentHidden(ComponentEvent e) {
				}
			});
			translationEntry.getTextArea().getDocument().addDocumentListener(new DocumentListener() {
				public void insertUpdate(DocumentEvent e) {
					// Deferred with invokeLater so the preferred sizes reflect the document change
					// before they are measured.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							updateTranslationToken(scrollTranslation, translationEntry.getTextArea(), 5, 80);
						}
					});
				}

				public void removeUpdate(DocumentEvent e) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							updateTranslationToken(scrollTranslation, translationEntry.getTextArea(), 5, 80);
							updateTranslationToken(translationsPane, translationBuilder.getPanel(), 3, 150);
						}
					});

				}

				public void changedUpdate(DocumentEvent e) {
				}
			});

			translationBuilder.append(translationEntry.getLabel(), scrollTranslation);
			translationBuilder.nextLine();
		}
		translationBuilder.getPanel().addComponentListener(new ComponentListener() {
			public void componentResized(ComponentEvent e) {
				updateTranslationToken(translationsPane, translationBuilder.getPanel(), 3, 150);
			}

			public void componentMoved(ComponentEvent e) {
			}

			public void componentShown(ComponentEvent e) {
			}

			public void componentHidden(ComponentEvent e) {
			}
		});

		translationsPane.setBorder(null);
		formBuilder.append(translationsPane, 7);
	}

	/**
	 * Preferred height = inner preferred height + correction + horizontal scrollbar height when it
	 * is visible, capped at max. Example: inner 60, correction 5, no scrollbar gives 65; inner 100
	 * gives the cap of 80. The window then takes its preferred size as its minimum and is enlarged
	 * and packed only when it is smaller than that in some dimension.
	 */
	private void updateTranslationToken(final JScrollPane scrollComponent, final JComponent innerComponent, final int correction, final int max) {
		scrollComponent.setPreferredSize(new Dimension(scrollComponent.getPreferredSize().width, Math.min(innerComponent.getPreferredSize().height + correction
				+ (scrollComponent.getHorizontalScrollBar().isVisible() ? scrollComponent.getHorizontalScrollBar().getHeight() : 0), max)));

		Window window = SwingUtilities.getWindowAncestor(InternationalizationFrame2.this);
		Dimension preferredSize = window.getPreferredSize();
		Dimension currentSize = window.getSize();
		if (!currentSize.equals(preferredSize)) {
			window.setMinimumSize(preferredSize);
			if (preferredSize.getHeight() > currentSize.getHeight() || preferredSize.getWidth() > currentSize.getWidth()) {
				window.setSize(preferredSize);
				window.pack();
			}
		}

		validate();
	}

	public static boolean isAutomaticTranslationActivated() {
		// Depends on an instance having been constructed first, since the toggle is created in the
		// constructor.
		return automateTranslationTrigger.isSelected();
	}

	/**
	 * Recording the edited language and clearing key-changing makes the next
	 * updateTranslationsAction translate from this language instead of re-checking the key.
	 */
	public void setActualChangingLanguage(final String actualChangingLanguage) {
		this.actualChangingLanguage = actualChangingLanguage;
		keyToken.setKeyChanging(false);
	}

	public String getReplacement() {
		return replacement;
	}

	public void setOkButtonText(final String text) {
		if (text == null) {
			okButton.setText(CommonsLanguage.getText("generics.ok"));
		} else {
			okButton.setText(text);
		}
	}

	@SuppressWarnings("unchecked")
	private String getCurrentCategory() {
		// The "no category" entry yields null, and typed or listed text is returned as it is.
		return categorySelectionComboBox.getSelectedItem() instanceof UIModelElement ? ((UIModelElement<String>) categorySelectionComboBox.getSelectedItem()).getElement()
				: (String) categorySelectionComboBox.getSelectedItem();
	}

	/**
	 * A single worker thread, so lookups, translations and searches run one at a time in the order
	 * they were submitted.
	 */
	private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

	@Override
	public JDialog showAsDialog(Component parent, Dialog.ModalityType modality) {
		return super.showAsDialog(parent, modality);
	}

	private void search() {
		scheduler.execute(new Runnable() {
			public void run() {
				try {
					// Only languages with non-empty text become search parameters. When there are
					// such parameters and the key text is the empty string, the search uses the
					// texts alone with a null key. Otherwise it uses the key text as well.
					Map<String, String> params = new HashMap<String, String>();
					for (TranslationToken translationToken : translation.values()) {
						if (translationToken.getText() != null && !translationToken.getText().isEmpty()) {
							params.put(translationToken.getLanguage(), translationToken.getText());
						}
					}
					final List<Object[]> fitResults;
					if (!params.isEmpty() && keyToken.getText() != null && keyToken.getText().isEmpty()) {
						fitResults = session.langGetFilteredTranslation(null, params);
					} else {
						fitResults = session.langGetFilteredTranslation(keyToken.getText(), params);
					}

					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							updateFitsTable(fitResults);
						}
					});
				} catch (OmeaException e) {
					Messages.showErrorMessage(e);
				}
			}
		});
	}

	/**
	 * A null result keeps the previous rows but still refreshes the table. Rows are changed in
	 * place: each String becomes, for example, "a<b" → "<html>a&lt;b</html>".
	 */
	private void updateFitsTable(final List<Object[]> rows) {
		if (rows != null) {
			proposalData = rows;
			for (Object[] objects : proposalData) {
				for (int i = 0; i < objects.length; i++) {
					if (objects[i] instanceof String) {
						objects[i] = "<html>" + LESS_THAN_PATTERN.matcher((CharSequence) objects[i]).replaceAll("&lt;") + "</html>";
					}
				}
				// Column 0 and every language column from index 2 on are turned into TableCell
				// with the row's category (index 1), so the comparator can sort by category.
				objects[0] = new TableCell(objects[0], objects[1]);
				for (int i = 2; i < objects.length; i++) {
					objects[i] = new TableCell(objects[i], objects[1]);
				}
			}
		}
		((AbstractTableModel) proposalTable.getModel()).fireTableDataChanged();
		proposalTable.revalidate();
		proposalTable.repaint();
	}

	/**
	 * Runs updateTranslationsAction. start is called from the category combo listener.
	 */
	protected final Timeout updater = new Timeout(500, new Runnable() {
		public void run() {
			updateTranslationsAction();
		}
	});

	/**
	 * A changing key is rechecked against the store, and then a search runs. Otherwise, when a
	 * language was edited, its text is translated to the others, the key is derived from the key
	 * language's text and a search runs. With neither, nothing is scheduled.
	 */
	private void updateTranslationsAction() {
		if (keyToken.isKeyChanging()) {
			scheduler.execute(new Runnable() {
				public void run() {
					updateFromKeyAction(false);
					search();
				}
			});
		} else if (actualChangingLanguage != null && !actualChangingLanguage.isEmpty()) {
			scheduler.execute(new Runnable() {
				public void run() {
					translateToOtherLanguages(actualChangingLanguage, false);
					try {
						keyToken.autoModifyKeyFromText(translation.get(keyToken.getKeyLanguage()).getText(), getCurrentCategory(), session);
						search();
					} catch (OmeaException e) {
						Messages.showErrorMessage(e);
					}
				}
			});
		}
	}

	/**
	 * Returns true only when the store has translations for the key in the current category and
	 * the update is not forced; those texts are then copied into the fields. A linked key without
	 * a store hit returns false and leaves the fields alone. Otherwise the key text is put into
	 * the key language's field and translated to the others on the scheduler thread.
	 */
	public boolean updateFromKeyAction(boolean forceUpdate) {
		try {
			String category = getCurrentCategory();
			Map<String, String> translationFromDB = keyToken.checkDB(session, category);
			if (translationFromDB == null || forceUpdate) {
				if (keyToken.isLinked() && !forceUpdate) {
					return false;
				}
				final String keyLanguage = keyToken.getKeyLanguage();
				if (keyLanguage != null) {
					translation.get(keyLanguage).setFromKey(keyToken.getText(), forceUpdate);
					scheduler.execute(new Runnable() {
						public void run() {
							translateToOtherLanguages(keyLanguage, false);
						}
					});
				}
				return false;
			} else {
				for (Entry<String, String> translationEntry : translationFromDB.entrySet()) {
					translation.get(translationEntry.getKey()).setText(translationEntry.getValue());
				}
				return true;
			}
		} catch (OmeaException e) {
			Messages.showErrorMessage(e);
			return false;
		}
	}

	/**
	 * Every token receives the source text, the source language's own token included; each token's
	 * translate call decides what to do with it.
	 */
	void translateToOtherLanguages(final String fromLanguage, boolean forceTranslate) {
		String textToTranslate = translation.get(fromLanguage).getText();
		for (TranslationToken translationToken : translation.values()) {
			translationToken.translate(fromLanguage, textToTranslate, forceTranslate);
		}
	}

	/**
	 * Returns the key token as the invalid field when the key is empty, and null when the fields
	 * are valid.
	 */
	public Object validateFields() {
		if (keyToken.getText().isEmpty()) {
			return keyToken;
		} else {
			return null;
		}
	}

	public boolean executeAction() {
		String category = getCurrentCategory();
		// A TreeMap, so the texts are passed on ordered by language code.
		Map<String, String> translationsMap = new TreeMap<String, String>();
		for (TranslationToken translationEntry : translation.values()) {
			translationsMap.put(translationEntry.getLanguage(), translationEntry.getText());
		}

		// UNLINKED asks before overwriting the key; LINKED_CHANGED deletes the old linked key and
		// writes the new one; LINKED_CONFLICT lets the user choose. Closing a dialog (CLOSED_OPTION) counts
		// as cancel.
		if (keyToken.getState() == KeyToken.State.UNLINKED) {
			Object[] options = {Language.getText("editor.lang-i18n.warning.yes"), Language.getText("editor.lang-i18n.warning.no")};
			int confirmation = JOptionPane.showOptionDialog(this, Language.getText("editor.lang-i18n.warning.overwriteKey", keyToken.getText()),
					Language.getText("editor.lang-i18n.warning.title"), JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, Language
							.getText("editor.lang-i18n.warning.yes"));
			if (confirmation == 1 || confirmation == JOptionPane.CLOSED_OPTION) {
				return false;
			} else if (createTranslation(category, translationsMap)) {
				return true;
			}
		} else if (keyToken.getState() == KeyToken.State.LINKED_UNCHANGED) {
			if (createTranslation(category, translationsMap)) {
				return true;
			}
		} else if (keyToken.getState() == KeyToken.State.LINKED_CHANGED) {
			if (replaceTranslation(category, translationsMap)) {
				return true;
			}
		} else if (keyToken.getState() == KeyToken.State.LINKED_CONFLICT) {
			Object[] options = {Language.getText("editor.lang-i18n.warning.delete-previous-and-overwrite-new"),
					Language.getText("editor.lang-i18n.warning.only-overwrite-new"), Language.getText("editor.lang-i18n.warning.cancel")};
			// Option indexes: 0 deletes the linked key and writes the new one, 1 only writes the
			// new key, and 2 cancels.
			int i = JOptionPane.showOptionDialog(this,
					Language.getText("editor.lang-i18n.warning.overwrite-message", keyToken.getLinkedKey(), keyToken.getText()),
					Language.getText("editor.lang-i18n.warning.title"), JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options,
					Language.getText("editor.lang-i18n.warning.cancel"));
			if (i == 2 || i == JOptionPane.CLOSED_OPTION) {
				return false;
			} else if (i == 1) {
				if (createTranslation(category, translationsMap)) {
					return true;
				}
			} else if (i == 0) {
				if (replaceTranslation(category, translationsMap)) {
					return true;
				}
			}
		} else {
			//If there is no key yet being set.
			if (createTranslation(category, translationsMap)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The replacement is built only after the write succeeds; on failure the error is shown and
	 * replacement keeps its previous value.
	 */
	private boolean createTranslation(String category, Map<String, String> translationsMap) {
		try {
			session.langWriteTranslations(category, keyToken.getText(), translationsMap);
			replacement = createReplacement(typeOfConnectedObject);
			return true;
		} catch (OmeaException e) {
			Messages.showErrorMessage(e);
			return false;
		}
	}

	private boolean replaceTranslation(String category, Map<String, String> translationsMap) {
		try {
			// The previously linked key is deleted in the current category before the new key is
			// written.
			session.langDeleteTranslation(keyToken.getLinkedKey(), category);
			session.langWriteTranslations(category, keyToken.getText(), translationsMap);
			replacement = createReplacement(typeOfConnectedObject);
			return true;
		} catch (OmeaException e) {
			Messages.showErrorMessage(e);
			return false;
		}
	}

	/**
	 * Example: key "hello", transformation "$text.toUpper", a non-Groovy/Java type, and
	 * include-category selected with category "menu" give $text.toUpper($#("hello", "menu")). With
	 * the checkbox selected and no category, the second argument is "". For Groovy or Java types
	 * the lookup is the module call instead of $#. An empty or null key gives null.
	 */
	private String createReplacement(Long id) {
		String category = getCurrentCategory();
		if (keyToken.getText() != null && !keyToken.getText().isEmpty()) {
			String transformation = transformationComboBox.getSelectedItem() != null ? (String) ((UIModelElement) transformationComboBox.getSelectedItem()).getElement()
					: null;
			StringBuilder builder = new StringBuilder();
			if (transformation != null) {
				builder.append(transformation).append('(');
			}
			if (id != null && (id.equals(Type.GROOVY.getId()) || id.equals(Type.JAVA.getId()))) {
				builder.append("palio.Groovy.module(\"lang\").getTranslation(\"");
			} else {
				builder.append("$#(\"");
			}
			builder.append(keyToken.getText()).append('\"');
			if (includeCategoryCheckBox.isSelected()) {
				builder.append(", \"");
				if (category != null && !category.isEmpty()) {
					builder.append(category);
				}
				builder.append('\"');
			}
			builder.append(')');
			if (transformation != null) {
				builder.append(')');
			}
			return builder.toString();
		} else {
			return null;
		}
	}

	private void addNewLanguageAction() {
		String[] isoLanguages = Locale.getISOLanguages();
		// Sized as the number of ISO codes minus the known languages, and filled with the ISO
		// codes not yet in languages.
		Object[] newLanguageList = new Object[isoLanguages.length - languages.size()];
		int currentLanguageIndex = 0;
		for (String isoLanguage : isoLanguages) {
			if (!languages.containsKey(isoLanguage)) {
				newLanguageList[currentLanguageIndex++] = isoLanguage;
			}
		}

		String selectedLanguage = (String) JOptionPane.showInputDialog(this, Language.getText("editor.lang-i18n.newLanguage.text"),
				Language.getText("editor.lang-i18n.newLanguage.title"), JOptionPane.PLAIN_MESSAGE, null, newLanguageList, null);
		// A cancelled dialog returns null, so nothing changes.
		if (selectedLanguage != null && !selectedLanguage.isEmpty()) {
			try {
				session.langAddLanguage(selectedLanguage);
				// After the server accepts the language, the map, indexes and an empty token are
				// added. The form is then rebuilt and the enclosing dialog repacked, so the new
				// text field appears.
				languages.put(selectedLanguage, selectedLanguage);
				languagesIndexes = createLanguagesIndexes();
				translation.put(selectedLanguage, new TranslationToken(selectedLanguage, true, this, ""));
				remove(lastFormBuilder.getPanel());
				add(defineLayout().getPanel(), BorderLayout.CENTER);
				JDialog jDialog = (JDialog) getParent().getParent().getParent();
				jDialog.pack();
				jDialog.setMinimumSize(jDialog.getPreferredSize());
			} catch (OmeaException e) {
				Messages.showErrorMessage(e);
			}
		}
	}

	/**
	 * Locks automatic changes on every language token.
	 */
	public void lockAutoModificationTranslation() {
		for (TranslationToken translationToken : translation.values()) {
			translationToken.lockAutoModification();
		}
	}
}
