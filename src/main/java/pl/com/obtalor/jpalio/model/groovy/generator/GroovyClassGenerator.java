/*
 * Builds a GroovyClass model element for each class node of a parsed Groovy source and adds it to
 * the internal model. getShallowElement records only the name, the super class name and the
 * offsets. getElement builds on that element: it sets the modifier flags, then fills fields,
 * methods, generics and annotations through the field, method, generics-type and annotation
 * generators, all sharing the same offset converter and source text. addElementToModel is the
 * entry point; it keeps only the class nodes from the incoming list.
 */
package pl.com.obtalor.jpalio.model.groovy.generator;

import java.lang.reflect.Modifier;
import java.util.List;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.ClassNode;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyInternalModel;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyClass;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyGenericsType;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyMethod;

public class GroovyClassGenerator<K> extends GroovyElementGenerator<K> {

	/**
	 * Unlike the field and method generators, this never returns null: a class the converter
	 * cannot place still gets an element with -1 offsets, and its members are added regardless.
	 */
	public static GroovyModelElement getElement(ASTNode element, LineToOffsetConverter offsetConverter, String objectContent) {
		
		ClassNode node = (ClassNode) element;
		
		GroovyClass groovyClass = (GroovyClass) getShallowElement(element, offsetConverter, objectContent);

		setModifiers(node, groovyClass);

		addFieldsToClass(offsetConverter, objectContent, node, groovyClass);

		addMethodsToClass(offsetConverter, objectContent, node, groovyClass);

		addGenerics(offsetConverter, objectContent, node, groovyClass);

		// Annotations are added last, after the members, and only those the converter can place
		// end up on the class.
		groovyClass.addAnnotations(GroovyAnnotationGenerator.getGroovyGenericTypes(node.getAnnotations(), offsetConverter, objectContent));
		
		return groovyClass;
		
	}
	
	public static GroovyModelElement getShallowElement(ASTNode element, LineToOffsetConverter offsetConverter, String objectContent) {
		
        ClassNode node = (ClassNode) element;

        String className = node.getName();
        // the model element keeps the super class name here, not a package
        String superClassName = node.getUnresolvedSuperClass() != null ? node.getUnresolvedSuperClass().getName() : null;

    	int startOffset = offsetConverter.getAbsoluteStartOffset(node);
    	int stopOffset = offsetConverter.getAbsoluteStopOffset(node);

    	// Stays -1 when the class has no source position; otherwise it is the first index of the
    	// class name within the class's own source slice, so adding startOffset gives the absolute
    	// position of the name.
    	int nameRelativeStartOffset = -1;
    	if (startOffset != -1 && stopOffset != -1) {
    		nameRelativeStartOffset = getNameRelativeStartOffset(objectContent.substring(startOffset, stopOffset), className);
		}
    	
		return new GroovyClass(startOffset, stopOffset, nameRelativeStartOffset, className, superClassName);
		
	}

	/**
	 * Each class node becomes one child, in list order; any other node kind is skipped, and an
	 * empty list adds nothing.
	 */
	public static <K> void addElementToModel(List<ASTNode> nodes,
			GroovyInternalModel<K> internalModel, LineToOffsetConverter offsetConverter, String objectContent) {
		
		if (!nodes.isEmpty()) {
			
			for (ASTNode node : nodes) {
				if (node instanceof ClassNode) {
					internalModel.addChild(getElement(node, offsetConverter, objectContent));
				}
			}
			
		}
		
	}

	private static void addFieldsToClass(LineToOffsetConverter lineToOffsetConverter, String objectContent, ASTNode node, GroovyClass groovyClass) {
		
		List<? extends GroovyModelElement> fields = GroovyFieldGenerator.getGroovyModelFields(((ClassNode) node).getFields(), lineToOffsetConverter, objectContent);
		groovyClass.getFields().addAll(fields);
		
	}

	private static void addMethodsToClass(LineToOffsetConverter lineToOffsetConverter, String objectContent, ASTNode node,
			GroovyClass groovyClass) {

		List<GroovyMethod> methods = GroovyMethodGenerator.getGroovyModelMethods(((ClassNode) node).getMethods(), lineToOffsetConverter, objectContent);
		groovyClass.getMethods().addAll(methods);
		
	}

	private static void addGenerics(LineToOffsetConverter lineToOffsetConverter, String objectContent,
			ASTNode node, GroovyClass groovyClass) {

		List<GroovyGenericsType> genericTypes = (List<GroovyGenericsType>) GroovyGenericsTypeGenerator.getGroovyGenericTypes(((ClassNode) node).getGenericsTypes(), lineToOffsetConverter, objectContent);
        
		// A null generics array from the class node comes back as an empty list, so a class
		// without type parameters leaves the existing list untouched.
		if (!genericTypes.isEmpty()) {
			groovyClass.getGenericsTypes().addAll(genericTypes);
		}
		
	}

	/**
	 * Groovy keeps JVM modifier bits on the node, so the java.lang.reflect.Modifier tests read
	 * them directly; isStrict checks the strictfp bit.
	 */
	private static void setModifiers(ASTNode node, GroovyClass groovyClass) {

		groovyClass.setPublicModifier(Modifier.isPublic(((ClassNode) node).getModifiers()));
		groovyClass.setFinalModifier(Modifier.isFinal(((ClassNode) node).getModifiers()));
		groovyClass.setAbstractModifier(Modifier.isAbstract(((ClassNode) node).getModifiers()));
		groovyClass.setStrictfpModifier(Modifier.isStrict(((ClassNode) node).getModifiers()));
		
	}
	
}
