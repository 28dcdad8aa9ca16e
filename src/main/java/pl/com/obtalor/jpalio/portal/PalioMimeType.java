package pl.com.obtalor.jpalio.portal;

import java.io.Serializable;

/**
 * This represents a single MIME type element in the portal. The MIME is
 * referred from many elements in the portal and is used to inform the browser
 * about the content type.
 * <p>
 * The class can't be changed by the user.
 * 
 */
public class PalioMimeType extends PalioElement<Long> implements Serializable {

	private static final long serialVersionUID = 7236181901966383032L;
	private String name;
	private String value;

	/**
	 * Constructor for the class.
	 * 
	 * @param id
	 *            the id of the MIME type.
	 * @param name
	 *            the name of the element.
	 * @param value
	 *            the MIME type value.
	 */
	public PalioMimeType(Long id, String name, String value) {
		super(id);
		this.name = name;
		this.value = value;
	}

	/**
	 * Nothing to release, since a MIME type is not part of the folder tree.
	 */
	void dispose() {
	}

	/**
	 * @return the name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the shortcut according to the IANA list, can contain {@code null}
	 *         value.
	 */
	public String getValue() {
		return value;
	}

	void setName(String name) {
		this.name = name;
	}

	void setValue(String value) {
		this.value = value;
	}

	@Override
	public String getPresentationName() {
		// Without a value only the name is shown, otherwise "Name (value)".
		if (getValue() == null)
			return getName();
		return getName() + " (" + getValue() + ")";
	}

	@Override
	public String getMessageName() {
		return "MIME type " + getPresentationName();
	}

	@Override
	void copy(PalioElement element) {
		this.name = ((PalioMimeType) element).name;
		this.value = ((PalioMimeType) element).value;
	}
}
