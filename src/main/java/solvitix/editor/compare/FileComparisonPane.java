/*
 * Shows two texts side by side, compares them by lines or by syntax tokens, and marks each
 * difference in both editors. compareDocuments splits each document into parallel lists of strings
 * and offset fragments, feeds the strings to TextDifferentialEngine, and turns each change in the
 * linked result into a Difference that pairs a marker on each side. When the right side is a
 * stored object, a document listener shifts the right markers after each edit and drops any
 * Difference whose two sides have come to match. The differences list is shared by comparing,
 * editing and clearing, so it must be cleared before comparing again. The constructors must run
 * initialize before the first comparison so that the mode is set.
 */
package solvitix.editor.compare;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;

import solvitix.editor.ObjectContentEditor;
import solvitix.editor.features.LineNumberingFeature;
import solvitix.editor.features.TextBlockCollapsingFeature;
import solvitix.gui.FormsPane;
import solvitix.util.Disposal;
import solvitix.util.Language;

import palio.application.gui.Swing;
import palio.application.util.Messages;

import torn.dynamic.MethodInvocation;
import torn.editor.RichTextEditor;
import torn.editor.common.Fragment;
import torn.editor.context.StorageException;
import torn.editor.features.LineActionPane;
import torn.editor.syntax.DefaultTypedFragmentSet;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenWalker;
import torn.editor.syntax.TypedFragmentSet;
import torn.gui.GenericAction;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.presentation.CompoundPresentation;
import torn.omea.gui.models.presentation.ObjectPresentation;
import torn.util.GenericActionListener;
import torn.util.ResourceManager;

public class FileComparisonPane extends FormsPane {

	/**
	 * Both painters are static, so every pane shares them; the left one draws the markers in the
	 * left editor and the right one in the right editor.
	 */
	private static final CompareMarkPainter leftPainter = new CompareMarkPainter(true);
	private static final CompareMarkPainter rightPainter = new CompareMarkPainter(false);
	
	private final RichTextEditor leftEditor;
	private final RichTextEditor rightEditor;

	/**
	 * compareDocuments fills this list in engine order, tryDeleteUnusedDifferences trims it, and
	 * clearAll empties it.
	 */
	private final List<Difference> differences = new ArrayList<Difference>();
	
	/**
	 * Returns the live list, not a copy, so callers see later changes.
	 */
	public List<Difference> getDifferences() {
		return differences;
	}

	private final CompareSeparatorPanel separator = new CompareSeparatorPanel(this);
	/**
	 * Each set is handed to its editor as the "extraSelectionSet" client property; install writes
	 * typed fragments into it, and edits on the right shift the right set.
	 */
	private final DefaultTypedFragmentSet leftDifferences = new DefaultTypedFragmentSet();
	private final DefaultTypedFragmentSet rightDifferences = new DefaultTypedFragmentSet();
	/**
	 * Both stay null unless the right side is editable; actions for a Difference are created only
	 * when these panes exist.
	 */
	private LineActionPane leftActions = null;
	private LineActionPane rightActions = null;
	
	private final String leftTitle;
	private final String rightTitle;
	
	/**
	 * False for the plain-text constructor and true for the object constructor; it gates the
	 * gutter actions, the edit listener and the copy-all button.
	 */
	private final boolean rightEditable;
	private ObjectContentEditor editor;
	
	private final JComboBox comparisonMode = new JComboBox(ComparisonMode.values());
	
	/**
	 * Stays null when both sides are plain text, so apply and cancel then only close the window.
	 */
	private OmeaObjectId editedObjectID;

	/**
	 * Closes the window first, then discards edits made to the edited object, if one is edited.
	 */
	public void cancelButtonAction() {
		disposeWindow();
		if (editedObjectID != null)
			editor.getEditContext().revokeChanges(editedObjectID, null);
	}
	
	/**
	 * Saves the edited object, if one is edited, then closes the window; on a failed save the window stays open and the error is shown.
	 */
	public void applyButtonAction() {
		try {
			if (editedObjectID != null)
				editor.getEditContext().saveChanges(editedObjectID);
			disposeWindow();
		} catch (StorageException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(getParent(), e.getMessage(), null, JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Neither side is bound to a stored object here. initialize must run before compareDocuments
	 * because it selects the line mode that the comparison reads.
	 */
	public FileComparisonPane(ObjectContentEditor editor, String leftTitle, String leftText, String rightTitle, String rightText) {
		super(Language.getText("editor.compare-view_title", leftTitle, rightTitle));
		
		this.leftTitle = leftTitle;
		this.rightTitle = rightTitle;
		this.editor = editor;
		
		leftEditor = createAnonymousEditor(editor, false, leftText, leftDifferences);
		rightEditor = createAnonymousEditor(editor, true, rightText, rightDifferences);
		rightEditable = false;
		
		initialize();
		
		compareDocuments();
	}

	

	/**
	 * The right side is the stored object in an editable editor. A StorageException from building
	 * that editor or from saving at the first prompt propagates to the caller, while a
	 * ResultUnavailableException from building the title is only printed.
	 */
	public FileComparisonPane(ObjectContentEditor editor, String leftTitle, String leftText, String rightTitle, final OmeaObjectId rightObjectId) throws StorageException {
		super(Language.getText("editor.compare-view_title", leftTitle, rightTitle));
		
		this.leftTitle = leftTitle;
		this.rightTitle = rightTitle;
		this.editor = editor;
		
		editedObjectID = rightObjectId;
		
		leftEditor = createAnonymousEditor(editor, false, leftText, leftDifferences);
		rightEditor = createLocalEditor(editor, true, rightObjectId, rightDifferences);
		rightEditable = true;
		
		// If the object has unsaved changes, the user is asked to save them; declining revokes
		// them.
		if(editor.getEditContext().isItemModified(rightObjectId)) {
			try {
				if(Messages.confirm(getParent(), Language.getText
						("versioning.save-before-comparison-confirm",
						 new CompoundPresentation(new ObjectPresentation[]{editor.getEditContext().getSession().palio().cachedGlobalPresentationForList()}).getTitle(rightObjectId)))) {
					editor.getEditContext().saveChanges(rightObjectId);
				} else {
					editor.getEditContext().revokeChanges(rightObjectId, null);
				}
			} catch (ResultUnavailableException e) {
				e.printStackTrace();
			}
		}
		
		saveBeforeOpenPaneDialog();
		
		initialize();
		
		compareDocuments();

	}
	
	/**
	 * Runs the same save-or-revoke prompt for editedObjectID, but both exceptions are only printed
	 * and construction continues.
	 */
	private void saveBeforeOpenPaneDialog() {
		if(editor.getEditContext().isItemModified(editedObjectID)) {
			try {
				
				if(Messages.confirm(getParent(), Language.getText
						("versioning.save-before-comparison-confirm",
						 new CompoundPresentation(new ObjectPresentation[]{editor.getEditContext().getSession().palio().cachedGlobalPresentationForList()}).getTitle(editedObjectID)))) {
					editor.getEditContext().saveChanges(editedObjectID);
				} else {
					editor.getEditContext().revokeChanges(editedObjectID, null);
				}
				
			} catch (ResultUnavailableException e) {
				e.printStackTrace();
			} catch (StorageException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected DefaultFormBuilder defineLayout() {
		
		// Five columns: two growing editor columns of at least 100dlu, a 40dlu middle column for
		// the separator, and zero-width gaps between them.
		DefaultFormBuilder formBuilder = new DefaultFormBuilder(new FormLayout("100dlu:grow, 0dlu, 40dlu, 0dlu, 100dlu:grow", ""));

		formBuilder.appendRow("fill:default:n");
		
		JPanel westPanel = new JPanel(new BorderLayout());
		westPanel.add(new JLabel(Language.getText("versioning.comparing-mode")+": "), BorderLayout.WEST);
		westPanel.add(comparisonMode, BorderLayout.CENTER);
		// The action calls compareAgain by its name as a string, so renaming that method breaks
		// the button; the same holds for copyAllDifferences, applyButtonAction and
		// cancelButtonAction.
		westPanel.add(new JButton(new GenericAction(Language.getText("versioning.compare-again"), new MethodInvocation(this, "compareAgain"))), BorderLayout.EAST);
		
		JButton copyAllDifferencesButton = new JButton(Language.getText("versioning.copy-all-differences"), ResourceManager.getIcon("cool/arrowRight.png"));
		copyAllDifferencesButton.addActionListener(new GenericActionListener(this, "copyAllDifferences"));
		// Only an editable right side can receive the left text.
		copyAllDifferencesButton.setEnabled(rightEditable);
		
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(westPanel, BorderLayout.WEST);
		panel.add(new JLabel(), BorderLayout.CENTER);
		panel.add(copyAllDifferencesButton, BorderLayout.EAST);
		
		// The toolbar spans all five columns of the first row.
		formBuilder.append(panel, 5);
		
		formBuilder.nextLine();
		formBuilder.appendRow("fill:default:n");
		// The empty labels only advance the builder's cursor. The left title goes into an explicit
		// cell, column 1 of row 2, aligned right toward the separator, and appendTitle puts the
		// right title in the next free cell.
		formBuilder.append(new JLabel());
		formBuilder.add(new JLabel(leftTitle), new CellConstraints(1,2,CellConstraints.RIGHT, CellConstraints.CENTER));
		formBuilder.append(new JLabel());
		formBuilder.appendTitle(rightTitle);
		// The third row grows and holds both editor panes, with the separator between them.
		formBuilder.appendRow("fill:400dlu:grow");

		formBuilder.append(leftEditor.getPane());
		formBuilder.append(separator);
		formBuilder.append(rightEditor.getPane());
		
		return formBuilder;
	}
	
	@Override
	protected JComponent createButtonPane() {
		JPanel panel = new JPanel();
		panel.add(new JButton(new GenericAction(Language.getText("versioning.apply-changes-button"), new MethodInvocation(this, "applyButtonAction"))));
		panel.add(new JButton(new GenericAction(Language.getText("versioning.cancel-button"), new MethodInvocation(this, "cancelButtonAction"))));
		return Swing.borderHorizontal(2, null, panel, null);
	}
	
	/**
	 * Both factories force line numbering on and text block collapsing off for the cloned editor.
	 * This one gives the clone a fresh document holding the given text, so it is bound to no
	 * stored object.
	 */
	private RichTextEditor createAnonymousEditor(ObjectContentEditor contentEditor, boolean leftToRight, String text, TypedFragmentSet extraSelectionSet) {
		Map<Class, Boolean> forcedFeatures = new HashMap<Class, Boolean>();
		forcedFeatures.put(TextBlockCollapsingFeature.class, false);
		forcedFeatures.put(LineNumberingFeature.class, true);
		
		RichTextEditor editor = contentEditor.cloneEditor(disposables, true, leftToRight, forcedFeatures);
		editor.getTextComponent().setDocument(contentEditor.createExternalDocument(1L, text));
		editor.getTextComponent().putClientProperty("extraSelectionSet", extraSelectionSet);
		
		return editor;
	}
	
	/**
	 * Binds the clone to the stored object through the edit context, so edits on the right land in
	 * that object and are saved or revoked by apply and cancel.
	 */
	private RichTextEditor createLocalEditor(ObjectContentEditor contentEditor, boolean leftToRight, OmeaObjectId objectId, TypedFragmentSet extraSelectionSet) throws StorageException {
		Map<Class, Boolean> forcedFeatures = new HashMap<Class, Boolean>();
		forcedFeatures.put(TextBlockCollapsingFeature.class, false);
		forcedFeatures.put(LineNumberingFeature.class, true);
		
		RichTextEditor editor = contentEditor.cloneEditor(disposables, false, leftToRight, forcedFeatures);
		contentEditor.getEditContext().setEditedItem(editor, objectId);
		editor.getTextComponent().putClientProperty("extraSelectionSet", extraSelectionSet);
		
		return editor;
	}
	
	private LineActionPane createGutterActions(RichTextEditor editor) {
		LineActionPane gutterActions = new LineActionPane();
		gutterActions.install(editor);
		return gutterActions;
	}
	
	private void initialize() {
		// Gutter icons exist on both sides only when the right side is editable.
		leftActions = rightEditable ? createGutterActions(leftEditor) : null;
		rightActions = rightEditable ? createGutterActions(rightEditor) : null;
		
		if(rightEditable) {
			// Only the right document is watched, so only the right markers are shifted by this
			// code.
			disposables.add(Disposal.addDocumentListenerAndCreateDisposal(rightEditor.getTextComponent().getDocument(), 
				new DocumentListener() {
					public void insertUpdate(DocumentEvent event) {
						int offset = event.getOffset();
						int length = event.getLength(); 
						
						// Markers are shifted before the fragment set is updated and before the
						// match check, so tryDeleteUnusedDifferences compares texts at the current
						// positions.
						updateAfterInsertChars(offset, length);
						
						rightDifferences.updateAfterInsert(offset, length);
						tryDeleteUnusedDifferences();
					}
					
					public void removeUpdate(DocumentEvent event) {
						int offset = event.getOffset();
						int length = event.getLength();
						
						// A removal is passed as a negative length so it can share the shifting
						// code.
						updateAfterInsertChars(offset, -length);
						
						rightDifferences.updateAfterRemove(offset, length);
						tryDeleteUnusedDifferences();
					}

					public void changedUpdate(DocumentEvent e) {
						//do nothing
					}
					
					// Keeps each right marker over the same text. On a removal, any offset past
					// the removal point moves back by the removed length but never before that
					// point: mark [10,20) becomes [10,15) after removing 5 chars at 12, and [8,15)
					// after removing 5 at 8. An insertion inside or touching the mark, including
					// at its start, widens it, so inserting 4 at 10 gives [10,24). An insertion
					// before the start shifts the mark, and one after the end leaves it unchanged.
					private void updateAfterInsertChars(int offset, int length) {
						for (Difference difference : differences) {
							CompareLineMarker marker = difference.rightMarker;
							Fragment mark = marker.getMark();
							if(length < 0) {
								int start = mark.getStartOffset() <= offset ? mark.getStartOffset() : Math.max(offset, mark.getStartOffset()+length);
								int end = mark.getEndOffset() <= offset ? mark.getEndOffset() : Math.max(offset, mark.getEndOffset()+length);
								marker.setMark(new Fragment(start, end-start));
							} else if(mark.getStartOffset() <= offset && offset <= mark.getEndOffset()) {
								marker.setMark(new Fragment(mark.getStartOffset(), mark.getLength()+length));
							} else if(offset < mark.getStartOffset()) {
								marker.setMark(new Fragment(mark.getStartOffset()+length, mark.getLength()));
							}
						}
					}
				}
			));
		}
		
		// This must happen before compareDocuments, which reads the selection; a new combo box
		// selects its first item, the token mode, by default.
		comparisonMode.setSelectedItem(ComparisonMode.COMPARE_BY_LINES);
	}
	
	/**
	 * Fills the fragments in step with the returned tokens, so index i in both lists names the
	 * same token; the do-while records the walker's first token before advancing.
	 */
	private static Object[] getTokensAndFillFragmentsFromDocument(RichTextEditor editor, List<Fragment> fragments) {
		List<String> tokens = new ArrayList<String>();
		
		SyntaxDocument<?> document = (SyntaxDocument<?>)editor.getTextComponent().getDocument();
		TokenWalker tokenWalker = document.getTokenWalkerForPosition(0);
		do {
			fragments.add(new Fragment(tokenWalker.getTokenStartOffset(), tokenWalker.getTokenLength()));
			tokens.add(tokenWalker.getTokenText());
		} while(tokenWalker.next());
				
		return tokens.toArray();
	}
	
	/**
	 * Each child of the root element is one line, and its text includes the trailing newline. The
	 * last element ends one past the document length, so end offsets are clipped, and a line that
	 * starts at the length is skipped. For "a\nb" (length 3) the lines are [0,2) and [2,3); for
	 * "a\n" only [0,2) is kept.
	 */
	private static Object[] getLinesAndFillFragmentsFromDocument(RichTextEditor editor, List<Fragment> fragments) {
		List<String> tokens = new ArrayList<String>();
		Element element = editor.getTextComponent().getDocument().getRootElements()[0];
		int length = editor.getDocument().getLength();
		for (int i = 0; i < element.getElementCount(); i++) {
			Element e = element.getElement(i);
			if(e.getStartOffset() < length) {
				int lineLength = Math.min(e.getEndOffset(), length)-e.getStartOffset();
				fragments.add(new Fragment(e.getStartOffset(), lineLength));
				try {
					tokens.add(e.getDocument().getText(e.getStartOffset(), lineLength));
				} catch (BadLocationException e1) {
					e1.printStackTrace();
				}
			}
		}
		
		return tokens.toArray();
	}
	
	/**
	 * Appends to differences without clearing it, so any caller other than a constructor must call
	 * clearAll first, as compareAgain does.
	 */
	private void compareDocuments() {
		Object[] leftContent, rightContent;
		List<Fragment> leftFragments = new ArrayList<Fragment>();
		List<Fragment> rightFragments = new ArrayList<Fragment>();

		switch((ComparisonMode)comparisonMode.getSelectedItem()) {
		case COMPARE_BY_TOKENS: {
			leftContent = getTokensAndFillFragmentsFromDocument(leftEditor, leftFragments);
			rightContent = getTokensAndFillFragmentsFromDocument(rightEditor, rightFragments);		
			break;
		}
		case COMPARE_BY_LINES: {
			leftContent = getLinesAndFillFragmentsFromDocument(leftEditor, leftFragments);
			rightContent = getLinesAndFillFragmentsFromDocument(rightEditor, rightFragments);
			
			break;
		}
		default: throw new RuntimeException("Should not happen");
		}
		
		// The engine returns a linked list of changes: line0 and line1 index into the left and
		// right fragment lists, and deleted and inserted count the elements taken from each side.
		TextDifferentialEngine.change diff = new TextDifferentialEngine(leftContent, rightContent).executeComparing(false);
		
		while(diff != null) {
			CompareLineMarker leftMarker = null;
			CompareLineMarker rightMarker = null;
			
			// A marker spans from the start of its first element to the end of its last; for
			// example, line1=3 and inserted=2 cover right fragments 3 and 4.
			if(diff.inserted != 0) {
				rightMarker = new CompareLineMarker(new Fragment(rightFragments.get(diff.line1).getStartOffset(), 
						rightFragments.get(diff.line1+diff.inserted-1).getEndOffset() - rightFragments.get(diff.line1).getStartOffset()), rightPainter);
			}
			if(diff.deleted != 0) {
				leftMarker = new CompareLineMarker(new Fragment(leftFragments.get(diff.line0).getStartOffset(),
						leftFragments.get(diff.line0+diff.deleted-1).getEndOffset() - leftFragments.get(diff.line0).getStartOffset()), leftPainter);
			}
			
			// Both sides have content, so this is a changed block, with an insert action on the
			// left when gutter actions exist.
			if(leftMarker != null && rightMarker != null) {
				InsertIcon leftAction = leftActions != null ? new InsertIcon(leftMarker, rightMarker) : null;
				differences.add(new Difference(leftMarker, rightMarker, leftAction, null, DifferenceType.CHANGED));
			}
			
			if(leftMarker != null && rightMarker == null) {
				int offset;
				// With nothing on the right, a zero-length marker shows where the left block would
				// go: at the start of right element line1, at 0 for an empty list, or at the end
				// of the last element when line1 is past the end.
				if(diff.line1 < rightFragments.size()) {
					offset = rightFragments.get(diff.line1).getStartOffset();
				} else if(rightFragments.isEmpty()) {
					offset = 0;
				} else {
					offset = rightFragments.get(rightFragments.size()-1).getEndOffset();
				}
				rightMarker = new CompareLineMarker(new Fragment(offset, 0), rightPainter);
				InsertIcon leftAction = leftActions != null ? new InsertIcon(leftMarker, rightMarker) : null;
				differences.add(new Difference(leftMarker, rightMarker, leftAction, null, DifferenceType.DELETED));
			}
			
			// Mirrors the deleted case with a placeholder on the left; here the only action is a
			// delete icon on the right marker.
			if(leftMarker == null && rightMarker != null) {
				int offset;
				if(diff.line0 < leftFragments.size()) {
					offset = leftFragments.get(diff.line0).getStartOffset();
				} else if(leftFragments.isEmpty()) {
					offset = 0;
				} else {
					offset = leftFragments.get(leftFragments.size()-1).getEndOffset();
				}
				
				leftMarker = new CompareLineMarker(new Fragment(offset, 0), leftPainter);
				DeleteIcon rightAction = rightActions != null ? new DeleteIcon(rightMarker) : null;
				differences.add(new Difference(leftMarker, rightMarker, null, rightAction, DifferenceType.INSERTED));
			}
			
			diff = diff.link;
		}
		
		// Markers are installed only after the whole list is built.
		for (Difference difference : differences) {
			difference.install();
		}
	}
	
	/**
	 * Drops each difference whose two marked texts now match, for example after the user makes a
	 * right block equal to its left block. The && checks lengths first, so the texts are read only
	 * when the lengths are equal.
	 */
	private void tryDeleteUnusedDifferences() {
		try {
			
			for (Iterator<Difference> iterator = differences.iterator(); iterator.hasNext();) {
				Difference difference = iterator.next();
				if(difference.leftMarker.getMark().getLength() == difference.rightMarker.getMark().getLength() &&
						difference.leftMarker.getMarkText().equals(difference.rightMarker.getMarkText())) {
					difference.uninstall();
					iterator.remove();
				}
			}
			
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * True when the engine found no change, or when every difference has since been matched by
	 * edits or cleared.
	 */
	public boolean areDocumentsIdentical() {
		return differences.isEmpty(); 
	}
	
	/**
	 * Uninstalls each difference before clearing the list, so no marker, fragment or icon stays
	 * behind in the editors.
	 */
	private void clearAll() {
		for (Difference difference : differences) {
			difference.uninstall();
		}
		differences.clear();
	}
	
	public void compareAgain() {
		clearAll();
		
		compareDocuments();
	}
	
	/**
	 * Replaces the whole right text with the left text; for an editable right side the resulting
	 * document events run the listener first, then clearAll removes whatever differences remain.
	 */
	public void copyAllDifferences() {
		rightEditor.getTextComponent().setText(leftEditor.getTextComponent().getText());
		
		clearAll();
	}
	
	/**
	 * Each label is looked up once when the enum loads, and toString returns it so the combo box
	 * shows it.
	 */
	enum ComparisonMode {
		COMPARE_BY_TOKENS(Language.getText("versioning.mode-by-tokens")),
		COMPARE_BY_LINES(Language.getText("versioning.mode-by-lines"));
		
		private final String text;

		ComparisonMode(String text) {
			this.text = text;
		}
		
		@Override
		public String toString() {
			return text;
		}
	}
	
	enum DifferenceType {
		INSERTED,
		DELETED,
		CHANGED
	}
	
	/**
	 * Pairs a left and a right marker for one change; the side without content holds a zero-length
	 * placeholder, so neither marker is ever null.
	 */
	class Difference {
		CompareLineMarker leftMarker;
		CompareLineMarker rightMarker;
		Action leftAction;
		Action rightAction;
		DifferenceType type;

		private Difference(CompareLineMarker leftMarker, CompareLineMarker rightMarker, Action leftAction, Action rightAction, DifferenceType type) {
			this.leftMarker = leftMarker;
			this.rightMarker = rightMarker;
			this.leftAction = leftAction;
			this.rightAction = rightAction;
			this.type = type;
		}
		
		/**
		 * Installs markers in both editors but records fragments only on sides holding content, so
		 * an inserted block gets none on the left and a deleted block none on the right. The
		 * separator listens to both markers.
		 */
		private void install() {
			leftMarker.install(FileComparisonPane.this.leftEditor);
			rightMarker.install(FileComparisonPane.this.rightEditor);
			
			// fragment types: 1 = inserted, 2 = deleted, 3 = changed
			if(type != DifferenceType.INSERTED) {
				leftDifferences.putFragment(leftMarker.getMark().getStartOffset(), leftMarker.getMark().getEndOffset(), type == DifferenceType.DELETED ? 2 : 3);
			}
			if(type != DifferenceType.DELETED) {
				rightDifferences.putFragment(rightMarker.getMark().getStartOffset(), rightMarker.getMark().getEndOffset(), type == DifferenceType.INSERTED ? 1 : 3);
			}
			
			if(leftAction != null) {
				leftMarker.addIcon(leftActions, leftAction);
			}
			if(rightAction != null) {
				rightMarker.addIcon(rightActions, rightAction);
			}
			leftMarker.addChangeListener(separator);
			rightMarker.addChangeListener(separator);
			
			separator.repaint();
		}
		
		/**
		 * Reverses install using the markers' current ranges, which edits on the right may have
		 * shifted along with the right fragment set.
		 */
		private void uninstall() {
			leftDifferences.deleteFragments(leftMarker.getMark().getStartOffset(), leftMarker.getMark().getEndOffset());
			rightDifferences.deleteFragments(rightMarker.getMark().getStartOffset(), rightMarker.getMark().getEndOffset());
			leftMarker.uninstall(FileComparisonPane.this.leftEditor);
			rightMarker.uninstall(FileComparisonPane.this.rightEditor);
			if(leftAction != null) {
				leftActions.removeAction(leftAction);
			}
			if(rightAction != null) {
				rightActions.removeAction(rightAction);
			}
			leftMarker.removeChangeListener(separator);
			rightMarker.removeChangeListener(separator);
			
			separator.repaint();
		}
	}

}
