package torn.gui.form;

import java.util.EventListener;

public interface FormListener extends EventListener {
    void fieldAdded(FormEvent e);

    void dataChanged(FormEvent e);
}
