package pl.com.obtalor.jpalio.model.groovy.generator;

import java.util.List;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.ClassNode;
import org.codehaus.groovy.ast.ModuleNode;
import org.codehaus.groovy.ast.PackageNode;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyInternalModel;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyPackage;

/**
 * generuje model dla pakietu
 * @param <K> doczepiany do modelu
 */
public class GroovyPackageGenerator<K> extends GroovyElementGenerator<K> {

    /**
     * @param nodes drzewo skladni
     * @param internalModel wewnętrzny model obiektu zbudowany pod kątem analizy
     *            wszystkich danych, dostępów do zbudowanego drzewa, podpowiedzi
     *            kodu itp
     * @param <K> wewnętrzny dowiązany element do modelu
     * @param offsetConverter konwerter dla numerów linii na bezwzględny adres znaku
     * @param objectContent kod obiektu
     */
    public static <K> void addElementToModel(final List<ASTNode> nodes,
            final GroovyInternalModel<K> internalModel, final LineToOffsetConverter offsetConverter, final String objectContent) {
        final int nodesSize;
        if (!nodes.isEmpty()) {
            nodesSize = nodes.size();
            for (int i = 0; i < nodesSize; i++) {
                final ASTNode node = nodes.get(i);
                if (node instanceof ClassNode) {
                    // The package is read from the first module of the compile unit of each
                    // ClassNode, so a script with several classes adds the same package once per
                    // class.
                    final List<ModuleNode> modules = ((ClassNode) node).getCompileUnit().getModules();
                    final ModuleNode moduleNode = modules.get(0);
                    final PackageNode packageNode = moduleNode.getPackage();
                    // Code with no package declaration has a null PackageNode and adds nothing.
                    if (packageNode != null) {
                        final GroovyPackage groovyPackage = new GroovyPackage(offsetConverter.getAbsoluteStartOffset(packageNode),
                                offsetConverter.getAbsoluteStopOffset(packageNode), packageNode.getName());
                        groovyPackage.addAnnotations(GroovyAnnotationGenerator.getGroovyGenericTypes(packageNode
                                .getAnnotations(), offsetConverter, objectContent));
                        internalModel.addChild(groovyPackage);
                    }
                }
            }
        }
    }
}
