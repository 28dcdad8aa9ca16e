/*
 * Adapts a generic Control into an XMLControl bound to the text of one configuration element.
 * asXML clears and locks the field; setElement later parses the element's text through the
 * FormatHandler into the field and listens both ways. Field edits are formatted back into the
 * element text, and element changes are parsed back into the field. The ignoreConfigurationChange
 * flag keeps the field's own write from echoing back as a reload.
 */
package palio.application.config.gui;

import java.awt.Component;
import java.text.ParseException;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import palio.application.config.Configuration;
import palio.application.config.ConfigurationListener;
import palio.application.gui.Control;

import torn.omea.utils.JavaUtils;
import torn.util.FormatHandler;

public class XMLControls 
{
	public static XMLControl asXML(final Control field,final FormatHandler handler,final Object defaultValue) 
	{
		field.setValue(null);
		field.setEditable(false);
		class ControlXML implements XMLControl,ChangeListener, ConfigurationListener
		{
			private Configuration.Element element = null;
			/**
			 * Also held true while the control is not editable, so element changes are not loaded
			 * into a locked field.
			 */
			boolean ignoreConfigurationChange = false;
			public void setElement(Configuration.Element element) 
			{
				if (this.element!=null)
				{
					field.removeChangeListener(this);
					this.element.removeConfigurationListener(this);
				}
				this.element = element;
				// The value is set before the change listener is added, so loading the element
				// does not write it straight back.
				field.setValue(element!=null ? getObject(element,handler,defaultValue) : null);
				setEditable(element!=null);
				if (element!=null)		
				{
					field.addChangeListener(this);
					this.element.addConfigurationListener(this);
				}
			}
			public void stateChanged(ChangeEvent e) 
			{
				ignoreConfigurationChange = true;
				Object f = field.getValue();
				// A null field value is stored as an empty string.
				setString(element,f==null ? "" : handler.format(f));
				ignoreConfigurationChange = false;
			}
			public void contentChanged(Configuration.Element element) 
			{
				if (ignoreConfigurationChange)
					return;
				// Reloads from the bound element, not from the element passed to the callback.
				field.setValue(getObject(this.element,handler,defaultValue));
			}	
			public void childAdded(Configuration.Element parent,Configuration.Element element) 
			{
			}
			public void childRemoved(Configuration.Element parent,Configuration.Element element) 
			{
			}
			private Object getObject(Configuration.Element element,FormatHandler handler,Object defaultValue)
			{
				String name = element.getText();
				try
				{
					return JavaUtils.isEmpty(name) ? defaultValue : handler.parse(name);
				}
				catch(ParseException ex)
				{
					// Text that fails to parse is cleared from the element, so later reads return
					// defaultValue without trying to parse again.
					element.clearContent();
					return defaultValue;
				}
			}
			private void setString(Configuration.Element element,String s)
			{
				element.setText(s);
			}
			public boolean isEditable() {	return field.isEditable();	}
			public void setEditable(boolean editable) {	field.setEditable(editable); ignoreConfigurationChange = !editable;}
			public Component getPane() { return field.getPane(); }
			public void dispose() { if (element!=null) element.removeConfigurationListener(this);  }
		};
		return new ControlXML();
	}
}
