/*
 * Installs a per-component tooltip resolver for a syntax-highlighted editor; the resolver builds
 * an HTML tooltip for the character under the mouse. The mouse point is mapped to a document
 * offset. When the content's highlighting level is at least SEMANTIC, the internal model for the
 * component's "content" id supplies the inspection messages and parse errors that cover that
 * offset, plus the model element whose name covers it. That element, or else the style of the
 * token under the mouse, selects a description of an object code, an object ID or a method. No
 * tooltip is shown when nothing besides the HTML prefix was appended.
 */
package solvitix.editor.features;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import solvitix.editor.DocumentSharingContext;
import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.model.AbstractModelElement;
import solvitix.model.inspection.InspectionResult;
import solvitix.model.inspection.InspectionResultEntry;
import solvitix.model.palio.PalioInternalModel;
import solvitix.model.palio.PalioModelElement;
import solvitix.model.palio.element.PalioModelMethod;
import solvitix.model.palio.element.PalioModelObjectByCode;
import solvitix.model.palio.element.PalioModelObjectByID;
import solvitix.model.palio.inspection.PalioInspection;
import solvitix.util.DescriptionResolver;
import solvitix.util.DesignerLogger;
import solvitix.util.Language;

import org.antlr.runtime.RecognitionException;

import pl.com.obtalor.jpalio.grammar.PalioRecognitionExceptionResolver;

import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenInfo;
import torn.omea.framework.core.OmeaObjectId;

public class SmartToolTipFeature {

    public static void install(final JTextComponent textComponent, final DescriptionResolver describer, final SemanticAnalyzer semanticAnalyzer, final DocumentSharingContext documentSharingContext) {
        class DefaultResolver implements ToolTipResolver {
            public String getToolTipText(final MouseEvent e) {
                JTextComponent textComponent = (JTextComponent)e.getSource();

                // Id of the edited content, used to look up both the highlighting level and the
                // internal model.
                final OmeaObjectId id = (OmeaObjectId) textComponent.getClientProperty("content");

                final int pos = getDocumentPosition(e, textComponent);

                StringBuilder builder = new StringBuilder();
                // viewToModel returns -1 when the point maps to no position, and then there is no
                // tooltip.
                if (pos < 0)
                    return null;


                // The "<html>" prefix is six characters long; the final length test relies on this
                // to tell whether anything else was appended.
                builder.append("<html>");
                PalioModelElement modelElement = null;

                // Inspections, parse errors and element lookup only run at SEMANTIC level or
                // above; below it only the token style picks the description.
                if (documentSharingContext.getHighlightingLevel(id).isHigherOrEqual(DocumentSharingContext.Level.SEMANTIC)) {
                    PalioInternalModel model = semanticAnalyzer.getPalioModelGenerationEngine().getInternalModel(id);
                    if (model != null) {
                        readFromInspections(model, pos, builder, id);

                        for (RecognitionException exp : model.getErrorList()) {
                            String text = textComponent.getText();
                            // charPositionInLine counts from 0, while resolveOffset takes a column
                            // that counts from 1.
                            int offset = resolveOffset(text, exp.line, exp.charPositionInLine + 1);
                            if (offset <= pos && offset + (exp.token != null && exp.token.getText() != null ? exp.token.getText().length() : 1) > pos) {
                                builder.append(PalioRecognitionExceptionResolver.getExceptionMessage(exp).replaceAll("\n","<br/>")).append("<br/>");
                            }
                        }

                        // Null when no element's name range covers pos; the token style alone then
                        // decides the description.
                        modelElement = getMatchingElement(pos, model);
                    }
                }

                TokenInfo info = getTokenInfo(e, textComponent);
                if (info != null) {
                    String tokenText = info.getTokenText();
                    String elementText;
                    try {
                        // Text of the matched element as it stands in the document; null when no
                        // element matched.
                        elementText = modelElement != null ? textComponent.getDocument().getText(modelElement.getElementStart() , modelElement.getElementLength()) : null;
                    }
                    catch (BadLocationException e1) {
                        // An element range outside the document is logged and the whole tooltip is
                        // dropped.
                        DesignerLogger.feedbackNotify("Should not happen",e1);
                        return null;
                    }
                    String style = info.getTokenStyle();

                    // Each model-element check comes before the token-style check of the same
                    // kind, so a semantic match decides the description even when the token's
                    // style says otherwise.
                    if (modelElement instanceof PalioModelObjectByCode) {
                        String name = describer.describe("object-code", elementText);
                        if (name != null) {
                            // The first two characters are dropped from both the description and
                            // the element text; the description is appended only when the rest
                            // differs from the text, so a description that merely repeats the code
                            // adds nothing.
                            if (name.length() >= 2) name = name.substring(2);
                            if (!name.equals(elementText.substring(2))) builder.append(name);
                        }
                    }
                    else if ("PalioObjectCode".equals(style)) {
                        String name = describer.describe("object-code", tokenText);
                        if (name != null) {
                            if (name.length() >= 2) name = name.substring(2);
                            if (!name.equals(tokenText.substring(2))) builder.append(name);
                        }
                    }
                    else if (modelElement instanceof PalioModelObjectByID) {
                        try {
                            // The characters after the two-character prefix become the id; text
                            // that is not a valid long is reported as a nonexistent object.
                            builder.append(describer.describe("object", new Long(elementText.substring(2))));
                        } catch (NumberFormatException ex) {
                            builder.append(Language.getText("objects.does-not-exist"));
                        }
                    }
                    else if ("PalioObjectID".equals(style)) {
                        try {
                            builder.append(describer.describe("object", new Long(tokenText.substring(2))));
                        } catch (NumberFormatException ex) {
                            builder.append(Language.getText("objects.does-not-exist"));
                        }
                    }
                    else if (modelElement instanceof PalioModelMethod) {
                        // For a model method the element's name is looked up; for a token-style
                        // match the token's first character is dropped instead.
                        String functionName = modelElement.getName();
                        builder.append(describer.describe("function", functionName));
                    }
                    else if ("PalioMethod".equals(style)) {
                        String functionName = tokenText.substring(1);
                        builder.append(describer.describe("function", functionName));
                    }
                }

                // A length above six means more than the "<html>" prefix was appended; otherwise
                // null suppresses the tooltip.
                return builder.length() > 6 ? builder.append("</html>").toString() : null;
            }

            /**
             * Descends the model tree toward location, treating both range ends as inclusive. The
             * first child whose element range holds location is chosen. If location also lies in
             * that child's name range, the child is returned; otherwise the search goes on only
             * inside that child. Later siblings are never tried, and null comes back when no name
             * range on that path covers location.
             */
            private PalioModelElement getMatchingElement(final int location, final PalioModelElement element) {
                for (PalioModelElement child : element.getChildren()) {
                    if (child.getElementStart() <= location && child.getElementEnd() >= location) {
                        if (child.getNameStartOffset() <= location && child.getNameEndOffset() >= location) {
                            return child;
                        }
                        return getMatchingElement(location, child);
                    }
                }
                return null;
            }

            /**
             * Converts a 1-based line and column to an offset; the column of a line after a
             * "\r\n" break counts from its '\n'. A missing line yields -1, and the result is
             * capped at the text length.
             */
            private int resolveOffset(final String text, int line, final int column) {
                int position = -1;

                while (line > 1) {
                    // Any "\r\n" still ahead of position is preferred over a lone '\n' found
                    // earlier.
                    int temp = text.indexOf("\r\n", position + 1);

                    if (temp == -1)
                        position = text.indexOf('\n', position + 1);
                    else {
                        position = temp + 1;
                    }

                    if (position == -1)
                        return -1;

                    line--;
                }

                position += column;

                return Math.min(position, text.length());
            }


            /**
             * Appends, each followed by <br/>, the message of every inspection entry whose element
             * range holds pos, with the start inclusive and the end exclusive. Results under a
             * null inspection key are always included; keyed results also need the INSPECTIONS
             * level.
             */
            private void readFromInspections(final PalioInternalModel model, final int pos, final StringBuilder builder, final OmeaObjectId id) {
                for (Map.Entry<PalioInspection, InspectionResult> insResult : model.getInspectionResultsEntrySet()) {

                    if (insResult.getKey() != null) {
                        if (!documentSharingContext.getHighlightingLevel(id).isHigherOrEqual(DocumentSharingContext.Level.INSPECTIONS))
                            continue;
                    }

                    for (Map.Entry<AbstractModelElement, InspectionResultEntry> insEntry : insResult.getValue().getInspections()) {
                        if (insEntry.getKey().getElementStart() <= pos && insEntry.getKey().getElementEnd() > pos) {
                            builder.append(insEntry.getValue().getMessage().replaceAll("\n","<br/>")).append("<br/>");
                        }
                    }
                }
            }

            private int getDocumentPosition(MouseEvent e, JTextComponent textComponent) {
                Point p = e.getPoint();
                return textComponent.viewToModel(p);
            }

            /**
             * Returns null when the document has no tokenizer, when the point has no position, or
             * when the point lies above or below the text line of that position. The last case
             * covers blank space below the last line, which viewToModel maps to the nearest
             * offset.
             */
            TokenInfo getTokenInfo(MouseEvent mev, JTextComponent textComponent) {
                SyntaxDocument sdoc = (SyntaxDocument) textComponent.getDocument();
                if (sdoc.getTokenizer() == null)
                    return null;

                try {
                    Point p = mev.getPoint();
                    int pos = textComponent.viewToModel(p);
                    if (pos == -1)
                        return null;
                    Rectangle rect = textComponent.modelToView(pos);
                    if (p.y < rect.y || p.y >= rect.y + rect.height)
                        return null;
                    return sdoc.getTokenInfoForPosition(pos);
                }
                catch (BadLocationException ex) {
                    return null;
                }
            }
        }

        // The resolver takes effect only through the "tool-tip-resolver" client property.
        textComponent.putClientProperty("tool-tip-resolver", new DefaultResolver());
        // Any non-null tooltip text, even an empty one, registers the component with Swing's
        // ToolTipManager, so hovering leads to tooltip requests at all.
        textComponent.setToolTipText("");
    }
}
