package torn.editor.search;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import torn.editor.common.Fragment;
import torn.gui.GUIUtils;
import torn.util.Function;
import torn.util.GenericActionListener;

public class FindTextPane extends JPanel {

    /**
     * These keys are compared by identity, so callers must pass these exact constants.
     */
    public static final Object CaseSensitiveOption = "CaseSensitiveOption";
    public static final Object BackwardSearchOption = "BackwardSearchOption";
    public static final Object RegexSearchOption = "RegexSearchOption";

    private JComboBox text_combo;
    private JButton find_button;
    private JCheckBox option_caseSensitive;
    private JCheckBox option_backwardSearch;
    private JCheckBox option_regexSearch;

    private Document document = null;
    private MatchHandler matchHandler = null;

    /** The search configuration corresponding to the current search. */
    private SearchConfiguration currentSearchConfiguration;

    /** The current search process. */
    private SearchProcess currentSearchProcess;

    /** The current matched text resolver. */
    private MatchedTextResolver currentMatchedText;

    /** The listener used to monitor the searched document changes. */
    private DocumentListener searchedDocumentListener = new DocumentListener() {
        // The listener is added and removed in setDocument, and keeps the live process position in
        // step with edits.
        public void insertUpdate(DocumentEvent event) {
            if (currentSearchProcess != null) {
                currentSearchProcess.notifyTextAdded(event);
            }
        }
        public void removeUpdate(DocumentEvent event) {
            if (currentSearchProcess != null) {
                currentSearchProcess.notifyTextRemoved(event);
            }
        }
        public void changedUpdate(DocumentEvent event) {}
    };

    /** The text component whose caret position is used as the search position. */
    private JTextComponent caretOwner;

    /** True if the caret should update the search position. */
    private boolean caretUpdatesPosition = true;

    public FindTextPane() {
        super(new BorderLayout());
        add(createMainPane(), BorderLayout.CENTER);
        add(createButtonPane(), BorderLayout.EAST);
        setBorder(new EmptyBorder(4, 4, 4, 4));
    }

    public History getHistory() {
        return (History)text_combo.getModel();
    }

    public void setHistory(History history) {
        text_combo.setModel(history);
    }

    private Component createMainPane() {

        // Create and setup a combo box for the history.
        text_combo = new JComboBox<>(new History());
        PackageUtils.selectAllWhenFocused(text_combo);
        PackageUtils.blockEnterKey(text_combo);
        text_combo.setEditable(true);
        text_combo.setMaximumRowCount(20);
        Dimension size = text_combo.getPreferredSize();
        text_combo.setMinimumSize(new Dimension(100, size.height));
        text_combo.setPreferredSize(new Dimension(300, size.height));
        text_combo.setMaximumSize(new Dimension(Integer.MAX_VALUE, size.height));

        // Enable or disable the Find button on editor content changes.
        PackageUtils.onContentUpdate(text_combo, new Function(0) {
            @Override
            public Object invoke() {
                boolean isEmpty = (PackageUtils.getContentLength(text_combo) == 0);
                find_button.setEnabled(!isEmpty);
                // Any change to the text drops the current configuration, so the next Find builds
                // a new matcher.
                setSearchConfiguration(null);
                return null;
            }
        });

        // Return the main pane of the text controls.
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(text_combo, BorderLayout.NORTH);
        panel.add(createOptionPane(), BorderLayout.SOUTH);
        panel.setBorder(new EmptyBorder(4, 4, 4, 4));
        return panel;
    }

    private Component createButtonPane() {
        find_button = UI.createButton("label.find", "icon.find", "style.button");
        find_button.addActionListener(new GenericActionListener(this, "findText"));
        find_button.setEnabled(false);

        JPanel panel = new JPanel(new GridLayout(1, 1, 0, 2));
        panel.add(find_button);
        panel.setBorder(new EmptyBorder(4, 4, 4, 4));
        return panel;
    }

    private Component createOptionPane() {

        // Create and setup all the available options.
        JPanel panel = GUIUtils.createVerticalPanel();
        option_caseSensitive = UI.createCheckBox("label.caseSensitive");
        option_backwardSearch = UI.createCheckBox("label.backwardSearch");
        option_regexSearch = UI.createCheckBox("label.regex");

        // Listener that can be used to update the state of the
        // search once any option changed state.
        ChangeListener l = new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
               // Changing an option also makes the cached matcher stale.
               setSearchConfiguration(null);
            }
        };

        // Register the listener with the well-known components.
        option_caseSensitive.addChangeListener(l);
        option_backwardSearch.addChangeListener(l);
        option_regexSearch.addChangeListener(l);

        // Regex search is only available with Merlin functionality.
        if (!PackageUtils.isMerlinFunctionality()) {
            option_regexSearch.setEnabled(false);
        }

        // Build the option panel.
        panel.add(option_caseSensitive);
        panel.add(option_backwardSearch);
        panel.add(option_regexSearch);
        panel.setBorder(new EmptyBorder(4, 4, 4, 4));
        return panel;
    }

    public void findText() {

        try {

            // Continue the search by going to the next position of the
            // current search process.
            if (currentSearchProcess != null) {
                currentSearchProcess.next();

            // New search, so create it and position in the
            // right place.
            } else {
                if (currentSearchConfiguration == null) {
                    // createSearchConfiguration returns null for empty text. This relies on the
                    // Find button staying disabled while the text is empty.
                    setSearchConfiguration(createSearchConfiguration());
                }
                // A new process takes its position from the caret inside startSearch.
                currentSearchProcess = currentSearchConfiguration.startSearch();
                currentSearchProcess.next();
            }

        } catch (BadSearchPatternException ex) {
            UI.getMessageDialogStyle().showErrorMessage(this, UI.getPreferences().getText("error.badPattern"));
        }
    }

    public void repeatSearch() {
        if (currentSearchProcess != null) {
            currentSearchProcess.next();
        } else if (currentSearchConfiguration != null) {
            // Repeat does nothing until a configuration exists, and it never builds one from the
            // text field.
            currentSearchProcess = currentSearchConfiguration.startSearch();
            currentSearchProcess.next();
        }
    }

    private SearchConfiguration createSearchConfiguration() throws BadSearchPatternException {
        final String pattern = PackageUtils.getContent(text_combo);
        if (pattern.length() == 0) {
            return null;
        }

        // Register the search pattern in the find history object.
        text_combo.setSelectedItem(pattern);
        getHistory().add(pattern);

        // Copy the search pattern and various options into final fields.
        final boolean backwardSearch = (Boolean) getOption(BackwardSearchOption);
        final SearchMatcher matcher = getSearchMatcher(pattern);

        // Return a search configuration for the specified search pattern.
        return new SearchConfiguration() { 
            
            public SearchProcess startSearch() {
                DefaultSearchProcess p = new DefaultSearchProcess(document, matcher, backwardSearch) {
                    @Override
                    protected boolean handleMatch(Fragment match) {

                        // If matched fragment is empty, stop searching and inform about this fact.
                        if (match.getLength() == 0) {
                            // An empty match would not move the position, so searching would loop.
                            // Searching stops instead.
                            UI.getMessageDialogStyle().showInfoMessage(FindTextPane.this,
                                    UI.getPreferences().getText("info.emptyStringMatches"));
                            stopCurrentSearch();

                        // Else make us show the matched fragment.
                        } else {
                            showMatchedFragment(match);
                        }

                        return false; // stop searching
                    }

                    @Override
                    protected boolean handleNoMatch() {

                        // If there're not any matches then stop searching and inform
                        // the user about this fact.
                        if (!anyMatch() && !canContinueSearch()) {
                            UI.getMessageDialogStyle().showInfoMessage(FindTextPane.this,
                                    MessageFormat.format(UI.getPreferences().getText("info.textNotFound"), pattern));
                            stopCurrentSearch();

                        // Else there exist a possibility to repeat the search - so
                        // ask the user for the possibility to repeat the search.
                        } else if (canContinueSearch()) {
                            int result = UI.getMessageDialogStyle().showConfirmDialog(FindTextPane.this,
                                    UI.getPreferences().getText("question.repeatSearch"),
                                    UI.getPreferences().getText("title.searchDone"),
                                    JOptionPane.YES_NO_OPTION);

                            // If the repeating search has been agreed then allow to
                            // continue the search, else stop searching immediately.
                            if (result == JOptionPane.YES_OPTION) {
                                // Wraps the search once, then searches again from the opposite
                                // boundary inside this handler.
                                continueSearch();
                                next();
                            } else {
                                stopCurrentSearch();
                            }

                        // Inform that no more matches are to be found.
                        } else {
                            UI.getMessageDialogStyle().showInfoMessage(FindTextPane.this,
                                    UI.getPreferences().getText("info.noMoreOccurences"));
                            stopCurrentSearch();
                        }

                        return false; // stop searching
                    }
                };

                // Sets the start to the caret before the process is returned.
                updateSearchPosition(p);

                return p;
            }
            
            public MatchedTextResolver getMatchedText() {
                return PackageUtils.createMatchedTextResolver(matcher, backwardSearch);
            }
        };
    }

    public void stopCurrentSearch() {
        currentSearchProcess = null;
    }

    private void setSearchConfiguration(SearchConfiguration configuration) {
        if (currentSearchConfiguration != configuration) {
            currentSearchConfiguration = configuration;
            // Any configuration change ends the current process, so a search never goes on with an
            // old matcher.
            currentSearchProcess = null;
            MatchedTextResolver oldMatchedText = currentMatchedText;
            currentMatchedText = (configuration != null ? configuration.getMatchedText() : null);
            firePropertyChange("matchedText", oldMatchedText, currentMatchedText);
        }
    }

    public MatchedTextResolver getMatchedText() {
        return currentMatchedText;
    }

    public Document getDocument() {
        return document;
    }

    public void setDocument(Document document) {
        if (this.document != document) {
            // The old process holds the old document, so it must not keep running.
            stopCurrentSearch();
            if (this.document != null) {
                this.document.removeDocumentListener(searchedDocumentListener);
            }
            this.document = document;
            if (this.document != null) {
                this.document.addDocumentListener(searchedDocumentListener);
            }
            setSearchConfiguration(null);
        }
    }

    public MatchHandler getMatchHandler() {
        return matchHandler;
    }

    public void setMatchHandler(MatchHandler matchHandler) {
        this.matchHandler = matchHandler;
    }

    public Object getOption(Object option) {
        if (option == CaseSensitiveOption)
            return option_caseSensitive.isSelected() ? Boolean.TRUE : Boolean.FALSE;
        else if (option == BackwardSearchOption)
            return option_backwardSearch.isSelected() ? Boolean.TRUE : Boolean.FALSE;
        else if (option == RegexSearchOption)
            return option_regexSearch.isSelected() ? Boolean.TRUE : Boolean.FALSE;
        throw new IllegalArgumentException("Illegal option");
    }

    public void setOption(Object option, Object value) {
        if (option == CaseSensitiveOption)
            option_caseSensitive.setSelected((Boolean)value);
        else if (option == BackwardSearchOption)
            option_backwardSearch.setSelected((Boolean)value);
        else if (option == RegexSearchOption)
            option_regexSearch.setSelected((Boolean)value);
        else
            throw new IllegalArgumentException("Illegal option");
    }

    protected SearchMatcher getSearchMatcher(String pattern) throws BadSearchPatternException {
        return PackageUtils.getSearchMatcher(pattern,
                (Boolean) getOption(RegexSearchOption),
                (Boolean) getOption(CaseSensitiveOption),
                (Boolean) getOption(BackwardSearchOption));
    }

    public JButton getDefaultButton() {
        return find_button;
    }

    public void setSearchText(String text) {
        text_combo.setSelectedItem(text);
        PackageUtils.selectAll(text_combo);
    }

    private void showMatchedFragment(Fragment match) {
        if (matchHandler != null) {
            // Showing the match moves the caret. Pausing caret tracking keeps that move from
            // resetting the search start.
            caretUpdatesPosition = false;
            matchHandler.showMatchedFragment(match);
            caretUpdatesPosition = true;
        }
    }

    void followCaretPosition(JTextComponent owner) {
        caretOwner = owner;
        caretOwner.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent event) {
                // A caret move made by the user restarts the search from there and clears the
                // wraparound state.
                if (caretUpdatesPosition && currentSearchProcess != null) {
                    updateSearchPosition(currentSearchProcess);
                }
            }
        });
    }

    /**
     * Updates the search position of the specified search process to
     * the caret offset of the caret owner. This method is called when
     * a search is started and when the caret of the caret owner moves.
     *
     * @param process the search process to update
     */
    private void updateSearchPosition(SearchProcess process) {
        if (caretOwner != null) {
            process.setSearchPosition(caretOwner.getCaretPosition());
        }
    }
}
