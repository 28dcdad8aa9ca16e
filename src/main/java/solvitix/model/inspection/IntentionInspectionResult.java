package solvitix.model.inspection;

/**
 * Wynik inspekcji mogacy na żądanie użytkownika dokonać modyfikacji w kodzie.
 */
public abstract class IntentionInspectionResult implements InspectionResultEntry {
    /**
     * Wykonuje dodatkowe akcje dla wyniku inspekcji (np. zmiana w kodzie
     * zrodlowym).
     */
    public abstract void execute();
}
