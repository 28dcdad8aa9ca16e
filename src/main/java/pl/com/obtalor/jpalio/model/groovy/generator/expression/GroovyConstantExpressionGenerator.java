/*
 * Converts a Groovy constant into one of two model leaves, a string node or a general constant
 * node, chosen by the constant's type name. Each leaf gets the span, the literal text and the
 * annotations.
 */
package pl.com.obtalor.jpalio.model.groovy.generator.expression;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.expr.ConstantExpression;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovyConstantExpression;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovyGStringExpression;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyAnnotationGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;

public class GroovyConstantExpressionGenerator <K> extends GroovyElementGenerator<K> {
	
	public static GroovyModelElement getElement(ASTNode element, LineToOffsetConverter offsetConverter, String objectContent) {
		ConstantExpression expression = (ConstantExpression) element;
		
		int startOffset = offsetConverter.getAbsoluteStartOffset(expression);
		int stopOffset = offsetConverter.getAbsoluteStopOffset(expression);
		
		GroovyModelExpression groovyExpression;
		
		// Only an exact match on the type name java.lang.String picks the string node. A literal
		// 'abc' gets the string node, while 42 or true, whose type names differ, take the general
		// constant node.
		if (expression.getType().getName().equals("java.lang.String")) {
			groovyExpression = new GroovyGStringExpression(startOffset, stopOffset, expression.getText());
		} else {
			// In both branches the stored text is the constant's getText, not a substring of the
			// source, so it does not depend on the offsets.
			groovyExpression = new GroovyConstantExpression(startOffset, stopOffset, expression.getText());
		}
		
		groovyExpression.addAnnotations(GroovyAnnotationGenerator.getGroovyGenericTypes(expression.getAnnotations(), offsetConverter, objectContent));
		
		return groovyExpression;
	}

}
