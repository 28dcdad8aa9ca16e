/*
 * Routes any Groovy AST expression to the generator for its concrete node class and returns the
 * model expression that generator builds. The per-type generators call back into this dispatcher
 * for their own sub-expressions, so one call on a root expression converts the whole expression
 * subtree recursively. The offset converter and the source text are passed unchanged to every
 * generator. A node class with no matching branch produces null.
 */
package pl.com.obtalor.jpalio.model.groovy.generator.expression;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.expr.AnnotationConstantExpression;
import org.codehaus.groovy.ast.expr.ArgumentListExpression;
import org.codehaus.groovy.ast.expr.ArrayExpression;
import org.codehaus.groovy.ast.expr.AttributeExpression;
import org.codehaus.groovy.ast.expr.BinaryExpression;
import org.codehaus.groovy.ast.expr.BitwiseNegationExpression;
import org.codehaus.groovy.ast.expr.BooleanExpression;
import org.codehaus.groovy.ast.expr.CastExpression;
import org.codehaus.groovy.ast.expr.ClassExpression;
import org.codehaus.groovy.ast.expr.ClosureExpression;
import org.codehaus.groovy.ast.expr.ClosureListExpression;
import org.codehaus.groovy.ast.expr.ConstantExpression;
import org.codehaus.groovy.ast.expr.ConstructorCallExpression;
import org.codehaus.groovy.ast.expr.DeclarationExpression;
import org.codehaus.groovy.ast.expr.ElvisOperatorExpression;
import org.codehaus.groovy.ast.expr.EmptyExpression;
import org.codehaus.groovy.ast.expr.Expression;
import org.codehaus.groovy.ast.expr.FieldExpression;
import org.codehaus.groovy.ast.expr.GStringExpression;
import org.codehaus.groovy.ast.expr.ListExpression;
import org.codehaus.groovy.ast.expr.MapEntryExpression;
import org.codehaus.groovy.ast.expr.MapExpression;
import org.codehaus.groovy.ast.expr.MethodCallExpression;
import org.codehaus.groovy.ast.expr.MethodPointerExpression;
import org.codehaus.groovy.ast.expr.NamedArgumentListExpression;
import org.codehaus.groovy.ast.expr.PostfixExpression;
import org.codehaus.groovy.ast.expr.PrefixExpression;
import org.codehaus.groovy.ast.expr.PropertyExpression;
import org.codehaus.groovy.ast.expr.RangeExpression;
import org.codehaus.groovy.ast.expr.SpreadExpression;
import org.codehaus.groovy.ast.expr.SpreadMapExpression;
import org.codehaus.groovy.ast.expr.StaticMethodCallExpression;
import org.codehaus.groovy.ast.expr.TernaryExpression;
import org.codehaus.groovy.ast.expr.TupleExpression;
import org.codehaus.groovy.ast.expr.UnaryMinusExpression;
import org.codehaus.groovy.ast.expr.UnaryPlusExpression;
import org.codehaus.groovy.ast.expr.VariableExpression;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;

/**
 * Holds no state. The only member is the static getElement, which every expression generator
 * shares as its entry point for child nodes.
 */
public class GroovyExpressionGenerator<K> extends GroovyElementGenerator<K> {

	/**
	 * Generates GroovyModelElement from abstract syntax tree
	 * 
	 * @param element
	 *            - Groovy abstract syntax tree
	 * @param offsetConverter
	 *            - line to offset converter
	 * @param objectContent
	 *            - content of Groovy abstract tree
	 * @return generated Groovy model expression, or null for an unknown expression type
	 */
	public static GroovyModelElement getElement(final ASTNode element, final LineToOffsetConverter offsetConverter, final String objectContent) {
		// Any non-Expression node fails here with ClassCastException. A null element passes the
		// cast and falls through every instanceof test to the else branch.
		Expression expression = (Expression) element;
		// Each branch assigns this once. It stays null only when the else branch is taken.
		GroovyModelExpression groovyModelExpression = null;
		// The order of the outer tests does not matter among unrelated node classes, but every
		// library subclass is tested inside its superclass branch. For example,
		// DeclarationExpression is tested inside BinaryExpression, ElvisOperatorExpression inside
		// TernaryExpression and ArgumentListExpression inside TupleExpression. Moving a subclass
		// test after its superclass's generic call would send that subclass to the superclass's
		// generator.
		if (expression instanceof ArrayExpression) {
			
			// ArrayExpression
			groovyModelExpression = (GroovyModelExpression) GroovyArrayExpressionGenerator.getElement(expression, offsetConverter, objectContent);
		} else if (expression instanceof BinaryExpression) {
			
			// DeclarationExpression
			if (expression instanceof DeclarationExpression) {
				// DeclarationExpression extends BinaryExpression in the Groovy AST, so def x = 5
				// must be caught here before the generic binary generator would take it.
				groovyModelExpression = (GroovyModelExpression) GroovyDeclarationExpressionGenerator.getElement(expression, offsetConverter, objectContent);
			} else {
				
				// BinaryExpression
				groovyModelExpression = (GroovyModelExpression) GroovyBinaryExpressionGenerator.getElement(expression, offsetConverter, objectContent);
			}
		} else if (expression instanceof VariableExpression) {
			
			// VariableExpression
			groovyModelExpression = (GroovyModelExpression) GroovyVariableExpressionGenerator.getElement(expression, offsetConverter, objectContent);
		} else if (expression instanceof BooleanExpression) {
			
			// BooleanExpression
			groovyModelExpression = (GroovyModelExpression) GroovyBooleanExpressionGenerator.getElement(expression, offsetConverter, objectContent);
		} else if (expression instanceof BitwiseNegationExpression) {
			
			// BitwiseNegationExpression
			groovyModelExpression = (GroovyModelExpression) GroovyBitwiseNegationExpressionGenerator.getElement(expression, offsetConverter, objectContent);
		} else if (expression instanceof CastExpression) {
			
			// CastExpression
			groovyModelExpression = (GroovyModelExpression) GroovyCastExpressionGenerator.getElement(expression, offsetConverter, objectContent);
		} else if (expression instanceof ClassExpression) {
			
			// ClassExpression
			groovyModelExpression = (GroovyModelExpression) GroovyClassExpressionGenerator.getElement(expression, offsetConverter, objectContent);
		} else if (expression instanceof ClosureExpression) {
			
			// ClosureExpression
			groovyModelExpression = (GroovyModelExpression) GroovyClosureExpressionGenerator.getElement(expression, offsetConverter, objectContent);
		} else if (expression instanceof ConstantExpression) {
			
			// AnnotationConstantExpression
			if (expression instanceof AnnotationConstantExpression) {
				// AnnotationConstantExpression extends ConstantExpression, so it needs this inner
				// test. A plain literal such as 5 goes to the else branch.
				groovyModelExpression = (GroovyModelExpression) GroovyAnnotationConstantExpressionGenerator.getElement(expression, offsetConverter, objectContent);
			} else {
				
			// ConstantExpression
				groovyModelExpression = (GroovyModelExpression) GroovyConstantExpressionGenerator.getElement(expression, offsetConverter, objectContent);
			}			
		} else if (expression instanceof ConstructorCallExpression) {
			
			// ConstructorCallExpression
			groovyModelExpression = (GroovyModelExpression) GroovyConstructorCallExpressionGenerator.getElement(expression, offsetConverter, objectContent);
		} else if (expression instanceof EmptyExpression) {
			
			// EmptyExpression
			groovyModelExpression = (GroovyModelExpression) GroovyEmptyExpressionGenerator.getElement(expression, offsetConverter, objectContent);
		} else if (expression instanceof FieldExpression) {
			
			// FieldExpression -> not implemented
			groovyModelExpression = (GroovyModelExpression) GroovyFieldExpressionGenerator.getElement(expression, offsetConverter, objectContent);
		} else if (expression instanceof GStringExpression) {
			
			// GStringExpression
			groovyModelExpression = (GroovyModelExpression) GroovyGStringExpressionGenerator.getElement(expression, offsetConverter, objectContent);
		} else if (expression instanceof ListExpression) {
			
			// ClosureListExpression
			if (expression instanceof ClosureListExpression) {
				// ClosureListExpression extends ListExpression. Without this inner test it would
				// be built as an ordinary list.
				groovyModelExpression = (GroovyModelExpression) GroovyClosureListExpressionGenerator.getElement(expression, offsetConverter, objectContent);
			} else {
				
			// ListExpression
				groovyModelExpression = (GroovyModelExpression) GroovyListExpressionGenerator.getElement(expression, offsetConverter, objectContent);
			}
		} else if (expression instanceof MapEntryExpression) {
			
			// MapEntryExpression
			groovyModelExpression = (GroovyModelExpression) GroovyMapEntryExpressionGenerator.getElement(expression, offsetConverter, objectContent);
		} else if (expression instanceof MapExpression) {
			
			// NamedArgumentListExpression
			if (expression instanceof NamedArgumentListExpression) {
				// NamedArgumentListExpression extends MapExpression. Named call arguments such as
				// foo(a: 1) reach this branch, and a map literal such as [a: 1] reaches the else
				// branch.
				groovyModelExpression = (GroovyModelExpression) GroovyNamedArgumentListExpressionGenerator.getElement(expression, offsetConverter, objectContent);
			} else {
				
				// MapExpression
				groovyModelExpression = (GroovyModelExpression) GroovyMapExpressionGenerator.getElement(expression, offsetConverter, objectContent);
			}
		} else if (expression instanceof MethodCallExpression) {
			
			// MethodCallExpression
			groovyModelExpression = (GroovyModelExpression) GroovyMethodCallExpressionGenerator.getElement(expression, offsetConverter, objectContent);
		} else if (expression instanceof MethodPointerExpression) {
			
			// MethodPointerExpression
			groovyModelExpression = (GroovyModelExpression) GroovyMethodPointerExpressionGenerator.getElement(expression, offsetConverter, objectContent);
		} else if (expression instanceof PostfixExpression) {
			
			// PostfixExpression
			groovyModelExpression = (GroovyModelExpression) GroovyPostfixExpressionGenerator.getElement(expression, offsetConverter, objectContent);
		} else if (expression instanceof PrefixExpression) {
			
			// PrefixExpression
			groovyModelExpression = (GroovyModelExpression) GroovyPrefixExpressionGenerator.getElement(expression, offsetConverter, objectContent);
		} else if (expression instanceof PropertyExpression) {
			
			// AttributeExpression
			if (expression instanceof AttributeExpression) {
				// AttributeExpression, the obj.@field form, extends PropertyExpression. A plain
				// obj.field goes to the else branch.
				groovyModelExpression = (GroovyModelExpression) GroovyAttributeExpressionGenerator.getElement(expression, offsetConverter, objectContent);
			} else {
				
				// PropertyExpression
				groovyModelExpression = (GroovyModelExpression) GroovyPropertyExpressionGenerator.getElement(expression, offsetConverter, objectContent);
			}
		} else if (expression instanceof RangeExpression) {
			
			// RangeExpression
			groovyModelExpression = (GroovyModelExpression) GroovyRangeExpressionGenerator.getElement(expression, offsetConverter, objectContent);
		} else if (expression instanceof SpreadExpression) {
			
			// SpreadExpression
			groovyModelExpression = (GroovyModelExpression) GroovySpreadExpressionGenerator.getElement(expression, offsetConverter, objectContent);
		} else if (expression instanceof SpreadMapExpression) {
			
			// SpreadMapExpression
			groovyModelExpression = (GroovyModelExpression) GroovySpreadMapExpressionGenerator.getElement(expression, offsetConverter, objectContent);
		} else if (expression instanceof StaticMethodCallExpression) {
			
			// StaticMethodCallExpression
			groovyModelExpression = (GroovyModelExpression) GroovyStaticMethodCallExpressionGenerator.getElement(expression, offsetConverter, objectContent);
		} else if (expression instanceof TernaryExpression) {
			
			// ElvisOperatorExpression
			if (expression instanceof ElvisOperatorExpression) {
				// ElvisOperatorExpression extends TernaryExpression. So a ?: b is built here, and
				// c ? a : b goes to the ternary generator.
				groovyModelExpression = (GroovyModelExpression) GroovyElvisOperatorExpressionGenerator.getElement(expression, offsetConverter, objectContent);
			} else {
				
				// TernaryExpression
				groovyModelExpression = (GroovyModelExpression) GroovyTernaryOperatorExpressionGenerator.getElement(expression, offsetConverter, objectContent);
			}
		} else if (expression instanceof TupleExpression) {
			
			// ArgumentListExpression
			if (expression instanceof ArgumentListExpression) {
				// ArgumentListExpression extends TupleExpression. Call arguments such as (1, 2) in
				// new Foo(1, 2) are built here, and any other tuple node goes to the else branch.
				groovyModelExpression = (GroovyModelExpression) GroovyArgumentListExpressionGenerator.getElement(expression, offsetConverter, objectContent);
			} else {
				
				// TupleExpression
				groovyModelExpression = (GroovyModelExpression) GroovyTupleExpressionGenerator.getElement(expression, offsetConverter, objectContent);
			}
		} else if (expression instanceof UnaryMinusExpression) {
			
			// UnaryMinusExpression
			groovyModelExpression = (GroovyModelExpression) GroovyUnaryMinusExpressionGenerator.getElement(expression, offsetConverter, objectContent);
		} else if (expression instanceof UnaryPlusExpression) {
			
			// UnaryPlusExpression
			groovyModelExpression = (GroovyModelExpression) GroovyUnaryPlusExpressionGenerator.getElement(expression, offsetConverter, objectContent);
		} else {
			// An unmatched node is only reported on standard error, and null is returned. Callers
			// such as the constructor, declaration and Elvis generators store that null as a child
			// without checking. With a null element, expression.getType() throws
			// NullPointerException here.
			System.err.println("Impossible expression type: " + expression.getType()); 
		}
		// The result is either the model expression built by exactly one generator or null from
		// the else branch.
		return groovyModelExpression;
	}
}
