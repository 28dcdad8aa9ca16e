/*
 * Holds one instance each of the four built-in themes inside a lazily created singleton and
 * returns one of them by its exact name: Eclipse, IDEA, solviTix or NetBeans, with null for any
 * other name.
 */
package solvitix.prefs.shortcut;

class StaticShortcutThemeManager {

    final EclipseShortcutTheme eclipseShortcutTheme = new EclipseShortcutTheme();
    final IdeaShortcutTheme ideaShortcutTheme = new IdeaShortcutTheme();
    final NetBeansShortcutTheme netBeansShortcutTheme = new NetBeansShortcutTheme();
    final SolviTixShortcutTheme solviTixShortcutTheme = new SolviTixShortcutTheme();

    private static StaticShortcutThemeManager instance;

    private StaticShortcutThemeManager() {
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    static synchronized StaticShortcutThemeManager getInstance() {
        if (instance == null) {
            instance = new StaticShortcutThemeManager();
        }
        return instance;
    }

    /**
     * name must not be null, since equals is called on it, and matching is case-sensitive.
     */
    StaticShortcutTheme getStaticTheme(String name) {
        if (name.equals("Eclipse")) {
            return eclipseShortcutTheme;
        } else if (name.equals("IDEA")) {
            return ideaShortcutTheme;
        } else if (name.equals("solviTix")) {
            return solviTixShortcutTheme;
        } else if (name.equals("NetBeans")) {
            return netBeansShortcutTheme;
        } else {
            return null;
        }
    }
}
