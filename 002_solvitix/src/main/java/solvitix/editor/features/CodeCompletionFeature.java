/*
 * Adds Ctrl+Space code completion to a syntax-highlighted text component for PALIO scripts.
 * Installation binds a lazy action that builds a CodeCompletionManager on the first key press, so
 * no completion machinery exists until the user asks for it. The nested expansion manager answers
 * the framework's three questions from the token before the caret and the internal model of the
 * edited content. Those questions are the completion context, where the replaced text starts, and
 * which candidates to list. Candidates are object codes grouped into dot-separated folders,
 * functions of one module, or module names plus functions of the default modules.
 */
package solvitix.editor.features;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.model.palio.PalioInternalModel;
import solvitix.model.palio.PalioModelElement;
import solvitix.model.palio.element.PalioModelGlobalVariable;
import solvitix.model.palio.element.PalioModelMethod;
import solvitix.model.palio.element.PalioModelObjectByCode;
import solvitix.model.palio.element.PalioModelObjectByID;
import solvitix.modules.functions.ModuleFunctionPresentation;
import solvitix.project.PalioModuleRegistry;
import solvitix.project.Session;

import pl.com.obtalor.jpalio.lang.modules.PalioModuleFunctionInfo;
import pl.com.obtalor.jpalio.lang.modules.PalioModuleInfo;

import torn.editor.completion.AbstractExpansionManager;
import torn.editor.completion.CodeCompletionManager;
import torn.editor.completion.CodeExpansionOpportunity;
import torn.editor.completion.ExpansionOpportunity;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenInfo;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.prefs.Preferences;
import torn.util.ResourceManager;

/**
 * Holds no instance state; all work goes through the static install method and the nested
 * expansion manager.
 */
public class CodeCompletionFeature {
    /**
     * Key stroke that triggers completion; it is used both as the input-map key and as the event
     * that performs the lazy installation.
     */
    private static final KeyStroke CTRL_SPACE = KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, KeyEvent.CTRL_MASK);
    /**
     * These statics hold the analyzer and component from the most recent install call. Each
     * expansion manager created by an install call keeps its own editor's analyzer and component.
     */
    private static SemanticAnalyzer semanticAnalyzer = null;
    private static JTextComponent textComponent = null;
    
    /**
     * Does nothing unless the "spaceCodeCompletion" preference is on, which it is by default.
     * Binding another action to the same component later replaces this one under CTRL_SPACE.
     */
    public static void installCodeCompletion(final JTextComponent textComponent, final Session context, Preferences preferencesNode, final SemanticAnalyzer semanticAnalyzer) {
        if (preferencesNode.getBoolean("spaceCodeCompletion", true)) {
            CodeCompletionFeature.semanticAnalyzer = semanticAnalyzer;
            CodeCompletionFeature.textComponent = textComponent;
            Action lazyCodeCompletionInstallation = new AbstractAction() {
                // Keeps one manager per installed action, so repeated Ctrl+Space presses do not
                // stack managers on the same component.
                boolean initialized = false;
                
                public void actionPerformed(ActionEvent e) {
                    if (!initialized) {
                        CodeCompletionManager manager = new CodeCompletionManager(textComponent, new PALIOExpansionManager(context, textComponent, semanticAnalyzer));
                        manager.activate();
                        initialized = true;
                    }
                }
            };
            
            // The action object itself is the action-map key, so the binding needs no string name
            // and cannot collide with named actions.
            textComponent.getInputMap().put(CTRL_SPACE, lazyCodeCompletionInstallation);
            textComponent.getActionMap().put(lazyCodeCompletionInstallation, lazyCodeCompletionInstallation);
        }
    }

    /**
     * Supplies the completion framework with a context, a start offset and a candidate list, all
     * computed from the SyntaxDocument token at the caret.
     */
    static final class PALIOExpansionManager extends AbstractExpansionManager {
        /**
         * Icons are loaded once per class and shared by every editor's manager.
         */
        private static final Icon functionIcon = ResourceManager.getIcon("bullets/function.png");
        private static final Icon objectIcon = ResourceManager.getIcon("cool/objects.png");
        private static final Icon folderIcon = ResourceManager.getIcon("small/folder.png");
        private static final Icon moduleIcon = ResourceManager.getIcon("bullets/module.png");

        private final Session context;
        private final JTextComponent textComponent;
        private final SemanticAnalyzer semanticAnalyzer;

        /**
         * Takes the component and analyzer from the statics of the last install call, so it needs
         * such a call first; otherwise both fields are null and getExpantionContext fails on the
         * client-property lookup.
         */
        PALIOExpansionManager(Session context) {
            this(context, CodeCompletionFeature.textComponent, CodeCompletionFeature.semanticAnalyzer);
        }

        PALIOExpansionManager(Session context, JTextComponent textComponent, SemanticAnalyzer semanticAnalyzer) {
            this.context = context;
            this.textComponent = textComponent;
            this.semanticAnalyzer = semanticAnalyzer;
        }

        /**
         * Returns the module name typed before the first dot of a method or global-variable token,
         * the "~*PalioObjectCode" marker for object codes, or null. Example: token "$text.foo" at
         * offset 10 with the caret at 17 gives start 11, selection "text.f", dot at 4, and
         * therefore context "text".
         */
        protected Object getExpantionContext(Document document, int location) {
            SyntaxDocument syntaxDocument = (SyntaxDocument)document;
            // Looks at the character just before the caret, because the caret sits after the text
            // being completed.
            TokenInfo tokenHit = syntaxDocument.getTokenInfoForPosition(location-1);
            String style = tokenHit.getTokenStyle();
            // The "content" client property identifies the edited content; without it no model
            // element is looked up and only token styles decide.
            OmeaObjectId id = (OmeaObjectId) textComponent.getClientProperty("content");
            PalioModelElement element = null;
            if (id != null) {
                PalioInternalModel model = semanticAnalyzer.getPalioModelGenerationEngine().getInternalModel(id);
                if (model != null) {
                    element = getMatchingElement(location, model);
                }
            }

            if ((style.equals("PalioMethod")) || (isType(element, PalioModelMethod.class)) || (style.equals("PalioGlobalVariable"))) {
                int start = tokenHit.getTokenStartOffset()+1;
                // A caret at or before the first character after '$' leaves nothing typed, so
                // there is no module name.
                if (location<=start) return null;
                try {
                    String selection = document.getText(start, location-start);
                    int indexOfDot = selection.indexOf('.');
                    // Without a dot the result is null, which makes getPossibleExpansions list
                    // module names and default-module functions instead.
                    if (indexOfDot == -1) return null;
                    return selection.substring(0, indexOfDot);
                } catch (BadLocationException e) { return null; }
            }
            else if ((style.equals("PalioObjectCode")) || (tokenHit.getTokenText().equals("$*")) || (isType(element, PalioModelObjectByID.class)) || (isType(element, PalioModelObjectByCode.class))) {
                // Marker string that getPossibleExpansions tests with equals; any other non-null
                // string is treated as a module name.
                return "~*PalioObjectCode";
            }
            return null;
        }

        /**
         * Class.isInstance is false for null, so a missing model or unmatched location simply
         * yields false.
         */
        private boolean isType(PalioModelElement palioModelElement, Class clazz) {
            if (clazz.isInstance(palioModelElement)) {
                return true;
            }
            return false;
        }

        /**
         * Descends depth-first into the first child whose element range contains the location,
         * with both ends inclusive. It returns that child if the location is also inside its name
         * range, otherwise it searches only that child's children; later siblings are never tried.
         * Example: a method spanning 20..60 with its name at 21..30 is returned for location 25,
         * while location 40 recurses into the method.
         */
        private PalioModelElement getMatchingElement(int location, PalioModelElement element) {
            for (PalioModelElement child : element.getChildren()) {
                if ((child.getElementStart()<=location) && (child.getElementEnd()>=location)) {
                    if (child.getNameStartOffset()<=location && child.getNameEndOffset()>=location) {
                        return child;
                    } else {
                        return getMatchingElement(location, child);
                    }
                }
            }
            return null;
        }

        /**
         * Computes the offset where the inserted completion begins; the framework's prefix is the
         * text from here to the caret. The method branch returns the offset after the first dot,
         * so "$text.foo" at offset 10 with the caret at 17 gives 11 + 4 + 1 = 16 and prefix "f".
         * Without a dot it returns the token start plus one.
         */
        protected int getExpantionStart(Document document, int location) {
            SyntaxDocument syntaxDocument = (SyntaxDocument)document;
            TokenInfo tokenHit = syntaxDocument.getTokenInfoForPosition(location-1);
            String style = tokenHit.getTokenStyle();
            OmeaObjectId id = (OmeaObjectId) textComponent.getClientProperty("content");
            PalioModelElement element = null;
            if (id != null) {
                PalioInternalModel model = semanticAnalyzer.getPalioModelGenerationEngine().getInternalModel(id);
                if (model != null) {
                    element = getMatchingElement(location, model);
                }
            }

            if ((style.equals("PalioMethod")) || (style.equals("PalioGlobalVariable")) || (isType(element, PalioModelMethod.class)) || (isType(element, PalioModelGlobalVariable.class))) {
                int start = tokenHit.getTokenStartOffset()+1;
                if (location <= start) return start;
                try {
                    String selection = document.getText(start, location - start);
                    int indexOfDot = selection.indexOf('.');
                    if (indexOfDot == -1) return start;
                    return start + indexOfDot + 1;
                } catch (BadLocationException e) { return start; }
            }
            else if (style.equals("PalioDefault")) {
                String text = tokenHit.getTokenText();
                int start = tokenHit.getTokenStartOffset();
                // Index of the character before the caret within the token text. For a token
                // starting at 30 and the caret at 35 this is index 4; if that character is '$',
                // completion starts empty at the caret.
                if (text.charAt(location-1-start) == '$') {
                    return location;
                }
            } else if ((style.equals("PalioObjectCode")) || (tokenHit.getTokenText().equals("$*")) || (isType(element, PalioModelObjectByCode.class)) || (isType(element, PalioModelObjectByID.class))) {
                // Skips the first two characters of the object-code token, as in "$*", so only the
                // code itself becomes the prefix.
                return tokenHit.getTokenStartOffset()+2;
            }
            // Returned when no branch applies, including a default-style token whose preceding
            // character is not '$'.
            return -1;
        }

        /**
         * Picks its listing by context: the object-code marker, a module name, or null. Prefix
         * matching is case-insensitive throughout, and an empty prefix matches everything.
         */
        protected List<ExpansionOpportunity> getPossibleExpansions(Document document, Object expContext, String prefix, int expansionStart, int expansionLength, int cursorPosition) {
            String expansionContext = (String)expContext;
            String prefixUpper = prefix.toUpperCase();

            List<ExpansionOpportunity> objects = new ArrayList<ExpansionOpportunity>();
            List<ExpansionOpportunity> folders = new ArrayList<ExpansionOpportunity>();
            Set<String> usedFolders = new TreeSet<String>();
            if (expansionContext != null) {
                if (expansionContext.equals("~*PalioObjectCode")) {
                    for (OmeaObjectId id : context.palio().objects.all().getObjects()) {
                        try {
                            OmeaObject object = context.palio().context().get(id, false);
                            String code = (String) object.getAttribute("code");
                            String name = (String) object.getAttribute("name");
                            if (code.toUpperCase().startsWith(prefixUpper)) {
                                // The dot search starts after the prefix, so dots the user already
                                // typed do not form folders. Example: prefix "a.b" and code
                                // "a.bc.d" find the dot at 4 and give folder "a.bc".
                                int nextDotAfterPrefix = code.indexOf('.', prefixUpper.length());
                                if (nextDotAfterPrefix == -1) {
                                    StringBuilder buff = new StringBuilder("<html><U>");
                                    // The underlined part is cut from the code itself, so the
                                    // code's own letter case is shown rather than the typed case.
                                    buff.append(code.substring(0, prefix.length()));
                                    buff.append("</U>");
                                    buff.append(code.substring(prefix.length()));
                                    buff.append(" <font color=\"gray\">(");
                                    buff.append(name);
                                    buff.append(")</font></html>");
                                    objects.add(new CodeExpansionOpportunity(document, expansionStart, expansionLength, code, buff.toString(), objectIcon));
                                } else {
                                    String folder = code.substring(0, nextDotAfterPrefix);
                                    // TreeSet deduplication keeps one entry per folder; the first
                                    // object seen in that folder supplies the gray name in the
                                    // description.
                                    if (usedFolders.contains(folder)) continue;
                                    usedFolders.add(folder);
                                    StringBuilder buff = new StringBuilder("<html><U>");
                                    buff.append(code.substring(0, prefix.length()));
                                    buff.append("</U>");
                                    buff.append(code.substring(prefix.length(), nextDotAfterPrefix));
                                    buff.append(" <font color=\"gray\">(");
                                    buff.append(name);
                                    buff.append(")</font></html>");
                                    // Inserting the folder with a trailing dot lets the next
                                    // completion step continue inside it.
                                    folders.add(new CodeExpansionOpportunity(document, expansionStart, expansionLength, folder+'.', buff.toString(), folderIcon));
                                }
                            }
                        } catch (OmeaException e) {
                            // A failing object is printed and skipped, and the remaining objects
                            // are still listed.
                            e.printStackTrace();
                        }
                    }
                    // Orders entries by the number of dots in the whole description, counting dots
                    // in the gray name too, and breaks ties by plain string order. Every
                    // description starts with the same HTML prefix, so ties effectively compare
                    // the visible code.
                    Comparator<ExpansionOpportunity> comparator = new Comparator<ExpansionOpportunity>() {
                        public int compare(ExpansionOpportunity o1, ExpansionOpportunity o2) {
                            String s1 = o1.getDescription();
                            String s2 = o2.getDescription();
                            int c1 = s1.replaceAll("[^.]", "").length();
                            int c2 = s2.replaceAll("[^.]", "").length();
                            if (c1>c2) {
                                return 1;
                            } else if (c1<c2) {
                                return -1;
                            } else {
                                return o1.getDescription().compareTo(o2.getDescription());
                            }
                        }
                    };
                    Collections.sort(objects, comparator);
                    Collections.sort(folders, comparator);
                    // Leaf objects come first, followed by folders, each group sorted on its own.
                    objects.addAll(folders);
                } else {
                    try {
                        // Module names are looked up in lower case, so "Text" and "text" reach the
                        // same module; an unknown module yields no entries.
                        PalioModuleInfo module = context.getModuleRegistry().getModule(expansionContext.toLowerCase());
                        if (module != null) {
                            for (PalioModuleFunctionInfo function : module.getAllFunctions()) {
                                if (prefixUpper.length() == 0 || function.getPublicName().toUpperCase().startsWith(prefixUpper)) {
                                    objects.add(new CodeExpansionOpportunity(
                                        document, expansionStart, expansionLength,
                                        ModuleFunctionPresentation.generateText(function, false, false, false, true, false, -1, false),
                                        ModuleFunctionPresentation.toString(function), functionIcon));
                                }
                            }
                        }
                    } catch (OmeaException e) { }
                }
            } else {
                try {
                    // With no module context, module names are offered with a trailing dot for
                    // further completion, followed by the functions of the default modules, which
                    // are offered bare.
                    for (String name : context.getModuleRegistry().getModules()) {
                        if (prefixUpper.length() == 0 || name.toUpperCase().startsWith(prefixUpper)) {
                            objects.add(new CodeExpansionOpportunity(document, expansionStart, expansionLength, name+'.', name, moduleIcon));
                        }
                    }
 
                    for (String defaultModule : PalioModuleRegistry.DEFAULT_MODULES) {
                        PalioModuleInfo module = context.getModuleRegistry().getModule(defaultModule);
                        if (module != null) {
                            for (PalioModuleFunctionInfo function : module.getAllFunctions()) {
                                // prefix and prefixUpper have the same length, so this empty check
                                // matches the one used for module names.
                                if (prefix.length() == 0 || function.getPublicName().toUpperCase().startsWith(prefixUpper)) {
                                    objects.add(new CodeExpansionOpportunity(
                                        document, expansionStart, expansionLength,
                                        ModuleFunctionPresentation.generateText(function, false, false, false, true, false, -1, false),
                                        ModuleFunctionPresentation.toString(function), functionIcon));
                                }
                            }
                        }
                    }
                } catch (OmeaException e) { }
            }
            // The list may be empty; object-code results are sorted, while module and function
            // results keep registry order.
            return objects;
        }
    }
}
