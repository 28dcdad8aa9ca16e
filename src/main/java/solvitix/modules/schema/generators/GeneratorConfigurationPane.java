package solvitix.modules.schema.generators;

import java.awt.Component;

/**
 * The settings of a vendor's script generator: its name, the pane that edits them and the
 * parameters they give the generator.
 */
public interface GeneratorConfigurationPane {

    String getName();

    Component getPane();

    /**
     * Reports whether the values entered in the pane are acceptable.
     */
    boolean validateFields();

    /** The extra parameters of the generator, or null when there are none. */
    String[] getParams();
}
