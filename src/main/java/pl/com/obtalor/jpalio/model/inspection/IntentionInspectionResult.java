/*
 * An inspection result entry that also carries an action, run by execute.
 */
package pl.com.obtalor.jpalio.model.inspection;

public abstract class IntentionInspectionResult implements InspectionResultEntry {
	public abstract void execute();
}
