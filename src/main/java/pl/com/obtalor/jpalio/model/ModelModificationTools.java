/*
 * Declares a class with no members, so it adds no behaviour.
 */
package pl.com.obtalor.jpalio.model;

public class ModelModificationTools {

}
