/*
 * Overlays semantic-model styling on the tokens of a wrapped line tokenizer. For each line,
 * tokenizeLine runs the wrapped tokenizer, reads the internal model stored under the
 * "SemanticModelAnalyzer" attribute of the document's root element, and asks getModelTokenSet for
 * styled fragments of model elements that overlap the line. A merge then walks the wrapped tokens
 * and these fragments side by side and rebuilds the line as contiguous lengths, with a fragment's
 * type replacing the wrapped types over its range. getStyleName resolves negative token types as
 * inspection text styles and passes the rest to the wrapped tokenizer.
 */
package solvitix.editor.features.semantic;

import java.util.List;
import java.util.Map;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.model.AbstractModelElement;
import pl.com.obtalor.jpalio.model.engine.InternalModel;
import pl.com.obtalor.jpalio.model.engine.PublicModel;
import pl.com.obtalor.jpalio.model.inspection.AbstractInspection;
import pl.com.obtalor.jpalio.model.inspection.InspectionResult;
import pl.com.obtalor.jpalio.model.inspection.InspectionResultEntry;
import pl.com.obtalor.jpalio.model.inspection.InspectionResultScheme;

import torn.editor.syntax.DefaultTokenSet;
import torn.editor.syntax.PrioritizedTypedFragmentSet;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenSet;
import torn.editor.syntax.Tokenizer;
import torn.editor.syntax.TypedFragment;
import torn.editor.syntax.TypedFragmentSet;
import torn.omea.framework.core.OmeaObjectId;

/**
 * Decorated Tokenizer that overlays the fragments of the semantic model on the tokens of the wrapped tokenizer.
 */
public final class SemanticAnalyzerTokenizer implements Tokenizer<ParagraphContext> {
	/**
	 * Wrapped tokenizer; its token offsets are line-relative and get lineOffset added before they
	 * are compared with the document-relative model fragments.
	 */
	private final Tokenizer<ParagraphContext> tokenizer;
	/**
	 * When false, only inspection results stored under a null inspection key are overlaid; when
	 * true, results of every inspection are.
	 */
	private final boolean addInspectionResult;
	
	SemanticAnalyzerTokenizer(Tokenizer<ParagraphContext> tokenizer, boolean addInspectionResult) {
		this.tokenizer = tokenizer;
		this.addInspectionResult = addInspectionResult;
	}

	/**
	 * Splits the wrapped tokenizer's tokens around the model fragments covering the line
	 */
	@Override
	public TokenSet<ParagraphContext> tokenizeLine(ParagraphContext lineContext, char[] text, int offset, int length, int lineOffset, SyntaxDocument document) {
		TokenSet<ParagraphContext> oldTokenSet = tokenizer.tokenizeLine(lineContext, text, offset, length, lineOffset, document);
		DefaultTokenSet<ParagraphContext> newTokenSet = new DefaultTokenSet<ParagraphContext>();
		// The state is copied unchanged, so the overlay never alters the context carried to the
		// next line.
		newTokenSet.setState(oldTokenSet.getState());
		
		// The model is looked up again for every line; a missing attribute returns the wrapped
		// token set as it is.
		@SuppressWarnings("unchecked")
		InternalModel<OmeaObjectId> palioInternalModel = (InternalModel<OmeaObjectId>) document.getDefaultRootElement().getAttributes().getAttribute("SemanticModelAnalyzer");
		if(palioInternalModel != null) {
			TypedFragmentSet modelTokenSet = new PrioritizedTypedFragmentSet();
	
			// oldTokenStart works as a cursor rather than a fixed token start: it moves forward as
			// parts of the current wrapped token are emitted, so each emitted length begins where
			// the previous one ended.
			int oldTokenIndex = 0, modelTokenIndex = 0;
			int oldTokenStart = 0, oldTokenEnd = 0;
			
			int lastOldTokenIndex = oldTokenSet.getTokenCount() - 1;
			if(lastOldTokenIndex >= 0) {
				oldTokenStart = oldTokenSet.getTokenStartOffset(oldTokenIndex) + lineOffset;
				oldTokenEnd = oldTokenSet.getTokenEndOffset(oldTokenIndex) + lineOffset;
				// lastEndIndex is the document offset where the last wrapped token ends; it bounds
				// the fragment query and every clipped fragment end.
				int lastEndIndex = (oldTokenSet.getTokenEndOffset(lastOldTokenIndex)) + lineOffset;
				getModelTokenSet(modelTokenSet, palioInternalModel, lineOffset, lastEndIndex);
				List<TypedFragment> modelElements = modelTokenSet.getFragments(lineOffset, lastEndIndex);
				
				int modelTokenStart = 0;
				int modelTokenEnd = 0;
				
				// A line with no overlapping fragments, like one with no tokens, returns the
				// wrapped token set itself.
				if(!modelElements.isEmpty()) {
					modelTokenStart = modelElements.get(modelTokenIndex).getStartOffset();
					modelTokenEnd = modelElements.get(modelTokenIndex).getEndOffset();
					
					// Fragments may span several lines, so they are clipped to the range from
					// lineOffset to lastEndIndex to keep emitted lengths inside the line.
					if(modelTokenEnd > lastEndIndex)
						modelTokenEnd = lastEndIndex;
					if(modelTokenStart < lineOffset)
						modelTokenStart = lineOffset;
					
					// Example with lineOffset 0, wrapped tokens A at 0 to 5 and B at 5 to 10, one
					// fragment M at 3 to 7: A begins before M and overlaps it, so 3 of A is
					// emitted and the cursor moves to 3; M reaches past A's end, so 4 of M is
					// emitted, A is passed and the cursor moves to 7; with fragments used up, the
					// rest of B gives 3. Result A3, M4, B3, still 10 long.
					while(oldTokenIndex < oldTokenSet.getTokenCount()) {
						// Once every fragment is used, the rest of the current wrapped token from
						// the cursor and all later tokens are copied with their own types.
						if(modelTokenIndex >= modelElements.size()) {
							while(oldTokenIndex < oldTokenSet.getTokenCount()) {
								if(oldTokenEnd - oldTokenStart > 0)
									newTokenSet.safeAddToken(oldTokenEnd - oldTokenStart, oldTokenSet.getTokenType(oldTokenIndex));
								oldTokenIndex++;
								if(oldTokenIndex < oldTokenSet.getTokenCount()) {
									oldTokenStart = oldTokenSet.getTokenStartOffset(oldTokenIndex) + lineOffset;
									oldTokenEnd = oldTokenSet.getTokenEndOffset(oldTokenIndex) + lineOffset;
								} else break;
							}
							break;
						}
	
						// Cursor before the fragment: a token ending before the fragment is
						// emitted whole; otherwise only the part up to the fragment start is
						// emitted and the cursor jumps there, so the next pass takes the fragment
						// branch.
						if(oldTokenStart < modelTokenStart) {
							if(oldTokenEnd < modelTokenStart) {
								if(oldTokenEnd - oldTokenStart > 0)
									newTokenSet.safeAddToken(oldTokenEnd - oldTokenStart, oldTokenSet.getTokenType(oldTokenIndex));
								oldTokenIndex++;
								if(oldTokenIndex < oldTokenSet.getTokenCount()) {
									oldTokenStart = oldTokenSet.getTokenStartOffset(oldTokenIndex) + lineOffset;
									oldTokenEnd = oldTokenSet.getTokenEndOffset(oldTokenIndex) + lineOffset;
								}
							} else if(modelTokenEnd < oldTokenEnd) {
								if(modelTokenStart - oldTokenStart > 0)
									newTokenSet.safeAddToken(modelTokenStart - oldTokenStart, oldTokenSet.getTokenType(oldTokenIndex));
								oldTokenStart = modelTokenStart;
							} else {
								if(modelTokenStart - oldTokenStart > 0)
									newTokenSet.safeAddToken(modelTokenStart - oldTokenStart, oldTokenSet.getTokenType(oldTokenIndex));
								oldTokenStart = modelTokenStart;
							}
						} else {
							if(modelTokenEnd < oldTokenStart) {
								if(modelTokenEnd - modelTokenStart > 0)
									newTokenSet.safeAddToken(modelTokenEnd - modelTokenStart, modelElements.get(modelTokenIndex).getType());
								modelTokenIndex++;
								// Loading the next fragment: one starting past lastEndIndex sets
								// the index to the list size, which sends the next pass into the
								// copying branch; otherwise its end is clipped to lastEndIndex.
								if(modelTokenIndex < modelElements.size()) {
									modelTokenStart = modelElements.get(modelTokenIndex).getStartOffset();
									modelTokenEnd = modelElements.get(modelTokenIndex).getEndOffset();
									
									if(modelTokenStart > lastEndIndex) {
										modelTokenIndex = modelElements.size();
									} else {
										if(modelTokenEnd > lastEndIndex)
											modelTokenEnd = lastEndIndex;
									}
								}
							} else if(modelTokenEnd < oldTokenEnd) {
								// Fragment ends inside the current wrapped token: the fragment is
								// emitted and the cursor moves to its end, so the rest of that
								// token keeps its own type on the next pass.
								if(modelTokenEnd - modelTokenStart > 0)
									newTokenSet.safeAddToken(modelTokenEnd - modelTokenStart, modelElements.get(modelTokenIndex).getType());
								modelTokenIndex++;
								oldTokenStart = modelTokenEnd;
								if(modelTokenIndex < modelElements.size()) {
									modelTokenStart = modelElements.get(modelTokenIndex).getStartOffset();
									modelTokenEnd = modelElements.get(modelTokenIndex).getEndOffset();
									
									if(modelTokenStart > lastEndIndex) {
										modelTokenIndex = modelElements.size();
									} else {
										if(modelTokenEnd > lastEndIndex)
											modelTokenEnd = lastEndIndex;
									}
								}
							} else {
								// Fragment reaches the end of the wrapped token or beyond: it is
								// emitted from the cursor to its end, and the loop below passes
								// every wrapped token that ends before the fragment end.
								if(modelTokenEnd - oldTokenStart > 0)
									newTokenSet.safeAddToken(modelTokenEnd - oldTokenStart, modelElements.get(modelTokenIndex).getType());
								do {
									oldTokenIndex++;
									if(oldTokenIndex < oldTokenSet.getTokenCount()) {
										oldTokenStart = oldTokenSet.getTokenStartOffset(oldTokenIndex) + lineOffset;
										oldTokenEnd = oldTokenSet.getTokenEndOffset(oldTokenIndex) + lineOffset;
									} else break;
								} while(oldTokenEnd < modelTokenEnd);
								// The wrapped token that straddles the fragment end is kept only
								// from the fragment end onward.
								oldTokenStart = modelTokenEnd;
								modelTokenIndex++;
								if(modelTokenIndex < modelElements.size()) {
									modelTokenStart = modelElements.get(modelTokenIndex).getStartOffset();
									modelTokenEnd = modelElements.get(modelTokenIndex).getEndOffset();
									
									if(modelTokenStart > lastEndIndex) {
										modelTokenIndex = modelElements.size();
									} else {
										if(modelTokenEnd > lastEndIndex)
											modelTokenEnd = lastEndIndex;
									}
								}
							}
						}
					}
				} else return oldTokenSet;
			} else return oldTokenSet;
		} else return oldTokenSet;
		
		// Reached only after the merge ran; each earlier exit returns the wrapped set.
		return newTokenSet;
	}

	/**
	 * Fills modelTokenSet with fragments for model elements overlapping lineOffset to
	 * lastEndIndex, inclusive at both ends; each element's style covers its range minus its
	 * children's ranges, so a parent's style is not laid over its children.
	 */
	private void getModelTokenSet(TypedFragmentSet modelTokenSet, InternalModel<OmeaObjectId> internalModel, int lineOffset, int lastEndIndex) {
		for(Map.Entry<AbstractInspection<OmeaObjectId, InternalModel<OmeaObjectId>, PublicModel<OmeaObjectId>>, InspectionResult> insResult : internalModel.getInspectionResultsEntrySet()) {
			if(addInspectionResult || insResult.getKey() == null) {
				for (Map.Entry<AbstractModelElement, InspectionResultEntry> insEntry : insResult.getValue().getInspections()) {
					if (lineOffset <= insEntry.getKey().getElementEnd() && lastEndIndex >= insEntry.getKey().getElementStart()) {
						// A separate set per element confines deleteFragments to this element's
						// fragment, leaving fragments already copied from other elements
						// untouched.
						TypedFragmentSet tempSet = new PrioritizedTypedFragmentSet();
						InspectionResultScheme.TextStyle textStyle = insEntry.getValue().getStyle();
						// A zero style type lays no fragment for this element.
						if (textStyle.getType() != 0) {
							tempSet.putFragment(insEntry.getKey().getElementStart(),
									insEntry.getKey().getElementEnd(), textStyle.getType());
						}
						
						for(AbstractModelElement child : insEntry.getKey().getChildren()) {
							tempSet.deleteFragments(child.getElementStart(), child.getElementEnd());
						}
						
						// Only the part inside the line range is copied into the shared set.
						List<TypedFragment> tempFragments = tempSet.getFragments(lineOffset, lastEndIndex);
						for (TypedFragment typedFragment : tempFragments) {
							modelTokenSet.putFragment(typedFragment.getStartOffset(),
									typedFragment.getEndOffset(), typedFragment.getType());
						}
					}
				}
			}
		}
	}

	@Override
	public String getStyleName(int tokenType) throws IndexOutOfBoundsException {
		// Negative token types are resolved as inspection text styles; zero and above go to the
		// wrapped tokenizer.
		if (tokenType < 0) {
			return InspectionResultScheme.TextStyle.getStyleName(tokenType);
		}
		return tokenizer.getStyleName(tokenType);
	}

	/**
	 * Reports only the wrapped tokenizer's maximum; negative style types lie outside that count.
	 */
	public int getMaxTokenType() {
		return tokenizer.getMaxTokenType();
	}

	/**
	 * Returns wrapped Tokenizer
	 */
	public Tokenizer<ParagraphContext> getLineTokenizer() {
		return tokenizer;
	}
}
