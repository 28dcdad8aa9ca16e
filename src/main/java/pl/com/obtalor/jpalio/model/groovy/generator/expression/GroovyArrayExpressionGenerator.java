/*
 * Converts a Groovy array creation into a model node holding its span, the converted initializer
 * values, the converted dimension sizes, the element type and the annotations. Initializers and
 * sizes both go through GroovyExpressionGenerator.getElement and are kept in two separate lists on
 * the node.
 */
package pl.com.obtalor.jpalio.model.groovy.generator.expression;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.expr.ArrayExpression;
import org.codehaus.groovy.ast.expr.Expression;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyClass;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovyArrayExpression;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyAnnotationGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyClassGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;

public class GroovyArrayExpressionGenerator <K> extends GroovyElementGenerator<K> {

	public static GroovyModelElement getElement(ASTNode element, LineToOffsetConverter offsetConverter, String objectContent) {
		ArrayExpression expression = (ArrayExpression) element;
		
		int startOffset = offsetConverter.getAbsoluteStartOffset(expression);
		int stopOffset = offsetConverter.getAbsoluteStopOffset(expression);
		
		GroovyArrayExpression groovyExpression = new GroovyArrayExpression(startOffset, stopOffset);
		
		// Initializer values are added in source order; if the list is empty, the loop does
		// nothing.
		for (Expression singleExpression : expression.getExpressions()) {
			GroovyModelElement groovyModelExpression = GroovyExpressionGenerator.getElement(singleExpression, offsetConverter, objectContent);
			groovyExpression.addExpression((GroovyModelExpression) groovyModelExpression);
		}
		
		// getSizeExpression can be null, so it is tested before iterating. Each dimension size,
		// such as the 3 and 4 of new int[3][4], is converted and added in order.
		if (expression.getSizeExpression() != null) {
			for (Expression sizeExpression : expression.getSizeExpression()) {
				GroovyModelElement groovyModelExpression = GroovyExpressionGenerator.getElement(sizeExpression, offsetConverter, objectContent);
				groovyExpression.addSizeExpression((GroovyModelExpression) groovyModelExpression);
			}
		}
		
		// getElementType is used rather than getType, so the stored type is the element type (int
		// for new int[3]) and not the array type.
		GroovyClass classType = (GroovyClass) GroovyClassGenerator.getElement(expression.getElementType(), offsetConverter, objectContent);
		groovyExpression.setElementType(classType);

		groovyExpression.addAnnotations(GroovyAnnotationGenerator.getGroovyGenericTypes(expression.getAnnotations(), offsetConverter, objectContent));

		return groovyExpression;
	}

}
