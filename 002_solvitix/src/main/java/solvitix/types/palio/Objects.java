/*
 * Defines the navigator type for Palio objects: how each object is shown (an icon from its object
 * type, plus a page or task flag) and the form-driven actions that create or edit objects. All
 * three actions build their forms through createForm, whose mode decides whether the object-type
 * choice and the compression and compatibility fields appear. The compatibility field is assembled
 * by addCompatibilityField, which pairs a hidden numeric version with a visible choice list and
 * keeps the two in step through one listener. The create actions prefill the code with the dotted
 * codes of the parent chain and point the new object's 'type' reference at that parent.
 */
package solvitix.types.palio;

import java.awt.Component;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.SwingUtilities;

import solvitix.gui.UIModelElement;
import solvitix.navigator.actions.CreateOmeaByFormAction;
import solvitix.navigator.actions.EditOmeaByFormAction;
import solvitix.project.Session;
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
import torn.omea.gui.models.sets.ObjectSetModel;
import torn.omea.utils.JavaUtils;
import torn.util.Property;

public class Objects extends PalioType
{
    public Objects(PalioEnvironment env)
    {
        super(env,"objects");
    }

    public AbstractPresentation<OmeaObjectId> createPresentation(boolean tree)
    {
        // Resolved once here and captured by the anonymous presentation, so each icon lookup only
        // follows the object's 'object-type' reference.
        final ObjectFunctionModel<OmeaObjectId,OmeaObjectId> objectTypeRef=reference("object-type");
        NavigatorElementPresentation presentation=
            new NavigatorElementPresentation(environment(),this,null,DisplayShortCodeConfiguration.codeFunction(this,tree))
            {
                // A ResultUnavailableException from getResult is passed on to the caller; there is
                // no fallback icon here.
                public Icon getIcon(OmeaObjectId object)throws ResultUnavailableException
                {
                    return ObjectTypes.getIconForType(objectTypeRef.getResult(object));
                }
            };
        // The flag is a nested choice tested in order. The first test is affinity with pageBodies,
        // which gives the page icon. The second is affinity with taskObjects, which gives the task
        // icon. Otherwise the flag is icon_empty, which yields no icon.
        presentation.setFlag(new ChoiceFunction(
            new AffinityFeature(environment().pageBodies()),
            PalioEnvironment.icon_page,
            new ChoiceFunction(
                new AffinityFeature((ObjectSetModel)environment().taskObjects()),
                PalioEnvironment.icon_task,
                PalioEnvironment.icon_empty
            )
        ));
        return presentation;
    }

    /** Form mode: object type choice plus the compression and compatibility fields. */
    public static final int SELECT_TYPE_AND_OPTIONS=0;
    /** Form mode: only the compression and compatibility fields, without the object type. */
    public static final int SELECT_ONLY_OPTIONS=1;
    /** Form mode: neither the object type nor the option fields. */
    public static final int SELECT_NOTHING=3;


    /**
     * Creation action for an object. setParent must be called before the action runs, because that
     * parent prefills the code and becomes the new object's 'type' reference.
     */
    public class CreateObjectAction extends CreateOmeaByFormAction
    {

        /**
         * Null means no parent: setupFrame then leaves the code empty, and performExtraAction
         * passes null to setReference.
         */
        private torn.omea.framework.core.OmeaObjectId parent;
        public void setParent(torn.omea.framework.core.OmeaObjectId parent)
        {
            if (parent==null) this.parent=null;
            else this.parent=parent;
        }

        public CreateObjectAction(java.awt.Component parent)
        {
            super(Objects.this,parent,false,
                new Property("SmallIcon",ObjectTypes.jPalioClassicIcon));
        }

        protected boolean setupFrame(StandardForm form)throws OmeaException
        {
            torn.omea.framework.core.OmeaObjectId type=this.parent;

            torn.omea.framework.core.OmeaObject object;
            StringBuffer buffer=new StringBuffer(256);
            // Walks up the 'parent' references, inserting a dot and then the code at the front
            // each time, so the result ends with a dot ready for the new name. For a parent coded
            // 'b' whose parent is coded 'a', the buffer goes '' then 'b.' then 'a.b.'.
            while(type!=null)
            {
                object=Objects.this.context().get(type);
                // The cast selects insert(int,Object), so a null code is inserted as the text
                // 'null'.
                buffer
                  .insert(0,'.')
                  .insert(0,(Object)object.getAttribute("code"));
                type=object.getReference("parent");
            }
            form.setField("code",buffer.toString());
            form.setField("compression",Boolean.TRUE);

            // A null version is what updateVisibleFields maps to the current-server entry of the
            // visible choice.
            form.setField("compatible",null);
            // jPalioClassicId is preselected only when the environment's object types contain it.
            // Otherwise the field stays empty, and the notNull validator added in createForm
            // requires the user to pick a type.
            if(Objects.this.environment().objectTypes.all().contains(ObjectTypes.jPalioClassicId))
            {
                form.setField("object-type",ObjectTypes.jPalioClassicId);
            }

            return true;
        }

        protected void createForm(StandardForm form)
        {
            Objects.this.createForm(form,SELECT_TYPE_AND_OPTIONS,false);
        }

        protected void performExtraAction(BOLikeContext context,
            torn.omea.framework.core.OmeaObject object,StandardForm form)throws OmeaException
        {
            object.setReference("type",parent);
        }
    }

    /**
     * Creation action for a Groovy class. The form shows no type or option fields; after saving,
     * the action fixes the object type to groovyId and writes a class skeleton as the content.
     */
    public class CreateGroovyClassAction extends CreateOmeaByFormAction
    {

        private OmeaObjectId parent;
        public void setParent(OmeaObjectId parent)
        {
            if (parent==null) this.parent=null;
            else this.parent=parent;
        }

        public CreateGroovyClassAction(java.awt.Component parent)
        {
            super(Objects.this, parent, false,
                new Property("SmallIcon", ObjectTypes.groovyIcon));
        }

        protected boolean setupFrame(StandardForm form)throws OmeaException
        {
            OmeaObjectId type=this.parent;

            OmeaObject object;
            StringBuffer buffer=new StringBuffer(256);
            while(type!=null)
            {
                object=Objects.this.context().get(type);
                buffer
                  .insert(0,'.')
                  .insert(0,(Object)object.getAttribute("code"));
                type=object.getReference("parent");
            }
            // No compression, compatibility or object-type value is set, because SELECT_NOTHING
            // adds none of those fields.
            form.setField("code",buffer.toString());

            return true;
        }

        protected void createForm(StandardForm form)
        {
            Objects.this.createForm(form,SELECT_NOTHING,false);
        }

        protected void performExtraAction(BOLikeContext context, OmeaObject object,StandardForm form)
          throws OmeaException
        {
            StringBuilder builder=new StringBuilder(256);
            String code=(String)form.getField("code");
            String _package=PalioUtils.getPackage(code);
            // With an empty package no package line is written, and the text starts with the
            // imports.
            if(!JavaUtils.isEmpty(_package))
            {
                builder.append("package ").append(_package).append(";\n\n");
            }
            builder.append("import palio.*;\n");
            builder.append("import palio.modules.*;\n");
            builder.append('\n');
            // If getPackage yields 'x.y' and getName yields 'Foo', the text is 'package x.y;', a
            // blank line, the two palio imports, a blank line, then 'public class Foo {' with an
            // empty body.
            builder.append("public class ").append(PalioUtils.getName(code)).append(" {\n\n}");
            object.setReference("type",parent);
            object.setReference("object-type",ObjectTypes.groovyId);
            // Changes are committed before the content is written. The content goes onto the
            // object that the 'tag' reference points to, and that reference is read from the
            // object fetched again from the context by its id.
            context.commitChanges();
            context.getEditable(context.get(object.getId()).getReference("tag"))
                .setAttribute("content",builder.toString());

        }
    }

    /** This class creates an action which opens a frame, which after
        being filled out allows to edit all of the fields for an object. */
    public class EditObjectAction extends EditOmeaByFormAction
    {
        public EditObjectAction(java.awt.Component parent)
        {
            super(Objects.this,parent,false);
        }

        /**
         * Editing uses the full mode, so the object type, compression and compatibility can all be
         * changed.
         */
        protected void createForm(StandardForm form)
        {
            Objects.this.createForm(form,SELECT_TYPE_AND_OPTIONS,false);
        }
    }

    /** Replaces the 'compatible' field with an invisible field holding the version number
        and a visible choice of versions ('compatible.choice'); both are kept in sync,
        and the current server version is refreshed whenever the context is opened. */
    private static final UIModelElement<Long> compatible6007=
        new UIModelElement<Long>(6007L,Language.getText("objects.compatible.6007"));
    private static final UIModelElement<Long> compatible1000=
        new UIModelElement<Long>(1000L,Language.getText("objects.compatible.1000"));
    /**
     * Shared by every call of addCompatibilityField on this instance and replaced by each call and
     * each context reopening. The updater always compares against whichever entry is held at that
     * moment.
     */
    private UIModelElement<Long> compatibleCurrent=null;

    public void addCompatibilityField(final StandardForm form, final String slot)
    {
        // The session's version string is decoded to the integer stored in the hidden field. The
        // string plus the 'current' label is what the user sees.
        final String currentServerVersionAsString=((Session)environment().getSession()).getServerVersion();
        final int currentServerVersionAsInteger=VersionUtils.decodePalioVersion(currentServerVersionAsString);
        compatibleCurrent=new UIModelElement<Long>(
            (long)currentServerVersionAsInteger,
            currentServerVersionAsString+" "+Language.getText("objects.compatible.current")
        );
        // The hidden slot holds the Long version kept with the object. The visible choice under
        // slot+'.choice' only offers entries that map onto it.
        form.addInvisibleField(slot);
        final String slotChoice=slot+".choice";
        final DefaultComboBoxModel elements=new DefaultComboBoxModel();
        elements.addElement(compatibleCurrent);
        elements.addElement(compatible6007);
        // Initial order: current server version, then 6007, then 1000. A temporary entry for
        // another newer version is later inserted at index 1.
        elements.addElement(compatible1000);
        form.addChoiceField(slotChoice,Language.getText("objects.compatible"), elements);
        // One object listens both to form edits and to context openings. The two ignore flags stop
        // each sync direction from re-triggering the other when it writes its field.
        class CompatibleFieldsUpdater implements FormListener,ContextListener,Runnable
        {
            private boolean ignoreVisibleFieldEvents=false;
            private boolean ignoreInvisibleFieldEvents=false;
            UIModelElement<Long> compatibleTemporary=null;
            public void fieldAdded(FormEvent e)            { }
            public void dataChanged(FormEvent e)
            {
                Object fieldId=e.getFieldId();
                // ALL_FIELDS is treated like a change to the hidden slot, so a whole-form load
                // also refreshes the visible choice.
                if(fieldId.equals(FormEvent.ALL_FIELDS)||fieldId.equals(slot))
                {
                    if(!ignoreInvisibleFieldEvents) { updateVisibleFields(); }
                }
                else
                if(fieldId.equals(slotChoice))
                {
                    if(!ignoreVisibleFieldEvents) { updateInvisibleFields(); }
                }
            }
            private void updateInvisibleFields()
            {
                ignoreInvisibleFieldEvents=true;
                try
                {
                    // A null choice falls back to the server version read afresh from the session,
                    // not to compatibleCurrent.
                    UIModelElement<Long> value=(UIModelElement<Long>)form.getField(slotChoice);
                    form.setField(slot,
                        value!=null
                        ?
                        value.getElement()
                        :
                        (long)VersionUtils.decodePalioVersion(
                            ((Session)Objects.this.environment().getSession()).getServerVersion()
                        )
                    );
                }
                finally
                {
                    ignoreInvisibleFieldEvents=false;
                }
            }
            /**
             * Maps the hidden version to a choice entry, testing in order. Null, or equal to the
             * current server version, gives the current entry. Above 6007 gives a new temporary
             * entry labelled with the encoded version, e.g. for 7000 when the server is elsewhere.
             * Exactly 6007 gives compatible6007, and anything lower, e.g. 5000, gives
             * compatible1000.
             */
            private void updateVisibleFields()
            {
                ignoreVisibleFieldEvents=true;
                try
                {
                    // At most one temporary entry exists, so the previous one is dropped before a
                    // new mapping; repeated loads then do not pile up entries.
                    if(compatibleTemporary!=null)
                    {
                        elements.removeElement(compatibleTemporary);
                        compatibleTemporary=null;
                    }
                    Long         value=(Long)form.getField(slot);
                    UIModelElement fittingElement=compatibleCurrent;
                    if(value!=null)
                    {
                        // Tested first, so when the server version itself is 6007 the current
                        // entry is chosen instead of compatible6007.
                        if(value.equals(compatibleCurrent.getElement()))
                        {
                            fittingElement=compatibleCurrent;
                        }
                        else
                        if(value>(long)6007)
                        {
                            fittingElement=compatibleTemporary=new UIModelElement<Long>(
                                value,
                                VersionUtils.encodePalioVersion(value.intValue())+" "
                                +Language.getText("objects.compatible.known")
                            );
                            elements.insertElementAt(compatibleTemporary,1);
                        }
                        else
                        if(value==6007)
                        {
                            fittingElement=compatible6007;
                        }
                        else
                        {
                            fittingElement=compatible1000;
                        }
                    }
                    form.setField(slotChoice,fittingElement);
                }
                finally
                {
                    ignoreVisibleFieldEvents=false;
                }
            }
            public void transactionCommited(TransactionNotice e) { }
            public void contextOpened()
            {
                // Deferred with invokeLater so that the combo model and the form are changed on
                // the Swing event thread.
                SwingUtilities.invokeLater(this);
            }
            public void contextClosed()                     { }
            /**
             * Replaces the current entry with one built from the session's version at reopening
             * time, puts it back at index 0 and reselects. The visible-field flag keeps the
             * removal and reinsertion from being written into the hidden slot.
             */
            public void run()
            {
                ignoreVisibleFieldEvents=true;
                try
                {
                    elements.removeElement(compatibleCurrent);
                    String currentServerVersionAsString=((Session)environment().getSession()).getServerVersion();
                    int currentServerVersionAsInteger=VersionUtils.decodePalioVersion(currentServerVersionAsString);
                    compatibleCurrent=new UIModelElement<Long>(
                        (long)currentServerVersionAsInteger,
                        currentServerVersionAsString+" "+Language.getText("objects.compatible.current")
                    );
                    elements.insertElementAt(compatibleCurrent,0);
                    updateVisibleFields();
                }
                finally
                {
                    ignoreVisibleFieldEvents=false;
                }
            }
        }
        final CompatibleFieldsUpdater updater=new CompatibleFieldsUpdater();
        form.addFormListener(updater);
        // Listening on the environment context is what makes run refresh the current entry each
        // time the context opens.
        environment().context().addContextListener(updater);
    }

    /**
     * Adds the object fields in layout order. The mode is compared only with
     * SELECT_TYPE_AND_OPTIONS and SELECT_ONLY_OPTIONS, so SELECT_NOTHING or any other value adds
     * just the optional name and code fields and the description.
     */
    public void createForm(StandardForm form,int objectTypeSelectionMode,boolean skipNameAndCode)
    {
        if(objectTypeSelectionMode==SELECT_TYPE_AND_OPTIONS)
        {
            environment().objectTypes.addChoiceField(form,"object-type",Language.getText("objects.object-type"));
            form.nextLine();
            // On each data change this re-reads 'object-type' and enables compression and
            // compatibility only when ObjectTypes.isPalioLanguage accepts that type.
            form.addFormListener(new FormAdapter()
            {
                public void dataChanged(FormEvent e)
                {
                    OmeaObjectId objectType=(OmeaObjectId)form.getField("object-type");
                    form.setFieldEnabled("compression",ObjectTypes.isPalioLanguage(objectType));
                    form.setFieldEnabled("compatible",ObjectTypes.isPalioLanguage(objectType));
                }
            });
        }

        // skipNameAndCode lets a caller that already added name and code, such as the combined
        // page-and-object form in Pages, avoid adding them twice.
        if(!skipNameAndCode) { Shared.addNameAndCodeFields(form); }
        form.addTextAreaField("description",CommonsLanguage.getText("generics.description"),6,1152);
        form.nextLine();
        if(
            objectTypeSelectionMode==SELECT_ONLY_OPTIONS||
            objectTypeSelectionMode==SELECT_TYPE_AND_OPTIONS
        )
        {
            form.addYesNoField("compression",Language.getText("objects.compression"));
            form.nextLine();
            addCompatibilityField(form, "compatible");
            form.nextLine();
        }
        form.addFieldValidator("description",FieldValidators.maxChars(1000));
        if(objectTypeSelectionMode==SELECT_TYPE_AND_OPTIONS)
        {
            // The type is required only in the mode where its choice field exists.
            form.addFieldValidator("object-type",FieldValidators.notNull());
        }
    }
}
