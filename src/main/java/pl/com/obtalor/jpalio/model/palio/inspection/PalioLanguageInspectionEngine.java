/*
 * Declares an empty generic class with no fields or methods.
 */
package pl.com.obtalor.jpalio.model.palio.inspection;

public class PalioLanguageInspectionEngine<K> {
}
