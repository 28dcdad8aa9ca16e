package solvitix.editor.features.completion.groovy;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import solvitix.editor.features.completion.AbstractExpansionManager;
import solvitix.editor.features.completion.ExpansionContext;
import solvitix.editor.features.completion.ExpansionOpportunity;
import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.project.Session;

import pl.com.obtalor.jpalio.model.groovy.GroovyInternalModel;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;

import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenInfo;
import torn.omea.framework.core.OmeaObjectId;

/**
 * Manager for expanding (completing) of Groovy code.
 * This manager expands elements not only for given single token, but also for the token before a dot in some situations.
 * Following context information are taken into consideration:
 * 1. Expanded text (default is empty String)
 * 2. Style of replacement string
 * 3. Index (position) in source code at the end of replaced string (not including !!!)
 * 4. Index (position) in source code at the beginning of replaced string (including)
 * 5. Length of string to be changed in the editor
 * 6. Text before the dot and text with the dot, when a method is expanded on a prefix
 *
 */
public class GroovyExpansionManager extends AbstractExpansionManager{
	
	/**
	 *  Expander for returning matching keywords
	 */
	private final GroovyKeywordExpander groovyKeywordExpander;
	/**
	 *  Expander for returning matching primitives
	 */
	private final GroovyPrimitivesExpander groovyPrimitivesExpander;
	/**
	 *  Expander for returning matching variables
	 */
	private final GroovyLocalVariableExpander groovyLocalVariableExpander;
	
	/**
	 *  Expander for returning modules
	 */
	private final GroovyModulesExpander groovyModulesExpander;
	/**
	 *  Expander for returning modules methods
	 */
	private final GroovyModulesMethodsExpander groovyModulesMethodsExpander;
	
	/**
	 *  Expander for returning matching imports
	 */
	private final GroovyImportExpander groovyImportExpander;
	
	/**
	 *  Code Editor's session context
	 */
	public final Session context;
	/**
	 *  Code Editor's source code object for parsing
	 */
	public final SemanticAnalyzer semanticAnalyzer;
	/**
	 *  Code Editor's embedded textComponent
	 */
	public final JTextComponent textComponent;
	
	public static final String METHOD_ON_PREFIX_CONTEXT = "METHOD_ON_PREFIX_CONTEXT";
	
	public GroovyExpansionManager(final Session context, final SemanticAnalyzer semanticAnalyzer, final JTextComponent textComponent) {
		this.context = context;
		this.semanticAnalyzer = semanticAnalyzer;
		this.textComponent = textComponent;
		
		groovyKeywordExpander = new GroovyKeywordExpander();
		groovyPrimitivesExpander = new GroovyPrimitivesExpander();
		groovyLocalVariableExpander = new GroovyLocalVariableExpander();
		
		groovyModulesExpander = new GroovyModulesExpander();
		groovyModulesMethodsExpander = new GroovyModulesMethodsExpander();
		
		groovyImportExpander = new GroovyImportExpander();
	}
	
	/**
	 * Builds the completion context from the token just before the caret, with a separate path for
	 * a caret placed right after a dot.
	 */
	@Override
	protected ExpansionContext getExpansionContext(Document document, int location) {
		
		ExpansionContext expansionContext = new ExpansionContext();
		
		TokenInfo tokenHit;
		SyntaxDocument syntaxDocument = (SyntaxDocument) document;
		// Reads position location - 1 so the token ending at the caret is found; this assumes the
		// document is a SyntaxDocument and the token lookup returns non-null.
		tokenHit = syntaxDocument.getTokenInfoForPosition(location - 1);
		
		expansionContext.setExpandedObjectStyle(tokenHit.getTokenStyle()); 
		expansionContext.setCurrentCarretPosition(location);
		
		String tokenText = tokenHit.getTokenText().trim();
		
		if (tokenText != null && !tokenText.isEmpty()) {
			if (!tokenText.equals(".")) {
				expansionContext.setExpandedText(tokenText);
				expansionContext.setExpansionLength(tokenText.length());
				expansionContext.setReplacementStartPosition(tokenHit.getTokenStartOffset());
				
				/* **************** FIRST PART - WITHOUT DOT ALREADY USED *****************************/
				
				TokenInfo probableDotToken = syntaxDocument.getTokenInfoForPosition(tokenHit.getTokenStartOffset() - 1);
				
				// For text such as "mod.fu" the token before the dot is saved as the prefix, so
				// module methods can be filtered by "fu".
				if (probableDotToken != null && probableDotToken.getTokenText() != null && probableDotToken.getTokenText().equals(".")) {
					TokenInfo longPrefixTokenBeforeDot = syntaxDocument.getTokenInfoForPosition(probableDotToken.getTokenStartOffset() - 1);
					if (longPrefixTokenBeforeDot != null && longPrefixTokenBeforeDot.getTokenText() != null) {
						String longPrefixTokenBeforeDotText = longPrefixTokenBeforeDot.getTokenText().trim();
						
						expansionContext.setExpandedText(tokenText);
						expansionContext.setExpandedTextBeforeDots(longPrefixTokenBeforeDotText);
						expansionContext.setExpandedTextWithSymbols(tokenText);
						expansionContext.setExpansionLength(tokenText.length());
						expansionContext.setExpandedObjectStyle(tokenHit.getTokenStyle());
						expansionContext.setReplacementStartPosition(tokenHit.getTokenStartOffset());
						expansionContext.setCustomTextContext(METHOD_ON_PREFIX_CONTEXT);
					}
					
				}
			}
			else{
				
				/* **************** SECOND PART - WITH DOT ALREADY USED *****************************/
				
				tokenHit = syntaxDocument.getTokenInfoForPosition(location - 2);
				tokenText = tokenHit.getTokenText().trim();
				
				expansionContext.setExpandedText(tokenText);
				expansionContext.setExpandedTextWithSymbols(tokenText + '.');
				expansionContext.setExpansionLength(tokenText.length() + ".".length());
				expansionContext.setExpandedObjectStyle(tokenHit.getTokenStyle());
				expansionContext.setReplacementStartPosition(tokenHit.getTokenStartOffset());
				expansionContext.setCustomTextContext(METHOD_ON_PREFIX_CONTEXT);
			}
		}
		
		// The model element under the replacement start is attached only when the editor content
		// has an id and a generated model.
		OmeaObjectId id = (OmeaObjectId) textComponent.getClientProperty("content");
		GroovyModelElement element = null;
		if (id != null) {
			GroovyInternalModel<OmeaObjectId> model = (GroovyInternalModel)semanticAnalyzer.getDefaultModelGenerationEngine().getInternalModel(id);
			if (model != null) {
				element = GroovyElementMatcher.getMatchingElement(expansionContext.getReplacementStartPosition(),model);
			}
		}
		
		if(element != null){
			expansionContext.setExpandedObject(element);
		}
		
		/******************************* NORMALIZE REPLACEMENT START ******************************************************************/
		if (expansionContext.getReplacementStartPosition() < 0) {
			expansionContext.setReplacementStartPosition(expansionContext.getCurrentCarretPosition());
		}
		
		// With no text to expand, nothing before the caret is replaced.
		if (expansionContext.getExpandedText().isEmpty()
				&& expansionContext.getReplacementStartPosition() != expansionContext.getCurrentCarretPosition()) {
			expansionContext.setReplacementStartPosition(expansionContext.getCurrentCarretPosition());
		}
		
		return expansionContext;
	}
	
	@Override
	protected List<ExpansionOpportunity> getPossibleExpansions(JTextComponent textComponent, ExpansionContext expansionContext) {
		final List<ExpansionOpportunity> opportunities = new ArrayList<ExpansionOpportunity>(10);
		OmeaObjectId id = (OmeaObjectId) textComponent.getClientProperty("content");

		GroovyInternalModel<OmeaObjectId> model = null;
		if (id != null) {
			model = (GroovyInternalModel)semanticAnalyzer.getDefaultModelGenerationEngine().getInternalModel(id);
		}
		
		// Text after a dot offers only module methods; module, primitive, keyword and variable
		// suggestions appear only in default-styled code.
		if(expansionContext.getCustomTextContext().equals(METHOD_ON_PREFIX_CONTEXT)){
			opportunities.addAll(groovyModulesMethodsExpander.expand(context, textComponent, expansionContext,model));
		}
		else if (expansionContext.getExpandedObjectStyle() instanceof String && ((String) expansionContext.getExpandedObjectStyle()).equals("GroovyDefault")){
			opportunities.addAll(groovyModulesExpander.expand(context, textComponent, expansionContext, model));
			opportunities.addAll(groovyPrimitivesExpander.expand(context, textComponent, expansionContext, model));
			opportunities.addAll(groovyKeywordExpander.expand(context, textComponent, expansionContext, model));
			opportunities.addAll(groovyLocalVariableExpander.expand(context, textComponent, expansionContext,model));
		}
		
		// Import suggestions are appended in every context.
		opportunities.addAll(groovyImportExpander.expand(context, textComponent, expansionContext, model));
		return opportunities;
		
        
    }

}
