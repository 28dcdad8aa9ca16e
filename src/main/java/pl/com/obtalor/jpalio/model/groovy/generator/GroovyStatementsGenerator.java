package pl.com.obtalor.jpalio.model.groovy.generator;

import java.util.List;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.stmt.Statement;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyInternalModel;
import pl.com.obtalor.jpalio.model.groovy.generator.statement.GroovyStatementGenerator;

/**
 * @param <K> doczepiany do modelu
 */
public class GroovyStatementsGenerator<K> extends GroovyElementGenerator<K> {

    /**
     * @param nodes drzewo skladni
     * @param internalModel wewnętrzny model obiektu
     * @param offsetConverter konwerter dla numerów linii na bezwzględny adres znaku
     * @param objectContent kod obiektu
     * @param <K> doczepiany do modelu
     */
    public static <K> void addElementToModel(final List<ASTNode> nodes, final GroovyInternalModel<K> internalModel, final LineToOffsetConverter offsetConverter, final String objectContent) {
        if(!nodes.isEmpty()) {
            for(ASTNode node:nodes) {
                // Only top-level Statement nodes are taken, in list order; class and other nodes
                // are left to the other generators.
                if(node instanceof Statement) {
                    // Whatever the statement generator returns is added unchecked, which may
                    // include null; setParent later skips null children.
                    internalModel.addChild(GroovyStatementGenerator.getElement(node, offsetConverter, objectContent));
                }
            }
        }
    }
}
