/*
 * Puts a combo box showing the active patch into a toolbar; clicking it opens a popup holding the
 * full patches selector instead of a plain list. An anonymous JComboBox replaces the look-and-feel
 * UI with a subclass whose createPopup returns ActivePatchPopup. A change listener on the patches
 * model swaps in a one-item model holding the new active patch, and ActivePatchRenderer draws that
 * patch or a placeholder when none is active.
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
{ private final JComboBox comboBox;
  private final Selector patchesSelector;
  
  public PatchesFastAccess(final Session session)
  { super(new BorderLayout());
    patchesSelector = session.palio().patches.createSelector(true);
    // Keeps focus on the combo box rather than the selector inside the popup.
    patchesSelector.getControl().setFocusable(false);

    // popup showing the patches selector instead of the usual list
    class ActivePatchPopup implements ComboPopup, MouseMotionListener, PopupMenuListener, MouseListener, KeyListener
    { private final JComboBox comboBox;
      private final JPopupMenu popup;
      
      public ActivePatchPopup(JComboBox myCombo)
      { comboBox = myCombo;
        popup = new JPopupMenu();
        popup.setBorder(BorderFactory.createLineBorder(Color.black));
        popup.setLayout(new BorderLayout());
        popup.add(BorderLayout.CENTER, patchesSelector.getPane());
        popup.addPopupMenuListener(this);
      }
      
      /**
       * Pads the selector's preferred size by 10 wide and 100 high, then clamps width to 300..600
       * and height to 100..600; for example 250x700 becomes 260x800, then 300x600.
       */
      public Dimension getPreferredSize()
      { Dimension size = patchesSelector.getControl().getPreferredSize();
        size.width += 10;
        size.height += 100;
        size.width = (size.width>600 ? 600 : (size.width<300 ? 300 : size.width));
        size.height = (size.height>600 ? 600 : (size.height<100 ? 100 : size.height));
        return size;
      }

      public KeyListener getKeyListener()
        { return this;
        }
        
      /**
       * An empty placeholder that satisfies ComboPopup; it is never added to the popup, which
       * shows the selector instead.
       */
      private final JList list = new JList();
      public JList getList()
        { return list;
        }

      public MouseListener getMouseListener()
        { return this;
        }
        
      public MouseMotionListener getMouseMotionListener()
        { return this;
        }

      public void hide()
        { popup.setVisible(false);
        }

      public boolean isVisible()
        { return popup.isVisible();
        }

      public void show()
        { popup.pack();
          popup.show(comboBox, 0, comboBox.getHeight());
        }

      public void uninstallingUI()
        { popup.removePopupMenuListener(this);
        }

      public void mouseDragged(MouseEvent e) { }
      public void mouseMoved(MouseEvent e) { }
          
      /**
       * Only an enabled combo reacts, and only to the left button; focus moves to the editor when
       * the combo is editable, otherwise to the combo itself.
       */
      public void mouseClicked(MouseEvent e)
        { if (!SwingUtilities.isLeftMouseButton(e))
            return;
          if (!comboBox.isEnabled())
            return;
          if (comboBox.isEditable())
            comboBox.getEditor().getEditorComponent().requestFocus();
          else
            comboBox.requestFocus();
          togglePopup();
        }
              
      /**
       * Set when the popup closed while the mouse was over the combo, so the click that closed it
       * does not open it again straight after.
       */
      private boolean hideNext = false;
      private void togglePopup()
        { if (isVisible() || hideNext)
            hide();
          else 
            show();
          hideNext = false;
        }
    
      private boolean mouseInside = false;

      public void mouseEntered(MouseEvent e) { mouseInside = true; }
      public void mouseExited(MouseEvent e) { mouseInside = false; }
      public void mousePressed(MouseEvent e) { }
      public void mouseReleased(MouseEvent e) { }
      public void keyPressed(KeyEvent e) { }
      public void keyReleased(KeyEvent e) { }
      public void keyTyped(KeyEvent e) { }

      public void popupMenuCanceled(PopupMenuEvent e) { }
      /**
       * Records whether the mouse was inside the combo at the moment the popup closes; togglePopup
       * reads this in the following mouseClicked.
       */
      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) { hideNext = mouseInside; }
      public void popupMenuWillBecomeVisible(PopupMenuEvent e) { }

    }

    // updateUI picks the UI subclass matching the current look and feel (Metal, Motif, Windows,
    // else Basic), so the patches popup is kept when the look and feel changes.
    comboBox = new JComboBox()
    { public void updateUI()
  	  { ComboBoxUI cui = (ComboBoxUI)UIManager.getUI(this);
        Object o;
        if (cui instanceof MetalComboBoxUI) o = new MetalPopupComboBoxUI();
        else if (cui instanceof MotifComboBoxUI) o = new MotifPopupComboBoxUI();
        else if (cui instanceof WindowsComboBoxUI) o = new WindowsPopupComboBoxUI();
        else o = new BasicPopupComboBoxUI();
  	    setUI((ComboBoxUI)o);
    	}

      class MetalPopupComboBoxUI extends MetalComboBoxUI
        { protected ComboPopup createPopup()
          { return new ActivePatchPopup(comboBox);
          }
        };

      class WindowsPopupComboBoxUI extends WindowsComboBoxUI
        { protected ComboPopup createPopup()
          { return new ActivePatchPopup(comboBox);
          }
        };

      class MotifPopupComboBoxUI extends MotifComboBoxUI
        { protected ComboPopup createPopup()
          { return new ActivePatchPopup(comboBox);
          }
        };

      class BasicPopupComboBoxUI extends BasicComboBoxUI
        { @Override
		protected ComboPopup createPopup()
          { return new ActivePatchPopup(comboBox);
          }
        };
    };


    // Each change replaces the model with a new one holding only the current active patch, so the
    // combo never lists other patches.
    session.palio().patches.addChangeListener(new ChangeListener() 
    { public void stateChanged(ChangeEvent e)
      { DefaultComboBoxModel model = new DefaultComboBoxModel(new OmeaObjectId[] {session.palio().patches.getActivePatch()});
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
   * JToolBar lays out with a BoxLayout, which would stretch the combo to fill spare width; capping
   * at the preferred size stops that.
   */
  @Override
public Dimension getMaximumSize() { return getPreferredSize(); }
  
  public static void install(Session session, JToolBar toolbar, Disposables disposables)
  { JToolBar.Separator separator = new JToolBar.Separator();
    PatchesFastAccess pane = new PatchesFastAccess(session);
    toolbar.add(separator);
    toolbar.add(pane);
    // revalidate and repaint are needed because the toolbar may already be on screen.
    toolbar.revalidate();
    toolbar.repaint();
  }
  
  // prezentacja obiektu
  class ActivePatchRenderer extends DefaultListCellRenderer
  { private final Session session;
	
	public ActivePatchRenderer(Session session)
    {  this.session = session; 
	}
	
    /**
     * Ignores the object passed in and always renders the active patch; selection and focus flags
     * are passed as false so the item never shows as highlighted.
     */
    public Component getListCellRendererComponent(JList list, Object object, int row, boolean isSelected, boolean hasFocus)
      { GenericListRenderer3 renderer = (GenericListRenderer3)session.palio().cachedGlobalListRenderer();
        
        // Reset to the look-and-feel combo background first, so the blend below always starts from
        // that colour.
        comboBox.setBackground(UIManager.getColor("ComboBox.background"));
        
        // With no active patch a fixed text and icon are shown instead of delegating to the shared
        // renderer.
        if(session.palio().patches.getActivePatch()==null){
        	setText(Language.getText("patches.active-patches-fast-access-enabled"));
        	setIcon(ResourceManager.getIcon("small/green-flag-delete.png"));
    		return this;
        }else{
        	
        	Component toReturn = renderer.getListCellRendererComponent(list, session.palio().patches.getActivePatch(), row, false, false);
        	
    	  	// When the shared renderer last drew the folder-whole icon, the combo's second child
    	  	// component is tinted 10% towards red; e.g. a background of (238,238,238) gives
    	  	// (239,214,214).
    	  	if(ResourceManager.getIcon("small/folder-whole.png").equals(renderer.getLastIcon())){
    	  		comboBox.getComponent(1).setBackground(mixColors(Color.red,comboBox.getBackground(),0.1f));
    	  	}	
    		
    		return toReturn;
    	}
     }
      
    private Color mixColors(Color c1, Color c2, float ratio)
    { return new Color(blend(c1.getRed(), c2.getRed(), ratio), blend(c1.getGreen(), c2.getGreen(), ratio), blend(c1.getBlue(), c2.getBlue(), ratio));
    }
    
    private int blend(int first, int second, float ratio)
    { return (int)(first*ratio + second*(1-ratio));
    }
  }



}
