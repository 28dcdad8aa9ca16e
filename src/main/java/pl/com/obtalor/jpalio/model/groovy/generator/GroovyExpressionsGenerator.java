/*
 * Adds one model child for each expression node in the given list, handing the conversion to
 * GroovyExpressionGenerator with the shared offset converter and source text; nodes of other kinds
 * are skipped.
 */
package pl.com.obtalor.jpalio.model.groovy.generator;

import java.util.List;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.expr.Expression;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyInternalModel;
import pl.com.obtalor.jpalio.model.groovy.generator.expression.GroovyExpressionGenerator;

public class GroovyExpressionsGenerator<K> extends GroovyElementGenerator<K> {

	public static <K> void addElementToModel(List<ASTNode> nodes, GroovyInternalModel<K> internalModel,
			LineToOffsetConverter offsetConverter, String objectContent) {
		
		if (!nodes.isEmpty()) {
			
			for (ASTNode node : nodes) {
				if (node instanceof Expression) {
					internalModel.addChild(GroovyExpressionGenerator.getElement(node, offsetConverter, objectContent));
				}
			}
			
		}
		
	}

}
