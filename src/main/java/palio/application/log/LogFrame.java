/*
 * Provides a single window that lists log records. getInstance creates it lazily and keeps it
 * hidden, and the constructor lays out a caption, a LogViewer in a scroll pane and a button bar
 * with clear, close and report. getLogHandler returns one cached Handler that passes records at
 * INFO or above to the viewer on the Swing event thread. That handler shows the window whenever
 * the record is not a repeat of the previous one.
 */
package palio.application.log;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import palio.application.Home;
import palio.application.gui.CommonFrame;
import palio.application.gui.SharedBorders;
import palio.application.util.CommonsLanguage;
import palio.application.util.Ignorable;
import palio.application.util.Utils;

import torn.gui.GUIUtils;
import torn.util.ResourceManager;

public class LogFrame extends CommonFrame implements Ignorable
{
  private static LogFrame instance = null;
  /**
   * Cap on top-level entries in the viewer; the oldest entry is dropped beyond it.
   */
  private static final int MAX_ERRORS = 100;

  private LogViewer logViewer;
  private Handler logHandler = null;
  
  /**
   * Builds the frame on first call and keeps it hidden until showLogFrame or a new record makes it
   * visible.
   */
  public static LogFrame getInstance()
  {
    if (instance == null) {
      instance = new LogFrame();
      instance.setVisible(false);
    }

    return instance;
  }

  public static void showLogFrame()
  {
    getInstance().setVisible(true);
  }

  private LogFrame()
  {
    super(CommonsLanguage.getText("log-history.title"));

    setupFrame();
    pack();

    Home.getGlobalConfiguration().connect(this, "application.logs.frame");
  }

  private JComponent createViewPane()
  {
    logViewer = new LogViewer(MAX_ERRORS);
    logViewer.setBackground(Color.white);

    // Forces a preferred size of at least 400 by 200, so the empty log still opens at a usable
    // size; a viewer preferring 150 by 50 yields 400 by 200.
    final JScrollPane pane = new JScrollPane(logViewer) {
      public Dimension getPreferredSize()
      {
        final Dimension d = super.getPreferredSize();
        return new Dimension(Math.max(d.width, 400), Math.max(d.height, 200));
      }
    };

    pane.setBackground(Color.white);
    // The unbounded maximum lets the vertical panel give all spare space to the log view.
    pane.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
    return pane;
  }

  private void setupFrame()
  {
    final JPanel pane = GUIUtils.createVerticalPanel();

    pane.add(GUIUtils.createBox(0, 2, 0, new Component[] {Box.createHorizontalStrut(10),
      new JLabel(ResourceManager.getIcon("widgets/green-arrow-down.gif")),
      Box.createHorizontalStrut(8),
      createBlackLabel(CommonsLanguage.getText("log-history.explanation"))}));
    pane.add(Utils.createRigidVerticalStrut(4));
    pane.add(createViewPane());
    pane.add(Utils.createRigidVerticalStrut(4));
    // createViewPane has already set logViewer, which the report action needs here.
    pane.add(Utils.createMainButtonBar(new Object[]{createClearButton(), createCloseButton(), logViewer.createReportAction()}));

    pane.setBorder(SharedBorders.empty4Pixels);
    
    setContentPane(pane);

    // Escape closes the log window.
    Utils.closeOnEscapeStroke(this);
  }

  private JLabel createBlackLabel(String text) {
    JLabel l = new JLabel(text);
    l.setForeground(Color.black);
    return l;
  }

  public void clear()
  {
    logViewer.clear();
  }

  /**
   * Created once and cached, so every logger registered with it shares the same handler and frame.
   */
  public Handler getLogHandler() {
    if (logHandler == null) {
      logHandler = new Handler() {
        public void publish(final LogRecord record) {
          // Records below INFO are dropped; for example CONFIG is 700, which is less than INFO at
          // 800.
          if (record.getLevel().intValue() < Level.INFO.intValue()) return;

          // publish may be called from any thread, but addLogRecord edits the Swing tree model, so
          // it is deferred to the event thread.
          SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
              // The frame pops up for new records but not for repeats of the newest one.
              if (logViewer.addLogRecord(record))
                LogFrame.this.setVisible(true);
            }
          });
        }

        // Nothing is buffered or held open, so flush and close have no work to do.
        public void flush() {}
        public void close() {}
      };
    }

    return logHandler;
  }
}
