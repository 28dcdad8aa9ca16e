package solvitix.about;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import solvitix.Version;
import solvitix.util.Language;

import palio.application.gui.CommonFrame;
import palio.application.gui.SharedBorders;
import palio.application.util.Utils;

import torn.dynamic.MethodInvocation;
import torn.gui.ButtonPane;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.util.ResourceManager;

/**
 * Window showing information about application.
 *
 */
public class AboutBox extends CommonFrame {

	/**
	 * Content is built first so that `pack` sizes the frame to it before centering.
	 */
	public AboutBox() {
		super(Language.getText("app.about.title"));
		setupFrame();
		pack();
		GUIUtils.centerOnScreen(this);
	}

	/**
	 * Instance initializers run before the constructor body, so this action exists when
	 * `setupFrame` creates the button; it calls `close` on this frame by name.
	 */
	private final Action action_close = new GenericAction("    &OK    ", new MethodInvocation(this, "close"));

	private void setupFrame() {

		// top info
		Box infoBox = Box.createVerticalBox();
		// Struts give 20-pixel margins at top and bottom and 8 pixels around the logo.
		infoBox.add(Utils.createRigidVerticalStrut(20));
		{
			String[] strings = createProgramInfo();
			for (String string : strings) {
				JLabel label = new JLabel(string);
				label.setForeground(Color.black);
				infoBox.add(label);
			}
		}
		infoBox.add(Utils.createRigidVerticalStrut(8));
		infoBox.add(GUIUtils.center(new JLabel(ResourceManager.getIcon("torn32x32.gif"))));
		infoBox.add(Utils.createRigidVerticalStrut(8));
		{
			String[] strings = createAuthorsInfo();
			for (String string : strings) {
				JLabel label = new JLabel(string);
				label.setForeground(Color.black);
				infoBox.add(label);
			}
		}
		infoBox.add(Utils.createRigidVerticalStrut(20));

        JPanel centerBox = new JPanel();
        centerBox.setLayout(new BoxLayout(centerBox, BoxLayout.X_AXIS));
        centerBox.setBorder(SharedBorders.empty4Pixels);
        centerBox.add(GUIUtils.center(new JLabel(ResourceManager.getIcon("info/designer.png"))));
        centerBox.add(infoBox);

		// bottom info

		JButton okButton = GUIUtils.createButton(action_close);
		ButtonPane buttonPane = GUIUtils.createButtonBar(SwingConstants.HORIZONTAL, SwingConstants.RIGHT, false, null, new Object[] {okButton});
		// Making OK the default button lets Enter close the window.
		getRootPane().setDefaultButton(okButton);

		String additionalInfo = createAdditionalInfo();

		JPanel bottomBox = GUIUtils.createVerticalPanel();
		bottomBox.setBorder(SharedBorders.empty4Pixels);
		// With info text present, the bordered panel is replaced by a fresh one holding the text
		// area, spacing and buttons; empty text keeps the original panel with only the button bar.
		if (additionalInfo.length() > 0) {
			bottomBox = GUIUtils.createVerticalPanel();
			JTextArea info = new JTextArea();
			info.setBorder(SharedBorders.empty2Pixels);
			info.setEditable(false);
			// Seven rows set the preferred height, and the unbounded maximum size on the scroller
			// lets `BoxLayout` stretch it when the window grows.
			info.setRows(7);
			info.setText(additionalInfo);
			JScrollPane infoScroller = new JScrollPane(info);
			infoScroller.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
			bottomBox.add(Utils.createRigidVerticalStrut(8));
			bottomBox.add(infoScroller);
			bottomBox.add(Utils.createRigidVerticalStrut(8));
			bottomBox.add(buttonPane);
		} else {
			bottomBox.add(buttonPane);
		}

        // bottom info - extended

        Box versionBox = Box.createVerticalBox();
        {
            String[] strings = createVersionInfo();
            for (String string : strings) {
                JLabel label = new JLabel(string, JLabel.LEFT);
                label.setForeground(Color.black);
                versionBox.add(label);
            }
        }

        JPanel box = GUIUtils.createVerticalPanel();
        box.setBorder(SharedBorders.empty4Pixels);        
		box.add(centerBox);
		box.add(Utils.createRigidVerticalStrut(4));
		// The version block is indented 30 pixels, and horizontal glue keeps it left-aligned.
		box.add(GUIUtils.createBox(BoxLayout.X_AXIS, 0, new Component[] {Box.createHorizontalStrut(30), versionBox, Box.createHorizontalGlue()}));
		box.add(Utils.createRigidVerticalStrut(8));
		// Glue absorbs extra height, so the bottom panel stays at the window's bottom edge when it
		// is enlarged.
		box.add(Box.createVerticalGlue());
		box.add(bottomBox);

		setContentPane(box);
		Utils.closeOnEscapeStroke(this);
	}

	private static String createAdditionalInfo() {
		// Reads info.txt from the classpath; its whole content becomes the bottom text.
		return Utils.getFileContentAsString(AboutBox.class.getResource("/solvitix/info.txt"));
	}

    /**
     * Returns first part of the window.
     * @return application name and copyright notice.
     */
	private static String[] createProgramInfo() {
		ArrayList<String> list = new ArrayList<String>(2);

		list.add("jPALIO Designer");
		if (Version.getAppCopyright() != null) {
			list.add(Language.getText("app.about.copyright", Version.getAppCopyright()));
		}
		return list.toArray(new String[list.size()]);
	}

    /**
     * Returns authors mentioned in second part of the window.
     * @return authors list
     */
	private static String[] createAuthorsInfo() {
		return new String[] {
			Language.getText("app.about.author") + " :",
            Language.getText("app.about.author.AuthorA"),
            Language.getText("app.about.author.AuthorB"),
            Language.getText("app.about.author.AuthorC"),
			};
	}

    /**
     * Creates version, build and JVM information shown in the third part
     * of window.
     * 
     * @return version, build and JVM data
     */
    public static String[] createVersionInfo() {
        // Version "1.2" with build "345" gives "<label> 1.2 (345)"; the build is shown only
        // together with a version. The JVM line is always added, so the result has one to three
        // entries.
        ArrayList<String> list = new ArrayList<String>(3);
        if (Version.getAppVersion() != null) {
        	String str = Language.getText("app.about.version") + ' ' + Version.getAppVersion(); 
        	if (Version.getBuildNumber() != null) {
        		str += " (" + Version.getBuildNumber() + ')';
        	}
            list.add(str);
        }
        if (Version.getAppReleaseDate() != null) {
            list.add(Version.getAppReleaseDate());
        }
        String jvmVersion = System.getProperty("java.version");
        list.add("JVM  " + jvmVersion);
        return list.toArray(new String[list.size()]);
    }
    
}
