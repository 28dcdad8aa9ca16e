/*
 * Chooses which specialised block finder scans a stretch of text, based first on the last context
 * held by the ParagraphContext and, when none of the listed codes match, on the default language
 * passed as objectType. The finders shown here hand the text that follows a closed construct
 * straight back to findBlocks, so a paragraph is scanned as a chain of mutually recursive calls
 * that share one ParagraphContext, pushing and popping its contexts as constructs open and close.
 * Results are sorted and adjacent equal blocks are dropped before returning. findNextBlocks is a
 * static entry point that runs the same dispatch for four default languages.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.css.CssLanguageBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.groovy.GroovyLanguageBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.groovy.GroovyMultiLineCommentBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.groovy.GroovySingleLineCommentBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.javascript.JavaScriptLanguageBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.javascript.JavaScriptMultiLineCommentBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.palioclassic.GroovyBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.palioclassic.HtmlLanguageBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.palioclassic.HtmlMultiLineCommentBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.palioclassic.HtmlTagBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.palioclassic.JavaScriptBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.palioclassic.NestedJavaScriptBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.palioclassic.PalioMultiLineCommentBlockFinder;

/**
 * Block finder uses for finding the best context type for a given part of text
 */
public class PreviewContextBlockFinder extends BlockFinder {
  /**
   * Find all blocks using context from {@code paragraphContext} and for language {@code objectType}.
   *
   * @param paragraphContext structure which contains information about last char context from previous paragraph
   * @param text             whole text
   * @param offset           where context preview start
   * @param length           for this {@code length} context will be preview
   * @param objectType       type of context
   * @return found blocks
   */
  @Override
  public final List<LanguageBlock> findBlocks(ParagraphContext paragraphContext, char[] text, int offset, int length, int objectType) {
    // Every block found by the delegated finder is collected here, and an empty container is the
    // whole result when there is nothing to scan.
    LanguageBlockContainer languageBlocks = new LanguageBlockContainer();

    // Zero or negative length means nothing to scan; recursive callers reach this when a construct
    // closes exactly at the end of their range, so offset + length - i equals 0.
    if (length <= 0) {
      return languageBlocks;
    }
    // A range holding only a newline gets one block in the inherited context and no finder runs,
    // so the open context simply carries into the next paragraph.
    if (length == 1 && text[offset] == '\n') {
      languageBlocks.add(new LanguageBlock(offset, length, paragraphContext.getLastContext()));

      int lastContext = paragraphContext.getLastContext();
      // Records whether the carried-over context is one of the listed codes, or the server/browser
      // case checked below; SingleStringBlockFinder reads this flag through getLastContextType
      // before popping on a closing brace.
      boolean lastContextType = (lastContext == 6019
          || lastContext == 30091
          || lastContext == 32097
          || lastContext == 38115
          || lastContext == 4013
          || isBrowserContextAfterPalioComment(paragraphContext));
      paragraphContext.setLastContextType(lastContextType);

      return languageBlocks;
    }

    // These checks run only after the early returns, so they cover only ranges that get past them,
    // and only when assertions are enabled.
    assert paragraphContext != null : "Paragraph context can't be null";
    assert offset >= 0 : "Offset shouldn't be less than zero";
    // objectType 1 passes this check but matches none of the default-language branches below, so
    // with no matching last context it yields no blocks.
    assert objectType == 2007 ||
        objectType == 22067 ||
        objectType == 30091 ||
        objectType == 58175 ||
        objectType == 1 :
        "Incorrect default language";

    int lastContext = paragraphContext.getLastContext();

    // The last context takes priority: an open comment, string, nested block or tag from earlier
    // text is resumed by its own finder whatever objectType is. Both 22067 and 24073 resume with
    // GroovyBlockFinder.
    if (lastContext == 10031) {
      languageBlocks.addAll(new PalioMultiLineCommentBlockFinder().findBlocks(paragraphContext, text, offset, length, objectType));
    } else if (lastContext == 6019) {
      languageBlocks.addAll(new HtmlMultiLineCommentBlockFinder().findBlocks(paragraphContext, text, offset, length, objectType));
    } else if (lastContext == 48145) {
      languageBlocks.addAll(new SuperPalioMultiLineCommentBlockFinder().findBlocks(paragraphContext, text, offset, length, objectType));
    } else if (lastContext == 50151) {
      languageBlocks.addAll(new SuperPalioSingleLineCommentBlockFinder().findBlocks(paragraphContext, text, offset, length, objectType));
    } else if (lastContext == 34103) {
      languageBlocks.addAll(new GroovyMultiLineCommentBlockFinder().findBlocks(paragraphContext, text, offset, length, objectType));
    } else if (lastContext == 36109) {
      languageBlocks.addAll(new GroovySingleLineCommentBlockFinder().findBlocks(paragraphContext, text, offset, length, objectType));
    } else if (lastContext == 38115) {
      languageBlocks.addAll(new JavaScriptMultiLineCommentBlockFinder().findBlocks(paragraphContext, text, offset, length, objectType));
    } else if (lastContext == 28085) {
      languageBlocks.addAll(new SuperPalioBlockFinder().findBlocks(paragraphContext, text, offset, length, objectType));
    } else if (lastContext == 22067 ||
        lastContext == 24073) {
      languageBlocks.addAll(new GroovyBlockFinder().findBlocks(paragraphContext, text, offset, length, objectType));
    } else if (lastContext == 30091) {
      languageBlocks.addAll(new JavaScriptBlockFinder().findBlocks(paragraphContext, text, offset, length, objectType));
    } else if (lastContext == 32097) {
      languageBlocks.addAll(new NestedJavaScriptBlockFinder().findBlocks(paragraphContext, text, offset, length, objectType));
    } else if (lastContext == 4013) {
      languageBlocks.addAll(new HtmlTagBlockFinder().findBlocks(paragraphContext, text, offset, length, objectType));
    } else if (lastContext == 26079) {
      languageBlocks.addAll(new PalioParameterBlockFinder().findBlocks(paragraphContext, text, offset, length, objectType));
    } else if (lastContext == 14043) {
      languageBlocks.addAll(new DoubleStringWithNoPalioBlockFinder().findBlocks(paragraphContext, text, offset, length, objectType));
    } else if (lastContext == 16049) {
      languageBlocks.addAll(new DoubleStringWithPalioBlockFinder().findBlocks(paragraphContext, text, offset, length, objectType));
    } else if (lastContext == 20061) {
      languageBlocks.addAll(new SingleStringBlockFinder().findBlocks(paragraphContext, text, offset, length, objectType));
    } else if (lastContext == 8025) {
      languageBlocks.addAll(new NestedPalioBlockFinder().findBlocks(paragraphContext, text, offset, length, objectType));
    } else if (objectType == 2007) {
      languageBlocks.addAll(new HtmlLanguageBlockFinder().findBlocks(paragraphContext, text, offset, length, objectType));
    } else if (objectType == 22067) {
      languageBlocks.addAll(new GroovyLanguageBlockFinder().findBlocks(paragraphContext, text, offset, length, objectType));
    } else if (objectType == 30091) {
      languageBlocks.addAll(new JavaScriptLanguageBlockFinder().findBlocks(paragraphContext, text, offset, length, objectType));
    } else if (objectType == 58175) {
      languageBlocks.addAll(new CssLanguageBlockFinder().findBlocks(paragraphContext, text, offset, length, objectType));
    }

    // removeDuplicates compares only neighbours, so it relies on this sort having placed equal
    // blocks next to each other.
    Collections.sort(languageBlocks);
    removeDuplicates(languageBlocks);

    return languageBlocks;
  }

  /**
   * True when the server-side context is 52157 and the browser-side context is 14043, 16049, 20061
   * or 18055; the first three are codes that findBlocks hands to the string finders.
   */
  private boolean isBrowserContextAfterPalioComment(ParagraphContext paragraphContext) {
    return paragraphContext.getLastContextOnServer() == 52157 &&
        (paragraphContext.getLastContextOnBrowser() == 14043 ||
            paragraphContext.getLastContextOnBrowser() == 16049 ||
            paragraphContext.getLastContextOnBrowser() == 20061 ||
            paragraphContext.getLastContextOnBrowser() == 18055);
  }

  /**
   * Walks the list once and removes the element after i when it equals element i; size() is
   * rechecked each step because the list shrinks in place. For example, [A, A, B] loses index 1 at
   * i = 0, becomes [A, B], and the loop stops at i = 1.
   */
  private void removeDuplicates(ArrayList<LanguageBlock> languageBlocks) {
    for (int i = 0; i < languageBlocks.size() - 1; i++) {
      if (languageBlocks.get(i).equals(languageBlocks.get(i + 1))) {
        languageBlocks.remove(i + 1);
      }
    }
  }

  /**
   * Find all blocks using context from {@code paragraphContext} and for language {@code objectType}.
   *
   * @param paragraphContext structure which contains information about last char context from previous paragraph
   * @param text             text
   * @param offset           offset where search blocks starts
   * @param length           length for which search blocks
   * @param objectType       type of context
   * @param blocks           collection for which added found blocks
   */
  public static void findNextBlocks(ParagraphContext paragraphContext, char[] text, int offset, int length, int objectType, LanguageBlockContainer blocks) {
    // Each of the four default languages runs the same dispatch on a fresh finder; any other
    // objectType, including 1, adds nothing to blocks.
    if (objectType == 2007) {
      blocks.addAll(new PreviewContextBlockFinder().findBlocks(paragraphContext, text, offset, length, objectType));
    } else if (objectType == 22067) {
      blocks.addAll(new PreviewContextBlockFinder().findBlocks(paragraphContext, text, offset, length, objectType));
    } else if (objectType == 30091) {
      blocks.addAll(new PreviewContextBlockFinder().findBlocks(paragraphContext, text, offset, length, objectType));
    } else if (objectType == 58175) {
      blocks.addAll(new PreviewContextBlockFinder().findBlocks(paragraphContext, text, offset, length, objectType));
    }
  }
}
