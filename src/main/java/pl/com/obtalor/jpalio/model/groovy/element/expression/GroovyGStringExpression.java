/*
 * Models a GString literal: it keeps the raw text and the source bounds and acts as a leaf. The
 * stored name and toString both use a fixed triple-quote placeholder instead of the text itself.
 */
package pl.com.obtalor.jpalio.model.groovy.element.expression;

import java.util.Collections;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;

public class GroovyGStringExpression extends GroovyModelExpression {

    private String textContent;

    public GroovyGStringExpression(int startOffset, int stopOffset, String textContent) {
        setElementBounds(startOffset, stopOffset);
        // A fixed display name; the real content is kept only in textContent.
        setName("\"\"\"...\"\"\"");
        this.textContent = textContent;
    }


    @Override
    public String toString() {
        return "\"\"\"...\"\"\"";
    }

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    @Override
    public List<GroovyModelElement> getChildren() {
        return Collections.emptyList();
    }
}
