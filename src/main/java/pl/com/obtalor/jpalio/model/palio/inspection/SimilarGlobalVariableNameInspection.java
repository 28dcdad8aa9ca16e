/*
 * Warns about global variable names that differ only slightly, by letter case or by one letter, as
 * likely typos. The base inspection visits elements one at a time. Each global-variable element,
 * meaning a PalioModelGlobalVariable or a string constant passed where a module function expects a
 * global or local variable, is compared with every global seen earlier in the same run and then
 * remembered. The globals field is shared state across these calls and is reset by
 * generateInspections before it delegates to the base class, so comparisons span only one run. A
 * pair that is similar but not identical gets a WARNING on both elements.
 */
package pl.com.obtalor.jpalio.model.palio.inspection;

import java.util.ArrayList;
import java.util.Collection;

import pl.com.obtalor.jpalio.lang.modules.annotations.ParamMeaning;
import pl.com.obtalor.jpalio.model.AbstractModelElement;
import pl.com.obtalor.jpalio.model.engine.ModelGenerationEngine;
import pl.com.obtalor.jpalio.model.inspection.DefaultInspectionResult;
import pl.com.obtalor.jpalio.model.inspection.DefaultInspectionResultEntry;
import pl.com.obtalor.jpalio.model.inspection.InspectionResult;
import pl.com.obtalor.jpalio.model.inspection.InspectionResultScheme;
import pl.com.obtalor.jpalio.model.palio.PalioInternalModel;
import pl.com.obtalor.jpalio.model.palio.PalioModelExpression;
import pl.com.obtalor.jpalio.model.palio.PalioPublicModel;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelConstant;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelGlobalVariable;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelMethod;

public class SimilarGlobalVariableNameInspection<K> extends AbstractPalioInspection<K> {
    /**
     * Global variables seen so far. This collection is being reused and is cleared at the start of every run.
     *
     * @see #generateInspections(Object, ModelGenerationEngine)
     */
    private final Collection<PalioModelExpression> globals = new ArrayList<>(10);


    @Override
    public InspectionResult generateInspections(final K id, final ModelGenerationEngine<K, PalioInternalModel<K>, PalioPublicModel<K>> modelEngine) {
        // Clearing before delegating is required; without it, globals from the previous run would
        // be compared with the new model's elements.
        globals.clear();
        return super.generateInspections(id, modelEngine);
    }


    @Override
    protected void inspectElement(final DefaultInspectionResult<K, PalioInternalModel<K>, PalioPublicModel<K>> result, final AbstractModelElement element) {
        if (isGlobalVariable(element)) {
            final String elementName = getElementName(element);
            // Each new global is compared only with earlier ones, so every pair is examined once,
            // when its later member is visited. With n globals that is n(n-1)/2 comparisons.
            for (final PalioModelExpression global: globals) {
                // Exactly equal names are the same variable used again, so they are skipped. Names
                // that differ only in case still pass isSimilar and are reported.
                if (!getElementName(global).equals(elementName) && isSimilar(getElementName(global), elementName)) {
                    // Only the first similar partner is reported for each element. With aaa, aab
                    // and aac visited in that order, aab is marked against aaa and aac is marked
                    // against aaa, while aab keeps its first entry.
                    if (!result.containsKey(element)) {
                        result.put(element, new DefaultInspectionResultEntry(this, InspectionResultScheme.WARNING, "semantic.information.similarGlobalName", elementName, getElementName(global)));
                    }
                    if (!result.containsKey(global)) {
                        result.put(global, new DefaultInspectionResultEntry(this, InspectionResultScheme.WARNING, "semantic.information.similarGlobalName", getElementName(global), elementName));
                    }
                }
            }
            // The element is added after the loop, so it is never compared with itself. Repeated
            // uses of one name are each stored.
            globals.add((PalioModelExpression) element);
        }
    }


    /**
     * For a constant, the name is its string value (isGlobalVariable accepts only String-valued
     * constants); for any other element it is the element's own name.
     */
    private String getElementName(final AbstractModelElement element) {
        return element instanceof PalioModelConstant ? (String) ((PalioModelConstant) element).getValue() : element.getName();
    }


    /**
     * A constant counts as a variable name only when it is a String not starting with "@", its
     * grandparent is a method with function info, and the parameter at its index is declared
     * GLOBAL_OR_LOCAL_VARIABLE.
     */
    private boolean isGlobalVariable(final AbstractModelElement element) {
        if (element instanceof PalioModelGlobalVariable) {
            return true;
        } else if (element instanceof PalioModelConstant
                && ((PalioModelConstant) element).getValue() instanceof String
                && !((String) ((PalioModelConstant) element).getValue()).startsWith("@")
                && element.getParent() != null && element.getParent().getParent() instanceof PalioModelMethod) {

            final PalioModelMethod method = (PalioModelMethod) element.getParent().getParent();
            // The constant's position among the method's parameters is the index used to read the
            // declared meaning.
            final int index = method.getParameters().indexOf(element);

            if (method.getModuleFunctionInfo() != null) {
                final ParamMeaning meaning = method.getModuleFunctionInfo().getParamMeaning(index);
                if (meaning == ParamMeaning.GLOBAL_OR_LOCAL_VARIABLE) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Tells whether two names are similar: equal ignoring case, or differing (ignoring case) by a single letter
     * inserted, deleted, replaced or swapped with its neighbour, where the change is preceded by a letter and is not
     * at the first character.
     *
     * @param s1 first name
     * @param s2 second name
     * @return true if the names are similar
     */
    private boolean isSimilar(final String s1, final String s2) {
        final int s1Len = s1.length();
        final int s2Len = s2.length();
        // Names whose lengths differ by two or more cannot be one edit apart, for example abc and
        // abcde.
        if (Math.abs(s1Len - s2Len) > 1) {
            return false;
        } else {
            final String s1l = s1.toLowerCase();
            final String s2l = s2.toLowerCase();
            // Differences of case alone count as similar, for example Total and total.
            if (s1.toLowerCase().equals(s2.toLowerCase())) {
                return true;
            } else if (s1.length() != s2Len){
                //--- Insertion or deletion
                int i1 = 0;
                int i2 = 0;
                // Walks both names in step until the first mismatch. If the shorter name runs out
                // first, the extra character is at the end: total vs totall ends with i1 = 5, and
                // the extra l is a letter, so the names are similar.
                while (i1 < s1Len || i2 < s2Len) {
                    if (i1 >= s1Len) {
                        if (Character.isLetter(s2l.charAt(i2))) {
                            return true;
                        } else {
                            return false;
                        }
                    } else if (i2 >= s2Len) {
                        if (Character.isLetter(s1l.charAt(i1))) {
                            return true;
                        } else {
                            return false;
                        }
                    } else if (s1l.charAt(i1) == s2l.charAt(i2) || s1l.charAt(i1) == s2l.charAt(i2)) {
                        i1 += 1;
                        i2 += 1;
                    } else if (i1 + 1 < s1Len && s1l.charAt(i1 + 1) == s2l.charAt(i2)) {
                        //--- character deleted from the first name
                        if (!Character.isLetter(s2l.charAt(i2))) {
                            return false;
                        } else if (i2 == 0 || i1 == 0) {
                            return false;
                        } else if (Character.isLetter(s1l.charAt(i1 - 1))) {
                            // Trace for count vs cont: the names first differ at i1 = i2 = 2 ('u'
                            // vs 'n'). The first name has 'n' at 3, the preceding 'o' is a letter,
                            // and the tails nt and nt match, so the result is true.
                            if (s1l.substring(i1 + 1).equals(s2l.substring(i2))) {
                                return true;
                            }
                        }
                        return false;
                    } else if (i2 + 1 < s2Len && s2l.charAt(i2 + 1) == s1l.charAt(i1)) {
                        //--- character inserted into the first name
                        if (!Character.isLetter(s1l.charAt(i1))) {
                            return false;
                        } else if (i2 == 0 || i1 == 0) {
                            return false;
                        } else if (Character.isLetter(s2l.charAt(i2 - 1))) {
                            // Mirrors the deletion branch with the roles of the names swapped, for
                            // example cont vs count.
                            if (s1l.substring(i1).equals(s2l.substring(i2 + 1))) {
                                return true;
                            }
                        }
                        return false;
                    } else {
                        return false;
                    }
                }
            }

            // Reached only with equal lengths, because for differing lengths every path through
            // the loop above returns.
            assert s1.length() == s2Len : "Error in code above this statment";

            int i = 0;
            // Scans to the first differing position. Since the lowercased names are known to
            // differ, the loop returns before passing the end.
            while (i < s1Len) {
                if (s1l.charAt(i) == s2l.charAt(i) || s1l.charAt(i) == s2l.charAt(i)) {
                    i += 1;
                } else if (i == 0) {
                    return false;
                } else if (!Character.isLetter(s1l.charAt(i - 1))) {
                    return false;
                } else if (Character.isLetter(s1l.charAt(i)) && Character.isLetter(s2l.charAt(i))) {
                    //--- Detect swaps
                    if (i + 1 < s1Len && s1l.charAt(i + 1) == s2l.charAt(i) && s2l.charAt(i + 1) == s1l.charAt(i)) {
                        // Trace for counter vs countre: they differ at i = 5 ('e' vs 'r'). The
                        // next characters are crossed, the preceding 't' is a letter and the
                        // remaining tails are empty, so it is a swap.
                        if (s1l.substring(i + 2).equals(s2l.substring(i + 2))) {
                            return true;
                        } else {
                            return false;
                        }
                    } else if (s1l.substring(i + 1).equals(s2l.substring(i + 1))) {
                        // Otherwise one letter was replaced and only this position may differ. For
                        // name vs nome, the tails after index 1 are both "me".
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    // A replacement involving a non-letter is not similar; for example var1 vs
                    // var2 differ at a digit.
                    return false;
                }
            }

            assert false : "Should never reach this point";
            return false;
        }
    }
}
