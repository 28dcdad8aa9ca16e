package solvitix.editor.features.completion;

import javax.swing.Icon;

/**
 * Pojedyncza propozycja rozszerzenia wyswietlana uzytkownikowi:
 * opis, ikona oraz wykonanie rozszerzenia.
 */
public interface ExpansionOpportunity {

	/**
	 * Zwraca opis ekspansionu.
	 * 
	 * @return Opis
	 */
  String getDescription();

  /**
   * Zwraca graficzne przedstawienie akcji.
   * 
   * @return Ikona przypisana do danej akcji
   */
  Icon getIcon();
  
  /**
   * Dokonuje rozszerzenia
   */
  void expand();
}
