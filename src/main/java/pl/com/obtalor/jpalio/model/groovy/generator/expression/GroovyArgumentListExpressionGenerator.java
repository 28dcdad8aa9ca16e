/*
 * Converts a Groovy argument list into a model node that keeps its source span, one converted
 * child per argument, the resolved type and the annotations. Each argument goes back through
 * GroovyExpressionGenerator.getElement, so nested calls, closures and literals are built by their
 * own generators before being attached here.
 */
package pl.com.obtalor.jpalio.model.groovy.generator.expression;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.expr.ArgumentListExpression;
import org.codehaus.groovy.ast.expr.Expression;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyClass;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovyArgumentListExpression;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyAnnotationGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyClassGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;

public class GroovyArgumentListExpressionGenerator <K> extends GroovyElementGenerator<K> {
	
	public static GroovyModelElement getElement(ASTNode element, LineToOffsetConverter offsetConverter, String objectContent) {
		// The cast throws ClassCastException for any other node kind, so the caller must pick this
		// generator by node type.
		ArgumentListExpression expression = (ArgumentListExpression) element;
		
		int startOffset = offsetConverter.getAbsoluteStartOffset(expression);
		int stopOffset = offsetConverter.getAbsoluteStopOffset(expression);
		
		GroovyArgumentListExpression groovyExpression = new GroovyArgumentListExpression(startOffset, stopOffset);
		
		// Arguments are added in the order getExpressions returns them, so positions in the model
		// match the call; an empty list leaves the node with no children.
		for (Expression argumentExpression : expression.getExpressions()) {
			GroovyModelExpression groovyModelExpression = (GroovyModelExpression) GroovyExpressionGenerator.getElement(argumentExpression, offsetConverter, objectContent);
			groovyExpression.addExpression(groovyModelExpression);
		}
		
		// The result of the general class generator is cast to GroovyClass; a different element
		// kind would throw here.
		GroovyClass typeClass = (GroovyClass) GroovyClassGenerator.getElement(expression.getType(), offsetConverter, objectContent);
		groovyExpression.setClassType(typeClass);

		groovyExpression.addAnnotations(GroovyAnnotationGenerator.getGroovyGenericTypes(expression.getAnnotations(), offsetConverter, objectContent));
		
		return groovyExpression;
	}
	
}
