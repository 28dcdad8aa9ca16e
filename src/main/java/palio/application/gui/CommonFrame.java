/*
 * A frame base class that builds labelled buttons with the icon above the text and links each one
 * to a hook method. The constructor hands the frame to CommonUIManager's look-and-feel handling.
 * The OK, Cancel and Clear buttons call ok(), cancel() and clear(), which do nothing here, so a
 * subclass overrides the ones it uses. The Close button calls the inherited close().
 * setParentFrameFromComponent finds the window that holds any component and adopts it as parent
 * when it is a TornFrame.
 */
package palio.application.gui;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import palio.application.util.CommonsLanguage;
import palio.application.util.GUICreator;

import torn.gui.frame.TornFrame;
import torn.util.ResourceManager;

public class CommonFrame extends TornFrame
{

    public CommonFrame( String title )
    {
        super(title);
        // Passes the collection from getDisposables() along with the frame itself.
        CommonUIManager.installLookAndFeelHandler(this, getDisposables());
    }

    /**
     * All four buttons come from here, so they share one layout: the text is centered horizontally
     * and placed below the icon.
     */
    private static JButton createButton( String name, Icon icon )
    {
        JButton button = GUICreator.createButton(name, icon);
        button.setHorizontalTextPosition( SwingConstants.CENTER );
        button.setVerticalTextPosition( SwingConstants.BOTTOM );
        return button;
    }

    //
    // Close
    //

    protected JButton createCloseButton()
    {
        JButton button = createButton( CommonsLanguage.getText("generics.close"), ResourceManager.getIcon("basic/cancel.png") );

        // close() is inherited from TornFrame, so no hook is needed for this button.
        button.addActionListener( new ActionListener(){ public void actionPerformed( ActionEvent e ) { close(); } } );
        return button;
    }

    //
    // Ok
    //

    protected JButton createOkButton()
    {
        JButton button = createButton( CommonsLanguage.getText("generics.ok"), ResourceManager.getIcon("basic/ok.png") );

        button.addActionListener( new ActionListener(){ public void actionPerformed( ActionEvent e ) { ok(); } } );
        return button;
    }

    /**
     * Called by the OK button's listener; subclasses override it to act on confirmation.
     */
    protected void ok()
    {
    }

    //
    // Cancel
    //

    protected JButton createCancelButton()
    {
        JButton button = createButton( CommonsLanguage.getText("generics.cancel"), ResourceManager.getIcon("basic/cancel.png") );

        button.addActionListener( new ActionListener(){ public void actionPerformed( ActionEvent e ) { cancel(); } } );
        return button;
    }

    protected void cancel()
    {
    }

    //
    // Clear
    //

    protected JButton createClearButton()
    {
        JButton button = createButton( CommonsLanguage.getText("generics.clear"), ResourceManager.getIcon("basic/clear.png") );

        button.addActionListener( new ActionListener(){ public void actionPerformed( ActionEvent e ) { clear(); } } );
        return button;
    }

    protected void clear()
    {
    }

    //
    // Parent handling
    //

    public void setParentFrameFromComponent( Component component )
    {
        // A Window passed in is used directly; otherwise the enclosing window is looked up, and a
        // component not in any window gives null.
        Window window = component instanceof Window ? (Window) component : SwingUtilities.windowForComponent( component );

        // Null and windows that are not TornFrame fail this test, so the parent stays unchanged
        // for them.
        if (window instanceof TornFrame)
            setParentFrame( (TornFrame) window );

    }
}
