package pl.com.obtalor.jpalio.model.groovy.generator;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.ClassNode;
import org.codehaus.groovy.ast.Parameter;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyParameter;

/**
 * generuje model dla parametru
 * @param <K> doczepiany do modelu
 */
public class GroovyParameterGenerator<K> extends GroovyElementGenerator<K> {

    /**
     * pobiera pojedynczy element
     * @param element element z którego czerpiemy informacje
     * @param offsetConverter konwerter dla numerów linii na bezwzględny adres znaku
     * @param objectContent kod obiektu
     * @return element
     */
    public static GroovyModelElement getElement(final ASTNode element, final LineToOffsetConverter offsetConverter, final String objectContent) {
        final Parameter parameter = (Parameter) element;
        final int startOffset;
        final int stopOffset;
        GroovyParameter groovyParameter = null;

        startOffset = offsetConverter.getAbsoluteStartOffset(parameter);
        stopOffset = offsetConverter.getAbsoluteStopOffset(parameter);
        // -1 from the converter means the parameter has no source position, for example a
        // synthetic one, and it is then skipped with null.
        if (startOffset != -1 && stopOffset != -1) {
        	// The name offset is found inside the parameter's own text, so it is relative to
        	// startOffset. For example, in "int count" the result would be 4.
        	final int nameRelativeStartOffset = getNameRelativeStartOffset(objectContent.substring(startOffset, stopOffset), parameter.getName());
            groovyParameter = new GroovyParameter(startOffset, stopOffset,
                    nameRelativeStartOffset,
                    parameter.getType().isResolved() ? parameter.getType().getTypeClass().getSimpleName() : parameter.getType().getNameWithoutPackage(), parameter.getName());
            GroovyParameterGenerator.setModifiers(parameter, groovyParameter);
            groovyParameter.addAnnotations(GroovyAnnotationGenerator.getGroovyGenericTypes(parameter.getAnnotations(), offsetConverter, objectContent));
        }
        return groovyParameter;
    }

    /**
     * metoda pobiera parametry metody
     * @param parameters parametry metody z drzewa składni
     * @param offsetConverter konwerter dla numerów linii na bezwzględny adres znaku
     * @param objectContent kod obiektu
     * @return parametry metody
     */
    public static List<GroovyParameter> getGroovyModelParameters(final Parameter[] parameters, final LineToOffsetConverter offsetConverter, final String objectContent) {
        // Null or empty parameter arrays give an empty list, never null; parameters with no
        // position are left out.
        final List<GroovyParameter> groovyParameters = new ArrayList<GroovyParameter>(1);
        GroovyParameter groovyParameter;
        if(parameters!=null) {
        for (Parameter parameter : parameters) {
            groovyParameter = (GroovyParameter) GroovyParameterGenerator.getElement(parameter, offsetConverter, objectContent);
            if (groovyParameter != null) {
                groovyParameters.add(groovyParameter);
            }
        }
        }
        return groovyParameters;
    }

    /**
     * ustawia modyfikatory
     * @param node parametr z drzewa składni
     * @param groovyParameter parametr modelu
     */
    private static void setModifiers(final ASTNode node, final GroovyParameter groovyParameter) {
            // The modifiers come from the parameter itself, not from its type ClassNode.
            groovyParameter.setPublicModifier(Modifier.isPublic(((Parameter) node).getModifiers()));
            groovyParameter.setProtectedModifier(Modifier.isProtected(((Parameter) node).getModifiers()));
            groovyParameter.setPrivateModifier(Modifier.isPrivate(((Parameter) node).getModifiers()));
            groovyParameter.setFinalModifier(Modifier.isFinal(((Parameter) node).getModifiers()));
            groovyParameter.setStaticModifier(Modifier.isStatic(((Parameter) node).getModifiers()));
            groovyParameter.setTransientModifier(Modifier.isTransient(((Parameter) node).getModifiers()));
            groovyParameter.setVolatileModifier(Modifier.isVolatile(((Parameter) node).getModifiers()));
    }
}
