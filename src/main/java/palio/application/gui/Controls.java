/*
 * Adapts different input components to the common Control interface so callers can read and write
 * values, listen for changes, toggle editability and get the component. Each asControl overload
 * returns a wrapper that delegates to one field. Components that report changes by other means are
 * bridged: EventFrowarder turns action and document events into ChangeEvents whose source is the
 * field, and the button wrapper keeps its own listener list. For buttons and radio groups,
 * "editable" maps to the enabled state.
 */
package palio.application.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.EventListener;
import java.util.LinkedList;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import torn.gui.ColorField;
import torn.gui.DateField;
import torn.gui.JRadioGroup;
import torn.gui.NumericField;
import torn.gui.TimeField;
import torn.gui.TimestampField;
import torn.util.CollectionUtils;

public class Controls {
	
	/**
	 * Finds the forwarder that wraps the given ChangeListener, matched by identity, among a
	 * component's listeners; returns the first match or null, so a listener added twice needs two
	 * removals.
	 */
	private static EventFrowarder findEventFrowarderMasqueradingAs(EventListener[] listeners, ChangeListener changeListener) {
		for (int i=0; i<listeners.length; i++)
			if (listeners[i] instanceof EventFrowarder && ((EventFrowarder)listeners[i]).listener == changeListener)
				return (EventFrowarder)listeners[i];
		
		return null;
	}
	
	public static Control<Number> asControl(final NumericField field) {
		return new Control<Number>() {
			public Number getValue() {
				return field.getValue( true );
			}
	
			public void setValue( Number value ) {
				field.setValue(value);
			}
			
			public void addChangeListener( ChangeListener listener ) {
				field.addChangeListener(listener);
			}
			
			public void removeChangeListener( ChangeListener listener ) {
				field.removeChangeListener(listener);
			}
			
			public boolean isEditable() {
				return field.isEditable();
			}
			
			public void setEditable( boolean editable ) {
				field.setEditable(editable);
			}
			
			public Component getPane() {
				return field;
			}
		};
	}
	
	/**
	 * Holds the wrapped ChangeListener so removal can find the forwarder again through the
	 * component's own listener list.
	 */
	private final static class EventFrowarder implements ActionListener, DocumentListener {
		
		final ChangeListener	listener;
		final Object			field;

		EventFrowarder( ChangeListener listener, Object field ) {
			this.listener = listener;
			this.field = field;
		}
		
		public void actionPerformed( ActionEvent e ) {
			listener.stateChanged(new ChangeEvent(field));
		}

		/**
		 * Attribute-only document changes are not reported; only text insertions and removals
		 * notify the listener.
		 */
		public void changedUpdate( DocumentEvent e ) {}

		public void insertUpdate( DocumentEvent e ) {
			// Replacing existing text fires a removal and then an insertion, so one setText call
			// can notify the listener twice.
			listener.stateChanged(new ChangeEvent(field));
		}

		public void removeUpdate( DocumentEvent e ) {
			listener.stateChanged(new ChangeEvent(field));
		}
	}
	
	public static Control<String> asControl(final JTextField field) {
		return new Control<String>() {
			// Only the most recently added forwarder is remembered.
			EventFrowarder forwarder;
			
			public String getValue() {
				return field.getText();
			}
	
			public void setValue( String value ) {
				// Null is written as empty text, so reading the value back gives "" rather than
				// null.
				field.setText(value == null ? "" : value);
			}
			
			public void addChangeListener( ChangeListener listener ) {
				field.getDocument().addDocumentListener(forwarder = new EventFrowarder(listener, field));
			}
			
			public void removeChangeListener( ChangeListener listener ) {
				// Removal succeeds only for the listener held by the remembered forwarder,
				// compared by identity; any other listener is ignored.
				if (forwarder != null && forwarder.listener == listener) {
					field.getDocument().removeDocumentListener(forwarder);
					forwarder = null;
				}
			}
			
			public boolean isEditable() {
				return field.isEditable();
			}
			
			public void setEditable( boolean editable ) {
				field.setEditable(editable);
			}
			
			public Component getPane() {
				return field;
			}
		};
	}
	
	public static Control<Date> asControl(final DateField field) {
		return new Control<Date>() {
			public Date getValue() {
				return field.getValue();
			}
	
			public void setValue( Date value ) {
				field.setValue(value);
			}
			
			public void addChangeListener( ChangeListener listener ) {
				field.addChangeListener(listener);
			}
			
			public void removeChangeListener( ChangeListener listener ) {
				field.removeChangeListener(listener);
			}
			
			public boolean isEditable() {
				return field.isEditable();
			}
			
			public void setEditable( boolean editable ) {
				field.setEditable(editable);
			}
			
			public Component getPane() {
				return field;
			}
		};
	}
	
	public static Control<Date> asControl(final TimestampField field) {
		return new Control<Date>() {
			public Date getValue() {
				return field.getValue();
			}
	
			public void setValue( Date value ) {
				field.setValue(value);
			}
			
			public void addChangeListener( ChangeListener listener ) {
				field.addChangeListener(listener);
			}
			
			public void removeChangeListener( ChangeListener listener ) {
				field.removeChangeListener(listener);
			}
			
			public boolean isEditable() {
				return field.isEditable();
			}
			
			public void setEditable( boolean editable ) {
				field.setEditable(editable);
			}
			
			public Component getPane() {
				return field;
			}
		};
	}
	
	public static Control<Date> asControl(final TimeField field) {
		return new Control<Date>() {
			public Date getValue() {
				return field.getValue();
			}
	
			public void setValue( Date value ) {
				field.setValue(value);
			}
			
			public void addChangeListener( ChangeListener listener ) {
				field.addChangeListener(listener);
			}
			
			public void removeChangeListener( ChangeListener listener ) {
				field.removeChangeListener(listener);
			}
			
			public boolean isEditable() {
				return field.isEditable();
			}
			
			public void setEditable( boolean editable ) {
				field.setEditable(editable);
			}
			
			public Component getPane() {
				return field;
			}
		};
	}
	
	public static Control<Boolean> asControl(final AbstractButton field) {
		// Listeners are notified on button actions only
		class ToggleButtonControl implements Control<Boolean>, ActionListener {
			/**
			 * Listeners are kept here because the button itself reports no ChangeEvents in this
			 * wrapper.
			 */
			private LinkedList<ChangeListener> listeners = new LinkedList<ChangeListener>();
			
			public ToggleButtonControl() {
				// The wrapper registers itself on the button at construction, so it receives every
				// action event for as long as the button holds it.
				field.addActionListener(this);
			}
			
			public Boolean getValue() {
				return Boolean.valueOf(field.isSelected());
			}
	
			public void setValue( Boolean value ) {
				// The value must not be null because it is unboxed; setSelected does not fire an
				// action event, so listeners are not notified by this call.
				field.setSelected(value.booleanValue());
			}
			
			public void addChangeListener( ChangeListener listener ) {
				listeners.add(listener);
			}
			
			public void removeChangeListener( ChangeListener listener ) {
				listeners.remove(listener);
			}
			
			public boolean isEditable() {
				// Buttons have no editable flag, so the enabled state is used for it.
				return field.isEnabled();
			}
			
			public void setEditable( boolean editable ) {
				field.setEnabled(editable);
			}
			
			public Component getPane() {
				return field;
			}
			
			public void actionPerformed( ActionEvent e ) {
				// The event source is the button from the action event, and every listener gets
				// the same ChangeEvent instance.
				final ChangeEvent evt = new ChangeEvent(e.getSource());
				
				for (ChangeListener listener : listeners)
					listener.stateChanged(evt);
			}
		}
		
		return new ToggleButtonControl();
	}
	
	public static Control<Color> asControl(final ColorField field) {
		return new Control<Color>() {
			public Color getValue() {
				return field.getValue();
			}
	
			public void setValue( Color value ) {
				field.setValue(value);
			}
			
			public void addChangeListener( ChangeListener listener ) {
				field.addChangeListener(listener);
			}
			
			public void removeChangeListener( ChangeListener listener ) {
				field.removeChangeListener(listener);
			}
			
			public boolean isEditable() {
				return field.isEditable();
			}
			
			public void setEditable( boolean editable ) {
				field.setEditable(editable);
			}
			
			public Component getPane() {
				return field;
			}
		};
	}
	
	public static Control<Object> asControl(final JComboBox field) {
		return asControl(field, null);
	}
	
	/**
	 * When values is given, values[i] stands for the i-th combo item; otherwise the items
	 * themselves are the values.
	 */
	public static Control<Object> asControl(final JComboBox field, final Object[] values) {
		return new Control<Object>() {
			public Object getValue() {
				if (values == null)
					return field.getSelectedItem();
				else
					return values[field.getSelectedIndex()];
			}
	
			public void setValue( Object value ) {
				if (values == null)
					field.setSelectedItem(value);
				else {
					// Unknown values fall back to the first item, e.g. with values {A, B, C},
					// setValue(B) selects index 1 and setValue(X) selects index 0.
					final int index = CollectionUtils.indexOf(values, value);
					
					if (index == -1)
						field.setSelectedIndex(0);
					else
						field.setSelectedIndex(index);
				}
			}
			
			public void addChangeListener( ChangeListener listener ) {
				// A new forwarder is created for each call; JComboBox fires action events when the
				// selection changes, including changes made through setValue.
				field.addActionListener(new EventFrowarder(listener, field));
			}
			
			public void removeChangeListener( ChangeListener listener ) {
				// The forwarder is not stored, so it is found again among the combo's action
				// listeners by the listener it wraps.
				final EventFrowarder frowarder = findEventFrowarderMasqueradingAs(field.getListeners(ActionListener.class), listener);
				
				if (frowarder != null)
					field.removeActionListener(frowarder);
			}
			
			public boolean isEditable() {
				return field.isEditable();
			}
			
			public void setEditable( boolean editable ) {
				field.setEditable(editable);
			}
			
			public Component getPane() {
				return field;
			}
		};
	}
	
	public static Control asControl(final JRadioGroup field) {
		return asControl(field, null);
	}
	
	/**
	 * Same index mapping as the combo box version, but the radio group takes change listeners
	 * directly, so no forwarder is needed.
	 */
	public static Control<Object> asControl(final JRadioGroup field, final Object[] values) {
		return new Control<Object>() {
			public Object getValue() {
				if (values == null)
					return field.getSelectedItem();
				else
					return values[field.getSelectedIndex()];
			}
	
			public void setValue( Object value ) {
				if (values == null)
					field.setSelectedItem( value);
				else {
					// A value missing from values selects the first option, as in the combo box
					// version.
					final int index = CollectionUtils.indexOf(values, value);
					
					if (index == -1)
						field.setSelectedIndex(0);
					else
						field.setSelectedIndex(index);
				}
			}
			
			public void addChangeListener( ChangeListener listener ) {
				field.addChangeListener(listener);
			}
			
			public void removeChangeListener( ChangeListener listener ) {
				field.removeChangeListener(listener);
			}
			
			public boolean isEditable() {
				return field.isEnabled();
			}
			
			public void setEditable( boolean editable ) {
				field.setEnabled(editable);
			}
			
			public Component getPane() {
				return field;
			}
		};
	}
}
