package pl.com.obtalor.jpalio.model.inspection;

/**
 * Progress of the inspections of one object: the index of the next local and of the next global
 * inspection to run. Immutable; a step replaces the whole value.
 */
public class InspectionNr {

    private final int local;
    private final int global;

    /**
     * No range check is made, so either index may be any int, including a negative one.
     */
    public InspectionNr(int local, int global) {
        this.local = local;
        this.global = global;
    }

    public int getLocal() {
        return local;
    }

    public int getGlobal() {
        return global;
    }
}
