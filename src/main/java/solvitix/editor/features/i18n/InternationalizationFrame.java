/*
 * Runs a dialog for turning a piece of text into a localized lookup: the user picks a language,
 * browses existing translations that fit the text, chooses a category and key, edits one
 * translation per language, and on confirmation the translations are written through the session
 * and a replacement expression is built. The constructor queries the session once, then fills the
 * language combo, category lists, fits table and translation table from that answer. Listeners
 * keep the fits table, translation table, status preview and key border in step with user edits.
 * The two static fields carry the last language and category from one dialog to the next: dispose
 * stores them, and the constructor and setVisible read them.
 */
package solvitix.editor.features.i18n;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.JTextComponent;

import solvitix.gui.MenuFactory;
import solvitix.gui.OkCancelFormsPane;
import solvitix.gui.UIModelElement;
import solvitix.gui.blinker.BlinkerFactory;
import solvitix.gui.blinker.CautionBlinker;
import solvitix.project.Session;
import solvitix.util.AutoCompleteComboBox;
import solvitix.util.Language;

import palio.application.util.Messages;

import torn.omea.framework.errors.OmeaException;
import torn.omea.gui.swing.ObjectTransferBorder;
import torn.omea.utils.TimeoutExecutor;
import torn.util.Disposable;

public class InternationalizationFrame extends OkCancelFormsPane
{
  private final JComboBox                languageField;
  private final JTextField               textField;
  private final JRadioButton             searchByValue, searchAllFromCategory;
  private final JComboBox                searchCategory;
  private final JTable                   fitsTable;
  private final AutoCompleteComboBox     categoryField;
  private final JCheckBox                includeCategoryField;
  private final JButton                  getCategoryButton   = new JButton(Language.getText("editor.lang-i18n.retrieve-category"));
  private final JTextField               keyField;
  private final CamelKeyTransformation   camelKeyTransformation;
  private final JTable                   translationTable;
  private final JComboBox                transformationField;
  private final JLabel                   statusBar;
  private final Session                  session;
  private final String                   pattern;
  /**
   * Shared by all instances; null until a language has been chosen, which disables both search
   * modes.
   */
  private static String                  currentLanguage;
  /**
   * Read by the constructor as the last dialog's category, then replaced with the code argument so
   * setVisible can seed the category field once.
   */
  private static String                  currentCategory;
  /**
   * Stays null until executeAction has written translations successfully.
   */
  private String                         replacement         = null;

  public InternationalizationFrame(final Session session, final String text, final String code) throws OmeaException
  {
    super(Language.getText("editor.lang-i18n"));
    this.session = session;
    this.pattern = text;

    // Index 0 of the answer is used as a language code to name map, index 1 as the category set,
    // and index 2 as the list of fit rows whose index 2 holds the translation text.
    Object[] result = session.langSearchByValue(true, currentLanguage, text, true);
    Map<String, String> languages = (Map<String, String>) result[0];
    languageField = createLanguageField(languages, currentLanguage);
    textField = new JTextField(text);
    textField.setEditable(false);

    // Value search is preselected only for non-empty text and enabled only when a language is also
    // known; for an empty text, category search is selected instead.
    searchByValue = new JRadioButton(Language.getText("editor.lang-i18n.search-value"), text != null && text.length() > 0);
    searchByValue.setEnabled(currentLanguage != null && text != null && text.length() > 0);
    searchAllFromCategory = new JRadioButton(Language.getText("editor.lang-i18n.search-category"), text == null || text.length() == 0);
    searchAllFromCategory.setEnabled(currentLanguage != null);
    MenuFactory.createRadioGroup(searchByValue, searchAllFromCategory);
    searchCategory = new AutoCompleteComboBox(new DefaultComboBoxModel(((Set<String>) result[1]).toArray()));
    searchCategory.setEditable(false);
    searchCategory.setEnabled(searchAllFromCategory.isSelected());

    fitsTable = createFitsTable(session);

    categoryField = new AutoCompleteComboBox(new DefaultComboBoxModel(((Set<String>) result[1]).toArray()));
    categoryField.setEditable(true);
    categoryField.getEditor().getEditorComponent().setFont(UIManager.getFont("TextField.font"));
    // This is still the previous dialog's category here; it is overwritten with code only at the
    // end of the constructor.
    categoryField.setSelectedItem(currentCategory);
    includeCategoryField = new JCheckBox(Language.getText("editor.lang-i18n.include-category"), true);
    getCategoryButton.setToolTipText(Language.getText("editor.lang-i18n.retrieve-category-tooltip"));
    getCategoryButton.setEnabled(code != null && code.length() > 0);

    keyField = new JTextField();
    revalidateOnChange(keyField);
    camelKeyTransformation = new CamelKeyTransformation(this, keyField, languages);
    translationTable = createTranslationTable(languages);
    transformationField = new JComboBox(new Object[] { new UIModelElement(null, Language.getText("editor.lang-i18n.no-transformation")),
        new UIModelElement("$text.toLower", Language.getText("editor.lang-i18n.to-lower")),
        new UIModelElement("$text.toUpper", Language.getText("editor.lang-i18n.to-upper")),
        new UIModelElement("$text.toUpperFirst", Language.getText("editor.lang-i18n.first-upper")),
        new UIModelElement("$text.toInitCap", Language.getText("editor.lang-i18n.capitalize")) });

    statusBar = hintLabel("", true);

    List<Object[]> fitResults = null;
    // The first query already returned the value matches, so they are reused rather than fetched
    // again.
    if (searchByValue.isSelected())
      fitResults = (List<Object[]>) result[2];
    else
    {
      final String category = (String) searchCategory.getSelectedItem();
      if (category != null && category.length() > 0)
      {
        // Category search runs only when the combo has a non-empty selection, otherwise the fits
        // table starts empty.
        fitResults = (List<Object[]>) session.langGetAllFromCategory(false, currentLanguage, category)[2];
      }
    }
    updateFitsTable(fitResults);
    // Puts the dialog's text into the translation row of the remembered language.
    if (currentLanguage != null)
      updateTranslationTable(null, currentLanguage, text);

    // Enablement is recomputed first because the language may have just changed from null; without
    // a language no query is made.
    final ActionListener searchAction = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        try
        {
          searchByValue.setEnabled(currentLanguage != null && text != null && text.length() > 0);
          searchAllFromCategory.setEnabled(currentLanguage != null);
          searchCategory.setEnabled(currentLanguage != null && searchAllFromCategory.isSelected());
          if (currentLanguage == null)
            return;

          List<Object[]> fitResults;
          if (searchByValue.isSelected())
            fitResults = (List<Object[]>) session.langSearchByValue(false, currentLanguage, text, true)[2];
          else
            fitResults = (List<Object[]>) session.langGetAllFromCategory(false, currentLanguage, (String) searchCategory.getSelectedItem())[2];

          updateFitsTable(fitResults);
        } catch (OmeaException exc)
        {
          Messages.showErrorMessage(exc);
        }
      }
    };
    languageField.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // The old language is captured before the static is replaced so its translation cell can
        // be cleared.
        String lastLanguage = currentLanguage;
        if (languageField.getSelectedItem() == null)
          return;
        currentLanguage = (String) ((UIModelElement) languageField.getSelectedItem()).getElement();
        // Reselecting the same language leaves both tables untouched.
        if (currentLanguage.equals(lastLanguage))
          return;
        updateTranslationTable(lastLanguage, currentLanguage, text);
        searchAction.actionPerformed(e);
      }
    });

    searchByValue.addActionListener(searchAction);
    searchAllFromCategory.addActionListener(searchAction);
    searchCategory.addActionListener(searchAction);
    getCategoryButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Uses the code as the category and stops writing the category into the expression.
        categoryField.setSelectedItem(code);
        includeCategoryField.setSelected(false);
      }
    });

    updateStatusBar();
    // Any edit to category, key, the include box or the transformation rebuilds the expression
    // shown in the status bar.
    class StatusListener implements ActionListener, DocumentListener
    {
      public void actionPerformed(ActionEvent e)
      {
        updateStatusBar();
      }

      public void insertUpdate(DocumentEvent e)
      {
        updateStatusBar();
      }

      public void removeUpdate(DocumentEvent e)
      {
        updateStatusBar();
      }

      public void changedUpdate(DocumentEvent e)
      {
        updateStatusBar();
      }

    }
    final StatusListener statusListener = new StatusListener();

    categoryField.addActionListener(statusListener);
    ((JTextComponent) categoryField.getEditor().getEditorComponent()).getDocument().addDocumentListener(statusListener);
    keyField.addActionListener(statusListener);
    keyField.getDocument().addDocumentListener(statusListener);
    includeCategoryField.addActionListener(statusListener);
    transformationField.addActionListener(statusListener);

    // Marks the key field by whether the key already has translations, checked after a short pause in editing
    class KeyStatusListener implements ActionListener, DocumentListener, TimeoutExecutor.Task, Disposable
    {
      /**
       * Registers itself on construction and with the dialog's disposal list, so dispose detaches
       * the listeners when the window closes.
       */
      KeyStatusListener()
      {
        categoryField.addActionListener(this);
        keyField.addActionListener(this);
        keyField.getDocument().addDocumentListener(this);
        addDisposal(this);
      }

      /**
       * Each change queues this task with a one second timeout, after which performObjects runs
       * the lookup.
       */
      private final TimeoutExecutor executor = new TimeoutExecutor(1000, this);

      public void performObjects(Collection objects) throws Throwable
      {
        // Hands the border update to the event dispatch thread, since it touches Swing components
        // and calls the session.
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            updateKeyBorder();
          }
        });
      }

      /**
       * The field's original border, captured once; the green and yellow borders are compound
       * borders wrapped around it and built on first use.
       */
      private final Border          none   = keyField.getBorder();
      private final CautionBlinker  red    = BlinkerFactory.cautionBlinker(BlinkerFactory.borderTarget(keyField, Color.red));
      private Border                green;
      private Border                yellow;

      /**
       * An empty key restores the plain border, a key without translations in the selected
       * category gets the green ready border, and a key that already has translations makes the
       * red border blink.
       */
      private void updateKeyBorder()
      {
        String category = (String) categoryField.getSelectedItem();
        String key = keyField.getText();
        if (key == null || key.length() == 0)
          keyField.setBorder(none);
        else
        {
          try
          {
            Map<String, String> translations = session.langReadTranslations(category, key);
            if (translations == null || translations.isEmpty())
            {
              red.stopBlinking();
              if (green == null)
                green = BorderFactory.createCompoundBorder(ObjectTransferBorder.readyIndicator.getBorder(getBackground()), none);
              keyField.setBorder(green);
            }
            else
              red.startBlinking();
          } catch (OmeaException exc)
          {
            Messages.showErrorMessage(exc);
          }
        }
      }

      /**
       * Every change stops the blinking, shows the yellow waiting border and schedules a fresh
       * check.
       */
      public void actionPerformed(ActionEvent e)
      {
        red.stopBlinking();
        if (yellow == null)
          yellow = BorderFactory.createCompoundBorder(ObjectTransferBorder.waitingIndicator.getBorder(getBackground()), none);
        keyField.setBorder(yellow);
        executor.addObject(this);
      }

      public void insertUpdate(DocumentEvent e)
      {
        // Document events carry no action, so they delegate with a null event.
        actionPerformed(null);
      }

      public void removeUpdate(DocumentEvent e)
      {
        actionPerformed(null);
      }

      public void changedUpdate(DocumentEvent e)
      {
        actionPerformed(null);
      }

      public void dispose()
      {
        red.stopBlinking();
        categoryField.removeActionListener(this);
        keyField.removeActionListener(this);
        keyField.getDocument().removeDocumentListener(this);
      }
    }
    // Kept alive by the listeners it registers on itself; no reference is stored.
    new KeyStatusListener();

    currentCategory = code;
  }

  protected void windowDisposed()
  {
    super.windowDisposed();
    // Routes window closing through dispose so the chosen language and category are saved.
    dispose();
  }

  public DefaultFormBuilder defineLayout()
  {
    // Nine columns: label, gap, field, gap, right-aligned second label, gap, two trailing cells. A
    // span of 7 fills from the field column to the end, a span of 9 covers the full row.
    DefaultFormBuilder formBuilder = new DefaultFormBuilder(new FormLayout(
        "right:p, 4dlu, p, 8dlu, right:d:grow, 4dlu, p, 4dlu, p", ""));

    formBuilder.appendSeparator(Language.getText("editor.lang-i18n.current-language-text"));
    formBuilder.append(Language.getText("editor.lang-i18n.current-language"), languageField, 7);
    formBuilder.nextLine();
    formBuilder.append(Language.getText("editor.lang-i18n.current-text"), textField, 7);
    formBuilder.nextLine();

    formBuilder.appendSeparator(Language.getText("editor.lang-i18n.fits"));
    formBuilder.append(searchByValue, 9);
    formBuilder.nextLine();
    final FormLayout searchFormLayout = new FormLayout("right:p, 4dlu, p:grow", "");
    DefaultFormBuilder searchFormBuilder = new DefaultFormBuilder(searchFormLayout);
    searchFormBuilder.append(searchAllFromCategory);
    searchFormBuilder.append(searchCategory);
    formBuilder.append(searchFormBuilder.getPanel(), 9);
    formBuilder.nextLine();
    formBuilder.append(hintLabel(Language.getText("editor.lang-i18n.colors"), false), 9);
    formBuilder.nextLine();
    formBuilder.appendRelatedComponentsGapRow();
    formBuilder.nextLine();
    // Growing rows let the two tables take the extra height when the dialog is resized.
    formBuilder.appendRow("fill:default:grow");
    formBuilder.append(createScrollPane(fitsTable, 300, 100), 9);

    formBuilder.appendSeparator(Language.getText("editor.lang-i18n.translations"));
    formBuilder.append(Language.getText("editor.lang-i18n.category"), categoryField, 3);
    formBuilder.append(includeCategoryField);
    formBuilder.append(getCategoryButton);
    formBuilder.nextLine();
    formBuilder.append(Language.getText("editor.lang-i18n.key"), keyField, 3);
    formBuilder.append(camelKeyTransformation.getKeyLanguageField());
    formBuilder.append(camelKeyTransformation.getCopyButton());
    formBuilder.nextLine();
    formBuilder.appendRelatedComponentsGapRow();
    formBuilder.nextLine();
    formBuilder.appendRow("fill:default:grow");
    formBuilder.append(createScrollPane(translationTable, 300, 100), 9);
    formBuilder.nextLine();
    formBuilder.append(Language.getText("editor.lang-i18n.transformation"), transformationField, 7);
    formBuilder.nextLine();
    formBuilder.append(statusBar, 9);

    return formBuilder;
  }

  public void setVisible(boolean b)
  {
    super.setVisible(b);
    if (b)
    {
      if (currentLanguage == null)
        languageField.requestFocus();
      else
      {
        categoryField.requestFocus();
        if (currentCategory != null)
          SwingUtilities.invokeLater(new Runnable()
          {
            public void run()
            {
              categoryField.startFromNeighborhood(currentCategory);
              currentCategory = null;
            }
          });
      }
    }
  }

  /**
   * The category comes from the editor's typed text, not only the selected item. Example: key
   * app.title, category menu, include checked, upper-case transformation gives
   * $text.toUpper($#("app.title", "menu")); unchecked with no transformation gives
   * $#("app.title"). Returns null when the key is empty.
   */
  private String createReplacement()
  {
    final String category = (String) categoryField.getEditor().getItem();
    final String key = keyField.getText();
    if (key == null || key.length() == 0)
      return null;

    final String transformation = transformationField.getSelectedItem() != null ? (String) ((UIModelElement) transformationField
        .getSelectedItem()).getElement() : null;

    final StringBuilder builder = new StringBuilder();
    if (transformation != null)
      builder.append(transformation).append("(");
    builder.append("$#(\"").append(keyField.getText()).append("\"");
    if (includeCategoryField.isSelected())
      builder.append(", \"").append(category != null && category.length() > 0 ? category : "").append("\"");
    builder.append(")");
    if (transformation != null)
      builder.append(")");
    return builder.toString();
  }

  private void updateStatusBar()
  {
    String replacement = createReplacement();
    statusBar.setText(replacement != null ? replacement : Language.getText("editor.lang-i18n.no-key-provided"));
  }

  /**
   * Returns null when a key is present, otherwise the key field as the component to report.
   */
  public Object validateFields()
  {
    return createReplacement() != null ? null : keyField;
  }

  public boolean executeAction()
  {
    final String replacement = createReplacement();
    final String category = (String) categoryField.getEditor().getItem();
    final String key = keyField.getText();
    // Every row is sent, keyed by language in sorted order, with whatever the cell holds,
    // including empty or null translations.
    final Map<String, String> translations = new TreeMap<String, String>();
    for (int row = 0; row < translationTable.getModel().getRowCount(); row++)
    {
      final String language = (String) translationTable.getModel().getValueAt(row, 0);
      final String translation = (String) translationTable.getModel().getValueAt(row, 1);
      translations.put(language, translation);
    }
    try
    {
      session.langWriteTranslations(category, key, translations);
      // The replacement is kept only after the write succeeds; a failure shows the error and
      // returns false.
      this.replacement = replacement;
      return true;
    } catch (OmeaException e)
    {
      Messages.showErrorMessage(e);
    }
    return false;
  }

  public String getReplacement()
  {
    return replacement;
  }

  /**
   * Saves the selected language code and category into the statics before the window is released.
   */
  public void dispose()
  {
    UIModelElement<String> entry = (UIModelElement) languageField.getSelectedItem();
    currentLanguage = entry != null ? entry.getElement() : null;
    currentCategory = (String) categoryField.getSelectedItem();
    super.dispose();
  }

  /**
   * Each row is tinted by comparing its translation column with the dialog's text: exact match
   * green, case-insensitive match yellow, anything else red.
   */
  private JTable createFitsTable(final Session session)
  {
    final TableCellRenderer renderer = new DefaultTableCellRenderer()
    {
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
      {
        Component result = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        Color background = table.getBackground();
        // A selected row first takes the midpoint between selection and table colors, then gets
        // the tint.
        if (isSelected)
          background = mixColors(table.getSelectionBackground(), background, 0.5f);
        String text = (String) table.getModel().getValueAt(row, 2);
        if (text == null)
          text = "";
        Color mixWith;
        if (text.equals(pattern))
          mixWith = Color.GREEN;
        else if (text.equalsIgnoreCase(pattern))
          mixWith = Color.YELLOW;
        else
          mixWith = Color.RED;
        // A 15% tint: green over a white background gives red 0*0.15+255*0.85 = 216.75, truncated
        // to 216, so (216, 255, 216).
        result.setBackground(mixColors(mixWith, background, 0.15f));
        return result;
      }

      private Color mixColors(Color c1, Color c2, float f)
      {
        return new Color(blend(c1.getRed(), c2.getRed(), f), blend(c1.getGreen(), c2.getGreen(), f), blend(c1.getBlue(), c2.getBlue(), f));
      }

      private int blend(int a, int b, float f)
      {
        return (int) (a * f + b * (1 - f));
      }
    };
    final JTable table = new JTable(new DefaultTableModel(new Object[] { Language.getText("editor.lang-i18n.category"),
        Language.getText("editor.lang-i18n.key"), Language.getText("editor.lang-i18n.translation") }, 0)
    {
      public boolean isCellEditable(int row, int column)
      {
        return false;
      }
    })
    {
      // Returning the one renderer for every column class makes all cells use the row tint.
      public TableCellRenderer getDefaultRenderer(Class<?> columnClass)
      {
        return renderer;
      }
    };
    table.addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseClicked(MouseEvent e)
      {
        // A double click loads the row's category and key into the translation fields; a triple
        // click also confirms the dialog. The triple click's second click has already loaded the
        // row once.
        if (e.getClickCount() < 2)
          return;
        final int row = table.rowAtPoint(e.getPoint());
        if (row == -1)
          return;
        final String category = (String) ((DefaultTableModel) table.getModel()).getValueAt(row, 0);
        final String key = (String) ((DefaultTableModel) table.getModel()).getValueAt(row, 1);

        try
        {
          final Map<String, String> translations = session.langReadTranslations(category, key);
          for (int langRow = 0; langRow < translationTable.getModel().getRowCount(); langRow++)
          {
            String language = (String) translationTable.getModel().getValueAt(langRow, 0);
            // Languages missing from the stored translations get a null cell.
            translationTable.getModel().setValueAt(translations.get(language), langRow, 1);
          }
          categoryField.setSelectedItem(category);
          includeCategoryField.setSelected(true);
          keyField.setText(key);
        } catch (OmeaException exc)
        {
          Messages.showErrorMessage(exc);
        }
        if (e.getClickCount() >= 3)
          onOK();
      }
    });
    return table;
  }

  /**
   * Writes the text into the new language's row and clears the old language's row. The data
   * vectors are changed directly, so no table events fire and an explicit repaint is needed. Empty
   * text changes nothing.
   */
  public void updateTranslationTable(final String lastLanguage, final String currentLanguage, final String text)
  {
    if (text == null || text.length() == 0)
      return;
    for (Object row : ((DefaultTableModel) translationTable.getModel()).getDataVector())
    {
      if (((Vector) row).elementAt(0).equals(currentLanguage))
      {
        ((Vector) row).setElementAt(text, 1);
        break;
      }
    }
    if (lastLanguage != null)
    {
      for (Object row : ((DefaultTableModel) translationTable.getModel()).getDataVector())
      {
        if (((Vector) row).elementAt(0).equals(lastLanguage))
        {
          ((Vector) row).setElementAt(null, 1);
          break;
        }
      }
    }
    translationTable.repaint();
  }

  private JTable createTranslationTable(final Map<String, String> languages)
  {
    JTable table = new JTable(new DefaultTableModel(new Object[] { Language.getText("editor.lang-i18n.language"),
        Language.getText("editor.lang-i18n.translation") }, 0)
    {
      public boolean isCellEditable(int row, int column)
      {
        // Only the translation column is editable.
        return column == 1;
      }
    });
    final TableColumn leftColumn = table.getColumnModel().getColumn(0);
    leftColumn.setPreferredWidth(100);
    leftColumn.setMinWidth(100);
    leftColumn.setMaxWidth(100);
    // Rows follow the map's iteration order; only the remembered language's row is prefilled with
    // the dialog's text.
    for (Map.Entry<String, String> entry : languages.entrySet())
    {
      String translation = currentLanguage != null && currentLanguage.equals(entry.getKey()) ? pattern : "";
      ((DefaultTableModel) table.getModel()).addRow(new Object[] { entry.getKey(), translation });
    }
    // Commits a pending cell edit when focus leaves the table, so a value still being typed is
    // included when the dialog is confirmed.
    table.putClientProperty("terminateEditOnFocusLost", true);
    return table;
  }

  @SuppressWarnings("unchecked")
  private void updateFitsTable(final List<Object[]> changes)
  {
    DefaultTableModel model = (DefaultTableModel) fitsTable.getModel();
    // Removes rows from the end until the model is empty.
    while (model.getRowCount() > 0)
      model.removeRow(model.getRowCount() - 1);
    if (changes != null)
    {
      // Sorts the caller's list in place by fit rank, then case-insensitively by text. For the
      // text Save: Save ranks 0, save ranks 1, Saved ranks 2. A null list leaves the table empty.
      Collections.sort(changes, new Comparator<Object[]>()
      {
        public int compare(Object[] row1, Object[] row2)
        {
          final String text1 = (String) row1[2] != null ? (String) row1[2] : "";
          final String text2 = (String) row2[2] != null ? (String) row2[2] : "";
          int fit1 = (text1.equals(pattern) ? 0 : (text1.equalsIgnoreCase(pattern) ? 1 : 2));
          int fit2 = (text2.equals(pattern) ? 0 : (text2.equalsIgnoreCase(pattern) ? 1 : 2));
          if (fit1 != fit2)
            return fit1 - fit2;
          else
            return text1.compareToIgnoreCase(text2);
        }
      });
      for (final Object[] row : changes)
        model.addRow(row);
    }
    fitsTable.repaint();
  }

  static JComboBox createLanguageField(final Map<String, String> languages, String current)
  {
    final DefaultComboBoxModel model = new DefaultComboBoxModel();
    UIModelElement<String> entryToSelect = null;
    for (final Map.Entry<String, String> entry : languages.entrySet())
    {
      // Shows the code with its name, for example en and English becomes en(English); the element
      // stored is the code alone.
      UIModelElement<String> langEntry = new UIModelElement<String>(entry.getKey(), entry.getKey() + "(" + entry.getValue() + ")");
      if (entry.getKey().equals(current))
        entryToSelect = langEntry;
      model.addElement(langEntry);
    }
    JComboBox combo = new JComboBox(model);
    // When the current code is not in the map, nothing is selected.
    combo.setSelectedItem(entryToSelect);
    return combo;
  }
}
