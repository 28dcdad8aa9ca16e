/*
 * Builds the object editor's lower panel: a vertical toolbar with compile, execute and
 * background-execute actions on the left and a bottom tab strip of sub-editors in the centre.
 * startEditing reads the pool id of the chosen item and swaps the first two tabs to the property
 * and relation editors for "pages", "privs" or any other pool. For "privs" it also inserts a roles
 * tab at index 2, and for the other pools it removes that tab, keeping the selected tab index
 * across the swap. stopEditing and cancelEditing pass on to every property and relation editor,
 * while dispose releases only the three property editors.
 */
package solvitix.modules.object;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import solvitix.editor.ObjectContentEditor;
import solvitix.editor.PalioCompilationsPane;
import solvitix.editor.PalioExecutionPane;
import solvitix.editor.SemanticProblemsPane;
import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.gui.Swing;

import torn.dynamic.MethodInvocation;
import torn.editor.context.EditContext;
import torn.gui.GenericAction;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.editors.Editor;
import torn.util.Disposable;
import torn.util.Property;
import torn.util.ResourceManager;
import torn.util.VetoException;

public class ObjectTabbedFeatures extends JPanel implements Editor, Disposable
{
  /**
   * Tab order after construction is 0 properties, 1 related elements, 2 compiler, 3 executor, 4
   * semantic problems; startEditing swaps panes at indexes 0 and 1 and may insert or remove index
   * 2, so code that looks tabs up by index depends on this order.
   */
  private final JTabbedPane tabs;
  private final PalioCompilationsPane compilator;
  private final PalioExecutionPane executor;
  private final ObjectPropertiesEditor objectProperties;
  private final PagePropertiesEditor pageProperties;
  private final PrivilegesPropertiesEditor privilegesProperties;
  private final ObjectUsagesViewer objectUsages;
  private final PageRelatedElement pageRelatedElement;  
  private final PrivsRelatedPagesEditor privsRelatedPages;       
  private final PrivsRelatedRolesEditor privsRelatedRoles;
  private final SemanticProblemsPane semanticProblems;


  public ObjectUsagesViewer getUsages(){
	  return objectUsages;
  }
  public ObjectTabbedFeatures(ObjectContentEditor contentEditor, Session context, EditContext editContext, SemanticAnalyzer semanticAnalyzer, boolean readOnly)
  {
    super(new BorderLayout());
    
    this.tabs = new JTabbedPane(JTabbedPane.BOTTOM, JTabbedPane.SCROLL_TAB_LAYOUT);        
    
    
    tabs.add(Language.getText("objects.properties"), (objectProperties = new ObjectPropertiesEditor(context, editContext, readOnly)).getPane());
    // Built here but not added as tabs; startEditing puts their panes into slots 0 and 1 when a
    // page or privilege is edited.
    pageProperties = new PagePropertiesEditor(context, editContext, readOnly);    
    privilegesProperties = new PrivilegesPropertiesEditor(context, editContext, readOnly);    
    tabs.add(Language.getText("objects.related-elements"), (objectUsages = new ObjectUsagesViewer(context.palio())).getPane());
    pageRelatedElement = new PageRelatedElement(context.palio(), readOnly);
    privsRelatedPages = new PrivsRelatedPagesEditor(context.palio(), readOnly);    
    privsRelatedRoles = new PrivsRelatedRolesEditor(context.palio(), readOnly);    
    tabs.add(Language.getText("objects.compiler.title"), compilator = new PalioCompilationsPane(context, editContext, contentEditor));
    tabs.add(Language.getText("objects.executor.title"), executor = new PalioExecutionPane(context, editContext, contentEditor.getEditor()));
    semanticProblems = new SemanticProblemsPane(contentEditor, semanticAnalyzer); //pokazuje błędy po parsowniu obiektu
    tabs.add(Language.getText("objects.semanticProblems.title"), semanticProblems);
    
	
    // The action fields are declared below the constructor but are instance initializers, so they
    // are already set when this array is built.
    Object[] toolBarData = {action_compile, action_execute, action_executeBackground};    
    JToolBar bar = Swing.toolBar(false, toolBarData);
    bar.setFloatable(false);
    bar.setOrientation(SwingConstants.VERTICAL);
    add(bar, BorderLayout.WEST);    
    
    add(tabs, BorderLayout.CENTER);
  }
  
  /**
   * The target method is named by a string, so renaming compile(), execute() or
   * executeBackground() must be mirrored in these invocations.
   */
  private final Action action_compile = new GenericAction(Language.getText("objects.compiler.compile"),
    new Property(Action.SHORT_DESCRIPTION, Language.getText("objects.compiler.compile-description")),      
    new Property(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK)),
    new Property(Action.SMALL_ICON, ResourceManager.getIcon("cool/refresh.png")),
    new MethodInvocation(this, "compile")); //action for compile button
  
  private final Action action_execute = new GenericAction(Language.getText("objects.executor.execute"),
    new Property(Action.SHORT_DESCRIPTION, Language.getText("objects.executor.execute-description")),
    new Property(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK)),
    new Property(Action.SMALL_ICON, ResourceManager.getIcon("small/gearwheel.png")),      
	new MethodInvocation(this, "execute"));
  
  private final Action action_executeBackground = new GenericAction(Language.getText("objects.executor.execute-background"),
    new Property(Action.SHORT_DESCRIPTION, Language.getText("objects.executor.execute-background-description")),      
    new Property(Action.SMALL_ICON, ResourceManager.getIcon("small/gearwheel.png")),      
    new MethodInvocation(this, "executeBackground"));
 
  /**
   * Brings the compiler tab to the front before compiling so its output is visible.
   */
  public void compile()
    { tabs.setSelectedComponent(compilator);
      compilator.compile();
    }
  
  public void execute()
    { tabs.setSelectedComponent(executor);
      executor.execute();
    }
  
  /**
   * Unlike execute(), leaves the current tab selected.
   */
  public void executeBackground()
    { executor.executeBackground();
    }
    
  // Editor
  public void startEditing(Object item)
  {
		  	// The item must be a non-null OmeaObjectId; its pool id chooses one of three tab
		  	// layouts.
		  	if(((OmeaObjectId)item).getPool().getId().equals("pages")){
		  		
		  		// Swaps only when slot 0 or 1 holds other panes, so repeated calls for the same
		  		// pool do not rebuild the tabs.
		  		if(tabs.getComponentAt(1)!=pageRelatedElement.getPane() || tabs.getComponentAt(0)!=pageProperties.getPane()){
			  		// setComponentAt can move the selection, so the index is saved and restored to
			  		// keep the user on the same tab position.
			  		int tempSelect = tabs.getSelectedIndex();
			  		tabs.setComponentAt(0, pageProperties.getPane());
					tabs.setComponentAt(1, pageRelatedElement.getPane());
					tabs.setTitleAt(1, Language.getText("objects.privs"));
					tabs.setSelectedIndex(tempSelect);
					tabs.repaint();	
				}		  	
				// Pages have no roles tab; a roles tab left from an earlier privilege is dropped
				// so the compiler tab returns to index 2.
				if(tabs.getComponentAt(2)==privsRelatedRoles.getPane()){
					tabs.removeTabAt(2);
					tabs.repaint();
				}
				
				pageRelatedElement.startEditing(item);
				pageProperties.startEditing(item);
			}else if(((OmeaObjectId)item).getPool().getId().equals("privs")){
				
		  		// If slots 0 and 1 already hold privilege panes, the roles tab was inserted by an
		  		// earlier call and is not added again.
		  		if( tabs.getComponentAt(1)!=privsRelatedPages.getPane() || tabs.getComponentAt(0)!=privilegesProperties.getPane()){
			  		int tempSelect = tabs.getSelectedIndex();
			  		tabs.setComponentAt(0, privilegesProperties.getPane());
					tabs.setComponentAt(1, privsRelatedPages.getPane());
					tabs.setTitleAt(1, Language.getText("objects.pages"));
					// Inserted at index 2, which pushes the compiler, executor and semantic
					// problems tabs one place to the right.
					tabs.insertTab(Language.getText("objects.roles"),null,privsRelatedRoles.getPane(),null, 2);
					tabs.setSelectedIndex(tempSelect);
					tabs.repaint();	
				}
				
				privsRelatedPages.startEditing(item);
				privilegesProperties.startEditing(item);	
				privsRelatedRoles.startEditing(item);
			}else{
				
				// Restores the default layout from construction when a page or privilege layout
				// was shown before.
				if(tabs.getComponentAt(1)!=objectUsages.getPane() || tabs.getComponentAt(0)!=objectProperties.getPane()){
				  		int tempSelect = tabs.getSelectedIndex();
				  		tabs.setComponentAt(0, objectProperties.getPane());
						tabs.setComponentAt(1, objectUsages.getPane());
						tabs.setTitleAt(1, Language.getText("objects.related-elements"));
						tabs.setSelectedIndex(tempSelect);
						tabs.repaint();	
				}
				if(tabs.getComponentAt(2)==privsRelatedRoles.getPane()){
					tabs.removeTabAt(2);
					tabs.repaint();
				}
			// Called for every item in this branch; ObjectUsagesViewer itself falls back to an
			// empty list for items outside the "objects" pool.
			objectUsages.startEditing(item);
		    semanticProblems.getSyntaxMessages();
		     
		    
		    // Only items from the "objects" pool are loaded into the properties form.
		    if (((OmeaObjectId)item).getPool().getId().equals("objects"))
				objectProperties.startEditing(item);
			
		}    
  }
  
  /**
   * Stops all seven property and relation editors, not just the ones on screen, so none keeps an
   * item after editing ends.
   */
  public void stopEditing()
  {
	   objectProperties.stopEditing();
	   objectUsages.stopEditing();
	   pageRelatedElement.stopEditing();
	   pageProperties.stopEditing();
	   privilegesProperties.stopEditing();
	   privsRelatedPages.stopEditing();
	   privsRelatedRoles.stopEditing();
  }

  public void cancelEditing() throws VetoException
  {
	   objectProperties.cancelEditing();
	   objectUsages.cancelEditing();
	   privsRelatedPages.cancelEditing();
	   pageRelatedElement.cancelEditing();
	   pageProperties.cancelEditing();
	   privilegesProperties.cancelEditing();
	   privsRelatedRoles.cancelEditing();
  }

  public Component getPane()
  {
    return this;
  }

  
  // Disposable
  public void dispose()
  {
	  // These three each registered an editor with the shared edit context;
	  // PagePropertiesEditor.dispose, for one, unregisters its bridge.
	  objectProperties.dispose(); 
	  privilegesProperties.dispose();
	  pageProperties.dispose();
  }
}
