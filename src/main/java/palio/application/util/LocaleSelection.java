/*
 * Chooses the application's locale. At startup it reads a locale name from the global
 * configuration and makes it the JVM default. It also supplies a preferences page with a combo box
 * of Polish and English, bound to the same configuration key and storing locales as names like
 * "en" or "en_US". Choosing a different entry sets the default locale at once and shows a notice
 * that a restart is needed.
 */
package palio.application.util;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import palio.application.Home;
import palio.application.config.CommonPreferences;
import palio.application.gui.Controls;
import palio.application.gui.SpringUtilities;

import torn.gui.DataModels;
import torn.omea.utils.JavaUtils;
import torn.util.FormatHandler;
import torn.util.ResourceManager;

public class LocaleSelection
{
  /**
   * The configuration key read by selectLocaleAtStartup and bound by the editor's combo box.
   */
  private static final String SELECTED_LOCALE = "application.locale.value";

  private static ListCellRenderer createRenderer()
  {
    return
        new DefaultListCellRenderer()
        {
          public Component getListCellRendererComponent(
              JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
          {
            // Null entries get default rendering; otherwise each locale is shown by its name in
            // its own language, with an icon from "languages/<language>.gif".
            if (value == null)
              return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            Locale locale = (Locale) value;
            JLabel renderer = (JLabel)
              super.getListCellRendererComponent(list, locale.getDisplayName(locale), index, isSelected, cellHasFocus);
            renderer.setIcon(ResourceManager.getIcon("languages/" + locale.getLanguage() + ".gif"));
            return renderer;
          }
        };
  }

  private static ComboBoxModel createModel()
  {
    return
        DataModels.createComboBoxModel(
            new Object[]
                {
                    new Locale("pl"),
                    new Locale("en")
                }
        );
  }

  /** Sets the default locale from the global configuration. */
  public static void selectLocaleAtStartup()
  {
    String localeStr = Home.getGlobalConfiguration().getString(SELECTED_LOCALE, null);
    // A missing or empty setting leaves the current default locale unchanged.
    Locale.setDefault(JavaUtils.isEmpty(localeStr) ? Locale.getDefault() : getLocaleByName(localeStr));
  }

  /** Creates the configuration editor for the locale setting. */
  public static CommonPreferences.AbstractConfigurationEditor createConfigurationEditor()
  {
    return
        new CommonPreferences.AbstractConfigurationEditor()
        {
          public String getName()
          {
            return CommonsLanguage.getText("locale.language");
          }

          protected Component createPane()
          {
            final JComboBox selectLanguage = new JComboBox(createModel());
            selectLanguage.setRenderer(createRenderer());
            // The handler converts between Locale values and their stored names using
            // getNameForLocale and getLocaleByName.
            Home.getGlobalConfiguration().connect(Controls.asControl(selectLanguage), SELECTED_LOCALE, new FormatHandler()
            {
              public String format(Object val)
              {
                return getNameForLocale((Locale)val);
              }

              public Object parse(String str)
              {
                return getLocaleByName(str);
              }
            }, Locale.getDefault());

            selectLanguage.addActionListener(
                new ActionListener()
                {
                  public void actionPerformed(ActionEvent event)
                  {
                    Locale locale = (Locale)selectLanguage.getSelectedItem();
                    // An empty selection, or picking the locale that is already the default, is
                    // ignored, so the notice appears only on a real change.
                    if (locale == null)
                      return;
                    if (locale.equals(Locale.getDefault()))
                      return;
                    Locale.setDefault(locale);
                    Messages.showInfoMessage(selectLanguage,
                        ResourceBundle.getBundle("palio/application/text/commons").getString("locale.must-restart"));
                  }
                });

            return
                SpringUtilities.makeCompactGrid(1, 2, 8, 8, false, false,
                    new JLabel(CommonsLanguage.getText("locale.select-language") + ':'),
                    selectLanguage
                );
          }
        };
  }

  private static Locale getLocaleByName(String name)
  {
    int dotIndex;
    // Splits the name at underscores: "pl" gives only a language, "en_US" a language and country,
    // and "en_US_POSIX" all three, with all text after the second underscore taken as the variant.
    if ((dotIndex = name.indexOf('_')) == -1)
      return new Locale(name);
    String language = name.substring(0, dotIndex);
    int schoolIndex;
    if ((schoolIndex = name.indexOf('_', dotIndex + 1)) == -1)
      return new Locale(language, name.substring(dotIndex + 1));
    String country = name.substring(dotIndex + 1, schoolIndex);
    return new Locale(language, country, name.substring(schoolIndex + 1));
  }

  private static String getNameForLocale(Locale locale)
  {
    String language = locale.getLanguage();
    String country  = locale.getCountry();
    // The inverse of getLocaleByName: a locale without a country yields just the language and
    // drops any variant; otherwise the result is "language_country", plus "_variant" when one is
    // present.
    if (JavaUtils.isEmpty(country))
      return language;
    StringBuffer buffer = new StringBuffer(11);
    buffer.append(language).append('_').append(country);
    String variant = locale.getVariant();
    if (!JavaUtils.isEmpty(variant))
      buffer.append('_').append(variant);
    return buffer.toString();
  }
}
