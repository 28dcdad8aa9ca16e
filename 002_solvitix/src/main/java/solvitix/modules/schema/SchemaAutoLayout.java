/*
 * Ignores the schema and only shows a fixed modal message.
 */
package solvitix.modules.schema;

import javax.swing.JOptionPane;

import torn.schema.Schema;

public class SchemaAutoLayout {
	public static void layout(Schema schema) {
		JOptionPane.showMessageDialog(null, "Dupa");
	}
}
