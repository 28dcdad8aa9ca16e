package solvitix.prefs.shortcut;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;

import solvitix.util.Language;

import org.dom4j.Element;

import palio.application.Home;
import palio.application.config.CommonPreferences;
import palio.application.config.Configuration;
import palio.application.config.ConfigurationListener;
import palio.application.config.gui.XMLComboBox;
import palio.application.config.gui.XMLControl;
import palio.application.config.gui.XMLControls;
import palio.application.config.gui.XMLList;
import palio.application.gui.Control;
import palio.application.gui.Controls;
import palio.application.gui.SharedBorders;
import palio.application.gui.Swing;

import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.models.presentation.ObjectPresentation;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.swing.SwingModels;
import torn.omea.utils.JavaUtils;

/**
 * This class should managed shorcut preferences.
 * When changes that are have influence on keyShortcut action have been made it
 * should fire shortcutsChanged event. Static shortcut's themes cannot be modified.
 * User customized shortcut's theme is a direct child of one static theme.
 * he can change just values registered for shortcut's with same key as one in his parent theme.
 * So if parent theme have not registered shortcut's key, then user can not create it.
 */
public class ShortcutPreferencesManager {
    /**
     * Listeners are called in the order they were added; a listener added or removed while
     * fireShortcutsChanged is iterating fails that iteration, because the list is not copied
     * first.
     */
    private final List<ShortcutPreferenceChangeListener> shortcutPreferenceChangeListeners = new ArrayList<ShortcutPreferenceChangeListener>();
    // xml root where user's shortcuts preferences are saved
    static final String ROOT = "shortcuts";

    /**
     * currentTheme is static and is set for the first time by the constructor, so this method
     * depends on getInstance having run before it.
     */
    public synchronized KeyStroke getKeyStroke(String key) {
        return currentTheme.getKeyStroke(key);
    }

    public void addShortcutPreferenceChangeListener(ShortcutPreferenceChangeListener shortcutPreferenceChangeListener) {
        shortcutPreferenceChangeListeners.add(shortcutPreferenceChangeListener);
    }

    public void removeShortcutPreferenceChangeListener(ShortcutPreferenceChangeListener shortcutPreferenceChangeListener) {
        shortcutPreferenceChangeListeners.remove(shortcutPreferenceChangeListener);
    }

    private void fireShortcutsChanged() {
        for (ShortcutPreferenceChangeListener shortcutPreferenceChangeListener : shortcutPreferenceChangeListeners) {
            shortcutPreferenceChangeListener.shortcutsChanged();
        }
    }

    public CommonPreferences.AbstractConfigurationEditor createConfigurationEditor() {
        return new CommonPreferences.AbstractConfigurationEditor() {
            private ShortcutThemeEditor themeEditor;

            public String getName() {
                return Language.getText("shortcuts.name");
            }

            protected Component createPane() {
                // get xml root
                Configuration.Element root = Home.getGlobalConfiguration().getAnyElement(ROOT);
                // get renderer for showing names
                final ListCellRenderer renderer = getContentRenderer();
                // component for list selection
                final XMLList list = getXMLList(root, renderer);
                Selector<Configuration.Element> selector = new ShortcutSelector(root, list).getSelector();

                Control comboControl = getComboControl(root, renderer);

                // Add listener, that check installation of user's themes
                // and refresh shortcuts with new values. Also redraws graph of themes
                root.addConfigurationListener(new ConfigurationListener() {
                    @Override
                    public void contentChanged(Configuration.Element source) {
                        // A change to a theme's parent rebuilds the editor's view of that theme
                        // and then reloads its key strokes, but the reload only happens when that
                        // theme is the current one.
                        if ("parent".equals(source.getName())) {
                            themeEditor.refreshTheme((Configuration.Element) source.getParent());
                            if (((Configuration.Element) source.getParent()).element("name").getText().equals(currentThemeName)) {
                                changeCurrentTheme(currentThemeName);
                            }
                        } else {
                            // A change to the selected text switches the active theme only when
                            // the name really differs; this stops an extra shortcutsChanged event
                            // when the same name is written again.
                            if ("selected".equals(source.getName())) {
                                String newSelectedText = source.getText();
                                if (!newSelectedText.equals(currentThemeName)) {
                                    changeCurrentTheme(newSelectedText);
                                }
                            } else {
                                // Any other edit is a key value inside a theme, so the owning
                                // theme element is reloaded instead of the edited node itself.
                                ShortcutPreferencesManager.this.refresh((Configuration.Element) source.getParent());
                            }
                        }
                    }

                    @Override
                    public void childAdded(Configuration.Element parent, Configuration.Element child) {
                    }

                    // When the removed theme is the selected one, the selection falls back to
                    // solviTix, which in turn fires a selected change and switches the active
                    // theme.
                    @Override
                    public void childRemoved(Configuration.Element parent, Configuration.Element child) {
                        Configuration.Element selected = Home.getGlobalConfiguration().getAnyElement(ROOT + ".selected");
                        // A removed child without a name element throws here; every theme added by
                        // this class gets a name.
                        if (child.element("name").getText().equals(selected.getText())) {
                            selected.setText("solviTix");
                        }
                    }
                });

                // themeEditor is assigned only after the listener is registered; an edit to a
                // parent before this line would hit a null editor.
                themeEditor = new ShortcutThemeEditor(selector, root, renderer);

                return Swing.border(Swing.borderVertical(8,
                        Swing.borderHorizontal(8, new JLabel(Language.getText("shortcuts.selected") + ':'), comboControl.getPane(), null),
                        Swing.splitHorizontal(selector.getPane(), themeEditor.getComponent()), null), SharedBorders.empty8Pixels);
            }

            /**
             * Return list cell render for theme elements
             *
             * @return list cell render
             */
            private ListCellRenderer getContentRenderer() {
                ObjectPresentation<Configuration.Element> content = new AbstractPresentation<Configuration.Element>() {
                    @Override
                    public String getTitle(final Configuration.Element object) throws ResultUnavailableException {
                        Element name = object != null ? object.element("name") : null;
                        String themeName = null;
                        if (name != null) {
                            themeName = name.getText();
                            // The four built-in theme names are shown in bold so they can be told
                            // apart from user themes.
                            if (themeName.equals("Eclipse") || themeName.equals("solviTix") ||
                                    themeName.equals("NetBeans") || themeName.equals("IDEA")) {
                                themeName = "<html><b>" + themeName + "</b></html>";
                            }
                        }
                        return themeName;
                    }
                };
                return SwingModels.createListRenderer(content);
            }

            /**
             * Create combo-box that shows selected shortcut theme
             *
             * @param root     Configuration.Element where selected theme is stored
             * @param renderer list cell renderer for proper view of theme names
             * @return combo-box
             */
            private Control getComboControl(Configuration.Element root, ListCellRenderer renderer) {
                XMLComboBox combo = getXMLCombo(root, renderer);
                Control comboControl = Controls.asControl(combo.getPane());
                // The combo is bound to the selected element, so choosing a theme writes its name
                // there and the root listener reacts to it.
                XMLControl comboXMLControl = XMLControls.asXML(comboControl, new ComboThemeFormatHandler(root), null);
                comboXMLControl.setElement(Home.getGlobalConfiguration().getAnyElement(ROOT + ".selected"));
                combo.getPane().setEditable(false);
                return comboControl;
            }

            private XMLComboBox getXMLCombo(Configuration.Element root, ListCellRenderer renderer) {
                XMLComboBox combo = new XMLComboBox(new JComboBox());
                combo.setContentRoot(root, "theme", new ShortcutThemeComparator());
                combo.getPane().setRenderer(renderer);
                return combo;
            }

            private XMLList getXMLList(Configuration.Element root, ListCellRenderer renderer) {
                XMLList list = new XMLList(new JList());
                list.setContentRoot(root, "theme", new ShortcutThemeComparator());
                list.getPane().setCellRenderer(renderer);
                return list;
            }


        };
    }


    // TODO this should not be static !
    // stores instance for next calls
    private static ShortcutPreferencesManager instance = null;
    // Current theme
    private static ShortcutTheme currentTheme;

    // Current theme name
    private static String currentThemeName;

    /**
     * Return only one instance.
     *
     * @return ShortcutPreferencesManager
     */
    public synchronized static ShortcutPreferencesManager getInstance() {
        if (instance == null) {
            instance = new ShortcutPreferencesManager();
        }
        return instance;
    }

    private ShortcutPreferencesManager() {
        installShortcutPreferences();
    }

    /**
     * Creates new theme according its name and changes it with previous one
     *
     * @param newSelectedText new shortkeys name
     */
    private void changeCurrentTheme(String newSelectedText) {
        // Built-in names are resolved directly; a null result means the name belongs to a user
        // theme and needs its parent.
        currentTheme = StaticShortcutThemeManager.getInstance().getStaticTheme(newSelectedText);
        if (currentTheme == null) {
            // if null than this must be custome user theme
            String parentName = null;
            Configuration.Element customizedTheme = null;
            // finds out parent of the customized shortcuts
            for (Object element : Home.getGlobalConfiguration().getAnyElement(ROOT).elements("theme")) {
                if (newSelectedText.equals(((Element) element).element("name").getText())) {
                    customizedTheme = (Configuration.Element) element;
                    parentName = customizedTheme.element("parent").getText();
                }
            }
            assert customizedTheme != null && parentName != null : "Should find parent. It could not be null";
            // A user theme starts from its parent's key strokes, and doRefresh then lays the
            // user's overrides on top.
            currentTheme = new UserShortcutTheme(StaticShortcutThemeManager.getInstance().getStaticTheme(parentName));
            this.doRefresh(customizedTheme);
        }
        // The name is recorded only after the theme object is ready, so refresh compares against
        // the theme that is really active.
        currentThemeName = newSelectedText;
        this.fireShortcutsChanged();
    }

    /**
     * Method refreshes content of shortcuts key values load from element.
     * Parent's key strokes are default values
     *
     * @param customizedTheme xml theme
     */
    private void doRefresh(Configuration.Element customizedTheme) {
        // iterates over parent shortcut, so we have actual set of shortcut
        // even if parent did not change
        for (String key : ((UserShortcutTheme) currentTheme).getParent().getShortcutSet()) {
            ((UserShortcutTheme) currentTheme).setKeyStroke(key, this.getKeyStroke(customizedTheme, key));
        }
    }

    /**
     * Reads value of the key from XML element.
     * If value is not correct it returns null.
     * If theme is null it also returns null value.
     *
     * @param theme XML element with user customized keys of shortcut
     * @param key   key of shortcut theme
     * @return key stroke or null
     */
    private KeyStroke getKeyStroke(Configuration.Element theme, String key) {
        if (theme == null) {
            return null;
        }
        Configuration.Element child = (Configuration.Element) theme.element(key);
        if (child == null) {
            return null;
        }
        String text = child.getText();
        // An empty or blank value means there is no override rather than a cleared shortcut.
        if (JavaUtils.isEmpty(text)) {
            return null;
        }
        return ShortcutTheme.parse(child.getText());
    }

    /**
     * This only acts when the edited theme is the active user theme; changes to other themes or to
     * built-in themes are ignored.
     */
    private synchronized void refresh(Configuration.Element element) {
        if (element.element("name").getText().equals(currentThemeName) &&
                currentTheme instanceof UserShortcutTheme) {
            doRefresh(element);
            // fire shortcutProperties change
            this.fireShortcutsChanged();
        }
    }

    /**
     * Finds out if some interesting values of installations are present.
     * If not it install shortcut preferences like Eclipse, NetBeans, IDEA and solviTix.
     */
    private void installShortcutPreferences() {
        List<String> haveToBeInstalledThemes = new ArrayList<String>();
        haveToBeInstalledThemes.add("Eclipse");
        haveToBeInstalledThemes.add("IDEA");
        haveToBeInstalledThemes.add("NetBeans");
        haveToBeInstalledThemes.add("solviTix");

        Configuration.Element root = Home.getGlobalConfiguration().getAnyElement(ROOT);
        // This removes each found name from the list and then breaks at once, which avoids a
        // ConcurrentModificationException on the inner list. For example, if Eclipse and IDEA are
        // already present, only NetBeans and solviTix are added.
        for (Object element : root.elements("theme")) {
            for (String string : haveToBeInstalledThemes) {
                if (string.equals(((Element) element).element("name").getText())) {
                    haveToBeInstalledThemes.remove(string);
                    break;
                }
            }
        }

        // rest of themes in the list has been not installed
        for (String string : haveToBeInstalledThemes) {
            // Built-in themes are stored with only a name and no parent element.
            Configuration.Element element = (Configuration.Element) root.addElement("theme");
            element.addElement("name").setText(string);
        }
        // This must run after the missing themes are added, so that the default solviTix entry
        // always exists to be selected.
        changeCurrentTheme(getSelectedThemeElement().element("name").getText());
    }

    /**
     * Finds out what is selected element. Also sets select element to solviTix
     * value of empty.
     *
     * @return selected theme element
     */
    private Configuration.Element getSelectedThemeElement() {
        Configuration.Element selected = Home.getGlobalConfiguration().getAnyElement(ROOT + ".selected");
        String name = selected.getText();
        if (JavaUtils.isEmpty(name)) {
            // default theme is solviTix
            name = "solviTix";
            selected.setText(name);
        }
        for (Object element : Home.getGlobalConfiguration().getAnyElement(ROOT).elements("theme")) {
            if (name.equals(((Element) element).element("name").getText())) {
                return (Configuration.Element) element;
            }
        }
        // A selected name that matches no theme element returns null, and the caller then fails
        // when it reads name from that result.
        assert false : "Should never reach this point";
        return null;
    }
}
