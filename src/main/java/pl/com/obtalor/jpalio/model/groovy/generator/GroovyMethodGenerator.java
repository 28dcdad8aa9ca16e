/*
 * Converts Groovy method nodes into GroovyMethod model elements for use when a class element is
 * built. getElement rejects methods the converter cannot place, then fills one GroovyMethod in a
 * fixed order: modifier flags, return type, parameters, the further helper steps, generics and
 * annotations. It delegates to the return-type, parameter, generics-type and annotation generators
 * with the same offset converter and source text. getGroovyModelMethods maps a class's method list
 * through getElement and keeps the placed methods.
 */
package pl.com.obtalor.jpalio.model.groovy.generator;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.MethodNode;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyGenericsType;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyMethod;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyParameter;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyReturnType;

public class GroovyMethodGenerator<K> extends GroovyElementGenerator<K> {

	public static GroovyModelElement getElement(ASTNode element, LineToOffsetConverter offsetConverter, String objectContent) {
		
        MethodNode method = (MethodNode) element;

        int startOffset = offsetConverter.getAbsoluteStartOffset(method);
    	int stopOffset = offsetConverter.getAbsoluteStopOffset(method);

    	GroovyMethod groovyMethod = null;
    	// Both offsets must be known before the source slice is taken; otherwise the method yields
    	// null and the caller drops it.
    	if (startOffset != -1 && stopOffset != -1) {
    		// For the slice "def run() {}" and the name "run" this gives 4, the name's position
    		// relative to startOffset.
    		int nameRelativeStartOffset = getNameRelativeStartOffset(objectContent.substring(startOffset, stopOffset), method.getName());

    		groovyMethod = new GroovyMethod(startOffset, stopOffset, nameRelativeStartOffset, method.getName());

        	setModifiers(method, groovyMethod);

        	addReturnType(offsetConverter, objectContent, method, groovyMethod);

        	addParameters(offsetConverter, objectContent, method, groovyMethod);

        	addDeclaredVariables(offsetConverter, objectContent, method, groovyMethod);

        	addReferencedLocalVariables(offsetConverter, objectContent, method, groovyMethod);

        	addStatements(offsetConverter, objectContent, method, groovyMethod);

        	addGenerics(offsetConverter, objectContent, method, groovyMethod);

			// Annotations are appended after generics, using the same converter, so an annotation
			// the converter cannot place is left out.
			groovyMethod.addAnnotations(GroovyAnnotationGenerator.getGroovyGenericTypes(method.getAnnotations(), offsetConverter, objectContent));

        	
		}
		return groovyMethod;
		
	}
	
	public static List<GroovyMethod> getGroovyModelMethods(List<MethodNode> methods, LineToOffsetConverter offsetConverter, String objectContent) {

		List<GroovyMethod> groovyMethods = new ArrayList<GroovyMethod>(1);
		
		// Source order is kept and unplaced methods are skipped, so an empty or fully unplaced
		// input gives an empty list.
		for (Iterator<MethodNode> iterator = methods.iterator(); iterator.hasNext();) {
			MethodNode method = iterator.next();
			GroovyMethod groovyMethod = (GroovyMethod) getElement(method, offsetConverter, objectContent);
			
			if (groovyMethod != null) {
				groovyMethods.add(groovyMethod);
			}
		}
		
		return groovyMethods;
		
	}

    /**
     * Every flag is read from the method node's JVM modifier bits; isStrict tests strictfp and
     * isNative the native bit.
     */
    private static void setModifiers(ASTNode node, GroovyMethod groovyMethod) {

    	groovyMethod.setPublicModifier(Modifier.isPublic(((MethodNode) node).getModifiers()));
		groovyMethod.setProtectedModifier(Modifier.isProtected(((MethodNode) node).getModifiers()));
		groovyMethod.setPrivateModifier(Modifier.isPrivate(((MethodNode) node).getModifiers()));
		groovyMethod.setFinalModifier(Modifier.isFinal(((MethodNode) node).getModifiers()));
		groovyMethod.setAbstractModifier(Modifier.isAbstract(((MethodNode) node).getModifiers()));
		groovyMethod.setStaticModifier(Modifier.isStatic(((MethodNode) node).getModifiers()));
		groovyMethod.setNativeModifier(Modifier.isNative(((MethodNode) node).getModifiers()));
		groovyMethod.setSynchronizedModifier(Modifier.isSynchronized(((MethodNode) node).getModifiers()));
		groovyMethod.setStrictfpModifier(Modifier.isStrict(((MethodNode) node).getModifiers()));
		
	}

	/**
	 * The whole method node is passed, not just its return type, and whatever the return-type
	 * generator returns is stored as it is.
	 */
	private static void addReturnType(LineToOffsetConverter lineToOffsetConverter, String objectContent, MethodNode node, GroovyMethod groovyMethod) {

		GroovyReturnType returnType = GroovyReturnTypeGenerator.getGroovyModelReturnType(node, lineToOffsetConverter, objectContent);
    	groovyMethod.setReturnType(returnType);
    	
	}

	/**
	 * Unlike fields and generics, parameters replace the method's list through setParameters
	 * instead of being appended.
	 */
	private static void addParameters(LineToOffsetConverter lineToOffsetConverter, String objectContent, ASTNode node, GroovyMethod groovyMethod) {
		List<GroovyParameter> parameters = GroovyParameterGenerator.getGroovyModelParameters(((MethodNode) node).getParameters(), lineToOffsetConverter, objectContent);
        groovyMethod.setParameters(parameters);
	}

	private static void addDeclaredVariables(LineToOffsetConverter offsetConverter, String objectContent, ASTNode node,
			GroovyMethod groovyMethod) {
		//TODO local variables - definitions / declarations
	}

	private static void addReferencedLocalVariables(LineToOffsetConverter offsetConverter, String objectContent,
			ASTNode node, GroovyMethod groovyMethod) {
		//TODO local variables - references / usages 
	}

	private static void addReferencedClassVariables(LineToOffsetConverter offsetConverter, String objectContent,
			ASTNode node, GroovyMethod groovyModelMethod) {
		//TODO class variables - references / usages 
	}

	private static void addStatements(LineToOffsetConverter offsetConverter, String objectContent, MethodNode node,
			GroovyMethod groovyMethod) {
		//TODO list of method statements expression - ast.expr -> Expression
	}

	/**
	 * A method with no type parameters gives an empty list, and only a non-empty result is
	 * appended to the method's existing generics list.
	 */
	private static void addGenerics(LineToOffsetConverter lineToOffsetConverter, String objectContent,
			ASTNode node, GroovyMethod groovyMethod) {

		// The cast narrows the wildcard list returned by the generics generator, whose elements
		// are all built as GroovyGenericsType.
		List<GroovyGenericsType> genericTypes = (List<GroovyGenericsType>) GroovyGenericsTypeGenerator.getGroovyGenericTypes(((MethodNode) node).getGenericsTypes(), lineToOffsetConverter, objectContent);
        
		if (!genericTypes.isEmpty()) {
			groovyMethod.getGenericsTypes().addAll(genericTypes);
		}
		
	}

}
