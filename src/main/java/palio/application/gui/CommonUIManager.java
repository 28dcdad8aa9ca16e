/*
 * Sets up application-wide Swing and torn GUI defaults and provides shared button styles. initGUI
 * runs the setup steps in a fixed order: form defaults, message dialog redirection, the tool-bar
 * and button-bar styles, tree icons, the frame icon and exception hooks. Most steps write global
 * state (UIManager entries, StandardForm defaults, GUICreator styles), so they affect components
 * created afterwards. The tool-bar style is one shared instance that listens to every button it
 * styles and re-picks that button's border when its state changes. installLookAndFeelHandler ties
 * a UIManager listener's lifetime to a Disposables collection.
 */
package palio.application.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.IconUIResource;

import palio.application.log.CommonsLogger;
import palio.application.util.DataFormats;
import palio.application.util.GUICreator;
import palio.application.util.Messages;

import torn.gui.ComponentStyle;
import torn.gui.customize.MessageDialogStyle;
import torn.gui.event.ExceptionHook;
import torn.gui.event.HookedEventManager;
import torn.gui.form.ControlStyle;
import torn.gui.form.StandardForm;
import torn.gui.frame.TornFrame;
import torn.util.Disposable;
import torn.util.Disposables;
import torn.util.ResourceManager;

public class CommonUIManager {
	
	public static void initGUI() {
		initFormsLookAndFeel();
		installMessageDialogStyle();
		installToolBarButtonStyle();
		installButtonBarButtonStyle();
		setupTreeIcons();
		setupProgramIcon();
		installErrorHook();
	}

	/**
	 * The same hook instance is registered for both unhandled exceptions and errors, so both kinds
	 * of failure are reported through CommonsLogger.feedbackNotify under the "error-message" key.
	 */
	private static void installErrorHook() {
		HookedEventManager.install();
		ExceptionHook hook = new ExceptionHook() {
			public void unhandledException(Throwable e) {
				CommonsLogger.feedbackNotify("error-message", e);
			}
		};
		HookedEventManager.setUnhandledExceptionHook(hook);
		HookedEventManager.setErrorHook(hook);
	}
	
	
	/**
	 * One instance serves every tool-bar button; it keeps no per-button state apart from the
	 * lazily created font, which all styled buttons share.
	 */
	private final static ComponentStyle toolBarButtonStyle = new ToolBarButtonStyle();
	public static ComponentStyle getToolBarButtonStyle() {
		return toolBarButtonStyle;
	}
	
	private static void installToolBarButtonStyle() {
		GUICreator.setToolBarButtonStyle(toolBarButtonStyle);
	}
	
	/**
	 * Creates the font used on tool-bar buttons.
	 * 
	 * @return the tool-bar button font
	 * 
	 */
	private static Font createToolBarTextFont() {
		final Font font = UIManager.getFont("Label.font");

		// Keeps the label font family but forces plain style at 90% of its size, e.g. a 12pt label
		// font gives 10.8pt.
		return font.deriveFont(Font.PLAIN, font.getSize2D() * 0.9F);
	}

	private static void installButtonBarButtonStyle() {
		GUICreator.setButtonBarButtonStyle(new ButtonBarButtonStyle());
	}

	private static void initFormsLookAndFeel() {
		StandardForm.setDefaultProperty(StandardForm.SELECT_ALL_WHEN_FOCUSED, Boolean.TRUE);
		StandardForm.setDefaultProperty(StandardForm.RIGHT_ALIGNED_NUMERIC_CONTROLS, Boolean.TRUE);
		
		// Reads the default text field border when the forms defaults are set up, so it reflects
		// the look and feel active at that moment.
		final AbstractBorder uneditableTextFieldBorder = new AbstractBorder() {
			final Border	defaultBorder = UIManager.getBorder("TextField.border");
			final Color		color = new Color(110,110,110);
			
			// Borrows the insets of the normal text field border so uneditable fields keep the
			// same size and text position as editable ones.
			public Insets getBorderInsets(Component c) {
				return defaultBorder.getBorderInsets(c);
			}
			
			public void paintBorder( Component component, Graphics g, int x, int y, int width, int height ) {
				g.setColor(color);
				// Draws only one grey line two pixels above the bottom edge, e.g. y=0 and
				// height=20 gives a line at y=18 across the full width.
				g.drawLine(x, y + height - 2, x + width, y + height - 2);
			}
		};
		
		StandardForm.setDefaultProperty(StandardForm.TEXT_FIELD_CONTROL_STYLE, new ControlStyle() {
			public void setupComponent( Component component, int style ) {
				final JTextField field = (JTextField)component;
				
				// 0x20 marks an uneditable control
				if (((style & 0x20) != 0))
					field.setBorder(uneditableTextFieldBorder);
			}
		});
		
		// Measures the current time formatted with the long timestamp format in the label font,
		// then adds 30% headroom; the exact width depends on the current date and the font.
		final int width = (int)(new JLabel().getFontMetrics(UIManager.getFont("Label.font")).stringWidth(DataFormats.longTimestampFormat.format(new Date())) * 1.3F);
		
		// Rounds the width down to a multiple of ten, e.g. 137 becomes 130.
		StandardForm.setDefaultProperty(StandardForm.SIMPLE_DATE_CONTROL_PREFERRED_WIDTH, width - (width % 10));
	}

	private static void setupProgramIcon() {
		TornFrame.setDefaultImageIcon(ResourceManager.getIcon("icon/designer.png").getImage());
	}
	
	private static void setupTreeIcons() {
		final ImageIcon res = ResourceManager.getIcon("widgets/tree-collapsed.gif");
		final ImageIcon col = ResourceManager.getIcon("widgets/tree-expanded.gif");
	
		// Wrapping in IconUIResource marks these icons as look-and-feel defaults rather than
		// values set on one component.
		UIManager.put("Tree.collapsedIcon", new IconUIResource(res));
		UIManager.put("Tree.expandedIcon", new IconUIResource(col));
	}
	
	/**
	 * Installs MessageDialogStyle implementation, which redirects standard messages to the
	 * common Messages class.
	 * 
	 */
	private static void installMessageDialogStyle() {
		MessageDialogStyle.setGlobalInstance(new MessageDialogStyle() {
			/**
			 * Shows an error message.
			 * 
			 * @param message the message to display
			 * 
			 */
			public void showErrorMessage(Component owner, String message) {
				Messages.showErrorMessage(message);
			}
	
			/**
			 * Displays an information message to the user.
			 * 
			 * @param message the message to display
			 * 
			 */
			public void showInfoMessage(Component owner, String message) {
				Messages.showInfoMessage(owner, message);
			}
	
			/**
			 * Shows a warning message.
			 * 
			 * @param message the message to display
			 * 
			 */
			public void showWarningMessage(Component owner, String message) {
				Messages.showWarningMessage(owner, message);
			}
	
			public int showConfirmDialog( Component parent, String message, String title, int yesNoCancelOption ) {
				return Messages.showOptionDialog(parent, message, title, yesNoCancelOption);
			}
	
			public Object showInputDialog(Component parent, String message, String title, Object[] selectionValues, Object initialSelectionValue) {
				return Messages.showInputDialog(parent, message, title, selectionValues, initialSelectionValue);
			}
		});
	}
	
	public static void installLookAndFeelHandler(final Component component, Disposables disposables) {
		final PropertyChangeListener updater = new PropertyChangeListener() {
			public void propertyChange( PropertyChangeEvent evt ) {
				// Only windows and components without a parent are refreshed;
				// updateComponentTreeUI walks the whole subtree, so child components are covered
				// by their top-level ancestor.
				if ("lookAndFeel".equals(evt.getPropertyName()) && (component instanceof Window || component.getParent() == null))
					SwingUtilities.updateComponentTreeUI(component);				
			}
		};
		
		UIManager.addPropertyChangeListener(updater);
		
		// With null disposables the listener stays registered with UIManager, because nothing here
		// removes it.
		if (disposables != null) {
			disposables.add(new Disposable() {
				public void dispose() {
					UIManager.removePropertyChangeListener(updater);
				}
			});
		}
	}
	
	public static JToggleButton createToggleToolBarButton( Action action ) {
		final JToggleButton button = new JToggleButton(action);
		
		// The shared style registers its listeners on the button, so the border follows selection,
		// rollover and enabling from then on.
		toolBarButtonStyle.setupComponent(button);
		
		return button;
	}
	
	/**
	 * Acts as the style and as the listener for every button it styles: each event recomputes the
	 * border from the event source's current state.
	 */
	private final static class ToolBarButtonStyle implements PropertyChangeListener, ComponentStyle, ItemListener, ChangeListener {
		
		/**
		 * Buttons with text use different padding from icon-only buttons; the mouse-over variants
		 * add a black line around the padding.
		 */
		final Border noMouseWithText = SharedBorders.empty3Pixels;
		final Border noMouseWithoutText = SharedBorders.empty4Pixels;
		
		final Border mouseOverWithText = BorderFactory.createCompoundBorder(SharedBorders.blackLine, SharedBorders.empty2Pixels);
		final Border mouseOverWithoutText = BorderFactory.createCompoundBorder(SharedBorders.blackLine, SharedBorders.empty3Pixels);
		
		Font font = null;
		
		
		public void setupComponent( Component component ) {
			final AbstractButton button = (AbstractButton)component;
			
			button.setFocusPainted(false);
			button.addItemListener(this);
			button.addPropertyChangeListener("enabled", this);
			button.addChangeListener(this);
			
			// Only buttons with text get the smaller font, and their text goes after the icon on
			// the same line.
			if (button.getText() != null) {
				if (font == null)
					font = createToolBarTextFont();
				
				button.setFont(font);
				button.setVerticalTextPosition(SwingConstants.CENTER);
				button.setHorizontalTextPosition(SwingConstants.TRAILING);
			}
			
			button.setOpaque(false);
			
			setBorder(button);
		}

		private void setBorder( AbstractButton button ) {
			// A selected button counts as hovered, so a pressed toggle button keeps its outlined
			// border after the mouse leaves.
			boolean mouseOver = (button.isSelected() || button.getModel().isRollover());
			
			final String text = button.getText();
			final Border border;
			
			// Empty text is treated like no text, so an icon-only button created with "" still
			// gets the icon-only padding.
			if (text == null || text.length() == 0)
				border = (mouseOver ? mouseOverWithoutText : noMouseWithoutText);
			else
				border = (mouseOver ? mouseOverWithText : noMouseWithText);

			// Skips setBorder when nothing changed, which avoids a border property change and a
			// relayout on every rollover event; the style listens to "enabled" only, so its own
			// border changes do not call it again.
			if (button.getBorder() != border)
				button.setBorder(border);
		}
		
		public void propertyChange( PropertyChangeEvent evt ) {
			setBorder((AbstractButton)evt.getSource());
		}
	
		public void itemStateChanged( ItemEvent e ) {
			setBorder((AbstractButton)e.getSource());
		}
	
		public void stateChanged( ChangeEvent e ) {
			setBorder((AbstractButton)e.getSource());
		}
	}
	
	
	/**
	 * Unlike the tool-bar style, this one registers no listeners and has its own lazily created
	 * font, and it puts the text below the icon.
	 */
	private final static class ButtonBarButtonStyle implements ComponentStyle {
		
		Font font = null;
		
		public void setupComponent( Component component ) {
			final AbstractButton button = (AbstractButton)component;
			
			button.setFocusPainted(false);
			
			if (button.getText() != null) {
				if (font == null)
					font = createToolBarTextFont();
				
				button.setFont(font);
				button.setVerticalTextPosition(SwingConstants.BOTTOM);
				button.setHorizontalTextPosition(SwingConstants.CENTER);
			}
		}
	}
}
