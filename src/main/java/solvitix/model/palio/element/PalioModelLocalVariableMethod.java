/*
 * Models a method call on a local variable, spanning from the variable's start to the given end.
 * The method is looked up on the variable's result class by name and by the result classes of the
 * parameters, in order. The call's result class comes from that match, or is the shared object
 * class when nothing matches.
 */
package solvitix.model.palio.element;

import java.util.Arrays;
import java.util.List;

import solvitix.model.palio.PalioModelElement;
import solvitix.model.palio.PalioModelExpression;
import solvitix.model.palio.PalioModelParametrizedExpression;

import pl.com.obtalor.jpalio.lang.classes.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.PalioClassMethodInfo;
import pl.com.obtalor.jpalio.lang.classes.PalioClassRegistryException;
import pl.com.obtalor.jpalio.lang.classes.SharedPalioClassInfo;

public class PalioModelLocalVariableMethod extends PalioModelParametrizedExpression {

    private PalioModelLocalVariable localVariable;
    private List<PalioModelElement> children;

    public PalioModelLocalVariableMethod(PalioModelLocalVariable variable, int elementEnd) {
        setElementBounds(variable.getElementStart(), elementEnd);
        localVariable = variable;
    }

    @Override
    public List<PalioModelElement> getChildren() {
        if (children == null) {
            // The list is built on the first call and then reused, so a variable set later through
            // setLocalVariable does not appear in it. The inherited parameters container is the
            // second entry.
            children = Arrays.asList(localVariable, (PalioModelElement) parameters);
        }

        return children;
    }

    @Override
    public int getNameStartOffset() {
        return getElementStart();
    }

    @Override
    public int getNameEndOffset() {
        return getElementEnd();
    }

    public PalioModelExpression getLocalVariable() {
        return localVariable;
    }

    public void setLocalVariable(PalioModelLocalVariable localVariable) {
        this.localVariable = localVariable;
    }

    @Override
    public String toString() {
        return localVariable.toString() + "." + getName();
    }

    public PalioClassMethodInfo getMethod() throws PalioClassRegistryException {
        PalioClassInfo cls = localVariable.getResultClass();

        // Parameter result classes are collected in argument order. For example, arguments typed
        // Long then String give [Long, String], which getMatch uses together with the name.
        PalioClassInfo[] paramsClasses = new PalioClassInfo[getParameters().size()];
        for (int i = 0; i < getParameters().size(); i++) {
            paramsClasses[i] = getParameters().get(i).getResultClass();
        }

        return cls.getMatch(getName(), paramsClasses);
    }

    @Override
    public PalioClassInfo getResultClass() throws PalioClassRegistryException {
        PalioClassMethodInfo methodInfo = getMethod();
        // When the class has no matching method, the shared object class is returned instead of
        // null.
        if (methodInfo == null) {
            return SharedPalioClassInfo.getClassObject();
        }
        return methodInfo.getResultClass();
    }
}
