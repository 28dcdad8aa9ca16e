/*
 * No-argument callback that CreateOmeaByFormAction runs after committing a new object.
 */
package solvitix.navigator.actions;

public interface ActionListener {
  void actionPerformed();
}
