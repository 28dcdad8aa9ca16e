/*
 * Static factories that build non-modal Find, Search-and-Replace and Go-to-line dialogs around a
 * JTextComponent, plus the handlers that send pane results back to that component. A found
 * fragment is selected with the caret and scrolled into view. Its bounds are then turned into
 * screen coordinates and the dialog is moved above or below it so it does not cover the match. The
 * find and replace dialogs keep their pane on the component's current document through a
 * "document" property listener, and Enter and Escape are bound to the pane's action and the
 * window's hide. Use Selected Text is an ancestor listener that copies the first line of the
 * selection into the pane's search field.
 */
package torn.editor.search;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

import torn.dynamic.MethodInvocation;
import torn.editor.common.Fragment;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;

/**
 * Utilities used for creating search panes.
 */
public class Search {

   /** Moves window outside text rectangle bounds. */
   public static void moveOutside(Window window, Rectangle rect) {
      // Only the window's y changes, and only when it overlaps the fragment rectangle; both
      // rectangles must be in the same, screen, coordinates.
      if (rect == null) return;
      Rectangle rect2 = window.getBounds();
      if (rect2.intersects(rect)) {
         Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
         int space = 20;
         // Candidate positions with a 20-pixel gap: for rect y=300, height 20 and a 200-high
         // window, upperY is 80 and lowerY is 340.
         int upperY = rect.y - rect2.height - space;
         int lowerY = rect.y + rect.height + space;
         boolean useUpper;
         // Above is preferred; below is used when above would start off-screen and below fits,
         // e.g. rect y=100 gives upperY -120, so the window goes to 140 if 340 is within the
         // screen height.
         if (upperY < 0 && (lowerY + rect2.height < screenSize.height))
            useUpper = false;
         else
         if (upperY > lowerY)
            useUpper = false;
         else
            useUpper = true;

         if (useUpper) {
            rect2.y = upperY;
         } else {
            rect2.y = lowerY;
         }
         window.setBounds(rect2);
      }
   }

   /** Gets a fragment bounds, or null if the fragment can't be mapped to the view. */
   public static Rectangle getFragmentBounds(JTextComponent textComp, Fragment fragment) {
      try {
         // The end offset is exclusive, so the last character is at end - 1. A zero-length
         // fragment is mapped to its start offset alone.
         return textComp.modelToView(fragment.getStartOffset())
                        .union(textComp.modelToView(Math.max(fragment.getStartOffset(), fragment.getEndOffset() - 1)));
      } catch (BadLocationException ex) {
         return null;
      }
   }

   /** Highlights a fragment. */
   public static void highlightFragment(JTextComponent textComp, Fragment fragment) {
      Caret caret = textComp.getCaret();
      // setDot then moveDot selects from start to end and leaves the caret at the end of the
      // match.
      caret.setDot(fragment.getStartOffset());
      caret.moveDot(fragment.getEndOffset());
      // Keeps the selection painted while focus is in the dialog rather than in the text
      // component.
      caret.setSelectionVisible(true);
   }

   /** Creates matching text highlighter. */
   public static MatchHandler createMatchingTextHighlighter(final Window window, final JTextComponent textComponent) {
      return new MatchHandler() {
         public void showMatchedFragment(Fragment fragment) {
            highlightFragment(textComponent, fragment);

            // Bounds come in text component coordinates and are used first for scrolling, before
            // any change to them.
            Rectangle fragmentBounds = getFragmentBounds(textComponent, fragment);
            textComponent.scrollRectToVisible(fragmentBounds);
            if (window.isShowing()) {
               if (textComponent.isShowing()) {
                  // Converted to screen coordinates only when both are showing, because
                  // moveOutside compares them with the window's screen bounds.
                  Point location = textComponent.getLocationOnScreen();
                  fragmentBounds.x += location.x; fragmentBounds.y += location.y;
               }
            }
            moveOutside(window, fragmentBounds);
         }
      };
   }

   /** Creates go to line into text handler. */
   public static GoToLinePane.GoToLineHandler createGoToLineHandler(final Window window, final JTextComponent textComponent) {
      return new GoToLinePane.GoToLineHandler() {
         public void goToLine(int lineNumber) {
            Document doc = textComponent.getDocument();
            // Root element children are lines, and lineNumber is 1-based, so a number above the
            // count is reported with both values.
            int elementCount = doc.getDefaultRootElement().getElementCount();
            if (lineNumber > elementCount) {
               UI.getMessageDialogStyle().showErrorMessage(window,
                  MessageFormat.format(
                     UI.getPreferences().getText("error.noSuchLine"),
                     new Integer(lineNumber), new Integer(elementCount)));
               return ;
            }
            try {
               // Hidden before the caret moves so the text component can take over the view.
               window.setVisible(false);
               Element element = doc.getDefaultRootElement().getElement(lineNumber - 1);
               int startOffset = element.getStartOffset();
               int endOffset = element.getEndOffset();
               textComponent.scrollRectToVisible(textComponent.modelToView(startOffset));
               // Caret placed before the line's final character, normally its newline, then moved
               // back to the start. Line start 20 and end 31 select 20 to 30, with the caret left
               // at 20.
               textComponent.setCaretPosition(endOffset - 1);
               textComponent.moveCaretPosition(startOffset);
            } catch (BadLocationException ex) {
            }
         }
      };
   }

   /** Binds standard keys (ENTER, ESCAPE) for searching/replacing. */
   private static void bindStandardKeys(Window window, JComponent component, String findCmd) {
      KeyStroke findKey = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
      KeyStroke hideKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
      // Enter runs a MethodInvocation built from the pane and the name in findCmd, so that name
      // must match a method of the pane. WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes both keys work
      // while any child of the pane has focus.
      GUIUtils.addKeyBinding(component,
         new GenericAction("find",  new MethodInvocation(component, findCmd)),
         findKey, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
      // Escape calls the window's hide, so the dialog can be shown again later with its state
      // intact.
      GUIUtils.addKeyBinding(component,
         new GenericAction("hide", new MethodInvocation(window, "hide")),
         hideKey, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
   }

   /** Creates Find Text dialog. */
   public static JDialog createFindTextDialog(Frame parentFrame, String windowTitle, final JTextComponent textComp) {
      // Delegates with caret following turned off.
      return createFindTextDialog(parentFrame, windowTitle, textComp, false);
   }

   /** Creates Find Text dialog. */
   public static JDialog createFindTextDialog(Frame parentFrame, String windowTitle, final JTextComponent textComp, boolean followCaretPosition) {
      final FindTextPane findPane = new FindTextPane();
      JDialog window = new JDialog(parentFrame, windowTitle, false);
      // Default button lets Enter in fields without their own binding trigger the pane's main
      // action.
      window.getRootPane().setDefaultButton(findPane.getDefaultButton());
      findPane.setMatchHandler(createMatchingTextHighlighter(window, textComp));
      findPane.setDocument(textComp.getDocument());
      // notice about change of document
      textComp.addPropertyChangeListener("document", new PropertyChangeListener() {
         public void propertyChange(PropertyChangeEvent evt) {
            findPane.setDocument(textComp.getDocument());
         }
      });
      if (followCaretPosition) {
         findPane.followCaretPosition(textComp);
      }
      bindStandardKeys(window, findPane, "findText");
      window.setContentPane(findPane);
      return window;
   }

   /** Creates Search and Replace dialog. */
   public static JDialog createSearchAndReplaceDialog(Frame parentFrame, String windowTitle, final JTextComponent textComp) {
      return createSearchAndReplaceDialog(parentFrame, windowTitle, textComp, false);
   }

   /** Creates Search and Replace dialog. */
   public static JDialog createSearchAndReplaceDialog(Frame parentFrame, String windowTitle, final JTextComponent textComp, boolean followCaretPosition) {
      final SearchAndReplacePane searchAndReplacePane = new SearchAndReplacePane();
      JDialog window = new JDialog(parentFrame, windowTitle, false);
      window.getRootPane().setDefaultButton(searchAndReplacePane.getDefaultButton());
      searchAndReplacePane.setMatchHandler(createMatchingTextHighlighter(window, textComp));
      searchAndReplacePane.setDocument(textComp.getDocument());
      // notice about change of document
      textComp.addPropertyChangeListener("document", new PropertyChangeListener() {
         public void propertyChange(PropertyChangeEvent evt) {
            searchAndReplacePane.setDocument(textComp.getDocument());
         }
      });
      if (followCaretPosition) {
         searchAndReplacePane.followCaretPosition(textComp);
      }
      bindStandardKeys(window, searchAndReplacePane, "replace");
      window.setContentPane(searchAndReplacePane);
      return window;
   }

   /** Creates Go to line dialog. */
   public static JDialog createGoToLineDialog(Frame parentFrame, String windowTitle, final JTextComponent textComp) {
      GoToLinePane pane = new GoToLinePane();
      JDialog window = new JDialog(parentFrame, windowTitle, false);
      pane.setGoToLineHandler(createGoToLineHandler(window, textComp));
      window.getRootPane().setDefaultButton(pane.getDefaultButton());

      bindStandardKeys(window, pane, "goToLine");
      window.setContentPane(pane);
      return window;
   }

   /**
    * Installs <i>Use Selected Text</i> feature. Whenever search pane is
    * shown then selected text is automatically put into the search text
    * field. If there isn't any text selected then content of the search
    * text field is left intact. If selected text contains newline
    * character then only the first line is used.
    */
   public static void installUseSelectedTextFeature(final JComponent searchPane, JTextComponent textComp) {
      // Only the two search pane types are accepted; anything else throws
      // IllegalArgumentException. Each call adds a new handler, so installing twice copies the
      // selection twice.
      if (searchPane instanceof FindTextPane || searchPane instanceof SearchAndReplacePane)
         searchPane.addAncestorListener(new UseSelectedTextFeatureHandler(searchPane, textComp));
      else
         throw new IllegalArgumentException();
   }

   /**
    * Uninstalls <i>Use Selected Text</i> feature from search pane.
    */
   public static void uninstallUseSelectedTextFeature(final JComponent searchPane) {
      if (searchPane instanceof FindTextPane || searchPane instanceof SearchAndReplacePane) {
         // Removes every UseSelectedTextFeatureHandler on the pane and leaves other ancestor
         // listeners in place.
         AncestorListener[] ls = searchPane.getListeners(AncestorListener.class);
         for (int i = 0; i < ls.length; i++) {
            AncestorListener l = ls[i];
            if (l instanceof UseSelectedTextFeatureHandler)
               searchPane.removeAncestorListener(l);
         }
      } else
         throw new IllegalArgumentException();
   }

   private static class UseSelectedTextFeatureHandler implements AncestorListener {

      final JComponent searchPane;
      final JTextComponent textComponent;

      public UseSelectedTextFeatureHandler(JComponent searchPane, JTextComponent textComp) {
         this.textComponent = textComp;
         this.searchPane = searchPane;
      }

      /**
       * Swing calls this when the pane or one of its ancestors is added or made visible, which is
       * when the dialog is shown.
       */
      public void ancestorAdded(AncestorEvent event) {
         String selectedText = textComponent.getSelectedText();
         // With no selection the search field keeps its current text.
         if (selectedText == null) return ;

         // Only the first line is kept and then trimmed: "  foo\r\nbar" gives "foo", since trim
         // also drops the '\r'.
         int nIndex = selectedText.indexOf('\n');
         if (nIndex != -1)
            selectedText = selectedText.substring(0, nIndex);
         selectedText = selectedText.trim();
         // The pane is known to be one of the two accepted types because handlers are only created
         // by installUseSelectedTextFeature after its type check.
         if (searchPane instanceof FindTextPane) {
            ((FindTextPane)searchPane).setSearchText(selectedText);
         } else {
            ((SearchAndReplacePane)searchPane).setSearchText(selectedText);
         }
      }

      public void ancestorRemoved(AncestorEvent event) {
      }

      public void ancestorMoved(AncestorEvent event) {
      }
   }
}
