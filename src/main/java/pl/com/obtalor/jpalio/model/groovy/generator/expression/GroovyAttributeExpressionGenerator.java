package pl.com.obtalor.jpalio.model.groovy.generator.expression;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.expr.AttributeExpression;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovyAttributeExpression;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;

/**
 * Maps a Groovy attribute expression onto the attribute expression model, a leaf. Only the source
 * span is recorded.
 */
public class GroovyAttributeExpressionGenerator <K> extends GroovyElementGenerator<K> {
	
	public static GroovyModelElement getElement(ASTNode element, LineToOffsetConverter offsetConverter, String objectContent) {
		//TODO this expression is not implemented or may not work properly!!!!

		System.err.println("AttributeExpression not implemented yet!");
		System.err.println("Send code to Jan Nowak, groovy model must be upgraded:\n"+objectContent);
		AttributeExpression expression = (AttributeExpression) element;
		
		// Only the start and stop offsets of the node are carried into the model element.
		int startOffset = offsetConverter.getAbsoluteStartOffset(expression);
		int stopOffset = offsetConverter.getAbsoluteStopOffset(expression);

		
		return new GroovyAttributeExpression(startOffset, stopOffset);
	}

}
