package solvitix.model.inspection;

import solvitix.model.engine.ModelGenerationEngine;

/**
 * Interfejs absteakcyjnej inspekcji. Celem wykonywania inspekcji jest uzyskanie jak największej ilości informacji z
 * modelu. Informacja taka musi zostać wystawiona w postaci wyniku inspekcji <code>InspectionResult</code>.
 *
 *
 * @param <K> klucz dzięki, któremu uzyskiwany jest model
 * @param <IM> reprezentacja modelu (ułatwiająca wnioskowanie, najczęściej AST)
 * @param <PM> reprezentacja modelu publicznie dostępna w obszarze edycji
 * @see InspectionResult
 */
public interface AbstractInspection<K, IM, PM> {
    /**
     * Metoda musi tworzyc wyniki inspekcji
     * <code>InspectionResult</code> ktore zwraca.
     *
     * @param object                identyfikator modelu
     * @param modelGenerationEngine silnik (...Engine) za pomoca ktorego tworzony jest model
     * @return aktualne wyniki inspekcji
     * @see InspectionResult
     */
    public InspectionResult generateInspections(K object,
                                                ModelGenerationEngine<K, IM, PM> modelGenerationEngine);
}
