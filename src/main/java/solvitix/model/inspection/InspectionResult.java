package solvitix.model.inspection;

import java.util.Map;
import java.util.Set;

import solvitix.model.AbstractModelElement;

/**
 * <p/>
 * Interfejs opisujacy wyniki inspekcji. Informacja na temat modelu moze byc
 * wysylana przez serwer
 * </p>
 * do edytora w postaci par(<code>AbstractModelElement</code>,
 * <code>InspectionResultEntry</code>). Interfejs zapewnia odbieranie porcji
 * informacji na temat modelu.
 *
 */
public interface InspectionResult {
    /**
     * Zwraca porcje informacji na temat modelu w postaci zbioru par(
     * <code>AbstractModelElement</code>, <code>InspectionResultEntry</code>)
     *
     * @return informacja przeslana przez serwer
     */
    public Set<Map.Entry<AbstractModelElement, InspectionResultEntry>> getInspections();

    /**
     * Sprawdza, czy dla danego elementu modelu istnieje wynik kontroli.
     *
     * @param key element modelu
     * @return true, jesli wynik kontroli dla elementu istnieje, false w przeciwnym wypadku
     */
    public boolean containsKey(AbstractModelElement key);

    /**
     * Inspection that produced this result.
     */
    public AbstractInspection<?, ?, ?> getInspection();

}
