package solvitix.modules.object;

import solvitix.gui.editor.LightPairEditor;
import solvitix.types.palio.PalioEnvironment;

import torn.omea.framework.core.OmeaObjectId;

/**
 * Pair editor for "objects features" that only reacts to items from the "objects" pool.
 */
public class ObjectsRelatedFeaturesEditor extends LightPairEditor
{
	public ObjectsRelatedFeaturesEditor(PalioEnvironment env, boolean readOnly)
	{
		super(env, "objects features", "feature", "object", readOnly);
	}

	public void startEditing(Object item)
	{
		// For other items super.startEditing is skipped, so the editor keeps whatever it showed
		// before.
		if ((item != null) && (((OmeaObjectId)item).getPool().getId().equals("objects"))) 
		{
			super.startEditing(item);
		}
	}
}
