/*
 * Builds Swing buttons, button bars, tool bars, menus, popup menus, menu bars and button panels
 * from Action objects and from arrays that mix actions, ready components, the separator marker "-"
 * and nested arrays. Action-backed buttons and menu items copy the action's name, mnemonic,
 * tooltip, icons, accelerator and enabled state. They then follow later changes through a
 * PropertyChangeProxy that holds them only weakly, so the action does not keep them reachable.
 * Disabled icons are grayed on demand and cached per source icon. The two ComponentStyle fields
 * are read when buttons are built, so set them before building the bars that should use them.
 */
package palio.application.util;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import torn.gui.ButtonPane;
import torn.gui.ComponentStyle;
import torn.gui.GrayFilter;
import torn.util.TextUtils;

/**
 * Component building utilities.
 */
public class GUICreator
    implements SwingConstants
{

  /**
   * Passed to setRequestFocusEnabled on each button built here; while false, clicking such a
   * button with the mouse does not move keyboard focus to it.
   */
  private static boolean buttonsMayRequestFocus = false;

  /**
   * Style applied to action buttons in createButtonBar and createButtonPanel; it may be null, in
   * which case setButtonStyle leaves each button as built.
   */
  private static ComponentStyle buttonBarButtonStyle;
  /**
   * Style for createToolBar, createToolBarButton and createToggleButton; createToggleButton calls
   * setupComponent on it directly, so it must be non-null before that method is used.
   */
  public static ComponentStyle toolBarButtonStyle;

  public static void setToolBarButtonStyle(ComponentStyle toolBarButtonStyle)
  {
    GUICreator.toolBarButtonStyle = toolBarButtonStyle;
  }

  public static void setButtonBarButtonStyle(ComponentStyle buttonBarButtonStyle)
  {
    GUICreator.buttonBarButtonStyle = buttonBarButtonStyle;
  }

  /**
   Creates a button with the data from an <code>Action</code>.
   <p>If the <code>showText</code> argument is <code>true</code>, then text (if any) will be used
   to create a button label; otherwise the small icon (if any) will be used and the text will
   become the tool tip.</p>
   @param action  an <code>Action</code> to create the button from.
   @param showText  whether the button label or tool tip should be used
   @param margin  the margin to set to the button, or <code>null</code>
   */
  public static JButton createButton(Action action, boolean showText, Insets margin)
  {
    // ActionButton picks label or tooltip from showText and stays in sync with the action; no
    // ComponentStyle is applied here, unlike createToolBarButton.
    ActionButton button = new ActionButton(action, showText);
    button.setRequestFocusEnabled(buttonsMayRequestFocus);
    if (margin != null)
      button.setMargin(margin);
    return button;
  }

  /**
   Creates a button with the data from an <code>Action</code>.
   <p>If the <code>showText</code> argument is <code>true</code>, then text (if any) will be used
   to create a button label; otherwise the small icon (if any) will be used and the text will
   become the tool tip.</p>
   @param action  an <code>Action</code> to create the button from.
   @param showText  whether the button label or tool tip should be used
   */
  public static JButton createButton(Action action, boolean showText)
  {
    return createButton(action, showText, null);
  }

  public static JButton createButton(String text)
  {
    return createButton(text, null);
  }

  public static JButton createButton(String text, Icon icon)
  {
    // This button is not tied to any action, so its text and mnemonic are taken once and never
    // follow later changes.
    JButton button = new JButton();
    button.setRequestFocusEnabled(buttonsMayRequestFocus);
    if (text != null)
    {
      button.setText(removeAmpersand(text));
      // getMnemonic returns 0 when there is no usable '&', so the mnemonic is set only for a
      // nonzero result; for "&Save" it is 's'.
      char mnemonic = getMnemonic(text);
      if (mnemonic != 0)
        button.setMnemonic(mnemonic);
    }
    if (icon != null)
      button.setIcon(icon);
    return button;
  }

  public static JToggleButton createToggleButton(Action action)
  {
    // The JToggleButton(Action) constructor lets Swing configure the button from the action
    // itself; the style is then applied once, without being stored for later look-and-feel
    // changes.
    JToggleButton button = new JToggleButton(action);
    toolBarButtonStyle.setupComponent(button);
    return button;
  }

  public static JButton createButton(Action action)
  {
    return createButton(action, false, null);
  }

  /**
   * Shared by the bar, tool bar and panel builders; it sets no margin, since createButtonBar gives
   * the margin to the ButtonPane instead.
   */
  private static ActionButton createActionButton(Action action, boolean showText)
  {
    ActionButton button = new ActionButton(action, showText);
    button.setRequestFocusEnabled(buttonsMayRequestFocus);
    return button;
  }

  public static ButtonPane createButtonBar(
    int orientation,
    int align,
    boolean showText,
    Insets margin,
    Object[] data
  )
  {
    // Orientation must be HORIZONTAL or VERTICAL; CENTER is accepted for both, LEFT and RIGHT only
    // with HORIZONTAL, TOP and BOTTOM only with VERTICAL. For example VERTICAL with LEFT fails all
    // three tests and throws.
    if (orientation != HORIZONTAL && orientation != VERTICAL)
      throw new IllegalArgumentException("Illegal value for orientation");
    if (
      align != CENTER &&
      !(orientation == HORIZONTAL && (align == LEFT || align == RIGHT)) &&
      !(orientation == VERTICAL && (align == TOP || align == BOTTOM))
    )
      throw new IllegalArgumentException("Illegal value for align");

    ButtonPane bp = new ButtonPane(orientation, align);
    if (margin != null)
      bp.setButtonMargin(margin);

    // Each element is handled by type: an Action becomes a styled ActionButton, a JButton is added
    // unchanged, the string "-" adds a separator, and anything else, null included, throws
    // IllegalArgumentException.
    for (Object el : data)
    {
      if (el instanceof Action)
      {
        ActionButton button = createActionButton((Action)el, showText);
        bp.addButton(button);
        // setButtonStyle also records the style, so updateUI can apply it again after a
        // look-and-feel change.
        button.setButtonStyle(buttonBarButtonStyle);
      }
      else if (el instanceof JButton)
        bp.addButton((JButton)el);
      else if ("-".equals(el))
        bp.addSeparator();
      else
        throw new IllegalArgumentException("Bad data used to create button bar");
    }

    return bp;
  }

  public static ButtonPane createButtonBar(boolean showText, Object[] data)
  {
    // A horizontal, centered bar that keeps the pane's own default button margin.
    return createButtonBar(
      HORIZONTAL,
      CENTER,
      showText,
      null,
      data
    );
  }

  public static JToolBar createToolBar(boolean showText, Object[] data)
  {
    JToolBar bar = new JToolBar();

    // The element rules match createButtonBar, except that any Component, not only a JButton, is
    // added as it is; the Action test comes first.
    for (Object el : data)
    {
      if (el instanceof Action)
      {
        ActionButton button = createActionButton((Action)el, showText);
        bar.add(button);
        button.setButtonStyle(toolBarButtonStyle);
      }
      else if (el instanceof Component)
        bar.add((Component)el);
      else if ("-".equals(el))
        bar.addSeparator();
      else
        throw new IllegalArgumentException("Bad data used to create tool bar");
    }

    return bar;
  }

  public static JToolBar createToolBar(Object[] data)
  {
    return createToolBar(false, data);
  }

  public static JButton createToolBarButton(Action action)
  {
    return createToolBarButton(action, false, null);
  }

  public static JButton createToolBarButton(Action action, boolean showText, Insets margin)
  {
    // Like createButton(Action, boolean, Insets), but toolBarButtonStyle is also applied and
    // remembered; a null style is skipped.
    ActionButton button = new ActionButton(action, showText);
    button.setRequestFocusEnabled(buttonsMayRequestFocus);
    if (margin != null)
      button.setMargin(margin);
    button.setButtonStyle(toolBarButtonStyle);
    return button;
  }

  public static String removeAmpersand(String str)
  {
    // Used for the labels of the buttons and menu items built here and for most tooltips, so the
    // '&' mnemonic marker does not show up in visible text.
    return TextUtils.removeChars(str, '&');
  }

  /** Builds a menu from an array whose first element is the title. */
  @SuppressWarnings({"unchecked"})
  private static JMenu createMenu(Object[] data)
  {
    // Example data: {"&File", openAction, "-", new Object[] {"&Recent", ...}, exitAction} gives a
    // menu with mnemonic 'f' that holds two action items, a separator and a submenu built by
    // recursion. An empty array or a non-String first element throws before any item is added.
    JMenu menu = new JMenu();
    if (data.length < 1 || !(data[0] instanceof String))
      throw new IllegalArgumentException("Bad data used to create menu");

    String title = (String)data[0];
    char mnemonic = getMnemonic(title);

    menu.setText(removeAmpersand(title));
    if (mnemonic != 0)
      menu.setMnemonic(mnemonic);

    // Element 0 is the title, so items start at index 1; unlike the public overload, a null
    // element here is rejected with an exception.
    for (int i = 1; i < data.length; i++)
    {
      Object el = data[i];
      if (el instanceof Action)
        menu.add(new ActionMenuItem((Action)el));
      else if ("-".equals(el))
        menu.addSeparator();
      else if (el instanceof Object[])
        menu.add(createMenu((Object[])el));
      else if (el instanceof JMenu)
        menu.add((JMenuItem)el);
      else if (el instanceof JMenuItem)
        menu.add((JMenuItem)el);
      else
        throw new IllegalArgumentException("Bad data used to create menu");
    }

    return menu;
  }

  /**
   * The JMenu is first built with the raw title, then setText replaces it with the stripped text.
   * Null elements are skipped rather than rejected, so callers can pass null for entries they
   * leave out; each nested Object[] must start with its own title.
   */
  @SuppressWarnings({"unchecked"})
  public static JMenu createMenu(String title, Object[] data)
  {
    JMenu menu = new JMenu(title);
    char mnemonic = getMnemonic(title);

    menu.setText(removeAmpersand(title));
    if (mnemonic != 0)
      menu.setMnemonic(mnemonic);

    for (Object el : data)
    {
      if (el == null)
        continue;
      if (el instanceof Action)
        menu.add(new ActionMenuItem((Action)el));
      else if ("-".equals(el))
        menu.addSeparator();
      else if (el instanceof Object[])
        menu.add(createMenu((Object[])el));
      else if (el instanceof JMenu)
        menu.add((JMenuItem)el);
      else if (el instanceof JMenuItem)
        menu.add((JMenuItem)el);
      else
        throw new IllegalArgumentException("Bad data used to create menu");
    }

    return menu;
  }

  @SuppressWarnings({"unchecked"})
  public static JPopupMenu createPopupMenu(Object[] data)
  {
    JPopupMenu menu = new JPopupMenu();
    for (Object el : data)
    {
      if (el instanceof Action)
      {
        Action action = (Action)el;
        JMenuItem item = new ActionMenuItem(action);
        // The popup item also gets the action's SHORT_DESCRIPTION as its tooltip, used as given
        // without ampersand removal; a non-String value makes the cast throw ClassCastException.
        Object desc = action.getValue(Action.SHORT_DESCRIPTION);
        if (desc != null)
          item.setToolTipText((String)desc);
        menu.add(item);
      }
      else if ("-".equals(el))
        menu.addSeparator();
      else if (el instanceof Object[])
        menu.add(createMenu((Object[])el));
      else if (el instanceof JMenu)
        menu.add((JMenuItem)el);
      else if (el instanceof JMenuItem)
        menu.add((JMenuItem)el);
      else
        throw new IllegalArgumentException("Bad data used to create popup menu");
    }

    return menu;
  }

  @SuppressWarnings({"unchecked"})
  public static JMenuBar createMenuBar(Object[] data)
  {
    JMenuBar menuBar = new JMenuBar();
    // Object[] arrays become menus whose first element is the title, a JMenu is added as is, and
    // "-" adds horizontal glue that pushes each later menu to the right edge of the bar. Actions
    // and null are rejected.
    for (Object el : data)
    {
      if (el instanceof Object[])
        menuBar.add(createMenu((Object[])el));
      else if ("-".equals(el))
        menuBar.add(Box.createHorizontalGlue());
      else if (el instanceof JMenu)
        menuBar.add((JMenu)el);
      else
        throw new IllegalArgumentException("Bad data used to create menu bar");
    }
    return menuBar;
  }

  public static JMenuItem createMenuItem(Action action)
  {
    // The item keeps its text, mnemonic, accelerator, icons and enabled state in step with the
    // action.
    return new ActionMenuItem(action);
  }

  public static JPanel createButtonPanel(int orientation, int align, int gap)
  {
    return new ButtonPanel(orientation, align, gap);
  }

  public static JPanel createButtonPanel(Action[] actions)
  {
    // Horizontal, centered, with a 2-pixel gap between buttons; actions that have an icon show
    // only the icon.
    return createButtonPanel(HORIZONTAL, CENTER, 2, false, actions);
  }

  public static JPanel createButtonPanel(int orientation, int align, int gap,
    boolean showText, Action[] actions)
  {
    // The orientation and align rules are the same as in createButtonBar.
    if (orientation != HORIZONTAL && orientation != VERTICAL)
      throw new IllegalArgumentException("Illegal value for orientation");
    if (
      align != CENTER &&
      !(orientation == HORIZONTAL && (align == LEFT || align == RIGHT)) &&
      !(orientation == VERTICAL && (align == TOP || align == BOTTOM))
    )
      throw new IllegalArgumentException("Illegal value for align");

    JPanel pane = new ButtonPanel(orientation, align, gap);

    // The panel's add override places each button in the inner grid, so all buttons get cells of
    // the same size.
    for (Action action : actions)
    {
      ActionButton button = createActionButton(action, showText);
      pane.add(button);
      button.setButtonStyle(buttonBarButtonStyle);
    }

    return pane;
  }

  /**
   * Created lazily on first use; WeakHashMap holds its keys weakly, so an entry can go once its
   * source icon is no longer reachable elsewhere.
   */
  private static Map disabledIconsCache = null;

  /**
   * Synchronized because the cache is shared static state. A miss builds the gray icon through
   * GrayFilter and stores it, so a later call with the same ImageIcon returns the same object.
   */
  static synchronized ImageIcon createDisabledIcon(ImageIcon icon)
  {
    if (disabledIconsCache == null)
      disabledIconsCache = new WeakHashMap();
    ImageIcon icon2 = (ImageIcon)disabledIconsCache.get(icon);
    if (icon2 == null)
    {
      icon2 = GrayFilter.createDisabledIcon(icon);
      disabledIconsCache.put(icon, icon2);
    }
    return icon2;
  }

  /** Returns the lower-cased character following the first '&', or 0 if there is none. */
  public static char getMnemonic(String text)
  {
    // Example: "Save &As" gives idx 5 and returns 'a'; in "Save&" the '&' is the last character,
    // idx equals length-1, and 0 is returned. A null text throws NullPointerException.
    int idx = text.indexOf('&');
    return idx == -1 || idx >= text.length()-1 ? 0 : Character.toLowerCase(text.charAt(idx+1));
  }

  /**
   * A JButton bound to an Action: it reads name, description, icons and accelerator once in the
   * constructor, passes its clicks to the action as an ActionListener, and then updates itself
   * from the action's property change events.
   */
  private static class ActionButton extends JButton
    implements PropertyChangeListener
  {
    /**
     * Records whether the name is used as the label, so that later NAME changes relabel only
     * buttons that show text.
     */
    boolean textAdded = false;
    /**
     * Holds the explicit disabled icon from the action, or the gray icon once getDisabledIcon has
     * built it.
     */
    Icon disabledIcon;
    private ComponentStyle style;
    /**
     * Calls inside this class resolve to its own createDisabledIcon and this cache, while
     * ActionMenuItem uses GUICreator's, so buttons and menu items keep separate gray-icon caches.
     */
    private static Map disabledIconsCache = null;

    private ActionButton(Action action, boolean showText)
    {
      String nameVal = (String)action.getValue(Action.NAME);
      Object desc = action.getValue(Action.SHORT_DESCRIPTION);
      Object icon = action.getValue(Action.SMALL_ICON);
      // The disabled icon is read under the key SMALL_ICON + "Disabled" and kept only when a
      // normal icon is present.
      Object disabledIcon = action.getValue(Action.SMALL_ICON + "Disabled");
      Object accelerator = action.getValue(Action.ACCELERATOR_KEY);

      if (icon != null)
      {
        setIcon((Icon)icon);
        if (disabledIcon != null)
          this.disabledIcon = (Icon)disabledIcon;
      }

      // Text mode is used when the action has no icon or showText is true: the label sits below
      // the icon, the name gives label and mnemonic, the description gives the tooltip. In icon
      // mode there is no label, and the tooltip comes from the description, or else the name.
      if (icon == null || showText)
      {
        setVerticalTextPosition(SwingConstants.BOTTOM);
        setHorizontalTextPosition(SwingConstants.CENTER);

        if (nameVal != null)
        {
          setText(removeAmpersand(nameVal));
          char mnemo = GUICreator.getMnemonic(nameVal);
          if (mnemo != 0)
            setMnemonic(mnemo);
        }

        if (desc != null)
          setToolTipText(removeAmpersand((String)desc));

        textAdded = true;
      }
      else
      {
        if (desc != null)
          setToolTipText(removeAmpersand((String)desc));
        else if (nameVal != null)
          setToolTipText(removeAmpersand(nameVal));

        textAdded = false;
      }

      // The action receives the clicks. Through the proxy the action holds this button only
      // weakly, so a discarded button can be collected, and its proxy removes itself on the next
      // event.
      addActionListener(action);
      action.addPropertyChangeListener(new PropertyChangeProxy(action, this));
      // The enabled state is copied once here; later changes arrive as "enabled" events.
      setEnabled(action.isEnabled());

      if (accelerator != null)
        setAccelerator((KeyStroke)accelerator);
    }

    public void setButtonStyle(ComponentStyle style)
    {
      // Passing null clears the stored style, but setup already done by an earlier style stays in
      // place.
      this.style = style;
      if (style != null)
        style.setupComponent(this);
    }

    public void updateUI()
    {
      // updateUI resets the UI delegate on look-and-feel changes, so the style is applied again
      // afterwards; it also runs in the JButton constructor before style is assigned, hence the
      // null check.
      super.updateUI();
      if (style != null)
        style.setupComponent(this);
    }

    public Icon getDisabledIcon()
    {
      // An explicit icon is preferred; otherwise a gray copy of an ImageIcon is built on the first
      // call and kept in the field. Other Icon types leave it null.
      if (disabledIcon == null)
      {
        Icon icon = getIcon();
        if (icon != null && icon instanceof ImageIcon)
          disabledIcon = createDisabledIcon((ImageIcon)icon);
      }

      return disabledIcon;
    }

    private void setAccelerator(KeyStroke ks)
    {
      // The key stroke clicks the button whenever its window has focus, not only when the button
      // itself does; doClick fires the action just as a real click would.
      registerKeyboardAction(
        new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            ActionButton.this.doClick();
          }
        },
        ks,
        JComponent.WHEN_IN_FOCUSED_WINDOW
      );
    }

    public void propertyChange(PropertyChangeEvent e)
    {
      String prop = e.getPropertyName();

      if (prop.equals(Action.NAME))
      {
        // Only text-mode buttons are relabeled; the mnemonic stays as the constructor set it.
        if (textAdded)
        {
          setText(removeAmpersand((String)e.getNewValue()));
          revalidate();
          repaint();
        }
      }
      else if (prop.equals(Action.SHORT_DESCRIPTION))
        setToolTipText(e.getNewValue() != null ? removeAmpersand((String)e.getNewValue()) : null);
      else if (prop.equals(Action.SMALL_ICON))
      {
        // A null new value removes the icon.
        setIcon((Icon)e.getNewValue());
        revalidate();
        repaint();
      }
      else if (prop.equals(Action.SMALL_ICON + "Disabled"))
      {
        setDisabledIcon((Icon)e.getNewValue());
        revalidate();
        repaint();
      }
      else if ("enabled".equals(prop))
      {
        // The new value is unboxed, so it must be a non-null Boolean.
        setEnabled((Boolean)e.getNewValue());
        repaint();
      }
      else if (prop.equals(Action.ACCELERATOR_KEY))
      {
        // The values are compared by reference: only a different KeyStroke object leads to
        // rebinding, which drops the old binding and registers the new one for the focused window.
        if (e.getOldValue() != e.getNewValue())
        {
          unregisterKeyboardAction((KeyStroke)e.getOldValue());
          registerKeyboardAction(
            new ActionListener()
            {
              public void actionPerformed(ActionEvent e)
              {
                ActionButton.this.doClick();
              }
            },
            (KeyStroke)e.getNewValue(),
            JComponent.WHEN_IN_FOCUSED_WINDOW
          );
          revalidate();
          repaint();
        }
      }
    }

    /**
     * Looks up or builds the gray icon the same way as GUICreator.createDisabledIcon, but in this
     * class's own cache.
     */
    static synchronized ImageIcon createDisabledIcon(ImageIcon icon)
    {
      if (disabledIconsCache == null)
        disabledIconsCache = new WeakHashMap();
      ImageIcon icon2 = (ImageIcon)disabledIconsCache.get(icon);
      if (icon2 == null)
      {
        icon2 = GrayFilter.createDisabledIcon(icon);
        disabledIconsCache.put(icon, icon2);
      }
      return icon2;
    }

  }


  /**
   * A menu item bound to an Action like ActionButton, but its icons come from the keys
   * "MenuItemIcon" and "MenuItemIconDisabled" instead of SMALL_ICON, and the accelerator goes
   * through JMenuItem's own setAccelerator.
   */
  private static class ActionMenuItem extends JMenuItem
    implements PropertyChangeListener
  {
    Icon disabledIcon;
    /**
     * This strong reference keeps the second listener alive; with only the proxy's weak reference,
     * it could be collected right away and would then stop receiving updates.
     */
    private PropertyChangeListener menuItemListener;

    private ActionMenuItem(Action action)
    {
      String nameVal = (String)action.getValue(Action.NAME);
      Object accelerator = action.getValue(Action.ACCELERATOR_KEY);
      Object icon = action.getValue("MenuItemIcon");
      Object disabledIcon = action.getValue("MenuItemIconDisabled");

      if (nameVal != null)
      {
        setText(removeAmpersand(nameVal));
        char mnemo = GUICreator.getMnemonic(nameVal);
        if (mnemo != 0)
          setMnemonic(mnemo);
      }

      if (accelerator != null)
        setAccelerator((KeyStroke)accelerator);

      if (icon != null)
      {
        setIcon((Icon)icon);
        if (disabledIcon != null)
          this.disabledIcon = (Icon)disabledIcon;
      }

      addActionListener(action);
      action.addPropertyChangeListener(new PropertyChangeProxy(action, this));
      // This second listener is also attached through a proxy and kept reachable by this item, so
      // the action does not keep this item reachable.
      action.addPropertyChangeListener(new PropertyChangeProxy(action, menuItemListener =
        new PropertyChangeListener()
        {
          public void propertyChange(PropertyChangeEvent e)
          {
            String prop = e.getPropertyName();
            if (prop.equals(Action.NAME))
            {
              setText(removeAmpersand((String)e.getNewValue()));
              // Example: a new name "E&xit" gives mnemonic 'x'; for a name without '&' the result
              // is 0, which is not applied, so the previous mnemonic stays.
              char mnemo = GUICreator.getMnemonic((String)e.getNewValue());
              if (mnemo != 0)
                setMnemonic(mnemo);
              revalidate();
              repaint();
            }
            else if (prop.equals(Action.ACCELERATOR_KEY))
            {
              // Compared by reference; a different KeyStroke replaces the accelerator that the
              // item shows.
              if (e.getOldValue() != e.getNewValue())
                setAccelerator((KeyStroke)e.getNewValue());
              revalidate();
              repaint();
            }
          }
        }
      ));

      setEnabled(action.isEnabled());
    }

    public Icon getDisabledIcon()
    {
      // Same lazy lookup as ActionButton.getDisabledIcon, but through GUICreator's shared static
      // cache.
      if (disabledIcon == null)
      {
        Icon icon = getIcon();
        if (icon != null && icon instanceof ImageIcon)
          disabledIcon = createDisabledIcon((ImageIcon)icon);
      }

      return disabledIcon;
    }

    public void propertyChange(PropertyChangeEvent e)
    {
      String prop = e.getPropertyName();
      // The mnemonic is not updated here; the second listener above handles that.
      if (prop.equals(Action.NAME))
      {
        setText(removeAmpersand((String)e.getNewValue()));
        revalidate();
        repaint();
      }
      else if (prop.equals("MenuItemIcon"))
      {
        setIcon((Icon)e.getNewValue());
        revalidate();
        repaint();
      }
      else if (prop.equals("MenuItemIconDisabled"))
      {
        setDisabledIcon((Icon)e.getNewValue());
        revalidate();
        repaint();
      }
      else if ("enabled".equals(prop))
      {
        setEnabled((Boolean)e.getNewValue());
        repaint();
      }
      else if (prop.equals(Action.ACCELERATOR_KEY))
      {
        if (e.getOldValue() != e.getNewValue())
        {
          unregisterKeyboardAction((KeyStroke)e.getOldValue());
          registerKeyboardAction(
            new ActionListener()
            {
              public void actionPerformed(ActionEvent e)
              {
                ActionMenuItem.this.doClick();
              }
            },
            (KeyStroke)e.getNewValue(),
            JComponent.WHEN_IN_FOCUSED_WINDOW
          );
          revalidate();
          repaint();
        }
      }
    }
  }

  /** Forwards property changes to a weakly referenced listener, detaching itself once it is gone. */
  final static class PropertyChangeProxy
     implements PropertyChangeListener
  {
    /**
     * Kept so that the proxy can remove itself from this action once its target is gone.
     */
    final Action src;
    final WeakReference ref_target;
    PropertyChangeProxy(Action a, PropertyChangeListener l)
    {
      src=a;
      ref_target = new WeakReference(l);
    }

    public void propertyChange(PropertyChangeEvent e)
    {
      // Removal is lazy: a collected target is noticed only when the next event for this action
      // arrives.
      PropertyChangeListener l = (PropertyChangeListener)ref_target.get();
      if (l != null)
        l.propertyChange(e);
      else
        src.removePropertyChangeListener(this);
    }
  } // end of class PropertyChangeProxy


  /**
   * A two-level panel: an outer FlowLayout with no gaps places one inner GridLayout panel, so the
   * buttons share one size and the group as a whole is aligned.
   */
  private static class ButtonPanel extends JPanel implements SwingConstants
  {
    JPanel insidePane;

    private ButtonPanel(int orientation, int align, int gap)
    {
      // The layout is chosen below; an align other than CENTER, TOP, BOTTOM, LEFT or RIGHT leaves
      // the panel with no layout manager.
      super(null);

      // TOP, BOTTOM and CENTER all center the group horizontally; only LEFT and RIGHT change the
      // alignment.
      switch (align)
      {
        case TOP:
        case BOTTOM:
        case CENTER:
          setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
          break;
        case LEFT:
          setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
          break;
        case RIGHT:
          setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
          break;
      }

      // HORIZONTAL gives one row that adds columns as needed, with gap between columns; VERTICAL
      // gives one column with gap between rows. For example, gap 2 with three horizontal buttons
      // gives two 2-pixel spaces.
      switch (orientation)
      {
        case HORIZONTAL:
          insidePane = new JPanel(new GridLayout(1, 0, gap, 0));
          break;
        case VERTICAL:
          insidePane = new JPanel(new GridLayout(0, 1, 0, gap));
          break;
      }

      // super.add bypasses the override below, which would try to add the inner pane into itself.
      super.add(insidePane);
    }

    /**
     * add and remove are sent to the inner grid, so callers can use the panel as a plain button
     * container; other add overloads, such as add(Component, Object), still go to the outer panel.
     */
    public Component add(Component comp)
    {
      insidePane.add(comp);
      return comp;
    }

    public Component add(Component comp, int index)
    {
      insidePane.add(comp, index);
      return comp;
    }

    public void remove(Component comp)
    {
      insidePane.remove(comp);
    }

    public void remove(int index)
    {
      insidePane.remove(index);
    }
  }
}
