/*
 * Shows a three-way merge of one edited object: a read-only left text, an editable central result
 * bound to the object, and a read-only right text. The constructor builds the three editors and
 * runs two line diffs, left against central and central against right. Each hunk becomes a
 * Difference whose two markers, coloured fragments and gutter icons live in the compared editors.
 * A document listener on the central text shifts the central-side markers as the user types.
 * Apply, cancel and the bulk "move all" action end or drive the merge; a static helper separately
 * attempts an automatic three-way line merge of plain strings.
 */
package solvitix.editor.merge;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;

import solvitix.editor.ObjectContentEditor;
import solvitix.editor.compare.CompareLineMarker;
import solvitix.editor.compare.CompareMarkPainter;
import solvitix.editor.compare.TextDifferentialEngine;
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
import torn.editor.syntax.TypedFragmentSet;
import torn.gui.GenericAction;
import torn.omea.framework.core.OmeaObjectId;
import torn.util.GenericActionListener;
import torn.util.ResourceManager;

public class FileMergePane extends FormsPane {

	/**
	 * The left and right editors get external documents and are read-only; the central editor is
	 * the only editable one and is bound to the edited object.
	 */
	private final RichTextEditor leftEditor;
	private final RichTextEditor rightEditor;
	private final RichTextEditor centralEditor;

	/**
	 * Coloured fragment sets, one per editor; each text component carries its set under a client
	 * property, and Difference.install() writes ranges into it.
	 */
	private final DefaultTypedFragmentSet leftDifferencesFragmentSet = new DefaultTypedFragmentSet();
	private final DefaultTypedFragmentSet rightDifferencesFragmentSet = new DefaultTypedFragmentSet();
	private final DefaultTypedFragmentSet centralDifferencesFragmentSet = new DefaultTypedFragmentSet();
	/**
	 * These stay null until initialize() runs, and Difference.install() adds icons to them, so
	 * initialize() must precede compare().
	 */
	private LineActionPane leftActions = null;
	private LineActionPane leftDeleteActions = null;
	private LineActionPane rightActions = null;
	private LineActionPane rightDeleteActions = null;

	private final String leftTitle;
	private final String rightTitle;

	/**
	 * The value 100 means the multi-add dialog has not been answered yet; the first answer is kept
	 * here and reused by later calls of moveAllNonConflictChanges().
	 */
	private int multiAddAction = 100;

	/**
	 * Shared by every pane; in each compared pair the painter built with true marks the left-hand
	 * document and the one built with false marks the right-hand document.
	 */
	private static final CompareMarkPainter leftPainter = new CompareMarkPainter(true);
	private static final CompareMarkPainter leftCenterPainter = new CompareMarkPainter(false);

	private static final CompareMarkPainter rightCenterPainter = new CompareMarkPainter(true);
	private static final CompareMarkPainter rightPainter = new CompareMarkPainter(false);

	private final List<Difference> leftDifferences = new ArrayList<Difference>(); // list of differences between Left Editor and Central.
	/**
	 * Differences between the central and right editors; each list is also handed to the other
	 * comparison's Difference objects as their connected list.
	 */
	private final List<Difference> rightDifferences = new ArrayList<Difference>();

	/**
	 * The separators hold the live list references, so differences added later by compare() are
	 * the ones they see.
	 */
	private final MergeSeparatorPanel leftSeparator = new MergeSeparatorPanel(leftDifferences);
	private final MergeSeparatorPanel rightSeparator = new MergeSeparatorPanel(rightDifferences);

	private ObjectContentEditor editor;
	private OmeaObjectId editedObjectID;
	/**
	 * The document the object's shared slot held before the merge; cancel puts it back, and apply
	 * checks whether the main editor still shows it.
	 */
	private SyntaxDocument oldDocument;

	private ConflictManager conflictManager;

	/**
	 * The order matters: the shared document is saved and the slot emptied before the central
	 * editor is bound, and initialize() must run before compare() because markers need the gutter
	 * panes and the central listener.
	 */
	public FileMergePane(ObjectContentEditor editor, OmeaObjectId objectID, String textFromCentralEdtior, String leftTitle,
						 String leftContent, String rightTitle,
						 String rightContent, ConflictManager cm)
			throws StorageException {

		super(Language.getText("editor.merging-view_title", leftTitle, rightTitle));

		this.leftTitle = leftTitle;
		this.rightTitle = rightTitle;

		this.editor = editor;
		this.editedObjectID = objectID;


		// Anonymous editor has own document which is passed to argument.
		this.conflictManager = cm;
		this.leftEditor = createAnonymousEditor(editor, false, true, leftContent, this.leftDifferencesFragmentSet);

		// Local editor has own document which is taken from client.
		this.oldDocument = (SyntaxDocument) editor.getDocumentSharingContext().getSharedDocument(this.editedObjectID);

		// Only checked when assertions are enabled; otherwise a missing shared document passes
		// silently.
		assert this.oldDocument != null;

		editor.getDocumentSharingContext().setSharedDocument(this.editedObjectID, null);
		this.centralEditor = createLocalEditor(editor, true, this.editedObjectID, this.centralDifferencesFragmentSet);

		// Setting this text before initialize() means the central listener does not see it, and no
		// markers exist yet to shift.
		this.centralEditor.setText(textFromCentralEdtior);

		this.rightEditor = createAnonymousEditor(editor, true, true, rightContent, this.rightDifferencesFragmentSet);

		this.initialize();

		this.compare();

	}

	/**
	 * Two separate diffs share the central editor: the left pass fills leftDifferences, the right
	 * pass fills rightDifferences, and each pass colours the central fragment set.
	 */
	private void compare() {

		this.compareDocuments(this.leftEditor,
				this.centralEditor,
				this.leftDifferences,
				this.leftDifferencesFragmentSet,
				this.centralDifferencesFragmentSet,
				leftPainter,
				leftCenterPainter,
				leftSeparator,
				true);

		this.compareDocuments(this.centralEditor,
				this.rightEditor,
				rightDifferences,
				this.centralDifferencesFragmentSet,
				this.rightDifferencesFragmentSet,
				rightCenterPainter,
				rightPainter,
				rightSeparator,
				false);
	}

	/**
	 * Splits both documents into line strings with matching offset fragments, diffs them, turns
	 * every hunk into a pair of markers with a Difference, and installs all of them only after the
	 * whole hunk chain is built.
	 */
	private void compareDocuments(final RichTextEditor leftEditor,
								  final RichTextEditor rightEditor,
								  final List<Difference> differences,
								  final DefaultTypedFragmentSet leftDifferences,
								  final DefaultTypedFragmentSet rightDifferences,
								  final CompareMarkPainter leftPainter,
								  final CompareMarkPainter rightPainter,
								  final MergeSeparatorPanel separator,
								  final boolean leftComarison) {

		List<Fragment> fragmentsLeft = new ArrayList<Fragment>();
		List<Fragment> fragmentsRight = new ArrayList<Fragment>();

		Object[] linesLeft = getLinesAndFillFragmentsFromDocument(leftEditor, fragmentsLeft);
		Object[] linesRight = getLinesAndFillFragmentsFromDocument(rightEditor, fragmentsRight);

		// The result is a linked chain of hunks; line0 and deleted index the left lines, while
		// line1 and inserted index the right lines.
		TextDifferentialEngine.change diff = new TextDifferentialEngine(linesLeft, linesRight).executeComparing(false);

		while (diff != null) {

			CompareLineMarker rightMarker = null, leftMarker = null;

			if (diff.inserted != 0) {

				rightMarker = new CompareLineMarker(
						new Fragment(
								fragmentsRight.get(diff.line1).getStartOffset(),
								fragmentsRight.get(diff.line1 + diff.inserted - 1).getEndOffset() -
										fragmentsRight.get(diff.line1).getStartOffset()),
						rightPainter);
			}
			if (diff.deleted != 0) {
				leftMarker = new CompareLineMarker(
						new Fragment(
								fragmentsLeft.get(diff.line0).getStartOffset(),
								fragmentsLeft.get(diff.line0 + diff.deleted - 1).getEndOffset() -
										fragmentsLeft.get(diff.line0).getStartOffset()),
						leftPainter);
			}

			// A one-sided hunk still needs a zero-length anchor in the other document: at the
			// start of the matching line, or after the last line when the hunk lies past the end.
			if (leftMarker != null && rightMarker == null) {
				// An empty other document has no line fragment, so the anchor goes at offset 0.
				final int offset = (diff.line1 < fragmentsRight.size()) ?
						fragmentsRight.get(diff.line1).getStartOffset() :
						fragmentsRight.isEmpty() ? 0 : fragmentsRight.get(fragmentsRight.size() - 1).getEndOffset();
				rightMarker = new CompareLineMarker(
						new Fragment(offset, 0), rightPainter);
			}

			if (leftMarker == null && rightMarker != null) {
				final int offset = (diff.line0 < fragmentsLeft.size()) ?
						fragmentsLeft.get(diff.line0).getStartOffset() :
						fragmentsLeft.isEmpty() ? 0 : fragmentsLeft.get(fragmentsLeft.size() - 1).getEndOffset();
				leftMarker = new CompareLineMarker(
						new Fragment(offset, 0), leftPainter);
			}

			MoveChangeActionIcon moveChangesAction = null;
			IgnoreChangeIcon ignoreChangeAction = null;
			// The action icons always take the marker in the outer (left or right) editor first
			// and the central marker second, so the source of a move is the outer side.
			if (leftComarison) {
				moveChangesAction = new MoveChangeActionIcon(leftMarker, rightMarker, leftComarison);
				ignoreChangeAction = new IgnoreChangeIcon(leftMarker, rightMarker);

			} else {
				moveChangesAction = new MoveChangeActionIcon(rightMarker, leftMarker, leftComarison);
				ignoreChangeAction = new IgnoreChangeIcon(rightMarker, leftMarker);
			}

			// The connected list is the opposite comparison's list; during the left pass
			// rightDifferences is still empty but fills in by the time any action uses it.
			Difference difference = new Difference(leftMarker, rightMarker,
					leftEditor, rightEditor, moveChangesAction,
					ignoreChangeAction, leftDifferences, rightDifferences,
					(leftComarison ? this.rightDifferences : this.leftDifferences),
					separator, leftComarison);

			differences.add(difference);

			ignoreChangeAction.setDifference(difference);
			moveChangesAction.setDifference(difference);

			diff = diff.link;
		}

		// Installing after the loop keeps markers from being placed while fragment offsets for
		// later hunks are still being read.
		for (Difference difference : differences)
			difference.install();

	}

	@Override
	protected DefaultFormBuilder defineLayout() {

		// Nine columns: left editor, gap, 40dlu separator, gap, central editor, gap, separator,
		// gap, right editor; the gaps are zero width.
		DefaultFormBuilder defaultformsbuilder = new DefaultFormBuilder(new FormLayout(
				"80dlu:grow, 0dlu, 40dlu, 0dlu, 120dlu:grow, 0dlu, 40dlu, 0dlu, 80dlu:grow",
				""));

		// first row
		defaultformsbuilder.appendRow("fill:default:n");
		final JButton icon = new JButton(Language.getText("merging.move-all-nonconflict-changes"),
				ResourceManager.getIcon("cool/arrowRight.png"));
		// The listener gets the method name as a string, so renaming moveAllNonConflictChanges
		// must also change this literal.
		icon.addActionListener(new
				GenericActionListener(this, "moveAllNonConflictChanges"));

		PanelBuilder panel = new PanelBuilder(new FormLayout(
				"left:160dlu:grow, center:80dlu:grow, right:160dlu:grow",
				"fill:default:n"));
		panel.appendLabelComponentsGapColumn();
		panel.add(icon, new CellConstraints(2, 1, CellConstraints.CENTER, CellConstraints.CENTER));
		panel.appendLabelComponentsGapColumn();
		// The button panel spans all nine columns of the first row.
		defaultformsbuilder.append(panel.getPanel(), 9);

		// second row
		defaultformsbuilder.nextLine();
		defaultformsbuilder.appendRow("fill:default:n");

		// Empty labels advance the builder's cursor, while the title labels are placed at explicit
		// cells (column 1 and column 5 of row two).
		defaultformsbuilder.append(new JLabel());
		defaultformsbuilder.add(new JLabel(this.leftTitle), new CellConstraints(1, 2,
				CellConstraints.RIGHT, CellConstraints.CENTER));
		defaultformsbuilder.append(new JLabel());
		defaultformsbuilder.add(new JLabel("Merge Result"), new CellConstraints(5, 2,
				CellConstraints.CENTER, CellConstraints.CENTER));
		defaultformsbuilder.append(new JLabel());
		defaultformsbuilder.append(new JLabel());
		defaultformsbuilder.appendTitle(this.rightTitle);

		// third row
		defaultformsbuilder.nextLine();
		// Editors and separators are appended in the same column order that the layout defines.
		defaultformsbuilder.appendRow("fill:400dlu:grow");

		defaultformsbuilder.append(leftEditor.getPane());
		defaultformsbuilder.append(this.leftSeparator);
		defaultformsbuilder.append(centralEditor.getPane());
		defaultformsbuilder.append(this.rightSeparator);
		defaultformsbuilder.append(rightEditor.getPane());

		return defaultformsbuilder;
	}

	/**
	 * Line numbering is forced on and block collapsing forced off for the clone; the text is
	 * loaded into a new external document of the classic language type.
	 */
	private RichTextEditor createAnonymousEditor(ObjectContentEditor contentEditor, boolean leftToRight,
												 boolean readOnly, String content, TypedFragmentSet extraSelectionSet) {

		final Map<Class<?>, Boolean> forcedFeatures = new HashMap<Class<?>, Boolean>();
		forcedFeatures.put(TextBlockCollapsingFeature.class, false);

		forcedFeatures.put(LineNumberingFeature.class, true);
		final RichTextEditor editor = contentEditor.cloneEditor(this.disposables, readOnly, leftToRight, forcedFeatures);
		editor.getTextComponent().setDocument(contentEditor
				.createExternalDocument(pl.com.obtalor.jpalio.lang.Type.JPALIO_CLASSIC.getId(), content));


		// Links this editor's fragment set to its text component, the same way createLocalEditor
		// does for the central editor.
		editor.getTextComponent().putClientProperty("extraSelectionSet", extraSelectionSet);

		return editor;
	}

	/**
	 * Unlike the anonymous editor this clone is writable and is registered with the edit context
	 * as the editor of objectId.
	 */
	private RichTextEditor createLocalEditor(ObjectContentEditor contentEditor, boolean leftToRight,
											 OmeaObjectId objectId, TypedFragmentSet extraSelectionSet)
			throws StorageException {


		final Map<Class<?>, Boolean> forcedFeatures = new HashMap<Class<?>, Boolean>();
		forcedFeatures.put(TextBlockCollapsingFeature.class, false);

		forcedFeatures.put(LineNumberingFeature.class, true);
		final RichTextEditor editor = contentEditor.cloneEditor(this.disposables, false, leftToRight, forcedFeatures);

		contentEditor.getEditContext().setEditedItem(editor, objectId);

		editor.getTextComponent().putClientProperty("extraSelectionSet", extraSelectionSet);

		return editor;
	}

	/**
	 * Each pane is installed on its editor's gutter; the merge uses two per outer editor, one for
	 * apply icons and one for ignore icons.
	 */
	private LineActionPane createGutterActions(RichTextEditor editor) {
		LineActionPane gutterActions = new LineActionPane();
		gutterActions.install(editor);
		return gutterActions;
	}

	/**
	 * Only the outer editors get gutter panes, since action icons sit on the outer side of each
	 * difference.
	 */
	private void initialize() {
		this.leftActions = createGutterActions(this.leftEditor);
		this.leftDeleteActions = createGutterActions(this.leftEditor);
		this.rightActions = createGutterActions(this.rightEditor);
		this.rightDeleteActions = createGutterActions(this.rightEditor);

		// The listener is registered through a disposal kept in disposables, so it is removed when
		// the pane is disposed.
		this.disposables.add(Disposal.addDocumentListenerAndCreateDisposal(this.centralEditor.getTextComponent().getDocument(), new DocumentListener() {
			public void insertUpdate(DocumentEvent event) {
				final int start = event.getOffset();
				final int length = event.getLength();

				// Markers are shifted before the central fragment set, with the same offset and
				// length.
				updateAfterInsertChars(start, length);

				centralDifferencesFragmentSet.updateAfterInsert(start, length);
			}

			public void removeUpdate(DocumentEvent event) {
				final int start = event.getOffset();
				final int length = event.getLength();

				// A removal reuses the insert path with a negative length, so marks shrink or move
				// left by that many characters.
				updateAfterInsertChars(start, -length);

				centralDifferencesFragmentSet.updateAfterRemove(start, length);

			}

			public void changedUpdate(DocumentEvent e) {
			}

			/**
			 * Shifts or resizes all connected marks after characters were inserted (positive length)
			 * or removed (negative length) in the central document.
			 */

			private void updateAfterInsertChars(int start, int length) {
				updateDifferencesList(leftDifferences, start, length, true);
				updateDifferencesList(rightDifferences, start, length, false);
			}

			// Drops differences whose central marker has lost its mark, and shifts the rest; the
			// iterator's remove keeps the loop valid while pruning.
			private void updateDifferencesList(List<Difference> list, int start, int length, boolean leftList) {

				CompareLineMarker marker = null;
				for (Iterator<Difference> it = list.iterator(); it.hasNext(); ) {

					Difference difference = it.next();

					// In the left list the central marker is the right one; in the right list it
					// is the left one.
					if (leftList)
						marker = difference.rightMarker;
					else
						marker = difference.leftMarker;

					if (marker.getMark() == null) {
						it.remove();
						continue;
					}

					tryUpdateMarker(marker, start, length);
				}

			}

			// For mark [10,20): inserting 5 at 15 or at 20 gives [10,25); inserting at 10 or
			// earlier gives [15,25); an edit after 20 leaves it unchanged; a zero-length anchor at
			// 10 simply moves.
			private void tryUpdateMarker(CompareLineMarker marker, int start, int length) {

				Fragment mark = marker.getMark();
				if (mark.getStartOffset() < start && start <= mark.getEndOffset()) {
					marker.setMark(new Fragment(mark.getStartOffset(), mark.getLength() + length));
				} else if (start <= mark.getStartOffset()) {

					marker.setMark(new Fragment(mark.getStartOffset() + length, mark.getLength()));
				}

			}


		}));
	}

	/**
	 * Both buttons call their handlers through method names given as strings.
	 */
	@Override
	protected JComponent createButtonPane() {
		final JPanel buttonPane = new JPanel();

		final Action applyAction = new GenericAction(Language.getText("versioning.apply-changes-button"),
				new MethodInvocation(this, "applyButtonAction"));

		buttonPane.add(new JButton(applyAction));

		final Action cancelAction = new GenericAction(Language.getText("versioning.cancel-button"),
				new MethodInvocation(this, "cancelButtonAction"));
		buttonPane.add(new JButton(cancelAction));
		return Swing.borderHorizontal(2, null, buttonPane, null);
	}


	/**
	 * Disposes the window first, then swaps the main editor's document only if it still shows the
	 * saved pre-merge document, and finally clears the object's conflict.
	 */
	public void applyButtonAction() {
		disposeWindow();
		if (this.editor.getEditor().getDocument() == this.oldDocument) {
			this.editor.getEditor().getTextComponent().setDocument(
					this.editor.getDocumentSharingContext().getSharedDocument(this.editedObjectID)
			);
		}

		this.conflictManager.removeConflictedObject(this.editedObjectID);

	}

	/**
	 * Puts the saved document back into the shared slot; the conflict entry is not removed.
	 */
	public void cancelButtonAction() {
		disposeWindow();

		this.editor.getDocumentSharingContext().setSharedDocument(this.editedObjectID, this.oldDocument);
	}

	/**
	 * Returns array Object which store strings (lines) from StyledDocument, fill List with structures Fragment
	 * that store start offset each line and its length.
	 */

	private static Object[] getLinesAndFillFragmentsFromDocument(final RichTextEditor editor, final List<Fragment> fragments) {

		final List<String> tokens = new ArrayList<String>();
		// Each child of the root element is one line whose range includes its trailing newline.
		final Element element = editor.getTextComponent().getDocument().getRootElements()[0];
		final int docEndOffset = editor.getDocument().getLength();

		for (int i = 0, len = element.getElementCount(); i < len; i++) {

			final Element e = element.getElement(i);

			// lines are clipped to the document end, which is used as the right border
			if (e.getStartOffset() < docEndOffset) {
				// Swing's last line ends one past the document length, so it is clipped; "ab\ncd"
				// yields [0,3) "ab\n" and [3,5) "cd", and an empty document yields no lines at
				// all.
				final int endOffset = Math.min(e.getEndOffset(), docEndOffset);
				final int tokenlen = endOffset - e.getStartOffset();
				fragments.add(new Fragment(e.getStartOffset(), tokenlen));

				try {
					tokens.add(e.getDocument().getText(e.getStartOffset(), tokenlen));
				} catch (BadLocationException exception) {
					exception.printStackTrace();
				}
			}
		}
		return tokens.toArray();
	}

	/**
	 * Iterates over a copy and uninstalls with false, so connected differences are not cascaded
	 * and no finish prompt appears.
	 */
	private void clearAllDifferences(final List<Difference> differences) {
		for (Difference difference : new ArrayList<Difference>(differences))
			difference.uninstall(false);

		differences.clear();
	}

	private void clearAll() {
		clearAllDifferences(this.leftDifferences);
		clearAllDifferences(this.rightDifferences);
	}

	/**
	 * Markers are removed from all editors before recomputing both diffs from the current texts.
	 */
	public void compareAgain() {
		this.clearAll();

		this.compare();

	}

	public void copyAllFromLeftEditor() {

		copyAllDifferences(this.leftEditor, this.centralEditor);
	}

	public void copyAllFromRightEditor() {
		copyAllDifferences(this.rightEditor, this.centralEditor);
	}

	/**
	 * Replaces the whole target text and drops every difference without recomparing; the central
	 * listener still fires during setText before the clear.
	 */
	private void copyAllDifferences(final RichTextEditor fromEditor,
									final RichTextEditor toEditor) {

		String fromDocText = fromEditor.getTextComponent().getText();
		toEditor.getTextComponent().setText(fromDocText);
		this.clearAll();
	}

	/**
	 * A difference is dropped when either marker has lost its mark.
	 */
	public void deleteUnusedDiffrens(final List<Difference> list) {
		for (Iterator<Difference> it = list.iterator(); it.hasNext(); ) {
			Difference difference = it.next();
			if (difference.leftMarker.getMark() == null) {
				it.remove();
				continue;
			}
			if (difference.rightMarker.getMark() == null)
				it.remove();
		}
	}

	/**
	 * Returns true only when both lists are empty after pruning.
	 */
	public boolean isAnyChangesNoticed() {
		deleteUnusedDiffrens(this.leftDifferences);
		deleteUnusedDiffrens(this.rightDifferences);
		return this.leftDifferences.size() == 0 && this.rightDifferences.size() == 0;
	}

	/**
	 * Called after every uninstall the user makes, so resolving the last difference offers to finish
	 * the merge; clearing all differences (compare again, copy all) does not.
	 */
	public void fireFinishMergingPropose() {

		if (this.isAnyChangesNoticed()
				&& Messages.confirm(this, Language.getText("merging.confimation-finish-when-all-resolved")))
			this.applyButtonAction();
	}

	/**
	 * MULTI_ADD is two zero-length marks at the same offset; SHARED is the same non-empty range;
	 * CROSSING is any other overlap; ADJACENT marks touch; SEPARABLE is apart.
	 */
	static enum OverlapType {
		ADJACENT, SEPARABLE, CROSSING, SHARED, MULTI_ADD
	}

	/**
	 * Collects applicable differences first and executes them last, so applying changes does not
	 * alter the lists being scanned.
	 */
	public void moveAllNonConflictChanges() {
		final List<Difference> nonConflicts = new ArrayList<Difference>();
		final List<Difference> multiAddConflicts = new ArrayList<Difference>();

		// search conflicts
		for (Difference leftDifference : this.leftDifferences) {
			final Difference rightDifference = leftDifference.getConflictedDifference();

			if (rightDifference == null) {
				nonConflicts.add(leftDifference);
				continue;
			}

			try {
				// Identical text on both outer sides counts as no conflict, and only the left
				// difference is queued.
				if (leftDifference.leftMarker.getMarkText().equals(rightDifference.rightMarker.getMarkText())) {
					nonConflicts.add(leftDifference);
					continue;
				}
			} catch (BadLocationException e) {
				e.printStackTrace();
			}

			// Other overlaps (SHARED or CROSSING with different text) are left for the user and
			// are not queued.
			if (leftDifference.getOverlapType(
					leftDifference.rightMarker.getMark(), rightDifference.leftMarker.getMark()) == OverlapType.MULTI_ADD)
				multiAddConflicts.add(leftDifference);
		}

		// ask user for multiadd conflicts
		for (Difference leftDifference : multiAddConflicts) {
			final Difference rightDifference = leftDifference.getConflictedDifference();

			try {
				// The dialog offers ignore, left first, right first, only left, only right,
				// indexed 0 to 4.
				if (this.multiAddAction == 100) {
					String[] options = new String[]{Language.getText("merging.multi-add-conflict-ignore"),
							Language.getText("merging.multi-add-conflict-left-first"),
							Language.getText("merging.multi-add-conflict-right-first"),
							Language.getText("merging.multi-add-conflict-only-left"),
							Language.getText("merging.multi-add-conflict-only-right")};

					this.multiAddAction = Messages.showOptionDialog(this,
							Language.getText("merging.multi-add-conflict-message"),
							Language.getText("merging.multi-add-conflict-title"),
							100, options);
				}

				int position;
				// Any value other than 1 to 4, including 0, leaves the pair untouched.
				switch (this.multiAddAction) {
					case 1:
						// The right text is read before the apply runs; e.g. anchor at 40 and a
						// 12-character left text give position 52, where the right text is
						// inserted after the left block.
						position = leftDifference.rightMarker.getMark().getStartOffset() + leftDifference.leftMarker.getMark().getLength();

						final String addedString = rightDifference.rightMarker.getMarkText();

						leftDifference.applyAction.actionPerformed(null);
						leftDifference.rightEditor.getDocument().insertString(position, addedString, null);
						break;
					case 2:
						// The mirror of case 1: the right block is applied at the anchor and the
						// left text goes after it.
						position = leftDifference.rightMarker.getMark().getStartOffset() + rightDifference.rightMarker.getMark().getLength();

						String addedText = leftDifference.leftMarker.getMarkText();
						rightDifference.applyAction.actionPerformed(null);

						leftDifference.rightEditor.getDocument().insertString(position, addedText, null);
						break;
					case 3:
						leftDifference.applyAction.actionPerformed(null);
						break;
					case 4:
						rightDifference.applyAction.actionPerformed(null);
						break;
				}
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
		}

		// Only right differences with no overlapping left difference are added here.
		for (Difference rightDifference : this.rightDifferences)
			if (rightDifference.getConflictedDifference() == null) { // nie bedzie to powodoac dublowania nonConflicts
				nonConflicts.add(rightDifference);
			}

		// exec nonConflicts
		for (Difference removeConnectionDifference : nonConflicts) {
			// Apply actions are called with a null event.
			removeConnectionDifference.executeApplyAction();
		}
	}

	/**
	 * One hunk of a comparison: a marker in each of the pair's editors, the fragment sets of those
	 * editors, apply and ignore actions, and the opposite comparison's list used for conflict
	 * checks.
	 */
	class Difference {
		CompareLineMarker leftMarker;
		CompareLineMarker rightMarker;
		RichTextEditor leftEditor;
		RichTextEditor rightEditor;
		Action applyAction;
		Action ignoreAction;
		DefaultTypedFragmentSet leftDifferences;  // left document fragments set.
		DefaultTypedFragmentSet rightDifferences; // right document fragments set.

		List<Difference> connectedDifferecnes;

		MergeSeparatorPanel separator;
		/**
		 * True for differences from the left-versus-central pass; it selects which marker is
		 * central and which gutter panes hold the icons.
		 */
		boolean leftDifference = true;

		private Difference(final CompareLineMarker leftMarker, final CompareLineMarker rightMarker,
						   RichTextEditor leftEditor, RichTextEditor rightEditor,
						   Action applyAction, Action ignoreAction,
						   DefaultTypedFragmentSet leftDifferences, DefaultTypedFragmentSet rightDifferences,
						   List<Difference> connectedDifferences, MergeSeparatorPanel separator,
						   boolean leftComarison) {

			this.leftMarker = leftMarker;
			this.rightMarker = rightMarker;
			this.leftEditor = leftEditor;
			this.rightEditor = rightEditor;
			this.applyAction = applyAction;
			this.ignoreAction = ignoreAction;
			this.leftDifferences = leftDifferences;
			this.rightDifferences = rightDifferences;

			this.connectedDifferecnes = connectedDifferences;

			this.separator = separator;
			this.leftDifference = leftComarison;
		}

		/**
		 * Markers are installed before their marks are read for colouring. Colour 3 means text on
		 * both sides, 1 means text only in the outer editor, and 2 means text only in the central
		 * editor.
		 */
		private void install() {

			this.leftMarker.install(this.leftEditor);
			this.rightMarker.install(this.rightEditor);

			if (this.leftMarker.getMark().getLength() != 0) {

				if (this.rightMarker.getMark().getLength() != 0) {
					this.leftDifferences.putFragment(this.leftMarker.getMark().getStartOffset(), this.leftMarker.getMark().getEndOffset(),
							3);
				} else {
					this.leftDifferences.putFragment(this.leftMarker.getMark().getStartOffset(), this.leftMarker.getMark().getEndOffset(),
							(this.leftDifference) ? 1 : 2);
				}
			}

			if (this.rightMarker.getMark().getLength() != 0) {

				if (this.leftMarker.getMark().getLength() != 0) {
					this.rightDifferences.putFragment(this.rightMarker.getMark().getStartOffset(), this.rightMarker.getMark().getEndOffset(),
							3);
				} else {
					this.rightDifferences.putFragment(this.rightMarker.getMark().getStartOffset(), this.rightMarker.getMark().getEndOffset(),
							(this.leftDifference) ? 2 : 1);
				}
			}

			// Icons go beside the outer editor's marker, in that side's apply and ignore panes.
			if (this.leftDifference) {
				this.leftMarker.addIcon(leftActions, this.applyAction);
				this.leftMarker.addIcon(FileMergePane.this.leftDeleteActions, this.ignoreAction);
			} else {
				this.rightMarker.addIcon(FileMergePane.this.rightActions, this.applyAction);
				this.rightMarker.addIcon(FileMergePane.this.rightDeleteActions, this.ignoreAction);
			}

			this.leftMarker.addChangeListener(this.separator);
			this.rightMarker.addChangeListener(this.separator);

			this.separator.repaint();
		}

		/**
		 * Examples: [5,5) vs [5,5) is MULTI_ADD, [5,10) vs [5,10) SHARED, [5,10) vs [10,15)
		 * ADJACENT, [7,7) vs [5,10) CROSSING, [5,10) vs [12,20) SEPARABLE.
		 */
		private OverlapType getOverlapType(Fragment left, Fragment right) {
			if (left.getStartOffset() == right.getStartOffset() && left.getEndOffset() == right.getEndOffset()) {
				if (left.getStartOffset() == left.getEndOffset())
					return OverlapType.MULTI_ADD; // one inserted text in one place

				return OverlapType.SHARED; // both marks cover the same fragment
			}

			// The adjacency test runs before the crossing tests, so a zero-length anchor at a
			// mark's edge counts as touching, not overlapping.
			if (left.getStartOffset() == right.getEndOffset() || left.getEndOffset() == right.getStartOffset())
				return OverlapType.ADJACENT;

			// conflict
			if (left.getEndOffset() > right.getStartOffset() && left.getEndOffset() <= right.getEndOffset())
				return OverlapType.CROSSING;

			if (right.getEndOffset() > left.getStartOffset() && right.getEndOffset() <= left.getEndOffset())
				return OverlapType.CROSSING;

			if (left.getStartOffset() >= right.getStartOffset() && left.getStartOffset() < right.getEndOffset())
				return OverlapType.CROSSING;

			return OverlapType.SEPARABLE;
		}

		/**
		 * Only SHARED, MULTI_ADD and CROSSING count as overlap.
		 */
		private boolean isMarksOverlap(Fragment one, Fragment two) {

			OverlapType type = this.getOverlapType(one, two);

			return type != OverlapType.SEPARABLE && type != OverlapType.ADJACENT;
		}

		/**
		 * Uninstalls this difference from all editors together with its compare marks
		 * and the overlapping connected differences.
		 */

		public void uninstall() {
			uninstall(true);
		}

		/**
		 * Compares this difference's central mark with each connected difference's central mark
		 * and returns the first overlap, or null.
		 */
		private Difference getConflictedDifference() {
			for (Difference difference : this.connectedDifferecnes) {

				if (this.leftDifference) {
					if (this.isMarksOverlap(this.rightMarker.getMark(), difference.leftMarker.getMark())) {
						return difference;
					}
				} else if (this.isMarksOverlap(this.leftMarker.getMark(), difference.rightMarker.getMark())) {
					return difference;
				}

			}

			return null;
		}

		/**
		 * Gathers all overlapping connected differences first, then uninstalls each without
		 * cascading and removes it from the connected list.
		 */
		private void tryUninstallConnected() {
			List<Difference> toRemove = new ArrayList<Difference>();
			for (Difference difference : this.connectedDifferecnes) {

				if (this.leftDifference) {
					if (this.isMarksOverlap(this.rightMarker.getMark(), difference.leftMarker.getMark()))
						toRemove.add(difference);
				} else if (this.isMarksOverlap(this.leftMarker.getMark(), difference.rightMarker.getMark()))
					toRemove.add(difference);
			}

			for (Difference difference : toRemove) {
				difference.uninstall(false);

				this.connectedDifferecnes.remove(difference);
			}
		}

		/**
		 * Passes a null event, as the other direct calls of the apply actions do.
		 */
		private void executeApplyAction() {
			this.applyAction.actionPerformed(null);

		}

		/**
		 * With true it cascades to overlapping connected differences and then offers to finish;
		 * clearAllDifferences passes false to avoid both.
		 */
		private void uninstall(boolean removeConflictedDifferences) {

			// This runs first because the overlap tests need this difference's marks before they
			// are removed.
			if (removeConflictedDifferences)
				this.tryUninstallConnected();

			// A marker may already have lost its mark or editor, so each cleanup step is guarded.
			if (this.leftMarker.getMark() != null)
				this.leftDifferences.deleteFragments(this.leftMarker.getMark().getStartOffset(), this.leftMarker.getMark().getEndOffset());

			if (this.rightMarker.getMark() != null)
				this.rightDifferences.deleteFragments(this.rightMarker.getMark().getStartOffset(), this.rightMarker.getMark().getEndOffset());

			if (this.leftMarker.getEditor() != null)
				this.leftMarker.uninstall(this.leftMarker.getEditor());

			if (this.rightMarker.getEditor() != null)
				this.rightMarker.uninstall(this.rightMarker.getEditor());

			if (this.leftDifference) {
				FileMergePane.this.leftActions.removeAction(this.applyAction);
				FileMergePane.this.leftDeleteActions.removeAction(this.ignoreAction);
			} else {
				FileMergePane.this.rightActions.removeAction(this.applyAction);
				FileMergePane.this.rightDeleteActions.removeAction(this.ignoreAction);
			}

			this.leftMarker.removeChangeListener(this.separator);
			this.rightMarker.removeChangeListener(this.separator);

			this.separator.repaint();
			if (removeConflictedDifferences)
				fireFinishMergingPropose();
		}
	}

	/**
	 * Splits the three texts into lines, diffs base against mine and base against theirs, and
	 * walks both hunk chains in base order, copying untouched base lines and each hunk's new
	 * lines. It returns null whenever two hunks overlap or touch but are not identical.
	 */
	public static String getAutoMergedVersion(final String baseObj,
											  final String merChange,
											  final String theirChange) {

		final String delim = "\n";
		// split drops trailing empty strings, so "a\nb\n" gives [a, b], and the result always ends
		// each line with "\n".
		final String[] baseFragments = baseObj.split(delim);
		final String[] mineFragments = merChange.split(delim);
		final String[] theirFragments = theirChange.split(delim);

		int baseIndex = 0;
		String result = "";

		TextDifferentialEngine.change base_trans = new TextDifferentialEngine(baseFragments, mineFragments).executeComparing(false);
		TextDifferentialEngine.change base_their = new TextDifferentialEngine(baseFragments, theirFragments).executeComparing(false);


		// The loop guard ensures at least one chain is non-null, so the else branch only runs with
		// base_trans present.
		while (base_trans != null || base_their != null) {

			if (!(base_their == null || (base_trans != null && base_their != null && base_trans.line0 < base_their.line0))) {

				// their modification is included in our modification
				if (base_trans != null && base_their.line0 + base_their.deleted >= base_trans.line0) {

					// overlapping modifications must cover the same lines
					if (base_trans.line0 != base_their.line0
							|| base_trans.deleted != base_their.deleted
							|| base_trans.inserted != base_their.inserted) return null;

					// check if all our modifications are equal to their modifications
					for (int i = 0; i < base_trans.inserted; i++) {
						if (mineFragments[base_trans.line1 + i].compareTo(theirFragments[base_their.line1 + i]) != 0) {
							return null;
						}
					}

					// all our modifications were their modifications -> ignore changes
					base_trans = base_trans.link;
				}


				// copy from base
				for (int i = baseIndex; i < base_their.line0; i++) result += baseFragments[i] + delim;

				// copy modified by 'their'
				for (int i = 0; i < base_their.inserted; i++) result += theirFragments[base_their.line1 + i] + delim;

				// baseIndex skips the base lines the hunk replaced; e.g. base [a,b,c], mine
				// [a,B,c], theirs [a,b,c,d] gives "a\nB\nc\nd\n".
				baseIndex = base_their.line0 + base_their.deleted;
				base_their = base_their.link;
				continue;
			} else if (base_their != null && base_trans.line0 + base_trans.deleted >= base_their.line0) {

				// overlapping modifications must cover the same lines
				if (base_trans.line0 != base_their.line0
						|| base_trans.deleted != base_their.deleted
						|| base_trans.inserted != base_their.inserted) return null;

				// check if all our modifications are equal to their modifications
				for (int i = 0; i < base_trans.inserted; i++) {
					if (mineFragments[base_trans.line1 + i].compareTo(theirFragments[base_their.line1 + i]) != 0) {
						return null;
					}
				}

				// all our modifications were their modifications -> ignore changes
				base_their = base_their.link;
			}


			// copy from base
			for (int i = baseIndex; i < base_trans.line0; i++) result += baseFragments[i] + delim;

			// copy modified by 'mine'
			for (int i = 0; i < base_trans.inserted; i++) result += mineFragments[base_trans.line1 + i] + delim;

			baseIndex = base_trans.line0 + base_trans.deleted;
			base_trans = base_trans.link;
		}

		// copy the rest from base
		for (int i = baseIndex; i < baseFragments.length; i++) result += baseFragments[i] + delim;

		// Lines after the last hunk were copied unchanged from the base.
		return result;
	}

}
