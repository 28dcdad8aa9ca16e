/*
 * Paints line numbers beside a JTextComponent, one per line, aligned left, centred or right within
 * the given margins. Line geometry comes from a LineHeights object obtained for the text
 * component. A listener on it shifts the start line, may resize the pane and repaints when lines
 * change, while ancestor and component listeners on the text component repaint when it moves or
 * resizes. Painting and hit-testing place rows using the screen locations of both components, so
 * both must be showing. A left click makes the clicked line number one; clicking that line again
 * restores normal numbering.
 */
package torn.editor.features;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.IllegalComponentStateException;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

public class LineNumberPane extends JComponent implements SwingConstants
{
	private boolean changeStartLineOnClickEnabled = true;
	/**
	 * Index of the line drawn as number 1; lines before it get no number.
	 */
	private int startLine = 0;
	/**
	 * A prefWidth of -1 selects automatic width, and a calculatedPrefWidth of -1 marks the cached
	 * width as stale.
	 */
	private int prefWidth = -1, calculatedPrefWidth = -1;
	private int align;
	private int leftMargin = 2, rightMargin = 2;
	private LineHeights lineHeights;
	private JTextComponent textComponent;
	private final LineHeightsChangetHandler lineHeightsChangetHandler = new LineHeightsChangetHandler();

	private final TextComponentHandler textComponentHandler = new TextComponentHandler();

	public LineNumberPane()
	{
		this (null, CENTER);
	}
	
	public LineNumberPane (JTextComponent textComponent)
	{
		this (textComponent, CENTER);
	}
	
	/**
	 * The text component may be null; any align other than LEFT, CENTER or RIGHT is rejected.
	 */
	public LineNumberPane (JTextComponent textComponent, int align)
	{
		if (align != LEFT && align != CENTER && align != RIGHT)
			throw new IllegalArgumentException();

		this.align = align;

		setTextComponent (textComponent);
		installStartLineChangeOnMouseClick();
		setOpaque (true);
	}

	/**
	 *
	 * Getter for property align.
	 *
	 * @return Value of property align.
	 *
	 */
	public int getAlign()
	{
		return align;
	}

	/**
	 *
	 * Setter for property align.
	 *
	 * @param align New value of property align.
	 *
	 */
	public void setAlign (int align)
	{
		if (align != LEFT && align != CENTER && align != RIGHT)
			throw new IllegalArgumentException();
		if (this.align != align)
		{
			this.align = align;
			repaint();
		}
	}

	/**
	 *
	 * Set marging for left/right side of the number. Default is 2 pixels
	 * on each side.
	 *
	 * @param insets insets specifying margins. Top and bottom properties
	 * are ignored.
	 *
	 */
	public void setMargin (Insets insets)
	{
		leftMargin = insets.left;
		rightMargin = insets.right;

		revalidate();
		repaint();
	}

	/**
	 *
	 * Returns insets (with empty top and bottom properties) specifying 
	 * margin for left/right number positioning.
	 *
	 * @return Insets for the component.
	 *
	 */
	public Insets getMargin()
	{
		return new Insets (0, leftMargin, 0, rightMargin);
	}

	private void installStartLineChangeOnMouseClick()
	{
		addMouseListener (new MouseAdapter()
		{
			// A press records its line, and the release must land on the same line to count;
			// leaving the pane cancels the press.
			int linePressed = -1;

			public void mouseExited (MouseEvent e)
			{
				linePressed = -1;
			}
			
			public void mousePressed (MouseEvent e)
			{
				if (changeStartLineOnClickEnabled && SwingUtilities.isLeftMouseButton (e))
					linePressed = getLineNumberAt (e.getX(), e.getY());
			}
			
			public void mouseReleased (MouseEvent e)
			{
				if (linePressed != -1)
				{
					int line = getLineNumberAt (e.getX(), e.getY());
					if (line == linePressed)
					{
						if (line != LineNumberPane.this.startLine)
						{
							LineNumberPane.this.startLine = line;
							repaint();
						}
						else if (LineNumberPane.this.startLine != 0)
						{
							LineNumberPane.this.startLine = 0;
							repaint();
						}
					}
					linePressed = -1;
				}
			}
		});
	}


	/**
	 * Measures from the top of offset 0 to the bottom of the last offset; both offsets lie within
	 * the document, so BadLocationException is treated as impossible.
	 */
	private int getViewHeight()
	{
		try
		{
			Rectangle startY = textComponent.modelToView (0);
			Rectangle endY   = textComponent.modelToView (textComponent.getDocument().getLength());
			return endY.y + endY.height - startY.y;
		}
		catch (BadLocationException e)
		{
			throw new InternalError();
		}
	}


	/**
	 *
	 * Set the component which is view for this line number panel.
	 *
	 * @param textComponent text component for which this instance is
	 * a line number display.
	 *
	 */
	public void setTextComponent (JTextComponent textComponent)
	{
		// Resetting the last seen position makes the next ancestorMoved event repaint.
		textComponentHandler.reset();

		if (textComponent != this.textComponent)
		{
			if (this.textComponent != null)
			{
				this.textComponent.removeAncestorListener (textComponentHandler);
				this.textComponent.removeComponentListener (textComponentHandler);
				// Stops listening to the old component's line heights before dropping them.
				lineHeights.removeLineHeightsChangeListener (lineHeightsChangetHandler);
				lineHeights = null;
			}
		
			this.textComponent = textComponent;

			if (this.textComponent != null)
			{
				this.textComponent.addAncestorListener (textComponentHandler);
				this.textComponent.addComponentListener (textComponentHandler);
				lineHeights = LineHeights.getLineHeightsForComponent (this.textComponent);
				lineHeights.addLineHeightsChangeListener (lineHeightsChangetHandler);
			}
		}

		repaint();
	}

	
	/**
	 *
	 * Set wheather a left mouse button click should change the start of
	 * displayed numbering (ie. first line will be 1). Clicking again 
	 * on the same line will reset global numbering to the default. 
	 *
	 * @param enable whether clicking on a number change line is enabled
	 *
	 */
	public void setChangeStartLineOnClickEnabled (boolean enable)
	{
		changeStartLineOnClickEnabled = enable;
		if (!changeStartLineOnClickEnabled && startLine != 0)
		{
			startLine = 0;
			repaint();
		}
	}
	
	/**
	 *
	 * @return true if clicking on a number changes line numbering
	 *         to make that line number one
	 *
	 */
	public boolean getChangeStartLineOnClickEnabled()
	{
		return changeStartLineOnClickEnabled;
	}
	
	
	/**
	 *
	 * @return Line number at given coordinates or -1 if coordinates
	 * are outside the component's bounds.
	 *
	 */
	protected int getLineNumberAt (int x, int y)
	{
		// |pointOutside| == true -> -1
		boolean pointOutside = (x < 0 || x >= getWidth() || y < 0 || y >= getHeight());

		if (pointOutside)
			return -1;
		
		// Throws IllegalComponentStateException unless this pane and the text component are both
		// showing.
		int firstLineOffset = getFirstIndexPosition();

		// Line outside this component
		if (y < firstLineOffset)
			return -1;

		// The y value is first made relative to the top of the text's first line and then mapped
		// to a line index.
		int lineNumber = lineHeights.getLineIndexAtPosition (y - firstLineOffset);
		
		// |lineOutside| == true -> -1
		boolean lineOutside = (lineNumber >= lineHeights.getLineCount());
		
		return lineOutside ?
			-1 :
			lineNumber;
	}


	/**
	 * A single rectangle shared by every instance, reused for clip bounds on each paint.
	 */
	private static final Rectangle clip = new Rectangle();
	protected void paintComponent (Graphics g)
	{
		if (isOpaque())
		{
			g.getClipBounds (clip);
			g.setColor (getBackground());
			g.fillRect (clip.x, clip.y, clip.width, clip.height);
		}
		
		paintLineNumbers (g);
	}


	protected int getFirstIndexPosition()
	{
		if (isShowing() && textComponent.isShowing())
		{
			try
			{
				int y = textComponent.modelToView (0).y;
				// Maps the first line's y into this pane's coordinates; for example, text at
				// screen y 100, first line at 3 and pane at screen y 90 give 13.
				return (textComponent.getLocationOnScreen().y + y - getLocationOnScreen().y);
			}
			catch (BadLocationException e)
			{
				throw new InternalError();
			}
		}
		else
			throw new IllegalComponentStateException ("Cannot determine offset of the first index unless both components are showing");
	}
	

	/**
	 *
	 * Paint visibile line numbers.
	 *
	 */
	protected void paintLineNumbers (Graphics g)
	{
		if (textComponent != null)
		{
			g.getClipBounds (clip);

			int firstLineY = getFirstIndexPosition();
		
			// The top and bottom of the clip are mapped to line indices, and the end is clamped to
			// the last line.
			int beginIndex = lineHeights.getLineIndexAtPosition (clip.y - firstLineY);
			int endIndex   = lineHeights.getLineIndexAtPosition (clip.y + clip.height - firstLineY);
			
			int lineCount = lineHeights.getLineCount();
			if (endIndex >= lineCount)
				endIndex = lineCount - 1;
			
			// If every line in the clip lies before startLine, nothing is drawn.
			if (endIndex < startLine)
				return;

			if (beginIndex < startLine)
				beginIndex = startLine;
						
			Font font = getFont();
			FontMetrics fontMetrics = g.getFontMetrics (font);
			
			g.setFont (font);
			g.setColor (getForeground());

			rect.x = 0;
			rect.width = getWidth();
			rect.y = firstLineY + lineHeights.getLineStartPosition (beginIndex);
			
			for (int i = beginIndex; i <= endIndex; i++)
			{
				int h = lineHeights.getLineHeight (i);
				// Lines of zero height get no number and do not advance y. The number shown is i +
				// 1 - startLine, so with startLine 5, line index 5 shows 1.
				if (h > 0)
				{
					rect.height = h;
					paintLineNumber (g, rect, i + 1 - startLine, fontMetrics);
					rect.y += h;
				}
			}
		}
	}
	
	private static final Rectangle rect = new Rectangle();
	
	/**
	 *
	 * Paint a specific line number
	 *
	 */
	protected void paintLineNumber (Graphics g, Rectangle r, int number, FontMetrics fontMetrics)
	{
		String numString = String.valueOf (number);
		int width = fontMetrics.stringWidth (numString);
		int height = fontMetrics.getHeight();
		
		int x;
		switch (align)
		{
			case LEFT:
				x = r.x + leftMargin;
				break;
			case RIGHT:
				// Right alignment measures from the row's width, which equals the pane width since
				// rows start at x 0.
				x = r.width - width - rightMargin;
				break;
			default:
				x = r.x + (r.width - width) / 2;
		}
		
		// Centres the text vertically in the row; for a row 20 high at y, font height 14 and
		// descent 3, the baseline is y + 17 - 3 = y + 14.
		g.drawString (numString, x, r.y + (height + r.height) / 2 - fontMetrics.getDescent());
	}


	/**
	 *
	 * Setter for property prefWidth. A value of -1 causes
	 * a width large enough to draw line numbers of the current 
	 * file.
	 *
	 * @param prefWidth New value of property prefWidth.
	 *
	 */
	public void setPreferredWidth (int prefWidth)
	{
		if (prefWidth != this.prefWidth)
		{
			this.prefWidth = prefWidth;
			revalidate();
		}
	}

	/**
	 *
	 * Calculates preferred width large enough to display all line numbers
	 * of the current file.
	 *
	 */
	protected int autoCalculatePreferredWidth()
	{
		FontMetrics fm = getFontMetrics (getFont());

		int lineCount = lineHeights == null ? 0 : lineHeights.getLineCount();

		// Counts the digits of the line count; 12345 lines give 5 digits, measured as "99999" plus
		// margins. Below 1000 lines the width of three digits is kept as a minimum.
		if (lineCount >= 1000)
		{
			int digits = 0;
			while (lineCount > 0)
			{
				digits++;
				lineCount /= 10;
			}
			char[] digitChars = new char [digits];
			for (int i = 0; i < digitChars.length; i++)
				digitChars[i] = '9';
				
			return fm.charsWidth (digitChars, 0, digitChars.length) + leftMargin + rightMargin;
		}
		else
			return fm.stringWidth ("999") + leftMargin + rightMargin;
	}

	
	private void maybeCalculateSize()
	{
		// Computed lazily and kept until invalidate clears it.
		if (calculatedPrefWidth == -1)
			calculatedPrefWidth = prefWidth == -1 ? autoCalculatePreferredWidth() : prefWidth;
	}

	private void maybeUpdateSize()
	{
		// Only in automatic mode. Revalidating when the fresh width differs from the cached one
		// calls invalidate, which clears the cache, so the next size query recomputes it.
		if (prefWidth == -1 && (calculatedPrefWidth == -1 || calculatedPrefWidth != autoCalculatePreferredWidth()))
		{
			revalidate();
			repaint();
		}
	}

	public Dimension getMinimumSize()
	{
		maybeCalculateSize();
		// The height follows the text component, or is 0 when there is none.
		return new Dimension (calculatedPrefWidth, textComponent == null ? 0 : textComponent.getMinimumSize().height);
	}

	public Dimension getPreferredSize()
	{
		maybeCalculateSize();
		return new Dimension (calculatedPrefWidth, textComponent == null ? 0 : textComponent.getPreferredSize().height);
	}

	public Dimension getMaximumSize()
	{
		maybeCalculateSize();
		return new Dimension (calculatedPrefWidth, textComponent == null ? 0 : textComponent.getMaximumSize().height);
	}

	/**
	 *
	 * @return component this LineNumberPane is a line number 
	 * display for.
	 *
	 */
	public JTextComponent getTextComponent()
	{
		return textComponent;
	}

	final class LineHeightsChangetHandler implements LineHeightsChangeListener
	{
		public void linesChanged (LineHeightsChangeEvent e)
		{
			int i = e.getFirstIndex();
			// A first index of Integer.MAX_VALUE resets numbering to start at the first line.
			if (i == Integer.MAX_VALUE)
				startLine = 0;
			maybeUpdateSize();
			repaintAtAndBelowLine (i);
		}
		
		
		public void linesInserted (LineHeightsChangeEvent e)
		{
			int i = e.getFirstIndex();
			if (i < startLine)
				startLine += e.getLastIndex() - i + 1;
			maybeUpdateSize();
			repaintAtAndBelowLine (i);
		}
		
		
		public void linesRemoved (LineHeightsChangeEvent e)
		{
			int i = e.getFirstIndex();
			if (i < startLine)
				startLine -= Math.min (e.getLastIndex() - i, startLine - i);
			maybeUpdateSize();
			repaintAtAndBelowLine (i);
		}


		void repaintAtAndBelowLine (int line)
		{
			if (isShowing())
			{
				if (line == 0)
					repaint();
				else
				{
					int y = getFirstIndexPosition() + lineHeights.getLineStartPosition (line);
					repaint (0, y, getWidth(), getHeight() - y);
				}
			}
		}

	}
	
	
	final class TextComponentHandler implements ComponentListener, AncestorListener
	{
		/**
		 * Integer.MAX_VALUE acts as "no position seen yet", so the first move always repaints.
		 */
		private int lastPosition = Integer.MAX_VALUE;

		public void ancestorAdded (AncestorEvent event)
		{
			repaint();
		}
		
		public void ancestorRemoved (AncestorEvent event)
		{
		}
		
		public void ancestorMoved (AncestorEvent event)
		{
			// getLocationOnScreen needs the component to be showing, so moves while hidden are
			// ignored.
			if (textComponent.isShowing())
			{
				int newPos = textComponent.getLocationOnScreen().y;
				if (lastPosition != newPos)
				{
					lastPosition = newPos;
					repaint();
				}
			}
		}
		
		public void reset()
		{
			lastPosition = Integer.MAX_VALUE;
		}
		
		public void componentHidden (ComponentEvent e)
		{
		}
		
		public void componentMoved (ComponentEvent e)
		{
		}
		
		public void componentResized (ComponentEvent e)
		{
			// Repaints when the total line height no longer matches the text's measured view
			// height.
			if (lineHeights.getTotalHeight() != getViewHeight())
				repaint();
		}
		
		public void componentShown (ComponentEvent e)
		{
		}
	}
	
	
	/**
	 * Clearing the cached width here means any revalidation recomputes it on the next size query.
	 */
	public void invalidate()
	{
		calculatedPrefWidth = -1;
		super.invalidate();
	}

}
