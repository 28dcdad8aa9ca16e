/*
 * Turns a Groovy annotation constant expression into a model leaf that stores its absolute source
 * span and the source text cut from that span; no child nodes are converted.
 */
package pl.com.obtalor.jpalio.model.groovy.generator.expression;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.expr.AnnotationConstantExpression;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovyAnnotationConstantExpression;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;

public class GroovyAnnotationConstantExpressionGenerator <K> extends GroovyElementGenerator<K> {

	public static GroovyModelElement getElement(ASTNode element, LineToOffsetConverter offsetConverter, String objectContent) {
		//TODO this expression is not implemented or may not work properly!!!!
		
		System.err.println("AnnotationConstantExpression not implemented yet!");
		System.err.println("Send code to Jan Nowak, groovy model must be upgraded:\n"+objectContent);
		
		AnnotationConstantExpression expression = (AnnotationConstantExpression) element;
		
		int startOffset = offsetConverter.getAbsoluteStartOffset(expression);
		int stopOffset = offsetConverter.getAbsoluteStopOffset(expression);
		
		// The substring takes the start as inclusive and the stop as exclusive, so offsets 12 and
		// 20 yield characters 12 through 19. A stop below the start or past the content length
		// throws StringIndexOutOfBoundsException.
		return new GroovyAnnotationConstantExpression(startOffset, stopOffset, objectContent.substring(startOffset, stopOffset));
	}

}
