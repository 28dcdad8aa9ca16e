/*
 * Helpers shared by the search panes: editing a Document, reading and wiring the editable text
 * field inside a JComboBox, building a SearchMatcher, and turning a matcher into a resolver that
 * lists every match in a text window. The combo box helpers cast the combo's editor component to a
 * text component, so they need an editable combo whose editor is a text field. getSearchMatcher
 * picks either a regex matcher created by class name or a BoyerMooreSearchMatcher.
 * createMatchedTextResolver wraps that matcher and calls its nextMatch repeatedly, shrinking or
 * advancing the window after each hit.
 */
package torn.editor.search;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;
import javax.swing.text.Segment;

import torn.dynamic.Dynamic;
import torn.dynamic.DynamicInvocationException;
import torn.editor.common.Fragment;
import torn.gui.GUIUtils;
import torn.util.Function;

/**
 * Package utilities.
 */
class PackageUtils {

   /** Replaces given fragment with string. */
   static Fragment replace(Document doc, Fragment fragment, String replacement) {
      // Removes the fragment, then inserts the replacement at the same start; fragment (5, 3)
      // replaced by "abcd" becomes (5, 4), and an empty replacement gives (5, 0). On
      // BadLocationException the original fragment is returned.
      try {
         int startOffset = fragment.getStartOffset();
         doc.remove(startOffset, fragment.getLength());
         if (replacement.length() > 0)
            doc.insertString(startOffset, replacement, null);
         return new Fragment(startOffset, replacement.length());
      } catch (BadLocationException ex) {
      }
      return fragment;
   }

   /** Gets length of text in combo box. */
   static int getContentLength(JComboBox comboBox) {
      // Reads the editor's own document, so it reflects typed text that has not yet been committed
      // as the combo's item.
      return ((JTextField)comboBox.getEditor().getEditorComponent())
                                  .getDocument().getLength();
   }

   /** Gets content from combo box. */
   static String getContent(JComboBox comboBox) {
      return comboBox.getEditor().getItem().toString();
   }

   /** Executes function when content of combo box is changed. */
   static void onContentUpdate(JComboBox comboBox, final Function function) {
      ((JTextField)comboBox.getEditor().getEditorComponent())
         .getDocument().addDocumentListener(new DocumentListener() {
            // Inserts and removals both trigger the function, so every typed or deleted character
            // calls it.
            public void insertUpdate(DocumentEvent event) {
               function.invoke();
            }

            public void removeUpdate(DocumentEvent event) {
               function.invoke();
            }

            // Attribute-only changes leave the text as it was, so they are ignored.
            public void changedUpdate(DocumentEvent event) {}
         });
   }
   
   static void selectAll(JComboBox comboBox) {
      ((JTextComponent)comboBox.getEditor().getEditorComponent()).selectAll();
   }
   
   /** When combo box is focused then content is automatically selected. */
   static void selectAllWhenFocused(final JComboBox comboBox) {
      Component editor = comboBox.getEditor().getEditorComponent();
      ((JTextComponent)editor).addFocusListener(new FocusAdapter() {
         public void focusGained(FocusEvent e) {
            // Selecting on focus lets typed input replace the previous search text.
            selectAll(comboBox);
         }
      });
   }

   /** Restricts Enter key on combo box text component. */
   static void blockEnterKey(JComboBox comboBox) {
      JTextField textField = (JTextField)comboBox.getEditor().getEditorComponent();
      GUIUtils.blockKeyBinding(textField, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_FOCUSED);
   }

   /**
    * Creates search matcher.
    * If regular expression search is enabled and the pattern is invalid then
    * {@link BadSearchPatternException} is thrown.
    */
   static SearchMatcher getSearchMatcher(String searchText, boolean useRegexp, boolean caseSensitiveSearch, boolean otherDirectionSearch) throws BadSearchPatternException {
      if (useRegexp) {
         try {
            // The regex matcher is created through Dynamic from its class name, with the flags
            // boxed to fit the constructor's arguments.
            return (SearchMatcher)Dynamic.instantiate("torn.editor.search.RegexSearchMatcher", SearchMatcher.class,
                                                      new Object[] {
                                                         searchText,
                                                         new Boolean(caseSensitiveSearch),
                                                         new Boolean(otherDirectionSearch),
                                                      });
         } catch (DynamicInvocationException ex) {
            // A bad pattern arrives as the nested exception and is rethrown directly so callers
            // see BadSearchPatternException; any other failure propagates as the
            // DynamicInvocationException.
            if (ex.getNestedException() instanceof BadSearchPatternException)
               throw (BadSearchPatternException)ex.getNestedException();
            throw ex;
         }
      }
      // Plain-text search when regular expressions are off.
      return new BoyerMooreSearchMatcher(searchText, caseSensitiveSearch,
                                         otherDirectionSearch);
   }

   /** Gets text as character sequence from document element. */
   static void getText(Document doc, Element element, Segment s) {
      try {
         int so = element.getStartOffset();
         // The element's end offset is exclusive, so this is the full element text including its
         // trailing newline, if it has one.
         int len = element.getEndOffset() - so;
         doc.getText(so, len, s);
      } catch (BadLocationException ex) {
         // On failure the segment is emptied so callers see zero characters instead of stale
         // content.
         s.count = 0; s.offset = 0;
      }
   }

   /**
    * Works in place; the caller's array is changed.
    */
   static void toUpperCase(char[] text) {
      for (int i = 0; i < text.length; i++) {
         text[i] = Character.toUpperCase(text[i]);
      }
   }

   static void reverse(char[] text) {
      // Swaps each char with its mirror; for "abc" one swap gives "cba" and the middle char stays
      // put.
      for (int i = 0; i < text.length / 2; i++) {
         char tmp = text[i];
         text[i] = text[text.length - (i + 1)];
         text[text.length - (i + 1)] = tmp;
      }
   }

   /**
    * Cached after the first call so the system property is read only once.
    */
   private static Boolean merlin;
   /** Returns true if version of JVM is 1.4 or later. */
   static boolean isMerlinFunctionality() {
      if (merlin == null) {
         String version = System.getProperty("java.specification.version");
         // For "1.x" versions the third char is compared with '4': "1.3" gives false and "1.8"
         // gives true. Versions not starting with "1.", such as "9", count as 1.4 or later.
         merlin = new Boolean(!version.startsWith("1.") || version.charAt(2) >= '4');
      }
      return merlin.booleanValue();
   }

   /** Restricts input to numbers only. */
   static void restrictInputToNumbers(JComboBox comboBox) {
      // Inserted text is reduced to digits, so "a1b2" inserts "12" and "ab" inserts nothing. The
      // document is replaced, so listeners added earlier to the old document, for example by
      // onContentUpdate, no longer receive updates; call this first.
      PlainDocument doc = new PlainDocument() {
         public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
            String newStr = removeNotNumberChars(str);
            if (newStr != null) {
               super.insertString(offset, newStr, a);
            }
         }
      };
      ((JTextField)comboBox.getEditor().getEditorComponent()).setDocument(doc);
   }

   private static boolean isNumber(int ch) {
      // Only ASCII '0' to '9' count; other Unicode digits are rejected.
      return ch >= '0' && ch <= '9';
   }

   private static boolean containsNotNumberChars(String str) {
      int sz = str.length();
      for (int i = 0; i < sz; i++) {
         if (!isNumber(str.charAt(i)))
            return true;
      }
      return false;
   }

   private static String removeNotNumberChars(String str) {
      // Fast path that returns the input unchanged when it holds only digits; an empty string also
      // takes this path.
      if (!containsNotNumberChars(str))
         return str;
      StringBuffer buf = new StringBuffer(str.length());
      int sz = str.length();
      for (int i = 0; i < sz; i++) {
         char ch = str.charAt(i);
         if (isNumber(ch))
            buf.append(ch);
      }
      // null tells insertString that nothing is left to insert.
      return buf.length() == 0 ? null : buf.toString();
   }

   /** Creates matched text resolver. */
   static MatchedTextResolver createMatchedTextResolver(final SearchMatcher matcher, boolean otherDirectionSearch) {
      // getMatches(cs, start, length)
      if (otherDirectionSearch) {
         // Reverse resolver: the matcher is expected to return the last match in the window, and
         // the window end is then cut back to that match's start. For "abab" and pattern "ab", the
         // first hit is at 2 and the window shrinks to length 2, then the hit at 0 ends the loop.
         // Matches come out in descending order.
         return new MatchedTextResolver() {
            final ArrayList list = new ArrayList();

            // Synchronized because the list field is reused across calls on the same resolver.
            public synchronized Fragment[] getMatches(char[] text, int textOffset, int textLength) {
               list.clear();
               int lastOffset = textOffset + textLength;
               Fragment fragment;
               while (lastOffset > textOffset && (fragment = matcher.nextMatch(text, textOffset, lastOffset - textOffset)) != null) {
                  list.add(fragment);
                  // The window start stays at textOffset, so each fragment is already relative to
                  // textOffset.
                  lastOffset = textOffset + fragment.getStartOffset();
               }
               return list.isEmpty() ? null : (Fragment[])list.toArray(new Fragment[list.size()]);
            }
         };
      }
      return new MatchedTextResolver() {
         final ArrayList list = new ArrayList();

         public synchronized Fragment[] getMatches(char[] text, int textOffset, int textLength) {
            list.clear();
            // offsetEx is how far the window start has moved past textOffset; each search resumes
            // at the end of the previous match.
            int offsetEx = 0;
            while (textLength > 0) {
               // The loop test never changes, so it ends only when nextMatch returns null or an
               // empty match at the window start.
               Fragment fragment = matcher.nextMatch(text, textOffset + offsetEx, textLength - offsetEx);
               if (fragment == null)
                  break;
               int advance = fragment.getEndOffset();
               // An empty match at the window start would leave offsetEx unchanged and repeat
               // forever, so the scan stops.
               if (advance == 0) /* for regular expressions search */
                  break;
               // Matches from later windows are relative to the moved window, so move(offsetEx)
               // maps them back to textOffset.
               if (offsetEx > 0)
                  fragment = fragment.move(offsetEx);
               list.add(fragment);
               // Example: "abab" and "ab" give (0, 2), then the window at 2 yields a hit moved by
               // 2, and offsetEx reaches 4.
               offsetEx += advance;
            }
            return list.isEmpty() ? null : (Fragment[])list.toArray(new Fragment[list.size()]);
         }
      };
   }
}
