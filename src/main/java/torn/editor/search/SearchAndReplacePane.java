package torn.editor.search;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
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

/**
 * User interface for interactive search and replacement operation.
 */
//-----------------------------------------------------------------------------
public class SearchAndReplacePane extends JPanel {
// public methods ------------------------------------------------------------

    /**
     * create new instance of <code>SearchAndReplacePane</code>.
     */
	//-------------------------------------------------------------------------
	public SearchAndReplacePane() {
		//add text fields and option toggles.
		super(new BorderLayout());
		add(createMainPane(), BorderLayout.CENTER);
		add(createButtonPane(), BorderLayout.EAST);
		setBorder(new EmptyBorder(4, 4, 4, 4));
	}

	//-------------------------------------------------------------------------
	public History getOldTextHistory() { return (History) text_combo.getModel(); }

	//-------------------------------------------------------------------------
	public void setOldTextHistory(History model) { text_combo.setModel(model); }

	//-------------------------------------------------------------------------
	public History getNewTextHistory() { return (History) newText_combo.getModel(); }

	//-------------------------------------------------------------------------
	public void setNewTextHistory(History model) { newText_combo.setModel(model); }

	//-------------------------------------------------------------------------
	private Component createMainPane() {
		//create main search/replace panel.

		//text to search
		text_combo = new JComboBox(new History());
		PackageUtils.selectAllWhenFocused(text_combo);
		PackageUtils.blockEnterKey(text_combo);
		text_combo.setEditable(true);
		text_combo.setMaximumRowCount(20);
		// Any edit of the search text drops the current configuration and process. The next
		// replace therefore rebuilds the matcher from the field's current text instead of reusing
		// a stale pattern.
		PackageUtils.onContentUpdate(text_combo, new Function(0) {
			public Object invoke() {
				boolean empty = (PackageUtils.getContentLength(text_combo) == 0);
				// The replace buttons follow the search field. An empty field disables both, and a
				// replace with no pattern would only return a null configuration anyway.
				replace_button.setEnabled(!empty);
				replaceAll_button.setEnabled(!empty);
				setSearchConfiguration(null); //search parameters changed
				return null;
		}});

		//text that replaces found occurence
		newText_combo = new JComboBox(new History());
		PackageUtils.selectAllWhenFocused(newText_combo);
		PackageUtils.blockEnterKey(newText_combo);
		newText_combo.setEditable(true);
		newText_combo.setMaximumRowCount(20);

		// Both combos take the first combo's natural height and only flex in width. The width runs
		// from 100 pixels up to unbounded, with 260 preferred, so the two rows stay aligned and
		// never grow taller.
		int height = text_combo.getPreferredSize().height;
		text_combo.setMinimumSize(new Dimension(100, height));
		text_combo.setPreferredSize(new Dimension(260, height));
		text_combo.setMaximumSize(new Dimension(Integer.MAX_VALUE, height));

		newText_combo.setMinimumSize(new Dimension(100, height));
		newText_combo.setPreferredSize(new Dimension(260, height));
		newText_combo.setMaximumSize(new Dimension(Integer.MAX_VALUE, height));

		//layout main form

		JPanel form = new JPanel(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();

		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		// A negative weight is treated like zero here, so the label column keeps its natural width
		// and the combo column takes all the extra space.
		constraints.weightx = -1;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(0, 0, 2, 8);
		constraints.fill = GridBagConstraints.NONE;
		form.add(UI.createLabelFor(text_combo, "label.oldText"), constraints);

		constraints.gridx = 1;
		constraints.weightx = 1;
		// This null assignment has no effect because the next line replaces it at once.
		constraints.insets = null;
		constraints.insets = new Insets(0, 0, 2, 0); //top=0
		constraints.fill = GridBagConstraints.HORIZONTAL;
		form.add(text_combo, constraints);

		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.weightx = -1;
		constraints.insets = new Insets(0, 0, 0, 8);
		constraints.fill = GridBagConstraints.NONE;
		form.add(UI.createLabelFor(newText_combo, "label.newText"), constraints);

		constraints.gridx = 1;
		constraints.weightx = 1;
		constraints.insets = new Insets(0, 0, 0, 0);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		form.add(newText_combo, constraints);

		//add all parts together
		JPanel composite = new JPanel(new BorderLayout());
		composite.add(form, BorderLayout.NORTH);
		composite.add(createOptionPane(), BorderLayout.SOUTH);
		composite.setBorder(new EmptyBorder(4, 4, 4, 4));
		return composite;
	}

	//-------------------------------------------------------------------------
	private Component createButtonPane() {
		//create "Replace" and "Replace all" buttons.

		replace_button = UI.createButton("label.replace", "icon.replace", "style.button");
		replace_button.addActionListener(new GenericActionListener(this, "replace"));
		replace_button.setEnabled(false);

		replaceAll_button = UI.createButton("label.replaceAll", "icon.replaceAll", "style.button");
		replaceAll_button.addActionListener(new GenericActionListener(this, "replaceAll"));
		replaceAll_button.setEnabled(false);

		JPanel buttons = new JPanel(new GridLayout(2, 1, 4, 4));
		buttons.add(replace_button);
		buttons.add(replaceAll_button);
		buttons.setBorder(new EmptyBorder(4, 4, 4, 4));
		return buttons;
	}

	//-------------------------------------------------------------------------
	private Component createOptionPane() {
		//create option check boxes: "Case sensitive", "Backward search", "Regex", "Ask before replace".

		JPanel panel = GUIUtils.createVerticalPanel();

		option_caseSensitive = UI.createCheckBox("label.caseSensitive");
		option_backwardSearch = UI.createCheckBox("label.backwardSearch");
		option_regexSearch = UI.createCheckBox("label.regex");
		option_askBeforeReplace = UI.createCheckBox("label.askToReplace");

		//notify about change of search parameters
		ChangeListener onChange = new ChangeListener() {
			public void stateChanged(ChangeEvent event) {
				// Toggling any option invalidates the configuration, because case, direction and
				// regex are all captured into the matcher when it is built. Ask-before-replace is
				// captured too.
				setSearchConfiguration(null); //search parameters changed
		}};
		option_caseSensitive.addChangeListener(onChange);
		option_backwardSearch.addChangeListener(onChange);
		option_regexSearch.addChangeListener(onChange);
		option_askBeforeReplace.addChangeListener(onChange);

		// Regex matching needs the newer platform functionality. Without it the box stays
		// disabled, but setOption can still select it.
		if(!PackageUtils.isMerlinFunctionality()) {
			option_regexSearch.setEnabled(false);
		}

		panel.add(option_caseSensitive);
		panel.add(option_backwardSearch);
		panel.add(option_regexSearch);
		panel.add(option_askBeforeReplace);
		panel.setBorder(new EmptyBorder(4, 4, 4, 4));
		return panel;
	}

	//-------------------------------------------------------------------------
	private void replace(boolean replaceAll) {
		//prepare replacement
		try {
			// Building the configuration records both texts into history even when the same
			// configuration is unchanged. setSearchConfiguration only resets the process when the
			// instance differs, and a fresh instance is created on every call.
			setSearchConfiguration(createSearchConfiguration(replaceAll));

			//if there is no pattern then 'currentSearchConfiguration' is 'null'
			if(currentSearchConfiguration != null) {
				currentSearchProcess = currentSearchConfiguration.startSearch();
				// Only the first match is processed here. A single replace stops after it because
				// handleMatch returns false, while replace-all keeps going because handleMatch
				// returns true.
				currentSearchProcess.next();
			}

		} catch(BadSearchPatternException exc) {
			UI.getMessageDialogStyle().showErrorMessage(this, UI.getPreferences().getText("error.badPattern"));
		}
	}

	//-------------------------------------------------------------------------
	public void replace() {
		replace(false); //don't replace all
	}

	//-------------------------------------------------------------------------
	public void replaceAll() {
		replace(true); //replace all
	}

	//-------------------------------------------------------------------------
	public void repeatSearch() {
		// F3-style repeat resumes the live process if there is one. Otherwise it restarts from the
		// last configuration, which is still non-null after stopCurrentSearch.
		if(currentSearchProcess != null) {
			currentSearchProcess.next();

		} else if(currentSearchConfiguration != null) {
			currentSearchProcess = currentSearchConfiguration.startSearch();
			currentSearchProcess.next();
		}
	}

	//-------------------------------------------------------------------------
	private SearchConfiguration createSearchConfiguration(final boolean replaceAll) throws BadSearchPatternException {
		//create search configuration for use by this object using parameters input by user.

		//get and remember search pattern
		String pattern = PackageUtils.getContent(text_combo);
		// An empty pattern yields null, and callers treat null as "nothing to search". The
		// replacement text, unlike the pattern, may be empty, which turns a replace into a
		// deletion.
		if(pattern.length() == 0) return null; //no pattern = no search
		{
			text_combo.setSelectedItem(pattern);
			getOldTextHistory().add(pattern);
		}

		//get and remember replacement text
		String replaceWith = PackageUtils.getContent(newText_combo);
		{
			newText_combo.setSelectedItem(replaceWith);
			getNewTextHistory().add(replaceWith);
		}

		//pattern matcher declared as 'final' variable for use in nested classes
		final SearchMatcher matcher = getSearchMatcher(pattern);

		//convert 'boolean' variables to 'final' variables for use in nested classes
		final boolean backwardSearch = ((Boolean) getOption(BackwardSearchOption)).booleanValue();
		final boolean askBeforeReplace = ((Boolean) getOption(AskBeforeReplaceOption)).booleanValue();

		//create search configuration
		return new SearchConfiguration() {
			public SearchProcess startSearch() {
				//create search process
				SearchProcess process = new DefaultSearchProcess(document, matcher, backwardSearch) {
					protected boolean handleMatch(Fragment fragment) {
						//handle match found

						if(fragment.getLength() == 0) {
							UI.getMessageDialogStyle().showInfoMessage(SearchAndReplacePane.this, UI.getPreferences().getText("info.emptyStringMatches"));
							stopCurrentSearch();
							return false;
						}

						boolean replace = true;
						if(askBeforeReplace) {
							showMatchedFragment(fragment);
							//dialog type: 1 = yes/no/cancel, 0 = yes/no
							switch(UI.getMessageDialogStyle().showConfirmDialog(SearchAndReplacePane.this, UI.getPreferences().getText("question.replaceFragment"), UI.getPreferences().getText("title.replaceFragment"), (replaceAll)? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION)) {
							case JOptionPane.YES_OPTION: replace = true; break; //replace
							case JOptionPane.NO_OPTION: replace = false; break; //go find next
							case JOptionPane.CANCEL_OPTION: return false; //cancel
							default: replace = false; if(replaceAll) return false; break; //closed directly
							}
						}

						if(replace) {
							// The caret listener is muted while the document is edited. Otherwise
							// the caret moving during the replacement would reset the process's
							// search position mid-iteration.
							caretUpdatesPosition = false;
							Fragment replaced = PackageUtils.replace(document, fragment, replaceWith);
							caretUpdatesPosition = true;

							if(!replaceAll) {
								//display replaced text only if replace all is not used
								showMatchedFragment(replaced);
							}
						}

						return (replaceAll)? true : false; //if 'replaceAll' should get next match
					}
					protected boolean handleNoMatch() {
						//handle no match found

						if(!anyMatch() && !canContinueSearch()) {
							//pattern not found at all
							UI.getMessageDialogStyle().showInfoMessage(SearchAndReplacePane.this, MessageFormat.format(UI.getPreferences().getText("info.textNotFound"), pattern));
							stopCurrentSearch();

						} else if(canContinueSearch()) {
							//no more matches
							if(UI.getMessageDialogStyle().showConfirmDialog(SearchAndReplacePane.this, UI.getPreferences().getText("question.repeatSearch"), UI.getPreferences().getText("info.searchDone"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
								continueSearch(); //keep looking
								return true;
							}
							stopCurrentSearch();

						} else {
							//search done
							UI.getMessageDialogStyle().showInfoMessage(SearchAndReplacePane.this, UI.getPreferences().getText("info.noMoreOccurences"));
							stopCurrentSearch();
						}
						return false;
					}
				};

				// A new process starts from the caret position when a caret owner is set.
				updateSearchPosition(process);
				return process;
			}
			public MatchedTextResolver getMatchedText() {
				return PackageUtils.createMatchedTextResolver(matcher, backwardSearch);
			}
		};
	}

	//-------------------------------------------------------------------------
	public void stopCurrentSearch() {
		currentSearchProcess = null;
	}

	//-------------------------------------------------------------------------
	private void setSearchConfiguration(SearchConfiguration configuration) {
		//sets new search configuration if the configuration is changed.

		//check if it was changed
		if(currentSearchConfiguration != configuration) {
			currentSearchConfiguration = configuration;
			currentSearchProcess = null;

			//fire change event for bound property
			MatchedTextResolver oldValue = currentMatchedText;
			// The resolver is taken once per configuration, so listeners see one "matchedText"
			// change per configuration switch.
			currentMatchedText = (configuration != null)? configuration.getMatchedText() : null;
			firePropertyChange("matchedText", oldValue, currentMatchedText);
		}
	}

	//-------------------------------------------------------------------------
	/**
	 * retrieves matched text resolver for current search process. Changes of this property are
	 * broadcasted to listeners under property name <code>matchedText</code>.
	 */
	public MatchedTextResolver getMatchedText() { return currentMatchedText; }

	//-------------------------------------------------------------------------
	/**
	 * document to search in.
	 */
	public Document getDocument() { return document; }

	//-------------------------------------------------------------------------
	public void setDocument(Document document) {
		if(this.document != document) {
			// The listener moves to the new document so that only the searched document feeds
			// notifyTextAdded and notifyTextRemoved.
			if(this.document != null) this.document.removeDocumentListener(searchedDocumentListener); //unwatch changes
			this.document = document;
			if(this.document != null) this.document.addDocumentListener(searchedDocumentListener); //watch for changes

			//document is changed, search configuration cannot point to whole content of 'old' document
			setSearchConfiguration(null);
		}
	}

	//-------------------------------------------------------------------------
	/**
	 * @return match handler that controls text editor to display found fragments. See {@link #setMatchHandler}.
	 */
	public MatchHandler getMatchHandler() { return matchHandler; }

	//-------------------------------------------------------------------------
	/**
	 * sets handler that controls text editor to display found fragments. If no handler is set then
	 * fragments are not displayed at all.
	 */
	public void setMatchHandler(MatchHandler matchHandler) { this.matchHandler = matchHandler; }

	//-------------------------------------------------------------------------
	/**
	 * gets value of selected option. Options are represented by their names as follows:
	 * <ul>
	 * 	<li>{@link #CaseSensitiveOption} - value of option <i>"Case sensitive"</i></li>
	 * 	<li>{@link #BackwardSearchOption} - value of option <i>"Backward search"</i></li>
	 * 	<li>{@link #RegexSearchOption} - value of option <i>"Regex"</i></li>
	 * 	<li>{@link #AskBeforeReplaceOption} - value of option <i>"Always ask before replace"</i></li>
	 * </ul>
	 */
	public Object getOption(Object name) {
		// Keys are compared by identity, so only the constant objects below are accepted. An equal
		// string built elsewhere throws IllegalArgumentException.
		if(name == CaseSensitiveOption) {
			return (option_caseSensitive.isSelected())? Boolean.TRUE : Boolean.FALSE;
		} else if(name == BackwardSearchOption) {
			return (option_backwardSearch.isSelected())? Boolean.TRUE : Boolean.FALSE;
		} else if(name == RegexSearchOption) {
			return (option_regexSearch.isSelected())? Boolean.TRUE : Boolean.FALSE;
		} else if(name == AskBeforeReplaceOption) {
			return (option_askBeforeReplace.isSelected())? Boolean.TRUE : Boolean.FALSE;
		} else {
			throw new IllegalArgumentException("Illegal option");
		}
	}

	//-------------------------------------------------------------------------
	/**
	 * sets value of option. Options are represented by their names as follows:
	 * <ul>
	 * 	<li>{@link #CaseSensitiveOption} - value of option <i>"Case sensitive"</i></li>
	 * 	<li>{@link #BackwardSearchOption} - value of option <i>"Backward search"</i></li>
	 * 	<li>{@link #RegexSearchOption} - value of option <i>"Regex"</i></li>
	 * 	<li>{@link #AskBeforeReplaceOption} - value of option <i>"Always ask before replace"</i></li>
	 * </ul>
	 */
	public void setOption(Object name, Object value) {
		if(name == CaseSensitiveOption) {
			// The value must be a Boolean. A null or another type fails with an exception here.
			option_caseSensitive.setSelected( ((Boolean) value).booleanValue() );
		} else if(name == BackwardSearchOption) {
			option_backwardSearch.setSelected( ((Boolean) value).booleanValue() );
		} else if(name == RegexSearchOption) {
			option_regexSearch.setSelected( ((Boolean) value).booleanValue() );
		} else if(name == AskBeforeReplaceOption) {
			option_askBeforeReplace.setSelected( ((Boolean) value).booleanValue() );
		} else {
			throw new IllegalArgumentException("Illegal option");
		}
	}

// protected methods ---------------------------------------------------------

    /**
	 * create search matcher to search for pattern entered by user.
	 */
	protected SearchMatcher getSearchMatcher(String pattern) throws BadSearchPatternException {
		return PackageUtils.getSearchMatcher(pattern, (Boolean) getOption(RegexSearchOption), (Boolean) getOption(CaseSensitiveOption), (Boolean) getOption(BackwardSearchOption));
	}

	//-------------------------------------------------------------------------
	public JButton getDefaultButton() { return replace_button; }

	//-------------------------------------------------------------------------
	/**
	 * set text to be searched for.
	 */
	public void setSearchText(String text) {
		text_combo.setSelectedItem(text);
		PackageUtils.selectAll(text_combo);
	}

	//-------------------------------------------------------------------------
	/**
	 * set replacement text.
	 */
	public void setReplacementText(String text) {
		newText_combo.setSelectedItem(text);
		PackageUtils.selectAll(newText_combo);
	}

	//-------------------------------------------------------------------------
	private void showMatchedFragment(Fragment fragment) {
		if(matchHandler != null) {
			// Showing a match moves the caret, and that move must not be taken as a user
			// reposition of the search.
			caretUpdatesPosition = false;
			matchHandler.showMatchedFragment(fragment);
			caretUpdatesPosition = true;
		}
	}

	//-------------------------------------------------------------------------
	void followCaretPosition(JTextComponent component) {
		caretOwner = component;
		caretOwner.addCaretListener(
			new CaretListener() {
				public void caretUpdate(CaretEvent event) {
					// Only user-driven caret moves reposition an active search. Programmatic moves
					// made during a replace or a show are suppressed by the flag.
					if(caretUpdatesPosition && currentSearchProcess != null) {
						updateSearchPosition(currentSearchProcess);
					}
				}
			}
		);
	}

	//-------------------------------------------------------------------------
	private void updateSearchPosition(SearchProcess searchProcess) {
		if(caretOwner != null) {
			searchProcess.setSearchPosition( caretOwner.getCaretPosition() );
		}
	}

//-----------------------------------------------------------------------------
	/**
	 * key used to read and write value of option <i>"Case sensitive"</i> using {@link #getOption} and {@link #setOption}.
	 */
	public static final Object CaseSensitiveOption = "CaseSensitiveOption";

//-----------------------------------------------------------------------------
	/**
	 * key used to read and write value of option <i>"Backward search"</i> using {@link #getOption} and {@link #setOption}.
	 */
	public static final Object BackwardSearchOption = "BackwardSearchOption";

//-----------------------------------------------------------------------------
	/**
	 * key used to read and write value of option <i>"Regex"</i> using {@link #getOption} and {@link #setOption}.
	 */
	public static final Object RegexSearchOption = "RegexSearchOption";

//-----------------------------------------------------------------------------
	/**
	 * key used to read and write value of option <i>"Always ask before replace"</i> using {@link #getOption} and {@link #setOption}.
	 */
	public static final Object AskBeforeReplaceOption = "AskBeforeReplaceOption";

// private fields ------------------------------------------------------------
	private JComboBox text_combo, newText_combo; //old and new text
	private JButton replace_button, replaceAll_button;
	private JCheckBox option_caseSensitive, option_backwardSearch, option_regexSearch, option_askBeforeReplace;

	private Document document = null; //text to be searched
	private MatchHandler matchHandler = null; //handler that controls text editor to display found fragments
	private SearchConfiguration currentSearchConfiguration; //current search configuration
	private SearchProcess currentSearchProcess; //current process that looks for matches
	private MatchedTextResolver currentMatchedText; //matched text retrieved from current search configuration

	//notify current search process about changes of document being searched
	private DocumentListener searchedDocumentListener = new DocumentListener() {
		// The live process is told about edits so its positions stay consistent with the changed
		// text. Attribute changes are ignored.
		public void insertUpdate(DocumentEvent event) { if(currentSearchProcess != null) currentSearchProcess.notifyTextAdded(event); }
		public void removeUpdate(DocumentEvent event) { if(currentSearchProcess != null) currentSearchProcess.notifyTextRemoved(event); }
		public void changedUpdate(DocumentEvent event) { }
	};

	private JTextComponent caretOwner; //component that controls caret position
	private boolean caretUpdatesPosition = true; //updates search position when caret changes

} //class SearchAndReplacePane
