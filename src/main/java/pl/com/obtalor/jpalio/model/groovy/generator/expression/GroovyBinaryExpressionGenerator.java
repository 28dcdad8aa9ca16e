/*
 * Converts a Groovy binary expression into a model node with its span, the converted left and
 * right operands, the operator text, the resolved type and the annotations. Operands go through
 * GroovyExpressionGenerator.getElement, so a chain such as a + b * c becomes a tree whose shape
 * follows the grouping the Groovy parser chose.
 */
package pl.com.obtalor.jpalio.model.groovy.generator.expression;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.expr.BinaryExpression;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyClass;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovyBinaryExpression;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyAnnotationGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyClassGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;

public class GroovyBinaryExpressionGenerator <K> extends GroovyElementGenerator<K> {
	
	public static GroovyModelElement getElement(ASTNode element, LineToOffsetConverter offsetConverter, String objectContent) {
		BinaryExpression expression = (BinaryExpression) element;
		
		int startOffset = offsetConverter.getAbsoluteStartOffset(expression);
		int stopOffset = offsetConverter.getAbsoluteStopOffset(expression);
		
		GroovyBinaryExpression groovyExpression = new GroovyBinaryExpression(startOffset, stopOffset);
		
		// The left operand is converted before the right. Both results are cast to
		// GroovyModelExpression, which throws ClassCastException if another element kind comes
		// back.
		GroovyModelExpression leftExpression = (GroovyModelExpression) GroovyExpressionGenerator.getElement(expression.getLeftExpression(), offsetConverter, objectContent);
		GroovyModelExpression rightExpression = (GroovyModelExpression) GroovyExpressionGenerator.getElement(expression.getRightExpression(), offsetConverter, objectContent);
		GroovyClass classType = (GroovyClass) GroovyClassGenerator.getElement(expression.getType(), offsetConverter, objectContent);
		
		groovyExpression.setLeftExpression(leftExpression);
		groovyExpression.setRightExpression(rightExpression);
		// Only the operator token's text, such as + or ==, is kept, not the token object. One node
		// class therefore serves every operator that Groovy parses as a binary expression.
		groovyExpression.setOperation(expression.getOperation().getText());
		groovyExpression.setTypeClass(classType);
		
		groovyExpression.addAnnotations(GroovyAnnotationGenerator.getGroovyGenericTypes(expression.getAnnotations(), offsetConverter, objectContent));
				
		return groovyExpression;
	}

}
