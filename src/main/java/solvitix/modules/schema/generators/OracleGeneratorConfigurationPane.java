package solvitix.modules.schema.generators;

/**
 * The Oracle script generator; it takes no settings of its own.
 */
public class OracleGeneratorConfigurationPane extends SimpleGeneratorConfigurationPane {

    /**
     * Passes only the vendor name, Oracle, to the simple pane.
     */
    public OracleGeneratorConfigurationPane() {
        super("Oracle");
    }
}
