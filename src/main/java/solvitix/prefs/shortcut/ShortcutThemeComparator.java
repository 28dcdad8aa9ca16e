package solvitix.prefs.shortcut;

import java.util.Comparator;

import org.dom4j.Element;

import torn.omea.gui.Comparators;

/**
 * Orders theme elements by their name child: Eclipse first, then IDEA, solviTix, NetBeans, then
 * all others in the default ascending order. A missing name counts as the empty string.
 */
final class ShortcutThemeComparator implements Comparator<Object> {

	@Override
	public int compare(Object o1, Object o2) {

		// Equal elements must give 0 before the name checks, otherwise two Eclipse entries would
		// each sort before the other.
		if (o1.equals(o2))
			return 0;

		// o1 is tested against each name before o2, so a rank is only decided once no higher name
		// has matched on either side.
		String text1 = ((Element)o1).element( "name" ) != null ? ((Element)o1).element( "name" ).getText() : "";
		if (text1.equals("Eclipse"))
			return -1;
		String text2 = ((Element)o2).element( "name" ) != null ? ((Element)o2).element( "name" ).getText() : "";
		if (text2.equals("Eclipse"))
			return 1;

		if (text1.equals("IDEA"))
			return -1;
		if (text2.equals("IDEA"))
			return 1;

		if (text1.equals("solviTix"))
			return -1;
		if (text2.equals("solviTix"))
			return 1;

		if (text1.equals("NetBeans"))
			return -1;
		if (text2.equals("NetBeans"))
			return 1;

		return Comparators.default_ascending.compare(o1, o2);
	}

}
