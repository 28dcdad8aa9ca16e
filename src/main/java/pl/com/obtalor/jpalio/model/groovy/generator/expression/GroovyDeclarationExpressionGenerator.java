/*
 * Builds a GroovyDeclarationExpression model element from a Groovy declaration node. It keeps the
 * node's source offsets, both sides, the operator text, the declared type and the annotations.
 * Each side goes back through GroovyExpressionGenerator, so any expression kind on either side is
 * built by the matching generator, recursively down the tree.
 */
package pl.com.obtalor.jpalio.model.groovy.generator.expression;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.expr.DeclarationExpression;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyClass;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovyDeclarationExpression;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyAnnotationGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyClassGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;

public class GroovyDeclarationExpressionGenerator<K> extends GroovyElementGenerator<K> {

	/**
	 * Generates GroovyDeclarationExpression from abstract syntax tree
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
		// The cast throws ClassCastException for other nodes. The dispatcher reaches this method
		// only inside its BinaryExpression branch, after checking for DeclarationExpression.
		DeclarationExpression expression = (DeclarationExpression) element;
		int startOffset = offsetConverter.getAbsoluteStartOffset(expression);
		int stopOffset = offsetConverter.getAbsoluteStopOffset(expression);
		GroovyDeclarationExpression groovyExpression = new GroovyDeclarationExpression(startOffset, stopOffset);

		// For def x = 5 the left side is a VariableExpression and the right side a
		// ConstantExpression, and each is routed to its own dispatcher branch. Both children and
		// the type are built before any setter runs. A side whose type the dispatcher does not
		// handle comes back as null.
		GroovyModelExpression leftExpression = (GroovyModelExpression) GroovyExpressionGenerator.getElement(expression.getLeftExpression(), offsetConverter, objectContent);
		GroovyModelExpression rightExpression = (GroovyModelExpression) GroovyExpressionGenerator.getElement(expression.getRightExpression(), offsetConverter, objectContent);
		GroovyClass typeClass = (GroovyClass) GroovyClassGenerator.getElement(expression.getType(), offsetConverter, objectContent);

		groovyExpression.setLeftExpression(leftExpression);
		groovyExpression.setRightExpression(rightExpression);
		// getOperation returns the operator token, and only its text is kept, so for def x = 5 the
		// stored operation is "=".
		groovyExpression.setOperation(expression.getOperation().getText());
		groovyExpression.setTypeClass(typeClass);
		
		// Sets list of GroovyGenericType elements from annotations 
		groovyExpression.addAnnotations(GroovyAnnotationGenerator.getGroovyGenericTypes(expression.getAnnotations(), offsetConverter, objectContent));
		
		return groovyExpression;
	}
}
