/*
 * Static helpers that build selection UI for forms: "..." choice buttons, choice fields backed by
 * a list, name and code fields, popup cell editors, and a selection frame for MIME types. Pooled
 * frames come from WindowPopupManager under names made of a per-environment prefix "context#N:"
 * plus an id. The prefix is assigned on first use and cached in poolCache, and registerWindowPools
 * creates the "types" and "mime types" pools for it. A workspace listener unregisters those pools
 * and drops the cached prefix when a session is removed. The ids "objects" and "pages" skip pools
 * and open the environment's object selection pane.
 */
package solvitix.util;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.ListModel;
import javax.swing.table.TableCellEditor;

import solvitix.main.Navigation;
import solvitix.project.Session;
import solvitix.select.EditableListSelectionFrame;
import solvitix.select.ObjectSelectionPane;
import solvitix.select.PalioTypeSelectionFrame;
import solvitix.types.palio.PalioEnvironment;
import solvitix.types.palio.PalioType;

import palio.application.gui.FormUtils;
import palio.application.gui.SelectionFrame;
import palio.application.session.CommonSession;
import palio.application.session.OmeaEnvironment;
import palio.application.session.WorkspaceListener;
import palio.application.session.WorkspaceManager;
import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;

import torn.delegate.Getter;
import torn.delegate.SelectionDelegate;
import torn.dynamic.Dynamic;
import torn.gui.GUIUtils;
import torn.gui.form.FieldValidators;
import torn.gui.form.Form;
import torn.gui.form.StandardForm;
import torn.gui.frame.WindowPopupHandler;
import torn.gui.frame.WindowPopupManager;
import torn.gui.frame.WindowPopupProxy;
import torn.gui.input.InputDialog;
import torn.gui.input.InputElement;
import torn.gui.input.InputElements;
import torn.gui.input.InputValidator;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.Comparators;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.lists.SetBasedListModel;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.swing.SwingModels;
import torn.util.GenericActionListener;

/**
 *  Functions that are shared by various forms.
 */
public class Shared
{
    //==========================================================================
    //  "Choice" component for given pool.
    //==========================================================================
    
    public static Component createChoiceButton( final OmeaEnvironment context,
                                                final String id,
                                                final Form form,
                                                final Object fieldId )
    {
        // Connects the button to a form field: a pick is written as a user edit, and the getter
        // reads the current value so the popup can preselect it.
        class Handler implements SelectionDelegate, Getter
        {
            public void objectSelected( Object object )
            {
                form.setFieldAsUser( fieldId, object );
            }
            
            public Object get()
            {
                return form.getField( fieldId );
            }
        }
        
        Handler handler = new Handler();
        // One handler serves as both the selection delegate and the getter of the current value.
        return createChoiceButton( context, id, handler, handler );
    }
    
    
    public static Component createChoiceButton( final OmeaEnvironment context,
                                                final String id,
                                                final SelectionDelegate selectionDelegate,
                                                final Getter selectedElementGetter )
    {
    
        // button with "..."
        final JButton choiceButton = new JButton( "..." );
        // Clicking the button does not take keyboard focus from the form.
        choiceButton.setRequestFocusEnabled( false );
        
        // Only these two ids use the object selection pane; every other id goes through a pooled
        // popup window.
        if( "objects".equals( id ) || "pages".equals( id ) )
        {
            choiceButton.addActionListener( new ActionListener()
            {
                public void actionPerformed( ActionEvent e )
                {
                    // The context must be a PalioEnvironment on this path, because of the casts.
                    ObjectSelectionPane selectionPane = ((PalioEnvironment)context ).objectsSelectionPane();
                    OmeaObjectId currentSelection = (OmeaObjectId)selectedElementGetter.get();
                    String initialFilter = null;
                    
                    if( currentSelection != null )
                        try
                        {
                            // The pane opens filtered on the current selection's "code" attribute.
                            // If that result is unavailable, the pane opens with no filter.
                            initialFilter = (String)((PalioEnvironment)context).getType( id )
                                .attribute( "code" ).getResult( currentSelection );
                        }
                        catch( ResultUnavailableException ignored ) {}
                        
                    // The title key is id + ".select", for example "pages.select", and the id also
                    // chooses between the objects and pages collections.
                    selectionPane.configureAndShow( choiceButton,
                                                    Language.getText( id + ".select" ),
                                                    selectionDelegate,
                                                    initialFilter,
                                                    "objects".equals( id ) ?
                                                        ((PalioEnvironment)context).objects :
                                                        ((PalioEnvironment)context).pages );
                }
            } );
        } 
        else 
        {
            // build the proxy for popping up the window
            WindowPopupProxy proxy = WindowPopupManager.poolWindows( 
                                            getPoolName( context, id ),
                                            new WindowPopupHandler() {
                // Runs before each popup: it installs the delegate, preselects the current value,
                // and parents and centres the frame on the button.
                public void prepareWindow( Window window )
                {
                    SelectionFrame frame = (SelectionFrame)window;
                    frame.setSelectionDelegate( selectionDelegate );
                    frame.setSelectedObject( selectedElementGetter.get() );
                    frame.setParentFrameFromComponent( choiceButton );
                    GUIUtils.centerOn( frame, choiceButton );
                }
            } );
            
            // On click, GenericActionListener invokes the proxy's "popupWindow" method by name.
            choiceButton.addActionListener( new GenericActionListener( proxy, "popupWindow" ) );
        }
        
        return choiceButton;    
    }
     
    
    
    //==========================================================================
    //  "Choice" field for given pool.
    //==========================================================================
    
    public static void addChoiceField( final PalioEnvironment context,
                                       StandardForm form,
                                       String fieldId,
                                       String description,
                                       String containerId,
                                       boolean notNull )
    {
        // add the hyperlink field if supported by given pool
        if( "objects".equals( containerId ) || "pages".equals( containerId ) )
            Navigation.hyperlink( form, context.getSession(), "OBJECT_MANAGER", fieldId );
          
        // create the list viewing the current types
        PalioType type = context.getType( containerId );
        
        // The list holds every object of the type. It is built from type.all() with the cached
        // presentation's title extractor and the default ascending comparator.
        AbstractPresentation<OmeaObjectId> content = type.cachedPresentationForList();
        SetBasedListModel<OmeaObjectId> list = new SetBasedListModel(
                                                type.all(),
                                                content.extractTitle(),
                                                Comparators.default_ascending );
                                                   
        // Wraps the list in a Swing ListModel, using the presentation for content.
        final ListModel listModel = SwingModels.createList( list, content );
                                   
        // The field gets a "..." button built from containerId, so the same id decides between the
        // object pane and a pooled frame.
        FormUtils.addChoiceField( form,
                                  fieldId,
                                  description,
                                  notNull,
                                  listModel,
                                  Shared.createChoiceButton( context, containerId, form, fieldId ) );
                                  
        // The environment's cached global list renderer draws the field's value.
        form.setRendererForField( fieldId, context.cachedGlobalListRenderer() );                                                                         
    }
    
    

    
    //==========================================================================
    //  Properties form
    //==========================================================================
    
    /**
     *  Creates two fields: "code" and "name"
     */
    public static void addNameAndCodeFields( StandardForm form )
    {
        // Name and code each sit on their own line, in that order.
        form.addStringField( "name", CommonsLanguage.getText( "generics.name" ), 2 );
        form.nextLine();
        form.addStringField( "code", CommonsLanguage.getText( "generics.code" ), 2 );
        form.nextLine();
        
        // Both fields are required. Name is limited to 100 characters and code to 256.
        form.addFieldValidator( "name", FieldValidators.notNull() );
        form.addFieldValidator( "code", FieldValidators.notNull() );
        form.addFieldValidator( "name", FieldValidators.maxChars( 100 ) );
        form.addFieldValidator( "code", FieldValidators.maxChars( 256 ) );
    }
    
    
    
    //==========================================================================
    //  TableCellEditor
    //==========================================================================
    
    public static TableCellEditor createPopupCellEditor( OmeaEnvironment context, Object id )
    {
        // The pool proxy has no preparing handler; the editor installs its own delegate and
        // centres the frame itself on each edit.
        return new SelectionFramePopupCellEditor( WindowPopupManager.poolWindows( getPoolName( context, id ), null ) );
    }
    
    
    
    //==========================================================================
    //  Popup windows pool
    //==========================================================================
    
    public static WindowPopupProxy getSelectionFramePopupProxy( OmeaEnvironment context,
                                                           Object id, 
                                                                  final Component parent,
                                                                  final SelectionDelegate selectionDelegate )
    {
        // Unlike the choice button's handler, this one sets no preselected object before the frame
        // pops up.
        WindowPopupProxy proxy = WindowPopupManager.poolWindows( 
                                            getPoolName( context, id ),
                                            new WindowPopupHandler() {
                public void prepareWindow( Window window )
                {
                    SelectionFrame frame = (SelectionFrame)window;
                    frame.setSelectionDelegate( selectionDelegate );
                    frame.setParentFrameFromComponent( parent );
                    GUIUtils.centerOn( frame, parent );
                }
            } );
        return proxy;
    }    
    
    
    //==========================================================================
    //  Common selection frames
    //==========================================================================

    /** 
     *  Selection frame for the "mime types" collection that enables adding entries
     *  and editing their "name" and "value" attributes.
     */
    public static class MIMETypeSelectionFrame extends EditableListSelectionFrame
    {
        /**
         * itemType names the collection the base frame lists; registerWindowPools passes "mime
         * types".
         */
        public MIMETypeSelectionFrame( final PalioEnvironment context, String itemType )
        {
            super( context, itemType, Language.getText( "mime-type.select" ) );
        }
        
        
        //======================================================================
        //  Editing of MIME types
        //======================================================================
        
        /** Creates simple form that allows editing the value and name of the MIME
         *  type.
         */
        private Form createMIMETypeEditForm()
        {
            // Both fields are 8 units wide, and "name" is the field focused first.
            StandardForm form = new StandardForm();
            form.addStringField( "name", CommonsLanguage.getText("generics.name"), 8 );
            form.addStringField( "value", Language.getText("mime-type.value"), 8 );
            form.setDefaultField( "name" );
            return form;
        }
        
        
        private InputValidator createValidator( final Form form )
        {
            return new InputValidator()
            {
                public boolean validate( InputElement element )
                {
                    // Input is accepted only when both fields are filled; otherwise an error is
                    // shown and validate returns false.
                    if( form.getField( "name" ) != null && form.getField( "value" ) != null )
                        return true;
                    
                    Messages.showErrorMessage( Language.getText( "mime-type.fill-both-fields" ) );
                    return false;
                }
            };
        }
        
        
        /**
         * Returns null when the user cancels the dialog; nothing is created in that case.
         */
        protected OmeaObjectId createNewItem() throws OmeaException
        {
            Form form = createMIMETypeEditForm();
            if( InputDialog.getUserInput( 
                                MIMETypeSelectionFrame.this,
                                Language.getText( "mime-type.new" ),
                                InputElements.createFormInput( form ),
                                createValidator( form ) ) == null )
            {
                return null;
            }
            
            // The object is created in the shared local context over the "mime types" pool and
            // made permanent before its attributes are set.
            OmeaObject mime = context.sharedLocalContext().newTransitoryObject( Queries.all( context.pool( "mime types" ) ) );
            mime.makePermanent();
            mime.setAttribute( "name", form.getField( "name" ) );
            mime.setAttribute( "value", form.getField( "value" ) );
            return mime.getId();
        }
            
        /**
         * Current values are read through context(), but changes go to the editable copy from
         * sharedLocalContext. Returns null when the dialog is cancelled.
         */
        protected OmeaObjectId editItem( OmeaObjectId id ) throws OmeaException
        {
            Form form = createMIMETypeEditForm();
            OmeaObject item = context.context().get( id );
            form.setField( "name", item.getAttribute( "name" ) );
            form.setField( "value", item.getAttribute( "value" ) );
            if( InputDialog.getUserInput(
                                MIMETypeSelectionFrame.this,
                                Language.getText( "mime-type.edit" ),
                                InputElements.createFormInput( form ),
                                createValidator( form ) ) == null )
            {
                return null;
            }
                                
            item = context.sharedLocalContext().getEditable( id );
            item.setAttribute( "name", form.getField( "name" ) );
            item.setAttribute( "value", form.getField( "value" ) );
            return item.getId();
        }
    }
        
    
    
    //==========================================================================
    //  Caching the pool names
    //==========================================================================
    
    private static final HashMap poolCache = new HashMap();
    /**
     * Only ever incremented, so each environment gets a distinct prefix: the first "context#0:",
     * the next "context#1:".
     */
    private static int contextCounter = 0;
    
    
    static
    {
        // Registered once, when the class is first loaded.
        WorkspaceManager.addWorkspaceListener( new WorkspaceListener()
        {
           
            public void sessionAdded( CommonSession context )
            {
                // do nothing here, the pools will be created whenever needed
            }
            
            
            public void sessionRemoved( CommonSession context )
            {
                // Looks up the removed session in the cache; if no prefix was ever assigned, there
                // is nothing to unregister.
                String name = (String)poolCache.get( context );
                
                if( name != null )
                {
                    // Pools are unregistered before the prefix leaves the cache, so the name is
                    // still known for building the pool names.
                    unregisterWindowPools( name );
                    poolCache.remove( context );
                }                
            }
            
            
            public void activeSessionChanged( CommonSession oldContext, CommonSession newContext )
            {
                // do nothing here, the pools will be created whenever needed
            }
        } );
    }
    
    
    
    /**
     * For the first environment and id "types" this returns "context#0:types", the pool that
     * registerWindowPools creates for that prefix.
     */
    private static String getPoolName( OmeaEnvironment context, Object id )
    {
        // get the pool name
        String name = (String)poolCache.get( context );
        if( name == null )
        {
            // A new prefix is cached and its pools registered before any name derived from it is
            // returned.
            name = "context#" + (contextCounter++) + ':';
            poolCache.put( context, name );
            registerWindowPools( context, name );
        }
        
        // extend the pool name for given field or type
        return name + id;
    }
    
    
    private static void registerWindowPools( OmeaEnvironment context, String name )
    {
        boolean readonly = ! ((Session)context.getSession()).hasRoles( false, "designer" );
        
        // Frames for the "types" pool are built through Dynamic.factory with the context as the
        // single constructor argument.
        WindowPopupManager.registerWindowPool( name + "types",
                                               Dynamic.factory( PalioTypeSelectionFrame.class, new Object[] {context} ) );        
        // Arguments match MIMETypeSelectionFrame's constructor: the context and the "mime types"
        // item type.
        WindowPopupManager.registerWindowPool( name + "mime types",
                                               Dynamic.factory( MIMETypeSelectionFrame.class, new Object[]
                                               { context, "mime types" } ) );
    }
    
    
    /**
     * Removes the same two suffixes that registerWindowPools adds.
     */
    private static void unregisterWindowPools( String name )
    {
        WindowPopupManager.unregisterWindowPool( name + "types" );
        WindowPopupManager.unregisterWindowPool( name + "mime types" );
    }
}
