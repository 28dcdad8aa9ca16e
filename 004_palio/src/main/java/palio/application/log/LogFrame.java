/*
 * Holds one lazily created, initially hidden window that lists log records, and a handler that
 * forwards records of INFO and above into it on the Swing event thread. The viewer decides whether
 * a new record should bring the window up. Each call to getLogHandler returns the same handler, so
 * every logger it is attached to feeds this one viewer.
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
import palio.application.gui.Borders;
import palio.application.gui.CommonFrame;
import palio.application.util.CommonsLanguage;
import palio.application.util.Ignorable;
import palio.application.util.Utils;

import torn.gui.GUIUtils;
import torn.util.ResourceManager;

public class LogFrame extends CommonFrame implements Ignorable {
	private static LogFrame instance = null;
	private static final int MAX_ERRORS = 100;

	public static LogFrame getInstance()  {
		// Created on first use and left hidden until a record or showLogFrame asks for it.
		if (instance == null) {
			instance = new LogFrame();
			instance.setVisible(false);
		}
		return instance;
	}

	public static void showLogFrame() {
		LogFrame.getInstance().setVisible(true);
	}

	private LogViewer logViewer;
	private Handler logHandler = null;

	private LogFrame() {
		super(CommonsLanguage.getText("log-history.title"));
		setupFrame();
		pack();

		// Registers the frame with the global configuration under this key once it is fully built
		// and packed.
		Home.getGlobalConfiguration().connect(this, "application.logs.frame");
	}

	private JComponent createViewPane() {
		// MAX_ERRORS is passed to the viewer here, and logViewer is assigned only by this method.
		logViewer = new LogViewer(MAX_ERRORS);
		logViewer.setBackground(Color.white);

		JScrollPane viewPane = new JScrollPane(logViewer) {
			public Dimension getPreferredSize() {
				Dimension size = super.getPreferredSize();
				// Enforces a floor of 400 by 200, so content of 150 by 50 still yields 400 by 200,
				// while larger content keeps its own size.
				return new Dimension(Math.max(size.width, 400), Math.max(size.height, 200));
			}
		};
		viewPane.setBackground(Color.white);
		viewPane.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
		return viewPane;
	}

	private void setupFrame() {
		JPanel contentPane = GUIUtils.createVerticalPanel();

		contentPane.add(GUIUtils.createBox(
				0, 2, 0,
				new Component[]{Box.createHorizontalStrut(10),
				new JLabel(ResourceManager.getIcon("widgets/green-arrow-down.gif")), Box.createHorizontalStrut(8),
				createBlackLabel(CommonsLanguage.getText("log-history.explanation"))}
		));

		contentPane.add(Utils.createRigidVerticalStrut(4));
		contentPane.add(createViewPane());
		contentPane.add(Utils.createRigidVerticalStrut(4));

		// Must follow createViewPane on the line above, since logViewer is null until that call.
		contentPane.add(Utils.createMainButtonBar(new Object[]{createClearButton(), createCloseButton(), logViewer.createReportAction()}));
		contentPane.setBorder(Borders.empty4Pixels);
		setContentPane(contentPane);
		Utils.closeOnEscapeStroke(this);
	}

	private JLabel createBlackLabel(String text) {
		JLabel label = new JLabel(text);
		label.setForeground(Color.black);
		return label;
	}

	public void clear() {
		logViewer.clear();
	}

	public Handler getLogHandler() {
		if (logHandler == null) {
			logHandler = new Handler() {
				public void publish(final LogRecord record) {
					// Records below INFO are ignored, so a FINE record never reaches the viewer.
					if (record.getLevel().intValue() < Level.INFO.intValue()) return;
					// publish may be called from any thread, so the viewer and the window are only
					// touched later on the event thread.
					SwingUtilities.invokeLater(new Runnable() { public void run() {
						// The window is shown only when the viewer's addLogRecord returns true.
						if (logViewer.addLogRecord(record)) setVisible(true);
					}});
				}

				public void flush() { }
				public void close() { }
			};
		}
		return logHandler;
	}
}
