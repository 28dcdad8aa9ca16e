/*
 * Converts Groovy field nodes into GroovyField model elements. Each element carries absolute
 * offsets, the field name and its offset within the field's source slice, the declared type's
 * name, modifier flags and annotations. getGroovyModelFields, used when a class element is built,
 * runs each node through getElement and drops those the converter could not place.
 */
package pl.com.obtalor.jpalio.model.groovy.generator;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.FieldNode;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyField;

public class GroovyFieldGenerator<K> extends GroovyElementGenerator<K> {

	public static GroovyModelElement getElement(ASTNode element, LineToOffsetConverter offsetConverter, String objectContent) {
		
        FieldNode field = (FieldNode) element;

        int startOffset = offsetConverter.getAbsoluteStartOffset(field);
    	int stopOffset = offsetConverter.getAbsoluteStopOffset(field);
    	
    	GroovyField groovyField = null;
    	// A field without a source position yields null rather than an element with -1 offsets, so
    	// substring is never called with -1.
    	if (startOffset != -1 && stopOffset != -1) {
        	
        	int nameRelativeStartOffset = getNameRelativeStartOffset(objectContent.substring(startOffset, stopOffset), field.getName());
        	
        	groovyField = new GroovyField(startOffset, stopOffset, nameRelativeStartOffset, field.getName(), field.getType().getName());
        	
        	setModifiers(field, groovyField);

			groovyField.addAnnotations(GroovyAnnotationGenerator.getGroovyGenericTypes(field.getAnnotations(), offsetConverter, objectContent));

        	
		}
		return groovyField;
		
	}
	
	public static List<? extends GroovyModelElement> getGroovyModelFields(List<FieldNode> fields, LineToOffsetConverter offsetConverter, String objectContent) {

		List<GroovyField> groovyFields = new ArrayList<GroovyField>(1);
		
		// Keeps source order and skips nulls, so the result can be shorter than the input; an
		// empty input gives an empty list.
		for (Iterator<FieldNode> iterator = fields.iterator(); iterator.hasNext();) {
			FieldNode field = iterator.next();
			GroovyField groovyField = (GroovyField) GroovyFieldGenerator.getElement(field, offsetConverter, objectContent);
			
			if (groovyField != null) {
				groovyFields.add(groovyField);
			}
		}
		
		return groovyFields;
		
	}

	/**
	 * Each flag is a bit test on the field node's JVM modifier int; a private static final field,
	 * for example, sets private, static and final and clears the other four.
	 */
	private static void setModifiers(ASTNode node, GroovyField groovyField) {
		
		groovyField.setPublicModifier(Modifier.isPublic(((FieldNode) node).getModifiers()));
		groovyField.setProtectedModifier(Modifier.isProtected(((FieldNode) node).getModifiers()));
		groovyField.setPrivateModifier(Modifier.isPrivate(((FieldNode) node).getModifiers()));
		groovyField.setFinalModifier(Modifier.isFinal(((FieldNode) node).getModifiers()));
		groovyField.setStaticModifier(Modifier.isStatic(((FieldNode) node).getModifiers()));
		groovyField.setTransientModifier(Modifier.isTransient(((FieldNode) node).getModifiers()));
		groovyField.setVolatileModifier(Modifier.isVolatile(((FieldNode) node).getModifiers()));
		
	}
	
}
