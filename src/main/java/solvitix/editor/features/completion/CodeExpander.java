/*
 * Strategy that turns an expansion context, the session, the text component and the internal model
 * for a content id into completion opportunities.
 */
package solvitix.editor.features.completion;

import java.util.List;

import javax.swing.text.JTextComponent;

import solvitix.project.Session;

import pl.com.obtalor.jpalio.model.engine.InternalModel;

import torn.omea.framework.core.OmeaObjectId;

public abstract class CodeExpander {

    public abstract List<ExpansionOpportunity> expand(Session context, JTextComponent textComponent, ExpansionContext data, InternalModel<OmeaObjectId> model);
}
