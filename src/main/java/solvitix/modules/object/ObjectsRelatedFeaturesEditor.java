package solvitix.modules.object;

import solvitix.gui.editor.LightPairEditor;
import solvitix.types.palio.PalioEnvironment;

import torn.omea.framework.core.OmeaObjectId;

/**
 * Pair editor for "objects features" that edits only items from the "objects" pool.
 */
public class ObjectsRelatedFeaturesEditor extends LightPairEditor
{
	public ObjectsRelatedFeaturesEditor(PalioEnvironment env, boolean readOnly)
	{
		super(env, "objects features", "feature", "object", readOnly);
	}

	public void startEditing(Object item)
	{
		// Any other item clears the editor, as no object is being edited.
		if ((item != null) && (((OmeaObjectId)item).getPool().getId().equals("objects"))) 
		{
			super.startEditing(item);
		}
		else
		{
			super.startEditing(null);
		}
	}
}
