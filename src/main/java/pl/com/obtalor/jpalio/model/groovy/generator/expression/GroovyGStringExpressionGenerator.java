package pl.com.obtalor.jpalio.model.groovy.generator.expression;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.expr.GStringExpression;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovyGStringExpression;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;

/**
 * Builds a GroovyGStringExpression from the raw source text in its range rather than from the
 * parsed string parts.
 */
public class GroovyGStringExpressionGenerator<K> extends GroovyElementGenerator<K> {

	/**
	 * Generates GroovyGStringExpression from abstract syntax tree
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
		
		// Need to upgrade groovy model
		System.err.println("GStringExpression not implemented yet!");
		// The whole objectContent is written to stderr every time this method runs, which can be
		// large.
		System.err.println("Send code to Jan Kowalski, groovy model must be upgraded:\n" + objectContent);
		
		GStringExpression expression = (GStringExpression) element;
		int startOffset = offsetConverter.getAbsoluteStartOffset(expression);
		int stopOffset = offsetConverter.getAbsoluteStopOffset(expression);
		// Both offsets must fall within objectContent with start not greater than stop, or
		// substring throws. For example, offsets 10 and 18 take the eight characters from index 10
		// to 17.
		String gStringContent = objectContent.substring(startOffset, stopOffset);
		return new GroovyGStringExpression(startOffset, stopOffset, gStringContent);
	}
}
