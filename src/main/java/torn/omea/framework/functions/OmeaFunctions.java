package torn.omea.framework.functions;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.util.TextUtils;

/**
 * Convenient methods which creates omea-object-id functions
 */
public class OmeaFunctions {

	private OmeaFunctions() {
	}

	// self

	/**
	 * Identity function that relies on given pool.
	 * This static method just creates new instance of {@link torn.omea.framework.functions.OmeaId} class.
	 * @param pool pool on which this function is applied
	 * @return <tt>OmeaIdFunction</tt> that applied on object <tt>obj</tt> from pool <tt>pool</tt> returns <tt>obj.getId()</tt>
	 * @see torn.omea.framework.functions.OmeaId
	 */
	public static OmeaIdFunction self(OmeaPool pool) {
		return new OmeaId(pool);
	}

	// references and attributes

	/**
	 * Dereference function that relies on the pool of the internal function
	 * and follows given reference.
	 * This static method is just an utility, and only creates new instance of {@link torn.omea.framework.functions.Reference} class.
	 * It won't create internal functions so all the omea-object-id function which take part in expression
	 * in parameter <tt>exp</tt> must be already initialized.
	 * @param slot reference slot which this function follows
	 * @param exp omea-object-id function which must result with omea-object-id of object on which this function will be applied
	 * @return <tt>Reference</tt> object
	 * @see torn.omea.framework.functions.Reference
	 */
	public static Reference reference(String slot, OmeaIdFunction exp) {
		return new Reference(exp, slot);
	}

	/**
	 * Dereference function that follows given reference from object itself (e.g. <tt>source.slot</tt>)
	 * This static method is just an utility, and only creates new instance of {@link torn.omea.framework.functions.Reference} class.
	 * @param pool context of objects to which this function can be applied
	 * @param slot reference slot which this function follows
	 * @return <tt>Reference</tt> object
	 * @see torn.omea.framework.functions.Reference
	 */
	public static Reference reference(OmeaPool pool, String slot) {
		return new Reference(self(pool), slot);
	}

	/**
	 * Get attribute from the object resulting from the internal function
	 * This static method is just an utility, and only creates new instance of {@link torn.omea.framework.functions.Attribute} class.
	 * It won't create internal functions so all the omea-object-id function which take part in expression
	 * in parameter <tt>exp</tt> must be already initialized.
	 * @param slot attribute slot with result of this function
	 * @param exp omea-object-id function which must result with omea-object-id of object whose attribute is the result of this function
	 * @return <tt>Attribute</tt> object which is simple function-model
	 * @see torn.omea.framework.functions.Attribute
	 */
	public static Attribute attribute(String slot, OmeaIdFunction exp) {
		return new Attribute(exp, slot);
	}

	/**
	 * Get attribute from object itself (e.g. <tt>source.slot</tt>)
	 * This static method is just an utility, and only creates new instance of {@link torn.omea.framework.functions.Attribute} class.
	 * @param pool pool on which this function will be applied
	 * @param slot attribute slot with result of this function
	 * @return <tt>Attribute</tt> object which is simple function-model
	 * @see torn.omea.framework.functions.Attribute
	 */
	public static Attribute attribute(OmeaPool pool, String slot) {
		return new Attribute(self(pool), slot);
	}

	// fixed

	/**
	 * This function returns completely fixed value, in other words it ignores the object on which it is applied.
	 * This static method is just an utility, and only creates new instance of {@link torn.omea.framework.functions.FixedOmeaId} class.
	 * @param id id that this function returns
	 * @return <tt>FixedOmeaId</tt> object
	 * @see torn.omea.framework.functions.FixedOmeaId
	 */
	public static OmeaIdFunction fixed(OmeaObjectId id) {
		return new FixedOmeaId(id);
	}

	/**
	 * This function returns completely fixed value, in other words it ignores the object on which it is applied.
	 * This static method is just an utility, and only creates new instance of {@link torn.omea.framework.functions.FixedValue} class.
	 * @param value value that function returns
	 * @return <tt>FixedValue</tt> object
	 * @see torn.omea.framework.functions.FixedValue
	 */
	public static OmeaFunctionModel fixed(Object value) {
		return new FixedValue(value);
	}

	// key

	public static OmeaFunctionModel key(OmeaIdFunction exp) {
		return new KeyOfSimpleObjectId(exp);
	}

	public static OmeaFunctionModel key(OmeaPool pool) {
		return new KeyOfSimpleObjectId(self(pool));
	}

	// path

	public static Reference path(OmeaPool source, String path) {
		// Builds a chain of references from the dotted path, e.g. "a.b.c" gives reference("c",
		// reference("b", reference("a", self(source)))), so every segment must be a reference
		// slot.
		String[] slots = TextUtils.split(path, '.');
		OmeaIdFunction current = self(source);

		// All segments but the last become intermediate references; a one-segment path skips the
		// loop and references straight from self.
		for (int i = 0, s = slots.length - 1; i < s; i++)
			current = reference(slots[i], current);

		// The last segment is the final reference slot; if the split returns no segments this
		// index is -1 and throws.
		String slot	= slots[slots.length - 1];

		return reference(slot, current);
	}

	public static Attribute pathToAttribute(OmeaPool source, String path) {
		// Same walk as path, but the last segment is read as an attribute, e.g. "owner.name" gives
		// attribute("name", reference("owner", self(source))).
		String[] slots = TextUtils.split(path, '.');
		OmeaIdFunction current = self(source);

		for (int i = 0, s = slots.length - 1; i < s; i++)
			current = reference(slots[i], current);

		// Every segment before this one must name a reference slot; only this last one is an
		// attribute.
		String slot	= slots[slots.length - 1];

		return attribute(slot, current);
	}
}
