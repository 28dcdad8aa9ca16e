/*
 * Shows two editors side by side with a separator panel between them. It splits each document into
 * lines or syntax tokens, runs a diff engine over the two sequences and turns each change into a
 * Difference that holds one marker per side. Markers are highlighted through per-side fragment
 * sets and drawn by the separator, which listens to them. When the right side is editable, gutter
 * actions copy left text over a right region or act on inserted right text, and edits to the right
 * document shift right marks and drop any difference whose two marked texts have become equal.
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
import javax.swing.JLabel;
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
import torn.util.GenericActionListener;
import torn.util.ResourceManager;

/**
 * Compares data from left editor with right editor and visualise differences in left and right editor
 * plus it displays synchronisation glyph between left and right editor.
 */
public class FileComparisonPane extends FormsPane {
    /**
     * One painter per side, shared by every pane because the fields are static; the flag passed in
     * is what tells the two apart.
     */
    private static final CompareMarkPainter leftPainter = new CompareMarkPainter(true);
    private static final CompareMarkPainter rightPainter = new CompareMarkPainter(false);

    final private RichTextEditor leftEditor;
    final private RichTextEditor rightEditor;

    public List<Difference> getDifferences() {
        return differences;
    }

    /**
     * All differences found between the left and right editor.
     */
    final private List<Difference> differences = new ArrayList<>();

    /**
     * The separator is added as a change listener to every marker when its Difference is installed
     * and removed on uninstall, so it redraws the links between the two sides.
     */
    final private CompareSeparatorPanel separator = new CompareSeparatorPanel(this);
    /**
     * Highlight fragments per side, typed 1 for inserted, 2 for deleted and 3 for changed; each
     * set is attached to its editor under the "extraSelectionSet" client property.
     */
    final private DefaultTypedFragmentSet leftDifferences = new DefaultTypedFragmentSet();
    final private DefaultTypedFragmentSet rightDifferences = new DefaultTypedFragmentSet();

    /**
     * Gutter action panes are created only when the right side is editable and stay null
     * otherwise, so every Difference action is then null as well.
     */
    private LineActionPane leftActions = null;
    private LineActionPane rightActions = null;


    // titles shown above the left and right editor
    final private String leftTitle;
    final private String rightTitle;

    // whether the right editor is backed by a project object and can be edited
    final private boolean rightEditable;
    /**
     * Holds the enum values directly, and their toString supplies the localized label; initialize
     * selects line mode before the first comparison reads it.
     */
    final private JComboBox comparisonMode =
            new JComboBox<>(ComparisonMode.values());


    /**
     * Compares two plain texts: both editors get detached documents, so the right side cannot be
     * changed through the pane.
     */
    public FileComparisonPane(ObjectContentEditor editor,
                              String leftTitle, String leftContent,
                              String rightTitle, String rightContent) {
        super(Language.getText("editor.compare-view_title", leftTitle, rightTitle));
        this.leftTitle = leftTitle;
        this.rightTitle = rightTitle;


        leftEditor = createAnonymousEditor(editor, false, leftContent, leftDifferences);
        rightEditor = createAnonymousEditor(editor, true, rightContent, rightDifferences);
        // With rightEditable false there are no gutter actions, no document listener on the right
        // and the copy-all button is disabled.
        rightEditable = false;

        // initialize must run before compareDocuments, because it creates the gutter panes that
        // decide whether actions are built and it selects the mode the comparison reads.
        initialize();
        compareDocuments();
    }


    /**
     * Compares text with a stored object: the right editor is bound to that object through the
     * edit context, which may fail with StorageException.
     */
    public FileComparisonPane(ObjectContentEditor editor,
                              String leftTitle, String leftContent,
                              String rightTitle, OmeaObjectId rightObjectId) throws StorageException {
        super(Language.getText("editor.compare-view_title", leftTitle, rightTitle));
        this.leftTitle = leftTitle;
        this.rightTitle = rightTitle;


        leftEditor = createAnonymousEditor(editor, false, leftContent, leftDifferences);
        rightEditor = createLocalEditor(editor, true, rightObjectId, rightDifferences);
        rightEditable = true;


        initialize();
        compareDocuments();
    }

    @Override
    protected DefaultFormBuilder defineLayout() {
        // Five columns: left editor, zero gap, a fixed 40dlu column for the separator, zero gap
        // and right editor; the two editor columns share the extra width.
        DefaultFormBuilder formBuilder = new DefaultFormBuilder(
                // left editor, gap, separator (sync image), gap, right editor
                new FormLayout("100dlu:grow, 0dlu, 40dlu, 0dlu, 100dlu:grow", ""));


        // first line - select compare mode
        // and copy-all differences button
        formBuilder.appendRow("fill:default:n");

        JPanel westPanel =
                new JPanel(new BorderLayout());
        westPanel.add(
                new JLabel(Language.getText("versioning.comparing-mode") + ": "),
                BorderLayout.WEST);
        westPanel.add(comparisonMode, BorderLayout.CENTER);
        westPanel.add(new JButton(new GenericAction(Language.getText("versioning.compare-again"),
                new MethodInvocation(this, "compareAgain"))), BorderLayout.EAST);


        JButton copyAllDifferencesButton = new JButton(
                Language.getText("versioning.copy-all-differences"),
                ResourceManager.getIcon("cool/arrowRight.png"));
        copyAllDifferencesButton.addActionListener(new GenericActionListener(this, "copyAllDifferences"));
        copyAllDifferencesButton.setEnabled(rightEditable);

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(westPanel, BorderLayout.WEST);
        panel.add(new JLabel(), BorderLayout.CENTER);
        panel.add(copyAllDifferencesButton, BorderLayout.EAST);
        // The control panel spans all five columns, so the mode selector sits at the left edge and
        // the copy-all button at the right edge.
        formBuilder.append(panel, 5);
        formBuilder.nextLine();


        // 2nd line
        // titles for both editors
        formBuilder.appendRow("fill:default:n");
        formBuilder.append(new JLabel());
        // The left title is placed explicitly in column 1 of row 2, right aligned, over the empty
        // label appended into that cell.
        formBuilder.add(new JLabel(leftTitle), new CellConstraints(1, 2, CellConstraints.RIGHT, CellConstraints.CENTER));
        formBuilder.append(new JLabel());
        formBuilder.appendTitle(rightTitle);

        // 3rd line
        // document for each editor plus separator panel with synchronisation image
        formBuilder.appendRow("fill:400dlu:grow");
        // The editors and the separator fill columns 1, 3 and 5 of the third row, which takes all
        // the extra height.
        formBuilder.append(leftEditor.getPane());
        formBuilder.append(separator);
        formBuilder.append(rightEditor.getPane());

        return formBuilder;
    }


    /**
     * Clones the content editor with block collapsing forced off and line numbering forced on,
     * then gives it a detached document built from the string; the clone is registered in
     * disposables.
     */
    private RichTextEditor createAnonymousEditor(ObjectContentEditor contentEditor, boolean leftToRight, String content,
                                                 final TypedFragmentSet extraSelectionSet) {
        Map<Class, Boolean> forcedFeatures = new HashMap<>();
        forcedFeatures.put(TextBlockCollapsingFeature.class, false);
        forcedFeatures.put(LineNumberingFeature.class, true);
        RichTextEditor editor = contentEditor.cloneEditor(disposables, true, leftToRight, forcedFeatures);
        editor.getTextComponent().setDocument(contentEditor.createExternalDocument(1L, content));
        // The fragment set is handed over by reference, so later putFragment and deleteFragments
        // calls on it reach this editor.
        editor.getTextComponent().putClientProperty("extraSelectionSet", extraSelectionSet);
        return editor;
    }

    /**
     * Like createAnonymousEditor, but instead of setting text it binds the clone to the stored
     * object through the edit context, so it shows and edits that object's content.
     */
    private RichTextEditor createLocalEditor(ObjectContentEditor contentEditor, boolean leftToRight, OmeaObjectId objectId,
                                             final TypedFragmentSet extraSelectionSet) throws StorageException {
        Map<Class, Boolean> forcedFeatures = new HashMap<>();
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

    /**
     * Gutter panes and the document listener exist only for an editable right side; the listener
     * is wrapped in a disposal so it goes away with the other disposables.
     */
    private void initialize() {
        leftActions = rightEditable ? createGutterActions(leftEditor) : null;
        rightActions = rightEditable ? createGutterActions(rightEditor) : null;

        if (rightEditable)
            disposables.add(Disposal.addDocumentListenerAndCreateDisposal(rightEditor.getTextComponent().getDocument(), new DocumentListener() {
                // Right marks are shifted first, then the highlight fragments, and only then are
                // differences checked, so the text comparison sees up-to-date ranges.
                public void insertUpdate(DocumentEvent event) {
                    int offset = event.getOffset();
                    int length = event.getLength();
                    updateAfterInsertChars(offset, length);
                    rightDifferences.updateAfterInsert(offset, length);

                    tryDeleteUnusedDifferences();
                }

                public void removeUpdate(DocumentEvent event) {
                    int offset = event.getOffset();
                    int length = event.getLength();
                    // A removal reuses the insert routine with a negative length, which selects
                    // the clipping branch.
                    updateAfterInsertChars(offset, -length);
                    rightDifferences.updateAfterRemove(offset, length);

                    tryDeleteUnusedDifferences();
                }

                // Only right marks move, since the listener sits on the right document alone.
                // Insertion at offset 15 of 3 chars into a mark [10,20) gives [10,23); at offset 5
                // it gives [13,23); at offset 20 the mark stays, as the end is exclusive. A
                // zero-length mark stays put when text is inserted exactly at it.
                private void updateAfterInsertChars(int offset, int length) {
                    for (Difference difference : differences) {
                        CompareLineMarker marker = difference.rightMarker;
                        Fragment mark = marker.getMark();
                        if (length < 0) {
                            // A removal pulls every position inside the removed range back to its
                            // start, so a mark is clipped rather than moved before the removal point.
                            int start = mark.getStartOffset() <= offset ? mark.getStartOffset() : Math.max(offset, mark.getStartOffset() + length);
                            // Removing 5 chars at 12 from [10,20): start stays 10, end becomes
                            // max(12, 15) = 15, giving [10,15). Removing 15 chars at 5 collapses
                            // it to the empty [5,5).
                            int end = mark.getEndOffset() <= offset ? mark.getEndOffset() : Math.max(offset, mark.getEndOffset() + length);
                            marker.setMark(new Fragment(start, end - start));
                        } else if (mark.getStartOffset() <= offset && offset < mark.getEndOffset()) {
                            marker.setMark(new Fragment(mark.getStartOffset(), mark.getLength() + length));
                        } else if (offset < mark.getStartOffset()) {
                            marker.setMark(new Fragment(mark.getStartOffset() + length, mark.getLength()));
                        }
                    }
                }

                public void changedUpdate(DocumentEvent e) {
                }
            }));

        // Line mode is the default whenever the pane opens; the user can switch and then press
        // compare-again.
        comparisonMode.setSelectedItem(ComparisonMode.COMPARE_BY_LINES);
    }

    /**
     * enum for comparison mode (right now, by lines and tokens)
     */
    enum ComparisonMode {
        COMPARE_BY_TOKENS(Language.getText("versioning.mode-by-tokens")),
        COMPARE_BY_LINES(Language.getText("versioning.mode-by-lines"));

        private final String name;

        ComparisonMode(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * INSERTED means text only on the right, DELETED text only on the left, CHANGED text on both
     * sides.
     */
    enum DifferenceType {
        INSERTED, DELETED, CHANGED
    }

    /**
     * Pairs a left and a right marker for one change; the side without text gets a zero-length
     * marker at the matching position so the separator can still draw a link. Either action may be
     * null.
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

        private void install() {
            leftMarker.install(leftEditor);
            rightMarker.install(rightEditor);

            // Zero-length placeholder sides get no highlight fragment: left is typed 2 or 3, right
            // 1 or 3.
            if (type != DifferenceType.INSERTED)
                leftDifferences.putFragment(leftMarker.getMark().getStartOffset(), leftMarker.getMark().getEndOffset(), type == DifferenceType.DELETED ? 2 : 3);
            if (type != DifferenceType.DELETED)
                rightDifferences.putFragment(rightMarker.getMark().getStartOffset(), rightMarker.getMark().getEndOffset(), type == DifferenceType.INSERTED ? 1 : 3);


            // An action exists only when gutter panes were created, so setIcon is never reached
            // with a null pane.
            if (leftAction != null)
                leftMarker.setIcon(leftActions, leftAction);
            if (rightAction != null)
                rightMarker.setIcon(rightActions, rightAction);
            leftMarker.addChangeListener(separator);
            rightMarker.addChangeListener(separator);
            separator.repaint();
        }

        /**
         * Fragments are deleted over the current mark ranges, which works because the listener
         * keeps right marks in step with edits.
         */
        private void uninstall() {
            leftDifferences.deleteFragments(leftMarker.getMark().getStartOffset(), leftMarker.getMark().getEndOffset());
            rightDifferences.deleteFragments(rightMarker.getMark().getStartOffset(), rightMarker.getMark().getEndOffset());
            leftMarker.uninstall(leftEditor);
            rightMarker.uninstall(rightEditor);
            if (leftAction != null)
                leftActions.removeAction(leftAction);
            if (rightAction != null)
                rightActions.removeAction(rightAction);
            leftMarker.removeChangeListener(separator);
            rightMarker.removeChangeListener(separator);
            separator.repaint();
        }
    }

    /**
     * Walks syntax tokens from offset 0, recording each token's range into fragments and its text
     * into the returned array, so index i of both refers to the same token; the do-while records
     * the first token before advancing.
     */
    private static Object[] getTokensAndFillFragmentsFromDocument(RichTextEditor editor, List<Fragment> fragments) {
        List<String> tokens = new ArrayList<>();
        SyntaxDocument<?> document = (SyntaxDocument) editor.getTextComponent().getDocument();
        TokenWalker tokenWalker = document.getTokenWalkerForPosition(0);
        do {
            fragments.add(new Fragment(tokenWalker.getTokenStartOffset(), tokenWalker.getTokenLength()));
            tokens.add(tokenWalker.getTokenText());
        } while (tokenWalker.next());
        return tokens.toArray();
    }

    /**
     * Each child of the root element is one line; its range includes the line terminator, so the
     * comparison works on complete lines, and compareDocuments relies on index i of the array and
     * fragments.get(i) describing the same line.
     */
    private static Object[] getLinesAndFillFragmentsFromDocument(RichTextEditor editor, List<Fragment> fragments) {
        List<String> tokens = new ArrayList<>();
        Element element = editor.getTextComponent().getDocument().getRootElements()[0];
        for (int i = 0; i < element.getElementCount(); i++) {
            Element e = element.getElement(i);

            fragments.add(new Fragment(e.getStartOffset(), e.getEndOffset() - e.getStartOffset()));

            try {
                tokens.add(e.getDocument().getText(e.getStartOffset(), e.getEndOffset() - e.getStartOffset()));
            } catch (BadLocationException e1) {
                e1.printStackTrace();
            }
        }
        return tokens.toArray();
    }

    /**
     * Compares the two documents and creates the differences found
     * between them.
     */
    private void compareDocuments() {
        List<Fragment> leftFragments = new ArrayList<>();
        List<Fragment> rightFragments = new ArrayList<>();

        Object[] leftContent;
        Object[] rightContent;

        switch ((ComparisonMode) comparisonMode.getSelectedItem()) {
            case COMPARE_BY_TOKENS:
                // by tokens
                leftContent = getTokensAndFillFragmentsFromDocument(leftEditor, leftFragments);
                rightContent = getTokensAndFillFragmentsFromDocument(rightEditor, rightFragments);
                break;
            case COMPARE_BY_LINES:
                // by lines
                leftContent = getLinesAndFillFragmentsFromDocument(leftEditor, leftFragments);
                rightContent = getLinesAndFillFragmentsFromDocument(rightEditor, rightFragments);
                break;
            default:
                // Reached only if the combo holds something other than the two enum values.
                throw new RuntimeException("Should not happen");
        }

        // The engine returns a linked list of changes; line0 and line1 index the left and right
        // sequences, deleted and inserted count elements removed from the left and added on the
        // right.
        TextDifferentialEngine.change diff = new TextDifferentialEngine(leftContent, rightContent).executeComparing(false);
        for (; diff != null; diff = diff.link) {

            CompareLineMarker leftMarker = null;
            CompareLineMarker rightMarker = null;

            // With line1 = 4 and inserted = 2 the right mark runs from the start of element 4 to
            // the end of element 5.
            if (diff.inserted != 0)
                rightMarker = new CompareLineMarker(
                        new Fragment(rightFragments.get(diff.line1).getStartOffset(),
                                rightFragments.get(diff.line1 + diff.inserted - 1).getEndOffset() - rightFragments.get(diff.line1).getStartOffset()),
                        rightPainter);

            if (diff.deleted != 0)
                leftMarker = new CompareLineMarker(
                        new Fragment(leftFragments.get(diff.line0).getStartOffset(),
                                leftFragments.get(diff.line0 + diff.deleted - 1).getEndOffset() - leftFragments.get(diff.line0).getStartOffset()),
                        leftPainter);

            // Text on both sides is a CHANGED difference; its only action copies the left text
            // over the right mark.
            if (leftMarker != null && rightMarker != null) {
                InsertIcon leftAction = leftActions != null ? new InsertIcon(leftMarker, rightMarker) : null;
                differences.add(new Difference(leftMarker, rightMarker, leftAction, null, DifferenceType.CHANGED));
            }

            if (leftMarker != null && rightMarker == null) {
                // The placeholder sits where the deleted text would go on the right: the start of
                // element line1, or, when line1 is past the last element, the end of the last one,
                // e.g. line1 = 3 with three elements gives the end of element 2.
                int offset = (diff.line1 < rightFragments.size()) ? rightFragments.get(diff.line1).getStartOffset() : rightFragments.get(rightFragments.size() - 1).getEndOffset();

                rightMarker = new CompareLineMarker(new Fragment(offset, 0), rightPainter);
                InsertIcon leftAction = leftActions != null ? new InsertIcon(leftMarker, rightMarker) : null;
                differences.add(new Difference(leftMarker, rightMarker, leftAction, null, DifferenceType.DELETED));
            }

            // Text only on the right is INSERTED; the left gets a zero-length placeholder found
            // the same way and the action goes on the right marker.
            if (leftMarker == null && rightMarker != null) {
                int offset = (diff.line0 < leftFragments.size()) ? leftFragments.get(diff.line0).getStartOffset() : leftFragments.get(leftFragments.size() - 1).getEndOffset();

                leftMarker = new CompareLineMarker(new Fragment(offset, 0), leftPainter);
                DeleteIcon rightAction = rightActions != null ? new DeleteIcon(rightMarker) : null;
                differences.add(new Difference(leftMarker, rightMarker, null, rightAction, DifferenceType.INSERTED));
            }
        }

        // finally we install marks for all differences and repaint the separator
        for (Difference difference : differences) {
            // Installation waits until the whole list is built, so each marker registers with the
            // separator exactly once.
            difference.install();
        }
    }

    /**
     * when users makes modification in document then it is
     * possible that modification has cancelled one or more differences;
     * such differences are removed
     */
    private void tryDeleteUnusedDifferences() {
        try {
            Iterator<Difference> iterator = differences.iterator();
            while (iterator.hasNext()) {
                Difference difference = iterator.next();
                if (difference.leftMarker.getMark().getLength() == difference.rightMarker.getMark().getLength() &&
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
     * return true if documents are identical, i.e. all differences are removed
     */
    public boolean areDocumentsIdentical() {
        // Also true right after copyAllDifferences, which empties the list.
        return differences.isEmpty();
    }

    /**
     * Every difference is uninstalled before the list is cleared, so highlight fragments, gutter
     * icons and separator listeners do not outlive it.
     */
    private void clearAll() {
        for (Difference difference : differences) {
            difference.uninstall();
        }
        differences.clear();
    }

    /**
     * Recompares the current texts with the mode now selected in the combo.
     */
    public void compareAgain() {
        clearAll();
        compareDocuments();
    }

    public void copyAllDifferences() {
        // Replacing the right text fires the right document listener when it is installed;
        // clearAll then removes whatever differences are left.
        rightEditor.getTextComponent().setText(leftEditor.getTextComponent().getText());
        clearAll();
    }
}
