package solvitix.model.engine;

/**
 * Interfejs powinien zapewnic tworzenie wewnetrznego i publicznego modelu
 * pliku.
 *
 */
public interface ModelGenerator<IM, PM> {

    /**
     * W metodzie getInternalModel odbywa sie tworzenie wewnetrznego modelu
     * pliku, czyli takiego modelu ktory bedzie sluzyl do wnioskowania (np Ast)
     * <p>Uwaga!!! metoda getInternalModel zostanie wywolana tylko wtedy gdy cala procedura
     * generowania modelu przebieglo bez problemow</p>
     *
     * @return wewnetrzna reprezentacja modelu
     */
    public IM getInternalModel();

    /**
     * W metodzie getPublicModel umieszczamy wszystkie informacje
     * potrzebne do stworzenia publicznego modelu pliku (czyli najczesciej
     * modelu uzytecznego dla tworcy rozszerzenia).
     * <p>Uwaga!!!  Metoda getPublicModel zostanie wywolana tylko wtedy gdy cala procedura
     * generowania modelu przebieglo bez problemow</p>
     *
     * @return publiczna reprezentacja modelu
     */
    public PM getPublicModel();

    /**
     * W metodzie generate nalezy zawrzec cala procedure generowania modelu.
     * Poniewaz metoda generate wywolywana jest w osobnym watku to mozesz
     * uzyskac informacje o przerwaniu watku za pomoca Thread.currentThread().isInterrupted()
     * Gdy watek zostanie przerwany zostanie rzucony wyjatek
     * InterruptedException gdzie nalezy przerwac wykonywanie algorytmu by oszczedzic
     * czas.
     *
     * @throws InterruptedException gdy watek zostanie przerwany
     */
    public void generate() throws InterruptedException;


}
