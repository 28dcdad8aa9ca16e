/*
 * Adds import elements for a parsed Groovy source to the internal model. It finds the first class
 * node in the list and, through its compile unit, visits every module. For each module it adds the
 * regular imports and then the star imports as GroovyImport children, each with the import's
 * annotations. Regular and static imports take their offsets and name from the imported type node,
 * while star imports carry the package name and no position.
 */
package pl.com.obtalor.jpalio.model.groovy.generator;

import java.util.List;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.ClassNode;
import org.codehaus.groovy.ast.ImportNode;
import org.codehaus.groovy.ast.ModuleNode;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyInternalModel;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyImport;

public class GroovyImportGenerator<K> extends GroovyElementGenerator<K> {
	
	public static <K> void addElementToModel(List<ASTNode> nodes, GroovyInternalModel<K> internalModel,
			LineToOffsetConverter offsetConverter, String objectContent) {

		// An empty list, or one with no class node, adds no imports.
		if (!nodes.isEmpty()) {
			
			for (ASTNode node : nodes) {
				// The first class node walks all modules of the shared compile unit, so a source with
				// several classes adds each import only once.
				if (node instanceof ClassNode) {
				
					for (ModuleNode moduleNode : ((ClassNode) node).getCompileUnit().getModules()) {
						addImports(internalModel, offsetConverter, moduleNode, objectContent);
						addStarImports(internalModel, offsetConverter, moduleNode, objectContent);
					}
					break;
					
				}
			}
			
		}
		
	}

	/**
	 * Both the star and static flags are set; the name is that of the type whose static members
	 * are imported.
	 */
	private static <K> void addStaticStarImports(GroovyInternalModel<K> internalModel,
			LineToOffsetConverter offsetConverter, ModuleNode moduleNode, String objectContent) {
		for (ImportNode importNode : moduleNode.getStaticStarImports().values()) {
			GroovyImport groovyImport = new GroovyImport(offsetConverter.getAbsoluteStartOffset(importNode.getType()), offsetConverter.getAbsoluteStopOffset(importNode.getType()), importNode.getType().getName());
			groovyImport.setStarImport(true);
			groovyImport.setStaticImport(true);
			
			groovyImport.addAnnotations(GroovyAnnotationGenerator.getGroovyGenericTypes(importNode.getAnnotations(), offsetConverter, objectContent));
			
			internalModel.addChild(groovyImport);
		}
	}

	/**
	 * Only the static flag is set; the offsets and the name come from the imported type node.
	 */
	private static <K> void addStaticImports(GroovyInternalModel<K> internalModel,
			LineToOffsetConverter offsetConverter, ModuleNode moduleNode, String objectContent) {
		for (ImportNode importNode : moduleNode.getStaticImports().values()) {
			GroovyImport groovyImport = new GroovyImport(offsetConverter.getAbsoluteStartOffset(importNode.getType()), offsetConverter.getAbsoluteStopOffset(importNode.getType()), importNode.getType().getName());
			groovyImport.setStaticImport(true);
			
			groovyImport.addAnnotations(GroovyAnnotationGenerator.getGroovyGenericTypes(importNode.getAnnotations(), offsetConverter, objectContent));
			
			internalModel.addChild(groovyImport);
		}
	}

	private static <K> void addStarImports(GroovyInternalModel<K> internalModel,
			LineToOffsetConverter offsetConverter, ModuleNode moduleNode, String objectContent) {
		for (ImportNode importNode : moduleNode.getStarImports()) {
			// Star imports get -1 for both offsets, so they have no source position, and their
			// name is the package rather than a type.
			GroovyImport groovyImport = new GroovyImport(-1, -1, importNode.getPackageName());
			groovyImport.setStarImport(true);
			
			groovyImport.addAnnotations(GroovyAnnotationGenerator.getGroovyGenericTypes(importNode.getAnnotations(), offsetConverter, objectContent));
			
			internalModel.addChild(groovyImport);
		}
	}

	private static <K> void addImports(GroovyInternalModel<K> internalModel,
			LineToOffsetConverter offsetConverter, ModuleNode moduleNode, String objectContent) {
		// Offsets span the imported type node, and the name is that type's name as the node
		// reports it.
		for (ImportNode importNode : moduleNode.getImports()) {
		    
		    GroovyImport groovyImport = new GroovyImport(offsetConverter.getAbsoluteStartOffset(importNode.getType()), offsetConverter.getAbsoluteStopOffset(importNode.getType()), importNode.getType().getName());

			groovyImport.addAnnotations(GroovyAnnotationGenerator.getGroovyGenericTypes(importNode.getAnnotations(), offsetConverter, objectContent));
			
		    internalModel.addChild(groovyImport);
		}
	}
	
}
