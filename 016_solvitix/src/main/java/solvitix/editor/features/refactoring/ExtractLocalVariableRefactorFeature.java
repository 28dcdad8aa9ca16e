/*
 * Implements an interactive extract-local-variable refactoring for a text component holding Palio
 * source. start() checks the selection against the document's parsed model, replaces the selection
 * with a reference to a generated local, and inserts a declaration earlier in the text. A single
 * whole element is extracted verbatim, plain text becomes a quoted string, and a mix of text and
 * elements becomes a list concatenation; the declaration's form depends on whether isSuperPalio
 * holds at the insertion point. While a session is active, the class listens to the document,
 * mirrors each edit of the declared name into the reference and keeps four tracked offsets
 * shifted. The ENTER override calls accept(), which validates the name and ends the session;
 * ESCAPE, an undo or an edit outside the name calls deactivate(), which puts the generated name
 * back later on the event thread.
 */
package solvitix.editor.features.refactoring;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import solvitix.editor.features.UndoRedoFeature;
import solvitix.editor.features.UndoRedoListener;
import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.model.AbstractModelElement;
import solvitix.model.palio.PalioInternalModel;
import solvitix.model.palio.PalioModelElement;
import solvitix.model.palio.PalioModelParametrizedExpression;
import solvitix.model.palio.element.PalioModelBraceBlock;
import solvitix.model.palio.element.PalioModelClassCast;
import solvitix.model.palio.element.PalioModelConstant;
import solvitix.model.palio.element.PalioModelLocalVariable;
import solvitix.model.palio.element.PalioModelMethod;
import solvitix.model.palio.element.PalioModelMultipleChildrenExpression;
import solvitix.model.palio.element.PalioModelParameterContainer;
import solvitix.model.palio.element.PalioModelParenBlock;
import solvitix.model.palio.element.SuperPalioModelBlock;
import solvitix.model.palio.element.superPalio.SuperPalioModelAssignment;
import solvitix.prefs.shortcut.ShortcutPreferencesManager;
import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.util.Messages;

import pl.com.obtalor.jpalio.lang.classes.PalioClassRegistryException;

import torn.dynamic.MethodInvocation;
import torn.editor.common.Fragment;
import torn.editor.marker.MarkAreaSelector;
import torn.editor.marker.Marker;
import torn.editor.syntax.SyntaxDocument;
import torn.omea.framework.core.OmeaObjectId;

public class ExtractLocalVariableRefactorFeature extends RefactorFeature
        implements DocumentListener
{
    /**
     * Serves both as the shortcut preference key and as the value getKey reports; it is public and
     * not final, so the instance initializer looks up whatever value it holds at construction.
     */
    public static String KEY = "refactor.extractLocal";

    @Override
    public String getKey()
    {
        return KEY;
    }

    /**
     * Keystroke that starts the refactoring; loaded from shortcut preferences by the instance
     * initializer and bound in the constructor.
     */
    private KeyStroke initiateKeyStroke;

    @Override
    public KeyStroke getInitiateKeyStroke()
    {
        return initiateKeyStroke;
    }

    @Override
    public void setInitiateKeyStroke(KeyStroke initiateKeyStroke)
    {
        this.initiateKeyStroke = initiateKeyStroke;
    }

    {
        // Instance initializers run after the superclass constructor but before the rest of this
        // constructor, so the keystroke is already loaded when the constructor puts it in the
        // input map.
        initiateKeyStroke = ShortcutPreferencesManager.getInstance().getKeyStroke(KEY);
    }

    /**
     * Start offset of the generated name inside the inserted declaration; with tempLocalNameEnd it
     * forms the half-open range the marker highlights and accept reads the final name from.
     */
    private int tempLocalNameStart;

    /**
     * Exclusive end offset of the declaration name; updateLocals also moves it for edits exactly
     * at it, so text typed right after the name becomes part of it.
     */
    private int tempLocalNameEnd;

    /**
     * Highlights the declaration name while a session is active; installed by
     * prepereRenameVariable and uninstalled by accept or deactivate.
     */
    private final Marker marker;

    /**
     * Name produced by getLocalName; deactivate writes it back into both places when the rename is
     * cancelled.
     */
    private String oldLocalName;

    /**
     * Start of the name inside the reference that replaced the selection; edits to the declaration
     * name are replayed here at the same relative position, and tempOcurenceNameEnd closes the
     * range.
     */
    private int tempOcurenceNameStart;

    private int tempOcurenceNameEnd;

    private boolean nextCharAllowed;

    public ExtractLocalVariableRefactorFeature(final JTextComponent textComponent, final Session context,
                                               final SemanticAnalyzer semanticAnalyzer,
                                               final UndoRedoFeature undoRedoFeature, final RefactorManager refactorManager)
    {
        super(textComponent, semanticAnalyzer, false, undoRedoFeature, refactorManager);

        // The same initializeAction object is the input-map value and the action-map key, so the
        // initiating keystroke resolves to that action.
        textComponent.getInputMap().put(initiateKeyStroke, initializeAction);
        textComponent.getActionMap().put(initializeAction, initializeAction);

        // The selector reads the tracked fields at each call instead of capturing them, so the
        // highlight follows the name as updateLocals moves it.
        marker = new Marker(new MarkAreaSelector()
        {
            public Fragment getFragmentToMark(Document document, int currentPosition)
            {
                return new Fragment(tempLocalNameStart, tempLocalNameEnd - tempLocalNameStart);
            }
        });

        // The methods are named by strings, so accept and deactivate must keep these names and
        // take no arguments for ENTER and ESCAPE to reach them.
        overrideAction(ENTER, new MethodInvocation(this, "accept", null));
        overrideAction(ESCAPE, new MethodInvocation(this, "deactivate", null));

        // Any undo ends an active session and reverts the name through deactivate; redo is
        // ignored, and prepereRenameVariable switches undo/redo off for the session anyway.
        undoRedoFeature.addUndoRedoListener(new UndoRedoListener()
        {
            public void undo()
            {
                deactivate();
            }

            public void redo()
            {
            }
        });

        // Registers with the shortcut preferences so that later changes reach a listener holding
        // this feature and its component.
        ShortcutPreferencesManager.getInstance().addShortcutPreferenceChangeListener(
                new RefactorShortcutPreferenceChangeListener(this, textComponent));
    }

    /**
     * Handles a selection that is not one extractable element. Plain text that touches no child
     * element becomes a string local; otherwise the method tries a mixed run of text and elements.
     * It returns false only when checkIfCanMultipleVariableExtract finds nothing. A
     * PalioClassRegistryException is printed and still yields true, so the caller shows no warning
     * in that case.
     */
    private boolean tryExtractMultipleVariables(PalioInternalModel model, int selectionStart, int selectionEnd)
            throws BadLocationException
    {
        PalioModelElement extractedElement = checkIfCanStringExtract(model, selectionStart, selectionEnd);

        // A non-null result means the selection is plain text. That branch escapes backslashes
        // before quotes, so the escapes it adds are not doubled (a"b\ becomes a\"b\\). It passes
        // selectionStart both as the declaration point and as the reference point.
        if (extractedElement == null)
        {
            try
            {
                extractedElement = checkIfCanMultipleVariableExtract(model, selectionStart, selectionEnd);
                if (extractedElement != null)
                {
                    extractLocalMultipleElements(model, selectionStart, selectionEnd, extractedElement);
                    return true;
                }
                else
                    return false;
            }
            catch (PalioClassRegistryException e)
            {
                e.printStackTrace();
            }
            return true;
        }
        else
            extractLocalString(model,
                    textComponent.getDocument().getText(selectionStart, selectionEnd - selectionStart).replace("\\", "\\\\").replace("\"",
                            "\\\""), selectionStart, selectionStart);
        return true;
    }

    /**
     * Returns false only when a word character ([A-Za-z0-9_]) sits right after the selection; at
     * or past the document end it returns true. Example: selecting foo inside foobar returns
     * false, so the reference gets the braced form.
     */
    private boolean isNextCharacterAllowed(int selectionEnd) throws BadLocationException
    {
        if (textComponent.getDocument().getLength() < selectionEnd + 1)
            return true;
        else
            if (textComponent.getText(selectionEnd, 1).matches("\\w"))
                return false;
        return true;
    }

    /**
     * Appends the pieces of the selection in source order for a list literal. Plain text before a
     * child wholly inside the selection becomes an escaped quoted string, the child adds its
     * source text, and each piece is followed by a comma and space. Children that only partly
     * overlap are searched recursively with the same builder and index. It returns the offset just
     * past the last child appended and leaves trailing text to the caller. Example: Hello $x world
     * with $x at 6..8 appends the quoted Hello and $x, then returns 8.
     */
    private int getExtractMultipleStringElements(PalioModelElement model, int selectionStart, int selectionEnd, StringBuilder builder,
                                                 int currentIndex) throws BadLocationException
    {
        for (PalioModelElement element : model.getChildren())
            if (element.getElementStart() >= selectionStart && element.getElementEnd() <= selectionEnd)
            {
                if (element.getElementStart() > currentIndex)
                    builder.append("\"").append(
                            textComponent.getText(currentIndex, element.getElementStart() - currentIndex).replace("\\", "\\\\").replace(
                                    "\"", "\\\"")).append("\", ");
                builder.append(textComponent.getText(element.getElementStart(), element.getElementEnd()
                        - element.getElementStart())).append(", ");
                currentIndex = element.getElementEnd();
            }
            else
                if (element.getElementStart() >= selectionStart && element.getElementStart() <= selectionEnd
                        || element.getElementEnd() >= selectionStart && element.getElementEnd() <= selectionEnd || selectionStart >= element
                    .getElementStart()
                        && selectionStart <= element.getElementEnd() || selectionEnd >= element.getElementStart()
                        && selectionEnd <= element.getElementEnd())
                    currentIndex = getExtractMultipleStringElements(element, selectionStart, selectionEnd, builder, currentIndex);
        return currentIndex;
    }

    /**
     * Runs the recursive check, then refuses an element that sits directly in a parameter
     * container, or in a class cast that sits in one; the null result makes the caller report the
     * selection as not extractable.
     */
    private PalioModelElement checkIfCanMultipleVariableExtract(PalioModelElement model, int selectionStart, int selectionEnd)
            throws PalioClassRegistryException
    {
        PalioModelElement tempElement = checkIfCanMultipleVariableExtractRecursive(model, selectionStart, selectionEnd);
        if (tempElement != null)
        {
            if (tempElement.getParent() != null
                    && (tempElement.getParent() instanceof PalioModelParameterContainer || tempElement.getParent() instanceof PalioModelClassCast
                        && tempElement.getParent().getParent() instanceof PalioModelParameterContainer))
                return null;
        }
        return tempElement;
    }

    /**
     * Finds the element that a mixed selection can be extracted as, returning null on any partial
     * overlap. Children wholly inside the selection must be extractable, and parameter containers
     * and multiple-children expressions among them are checked through their own children. A child
     * that contains a selection boundary is entered only if it is a parametrized expression, a
     * parameter container or a brace block. The result is the last child accepted, or model itself
     * when no child touches the selection.
     */
    private PalioModelElement checkIfCanMultipleVariableExtractRecursive(PalioModelElement model, int selectionStart, int selectionEnd)
            throws PalioClassRegistryException
    {
        PalioModelElement hitElement = model;
        for (PalioModelElement element : model.getChildren())
            if (element.getElementStart() >= selectionStart && element.getElementStart() < selectionEnd)
            {
                if (element.getElementEnd() <= selectionEnd && element.getElementEnd() > selectionStart)
                {
                    if (element instanceof PalioModelParameterContainer || element instanceof PalioModelMultipleChildrenExpression)
                    {
                        PalioModelElement tempElement = checkIfCanMultipleVariableExtractRecursive(element, selectionStart, selectionEnd);
                        if (tempElement == null)
                            return null;
                        if (isElementAreExtractable(tempElement))
                            hitElement = tempElement;
                        else
                            return null;
                    }
                    else
                        if (isElementAreExtractable(element))
                            hitElement = element;
                        else
                            return null;
                }
                else
                    return null;
            }
            else
                if (element.getElementEnd() <= selectionEnd && element.getElementEnd() > selectionStart)
                    return null;
                else
                    if (selectionStart >= element.getElementStart()
                            && selectionStart < element.getElementEnd()
                            || selectionEnd > element.getElementStart()
                            && selectionEnd <= element.getElementEnd())
                    {
                        // Reaching here means the child straddles a selection boundary; only
                        // container kinds may be entered, and anything else counts as a partial
                        // overlap that rejects the selection.
                        if (element instanceof PalioModelParametrizedExpression
                                || element instanceof PalioModelParameterContainer
                                || element instanceof PalioModelBraceBlock)
                        {
                            // Rejects a selection that begins before the third character of a
                            // SuperPalioModelBlock: for a block at offset 10, a selection starting
                            // at 11 fails because 12 > 11.
                            if (element instanceof SuperPalioModelBlock && element.getElementStart() + 2 > selectionStart)
                                return null;
                            PalioModelElement tempElement = checkIfCanMultipleVariableExtractRecursive(element, selectionStart, selectionEnd);
                            if (isElementAreExtractable(tempElement))
                                hitElement = tempElement;
                            else
                                return null;
                        }
                        else
                            return null;
                    }
        // Later accepted children overwrite earlier ones, so with several extractable children the
        // last one is returned.
        return hitElement;
    }

    private void showWarning(String message)
    {
        Messages.showWarningMessage(textComponent, message);
    }

    /**
     * Resolves the parsed model for the document named by the component's content client property,
     * and warns and returns null when either is missing. When isCodeCorrect fails, the user is
     * asked; answer 1 aborts, and any other answer continues with the model despite the errors.
     */
    private PalioInternalModel checkIfExtractionIsAvalible()
    {
        OmeaObjectId documentId = (OmeaObjectId) textComponent.getClientProperty("content");
        if (documentId == null)
        {
            showWarning(Language.getText("refactor.cantExtractObject"));
            return null;
        }

        PalioInternalModel model = semanticAnalyzer.getPalioModelGenerationEngine().getInternalModel(documentId);
        if (model == null)
        {
            showWarning(Language.getText("refactor.cantExtractObjectNoModel"));
            return null;
        }

        if (!isCodeCorrect(model))
            if (Messages.showOptionDialog(textComponent, Language.getText("refactor.codeHasErrors"), 0, 1) == 1)
                return null;

        return model;
    }

    /**
     * Returns false whenever the document or its model cannot be resolved, so accept then treats
     * the name as unique.
     */
    protected boolean isNameDuplicated(String newName)
    {
        OmeaObjectId documentId = (OmeaObjectId) textComponent.getClientProperty("content");
        if (documentId == null)
            return false;

        PalioInternalModel model = semanticAnalyzer.getPalioModelGenerationEngine().getInternalModel(documentId);
        if (model == null)
            return false;

        return checkAllModel(newName, model);
    }

    /**
     * Walks the model depth-first for a local variable or constant whose name, without its first
     * character, equals newName. A match whose name range overlaps the declaration name or the
     * reference name is skipped, since those ranges hold the newly inserted local itself. The walk
     * does not go below local variables and constants.
     */
    private boolean checkAllModel(String newName, PalioModelElement model)
    {
        for (PalioModelElement element : model.getChildren())
            if (element instanceof PalioModelLocalVariable || element instanceof PalioModelConstant)
            {
                if (element.getName().substring(1).equals(newName))
                    if (element.getNameEndOffset() <= tempLocalNameStart || element.getNameStartOffset() >= tempLocalNameEnd)
                        if (tempOcurenceNameStart >= element.getNameEndOffset() || tempOcurenceNameEnd < element.getNameStartOffset())
                            return true;
            }
            else
                if (checkAllModel(newName, element))
                    return true;
        return false;
    }

    /*
     * Find element which can be extracted by its children returns null
     * otherwise
     */
    private PalioModelElement checkIfCanStringExtract(PalioModelElement model, int selectionStart, int selectionEnd)
    {
        // Any child that starts or ends inside the selection makes the result null, so a non-null
        // result means the selection is plain text. Children that enclose a selection boundary are
        // followed only when they are parametrized expressions, parameter containers or brace
        // blocks, and the deepest such element, or model itself, is returned; callers only test it
        // against null.
        PalioModelElement parent = model;
        for (PalioModelElement element : model.getChildren())
            if (element.getElementStart() >= selectionStart && element.getElementStart() < selectionEnd)
            {
                // Both branches return null: a child that starts inside the selection rules out
                // string extraction whether or not it also ends there.
                if (element.getElementEnd() <= selectionEnd && element.getElementEnd() > selectionStart)
                    return null;
                else
                    return null;
            }
            else
                if (element.getElementEnd() <= selectionEnd && element.getElementEnd() > selectionStart)
                    return null;
                else
                    if (selectionStart >= element.getElementStart()
                            && selectionStart < element.getElementEnd()
                            || selectionEnd > element.getElementStart()
                            && selectionEnd <= element.getElementEnd())
                    {
                        if (element instanceof PalioModelParametrizedExpression
                                || element instanceof PalioModelParameterContainer
                                || element instanceof PalioModelBraceBlock)
                        {
                            parent = checkIfCanStringExtract(element, selectionStart, selectionEnd);
                            if (parent == null)
                                return null;
                        }
                        else
                            return null;
                    }
        return parent;
    }

    /**
     * Finds the single element a selection covers, allowing extra text around it. It returns null
     * when two candidates are seen. Parameter containers and SuperPalioModelBlocks wholly inside
     * are replaced by their single inner hit. Boundaries are inclusive here, unlike in the
     * multiple-variable check. Example: a selection spanning exactly $x returns the $x element.
     */
    private PalioModelElement checkIfExtractSingleElementIsPossible(PalioModelElement model, int selectionStart, int selectionEnd)
            throws BadLocationException
    {
        PalioModelElement hitElement = null;
        for (PalioModelElement element : model.getChildren())
            if (element.getElementStart() >= selectionStart && element.getElementStart() < selectionEnd)
            {
                // A second child starting inside the selection means more than one element is
                // covered.
                if (hitElement != null)
                    return null;
                if (element.getElementEnd() <= selectionEnd && element.getElementEnd() > selectionStart)
                {
                    if (element instanceof PalioModelParameterContainer || element instanceof SuperPalioModelBlock)
                    {
                        PalioModelElement tempElement = checkIfExtractSingleElementIsPossible(element, selectionStart, selectionEnd);
                        if (tempElement == null)
                            return null;
                        else
                            hitElement = tempElement;
                    }
                    else
                        hitElement = element;
                }
                else
                {
                    // This child runs past the selection end, so if anything is found inside it,
                    // the selection cuts through it and single extraction fails.
                    PalioModelElement tempElement = checkIfExtractSingleElementIsPossible(element, selectionStart, selectionEnd);
                    if (tempElement != null)
                        return null;
                }
            }
            else
                if (element.getElementEnd() <= selectionEnd && element.getElementEnd() > selectionStart)
                {
                    // A child that starts before the selection and ends inside it is searched; its
                    // result replaces hitElement, and finding a second candidate next to an
                    // existing one fails.
                    PalioModelElement tempElement = checkIfExtractSingleElementIsPossible(element, selectionStart, selectionEnd);
                    if (hitElement != null && tempElement != null)
                        return null;
                    else
                        hitElement = tempElement;
                }
                else
                    if (selectionStart >= element.getElementStart() && selectionStart <= element.getElementEnd() || selectionEnd >= element
                        .getElementStart()
                            && selectionEnd <= element.getElementEnd())
                    {
                        // Same guard as in the multiple-variable check: a selection starting
                        // before the block's third character is rejected.
                        if (element instanceof SuperPalioModelBlock && element.getElementStart() + 2 > selectionStart)
                            return null;
                        PalioModelElement tempElement = checkIfExtractSingleElementIsPossible(element, selectionStart, selectionEnd);
                        if (hitElement != null && tempElement != null)
                            return null;
                        else
                            hitElement = tempElement;
                    }
        return hitElement;
    }

    private void extractLocalString(PalioInternalModel model, String text, int insertDeclarationStart, int selectionStart)
            throws BadLocationException
    {
        String localName = getLocalName(model);
        boolean isDeclarationInSuperPalio = isSuperPalio(model, model, insertDeclarationStart);
        String extractedString;
        if (isDeclarationInSuperPalio)
            extractedString = "@" + localName + " = \"" + text + "\";\n";
        else
            extractedString = "$=(@" + localName + ", \"" + text + "\")\n";

        prepereRenameVariable(model, insertDeclarationStart, isDeclarationInSuperPalio, selectionStart, localName, extractedString, false);
    }

    /**
     * Declares the local with the element's own source text, read from the occurrence range before
     * anything is replaced, in the same two forms as extractLocalString.
     */
    private void extractLocalSingleElement(PalioInternalModel model, PalioModelElement extractedElement, int insertDeclarationStart,
                                           int insertOccurentStart, int insertOccurentEnd, int selectionStart) throws BadLocationException
    {
        String localName = getLocalName(model);
        boolean isDeclarationInSuperPalio = isSuperPalio(model, model, insertDeclarationStart);
        String extractedString;
        if (isDeclarationInSuperPalio)
            extractedString = "@" + localName + "="
                    + textComponent.getDocument().getText(insertOccurentStart, insertOccurentEnd - insertOccurentStart) + ";\n";
        else
            extractedString = "$=(@" + localName + ", "
                    + textComponent.getDocument().getText(insertOccurentStart, insertOccurentEnd - insertOccurentStart) + ")\n";

        prepereRenameVariable(model, insertDeclarationStart, isDeclarationInSuperPalio, selectionStart, localName, extractedString, false);
    }

    /**
     * Declares the local as a list built from the selection: $add([...]); when isSuperPalio holds,
     * $+([...]) otherwise. The declaration goes at the earlier of the enclosing expression's start
     * and the selection start. A BadLocationException is only printed.
     */
    private void extractLocalMultipleElements(PalioInternalModel model, int selectionStart, int selectionEnd,
                                              PalioModelElement extractedElement)
    {
        try
        {
            StringBuilder builder = new StringBuilder();
            String localName = getLocalName(model);
            int declarationStart = getInsertDeclarationStart(extractedElement);
            int insertDeclarationStart = declarationStart > selectionStart ? selectionStart : declarationStart;
            boolean isDeclarationInSuperPalio = isSuperPalio(model, model, insertDeclarationStart);
            boolean addSemicolon = false;
            if (isDeclarationInSuperPalio)
            {
                builder.append("@").append(localName).append(" = $add([");
                int currentIndex = selectionStart;
                currentIndex = getExtractMultipleStringElementsInSuperPalio(model, selectionStart, selectionEnd, builder, currentIndex);
                // Text after the last collected element is not added to the list here; if it
                // contains a semicolon, addSemicolon makes the reference carry one, so the
                // statement is still terminated after the selection is replaced.
                addSemicolon = textComponent.getText(currentIndex, selectionEnd - currentIndex).contains(";");
                // Drops the comma and space left after the last appended piece.
                builder.setLength(builder.length() - 2);
                builder.append("]);\n");
            }
            else
            {
                builder.append("$=(@").append(localName).append(", $+([");
                int currentIndex = selectionStart;
                currentIndex = getExtractMultipleStringElements(model, selectionStart, selectionEnd, builder, currentIndex);
                // Remaining plain text after the last element becomes a final escaped string;
                // otherwise the trailing separator is trimmed. Example: Hello $x world yields
                // $+(["Hello ", $x, " world"]).
                if (currentIndex < selectionEnd)
                    builder.append("\"").append(
                            textComponent.getText(currentIndex, selectionEnd - currentIndex).replace("\\", "\\\\").replace("\"", "\\\""))
                            .append("\"");
                else
                    builder.setLength(builder.length() - 2);
                builder.append("]))\n");
            }
            prepereRenameVariable(model, insertDeclarationStart, isDeclarationInSuperPalio, selectionStart, localName, builder.toString(),
                    addSemicolon);
        }
        catch (BadLocationException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Collects only children wholly inside the selection, without the plain text between them, and
     * appends each one's source text plus a separator. Partly overlapping children go to
     * getExtractMultipleStringElements, which does include text gaps. Returns the offset after the
     * last element appended.
     */
    private int getExtractMultipleStringElementsInSuperPalio(PalioInternalModel model, int selectionStart, int selectionEnd,
                                                             StringBuilder builder, int currentIndex) throws BadLocationException
    {
        for (PalioModelElement element : model.getChildren())
            if (element.getElementStart() >= selectionStart && element.getElementEnd() <= selectionEnd)
            {
                builder.append(textComponent.getText(element.getElementStart(), element.getElementEnd() - element.getElementStart())).append(
                        ", ");
                currentIndex = element.getElementEnd();
            }
            else
                if (element.getElementStart() >= selectionStart && element.getElementStart() <= selectionEnd
                        || element.getElementEnd() >= selectionStart && element.getElementEnd() <= selectionEnd || selectionStart >= element
                    .getElementStart()
                        && selectionStart <= element.getElementEnd() || selectionEnd >= element.getElementStart()
                        && selectionEnd <= element.getElementEnd())
                    currentIndex = getExtractMultipleStringElements(element, selectionStart, selectionEnd, builder, currentIndex);
        return currentIndex;
    }

    /*
     * In super palio, the assigment should be before before the occurence the
     * tempLocalEnd position allow for moving local name when it is rename and
     * set the cursor in proper position
     */
    private void prepereRenameVariable(PalioInternalModel model, int insertDeclarationStart, boolean isDeclarationInSuperPalio,
                                       int selectionStart, String localName, String extractedString, boolean addSemicolon)
            throws BadLocationException
    {
        // The reference replaces the selection first: @name where isSuperPalio holds at the
        // selection, $@name normally, and ${@name} when a word character follows.
        if (isSuperPalio(model, model, selectionStart))
            textComponent.replaceSelection("@" + localName + (addSemicolon ? ";" : ""));
        else
            if (nextCharAllowed)
                textComponent.replaceSelection("$@" + localName + (addSemicolon ? ";" : ""));
            else
            {
                assert !addSemicolon : "nextCharrAllowed couldn't not be in Super Palio Code";
                textComponent.replaceSelection("${@" + localName + "}");
            }

        // The occurrence offsets below add the declaration's length to selectionStart, which
        // presumes that the declaration lands at or before the selection.
        textComponent.getDocument().insertString(insertDeclarationStart, extractedString, null);

        // Skips the declaration prefix, @ (1 character) or $=(@ (4 characters), to reach the name.
        // Example: a non-super declaration at 100 with the name local gives the range 104..109.
        tempLocalNameStart = insertDeclarationStart + (isDeclarationInSuperPalio ? 1 : 4);
        tempLocalNameEnd = insertDeclarationStart + (isDeclarationInSuperPalio ? 1 : 4) + localName.length();

        // The reference name starts at the selection start, shifted by the inserted declaration,
        // plus 1 or 2 for the @ or $@ prefix (chosen by the declaration's context), plus 1 for the
        // brace of the braced form. Example: selection at 200, the 17-character declaration
        // $=(@local, "hi") with a newline, plain form: the name spans 219..224.
        tempOcurenceNameStart = selectionStart + extractedString.length() + (isDeclarationInSuperPalio ? 1 : 2) + (nextCharAllowed ? 0 : 1);
        tempOcurenceNameEnd = selectionStart + extractedString.length() + (isDeclarationInSuperPalio ? 1 : 2) + (nextCharAllowed ? 0 : 1)
                + localName.length();

        oldLocalName = localName;

        // The listener is added only after both edits, so the inserted reference and declaration
        // are not handled as rename edits.
        textComponent.getDocument().addDocumentListener(this);
        textComponent.setSelectionStart(tempLocalNameStart);
        textComponent.setSelectionEnd(tempLocalNameEnd);
        marker.install(textComponent);

        // From here, start returns immediately, and undo/redo stays off until accept or
        // deactivate.
        activated = true;
        undoRedoFeature.setActive(false);
    }

    private String getLocalName(PalioInternalModel model)
    {
        String variableName = "local";
        int counter = 1;
        while (model.getLocalVariables(Integer.MAX_VALUE).contains("@" + variableName))
            variableName = "local" + Integer.toString(counter++);
        return variableName;
    }

    /**
     * Climbs from the extracted element through wrapping class casts, assignments,
     * multiple-children expressions and paren blocks. From a parameter container it jumps straight
     * to the container's parent. It returns the start offset of the outermost element reached,
     * which is where the declaration is inserted.
     */
    private int getInsertDeclarationStart(AbstractModelElement extractedElement)
    {
        while (true)
        {
            if (extractedElement.getParent() instanceof PalioModelClassCast
                    || extractedElement.getParent() instanceof SuperPalioModelAssignment
                    || extractedElement.getParent() instanceof PalioModelMultipleChildrenExpression
                    || extractedElement.getParent() instanceof PalioModelParenBlock)
                extractedElement = extractedElement.getParent();
            else
                if (extractedElement.getParent() != null
                        && extractedElement.getParent() instanceof PalioModelParameterContainer)
                    extractedElement = extractedElement.getParent().getParent();
                else
                    return extractedElement.getElementStart();
        }
    }

    /**
     * Shifts the four tracked offsets for an edit of signed length at offset. Starts move only for
     * edits strictly before them, while ends also move for edits exactly at them, so typing at
     * either edge of a name grows that name. Example: with a name at 104..109, inserting one
     * character at 109 gives 104..110, and removing two characters at 100 gives 102..107.
     */
    private void updateLocals(int offset, int length)
    {
        if (offset < tempLocalNameStart)
            tempLocalNameStart += length;
        if (offset <= tempLocalNameEnd)
            tempLocalNameEnd += length;
        if (tempOcurenceNameStart > offset)
            tempOcurenceNameStart += length;
        if (tempOcurenceNameEnd >= offset)
            tempOcurenceNameEnd += length;
    }

    /**
     * Does nothing while a session is active; it stops the refactor manager and returns when no
     * model is available or the selection is empty.
     */
    @Override
    public void start()
    {
        if (activated)
            return;

        try
        {
            nextCharAllowed = true;
            PalioInternalModel model = checkIfExtractionIsAvalible();
            if (model == null)
            {
                refactorManager.stop();
                return;
            }
            int selectionStart = textComponent.getSelectionStart();
            int selectionEnd = textComponent.getSelectionEnd();

            if (selectionStart == selectionEnd)
            {
                refactorManager.stop();
                return;
            }

            // A single element is preferred. Non-whitespace text before it, or trailing text other
            // than whitespace and semicolons, sends the selection to the multiple-variable path
            // instead.
            PalioModelElement extractedElement = checkIfExtractSingleElementIsPossible(model, selectionStart, selectionEnd);
            if (extractedElement != null && isElementAreExtractable(extractedElement))
            {
                if (selectionStart < extractedElement.getElementStart()
                        && !textComponent.getText(selectionStart, extractedElement.getElementStart() - selectionStart).matches("\\s*"))
                {
                    extractMultipleVariables(model, selectionStart, selectionEnd);
                    return;
                }
                if (extractedElement.getElementEnd() < selectionEnd
                        && !textComponent.getText(extractedElement.getElementEnd(), selectionEnd - extractedElement.getElementEnd())
                                .matches("\\s"))
                {
                    // Trailing whitespace and semicolons are cut from the selection, so they stay
                    // in the source when the element is replaced.
                    if (textComponent.getText(extractedElement.getElementEnd(), selectionEnd - extractedElement.getElementEnd()).matches(
                            "[\\s;]*"))
                        textComponent.setSelectionEnd(extractedElement.getElementEnd());
                    else
                    {
                        extractMultipleVariables(model, selectionStart, selectionEnd);
                        return;
                    }
                }
                // Methods without a result class and assignments are refused with a warning, and
                // the session ends before any edit.
                if (extractedElement instanceof PalioModelMethod
                        && ((PalioModelMethod) extractedElement).getResultClass() == null
                        || extractedElement instanceof SuperPalioModelAssignment)
                {
                    showWarning(Language.getText("refactor.cantExtractLocalMethodReturn"));
                    refactorManager.stop();
                    return;
                }
                else
                    extractLocalSingleElement(model, extractedElement, getInsertDeclarationStart(extractedElement), extractedElement
                            .getElementStart(), extractedElement.getElementEnd(), selectionStart);
            }
            else
                extractMultipleVariables(model, selectionStart, selectionEnd);
        }
        catch (BadLocationException e)
        {
            e.printStackTrace();
        }
        catch (PalioClassRegistryException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Updates nextCharAllowed for the braced reference form, then shows a warning and stops when
     * neither string nor mixed extraction applies; only this path changes nextCharAllowed.
     */
    private void extractMultipleVariables(PalioInternalModel model, int selectionStart, int selectionEnd) throws BadLocationException
    {
        if (!isNextCharacterAllowed(selectionEnd))
            nextCharAllowed = false;
        if (!tryExtractMultipleVariables(model, selectionStart, selectionEnd))
        {
            showWarning(Language.getText("refactor.cantExtractLocalOnlyReturnElementsOrHTML"));
            refactorManager.stop();
        }
    }

    /**
     * Descends to the deepest element that strictly contains offset, taking the first matching
     * child at each level, and reports its isSuperPalio flag. When no child contains offset, it
     * uses the current element's flag. The model argument is passed along unchanged.
     */
    private boolean isSuperPalio(PalioInternalModel model, PalioModelElement modelElement, int offset)
    {
        for (PalioModelElement element : modelElement.getChildren())
            if (element.getElementStart() < offset && element.getElementEnd() > offset)
                if (!element.getChildren().isEmpty())
                    return isSuperPalio(model, element, offset);
                else
                    return element.isSuperPalio();
        return modelElement.isSuperPalio();
    }

    /**
     * Finishes the rename. The name typed in the declaration has already been mirrored into the
     * reference, and it must match [a-z_A-Z]\w*; otherwise a warning is shown and the name
     * reselected while the session stays active. Only a duplicate name opens a dialog: answer 1
     * keeps the session open for another edit, and any other answer, or a unique name, ends it.
     */
    public void accept()
    {
        if (activated)
        {
            SyntaxDocument document = (SyntaxDocument) textComponent.getDocument();
            try
            {
                String newName = document.getText(tempLocalNameStart, tempLocalNameEnd - tempLocalNameStart);

                if (!newName.matches("[a-z_A-Z]\\w*"))
                {
                    Messages.showWarningMessage(textComponent, Language.getText("refactor.wrongLocalName"));
                    textComponent.setSelectionStart(tempLocalNameStart);
                    textComponent.setSelectionEnd(tempLocalNameEnd);
                    return;
                }

                if (!isNameDuplicated(newName) || Messages.showOptionDialog(textComponent, Language.getText("refactor.duplicatedName"), 0) != 1)
                {
                    // Reverses each setting made by prepereRenameVariable and stops the manager's
                    // session.
                    document.removeDocumentListener(this);
                    activated = false;
                    undoRedoFeature.setActive(true);
                    marker.uninstall(textComponent);
                    refactorManager.stop();
                }
                else
                {
                    textComponent.setSelectionStart(tempLocalNameStart);
                    textComponent.setSelectionEnd(tempLocalNameEnd);
                }
            }
            catch (BadLocationException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Attribute changes do not move text, so nothing is tracked here.
     */
    public void changedUpdate(DocumentEvent e)
    {
    }

    /**
     * Cancels the session. The bookkeeping (listener, flag, marker, manager) is done at once, so
     * the deferred edits are not mirrored back. The edits run later on the event thread because
     * deactivate is reached from insertUpdate and removeUpdate, and Swing documents reject changes
     * made during their own notification.
     */
    public void deactivate()
    {
        if (activated)
        {
            final SyntaxDocument document = (SyntaxDocument) textComponent.getDocument();

            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    synchronized (document)
                    {
                        try
                        {
                            document.replace(tempLocalNameStart, tempLocalNameEnd - tempLocalNameStart, oldLocalName, null);
                            // The declaration name is restored first, and the offsets are shifted
                            // by the length change, so the reference range after it is still right
                            // for the second replace. Example: restoring local over total2 gives a
                            // change of -1.
                            int changeLength = oldLocalName.length() - tempLocalNameEnd + tempLocalNameStart;
                            updateLocals(tempLocalNameStart, changeLength);

                            document
                                    .replace(tempOcurenceNameStart, tempOcurenceNameEnd - tempOcurenceNameStart, oldLocalName, null);
                            updateLocals(tempOcurenceNameStart, changeLength);

                            // Undo/redo is switched back on only after both names are restored.
                            undoRedoFeature.setActive(true);
                        }
                        catch (BadLocationException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            });
            document.removeDocumentListener(this);
            activated = false;
            marker.uninstall(textComponent);
            refactorManager.stop();
        }
    }

    /**
     * Insertions inside the declaration name, edges included, are replayed into the reference at
     * the same relative position; any other insertion shifts the tracked offsets and cancels the
     * session.
     */
    public void insertUpdate(final DocumentEvent e)
    {
        if (!activated)
            return;

        if (e.getOffset() <= tempLocalNameEnd && e.getOffset() >= tempLocalNameStart)
        {
            try
            {
                // Shifting now moves the reference range past this insertion before the deferred
                // copy is placed.
                updateLocals(e.getOffset(), e.getLength());

                final SyntaxDocument document = (SyntaxDocument) e.getDocument();
                final String newName = document.getText(e.getOffset(), e.getLength());

                // Position of the insertion within the name, reused to place the copy inside the
                // reference.
                final int offsetShift = e.getOffset() - tempLocalNameStart;

                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        synchronized (e.getDocument())
                        {
                            // activated is cleared around the copy so this listener ignores its
                            // own insertion, which is why updateLocals is called by hand
                            // afterwards. Example: with the name at 104..109 and the reference at
                            // 219..224, typing X at 106 makes them 104..110 and 220..225; the copy
                            // then goes to 222, and the reference becomes 220..226.
                            activated = false;
                            try
                            {
                                int offset = tempOcurenceNameStart + offsetShift;
                                document.insertString(offset, newName, null);
                                updateLocals(offset, e.getLength());
                            }
                            catch (BadLocationException e2)
                            {
                                e2.printStackTrace();
                            }
                            activated = true;
                        }
                    }
                });
            }
            catch (BadLocationException e1)
            {
                e1.printStackTrace();
            }
        }
        else
        {
            // Offsets are shifted first, so deactivate restores the names at their current
            // positions.
            updateLocals(e.getOffset(), e.getLength());
            deactivate();
        }
    }

    /**
     * Removals mirror insertUpdate with negative lengths: a deletion starting within the name,
     * edges included, is repeated at the same relative position inside the reference, and any
     * other deletion cancels the session.
     */
    public void removeUpdate(final DocumentEvent e)
    {
        if (!activated)
            return;

        if (e.getOffset() <= tempLocalNameEnd && e.getOffset() >= tempLocalNameStart)
        {
            updateLocals(e.getOffset(), -e.getLength());
            SyntaxDocument document = (SyntaxDocument) e.getDocument();

            final int offsetShift = e.getOffset() - tempLocalNameStart;

            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    synchronized (e.getDocument())
                    {
                        // As in insertUpdate, the flag is cleared so the mirrored removal is not
                        // handled again, and the reference range is adjusted by hand.
                        activated = false;
                        try
                        {
                            int offset = tempOcurenceNameStart + offsetShift;
                            document.remove(offset, e.getLength());
                            updateLocals(offset, -e.getLength());
                        }
                        catch (BadLocationException e1)
                        {
                            e1.printStackTrace();
                        }
                        activated = true;
                    }
                }
            });
        }
        else
            deactivate();
    }
}
