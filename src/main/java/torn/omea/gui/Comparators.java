package torn.omea.gui;

import java.util.Comparator;
import java.util.Set;

import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ResultUnavailableException;

public class Comparators
{
	/**
	 * Orders members of toCheckSet before all others; two members, or two non-members, compare as
	 * equal so a later layer can break the tie.
	 */
	public static final Comparator<Object> ContainedObjectFirst(final Set<Object> toCheckSet)
	{
		return new Comparator<Object>()
		{
			public int compare(Object o1, Object o2)
			{
				boolean
						contains = toCheckSet.contains(o1),
						contains2 = toCheckSet.contains(o2);

				return contains == contains2
						? 0
						: contains
						? -1
						: 1;
			}
		};
	}

	/**
	 * Compare objects by null pointer.
	 * <p/>
	 * Default ordering:
	 * <p/>
	 * It first compares according to whether or not the object is a <code>null</code> pointer
	 * (<code>null</code> pointers are 'greater than' anything else).
	 */
	public static final Comparator<Object> nullPointersLast = new Comparator<Object>()
	{
		public int compare(Object o1, Object o2)
		{
			return (o1 != null) == (o2 != null)
					? 0
					: o1 == null
					? 1
					: -1;
		}
	};

	/**
	 * Compare objects by <code>Comparable</code> interface.
	 * <p/>
	 * Default ordering:
	 * <p/>
	 * This ordering tries to compare according to the <code>Comparable</code> interface.
	 * The ordering actually asks for the <code>Comparable</code> interface and if the first object doesn't
	 * provide the interface it treats both objects as equal.
	 */
	public static final Comparator<Object> comparable = new Comparator<Object>()
	{

		public int compare(Object o1, Object o2)
		{
			// Only the first argument is checked for Comparable; a Comparable o1 passed a foreign
			// o2 may throw ClassCastException from compareTo.
			return o1 instanceof Comparable ? ((Comparable) o1).compareTo(o2) : 0;
		}
	};

	/**
	 * Compare objects by <code>toString()</code> method.
	 */
	public static final Comparator<Object> toString = new Comparator<Object>()
	{
		public int compare(Object o1, Object o2)
		{
			// Null o1 compares equal to anything; a null o2 with non-null o1 throws
			// NullPointerException, so place nullPointersLast in an earlier layer.
			return o1 != null ? o1.toString().compareTo(o2.toString()) : 0;
		}
	};

	/**
	 * Compare objects according to their <code>hashcode()</code> method.
	 */
	public static final Comparator<Object> hashcode = new Comparator<Object>()
	{

		public int compare(Object o1, Object o2)
		{
			// Same null handling as toString: null o1 yields 0, null o2 is only reached past an
			// earlier null layer.
			if (o1 == null) return 0;

			int
					h1 = o1.hashCode(),
					h2 = o2.hashCode();

			// Explicit three-way test instead of h1 - h2, which would overflow for hash codes of
			// opposite sign.
			return h1 < h2 ? -1 : h1 == h2 ? 0 : 1;
		}
	};

	// Function-working objects

	/**
	 * Reverse a comparator.
	 */
	public static <X> Comparator<X> reverse(final Comparator<X> comparator)
	{
		return new Comparator<X>()
		{
			public int compare(X o1, X o2)
			{
				return comparator.compare(o2, o1);
			}
		};
	}

	/**
	 * Create a layer comparator. It takes degenerated comparators in the form of an array
	 * and makes a 'stack' comparator of them.
	 */
	public static <X> Comparator<X> layers(final Comparator<? super X>... layers)
	{
		return new Comparator<X>()
		{
			public int compare(X o1, X o2)
			{
				// Layers are consulted in array order; the first non-zero result wins, and with no
				// layers every pair compares equal.
				for (Comparator<? super X> layer : layers)
				{
					int result;
					if ((result = layer.compare(o1, o2)) != 0)
					{
						return result;
					}
				}

				return 0;
			}
		};
	}

	/**
	 * Comparator by function in a default ascending order.
	 * @param function The function by which we want to compare.
	 */
	public static <O, V> Comparator<O> function(final ObjectFunctionModel<O, V> function)
	{
		// Unavailable objects are ordered among themselves with default_ascending too.
		return function(function, default_ascending, /*by default we have the available objects first*/true, default_ascending);
	}

	/**
	 * Comparator for comparing by a function.
	 * @param function comparing by what function it is a comparator
	 * @param accessibleResults the comparator to compare two available function's arguments
	 * @param availableFirst a boolean value representing whether the value-containing arguments are smaller than the function-unavailable ones
	 */
	public static <O, V> Comparator<O> function(final ObjectFunctionModel<? super O, V> function, final Comparator<? super V> accessibleResults, final boolean availableFirst, final Comparator<? super O> unavailableObjects)
	{
		return new Comparator<O>()
		{
			public int compare(O o1, O o2)
			{
				// Objects outside the parameter space are treated as unavailable, without calling
				// the function on them.
				boolean
						o1Available = function.getParameterSpace().isValid(o1),
						o2Available = function.getParameterSpace().isValid(o2);

				V
						value1 = null,
						value2 = null;

				try
				{
					if (o1Available) value1 = function.getResult(o1);
				}
				catch (ResultUnavailableException e)
				{
					o1Available = false;
				}

				try
				{
					if (o2Available) value2 = function.getResult(o2);
				}
				catch (ResultUnavailableException e)
				{
					o2Available = false;
				}

				// Both results are available; values are passed to accessibleResults even when
				// null.
				if (o1Available && o2Available)
				{
					return accessibleResults.compare(value1, value2);
				}
				else
				{
					// Exactly one side available puts it first or last by availableFirst; neither
					// available falls back to comparing the objects themselves.
					return o1Available
							? availableFirst
							? -1
							: 1
							: o2Available
							? availableFirst
							? 1
							: -1
							: unavailableObjects.compare(o1, o2);
				}
			}
		};
	}

	// Default comparators

	/**
	 * The default ascending comparator.
	 */
	public static final Comparator<Object>
			default_ascending = Comparators.layers(
					nullPointersLast,
					comparable,
					hashcode),
			default_ascending_toString = Comparators.layers(
					nullPointersLast,
					comparable,
					toString,
					hashcode),
			default_descending = reverse(default_ascending);
}
