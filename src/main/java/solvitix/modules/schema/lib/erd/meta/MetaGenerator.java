package solvitix.modules.schema.lib.erd.meta;

import solvitix.modules.schema.project.DefaultSchemaProject;

import torn.schema.Element;

/**
 * Keeps meta information about the elements of a project's schemas.
 */
public interface MetaGenerator {

    /**
     * The project whose schemas this generator keeps meta information about.
     */
    DefaultSchemaProject getProject();

    void analyzeElement(Element element);

    void setFirstToAnalyze(Element element);

    void dropElement(Element element);
}
