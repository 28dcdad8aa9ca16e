package solvitix.editor.features.refactoring;

import java.util.ArrayList;
import java.util.List;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import solvitix.editor.features.UndoRedoFeature;
import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.model.palio.PalioInternalModel;
import solvitix.model.palio.PalioModelElement;
import solvitix.model.palio.element.PalioModelDoubleQuoteString;
import solvitix.model.palio.element.PalioModelMethod;
import solvitix.model.palio.element.PalioModelParameterContainer;
import solvitix.model.palio.element.superPalio.SuperPalioModelAssignment;
import solvitix.prefs.shortcut.ShortcutPreferencesManager;
import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.util.Messages;

import torn.editor.syntax.SyntaxDocument;
import torn.omea.framework.core.OmeaObjectId;

public class InlineLocalVariableRefactorFeature extends RefactorFeature {

  /** Feature key. */
  public static String KEY = "refactor.inlineLocal";

  KeyStroke initiateKeyStroke = ShortcutPreferencesManager.getInstance()
      .getKeyStroke(KEY);

  @Override
  public String getKey() {
    return KEY;
  }

  @Override
  public KeyStroke getInitiateKeyStroke() {
    return initiateKeyStroke;
  }

  @Override
  public void setInitiateKeyStroke(KeyStroke keyStroke) {
    this.initiateKeyStroke = keyStroke;
  }

  private class LocalPosition {
    int start;
    int end;
    boolean isEvaluateString;

    LocalPosition(int start, int end, boolean isEvaluateString) {
      this.start = start;
      this.end = end;
      this.isEvaluateString = isEvaluateString;
    }
  }

  private List<LocalPosition> locals;

  private String toInline;
  private int removeInicializationStart;
  private int removeInicializationEnd;
  private boolean isStringToInline;
  private boolean tooManyAssigments;

  public InlineLocalVariableRefactorFeature(JTextComponent textComponent,
      Session context,
      SemanticAnalyzer semanticAnalyzer, UndoRedoFeature undoRedoFeature,
      RefactorManager refactorManager) {
    super(textComponent, semanticAnalyzer, false, undoRedoFeature,
        refactorManager);

    textComponent.getInputMap().put(initiateKeyStroke, initializeAction);
    textComponent.getActionMap().put(initializeAction, initializeAction);
    locals = new ArrayList<LocalPosition>();

    ShortcutPreferencesManager
        .getInstance()
        .addShortcutPreferenceChangeListener(
            new RefactorShortcutPreferenceChangeListener(this, textComponent));
  }

  @Override
  public void start() {

    PalioInternalModel model = getModel();

    if (model == null) {
      Messages.showWarningMessage(textComponent,
          Language.getText("refactor.cantInlineLocalNoModel"));
      refactorManager.stop();
      return;
    }

    PalioModelElement local = getLocalVariableToInline(model);

    if (local == null) {
      Messages.showWarningMessage(textComponent,
          Language.getText("refactor.notLocalVariable"));
      refactorManager.stop();
      return;
    }

    locals.clear();
    tooManyAssigments = false;

    if (!ifOneAssigment(model, local)) {
      Messages.showWarningMessage(textComponent,
          Language.getText("refactor.cantInlineMoreThenOneAssigment"));
      refactorManager.stop();
      return;
    }

    doInline();

    refactorManager.stop();

  }

  /**
   * Method inline local variable.
   */
  private void doInline() {
    if (locals.size() > 0) {
      int result = Messages.showOptionDialog(
          textComponent,
          Language.getText("refactor.inlineOccurrences",
              Integer.toString(locals.size())),
          0);

      if (result == 0) {
        SwingUtilities.invokeLater(new Runnable() {

          @Override
          public void run() {
            SyntaxDocument document = (SyntaxDocument) textComponent
                .getDocument();
            synchronized (document) {
              try {
                document
                    .remove(removeInicializationStart,
                        removeInicializationEnd
                            - removeInicializationStart);
                updateLocals(
                    removeInicializationStart,
                    removeInicializationStart
                        - removeInicializationEnd);

                for (LocalPosition element : locals) {
                  String replacement = element.isEvaluateString && isStringToInline ? convertString(toInline
                      .substring(1, toInline.length() - 1))
                      : toInline;
                  document
                      .replace(
                          element.start,
                          element.end - element.start,
                          replacement, null);
                  updateLocals(
                      element.start,
                      replacement.length()
                          - (element.end - element.start));
                }
              } catch (BadLocationException e) {
                e.printStackTrace();
              }
            }

          }
        });
      }
    } else {
      Messages.showWarningMessage(textComponent,
          Language.getText("refactor.cantInlineNoOccurrences"));
    }
  }

  /**
   * Method convert string to valid string.
   * 
   * @param str
   * @return
   */
  private String convertString(String str) {
    StringBuilder result = new StringBuilder(str.length());
    int i = 0;
    while (i < str.length()) {
      char c = str.charAt(i++);
      if (c != '\\' || i >= str.length()) {
        result.append(c);
        continue;
      }
      char escaped = str.charAt(i++);
      switch (escaped) {
      case 'b':
        result.append('\b');
        break;
      case 't':
        result.append('\t');
        break;
      case 'n':
        result.append('\n');
        break;
      case 'v':
        result.append('\u000B');
        break;
      case 'f':
        result.append('\f');
        break;
      case 'r':
        result.append('\r');
        break;
      case 'x':
      case 'u':
        int digits = escaped == 'x' ? 2 : 4;
        int code = parseHex(str, i, digits);
        if (code < 0) {
          return "";
        }
        result.append((char) code);
        i += digits;
        break;
      case '\r':
        if (i < str.length() && str.charAt(i) == '\n') {
          i++;
        }
        break;
      case '\n':
      case '\u2028':
      case '\u2029':
        break;
      default:
        if (escaped >= '0' && escaped <= '7') {
          int value = escaped - '0';
          int max = escaped <= '3' ? 2 : 1;
          while (max-- > 0 && i < str.length() && str.charAt(i) >= '0'
              && str.charAt(i) <= '7') {
            value = value * 8 + (str.charAt(i++) - '0');
          }
          result.append((char) value);
        } else {
          result.append(escaped);
        }
      }
    }
    return result.toString();
  }

  private int parseHex(String str, int start, int digits) {
    if (start + digits > str.length()) {
      return -1;
    }
    int value = 0;
    for (int j = start; j < start + digits; j++) {
      int digit = Character.digit(str.charAt(j), 16);
      if (digit < 0) {
        return -1;
      }
      value = value * 16 + digit;
    }
    return value;
  }

  /**
   * Method update all positions.
   * 
   * @param offset
   * @param length
   */
  private void updateLocals(int offset, int length) {
    if (offset < removeInicializationStart) {
      removeInicializationStart += length;
    }
    if (offset <= removeInicializationEnd) {
      removeInicializationEnd += length;
    }

    for (LocalPosition local : locals) {
      if (local.start > offset) {
        local.start += length;
      }
      if (local.end >= offset) {
        local.end += length;
      }
    }
  }

  /**
   * Method check if is one assigment.
   * 
   * @param model
   * @param local
   * @return <code>true</code> if is one assigment otherwise <code>false</code>.
   */
  private boolean ifOneAssigment(PalioModelElement model,
      PalioModelElement local) {
    boolean assigment = false;

    String localName = getElementName(local);

    for (PalioModelElement element : model.getChildren()) {
      if (isLocalVariable(element)
          && getElementName(element).equals(localName)) {
        if (isAssigmentToLocal(element)) {
          if (assigment) {
            tooManyAssigments = true;
            return false;
          } else {
            assigment = true;
            try {
              getAssigment(element);
            } catch (BadLocationException e) {
              e.printStackTrace();
            }
          }
        } else {
          addToLocals(element);
        }
      } else {
        boolean tempAssigment = ifOneAssigment(element, local);
        if (tooManyAssigments) {
          return false;
        }
        if (assigment) {
          if (tempAssigment) {
            tooManyAssigments = true;
            return false;
          }
        } else {
          assigment = tempAssigment;
        }
      }
    }
    return assigment;
  }

  /**
   * Method add postion to local to list locals.
   * 
   * @param element
   */
  private void addToLocals(PalioModelElement element) {
    if (element.getParent() != null
        && (element.getClass() == PalioModelDoubleQuoteString.class
            || element.getParent() instanceof PalioModelParameterContainer || element
            .isSuperPalio())) {
      locals.add(new LocalPosition(element.getElementStart(), element
          .getElementEnd(), false));
    } else {
      locals.add(new LocalPosition(element.getElementStart(), element
          .getElementEnd(), true));
    }
  }

  /**
   * Method set inline value and length of remove assigment.
   * 
   * @param element
   * @throws BadLocationException
   */
  private void getAssigment(PalioModelElement element)
      throws BadLocationException {
    SuperPalioModelAssignment assigment;
    if (element.getParent() instanceof SuperPalioModelAssignment) {
      assigment = (SuperPalioModelAssignment) element.getParent();
      removeInicializationStart = assigment.getElementStart();
      String textAfterElement = textComponent.getText(
          assigment.getElementEnd(),
          assigment.getParent().getElementEnd() - assigment.getElementEnd());

      int indexOfSemicolon = textAfterElement.indexOf(";");

      String tempString = textAfterElement.substring(0,
          textAfterElement.indexOf("\n") + 1);

      if (tempString.matches("[;\\s]*")) {
        indexOfSemicolon = textAfterElement.indexOf("\n") > indexOfSemicolon ? textAfterElement
            .indexOf("\n") : indexOfSemicolon;
      }

      removeInicializationEnd = assigment.getElementEnd()
          + (indexOfSemicolon != -1 ? indexOfSemicolon + 1 : 0);

      toInline = textComponent.getText(assigment.getRightSide()
          .getElementStart(), assigment.getRightSide().getElementEnd()
          - assigment.getRightSide().getElementStart());
      isStringToInline = false;
    } else if (element.getParent() instanceof PalioModelParameterContainer
        && element.getParent().getParent() instanceof PalioModelMethod) {
      PalioModelMethod method = (PalioModelMethod) element.getParent()
          .getParent();
      PalioModelElement rightSide = (PalioModelElement) method.getParameters().get(1);
      removeInicializationStart = method.getElementStart();
      removeInicializationEnd = method.getElementEnd();
      toInline = textComponent.getText(rightSide.getElementStart(),
          rightSide.getElementEnd() - rightSide.getElementStart());
      if (rightSide instanceof PalioModelDoubleQuoteString) {
        isStringToInline = true;
      } else {
        isStringToInline = false;
      }

    }
  }

  /**
   * Method get local variable to inline.
   * 
   * @param model
   * @return {@link PalioModelElement}.
   */
  private PalioModelElement getLocalVariableToInline(PalioInternalModel model) {
    if (!isCodeCorrect(model)
        && Messages.showOptionDialog(textComponent,
            Language.getText("refactor.codeHasErrors"),
            0, 1) == 1) {
      return null;
    }

    int carretPosition = textComponent.getCaretPosition();

    PalioModelElement local = getLocalVariableFromModel(model,
        carretPosition);

    if (local == null) {
      return null;
    } else {
      return local;
    }

  }

  /**
   * Method get model.
   * 
   * @return {@link PalioInternalModel}.
   */
  private PalioInternalModel getModel() {
    OmeaObjectId documentId = (OmeaObjectId) textComponent
        .getClientProperty("content");

    if (documentId == null) {
      return null;
    }

    PalioInternalModel model = semanticAnalyzer
        .getPalioModelGenerationEngine().getInternalModel(documentId);
    return model;
  }

}
