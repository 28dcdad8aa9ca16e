/*
 * Model view with no members of its own, the counterpart of InternalModel.
 */
package pl.com.obtalor.jpalio.model.engine;

public interface PublicModel<K> extends Model<K> {
}
