/*
 * Runs GroovyModelGenerator over small Groovy texts and checks the tree it builds. Each case sets
 * the content, calls generate, then reads getInternalModel, whose top-level children here are a
 * GroovyClass per class and a GroovyBlockStatement holding the script's statements in order. Below
 * that, an expression statement wraps a declaration whose child 0 is the variable and child 1 the
 * value.
 */
package pl.com.obtalor.jpalio.model.groovy.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import pl.com.obtalor.jpalio.model.groovy.GroovyInternalModel;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyClass;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovyAttributeExpression;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovyConstantExpression;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovyDeclarationExpression;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovyPropertyExpression;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovyVariableExpression;
import pl.com.obtalor.jpalio.model.groovy.element.statement.GroovyBlockStatement;
import pl.com.obtalor.jpalio.model.groovy.element.statement.GroovyExpressionStatement;

class GroovyModelGeneratorTest {

    @Test
    void groovyTextBecomesModel() throws Exception {
        // One class with one method, then a two-line script, so the model has two top-level
        // children.
        String text = "class Greeter {\n  String greet(String name) { name }\n}\ndef count = 42\nprintln count\n";
        GroovyModelGenerator<Long> generator = new GroovyModelGenerator<>(null);
        generator.setModelContent(text);
        generator.generate();

        GroovyInternalModel<Long> model = generator.getInternalModel();
        // An empty error list shows the whole text parsed without reported errors.
        assertTrue(model.getErrorList().isEmpty());
        GroovyClass greeter = assertInstanceOf(GroovyClass.class, model.getChildren().get(0));
        assertEquals("Greeter", greeter.getName());
        assertEquals("greet", greeter.getMethods().get(0).getName());

        // The script comes after the class, at index 1; its first statement is "def count = 42".
        GroovyBlockStatement script = assertInstanceOf(GroovyBlockStatement.class, model.getChildren().get(1));
        GroovyDeclarationExpression declaration = assertInstanceOf(GroovyDeclarationExpression.class,
                assertInstanceOf(GroovyExpressionStatement.class, script.getChildren().get(0)).getChildren().get(0));
        assertEquals("count", assertInstanceOf(GroovyVariableExpression.class, declaration.getChildren().get(0)).getName());
        GroovyConstantExpression value = assertInstanceOf(GroovyConstantExpression.class, declaration.getChildren().get(1));
        // A constant's name is its literal text, so the number 42 reads back as the string "42".
        assertEquals("42", value.getName());
    }

    @Test
    void windowsLineEndingsKeepOffsets() throws Exception {
        // Each line ends in "\r\n", so offsets counted without the "\r" would fall short.
        String text = "class A {\r\n}\r\nclass B {\r\n}\r\n";
        GroovyModelGenerator<Long> generator = new GroovyModelGenerator<>(null);
        generator.setModelContent(text);
        generator.generate();

        GroovyClass b = assertInstanceOf(GroovyClass.class, generator.getInternalModel().getChildren().get(1));
        assertEquals("B", b.getName());
        // "class A {\r\n}\r\n" is 9 + 2 + 1 + 2 = 14 characters, so B must start at offset 14;
        // dropping each "\r" would give 12.
        assertTrue(text.startsWith("class B", b.getElementStart()));
    }

    @Test
    void propertyAccessKeepsItsReceiver() throws Exception {
        // In "def n = s.bytes" the value, child 1 of the declaration, is a property access.
        GroovyPropertyExpression bytes = assertInstanceOf(GroovyPropertyExpression.class, secondDeclaration("def s = 'ab'\ndef n = s.bytes\nprintln n\n").getChildren().get(1));
        assertEquals("s", assertInstanceOf(GroovyVariableExpression.class, bytes.getObjectExpression()).getName());
    }

    @Test
    void attributeAccessIsModelledAsALeaf() throws Exception {
        // The .@ form, Groovy's direct field access, yields a GroovyAttributeExpression for the
        // value.
        assertInstanceOf(GroovyAttributeExpression.class, secondDeclaration("def s = 'ab'\ndef n = s.@bytes\nprintln n\n").getChildren().get(1));
    }

    /** The declaration on the second line of the script's model. */
    private static GroovyDeclarationExpression secondDeclaration(String text) throws Exception {
        GroovyModelGenerator<Long> generator = new GroovyModelGenerator<>(null);
        generator.setModelContent(text);
        generator.generate();

        // With no class in the text the script block is child 0, and statement 1 is the second
        // line.
        GroovyBlockStatement script = assertInstanceOf(GroovyBlockStatement.class, generator.getInternalModel().getChildren().get(0));
        return assertInstanceOf(GroovyDeclarationExpression.class,
                assertInstanceOf(GroovyExpressionStatement.class, script.getChildren().get(1)).getChildren().get(0));
    }
}
