/*
 * Shows one tab per opened object id and keeps openObjects parallel to the tabs, so tab i always
 * holds openObjects.get(i). Selection goes through the inner TabbedSelector. Its setSelectedItem
 * opens or reuses a tab, places the single shared editor pane in it and fires a selection change;
 * tab switches made by the user come back through tabChanged and refreshSelection. The
 * ignoreTabChanged flag mutes that feedback while this class adds, removes or selects tabs itself.
 * Titles come from the objects' "code" attribute and are refreshed when objects change or the
 * short-code setting changes. Modified objects show blue titles, and key bindings plus a popup
 * menu move between and close tabs.
 */
package solvitix.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

import solvitix.modules.object.ObjectEditContext;
import solvitix.types.palio.PalioEnvironment;
import solvitix.util.Language;
import solvitix.util.PalioUtils;
import solvitix.util.configuration.DesignerConfiguration;

import palio.application.config.Configuration;
import palio.application.config.ConfigurationListener;
import palio.application.util.Utils;

import torn.dynamic.MethodInvocation;
import torn.editor.RichTextEditor;
import torn.gui.GenericAction;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.gui.models.ObjectChangesListener;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.presentation.ObjectPresentation;
import torn.omea.gui.selectors.AbstractSelector;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.selectors.SelectorPopupHandler;
import torn.omea.utils.JavaUtils;
import torn.util.GenericChangeListener;
import torn.util.Property;
import torn.util.ResourceManager;

/** Tabbed editor of objects. Has a possibility to drop a page
  when a relevant object is dropped.
*/
public class ObjectTabbedEditor
    extends JTabbedPane
    implements ObjectChangesListener<Object>, MouseListener, ActionListener
{

    /** List of tabs. */
    private final ArrayList<OmeaObjectId> openObjects = new ArrayList<OmeaObjectId>();
    private final Map<OmeaObjectId, Point> scrollLocations = new HashMap<OmeaObjectId, Point>();

    /** Source of tab titles. */
    private final ObjectFunctionModel<? super OmeaObjectId,?> title;

    /** Editor of values of objects. */
    private final ObjectContentEditor contentEditor;

    /** Selector of object tree. */
    private final Selector navigatorSelector;

    /** Editor used. */
    private final RichTextEditor editor;

    /** Context of editing. */
    private final ObjectEditContext context;

    /** Source of objects presentations. */
    private final ObjectPresentation<OmeaObjectId> objectPresentation;


    private final TabbedSelector contentSelector;

    /**
     * The listeners and actions name their target methods by string, such as "tabChanged",
     * "modificationChanged" and "goLeft". Renaming those public methods means changing the
     * matching strings here.
     */
    public ObjectTabbedEditor( PalioEnvironment environment , ObjectContentEditor contentEditor, Selector navigatorSelector, RichTextEditor editor, ObjectEditContext context )
    {
	this.contentEditor = contentEditor;
	this.navigatorSelector = navigatorSelector;
	this.editor = editor;
	this.context = context;

        this.objectPresentation = environment.objects.cachedPresentationForTree();

	// This object listens to the title model, so objectChanged can retitle the matching tab when
	// an object's code changes.
	title = environment.objects.attribute( "code" );
	title.addObjectChangesListener( this );

	addMouseListener( this );
	addChangeListener( new GenericChangeListener( this, "tabChanged" ));
	context.addModificationStateListener( new GenericChangeListener( this, "modificationChanged" ));

	// Alt+arrow keys move between tabs, Alt+Up and Alt+Down moving across rows of tabs. Ctrl+F4
	// closes the selected tab.
	Action goLeft = new GenericAction( "Przejdź do zakładki po lewej", new Property( "AcceleratorKey", KeyStroke.getKeyStroke( 
		      KeyEvent.VK_LEFT, KeyEvent.ALT_MASK )),
				       new MethodInvocation( this, "goLeft" ));
	Action goRight = new GenericAction( "Przejdź do zakładki po prawej", new Property( "AcceleratorKey", KeyStroke.getKeyStroke(
					   KeyEvent.VK_RIGHT, KeyEvent.ALT_MASK )),
				       new MethodInvocation( this, "goRight" ));
	Action goUp = new GenericAction( "Przejdź do zakładki wyżej", new Property( "AcceleratorKey", KeyStroke.getKeyStroke(
					 KeyEvent.VK_UP, KeyEvent.ALT_MASK )),
				       new MethodInvocation( this, "goUp" ));
	Action goDown = new GenericAction( "Przejdź do zakładki niżej", new Property( "AcceleratorKey", KeyStroke.getKeyStroke(
					   KeyEvent.VK_DOWN, KeyEvent.ALT_MASK )),
				       new MethodInvocation( this, "goDown" ));
	Action closeTab = new GenericAction( "Zamknij aktywną zakładkę", new Property( "AcceleratorKey", KeyStroke.getKeyStroke(
					   KeyEvent.VK_F4, KeyEvent.CTRL_MASK )),
					   new MethodInvocation( this, "closeActiveTab" ));

	Utils.registerActionKeyBinding( this, "goLeft", goLeft );
	Utils.registerActionKeyBinding( this, "goRight", goRight );
	Utils.registerActionKeyBinding( this, "goUp", goUp );
	Utils.registerActionKeyBinding( this, "goDown", goDown );
	Utils.registerActionKeyBinding( this, "closeTab", closeTab );

	// extractTitle reads the short-code setting on every call, so a change to it only needs every
	// title recomputed.
	DesignerConfiguration.shortCodeInTabs().addConfigurationListener( new ConfigurationListener() {
	    public void contentChanged( Configuration.Element source )
	    {
		allObjectsChanged();
	    }

	    public void childAdded( Configuration.Element parent, Configuration.Element child ) {}
	    public void childRemoved( Configuration.Element parent, Configuration.Element child ) {}
	});

	setBorder( null );

	setFocusable( false );
	this.contentSelector = new TabbedSelector();
    }

    private class TabbedSelector extends AbstractSelector<OmeaObjectId>
    {

	private OmeaObjectId selected;

	public OmeaObjectId getSelectedItem()
	{
            return selected;
	}

	/**
	 * A non-null item always goes through openTab, even when it is already selected, so the editor
	 * pane and focus are placed again. Listeners hear only real changes of id. A null item clears
	 * the selection and leaves the tabs alone.
	 */
	public void setSelectedItem(OmeaObjectId item)
	{
	    if(item!=null)
		openTab(item);
	    if(JavaUtils.eq(selected, item))
		return;
	    OmeaObjectId oldSelection = selected;
	    selected = item;
	    fireSelectedObjectChanged(oldSelection, selected);
	}

	/**
	 * Maps the selected tab index to its id, giving null when no tab is selected (-1). For
	 * example, if the user clicks tab 1 of [A, B], B is selected, openTab(B) finds index 1 and
	 * moves the editor pane there.
	 */
	private void refreshSelection()
	{
	    int index = getSelectedIndex();
	    OmeaObjectId item = index!=-1 ? openObjects.get(index) : null;
	    setSelectedItem(item);
	}

	public int getSelectedItemCount()
	{
            return selected!=null ? 1 : 0;
	}

	public Set<OmeaObjectId> getSelectedItems()
	{
            return selected!=null ? Collections.singleton(selected) : Collections.<OmeaObjectId>emptySet();
	}

	public void setSelectedItems(Collection<OmeaObjectId> items)
	{
	}

	public JComponent getPane()
	{
	    return ObjectTabbedEditor.this;
	}

	public JComponent getControl()
	{
	    return ObjectTabbedEditor.this;
	}

	public void setPopupHandler(SelectorPopupHandler<? super OmeaObjectId> selectorPopupHandler)
	{
	}

	public ObjectTransferModel getTransferModel()
	{
	    return null;
	}
    }

    public AbstractSelector<OmeaObjectId> getContentSelector()
    {
	return contentSelector;
    }

    /**
     * index <= 0 covers both having no selection (-1) and already being on the first tab.
     */
    public void goLeft()
    {
	int index = getSelectedIndex();
	if( index <= 0 ) return;
	contentSelector.setSelectedItem( openObjects.get( index - 1 ));
    }

    public void goRight()
    {
	int index = getSelectedIndex();
	if( index == -1 ) return;
	if( index >= getTabCount() - 1 ) return;
	contentSelector.setSelectedItem( openObjects.get( index + 1 ));
    }

    /**
     * Probes a point 4 pixels above the tab at its center, then at its left edge, then at its
     * right edge, because wrapped tab rows need not line up. For bounds x=100, width=80, y=30 the
     * probes are (140,26), (100,26) and (180,26).
     */
    public void goUp()
    {
	int index = getSelectedIndex();
	if( index == -1 ) return;
	Rectangle bounds = getBoundsAt( index );
	index = indexAtLocation( bounds.x + bounds.width / 2, bounds.y - 4 );
	if( index == -1 )
	    index = indexAtLocation( bounds.x, bounds.y - 4 );
	if( index == -1)
	    index = indexAtLocation( bounds.x + bounds.width, bounds.y - 4 );
	if( index == -1 )
	    return;
	contentSelector.setSelectedItem( openObjects.get( index ));
    }

    public void goDown()
    {
	int index = getSelectedIndex();
	if( index == -1 ) return;
	Rectangle bounds = getBoundsAt( index );
	// Same three probes as goUp, taken 4 pixels below the tab's bottom edge.
	index = indexAtLocation( bounds.x + bounds.width / 2,
				 bounds.y + bounds.height + 4 );
	if( index == -1 )
	    index = indexAtLocation( bounds.x, bounds.y + bounds.height + 4 );

	if( index == -1 )
	    index = indexAtLocation( bounds.x + bounds.width, bounds.y + bounds.height + 4 );
	if( index == -1 )
	    return;
	contentSelector.setSelectedItem( openObjects.get( index ));
    }

    /**
     * True while this class changes tabs itself. It stops addTab, removeAll and setSelectedIndex
     * from re-entering setSelectedItem through tabChanged.
     */
    private boolean ignoreTabChanged = false;

    /** Called when tab changed. */
    public void tabChanged()
    {
	if( ignoreTabChanged )
	    return;

	contentSelector.refreshSelection();
    }

    /** Called when object modification status change. */
    public void modificationChanged()
    {
	// Tab indices equal openObjects indices. Tabs of unmodified objects go back to the pane's own
	// foreground color.
	int s = openObjects.size();
	for( int i = 0; i < s; i++ )
	    setForegroundAt( i, context.isItemModified( openObjects.get( i )) ? Color.BLUE : getForeground());
    }

    /** Drops tab related to the given id. */
    public void dropTab( OmeaObjectId id )
    {
	// The list entry and the tab are removed at the same index to keep the two parallel. Events
	// are not muted here, so removing the selected tab triggers tabChanged, which selects the
	// neighboring tab, or null when none remain.
	int index = openObjects.indexOf( id );
	if( index == -1 ) return;
	openObjects.remove( index );
        scrollLocations.remove(id);
	removeTabAt( index );
    }

    /** Extracts title for the given object. */
    private String extractTitle( OmeaObjectId id ) throws ResultUnavailableException
    {
	// A missing code gives an empty title. ResultUnavailableException is passed to the caller,
	// which chooses what to do.
	String result = (String)title.getResult( id );
	if( result == null )
	    result = "";

	if( DesignerConfiguration.shortCodeInTabs().get())
	    result = PalioUtils.getName( result );

	return result;
    }

    /** Updates title for the given tab.
      @param index index of the tab.
      @param object object which is enclosed.
    */
    private void updateTitle( int index, OmeaObjectId object )
    {
	// If the title is unavailable, the tab keeps its previous title and icon.
	try
	{
	    setTitleAt( index, extractTitle( object ));
            setIconAt( index, objectPresentation.getIcon( object ));
	}
	catch( ResultUnavailableException e )
	{}
    }

    /** Updates all the tab captions. */
    public void allObjectsChanged()
    {
	int s = openObjects.size();
	for( int i = 0; i < s; i++ )
	    updateTitle( i, openObjects.get( i ));
    }

    /** Updates the tab of the given object. */
    public void objectChanged( Object object )
    {
	// Notifications for anything other than an id with an open tab are ignored.
	if( object instanceof OmeaObjectId )
	{
	    int index = openObjects.indexOf( object );
	    if( index == -1 ) return;
	    updateTitle( index, (OmeaObjectId) object );
	}
    }

    public void mouseClicked( MouseEvent e )
    {
    }

    public void mousePressed( MouseEvent e )
    {
	// Some platforms report the popup trigger on press and others on release, so both events go
	// through the same check.
	mouseReleased( e );
    }

    /**
     * The index of the tab under the popup click, read later by actionPerformed. It is right only
     * as long as the tabs do not change while the menu is open.
     */
    private int tabToBeClosed;
    private JPopupMenu closeMenu;

    public void mouseReleased( MouseEvent e )
    {
	if( !e.isPopupTrigger()) return;

	tabToBeClosed = indexAtLocation( e.getX(), e.getY());
	if( tabToBeClosed == -1 ) return;

	// The menu is built once and reused. Each item routes to actionPerformed through its
	// "menu-item-key" client property.
	if( closeMenu == null )
	{
	    closeMenu = new JPopupMenu();

	    JMenuItem closeTabItem = new JMenuItem( Language.getText( "object-tabs.close-tab" ));
	    closeTabItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_F4, KeyEvent.CTRL_MASK ));
	    closeTabItem.addActionListener( this );
	    closeTabItem.putClientProperty( "menu-item-key", "object-tabs.close-tab" );

	    JMenuItem closeAllButThisItem = new JMenuItem( Language.getText( "object-tabs.close-all-but-this" ));
	    closeAllButThisItem.addActionListener( this );
	    closeAllButThisItem.putClientProperty( "menu-item-key", "object-tabs.close-all-but-this" );

	    JMenuItem closeAllTabsItem = new JMenuItem( Language.getText( "object-tabs.close-all-tabs" ));
	    closeAllTabsItem.addActionListener( this );
	    closeAllTabsItem.putClientProperty( "menu-item-key", "object-tabs.close-all-tabs" );

	    JMenuItem compareWithVersionItem = new JMenuItem( "Compare with version..." );
	    compareWithVersionItem.addActionListener( this );
	    compareWithVersionItem.putClientProperty( "menu-item-key", "object-tabs.compare-with-version" );

	    closeMenu.add( closeTabItem );
	    closeMenu.add( closeAllButThisItem );
	    closeMenu.add( closeAllTabsItem );
	    closeMenu.addSeparator();
	    closeMenu.add( compareWithVersionItem );
	}

	closeMenu.show( this, e.getX(), e.getY());
    }

    public void mouseEntered( MouseEvent e )
    {
    }

    public void mouseExited( MouseEvent e )
    {
    }

    public void actionPerformed( ActionEvent e )
    {
	// Each menu item carries its key in the "menu-item-key" client property; sources without it are
	// ignored.
	String source = (String)((JComponent)e.getSource()).getClientProperty( "menu-item-key" );
	if( source == null ) return;

	// Clears the list and removes every tab with tab events muted. refreshSelection then finds
	// index -1 and sets the selection to null, telling listeners once.
	if( source.equals( "object-tabs.close-all-tabs" ))
	{
	    openObjects.clear();
            scrollLocations.clear();
	    ignoreTabChanged = true;
	    try
	    {
		removeAll();
	    }
	    finally
	    {
		ignoreTabChanged = false;
	    }
	    contentSelector.refreshSelection();
	}
	else
	if( source.equals( "object-tabs.close-all-but-this" ))
	{
	    // The clicked id is saved before clearing, so setSelectedItem can rebuild just its tab and
	    // put the editor pane in it.
	    OmeaObjectId openObject = openObjects.get( tabToBeClosed );
	    if( openObject == null ) return;

	    openObjects.clear();
            scrollLocations.clear();
	    ignoreTabChanged = true;
	    try
	    {
		removeAll();
	    }
	    finally
	    {
		ignoreTabChanged = false;
	    }
	    contentSelector.setSelectedItem( openObject );
	}
	else
        if( source.equals( "object-tabs.close-tab" ) )
        {
            dropTab( openObjects.get( tabToBeClosed ));
        }
    }

    /**
     * Used by the Ctrl+F4 binding. It does nothing when no tab is selected.
     */
    public void closeActiveTab()
    {
	int index = getSelectedIndex();
	if( index != -1 )
	    dropTab( openObjects.get( index ));
    }

    /**
     * Reuses an existing tab or appends one holding an empty BorderLayout panel, keeping
     * openObjects and the tabs in step.
     */
    private void openTab( OmeaObjectId item )
    {
	ignoreTabChanged = true;
	try
	{
	    int index = openObjects.indexOf( item );
	    if( index == -1 )
	    {
		index = openObjects.size();
		openObjects.add(item);

		String title;
                Icon icon;
		try
		{
		    title = extractTitle( item );
                    icon = objectPresentation.getIcon( item );
		}
                catch( ResultUnavailableException  e )
		{
		    // The fallback title requires the id to be a SimplePool.Id. The tab then shows the
		    // id's pool key with a generic icon.
		    title = ((SimplePool.Id)item).getKey().toString();
		    icon = ResourceManager.getIcon( "cool/objects.png" );
		}
		addTab( title, icon, new JPanel( new BorderLayout() ));
	    }

	    // Focus is checked before the pane moves and the tab switches, then handed back to the
	    // text component, so typing goes on in the editor after a keyboard tab switch.
	    boolean hadFocus = editor.getTextComponent().hasFocus() | hasFocus();

	    // Adding the shared pane to this panel takes it out of the previous tab's panel, which is
	    // left empty. That is why the check counts components rather than asking whether the tab
	    // is new.
	    if( ((JPanel)getComponentAt( index )).getComponentCount() == 0 )
		((JPanel)getComponentAt( index )).add( editor.getPane(), BorderLayout.CENTER );

	    setSelectedIndex( index );
	    if( hadFocus )
		editor.getTextComponent().requestFocus();
	}
	finally
	{
	    // Reset in finally so a failure cannot leave tab events muted for good.
	    ignoreTabChanged = false;
	}
    }
}
