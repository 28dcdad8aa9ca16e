/*
 * Warns when two global-variable names in one object look like typos of each other.
 * generateInspections empties the list of collected globals and then delegates to the parent.
 * inspectElement compares each global-variable element against the globals seen earlier in the
 * same run. When a pair is similar, both elements get a warning that names the other one. A global
 * is either a global-variable element, or a string constant passed where a module function expects
 * a variable name. isSimilar decides similarity through a one-edit, letter-only rule.
 */
package solvitix.model.palio.inspection;

import java.util.ArrayList;
import java.util.List;

import solvitix.model.engine.ModelGenerationEngine;
import solvitix.model.inspection.DefaultInspectionResult;
import solvitix.model.inspection.DefaultInspectionResultEntry;
import solvitix.model.inspection.InspectionResult;
import solvitix.model.inspection.InspectionResultScheme;
import solvitix.model.palio.PalioInternalModel;
import solvitix.model.palio.PalioModelElement;
import solvitix.model.palio.PalioModelExpression;
import solvitix.model.palio.PalioPublicModel;
import solvitix.model.palio.element.PalioModelConstant;
import solvitix.model.palio.element.PalioModelGlobalVariable;
import solvitix.model.palio.element.PalioModelMethod;

import pl.com.obtalor.jpalio.lang.modules.annotations.PalioParamMeaning;

import torn.omea.framework.core.OmeaObjectId;

public class SimilarGlobalVariableNameInspection extends AbstractPalioInspection {

    /**
     * Globals met so far in the current run, in visiting order; the instance keeps this list
     * between calls.
     */
    private final List<PalioModelExpression> globals = new ArrayList<PalioModelExpression>();

    @Override
    public InspectionResult generateInspections(OmeaObjectId id, ModelGenerationEngine<OmeaObjectId, PalioInternalModel, PalioPublicModel> modelEngine) {
        // Clearing first keeps names collected for a previously inspected object out of this
        // object's comparisons.
        globals.clear();
        return super.generateInspections(id, modelEngine);
    }

    @Override
    protected void inspectElement(DefaultInspectionResult result, PalioModelElement element) {
        if (isGlobalVariable(element)) {
            String elementName = getElementName(element);
            for (PalioModelExpression global : globals) {
                // Identical names are skipped, so the same variable used twice is not reported;
                // only near-matches are.
                if (!getElementName(global).equals(elementName) && isSimilar(getElementName(global), elementName)) {
                    // An element keeps the first warning it gets; if it is similar to several
                    // globals, only the first pairing is recorded.
                    if (!result.containsKey(element))
                        result.put(element, new DefaultInspectionResultEntry(
                                this,
                                InspectionResultScheme.WARNING,
                                "semantic.information.similarGlobalName",
                                elementName, getElementName(global)
                        ));
                    if (!result.containsKey(global))
                        result.put(global, new DefaultInspectionResultEntry(
                                this,
                                InspectionResultScheme.WARNING,
                                "semantic.information.similarGlobalName",
                                getElementName(global), elementName
                        ));
                }
            }
            // Added after the comparison loop, so an element is never compared with itself and
            // each pair is checked once.
            globals.add((PalioModelExpression) element);
        }
    }

    private String getElementName(PalioModelElement element) {
        // For a constant the name is its string value; isGlobalVariable has already required that
        // value to be a String.
        String elementName = element instanceof PalioModelConstant ? (String) ((PalioModelConstant) element).getValue() : element.getName();
        return elementName;
    }


    /**
     * A constant qualifies only if it is a String that does not start with "@", its grandparent is
     * a method, and that method's function info marks the parameter position as
     * GLOBAL_OR_LOCAL_VARIABLE.
     */
    private boolean isGlobalVariable(PalioModelElement element) {
        if (element instanceof PalioModelGlobalVariable) {
            return true;
        } else if (element instanceof PalioModelConstant &&
                ((PalioModelConstant) element).getValue() instanceof String &&
                !((String) ((PalioModelConstant) element).getValue()).startsWith("@") &&
                element.getParent() != null &&
                element.getParent().getParent() instanceof PalioModelMethod) {

            PalioModelMethod method = (PalioModelMethod) element.getParent().getParent();
            // The element's position in the method's parameter list selects which parameter
            // meaning is checked.
            int index = method.getParameters().indexOf(element);

            if (method.getPalioModuleFunctionInfo() != null) {
                PalioParamMeaning meaning = method.getPalioModuleFunctionInfo().getParamMeaning(index);
                if (meaning == PalioParamMeaning.GLOBAL_OR_LOCAL_VARIABLE)
                    return true;
            }
        }
        return false;
    }

    /**
     * True when the names match ignoring case, or differ by one edit that is not at the first
     * character and follows a letter. The edit can be a dropped or added letter, a changed letter,
     * or two swapped neighbours. Example "username" vs "usrname": at i=2 'e' differs from 'r',
     * sl[3]='r' matches, sl[1]='s' is a letter, and "rname" equals "rname", so true.
     */
    private boolean isSimilar(String s, String t) {
        int sLen = s.length();
        int tLen = t.length();
        // A length gap of two or more can't be a single edit.
        if (Math.abs(sLen - tLen) > 1)
            return false;
        String sl = s.toLowerCase();
        String tl = t.toLowerCase();
        // A case-only difference counts as similar, e.g. "Total" and "total".
        if (s.toLowerCase().equals(t.toLowerCase()))
            return true;
        if (s.length() != tLen) {
            //different len
            for (int i = 0, j = 0; i < sLen || j < tLen; ) {
                // s is used up, so t has one trailing extra character: "count" vs "counts" is
                // similar, "count" vs "count1" is not.
                if (i >= sLen) {
                    //end of first word - second is error when the remaining char is a letter
                    if (Character.isLetter(tl.charAt(j)))
                        return true;
                    return false;
                }

                if (j >= tLen) {
                    //end of second word - first is error when the remaining char is a letter
                    if (Character.isLetter(sl.charAt(i)))
                        return true;
                    return false;
                }

                if (sl.charAt(i) == tl.charAt(j) ||
                        sl.charAt(i) == tl.charAt(j)) {
                    //all right
                    i++;
                    j++;
                    continue;
                }

                // s has an extra character at i; skipping it must realign the rest of both strings
                // exactly.
                if (i + 1 < sLen && sl.charAt(i + 1) == tl.charAt(j)) {
                    //miss one letter
                    if (!Character.isLetter(tl.charAt(j)))
                        return false;
                    // An edit at the very first character never counts as similar.
                    if (j == 0 || i == 0)
                        return false;
                    if (!Character.isLetter(sl.charAt(i - 1)))
                        return false;
                    if (sl.substring(i + 1).equals(tl.substring(j)))
                        return true;
                    return false;
                }

                // t has an extra character at j: "usrname" vs "username" gives i=2, j=2, tl[3]='r'
                // equals sl[2], and "rname" equals "rname", so true.
                if (j + 1 < tLen && tl.charAt(j + 1) == sl.charAt(i)) {
                    //additional letter
                    if (!Character.isLetter(sl.charAt(i)))
                        return false;
                    if (j == 0 || i == 0)
                        return false;
                    if (!Character.isLetter(tl.charAt(j - 1)))
                        return false;
                    if (sl.substring(i).equals(tl.substring(j + 1)))
                        return true;
                    return false;
                }

                // A mismatch that neither skip explains means more than one edit.
                return false;
            }
        }
        //same len
        assert s.length() == tLen : "Error in code above this statment";
        // Same length: only a single changed letter or one swapped pair of adjacent letters is
        // accepted.
        for (int i = 0; i < sLen; ) {
            if (sl.charAt(i) == tl.charAt(i) ||
                    sl.charAt(i) == tl.charAt(i)) {
                //all right
                i++;
            } else {//first difference

                if (i == 0)//first character differs
                    return false;
                if (!Character.isLetter(sl.charAt(i - 1)))
                    return false;

                // Substitutions must be letter for letter, so "var1" vs "var2" is not similar.
                if (!Character.isLetter(sl.charAt(i)) ||
                        !Character.isLetter(tl.charAt(i))) {
                    return false;
                }
                // Swap case: "recieve" vs "receive" differ at i=3, sl[4] equals tl[3] and tl[4]
                // equals sl[3], and the tails "ve" match, so true.
                if (i + 1 < sLen && sl.charAt(i + 1) == tl.charAt(i) && tl.charAt(i + 1) == sl.charAt(i)) {
                    if (sl.substring(i + 2).equals(tl.substring(i + 2)))
                        return true;
                    return false;
                }
                // Single substitution: "total" vs "totel" differ at i=3 and the tails "l" match,
                // so true.
                if (sl.substring(i + 1).equals(tl.substring(i + 1)))
                    return true;
                return false;
            }
        }
        // Strings that are equal after lowercasing already returned true, so the loop is expected
        // to find a difference.
        assert false : "Should never reach this point";
        return false;
    }
}
