/*
 * Turns Groovy annotation AST nodes into GroovyAnnotation model elements. Each element holds
 * absolute offsets into the source text, and its name is the exact source slice those offsets
 * cover. The list method is the entry point used by the class, field, method and import
 * generators: it maps each node through getElement and keeps only those the converter could place.
 */
package pl.com.obtalor.jpalio.model.groovy.generator;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.AnnotationNode;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyAnnotation;

public class GroovyAnnotationGenerator<K> extends GroovyElementGenerator<K> {
	
	public static GroovyModelElement getElement(ASTNode element, LineToOffsetConverter offsetConverter, String objectContent) {

		AnnotationNode groovyAnnotationRef = (AnnotationNode) element;
		
		int startOffset = offsetConverter.getAbsoluteStartOffset(groovyAnnotationRef);
		int stopOffset = offsetConverter.getAbsoluteStopOffset(groovyAnnotationRef);

		// If the converter cannot place the annotation, no element is produced.
		if (startOffset == -1 || stopOffset == -1) {
			return null;
		}

		GroovyAnnotation groovyAnnotation = new GroovyAnnotation(startOffset, stopOffset);
		// The name is the raw source text the node covers: offsets 10 and 20 give the ten
		// characters at indexes 10 to 19, so it holds whatever the converter's span includes.
		groovyAnnotation.setName(objectContent.substring(startOffset, stopOffset));
		
		return groovyAnnotation;
		
	}
	
	/**
	 * A null list yields an empty list, and the result keeps the input order.
	 */
	public static List<GroovyAnnotation> getGroovyGenericTypes(List<AnnotationNode> annotations, LineToOffsetConverter offsetConverter, String objectContent) {

		List<GroovyAnnotation> groovyAnnotations = new ArrayList<GroovyAnnotation>(0);
		if (annotations != null) {
			for (AnnotationNode annotationNode : annotations) {
				GroovyAnnotation groovyAnnotation = (GroovyAnnotation) getElement(annotationNode, offsetConverter, objectContent);
				// getElement returns null when the annotation has no source position.
				if (groovyAnnotation != null) {
					groovyAnnotations.add(groovyAnnotation);
				}
			}
		}

		return groovyAnnotations;
		
	}
	
}
