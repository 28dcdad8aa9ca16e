/*
 * Builds the panel beside an object's content editor, with a vertical toolbar of compile and
 * execute actions on the left and tabs along the bottom. The tabs hold properties, related
 * elements, compiler, executor and semantic problems. Several editors share the first two tab
 * slots: startEditing reads the pool of the edited item and swaps in the page, privilege or object
 * editors, adding a roles tab only for privileges. stopEditing and cancelEditing forward to every
 * sub-editor, while the compiler, executor and semantic panes stay present for every kind of item.
 */
package solvitix.modules.object;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

import solvitix.editor.ObjectContentEditor;
import solvitix.editor.PalioCompilationsPane;
import solvitix.editor.PalioExecutionPane;
import solvitix.editor.SemanticProblemsPane;
import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.gui.actions.PreferencedGenericAction;
import solvitix.modules.ObjectManager;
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
	
	public ObjectUsagesViewer getUsages()
	{
		return objectUsages;
	}
	
	public ObjectTabbedFeatures(ObjectContentEditor contentEditor, Session context, EditContext editContext, SemanticAnalyzer semanticAnalyzer, boolean readonly, ObjectManager objectManager)
	{
		super(new BorderLayout());
		this.objectManager = objectManager;
		
		tabs = new JTabbedPane(JTabbedPane.BOTTOM, JTabbedPane.SCROLL_TAB_LAYOUT);
		// Only the object editors are added as tabs here; the page and privilege editors are built
		// now and placed into slots 0 and 1 later by startEditing.
		tabs.add(Language.getText("objects.properties"), (objectProperties = new ObjectPropertiesEditor(context, editContext, readonly)).getPane());
		pageProperties = new PagePropertiesEditor(context, editContext, readonly);
		privilegesProperties = new PrivilegesPropertiesEditor(context, editContext, readonly);
		tabs.add(Language.getText("objects.related-elements"), (objectUsages = new ObjectUsagesViewer(context.palio())).getPane());
		pageRelatedElement = new PageRelatedElement(context.palio(), readonly);
		privsRelatedPages = new PrivsRelatedPagesEditor(context.palio(), readonly);
		privsRelatedRoles = new PrivsRelatedRolesEditor(context.palio(), readonly);
		tabs.add(Language.getText("objects.compiler.title"), (compiler = new PalioCompilationsPane(context, editContext, contentEditor)));
		tabs.add(Language.getText("objects.executor.title"), (executor = new PalioExecutionPane(context, editContext, contentEditor.getEditor())));
		semanticProblems = new SemanticProblemsPane(contentEditor, semanticAnalyzer);
		tabs.add(Language.getText("objects.semanticProblems.title"), semanticProblems);
		
		Object[] toolBarData = 
		{
			action_compile,
			action_execute,
			action_executeBackground,
		};
		
		JToolBar bar = Swing.toolBar(false, toolBarData);
		bar.setFloatable(false);
		bar.setOrientation(JToolBar.VERTICAL);
		
		add(bar, BorderLayout.WEST);
		add(tabs, BorderLayout.CENTER);
	}
	
	/**
	 * The target method is named by string, so it must stay in step with the public compile method
	 * below.
	 */
	private final Action action_compile = new PreferencedGenericAction("objects.compiler.compile",
																		new Property("ShortDescription", Language.getText("objects.compiler.compile-description")),
																		new Property(Action.SMALL_ICON, ResourceManager.getIcon("cool/refresh.png")),
																		new MethodInvocation(this, "compile"));
	
	private final Action action_execute = new PreferencedGenericAction("objects.executor.execute",
																	   new Property("ShortDescription", Language.getText("objects.executor.execute-description")),
																	   new Property(Action.SMALL_ICON, ResourceManager.getIcon("small/gearwheel.png")),
																	   new MethodInvocation(this, "execute"));
	
	/**
	 * Unlike the other two actions, this one is a plain GenericAction that takes its label text
	 * directly.
	 */
	private final Action action_executeBackground = new GenericAction(Language.getText("objects.executor.execute-background"),
																	   new Property("ShortDescription", Language.getText("objects.executor.execute-background-description")),
																	   new Property(Action.SMALL_ICON, ResourceManager.getIcon("small/gearwheel.png")),
																	   new MethodInvocation(this, "executeBackground"));

	
	public void compile()
	{
		// Brings the compiler tab to the front before compiling so the results are visible, then
		// asks the object manager to show its selector.
		tabs.setSelectedComponent(compiler);
		compiler.compile();
		objectManager.showSelector();
	}
	
	public void execute()
	{
		tabs.setSelectedComponent(executor);
		executor.execute();
	}
	
	public void executeBackground()
	{
		// Runs without switching tabs, so the currently selected tab stays in front.
		executor.executeBackground();
	}
	
	public void startEditing(Object item)
	{
		// The pool id picks the layout. Pages put page properties in slot 0 and page related
		// elements in slot 1; privs put privilege properties and related pages there and insert a
		// roles tab at 2; anything else restores object properties and usages. A layout is rebuilt
		// only when slot 0 or 1 holds the wrong component.
		if (((OmeaObjectId)item).getPool().getId().equals("pages"))
		{
			if ((tabs.getComponentAt(1) != pageRelatedElement.getPane()) || (tabs.getComponentAt(0) != pageProperties.getPane()))
			{
				// The selected index is saved and restored, so the user stays on the same tab
				// position while the components underneath change.
				int tempSelect = tabs.getSelectedIndex();
				tabs.setComponentAt(0, pageProperties.getPane());
				tabs.setComponentAt(1, pageRelatedElement.getPane());
				tabs.setTitleAt(1, Language.getText("objects.privs"));
				tabs.setSelectedIndex(tempSelect);
				tabs.repaint();				
			}
			// A roles tab left over from a previous privilege item sits at index 2; removing it
			// moves the compiler back to index 2.
			if (tabs.getComponentAt(2) == privsRelatedRoles.getPane()) 
			{
				tabs.removeTabAt(2);
				tabs.repaint();
			}
			
			pageRelatedElement.startEditing(item);
			pageProperties.startEditing(item);
		}
		else
			if ((((OmeaObjectId)item).getPool().getId().equals("privs")))
			{
				if ((tabs.getComponentAt(1) != privsRelatedPages.getPane()) || (tabs.getComponentAt(0) != privilegesProperties.getPane()))
				{
					int tempSelect = tabs.getSelectedIndex();		
					tabs.setComponentAt(0, privilegesProperties.getPane());
					tabs.setComponentAt(1, privsRelatedPages.getPane());
					tabs.setTitleAt(1, Language.getText("objects.pages"));					
					// Inserting at index 2 pushes the compiler, executor and semantic problems
					// tabs one position to the right.
					tabs.insertTab(Language.getText("objects.roles"), null, privsRelatedRoles.getPane(), null, 2);
					tabs.setSelectedIndex(tempSelect);
					tabs.repaint();	
				}
				
				privsRelatedPages.startEditing(item);
				privilegesProperties.startEditing(item);
				privsRelatedRoles.startEditing(item);
			}
			else
			{
				if ((tabs.getComponentAt(1) != objectUsages.getPane()) || (tabs.getComponentAt(0) != objectProperties.getPane()))
				{
					int tempSelect = tabs.getSelectedIndex();		
					tabs.setComponentAt(0, objectProperties.getPane());
					tabs.setComponentAt(1, objectUsages.getPane());
					tabs.setTitleAt(1, Language.getText("objects.related-elements"));
					tabs.setSelectedIndex(tempSelect);
					tabs.repaint();	
				}
				
				if (tabs.getComponentAt(2) == privsRelatedRoles.getPane())
				{
					tabs.removeTabAt(2);
					tabs.repaint();	
				}
				
				// Usages are filtered for any item that is neither a page nor a privilege, and the
				// viewer itself clears its list unless the pool is objects; the properties editor
				// is started only for objects.
				objectUsages.startEditing(item);
				semanticProblems.getSyntaxMessages();
			
				if (((OmeaObjectId)item).getPool().getId().equals("objects"))
				{
					objectProperties.startEditing(item);
				}
			}
	}
	
	public void stopEditing()
	{
		// Every sub-editor is stopped, whichever layout is showing, so hidden editors also drop
		// their items.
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
	
	public void dispose()
	{
		objectProperties.dispose();
		privilegesProperties.dispose();
		pageProperties.dispose();
	}
	
	private final JTabbedPane tabs;
	private final PalioCompilationsPane compiler;
	private final PalioExecutionPane executor;
	private final ObjectPropertiesEditor objectProperties;
	private final PagePropertiesEditor pageProperties;
	private final PrivilegesPropertiesEditor privilegesProperties;
	private final ObjectUsagesViewer objectUsages;
	private final PageRelatedElement pageRelatedElement;
	private final PrivsRelatedPagesEditor privsRelatedPages;
	private final PrivsRelatedRolesEditor privsRelatedRoles;
	private final SemanticProblemsPane semanticProblems;
	private final ObjectManager objectManager;
}
