/*
 * Keeps the active network timeouts, read from the "connection.timeouts" section of the global
 * configuration, and supplies a preferences page for editing named timeout themes. One lazily
 * created instance answers the Timeouts getters from the shared TimeoutsTheme in current, which
 * refresh() refills from the theme whose name is stored in "connection.timeouts.selected". The
 * editor pane picks the selected theme in a combo box, adds and deletes themes in a list, and
 * edits the listed theme's values. Once the pane exists, a listener on the configuration root
 * calls refresh() after each change, so the getters follow edits at once.
 */
package solvitix.prefs;

import java.awt.Component;
import java.text.ParseException;
import java.util.Collection;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;

import solvitix.gui.MenuFactory;
import solvitix.project.TimeoutsTheme;
import solvitix.util.DefaultActionLocale;
import solvitix.util.Language;

import org.dom4j.Element;

import palio.application.Home;
import palio.application.config.CommonPreferences;
import palio.application.config.Configuration;
import palio.application.config.ConfigurationListener;
import palio.application.config.gui.XMLComboBox;
import palio.application.config.gui.XMLControl;
import palio.application.config.gui.XMLControls;
import palio.application.config.gui.XMLList;
import palio.application.gui.Control;
import palio.application.gui.Controls;
import palio.application.gui.SharedBorders;
import palio.application.gui.SpringUtilities;
import palio.application.gui.Swing;
import palio.application.util.ActionBuilder;
import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;

import torn.gui.NumericField;
import torn.gui.input.InputDialog;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.models.presentation.ObjectPresentation;
import torn.omea.gui.selectors.ListSelector;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.swing.SwingModels;
import torn.omea.net.TimePeriod;
import torn.omea.net.Timeouts;
import torn.omea.utils.JavaUtils;
import torn.util.FormatHandler;
import torn.util.FormatHandlers;
import torn.util.Function;

/**
 * Timeouts edition manager. A singleton.
 */
public class TimeoutsManager implements Timeouts
{
    /**
     * Private so that instances come only from getInstance(); it loads the configured values at
     * once, so the first getter call already sees the selected theme.
     */
    private TimeoutsManager() 
    {
	refresh();
    }

//
//
//  Singleton
//
//

    
    private static final String ROOT = "connection.timeouts";
    /**
     * Must stay volatile for the double-checked locking in getInstance(), so another thread cannot
     * see a reference to a partly built instance.
     */
    private static volatile TimeoutsManager instance = null;

    public static TimeoutsManager getInstance() 
    {
	// The unlocked check skips the lock once the instance exists; the second check inside the lock
	// stops two racing threads from each building one.
	if (instance == null) 
	{
	    synchronized(TimeoutsManager.class) 
	    {
	        if (instance == null) 
	        {
		    instance = new TimeoutsManager();
		}
	    }
	}
	return instance;
    }


//
//
//  Implementation of Timeout Interface
//
//


    private static final TimeoutsTheme current = new TimeoutsTheme(); 
    
    /**
     * All getters lock the instance, as refresh() does, so a getter never runs while refresh() is
     * halfway through replacing the five values.
     */
    public synchronized TimePeriod authorizationTimeout() 
    {
	return current.authorizationTimeout();
    }
    
    public synchronized TimePeriod defaultTimeout() 
    {
	return current.defaultTimeout();
    }
    
    public synchronized TimePeriod listenNoMessageTimeout() 
    {
	return current.listenNoMessageTimeout();
    }

    public synchronized TimePeriod listenRecallTime() 
    {
	return current.listenRecallTime();
    }

    public synchronized TimePeriod waitingForFreeCall() 
    {
	return current.waitingForFreeCall();
    }

    
    
//
//
//  Preferences UI
//
//   
    
    
    
    public CommonPreferences.AbstractConfigurationEditor createConfigurationEditor() 
    {
	return new CommonPreferences.AbstractConfigurationEditor()
	{
	    public String getName()
	    {
		return Language.getText(ROOT);
	    }

	    // Builds controls bound to children of whichever theme the selector picks, and lays the
	    // five timeout fields out beside their labels.
	    private Component createThemeEditor(Selector<Configuration.Element> themeSelector)
            {
		final XMLControl name  =  
		    XMLControls.asXML
		      ( Controls.asControl(new JTextField())
		      , FormatHandlers.stringFormatHandler()
		      , null // null-able
	              );
	            
		// The third argument of each timeout control equals the default that refresh() uses for
		// the same key: 10000, 30000, 60000, 5000 and 30000.
		final XMLControl authorizationTimeout  =  
		    XMLControls.asXML
		      ( Controls.asControl(new NumericField(Integer.class))
		      , FormatHandlers.integerFormatHandler()
		      , 10000
	              );
	        
		final XMLControl defaultTimeout  =  
		    XMLControls.asXML
		      ( Controls.asControl(new NumericField(Integer.class))
		      , FormatHandlers.integerFormatHandler()
		      , 30000
	              );
	            
		final XMLControl listenNoMessageTimeout  =  
		    XMLControls.asXML
		      ( Controls.asControl(new NumericField(Integer.class))
		      , FormatHandlers.integerFormatHandler()
		      , 60000
	              );
	            
		final XMLControl listenRecallTime  =  
		    XMLControls.asXML
		      ( Controls.asControl(new NumericField(Integer.class))
		      , FormatHandlers.integerFormatHandler()
		      , 5000
	              );
	            
		final XMLControl waitingForFreeCall  =  
		    XMLControls.asXML
		      ( Controls.asControl(new NumericField(Integer.class))
		      , FormatHandlers.integerFormatHandler()
		      , 30000
	              );
	            
		themeSelector.addObjectSelectionListener(new SelectedObjectListener<Configuration.Element>()
		{
		    // Creates a missing child on demand, so each control always has an element to write
		    // into; with no theme selected it returns null for every key.
		    private Configuration.Element getChild(Configuration.Element element, String name)
                    {
			if (element != null)
                        {
			    Configuration.Element child = (Configuration.Element)element.element(name);
			    if (child != null)
                            {
				return child;
                            } else
                            {
				return (Configuration.Element)element.addElement(name);
                            }
			}
			return null;
                    }

		    public void selectedObjectChanged(Configuration.Element previous, Configuration.Element next)
                    {

			// Rebinds every control on each selection change, so edits go into the newly selected
			// theme's children and not the previous one's.
			name.setElement(getChild(next, "name"));
			authorizationTimeout.setElement(getChild(next, "authorizationTimeout"));
			defaultTimeout.setElement(getChild(next, "defaultTimeout"));
			listenNoMessageTimeout.setElement(getChild(next, "listenNoMessageTimeout"));
			listenRecallTime.setElement(getChild(next, "listenRecallTime"));
			waitingForFreeCall.setElement(getChild(next, "waitingForFreeCall"));
                    }
		});
	            
		// Five rows by two columns: one label and its field per timeout, in the order of the ten
		// components below.
		return SpringUtilities.makeCompactGrid
	          (
		    5, 2, 8, 4, false, false,
		              
		    new Component[]
		    {
			new JLabel(Language.getText("connection.timeouts.authorizationTimeout")), 
			authorizationTimeout.getPane(),
	
			new JLabel(Language.getText("connection.timeouts.defaultTimeout")), 
			defaultTimeout.getPane(),

			new JLabel(Language.getText("connection.timeouts.listenNoMessageTimeout")), 
			listenNoMessageTimeout.getPane(),

			new JLabel(Language.getText("connection.timeouts.listenRecallTime")), 
			listenRecallTime.getPane(),

			new JLabel(Language.getText("connection.timeouts.waitingForFreeCall")), 
			waitingForFreeCall.getPane(),
		    }
		  );
	    }

	    protected Component createPane() 
	    {
		// The list and the combo box both show the "theme" children of this root, so both views
		// reflect the same elements.
		final Configuration.Element root = Home.getGlobalConfiguration().getAnyElement(ROOT);

		final XMLList list = new XMLList(new JList<Configuration.Element>());
		final XMLComboBox combo = new XMLComboBox(new JComboBox<Object>());

		combo.setContentRoot(root, "theme");
		list.setContentRoot(root,  "theme");

		// Titles a theme by the text of its "name" child, or null when either is missing; one
		// renderer built from it serves both the combo box and the list.
		final ObjectPresentation<Configuration.Element> content = new AbstractPresentation<Configuration.Element>()
		{
		    public String getTitle(Configuration.Element object) throws ResultUnavailableException
                    {
			Element name = object != null ? object.element("name") : null;
			return name != null ? name.getText() : null;
                    }
		};

		ListCellRenderer renderer = SwingModels.createListRenderer(content);
		combo.getPane().setRenderer(renderer);
		list.getPane().setCellRenderer(renderer);

		final Control             comboControl     = Controls.asControl(combo.getPane());
		// Stores the chosen theme by name in "connection.timeouts.selected": format turns a theme
		// element into its name text, and parse maps a stored name back to a theme element.
		XMLControl          comboXMLControl  = 
		    XMLControls.asXML
		      ( comboControl
	              , new FormatHandler()
		        {
			    public String format(Object object)
			    {
				if (object instanceof Configuration.Element)
				{
				    Configuration.Element element = (Configuration.Element)object;
				    element = (Configuration.Element)element.element("name");
				    if (element == null)
				    {
					return null;
				    }
				    return element.getText();
				}
				return null;
			    }
			    public Object parse(String name)
			    {
				for (Object element : root.elements("theme"))
				{
				    // The first theme with an equal name wins; the create action refuses duplicate
				    // names, so this match is unique for themes made through it.
				    if (name.equals(((Configuration.Element)element).element("name").getText()))
				    {
					return element;
				    }
				}
				return null;
			    }
			}
	              , null
	              );
	      comboXMLControl.setElement(Home.getGlobalConfiguration().getAnyElement(ROOT + ".selected"));
      // Not editable, so only an existing theme can become the selection.
      combo.getPane().setEditable(false);
      
      // The list sits in a 200 by 200 scroll pane.
      Selector<Configuration.Element> selector = new ListSelector(list.getPane(), Swing.scrollable(list.getPane(), 200, 200), list.getModel(), null);

      final DefaultActionLocale locale =
	  new DefaultActionLocale("connection.timeouts.theme");

	// The selector is replaced by a wrapper carrying a small menu with create and delete actions,
	// and later code uses the wrapped pane.
	selector = 
	    MenuFactory.appendSmallTopMenu
	      ( selector
	      , Language.getText("connection.timeouts")
	      , new Object[]
		{
		    ActionBuilder.actionCreate
		      ( selector
		      , new Function(0)
			{
			    public Object invoke()
			    {
                                // Empty input returns null and adds no theme.
                                final String name = InputDialog.getUserInput(list.getPane(), CommonsLanguage.getText("input.name"));
                                if (JavaUtils.isEmpty(name))
                                {
                                    return null;
                                }
				// A name already in use shows an error and returns null, which keeps name lookups
				// in parse and getSelectedThemeElement unambiguous.
				for (Object element : root.elements("theme"))
				{
				    if (name.equals(((Configuration.Element)element).element("name").getText()))
				    {
					Messages.showErrorMessage
					  ( Language.getText
	                                      ( "connection.timeouts.theme.there-is-one"
				              , name
				              )
					  );
					return null;
				    }
				}
				// A new theme gets only its name; its timeout children are made by getChild when
				// it is selected, and until they hold text refresh() uses the defaults.
				Configuration.Element element = (Configuration.Element)root.addElement("theme");
				element.addElement("name").setText(name);
				return element;
			    }
			}
		      , locale
		      )
		  , ActionBuilder.actionDelete
		      ( selector
		      , new Function(1)
			{
			    public Object invoke(Object selected)
			    {
				// Each selected element is detached from the configuration; if it was the selected
				// theme, the next refresh() finds no match and clears the selection.
				for (Object o : (Collection)selected)
				{
				    if (o instanceof Configuration.Element)
				    {
					((Configuration.Element)o).detach();
				    }
				}
				return null;
			    }
			}
		      , locale
		      )
		}
	      , null
	      );

            // Reported content changes, additions and removals under root all trigger refresh(),
            // so typing a new value or deleting a theme updates the getters.
            root.addConfigurationListener(new ConfigurationListener()
            {
                public void contentChanged(Configuration.Element source)
                {
                    TimeoutsManager.this.refresh();
                }

                public void childAdded(Configuration.Element parent, Configuration.Element child)
                {
                    TimeoutsManager.this.refresh();
                }

                public void childRemoved(Configuration.Element parent, Configuration.Element child)
                {
                    TimeoutsManager.this.refresh();
                }
            });
	    
	    // A top row pairs the "selected" label with the combo box; below it a horizontal split
	    // holds the theme list and the theme editor, with 8 pixel gaps and an 8 pixel empty
	    // border.
	    Component component =
		Swing.border
		  ( Swing.borderVertical
		    ( 8
		    , Swing.borderHorizontal
		      ( 8
		      , new JLabel(Language.getText("connection.timeouts.selected") + ':')
		      , comboControl.getPane()
		      ,  null
		      )
		    , Swing.splitHorizontal
		      ( selector.getPane()
		      , createThemeEditor(selector)
		      )
		    ,  null
		    )
		  , SharedBorders.empty8Pixels
		  );
		return component;
	    }
	};
    }


    /** 
     * Refresh the "current" from the configuration
     */
    private synchronized void refresh() 
    {
	// A null theme gives all five defaults, since getTimeoutValue returns its default for a null
	// theme.
	Configuration.Element selected = getSelectedThemeElement();
	
	current.setAuthorizationTimeout ( getTimeoutValue(selected, "authorizationTimeout"   , 10000) );
	current.setDefaultTimeout       ( getTimeoutValue(selected, "defaultTimeout"         , 30000) );
	current.setListenNoMessageTimeout( getTimeoutValue(selected, "listenNoMessageTimeout", 60000) );
	current.setListenRecallTime     ( getTimeoutValue(selected, "listenRecallTime"       ,  5000) );
	current.setWaitingForFreeCall   ( getTimeoutValue(selected, "waitingForFreeCall"     , 30000) );
    }
    
    private Configuration.Element getSelectedThemeElement() 
    {
	// For example, with "fast" stored and no theme named "fast", the text is reset to empty and
	// null is returned, so every timeout falls back to its default.
	Configuration.Element selected = Home.getGlobalConfiguration().getAnyElement(ROOT + ".selected");
	String name = selected.getText();
	if(JavaUtils.isEmpty(name)) 
	{    
	    return null;
	}
	
	for (Object element : Home.getGlobalConfiguration().getAnyElement(ROOT).elements("theme"))
	{
	    if (name.equals(((Configuration.Element)element).element("name").getText()))
	    {
		return (Configuration.Element)element;
	    }
	}
	
	// selected theme has been removed, select nothing	
	selected.setText("");
	return null;
    }
    
    /**
     * Returns the default when the theme is null, the child is missing, its text is empty or the
     * text fails to parse as an integer; for example "15000" gives a period of 15000, while "abc"
     * gives the default.
     */
    private TimePeriod getTimeoutValue(Configuration.Element theme, String parameter, int defaultValue) 
    {
	if(theme == null) 
	{
	    return new TimePeriod(defaultValue);
	}
	
	Configuration.Element child = (Configuration.Element)theme.element(parameter);
	if(child == null) 
	{
	    return new TimePeriod(defaultValue);
	}
	
	String text = child.getText();
	if(JavaUtils.isEmpty(text)) 
	{
	    return new TimePeriod(defaultValue);
	}
	
	try 
	{    
	    return new TimePeriod((Integer)FormatHandlers.integerFormatHandler().parse(child.getText()));
	} catch(ParseException e) 
	{
	    return new TimePeriod(defaultValue);
	}
    }       
}
