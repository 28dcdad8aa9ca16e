package solvitix.model.palio.inspection;

import solvitix.model.inspection.AbstractInspection;
import solvitix.model.palio.PalioInternalModel;
import solvitix.model.palio.PalioPublicModel;

import torn.omea.framework.core.OmeaObjectId;

/**
 * Palio inspection.
 */
public abstract class PalioInspection implements AbstractInspection<OmeaObjectId, PalioInternalModel, PalioPublicModel> {
}
