/*
 * Turns a Groovy constructor call node, such as new Foo(1, 2), into a
 * GroovyConstructorCallExpression model element that covers the same source offsets. The argument
 * node goes back through the central GroovyExpressionGenerator dispatcher, so nested arguments are
 * built recursively by the same per-node-type generators. The constructed type is built by
 * GroovyClassGenerator and the node's annotations by GroovyAnnotationGenerator.
 */
package pl.com.obtalor.jpalio.model.groovy.generator.expression;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.expr.ConstructorCallExpression;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyClass;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovyConstructorCallExpression;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyAnnotationGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyClassGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;

public class GroovyConstructorCallExpressionGenerator<K> extends GroovyElementGenerator<K> {

	/**
	 * Generates GroovyConstructorCallExpression from abstract syntax tree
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
		// The cast throws ClassCastException for any other node type. The dispatcher only calls
		// this method after an instanceof ConstructorCallExpression check.
		ConstructorCallExpression expression = (ConstructorCallExpression) element;
		int startOffset = offsetConverter.getAbsoluteStartOffset(expression);
		int stopOffset = offsetConverter.getAbsoluteStopOffset(expression);
		GroovyConstructorCallExpression groovyExpression = new GroovyConstructorCallExpression(startOffset, stopOffset);
		
		// For new Foo(1, 2) the argument node is normally an ArgumentListExpression, which the
		// dispatcher sends to its ArgumentListExpression branch. An argument node of a type the
		// dispatcher does not handle comes back as null and is stored as null.
		GroovyModelExpression arguments = (GroovyModelExpression) GroovyExpressionGenerator.getElement(expression.getArguments(), offsetConverter, objectContent);
		groovyExpression.setArguments(arguments);
		
		// The type is the class being instantiated, Foo in the example, not the type of any
		// argument.
		GroovyClass typeClass = (GroovyClass) GroovyClassGenerator.getElement(expression.getType(), offsetConverter, objectContent);
		groovyExpression.setClassType(typeClass);
		
		// Sets list of GroovyGenericType elements from annotations 
		groovyExpression.addAnnotations(GroovyAnnotationGenerator.getGroovyGenericTypes(expression.getAnnotations(), offsetConverter, objectContent));
		
		return groovyExpression;
	}
}
