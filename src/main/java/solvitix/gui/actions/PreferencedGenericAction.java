package solvitix.gui.actions;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

import solvitix.prefs.shortcut.ShortcutPreferenceChangeListener;
import solvitix.prefs.shortcut.ShortcutPreferencesManager;
import solvitix.util.Language;

import palio.application.util.Utils;

import torn.dynamic.MethodInvocation;
import torn.gui.GenericAction;
import torn.util.Function;
import torn.util.Property;

/**
 * Generic action that takes its accelerator key from preferences.
 */
public class PreferencedGenericAction extends GenericAction implements ShortcutPreferenceChangeListener
{
	/**
	 * Preference key of the accelerator. The component constructor also uses it as the action-map
	 * key.
	 */
	private final String shortCutKey;
	
	/**
	 * Creates action with a specified key to retrieve the shortcut from preferences
	 * and registers itself to shortcut preference change listeners.
	 * @param key Preference key to get accelerator from
	 * @param invocation Method invocation object
	 */
	public PreferencedGenericAction(String key, MethodInvocation invocation)
	{
		// The label is looked up from the same key. The accelerator is read once here and later
		// refreshed only through shortcutsChanged().
		super(
				Language.getText(key),
				new Property("AcceleratorKey",
						ShortcutPreferencesManager.getInstance().getKeyStroke(key)),
				invocation);
		shortCutKey = key;
		ShortcutPreferencesManager.getInstance().addShortcutPreferenceChangeListener(this);
	}
	
	/**
	 * Creates action with a specified key to retrieve the shortcut from preferences
	 * and registers itself to shortcut preference change listeners.
	 * @param key Preference key to get accelerator from
	 * @param property Property to bound to
	 * @param function Function of this action
	 */
	public PreferencedGenericAction(String key, Property property, Function function)
	{
		super(
				Language.getText(key),
				new Property("AcceleratorKey",
						ShortcutPreferencesManager.getInstance().getKeyStroke(key)),
				property, function);
		shortCutKey = key;
		ShortcutPreferencesManager.getInstance().addShortcutPreferenceChangeListener(this);
	}
	
	/**
	 * Unlike the other constructors, the label is the given title, not text looked up by key.
	 */
	public PreferencedGenericAction(String title, String key, Property property, Property property1)
	{
		super(
				title,
				new Property("AcceleratorKey",
						ShortcutPreferencesManager.getInstance().getKeyStroke(key)),
				property, property1, null);
		shortCutKey = key;
		ShortcutPreferencesManager.getInstance().addShortcutPreferenceChangeListener(this);
	}
	
	public PreferencedGenericAction(String key, Property property1, Property property2, MethodInvocation methodInvocation)
	{
		super(
				Language.getText(key),
				new Property("AcceleratorKey",
						ShortcutPreferencesManager.getInstance().getKeyStroke(key)),
				property1, property2, methodInvocation);
		shortCutKey = key;
		ShortcutPreferencesManager.getInstance().addShortcutPreferenceChangeListener(this);
	}
	
	/**
	 * Creates the action and registers its key binding in the given component.
	 * When the accelerator key changes, the key binding in the component is replaced.
	 * @param key Preference key to get accelerator from
	 * @param component Component which is supposed to contain this action
	 * @param invocation Method invocation object
	 */
	public PreferencedGenericAction(final String key, final JComponent component, Function invocation)
	{
		super(
				Language.getText(key),
				new Property("AcceleratorKey",
						ShortcutPreferencesManager.getInstance().getKeyStroke(key)),
				invocation);
		shortCutKey = key;
		ShortcutPreferencesManager.getInstance().addShortcutPreferenceChangeListener(this);
		bindTo(key, component);
	}
	
	/**
	 * As above, with two more properties of the action.
	 */
	public PreferencedGenericAction(String key, JComponent component, Property property1, Property property2, MethodInvocation invocation)
	{
		this(key, property1, property2, invocation);
		bindTo(key, component);
	}
	
	private void bindTo(final String key, final JComponent component)
	{
		addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				String name = evt.getPropertyName();
				if (name == "AcceleratorKey")
				{
					// The old stroke from the event identifies the binding to drop. Because
					// shortcutsChanged() puts two values, this runs twice: old to null, then null
					// to the new stroke.
					Utils.replaceActionKeyBinding(component, (KeyStroke)evt.getOldValue(), key, PreferencedGenericAction.this);
				}
			}
		});
		// The initial binding is registered after the listener, so later accelerator changes
		// replace it.
		Utils.registerActionKeyBinding(component, key, this);
	}
	
	public void shortcutsChanged()
	{
		// Compares by identity, so a different KeyStroke object counts as a change.
		if (getValue("AcceleratorKey") != ShortcutPreferencesManager.getInstance().getKeyStroke(shortCutKey))
		{
			// Passing through null makes the final put a change from null, so listeners see the
			// new stroke even if it equals the old one.
			putValue("AcceleratorKey", null);
			putValue("AcceleratorKey", ShortcutPreferencesManager.getInstance().getKeyStroke(shortCutKey));
		}
	}
}
