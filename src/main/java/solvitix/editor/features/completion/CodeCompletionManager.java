/*
 * Drives a keyboard-controlled completion popup over a text component. The constructor stores the
 * manager in the "codeCompletionManager" client property and binds the completion key to activate.
 * It also overrides Escape, the arrow keys, the page keys and Enter so they act on the popup pane.
 * activate(int) computes the expansion info for a caret position and shows the popup later on the
 * event thread. preparePopup places the list above or below the text and repositions any active
 * ParameterCompletionManager stored under "parameterCompletionManager".
 */
package solvitix.editor.features.completion;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import solvitix.gui.actions.PreferencedGenericAction;

import torn.dynamic.MethodInvocation;
import torn.util.Function;

public class CodeCompletionManager extends CompletionManager {
    private static final KeyStroke UP = KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0);
    private static final KeyStroke DOWN = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0);
    private static final KeyStroke PAGE_UP = KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0);
    private static final KeyStroke PAGE_DOWN = KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0);
    private static final KeyStroke ENTER = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);

    public CodeCompletionManager(JTextComponent textComponent) {
        this(textComponent, null);
    }

    public CodeCompletionManager(JTextComponent textComponent, AbstractExpansionManager expansionManager) {
        super(textComponent, expansionManager);
        textComponent.putClientProperty("codeCompletionManager", this);
        new PreferencedGenericAction(CodeCompletionFeature.KEY, textComponent, new MethodInvocation(this, "activate", null));
        overrideAction(ESCAPE, new MethodInvocation(this, "deactivate", null), true);
        overrideAction(UP, this.invokeOnCodeCompletionPane("moveSelectionUp"), true);
        overrideAction(DOWN, this.invokeOnCodeCompletionPane("moveSelectionDown"), true);
        overrideAction(PAGE_UP, this.invokeOnCodeCompletionPane("fastMoveSelectionUp"), true);
        overrideAction(PAGE_DOWN, this.invokeOnCodeCompletionPane("fastMoveSelectionDown"), true);
        overrideAction(ENTER, this.invokeOnCodeCompletionPane("acceptSelectedItem"), true);
    }

    /**
     * The MethodInvocation is built on the first keystroke, not here, so it targets whatever
     * codeCompletionPane holds at that moment and reuses that target afterwards.
     */
    private Function invokeOnCodeCompletionPane(final String name) {
        return new Function(0) {
            MethodInvocation invocation;
            @Override
            public Object invoke() {
                if (invocation == null) {
                    invocation = new MethodInvocation(codeCompletionPane, name, null);
                }
                return invocation.invoke();
            }
        };
    }

    @Override
    protected void activate(final int caretPosition) {
        // -1 means there is no caret position to complete at, so the popup is closed.
        if (caretPosition == -1) {
            deactivate();
            return;
        }

        final ExpansionInfo expansionInfo = getExpansionInfo(caretPosition);

        // Null expansion info means no expansions were found, so any open popup is closed instead
        // of showing an empty list.
        if (expansionInfo == null) {
            deactivate();
            return;
        }

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The caret moved since this was queued; a later activation will show the list.
                if (textComponent.getCaretPosition() != caretPosition) {
                    return;
                }
                try {
                    // The caret is set again so the position shown by the popup and the caret
                    // agree.
                    textComponent.setCaretPosition(caretPosition);
                    showPopup(textComponent.modelToView(caretPosition), expansionInfo.description, expansionInfo.opportunities);
                } catch (BadLocationException ble) {
                }
                // The inherited updater is stopped after the attempt, including when modelToView
                // threw.
                updater.stop();
            }
        });
    }

    @Override
    protected void preparePopup(Rectangle screenRelatives) {
        // The popup goes beneath the text when the text rectangle lies in the upper half of the
        // screen bounds. For example, with bounds y=0 and height=1080, y ≤ 540 puts it below;
        // otherwise it goes above.
        if( screenRelatives.y <= (textComponent.getGraphicsConfiguration().getBounds().height + textComponent.getGraphicsConfiguration().getBounds().y)/2 ){
            showPopupBeneathText(screenRelatives);
            // While the completion list is below, an activated parameter popup is activated again.
            // In the other branch it is put beneath the text, opposite the list.
            final ParameterCompletionManager pcm = (ParameterCompletionManager) textComponent.getClientProperty("parameterCompletionManager");
            if(pcm != null && pcm.isActivated())
                pcm.activate();
        }
        else{
            final ParameterCompletionManager pcm = (ParameterCompletionManager) textComponent.getClientProperty("parameterCompletionManager");
            if(pcm != null && pcm.isActivated())
                pcm.showPopupBeneathText(screenRelatives);
            showPopupAboveText(screenRelatives);
        }
    }

    @Override
    protected final CodeCompletionPane createCodeCompletionPane() {
        // The pane is capped at 800 pixels wide, with no practical height limit from
        // Integer.MAX_VALUE.
        return new DefaultCodeCompletionPane(this, true, new Dimension(800, Integer.MAX_VALUE));
    }
}
