/*
 * Brace-block model element flagged as super-Palio, shown as "${...}" and reporting no result
 * class.
 */
package solvitix.model.palio.element;

import pl.com.obtalor.jpalio.lang.classes.PalioClassInfo;

public class SuperPalioModelBlock extends PalioModelBraceBlock {
	public SuperPalioModelBlock(int startOffset, int stopOffset) {
		super(startOffset, stopOffset);
	}

	@Override
	public boolean isSuperPalio() {
		return true;
	}

	@Override
	public String toString() {
		return "${...}";
	}

	@Override
	public PalioClassInfo getResultClass() {
		return null;
	}
}
