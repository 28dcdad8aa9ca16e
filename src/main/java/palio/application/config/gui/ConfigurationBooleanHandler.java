/*
 * Reads and writes a boolean configuration entry, falling back to the default given at
 * construction, and links Swing buttons or Controls to the key through the boolean format handler.
 * Both connect methods pass the same default as get, so a connected control and a direct read
 * start from the same value.
 */
package palio.application.config.gui;

import java.awt.Component;

import javax.swing.AbstractButton;

import palio.application.config.Configuration;
import palio.application.gui.Control;
import palio.application.gui.Controls;

import torn.util.FormatHandlers;

public class ConfigurationBooleanHandler extends AbstractConfigurationHandler<Boolean> 
{
	private final boolean defaultValue;
	public ConfigurationBooleanHandler(Configuration configuration,String key,boolean defaultValue)
	{
		super(configuration,key);
		this.defaultValue = defaultValue;
	}
	public Boolean get()
	{
		return configuration.getBoolean(key,defaultValue);
	}
	public void set(Boolean obj)
	{
		configuration.setBoolean(key,obj);
	}	
	/**
	 * Returns the very button passed in, so a button can be created and connected in one
	 * expression.
	 */
	public <X extends AbstractButton> X connect(X button)
	{
		configuration.connect(Controls.asControl(button),key,FormatHandlers.booleanFormatHandler(),defaultValue);
		return button;
	}
	/**
	 * Returns the control's pane rather than the control, ready to be placed in a layout.
	 */
	public Component connect(Control<Boolean> control)
	{
		configuration.connect(control,key,FormatHandlers.booleanFormatHandler(),defaultValue);
		return control.getPane();
	}
}
