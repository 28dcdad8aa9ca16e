/*
 * Builds the Swing panel that lists the files belonging to whichever version is chosen in another
 * selector, and the toolbar actions that work on them. createFilteredModel ties a query set to the
 * version selection. createFilteredListSelector wraps that set in a sorted table and adds the
 * actions: create a full or update file, delete, execute, and download as a zip. In a read-only
 * environment only execute and download are offered, and both switch to their source variants.
 * Execution opens VersionFileExecutionFrame, a modal option form: canShowFrame captures the
 * selected file and resets the form, then performAction sends the ticked options on a background
 * thread.
 */
package solvitix.types.versioner;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.logging.Level;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

import solvitix.util.DefaultActionLocale;
import solvitix.util.DesignerLogger;
import solvitix.util.DownloadFileAction;
import solvitix.util.Language;

import palio.application.gui.CommonTable;
import palio.application.gui.StandardFormFrame;
import palio.application.gui.Swing;
import torn.gui.frame.WindowPopupManager;
import palio.application.util.ActionBuilder;
import palio.application.util.ActionLocale;
import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;

import torn.delegate.SelectionDelegate;
import torn.dynamic.Dynamic;
import torn.gui.ExtendedAction;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.gui.form.Form;
import torn.gui.form.FormEvent;
import torn.gui.form.FormListener;
import torn.gui.form.StandardForm;
import torn.gui.frame.WindowPopupProxy;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.models.DefaultColumnModel;
import torn.omea.framework.models.OmeaModels;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.Comparators;
import torn.omea.gui.functions.Functions;
import torn.omea.gui.functions.OmeaToObjectFunctionConverter;
import torn.omea.gui.functions.StaticFunction;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.models.lists.SetBasedListModel;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.models.sets.QuerySetModel;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.selectors.TableSelector;
import torn.omea.gui.swing.ObjectTransferBorder;
import torn.omea.gui.swing.SwingModels;
import torn.omea.utils.OmeaLogger;
import torn.omea.utils.Threads;
import torn.util.Function;
import torn.util.Property;
import torn.util.ResourceManager;

public class VersionFiles extends VersionerType
{
	public VersionFiles( VersionerEnvironment environment )
	{
		super( environment, "files" );
	}


	public AbstractPresentation<OmeaObjectId> createPresentation( boolean tree )
	{
		return null;
	}


	/**
	 * The model starts empty and is refiltered on every version selection change, so its content
	 * always follows the version selector rather than being loaded once.
	 */
	private OmeaObjectSetModel createFilteredModel( Selector<OmeaObjectId> versionSelector )
	{
		final QuerySetModel model = environment().createEmptySet( pool() );
		versionSelector.addObjectSelectionListener( new SelectedObjectListener<OmeaObjectId>()
		{
			@Override
			public void selectedObjectChanged( OmeaObjectId previous, OmeaObjectId next )
			{
				// A cleared selection calls setEmptyFilter instead of building a reference query
				// with a null version.
				if ( next == null )
					model.setEmptyFilter();
				else
					model.setFilter( Queries.refAccess( pool(), "version", next ) );
			}
		} );
		return model;
	}


	private Selector<OmeaObjectId> createFilteredListSelector( Selector<OmeaObjectId> versionSelector )
	{
		OmeaObjectSetModel set = createFilteredModel( versionSelector );
		// The converters and column functions below are built on this type's pool, so the filtered
		// set must hold objects of that same pool.
		assert ( set.getPool().getId().equals( type() ) );

		OmeaToObjectFunctionConverter converter = Functions.converter( set, context() );
		ObjectFunctionModel<OmeaObjectId, String> _diffVersionName = converter.convert(
				OmeaFunctions.pathToAttribute( pool(), "diff-version.name" ), String.class );
		ObjectFunctionModel<OmeaObjectId, String> _versionName = converter.convert(
				OmeaFunctions.pathToAttribute( pool(), "version.name" ), String.class );

		// Label for a file, built from two attribute paths: with no diff-version it uses the
		// full-version text; otherwise it uses the update text. For example, diff-version "1.0"
		// and version "1.2" give files.update-version with ("1.0", "1.2").
		StaticFunction<OmeaObjectId, String> diffVersion = new StaticFunction<OmeaObjectId, String>(
				Spaces.omeaPool( pool() ) )
		{
			public String getResult( OmeaObjectId object ) throws ResultUnavailableException
			{
				String diffVersionName = _diffVersionName.getResult( object );
				String versionName = _versionName.getResult( object );

				if ( diffVersionName == null )
					return Language.getText( "files.full-version", versionName );
				else
					return Language.getText( "files.update-version", diffVersionName, versionName );
			}
		};

		DefaultColumnModel<OmeaObjectId> content = new DefaultColumnModel<OmeaObjectId>( Spaces.omeaPool( pool() ) );
		content.add( CommonsLanguage.getText( "generics.creation-date" ), -1, 160, -1, converter.convert(
				OmeaFunctions.attribute( pool(), "create-date" ), Date.class ), Date.class );
		content.add( Language.getText( "files.version-title" ), diffVersion, String.class );

		// Rows are ordered ascending by the same label the version column shows, so sort order and
		// displayed text always agree.
		ObjectListModel<OmeaObjectId> list = new SetBasedListModel<OmeaObjectId>( set, diffVersion, Comparators.default_ascending );
		CommonTable jTable = new CommonTable( SwingModels.createTable( list, content ) );
		// Transfers of both the list and the columns are combined so that one border and one error
		// display cover the whole table.
		ObjectTransferModel allTransfers = OmeaModels.compoundTransferModels( list, content );

		JLabel header = new JLabel( lang( "title" ) );
		header.setHorizontalAlignment( JLabel.CENTER );

		JPanel top = Swing.borderHorizontal( 2, null, header, Swing.toolBar( false, ActionBuilder.defaultRefreshAction( set ) ) );
		top.setPreferredSize( new Dimension( 26, 26 ) );

		TableSelector<OmeaObjectId> selector = new TableSelector<OmeaObjectId>( jTable, Swing.borderVertical( 2, top,
				new ObjectTransferBorder( new JScrollPane( jTable ), allTransfers ), null ), list, set );
		OmeaLogger.showTransferErrors( selector.getPane(), allTransfers );
		// With auto-selection off, no file is selected until the user picks one, so the
		// item-dependent actions below start disabled.
		selector.setAutoSelectionEnabled( false );

		// The execute action runs the function from createVersionFileExecutionFunction, which
		// opens the option dialog for the selected file.
		Action action_execute = new GenericAction( Language.getText( "files.execute-title" ), 

				// ShortDescription:
				new Property( "ShortDescription", Language.getText( "files.execute-description" ) ), 

		// MenuItemIcon:
		new Property( "MenuItemIcon", ResourceManager.getIcon( "cool/pages.png" ) ), 

		// SmallIcon:
		new Property( "SmallIcon", ResourceManager.getIcon( "cool/pages.png" ) ),

		// Function:
				createVersionFileExecutionFunction( selector, environment() ) );
		// Execute is enabled only while a file is selected in this table.
		ActionBuilder.enableWhenItemSelected( selector, action_execute );

		Action action_save = new DownloadFileAction( selector, "files", environment().getSession(),
				"palio.versioner-files" )
		{
			@Override
			protected String getDefaultName( OmeaObjectId id )
			{
				// Name is instance, then '-' and the referenced version's name, then ".zip". For
				// example, instance "prod" with version "2.1" gives "prod-2.1.zip". If either
				// lookup throws OmeaException, the version part is skipped and the name becomes
				// "prod.zip".
				StringBuilder builder = new StringBuilder( 32 );
				builder.append( environment().getSession().getSource().getInstance() );
				try
				{
					OmeaObject object = environment().context().get( id );
					object = environment().context().get( object.getReference( "version" ) );
					builder.append( '-' ).append( object.getAttribute( "name" ) );
				}
				catch ( OmeaException ignored )
				{
				}
				builder.append( ".zip" );
				return builder.toString();
			}


			@Override
			protected Object createDownloadRequest( OmeaObjectId object )
			{
				// The request is the command, chosen by read-only mode, followed by the file's
				// pool key.
				return new Object[] { environment().isReadonly() ? "DOWNLOAD_SOURCE" : "DOWNLOAD",
					  ( (SimplePool.Id) object ).getKey() };
			}
		};

		// Create and delete are added only when the environment can be written to.
		if ( !environment().isReadonly() )
		{
			Action action_delete = ActionBuilder.actionDelete( selector, new Function( 1 )
			{
				@Override
				public Object invoke( Object argument )
				{
					try
					{
						// The delete action may pass either a single id or a collection. For a
						// collection only its first element is dropped, and an empty one drops
						// nothing.
						OmeaObjectId id = null;
						if ( argument instanceof OmeaObjectId )
						{
							id = (OmeaObjectId) argument;
						}
						else if ( argument instanceof Collection )
						{
							Iterator iterator = ( (Iterable) argument ).iterator();
							if ( iterator.hasNext() )
							{
								id = (OmeaObjectId) iterator.next();
							}
						}

						if ( id != null )
						{
							// The pool key is cast to Long, so file keys must be Long values.
							environment().getSession().dropVersionFile( (Long) ( (SimplePool.Id) id ).getKey() );
						}
					}
					catch ( OmeaException ex )
					{
						Messages.showErrorMessage( null, ex );
					}

					return null;
				}
			}, actionLocale() );

			Action action_create = new ExtendedAction( Language.getText( "generics.add" ), 

					// ShortDescription:
					new Property( "ShortDescription", Language.getText( "files.create.title" ) ), 

			// MenuItemIcon:
			new Property( "MenuItemIcon", ResourceManager.getIcon( "cool/plus.png" ) ), 

			// SmallIcon:
			new Property( "SmallIcon", ResourceManager.getIcon( "cool/plus.png" ) ) )
			{
				// The menu items are built lazily on the first button click. actionPerformed tells
				// its three event sources apart by comparing the event source with these fields.
				private JMenuItem fullVersion;
				private JMenuItem actualization;
				private JPopupMenu menu = null;


				// A null diffVersion asks for a full file of the selected version; otherwise it
				// asks for an update from diffVersion to that version. Choosing the selected
				// version itself as the base is refused with a warning.
				final void createFile( final Long diffVersion )
				{
					final OmeaObjectId object = versionSelector.getSelectedItem();
					if ( object == null )
					{
						return;
					}

					final Long key = (Long) ( (SimplePool.Id) object ).getKey();

					if ( diffVersion != null && diffVersion.equals( key ) )
					{
						Messages.showWarningMessage( null, Language.getText( "files.select-the-same" ) );
						return;
					}

					// The name lookup and the server call run off the event thread; success and
					// rejection are only logged, not returned to the caller.
					Threads.startAsynchronous( "Creating version file", false, new Runnable()
					{
						public void run()
						{
							String name;
							try
							{
								name = (String) context().get( object ).getAttribute( "name" );
							}
							catch ( OmeaException e1 )
							{
								// If the name cannot be read, the numeric key stands in for it in
								// the log messages.
								name = key.toString();
							}

							// The suffix picks the message key, for example
							// "files.creation.started-update" or
							// "files.creation.rejected-full-version".
							String _case = diffVersion != null ? "update" : "full-version";

							try
							{
								environment().getSession().startVersionFileCreation( key, diffVersion, name );

								DesignerLogger.getLogger( "solvitix.services.versions" ).log( Level.INFO,
										Language.getText( "files.creation.started-" + _case, name ) );
							}
							catch ( OmeaException ex )
							{
								DesignerLogger.getLogger( "solvitix.services.versions" ).log( Level.SEVERE,
										Language.getText( "files.creation.rejected-" + _case, name ), ex );
							}
						}
					} );
				}


				// The same action serves the toolbar button and both menu items: a menu item
				// starts a creation, and any other source opens the menu.
				public void actionPerformed( ActionEvent e )
				{
					Object source = e.getSource();
					if ( source == fullVersion )
					{
						createFile( null );
					}
					else
					{
						if ( source == actualization )
						{
							// An update needs a base version, so the versions' selection popup is
							// shown and the chosen object's key becomes diffVersion. Cancelling
							// passes null, which does nothing.
							SelectionDelegate selection = new SelectionDelegate()
							{
								public void objectSelected( Object object )
								{
									if ( object == null )
									{
										return;
									}
									createFile( (Long) ( (SimplePool.Id) object ).getKey() );
								}
							};

							WindowPopupProxy proxy = WindowPopupManager.decorateProxy(
									environment().versions.selectionPopupProxy, new VersionFilesClosure5x3( this, selection ) );
							proxy.popupWindow();
						}
						else
						{
							// The menu is created once and then reused; its items register this
							// action as their listener so that their clicks come back here.
							if ( menu == null )
							{
								fullVersion = new JMenuItem( Language.getText( "files.create.full-version" ) );
								actualization = new JMenuItem( Language.getText( "files.create.update" ) );
								fullVersion.addActionListener( this );
								actualization.addActionListener( this );
								menu = new JPopupMenu();
								menu.add( fullVersion );
								menu.add( actualization );
							}
							// The menu opens at the left edge just below the clicked button, y
							// being the button's height.
							menu.show( (Component) e.getSource(), 0, ( (Component) e.getSource() ).getHeight() );
						}
					}
				}
			};

			// Create depends on the version selector, not on the file table, because a new file
			// needs only a version.
			ActionBuilder.enableWhenItemSelected( versionSelector, action_create );

			// Both toolbars are placed at the west of the header panel, beside the title and the
			// refresh button.
			top.add( Swing.toolBar( false, action_create, action_delete, "-", action_execute, "-", action_save ), "West" );
		}
		else
		{
			top.add( Swing.toolBar( false, action_execute, "-", action_save ), "West" );
		}

		return selector;
	}


	public Selector<OmeaObjectId> createSelectionPane( Selector<OmeaObjectId> groupSelector )
	{
		return createFilteredListSelector( groupSelector );
	}

	/**
	 * Created on first use and then cached for later delete actions.
	 */
	private ActionLocale actionLocale = null;

	private ActionLocale actionLocale()
	{
		if ( actionLocale == null )
		{
			actionLocale = new DefaultActionLocale( type() );
		}
		return actionLocale;
	}


	/**
	 * The frame is built through Dynamic.factory from the nested class name with (pane,
	 * environment, selector), which must match the VersionFileExecutionFrame constructor.
	 * reuseOneWindow is given that factory, and invoking the function pops the window only when a
	 * file is selected.
	 */
	public static Function createVersionFileExecutionFunction( final Selector selector, final VersionerEnvironment context )
	{
		final WindowPopupProxy popupProxy = WindowPopupManager.reuseOneWindow( Dynamic.factory(
				"solvitix.types.versioner.VersionFiles$VersionFileExecutionFrame", Frame.class,
				new Object[] { selector.getPane(), context, selector } ) );

		return new Function( 0 )
		{
			public Object invoke()
			{
				if ( selector.getSelectedItem() != null )
				{
					popupProxy.popupWindow();
				}
				return null;
			}
		};
	}

	public static class VersionFileExecutionFrame extends StandardFormFrame
	{
		final VersionerEnvironment environment;
		final Selector selector;
		/**
		 * Set by canShowFrame on the event thread and read later by performAction's background
		 * task.
		 */
		OmeaObjectId selected = null;


		public VersionFileExecutionFrame( Component parent, VersionerEnvironment environment, Selector selector )
		{
			super( Language.getText( "files.execution-frame.title" ), 75 );

			this.environment = environment;
			this.selector = selector;

			setModal( true );
			setParentFrameFromComponent( parent );
			setupFrame();
			pack();

			// When the table sits in a scroll pane, the dialog is centred on the viewport rather
			// than on the scrolled table.
			if ( parent.getParent() instanceof JViewport )
			{
				parent = parent.getParent();
			}
			GUIUtils.centerOn( this, parent );
		}
	

		protected Form createForm()
		{
			final StandardForm form = new StandardForm();
			
			// Each yes/no field id doubles as the option string sent to the server when the field
			// is ticked.
			form.addYesNoField("delete-all", Language.getText("files.execution-frame.delete-all"));
			form.setFieldToolTipText("delete-all", Language.getText("files.execution-frame.delete-all-tooltip"));
			form.addBevelSeparator();
			
			form.addYesNoField("ignore-media", Language.getText("files.execution-frame.ignore-media"));
			form.addYesNoField("ignore-privs", Language.getText("files.execution-frame.ignore-privs"));
			form.addYesNoField("ignore-roles", Language.getText("files.execution-frame.ignore-roles"));
			form.addYesNoField("ignore-tasks", Language.getText("files.execution-frame.ignore-tasks"));
			form.addYesNoField("ignore-params", Language.getText("files.execution-frame.ignore-params"));
			form.addBevelSeparator();
			
			// ignore-roles is editable only while ignore-privs is exactly FALSE. When the user
			// ticks ignore-privs, ignore-roles is forced to true; programmatic changes skip that
			// forcing.
			form.addFormListener( new FormListener() {
				public void fieldAdded( FormEvent e ) {}

				public void dataChanged( FormEvent e )
				{
					form.setFieldEditable("ignore-roles",
							Boolean.FALSE.equals(form.getField("ignore-privs")));

					if (!e.isUserAction()) return;

					if (Boolean.TRUE.equals(form.getField("ignore-privs"))) {
						form.setField("ignore-roles", true);
					}
				}
			});
			return form;
		}


		protected boolean performAction()
		{
			// Collects the ids of every field whose value is TRUE, for example ["ignore-privs",
			// "ignore-roles"]; no ticked fields gives an empty array.
			final ArrayList<String> options = new ArrayList<String>( 5 );
			for ( Object fieldId : getForm().getFields() )
			{
				if ( Boolean.TRUE.equals( getForm().getField( fieldId ) ) )
				{
					options.add( (String) fieldId );
				}
			}

			// The dialog closes at once by returning true, and execution failures are only logged.
			Threads.startAsynchronous( false, new Runnable()
			{
				@Override
				public void run()
				{
					String[] _options = options.toArray( new String[options.size()] );
					Long versionFile = (Long) ( (SimplePool.Id) selected ).getKey();
					try
					{
						// Read-only environments execute the source variant of the version file.
						if ( environment.isReadonly() )
							environment.getSession().executeSourceVersionFile( versionFile, _options );
						else
							environment.getSession().executeVersionFile( versionFile, _options );
					}
					catch ( OmeaException e )
					{
						DesignerLogger.getLogger( "solvitix.services.versioner" ).log( Level.SEVERE, "cannot-execute-version",
								e );
					}
				}
			} );

			return true;
		}


		@Override
		protected boolean canShowFrame()
		{
			// Returning false stops the dialog from opening, either because the superclass refuses
			// or because no file is selected.
			if ( !super.canShowFrame() )
			{
				return false;
			}

			selected = (OmeaObjectId) selector.getSelectedItem();
			if ( selected == null )
			{
				return false;
			}

			// Every field is reset on each opening so that choices from a previous execution never
			// carry over.
			getForm().setField( "delete-all", false );
			getForm().setField( "ignore-media", false );
			getForm().setField( "ignore-privs", false );
			getForm().setField( "ignore-roles", false );
			getForm().setField( "ignore-tasks", false );
			getForm().setField( "ignore-params", false );
			
			return true;
		}
	}
}
