/*
 * Shows a window listing the session's globals and lets the user pick one. The constructor places
 * a selection pane, obtained from the session, above a bar with a select button and a close
 * button. selectGlobal turns the highlighted id into an object loaded through the session, passes
 * it to the inherited select and then closes the window.
 */
package solvitix.parts;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.gui.SelectionFrame;
import palio.application.gui.SharedBorders;
import palio.application.gui.Swing;
import palio.application.util.CommonsLanguage;
import palio.application.util.GUICreator;
import palio.application.util.Messages;

import torn.dynamic.MethodInvocation;
import torn.gui.ButtonPane;
import torn.gui.GenericAction;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.gui.selectors.Selector;
import torn.util.Property;
import torn.util.ResourceManager;

/**
 * Typowe okno wyboru obiektÛw.
 *
 */
public class SelectGlobalFrame
    extends SelectionFrame
{


    /** Miejsce selekcji. */
    Selector paramSelector;

    /**
     * Konstruuje okno.
     */
    public SelectGlobalFrame(Session context,
                             String title,
                             boolean justSelection) {
        super(title, justSelection);

        // Stored for selectGlobal, which loads the chosen object through this session.
        this.context = context;

        // listbox z globalami w øodk≥w
        paramSelector = context.palio().globals.createSelectionPane(false);

        // dodaj wszystko

        setContentPane(Swing.borderVertical(
            0, null, paramSelector.getPane_2(), createButtonBar()
        ));

        // The window gets a fixed size of 600 by 400 rather than being packed to its content.
        setSize(new Dimension(600, 400));

        validate();
    }


    private Session context;

    /**
     * Akcja zaselekcjonowania parametru
     */
    private Action action_selectGlobal = new GenericAction(
        Language.getText("globals.select-global"),
        new Property(Action.SMALL_ICON, ResourceManager.getIcon("basic/ok.png")),
        new MethodInvocation(this, "selectGlobal")
    );

    /**
     * Metoda ktÛra pobiera zaselekcjonowany element z listy i rzutuje na obiekt biznesowy
     */
    public void selectGlobal() {
        // The select button reaches this method by its name through MethodInvocation, so renaming
        // it silently disconnects the button. The selector yields ids, not objects.
        OmeaObjectId paramId = (OmeaObjectId) paramSelector.getSelectedItem();
        // With nothing highlighted the click does nothing and the window stays open.
        if (paramId == null) {
            return;
        }
        OmeaObject paramObj;
        try {
            // The id is resolved to the full object through the session's context, and that object
            // is what gets selected.
            paramObj = context.palio().context().get(paramId);
        }
        catch (OmeaException e) {
            // If loading fails, the error is shown and the method returns before select and close,
            // so the window stays open for another try.
            Messages.showErrorMessage(e);
            return;
        }
        select(paramObj);
        close();
    }

    /**
     * Przycisk "zamknij"
     */
    protected JButton createCloseButton() {
        // Protected so a subclass can supply a different close button. This one closes the window
        // without selecting anything.
        JButton button = createButton(CommonsLanguage.getText("generics.close"), ResourceManager.getIcon("basic/cancel.png"));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                close();
            }
        });
        return button;
    }


    /**
     * Tworzy przycisk z ikonk".
     */
    private static JButton createButton(String text, Icon icon) {
        JButton button = GUICreator.createButton(text, icon);
        // Places the text centered under the icon instead of beside it.
        button.setHorizontalTextPosition(SwingConstants.CENTER);
        button.setVerticalTextPosition(SwingConstants.BOTTOM);
        return button;
    }


    /**
     * Tworzy bar z przyciskami bazowymi -- wybierz, zamknij.
     */
    private Component createButtonBar() {
        // The array mixes an Action, which becomes the select button, with an already built
        // JButton for closing.
        ButtonPane buttonBar = GUICreator.createButtonBar(true, new Object[] {
                action_selectGlobal,
                createCloseButton()
        });
        // Both buttons get the same width and a 6 pixel margin around the bar.
        buttonBar.setAllButtonsHaveEqualSize(true);
        buttonBar.setBorder(SharedBorders.empty6Pixels);
        return buttonBar;
    }

}
