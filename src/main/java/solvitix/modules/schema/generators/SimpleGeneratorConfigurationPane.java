package solvitix.modules.schema.generators;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

/**
 * Podstawowa implementacja kreatora. Ułatwia zarządzeniem komponentem
 * w postaci <code>JPanel</code>.
 */
public class SimpleGeneratorConfigurationPane implements GeneratorConfigurationPane
{
    /** Nazwa kreatora. */
    private final String name;
    /** Komponent okna. */
    protected final JPanel pane;

    /**
     * Tworzy nową instancję kreatora.
     * @param name nazwa
     */
    public SimpleGeneratorConfigurationPane(String name)
    {
        this.name = name;
        pane = new JPanel(new BorderLayout());
    }

    /**
     * Base pane with no fields: validation always passes and no parameters are supplied, so
     * callers must accept a null parameter array.
     */
    public String getName() { return(name); }
    public Component getPane() { return(pane); }
    public boolean validateFields() { return(true); }
    public String[] getParams() { return(null); }

    public String toString() { return(name); }
}
