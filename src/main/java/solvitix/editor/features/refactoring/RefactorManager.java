package solvitix.editor.features.refactoring;

/**
 * Klasa zawierającą metody manipulujące na canDoRefactor. Jest refactorManager
 * blokuje współbieżną pracę różnych obiektów <code>RefactorFeature</code>.
 * np. <code>RefactorFeature</code> A nie włączy się jeżeli przed chwilą robit
 * to <code>RefactorFeature</code> B. Gdy <code>RefactorFeature</code> B skończy
 * robiś musi wywołać stop() informująć w ten sposób <code>RefactorManager</code>-a
 * że <code>RefactorFeature</code> A może juz robiś swój refactoring.
 * 
 */
public class RefactorManager {

    /**
     * A single shared flag, which starts as true (free). It is not synchronized, so it assumes all
     * calls come from the Swing event thread.
     */
    private boolean canDoRefactor = true;

    /**
     * Called by the initialize action before a feature's start. Until stop is called, no other
     * RefactorFeature sharing this manager can begin.
     */
    public void start() {
        canDoRefactor = false;
    }

    public void stop() {
        canDoRefactor = true;
    }

    public boolean canDoRefactor() {
        return canDoRefactor;
    }

}
