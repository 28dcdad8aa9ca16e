package pl.com.obtalor.jpalio.portal;

import java.io.Serializable;

/**
 * PALIO element in portal.
 * 
 * The element must have a non-null and read-only ID.
 * 
 * 
 * @param <K>
 *            the type of the ID field
 */
public abstract class PalioElement<K> implements Serializable {

	private static final long serialVersionUID = 491272541565936901L;

	/**
	 * The ID is final and has no setter, so equality of elements can only rest on it once
	 * constructed.
	 */
	private final K id;

	/**
	 * Constructor for the element.
	 * 
	 * @param id
	 */
	public PalioElement(K id) {
		this.id = id;
	}

	/**
	 * @return the id.
	 */
	public K getId() {
		return id;
	}

	public abstract String getPresentationName();

	public abstract String getMessageName();

	/**
	 * Package-private hook for copying state from another element of the same kind with the same
	 * ID; subclasses cast the argument without checking.
	 */
	void copy(PalioElement<K> element) {
		// this is intended to be overridden, nothing is done
	};
}
