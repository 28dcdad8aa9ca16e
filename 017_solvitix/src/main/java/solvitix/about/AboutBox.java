/*
 * Builds the about window: the constructor lays out the content, packs the frame to its preferred
 * size and centres it on screen. setupFrame puts an image beside a column of program, image and
 * author labels. Below that it adds a column of version lines indented from the left, then a
 * bottom area with an optional read-only text block above the OK button bar. Static helpers
 * produce each block of lines, and createVersionInfo is public. The OK button is the root pane's
 * default button, and Escape also closes the window.
 */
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
import palio.application.util.GUICreator;
import palio.application.util.Utils;

import torn.dynamic.MethodInvocation;
import torn.gui.ButtonPane;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.util.ResourceManager;

/**
 * About application box.
 */
public class AboutBox extends CommonFrame {

  public AboutBox() {
    super(Language.getText("app.about.title"));
    // Content must be in place before pack(), which sizes the frame from its children's preferred
    // sizes; centring after pack uses that final size.
    setupFrame();
    pack();
    GUIUtils.centerOnScreen(this);
  }

  /**
   * Field initializers run after the super call but before setupFrame, so this action exists when
   * the OK button is built from it; firing it invokes this frame's close method by name, and the
   * padding spaces widen the button.
   */
  private final Action action_close = new GenericAction("    &OK    ", new MethodInvocation(this, "close"));

  private void setupFrame() {
    
    // Information area first -------------------------------------------------
    Box informationBox = Box.createVerticalBox();
    // Rigid 20 px struts at the top and bottom of the column pad the labels away from the frame
    // edges.
    informationBox.add(Utils.createRigidVerticalStrut(20));
    
    // Each program line becomes its own black label, so the column grows with the one or two
    // entries createProgramInfo returns.
    for (String info: createProgramInfo()) {
      final JLabel infoLabel = new JLabel(info);
      infoLabel.setForeground(Color.black);
      informationBox.add(infoLabel);
    }
    
    informationBox.add(Utils.createRigidVerticalStrut(8));
    // The small image sits centred between two 8 px struts, separating the program lines from the
    // author lines.
    informationBox.add(GUIUtils.center(new JLabel(ResourceManager.getIcon("torn32x32.gif"))));
    informationBox.add(Utils.createRigidVerticalStrut(8));
    
    for (String info: createAuthorsInfo()) {
      final JLabel infoLabel = new JLabel(info);
      infoLabel.setForeground(Color.black);
      informationBox.add(infoLabel);
    }
    
    informationBox.add(Utils.createRigidVerticalStrut(20));
    
    // Combine information area
    JPanel centerBox = new JPanel();
    // X_AXIS places the large image on the left and the information column to its right.
    centerBox.setLayout(new BoxLayout(centerBox, BoxLayout.X_AXIS));
    centerBox.setBorder(SharedBorders.empty4Pixels);
    centerBox.add(GUIUtils.center(new JLabel(ResourceManager.getIcon("info/designer.png"))));
    centerBox.add(informationBox);
    
    // Ok button southBox
    JButton okButton = GUICreator.createButton(action_close);
    ButtonPane southBox = GUICreator.createButtonBar(
        0, 4, false, null, new Object[] {
            okButton
        });
    // Making OK the default button lets Enter close the box as well as the button and Escape.
    getRootPane().setDefaultButton(okButton);
    
    // Additional information
    String additionalInfo = createAdditionalInfo();
    
    JPanel bottomBox = GUIUtils.createVerticalPanel();
    bottomBox.setBorder(SharedBorders.empty4Pixels);
    
    // When info.txt yields text, a fresh vertical panel replaces the bordered one and holds the
    // text block and the buttons; otherwise only the button bar goes into the bordered panel.
    if (!additionalInfo.isEmpty()) {
      bottomBox = GUIUtils.createVerticalPanel();
    
      JTextArea info = new JTextArea();
      info.setBorder(SharedBorders.empty2Pixels);
      info.setEditable(false);
      // Seven rows fix the text area's preferred height; longer text scrolls inside the scroll
      // pane.
      info.setRows(7);
      info.setText(additionalInfo);
      JScrollPane infoScroller = new JScrollPane(info);
      // A maximum size of Short.MAX_VALUE in both directions lets the vertical layout stretch the
      // scroller over spare space instead of capping it at its preferred size.
      infoScroller.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
      
      bottomBox.add(Utils.createRigidVerticalStrut(8));
      bottomBox.add(infoScroller);
      bottomBox.add(Utils.createRigidVerticalStrut(8));
      bottomBox.add(southBox);
    } else {
    
      bottomBox.add(southBox);
    }
    

    // Version information
    Box versionBox = Box.createVerticalBox();
    for (String info: createVersionInfo()) {
      final JLabel infoLabel = new JLabel(info, SwingConstants.LEFT);
      infoLabel.setForeground(Color.black);
      versionBox.add(infoLabel);
    }

    // Assembly frame from all created parts
    JPanel box = GUIUtils.createVerticalPanel();
    box.setBorder(SharedBorders.empty4Pixels);
    box.add(centerBox);
    box.add(Utils.createRigidVerticalStrut(4));
    // A 30 px strut shifts the version lines right, and trailing glue absorbs leftover width so
    // they stay against that strut rather than spreading.
    box.add(GUIUtils.createBox(BoxLayout.X_AXIS, 0, new Component[] {
        Box.createHorizontalStrut(30), 
        versionBox, 
        Box.createHorizontalGlue()
    }));
    box.add(Utils.createRigidVerticalStrut(8));
    // Vertical glue takes any extra height, pushing the bottom area to the bottom of the frame.
    box.add(Box.createVerticalGlue());
    box.add(bottomBox);
    
    setContentPane(box);
    Utils.closeOnEscapeStroke(this);
  }

  /**
   * Creates additional information string. <br/>
   * The information is located in <code>info.txt</code> file placed under <code>solvitix</code> package.
   *
   * @return additional information
   */
  private static String createAdditionalInfo() {
    // Reads info.txt from the classpath root path /solvitix; the box checks only for an empty
    // result.
    return Utils.getFileContentAsString(AboutBox.class.getResource("/solvitix/info.txt"));
  }

  private static String[] createProgramInfo() {
    ArrayList<String> list = new ArrayList<String>(2);
    list.add("jPALIO Designer");
    if (Version.getAppCopyright() != null) {
      list.add(Language.getText("app.about.copyright", Version.getAppCopyright()));
    }
    return list.toArray(new String[list.size()]);
  }
  
  
  /**
   * Returns a localized heading ending in " :" followed by a fixed list of names, each shown later
   * as its own label.
   */
  private static String[] createAuthorsInfo() {
    return new String[] {
        Language.getText("app.about.author") + " :",
        "Piotr Lesny",
        "Marek Zielny",        
        "Karol Bialy",        
        "Tadek Rowny",
        "Anna Polna",
    };
  }

  /**
   * Builds up to three lines: the version, with the build number in parentheses only if both are
   * present (version 2.1 and build 345 give "... 2.1 (345)"); the release date if present; and,
   * always last, a JVM line from java.version. A build number without a version is not shown.
   */
  public static String[] createVersionInfo() {
    ArrayList<String> list = new ArrayList<String>(3);
    if (Version.getAppVersion() != null) {
      String text = Language.getText("app.about.version") + ' ' + Version.getAppVersion();
      if (Version.getBuildNumber() != null) {
        text += " (" + Version.getBuildNumber() + ')';
      }
      list.add(text);
    }
    if (Version.getAppReleaseDate() != null) {
      list.add(Version.getAppReleaseDate());
    }

    String jvmVersion = System.getProperty("java.version");
    list.add("JVM " + " " + jvmVersion);
    return list.toArray(new String[list.size()]);
  }
}
