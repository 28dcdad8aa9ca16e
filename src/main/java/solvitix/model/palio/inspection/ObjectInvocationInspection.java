/*
 * Flags references to Palio objects that the session does not know. A reference by id is checked
 * against the set of all objects in the session, and a reference by code through the session's
 * code-to-object lookup. Each miss yields an unknown entry naming the reference.
 */
package solvitix.model.palio.inspection;

import solvitix.model.inspection.DefaultInspectionResult;
import solvitix.model.inspection.DefaultInspectionResultEntry;
import solvitix.model.inspection.InspectionResultScheme;
import solvitix.model.palio.PalioModelElement;
import solvitix.model.palio.element.PalioModelObjectByCode;
import solvitix.model.palio.element.PalioModelObjectByID;
import solvitix.project.Session;

import palio.services.designer.PalioMetaData;

/**
 * Generate inspections for object invocation.
 */
public class ObjectInvocationInspection extends AbstractPalioInspection {
    /**
     * Source of the known objects; it is read for each inspected element, so results follow the
     * session's state at walk time.
     */
    private final Session session;

    /**
     * Create new inspection.
     */
    public ObjectInvocationInspection(Session session) {
        this.session = session;
    }

    /**
     * Inspect element.
     */
    protected void inspectElement(DefaultInspectionResult result, PalioModelElement element) {
        if (element instanceof PalioModelObjectByID) {
            // The element name is parsed as a decimal long; a name that is not one makes parseLong
            // throw NumberFormatException out of the walk.
            if (!session.palio().objects.all().contains(PalioMetaData.objects().getObjectId(Long.parseLong(element.getName())))) {
                result.put(element, new DefaultInspectionResultEntry(this, InspectionResultScheme.UNKNOWN, "semantic.error.objectIdUnknown", element.getName()));
            }
        } else if (element instanceof PalioModelObjectByCode) {
            // A null lookup result means no object has this code.
            if (session.palio().codeToObject().getObjectForValue(element.getName()) == null) {
                result.put(element, new DefaultInspectionResultEntry(this, InspectionResultScheme.UNKNOWN, "semantic.error.objectCodeUnknown", element.getName()));
            }
        }
    }
}
