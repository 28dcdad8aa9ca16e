/*
 * Defines the "objects" type: its navigator presentation takes an icon from each object's
 * "object-type" reference plus a page/task flag, and its inner actions create a generic object,
 * create a Groovy class with generated source, or edit an object. All three actions build their
 * dialogs through createForm, whose two mode arguments decide which type, content-type,
 * compression and compatibility fields appear and which are validated. The compatibility field
 * pairs a hidden Long version slot with a visible combo choice, and a local listener keeps the two
 * in step, including when the context reopens and the server version is reloaded.
 */
package solvitix.types.palio;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.SwingUtilities;

import solvitix.gui.UIModelElement;
import solvitix.navigator.actions.CreateOmeaByFormAction;
import solvitix.navigator.actions.EditOmeaByFormAction;
import solvitix.types.palio.extra.NavigatorElementPresentation;
import solvitix.types.util.DisplayShortCodeConfiguration;
import solvitix.util.Language;
import solvitix.util.PalioUtils;
import solvitix.util.Shared;

import palio.application.util.BOLikeContext;
import palio.application.util.CommonsLanguage;

import pl.com.obtalor.jpalio.util.VersionUtils;

import torn.gui.form.FieldValidators;
import torn.gui.form.FormAdapter;
import torn.gui.form.FormEvent;
import torn.gui.form.FormListener;
import torn.gui.form.StandardForm;
import torn.omea.framework.core.ContextListener;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.transaction.TransactionNotice;
import torn.omea.gui.functions.AffinityFeature;
import torn.omea.gui.functions.ChoiceFunction;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.utils.JavaUtils;
import torn.util.Property;
import torn.util.ResourceManager;

public class Objects extends PalioType {

	/**
	 * Suggested selection modes for {@link #createForm(StandardForm, int, int, boolean)}
	 */
	public static final int
		SELECT_TYPE_AND_OPTIONS = 0,
		SELECT_ONLY_OPTIONS = 1,
		SELECT_NOTHING = 3;


	public Objects(PalioEnvironment env) {
		super(env, "objects");
	}


	@SuppressWarnings("unchecked")
  public AbstractPresentation<OmeaObjectId> createPresentation(boolean tree) {
		// Reference function read in getIcon to find each object's type id.
		final ObjectFunctionModel<OmeaObjectId, OmeaObjectId> objectTypeRef = reference("object-type");

		// The short-code function depends on the tree flag; getIcon maps the object's
		// "object-type" reference through ObjectTypes.getIconForType, so a null reference gives a
		// null icon.
		NavigatorElementPresentation presentation = new NavigatorElementPresentation(
				environment(), this, null, DisplayShortCodeConfiguration.codeFunction(this, tree)) {
			@Override
			public Icon getIcon(OmeaObjectId object) throws ResultUnavailableException {
				return ObjectTypes.getIconForType(objectTypeRef.getResult(object));
			}			
		};

		// Nested ChoiceFunction: the outer affinity over page bodies selects icon_page, otherwise
		// the inner one over task objects selects icon_task, falling back to icon_empty.
		presentation.setFlag(new ChoiceFunction(new AffinityFeature(environment().pageBodies()), PalioEnvironment.icon_page, 
			new ChoiceFunction(new AffinityFeature(environment().taskObjects()), PalioEnvironment.icon_task, PalioEnvironment.icon_empty)));		

		return presentation;
	}


	/**
	 * Create action for a generic object: call setParent before opening, because setupFrame builds
	 * the code prefix from it and performExtraAction stores it as the new object's "type".
	 */
	public class CreateObjectAction extends CreateOmeaByFormAction {
	
    /**
     * Null means the code prefix is empty and "type" is set to null.
     */
    private OmeaObjectId parent;
    /**
     * Null until a creation has gone through performExtraAction; afterwards it holds the last
     * object created.
     */
    private OmeaObject lastCreatedObject;

    public CreateObjectAction(Component parent) {
      super(Objects.this, parent, false, new Property(Action.SMALL_ICON, ObjectTypes.JPALIO_CLASSIC_ICON));
      this.lastCreatedObject = null;
    }


    public void setParent(OmeaObjectId parent) {
      this.parent = parent;
    }


    /**
     * Walks up the "parent" references, prepending each code and a dot. For a parent "b" whose
     * parent is "a", the buffer goes "b." then "a.b.", so the user only types the last segment.
     * Type and content type are defaulted only if those ids exist in the loaded sets.
     */
    protected boolean setupFrame(StandardForm form) throws OmeaException {
      OmeaObjectId type = parent;
      StringBuilder buffer = new StringBuilder(256);

      while(type != null) {
        OmeaObject object = Objects.this.context().get(type);

        buffer.insert(0, '.').insert(0, object.getAttribute("code"));
        type = object.getReference("parent");
      }

      form.setField("code", buffer.toString());
      form.setField("compression", Boolean.TRUE);
      // A null compatible value makes the compatibility updater show the current-server entry
      // while the hidden slot stays null.
      form.setField("compatible", null);

      if(Objects.this.environment().objectTypes.all().contains(ObjectTypes.jPalioClassicId))
        form.setField("object-type", ObjectTypes.jPalioClassicId);

      if(Objects.this.environment().objectContentTypes.all().contains(ObjectContentTypes.HTML_ID))
        form.setField("object-content-type", ObjectContentTypes.HTML_ID);

      return true;
    }


    protected void createForm(StandardForm form) {
      Objects.this.createForm(form, Objects.SELECT_TYPE_AND_OPTIONS,
        Objects.SELECT_TYPE_AND_OPTIONS, false);
    }


    /**
     * Links the created object to the parent set by setParent and records it for
     * getLastCreatedObject.
     */
    protected void performExtraAction(BOLikeContext context, OmeaObject object, StandardForm form)
        throws OmeaException {
      object.setReference("type", parent);
      lastCreatedObject = object;
    }

    public OmeaObject getLastCreatedObject() {
      return lastCreatedObject;
    }
		
	}


	/**
	 * Create action for a Groovy class: the form shows no type or content-type fields, because
	 * performExtraAction forces both.
	 */
	public class CreateGroovyClassAction extends CreateOmeaByFormAction {
    private OmeaObjectId parent;

    public CreateGroovyClassAction(Component parent) {
      super(Objects.this, parent, false, new Property(Action.SMALL_ICON, ObjectTypes.GROOVY_ICON));
    }


    public void setParent(OmeaObjectId parent) {
      this.parent = parent;
    }


    /**
     * Builds the same dotted parent-code prefix as CreateObjectAction, but sets no other defaults.
     */
    protected boolean setupFrame(StandardForm form) throws OmeaException {
      OmeaObjectId type = parent;
      StringBuilder buffer = new StringBuilder(256);

      while(type != null) {
        OmeaObject object = Objects.this.context().get(type);

        buffer.insert(0, '.').insert(0, object.getAttribute("code"));
        type = object.getReference("parent");
      }

      form.setField("code", buffer.toString());

      return true;
    }


    protected void createForm(StandardForm form) {
      // SELECT_NOTHING for both modes leaves only name, code (not skipped) and description in the
      // form.
      Objects.this.createForm(form, Objects.SELECT_NOTHING, Objects.SELECT_NOTHING, false);
    }


		protected void performExtraAction(BOLikeContext context, OmeaObject object, StandardForm form)
				throws OmeaException {
			/**
			 * Preparing the code.
			 */
			StringBuilder builder = new StringBuilder(256);
			// The entered code supplies the package (through PalioUtils.getPackage) and the class
			// name (through PalioUtils.getName).
			String code = (String) form.getField("code");

			String _package = PalioUtils.getPackage(code);
			// The package line is written only when the package is non-empty, so a code without
			// one yields a class in the default package.
			if(!JavaUtils.isEmpty(_package))
				builder.append("package ").append(_package).append(";\n\n");

			/**
			 * Default imports
			 */
			builder.append("import palio.*;\n");
			builder.append("import palio.modules.*;\n");			
			builder.append('\n');

			builder.append("public class ").append(PalioUtils.getName(code)).append(" {\n\n}");

			/**
			 * Settings the values.
			 */
			object.setReference("type", parent);
			object.setReference("object-type", ObjectTypes.groovyId);
			object.setReference("object-content-type", ObjectContentTypes.GROOVY_ID);
			// Changes are committed before the source is stored; the object is then fetched again
			// by id and the source goes into the "content" of the object its "tag" reference
			// points to, not into the object itself.
			context.commitChanges();

			/**
			 * Store the generated source in the object's tag.
			 */
			context.getEditable(context.get(object.getId()).getReference("tag")).
				setAttribute("content", builder.toString());
		}
	}

	
	/**
	 * Fixed compatibility choices whose stored values are 6007 and 1000.
	 */
	private static final UIModelElement<Long> 
		compatible6007 = new UIModelElement<Long>(6007L, Language.getText("objects.compatible.6007")),
		compatible1000 = new UIModelElement<Long>(1000L, Language.getText("objects.compatible.1000"));

	/**
	 * Entry for the current server version; addCompatibilityField and each context reopen replace
	 * it, and every updater of this Objects instance reads the latest one.
	 */
	private UIModelElement<Long> compatibleCurrent = null;

	/**
	 * The hidden slot holds the Long version value and the visible slot + ".choice" holds the
	 * matching UIModelElement.
	 */
	public void addCompatibilityField(StandardForm form, String slot) {
		String currentServerVersionAsString = environment().getSession().getServerVersion();
		int currentServerVersionAsInteger = VersionUtils.decodePalioVersion(currentServerVersionAsString);

		compatibleCurrent = new UIModelElement<Long>((long)currentServerVersionAsInteger, 
			currentServerVersionAsString + ' ' + Language.getText("objects.compatible.current"));

		/**
		 * Form.
		 */
		form.addInvisibleField(slot);

		final String slotChoice = slot + ".choice";
		// Order is current, 6007, 1000; a temporary entry for another known version is inserted at
		// index 1.
		final DefaultComboBoxModel<UIModelElement<Long>> elements = new DefaultComboBoxModel<UIModelElement<Long>>();

		elements.addElement(compatibleCurrent);
		elements.addElement(compatible6007);
		elements.addElement(compatible1000);

		form.addChoiceField(slotChoice, Language.getText("objects.compatible"), elements);

		/**
		 * Keeps the visible and the invisible field in sync.
		 */
		class CompatibleFieldsUpdater implements FormListener, ContextListener, Runnable {

			/**
			 * Guards against re-entrant updates between the two fields.
			 */
			private boolean ignoreVisibleFieldEvents = false;
			private boolean ignoreInvisibleFieldEvents = false;

			/**
			 * Extra element shown for a version not in the fixed list.
			 */
			private UIModelElement<Long> compatibleTemporary = null;

			public void fieldAdded(FormEvent e) {
			}

			/**
			 * A change to the hidden slot, or to all fields, refreshes the choice; a change to the
			 * choice rewrites the slot. Each direction is skipped while the updater itself is
			 * writing the other field, which stops the two from looping.
			 */
			public void dataChanged(FormEvent e) {
				Object fieldId = e.getFieldId();

				if(fieldId.equals(FormEvent.ALL_FIELDS) || fieldId.equals(slot)) {
					if(!ignoreInvisibleFieldEvents)
						updateVisibleFields();

					return;
				}

				if(fieldId.equals(slotChoice)) {
					if(!ignoreVisibleFieldEvents)
						updateInvisibleFields();
				}
			}

			/**
			 * A null choice stores the freshly decoded server version instead of null.
			 */
			private void updateInvisibleFields() {
				ignoreInvisibleFieldEvents = true;

				try {
					UIModelElement<Long> value = (UIModelElement<Long>) form.getField(slotChoice);
					form.setField(slot, value != null ? 
						value.getElement().longValue() :
						VersionUtils.decodePalioVersion(environment().getSession().getServerVersion()));
					}
				finally {
					ignoreInvisibleFieldEvents = false;
					}
				}

			/**
			 * Maps the slot value to a choice. Null or the current version gives the current
			 * entry; 7000 (above 6007 and not current) gets a new temporary entry at index 1; 6007
			 * gives compatible6007; anything lower, such as 5000, gives compatible1000. The old
			 * temporary entry is removed first, so at most one exists at a time.
			 */
			private void updateVisibleFields() {
				ignoreVisibleFieldEvents = true;
		
				try {
					/**
					 * Remove the previously added temporary element.
					 */
					if(compatibleTemporary != null) {
						elements.removeElement(compatibleTemporary);
						compatibleTemporary = null;
						}

					// The slot must hold a Long or null, or the cast throws.
					Long value = (Long) form.getField(slot);
					UIModelElement fittingElement = compatibleCurrent;

					if(value != null) {
						if(value.equals(compatibleCurrent.getElement()))
							fittingElement = compatibleCurrent;

						else if(value > 6007L) {
							fittingElement = compatibleTemporary = new UIModelElement<Long>(
								value, VersionUtils.encodePalioVersion(value.intValue()) + ' ' + Language.getText("objects.compatible.known"));

							elements.insertElementAt(compatibleTemporary, 1);
							}
						else if(value.longValue() == 6007L)
							fittingElement = compatible6007;
						else
							fittingElement = compatible1000;
						}
	
					form.setField(slotChoice, fittingElement);
					}
				finally {
					ignoreVisibleFieldEvents = false;
					}
				}
		
			public void transactionCommited(TransactionNotice notice) {
				}

			@SuppressWarnings("unchecked")
			public void contextOpened() {
				// run() is queued on the Swing event thread instead of being called inside the
				// context callback.
				SwingUtilities.invokeLater(this);
				}

			public void contextClosed() {
				}

			/**
			 * Reloads the server version into a new current entry at index 0 and then re-syncs the
			 * choice; the flag is set during the removal and insertion so model changes do not
			 * write the hidden slot.
			 */
			public void run() {
				ignoreVisibleFieldEvents = true;

				try {
					elements.removeElement(compatibleCurrent);

					String currentServerVersionAsString = environment().getSession().getServerVersion();
					int currentServerVersionAsInteger = VersionUtils.decodePalioVersion(currentServerVersionAsString);

					compatibleCurrent = new UIModelElement<Long>((long)currentServerVersionAsInteger, 
						currentServerVersionAsString + ' ' + Language.getText("objects.compatible.current"));

					elements.insertElementAt(compatibleCurrent, 0);
					updateVisibleFields();
					}
				finally {
					ignoreVisibleFieldEvents = false;
					}
				}
			}

		CompatibleFieldsUpdater updater = new CompatibleFieldsUpdater();
		// The same updater listens to the form and to the environment context.
		form.addFormListener(updater);
		environment().context().addContextListener(updater);
	}


	/**
	 * @param form 
	 * @param objectTypeSelectionMode how object-type field should be displayed?
	 * @param objectContentTypeSelectionMode how object-content-type field should be displayed?
	 * @param skipNameAndCode 
	 */
	public void createForm(StandardForm form, int objectTypeSelectionMode, int objectContentTypeSelectionMode, final boolean skipNameAndCode) {
		// The listener enables compression and compatible only for classic or static jPalio types;
		// it runs on every data change, not only on changes to object-type.
		if(objectTypeSelectionMode == SELECT_TYPE_AND_OPTIONS) {
			environment().objectTypes.addChoiceField(form, "object-type", Language.getText("objects.object-type"));
			form.nextLine();

			form.addFormListener(new FormAdapter() {
				public void dataChanged(FormEvent e) {
					OmeaObjectId objectType = (OmeaObjectId) form.getField("object-type");
					form.setFieldEnabled("compression", ObjectTypes.isPalioLanguage(objectType));
					form.setFieldEnabled("compatible", ObjectTypes.isPalioLanguage(objectType));
				}
			});
		}

		// The content-type chooser appears only in full mode; SELECT_ONLY_OPTIONS hides it just
		// like SELECT_NOTHING.
		if(objectContentTypeSelectionMode == SELECT_TYPE_AND_OPTIONS) {
			environment().objectContentTypes.addChoiceField(form, "object-content-type", Language.getText("objects.object-content-type"));
			form.nextLine();
		}

		if(!skipNameAndCode)
  		Shared.addNameAndCodeFields(form);

  	/**
  	 * Additional fields.
		 */
		form.addTextAreaField("description", CommonsLanguage.getText("generics.description"), 6, 1152);
		// The description area is limited by the maxChars(1000) validator added below.
		form.nextLine();

		// Compression and compatibility fields appear for type modes 0 or 1; any other value,
		// including SELECT_NOTHING, omits them.
		if(objectTypeSelectionMode == SELECT_ONLY_OPTIONS || objectTypeSelectionMode == SELECT_TYPE_AND_OPTIONS) { 
			form.addYesNoField("compression", Language.getText("objects.compression"));
			form.nextLine();

			addCompatibilityField(form, "compatible");
			form.nextLine();
		}

		/**
		 * Field validators.
		 */
		form.addFieldValidator("description", FieldValidators.maxChars(1000));

		// The notNull checks are added only where the matching chooser was added.
		if(objectTypeSelectionMode == SELECT_TYPE_AND_OPTIONS) {
			form.addFieldValidator("object-type", FieldValidators.notNull());
		}

		if(objectContentTypeSelectionMode == SELECT_TYPE_AND_OPTIONS) {
			form.addFieldValidator("object-content-type", FieldValidators.notNull());
		}
	}


	public class EditObjectAction extends EditOmeaByFormAction {
		public EditObjectAction(Component parent) {
			super(Objects.this, parent, false);
		}

		protected void createForm(StandardForm form) {
			// Editing shows the full form, with both choosers, options and name/code.
			Objects.this.createForm(form, SELECT_TYPE_AND_OPTIONS, SELECT_TYPE_AND_OPTIONS, false);
		}
	}


	/**
	 * Fixed icon for the type, the same resource that ObjectTypes uses for unknown types.
	 */
	public Icon getIcon() {
		return ResourceManager.getIcon("small/objects.png");
		}

}
