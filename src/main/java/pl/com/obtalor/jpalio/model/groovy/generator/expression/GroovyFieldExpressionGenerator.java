package pl.com.obtalor.jpalio.model.groovy.generator.expression;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.expr.FieldExpression;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovyFieldExpression;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;

/**
 * Builds a GroovyFieldExpression that has offsets only; the field itself and any annotations are
 * not carried over.
 */
public class GroovyFieldExpressionGenerator<K> extends GroovyElementGenerator<K> {

	/**
	 * Generates GroovyFieldExpression from abstract syntax tree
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
		System.err.println("FieldExpression not implemented yet!");
		// The whole objectContent is written to stderr every time this method runs, which can be
		// large.
		System.err.println("Send code to Jan Kowalski, groovy model must be upgraded:\n" + objectContent);
		FieldExpression expression = (FieldExpression) element;
		int startOffset = offsetConverter.getAbsoluteStartOffset(expression);
		int stopOffset = offsetConverter.getAbsoluteStopOffset(expression);
		// The model node holds only the source range, so anything that reads the field details
		// gets nothing.
		return new GroovyFieldExpression(startOffset, stopOffset);
	}
}
