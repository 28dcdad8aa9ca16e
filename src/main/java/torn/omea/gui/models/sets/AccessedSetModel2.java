/*
 * Keeps the set of objects reached by applying a reference path to each object of a source set,
 * with a count of how many sources reach each target. The constructor listens to the source set
 * and to the function bridge, then builds the mapping from scratch. Inserting, removing or
 * changing one source object re-checks only that object, while whole-content events rebuild
 * everything. The two maps are kept in step, and the keys of targetToCount are the set this model
 * exposes.
 */
package torn.omea.gui.models.sets;

import java.util.HashMap;
import java.util.Set;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.functions.Reference;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.framework.models.OmeaToFunctionBridge;
import torn.omea.gui.models.ObjectChangesListener;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.utils.DebugUtils;
import torn.util.Int;

public class AccessedSetModel2 extends OmeaObjectSetModel implements ObjectSetListener<OmeaObjectId>,
		ObjectChangesListener<OmeaObjectId>
{
	private final OmeaObjectSetModel source;
	private final OmeaToFunctionBridge feature;

	public AccessedSetModel2(final OmeaObjectSetModel source, String path)
	{
		this(source, OmeaFunctions.path(source.getPool(), path));
	}

	public AccessedSetModel2(final OmeaObjectSetModel source, Reference path)
	{
		// The superclass receives the path's result pool, so this model's objects belong to the
		// target pool rather than the source pool.
		super(source.getContext(), path.getResultPool());

		this.source = source;
		this.feature = new OmeaToFunctionBridge<>(source, source.getContext(), path);

		source.addObjectSetListener(this);
		feature.addObjectChangesListener(this);

		useAnotherTransfers(source);
		useAnotherTransfers(feature);

		// Field initializers run right after the super call, so both maps exist before this first
		// build.
		refreshLocal();
	}

	/**
	 * Holds the single target each source currently contributes; a source whose result is null or
	 * unavailable has no entry.
	 */
	private final HashMap<OmeaObjectId, OmeaObjectId> sourceToTarget = new HashMap<OmeaObjectId, OmeaObjectId>();
	/**
	 * Holds a reference count per target. For example, two sources reaching t give a count of 2,
	 * and t leaves the set only when its count falls to 0.
	 */
	private final HashMap<OmeaObjectId, Int> targetToCount = new HashMap<OmeaObjectId, Int>();

	protected Set<OmeaObjectId> createObjects()
	{
		return targetToCount.keySet();
	}

	public void resetAll()
	{
		// Clearing loaded lets the next startLazyLoading call reach the source again.
		loaded = false;

		source.resetAll();
	}

	private boolean loaded = false;

	public void startLazyLoading()
	{
		if (loaded) return;

		loaded = true;

		source.startLazyLoading();
	}

	private void refreshLocal()
	{
		// The maps are cleared and listeners told before the rebuild, so each target is then
		// reported again through fireObjectInserted.
		sourceToTarget.clear();
		targetToCount.clear();

		fireContentChanged();

		for (OmeaObjectId omeaObjectId : source.getObjects())
		{
			checkObject(omeaObjectId, true);
		}
	}

	/**
	 * With shouldBe true, the source's entry is moved to its current result. Otherwise, or when
	 * the result is null or unavailable, the entry is dropped. For example, with a and b both
	 * reaching t (count 2), a change of a to u lowers t to 1 and reports u as inserted with count
	 * 1.
	 */
	private void checkObject(OmeaObjectId id, boolean shouldBe)
	{
		DebugUtils.eventDispatchThreadCheck();

		OmeaObjectId target = sourceToTarget.get(id);

		System.out.println("checking " + id + " -> " + target);

		if (shouldBe)
		{
			try
			{
				final OmeaObjectId
						newTarget = (OmeaObjectId) feature.getResult(id);

				System.out.println("new target for " + id + " is " + newTarget);

				if (newTarget != null)
				{
					if (target != null && newTarget.equals(target))
					{
						return;
					}

					// The old target is released first; the source entry is then overwritten by
					// the put below even when it was not removed here.
					if (target != null && --targetToCount.get(target).value == 0)
					{
						System.out.println("removed source " + id);

						sourceToTarget.remove(id);

						System.out.println("removed target " + target);

						targetToCount.remove(target);

						fireObjectRemoved(target);
					}

					System.out.println("added source " + id + " -> " + newTarget);

					sourceToTarget.put(id, newTarget);

					Int counter = targetToCount.get(newTarget);

					if (counter == null)
					{
						System.out.println("added target " + newTarget + " to 1");

						targetToCount.put(newTarget, new Int(1));

						fireObjectInserted(newTarget);
					}
					else
					{
						counter.value++;

						System.out.println("set target " + newTarget + " to " + counter.value);
					}

					return;
				}
			}
			catch (ResultUnavailableException ignored)
			{
			}
		}

		// This is reached for removals, null results and unavailable results; a source that had no
		// target needs nothing.
		if (target != null)
		{
			System.out.println("removed source " + id);

			sourceToTarget.remove(id);

			if (--targetToCount.get(target).value == 0)
			{
				System.out.println("removed target " + target);

				targetToCount.remove(target);

				fireObjectRemoved(target);
			}
		}
	}

	public void contentChanged()
	{
		refreshLocal();
	}

	public void objectInserted(OmeaObjectId object)
	{
		checkObject(object, true);
	}

	public void objectRemoved(OmeaObjectId object)
	{
		checkObject(object, false);
	}

	public void allObjectsChanged()
	{
		refreshLocal();
	}

	public void objectChanged(OmeaObjectId object)
	{
		// A changed result is kept only while the object is still in the source set.
		checkObject(object, source.contains(object));
	}
}
