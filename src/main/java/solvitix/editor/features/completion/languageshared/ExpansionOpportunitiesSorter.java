/*
 * Orders completion candidates in place. Entries with fewer dots in their description come first,
 * and entries with equal dot counts are ordered alphabetically. The two lists are sorted
 * separately, and the folders are then appended after the objects, so the first list ends up
 * holding the combined result.
 */
package solvitix.editor.features.completion.languageshared;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import solvitix.editor.features.completion.ExpansionOpportunity;

public class ExpansionOpportunitiesSorter {

    /**
     * Matches every character that is not a dot, so removing all matches leaves only the dots.
     */
    private static final Pattern PATTERN = Pattern.compile("[^.]");

    private ExpansionOpportunitiesSorter() {
    }

    public static void sortExpansionOpportunities(final List<ExpansionOpportunity> objects,
                                                  final List<ExpansionOpportunity> folders) {
        final Comparator<ExpansionOpportunity> comparator = new Comparator<ExpansionOpportunity>() {
            @Override
            public int compare(final ExpansionOpportunity o1, final ExpansionOpportunity o2) {
                final String s1 = o1.getDescription();
                final String s2 = o2.getDescription();
                // Counts the dots in each description. For example, "a.b.c" leaves "..", which
                // gives 2.
                int c1 = PATTERN.matcher(s1).replaceAll("").length();
                int c2 = PATTERN.matcher(s2).replaceAll("").length();
                if (c1 > c2) {
                    return 1;
                } else if (c1 < c2) {
                    return -1;
                } else {
                    // Equal dot counts fall back to plain String ordering, which is
                    // case-sensitive.
                    return o1.getDescription().compareTo(o2.getDescription());
                }
            }
        };

        Collections.sort(objects, comparator);
        Collections.sort(folders, comparator);

        // Appending happens after both sorts, so folders always follow every object. The folders
        // list itself stays sorted but separate.
        objects.addAll(folders);
    }
}
