/*
 * Adds collapsible text blocks to an editor gutter and drives them from preferences. One
 * preference listener turns the collapser on and off by swapping its gutter component with a
 * filler. The same listener recolours the collapser and rebuilds its block model when the script
 * or tag settings change. The block builder scans the tokens of one line to find where a block
 * starting on that line ends. A block runs either from a "<script" token to its "</script>" token,
 * or from an opening tag named in a configured list to its complementary tag.
 */
package solvitix.editor.features;

import java.awt.Color;
import java.awt.Component;

import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Segment;

import solvitix.util.Disposal;

import palio.application.util.Utils;

import torn.editor.common.SegmentUtilities;
import torn.editor.gutter.Gutter;
import torn.editor.syntax.Keywords;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenWalker;
import torn.editor.syntax.util.TagInfo;
import torn.editor.syntax.util.TagParser;
import torn.editor.syntax.util.TagWalker;
import torn.editor.textblock.DefaultTextBlockModel;
import torn.editor.textblock.TextBlockCollapser;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;
import torn.util.TextUtils;

public class TextBlockCollapsingFeature implements PalioFeature {


	public static void install(
		final JTextComponent	textComponent,
		final Preferences		preferencesNode,
		final Gutter			gutter,
		Disposables				disposables)
	{

		disposables.add(
			Disposal.addPreferenceChangeListenerAndDisposal(
				preferencesNode,
				new PreferenceChangeListener()
				{
					// Created on the first enable and kept afterwards, so disabling only
					// uninstalls it and a later enable reinstalls the same instance.
					TextBlockCollapser	textBlockCollapser;
					Component			filler;
					boolean				enabled = false;



					public void preferenceChange(PreferenceChangeEvent e) {
						String key;
						// A null event is handled as an enable change only; colour and block
						// settings are read when the collapser is created.
						if (e == null || "text-block-collapsing-enabled".equals(key = e.getKey()))
							updateEnabled();
						else if ("text-block-collapsing-color".equals(key))
							updateColor();
						else if (
							"text-block-collapsing-script".equals(key) ||
							"text-block-collapsing-tags".equals(key) ||
							"text-block-collapsing-tag-list".equals(key)
						)
							updateBlockBuilder();
					}


					void updateEnabled() {
						boolean newEnabled = preferencesNode.getBoolean("text-block-collapsing-enabled", true);
						// Components are swapped only on a real change, so repeated events
						// carrying the same value do nothing here.
						if (newEnabled != enabled) {
							enabled = newEnabled;
							if (enabled) {
								if (textBlockCollapser == null)
									createTextBlockCollapser();
								textBlockCollapser.install(textComponent);
		
								// The filler holds the gutter slot while the feature is off and is
								// removed before the collapser's component is inserted at index 1.
								if (filler != null)
									gutter.remove(filler);
								gutter.add(textBlockCollapser.getGutterComponent(), 1);
							}
							else {
								textBlockCollapser.uninstall(textComponent);
		
								gutter.remove(textBlockCollapser.getGutterComponent());
								if (filler == null)
									filler = Utils.createFiller();
								gutter.add(filler, 1);
							}
							
							// Revalidating the parent lets the layout follow the swapped
							// component; with no parent yet, the gutter is only marked invalid.
							Component parent = gutter.getParent();
							if (parent != null) {
								parent.invalidate();
								parent.validate();
								parent.repaint();
							}
							else {
								gutter.invalidate();
							}
						}

						// Because enabled starts false, a first call that finds the feature
						// disabled makes no swap, so this branch adds a filler at index 0 instead.
						if (!enabled) {
							if (filler == null) {
								filler = Utils.createFiller();
								gutter.add(filler, 0);
							}
						}
					}


					void createTextBlockCollapser() {
						textBlockCollapser =
							new TextBlockCollapser(
								new DefaultTextBlockModel(
									createBlockBuilder()));

						updateColor();
					}

		
					DefaultTextBlockModel.BlockBuilder createBlockBuilder() {
						// Both flags default to true. The tag list is a '|'-separated string, so
						// "div|table" yields {"div", "table"}. Turning tags off passes null, which
						// disables tag handling in the builder.
						boolean script = preferencesNode.getBoolean("text-block-collapsing-script", true);
						boolean tags = preferencesNode.getBoolean("text-block-collapsing-tags", true);
						String[] tagList = tags ? TextUtils.split((String)preferencesNode.get("text-block-collapsing-tag-list", ""), '|') : null;
		
						return new PalioBlockBuilder(script, tagList);
					}


					void updateColor() {
						if (textBlockCollapser != null) {
							// Skipped until a collapser exists; createTextBlockCollapser calls
							// this so a new collapser gets the current colour.
							Color color = (Color)preferencesNode.get("text-block-collapsing-color");
							Component gutterComponent = textBlockCollapser.getGutterComponent();
							gutterComponent.setForeground(color);
							gutterComponent.repaint();
						}
					}


					// The model is replaced with one built from a fresh builder, because the
					// builder's settings are final fields.
					void updateBlockBuilder() {
						if (textBlockCollapser != null)
							textBlockCollapser.setTextBlockModel(
								new DefaultTextBlockModel(
									createBlockBuilder()));
					}


				},
				true));

	}




/* Collapser - class PalioBlockBuilder ################################################################################

-	Collapser reacts to following:

	1]	<script ...>
	2]	<taglist_item ...>


*/
	static final class PalioBlockBuilder extends DefaultTextBlockModel.BasicBlockBuilder {

		/**
		 * Shared buffer for every token and tag text read, so its content is valid only until the
		 * next read.
		 */
		final Segment text = new Segment();

		final boolean script;
		/**
		 * Null when tag collapsing is off, which makes the tag branches below skip their tokens.
		 */
		final Keywords keywords_tagList;

		/**
		 * Walker cached across findBlockEndLine calls within one model update.
		 */
		TokenWalker token;



	////////////////////////////////////////////////////////////////
	// PalioBlockBuilder Constructor
	////////////////////////////////////////////////////////////////

		PalioBlockBuilder(boolean script, String[] tagList) {
			this.script = script;

			if (tagList != null) {
				keywords_tagList = new Keywords(false);

				for (int i=0; i<tagList.length; i++)
					keywords_tagList.put(tagList[i]);
			}
			else
				keywords_tagList = null;
		}


		public void updateModel(
			DefaultTextBlockModel					model,
			DefaultTextBlockModel.ModelChanges		modelChanges,
			int										changeStartLine,
			int										changeEndLine)
		{
			super.updateModel(model, modelChanges, changeStartLine, changeEndLine);
			// Dropped after each update so the next update starts from a fresh walker.
			token = null;
		}


		protected int findBlockEndLine(Element root, int blockStartLine) {
			SyntaxDocument document = (SyntaxDocument)root.getDocument();
		
			// Without a tokenizer there are no tokens to scan, so no line starts a block.
			if (document.getTokenizer() == null)
				return -1;

			Element element = root.getElement(blockStartLine);
			int startOffset = element.getStartOffset();
			int endOffset = element.getEndOffset();
		
			int documentEndOffset = document.getLength();

			// A walker left by the previous line is reused only when it stands at the start of this
			// line; one left on an earlier line, where a block was found, is not.
			if (token == null || token.getTokenStartOffset() != startOffset)
				token = document.getTokenWalkerForPosition(startOffset);
		
			int blockEndLine;

			// Set true after a two-character "/>" marker and false after a one-character "<"
			// marker; name tokens are block candidates only while it is false.
			boolean isCloseTag = false;
			
			TAG_LOOP:
				do {
					String tokenStyle = token.getTokenStyle();
					if (tokenStyle.equals("JavaScriptDefault")) {
						if (
							script &&
							SegmentUtilities.equals(
								token.getTokenText(text),
								"<script")
						) {
							// The search starts just past "<script" and runs to the end of the
							// document, so a script block may span many lines.
							int tagCloserOffset =
								findScriptCloser(
									document,
									token.getTokenStartOffset() + token.getTokenLength(),
									documentEndOffset);
		
							// The block counts only when the closer lies on a later line; a script
							// closed on its own line produces no block and the scan moves on.
							if (
								tagCloserOffset != -1 &&
								(blockEndLine = root.getElementIndex(tagCloserOffset)) > blockStartLine
							)
									return blockEndLine;
								
							// Inside a do-while, continue jumps to the loop condition, which
							// advances the walker.
							continue TAG_LOOP;
						}
					}
		
					else if (tokenStyle.equals("TagMarker")) {
						if (keywords_tagList == null)
							continue TAG_LOOP;

						token.getTokenText(text);
						if (isOpenTagStartMarker(text))
							isCloseTag = false;
						
						else if (isCloseTagStartMarker(text))
							isCloseTag = true;

						continue TAG_LOOP;
					}

					else if (
						(tokenStyle.equals("HtmlTag") || tokenStyle.equals("HtmlAttribute") || tokenStyle.equals("HtmlDefault")) &&
						keywords_tagList != null
					) {
						// Example: with the list {"div"}, a "div" token after "<" gives a
						// TagWalker there; if it is an opening tag whose complementary tag starts
						// on a later line, that line is returned.
						if (!isCloseTag && isTagNameListed(token.getTokenText(text))) {

							TagWalker tag = TagParser.getTagWalkerForPosition(document, token.getTokenStartOffset());
		
							TagInfo current = tag.current();
							TagInfo end;
							// tag type 1 is an opening tag
							if (
								current != null &&
								current.getTagType() == 1 &&
								(end = TagParser.findComplementaryTag(tag)) != null &&
								(blockEndLine = root.getElementIndex(end.getTagStartOffset())) > blockStartLine
							)
								return blockEndLine;
							
							continue TAG_LOOP;
						}

						continue TAG_LOOP;
					}

				}
				// The scan stops at the first token starting at or beyond the line's end, leaving
				// the walker at the next line's start so the following call can reuse it.
				while (
					token.next() &&
					token.getTokenStartOffset() < endOffset);
		
			return -1;
		}


		/**
		 * Uses its own walker so the cached line walker is not moved. Returns the start of the
		 * first JavaScriptDefault "</script>" token before endOffset, or -1.
		 */
		private int findScriptCloser(SyntaxDocument document, int startOffset, int endOffset) {
			TokenWalker token = document.getTokenWalkerForPosition(startOffset);
		
			do {
				String tokenStyle = token.getTokenStyle();
				if (
					tokenStyle.equals("JavaScriptDefault") &&
					SegmentUtilities.equals(token.getTokenText(text), "</script>")
				)
					return token.getTokenStartOffset();
			}
			while (
				token.next() &&
				token.getTokenStartOffset() < endOffset);
		
			return -1;
		}


		private boolean isTagNameListed(Segment text) {
			// Matches the segment's characters directly against the keyword set without building a
			// String.
			return keywords_tagList.isKeyword(text.array, text.offset, text.count);
		}


		private static boolean isOpenTagStartMarker(Segment text) {
			// True only for a marker token that is exactly "<".
			return text.count == 1 && text.array[text.offset] == '<';
		}


		private static boolean isCloseTagStartMarker(Segment text) {
			// True only for a two-character marker token "/>".
			return text.count == 2 && text.array[text.offset] == '/' && text.array[text.offset+1] == '>';
		}


	}




}
