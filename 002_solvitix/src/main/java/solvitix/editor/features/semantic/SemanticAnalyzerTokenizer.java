/*
 * Overlays styles from the document's semantic model onto each line that the plain Palio tokenizer
 * splits. tokenizeLine first gets the wrapped tokenizer's tokens, then collects through
 * getModelTokenSet the styled model fragments that overlap the line, and walks both lists side by
 * side in document offsets, cutting plain tokens wherever a fragment covers them. When the
 * document carries no model, or the line yields no tokens or no fragments, the plain token set is
 * returned unchanged. Style names for negative token types come from the inspection style scheme
 * and all others from the wrapped tokenizer.
 */
package solvitix.editor.features.semantic;

import java.util.List;
import java.util.Map;

import solvitix.model.AbstractModelElement;
import solvitix.model.inspection.InspectionResult;
import solvitix.model.inspection.InspectionResultEntry;
import solvitix.model.inspection.InspectionResultScheme;
import solvitix.model.palio.PalioInternalModel;
import solvitix.model.palio.inspection.PalioInspection;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;

import torn.editor.syntax.DefaultTokenSet;
import torn.editor.syntax.PrioritizedTypedFragmentSet;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenSet;
import torn.editor.syntax.Tokenizer;
import torn.editor.syntax.TypedFragment;
import torn.editor.syntax.TypedFragmentSet;

/**
 * Tokenizer, który przy pomocy drzewa generowanego przez PalioModelGenerationEngine zaznacza błędy semantyczne w
 * kodzie języka Palio. Jest on sercem SemanticAnalyzer, to przy jego pomocy zostają zaznaczane odpowiednio błędy.
 */
public final class SemanticAnalyzerTokenizer implements Tokenizer<ParagraphContext> {

    /**
     * Odniesienie do normalnego tokenizera Palio.
     */
    private final Tokenizer<ParagraphContext> tokenizer;

    /**
     * Czy inspekcje powinny być brane pod uwagę, zależne to od wybranego HighlightLevel (np. braku inspekcji).
     */
    private final boolean addInspectionResult;

    /**
     * Both values are final, so turning inspection results on or off means building a new
     * tokenizer.
     */
    SemanticAnalyzerTokenizer(final Tokenizer<ParagraphContext> tokenizer, final boolean addInspectionResult) {
        this.tokenizer = tokenizer;
        this.addInspectionResult = addInspectionResult;
    }

    /**
     * Builds a new token set of consecutive lengths. For example, plain tokens A at 0..5 and B at
     * 5..10, absoluteOffset 0, and one fragment E at 3..7 give 3 of A, then 4 of E while A's rest
     * is skipped, then, once the fragments run out, the last 3 of B: A3, E4, B3.
     */
    @SuppressWarnings({"unchecked"})
    public TokenSet<ParagraphContext> tokenizeLine(final ParagraphContext lineContext, final char[] text,
                                                   final int offset, final int length, final int absoluteOffset,
                                                   final SyntaxDocument document) {

        // The wrapped tokenizer always runs first, because its result is the fallback return in
        // every early exit.
        final TokenSet<ParagraphContext> oldTokenSet = tokenizer
                .tokenizeLine(lineContext, text, offset, length, absoluteOffset, document);
        final DefaultTokenSet<ParagraphContext> newTokenSet = new DefaultTokenSet<ParagraphContext>();

        // Keeps the wrapped tokenizer's end-of-line state, so the context carried to the next line
        // is not changed by the overlay.
        newTokenSet.setState(oldTokenSet.getState());


        PalioInternalModel palioInternalModel;

        // The model is read from the root element's attribute "SemanticModelAnalyzer"; when it is
        // absent the plain tokens are returned.
        palioInternalModel = (PalioInternalModel) ((SyntaxDocument) document).getDefaultRootElement().getAttributes().getAttribute("SemanticModelAnalyzer");

        if (palioInternalModel != null) {

            // A fresh fragment set per line, so fragments from other lines never leak into this
            // one.
            TypedFragmentSet modelTokenSet = new PrioritizedTypedFragmentSet();

            int oldTokenIndex = 0;
            int modelTokenIndex = 0;
            // Plain token offsets are relative to the line, so absoluteOffset is added to compare
            // them with model element offsets, which are document offsets.
            int oldTokenStart = oldTokenSet.getTokenStartOffset(oldTokenIndex) + absoluteOffset;
            int oldTokenEnd = oldTokenSet.getTokenEndOffset(oldTokenIndex) + absoluteOffset;

            int lastOldTokenIndex = oldTokenSet.getTokenCount() - 1;

            if (lastOldTokenIndex >= 0) {

                // The end of the last plain token bounds the line; fragments are collected and
                // clipped against this range.
                int lastEndIndex = oldTokenSet.getTokenEndOffset(lastOldTokenIndex) + absoluteOffset;

                getModelTokenSet(modelTokenSet, palioInternalModel, absoluteOffset, lastEndIndex);

                List<TypedFragment> modelElements = modelTokenSet.getFragments(absoluteOffset, lastEndIndex);

                int modelTokenStart = 0;
                int modelTokenEnd = 0;

                if (!modelElements.isEmpty()) {

                    // Only the first fragment is clipped at both ends to the line range; later
                    // fragments are clipped only at the end.
                    modelTokenStart = modelElements.get(modelTokenIndex).getStartOffset();
                    modelTokenEnd = modelElements.get(modelTokenIndex).getEndOffset();
                    if (modelTokenEnd > lastEndIndex) modelTokenEnd = lastEndIndex;
                    if (modelTokenStart < absoluteOffset) {
                        modelTokenStart = absoluteOffset;
                    }

                    // Loop state: oldTokenStart..oldTokenEnd is the not yet emitted part of the
                    // current plain token, and modelTokenStart..modelTokenEnd is the current
                    // fragment.
                    while (oldTokenIndex < oldTokenSet.getTokenCount()) {

                        // Once the fragments are used up, the rest of the current plain token and
                        // all following plain tokens are copied with their own types.
                        if (modelTokenIndex >= modelElements.size()) {

                            while (oldTokenIndex < oldTokenSet.getTokenCount()) {

                                // Empty pieces are skipped, here and at every other emit, since a
                                // zero length adds nothing to the line.
                                if (oldTokenEnd - oldTokenStart > 0)
                                    newTokenSet.safeAddToken(oldTokenEnd - oldTokenStart, oldTokenSet.getTokenType(oldTokenIndex));

                                oldTokenIndex++;
                                if (oldTokenIndex >= oldTokenSet.getTokenCount()) break;
                                oldTokenStart = oldTokenSet.getTokenStartOffset(oldTokenIndex) + absoluteOffset;
                                oldTokenEnd = oldTokenSet.getTokenEndOffset(oldTokenIndex) + absoluteOffset;

                            }

                            return newTokenSet;
                        }

                        // Plain text comes before the current fragment.
                        if (oldTokenStart < modelTokenStart) {

                            // The whole remaining plain token lies before the fragment, so it is
                            // emitted as is and the next plain token is loaded.
                            if (oldTokenEnd < modelTokenStart) {

                                if (oldTokenEnd - oldTokenStart > 0)
                                    newTokenSet.safeAddToken(oldTokenEnd - oldTokenStart, oldTokenSet.getTokenType(oldTokenIndex));

                                oldTokenIndex++;

                                if (oldTokenIndex < oldTokenSet.getTokenCount()) {
                                    oldTokenStart = oldTokenSet.getTokenStartOffset(oldTokenIndex) + absoluteOffset;
                                    oldTokenEnd = oldTokenSet.getTokenEndOffset(oldTokenIndex) + absoluteOffset;
                                }

                            } else if (modelTokenEnd < oldTokenEnd) {

                                // The plain token reaches into the fragment: only its part before
                                // the fragment keeps the plain type, and the next iteration starts
                                // at the fragment start.
                                if (modelTokenStart - oldTokenStart > 0)
                                    newTokenSet.safeAddToken(modelTokenStart - oldTokenStart, oldTokenSet.getTokenType(oldTokenIndex));
                                oldTokenStart = modelTokenStart;

                            } else {

                                // Same step when the fragment runs to or past the end of this
                                // plain token.
                                if (modelTokenStart - oldTokenStart > 0)
                                    newTokenSet.safeAddToken(modelTokenStart - oldTokenStart, oldTokenSet.getTokenType(oldTokenIndex));
                                oldTokenStart = modelTokenStart;

                            }

                        } else {

                            // The fragment ends before the current position; its full length is
                            // emitted and the next fragment is loaded.
                            if (modelTokenEnd < oldTokenStart) {

                                if (modelTokenEnd - modelTokenStart > 0)
                                    newTokenSet.safeAddToken(modelTokenEnd - modelTokenStart, modelElements.get(modelTokenIndex).getType());

                                modelTokenIndex++;
                                if (modelTokenIndex < modelElements.size()) {
                                    modelTokenStart = modelElements.get(modelTokenIndex).getStartOffset();
                                    modelTokenEnd = modelElements.get(modelTokenIndex).getEndOffset();
                                    // A fragment starting past the line end marks the fragments as
                                    // used up, so the next iteration copies the remaining plain
                                    // tokens.
                                    if (modelTokenStart > lastEndIndex) {
                                        modelTokenIndex = modelElements.size();
                                        continue;
                                    }
                                    if (modelTokenEnd > lastEndIndex) modelTokenEnd = lastEndIndex;
                                }

                            } else if (modelTokenEnd < oldTokenEnd) {

                                // The fragment ends inside the current plain token: the fragment
                                // is emitted and the plain token resumes right after it.
                                if (modelTokenEnd - modelTokenStart > 0)
                                    newTokenSet.safeAddToken(modelTokenEnd - modelTokenStart, modelElements.get(modelTokenIndex).getType());

                                modelTokenIndex++;
                                oldTokenStart = modelTokenEnd;

                                if (modelTokenIndex < modelElements.size()) {

                                    modelTokenStart = modelElements.get(modelTokenIndex).getStartOffset();
                                    modelTokenEnd = modelElements.get(modelTokenIndex).getEndOffset();
                                    if (modelTokenStart > lastEndIndex) {
                                        modelTokenIndex = modelElements.size();
                                        continue;
                                    }
                                    if (modelTokenEnd > lastEndIndex) modelTokenEnd = lastEndIndex;

                                }

                            } else {

                                // The fragment covers the rest of the plain token: the fragment
                                // type runs from the current position to the fragment end.
                                if (modelTokenEnd - oldTokenStart > 0)
                                    newTokenSet.safeAddToken(modelTokenEnd - oldTokenStart, modelElements.get(modelTokenIndex).getType());

                                // Skips plain tokens that end before the fragment does; the first
                                // one reaching past it is kept, with its start moved to the
                                // fragment end.
                                do {
                                    oldTokenIndex++;
                                    if (oldTokenIndex >= oldTokenSet.getTokenCount()) break;
                                    oldTokenStart = oldTokenSet.getTokenStartOffset(oldTokenIndex) + absoluteOffset;
                                    oldTokenEnd = oldTokenSet.getTokenEndOffset(oldTokenIndex) + absoluteOffset;
                                } while (oldTokenEnd < modelTokenEnd);

                                oldTokenStart = modelTokenEnd;

                                modelTokenIndex++;

                                if (modelTokenIndex < modelElements.size()) {
                                    modelTokenStart = modelElements.get(modelTokenIndex).getStartOffset();
                                    modelTokenEnd = modelElements.get(modelTokenIndex).getEndOffset();
                                    if (modelTokenStart > lastEndIndex) {
                                        modelTokenIndex = modelElements.size();
                                        continue;
                                    }
                                    if (modelTokenEnd > lastEndIndex) modelTokenEnd = lastEndIndex;
                                }
                            }
                        }
                    }
                } else {
                    // No fragment overlaps this line, so the plain set is returned unchanged.
                    return oldTokenSet;
                }
            } else
                return oldTokenSet;

            // Reached when the plain tokens run out; any fragments left over are not emitted.
            return newTokenSet;
        } else
            return oldTokenSet;
    }

    /**
     * Fills modelTokenSet with the style fragments of inspected elements overlapping
     * absoluteOffset..lastEndIndex.
     */
    private void getModelTokenSet(TypedFragmentSet modelTokenSet, PalioInternalModel internalModel, int absoluteOffset, int lastEndIndex) {

        for (Map.Entry<PalioInspection, InspectionResult> insResult : internalModel.getInspectionResultsEntrySet()) {

            // Without inspection results, only results whose inspection key is null are used.
            if (!addInspectionResult && insResult.getKey() != null)
                continue;

            for (Map.Entry<AbstractModelElement, InspectionResultEntry> insEntry : insResult.getValue().getInspections()) {

                // Both comparisons allow touching ends, so an element ending exactly at
                // absoluteOffset still counts as overlapping.
                if (absoluteOffset > insEntry.getKey().getElementEnd() || lastEndIndex < insEntry.getKey().getElementStart())
                    continue;

                TypedFragmentSet tempSet = new PrioritizedTypedFragmentSet();

                InspectionResultScheme.TextStyle textStyle;
                textStyle = insEntry.getValue().getStyle();

                // A style type of 0 puts no fragment, so the element adds nothing.
                if (textStyle.getType() != 0)
                    tempSet.putFragment(insEntry.getKey().getElementStart(), insEntry.getKey().getElementEnd(), textStyle.getType());

                // The children's ranges are cut out, so only the element's own text outside its
                // children gets the element's style.
                for (AbstractModelElement child : insEntry.getKey().getChildren()) {
                    tempSet.deleteFragments(child.getElementStart(), child.getElementEnd());
                }
                // Only the parts inside the line are copied into the shared set.
                List<TypedFragment> tempFragments = tempSet.getFragments(absoluteOffset, lastEndIndex);

                for (TypedFragment typedFragment : tempFragments) {
                    modelTokenSet.putFragment(typedFragment.getStartOffset(), typedFragment.getEndOffset(), typedFragment.getType());
                }

            }
        }
    }

    /**
     * Negative types are named by the inspection style scheme; any other type goes to the wrapped
     * tokenizer.
     */
    public String getStyleName(final int tokenType) throws IndexOutOfBoundsException {
        if (tokenType < 0)
            return InspectionResultScheme.TextStyle.getStyleName(tokenType);
        else
            return tokenizer.getStyleName(tokenType);
    }

    /**
     * The limit comes from the wrapped tokenizer.
     */
    public int getMaxTokenType() {
        return tokenizer.getMaxTokenType();
    }


    public Tokenizer getLineTokenizer() {
        return tokenizer;
    }
}
