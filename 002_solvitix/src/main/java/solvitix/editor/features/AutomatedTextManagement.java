/*
 * Provides the editor's indentation and commenting commands and wraps each one as a Swing Action
 * with an icon and a shortcut. Shifting lines left or right and toggling line comments each pass a
 * LineTransformer to transformSelectedLines. That method picks the lines covered by the selection
 * or the caret and calls the transformer once per line, handing it one pooled Segment. Block
 * commenting works on the exact selection instead. The comment scanners read a Segment and report
 * where an existing marker ends, which lets the callers choose between inserting and removing a
 * marker. SQL token styles get '--'; other code gets '//' or '$//' markers, or the matching block
 * markers, depending on the tokenizer.
 */
package solvitix.editor.features;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Segment;

import solvitix.editor.features.semantic.SemanticAnalyzerTokenizer;
import solvitix.util.Language;

import pl.com.obtalor.jpalio.lang.highlighting.tokenizer.GroovyTwoLevelSemanticTokenizer;

import torn.dynamic.Dynamic;
import torn.dynamic.StaticInvocation;
import torn.editor.common.SegmentCache;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.Tokenizer;
import torn.gui.GenericAction;
import torn.prefs.Preferences;
import torn.util.Function;
import torn.util.Property;
import torn.util.ResourceManager;

/**
 * Holds no state: every member is static and works only on the component passed in.
 */
public class AutomatedTextManagement {

	//--------------------------------------------------------------------------------------
	// static methods
	//--------------------------------------------------------------------------------------
	
	abstract static class LineTransformer {
		/**
		 * Called once per affected line with that line's element. The Segment is reused, so an
		 * implementation must refill it with getText before reading it. A thrown exception stops
		 * the lines that remain.
		 */
		public abstract void transformLine(Segment text, int lineIndex, Document document, Element lineElement) throws BadLocationException;
	}
	
	/**
	 * Applies the transformer to each line touched by the selection, or to the caret's line when
	 * nothing is selected. Each line element is looked up again by index after earlier lines were
	 * edited, so its offsets reflect those edits.
	 */
	private static void transformSelectedLines(JTextComponent textComponent, LineTransformer lineTransformer) {
		// Read-only components are left alone and no line is visited.
		if (!textComponent.isEditable())
			return;
			
		int selectionStart = textComponent.getSelectionStart();
		int selectionEnd = textComponent.getSelectionEnd();
		
		Document document = textComponent.getDocument();
		Element root = document.getDefaultRootElement();
		// Pooled segment shared by every transformLine call; the finally block returns it to the
		// pool even when an edit fails.
		Segment text = SegmentCache.getSegment();

		try {
			if (selectionEnd > selectionStart) {
				int firstLine = root.getElementIndex(selectionStart);
				int lastLine = root.getElementIndex(selectionEnd);

				Element prevLastLineElement = root.getElement(lastLine > 0 ? lastLine-1 : 0);
				Element lastLineElement = root.getElement(lastLine);
				
				boolean transformLastLine = false;
				
				// A selection that ends exactly at the start of a line does not include that line.
				// Example: lines 0 to 2 selected with the selection ending at the start of line 2
				// shift only lines 0 and 1.
				if (prevLastLineElement.getEndOffset() == lastLineElement.getStartOffset()
					&&	prevLastLineElement.getEndOffset() != selectionEnd)
					transformLastLine = true;
				
				for (int i = firstLine; i < lastLine; i++)
					lineTransformer.transformLine(text, i, document, root.getElement(i));
				
				// A one-line selection is transformed exactly once, here, since the loop above
				// runs zero times when firstLine equals lastLine.
				if (transformLastLine || firstLine == lastLine)
					lineTransformer.transformLine(text, lastLine, document, root.getElement(lastLine));
				
			} else {
				int line = root.getElementIndex(textComponent.getCaretPosition());
				lineTransformer.transformLine(text, line, document, root.getElement(line));
			}
			
		} catch (BadLocationException ex) {
			// An invalid offset ends the run silently; lines already changed keep their edits.
			return;
		} finally {
			SegmentCache.releaseSegment(text);
		}
	}
		
	//--------------------------------------------------------------------------------------

	public static void shiftLineLeft(JTextComponent textComponent) {
		// Removes one indentation step from the start of each affected line: either one leading
		// tab or up to tab-size leading spaces.
		transformSelectedLines(textComponent, new LineTransformer() {
			public void transformLine(Segment text, int lineIndex, Document document, Element lineElement) throws BadLocationException {			
				int startOffset = lineElement.getStartOffset();
				int endOffset = lineElement.getEndOffset();
				// The segment holds the whole line including its trailing newline, so a blank line
				// is left unchanged: its first character is neither a space nor a tab.
				document.getText(startOffset, endOffset - startOffset, text);
				
				if (text.count > 0) {
					char c;
					
					if ((c = text.array[text.offset]) == ' ') {
						Preferences node = Preferences.getGlobalInstance().node("/gui/editor/misc");
						int spaces = node.getInt("tab-size", 2);
						int whitespaceCount = 0;
						
						// Counts leading spaces up to tab-size. A tab met before that limit is
						// counted and ends the scan; any other character ends it uncounted.
						// Examples with tab-size 4: '  \tx' removes 3 characters, '  x' removes 2
						// and ' x' removes 1.
						while (whitespaceCount < spaces && text.array.length > text.offset + whitespaceCount) {
							if (text.array[text.offset + whitespaceCount] == ' ') {
								whitespaceCount++;
							} else {
								if (text.array[text.offset + whitespaceCount] == '\t')
									whitespaceCount++;
								
								break;
							}
						}
						
						document.remove(startOffset, whitespaceCount);
						
					} else {
						// A leading tab is removed alone, whatever tab-size is; any other first
						// character means there is no indentation to take away.
						if (c == '\t')
							document.remove(startOffset, 1);
					}
				}
			}
		});
	}
	
	//--------------------------------------------------------------------------------------

	public static void shiftLineRight(JTextComponent textComponent) {
		// Adds one indentation step at each affected line's start, blank lines included, with no
		// upper limit.
		transformSelectedLines(textComponent, new LineTransformer() {
			public void transformLine(Segment text, int lineIndex, Document document, Element lineElement) throws BadLocationException {			
				Preferences node = Preferences.getGlobalInstance().node("/gui/editor/misc");
				
				// Inserts tab-size spaces (2 by default) when tabs are replaced, otherwise one
				// tab. Either form is undone by one shiftLineLeft, which removes up to tab-size
				// spaces or a single tab.
				if (node.getBoolean("replace-tabs-with-spaces", false)) {
					int spaces = node.getInt("tab-size", 2);
					StringBuilder builder = new StringBuilder(spaces);
					
					for (int i = 0; i < spaces; i++)
						builder.append(' ');
					
					document.insertString(lineElement.getStartOffset(), builder.toString(), null);

				} else {
					document.insertString(lineElement.getStartOffset(), "\t", null);
				}
			}
		});
	}
	
	//--------------------------------------------------------------------------------------
	
	private static boolean containsNotWhiteChars(Segment text) {
		// Only space, newline and tab count as white; any other character, carriage return
		// included, makes the result true. An empty segment gives false.
		char[] chars = text.array;
		int i = text.offset;
		int max = text.offset + text.count;
		
		while (i < max) {
			char c = chars[i];
			
			switch (c) {
				case ' ':
				case '\n':
				case '\t':
					i++;
					break;
					
				default:
					return true;
			}
		}
		
		return false;
	}

	//--------------------------------------------------------------------------------------
	
	private static int getCommentOffset_plsql(Segment text) {
		// Returns the offset just past a leading '--', counted from the segment start and
		// including any whitespace before it. It returns -1 when the first non-white character
		// does not open such a marker, or when the segment is all white. Example: '  --x' gives 4,
		// while '  -x' gives -1.
		char[] chars = text.array;
		int i = text.offset;
		int max = text.offset + text.count;
		
		while (i < max) {
			char c = chars[i];
			
			switch (c) {
				case ' ':
				case '\n':
				case '\t':
					i++;
					break;
					
				case '-':
					return i + 1 < max && chars[i+1] == '-' ? i + 2 - text.offset : -1;
					
				default:
					return -1;
			}
		}
		
		return -1;
	}
	
	//--------------------------------------------------------------------------------------
	// { length of the opening marker part, length of the closing marker part from the end }
	// or null if not a comment
	//--------------------------------------------------------------------------------------

	private static int[] getCommentOffset_html(Segment text) {
		char[] chars = text.array;
		int start = -1;
		int end = -1;
		int i = text.offset;
		int max = text.offset + text.count;
		
		// <!--
		while (i < max) {
			char c = chars[i];
			
			switch (c) {
				case ' ':
				case '\n':
				case '\t':
					i++;
					continue;
					
				case '<':
					if (i + 3 < max
						&& chars[i+1] == '!'
						&& chars[i+2] == '-'
						&& chars[i+3] == '-')
						start = i + 4 - text.offset;
						
					else
						return null;
						
					break;
					
				default:
					return null;
			}
			
			break;
		}

		// -->
		i = text.offset + text.count - 1;
		int min = text.offset;
		
		while (i >= min) {
			char c = chars[i];
			
			switch (c) {
				case ' ':
				case '\n':
				case '\t':
					i--;
					continue;
					
				case '>':
					if (i - 2 >= min
						&& chars[i-1] == '-'
						&& chars[i-2] == '-')
						end = (text.offset + text.count - 1) - (i - 2);
						
					else
						return null;
						
					break;
					
				default:
					return null;
			}
			
			break;
		}
		
		return start == -1 ? null : new int[] { start, end };
	}
	
	//--------------------------------------------------------------------------------------
	// { length of the opening marker part, length of the closing marker part from the end }
	// or null if not a comment
	//--------------------------------------------------------------------------------------

	private static int[] getCommentOffset_palioBlock(Segment text, boolean isGroovy) {
		char[] chars = text.array;
		int start = -1;
		int end = -1;
		int i = text.offset;
		int max = text.offset + text.count;
		
		// $/* or /*
		while (i < max) {
			char c = chars[i];
			
			switch (c) {
				case ' ':
				case '\n':
				case '\t':
					i++;
					continue;
					
				case '$':
					if (isGroovy) {
						i++;
						continue;
					}
					
					if(i + 2 < max
						&& chars[i+1] == '/'
						&& chars[i+2] == '*')
						start = i + 3 - text.offset;
						
					else
						return null;
						
					break;
					
				case '/':
					if (!isGroovy) {
						i++;
						continue;
					}
					
					if(i + 1 < max
						&& chars[i+1] == '*')
						start = i + 2 - text.offset;
						
					else
						return null;
						
					break;
					
				default:
					return null;
			}
			
			break;
		}

		// $*/ or */
		i = text.offset + text.count - 1;
		int min = text.offset;
		
		while (i >= min) {
			char c = chars[i];
			
			switch (c) {
				case ' ':
				case '\n':
				case '\t':
					i--;
					continue;
					
				case '/':
					if(isGroovy) {
						if(i - 1 >= min
							&& chars[i-1] == '*')
							end = (text.offset + text.count - 1) - (i - 1);
							
						else
							return null;
							
					} else {
						if(i - 2 >= min
							&& chars[i-1] == '*'
							&& chars[i-2] == '$')
							end = (text.offset + text.count - 1) - (i - 2);
							
						else
							return null;
						
					}
					
					break;
					
				default:
					return null;
			}
			
			break;
		}
		
		return start == -1 ? null : new int[] { start, end };
	}
	
	//--------------------------------------------------------------------------------------

	private static int getCommentOffset_palioLine(Segment text) {
		// Accepts either '$//' or '//' after leading whitespace, whatever the tokenizer, and
		// returns the length up to and including the marker. Example: '  $//x' gives 5, so
		// removing that many characters also strips the indentation before the marker.
		char[] chars = text.array;
		int i = text.offset;
		int max = text.offset + text.count;
		
		while (i < max) {
			char c = chars[i];
			
			switch (c) {
				case ' ':
				case '\n':
				case '\t':
					i++;
					break;
					
				case '$':
					// $//
					if (i + 2 < max && chars[i+1] == '/' && chars[i+2] == '/')
						return i + 3 - text.offset;
						
					else
						return -1;
				
				case '/':
					// //
					if (i + 1 < max && chars[i+1] == '/')
						return i + 2 - text.offset;
						
					else
						return -1;

				default:
					return -1;
			}
		}
		
		return -1;
	}
	
	//--------------------------------------------------------------------------------------
	
	public static void comment(JTextComponent textComponent) {
		// Toggles a line comment on each affected line independently, so a mix of commented and
		// plain lines flips line by line.
		transformSelectedLines(textComponent, new LineTransformer() {
			public void transformLine(Segment text, int lineIndex, Document _document, Element lineElement) throws BadLocationException {
				// Token styles and the tokenizer come from SyntaxDocument, so the component's
				// document must be one.
				SyntaxDocument document = (SyntaxDocument)_document;
				
				if (document.getTokenizer() == null)
					return;
				
				int startOffset = lineElement.getStartOffset();
				int endOffset = lineElement.getEndOffset();
				document.getText(startOffset, endOffset - startOffset, text);
				
				// Blank lines are skipped, so no marker lands on an empty line.
				if (!containsNotWhiteChars(text))
					return;
				
				// The language is chosen by the style of the token at the line's first offset,
				// which may be leading whitespace.
				String style = document.getTokenInfoForPosition(startOffset).getTokenStyle();
				
				if (isPLSQLStyle(style)) {
					// SQL lines are only ever commented: a line that already starts with '--' is
					// left as is, so this branch never removes a marker.
					if (getCommentOffset_plsql(text) == -1)
						document.insertString(startOffset, "--", null);
						
				} else {
					int commentOffset = getCommentOffset_palioLine(text);
					
					if (commentOffset == -1) {
						Tokenizer tokenizer = document.getTokenizer();
						
						// A wrapping tokenizer is unwrapped to its line tokenizer, so the Groovy
						// check sees the real dialect.
						if (tokenizer instanceof SemanticAnalyzerTokenizer)
							tokenizer = ((SemanticAnalyzerTokenizer)document.getTokenizer()).getLineTokenizer();
							
						// The marker goes at the line start, before any indentation.
						if (tokenizer instanceof GroovyTwoLevelSemanticTokenizer)
							document.insertString(startOffset, "//", null);
							
						else
							document.insertString(startOffset, "$//", null);
						
					} else {
						// Removes the leading whitespace together with the marker.
						document.remove(startOffset, commentOffset);
					}
				}
			}
		});
	}
	
	//--------------------------------------------------------------------------------------

	private static boolean isPLSQLStyle(String style) {
		// Exact, case-sensitive match on eight SQL style names; any other style takes the '//' or
		// '$//' path.
		return style.equals("SqlDefault")
			|| style.equals("SqlComment")
			|| style.equals("SqlCommonKeyword")
			|| style.equals("SqlDataTypes")
			|| style.equals("SqlSystemFunctions")
			|| style.equals("SqlOperatorsWords")
			|| style.equals("SqlOtherWords")
			|| style.equals("SqlOperators");
	}
	
	//--------------------------------------------------------------------------------------
	
	public static void commentBlock(JTextComponent textComponent) {
		// Wraps the exact selection in a block comment, or unwraps it, rather than working on
		// whole lines. Nothing happens without a selection, on a read-only component or without a
		// tokenizer.
		if (!textComponent.isEditable())
			return;
			
		SyntaxDocument document = (SyntaxDocument)textComponent.getDocument();

		if (document.getTokenizer() == null)
			return;
			
		int selectionStart = textComponent.getSelectionStart();
		int selectionEnd = textComponent.getSelectionEnd();
		
		Segment text = SegmentCache.getSegment();
		
		try {
			// The do/while(false) exists only so that break can jump to cleanup when the selection
			// is all whitespace.
			do {
				if (selectionEnd > selectionStart) {
					document.getText(selectionStart, selectionEnd - selectionStart, text);
					
					if (!containsNotWhiteChars(text))
						break;

					String style = document.getTokenInfoForPosition(selectionStart).getTokenStyle();
					
					if (isPLSQLStyle(style)) {
						// SQL gets no block form here: one '--' goes at the selection start,
						// unless the selected text already begins with one.
						if (getCommentOffset_plsql(text) == -1)
							document.insertString(selectionStart, "--", null);
							
					} else {
						Tokenizer tokenizer = document.getTokenizer();
						
						if (tokenizer instanceof SemanticAnalyzerTokenizer)
							tokenizer = ((SemanticAnalyzerTokenizer)document.getTokenizer()).getLineTokenizer();
						
						int[] commentOffset = getCommentOffset_palioBlock(text, tokenizer instanceof GroovyTwoLevelSemanticTokenizer);
						
						if (commentOffset == null) {
							if (tokenizer instanceof GroovyTwoLevelSemanticTokenizer) {
								// The closing marker goes in first, at selectionEnd, so the later
								// insert at selectionStart cannot shift the place it belongs.
								document.insertString(selectionEnd, "*/", null);
								document.insertString(selectionStart, "/*", null);
							} else {
								document.insertString(selectionEnd, "$*/", null);
								document.insertString(selectionStart, "$/*", null);
							}
							
							// Puts the selection start back onto the new opening marker so that
							// the marker is inside the selection.
							textComponent.setSelectionStart(selectionStart);
							
						} else {
							// Removal also runs end first. Deleting the closing marker and any
							// whitespace after it leaves selectionStart valid for removing the
							// opening marker and the whitespace before it.
							document.remove(selectionEnd - commentOffset[1] - 1, commentOffset[1] + 1);
							document.remove(selectionStart, commentOffset[0]);
						}
					}
				}
			} while (false);
			
		} catch (BadLocationException ex) {
		} finally {
			SegmentCache.releaseSegment(text);
		}
	}
	
	//--------------------------------------------------------------------------------------
	// static actions
	//--------------------------------------------------------------------------------------
	
	public static Action shiftLineLeftAction(JTextComponent textComponent) {
		// Builds an action with a localized name, an icon and Ctrl+Shift+T that calls
		// shiftLineLeft with this component. The target method is named by a string, so renaming
		// it must be mirrored here.
		return new GenericAction(
			Language.getText("editor.shift-line-left"),
			new Property("SmallIcon", ResourceManager.getIcon("actions/shift-line-left.png")),
			new Property("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_T, ActionEvent.SHIFT_MASK + ActionEvent.CTRL_MASK)),
			(Function)Dynamic.curry(
				new StaticInvocation(AutomatedTextManagement.class, "shiftLineLeft"),
				new Object[] { textComponent }));
	}
	
	//--------------------------------------------------------------------------------------
			
	public static Action shiftLineRightAction(JTextComponent textComponent) {
		// Same pattern: Ctrl+T runs shiftLineRight. The two masks combined elsewhere are distinct
		// bits, so adding them equals OR-ing them.
		return new GenericAction(
			Language.getText("editor.shift-line-right"),
			new Property("SmallIcon", ResourceManager.getIcon("actions/shift-line-right.png")),
			new Property("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_T, ActionEvent.CTRL_MASK)),
			(Function)Dynamic.curry(
				new StaticInvocation(AutomatedTextManagement.class, "shiftLineRight"),
				new Object[] { textComponent }));
	}
	
	//--------------------------------------------------------------------------------------
			
	public static Action commentAction(JTextComponent textComponent) {
		// Ctrl+/ runs comment, which toggles line comments on the selected lines.
		return new GenericAction(
			Language.getText("editor.comment"),
			new Property("SmallIcon", ResourceManager.getIcon("actions/comment.png")),
			new Property("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, ActionEvent.CTRL_MASK)),
			(Function)Dynamic.curry(
				new StaticInvocation(AutomatedTextManagement.class, "comment"),
				new Object[] { textComponent }));
	}

	//--------------------------------------------------------------------------------------
			
	public static Action commentBlockAction(JTextComponent textComponent) {
		// Ctrl+Shift+/ runs commentBlock; the name string must match that method exactly.
		return new GenericAction(
			Language.getText("editor.comment-block"),
			new Property("SmallIcon", ResourceManager.getIcon("actions/comment-block.png")),
			new Property("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, ActionEvent.SHIFT_MASK + ActionEvent.CTRL_MASK)),
			(Function)Dynamic.curry(
				new StaticInvocation(AutomatedTextManagement.class, "commentBlock"),
				new Object[] { textComponent }));
	}

}
