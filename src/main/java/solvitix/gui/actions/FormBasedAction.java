/*
 * Runs each invocation of the action as a form frame. A fresh form is built by createForm, and
 * setupFrame can fill it or stop before any frame is made. The frame's OK calls performAction. The
 * frame is disposed when it closes.
 */
package solvitix.gui.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;

import palio.application.gui.StandardFormFrame;
import palio.application.util.Messages;

import torn.gui.ExtendedAction;
import torn.gui.form.FlowFormLayout;
import torn.gui.form.Form;
import torn.gui.form.StandardForm;
import torn.omea.framework.errors.OmeaException;
import torn.util.Property;

/**
 * Action that asks for its data in a form frame: createForm adds the fields, setupFrame fills
 * them (false: the frame is not shown) and performAction runs on OK; a failure of performAction
 * is shown and keeps the frame open.
 */
public abstract class FormBasedAction extends ExtendedAction {
    private final String title;
    private final Component parent;
    private final boolean flowForm;

    /**
     * flowForm picks a FlowFormLayout for the form instead of the default StandardForm layout.
     */
    protected FormBasedAction(String name, String title, Component parent, boolean flowForm, Property... properties) {
        super(name, properties);
        this.title = title;
        this.parent = parent;
        this.flowForm = flowForm;
    }

    protected abstract void createForm(StandardForm form);

    protected boolean setupFrame(StandardForm form) throws OmeaException {
        return true;
    }

    protected abstract void performAction(StandardForm form) throws OmeaException;

    public void actionPerformed(ActionEvent e) {
        // A new form on every invocation, so values never carry over from an earlier frame.
        final StandardForm form = flowForm ? new StandardForm(new FlowFormLayout()) : new StandardForm();
        createForm(form);
        try {
            // Runs before the frame exists; on an OmeaException the error is shown and no frame
            // opens.
            if (!setupFrame(form))
                return;
        } catch (OmeaException ex) {
            Messages.showErrorMessage(ex);
            return;
        }
        // Escape and a Cancel button both cancel the frame.
        StandardFormFrame frame = new StandardFormFrame(title, StandardFormFrame.CANCEL_ON_ESC | StandardFormFrame.CANCEL_BUTTON) {
            protected Form createForm() {
                return form;
            }

            protected boolean performAction() {
                try {
                    FormBasedAction.this.performAction(form);
                    return true;
                } catch (OmeaException ex) {
                    Messages.showErrorMessage(ex);
                    return false;
                }
            }

            // Disposing on close releases the frame's window, since each invocation creates its
            // own frame.
            public void close() {
                super.close();
                dispose();
            }
        };
        // Packed after setup so the size fits the filled form, then placed relative to parent
        // before it is shown.
        frame.setupFrame();
        frame.pack();
        frame.setLocationRelativeTo(parent);
        frame.setVisible(true);
    }
}
