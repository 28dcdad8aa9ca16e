/*
 * Shows the schema of the chosen holder in a card panel, under a title bar with a close icon, and
 * acts as a single-item selector whose item is that schema's active element. startEditing wraps
 * each schema in a scroll pane once and caches it per schema. It registers the pane as a card
 * named by the holder's identifier. If the holder has no schema yet, it asks the project to open
 * it, and schemaOpened repeats startEditing once that schema arrives. Selecting an element scrolls
 * it into view, notifies selector listeners and activates it in its schema. closeAction, given by
 * the owner, is what the close icon calls.
 */
package solvitix.modules.schema.main;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import solvitix.modules.schema.gui.JActionIcon;
import solvitix.modules.schema.project.DefaultSchemaProject;
import solvitix.modules.schema.project.ProjectListener;
import solvitix.modules.schema.project.SchemaHolder;

import palio.application.util.CommonsLanguage;

import torn.dynamic.MethodInvocation;
import torn.gui.ExtendedAction;
import torn.omea.gui.editors.Editor;
import torn.omea.gui.selectors.AbstractSelector;
import torn.omea.gui.selectors.SelectorPopupHandler;
import torn.schema.Element;
import torn.schema.Schema;
import torn.schema.event.SchemaListener;
import torn.schema.util.DefaultSchema;
import torn.schema.util.InteractionMode;
import torn.util.Property;
import torn.util.ResourceManager;
import torn.util.VetoException;

/**
 * Editor showing the schema of the selected holder and selecting its active element.
 */

public class SchemaPreview extends AbstractSelector implements Editor, ProjectListener, SchemaListener {
  // first-level cache

  private final HashMap<DefaultSchema, JComponent> schemaToPane = new HashMap<DefaultSchema, JComponent>();
  /**
   * Holder being shown; null whenever the title bar and cards are hidden.
   */
  private SchemaHolder currentSchemaHolder = null;

  // views

  private final static Color DESKTOP_BAR_BACKGROUND = new Color(100, 130, 180);
  private final static Color DESKTOP_BAR_FOREGROUND = Color.white;
  private final JLabel desktop_bar_title;
  private final JComponent desktop_bar;
  private final JComponent desktopPanes;
  private final JComponent desktop;
  private DefaultSchemaProject project;

  /**
   * The single selected element, or null for no selection; selection listeners hear about changes
   * to it.
   */
  Element currentElement = null;

  /**
   * Starts editing of specified schematic or pseudo-schematic.
   *
   * @param holder schematic or pseudo-schematic that should be edited, i.e. shown in this panel.
   */

  public void startEditing(Object holder) {
    // Holders only; any other item leaves the current view unchanged.
    if (!(holder instanceof SchemaHolder))
      return;
    currentSchemaHolder = (SchemaHolder) holder;
    // The schema must be a DefaultSchema, which is itself the component put into the scroll pane
    // below.
    DefaultSchema schema = (DefaultSchema) currentSchemaHolder.getSchema();
    // When the schema is still null, the project is asked to open it. CardLayout.show then finds
    // no card with that identifier and keeps the previous card until schemaOpened calls this
    // method again.
    if (schema != null) {
      // First time for this schema: one pane, one card and one schema listener are created. Later
      // calls only switch cards.
      if (!schemaToPane.containsKey(schema)) {
        JComponent pane = new JScrollPane(schema);
        desktopPanes.add(pane, currentSchemaHolder.getIdentifier());
        schema.addSchemaListener(this);
        schemaToPane.put(schema, pane);
      }
    } else
      project.startOpening(currentSchemaHolder);
    ((CardLayout) desktopPanes.getLayout()).show(desktopPanes, currentSchemaHolder.getIdentifier());
    // The title is read from the holder's toString and read again in schemaStored.
    desktop_bar_title.setText(currentSchemaHolder.toString());
    desktop_bar.setVisible(true);
    desktopPanes.setVisible(true);
  }

  /**
   * Stops editing. If there was some modification, it is ignored.
   */

  public void stopEditing() {
    currentSchemaHolder = null;
    desktop_bar.setVisible(false);
    desktopPanes.setVisible(false);
  }

  /**
   * Cancels editing. This is same as <code>stopEditing</code>.
   *
   * @exception torn.util.VetoException if cancelation is not allowed.
   */

  public void cancelEditing()
      throws VetoException {
    stopEditing();
  }

  /**
   * Creates a <code>SchemaPreview</code>.
   *
   * @param project project where is preview included.
   * @param closeAction invoked with the current schema holder when the close icon is clicked.
   */

  public SchemaPreview(DefaultSchemaProject project, final MethodInvocation closeAction) {
    this.project = project;
    desktop = new JPanel(new BorderLayout());
    // The title label is created first because createDesktopBar places it in the bar.
    desktop.add(desktop_bar = createDesktopBar(desktop_bar_title = createDesktopBarTitle(), closeAction), BorderLayout.NORTH);
    desktop.add(desktopPanes = new JPanel(new CardLayout()), BorderLayout.CENTER);
    desktop_bar.setVisible(false);
    desktopPanes.setVisible(false);
    // Project events are heard from construction on; schema events only from the first time each
    // schema is shown.
    project.addProjectListener(this);
  }

  /**
   * Returns visual component for this editor.
   *
   * @return visual component for this editor. This method is equivalent to <code>getControl</code>.
   */

  public JComponent getPane() {
    return desktop;
  }

  /**
   * Returns visual component for this editor.
   *
   * @return visual component for this editor.
   */

  public JComponent getControl() {
    return desktop;
  }

  private static JLabel createDesktopBarTitle() {
    JLabel title = new JLabel();
    title.setForeground(DESKTOP_BAR_FOREGROUND);
    title.setBorder(new EmptyBorder(0, 4, 2, 0));
    return title;
  }

  private JPanel createDesktopBar(JLabel title, final MethodInvocation closeAction) {
    JComponent close = new JActionIcon(new ExtendedAction(CommonsLanguage.getText("generics.close"), new Property("SmallIcon", ResourceManager.getIcon("main/close.gif"))) {
      public void actionPerformed(ActionEvent event) {
        // Does nothing while no holder is shown; otherwise passes the shown holder to the close
        // action.
        if (currentSchemaHolder != null)
          closeAction.invoke(currentSchemaHolder);
      }
    });
    JPanel pane = new JPanel(new BorderLayout());
    pane.setBackground(DESKTOP_BAR_BACKGROUND);
    pane.add(title, BorderLayout.WEST);
    pane.add(close, BorderLayout.EAST);
    pane.setVisible(false);
    return pane;
  }

  // schema listener

  /** {@inheritDoc} */

  public void elementAdded(Schema schema, Element element) {
  }

  /** {@inheritDoc} */

  public void elementRemoved(Schema schema, Element element) {
    // Clearing goes through fireSelectedObjectChanged directly, because setSelectedItem(null) sets
    // the field without notifying anyone.
    if (element == currentElement) {
      Object oldItem = currentElement;
      currentElement = null;
      fireSelectedObjectChanged(oldItem, currentElement);
    }
  }

  /** {@inheritDoc} */

  public void focusChanged(Schema schema) {
    // If activating an element in setSelectedItem makes the schema report focus again, the early
    // return for an unchanged item ends that round trip.
    setSelectedItem(schema.getActiveElement());
  }

  /** {@inheritDoc} */

  public void selectionChanged(Schema schema, Element element) {
    // doesn't matter
  }
  
  /** {@inheritDoc} */

  public void interactionModeChanged(Schema schema, InteractionMode before, InteractionMode after) {
    // doesn't matter
  }
  

  // project listener

  /** {@inheritDoc} */

  public void schemaOpened(Schema schema) {
    if (currentSchemaHolder != null && schema == currentSchemaHolder.getSchema())
      startEditing(currentSchemaHolder);
  }

  /** {@inheritDoc} */

  public void schemaClosed(Schema schema) {
    // The result is null for a schema that was never shown here.
    JComponent pane = schemaToPane.remove(schema);
    if (pane != null)
      desktopPanes.remove(pane);
    schema.removeSchemaListener(this);
  }

  /** {@inheritDoc} */

  public void schemaStored(Schema schema) {
    // Only the bar title of the shown holder is refreshed; stored schemas that are not shown need
    // no update.
    if (currentSchemaHolder != null && schema == currentSchemaHolder.getSchema())
      desktop_bar_title.setText(currentSchemaHolder.toString());
  }

  /** {@inheritDoc} */

  public Object getSelectedItem() {
    return currentElement;
  }

  /** {@inheritDoc} */

  public void setSelectedItem(Object item) {
    // Compares by identity, which also stops repeated notifications for the same element.
    if (currentElement == item)
      return;
    Object oldItem = currentElement;
    // Any item that is neither an Element nor null fails this cast with a ClassCastException.
    currentElement = (Element) item;
    if (currentElement != null) {
      JComponent comp = currentElement.getComponent();
      // The rectangle is in the element's own coordinates, widened by 50 px on each side. Example:
      // a 120×40 element gives (-50, -50, 220, 140), so a margin around it scrolls into view as
      // well.
      Rectangle bounds = new Rectangle(0, 0, comp.getWidth(), comp.getHeight());
      bounds.grow(50, 50);
      comp.scrollRectToVisible(bounds);
      // Listeners are told before the element is activated in its schema.
      fireSelectedObjectChanged(oldItem, currentElement);
      ((DefaultSchema) currentElement.getSchema()).activateElement(currentElement);
    }
  }

  /** {@inheritDoc} */

  public Collection getSelectedItems() {
    // Matches getSelectedItemCount: one item or none, never more.
    return currentElement != null ? Collections.singleton(currentElement) : Collections.emptySet();
  }

  /** {@inheritDoc} */

  public int getSelectedItemCount() {
    return currentElement != null ? 1 : 0;
  }

  /** {@inheritDoc} */

  public void setSelectedItems(Collection items) {
  }

  /** {@inheritDoc} */

  public void setPopupHandler(SelectorPopupHandler popupHandler) {
  }

}
