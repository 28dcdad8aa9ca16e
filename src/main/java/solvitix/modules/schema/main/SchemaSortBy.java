/*
 * A sort key for schema tree nodes: first a category, then names and versions within it. Category
 * 0 covers non-schema nodes, 1 and 2 dirty and clean database schemas, 3 new unsaved ones, and 4
 * and 5 dirty and clean disc files.
 */
package solvitix.modules.schema.main;

import solvitix.modules.schema.project.SchemaHolder;

import pl.com.obtalor.jpalio.util.VersionUtils;

class SchemaSortBy implements Comparable<SchemaSortBy> {
	
	private final int category;
	private final String x;
	private final String y;

	SchemaSortBy(SchemaHolder holder) {
		if (holder == null) {
			category = 0;
			y = null;
			x = null;
		}
		else if (holder.getDbFile() != null) {
			category =  holder.isStateOneOf(SchemaHolder.SchemaState.DIRTY) ? 1 : 2;
			x = holder.getDbFile().getCode();
			y = holder.getDbFile().getVersion();
		}
		else if (holder.getFile() == null) {
			category = 3;
			x = holder.getIdentifier();
			y = null;
		}
		else {
			category = holder.isStateOneOf(SchemaHolder.SchemaState.DIRTY) ? 4 : 5;
			x = holder.getFile().getName();
			y = null;
		}
	}
	
	public int compareTo(SchemaSortBy s2) {
		int diff = category - s2.category;
		if (diff != 0) return diff;
		switch (category) {
			case 1:
			case 2:{
				diff = x.compareTo(s2.x);
				if (diff != 0) return diff;
				// Same code, newest version first: for versions 1.0 and 2.0, compareVersions gives
				// a negative value, which is negated, so 2.0 sorts ahead.
				return -VersionUtils.compareVersions(y, s2.y);
			}
			case 3: {
				// New schemas compare their identifiers as versions, also in descending order.
				return -VersionUtils.compareVersions(x, s2.x);
			}
			case 4:
			case 5: {
				return x.compareTo(s2.x);
			}
		}
		return 0;
	}
}
