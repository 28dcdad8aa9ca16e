/*
 * Splits one line range into blocks for a double-quoted string of context 16049 in which Palio
 * dollar expressions, braces and parentheses are recognised. The scan resumes inside the string
 * when the last server context is 16049, pushes 16049 on an opening quote and pops it on the
 * closing one. Inside the string, dollar-brace goes to SuperPalioBlockFinder, any other unpaired
 * dollar to NestedPalioBlockFinder, and braces or parentheses to BraceBlockFinder or
 * ParenBlockFinder. Each hand-off emits the string block so far, appends the other finder's blocks
 * and returns, so one call yields at most one string block of its own.
 */
package solvitix.editor.block.groovy;

import java.util.List;

import solvitix.editor.ParagraphContext;
import solvitix.editor.block.BlockFinder;
import solvitix.editor.block.LanguageBlock;
import solvitix.editor.block.LanguageBlockContainer;

public class DoubleStringWithPalioBlockFinder extends BlockFinder
{
  @Override
  public final List<LanguageBlock> findBlocks(ParagraphContext paragraphContext, char[] text, int offset, int length, int objectType)
  {
    int start = offset;
    int end = 0;
    int action = 1;
    LanguageBlockContainer blocks = new LanguageBlockContainer();
    // Resuming inside a string means no opening quote will be seen, so the mode is switched before
    // scanning.
    if (paragraphContext.getLastContextOnServer() == 16049) {
      action = 16049;
    }
    // a string left open on an earlier line is closed by a leading quote
    if ((text[offset] == '"') && (action == 16049)) {
      start = offset;
      end = 1;
      blocks.add(new LanguageBlock(start, end, 16049));

      paragraphContext.removeContext();
      blocks.addAll(new GroovyLanguageBlockFinder().findBlocks(paragraphContext, text, offset + 1, length - end, objectType));
      return blocks;
    }
    int i = offset;
    for (int imax = offset + length; i < imax; i++) {
      if ((action == 1) && (text[i] == '"')) {
        start = i;
        end = 1;
        paragraphContext.addContext(16049);
        action = 16049;
      }
      else if (action == 16049) {
        if (PalioMultiLineCommentBlockFinder.isMultilineCommentStart(text, i, imax)) {
          blocks.add(new LanguageBlock(start, end, 16049));
          blocks.addAll(new PalioMultiLineCommentBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
          return blocks;
        }if (solvitix.editor.block.palioclassic.PalioSingleLineCommentBlockFinder.isSingleLineCommentStart(text, i, imax)) {
          blocks.add(new LanguageBlock(start, end, 14043));
          blocks.addAll(new solvitix.editor.block.palioclassic.PalioSingleLineCommentBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
          return blocks;
        }if (text[i] == '"') {
          // The closing quote is counted by the pre-increment and then skipped: for "a" the block
          // has end 3 and the Groovy finder starts just past the second quote.
          blocks.add(new LanguageBlock(start, ++end, 16049));
          paragraphContext.removeContext();
          i++;
          blocks.addAll(new GroovyLanguageBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
          return blocks;
        }
        // Double dollar, dollar-backslash and, further down, dollar-slash are two-character pairs
        // that stay in the string; they must be tested before the lone-dollar case, which would
        // otherwise hand them to NestedPalioBlockFinder.
        if ((text[i] == '$') && (i + 1 < imax) && (text[(i + 1)] == '$')) {
          end += 2;
          i++;
        }
        else if ((text[i] == '$') && (i + 1 < imax) && (text[(i + 1)] == '\\')) {
          end += 2;
          i++;
        }
        else {
          // Dollar-brace is tested before the lone dollar so that it reaches
          // SuperPalioBlockFinder.
          if ((text[i] == '$') && (i + 1 < imax) && (text[(i + 1)] == '{')) {
            blocks.add(new LanguageBlock(start, end, 16049));
            blocks.addAll(new SuperPalioBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
            return blocks;
          }
          if ((text[i] == '$') && (i + 1 < imax) && (text[(i + 1)] == '/')) {
            end += 2;
            i++;
          }
          else {
            // Any remaining dollar starts a nested expression; the string's context is not popped
            // here.
            if (text[i] == '$') {
              blocks.add(new LanguageBlock(start, end, 16049));
              blocks.addAll(new NestedPalioBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
              return blocks;
            }
            // Under forced context 22067, braces stay inside the string: an opening brace pushes
            // 52157 and a closing brace pops only when getLastContextType() is true.
            if ((text[i] == '{') && (paragraphContext.getForceContextWithNoStrings() == 22067)) {
              paragraphContext.addContext(52157);
              end++;
            }
            else if ((text[i] == '}') && (paragraphContext.getForceContextWithNoStrings() == 22067)) {
              if (paragraphContext.getLastContextType()) {
                paragraphContext.removeContext();
              }
              end++;
            }
            else {
              // Without the forced context, an opening brace pushes 52157 before the hand-off,
              // while a closing brace is handed on with the context unchanged.
              if (text[i] == '{') {
                paragraphContext.addContext(52157);
                blocks.add(new LanguageBlock(start, end, 16049));
                blocks.addAll(new BraceBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
                return blocks;
              }
              if (text[i] == '}') {
                blocks.add(new LanguageBlock(start, end, 16049));
                blocks.addAll(new BraceBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
                return blocks;
              }
              // Parentheses are handed to ParenBlockFinder without changing the context.
              if (text[i] == '(') {
                blocks.add(new LanguageBlock(start, end, 16049));
                blocks.addAll(new ParenBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
                return blocks;
              }
              if (text[i] == ')') {
                blocks.add(new LanguageBlock(start, end, 16049));
                blocks.addAll(new ParenBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
                return blocks;
              }
              // A backslash and the character after it are counted together, so an escaped quote
              // never ends the string.
              if ((text[i] == '\\') && (i + 1 < imax)) {
                end += 2;
                i++;
              }
              else if ((text[i] == '^') && (i + 1 < imax) && (text[(i + 1)] == '"')) {
                end += 2;
                i++;
              }
              else {
                end++;
              }
            }
          }
        }
      }
    }
    // The range ended inside the string, so 16049 stays pushed for the next line.
    blocks.add(new LanguageBlock(start, end, 16049));
    return blocks;
  }
}
