package solvitix.editor.features.refactoring;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import solvitix.editor.features.PalioFeature;
import solvitix.editor.features.UndoRedoFeature;
import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.prefs.shortcut.ShortcutPreferencesManager;
import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.util.Messages;

import pl.com.obtalor.jpalio.model.palio.PalioInternalModel;
import pl.com.obtalor.jpalio.model.palio.PalioModelElement;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelDoubleQuoteString;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelMethod;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelParameterContainer;
import pl.com.obtalor.jpalio.model.palio.element.superPalio.SuperPalioModelAssignment;

import torn.editor.syntax.SyntaxDocument;
import torn.omea.framework.core.OmeaObjectId;

public class InlineLocalVariableRefactorFeature extends RefactorFeature
        implements PalioFeature {

    public static String KEY = "refactor.inlineLocal";

    KeyStroke initiateKeyStroke =
            ShortcutPreferencesManager.getInstance().getKeyStroke(KEY);

    private class LocalPosition {
        int start;
        int end;
        boolean isEvaluateString;
        LocalPosition(int start, int end, boolean isString) {
            this.start = start;
            this.end = end;
            isEvaluateString = isString;
        }
    }

    public String getKey() {
        return KEY;
    }

    public KeyStroke getInitiateKeyStroke() {
        return initiateKeyStroke;
    }

    public void setInitiateKeyStroke(KeyStroke keyStroke) {
        initiateKeyStroke = keyStroke;
    }

    private List<LocalPosition> locals;
    private String toInline;
    private int removeInitializationStart;
    private int removeInitializationEnd;
    private boolean isStringToInline;
    private boolean tooManyAssigments;

    public InlineLocalVariableRefactorFeature(JTextComponent textComponent,
            Session context, SemanticAnalyzer semanticAnalyzer,
            UndoRedoFeature undoRedoFeature, RefactorManager refactorManager) {
        super(textComponent, semanticAnalyzer, false, undoRedoFeature,
                refactorManager);

        textComponent.getInputMap().put(initiateKeyStroke, initializeAction);
        textComponent.getActionMap().put(initializeAction, initializeAction);

        locals = new ArrayList<LocalPosition>();

        ShortcutPreferencesManager.getInstance()
                .addShortcutPreferenceChangeListener(
                        new RefactorShortcutPreferenceChangeListener(this,
                                textComponent));
    }

    @Override
    public void start() {
        PalioInternalModel<OmeaObjectId> model = getModel();
        if (model == null) {
            Messages.showWarningMessage(textComponent, Language.getText(
                    "refactor.cantInlineLocalNoModel"));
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
            Messages.showWarningMessage(
                    textComponent,
                    Language.getText("refactor.cantInlineMoreThenOneAssigment"));
            refactorManager.stop();
            return;
        }

        doInline();
        refactorManager.stop();
    }

    private void doInline() {
        if (locals.size() > 0) {
            int result =
                    Messages.showOptionDialog(textComponent, Language.getText(
                            "refactor.inlineOccurrences",
                            Integer.toString(locals.size())),
                            JOptionPane.YES_NO_OPTION);

            if (result == JOptionPane.YES_OPTION) {
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        SyntaxDocument document =
                                (SyntaxDocument) textComponent.getDocument();
                        synchronized (document) {
                            try {
                                document.remove(removeInitializationStart,
                                        removeInitializationEnd
                                                - removeInitializationStart);
                                updateLocals(removeInitializationStart,
                                        removeInitializationStart
                                                - removeInitializationEnd);
                                for (LocalPosition element : locals) {
                                    String text =
                                            element.isEvaluateString && isStringToInline ?
                                                    convertString(
                                                            toInline.substring(
                                                                    1,
                                                                    toInline
                                                                            .length() -
                                                                            1)) :
                                                    toInline;
                                    document.replace(
                                            element.start,
                                            element.end - element.start,
                                            text, null);
                                    updateLocals(
                                            element.start,
                                            text.length() -
                                                    (element.end - element.start));
                                }
                            } catch (BadLocationException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        } else {
            Messages.showWarningMessage(textComponent, Language.getText(
                    "refactor.cantInlineNoOccurrences"));
        }
    }

    private static String convertString(String str) {
        StringBuilder result = new StringBuilder(str.length());
        int i = 0;
        while (i < str.length()) {
            char c = str.charAt(i++);
            if (c != '\\' || i >= str.length()) {
                result.append(c);
                continue;
            }
            char next = str.charAt(i++);
            switch (next) {
            case 'n':
                result.append('\n');
                break;
            case 't':
                result.append('\t');
                break;
            case 'r':
                result.append('\r');
                break;
            case 'b':
                result.append('\b');
                break;
            case 'f':
                result.append('\f');
                break;
            case 'v':
                result.append('\u000B');
                break;
            case '\r':
                if (i < str.length() && str.charAt(i) == '\n')
                    i++;
                break;
            case '\n':
            case '\u2028':
            case '\u2029':
                break;
            case 'x':
            case 'u': {
                int digits = next == 'x' ? 2 : 4;
                if (i + digits > str.length())
                    return "";
                int value = 0;
                for (int k = 0; k < digits; k++) {
                    int digit = Character.digit(str.charAt(i++), 16);
                    if (digit < 0)
                        return "";
                    value = value * 16 + digit;
                }
                result.append((char) value);
                break;
            }
            default:
                if (next >= '0' && next <= '7') {
                    int value = next - '0';
                    int max = next <= '3' ? 2 : 1;
                    for (int k = 0; k < max && i < str.length() &&
                            str.charAt(i) >= '0' && str.charAt(i) <= '7'; k++) {
                        value = value * 8 + (str.charAt(i++) - '0');
                    }
                    result.append((char) value);
                } else {
                    result.append(next);
                }
            }
        }
        return result.toString();
    }

    private void updateLocals(int offset, int length) {
        if (offset < removeInitializationStart)
            removeInitializationStart += length;

        if (offset <= removeInitializationEnd)
            removeInitializationEnd += length;

        for (LocalPosition local : locals) {
            if (local.start > offset)
                local.start += length;

            if (local.end >= offset)
                local.end += length;
        }
    }

    private boolean ifOneAssigment(PalioModelElement model,
            PalioModelElement local) {
        boolean assigment = false;
        String localName = getElementName(local);
        for (PalioModelElement element : model.getChildren()) {
            if (isLocalVariable(element) &&
                    getElementName(element).equals(localName)) {
                if (isAssigmentToLocal(element)) {
                    if (assigment) {
                        tooManyAssigments = true;
                        return false;
                    }
                    assigment = true;
                    try {
                        getAssigment(element);
                    } catch (BadLocationException e) {
                        e.printStackTrace();
                    }
                } else
                    addToLocals(element);
            } else {
                boolean tempAssigment = ifOneAssigment(element, local);
                if (tooManyAssigments)
                    return false;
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

    private void addToLocals(PalioModelElement element) {
        if (element.getParent() == null ||
                element.getClass() != PalioModelDoubleQuoteString.class &&
                        !(element.getParent() instanceof PalioModelParameterContainer) &&
                        !element.isSuperPalio()) {
            locals.add(new LocalPosition(element.getElementStart(), element
                    .getElementEnd(), true));
        } else {
            locals.add(new LocalPosition(element.getElementStart(), element
                    .getElementEnd(), false));
        }

    }

    private void
            getAssigment(PalioModelElement element) throws BadLocationException {
        if (element.getParent() instanceof SuperPalioModelAssignment) {
            SuperPalioModelAssignment assigment =
                    (SuperPalioModelAssignment) element.getParent();
            // what remove
            removeInitializationStart = assigment.getElementStart();
            String textAfterElement =
                    textComponent.getText(assigment.getElementEnd(),
                            assigment.getParent().getElementEnd() -
                                    assigment.getElementEnd());
            int indexOfSemicolon = textAfterElement.indexOf(";");
            String tempString =
                    textAfterElement.substring(0, textAfterElement
                            .indexOf("\n") + 1);
            if (tempString.matches("[;\\s]*")) {
                indexOfSemicolon =
                        textAfterElement.indexOf("\n") > indexOfSemicolon ? textAfterElement
                                .indexOf("\n") : indexOfSemicolon;
            }

            removeInitializationEnd =
                    assigment.getElementEnd() +
                            (indexOfSemicolon != -1 ? indexOfSemicolon + 1 : 0);
            // string to replace
            toInline =
                    textComponent.getText(assigment.getRightSide()
                            .getElementStart(), assigment.getRightSide()
                            .getElementEnd() -
                            assigment.getRightSide().getElementStart());
            isStringToInline = false;
        } else if (element.getParent() instanceof PalioModelParameterContainer &&
                element.getParent().getParent() instanceof PalioModelMethod) {
            PalioModelMethod method =
                    (PalioModelMethod) element.getParent().getParent();
            PalioModelElement rightSide =
                    (PalioModelElement) method.getParameters().get(1);
            // what remove
            removeInitializationStart = method.getElementStart();
            removeInitializationEnd = method.getElementEnd();
            // string to replace
            toInline =
                    textComponent.getText(rightSide.getElementStart(), rightSide
                            .getElementEnd() - rightSide.getElementStart());
            if (rightSide instanceof PalioModelDoubleQuoteString) {
                isStringToInline = true;
            } else {
                isStringToInline = false;
            }
        }
    }

    private PalioModelElement getLocalVariableToInline(
            PalioInternalModel<OmeaObjectId> model) {
        if (!isCodeCorrect(model)) {
            if (Messages.showOptionDialog(textComponent, Language
                    .getText("refactor.codeHasErrors"),
                    JOptionPane.YES_NO_OPTION, 1) == JOptionPane.NO_OPTION) {
                return null;
            }
        }

        int carretPosition = textComponent.getCaretPosition();
        PalioModelElement local =
                getLocalVariableFromModel(model, carretPosition);

        return local != null ? local : null;
    }

    private PalioInternalModel<OmeaObjectId> getModel() {
        OmeaObjectId documentId =
                (OmeaObjectId) textComponent.getClientProperty("content");
        if (documentId == null)
            return null;
        Object model = semanticAnalyzer.getDefaultModelGenerationEngine()
                        .getInternalModel(documentId);
        return model instanceof PalioInternalModel ? (PalioInternalModel<OmeaObjectId>) model : null;
    }

}
