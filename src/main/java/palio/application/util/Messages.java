/*
 * Shows modal message and question dialogs and reports errors by logging them at SEVERE level. The
 * info, warning, input, option and confirm helpers all go through showMessageDialog. It builds a
 * column of labels, a row of equally sized buttons and a modal JDialog, blocks until the dialog
 * closes, and returns the index of the chosen button or -1. Registered visibility hooks are told
 * to hide before each dialog and to show again afterwards on the event thread. Button texts and
 * titles come from a resource bundle.
 */
package palio.application.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import palio.application.gui.SharedBorders;
import palio.application.log.CommonsLogger;

import torn.debug.BugReport;
import torn.gui.ButtonPane;
import torn.gui.GUIUtils;
import torn.util.CollectionUtils;
import torn.util.ResourceManager;
import torn.util.TextUtils;

public class Messages {

    /**
     * Loaded once when the class initializes; each button text and dialog title below is read from
     * it by key.
     */
    private static final ResourceBundle tornBundle = ResourceBundle.getBundle("torn/text/dialogs");

    private static final ImageIcon iconInformation = ResourceManager.getIcon("cool/information-big.png");
    private static final ImageIcon iconQuestion = ResourceManager.getIcon("cool/question-big.png");
    private static final ImageIcon iconWarning = ResourceManager.getIcon("small/error.png");

    private static final String
        OK = tornBundle.getString("ok"),
        CANCEL = tornBundle.getString("cancel"),
        YES = tornBundle.getString("yes"),
        NO = tornBundle.getString("no");

    /**
     * Shared label arrays; getOptions returns them without copying, so any change a caller makes
     * to one appears in every later dialog that uses it.
     */
    private static final Object[]
        ok = new Object[]{ OK },
        yesNo = new Object[]{ YES, NO },
        yesNoCancel = new Object[]{ YES, NO, CANCEL },
        okCancel = new Object[]{ OK, CANCEL };

    /**
     * Holds VisibilityHook objects; it is read and changed only inside the synchronized methods at
     * the end of the class.
     */
    private static ArrayList visibilityHooks = new ArrayList();


    /**
     * Like every showErrorMessage overload, this only logs; no dialog is shown.
     */
    public static void showErrorMessage(Throwable e) {
        showErrorMessage("error-message", e);
    }

    public static void showErrorMessage(String message) {
        showErrorMessage(message, null);
    }

    /**
     * Every error overload ends here; e is null when the message-only overload is used.
     */
    public static void showErrorMessage(String message, Throwable e) {
        CommonsLogger.getLogger("palio.application").log(Level.SEVERE, message, e);
    }

    /**
     * Packages the logging call as a task, so error reporting can be queued to run on another
     * thread.
     */
    public static Runnable runnable_showErrorMessage(final String errorMessage, final Throwable e) {
        return new Runnable() {
            public void run() {
                showErrorMessage(errorMessage, e);
            }
        };
    }

    public static Runnable runnable_showErrorMessage(final Throwable e) {
        return new Runnable() {
            public void run() {
                showErrorMessage(e);
            }
        };
    }

    private static void printStackTrace(Throwable e) {
        if (e != null) {
            BugReport.getSourceCause(e).printStackTrace();
        }
    }


    public static void showInfoMessage(Component parent, String message) {
        showMessageDialog(parent, message,
                          tornBundle.getString("information"),
                          iconInformation, ok, 0, null);
    }

    public static void showWarningMessage(Component parent, String message) {
        showMessageDialog(parent, message,
                          tornBundle.getString("warning"),
                          iconWarning, ok, 0, null);
    }

    /**
     * Returns the chosen option object rather than its index, or null when the dialog closes
     * without a choice; for options {"A","B"}, pressing B gives index 1 and returns "B".
     */
    public static Object showInputDialog(Component parent, String message, String title,
                                         Object[] options, Object initialValue) {
        int result = showMessageDialog(parent, message, title, iconQuestion,
                                       options, CollectionUtils.indexOf(options, initialValue), null);
        return result == -1
               ? null :
               options[result];
    }

    /**
     * Covers only the three multi-button JOptionPane types; any other value, including
     * DEFAULT_OPTION, throws IllegalArgumentException.
     */
    public static Object[] getOptions(int optionsType) {
        switch (optionsType) {
        case JOptionPane.YES_NO_OPTION:
            return yesNo;
        case JOptionPane.YES_NO_CANCEL_OPTION:
            return yesNoCancel;
        case JOptionPane.OK_CANCEL_OPTION:
            return okCancel;
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * Uses the warning title, and index 0 as the default button through the four-argument
     * overload.
     */
    public static int showOptionDialog(Component parent, String message, int optionsType) {
        return showOptionDialog(parent, message, tornBundle.getString("warning"), getOptions(optionsType));
    }

    public static int showOptionDialog(Component parent, String message,
                                       int optionsType, int defaultOptionIndex) {
        return showOptionDialog(parent, message, tornBundle.getString("warning"),
                                defaultOptionIndex, getOptions(optionsType));
    }

    public static int showOptionDialog(Component parent, String message, String title, int optionsType) {
        return showOptionDialog(parent, message, title, getOptions(optionsType));
    }

    public static int showOptionDialog(Component parent,
                                       String message,
                                       String title,
                                       Object[] buttonLabels) {
        return showOptionDialog(parent, message, title, 0, buttonLabels);
    }

    /**
     * A close without a choice becomes the index of the Cancel label when one exists, otherwise
     * JOptionPane.CANCEL_OPTION. For example, Escape on OK/Cancel returns 1, while on Yes/No it
     * returns 2, which matches neither button.
     */
    public static int showOptionDialog(Component parent,
                                       String message,
                                       String title,
                                       int defaultOptionIndex,
                                       Object[] buttonLabels) {
        int result = showMessageDialog(parent, message, title, iconQuestion,
                                       buttonLabels, defaultOptionIndex, null);
        return result == -1
                ? CollectionUtils.contains(buttonLabels, CANCEL)
                           ? CollectionUtils.indexOf(buttonLabels, CANCEL)
                           : JOptionPane.CANCEL_OPTION
                : result;
    }

    /**
     * Yields true only for Yes at index 0; No, Escape and closing the window all give false.
     */
    public static boolean confirm(Component parent, String message) {
        return showMessageDialog(parent, message, tornBundle.getString("warning"),
                                 iconQuestion, yesNo, 0, null) == 0;
    }


    /**
     * Creates the modal dialog owned by the parent's window, or with no owner frame when c is
     * null. A default button is installed so that Enter triggers it.
     */
    private static Window createDialogWindow(Component c, String title, Container content, JButton defaultButton) {
        JDialog d;
        if (c == null) {
            d = new JDialog((Frame)null, title, true);
        } else {
            Window w = c instanceof Frame
                    ? (Window)c
                    : SwingUtilities.windowForComponent(c);

            if (w instanceof Frame) {
                d = new JDialog((Frame)w, title, true);
            } else {
                d = new JDialog((Dialog)w, title, true);
            }
        }
        d.setContentPane(content);
        if (defaultButton != null) {
            d.getRootPane().setDefaultButton(defaultButton);
        }
        return d;
    }


    /**
     *  @return  index of chosen option
     */
    private static int showMessageDialog(Component parent, String message,
                                         String title, Icon icon,
                                         Object[] buttonLabels, int defaultOptionIndex,
                                         Component addition) {
        try {
            updateVisibilityHooks(false);

            // Keeps a Frame, or a component that already sits in a window; any other parent,
            // including null, falls back to Utils.getArbitraryParentFrame().
            Component _parent = parent instanceof Frame
                    ? parent
                    : parent != null && SwingUtilities.windowForComponent(parent) != null
                            ? parent
                            : Utils.getArbitraryParentFrame();

            // JLabel does not break text at newlines, so each line gets its own label; "a\nb"
            // gives two labels.
            String[] lines = TextUtils.split(message, '\n');

            JPanel framePanelLabel = GUIUtils.createVerticalPanel();
            // Glue above and below centers the text column vertically when the icon is taller than
            // the text.
            framePanelLabel.add(Box.createVerticalGlue());
                for (int i = 0; i < lines.length; ++i) {
                    JLabel lab = new JLabel(lines[i]);
                    lab.setForeground(Color.black);
                    framePanelLabel.add(lab);
                }
                // Every call in this class passes null here.
                if (addition != null) {
                    framePanelLabel.add(Box.createVerticalStrut(4));
                    framePanelLabel.add(addition);
                    framePanelLabel.add(Box.createVerticalStrut(4));
                }
            framePanelLabel.add(Box.createVerticalGlue());
            framePanelLabel.setBorder(new EmptyBorder(4, 16, 4, 6));

            // One-element array so the anonymous listeners can write the result; it starts at -1,
            // so closing the dialog from its title bar is treated like Escape.
            final int[] chosenOptionIndex = { -1 };

            final ButtonPane framePanelButtons = new ButtonPane(
                    BoxLayout.X_AXIS, 0);
            framePanelButtons.setBorder(SharedBorders.empty6Pixels);
            framePanelButtons.setAllButtonsHaveEqualSize(true);

            JButton defaultButton = null;
            // Buttons follow the label order, so a button's array index is the value the dialog
            // returns. An out-of-range defaultOptionIndex leaves no default button and no initial
            // focus.
            final JButton[] buttons = new JButton[buttonLabels.length];
            for (int i = 0; i < buttonLabels.length; ++i) {
                // Labels come from toString, so options may be any objects.
                JButton button = GUICreator.createButton(buttonLabels[i].toString());
                buttons[i] = button;

                if (i == defaultOptionIndex) {
                    defaultButton = button;
                }
                framePanelButtons.addButton(button);
            }

            JPanel dialogContent = new JPanel(new BorderLayout());
            dialogContent.setBorder(new EmptyBorder(8, 8, 4, 8));
            dialogContent.add(new JLabel(icon), BorderLayout.WEST);
            dialogContent.add(framePanelLabel, BorderLayout.CENTER);
            dialogContent.add(framePanelButtons, BorderLayout.SOUTH);

            final Window dialog = createDialogWindow(_parent, title, dialogContent, defaultButton);

            // One listener serves all buttons; it finds the pressed button by identity and stores
            // that index before disposing the dialog.
            ActionListener buttonListener = new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    for (int i = 0; i < buttons.length; ++ i) {
                        if (evt.getSource() == buttons[i]) {
                            chosenOptionIndex[0] = i;
                        }
                        dialog.dispose();
                    }
                }
            };

            for (int i = 0; i < buttonLabels.length; ++i) {
                buttons[i].addActionListener(buttonListener);
            }

            // Escape closes the dialog without choosing an option
            dialogContent.registerKeyboardAction(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    chosenOptionIndex[0] = -1;
                    dialog.dispose();
                }
            }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

            // The dialog is packed first so its size is known when it is centered.
            dialog.pack();
            if (_parent != null) {
                // When the parent is the view of a scroll pane, the dialog is centered on the
                // visible viewport instead of on the possibly much larger scrolled component.
                if (_parent.getParent() instanceof JViewport) {
                    _parent = _parent.getParent();
                }
                GUIUtils.centerOn(dialog, _parent);
            } else
                GUIUtils.centerOnScreen(dialog);

            if (defaultButton != null) {
                defaultButton.requestFocusInWindow();
            }
            // The dialog is modal, so setVisible blocks until one of the listeners disposes it,
            // and the index read next is final.
            dialog.setVisible(true);
            return chosenOptionIndex[0];
        } finally {
            // Runs even if building the dialog throws; the hooks are restored through invokeLater,
            // after the current event has been handled.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    updateVisibilityHooks(true);
                }
            });
        }
    }

    /**
     * Shares the class lock with register and unregister, so the list cannot change during the
     * loop; hook callbacks run while that lock is held.
     */
    private static synchronized void updateVisibilityHooks(boolean visibility) {
        for (int i = 0, count = visibilityHooks.size(); i < count; ++i) {
            ((VisibilityHook)visibilityHooks.get(i)).setVisible(visibility);
        }
    }

    /**
     * Duplicates are allowed, and a hook added twice is called twice; unregister removes only the
     * first matching entry.
     */
    public static synchronized void registerVisibilityHook(VisibilityHook hook) {
        visibilityHooks.add(hook);
    }

    public static synchronized void unregisterVisibilityHook(VisibilityHook hook) {
        visibilityHooks.remove(hook);
    }
}
