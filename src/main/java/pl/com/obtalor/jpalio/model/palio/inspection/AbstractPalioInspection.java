package pl.com.obtalor.jpalio.model.palio.inspection;

import pl.com.obtalor.jpalio.model.inspection.DefaultInspection;
import pl.com.obtalor.jpalio.model.palio.PalioInternalModel;
import pl.com.obtalor.jpalio.model.palio.PalioPublicModel;

/**
 * Abstrakcyjna klasa dla inspekcji na modelu Palio.
 *
 */
public abstract class AbstractPalioInspection<K> extends DefaultInspection<K, PalioInternalModel<K>, PalioPublicModel<K>> {
}
