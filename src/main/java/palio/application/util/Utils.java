/*
 * Static helpers for Swing screens and for the object store's contexts. They wire listeners that
 * keep enabled states, borders, tree expansion and split-pane dividers in step with later events,
 * and they build layout panes, fillers and button bars. They also bind keys to actions, read URL
 * contents, format byte counts and brighten colours. The store helpers read and write an object's
 * mimeType reference and walk a chain of references to refuse cycles. MySplitPane holds a
 * fractional divider position until it first has a nonzero size, then converts it to pixels once.
 */
package palio.application.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.LinkedList;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import palio.application.gui.CommonFrame;
import palio.application.gui.SharedBorders;

import torn.dynamic.Factory;
import torn.gui.ButtonPane;
import torn.gui.GUIUtils;
import torn.gui.form.FieldValidationException;
import torn.omea.framework.core.EditableContext;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.queries.Queries;
import torn.util.GenericActionListener;

/**
 * Utility methods.
 */
public class Utils {
  /**
   * Shared margin put on every main button bar built here, so all bars get the same spacing.
   */
  private static final Border buttonBarMargin = SharedBorders.empty4Pixels;
  /**
   * Binary unit sizes used by formatBytes: 1024, 1048576 and 1073741824 bytes.
   */
  private static final int KB = 1 << 10;
  private static final int MB = 1 << 20;
  private static final int GB = 1 << 30;

  /**
   * Runs the action only on exactly two left clicks and only while the action is enabled; it
   * receives a null event, so the action must not read it.
   */
  public static void onDoubleClick(Component component, final Action action) {
    component.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e) && action.isEnabled())
          action.actionPerformed(null);
      }
    });
  }

  /**
   * Unlike the Action overload, this fires on any click count of two or more and has no enabled
   * check; the listener also gets a null event.
   */
  public static void onDoubleClick(Component component, final ActionListener listener) {
    component.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() >= 2 && SwingUtilities.isLeftMouseButton(e))
          listener.actionPerformed(null);
      }
    });
  }

  /**
   * The enabled state is set once now, so it is right before any selection event arrives.
   */
  public static void enableWhenSomethingSelected(final ListSelectionModel selectionModel,
      final Action action) {
    action.setEnabled(!selectionModel.isSelectionEmpty());
    selectionModel.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        // Skips intermediate events during a drag; the final event with adjusting false updates
        // the state.
        if (e.getValueIsAdjusting())
          return;
        action.setEnabled(!selectionModel.isSelectionEmpty());
      }
    });
  }

  /**
   * Keeps the component enabled exactly while the list model has at least one element, evaluated
   * now and on every add, remove or change.
   */
  public static void enableWhenNotEmpty(final ListModel target, final JComponent component) {
    component.setEnabled(target.getSize() > 0);
    target.addListDataListener(new ListDataListener() {
      public void contentsChanged(ListDataEvent e) {
        component.setEnabled(target.getSize() > 0);
      }

      public void intervalAdded(ListDataEvent e) {
        contentsChanged(e);
      }

      public void intervalRemoved(ListDataEvent e) {
        contentsChanged(e);
      }
    });
  }

  /**
   * Zero-height filler that prefers minWidth pixels but can shrink to nothing and grow up to
   * Short.MAX_VALUE wide.
   */
  public static Component createHorizontalStretcher(int minWidth) {
    return new Box.Filler(new Dimension(0, 0), new Dimension(minWidth, 0),
        new Dimension(Short.MAX_VALUE, 0));
  }

  /**
   * Minimum, preferred and maximum sizes are equal, so layouts can neither stretch nor shrink it.
   */
  public static Component createRigidHorizontalStrut(int width) {
    Dimension d = new Dimension(width, 0);
    return new Box.Filler(d, d, d);
  }

  public static Component createRigidVerticalStrut(int height) {
    Dimension d = new Dimension(0, height);
    return new Box.Filler(d, d, d);
  }

  /**
   * Expands the tree at once if it is already on screen; otherwise waits for the first time it is
   * added to a showing hierarchy.
   */
  public static void expandAllAfterFirstExposition(final JTree tree) {
    if (tree.isShowing()) {
      GUIUtils.expandAll(tree);
      return;
    }
    tree.addAncestorListener(new AncestorListener() {
      public void ancestorAdded(AncestorEvent event) {
        GUIUtils.expandAll(tree);
        // Removing the listener makes the expansion happen only once, so later re-parenting does
        // not undo the user's collapsed nodes.
        tree.removeAncestorListener(this);
      }

      public void ancestorRemoved(AncestorEvent event) {
      }

      public void ancestorMoved(AncestorEvent event) {
      }
    });
  }

  /**
   * divLoc1 is the fraction of the width given to the first component and must lie in 0..1,
   * otherwise IllegalArgumentException is thrown. The pixel position is fixed later by MySplitPane
   * once the pane has a width.
   */
  public static JSplitPane createHorizontalSplit(Component component0, Component component1,
      float divLoc1) {
    if (divLoc1 < 0 || divLoc1 > 1)
      throw new IllegalArgumentException();
    MySplitPane result = new MySplitPane(JSplitPane.HORIZONTAL_SPLIT, component0, component1);
    result.setOneTouchExpandable(true);
    result.setFirstDividerLocation(divLoc1);
    return result;
  }

  /**
   * Same as createHorizontalSplit, but divLoc1 is the fraction of the height taken by the top
   * component.
   */
  public static JSplitPane createVerticalSplit(Component component0, Component component1,
      float divLoc1) {
    if (divLoc1 < 0 || divLoc1 > 1)
      throw new IllegalArgumentException();
    MySplitPane result = new MySplitPane(JSplitPane.VERTICAL_SPLIT, component0, component1);
    result.setOneTouchExpandable(true);
    result.setFirstDividerLocation(divLoc1);
    return result;
  }

  public static JScrollPane createTransparentScrollPane(Component component) {
    final JScrollPane sp = new JScrollPane(component);
    sp.setViewportBorder(SharedBorders.empty2Pixels);
    sp.setBorder(SharedBorders.empty);
    // On each resize, shows a black line border only while a scroll bar is visible, so an
    // unscrolled view looks borderless.
    sp.addComponentListener(new ComponentAdapter() {
      public void componentResized(ComponentEvent e) {
        boolean hsb = sp.getHorizontalScrollBar().isShowing();
        boolean vsb = sp.getVerticalScrollBar().isShowing();
        Border newBorder = hsb || vsb ? SharedBorders.blackLine : SharedBorders.empty;
        // Comparing by identity and setting only on change avoids needless revalidation and
        // repaint on every resize.
        if (sp.getBorder() != newBorder)
          sp.setBorder(newBorder);
      }
    });
    return (sp);
  }

  /**
   * A null URL gives empty properties, while a read failure gives null, so callers can tell "no
   * file" from "unreadable file".
   */
  public static Properties getFileContentAsProperties(URL url) {
    Properties properties = new Properties();
    if (url == null)
      return properties;
    InputStream stream = null;
    try {
      stream = url.openStream();
      properties.load(stream);
    } catch (IOException ex) {
      properties = null;
    } finally {
      // The stream is closed even on failure, and an error while closing is ignored so the loaded
      // result is kept.
      if (stream != null) {
        try {
          stream.close();
        } catch (IOException e) {
        }
      }
    }
    return properties;
  }

  /**
   * Returns "" for a null URL and null on an I/O error or an empty stream. Otherwise it returns
   * only what one read call delivers, at most 1024 characters.
   */
  public static String getFileContentAsString(URL url) {
    if (url == null)
      return "";
    Reader reader = null;
    try {
      reader = new InputStreamReader(url.openStream());
      char buffer[] = new char[1024];
      int read = reader.read(buffer, 0, buffer.length);
      return read <= 0 ? null : new String(buffer, 0, read);
    } catch (IOException ex) {
      return null;
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
        }
      }
    }
  }

  /**
   * Binds Escape, while the frame's window has focus, to a GenericActionListener built from the
   * frame and the name "close"; the next two methods do the same with "cancel" and with Enter and
   * "ok".
   */
  public static void closeOnEscapeStroke(CommonFrame frame) {
    ((JComponent)frame.getContentPane()).registerKeyboardAction(new GenericActionListener(frame,
        "close"), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
        JComponent.WHEN_IN_FOCUSED_WINDOW);
  }

  public static void cancelOnEscapeStroke(CommonFrame frame) {
    ((JComponent)frame.getContentPane()).registerKeyboardAction(new GenericActionListener(frame,
        "cancel"), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
        JComponent.WHEN_IN_FOCUSED_WINDOW);
  }

  public static void okOnEnterStroke(CommonFrame frame) {
    ((JComponent)frame.getContentPane()).registerKeyboardAction(new GenericActionListener(frame,
        "ok"), KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
        JComponent.WHEN_IN_FOCUSED_WINDOW);
  }

  public static JPanel northCenterPane(Component north, Component center) {
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(north, BorderLayout.NORTH);
    panel.add(center, BorderLayout.CENTER);
    return panel;
  }

  public static JPanel westCenterPane(Component west, Component center) {
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(west, BorderLayout.WEST);
    panel.add(center, BorderLayout.CENTER);
    return panel;
  }

  public static JPanel northCenterSouthPane(Component north, Component center, Component south) {
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(north, BorderLayout.NORTH);
    panel.add(center, BorderLayout.CENTER);
    panel.add(south, BorderLayout.SOUTH);
    return panel;
  }

  public static JPanel centerSouthPane(Component center, Component south) {
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(center, BorderLayout.CENTER);
    panel.add(south, BorderLayout.SOUTH);
    return panel;
  }

  public static JPanel centerEastPane(Component center, Component east) {
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(center, BorderLayout.CENTER);
    panel.add(east, BorderLayout.EAST);
    return panel;
  }

  /**
   * Builds the bar from the given objects through GUICreator, then applies the shared margin.
   */
  public static ButtonPane createMainButtonBar(Object[] objects) {
    ButtonPane buttonPane = GUICreator.createButtonBar(FlowLayout.LEFT, 0, true, null, objects);
    buttonPane.setBorder(buttonBarMargin);
    return buttonPane;
  }

  /**
   * Uses a 10-pixel gap and adds vertical glue between the component and the buttons.
   */
  public static JPanel createVerticalPane(Component component, ButtonPane buttonPane) {
    return createVerticalPane(component, buttonPane, 10, true);
  }

  public static JPanel createVerticalPane(Component component, ButtonPane buttonPane,
                                          boolean addVerticalGlue) {
    return createVerticalPane(component, buttonPane, 10, addVerticalGlue);
  }

  /**
   * Order of children: component, a rigid gap of gapSize pixels, optional glue, then the button
   * pane.
   */
  public static JPanel createVerticalPane(Component component, ButtonPane buttonPane,
      int gapSize, boolean addVerticalGlue) {
    JPanel panel = GUIUtils.createVerticalPanel();
    panel.add(component);
    panel.add(Utils.createRigidVerticalStrut(gapSize));
    if (addVerticalGlue)
      panel.add(Box.createVerticalGlue());
    panel.add(buttonPane);
    return panel;
  }

  public static ButtonPane createMainButtonBar() {
    ButtonPane pane = new ButtonPane(FlowLayout.LEFT, 0);
    pane.setBorder(buttonBarMargin);
    pane.setButtonMargin(null);
    return pane;
  }

  /**
   * Below 100 units of a scale, one digit after the point is shown. For example, 1536 bytes gives
   * 1536/1024 = 1 and (1536 % 1024)/102 = 512/102 = 5, so "1.5 kB". A value of 1000 bytes already
   * leaves the bytes branch and gives "0.9 kB", because 1000/1024 = 0 and 1000/102 = 9.
   */
  public static String formatBytes(double bytes) {
    if (bytes < 1000)
      return String.valueOf((int)bytes) + " bajtów";
    if (bytes < 100 * KB)
      return String.valueOf((int)(bytes / KB)) + '.' + String.valueOf((int)((bytes % KB) / 102))
          + " kB";
    if (bytes < 1000 * KB)
      return String.valueOf((int)(bytes / KB)) + " kB";
    if (bytes < 100 * MB)
      return String.valueOf((int)(bytes / MB)) + '.' + String.valueOf((int)((bytes % MB) / 104857))
          + " MB";
    if (bytes < 1000 * MB)
      return String.valueOf((int)(bytes / MB)) + " MB";
    // Any size of 1000 MB or more is shown in GB with one decimal digit, computed the same way.
    return String.valueOf((int)(bytes / GB)) + '.'
        + String.valueOf((int)((bytes % GB) / 107374182)) + " GB";
  }

  /**
   * Divides each component by brightnessFactor, so a factor below 1 scales it up; each result is
   * capped at 255.
   */
  public static Color brighter(Color c, double brightnessFactor) {
    int r = c.getRed();
    int g = c.getGreen();
    int b = c.getBlue();

    // Floor for very dark components. For example, with factor 0.7, 1/(1-0.7) = 3.33, giving 3, so
    // black becomes (3,3,3). A component of 1 or 2 is raised to 3 and then becomes 4 after
    // division, so dark colours still change visibly.
    int i = (int)(1.0 / (1.0 - brightnessFactor));
    if (r == 0 && g == 0 && b == 0)
      return new Color(i, i, i);
    if (r > 0 && r < i)
      r = i;
    if (g > 0 && g < i)
      g = i;
    if (b > 0 && b < i)
      b = i;

    return new Color(Math.min((int)(r / brightnessFactor), 255), Math.min(
        (int)(g / brightnessFactor), 255), Math.min((int)(b / brightnessFactor), 255));
  }

  /**
   * A null type clears the reference. Otherwise the first entry in the "mime types" pool whose
   * value matches the type is reused. If none matches, a new permanent entry with the given
   * description and type is created and referenced.
   */
  public static void setMIMEType(EditableContext ec, OmeaObject object, String descr, String type)
      throws OmeaException {
    if (type == null) {
      object.setReference("mimeType", null);
    } else {
      OmeaPool pool = ec.getMetaData().getPool("mime types");
      QueryResult qr = ec.select(Queries.isLike(OmeaFunctions.attribute(pool,
          "value"), type, false));
      if (qr.hasNext()) {
        object.setReference("mimeType", qr.next().getId());
      } else {
        OmeaObject mt = ec.newTransitoryObject(Queries.all(pool));
        mt.makePermanent();
        mt.setAttribute("name", descr);
        mt.setAttribute("value", type);
        object.setReference("mimeType", mt.getId());
      }
    }
  }

  /**
   * Returns null when the object has no mimeType reference or the referenced object cannot be
   * found.
   */
  public static String getMIMEType(OmeaContext context, OmeaObject question) throws OmeaException {
    OmeaObjectId mto = question.getReference("mimeType");
    OmeaObject mt = mto == null ? null : context.get(mto);
    return mt == null ? null : (String)mt.getAttribute("value");
  }

  /**
   * Makes three passes over all windows, skipping Ignorable ones, and prefers the first with
   * focus, then the first active one, then the first showing one. It returns null when none
   * qualifies.
   */
  public static Window getArbitraryParentFrame() {
    Window result;
    Window[] windows = Window.getWindows();

  // Pierwsze nietransitent okno z fokusem.
    for (int i = 0; i < windows.length; i++) {
      if (windows[i] instanceof Ignorable)
      continue;
      result = windows[i];
      if (result.hasFocus())
      return result;
    }
  // Pierwsze nietransitent aktywne okno.
    for (int i = 0; i < windows.length; i++) {
      if (windows[i] instanceof Ignorable)
      continue;
      result = windows[i];
      if (result.isActive())
      return result;
    }
  // Pierwsze nietransitent wyświetlane okno.
    for (int i = 0; i < windows.length; i++) {
      if (windows[i] instanceof Ignorable)
      continue;
      result = windows[i];
      if (result.isShowing())
      return result;
    }
    return null;
  }

  /**
   * The keystroke comes from the action's ACCELERATOR_KEY value, and the name is mapped in the
   * input map for the whole focused window and in the component's action map.
   */
  public static void registerActionKeyBinding(JComponent component, String binding, Action action) {
    component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
        (KeyStroke)action.getValue(Action.ACCELERATOR_KEY), binding);
    component.getActionMap().put(binding, action);
  }

  /**
   * Only the input map changes; the action map keeps whatever action is stored under the binding
   * name. Nothing happens when the old stroke equals the action's current accelerator.
   */
  public static void replaceActionKeyBinding(JComponent component, KeyStroke oldStroke,
      String binding, Action action) {
    if (oldStroke == null) {
      component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
          (KeyStroke)action.getValue(Action.ACCELERATOR_KEY), binding);
    } else if (!oldStroke.equals(action.getValue(Action.ACCELERATOR_KEY))) {
      // The old stroke is unmapped only if it still points to this binding name, so a stroke that
      // was reassigned to another action is left alone.
      if ((component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(oldStroke)) != null
          && (component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(oldStroke).equals(binding))) {
        component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(oldStroke, null);
      }
      component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
          (KeyStroke)action.getValue(Action.ACCELERATOR_KEY), binding);
    }
  }

  /**
   * Filler with zero minimum and preferred size that can grow without limit in both directions to
   * take up spare space.
   */
  public static Component createFiller() {
    Dimension minSize = new Dimension(0, 0);
    Dimension maxSize = new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    return new Box.Filler(minSize, minSize, maxSize);
  }

  /**
   * The menu is created lazily by the factory on the first popup trigger, then reused for every
   * later popup.
   */
  public static void installPopupMenu(final Component component, final Factory popupFactory){
    component.addMouseListener(new MouseAdapter(){
      JPopupMenu popupMenu = null;

      // Both press and release are checked because Swing platforms differ in which of the two
      // reports isPopupTrigger.
      public void mousePressed(MouseEvent e){
        if(e.isPopupTrigger())
          showPopupMenu(e.getPoint());
      }

      public void mouseReleased(MouseEvent e){
        if(e.isPopupTrigger())
          showPopupMenu(e.getPoint());
      }

      void showPopupMenu(Point location){
        if(popupMenu == null)
          popupMenu = (JPopupMenu)popupFactory.createObject();
        popupMenu.show(component, location.x, location.y);
      }
    });
  }

  /**
   * A null text counts as empty. The document is left untouched when it already holds the same
   * text, so no change events fire; otherwise all content is removed and the new text is inserted.
   */
  public static void setText(Document document, String newText){
    try{
      int oldCharacterCount = document.getLength();
      if(newText == null)
        newText = "";
      int newCharacterCount = newText.length();
      if(oldCharacterCount != newCharacterCount || ! document.getText(0, oldCharacterCount).equals(newText)){
        if(oldCharacterCount > 0)
          document.remove(0, oldCharacterCount);
        if(newCharacterCount > 0)
          document.insertString(0, newText, null);
      }
    }catch(BadLocationException ble){
      // Offsets are taken from the document's own length, so a BadLocationException means a broken
      // invariant and becomes an InternalError.
      throw new InternalError();
    }
  }

  public static String getText(Document document){
    try {
      return document.getText(0, document.getLength());
    }catch(BadLocationException ble){
      throw new InternalError();
    }
  }

  /**
   * Rewrites the array in place and returns that same array. Each string key other than "-"
   * becomes the action from the component's action map, or else the menu element of a MenuCapable
   * client property. A key with neither stays a string, and any other non-null client property
   * throws IllegalStateException.
   */
  public static Object[] lookupActions(JComponent component, Object... objects){
    ActionMap actionMap = component.getActionMap();
    for(int i = 0; i < objects.length; ++i){
      Object actionKey = objects[i];
      if(actionKey instanceof String && ! "-".equals(actionKey)){
        Action action = actionMap.get(actionKey);
        if(action != null){
          objects[i] = action;
        }else{
        Object object = component.getClientProperty(actionKey);
        if(object != null){
          if(object instanceof MenuCapable)
            objects[i] = ((MenuCapable)object).createMenuElement();
          else
            throw new IllegalStateException("No such action : " + actionKey);
          }
        }
      }
    }
    return objects;
  }

  /**
   * Null-safe equality: two nulls are equal, and a null never equals a non-null.
   */
  public static boolean equals(Object a, Object b){
    return a == null ? b == null : a.equals(b);
  }

  /**
   * Walks the reference chain named nextObjectIdCommonName upward from the proposed parent and
   * throws if an id repeats, including the object itself. Example: if B's parent is A and A is
   * given B as parent, the list holds A, adds B, then reaches A again and throws. It returns early
   * for a null parent or when the object already refers to that same id instance.
   */
  public static void checkForCircularity(OmeaContext context, OmeaObjectId nextObjectIdRef, OmeaObjectId parentObjectId, String nextObjectIdCommonName)throws FieldValidationException, OmeaException {
    if(parentObjectId == null || context.get(nextObjectIdRef).getReference(nextObjectIdCommonName) == parentObjectId)
      return;
    LinkedList objectIds = new LinkedList();
    objectIds.add(nextObjectIdRef);
    OmeaObjectId id = parentObjectId;
    while(id != null){
      if(objectIds.contains(id))
        throw new FieldValidationException(CommonsLanguage.getText("misc.circular-dependency"));
      objectIds.add(id);
      id = context.get(id).getReference(nextObjectIdCommonName);
    }
  }

  public static void ensureVisibility(Frame frame){
    frame.setVisible(true);
    int state = frame.getExtendedState();
    // Subtracting the flag is correct only because the check proves the ICONIFIED bit is set;
    // other state bits such as maximized are kept.
    if((state & Frame.ICONIFIED) != 0)
      frame.setExtendedState(state - Frame.ICONIFIED);
    frame.toFront();
  }

  /**
   * Holds a divider position as a fraction until the pane has a real size, since a pixel location
   * cannot be computed before layout.
   */
  private static class MySplitPane extends JSplitPane {
    /**
     * Pending fraction of the pane's width or height, or -1 when nothing is pending.
     */
    private double firstLocation = -1;

    public MySplitPane(int orientation, Component component0, Component component1) {
      super(orientation, component0, component1);
    }

    private void adjustDividerLocation() {
      if (firstLocation == -1)
        return;
      // With size 0, as before the first layout, the fraction stays pending and is retried on a
      // later invalidate.
      int size = orientation == JSplitPane.HORIZONTAL_SPLIT ? getWidth() : getHeight();
      if (size == 0)
        return;
      // Example: a width of 800 and a fraction of 0.25 give 200 pixels. The fraction is then
      // cleared, so later resizes keep the user's divider position.
      int location = (int)(size * firstLocation);
      firstLocation = -1;
      setDividerLocation(location);
    }

    public void invalidate() {
      super.invalidate();
      if (firstLocation != -1)
        adjustDividerLocation();
    }

    /**
     * Only stores the fraction; it is applied on the next invalidate where the pane has a nonzero
     * size.
     */
    public void setFirstDividerLocation(double loc) {
      firstLocation = loc;
    }
  }
}
