/*
 * Completion source for prefixed global variables. It returns a new empty list on every call
 * whatever its arguments, so in the manager's global-variable branch the candidates come only from
 * the module and default-module expanders.
 */
package solvitix.editor.features.completion.palio;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.JTextComponent;

import solvitix.editor.features.completion.CodeExpander;
import solvitix.editor.features.completion.ExpansionContext;
import solvitix.editor.features.completion.ExpansionOpportunity;
import solvitix.project.Session;

import pl.com.obtalor.jpalio.model.engine.InternalModel;

import torn.omea.framework.core.OmeaObjectId;

public class PalioGlobalVariableWithPrefixExpander extends CodeExpander {

    @Override
    public List<ExpansionOpportunity> expand(final Session session,
                                             final JTextComponent textComponent,
                                             final ExpansionContext expansionContext,
                                             final InternalModel<OmeaObjectId> model){

        return new ArrayList<ExpansionOpportunity>(1);
    }
}
