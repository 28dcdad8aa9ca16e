/*
 * A presentation that also renders deleted objects and deleted parents listed in two maps passed
 * in. An object found in neither map is handed to the first delegate presentation whose isValid
 * accepts it. For the rest, the title comes from the stored entry arrays or the id key, the hint
 * is "ID:" plus the key, and the color is gray with style 1. The id sets are the maps' key-set
 * views, so later changes to the maps are seen here.
 */
package solvitix.navigator.actions;

import java.awt.Color;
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

/**
 * Rozszerzenie prezentacji o uwzględnienie obiektów które zostały usunięte, zaimplementowana w oparciu o {@code AbstractPresentation}
 **/
public class WithDeletedPresentation extends AbstractPresentation<OmeaObjectId> {

    /**
     * The empty defaults are replaced by the constructor's arguments.
     */
    private Map<OmeaObjectId, Object[]> deletedObjects = new HashMap<OmeaObjectId, Object[]>();

    private Set<OmeaObjectId> deletedObjectsId = new HashSet<OmeaObjectId>();

    private Map<OmeaObjectId, Object[]> deletedParents = new HashMap<OmeaObjectId, Object[]>();

    private Set<OmeaObjectId> deletedParentsId = new HashSet<OmeaObjectId>();

    private final ObjectPresentation<OmeaObjectId>[] presentations;
    private Color color = Color.gray;

    public WithDeletedPresentation(Map<OmeaObjectId, Object[]> deletedObjects,
    		Map<OmeaObjectId, Object[]> deletedParents,
                                   ObjectPresentation<? super OmeaObjectId>... presentations) {
        // The delegates accept a supertype of OmeaObjectId; the cast lets them be called with
        // OmeaObjectId directly.
        this.presentations = (ObjectPresentation<OmeaObjectId>[])presentations;
        this.deletedObjects = deletedObjects;
        this.deletedObjectsId = deletedObjects.keySet();
        this.deletedParents = deletedParents;
        this.deletedParentsId = deletedParents.keySet();
    }

    public boolean isValid(OmeaObjectId object) {
        return object != null;
    }

    /**
     * Returns the first delegate in argument order that accepts the object, or null when none
     * does.
     */
    private ObjectPresentation<OmeaObjectId> getPresentation(OmeaObjectId object) {
        for (ObjectPresentation<OmeaObjectId> presentation : presentations) {
            if (presentation.isValid(object))
                return presentation;
        }
        return null;
    }

    /**
     * Only deletedObjects is checked here, so deleted parents use their delegate's icon. For
     * deleted objects the id's prefix is tested in order: "type", "objects", "pages", "privs",
     * "media", "roles", "tasks". With no match the result is null. E.g. "pages/x" fails "page"
     * against "type", fails "pages/x" against "objects", then matches "pages".
     */
    public Icon getIcon(OmeaObjectId object) throws ResultUnavailableException {

    	String id = object.toString();

    	// deleted objects get an icon chosen by the prefix of their id
    	return (deletedObjectsId.contains(object) == false) 
    	? getPresentation(object).getIcon(object) 
    	: (id.substring(0, 4).equals("type")       		)
    	?  (ResourceManager.getIcon("small/folder.png") 	    )
    	: (id.substring(0, 7).equals("objects")   	   		)
    	?  (ResourceManager.getIcon("small/objects.png")	   	)
    	: (id.substring(0, 5).equals("pages")      			)
    	?  (ResourceManager.getIcon("cool/pages.png")			)
    	: (id.substring(0, 5).equals("privs")      			)
    	?  (ResourceManager.getIcon("cool/key.png")         	)
    	: (id.substring(0, 5).equals("media")      			)
    	?  (ResourceManager.getIcon("cool/picture.png")     	)
    	: (id.substring(0, 5).equals("roles")      			)
    	?  (ResourceManager.getIcon("cool/roles.png")       	)
    	: (id.substring(0, 5).equals("tasks")      			)
    	?  (ResourceManager.getIcon("cool/tasks.png")       	)

    	: null;
    }

    /**
     * Precedence: in neither set, the delegate's title; only a deleted parent, index 3 of its
     * entry; a deleted object, index 6 of its entry when non-null, else the key of the id cast to
     * SimplePool.Id.
     */
    public String getTitle(OmeaObjectId object) throws ResultUnavailableException {

    	// deleted entries take their title from the stored data, falling back to the id key
    	return (deletedObjectsId.contains(object) == false) && (deletedParentsId.contains(object) == false)	  		?   getPresentation(object).getTitle(object) 

    	: 	 (deletedParentsId.contains(object) == true && deletedObjectsId.contains(object) == false)  		    ? ((Object[])deletedParents.get(object))[3].toString()

    	: 	 (((Object[])deletedObjects.get(object))[6]) != null				                                 		?((Object[])deletedObjects.get(object))[6].toString()  
    	: 	((SimplePool.Id)object).getKey().toString();
    }

    /**
     * Deleted objects get no flag; deleted parents still get their delegate's flag.
     */
    public Icon getFlag(OmeaObjectId object) throws ResultUnavailableException {
        return deletedObjectsId.contains(object)
        	?  null 
        	: getPresentation(object).getFlag(object);
    }

    public String getInfo(OmeaObjectId object) throws ResultUnavailableException {
        return (deletedObjectsId.contains(object) == false) && (deletedParentsId.contains(object) == false)
                        ? getPresentation(object).getInfo(object) : null;
    }

    public String getHint(OmeaObjectId object) throws ResultUnavailableException {

        return (deletedObjectsId.contains(object) == false) && (deletedParentsId.contains(object) == false)
                     	? getPresentation(object).getHint(object) 
                        
                        : "ID:" + ((SimplePool.Id)object).getKey().toString();
    }

    public Color getColor(OmeaObjectId object) throws ResultUnavailableException {
        return (deletedObjectsId.contains(object) == false) && (deletedParentsId.contains(object) == false)
                     	? getPresentation(object).getColor(object) : color;
    }

    /**
     * Both kinds of deleted entries share style 1 and, in getColor, the gray color field.
     */
    public int getStyle(OmeaObjectId object) throws ResultUnavailableException {
        return (deletedObjectsId.contains(object) == false) && (deletedParentsId.contains(object) == false)
                     	?  getPresentation(object).getStyle(object) : 1;
    }
}
