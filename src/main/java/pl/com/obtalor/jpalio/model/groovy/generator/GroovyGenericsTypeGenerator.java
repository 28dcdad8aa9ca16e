/*
 * Converts Groovy generics-type nodes, such as the type parameters of a class or method, into
 * GroovyGenericsType model elements. Each element holds offsets, the name, and the wildcard,
 * resolved and placeholder flags copied from the node.
 */
package pl.com.obtalor.jpalio.model.groovy.generator;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.GenericsType;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyGenericsType;

public class GroovyGenericsTypeGenerator<K> extends GroovyElementGenerator<K> {
	
	public static GroovyModelElement getElement(ASTNode element, LineToOffsetConverter offsetConverter, String objectContent) {

		GenericsType genericsType = (GenericsType) element;
		
		int startOffset = offsetConverter.getAbsoluteStartOffset(genericsType);
		int stopOffset = offsetConverter.getAbsoluteStopOffset(genericsType);

		// Offsets are passed on exactly as the converter returns them, so an unplaced type still
		// becomes an element, with -1 offsets.
		GroovyGenericsType groovyGenericsType = new GroovyGenericsType(startOffset, stopOffset);
		
		groovyGenericsType.setName(genericsType.getName());
		groovyGenericsType.setWildcard(genericsType.isWildcard());
		groovyGenericsType.setResolved(genericsType.isResolved());
		groovyGenericsType.setPlaceholder(genericsType.isPlaceholder());
		
		return groovyGenericsType;
		
	}
	
	/**
	 * A null array, as for a class or method with no type parameters, gives an empty list; array
	 * order is kept.
	 */
	public static List<? extends GroovyModelElement> getGroovyGenericTypes(GenericsType[] genericsTypes, LineToOffsetConverter offsetConverter, String objectContent) {

		List<GroovyGenericsType> groovyGenericsTypes = new ArrayList<GroovyGenericsType>(1);
		if (genericsTypes != null) {
			for (GenericsType genericsType : genericsTypes) {
				GroovyGenericsType groovyGenericsType = (GroovyGenericsType) getElement(genericsType, offsetConverter, objectContent);
				if (groovyGenericsType != null) {
					groovyGenericsTypes.add(groovyGenericsType);
				}
			}
		}

		return groovyGenericsTypes;
		
	}
	
}
