/*
 * Keeps a filtered view of a source set of schema holders: every holder without a database file,
 * plus, for each database code, the holders at the highest version under
 * VersionUtils.compareVersions. It listens to the source set for inserts, removals and full
 * changes, and to the changes model for per-holder updates. Each handler adjusts its own set and
 * fires matching insert, remove or content events. The removal and change handlers then call
 * syncWithSource, which recomputes the wanted set from the whole source and corrects any drift.
 */
package solvitix.modules.schema.project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import pl.com.obtalor.jpalio.portal.schema.DatabaseSchemaFile;
import pl.com.obtalor.jpalio.util.VersionUtils;

import torn.omea.gui.models.ObjectChangesListener;
import torn.omea.gui.models.ObjectChangesModel;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.sets.AbstractObjectSetModel;
import torn.omea.gui.models.sets.ObjectSetListener;
import torn.omea.gui.models.sets.ObjectSetModel;
import torn.util.Disposable;

public class FilteredSchemaHolders extends AbstractObjectSetModel<SchemaHolder> implements ObjectSetListener<SchemaHolder>, ObjectChangesListener<SchemaHolder>, Disposable
{
	private final ObjectSetModel<SchemaHolder> originalSchema;
	private final ObjectChangesModel<SchemaHolder> changesModel;
	/**
	 * Current contents of the view, handed to the base class by createObjects and updated by every
	 * handler.
	 */
	private final Set<SchemaHolder> objects;

	public FilteredSchemaHolders(final ObjectSetModel<SchemaHolder> originalSchema, final ObjectChangesModel<SchemaHolder> changesModel)
	{
		super(Spaces.javaClass(SchemaHolder.class));
		this.originalSchema = originalSchema;
		this.changesModel = changesModel;
		this.objects = new HashSet<>();
		// Registers with both models, then fills itself from the source; dispose undoes both
		// registrations.
		this.originalSchema.addObjectSetListener( this );
		this.changesModel.addObjectChangesListener(this);
		contentChanged();
	}

	public void dispose()
	{
		this.originalSchema.removeObjectSetListener(this);
		this.changesModel.removeObjectChangesListener(this);
	}

	public void startLazyLoading() { this.originalSchema.startLazyLoading(); }

	public void resetAll() { this.originalSchema.resetAll(); }

	protected Set<SchemaHolder> createObjects()
	{
		return this.objects;
	}

	public void objectInserted(final SchemaHolder object)
	{
		// A holder without a database file is always shown.
		if(object.getDbFile() == null)
		{
			this.objects.add(object);
			fireObjectInserted(object);
			return;
		}
		final DatabaseSchemaFile schemaFile = object.getDbFile();
		final String code = schemaFile.getCode();
		final String version = schemaFile.getVersion();
		String maxVersion = null;

		// The maximum here is taken over the current view, not the whole source.
		for(final SchemaHolder holder : this.objects)
		{
			final DatabaseSchemaFile holderFile = holder.getDbFile();
			if(holderFile == null) continue;

			if(code.equals(holderFile.getCode()))
			{
				final String holderVersion = holderFile.getVersion();
				if (maxVersion == null) maxVersion = holderVersion;
				else if (VersionUtils.compareVersions(maxVersion, holderVersion) < 0) maxVersion = holderVersion;
			}
		}
		// No shown holder of the same code yields 0, so it is added. Say the view holds code A at
		// version 2: an inserted A at 2 is added alongside it. If compareVersions ranks an
		// inserted 3 above 2, every A holder is dropped first. A lower version is not shown.
		final int versionToMaxVersionComparisonResult = maxVersion != null ? VersionUtils.compareVersions(version, maxVersion) : 0;
		if(versionToMaxVersionComparisonResult == 0)
		{
			this.objects.add(object);
			fireObjectInserted(object);
		}
		else if(versionToMaxVersionComparisonResult > 0)
		{
			// Collected first, since removing from the set while iterating it would throw
			// ConcurrentModificationException.
			final Collection<SchemaHolder> holdersToDrop = new ArrayList<>(2);
			for (final SchemaHolder holder : this.objects)
			{
				final DatabaseSchemaFile holderFile = holder.getDbFile();
				if (holderFile != null && code.equals(holderFile.getCode())) holdersToDrop.add(holder);
			}

			for(final SchemaHolder holderToDrop : holdersToDrop)
			{
				this.objects.remove(holderToDrop);
				fireObjectRemoved(holderToDrop);
			}

			this.objects.add(object);
			fireObjectInserted(object);
		}
	}

	public void objectRemoved(final SchemaHolder object)
	{
		// After removal, syncWithSource excludes the removed holder, so an older version can come
		// back. Removing A 2 shows A 1 if it is still in the source.
		if( ! this.objects.contains( object)) return;
		this.objects.remove(object);
		fireObjectRemoved(object);
		syncWithSource(object);
	}

	public void contentChanged()
	{
		// Pass one finds the highest version for each code; pass two keeps every holder matching
		// that version.
		final Map<String, String> maxVersions = maxVersions(null);

		// Holders without a database file are added back here, as the insert and change
		// handlers keep them.
		this.objects.clear();
		for(final SchemaHolder holder : this.originalSchema.getObjects())
		{
			final DatabaseSchemaFile holderFile = holder.getDbFile();
			if(holderFile == null)
			{
				this.objects.add(holder);
				continue;
			}

			final String code = holderFile.getCode();
			// maxVersions scanned the same source, so every code met here has an entry.
			if(maxVersions.get(code).equals(holderFile.getVersion())) this.objects.add(holder);
		}

		fireContentChanged();
	}

	public void objectChanged(final SchemaHolder object)
	{
		if(object.getDbFile() == null)
		{
			// add returns false when the holder is already shown, which prevents a duplicate
			// insert event.
			if(this.objects.add( object)) fireObjectInserted( object );
			syncWithSource(null);
			return;
		}
		final DatabaseSchemaFile schemaFile = object.getDbFile();
		final String code = schemaFile.getCode();
		final String version = schemaFile.getVersion();
		String maxVersion = null;

		for(final SchemaHolder holder : this.objects)
		{
			// The changed holder is skipped so its own entry does not count as the maximum.
			if(holder == object) continue;

			final DatabaseSchemaFile holderFile = holder.getDbFile();
			if(holderFile == null) continue;

			if( ! code.equals(holderFile.getCode())) continue;

			final String holderVersion = holderFile.getVersion();
			if(maxVersion == null) maxVersion = holderVersion;
			else if(VersionUtils.compareVersions(maxVersion, holderVersion) < 0) maxVersion = holderVersion;
		}

		final int versionToMaxVersionComparisonResult = maxVersion != null ? VersionUtils.compareVersions(version, maxVersion) : 0;
		if(versionToMaxVersionComparisonResult == 0)
		{
			if(this.objects.add(object)) fireObjectInserted(object);
		}
		else if(versionToMaxVersionComparisonResult > 0)
		{
			final Collection<SchemaHolder> holdersToDrop = new ArrayList<>(2);
			for(final SchemaHolder holder : this.objects)
			{
				if(holder == object) continue;

				final DatabaseSchemaFile holderFile = holder.getDbFile();
				if(holderFile == null) continue;

				if(code.equals(holderFile.getCode())) holdersToDrop.add(holder);
			}

			for(final SchemaHolder holderToDrop : holdersToDrop)
			{
				this.objects.remove(holderToDrop);
				fireObjectRemoved(holderToDrop);
			}

			if(this.objects.add(object)) fireObjectInserted(object);
		}
		else
		{
			// A version ranked below the others of its code is hidden.
			if(this.objects.remove(object)) fireObjectRemoved(object);
		}
		// The full-source pass catches what the view-only comparison misses, such as a source
		// holder that is now highest but was never shown.
		syncWithSource(null);
	}

	public void allObjectsChanged()
	{
		contentChanged();
	}

	/**
	 * The highest version for each code among the source's holders, using VersionUtils ordering,
	 * not string order; the excluded holder, if any, is left out.
	 */
	private Map<String, String> maxVersions(final SchemaHolder excluded)
	{
		// For versions that compare equal, the first one seen stays; for example, after 1.5 a
		// later 1.2 is skipped when ranked lower.
		final Map<String, String> maxVersions = new TreeMap<>();
		for(final SchemaHolder holder : this.originalSchema.getObjects())
		{
			final DatabaseSchemaFile holderFile = holder.getDbFile();
			if(holder == excluded || holderFile == null) continue;
			final String code = holderFile.getCode();
			final String version = holderFile.getVersion();
			final String maxVersion = maxVersions.get(code);
			if(maxVersion != null && VersionUtils.compareVersions(maxVersion, version) >= 0) continue;

			maxVersions.put(code,  version);
		}
		return maxVersions;
	}

	private void syncWithSource(final SchemaHolder excluded)
	{
		final Map<String, String> maxVersions = maxVersions(excluded);
		final Set<SchemaHolder> wanted = new HashSet<>();
		for(final SchemaHolder holder : this.originalSchema.getObjects())
		{
			final DatabaseSchemaFile holderFile = holder.getDbFile();
			if(holder == excluded) continue;
			// compareVersions, not string equality, decides here, so all versions ranked equal to
			// the maximum are wanted.
			if(holderFile == null || VersionUtils.compareVersions(maxVersions.get(holderFile.getCode()), holderFile.getVersion()) == 0) wanted.add(holder);
		}
		// Iterates a copy so holders can be removed from the live set.
		for(final SchemaHolder holder : new ArrayList<>(this.objects))
		{
			if(wanted.contains(holder)) continue;
			this.objects.remove(holder);
			fireObjectRemoved(holder);
		}
		for(final SchemaHolder holder : wanted)
		{
			// Insert events fire only for holders not already shown.
			if(this.objects.add(holder)) fireObjectInserted(holder);
		}
	}
}
