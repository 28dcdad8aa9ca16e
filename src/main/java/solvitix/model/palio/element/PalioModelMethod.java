/*
 * Models a function call or an operator in Palio source. The constructor reads the name from the
 * raw text. Ordinary calls use a letter, digit, underscore and dot rule, and keep that name as
 * their internal name. Operators use an operator-character rule, and their symbol is then mapped
 * to an internal method name. A leading dollar shifts the name one character right, both in the
 * text and in the offsets. The result class comes from a module function that is set later through
 * setRegistryMethod.
 */
package solvitix.model.palio.element;

import solvitix.model.palio.DollarInformer;
import solvitix.model.palio.PalioModelParametrizedExpression;

import pl.com.obtalor.jpalio.lang.classes.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.PalioClassRegistryException;
import pl.com.obtalor.jpalio.lang.classes.SharedPalioClassInfo;
import pl.com.obtalor.jpalio.lang.modules.PalioModuleFunctionInfo;

import torn.omea.utils.JavaUtils;

public class PalioModelMethod extends PalioModelParametrizedExpression implements DollarInformer {

    private boolean startingFromDollar;
    private PalioModuleFunctionInfo palioModuleFunctionInfo;
    private String internalMethod;

    public PalioModelMethod(int startOffset, int stopOffset, String textBetweenBounds, boolean operatorMethod, boolean startingFromDollar) {
        // The dollar flag is assigned first because both name finders read it through
        // getRelativeNameStartOffset.
        this.startingFromDollar = startingFromDollar;
        setElementBounds(startOffset, stopOffset);

        if (operatorMethod) {
            setName(findOperatorName(textBetweenBounds));
            internalMethod = resolveInternalMethod(getName());
        } else {
            setName(findName(textBetweenBounds));
            internalMethod = getName();
        }
    }

    /**
     * Maps an operator symbol of one or two characters to an internal name using its first
     * character and, where one exists, its second. Null gives "" and anything longer than two
     * characters is returned unchanged. For example, "+=" gives addSelf, "<>" gives notEquals and
     * "*" gives multiply. A first character that no case lists falls through and is returned as it
     * is.
     */
    private static String resolveInternalMethod(String exp) {
        if(exp == null) {
            return "";
        }
        if(exp.length() > 2) {
            return exp;
        }

        switch (exp.charAt(0)) {
            case '=':
                if (exp.length() > 1 && exp.charAt(1) == '=') {
                    return "equals";
                }
                // A single '=' is an assignment to a param, while "==" is a comparison.
                return "palio.setParam";
            case '+':
                if (exp.length() > 1 && exp.charAt(1) == '+') {
                    return "increment";
                }
                if (exp.length() > 1 && exp.charAt(1) == '=') {
                    return "addSelf";
                }
                return "add";
            case '-':
                if (exp.length() > 1 && exp.charAt(1) == '-') {
                    return "decrement";
                }
                if (exp.length() > 1 && exp.charAt(1) == '=') {
                    return "subtractSelf";
                }
                return "subtract";
            case '!':
                if (exp.length() > 1 && exp.charAt(1) == '=') {
                    return "notEquals";
                }
                return "not";
            // A lone '@' is kept as the symbol itself, and "@=" assigns a local param.
            case '@':
                if (exp.length() > 1 && exp.charAt(1) == '=') {
                    return "palio.setLocalParam";
                }
                return exp;
            case '>':
                if (exp.length() > 1 && exp.charAt(1) == '=') {
                    return "biggerOrEquals";
                }
                return "bigger";
            case '<':
                if (exp.length() > 1 && exp.charAt(1) == '=') {
                    return "lesserOrEquals";
                }
                if (exp.length() > 1 && exp.charAt(1) == '>') {
                    return "notEquals";
                }
                return "lesser";
            case '*':
                return "multiply";
            case '/':
                return "divide";
            case '&':
                if (exp.length() > 1 && exp.charAt(1) == '&') {
                    return "and";
                }
                return "bitwiseAnd";
            case '|':
                if (exp.length() > 1 && exp.charAt(1) == '|') {
                    return "or";
                }
                return "bitwiseOr";
            case '%':
                return "remainder";
            case '^':
                return "bitwiseXor";
            case '~':
                return "bitwiseNot";
            // '?' maps to the conditional, whatever follows it.
            case '?':
                return "if";
            case '#':
                return "lang.getTranslation";
        }
        return exp;
    }

    public String getInternalName() {
        return internalMethod;
    }


    @Override
    public int getNameStartOffset() {
        // The dollar takes one character, so the name starts just after it.
        return startingFromDollar ? getElementStart() + 1 : getElementStart();
    }

    @Override
    public int getNameEndOffset() {
        // An empty name gives -2 instead of an offset. Otherwise the end is the start plus the
        // name length: element start 10 with a dollar and the name "foo" gives 11 + 3 = 14.
        return JavaUtils.isEmpty(getName()) ? -2 : getNameStartOffset() + getName().length();
    }

    private String findName(String textBetweenBounds) {
        // Null or empty text gives a null name.
        if ((textBetweenBounds != null) && (textBetweenBounds.length() > 0)) {
            // Dots count as part of the name, so "$lang.get(x)" starts at 1, stops at '(' on index
            // 9, and gives "lang.get". Unlike the variable classes there is no end-of-text
            // fallback: text with no terminator, such as "foo", gives null.
            for (int i = getRelativeNameStartOffset(); i < textBetweenBounds.length(); i++) {
                if (isNameEndOffset(textBetweenBounds, i)) {
                    return textBetweenBounds.substring(getRelativeNameStartOffset(), i);
                }
            }
        } else {
            return null;
        }
        return null;
    }

    private String findOperatorName(String textBetweenBounds) {
        if ((textBetweenBounds != null) && (textBetweenBounds.length() > 0)) {
            // Collects the run of operator characters after any dollar. For example, "+= 1" stops
            // at the space and gives "+=". Text made only of operator characters reaches the end
            // and gives null.
            for (int i = getRelativeNameStartOffset(); i < textBetweenBounds.length(); i++) {
                if (isOperatorNameEndOffset(textBetweenBounds, i)) {
                    return textBetweenBounds.substring(getRelativeNameStartOffset(), i);
                }
            }
        } else {
            return null;
        }
        return null;
    }

    private int getRelativeNameStartOffset() {
        if (startingFromDollar) {
            return 1;
        } else {
            return 0;
        }
    }

    private static boolean isNameEndOffset(String text, int i) {
        return (text.charAt(i) == '(' || (!Character.isDigit(text.charAt(i)) && !Character.isLetter(text.charAt(i)) && text.charAt(i) != '_' && text.charAt(i) != '.'));
    }

    private static boolean isOperatorNameEndOffset(String text, int i) {
        // True for any character outside the sixteen operator characters listed, so the first such
        // character ends the operator run.
        return (text.charAt(i) != '=' && text.charAt(i) != '<' && text.charAt(i) != '>' && text.charAt(i) != '!' && text.charAt(i) != '@' && text.charAt(i) != '?' && text.charAt(i) != '+' && text.charAt(i) != '-' && text.charAt(i) != '*' && text.charAt(i) != '/' && text.charAt(i) != '%' && text.charAt(i) != '&' && text.charAt(i) != '|' && text.charAt(i) != '^' && text.charAt(i) != '~' && text.charAt(i) != '#');
    }

    public boolean isDollarStartingElement() {
        return startingFromDollar;
    }

    public void setRegistryMethod(PalioModuleFunctionInfo palioModuleFunctionInfo) {
        this.palioModuleFunctionInfo = palioModuleFunctionInfo;
    }

    @Override
    public PalioClassInfo getResultClass() {
        // Without a registry function, the shared object class is returned.
        if (palioModuleFunctionInfo == null) {
            return SharedPalioClassInfo.getClassObject();
        }
        try {
            return palioModuleFunctionInfo.getResultClass();
        } catch (PalioClassRegistryException e) {
            e.printStackTrace();
        }

        return null;
    }

    public PalioModuleFunctionInfo getPalioModuleFunctionInfo() {
        return palioModuleFunctionInfo;
    }

    @Override
    public String toString() {
        return (startingFromDollar ? "$" + getName() : getName()) + "()";
    }
}
