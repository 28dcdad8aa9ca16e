package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * Stand-in for the Windows look and feel's combo box UI, which only Windows JDKs hold: the basic
 * combo box UI, so that PatchesFastAccess compiles everywhere. On Windows the package belongs to
 * java.desktop, whose own class is then the one loaded (the jar's manifest exports it).
 */
public class WindowsComboBoxUI extends BasicComboBoxUI {
}
