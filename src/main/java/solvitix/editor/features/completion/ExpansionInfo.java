package solvitix.editor.features.completion;

import java.util.List;

/**
 * Klasa przechowujaca informacje z biezacego kontekstu:
 *      opis kontekstu (tekst po lewej)
 *      liste dostepnych rozszerzen
 *      numer pozycji, od ktorej rozpoczyna sie rozwiniecie
 */
public class ExpansionInfo {
	
	/** Opis kontekstu */
	public final String description;
	/** Lista dostepnych rozszerzen */
	public final List<ExpansionOpportunity> opportunities;
	/** Pozycja poczatku rozwiniecia */
	public final int expansionStart;
	
	/**
	 * Fields are final, but the opportunities list is shared with the caller and may later be
	 * reversed in place by the pane.
	 */
	public ExpansionInfo(String description, List<ExpansionOpportunity> opportunities, int expansionStart) {
		this.description = description;
		this.opportunities = opportunities;
		this.expansionStart = expansionStart;
	}
}
