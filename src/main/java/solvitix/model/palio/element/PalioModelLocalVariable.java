/*
 * Models a reference to a local variable in Palio source, with the name taken from the raw text
 * and the bounds from the given offsets. The number of prefix characters before the name depends
 * on two flags: none for a variable from hash params, two when it starts with a dollar (printed as
 * $@), and one otherwise (printed as @). findName and getNameStartOffset use the same rule, so the
 * stored name lines up with its offsets. A type given through setLocalVariableType replaces the
 * inherited result class.
 */
package solvitix.model.palio.element;

import solvitix.model.palio.DollarInformer;
import solvitix.model.palio.PalioModelExpression;

import pl.com.obtalor.jpalio.lang.classes.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.PalioClassRegistryException;

public class PalioModelLocalVariable extends PalioModelExpression implements DollarInformer {

    private boolean isFromHashParams;
    private boolean startingFromDollar;
    private PalioClassInfo localVariableType;

    public PalioModelLocalVariable(int startOffset, int stopOffset, String textBetweenBounds, boolean startsFromDollar, boolean isFromHashParams) {
        // Both flags must be set before findName runs, because getRelativeNameStartOffset reads
        // them to decide where the name begins.
        startingFromDollar = startsFromDollar;
        this.isFromHashParams = isFromHashParams;
        setElementBounds(startOffset, stopOffset);
        setName(findName(textBetweenBounds));
    }

    public void setLocalVariableType(PalioClassInfo localVariableType) {
        this.localVariableType = localVariableType;
    }

    @Override
    public PalioClassInfo getResultClass() throws PalioClassRegistryException {
        // Until a type is set, the inherited result class is used.
        return localVariableType != null ? localVariableType : super.getResultClass();
    }

    @Override
    public int getNameStartOffset() {
        if (isFromHashParams) {
            return getElementStart();
        }

        if (startingFromDollar) {
            return getElementStart() + 2;
        }
        return getElementStart() + 1;
    }

    @Override
    public int getNameEndOffset() {
        return getElementEnd();
    }

    private String findName(String textBetweenBounds) {
        // Null or empty text gives a null name. Text no longer than the prefix also gives null,
        // because the loop never runs: "@" starts scanning at 1 with length 1.
        if ((textBetweenBounds != null) && (textBetweenBounds.length() > 0)) {
            // Scanning starts after the prefix. For example, "$@count+1" starts at 2, '+' at index
            // 7 ends the name, and the result is "count".
            for (int i = getRelativeNameStartOffset(); i < textBetweenBounds.length(); i++) {
                if (isNameEndOffset(textBetweenBounds, i)) {
                    return textBetweenBounds.substring(getRelativeNameStartOffset(), i);
                } else {
                    // When no terminator is found, the name runs to the end of the text, so "@x"
                    // gives "x".
                    if ((i + 1) == textBetweenBounds.length()) {
                        return textBetweenBounds.substring(getRelativeNameStartOffset(), i + 1);
                    }
                }
            }
        } else {
            return null;
        }
        return null;
    }

    private int getRelativeNameStartOffset() {
        if (isFromHashParams) {
            return 0;
        }
        if (startingFromDollar) {
            return 2;
        } else {
            return 1;
        }
    }

    static private boolean isNameEndOffset(String text, int i) {
        // Any character other than a letter, digit or underscore ends the name, so both '.' and
        // '(' stop it.
        return (text.charAt(i) == '(' || (!Character.isDigit(text.charAt(i)) && !Character.isLetter(text.charAt(i)) && text.charAt(i) != '_'));
    }

    public boolean isDollarStartingElement() {
        return startingFromDollar;
    }

    @Override
    public String toString() {
        return startingFromDollar ? "$@" + getName() : "@" + getName();
    }
}
