/*
 * Belongs to parameter completion for Palio code, working from the semantic analyzer's internal
 * model for the content shown in the text component. getExpansionStart reads the style of the
 * syntax token just before the location and asks getMatchingElement, a walk of the model tree, for
 * the method or global variable there. It then decides where the replaced text begins. A separate
 * helper chain, from expandFunctionWithPrefix or expandFunctionWithoutPrefix through
 * getFunctionOpportunitiesFromModule and addFunctionOpportunity to addFunction, builds one
 * ParameterExpansionOpportunity per module function. It grays those whose parameters do not accept
 * the call's argument types, and sortExpansionOpportunities orders entries by isPossible.
 */
package solvitix.editor.features.completion.palio;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import solvitix.editor.features.completion.AbstractExpansionManager;
import solvitix.editor.features.completion.ExpansionContext;
import solvitix.editor.features.completion.ExpansionOpportunity;
import solvitix.editor.features.completion.ParameterExpansionOpportunity;
import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.modules.functions.ModuleFunctionPresentation;
import solvitix.project.Session;

import pl.com.obtalor.jpalio.lang.classes.ModelClassRegistryException;
import pl.com.obtalor.jpalio.lang.classes.palio.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.modules.palio.ModuleFunctionInfo;
import pl.com.obtalor.jpalio.lang.modules.palio.PalioModuleInfo;
import pl.com.obtalor.jpalio.model.AbstractModelElement;
import pl.com.obtalor.jpalio.model.palio.PalioInternalModel;
import pl.com.obtalor.jpalio.model.palio.PalioModelElement;
import pl.com.obtalor.jpalio.model.palio.PalioModuleRegistryInterface;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelGlobalVariable;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelMethod;

import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenInfo;
import torn.omea.framework.core.OmeaObjectId;

/**
 * Klasa odpowiedzialna za pobieranie argumentów dla metod palio i modułów.
 * Zdobycie tych argumentów bazuje na semantycznym modelu kodu źródłowego zmapowanym dla obszaru robezpośrednio okalającego
 * miejsce wywołania auto-uzupełnienia
 */
public final class PalioParametersExpansionManager extends AbstractExpansionManager {

    /**
     * Supplies the module registry from which modules are resolved by name.
     */
    private final Session context;
    private final SemanticAnalyzer semanticAnalyzer;
    /**
     * Its "content" client property holds the OmeaObjectId whose internal model is fetched from
     * the semantic analyzer.
     */
    private final JTextComponent textComponent;

    /**
     * Tworzy nowy manadżer uzupełnienia na podstawie budowanego modelu semantycznego kodu źródłowego
     * @param context Bieżący kontekst projektu
     * @param semanticAnalyzer analizator semantyczny modelu źródłowego
     * @param textComponent Referencja do komponentu edycji
     */
    public PalioParametersExpansionManager(Session context, SemanticAnalyzer semanticAnalyzer, JTextComponent textComponent)  {
        this.context = context;
        this.semanticAnalyzer = semanticAnalyzer;
        this.textComponent = textComponent;
    }

    /** {@inheritDoc} */
    @Override
    protected ExpansionContext getExpansionContext(Document baseDocument, int location) {

        // The document must be a SyntaxDocument, or this cast throws ClassCastException. The token
        // taken is the one holding the character just before the location.
        SyntaxDocument<ParagraphContext> document = (SyntaxDocument<ParagraphContext>) baseDocument;
        TokenInfo tokenHit = document.getTokenInfoForPosition(location - 1);

        String style = tokenHit.getTokenStyle();

        //wyszukanie modelu - jeżeli dla bieżącej metody nie mamy zmapowanego modelu
        //trzeba wyszukać go rekurencyjnie w gałęziach przodków
        //uzależnionych od bieżącego elementu

        PalioModelElement element = null;

        // Without a content id or a generated model, element stays null, and only the token style
        // decides the branch below.
        OmeaObjectId id = (OmeaObjectId) textComponent.getClientProperty("content");
        if (id != null) {
            PalioInternalModel<OmeaObjectId> model = (PalioInternalModel<OmeaObjectId>) semanticAnalyzer.getDefaultModelGenerationEngine().getInternalModel(id);

            if (model != null) {
                element = getMatchingElement(location, model);
            }
        }

        if (style.equals("PalioMethod")
                || isType(element, PalioModelMethod.class)
                || style.equals("PalioGlobalVariable")) {

            //obsługa zmiennych globalnych i podmetod
            
            if (element != null) {
                // A location inside a model method yields no context.
                if (isType(element, PalioModelMethod.class)) {

                    return null;
                }
            }
            
            int start = tokenHit.getTokenStartOffset() + 1;

            if (location <= start) {
                return null;
            }

            try {
                String selection = baseDocument.getText(start, location - start);
                int indexOfDot = selection.indexOf('.');
                if (indexOfDot == -1) {
                    return null;

                } else {
                    return null;
                }
            } catch (BadLocationException ex) {
                return null;
            }
        } else {
            return null;
        }

    }

    /**
     * Matches clazz.isInstance, so a null element is never of any type. Callers rely on this when
     * no model element was found.
     */
    private boolean isType(PalioModelElement palioModelElement, Class<?> clazz) {

        if (clazz.isInstance(palioModelElement)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Searches depth first for the child of element whose span contains location, both ends
     * inclusive. A child whose name span also contains location is returned at once if it is a
     * method or global variable. Otherwise the search descends into it; if nothing deeper matches,
     * it returns element itself when that is a method or global variable, else null. Only the
     * first child containing location is examined, and later siblings are reached only when
     * earlier ones do not contain it.
     */
    private PalioModelElement getMatchingElement(int location, PalioModelElement element) {
        List<? extends PalioModelElement> children = element.getChildren();

        for (PalioModelElement palioModelElement : children) {

            if (palioModelElement.getElementStart() <= location && palioModelElement.getElementEnd() >= location) {
                if (palioModelElement.getNameStartOffset() <= location && palioModelElement.getNameEndOffset() >= location) {

                    if (isType(palioModelElement, PalioModelMethod.class)
                            || isType(palioModelElement, PalioModelGlobalVariable.class)) {
                        return palioModelElement;
                    }
                }

                PalioModelElement temp = getMatchingElement(location, palioModelElement);
                if (temp != null) {
                    return temp;
                }

                if (isType(element, PalioModelMethod.class)
                        || isType(element, PalioModelGlobalVariable.class)) {
                    return element;
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Returns the offset where the replaced text begins, or -1 when this completion does not
     * apply. Inside a method or global variable, completion starts one past the token start, or
     * just after the first dot between there and the location. For a token at 10 and location 17,
     * the selection "mod.fu" has its dot at 3, giving 11 + 3 + 1 = 15.
     */
    protected int getExpansionStart(Document baseDocument, int location, int carretPosition) {

        SyntaxDocument<ParagraphContext> document = (SyntaxDocument<ParagraphContext>) baseDocument;
        TokenInfo tokenHit = document.getTokenInfoForPosition(location - 1);

        String style = tokenHit.getTokenStyle();
        PalioModelElement element = null;

        OmeaObjectId id = (OmeaObjectId) textComponent.getClientProperty("content");
        if (id != null) {
            PalioInternalModel<OmeaObjectId> model = (PalioInternalModel<OmeaObjectId>) semanticAnalyzer.getDefaultModelGenerationEngine().getInternalModel(id);

            if (model != null) {
                element = getMatchingElement(location, model);
            }
        }

        if (style.equals("PalioMethod") || style.equals("PalioGlobalVariable")
                || isType(element, PalioModelMethod.class)
                || isType(element, PalioModelGlobalVariable.class)) {
            
            //znakiem rozpoczęcia uzupełnienia jest $

            int start = tokenHit.getTokenStartOffset() + 1;

            // A location at or before start means nothing is typed after the first character, so
            // start itself is returned.
            if (location <= start) {
                return start;
            }

            try {
                String selection = baseDocument.getText(start, location - start);
                int indexOfDot = selection.indexOf('.');
                if (indexOfDot == -1) {
                    return start;

                } else {
                    return (start + indexOfDot) + 1;
                }
            } catch (BadLocationException ex) {
                // An unreadable range falls back to one past the token start.
                return start;
            }
        } else {
            // In plain text, a dollar sign just before the location starts an empty completion at
            // the location itself. For a token at 50 with text "x $" and location 53, index 2
            // holds '$', so 53 is returned; the guard keeps the index from going negative.
            if (style.equals("PalioDefault")) {
                String text = tokenHit.getTokenText();
                int start = tokenHit.getTokenStartOffset();

                if (location - 1 - start >= 0) {
                    if (text.charAt((location - 1) - start) == '$') {
                        return location;
                    }
                }
            }

            return -1;
        }


    }

    @Override
    protected List<ExpansionOpportunity> getPossibleExpansions(JTextComponent textComponent, ExpansionContext expansionContext) {

        List<ExpansionOpportunity> objects = new ArrayList<>();

        PalioModelMethod palioMethod = null;


        Object expandedObject = expansionContext.getExpandedObject();
        // For a model element, a method's internal name, or otherwise the element's name, is split
        // at its first dot. expandedObject becomes the module part, and palioMethod keeps the
        // method.
        if (expansionContext != null && expandedObject instanceof PalioModelElement) {
            String elementName = ((AbstractModelElement) expandedObject).getName();
            if (expandedObject instanceof PalioModelMethod) {
                palioMethod = (PalioModelMethod) expandedObject;
                elementName = ((PalioModelMethod) expandedObject).getInternalName();
            }

            // For example, "text.length" gives module part "text", while a name without a dot
            // gives null.
            int indexOfDot = elementName.indexOf('.');
            if (indexOfDot != -1) {
                expandedObject = elementName.substring(0, indexOfDot);
            } else {
                expandedObject = null;
            }
        }

        int parameterToBold = -1;

        sortExpansionOpportunities(objects);
        return objects;
    }

    /**
     * Looks up the module named by expandedObject, lower-cased, and adds its functions matching
     * prefixUpper; expandedObject must be a String. A failed cast, lookup or type check is
     * swallowed, and entries added before the failure stay in objects.
     */
    private void expandFunctionWithPrefix(Object expandedObject, List<ExpansionOpportunity> objects, PalioModelMethod palioMethod, int parameterToBold, String prefixUpper) {
        try {
            PalioModuleInfo module = context.getModuleRegistry().getModule(((String) expandedObject).toLowerCase());

            getFunctionOpportunitiesFromModule(objects, palioMethod, parameterToBold, prefixUpper, module);

        } catch (ModelClassRegistryException ex) {
        } catch (BadLocationException ble) {
        } catch (Exception ex) {
        }
    }

    /**
     * Walks the default modules in list order. One try wraps the whole loop, so an exception in
     * any module ends the walk and the remaining default modules are not searched.
     */
    private void expandFunctionWithoutPrefix(List<ExpansionOpportunity> objects, PalioModelMethod palioMethod, int parameterToBold, String prefixUpper) {
        try {
            for (String defaultModule : PalioModuleRegistryInterface.DEFAULT_MODULES) {
                PalioModuleInfo module = context.getModuleRegistry().getModule(defaultModule);
                getFunctionOpportunitiesFromModule(objects, palioMethod, parameterToBold, prefixUpper, module);
            }

        } catch (ModelClassRegistryException ex) {
        } catch (BadLocationException ble) {
        } catch (Exception ex) {
        }
    }

    /**
     * A null module adds nothing. Exceptions from the type checks in addFunctionOpportunity pass
     * through to the callers.
     */
    private void getFunctionOpportunitiesFromModule(List<ExpansionOpportunity> objects, PalioModelMethod palioMethod, int parameterToBold, String prefixUpper, PalioModuleInfo module) throws ModelClassRegistryException, BadLocationException {
        if (module != null) {
            Collection<ModuleFunctionInfo> functions = module.getAllFunctions();
            for (ModuleFunctionInfo function : functions) {
                addFunctionOpportunity(objects, palioMethod, prefixUpper, function, parameterToBold);
            }
        }
    }

    /**
     * Entries whose isPossible() is true sort after those where it is false. Collections.sort is
     * stable, so entries within each group keep their insertion order. Every element must be a
     * ParameterExpansionOpportunity, or the cast throws ClassCastException.
     */
    private void sortExpansionOpportunities(List<ExpansionOpportunity> objects) {
        Collections.sort(objects, new Comparator<ExpansionOpportunity>() {
            @Override
            public int compare(ExpansionOpportunity o1, ExpansionOpportunity o2) {
                if (((ParameterExpansionOpportunity) o1).isPossible() == true && ((ParameterExpansionOpportunity) o2).isPossible() == false) {
                    return 1;
                } else if (((ParameterExpansionOpportunity) o1).isPossible() == false && ((ParameterExpansionOpportunity) o2).isPossible() == true) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * An empty prefixUpper offers every function. prefixUpper must already be upper-cased, since
     * only the function name is upper-cased here. With no call method the entry is not grayed.
     * Otherwise it is grayed when the call has more arguments than the function has parameters,
     * when an argument has no result class, or when a parameter's class is not assignable from the
     * argument's. Two arguments against a three-parameter function check only the first two.
     */
    private void addFunctionOpportunity(List<ExpansionOpportunity> objects, PalioModelMethod palioMethod, String prefixUpper, ModuleFunctionInfo function, int parameterToBold) throws ModelClassRegistryException {
        if (prefixUpper.isEmpty() || function.getPublicName().toUpperCase().startsWith(prefixUpper)) {
            if (palioMethod != null) {
                if (palioMethod.getParameters().size() <= function.getParameterCount()) {
                    boolean match = true;
                    for (int i = 0; i < palioMethod.getParameters().size(); i++) {
                        if(palioMethod.getParameters().get(i).getResultClass() == null){
                            match = false;
                            break;
                        }
                        // Each parameter entry of the function is assumed to be a PalioClassInfo;
                        // otherwise the cast throws and the exception passes to the caller.
                        if (((PalioClassInfo) function.getParameters().get(i)).isAssignableFrom(palioMethod.getParameters().get(i).getResultClass()) != true) {
                            match = false;
                            break;
                        }
                    }
                    if (match) {
                        addFunction(objects, function, parameterToBold, false);
                    } else {
                        addFunction(objects, function, parameterToBold, true);
                    }
                } else {
                    addFunction(objects, function, parameterToBold, true);
                }
            } else {
                addFunction(objects, function, parameterToBold, false);
            }
        }
    }

    private void addFunction(List<ExpansionOpportunity> objects, ModuleFunctionInfo function, int parameterToBold, boolean gray) {
        // The generated label is wrapped in html tags so its markup is rendered. The same gray
        // flag is given to both generateText and the opportunity.
        objects.add(new ParameterExpansionOpportunity("<html>" + ModuleFunctionPresentation.generateText(function, true, false, false, false, true, parameterToBold, gray) + "</html>", gray));
    }
}
