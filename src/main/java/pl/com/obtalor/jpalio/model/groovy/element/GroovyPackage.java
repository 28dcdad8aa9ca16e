/*
 * Models a package declaration whose name is the package path with one trailing dot removed. Name
 * offsets count from the element start past "package ", and the package reports no children.
 */
package pl.com.obtalor.jpalio.model.groovy.element;

import java.util.Collections;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;

public class GroovyPackage extends GroovyAnnotatedElement {

    public GroovyPackage(int startOffset, int stopOffset, String packagePath) {
        setElementBounds(startOffset, stopOffset);
        setName(findName(packagePath));
    }

    @Override
    public int getNameStartOffset() {
        // Skips the eight characters of "package ": a start of 0 gives 8, and the name "pl.com"
        // then ends at 14.
        return getElementStart() + "package ".length();
    }

    @Override
    public int getNameEndOffset() {
        return getNameStartOffset() + getName().length();
    }

    private static String findName(String packagePath) {
        String packageField;
        // "pl.com." becomes "pl.com", and a path without a trailing dot is kept as it is.
        if (packagePath.endsWith(".")) {
            packageField = packagePath.substring(0, packagePath.length() - 1);
        } else {
            packageField = packagePath;
        }
        return packageField;
    }

    @Override
    public String toString() {
        return getName();
    }

    public List<GroovyModelElement> getChildren() {
        return Collections.emptyList();
    }

}
