/*
 * Converts a Groovy class reference expression into a model node holding its span, a name cut from
 * the source text, the resolved class and the annotations.
 */
package pl.com.obtalor.jpalio.model.groovy.generator.expression;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.expr.ClassExpression;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyClass;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovyClassExpression;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyAnnotationGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyClassGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;

public class GroovyClassExpressionGenerator <K> extends GroovyElementGenerator<K> {
	
	public static GroovyModelElement getElement(ASTNode element, LineToOffsetConverter offsetConverter, String objectContent) {
		ClassExpression expression = (ClassExpression) element;
		
		int startOffset = offsetConverter.getAbsoluteStartOffset(expression);
		int stopOffset = offsetConverter.getAbsoluteStopOffset(expression);
		
		GroovyClassExpression groovyExpression = new GroovyClassExpression(startOffset, stopOffset);
		// The end index is stopOffset-1 and substring excludes its end, so the name is the span's
		// text without its last character; offsets 10 and 17 give characters 10 through 15. If the
		// stop equals the start, the end falls below the start and substring throws.
		groovyExpression.setName(objectContent.substring(startOffset, stopOffset-1));
		
		// The class comes from the node's type via GroovyClassGenerator, separately from the
		// text-based name above.
		GroovyClass type = (GroovyClass) GroovyClassGenerator.getElement(expression.getType(), offsetConverter, objectContent);
		groovyExpression.setType(type);
		
		groovyExpression.addAnnotations(GroovyAnnotationGenerator.getGroovyGenericTypes(expression.getAnnotations(), offsetConverter, objectContent));
		
		return groovyExpression;
	}

}
