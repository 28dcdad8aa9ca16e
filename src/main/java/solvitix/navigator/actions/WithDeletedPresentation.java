/*
 * Presents object ids in a view that mixes live objects with deleted objects and deleted parent
 * folders. An id found in neither deletion map is passed to the first wrapped presentation that
 * accepts it. A deleted id is drawn from the stored data instead: gray, bold, with a title taken
 * from its stored row and a hint showing its key. A deleted object also gets an icon chosen from
 * the prefix of its id string. The id sets are the maps' key sets, which are views of the maps, so
 * later changes to the maps show up in the sets.
 */
package solvitix.navigator.actions;

import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.models.presentation.ObjectPresentation;
import torn.util.ResourceManager;

public class WithDeletedPresentation extends AbstractPresentation<OmeaObjectId>
{
	/**
	 * Order matters: getPresentation returns the first one whose isValid accepts the id.
	 */
	private final ObjectPresentation<? super OmeaObjectId>[]	presentations;
	/**
	 * Replaced by the constructor argument, as are the other three collections.
	 */
	private Map<OmeaObjectId, Object[]>						deletedObjects		= new HashMap<OmeaObjectId, Object[]>();
	private Set<OmeaObjectId>								deletedObjectsId	= new HashSet<OmeaObjectId>();
	private Map<OmeaObjectId, Object[]>						deletedParents		= new HashMap<OmeaObjectId, Object[]>();
	private Set<OmeaObjectId>								deletedParentsId	= new HashSet<OmeaObjectId>();
	/**
	 * Colour for both deleted objects and deleted parents.
	 */
	private Color											color				= Color.gray;

	public WithDeletedPresentation(	Map<OmeaObjectId, Object[]> deletedObjects,
	Map<OmeaObjectId, Object[]> deletedParents,
									ObjectPresentation<? super OmeaObjectId>... presentations)
	{
		this.presentations = presentations;
		this.deletedObjects = deletedObjects;
		deletedObjectsId = deletedObjects.keySet();
		this.deletedParents = deletedParents;
		deletedParentsId = deletedParents.keySet();
	}

	/**
	 * Any non-null id is accepted, whether live or deleted.
	 */
	@Override
	public boolean isValid(OmeaObjectId object)
	{
		return object != null;
	}

	/**
	 * Returns null when no wrapped presentation accepts the id.
	 */
	private ObjectPresentation<? super OmeaObjectId> getPresentation(OmeaObjectId object)
	{
		for (ObjectPresentation<? super OmeaObjectId> presentation : presentations)
		{
			if (presentation.isValid(object))
			{
				return presentation;
			}
		}
		return null;
	}

	/**
	 * Only ids in deletedObjects take the prefix path, so a deleted parent that is not itself a
	 * deleted object still gets its delegated icon. The prefixes are tested in order, starting
	 * with the four-character "type". For example, an id string beginning "pages" yields
	 * cool/pages.png. An id matching no prefix gets no icon.
	 */
	@Override
	public Icon getIcon(OmeaObjectId object) throws ResultUnavailableException
	{
		String id = object.toString();
		if (!deletedObjectsId.contains(object))
		{
			return (getPresentation(object)).getIcon(object);
		} else
		{
			if ((id.substring(0, 4)).equals("type"))
			{
				return ResourceManager.getIcon("small/folder.png");
			} else
			{
				if (id.substring(0, 7).equals("objects"))
				{
					return ResourceManager.getIcon("small/objects.png");
				} else
				{
					if (id.substring(0, 5).equals("pages"))
					{
						return ResourceManager.getIcon("cool/pages.png");
					} else
					{
						if (id.substring(0, 5).equals("privs"))
						{
							return ResourceManager.getIcon("cool/key.png");
						} else
						{
							if (id.substring(0, 5).equals("media"))
							{
								return ResourceManager.getIcon("cool/picture.png");
							} else
							{
								if (id.substring(0, 5).equals("roles"))
								{
									return ResourceManager.getIcon("cool/roles.png");
								} else
								{
									if (id.substring(0, 8).equals("features"))
									{
										return ResourceManager.getIcon("cool/features.png");
									} else
									{
										if (id.substring(0, 5).equals("tasks"))
											return ResourceManager.getIcon("cool/tasks.png");
									}
								}
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * An id present in both maps is treated as a deleted object. Such an object is titled by
	 * element 6 of its row when that is non-null, and otherwise by its SimplePool key.
	 */
	@Override
	public String getTitle(OmeaObjectId object) throws ResultUnavailableException
	{
		if (!deletedObjectsId.contains(object) && !deletedParentsId.contains(object))
			return (getPresentation(object)).getTitle(object);
		else
		{
			if (deletedParentsId.contains(object) && !deletedObjectsId.contains(object))
				return deletedParents.get(object)[3].toString(); // folder
																	// name
			else
			{
				if (deletedObjects.get(object)[6] != null)
					return deletedObjects.get(object)[6].toString();
				else
					return ((SimplePool.Id) object).getKey().toString();
			}
		}

	}

	/**
	 * Deleted parents keep their delegated flag, and only deleted objects lose it.
	 */
	@Override
	public Icon getFlag(OmeaObjectId object) throws ResultUnavailableException
	{
		if (!deletedObjectsId.contains(object))
			return (getPresentation(object)).getFlag(object);
		else
			return null;
	}

	/**
	 * Neither kind of deleted id has info text.
	 */
	@Override
	public String getInfo(OmeaObjectId object) throws ResultUnavailableException
	{
		if (!deletedObjectsId.contains(object) && !deletedParentsId.contains(object))
			return (getPresentation(object)).getInfo(object);
		else
			return null;
	}

	/**
	 * For example, a deleted id whose key is 42 gets the hint "ID:42".
	 */
	@Override
	public String getHint(OmeaObjectId object) throws ResultUnavailableException
	{
		if (!deletedObjectsId.contains(object) && !deletedParentsId.contains(object))
			return (getPresentation(object)).getHint(object);
		else
			return "ID:" + ((SimplePool.Id) object).getKey().toString();
	}

	@Override
	public Color getColor(OmeaObjectId object) throws ResultUnavailableException
	{
		if (!deletedObjectsId.contains(object) && !deletedParentsId.contains(object))
			return (getPresentation(object)).getColor(object);
		else
			return color;
	}

	/**
	 * Bold combined with the gray colour is how deleted entries stand out from live ones.
	 */
	@Override
	public int getStyle(OmeaObjectId object) throws ResultUnavailableException
	{
		if (!deletedObjectsId.contains(object) && !deletedParentsId.contains(object))
			return (getPresentation(object)).getStyle(object);
		else
			return Font.BOLD;
	}
}
