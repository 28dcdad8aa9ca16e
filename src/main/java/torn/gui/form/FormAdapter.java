package torn.gui.form;

public class FormAdapter implements FormListener {
    public void fieldAdded(FormEvent e) {}

    public void dataChanged(FormEvent e) {}
}
