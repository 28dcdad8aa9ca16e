/*
 * Defines the navigator type for pages. It provides a fixed page icon and actions that jump to a
 * page's header or body object or make a page the session's default. It also provides form-driven
 * actions that create or edit pages. createForm lays out the page fields and is reused by the
 * edit, create and combined actions; its skip flag drops name, code and body, so
 * CreatePageWithObjectAction can share one name and code with the object form from Objects. The
 * create actions prefill the code from the dotted codes of the parent chain and link the new
 * record to that parent through 'type'.
 */
package solvitix.types.palio;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import solvitix.gui.actions.FormBasedAction;
import solvitix.navigator.actions.CreateOmeaByFormAction;
import solvitix.navigator.actions.EditOmeaByFormAction;
import solvitix.project.Session;
import solvitix.types.palio.extra.NavigatorElementPresentation;
import solvitix.types.util.DisplayShortCodeConfiguration;
import solvitix.util.Language;
import solvitix.util.Shared;

import palio.application.util.BOLikeContext;
import palio.application.util.DataTransfer;
import palio.application.util.Messages;

import torn.gui.form.StandardForm;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.selectors.Selector;
import torn.util.Property;
import torn.util.ResourceManager;

public class Pages extends PalioType
{
    public Pages(PalioEnvironment env)
    {
        super(env,"pages");
    }

    public AbstractPresentation<OmeaObjectId> createPresentation(boolean tree)
    {
        return new NavigatorElementPresentation(environment(),this,
            ResourceManager.getIcon("cool/page.png"),
            DisplayShortCodeConfiguration.codeFunction(this,tree)
        );
    }

    /**
     * Moves the selector to the object a page refers to through 'header' when header is true, or
     * through 'body' otherwise.
     */
    public class GoToBodyOrHeaderAction extends AbstractAction
    {
        private torn.omea.framework.core.OmeaObjectId item;
        private final Selector selector;
        private final boolean header;

        /**
         * Enabled only when the given page currently has that reference. A failed lookup shows the
         * error and leaves the action disabled.
         */
        public void setItem(torn.omea.framework.core.OmeaObjectId item)
        {
            this.item=item;
            torn.omea.framework.core.OmeaObjectId target;
            try
            {
                target=context().get(item).getReference(header?"header":"body");
            }
            catch(OmeaException e)
            {
                Messages.showErrorMessage(e);
                target=null;
            }
            setEnabled(target!=null);
        }

        public GoToBodyOrHeaderAction(Selector selector,boolean header)
        {
            this.selector=selector;
            this.header=header;

            putValue(AbstractAction.SMALL_ICON,ResourceManager.getIcon("cool/objects.png"));
        }

        /**
         * The reference is read again at click time instead of being kept from setItem, so a
         * change made in between is followed. A null target does nothing.
         */
        public void actionPerformed(ActionEvent e)
        {
            torn.omea.framework.core.OmeaObjectId target;
            try
            {
                target=context().get(item).getReference(header?"header":"body");
            }
            catch(OmeaException ex)
            {
                Messages.showErrorMessage(ex);
                target=null;
            }
            if(target!=null) selector.setSelectedItem(target);
        }
    }

    /**
     * Stores the chosen page as the session's default page.
     */
    public class SetAsDefaultPage extends AbstractAction
    {
        private torn.omea.framework.core.OmeaObjectId item;

        public void setItem(torn.omea.framework.core.OmeaObjectId item)
        {
            this.item=item;
            // Only SimplePool.Id items enable the action, because actionPerformed casts to that
            // type and reads its key as a Long.
            setEnabled(item instanceof SimplePool.Id);
        }

        public SetAsDefaultPage()
        {
            putValue(AbstractAction.SMALL_ICON,ResourceManager.getIcon("cool/pages.png"));
        }

        public void actionPerformed(ActionEvent e)
        {
            Long defaultPageId=(Long)((SimplePool.Id)item).getKey();
            try
            {
                ((Session) environment().getSession()).setDefaultPageId(defaultPageId);
                // The confirmation is owned by the event source when that is a Component, and
                // otherwise has no owner.
                Messages.showInfoMessage(e.getSource() instanceof Component?(Component)e.getSource():null,
                    Language.getText("pages.set-as-default-page.completed"));
            }
            catch(OmeaException ex)
            {
                Messages.showErrorMessage(ex);
            }
        }
    }

    public class CreatePageAction extends CreateOmeaByFormAction
    {
        private torn.omea.framework.core.OmeaObjectId parent;
        public void setParent(torn.omea.framework.core.OmeaObjectId parent)
        {
            if (parent==null) this.parent=null;
            else this.parent=parent;
        }

        public CreatePageAction(java.awt.Component parent)
        {
            super(Pages.this,parent,true,
                new Property("SmallIcon",ResourceManager.getIcon("cool/page.png")));
        }

        protected boolean setupFrame(StandardForm form)throws OmeaException
        {
            torn.omea.framework.core.OmeaObjectId type=this.parent;

            torn.omea.framework.core.OmeaObject object;
            StringBuffer buffer=new StringBuffer(256);
            // Same dotted prefix as in Objects: a parent 'b' under a parent 'a' gives 'a.b.'.
            while(type!=null)
            {
                object=Pages.this.context().get(type);
                buffer
                  .insert(0,'.')
                  .insert(0,(Object)object.getAttribute("code"));
                type=object.getReference("parent");
            }
            form.setField("code",buffer.toString());

            return true;
        }

        protected void createForm(StandardForm form)
        {
            // The full page form, editable, including name, code and body.
            Pages.this.createForm(form,false,false);
        }

        protected void performExtraAction(BOLikeContext context,torn.omea.framework.core.OmeaObject object,StandardForm form)throws OmeaException
        {
            object.setReference("type",parent);
        }
    }

    /** This class creates an action which opens a frame ({@link torn.gui.form.StandardForm}),
    * which after being filled out allows to edit all parameters of a <b>page</b>.
    * @see Objects.EditObjectAction
    */
    public class EditPageAction extends EditOmeaByFormAction
    {
        public EditPageAction(java.awt.Component parent)
        {
            super(Pages.this,parent,true);
        }

        protected void createForm(StandardForm form)
        {
            Pages.this.createForm(form,false,false);
        }
    }

    /** This class creates an action which opens a frame ({@link torn.gui.form.StandardForm}),
    * which after being filled out allows to create a new two-in-one object (a <b>page</b> and an
    * <b>object</b> at once).
    */
    public class CreatePageWithObjectAction extends FormBasedAction
    {
        private OmeaObjectId parent;
        public void setParent(OmeaObjectId parent)
        {
            this.parent=parent;
        }

        public CreatePageWithObjectAction(Component root)
        {
            super(Pages.this.lang("creation-with-object"),
                Pages.this.lang("creation-with-object"),
                root,
                true,
                new Property("SmallIcon", ResourceManager.getIcon("cool/page.png")));
        }

        /**
         * Prefills the shared code from the parent chain, turns compression on, and picks
         * jPalioClassicId when it is available. The compression and object-type fields come from
         * the Objects part of the form.
         */
        protected boolean setupFrame(StandardForm form) throws OmeaException
        {
            OmeaObjectId type=this.parent;

            OmeaObject object;
            StringBuffer buffer=new StringBuffer(256);
            while(type!=null)
            {
                object=Pages.this.context().get(type);
                buffer
                  .insert(0,'.')
                  .insert(0,(Object)object.getAttribute("code"));
                type=object.getReference("parent");
            }
            form.setField("code",buffer.toString());

            form.setField("compression",Boolean.TRUE);
            if (Pages.this.environment().objectTypes.all().contains(ObjectTypes.jPalioClassicId))
            {
                form.setField("object-type",ObjectTypes.jPalioClassicId);
            }

            return true;
        }

        /**
         * The order of these calls matters. Name and code are added once at the top, then the page
         * fields without name, code and body, then the object fields without name and code. This
         * way both records read the same name and code from one form.
         */
        protected void createForm(StandardForm form)
        {
            Shared.addNameAndCodeFields(form);
            form.addBevelHeader(Pages.this.lang("creation-with-object.page-details"));
            Pages.this.createForm(form, true, false);

            form.addBevelHeader(Pages.this.lang("creation-with-object.object-details"));
            Pages.this.environment().objects.createForm(form,Objects.SELECT_TYPE_AND_OPTIONS,true);
        }

        /**
         * Creates the object first and then the page, whose 'body' is set to the new object's id.
         * The whole form is exported into each, and each gets the same parent as 'type'.
         */
        protected void performAction(StandardForm form) throws OmeaException
        {
            BOLikeContext context=Pages.this.environment().sharedLocalContext();
            try
            {
                OmeaObject newObject=context.newTransitoryObject(
                    Queries.all(Pages.this.environment().objects.pool()));
                newObject.makePermanent();
                DataTransfer.exportDataToObject(newObject,form);

                newObject.setReference("type",parent);
                // The object is committed on its own before the page is created. A later failure
                // cancels only the changes still uncommitted and rethrows the exception.
                context.commitChanges();

                OmeaObject newPage=context.newTransitoryObject(
                    Queries.all(Pages.this.pool()));
                newPage.makePermanent();
                DataTransfer.exportDataToObject(newPage,form);
                newPage.setReference("type",parent);
                newPage.setReference("body",newObject.getId());
                context.commitChanges();
            }
            catch(OmeaException e)
            {
                context.cancelChanges();
                throw e;
            }
        }
    }

    /**
     * skipNameCodeAndBodyFiels omits name, code and body. readonly adds the same fields but makes
     * the form non-editable.
     */
    public void createForm(StandardForm form, boolean skipNameCodeAndBodyFiels, boolean readonly)
    {
        if(!skipNameCodeAndBodyFiels) Shared.addNameAndCodeFields(form);
        // The mimeType choice lists the 'mime types' set, and the header and body choices list the
        // 'objects' set.
        Shared.addChoiceField(environment(),form, "mimeType", Language.getText("mime-type.title"),
            "mime types", false);
        form.nextLine();
        Shared.addChoiceField(environment(),form, "header", Language.getText("pages.header"),
            "objects", false);
        form.nextLine();
        if (!skipNameCodeAndBodyFiels)
        {
            Shared.addChoiceField(environment(),form, "body", Language.getText("pages.body"),
                "objects", false);
            form.nextLine();
        }
        form.addYesNoField("protected",Language.getText("pages.protected"));
        form.nextLine();
        form.addYesNoField("noChecksum",Language.getText("pages.noChecksum"));
        form.nextLine();
        form.addYesNoField("binary",Language.getText("pages.binary"));
        form.nextLine();
        form.addYesNoField("noRefresh",Language.getText("pages.noRefresh"));
        form.nextLine();
        form.addYesNoField("langCategoryCode",Language.getText("pages.langCategoryCode"));
        form.nextLine();
        form.setEditable(!readonly);
    }
}
