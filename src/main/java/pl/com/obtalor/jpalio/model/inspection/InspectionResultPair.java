/*
 * Mutable holder of an inspection's previous and new results for a key; DefaultInspectionEngine
 * passes both to listeners through fireModelChanged.
 */
package pl.com.obtalor.jpalio.model.inspection;

public class InspectionResultPair
{
    private InspectionResult previousInspection;
    private InspectionResult inspectionResult;

    /**
     * Both values are stored as given, without null checks; the setters can replace either later.
     */
    public InspectionResultPair(InspectionResult previousInspection, InspectionResult inspectionResult) {
        this.previousInspection = previousInspection;
        this.inspectionResult = inspectionResult;
    }

    public InspectionResult getPreviousInspection() {
        return previousInspection;
    }

    public void setPreviousInspection(InspectionResult previousInspection) {
        this.previousInspection = previousInspection;
    }

    public InspectionResult getInspectionResult() {
        return inspectionResult;
    }

    public void setInspectionResult(InspectionResult inspectionResult) {
        this.inspectionResult = inspectionResult;
    }
}
