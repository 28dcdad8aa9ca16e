/*
 * Works out from the caret and the syntax token just before it which Palio construct is being
 * completed, and which span of text a chosen candidate should replace. getExpansionContext reads
 * the token style and finds the model element under the caret. It uses the semantic model found
 * through the "content" client property, then fills an ExpansionContext in two stages: first the
 * replacement span, then the routing style or custom context. getPossibleExpansions reads that
 * context and sends it to one of the expanders created in the constructor. It takes its model from
 * the document root attribute "SemanticModelAnalyzer" instead.
 */
package solvitix.editor.features.completion.palio;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import solvitix.editor.features.completion.AbstractExpansionManager;
import solvitix.editor.features.completion.ExpansionContext;
import solvitix.editor.features.completion.ExpansionOpportunity;
import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.project.Session;

import pl.com.obtalor.jpalio.model.inspection.InspectionResultScheme;
import pl.com.obtalor.jpalio.model.palio.PalioInternalModel;
import pl.com.obtalor.jpalio.model.palio.PalioModelElement;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelGlobalVariable;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelLocalVariable;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelMethod;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelObjectByCode;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelObjectByID;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelParameterContainer;

import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenInfo;
import torn.omea.framework.core.OmeaObjectId;

public class PalioExpansionManager extends AbstractExpansionManager {

    /**
     * These three patterns strip "$", "@" and "." from token text when the bare name is derived.
     */
    private static final Pattern DOLLAR_PATTERN = Pattern.compile("\\$");
    private static final Pattern AT_PATTERN = Pattern.compile("@");
    private static final Pattern DOT_PATTERN = Pattern.compile("\\.");

    private final Session session;
    private final SemanticAnalyzer semanticAnalyzer;
    private final JTextComponent textComponent;

    /**
     * Each expander is created once in the constructor and reused for every completion request of
     * this manager.
     */
    private PalioObjectExpander palioObjectExpander;
    private PalioMethodOnModuleExpander palioMethodOnModuleExpander;
    private PalioModuleExpander palioModuleExpander;
    private PalioMethodsFromDefaultModulesExpander palioMethodsFromDefaultModulesExpander;
    private PalioLocalVariableWithPrefixExpander palioLocalVariableWithPrefixExpander;
    private PalioLocalVariableWithoutPrefixExpander palioLocalVariableWithoutPrefixExpander;
    private PalioGlobalVariableWithPrefixExpander palioGlobalVariableWithPrefixExpander;

    public PalioExpansionManager(final Session session,
                                 final SemanticAnalyzer semanticAnalyzer,
                                 final JTextComponent textComponent) {
        this.session = session;
        this.semanticAnalyzer = semanticAnalyzer;
        this.textComponent = textComponent;

        palioObjectExpander = new PalioObjectExpander();
        palioMethodOnModuleExpander = new PalioMethodOnModuleExpander();
        palioModuleExpander = new PalioModuleExpander();
        palioMethodsFromDefaultModulesExpander = new PalioMethodsFromDefaultModulesExpander();
        palioLocalVariableWithPrefixExpander = new PalioLocalVariableWithPrefixExpander();
        palioLocalVariableWithoutPrefixExpander = new PalioLocalVariableWithoutPrefixExpander();
        palioGlobalVariableWithPrefixExpander = new PalioGlobalVariableWithPrefixExpander();
    }

    @Override
    protected ExpansionContext getExpansionContext(final Document document, final int location) {
        final ExpansionContext expansionContext = new ExpansionContext();
        final SyntaxDocument syntaxDocument = (SyntaxDocument) document;

        // The token ending just before the caret decides the context; its style and text drive
        // every branch below.
        final TokenInfo tokenHit = syntaxDocument.getTokenInfoForPosition(location - 1);
        expansionContext.setExpandedObjectStyle(tokenHit.getTokenStyle());
        expansionContext.setCurrentCarretPosition(location);

        // When there is no id or no model, element stays null and isSuperPalio stays false, so
        // only the token style and text decide the context.
        final OmeaObjectId id = (OmeaObjectId) textComponent.getClientProperty("content");

        PalioModelElement element = null;
        boolean isSuperPalio = false;

        if (id != null) {
            final PalioInternalModel<OmeaObjectId> model = (PalioInternalModel) semanticAnalyzer
                    .getDefaultModelGenerationEngine().getInternalModel(id);
            if (model != null) {
                element = getMatchingElement(location, model);
                isSuperPalio = isSuperPalio(location, model);
            }
        }

        final String tokenText = tokenHit.getTokenText();

        // The "$*" operator or an object context places the replacement start two characters after
        // the token start, past the "$*" prefix. For example, a token at offset 40 gives a start
        // of 42.
        if ((expansionContext.getExpandedObjectStyle().equals("PalioOperator") && "$*".equals(tokenText))
                || isPalioObjectExpansionStart(tokenHit, (String) expansionContext.getExpandedObjectStyle(), element)) {
            //wykryto kontekst tokena PalioObject...
            expansionContext.setReplacementStartPosition(tokenHit.getTokenStartOffset() + 2);
        } else if (expansionContext.getExpandedObjectStyle().equals("PalioMethod")
                || expansionContext.getExpandedObjectStyle().equals("PalioGlobalVariable")
                || (element instanceof PalioModelMethod)
                || (element instanceof PalioModelGlobalVariable)
                || (element instanceof PalioModelLocalVariable)) {

            // In this first stage a super-palio element shifts the start one character to the
            // right.
            int start = tokenHit.getTokenStartOffset();
            if (isSuperPalio) {
                start = start + 1;
            }

            // If the caret is not past the start, only the replacement start is set. The expanded
            // text and length keep their defaults.
            if (location <= start) {
                expansionContext.setReplacementStartPosition(start);
            } else {
                try {
                    final String selection = syntaxDocument.getText(start, location - start);

                    final int indexOfDot = selection.indexOf('.');
                    // With a dot, only the part after the first dot is replaced. For example,
                    // token "$mod.fun" at 100 with the caret at 108 (not super palio) gives
                    // selection "$mod.fun" and a dot index of 4. That yields a replacement start
                    // of 105, expanded text "fun", length 3 and before-dots text "$modfun".
                    if (indexOfDot != -1) {
                        expansionContext.setReplacementStartPosition(start + indexOfDot + 1);
                        // The offset taken from the selection is shifted by the distance between
                        // the token start and start before indexing tokenText.
                        expansionContext.setExpandedText(tokenText.substring(
                                start - tokenHit.getTokenStartOffset() + indexOfDot + 1));
                        expansionContext.setExpansionLength(expansionContext.getExpandedText().length());
                        expansionContext.setExpandedTextBeforeDots(DOT_PATTERN.matcher(tokenText).replaceAll(""));

                    } else {
                        // Without a dot, the expanded text is the token with "$", "@" and "."
                        // removed, but the replaced length is the full token. For example, "$abc"
                        // gives "abc" with length 4, starting at start.
                        expansionContext.setExpandedText(DOT_PATTERN.matcher(
                                AT_PATTERN.matcher(DOLLAR_PATTERN.matcher(tokenText)
                                        .replaceAll("")).replaceAll("")).replaceAll(""));
                        expansionContext.setExpansionLength(tokenText.length());
                        expansionContext.setReplacementStartPosition(start);
                    }
                    expansionContext.setExpandedTextWithSymbols(tokenText);
                } catch (BadLocationException e) {
                    // If the document range is invalid, only the replacement start is recorded.
                    expansionContext.setReplacementStartPosition(start);
                }
            }

        } else if (expansionContext.getExpandedObjectStyle().equals("PalioDefault")) {
            //wykryto mozliwosc wywolania zmiennej lokalnej...

            if ("@".equals(tokenText)) {
                //przypadek wywolania bez prefixu
                try {
                    // A lone "@" token counts only when the character before it is "$"; the
                    // replacement then begins at the "@". At offset 0 the lookup throws, the
                    // exception is ignored, and no start is set.
                    if ("$".equals(syntaxDocument.getText(tokenHit.getTokenStartOffset() - 1, 1))) {
                        expansionContext.setReplacementStartPosition(tokenHit.getTokenStartOffset());
                    }
                } catch (BadLocationException ignored) {
                }
            } else {
                //przypadek wywolania z uwzglednieniem prefixu
                final int start = tokenHit.getTokenStartOffset();
                // Indexes the token text by the caret's distance from the token start. The
                // replacement begins at the caret only when the character just typed is "$".
                if (tokenText.charAt(location - 1 - start) == '$') {
                    expansionContext.setReplacementStartPosition(location);
                }
            }
        }
        // The second stage extracts the object name for method and global-variable contexts. Here
        // the start is one past the token start unless the element is super palio, which is the
        // reverse of the first-stage shift.
        if (expansionContext.getExpandedObjectStyle().equals("PalioMethod")
                || (element instanceof PalioModelMethod && !expansionContext.getExpandedObjectStyle().equals("PalioOperator"))
                || (expansionContext.getExpandedObjectStyle().equals("PalioGlobalVariable"))
                ) {
            //odneieniono sie do istniejacego obiektu definicji metody i/lub wywolania metody
            int start = tokenHit.getTokenStartOffset() + (isSuperPalio ? 0 : 1);

            if (location <= start) {
                // Returns null instead of the partly filled context when the caret is not past
                // this start.
                return null;
            }

            try {
                final String selection = syntaxDocument.getText(start, location - start);
                final int indexOfDot = selection.indexOf('.');

                if (indexOfDot != -1) {
                    // Keeps the text before the first dot as the expanded object. For example,
                    // "mod.fun" gives "mod".
                    expansionContext.setExpandedObject(selection.substring(0, indexOfDot));
                } else {
                    expansionContext.setExpandedObject(selection);
                }
            } catch (BadLocationException e) {
                return null;
            }
        } else if (isObjectContext(tokenHit, (String) expansionContext.getExpandedObjectStyle(), element)) {
            //bbedziemy rozwijali obiekty, wiec przywracamy typ style do bazowego
            expansionContext.setExpandedObjectStyle("~*PalioObjectCode");

            // Takes the token two characters back, expected to begin with "$*". The substring(2)
            // below assumes its text has at least two characters, and the whole token is replaced
            // from its start.
            final TokenInfo probablyDollarToken = syntaxDocument.getTokenInfoForPosition(location - 2);
            expansionContext.setReplacementStartPosition(probablyDollarToken.getTokenStartOffset());
            expansionContext.setExpandedTextBeforeDots("");

            expansionContext.setExpandedText(probablyDollarToken.getTokenText().substring(2));
            expansionContext.setExpandedTextWithSymbols(probablyDollarToken.getTokenText());
            expansionContext.setExpansionLength(probablyDollarToken.getTokenText().length());
            expansionContext.setCustomTextContext("$*");

        } else if (isPalioLocalVariableContextWithPrefix((String) expansionContext.getExpandedObjectStyle(), element)) {

            // This style value is what getPossibleExpansions checks to choose the prefixed
            // local-variable expander.
            expansionContext.setExpandedObjectStyle("$@PalioLocalVariablePrefix");

        } else if (isPalioLocalVariableContextWithoutPrefix(location, syntaxDocument, tokenText
                , (String) expansionContext.getExpandedObjectStyle())) {
            //rowniez wywolanie PalioLocalVariable ale bez prefixu, czyli zwykly token style

            final TokenInfo probablyDollarToken = syntaxDocument.getTokenInfoForPosition(location - 2);
            expansionContext.setReplacementStartPosition(probablyDollarToken.getTokenStartOffset());
            expansionContext.setExpandedTextBeforeDots("");

            expansionContext.setExpandedTextWithSymbols("$@");
            expansionContext.setExpansionLength(2);

            expansionContext.setExpandedObjectStyle(expansionContext.getExpandedObjectStyle());
            expansionContext.setCustomTextContext("$@");
        }
        return expansionContext;
    }

    /**
     * Descends into the first child whose inclusive element range contains the location. Every
     * path through a matching child returns, so later children are never examined. A leaf child
     * whose name range covers the location supplies its own flag; otherwise the search goes
     * deeper, and the element's own flag is used when no child contains the location.
     */
    private static boolean isSuperPalio(int location, PalioModelElement element) {

        for (PalioModelElement child : element.getChildren()) {
            if (child.getElementStart() <= location
                    && child.getElementEnd() >= location) {
                if (child.getNameStartOffset() <= location
                        && child.getNameEndOffset() >= location) {
                    if (!child.getChildren().isEmpty()) {
                        return isSuperPalio(location, child);
                    } else {
                        return child.isSuperPalio();
                    }
                } else {
                    return isSuperPalio(location, child);
                }
            }
        }
        return element.isSuperPalio();
    }

    /**
     * Looks only at the first child whose element range contains the location. That child is
     * returned at once if its name range covers the location and it is one of the five listed
     * types. Otherwise the search goes deeper, and when nothing deeper matches the parent is
     * returned under the type checks below. If neither applies, the result is null.
     */
    private static PalioModelElement getMatchingElement(int location, PalioModelElement element) {

        for (PalioModelElement child : element.getChildren()) {
            if (child.getElementStart() <= location
                    && child.getElementEnd() >= location) {
                if (child.getNameStartOffset() <= location
                        && child.getNameEndOffset() >= location) {
                    if (isType(child, PalioModelLocalVariable.class)
                            || isType(child, PalioModelMethod.class)
                            || isType(child, PalioModelGlobalVariable.class)
                            || isType(child, PalioModelObjectByCode.class)
                            || isType(child, PalioModelObjectByID.class)) {
                        return child;
                    }
                }

                PalioModelElement temp = getMatchingElement(location, child);
                if (temp != null) {
                    return temp;
                } else {
                    // The fallback checks the child's type for local variables and objects, but
                    // the parent's type for methods and global variables.
                    if (isType(child, PalioModelLocalVariable.class)
                            || isType(element, PalioModelMethod.class)
                            || isType(element, PalioModelGlobalVariable.class)
                            || isType(child, PalioModelObjectByCode.class)
                            || isType(child, PalioModelObjectByID.class)) {
                        return element;
                    } else {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    private static boolean isType(PalioModelElement palioModelElement,
                                  @SuppressWarnings("rawtypes") Class clazz) {
        // Uses Class.isInstance, so subclasses of the given type also match, and a null element
        // never does.
        return clazz.isInstance(palioModelElement);
    }

    private static boolean isPalioLocalVariableContextWithPrefix(String style,
                                                                 PalioModelElement element) {
        return style.equals("PalioLocalVariable")
                || ((element instanceof PalioModelLocalVariable));
    }

    /**
     * True only for a PalioDefault "@" token whose preceding token, read two characters before the
     * caret, is exactly "$".
     */
    private static boolean isPalioLocalVariableContextWithoutPrefix(int location, SyntaxDocument document, String tokenText, String style) {
        return style.equals("PalioDefault") &&
                "@".equals(tokenText)
                && "$".equals(document.getTokenInfoForPosition(location - 2).getTokenText());
    }

    /**
     * Reads the UNKNOWN style name through getTextStyle(), whereas isPalioObjectExpansionStart
     * reads it from TextStyle.UNKNOWN directly.
     */
    private static boolean isObjectContext(TokenInfo tokenHit, String style, PalioModelElement element) {
        return style.equals("PalioObjectCode")
                || "$*".equals(tokenHit.getTokenText())
                || (element instanceof PalioModelObjectByID)
                || (element instanceof PalioModelObjectByCode)
                || (style.equals(InspectionResultScheme.UNKNOWN.getTextStyle().getStyleName()) && (element instanceof PalioModelParameterContainer));
    }

    private static boolean isPalioObjectExpansionStart(TokenInfo tokenHit, String style, PalioModelElement element) {
        return style.equals("PalioObjectCode")
                || "$*".equals(tokenHit.getTokenText())
                || (element instanceof PalioModelObjectByCode)
                || (element instanceof PalioModelObjectByID)
                || (style.equals(InspectionResultScheme.TextStyle.UNKNOWN.getStyleName())
                && (element instanceof PalioModelParameterContainer));
    }


    /**
     * The order of checks matters. The custom contexts "$*" and "$@" win over any style, then the
     * prefixed local-variable style, then PalioGlobalVariable, whose three expanders' results are
     * concatenated in that order. Method-on-module comes next for PalioMethod or a non-empty text
     * not ending in ".". The module expander then runs only for text ending in ".", so an empty
     * expanded text yields no candidates. A null context goes straight to the module expander.
     */
    @Override
    protected List<ExpansionOpportunity> getPossibleExpansions(final JTextComponent textComponent, final ExpansionContext expansionContext) {
        final List<ExpansionOpportunity> opportunities = new ArrayList<ExpansionOpportunity>(10);

        PalioInternalModel<OmeaObjectId> model = null;
        // The model comes from the document's root element attributes. Anything other than a
        // PalioInternalModel leaves it null, and the expanders handle that case themselves.
        final Object attribute = textComponent.getDocument().getDefaultRootElement().getAttributes()
                .getAttribute("SemanticModelAnalyzer");
        if (attribute instanceof PalioInternalModel) {
            model = (PalioInternalModel<OmeaObjectId>) attribute;
        }

        if (expansionContext != null) {
            if ("$*".equals(expansionContext.getCustomTextContext())) {
                opportunities.addAll(palioObjectExpander.expand(session, textComponent, expansionContext, model));
            } else if ("$@".equals(expansionContext.getCustomTextContext())) {
                opportunities.addAll(palioLocalVariableWithoutPrefixExpander.expand(session, textComponent, expansionContext, model));
            } else if ("$@PalioLocalVariablePrefix".equals(expansionContext.getExpandedObjectStyle())) {
                opportunities.addAll(palioLocalVariableWithPrefixExpander.expand(session, textComponent, expansionContext, model));
            } else if ("PalioGlobalVariable".equals(expansionContext.getExpandedObjectStyle())) {
                opportunities.addAll(palioGlobalVariableWithPrefixExpander.expand(session, textComponent, expansionContext, model));
                opportunities.addAll(palioModuleExpander.expand(session, textComponent, expansionContext, model));
                opportunities.addAll(palioMethodsFromDefaultModulesExpander.expand(session, textComponent, expansionContext, model));
            } else if ("PalioMethod".equals(expansionContext.getExpandedObjectStyle())
                    || !expansionContext.getExpandedText().isEmpty() && !expansionContext.getExpandedText().endsWith(".")) {
                opportunities.addAll(palioMethodOnModuleExpander.expand(session, textComponent, expansionContext, model));
            } else if (expansionContext.getExpandedText().isEmpty()
                    || expansionContext.getExpandedText().endsWith(".")) {
                if (!expansionContext.getExpandedText().isEmpty()) {
                    opportunities.addAll(palioModuleExpander.expand(session, textComponent, expansionContext, model));
                }
            }
        } else {
            opportunities.addAll(palioModuleExpander.expand(session, textComponent, expansionContext, model));
        }
        return opportunities;
    }

}
