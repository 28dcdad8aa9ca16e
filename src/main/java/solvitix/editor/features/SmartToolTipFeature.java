/*
 * Builds hover tooltips for a text component holding Palio or Groovy content, returned as one HTML
 * string per mouse event. install attaches a local resolver that maps the mouse point to a
 * document offset. When the content's highlighting level allows, the resolver collects inspection
 * messages and parse errors covering that offset from the semantic analyzer's Palio model and
 * finds the model element there. It then combines that element with the syntax token under the
 * pointer to add one description from the DescriptionResolver: an object, a function, an
 * object-code parameter or a local variable's class.
 */
package solvitix.editor.features;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import solvitix.editor.DocumentSharingContext;
import solvitix.editor.features.semantic.DefaultLanguageProxy;
import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.util.DescriptionResolver;
import solvitix.util.DesignerLogger;
import solvitix.util.Language;

import org.antlr.runtime.RecognitionException;

import palio.application.util.Messages;

import pl.com.obtalor.jpalio.grammar.PalioRecognitionExceptionResolver;
import pl.com.obtalor.jpalio.lang.Type;
import pl.com.obtalor.jpalio.lang.classes.ModelClassRegistryException;
import pl.com.obtalor.jpalio.lang.modules.annotations.ParamMeaning;
import pl.com.obtalor.jpalio.lang.modules.palio.ModuleFunctionInfo;
import pl.com.obtalor.jpalio.model.AbstractModelElement;
import pl.com.obtalor.jpalio.model.engine.InternalModel;
import pl.com.obtalor.jpalio.model.engine.ModelException;
import pl.com.obtalor.jpalio.model.engine.PublicModel;
import pl.com.obtalor.jpalio.model.inspection.AbstractInspection;
import pl.com.obtalor.jpalio.model.inspection.InspectionResult;
import pl.com.obtalor.jpalio.model.inspection.InspectionResultEntry;
import pl.com.obtalor.jpalio.model.palio.PalioInternalModel;
import pl.com.obtalor.jpalio.model.palio.PalioModelElement;
import pl.com.obtalor.jpalio.model.palio.PalioModelExpression;
import pl.com.obtalor.jpalio.model.palio.PalioModelParametrizedExpression;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelClassCast;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelConstant;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelLocalVariable;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelMethod;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelObjectByCode;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelObjectByID;

import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenInfo;
import torn.omea.framework.core.OmeaObjectId;
import torn.util.TextUtils;

public class SmartToolTipFeature implements PalioFeature {
    /**
     * Installs the resolver on the given component; the resolver reads the component's "content"
     * and "typeID" client properties again on every mouse event.
     */
    public static void install(final JTextComponent textComponent, final DescriptionResolver describer, final SemanticAnalyzer semanticAnalyzer,
    		final DocumentSharingContext documentSharingContext) {
        // A local class, so the resolver uses install's final parameters directly; one instance is
        // created per installed component.
        class DefaultResolver implements ToolTipResolver {
        	
            /**
             * Matches line feeds in message text; each is replaced by "<br/>" so multi-line
             * messages keep their breaks inside the HTML tooltip.
             */
            private final Pattern NEW_LINE = Pattern.compile("\n");
        	
            /**
             * Returns null when nothing was found, so no tooltip shows. Otherwise returns "<html>"
             * followed by inspection messages, then parse errors, then at most one description
             * chosen from the element or token.
             */
            public String getToolTipText(MouseEvent e) {
                JTextComponent textComponent = (JTextComponent) e.getSource();
                if (featureCanBeInvokedOnObjectType(textComponent)) {
                    TextUtils.countChars("", '.');
                    OmeaObjectId id = (OmeaObjectId) textComponent.getClientProperty("content");
                    int pos = getDocumentPosition(e, textComponent);
                    StringBuilder builder = new StringBuilder();
                    // viewToModel returns -1 when no document position maps to the point, and then
                    // no tooltip is shown.
                    if (pos < 0)
                        return null;
                    builder.append("<html>");
                    PalioModelElement modelElement = null;
                    // The model, its errors and inspections are consulted only when highlighting
                    // for this content is at the SEMANTIC level or above, and only for a Palio
                    // model: a Groovy object's model has no Palio elements.
                    if (documentSharingContext.getHighlightingLevel(id).isHigherOrEqual(DocumentSharingContext.Level.SEMANTIC)) {
                        InternalModel<OmeaObjectId> internalModel = semanticAnalyzer.getDefaultModelGenerationEngine().getInternalModel(id);
                        if (internalModel instanceof PalioInternalModel) {
                        	PalioInternalModel<OmeaObjectId> model = (PalioInternalModel<OmeaObjectId>) internalModel;
                        	readFromInspections(model, pos, builder, id);
                        	// Each parse error is turned from its one-based line and zero-based
                        	// column into a character offset, and is shown when the hovered offset
                        	// falls inside the error token's span.
                        	for (ModelException modelException : model.getErrorList()) {
                        		RecognitionException exp = modelException.getPalioException();
                        		String text = textComponent.getText();
                        		int offset = resolveOffset(text, exp.line, exp.charPositionInLine + 1);
                        		// The span is the error token's text length, or 1 when the
                        		// exception has no token text; an error at offset 10 with token
                        		// "foo" covers offsets 10 to 12.
                        		if (offset <= pos && offset + ((exp.token != null && exp.token.getText() != null)?(exp.token.getText().length()):1) > pos) {
                        		    builder.append(NEW_LINE.matcher(
                        		    		PalioRecognitionExceptionResolver.getExceptionMessage(exp)).replaceAll("<br/>")).append("<br/>");
                        		}
                        	}
                        	// Set only on the semantic path; when it stays null the branches below
                        	// rely on the token style alone.
                        	modelElement = PalioModelElement.getMatchingElement(pos, model);
                        }
                    }
                    
                    // Null when the pointer is off the text line or the document has no tokenizer;
                    // messages already collected still show.
                    TokenInfo tokenHit = getTokenInfo(e, textComponent);
                    if (tokenHit != null) {
                    	String elementText;
                    	try {
                    		// The element's name text is cut from the document by its name
                    		// offsets; the branches below pass it to the describer as an object
                    		// code, an object ID or a parameter value.
                    		elementText = (modelElement != null)?
                    		    (textComponent.getDocument().getText(modelElement.getNameStartOffset(),
                    		    	modelElement.getNameEndOffset() - modelElement.getNameStartOffset())):
                    		    	null;
                    	} catch (BadLocationException ble) {
                    		DesignerLogger.feedbackNotify("Should not happen", ble);
                    		return null;
                    	}
                        String tokenStyle = tokenHit.getTokenStyle();
                    	// Model element kinds are tested before the matching token style, so a
                    	// resolved element wins over the raw token, and only the first matching
                    	// branch adds a description.
                    	if (modelElement instanceof PalioModelObjectByCode) {
                    		describeObject(builder, elementText);
                    	} else if ("PalioObjectCode".equals(tokenStyle)) {
                    		// The token text starts with the two-character prefix "$*" before the code.
                    		describeObject(builder, tokenHit.getTokenText().substring(2));
                    	} else if (modelElement instanceof PalioModelObjectByID) {
                    		try {
                    		    // The name text must parse as a decimal long; anything else
                    		    // produces the "objects.does-not-exist" text instead of an
                    		    // exception.
                    		    builder.append(describer.describe("object", new Long(elementText), null));
                    		} catch (NumberFormatException nfe) {
                    			builder.append(Language.getText("objects.does-not-exist"));
                    		}
                    	} else if ("PalioObjectID".equals(tokenStyle)) {
                    		try {
                    		    // The ID is the token text after its two-character prefix, parsed
                    		    // the same way as in the model-element case.
                    		    builder.append(describer.describe("object", new Long(tokenHit.getTokenText().substring(2)), null));
                    		} catch (NumberFormatException nfe) {
                    			builder.append(Language.getText("objects.does-not-exist"));
                    		}
                    	} else if (modelElement instanceof PalioModelMethod) {
                    		String functionName = ((PalioModelMethod)modelElement).getInternalName();
                            // This path hands the call's parameters to the describer; the token
                            // path below passes null.
                            builder.append(describer.describe("function", functionName, ((PalioModelParametrizedExpression)modelElement).getParameters()));
                    	} else if ("PalioMethod".equals(tokenStyle)) {
                    		// The function name is the token text without its first character.
                    		String functionName = tokenHit.getTokenText().substring(1);
                            builder.append(describer.describe("function", functionName, null));
                    	} else if (modelElement instanceof PalioModelConstant) {
                    		// A constant wrapped in a class cast is replaced by the cast, so the
                    		// index lookup below searches the method's parameters for the cast.
                    		if (modelElement.getParent() instanceof PalioModelClassCast)
                    			modelElement = (PalioModelElement)modelElement.getParent();
                    		// An object description is added only when the grandparent is a method
                    		// with module function info and the parameter at this element's index
                    		// is declared OBJECT_CODE.
                    		if (modelElement.getParent() != null && modelElement.getParent().getParent() instanceof PalioModelMethod) {
                    			PalioModelMethod method = (PalioModelMethod)modelElement.getParent().getParent();
                    			ModuleFunctionInfo moduleFunctionInfo = method.getModuleFunctionInfo();
                    			if (moduleFunctionInfo != null) {
                                    ParamMeaning paramMeaning = moduleFunctionInfo.getParamMeaning(method.getParameters().indexOf(modelElement));
                    			    if (paramMeaning == ParamMeaning.OBJECT_CODE)
                    				    describeObject(builder, elementText);
                    			}
                    		}
                    	} else if (modelElement instanceof PalioModelLocalVariable) {
                    		try {
                    		    // A local variable shows the class name of its result; a class
                    		    // registry failure opens an error dialog and the tooltip gets no
                    		    // description.
                    		    builder.append(((PalioModelExpression)modelElement).getResultClass().getClassName());
                    		} catch (ModelClassRegistryException e1) {
                    			Messages.showErrorMessage(e1);
                    		}
                    	}
                    }
                    // "<html>" is exactly 6 characters, so a length above 6 means something was
                    // appended; otherwise null suppresses an empty tooltip.
                    return (builder.length() > 6)?(builder.append("</html>").toString()):null;
                }
                return null;
            }

        	/**
        	 * Appends the describer's name for an object code, skipping null and a result equal to
        	 * the code itself, so a describer that just echoes the code adds nothing.
        	 */
        	private void describeObject(StringBuilder builder, String elementText) {
        		String name = describer.describe("object-code", elementText, null);
        		if (name != null && !name.equals(elementText))
        		    builder.append(name);
        	}

            private int resolveOffset(String text, int line, int column) {
                int position = -1;
                while (--line > 0) {
                    // A "\r\n" pair is tried first and position lands on its '\n', so the column
                    // is counted from the same place as after a bare line feed.
                    int temp = text.indexOf("\r\n", position + 1);
                    if (temp == -1) {
                    	position = text.indexOf('\n', position + 1);
                    }
                    else {
                    	position = temp + 1;
                    }
                    if (position == -1) {
                        return -1;
                    }
                }
                position += column;
                return Math.min(position, text.length());
            }

            /**
             * Appends the message of every inspection entry whose element span, start inclusive
             * and end exclusive, contains pos.
             */
            private void readFromInspections(PalioInternalModel<OmeaObjectId> model, int pos, StringBuilder builder, OmeaObjectId id) {
                for (Map.Entry<AbstractInspection<OmeaObjectId, InternalModel<OmeaObjectId>, PublicModel<OmeaObjectId>>, InspectionResult> insResult : model.getInspectionResultsEntrySet()) {
                    // Results under a non-null inspection key are shown only at the INSPECTIONS
                    // level or above; a result under a null key is read at any level that reaches
                    // this method.
                    if (insResult.getKey() != null && !documentSharingContext.getHighlightingLevel(id).isHigherOrEqual(DocumentSharingContext.Level.INSPECTIONS)) {
                        continue;
                    }
                    for (Map.Entry<AbstractModelElement, InspectionResultEntry> insEntry : insResult.getValue().getInspections()) {
                        if (insEntry.getKey().getElementStart() <= pos && insEntry.getKey().getElementEnd() > pos) {
                            builder.append(NEW_LINE.matcher(insEntry.getValue().getMessage(DefaultLanguageProxy.getInstance())).replaceAll("<br/>")).append("<br/>");
                        }
                    }
                }
            }

            private int getDocumentPosition(MouseEvent e, JTextComponent textComponent) {
                Point p = e.getPoint();
                return textComponent.viewToModel(p);
            }

            TokenInfo getTokenInfo(MouseEvent e, JTextComponent textComponent) {
                SyntaxDocument document = (SyntaxDocument) textComponent.getDocument();
                if (document.getTokenizer() == null)
                    return null;
                try {
                    Point p = e.getPoint();
                    int pos = textComponent.viewToModel(p);
                    if (pos == -1)
                        return null;
                    Rectangle rect = textComponent.modelToView(pos);
                    // viewToModel also maps points below or beside the text to the closest offset;
                    // requiring the pointer to lie within that character's line box means hovering
                    // over empty space yields no token.
                    if (p.y < rect.y || p.y >= rect.y + rect.height)
                        return null;
                    return document.getTokenInfoForPosition(pos);
                }
                catch (BadLocationException ignored) {
                    return null;
                }
            }

        }
        // setToolTipText("") registers the component with Swing's ToolTipManager so tooltip text
        // is requested on hover; the resolver is kept under the "tool-tip-resolver" client
        // property.
        textComponent.putClientProperty("tool-tip-resolver", new DefaultResolver());
        textComponent.setToolTipText("");
    }

	/**
	 * True only when the "typeID" client property equals the JPALIO_CLASSIC, JPALIO_STATIC or
	 * GROOVY type ID; any other type gets no tooltip.
	 */
	private static boolean featureCanBeInvokedOnObjectType(
			JTextComponent textComponent) {
		Long type = (Long) textComponent.getClientProperty("typeID");
		if(type.equals(Type.JPALIO_CLASSIC.getId()) || type.equals(Type.JPALIO_STATIC.getId()))
			return true;
		else if(type.equals(Type.GROOVY.getId()))
			return true;
		return false;
	}
}
