package torn.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * Holds a component at its preferred width; when the pane is narrower, arrow buttons at the
 * sides slide the component left and right.
 */
public class SlidePane extends JPanel {
    private static final int STEP = 40;

    private final Component content;
    private final BasicArrowButton left = new BasicArrowButton(SwingConstants.WEST);
    private final BasicArrowButton right = new BasicArrowButton(SwingConstants.EAST);
    private int offset;

    public SlidePane(Component content) {
        super(null);
        this.content = content;
        add(left);
        add(right);
        add(content);
        left.addActionListener(slider(-STEP));
        right.addActionListener(slider(STEP));
    }

    private ActionListener slider(final int step) {
        return new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                offset += step;
                revalidate();
                repaint();
            }
        };
    }

    public Dimension getPreferredSize() {
        return content.getPreferredSize();
    }

    public Dimension getMinimumSize() {
        return new Dimension(2 * left.getPreferredSize().width, content.getPreferredSize().height);
    }

    public void doLayout() {
        int width = getWidth(), height = getHeight();
        int needed = content.getPreferredSize().width;
        boolean slide = needed > width;
        left.setVisible(slide);
        right.setVisible(slide);
        if (!slide) {
            offset = 0;
            content.setBounds(0, 0, width, height);
            return;
        }
        int arrow = left.getPreferredSize().width;
        offset = Math.max(0, Math.min(offset, needed - (width - 2 * arrow)));
        left.setBounds(0, 0, arrow, height);
        right.setBounds(width - arrow, 0, arrow, height);
        content.setBounds(arrow - offset, 0, needed, height);
    }
}
