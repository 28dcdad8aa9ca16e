/*
 * Models an object reference by code, written as a two-character prefix (printed as $*) followed
 * by a name. The name is read from the raw text after the prefix and may contain letters, digits,
 * underscores and dots. Its offsets run from the element start plus two to that point plus the
 * name length.
 */
package solvitix.model.palio.element;

import solvitix.model.palio.PalioModelParametrizedExpression;

import torn.omea.utils.JavaUtils;

public class PalioModelObjectByCode extends PalioModelParametrizedExpression {

    public PalioModelObjectByCode(int startOffset, int stopOffset, String textBetweenBounds) {
        setElementBounds(startOffset, stopOffset);
        setName(findName(textBetweenBounds));
    }

    @Override
    public int getNameStartOffset() {
        return getElementStart() + 2;
    }

    @Override
    public int getNameEndOffset() {
        // An empty name gives -2. Otherwise, for example, start 40 and the name "shop.item" give
        // 42 + 9 = 51.
        return JavaUtils.isEmpty(getName()) ? -2 : getNameStartOffset() + getName().length();
    }

    protected String findName(String textBetweenBounds) {
        // Null or empty text gives null. Text of two characters or fewer also gives null, because
        // the loop starts at index 2.
        if ((textBetweenBounds != null) && (textBetweenBounds.length() > 0)) {
            for (int i = getRelativeNameStartOffset(); i < textBetweenBounds.length(); i++) {
                if (isNameEndOffset(textBetweenBounds, i)) {
                    return textBetweenBounds.substring(getRelativeNameStartOffset(), i);
                } else {
                    // When the name reaches the end of the text without a terminator, the rest is
                    // taken: "$*shop.item" gives "shop.item", and "$*shop.item(1)" stops at '('.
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
        return (text.charAt(i) == '(' || (!Character.isDigit(text.charAt(i)) && !Character.isLetter(text.charAt(i)) && text.charAt(i) != '_' && text.charAt(i) != '.'));
    }

    @Override
    public String toString() {
        return "$*" + getName();
    }
}
