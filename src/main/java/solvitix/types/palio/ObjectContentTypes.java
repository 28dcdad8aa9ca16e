/*
 * Defines the "object-content-types" type on top of PalioType: each object is titled by its "name"
 * attribute and given an icon chosen from the numeric key of its id. A sorted list of all such
 * objects is built once per instance and reused by both choosers, the form field and the
 * standalone combo box. The static ids are resolved from PalioMetaData when the class is
 * initialized, so the metadata must be available by then.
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

import pl.com.obtalor.jpalio.lang.HighlightingContentType;
import pl.com.obtalor.jpalio.lang.Type;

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

public class ObjectContentTypes extends PalioType {

	public ObjectContentTypes(PalioEnvironment env) {
		super(env, "object-content-types");
	}


	/**
	 * Titles come from the "name" attribute function, and the icon comes from getIconForType;
	 * connecting the presentation to nameFunction ties it to the same function that supplies the
	 * titles.
	 */
	public AbstractPresentation<OmeaObjectId> createPresentation(final boolean tree) {
		final ObjectFunctionModel<OmeaObjectId, String> nameFunction = attribute("name", String.class);

		AbstractPresentation<OmeaObjectId> presentation = new AbstractPresentation<OmeaObjectId>(space()) {
			@Override
			public String getTitle(OmeaObjectId object) throws ResultUnavailableException {
				return nameFunction.getResult(object);
			}
			
			@Override
			public Icon getIcon(OmeaObjectId object) throws ResultUnavailableException {
				return getIconForType(object);
			}
		};

		presentation.connectToFunction(nameFunction);
		return presentation;
	}

	/**
	 * Cached sorted list; it stays null until listModel() first runs and is then shared by both
	 * chooser methods.
	 */
	private ObjectListModel<OmeaObjectId> listModel = null;

	/**
	 * Built only on the first call, from all() sorted ascending by "name"; every later call
	 * returns that same instance.
	 */
	public ObjectListModel<OmeaObjectId> listModel() {
		if(listModel == null) {
			OmeaObjectSetModel items = all();
			listModel = new SetBasedListModel(items, attribute("name"), Comparators.default_ascending);
		}

		return listModel;
	}

	/**
	 * The two content-type ids come from HighlightingContentType int values widened to long, while
	 * the other three come from object-type ids in Type; all five are fixed once when the class is
	 * initialized.
	 */
	public static final SimplePool.Id 
		HTML_ID = PalioMetaData.objectContentTypes().getObjectId(new Integer(HighlightingContentType.HTML.getValue()).longValue()),
		GROOVY_ID = PalioMetaData.objectContentTypes().getObjectId(new Integer(HighlightingContentType.GROOVY.getValue()).longValue()),
		jPalioClassicId = PalioMetaData.objectTypes().getObjectId(Type.JPALIO_CLASSIC.getId()),
		jPalioStaticId = PalioMetaData.objectTypes().getObjectId(Type.JPALIO_STATIC.getId()),
		groovyId = PalioMetaData.objectTypes().getObjectId(Type.GROOVY.getId());

	/**
	 * Only the classic and static jPalio object-type ids count; null and the Groovy id both give
	 * false.
	 */
	public static boolean isPalioLanguage(OmeaObjectId id) {
		return 
			id != null &&
			(id.equals(jPalioClassicId) || id.equals(jPalioStaticId));
	}

	/**
	 * The key is cast to Long via SimplePool.Id, so another id class or key type throws
	 * ClassCastException. For example, a key equal to Type.GROOVY's id gives
	 * "cool/object-groovy.png", an unmatched key returns "small/objects.png" at once, and null
	 * gives null.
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
			icon = ResourceManager.getIcon("cool/object-groovy.png");
		else if(id == Type.JPA_MAPPING_CLASS.getId().longValue())
			icon = ResourceManager.getIcon("cool/object-groovy-jpa.png");
		else if(id == Type.STATIC.getId().longValue())
			icon = ResourceManager.getIcon("cool/object-static.png");
		else if(id == Type.JAVA.getId().longValue())
			icon = ResourceManager.getIcon("cool/java.png");
		else 
			return ResourceManager.getIcon("small/objects.png");

		return icon;
	}

	/**
	 * Wraps the cached list with the list presentation into a Swing ListModel for the form field,
	 * then sets the environment's shared renderer on that field.
	 */
	public void addChoiceField(StandardForm form, String fieldId, String description) {
		ListModel listModel = SwingModels.createList(listModel(), cachedPresentationForList());

		FormUtils.addChoiceField(form, fieldId, description, false, listModel, null);
		form.setRendererForField(fieldId, environment().cachedGlobalListRenderer());
	}

	/**
	 * Builds the same list as in addChoiceField, but as a standalone combo box wrapped into a
	 * Control.
	 */
	public Control createChoiceField() {
		ListModel listModel = SwingModels.createList(listModel(), cachedPresentationForList());
		JComboBox comboBox = new JComboBox(DataModels.createComboBoxModel(listModel));

		comboBox.setRenderer(environment().cachedGlobalListRenderer());
		return Controls.asControl(comboBox);
	}

}
