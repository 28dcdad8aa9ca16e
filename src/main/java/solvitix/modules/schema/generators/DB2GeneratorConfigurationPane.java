package solvitix.modules.schema.generators;

/**
 * The DB2 script generator; it takes no settings of its own.
 */
public class DB2GeneratorConfigurationPane extends SimpleGeneratorConfigurationPane {

    /**
     * Passes only the vendor name, DB2, to the simple pane.
     */
    public DB2GeneratorConfigurationPane() {
        super("DB2");
    }
}
