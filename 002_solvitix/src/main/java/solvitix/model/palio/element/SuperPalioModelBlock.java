/*
 * A brace block that reports isSuperPalio as true and prints as ${...}; its bounds go straight to
 * the parent constructor.
 */
package solvitix.model.palio.element;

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
}
