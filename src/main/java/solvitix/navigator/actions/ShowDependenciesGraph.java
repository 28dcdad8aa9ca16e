/*
 * Hands out one Swing action per object id and caches it in a map, so asking again for the same id
 * returns the same instance. When the action fires, it asks the object manager's session for the
 * analysis graph state and for every dependency of that id. It writes the results to standard
 * output. A session error is printed as a stack trace rather than shown to the user.
 */
package solvitix.navigator.actions;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;

import solvitix.modules.ObjectManager;
import solvitix.util.Language;

import palio.compiler.dependencies.GraphReference;

import torn.gui.GenericAction;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;

public class ShowDependenciesGraph
{
	final ObjectManager				objectManager;
	/**
	 * Grows by one entry for each distinct id requested and is never cleared.
	 */
	final Map<OmeaObjectId, Action>	actionsMap;

	public ShowDependenciesGraph(ObjectManager objectManager)
	{

		this.objectManager = objectManager;
		actionsMap = new HashMap<OmeaObjectId, Action>();

	}

	/**
	 * Lookup uses OmeaObjectId equality, so equal ids share one action and one label.
	 */
	public Action getActionForItem(final OmeaObjectId item)
	{
		if (actionsMap.containsKey(item))
		{
			return actionsMap.get(item);
		} else
		{
			Action newAction = new GenericAction(Language.getText("semantic.showDependenciesGraph"), null)
			{
				@Override
				public void actionPerformed(ActionEvent event)
				{
					try
					{
						int analysisGetGraphState = objectManager.getSession().analysisGetGraphState();
						System.out.println(analysisGetGraphState);
						System.out.println("For item " + item);
						// Each GraphReference returned contributes its invoking id to the printed
						// output.
						Set<GraphReference> analysisGetDependenciesAll = objectManager.getSession()
								.analysisGetDependenciesAll(item);

						System.out.println("Jeste ich:" + analysisGetDependenciesAll.size());
						for (GraphReference invocation : analysisGetDependenciesAll)
						{
							System.out.println(invocation.getInvokingId());

						}
					} catch (OmeaException e)
					{
						e.printStackTrace();
					}
				}

			};
			actionsMap.put(item, newAction);
			return newAction;
		}
	}

}
