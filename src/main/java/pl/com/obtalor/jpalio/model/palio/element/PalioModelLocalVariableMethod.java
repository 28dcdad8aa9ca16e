/*
 * Models a method call on a local variable, holding the variable, the invoked-method element and
 * this expression's own parameters. The result class comes from looking up a matching method on
 * the variable's class with the parameters' result classes, and it falls back to Object when no
 * match is found. The children, namely the variable and the parameter list, are built once on
 * first request and then cached.
 */
package pl.com.obtalor.jpalio.model.palio.element;

import java.util.Arrays;
import java.util.List;

import pl.com.obtalor.jpalio.lang.classes.ModelClassRegistryException;
import pl.com.obtalor.jpalio.lang.classes.palio.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.palio.PalioClassMethodInfo;
import pl.com.obtalor.jpalio.lang.classes.palio.SharedPalioClassInfo;
import pl.com.obtalor.jpalio.model.palio.PalioModelElement;
import pl.com.obtalor.jpalio.model.palio.PalioModelExpression;
import pl.com.obtalor.jpalio.model.palio.PalioModelParametrizedExpression;

public class PalioModelLocalVariableMethod extends PalioModelParametrizedExpression {

	private PalioModelLocalVariable localVariable;

	private PalioModelMethodInvokedOnLocalVariable method;

	private List<PalioModelElement> children;

	public PalioModelLocalVariableMethod(PalioModelLocalVariable variable, PalioModelMethodInvokedOnLocalVariable method) {
		this.localVariable = variable;
		this.method = method;
	}

	@Override
	public List<PalioModelElement> getChildren() {
		if (children == null) {
			children = Arrays.asList(new PalioModelElement[]{localVariable, parameters});
		}
		return children;
	}

	@Override
	public int getNameStartOffset() {
		// The name span runs from the start of the variable to the end of the method element,
		// covering text such as v.size.
		return localVariable.getElementStart();
	}

	@Override
	public int getNameEndOffset() {
		return method.getElementEnd();
	}

	public PalioModelExpression getLocalVariable() {
		return localVariable;
	}

	public void setLocalVariable(PalioModelLocalVariable variable) {
		this.localVariable = variable;
	}

	public PalioModelMethodInvokedOnLocalVariable getMethod() {
		return method;
	}

	public void setMethod(PalioModelMethodInvokedOnLocalVariable method) {
		this.method = method;
	}

	public String toString() {
		// With no parameters this prints as var.method, and otherwise as var.method(params), using
		// the list's own text.
		if (method.getParameters().isEmpty()) {
			return localVariable.getName() + '.' + method.getName();
		}
		return localVariable.getName() + '.' + method.getName() + '(' + method.getParameters() + ')';
	}

	/**
	 * Argument classes are collected in parameter order and passed with the method name to
	 * getMatch; getResultClass handles a null result as no match.
	 */
	public PalioClassMethodInfo getMethodInfo() throws ModelClassRegistryException {
		PalioClassInfo localVariableClass = localVariable.getResultClass();
		PalioClassInfo[] paramsClasses = new PalioClassInfo[method.getParameters().size()];
		for (int i = 0; i < getParameters().size(); i++) {
			paramsClasses[i] = getParameters().get(i).getResultClass();
		}
		return localVariableClass.getMatch(method.getName(), paramsClasses);
	}

	public PalioClassInfo getResultClass() throws ModelClassRegistryException {
		PalioClassMethodInfo methodInfo = getMethodInfo();
		if (methodInfo == null) {
			return SharedPalioClassInfo.getClassObject();
		}
		return methodInfo.getResultClass();
	}
}
