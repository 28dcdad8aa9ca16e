package palio.application.config.gui;

import palio.application.config.Configuration;
import palio.application.config.ConfigurationListener;

import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.sets.StaticSetModel;

/**
 * The set of the children of one element that bear the given name, kept up to date as children
 * are added and removed.
 */
public class ConfigurationElementChildrenModel extends StaticSetModel<Configuration.Element> implements ConfigurationListener
{
	private final Configuration.Element element;
	private final String name;

	public ConfigurationElementChildrenModel(Configuration.Element element, String name)
	{
		// Starts with the children already bearing the name; later ones arrive through the
		// listener registered below.
		super(Spaces.javaClass(Configuration.Element.class), element.elements(name));
		this.element = element;
		this.name = name;
		// Nothing here removes this listener; the owner must remove it from the element.
		element.addConfigurationListener(this);
	}
	public void contentChanged(Configuration.Element changed)
	{
	}
	public void childAdded(Configuration.Element parent, Configuration.Element child)
	{
		// Events come from the whole subtree, so only direct children with the matching name are
		// added.
		if (parent == element && name.equals(child.getName()))
			addObject(child);
	}
	public void childRemoved(Configuration.Element parent, Configuration.Element removed)
	{
		// Removal does not check the name; any removed direct child is passed to removeObject.
		if (parent == element)
			removeObject(removed);
	}
}
