/*
 * Models a static method call by its method name, its argument list and two class references, all
 * set through setters after the constructor records the source bounds. Only the argument list is
 * exposed as a child, so tree walks reach the arguments but not the classes.
 */
package pl.com.obtalor.jpalio.model.groovy.element.expression;

import java.util.ArrayList;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyClass;

public class GroovyStaticMethodCallExpression extends GroovyModelExpression {

	private String method;
	private GroovyArgumentListExpression arguments;
	/**
	 * Class references are kept as data only; getChildren leaves both of them out.
	 */
	private GroovyClass type;
	private GroovyClass ownerType;
	
	public GroovyStaticMethodCallExpression(int startOffset, int stopOffset) {
		setElementBounds(startOffset, stopOffset);
	}
	
	public String getMethod() {
		return method;
	}
	
	public void setMethod(String method) {
		this.method = method;
	}
	
	public GroovyArgumentListExpression getArguments() {
		return arguments;
	}
	
	public void setArguments(GroovyArgumentListExpression arguments) {
		this.arguments = arguments;
	}
	
	public GroovyClass getType() {
		return type;
	}
	
	public void setType(GroovyClass type) {
		this.type = type;
	}
	
	public GroovyClass getOwnerType() {
		return ownerType;
	}
	
	public void setOwnerType(GroovyClass ownerType) {
		this.ownerType = ownerType;
	}

	@Override
	public List<GroovyModelElement> getChildren() {
		// New one-entry list per call; the entry is null until setArguments has run.
		List<GroovyModelElement> elements = new ArrayList<>(1);
		elements.add(arguments);
		return elements;
	}
}
