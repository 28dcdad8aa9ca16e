/*
 * Offers Palio object codes from the session's object set that start with the typed text, ignoring
 * case, and groups dotted codes into folders one level at a time. A code with no dot after the
 * typed prefix becomes a direct object entry. Otherwise the part up to that dot becomes one folder
 * entry per distinct folder. Both kinds insert text prefixed with "$*", and both lists are passed
 * to ExpansionOpportunitiesSorter before opportunities is returned.
 */
package solvitix.editor.features.completion.palio;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.text.JTextComponent;

import solvitix.editor.features.completion.CodeCompletionIconStore;
import solvitix.editor.features.completion.CodeExpander;
import solvitix.editor.features.completion.CodeExpansionOpportunity;
import solvitix.editor.features.completion.ExpansionContext;
import solvitix.editor.features.completion.ExpansionOpportunity;
import solvitix.editor.features.completion.languageshared.ExpansionOpportunitiesSorter;
import solvitix.project.Session;

import pl.com.obtalor.jpalio.model.engine.InternalModel;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;

public class PalioObjectExpander extends CodeExpander {

    @Override
    public List<ExpansionOpportunity> expand(Session context, JTextComponent eventSource, ExpansionContext expansionContext, InternalModel<OmeaObjectId> objectModel) {

        List<ExpansionOpportunity> opportunities = new ArrayList<ExpansionOpportunity>(1);


        List<ExpansionOpportunity> folders = new ArrayList<ExpansionOpportunity>(10);
        // Holds the folder prefixes already offered. String comparison in this TreeSet is
        // case-sensitive, so folders differing only in case get separate entries.
        Set<String> usedFolders = new TreeSet<String>();

        Set<OmeaObjectId> objects = context.palio().objects.all().getObjects();

        for (OmeaObjectId id : objects) {
            try {
                // Objects are fetched one at a time. One that throws OmeaException is skipped by
                // the catch at the end of the loop, and the remaining objects are still processed.
                OmeaObject object = context.palio().context().get(id, false);
                String code = (String) object.getAttribute("code");
                String name = (String) object.getAttribute("name");

                if (code.toUpperCase().startsWith(expansionContext.getExpandedText().toUpperCase())) {

                    // The dot search starts at the prefix length, so dots inside the typed text
                    // are ignored. With prefix "a.b" and code "a.bc.d", it finds the dot at index
                    // 4 and the folder is "a.bc".
                    int nextDotAfterPrefix = code.indexOf((int)'.', expansionContext.getExpandedText().length());
                    if (nextDotAfterPrefix == -1) {

                        // The label underlines the characters covered by the typed prefix, then
                        // shows the rest of the code and the object's name in gray.
                        StringBuilder buff = new StringBuilder("<html><U>");
                        buff.append(code.substring(0, expansionContext.getExpandedText().length()));
                        buff.append("</U>");
                        buff.append(code.substring(expansionContext.getExpandedText().length()));
                        buff.append(" <font color=\"gray\">(");
                        buff.append(name);
                        buff.append(")</font></html>");

                        // The caret goes past "$*" and the full code. Start 20 with code "abc"
                        // gives 20 + 3 + 2 = 25.
                        opportunities.add(new CodeExpansionOpportunity(eventSource,
                                expansionContext.getReplacementStartPosition(),
                                expansionContext.getExpansionLength(),
                                expansionContext.getReplacementStartPosition() + code.length() + "$*".length(),
                                "$*" + code,
                                buff.toString(),
                                CodeCompletionIconStore.OBJECT_ICON));
                    } else {
                        //opportunity to expand folder

                        String folder = code.substring(0, nextDotAfterPrefix);

                        // Only the first object found under a folder produces an entry, so that
                        // object's name is the one shown in the folder label.
                        if (usedFolders.contains(folder)) {
                            continue;
                        }

                        usedFolders.add(folder);

                        StringBuilder buff = new StringBuilder("<html><U>");
                        buff.append(code.substring(0, expansionContext.getExpandedText().length()));
                        buff.append("</U>");
                        buff.append(code.substring(expansionContext.getExpandedText().length(), nextDotAfterPrefix));
                        buff.append(" <font color=\"gray\">(");
                        buff.append(name);
                        buff.append(")</font></html>");

                        String expandedText = folder + '.';
                        // The entry inserts "$*", the folder and a trailing dot, so the next
                        // completion continues one level deeper. For folder "a.bc" at start 20,
                        // the text is "$*a.bc." and the caret goes to 20 + 5 + 2 = 27.
                        folders.add(new CodeExpansionOpportunity(eventSource,
                                expansionContext.getReplacementStartPosition(),
                                expansionContext.getExpansionLength(),
                                expansionContext.getReplacementStartPosition() + expandedText.length() + "$@".length(),
                                "$*" + expandedText,
                                buff.toString(),
                                CodeCompletionIconStore.FOLDER_ICON));

                    }
                }
            } catch (OmeaException ex) {
            }
        }
        // Object entries and folder entries are handed to the sorter together. The caller receives
        // whatever the opportunities list holds afterwards.
        ExpansionOpportunitiesSorter.sortExpansionOpportunities(opportunities, folders);
        return opportunities;
    }
}
