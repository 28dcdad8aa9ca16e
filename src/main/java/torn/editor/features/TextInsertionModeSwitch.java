package torn.editor.features;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.plaf.TextUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.View;

import torn.editor.common.SegmentCache;
import torn.util.WeakCollection;

/**
 *
 * TextInsertionModeSwitch manages state (MODE_INS or MODE_DEL) of 
 * character insertion that can be connected to JTextComponents.
 * If the mode is switched using INSERT key, the component's caret
 * is changed correspondingly to indicate if the characters inserted 
 * will replace existing ones or shift them rightwards.
 *
 */
public class TextInsertionModeSwitch
{
	/**
	 * Mode means that characters are inserted before the existing 
	 * ones and not replacing them.
	 */
	public static final boolean MODE_INS = false;

	/**
	 * Mode means that characters inserted replace the existing ones.
	 * No character is removed if the caret is at the end of the text.
	 */
	public static final boolean MODE_DEL = true;
	
	// Static fields --------------------------------------------------------------
	
	private static final KeyStroke INSERT = KeyStroke.getKeyStroke (KeyEvent.VK_INSERT, 0);
	
	// Instance fields ------------------------------------------------------------

	// Mode of text insertion
	private boolean mode = MODE_INS;

	// Text component connected to
	private JTextComponent textComponent;

	// The old caret of connected text component (replaced by modeAwareCaret)
	private Caret oldCaret;

	// Mode aware caret that paints differently for each text insertion mode
	private final ModeAwareCaret modeAwareCaret = new ModeAwareCaret();

	// The action changing text insertion state
	private final Action switchAction = new AbstractAction()
	{
		public void actionPerformed (ActionEvent e)
		{
			setMode (!mode);
		}
	};

	// List of all JLabels showing the text insertion mode
	private final WeakCollection labelComponents = new WeakCollection (new ArrayList());



	// Instance methods -----------------------------------------------------------



	/**
	 *
	 * Connects action with INSERT key to given component
	 *
	 */
	public void install (JTextComponent component)
	{
		if (component == null)
			throw new IllegalArgumentException ("Null component to install to");
			
		if (textComponent != null)
			throw new IllegalArgumentException ("Already installed to : " + textComponent);

		InputMap im = component.getInputMap();
		ActionMap am = component.getActionMap();
		
		im.put (INSERT, "switch-text-insertion-mode");
		am.put ("switch-text-insertion-mode", switchAction);

		// The caret that was present before install is kept so that uninstall can restore it.
		oldCaret = component.getCaret();
		exchangeCaret (component, component.getCaret(), modeAwareCaret);
		
		textComponent = component;
	}
	

	/**
	 *
	 * Removes this instance from component's input/action map
	 *
	 */
	public void uninstall (JTextComponent component)
	{
		if (component == null)
			throw new IllegalArgumentException ("Null component to uninstall from");
			
		if (component != textComponent)
			throw new IllegalArgumentException ("Bad component to uninstall from");
		
		InputMap im = component.getInputMap();
		ActionMap am = component.getActionMap();

		im.remove (INSERT);
		am.remove ("switch-text-insertion-mode");

		exchangeCaret (component, modeAwareCaret, oldCaret);

		textComponent = null;
	}


	/**
	 * The blink rate is carried over and visibility is set from the current focus, so the new
	 * caret behaves like the old one straight away.
	 */
	private static void exchangeCaret (JTextComponent component, Caret oldCaret, Caret newCaret)
	{
		int blinkRate = oldCaret.getBlinkRate();
		component.setCaret (newCaret);
		newCaret.setBlinkRate (blinkRate);
		newCaret.setVisible (component.hasFocus());
	}

	
	/**
	 *
	 * Getter for text component this TextInsertionModeSwitch
	 * is connected to.
	 *
	 */
	public JTextComponent getTextComponent()
	{
		return textComponent;
	}


	/**
	 *
	 * Creates a JLabel component connected to this instance.
	 * The label will be updated when the text mode changes.
	 *
	 */
	public JLabel createLabelComponent()
	{
		JLabel label = new JLabel (formatMode (mode), JLabel.CENTER);
		labelComponents.add (label);
		return label;
	}


	protected String formatMode (boolean mode)
	{
		return mode == MODE_INS ? "INS" : "DEL";
	}
	
	
	// Mode methods -------------------------------------------------

	
	/**
	 *
	 * Getter for current insertion mode.
	 *
	 */
	public boolean getMode()
	{
		return mode;
	}


	/**
	 *
	 * Setter for current insertion mode.
	 *
	 */
	public void setMode (boolean mode)
	{
		if (this.mode != mode)
		{
			this.mode = mode;
			
			String str = formatMode (this.mode);

			modeAwareCaret.notifyModeChanged();
			for (Iterator it = labelComponents.iterator(); it.hasNext();) 
				((JLabel)it.next()).setText (str);
		}
	}
	

	/**
	 *
	 * Does the necessary deletion of a character that would otherwise only
	 * be inserted into the document. See <tt>mode</tt> property.
	 *
	 */
	public void prepareReplaceSelection (JTextComponent component, String replacement)
	{
		// Only single-character replacements in MODE_DEL with no selection overwrite text. The
		// character at the caret is removed beforehand so the insertion takes its place.
		if (mode && component == textComponent && replacement != null && replacement.length() == 1)
		{
			Caret caret = component.getCaret();

			// Do not remove characters from selection
			int dot;
			if ((dot = caret.getDot()) == caret.getMark())
			{
				// The segment is borrowed from a shared cache and returned in the finally block
				// even if reading fails.
				Segment seg = SegmentCache.getSegment();
				try
				{
					Document doc = component.getDocument();
					doc.getText (dot, 1, seg);
					// A line break is never overwritten, so typing at the end of a line extends
					// it.
					if (seg.array[seg.offset] != '\n')
						doc.remove (dot, 1);
				}
				catch (BadLocationException e)
				{
					// Caret at the end of the text
				}
				finally 
				{ 
					SegmentCache.releaseSegment (seg); 
				}
			}
		}
	}

	
	
	



	// Inner classes --------------------------------------------------------------------------

	
	// Caret drawn as a thin bar in MODE_INS and as a block over the next character in MODE_DEL
	private final class ModeAwareCaret extends DefaultCaret
	{
		private final Rectangle rect = new Rectangle();
		private int lastWidth = 10;
		
		public void paint (Graphics g)
		{
			if (isVisible())
			{
				try
				{
					TextUI mapper = textComponent.getUI();
					Rectangle r;
					int dot = getDot();

					if (mode == MODE_INS)
					{
						r = mapper.modelToView (textComponent, dot, Position.Bias.Forward);
						if (r == null)
							return;
	
						r.width = 2;
						// In insert mode, DefaultCaret paints the thin bar. r is still computed so
						// that the damage check and fill below use width 2.
						super.paint (g);
					} 
					else 
					{
						Rectangle r1, r2;
						if ((r1 = mapper.modelToView (textComponent, dot, Position.Bias.Forward)) == null)
							return;
						r2 = dot < textComponent.getDocument().getLength()
							? mapper.modelToView (textComponent, dot + 1, Position.Bias.Backward) : r1;
						if (r2 == null)
							return;
	
						// The block spans from this character to the next. When that width is zero
						// or negative, for example at a line end, the last used width is reused,
						// starting at 10.
						r = new Rectangle (r1.x, r1.y, r2.x - r1.x, r1.height);
						if (r.width <= 0)
							r.width = lastWidth;
						lastWidth = r.width;
					}

					// When the caret moves outside its last damaged area, the old area is
					// repainted and the new one is damaged.
					if (width > 0 && height > 0 && !contains (r)) 
					{
						Rectangle clip = g.getClipBounds ();
						if (clip != null && !clip.contains (this)) 
							repaint();
						damage (r);
					}
					
					g.setColor (textComponent.getCaretColor());
					g.fillRect (r.x, r.y, r.width, r.height);

					// Repaint the character under the block caret in XOR mode
					if (mode == MODE_DEL) 
					{
						Insets insets = textComponent.getInsets();
						// Child allocation is based on the text insets. The rect starts with zero
						// size, and getChildAllocation sets the actual bounds.
						rect.setBounds (insets.left, insets.bottom, 0, 0);

						// XOR over the filled block repaints the character under it in a
						// contrasting colour, clipped to the block. Paint mode is restored
						// afterwards.
						g.setXORMode (Color.white);
						g.setClip (r.x, r.y, r.width, r.height);

						View rootView = mapper.getRootView (textComponent);
						int viewIndex = rootView.getViewIndex (dot, Position.Bias.Forward);
						rootView.getView (viewIndex).paint (g, rootView.getChildAllocation (viewIndex, rect));
						g.setPaintMode();
					}
				}
				catch (BadLocationException e)
				{
				}
			}
		}
		

		protected synchronized void damage (Rectangle r)
		{
			if (r != null) 
			{
				// The damaged area is widened by 4 pixels on the left and 10 in total, so the
				// edges of a bar or block caret are repainted as well.
				x = r.x - 4;
				y = r.y;
				width = r.width + 10;
				height = r.height;
				repaint();
			}
		}
		
		protected void adjustVisibility (Rectangle r)
		{
			// Extra width keeps a scrolled-to caret fully visible.
			r.width += 2;
			super.adjustVisibility (r);
		}
		
		public void notifyModeChanged()
		{
			super.repaint();
		}
	}
}
