/*
 * Converts a Groovy closure into a model node holding its span, its body converted as a block
 * statement, the resolved type and the annotations. The body goes to GroovyBlockStatementGenerator
 * directly rather than through GroovyExpressionGenerator, so the closure's statements are modelled
 * by the statement generators.
 */
package pl.com.obtalor.jpalio.model.groovy.generator.expression;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.expr.ClosureExpression;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyClass;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovyClosureExpression;
import pl.com.obtalor.jpalio.model.groovy.element.statement.GroovyBlockStatement;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyAnnotationGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyClassGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.statement.GroovyBlockStatementGenerator;

public class GroovyClosureExpressionGenerator <K> extends GroovyElementGenerator<K> {
	
	public static GroovyModelElement getElement(ASTNode element, LineToOffsetConverter offsetConverter, String objectContent) {
		ClosureExpression expression = (ClosureExpression) element;
		
		int startOffset = offsetConverter.getAbsoluteStartOffset(expression);
		int stopOffset = offsetConverter.getAbsoluteStopOffset(expression);
		
		GroovyClosureExpression groovyExpression = new GroovyClosureExpression(startOffset, stopOffset);
		
		// The body's result is cast to GroovyBlockStatement, so any other element kind returned
		// here throws ClassCastException.
		GroovyBlockStatement code = (GroovyBlockStatement) GroovyBlockStatementGenerator.getElement(expression.getCode(), offsetConverter, objectContent);
		groovyExpression.setCode(code);
		
		// The type is read from the closure expression node itself and resolved by
		// GroovyClassGenerator, then cast to GroovyClass.
		GroovyClass classType = (GroovyClass) GroovyClassGenerator.getElement(expression.getType(), offsetConverter, objectContent);
		groovyExpression.setClassType(classType);
		
		groovyExpression.addAnnotations(GroovyAnnotationGenerator.getGroovyGenericTypes(expression.getAnnotations(), offsetConverter, objectContent));
				
		return groovyExpression;
	}

}
