package solvitix.model.inspection;

import solvitix.model.engine.AbstractModelGenerationEngine;

/**
 * <p>Interfejs silnika inspekcji, ktorego zadaniem jest uruchamianie inspekcji o okreslonych
 * dla danego obiektu K oraz interpretacja wynikow tych inspekcji.
 * <p/>
 *
 * @param <K>
 */
public interface InspectionEngine<K, IM, PM, I> {
    /**
     * <p>Przerywa kontrole dla danego obiektu o ile ta jeszcze trwa.
     * <p/>
     *
     * @param object
     */
    public void cancelInspection(K object);

    /**
     * <p>Zleca kontrole dla obiektu K.
     * <p/>
     *
     * @param object
     */
    public void scheduleInspection(K object,
                                   AbstractModelGenerationEngine<K, IM, PM> modelGenerationEngine);

    /**
     * Dodaje slucahcza, ktory informowany jest o zmianach w modelu
     *
     * @param listener nowy slucahcz
     */
    public void addInspectionEngineListener(InspectionEngineListener<K, IM, PM, I> listener);

    /**
     * Usuwa slucahcza z listy slucahczow
     *
     * @param listener slucahcz do usuniecia
     */
    public void removeModelGenerationEngineListener(InspectionEngineListener<K, IM, PM, I> listener);
}
