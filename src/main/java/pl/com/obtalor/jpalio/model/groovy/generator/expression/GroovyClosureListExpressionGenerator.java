/*
 * Converts a Groovy closure list, the semicolon-separated form such as the three parts of a
 * classic for header, into a model node. The node holds its span, one converted child per entry,
 * the resolved type and the annotations.
 */
package pl.com.obtalor.jpalio.model.groovy.generator.expression;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.expr.ClosureListExpression;
import org.codehaus.groovy.ast.expr.Expression;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyClass;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovyClosureListExpression;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyAnnotationGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyClassGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;

public class GroovyClosureListExpressionGenerator <K> extends GroovyElementGenerator<K> {
	
	public static GroovyModelElement getElement(ASTNode element, LineToOffsetConverter offsetConverter, String objectContent) {
		ClosureListExpression expression = (ClosureListExpression) element;
		
		int startOffset = offsetConverter.getAbsoluteStartOffset(expression);
		int stopOffset = offsetConverter.getAbsoluteStopOffset(expression);
		
		GroovyClosureListExpression groovyExpression = new GroovyClosureListExpression(startOffset, stopOffset);
		
		for (Expression closureExpression : expression.getExpressions()) {
			// Entries are added with addChild and without a cast to GroovyModelExpression, so any
			// element kind returned by GroovyExpressionGenerator is accepted. Children keep the
			// order getExpressions gives.
			groovyExpression.addChild(GroovyExpressionGenerator.getElement(closureExpression, offsetConverter, objectContent));
		}
		
		// The type is resolved from the list node itself, not from its entries.
		GroovyClass classType = (GroovyClass) GroovyClassGenerator.getElement(expression.getType(), offsetConverter, objectContent);
		groovyExpression.setClassType(classType);
		
		groovyExpression.addAnnotations(GroovyAnnotationGenerator.getGroovyGenericTypes(expression.getAnnotations(), offsetConverter, objectContent));
		
		return groovyExpression;
	}

}
