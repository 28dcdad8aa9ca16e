/*
 * Builds the shared look of the search pane: a static initializer registers an image pool, copies
 * every label text from the search resource bundle into one Preferences object, then adds icons
 * and a button style. The package-level factories read texts, icons and styles from that object by
 * key and turn a '&' marker in the text into a mnemonic. The dialog style falls back to the global
 * instance until one is set.
 */
package torn.editor.search;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

import torn.dynamic.Dynamic;
import torn.gui.ComponentStyle;
import torn.gui.customize.MessageDialogStyle;
import torn.gui.customize.UIPreferences;
import torn.util.ResourceManager;
import torn.util.SimpleImageResourcePool;

//-----------------------------------------------------------------------------
public class UI {
	/**
	 * Filled once by the static initializer; every factory method reads it, so keys must exist in
	 * the bundle or be set there.
	 */
	private static final Preferences preferences;
// static methods ------------------------------------------------------------

    static {
		//images
        ResourceManager.addResourcePool(new SimpleImageResourcePool(UI.class.getClassLoader(), "torn/editor/images"));

		preferences = new Preferences();
	    ResourceBundle bundle = ResourceBundle.getBundle("torn/editor/search/search"); //setup labels
		preferences.loadFromResourceBundle(bundle);

		//setup icons
		preferences.setIcon("icon.find", ResourceManager.getIcon("editor/find.png"));
		// These lookups run after the image pool above is registered.
		preferences.setIcon("icon.replace", ResourceManager.getIcon("editor/replace.png"));
		preferences.setIcon("icon.replaceAll", ResourceManager.getIcon("editor/replace-all.png"));
		preferences.setIcon("icon.goToLine", ResourceManager.getIcon("editor/go-to-line.png"));

		//setup styles
		preferences.setComponentStyle("style.button", new ComponentStyle() {
			// One Insets instance is shared by every button set up through this style.
			final Insets margin = new Insets(4, 10, 4, 10);
			public void setupComponent(Component c) {
				JButton button = (JButton) c;
				// Text is centered under the icon, not beside it.
				button.setHorizontalTextPosition(JButton.CENTER);
				button.setVerticalTextPosition(JButton.BOTTOM);
				// Only mouse clicks stop taking focus; keyboard traversal can still reach the
				// button.
				button.setRequestFocusEnabled(false); //buttons shouldn't receive focus
				button.setMargin(margin);
			}
		});
	}

	//-------------------------------------------------------------------------
	public static UIPreferences getPreferences() { return preferences; }

	//-------------------------------------------------------------------------
	public static MessageDialogStyle getMessageDialogStyle() { return (messageDialogStyle != null)? messageDialogStyle : MessageDialogStyle.getGlobalInstance(); }

	//-------------------------------------------------------------------------
	public static void setMessageDialogStyle(MessageDialogStyle messageDialogStyle) { UI.messageDialogStyle = messageDialogStyle; }

	//-------------------------------------------------------------------------
	private static void setDisplayedMnemonicIndex(Component c, int index) {
		//setDisplayedMnemonicIndex(int) is only available with Merlin functionality
		if(PackageUtils.isMerlinFunctionality()) Dynamic.invoke(c, "setDisplayedMnemonicIndex", new Object[] { new Integer(index) });
	}

	//-------------------------------------------------------------------------
	static JCheckBox createCheckBox(String key) {
		JCheckBox checkbox = new JCheckBox();
		String text = preferences.getText(key);
		// Only the first '&' counts, and it must not be the last character: "Case &sensitive"
		// gives index 5, text "Case sensitive", mnemonic 's'; "Find&" is shown unchanged, '&'
		// included.
		int mnemonic = text.indexOf('&');
		if(mnemonic >= 0 && mnemonic < (text.length() - 1)) {
			text = text.substring(0, mnemonic) + text.substring(mnemonic + 1); //remove '&'
			checkbox.setText(text);
			checkbox.setMnemonic(text.charAt(mnemonic));
			// The explicit index underlines the marked letter even when it appears earlier:
			// "Replace &all" gives index 8, so the 'a' of "all" is underlined, not the one at
			// index 4.
			setDisplayedMnemonicIndex(checkbox, mnemonic);
		} else {
			checkbox.setText(text);
		}
		return checkbox;
	}

	//-------------------------------------------------------------------------
	static JLabel createLabelFor(Component c, String key) {
		JLabel label = new JLabel();
		// Linking the label lets its mnemonic move focus to the given component.
		label.setLabelFor(c);

		String text = preferences.getText(key);
		int mnemonic = text.indexOf('&');
		if(mnemonic >= 0 && mnemonic < (text.length() - 1)) {
			text = text.substring(0, mnemonic) + text.substring(mnemonic + 1); //remove '&'
			label.setText(text);
			label.setDisplayedMnemonic(text.charAt(mnemonic));
			setDisplayedMnemonicIndex(label, mnemonic);
		} else {
			label.setText(text);
		}
		return label;
	}

	//-------------------------------------------------------------------------
	static JButton createButton(String textKey, String iconKey) { return createButton(textKey, iconKey, null); }

	//-------------------------------------------------------------------------
	static JButton createButton(String textKey, String iconKey, String styleKey) {
		JButton button = new RigidButton();
		String text = preferences.getText(textKey);
		Icon icon;
		ComponentStyle style;

		int mnemonic = text.indexOf('&');
		if(mnemonic >= 0 && mnemonic < (text.length() - 1)) {
			text = text.substring(0, mnemonic) + text.substring(mnemonic + 1); //remove '&'
			button.setText(text);
			button.setMnemonic(text.charAt(mnemonic));
			// Text and mnemonic are set before the style runs, so a style may still change text
			// position or margin.
			setDisplayedMnemonicIndex(button, mnemonic);
		} else {
			button.setText(text);
		}

		// A missing key or icon leaves the button text-only, with no error.
		if(iconKey != null && (icon = preferences.getIcon(iconKey)) != null) button.setIcon(icon);
		if(styleKey != null && (style = preferences.getComponentStyle(styleKey)) != null) style.setupComponent(button);
		return button;
	}

// inner classes -------------------------------------------------------------

    //-------------------------------------------------------------------------
	static final class RigidButton extends JButton {
		public Dimension getPreferredSize() {
			//preferred width is at least 80
			Dimension size = super.getPreferredSize();
			// A width of 52 becomes 80; a width of 120 is kept, and the height is unchanged.
			return new Dimension(Math.max(size.width, 80), size.height);
		}
		/**
		 * Minimum and maximum equal the preferred size, so layouts that honor them neither stretch
		 * nor shrink the button.
		 */
		public Dimension getMinimumSize() { return getPreferredSize(); }
		public Dimension getMaximumSize() { return getPreferredSize(); }
	}

	//-------------------------------------------------------------------------
	static final class Preferences extends UIPreferences {
		public void loadFromResourceBundle(ResourceBundle bundle) {
			// getKeys also lists keys from parent bundles, and getString returns the most specific
			// value for each key.
			for(Enumeration i = bundle.getKeys(); i.hasMoreElements();) {
				String key = (String) i.nextElement();
				resources.put(key, bundle.getString(key));
			}
		}
	}

// private fields ------------------------------------------------------------
	private static MessageDialogStyle messageDialogStyle = null;

} //class UI
