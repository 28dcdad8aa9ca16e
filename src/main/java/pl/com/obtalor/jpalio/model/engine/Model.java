/*
 * Common supertype, with no members, of the internal and public models.
 */
package pl.com.obtalor.jpalio.model.engine;

public interface Model<K> {

}
