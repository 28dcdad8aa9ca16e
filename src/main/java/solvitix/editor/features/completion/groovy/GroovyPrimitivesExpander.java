/*
 * Offers the eight primitive type keywords as completion candidates, keeping only those whose
 * spelling begins with the text being expanded.
 */
package solvitix.editor.features.completion.groovy;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.JTextComponent;

import solvitix.editor.features.completion.CodeCompletionIconStore;
import solvitix.editor.features.completion.CodeExpander;
import solvitix.editor.features.completion.CodeExpansionOpportunity;
import solvitix.editor.features.completion.ExpansionContext;
import solvitix.editor.features.completion.ExpansionOpportunity;
import solvitix.project.Session;

import pl.com.obtalor.jpalio.model.engine.InternalModel;

import torn.omea.framework.core.OmeaObjectId;

public class GroovyPrimitivesExpander extends CodeExpander {

    private final static String[] GROOVY_PRIMITIVES = {
            "boolean",
            "byte",
            "char",
            "double",
            "float",
            "int",
            "long",
            "short"
    };

    @Override
    public List<ExpansionOpportunity> expand(final Session session,
                                             final JTextComponent textComponent,
                                             final ExpansionContext expansionContext,
                                             final InternalModel<OmeaObjectId> model) {
        final List<ExpansionOpportunity> objects = new ArrayList<ExpansionOpportunity>(GROOVY_PRIMITIVES.length);

        for (String primitive : GROOVY_PRIMITIVES) {
            // The match is case-sensitive, and an empty expanded text matches all eight keywords.
            // For example, "do" keeps only "double", while "Do" keeps none.
            if (primitive.startsWith(expansionContext.getExpandedText())) {
                // The same keyword is passed as both text and description. The fourth argument is
                // the replacement start plus the keyword length, so a start of 10 with "long"
                // gives 14.
                objects.add(new CodeExpansionOpportunity(textComponent,
                        expansionContext.getReplacementStartPosition(),
                        expansionContext.getExpansionLength(),
                        expansionContext.getReplacementStartPosition() + primitive.length(),
                        primitive,
                        primitive,
                        CodeCompletionIconStore.KEYWORD_ICON));
            }
        }
        return objects;
    }
}
