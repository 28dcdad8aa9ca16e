/*
 * Supplies the model generation framework with a Palio model generator for an object id. One
 * generator is created up front and reused: each getModelGenerator call loads the object's source
 * text into it before returning it, so a returned generator holds only the latest object's
 * content.
 */
package solvitix.model.palio.generator;

import solvitix.model.engine.DefaultModelGenerationEngine;
import solvitix.model.engine.ModelGenerator;
import solvitix.model.palio.PalioInternalModel;
import solvitix.model.palio.PalioPublicModel;
import solvitix.modules.object.ObjectEditContext;
import solvitix.project.Session;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;

public class PalioModelGenerationEngine extends DefaultModelGenerationEngine<OmeaObjectId, PalioInternalModel, PalioPublicModel> {

    private final ObjectEditContext editContext;

    private final Session session;

    private final PalioModelGenerator palioModelGenerator;

    public PalioModelGenerationEngine(Session session, ObjectEditContext editContext) {
        super(300);
        this.session = session;
        this.editContext = editContext;
        palioModelGenerator = new PalioModelGenerator(editContext.getSession());
    }

    public ModelGenerator<PalioInternalModel, PalioPublicModel> getModelGenerator(OmeaObjectId object) {
        palioModelGenerator.setModelContent(getObjectContent(object));
        return palioModelGenerator;
    }

    private String getObjectContent(OmeaObjectId itemId) {
        // Content held by the edit context wins; only when it has none is the text read from the
        // stored object.
        Object cachedContent = editContext.getItemContent(itemId);
        if(cachedContent != null) {
            return (String) cachedContent;
        } else {
            try {
            	OmeaObject omeaObject = session.palio().context().get(itemId, false);
                // Follows the object's tag reference and reads that object's content attribute; on
                // OmeaException the trace is printed and the method falls through to return null.
                return (String) session.palio().context().get(omeaObject.getReference("tag")).getAttribute("content");
            } catch (OmeaException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
