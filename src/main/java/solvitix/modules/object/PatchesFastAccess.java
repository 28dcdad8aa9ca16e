/*
 * Puts a toolbar combo box that shows the session's active patch, and whose drop-down is the
 * patches selector pane rather than a list. When the combo's UI is installed, updateUI picks a
 * combo UI matching the current look and feel, and each of those UIs builds an ActivePatchPopup as
 * its popup. A change listener on the session's patches rebuilds the model whenever patches
 * change. ActivePatchRenderer always draws the session's current active patch. install adds the
 * panel to a toolbar after a separator.
 */
package solvitix.modules.object;

import com.sun.java.swing.plaf.motif.MotifComboBoxUI;
import com.sun.java.swing.plaf.windows.WindowsComboBoxUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;

import solvitix.project.Session;
import solvitix.util.Language;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.swing.GenericListRenderer3;
import torn.util.Disposables;
import torn.util.ResourceManager;

public class PatchesFastAccess extends JPanel
{
  private final JComboBox comboBox;
  private final Selector patchesSelector;
  /**
   * Reused by every getMaximumSize call, so callers all receive this same instance.
   */
  private Dimension activePatchComboDimension;

  public PatchesFastAccess(final Session session)
    {
      super(new BorderLayout());
      // Created once; its pane is placed in the popup and its control's preferred size sets the
      // popup size.
      patchesSelector = session.palio().patches.createSelector(true);
      patchesSelector.getControl().setFocusable(false);//it sounds stupid, but... works
      
      activePatchComboDimension = new Dimension();
      comboBox = new JComboBox()
	{
	  // Asks the UIManager which combo UI the look and feel would use, then installs the matching
	  // subclass. This keeps the look-and-feel drawing while the popup is replaced; unknown UIs
	  // fall back to the basic one.
	  public void updateUI()
	    {
	      Object o;
	      ComboBoxUI cui = (ComboBoxUI) UIManager.getUI(this);
	      if( cui instanceof MetalComboBoxUI )
		o = new MetalPopupComboBoxUI();
	      else if( cui instanceof MotifComboBoxUI )
		o = new MotifPopupComboBoxUI();
	      else if( cui instanceof WindowsComboBoxUI )
		o = new WindowsPopupComboBoxUI();	      
	      else
		o = new BasicPopupComboBoxUI();
	      setUI((ComboBoxUI)o);
	    }

	  class MetalPopupComboBoxUI extends MetalComboBoxUI
	  {
	    protected ComboPopup createPopup()
	      {
		return new ActivePatchPopup(comboBox);
	      }
	  }

	  class WindowsPopupComboBoxUI extends WindowsComboBoxUI
	  {
	    protected ComboPopup createPopup()
	      {
		return new ActivePatchPopup(comboBox);
	      }
	  }

	  class MotifPopupComboBoxUI extends MotifComboBoxUI
	  {
	    protected ComboPopup createPopup()
	      {
		return new ActivePatchPopup(comboBox);
	      }
	  }
	  
	  class BasicPopupComboBoxUI extends BasicComboBoxUI
	  {
	    protected ComboPopup createPopup()
	      {
		return new ActivePatchPopup(comboBox);
	      }
	  }

	  // Stands in for the usual list popup with a JPopupMenu that holds the selector pane. It
	  // serves as its own mouse, motion and key listener through the getters that the combo UI
	  // installs.
	  class ActivePatchPopup implements ComboPopup, MouseMotionListener, PopupMenuListener, MouseListener, KeyListener
	    {
	      private final JComboBox comboBox;
	      private final JPopupMenu popup;

	      public ActivePatchPopup(JComboBox myCombo)
		{
		  this.comboBox = myCombo;
		  popup = new JPopupMenu();
		  popup.setBorder(BorderFactory.createLineBorder(Color.black));
		  popup.setLayout(new BorderLayout());
		  // Container.add takes the shared pane away from any earlier parent, so only the newest
		  // popup holds it.
		  popup.add("Center", patchesSelector.getPane());
		}
	      
	      /**
	       * Pads the selector's size and clamps each side to 300..600. For example, a 250x150
	       * control becomes 260x250 and then 300x300, and a 700x520 control becomes 600x600.
	       */
	      public Dimension getPreferredSize()
		{
		  Dimension size = patchesSelector.getControl().getPreferredSize();
		  size.width += 10;
		  size.height += 100;
		  size.width = size.width > 600 ? 600 : size.width < 300 ? 300 : size.width;
		  size.height = size.height > 600 ? 600 : size.height < 300 ? 300 : size.height;
		  return size;
		}
	      
	      public KeyListener getKeyListener()
		{
		  return this;
		}
	      
	      private final JList list = new JList();
	      /**
	       * The combo UI requires this list, but it is never filled here; choices are made in the
	       * selector pane.
	       */
	      public JList getList()
		{
		  return list;
		}
	      
	      public MouseListener getMouseListener()
		{
		  return this;
		}
	      
	      public MouseMotionListener getMouseMotionListener()
		{
		  return this;
		}
	      
	      public void hide()
		{
		  popup.setVisible(false);
		}
	      
	      public boolean isVisible()
		{
		  return popup.isVisible();
		}
	      
	      public void show()
		{
		  // Packs first so the pane is laid out, then forces the clamped size and opens the popup
		  // just below the combo.
		  popup.pack();
		  popup.setPopupSize(getPreferredSize());
		  popup.show(comboBox, 0, comboBox.getHeight());
		}
	      
	      public void uninstallingUI()
		{
		  popup.removePopupMenuListener(this);
		}
	      
	      public void mouseDragged(MouseEvent e)
		{		  
		}

	      public void mouseMoved(MouseEvent e)
		{		  
		}

	      /**
	       * Only left clicks on an enabled combo count. Focus goes to the editor or the combo
	       * before the popup toggles.
	       */
	      public void mouseClicked(MouseEvent e)
		{
		  if( !SwingUtilities.isLeftMouseButton(e) )
		    {
		      return;
		    }
		  
		  if( !comboBox.isEnabled() )
		    {
		      return;
		    }
		  
		  if( comboBox.isEditable() )
		    {
		      comboBox.getEditor().getEditorComponent().requestFocusInWindow();
		    }
		  else
		    {
		      comboBox.requestFocusInWindow();
		    }
		  
		  togglePopup();
		}

	      /**
	       * A set hideNext makes this toggle hide even when the popup is not visible. The flag is
	       * cleared after every toggle, so it affects only one click.
	       */
	      private void togglePopup()
		{
		  if( isVisible() || hideNext )
		    {
		      hide();
		    }
		  else
		    {
		      show();
		    }
		  hideNext = false;
		}
	      
	      /**
	       * Updated by enter and exit events on the combo, where the UI installs this listener.
	       */
	      private boolean mouseInside = false;
	      public void mouseEntered(MouseEvent e)
		{
		  mouseInside = true;
		}

	      public void mouseExited(MouseEvent e)
		{
		  mouseInside = false;
		}

	      public void mousePressed(MouseEvent e)
		{
		}

	      public void mouseReleased(MouseEvent e)
		{
		}

	      public void keyPressed(KeyEvent e)
		{
		}
	      
	      public void keyReleased(KeyEvent e)
		{
		}
	      
	      public void keyTyped(KeyEvent e)
		{
		}

	      public void popupMenuCanceled(PopupMenuEvent e)
		{
		}

	      private boolean hideNext = false;
	      /**
	       * Notes whether the pointer was over the combo as the popup closes, so that the click
	       * which caused the close does not reopen it.
	       */
	      public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
		{
		  hideNext = mouseInside;
		}

	      public void popupMenuWillBecomeVisible(PopupMenuEvent e)
		{
		}
	    }	  
	};
      // Each change rebuilds a one-element model holding the active patch, which may be null, so
      // the combo never offers other entries.
      session.palio().patches.addChangeListener(new ChangeListener()
	{
	  public void stateChanged(ChangeEvent e)
	    {
	      DefaultComboBoxModel model = new DefaultComboBoxModel(new OmeaObjectId[]{session.palio().patches.getActivePatch()});
	      comboBox.setModel(model);
	      comboBox.repaint();
	    }
	});
      comboBox.setToolTipText(Language.getText("patches.active-patches-fast-access"));
      comboBox.setRenderer(new ActivePatchRenderer(session));
      comboBox.setSelectedItem(session.palio().patches.getActivePatch());
      add(comboBox, BorderLayout.CENTER);
    }
  
  /**
   * Height follows the preferred height. Width is capped at 600, and a preferred width below 50
   * becomes 150; 40 gives 150, while 80 stays 80.
   */
  public Dimension getMaximumSize()
    {
      activePatchComboDimension.height = getPreferredSize().height;
      activePatchComboDimension.width = getPreferredSize().width > 600 ? 600 : getPreferredSize().width < 50 ? 150 : getPreferredSize().width;
      return activePatchComboDimension;
    }
  
  public static void install(final Session session, JToolBar toolbar, Disposables disposables)
    {
      JToolBar.Separator separator = new JToolBar.Separator();
      // The panel is created and added here; nothing keeps a reference to it afterwards.
      PatchesFastAccess pane = new PatchesFastAccess(session);    
      toolbar.add(separator);
      toolbar.add(pane);

      // Makes the toolbar lay out and show the components it just gained.
      toolbar.revalidate();
      toolbar.repaint();
    }
  
  class ActivePatchRenderer extends DefaultListCellRenderer
  {    
    private final Session session;
    
    public ActivePatchRenderer(Session session)
      {
	this.session = session;
      }

    /**
     * Ignores the cell value and selection state and always draws the session's current active
     * patch, passing false for selected and focus.
     */
    public Component getListCellRendererComponent(final JList list,
						  final Object object,
						  final int row,
						  final boolean isSelected,
						  final boolean hasFocus)
      {
	GenericListRenderer3 renderer = (GenericListRenderer3) session.palio().cachedGlobalListRenderer();
	// Resets the background on every paint, so a tint left from a previous paint disappears once
	// the folder icon no longer applies.
	comboBox.setBackground(UIManager.getColor("ComboBox.background"));
	if( session.palio().patches.getActivePatch() == null )
	  {
	    // When no patch is active, this renderer draws a fixed text and icon itself.
	    setText(Language.getText("patches.active-patches-fast-access-enabled"));
	    setIcon(ResourceManager.getIcon("small/green-flag-delete.png"));
	    return this;
	  }	
	else
	  {
	    Component toReturn = renderer.getListCellRendererComponent(list, session.palio().patches.getActivePatch(), row, false, false);
	    // If the shared renderer last used the folder icon, combo child 1 gets a 10% red tint over
	    // the combo background.
	    if( ResourceManager.getIcon("small/folder-whole.png").equals(renderer.getLastIcon()) )
	      {
		comboBox.getComponent(1).setBackground(mixColors(Color.red, comboBox.getBackground(), 0.1f));
	      }
	    return toReturn;
	  }
      }
    
    /**
     * Blends each channel separately. Red (255,0,0) over (238,238,238) at f=0.1 gives
     * (239,214,214), because the int cast truncates 239.7 and 214.2.
     */
    private Color mixColors(Color c1, Color c2, float f)
      {
	return new Color(blend(c1.getRed(), c2.getRed(), f),
			 blend(c1.getGreen(), c2.getGreen(), f),
			 blend(c1.getBlue(), c2.getBlue(), f));
      }

    private int blend(int a, int b, float f)
      {
	// weighted mix: f of a, (1 - f) of b
	return (int) (a * f + b * (1 - f));
      }
  }
}
