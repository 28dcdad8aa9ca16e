package solvitix.model.inspection;

/**
 * Slucahcz silnika kontroli
 */
public interface InspectionEngineListener<K, IM, PM, T> {
    /**
     * Model rozszerzenia zostal zmieniony
     *
     * @param engine              silnik kontroli, ktory wygenerowal nowy wynik kontroli
     * @param object              obiekt ktorego wynik kontroli zostal zmieniony
     * @param inspectionClass     typ inspekcji, ktorej wynik zostal zmieniony
     * @param previousInspection  poprzedni wynik kontroli
     * @param currentInspectionResult obecny wynik kontroli
     */
    public void modelChanged(AbstractInspectionEngine<K, IM, PM, T> engine,
                             K object, T inspectionClass, InspectionResult previousInspection,
                             InspectionResult currentInspectionResult);

    /**
     * Metoda wywoływana, gdy wszystkie inspekcje zostały wykonane, wywoływana w wątku Swing, wywoływana
     * zawsze, nawet, gdy model nie uległ zmianie (w porównaniu do metody <code>modelChanged</code>)
     *
     * @param object zmieniony model
     */
    public void lastInspectionMade(K object);
}
