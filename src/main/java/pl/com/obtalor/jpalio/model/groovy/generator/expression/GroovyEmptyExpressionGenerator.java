package pl.com.obtalor.jpalio.model.groovy.generator.expression;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.expr.EmptyExpression;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovyEmptyExpression;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyAnnotationGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;

/**
 * Converts a Groovy EmptyExpression into a model node that has only offsets and annotations.
 */
public class GroovyEmptyExpressionGenerator<K> extends GroovyElementGenerator<K> {

	/**
	 * Generates GroovyEmptyExpression from abstract syntax tree
	 * 
	 * @param element
	 *            - Groovy abstract syntax tree
	 * @param offsetConverter
	 *            - line to offset converter
	 * @param objectContent
	 *            - content of Groovy abstract tree
	 * @return generated Groovy model element
	 */
	public static GroovyModelElement getElement(final ASTNode element, final LineToOffsetConverter offsetConverter, final String objectContent) {
		// The caller has to pass an EmptyExpression; any other node fails here with a
		// ClassCastException.
		EmptyExpression expression = (EmptyExpression) element;
		int startOffset = offsetConverter.getAbsoluteStartOffset(expression);
		int stopOffset = offsetConverter.getAbsoluteStopOffset(expression);
		// The node carries no children, so the source range is the only position information it
		// holds.
		GroovyModelExpression groovyExpression = new GroovyEmptyExpression(startOffset, stopOffset);
		
		// Sets list of GroovyGenericType elements from annotations 
		groovyExpression.addAnnotations(GroovyAnnotationGenerator.getGroovyGenericTypes(expression.getAnnotations(), offsetConverter, objectContent));
		
		return groovyExpression;
	}
}
