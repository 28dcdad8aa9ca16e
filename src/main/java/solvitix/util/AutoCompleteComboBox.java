/*
 * Editable combo box that completes typed text against its items. Every non-empty insertion into
 * the editor document fires an action event. The action listener then finds the items whose
 * lowercase text starts with the typed text, fills the editor with their longest common prefix
 * with the completed part selected, and moves the list selection to the first match. The class is
 * also its own key selection manager, which Swing consults for non-editable boxes: typed keys
 * build a search string that restarts after a one-second pause. startFromNeighborhood preselects
 * the nearest dotted prefix of a value that some item starts with.
 */
package solvitix.util;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

public class AutoCompleteComboBox extends JComboBox
    implements JComboBox.KeySelectionManager
{
	/**
	 * Search prefix accumulated by selectionForKey across key presses.
	 */
	private String searchFor;

	/**
	 * Time in milliseconds of the last key handled by selectionForKey; it is also reset in
	 * updateUI.
	 */
	private long lap;

	/**
	 * Editor document that notifies the combo box after text is inserted, which is what triggers
	 * completion.
	 */
	public class CBDocument extends PlainDocument {

    	public void insertString(int offset, String str, AttributeSet a)
    		throws BadLocationException {

    		if (str == null) {
    			return;
    		}
    		super.insertString(offset, str, a);

    		// Empty inserts and removals fire nothing, so deleting text does not trigger
    		// completion again.
    		if (str.length() != 0) {
    			fireActionEvent();
    		}
    	}
    }

	public AutoCompleteComboBox(Object[] items) {
		super(items);
	}

	public AutoCompleteComboBox(ComboBoxModel aModel) {
		super(aModel);
	}

	public AutoCompleteComboBox(Vector<?> items) {
		super(items);
	}

	public AutoCompleteComboBox() {
		super();
	}

	/**
	 * Trims value one dotted segment at a time until some item starts with it, comparing
	 * case-sensitively. For example, "a.b.c" becomes "a.b.", then "a." once there is still no
	 * match. The method returns without selecting anything when no dot is left to cut at.
	 */
	public void startFromNeighborhood(String value) {
        ComboBoxModel aModel = getModel() ;

        while(value.length()>0) {
            int i;
            for (i = 0; i < aModel.getSize(); i++) {
                String current = aModel.getElementAt(i).toString();
                if (current.startsWith(value)) {
                    break;
                }
            }
            if (i < aModel.getSize()) {
                // match found
                break;
            } else {
                int pos = value.lastIndexOf(".");
                if (pos==-1) {
                    return;
                }
                if (pos==value.length()-1)
                    value = value.substring(0,pos);

                pos = value.lastIndexOf(".");
                if (pos==-1) {
                    return;
                }
                value = value.substring(0,pos+1);
            }
        }
        // The action event is deferred until after the focus request, because the completion
        // listener ignores events while the editor lacks focus.
        setSelectedItem(value);
        getEditor().getEditorComponent().requestFocusInWindow();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fireActionEvent();
            }
        });
	}

	/**
	 * Runs from the JComboBox constructor and on look-and-feel changes, so the custom document is
	 * installed on whichever editor is current; each call also registers one more action listener.
	 */
	public void updateUI() {
		super.updateUI();
		lap = new Date().getTime();

		setKeySelectionManager(this);
		if(getEditor()==null) {
		    return;
		}

		JTextComponent tf = (JTextComponent)getEditor().getEditorComponent();

		if (tf==null) {
		    return;
		}

		tf.setDocument(new CBDocument());

		this.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {

				// Completion applies only to an editable box whose editor has focus, so events
				// fired while focus is elsewhere are ignored.
				if (!isEditable()) {
					return;
				}

				JTextField tf = (JTextField) getEditor().getEditorComponent();
				if(!tf.hasFocus()) {
					return;
				}

				String text = tf.getText().toLowerCase();
				if (text.length() == 0) {
					return;
				}

				ComboBoxModel aModel = getModel();
				int curPos = text.length();
				String best = null;
				String bestLower = null;
				int best_index = -1;
				int best_index_lastSearch = -1;

				// Scans every item case-insensitively. An exact match selects that item and stops;
				// otherwise best shrinks to the longest common prefix of all matches, taking its
				// case from the item that shortened it. For example, with "ja" typed and items
				// "Java", "JavaScript", "Jakarta", best stays "Java" and then becomes "Ja".
				for (int i = 0; i < aModel.getSize(); i++) {
					String current = aModel.getElementAt(i).toString();
					String currentLower = current.toLowerCase();

					if (currentLower.startsWith(text)) {

						if(currentLower.equals(text)) {
							setSelectedItem(aModel.getElementAt(i));
							return ;
						}

						best_index_lastSearch = i;

						if (best == null) {
							best = current;
							bestLower = best.toLowerCase();
							best_index = i;

						} else {
							int index = text.length();
							int min = Math.min(current.length(),best.length());

							while ((index < min) && (bestLower.charAt(index) == currentLower.charAt(index))) {
								index++;
							}

							if (index < best.length()) {
								best = current.substring(0,index);
								bestLower = best.toLowerCase();
							}
						}
					}
				}

				int selectdIndex = getSelectedIndex() ;

				if(best_index>-1 && best_index!=selectdIndex) {
					if (isShowing() && tf.hasFocus()) {
						setPopupVisible(true);
					}

					// When the first match lies above the current selection it is selected
					// directly. Otherwise the row up to six past the first match (capped at the
					// last match) is selected first and then the first match, so the open list
					// scrolls to show the following matches; for example, first 0 and last 2
					// selects 2 and then 0.
					if(selectdIndex>-1 && best_index<selectdIndex) {
						setSelectedIndex(best_index);
					} else {
						best_index_lastSearch = Math.min(best_index_lastSearch,best_index+6);
						setSelectedIndex(best_index_lastSearch);
						if(best_index!=best_index_lastSearch) {
							setSelectedIndex(best_index);
						}
					}

				}

				// The editor shows the common prefix with the completed tail selected, so further
				// typing replaces it; for example, "ja" completed to "Java" selects characters 2
				// to 4.
				if (best != null) {
					tf.setText(best);
					tf.setSelectionStart(curPos);
					tf.setSelectionEnd(best.length());
				}
			}
		});
	}

	/**
	 * Backspace drops the last search character. A key pressed within 1000 ms of the previous one
	 * extends the search, and otherwise starts a new one; for example, 'f' then 'r' 300 ms later
	 * searches "fr". Returns the first item starting with the search, ignoring case, or -1 if none
	 * does.
	 */
	public int selectionForKey(char aKey,ComboBoxModel aModel) {
		long now = new Date().getTime();

		if (searchFor != null && aKey==KeyEvent.VK_BACK_SPACE && searchFor.length() > 0) {
			searchFor = searchFor.substring(0,searchFor.length() - 1);
		} else {
			if (searchFor == null || lap + 1000 < now)
				searchFor = "" + aKey;
			else
				searchFor = searchFor + aKey;
		}

		lap = now;
		for (int i = 0; i < aModel.getSize();i++) {

			String current = aModel.getElementAt(i).toString().toLowerCase();

			if (current.toLowerCase().startsWith(searchFor.toLowerCase())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Demo that shows an editable box over all available locales, positioned absolutely in a null
	 * layout.
	 */
	public static void main(String[] args) {
		 JFrame f = new JFrame("AutoCompleteComboBox");
		 f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		 f.setSize(200,300);
		 Container cp = f.getContentPane();
		 cp.setLayout(null);

		 Locale[] locales = Locale.getAvailableLocales();
		 JComboBox cBox = new AutoCompleteComboBox(locales);
		 cBox.setBounds(50,50,100,21);
		 cBox.setEditable(true);
		 cp.add(cBox);

		 f.setVisible(true);
	}

}
