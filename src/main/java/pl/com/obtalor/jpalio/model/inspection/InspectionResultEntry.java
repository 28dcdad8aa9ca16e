/*
 * One finding: its source inspection, localized message, and display underline and style.
 */
package pl.com.obtalor.jpalio.model.inspection;

public interface InspectionResultEntry {

    AbstractInspection<?, ?, ?> getInspection();

    String getMessage(LanguageProxy language);

    InspectionResultScheme.Underline getUnderline();

    InspectionResultScheme.TextStyle getStyle();
    
}
