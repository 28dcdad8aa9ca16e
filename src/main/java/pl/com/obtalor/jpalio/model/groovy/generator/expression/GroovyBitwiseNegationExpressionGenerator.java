/*
 * Converts a Groovy bitwise negation, the ~x form, into a model node holding its span, its single
 * converted operand and any annotations.
 */
package pl.com.obtalor.jpalio.model.groovy.generator.expression;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.expr.BitwiseNegationExpression;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovyBitwiseNegationExpression;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyAnnotationGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;

public class GroovyBitwiseNegationExpressionGenerator <K> extends GroovyElementGenerator<K> {
	
	public static GroovyModelElement getElement(ASTNode element, LineToOffsetConverter offsetConverter, String objectContent) {
		BitwiseNegationExpression expression = (BitwiseNegationExpression) element;
		
		int startOffset = offsetConverter.getAbsoluteStartOffset(expression);
		int stopOffset = offsetConverter.getAbsoluteStopOffset(expression);
		
		GroovyBitwiseNegationExpression groovyExpression = new GroovyBitwiseNegationExpression(startOffset, stopOffset);
		
		// The operand goes through GroovyExpressionGenerator.getElement, so ~(a | b) yields this
		// node wrapping a binary expression node.
		GroovyModelExpression bitwiseNegationExpression = (GroovyModelExpression) GroovyExpressionGenerator.getElement(expression.getExpression(), offsetConverter, objectContent);
		
		groovyExpression.setExpression(bitwiseNegationExpression);
		// Annotations are converted with the same offset converter and source text, so their spans
		// are measured in the same absolute coordinates as this node.
		groovyExpression.addAnnotations(GroovyAnnotationGenerator.getGroovyGenericTypes(expression.getAnnotations(), offsetConverter, objectContent));
		
		return groovyExpression;
	}

}
