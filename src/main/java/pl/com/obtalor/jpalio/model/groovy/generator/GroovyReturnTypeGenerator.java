package pl.com.obtalor.jpalio.model.groovy.generator;

import org.codehaus.groovy.ast.MethodNode;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyReturnType;

/**
 * @param <K> doczepiany do modelu
 */
public class GroovyReturnTypeGenerator<K> extends GroovyElementGenerator<K> {

    /**
     * pobiera typ zwracany
     * @param methodNode metoda
     * @param objectContent kod obiektu
     * @param lineToOffsetConverter konwerter dla numerów linii na bezwzględny adres znaku
     * @return zwracany typ
     */
    public static GroovyReturnType getGroovyModelReturnType(final MethodNode methodNode, final LineToOffsetConverter lineToOffsetConverter, final String objectContent) {
        final int startOffset;
        final int stopOffset;

        startOffset = lineToOffsetConverter.getAbsoluteStartOffset(methodNode.getReturnType());
        stopOffset = lineToOffsetConverter.getAbsoluteStopOffset(methodNode.getReturnType());
        // A return type without source position, for example an implicit def, gives null rather
        // than a model element.
        if (startOffset != -1 && stopOffset != -1) {
            // getName gives the fully qualified type name, unlike the simple name used for
            // parameters.
            return new GroovyReturnType(startOffset, stopOffset, methodNode.getReturnType().getName());
        }
        return null;
    }
}
