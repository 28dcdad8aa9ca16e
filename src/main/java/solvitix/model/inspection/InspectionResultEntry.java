package solvitix.model.inspection;

/**
 * Interfejs opisuje pojecie wyniku inspekcji dla danego modelu
 *
 */
public interface InspectionResultEntry {
    /**
     * Inspection that produced this entry; for a merged entry, the first one added.
     */
    AbstractInspection<?, ?, ?> getInspection();

    /**
     * Wiadomosc wywolywana przez inspekcje
     *
     * @return czytelny dla czlowieka komunikat opisujacy ewentualny problem we fragmencie kodu
     * reprezentowanym przez czasteczke modelu
     */
    String getMessage();

    InspectionResultScheme.Underline getUnderline();

    InspectionResultScheme.TextStyle getStyle();
}
