package torn.schema.parts;

import javax.swing.JLabel;

import torn.schema.Element;
import torn.schema.Schema;

/**
 * A small text drawn on an element.
 */
public class SpeedLabel extends JLabel {

    /**
     * The owner and schema are not kept; the label uses the edit field's font.
     */
    public SpeedLabel(Element owner, Schema schema, String text) {
        super(text);
        setFont(SpeedEdit.FONT);
    }
}
