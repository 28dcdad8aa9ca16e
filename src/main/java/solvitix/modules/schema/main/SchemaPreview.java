package solvitix.modules.schema.main;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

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
import torn.omea.gui.models.ObjectTransferModel;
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
 * Komponenta urcena pro nahlizeni na objekt typu
 * {@link torn.schema.util.DefaultSchema}.
 * Pomoci teto komponenty je mozno nastavit, jaky schema ma byt prave
 * nahlizen.
 * 
 */
public class SchemaPreview extends AbstractSelector implements
	Editor, ProjectListener, SchemaListener {

	/** Mapovani {@link torn.schema.util.DefaultSchema} -> JComponent */
	private final HashMap<DefaultSchema, JComponent> schemaToPane = new HashMap<DefaultSchema, JComponent>();
	/** Soucasne editovany item */
	private SchemaHolder currentSchemaHolder = null;

	private static final Color DESKTOP_BAR_BACKGROUND = new Color(100, 130,
			180);

	private static final Color DESKTOP_BAR_FOREGROUND = Color.white;

	public void startEditing(Object item) {
		if (!(item instanceof SchemaHolder))
			return;
		currentSchemaHolder = (SchemaHolder) item;
		// The cast assumes every holder passed here carries a DefaultSchema or null; any other
		// Schema type throws ClassCastException.
		DefaultSchema schema = (DefaultSchema) currentSchemaHolder
			.getSchema();
		if (schema != null) {
			// One scroll pane per schema, kept in the CardLayout under the holder identifier, so
			// reopening the same holder reuses its pane and listener instead of adding duplicates.
			if (!schemaToPane.containsKey(schema)) {
				JComponent pane = new JScrollPane(schema);
				desktopPanes.add(pane, currentSchemaHolder.getIdentifier());
				desktopPanes.revalidate();
				schema.addSchemaListener(this);
				schemaToPane.put(schema, pane);
			}
		}
		else {
			// With no schema loaded yet, opening is requested from the project; the card is shown
			// again from schemaOpened once the schema for this holder arrives.
			project.startOpening(currentSchemaHolder);
		}
		((CardLayout) desktopPanes.getLayout()).show(desktopPanes,
				currentSchemaHolder.getIdentifier());
		desktop_bar_title.setText(currentSchemaHolder.toString());
		desktop_bar.setVisible(true);
		desktopPanes.setVisible(true);
	}

	/**
	 * No transfer model, so this editor offers no object transfer.
	 */
	public ObjectTransferModel getTransferModel() {
		return null;
	}

	public void stopEditing() {

		// Panes stay cached in schemaToPane; only schemaClosed releases them.
		currentSchemaHolder = null;
		desktop_bar.setVisible(false);
		desktopPanes.setVisible(false);
	}

	/**
	 * Cancelling behaves exactly like stopping and never throws the veto.
	 */
	public void cancelEditing() throws VetoException {
		stopEditing();
	}

	/**
	 * Metoda vytvori instanci tridy
	 * 
	 * @param project
	 *            projekt
	 * @param closeAction
	 *            <code>MethodInvocation</code> na uzavreni schematu
	 */
	public SchemaPreview(DefaultSchemaProject project,
			final MethodInvocation closeAction) {
		this.project = project;
		desktop = new JPanel(new BorderLayout());
		desktop.add(desktop_bar = createDesktopBar(desktop_bar_title = createDesktopBarTitle(), closeAction),
			BorderLayout.NORTH);

		desktop.add(desktopPanes = new JPanel(new CardLayout()),
			BorderLayout.CENTER);
		// Bar and card panel stay hidden until startEditing shows a holder; stopEditing hides them
		// again.
		desktop_bar.setVisible(false);
		desktopPanes.setVisible(false);
		project.addProjectListener(this);
	}

	/** Komponenta obsahujici vsechny komponenty jako panely */
	private final JComponent desktopPanes;
	/** Komponenta obsahujici currentDesktop a jeho nadpis */
	private final JComponent desktop;
	private final DefaultSchemaProject project;
	private final JLabel desktop_bar_title;
	private final JComponent desktop_bar;

	public JComponent getPane() {
		return desktop;
	}

	public JComponent getControl() {
		return desktop;
	}

	private static JLabel createDesktopBarTitle() {
		JLabel title = new JLabel();
		title.setForeground(DESKTOP_BAR_FOREGROUND);
		title.setBorder(new EmptyBorder(0, 4, 2, 0));
		return title;
	}

	private JPanel createDesktopBar(JLabel title,
			final MethodInvocation closeAction) {
		JComponent close = new JActionIcon(
				new ExtendedAction(
					CommonsLanguage.getText("generics.close"),
					new Property("SmallIcon",
						ResourceManager
							.getIcon("main/close.gif"))) {
					// The close icon does nothing while no holder is being edited, so closeAction
					// never receives null.
					public void actionPerformed(ActionEvent e) {
						if (currentSchemaHolder != null)
							closeAction
								.invoke(currentSchemaHolder);
					}
				});
		JPanel pane = new JPanel(new BorderLayout());
		pane.setBackground(DESKTOP_BAR_BACKGROUND);
		pane.add(title, BorderLayout.WEST);
		pane.add(close, BorderLayout.EAST);
		// Visibility of the bar is later switched by startEditing and stopEditing, not here.
		pane.setVisible(false);
		return pane;
	}

	/** Soucasne vybrany prvek */
	Element currentElement = null;

	/**
	 * Implementation of <code>SchemaListener</code> interface. Called when
	 * element was added in a schema.
	 * 
	 * @param schema
	 *            schema to which the element was added
	 * @param element
	 *            element that was added
	 */
	public void elementAdded(Schema schema, Element element) {

	}

	/**
	 * Implementation of <code>SchemaListener</code> interface. Called when
	 * element was removed from schema.
	 * 
	 * @param schema
	 *            schema from which object was removed
	 * @param element
	 *            element that was removed
	 */
	public void elementRemoved(Schema schema, Element element) {
		// Only the selected element matters; removing any other element leaves the selection
		// untouched.
		if (element == currentElement) {
			Object oldItem = currentElement;
			currentElement = null;
			fireSelectedObjectChanged(oldItem, currentElement);
		}
	}

	/**
	 * Implementation of <code>SchemaListener</code> interface. Called when
	 * active element has changed (rolled into active state).
	 * 
	 * @param schema
	 *            schema that issued notification
	 */
	public void focusChanged(Schema schema) {
		setSelectedItem(schema.getActiveElement());
	}

	/**
	 * Implementation of <code>SchemaListener</code> interface. Called when
	 * selection in schema has changed (rolled into active state).
	 * 
	 * @param editor
	 *            schema that issued notification
	 */
	public void selectionChanged(Schema editor, Element element) {

	}

	/**
	 * Implementation of <code>SchemaListener</code> interface. Called when
	 * editor's interaction mode changes. The mode represents current
	 * functionality of the editor and is shared with its content elements.
	 * 
	 * @param editor
	 *            schema that issued notification
	 * @param before
	 *            original interaction mode
	 * @param after
	 *            new (current) interaction mode
	 */
	public void interactionModeChanged(Schema editor,
			InteractionMode before, InteractionMode after) {

	}

	/**
	 * Only reacts to the schema of the holder currently being edited, so opening other schemas
	 * does not switch the shown card.
	 */
	public void schemaOpened(Schema schema) {
		if (currentSchemaHolder != null
			&& schema == currentSchemaHolder.getSchema())
			startEditing(currentSchemaHolder);
	}

	public void schemaClosed(Schema schema) {
		// Removing the mapping and the card together keeps schemaToPane and desktopPanes in step;
		// a schema with no pane only has the listener dropped.
		JComponent pane = schemaToPane.remove(schema);
		if (pane != null)
			desktopPanes.remove(pane);
		schema.removeSchemaListener(this);
	}

	/**
	 * Refreshes the title so it follows whatever the holder's toString reports after storing.
	 */
	public void schemaStored(Schema schema) {
		if (currentSchemaHolder != null
			&& schema == currentSchemaHolder.getSchema())
			desktop_bar_title.setText(currentSchemaHolder.toString());
	}

	public Object getSelectedItem() {
		return currentElement;
	}

	/**
	 * Identity check stops the loop back from focusChanged once activateElement reports the same
	 * element.
	 */
	public void setSelectedItem(Object item) {
		if (currentElement == item)
			return;
		Object oldItem = currentElement;
		currentElement = (Element) item;
		if (currentElement != null) {
			JComponent comp = currentElement.getComponent();
			Rectangle bounds = new Rectangle(0, 0, comp.getWidth(),
				comp.getHeight());
			// Bounds are in the element's own coordinates; growing by 50 on each side, e.g. 80x40
			// becomes -50,-50,180x140, keeps a margin visible around it.
			bounds.grow(50, 50);
			comp.scrollRectToVisible(bounds);
			// Setting null only clears the field and fires the change event; nothing is
			// activated.
			fireSelectedObjectChanged(oldItem, currentElement);
			((DefaultSchema) currentElement.getSchema())
				.activateElement(currentElement);
		}
		else
			fireSelectedObjectChanged(oldItem, currentElement);
	}

	public Set getSelectedItems() {
		return currentElement != null ? Collections.singleton(currentElement)
			: Collections.emptySet();
	}

	/**
	 * Selection is single; the count is only ever 0 or 1.
	 */
	public int getSelectedItemCount() {
		return currentElement != null ? 1 : 0;
	}

	public void setSelectedItems(Collection items) {
	}

	public void setPopupHandler(SelectorPopupHandler popupHandler) {
	}

}
