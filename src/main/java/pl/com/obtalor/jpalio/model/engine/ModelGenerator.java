/*
 * Builds one internal and one public model from text set beforehand, and generation can be
 * interrupted.
 */
package pl.com.obtalor.jpalio.model.engine;

public interface ModelGenerator<IM, PM> {
    public IM getInternalModel();
    public PM getPublicModel();
    public void generate() throws InterruptedException;
    public void setModelContent(String modelContent);
}
