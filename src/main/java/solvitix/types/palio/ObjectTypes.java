/*
 * Defines the "object-types" type: objects are titled by their "name" attribute and shown with an
 * icon chosen from the numeric key of their type id. A lazily built list sorted by name backs both
 * the form chooser and the standalone combo box. Static ids, icons and family id bounds are read
 * once at class initialization and are used by other types, for example to default or force an
 * object's type and to pick creation-action icons.
 */
package solvitix.types.palio;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.ListModel;

import palio.application.gui.Control;
import palio.application.gui.Controls;
import palio.application.gui.FormUtils;
import palio.services.designer.PalioMetaData;

import pl.com.obtalor.jpalio.lang.Type;
import pl.com.obtalor.jpalio.lang.TypeFamily;

import torn.gui.DataModels;
import torn.gui.form.StandardForm;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.gui.Comparators;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.models.lists.SetBasedListModel;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.swing.SwingModels;
import torn.util.ResourceManager;

public class ObjectTypes extends PalioType {

	public ObjectTypes(PalioEnvironment env) {
		super(env, "object-types");
	}


	/**
	 * The title is read through nameFunction and the icon from getIconForType, so an id that is
	 * not a SimplePool.Id fails inside getIcon.
	 */
	public AbstractPresentation<OmeaObjectId> createPresentation(boolean tree) {
		final ObjectFunctionModel<OmeaObjectId, String> nameFunction = attribute("name", String.class);

		AbstractPresentation<OmeaObjectId> presentation = new AbstractPresentation<OmeaObjectId>(space()) {
			@Override
			public String getTitle(OmeaObjectId object) throws ResultUnavailableException {
				return nameFunction.getResult(object);
			}
			
			@Override
			public Icon getIcon(OmeaObjectId object) {
				return getIconForType(object);
			}
		};

		presentation.connectToFunction(nameFunction);
		return presentation;
	}

	/**
	 * Cache for listModel(); it is null until the first call.
	 */
	private ObjectListModel<OmeaObjectId> listModel = null;

	/**
	 * Created once from all() with the "name" attribute and ascending default order; later calls
	 * reuse it.
	 */
	public ObjectListModel<OmeaObjectId> listModel() {
		if(listModel == null) {
			OmeaObjectSetModel items = all();
			listModel = new SetBasedListModel(items, attribute("name"), Comparators.default_ascending);
		}

		return listModel;
	}

	/**
	 * Ids in the object-types pool for the three Type constants, resolved at class initialization.
	 */
	public static final SimplePool.Id 
		jPalioClassicId = PalioMetaData.objectTypes().getObjectId(Type.JPALIO_CLASSIC.getId()),
		jPalioStaticId = PalioMetaData.objectTypes().getObjectId(Type.JPALIO_STATIC.getId()),
		groovyId = PalioMetaData.objectTypes().getObjectId(Type.GROOVY.getId());

	/**
	 * True only for classic or static jPalio ids, false for null, Groovy and every other type.
	 */
	public static boolean isPalioLanguage(OmeaObjectId id) {
		return 
			id != null &&
			(id.equals(jPalioClassicId) || id.equals(jPalioStaticId));
	}


	/**
	 * Action icon used by Objects' generic create action; it loads the same resource that
	 * getIconForType falls back to.
	 */
	public static final Icon JPALIO_CLASSIC_ICON = ResourceManager.getIcon("small/objects.png");
	/**
	 * Shared instance returned by getIconForType for the Groovy type and used as the Groovy
	 * create-action icon.
	 */
	public static final ImageIcon GROOVY_ICON = ResourceManager.getIcon("cool/object-groovy.png");

	/**
	 * Lower and upper id bounds of each TypeFamily, copied once at class initialization.
	 */
	public static final long JPALIO_MIN = TypeFamily.JPALIO.getIdLowerLimit();
	public static final long JPALIO_MAX = TypeFamily.JPALIO.getIdUpperLimit();
	public static final long GROOVY_MIN = TypeFamily.GROOVY.getIdLowerLimit();
	public static final long GROOVY_MAX = TypeFamily.GROOVY.getIdUpperLimit();
	public static final long STATIC_MIN = TypeFamily.STATIC.getIdLowerLimit();
	public static final long STATIC_MAX = TypeFamily.STATIC.getIdUpperLimit();

	/**
	 * The key of the id must be a Long inside a SimplePool.Id, otherwise a ClassCastException is
	 * thrown. For example, Type.JAVA's id yields "cool/java.png", the Groovy id yields the shared
	 * GROOVY_ICON, and unknown keys fall through to "small/objects.png"; null input gives null.
	 */
	public static Icon getIconForType(OmeaObjectId omeaId) {
		if(omeaId == null) return null;

		ImageIcon icon;
		long id = ((Long)((SimplePool.Id) omeaId).getKey()).longValue();

		if(id == Type.JPALIO_CLASSIC.getId().longValue())
			icon = ResourceManager.getIcon("cool/object-palio.png");
		else if(id == Type.JPALIO_STATIC.getId().longValue())
			icon = ResourceManager.getIcon("cool/object-palio-static.png");
		else if(id == Type.GROOVY.getId().longValue())
			icon = GROOVY_ICON;
		else if(id == Type.JPA_MAPPING_CLASS.getId().longValue())
			icon = ResourceManager.getIcon("cool/object-groovy-jpa.png");
		else if(id == Type.STATIC.getId().longValue())
			icon = ResourceManager.getIcon("cool/object-static.png");
		else if(id == Type.JAVA.getId().longValue())
			icon = ResourceManager.getIcon("cool/java.png");
		else	
			icon = ResourceManager.getIcon("small/objects.png");

		return icon;
	}

	/**
	 * Presents the cached list through the list presentation and adds it as a choice field under
	 * fieldId with the environment's shared renderer.
	 */
	public void addChoiceField(StandardForm form, String fieldId, String description) {
		ListModel listModel = SwingModels.createList(listModel(), cachedPresentationForList());

		FormUtils.addChoiceField(form, fieldId, description, false, listModel, null);
		form.setRendererForField(fieldId, environment().cachedGlobalListRenderer());
	}

	/**
	 * Same list and renderer as addChoiceField, placed in a JComboBox and returned as a Control.
	 */
	public Control createChoiceField() {
		ListModel listModel = SwingModels.createList(listModel(), cachedPresentationForList());
		JComboBox comboBox = new JComboBox(DataModels.createComboBoxModel(listModel));

		comboBox.setRenderer(environment().cachedGlobalListRenderer());
		return Controls.asControl(comboBox);
	}

}
