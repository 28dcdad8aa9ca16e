/*
 * Warns about global variables whose names differ by exactly one inserted, deleted or replaced
 * character. As the walk reaches each global, its name is compared with the globals seen earlier
 * in the same run, and both members of a close pair get a warning naming the other. The list of
 * seen globals is instance state that generateInspections empties before each walk, so one walk at
 * a time may run per instance.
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
import solvitix.model.palio.PalioPublicModel;
import solvitix.model.palio.element.PalioModelGlobalVariable;

import torn.omea.framework.core.OmeaObjectId;

/**
 * Generate inspections for similar global variable name.
 */
public class SimilarGlobalVariableNameInspection extends AbstractPalioInspection {
    /**
     * Globals met so far in the current walk, in walk order.
     */
    private final List<PalioModelGlobalVariable> globals = new ArrayList<PalioModelGlobalVariable>();

    /**
     * Generate inspections.
     */
    public InspectionResult generateInspections(OmeaObjectId id, ModelGenerationEngine<OmeaObjectId, PalioInternalModel, PalioPublicModel> modelEngine) {
        // Clearing first keeps globals from an earlier model out of this comparison.
        globals.clear();
        return super.generateInspections(id, modelEngine);
    }

    /**
     * Inspect element.
     */
    protected void inspectElement(DefaultInspectionResult result, PalioModelElement element) {
        if (element instanceof PalioModelGlobalVariable) {
            for (PalioModelGlobalVariable global : globals) {
                // Identical names are skipped; only names at distance exactly 1 are reported.
                if (!global.getName().equals(element.getName()))
                    if (levenshtein(global.getName(), element.getName()) <= 1) {
                        // Each element keeps only its first warning, so a global close to several
                        // others names just the first match.
                        if (!result.containsKey(element)) {
                            result.put(element, new DefaultInspectionResultEntry(this, InspectionResultScheme.WARNING, "semantic.information.similarGlobalName", element.getName(), global.getName()));
                        }
                        if (!result.containsKey(global)) {
                            result.put(global, new DefaultInspectionResultEntry(this, InspectionResultScheme.WARNING, "semantic.information.similarGlobalName", global.getName(), element.getName()));
                        }
                    }
            }
            // Added after the comparisons, so a global is never compared with itself.
            globals.add((PalioModelGlobalVariable) element);
        }
    }

    /**
     * Computes edit distance with a dynamic-programming table: cell [i][j] holds the fewest
     * insertions, deletions and substitutions that turn the first i characters of s into the first
     * j characters of t.
     */
    private int levenshtein(String s, String t) {
        int lengthOfStringS = s.length();
        int lengthOfStringT = t.length();
        // An empty string is as far from the other string as that string's length.
        if (lengthOfStringS == 0) {
            return lengthOfStringT;
        }
        if (lengthOfStringT == 0) {
            return lengthOfStringS;
        }
        int[][] lengths = new int[lengthOfStringS + 1][lengthOfStringT + 1];
        int sIterator;
        // The first column and first row are i deletions or j insertions from the empty prefix.
        for (sIterator = 0; sIterator <= lengthOfStringS; sIterator++) {
            lengths[sIterator][0] = sIterator;
        }
        int tIterator;
        for (tIterator = 0; tIterator <= lengthOfStringT; tIterator++) {
            lengths[0][tIterator] = tIterator;
        }
        for (sIterator = 1; sIterator <= lengthOfStringS; sIterator++) {
            char ithCharacterOfs = s.charAt(sIterator - 1);
            for (tIterator = 1; tIterator <= lengthOfStringT; tIterator++) {
                char jthCharacterOft = t.charAt(tIterator - 1);
                int cost;
                if (ithCharacterOfs == jthCharacterOft) {
                    cost = 0;
                } else {
                    cost = 1;
                }
                // Each cell takes the cheapest of deleting from s, inserting into s, or keeping or
                // replacing the character. Example: s="ab", t="ac" gives [1][1]=0, [2][1]=1 and
                // [1][2]=1, so [2][2]=min(2,2,0+1)=1.
                lengths[sIterator][tIterator] = min(lengths[sIterator - 1][tIterator] + 1, lengths[sIterator][tIterator - 1] + 1,
                        lengths[sIterator - 1][tIterator - 1] + cost);
            }
        }
        return lengths[lengthOfStringS][lengthOfStringT];
    }

    /**
     * Returns the smallest of three values; on ties a later argument may be returned, with the
     * same value.
     */
    private int min(int a, int b, int c) {
        if (a < b) {
            if (a < c)
                return a;
            else
                return c;
        } else {
            if (b < c)
                return b;
            else
                return c;
        }
    }
}
