/*
 * Models an object reference by ID, written as a two-character prefix (printed as $*) followed by
 * a name. Here only letters, digits and underscores form the name. The constructor also places the
 * inherited parameters container right after the name, reaching to the element end.
 */
package solvitix.model.palio.element;

import solvitix.model.palio.PalioModelParametrizedExpression;

import torn.omea.utils.JavaUtils;

public class PalioModelObjectByID extends PalioModelParametrizedExpression {

    public PalioModelObjectByID(int startOffset, int stopOffset, String textBetweenBounds) {
        setElementBounds(startOffset, stopOffset);
        setName(findName(textBetweenBounds));
        // This must follow setName because getNameEndOffset depends on the name. For element 100
        // to 110 and text "$*123(x)", the name "123" ends at 105, so the parameters span 105 to
        // 110. With an empty name the parameters start at -2.
        parameters.setElementBounds(getNameEndOffset(), getElementEnd());
    }

    @Override
    public int getNameStartOffset() {
        return getElementStart() + 2;
    }

    @Override
    public int getNameEndOffset() {
        return JavaUtils.isEmpty(getName()) ? -2 : getNameStartOffset() + getName().length();
    }

    private String findName(String textBetweenBounds) {
        // Null or empty text gives null, as does text no longer than the two-character prefix.
        if ((textBetweenBounds != null) && (textBetweenBounds.length() > 0)) {
            for (int i = getRelativeNameStartOffset(); i < textBetweenBounds.length(); i++) {
                if (isNameEndOffset(textBetweenBounds, i)) {
                    return textBetweenBounds.substring(getRelativeNameStartOffset(), i);
                } else {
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

    public int getRelativeNameStartOffset() {
        return 2;
    }

    static private boolean isNameEndOffset(String text, int i) {
        // A dot ends the name here, unlike the code-based reference, so "$*a.b" gives "a".
        return (text.charAt(i) == '(' || (!Character.isDigit(text.charAt(i)) && !Character.isLetter(text.charAt(i)) && text.charAt(i) != '_'));
    }

    @Override
    public String toString() {
        return "$*" + getName();
    }
}
