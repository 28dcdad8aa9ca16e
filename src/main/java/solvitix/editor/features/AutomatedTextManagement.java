package solvitix.editor.features;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Segment;

import solvitix.editor.features.semantic.SemanticAnalyzerTokenizer;
import solvitix.gui.actions.PreferencedGenericAction;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.tokenizer.GroovyLexicalFixedTokenizer;

import torn.dynamic.Dynamic;
import torn.dynamic.StaticInvocation;
import torn.editor.common.SegmentCache;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.Tokenizer;
import torn.prefs.Preferences;
import torn.util.Property;
import torn.util.ResourceManager;

public class AutomatedTextManagement {
  /**
   * Changes a single line in place. The Segment it is given is shared and overwritten for each
   * line, so its contents must not be kept between calls.
   */
  abstract static class LineTransformer {
    public abstract void transformLine(Segment text, int lineNumber, Document document, Element lineElement) throws BadLocationException;
  }

  /**
   * Does nothing on a read-only component. With no selection, only the caret's line is
   * transformed. If a BadLocationException occurs, the remaining lines are skipped, but lines
   * already changed stay changed.
   */
  private static void transformSelectedLines(final JTextComponent textComponent, final LineTransformer lineTransformer) {
    if (!textComponent.isEditable()) {
      return;
    }

    final int selectionStart = textComponent.getSelectionStart();
    final int selectionEnd = textComponent.getSelectionEnd();
    final Document document = textComponent.getDocument();
    final Element root = document.getDefaultRootElement();
    final Segment text = SegmentCache.getSegment();

    try {
      if (selectionEnd > selectionStart) {
        final int firstLine = root.getElementIndex(selectionStart);
        final int lastLine = root.getElementIndex(selectionEnd);
        final Element prevLastLineElement = root.getElement(lastLine > 0 ? (lastLine - 1) : 0);
        final Element lastLineElement = root.getElement(lastLine);
        boolean transformLastLine = false;

        // A selection that ends exactly at the start of a line does not include that line. For
        // example, selecting lines 3 and 4 fully puts the end at offset 0 of line 5, so line 5 is
        // left alone. The last line is transformed only when the selection end is not sitting at that
        // boundary.
        if (prevLastLineElement.getEndOffset() == lastLineElement.getStartOffset() && prevLastLineElement.getEndOffset() != selectionEnd) {
          transformLastLine = true;
        }

        // Every line before the last selected line is always transformed.
        for (int i = firstLine; i < lastLine; i++) {
          lineTransformer.transformLine(text, i, document, root.getElement(i));
        }

        if (transformLastLine || (firstLine == lastLine)) {
          lineTransformer.transformLine(text, lastLine, document, root.getElement(lastLine));
        }
      } else {
        // With an empty selection, only the line holding the caret is transformed.
        final int line = root.getElementIndex(textComponent.getCaretPosition());

        lineTransformer.transformLine(text, line, document, root.getElement(line));
      }
    } catch (final BadLocationException ex) {
      // ignored: the transformation is simply abandoned
    } finally {
      // The Segment goes back to the cache on every path, including the early exit on a bad
      // location.
      SegmentCache.releaseSegment(text);
    }
  }

  /**
   * Removes one level of indentation from each selected line. A leading tab removes exactly one
   * tab. Leading spaces remove up to tab-size characters, stopping after the first tab. With a tab
   * size of 2, "  x" loses 2 spaces, " \tx" loses the space and the tab, and " x" loses 1 space.
   * Lines that start with anything else are left as they are.
   */
  public static void shiftLineLeft(final JTextComponent textComponent) {
    transformSelectedLines(textComponent, new LineTransformer() {
      @Override
      public void transformLine(final Segment text, final int lineNumber, final Document document, final Element lineElement) throws BadLocationException {
        final int startOffset = lineElement.getStartOffset();
        final int endOffset = lineElement.getEndOffset();

        document.getText(startOffset, endOffset - startOffset, text);

        if (text.count > 0) {
          char c;

          if ((c = text.array[text.offset]) == ' ') {
            final Preferences prefs = Preferences.getGlobalInstance().node("/gui/editor/misc");
            // The tab size is read from global preferences each time a line is processed, with 2
            // as the default.
            final int spaces = prefs.getInt("tab-size", 2);
            int whitespaceCount = 0;

            while (whitespaceCount < spaces && text.array.length > text.offset + whitespaceCount) {
              if (text.array[text.offset + whitespaceCount] == ' ') {
                whitespaceCount++;
              } else if (text.array[text.offset + whitespaceCount] == '\t') {
                whitespaceCount++;
                break;
              } else {
                break;
              }
            }

            document.remove(startOffset, whitespaceCount);
          } else if (c == '\t') {
            document.remove(startOffset, 1);
          }
        }
      }
    });
  }

  /**
   * Adds tab-size spaces to the start of each line when "replace-tabs-with-spaces" is on, and
   * otherwise a single tab. By default this is one tab.
   */
  public static void shiftLineRight(final JTextComponent textComponent) {
    transformSelectedLines(textComponent, new LineTransformer() {
      @Override
      public void transformLine(final Segment text, final int lineNumber, final Document document, final Element lineElement) throws BadLocationException {
        final Preferences prefs = Preferences.getGlobalInstance().node("/gui/editor/misc");

        if (prefs.getBoolean("replace-tabs-with-spaces", false)) {
          final int spaces = prefs.getInt("tab-size", 2);
          final StringBuilder builder = new StringBuilder(spaces);

          for (int i = 0; i < spaces; i++) {
            builder.append(' ');
          }
          document.insertString(lineElement.getStartOffset(), builder.toString(), null);
        } else {
          document.insertString(lineElement.getStartOffset(), "\t", null);
        }
      }
    });
  }

  /**
   * Only tab, newline and space count as white space here. Any other character, including a
   * carriage return, makes the result true.
   */
  private static boolean containsNotWhiteChars(final Segment text) {
    final char[] chars = text.array;
    int i = text.offset;
    final int max = text.offset + text.count;

    while (i < max) {
      final char c = chars[i];

      switch (c) {
      case '\t':
      case '\n':
      case ' ':
        break;
      default:
        return true;
      }
      i++;
    }

    return false;
  }

  /**
   * Returns the length from the segment start through a leading "--", counting any white space
   * before it, or -1 when the first non-white character does not start "--". For example, "  --x"
   * gives 4.
   */
  private static int getCommentOffset_plsql(final Segment text) {
    final char[] chars = text.array;
    int i = text.offset;
    final int max = text.offset + text.count;

    while (i < max) {
      final char c = chars[i];

      switch (c) {
      case '\t':
      case '\n':
      case ' ':
        break;
      case '-':
        return i + 1 < max && chars[i + 1] == '-' ? i + 2 - text.offset : -1;
      default:
        return -1;
      }
      i++;
    }

    return -1;
  }

  private static int[] getCommentOffset_palioBlock(final Segment text, final boolean isGroovy) {
    final char[] chars = text.array;
    int start = -1;
    int end = -1;

    int i = text.offset;
    final int max = text.offset + text.count;
    scanForCommentStart: while (i < max) {
      final char c = chars[i];

      switch (c) {
      case '\t':
      case '\n':
      case ' ':
        break;
      case '$':
        // The lead character of the other syntax does not end the scan. It is skipped the same way
        // white space is.
        if (!isGroovy) {
          if (i + 2 < max && chars[i + 1] == '/' && chars[i + 2] == '*') {
            start = i + 3 - text.offset;
            break scanForCommentStart;
          } else {
            return null;
          }
        }
        break;
      case '/':
        if (isGroovy) {
          if (i + 1 < max && chars[i + 1] == '*') {
            start = i + 2 - text.offset;
            break scanForCommentStart;
          } else {
            return null;
          }
        }
        break;
      default:
        return null;
      }
      i++;
    }

    // The closing marker is searched for backwards from the end of the text, skipping trailing
    // white space.
    i = text.offset + text.count - 1;

    final int min = text.offset;
    scanForCommentEnd: while (i >= min) {
      final char c = chars[i];

      switch (c) {
      case '\t':
      case '\n':
      case ' ':
        break;
      case '/':
        if (isGroovy) {
          if (i - 1 >= min && chars[i - 1] == '*') {
            end = text.offset + text.count - 1 - (i - 1);
            break scanForCommentEnd;
          } else {
            return null;
          }
        } else {
          if (i - 2 >= min && chars[i - 1] == '*' && chars[i - 2] == '$') {
            end = text.offset + text.count - 1 - (i - 2);
            break scanForCommentEnd;
          } else {
            return null;
          }
        }
      default:
        return null;
      }
      i--;
    }

    return start == -1 ? null : new int[] {start, end};
  }

  /**
   * Accepts both "$//" and "//" as a line comment, whatever the tokenizer. Returns the length
   * through the marker, counting leading white space, or -1. For example, "  $//x" gives 5.
   */
  private static int getCommentOffset_palioLine(final Segment text) {
    final char[] chars = text.array;
    int i = text.offset;
    final int max = text.offset + text.count;
    while (i < max) {
      final char c = chars[i];

      switch (c) {
      case '\t':
      case '\n':
      case ' ':
        break;
      case '$':
        return i + 2 < max && chars[i + 1] == '/' && chars[i + 2] == '/' ? i + 3 - text.offset : -1;
      case '/':
        return i + 1 < max && chars[i + 1] == '/' ? i + 2 - text.offset : -1;
      default:
        return -1;
      }
      i++;
    }
    return -1;
  }

  /**
   * Toggles a line comment on each selected line. Blank lines and documents without a tokenizer
   * are skipped. For PL/SQL, "--" is only ever added and never removed.
   */
  public static void comment(final JTextComponent textComponent) {
    transformSelectedLines(textComponent, new LineTransformer() {
      @Override
      public void transformLine(final Segment text, final int lineNumber, final Document _document, final Element lineElement) throws BadLocationException {
        final SyntaxDocument<ParagraphContext> document = (SyntaxDocument<ParagraphContext>)_document;

        if (document.getTokenizer() == null) {
          return;
        }

        final int startOffset = lineElement.getStartOffset();
        final int endOffset = lineElement.getEndOffset();

        document.getText(startOffset, endOffset - startOffset, text);

        if (!containsNotWhiteChars(text)) {
          return;
        }

        // The language is chosen by the style of the token at the line start, not at the first
        // non-white character.
        final String style = document.getTokenInfoForPosition(startOffset).getTokenStyle();

        if (isPLSQLStyle(style)) {
          if (getCommentOffset_plsql(text) == -1) {
            document.insertString(startOffset, "--", null);
          }
        } else {
          final int commentOffset = getCommentOffset_palioLine(text);

          if (commentOffset == -1) {
            // A SemanticAnalyzerTokenizer is unwrapped to its line tokenizer, so the Groovy check
            // sees the tokenizer that actually reads the line.
            Tokenizer<ParagraphContext> tokenizer = document.getTokenizer();
            if (tokenizer instanceof SemanticAnalyzerTokenizer) {
              SemanticAnalyzerTokenizer semanticAnalyzerTokenizer = (SemanticAnalyzerTokenizer) document.getTokenizer();
              tokenizer = semanticAnalyzerTokenizer.getLineTokenizer();
            }
            if (tokenizer instanceof GroovyLexicalFixedTokenizer) {
              document.insertString(startOffset, "//", null);
            } else {
              document.insertString(startOffset, "$//", null);
            }
          } else {
            // Removes everything up to the end of the marker, so any indentation before the
            // comment marker is removed too.
            document.remove(startOffset, commentOffset);
          }
        }
      }
    });
  }

  /**
   * Expects a non-null style. A PL/SQL line is recognised only by these three style names.
   */
  private static boolean isPLSQLStyle(final String style) {
    return style.equals("SqlDefault") || style.equals("SqlComment") || style.equals("SqlCommonKeyword");
  }

  /**
   * Wraps the selection in block comment markers, or removes them when the selection is already
   * exactly one commented block. An empty or blank selection, or a read-only component, leaves the
   * text unchanged. For PL/SQL, only "--" is added at the selection start.
   */
  public static void commentBlock(final JTextComponent textComponent) {
    if (!textComponent.isEditable()) {
      return;
    }

    final SyntaxDocument<ParagraphContext> document = (SyntaxDocument<ParagraphContext>)textComponent.getDocument();

    if (document.getTokenizer() == null) {
      return;
    }

    final int selectionStart = textComponent.getSelectionStart();
    final int selectionEnd = textComponent.getSelectionEnd();
    final Segment text = SegmentCache.getSegment();

    try {
      if (selectionEnd <= selectionStart) {
        return;
      }

      document.getText(selectionStart, selectionEnd - selectionStart, text);

      if (!containsNotWhiteChars(text)) {
        return;
      }

      final String style = document.getTokenInfoForPosition(selectionStart).getTokenStyle();

      if (isPLSQLStyle(style)) {
        if (getCommentOffset_plsql(text) == -1) {
          document.insertString(selectionStart, "--", null);
        }
      } else {
        Tokenizer<ParagraphContext> tokenizer = document.getTokenizer();
        if (tokenizer instanceof SemanticAnalyzerTokenizer) {
          SemanticAnalyzerTokenizer semanticAnalyzerTokenizer = (SemanticAnalyzerTokenizer) document.getTokenizer();
          tokenizer = semanticAnalyzerTokenizer.getLineTokenizer();
        }
        final int[] commentOffset = getCommentOffset_palioBlock(text, tokenizer instanceof GroovyLexicalFixedTokenizer);

        if (commentOffset == null) {
          if (tokenizer instanceof GroovyLexicalFixedTokenizer) {
            // The closing marker is inserted first so that selectionStart still points to the
            // right place for the opening one.
            document.insertString(selectionEnd, "*/", null);
            document.insertString(selectionStart, "/*", null);
          } else {
            document.insertString(selectionEnd, "$*/", null);
            document.insertString(selectionStart, "$/*", null);
          }

          // Moves the selection start back to the original offset, which is now where the opening
          // marker begins.
          textComponent.setSelectionStart(selectionStart);
        } else {
          document.remove(selectionEnd - commentOffset[1] - 1, commentOffset[1] + 1);
          document.remove(selectionStart, commentOffset[0]);
        }
      }
    } catch (final BadLocationException ex) {
      // ignored: the block is left unchanged
    } finally {
      SegmentCache.releaseSegment(text);
    }
  }

  /**
   * Each factory builds a preference-configured action that calls the named static method by
   * reflection with this component as its only argument, so the method name string must match the
   * method exactly.
   */
  public static Action shiftLineLeftAction(final JTextComponent textComponent) {
    return new PreferencedGenericAction("editor.shift-line-left", new Property("SmallIcon", ResourceManager.getIcon("actions/shift-line-left.png")),
        Dynamic.curry(new StaticInvocation(AutomatedTextManagement.class, "shiftLineLeft"), new Object[] {textComponent}));
  }

  /**
   * Same command as shiftLineLeftAction, but set up with the component itself instead of an icon
   * property.
   */
  public static Action shiftLineLeftActionAlternate(final JTextComponent textComponent) {
    return new PreferencedGenericAction("editor.shift-line-left-alternate", (JComponent) textComponent, Dynamic
        .curry(new StaticInvocation(AutomatedTextManagement.class, "shiftLineLeft"), new Object[] {textComponent}));
  }

  public static Action shiftLineRightAction(final JTextComponent textComponent) {
    return new PreferencedGenericAction("editor.shift-line-right", new Property("SmallIcon", ResourceManager.getIcon("actions/shift-line-right.png")),
        Dynamic.curry(new StaticInvocation(AutomatedTextManagement.class, "shiftLineRight"), new Object[] {textComponent}));
  }

  public static Action commentAction(final JTextComponent textComponent) {
    return new PreferencedGenericAction("editor.comment", new Property("SmallIcon", ResourceManager.getIcon("actions/comment.png")),
        Dynamic.curry(new StaticInvocation(AutomatedTextManagement.class, "comment"), new Object[] {textComponent}));
  }

  public static Action commentBlockAction(final JTextComponent textComponent) {
    return new PreferencedGenericAction("editor.comment-block", new Property("SmallIcon", ResourceManager.getIcon("actions/comment-block.png")),
        Dynamic.curry(new StaticInvocation(AutomatedTextManagement.class, "commentBlock"), new Object[] {textComponent}));
  }
}
