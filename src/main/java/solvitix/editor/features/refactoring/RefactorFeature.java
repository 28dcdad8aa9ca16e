/*
 * Base class for refactoring features that share one text component, a semantic analyzer and a
 * RefactorManager that lets only one refactoring run at a time. The constructor builds
 * initializeAction, which subclasses bind to their shortcut; it claims the manager and then calls
 * the subclass's start(). overrideAction lets a subclass take over existing key bindings only
 * while the activated flag is set. The static helpers walk the Palio model tree: they check for
 * errors, find the local variable under the caret, decide whether an element is a local and
 * normalise its name, spot assignments to it, and test whether an element can be extracted.
 */
package solvitix.editor.features.refactoring;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

import solvitix.editor.features.UndoRedoFeature;
import solvitix.editor.features.semantic.SemanticAnalyzer;

import pl.com.obtalor.jpalio.lang.classes.ModelClassRegistryException;
import pl.com.obtalor.jpalio.lang.classes.palio.SharedPalioClassInfo;
import pl.com.obtalor.jpalio.lang.modules.annotations.ParamMeaning;
import pl.com.obtalor.jpalio.model.AbstractModelElement;
import pl.com.obtalor.jpalio.model.engine.InternalModel;
import pl.com.obtalor.jpalio.model.engine.PublicModel;
import pl.com.obtalor.jpalio.model.inspection.AbstractInspection;
import pl.com.obtalor.jpalio.model.inspection.InspectionResult;
import pl.com.obtalor.jpalio.model.palio.PalioInternalModel;
import pl.com.obtalor.jpalio.model.palio.PalioModelElement;
import pl.com.obtalor.jpalio.model.palio.PalioModelExpression;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelConstant;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelHashParameters;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelLocalVariable;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelMethod;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelParameterContainer;
import pl.com.obtalor.jpalio.model.palio.element.superPalio.SuperPalioModelAssignment;

import torn.omea.framework.core.OmeaObjectId;
import torn.util.Function;

/**
 * Super class dla klas obsluugjących refaktoring. Posiada wsporne metody oraz
 * pola
 */
public abstract class RefactorFeature {

    protected static final KeyStroke ESCAPE = KeyStroke.getKeyStroke(
            KeyEvent.VK_ESCAPE, 0);
    protected static final KeyStroke ENTER = KeyStroke.getKeyStroke(
            KeyEvent.VK_ENTER, 0);
    protected final JTextComponent textComponent;
    /**
     * Read by every ActionOverride on each key press, so changing this flag switches overridden
     * keys between refactoring behaviour and their previous behaviour without touching the input
     * or action maps.
     */
    protected boolean activated;
    protected final SemanticAnalyzer semanticAnalyzer;
    protected final UndoRedoFeature undoRedoFeature;
    protected final Action initializeAction;
    protected final RefactorManager refactorManager;
 
    protected RefactorFeature(JTextComponent textComponent,
            SemanticAnalyzer semanticAnalyzer, boolean activated,
            UndoRedoFeature undoRedoFeature, RefactorManager refactorManager) {

        this.refactorManager = refactorManager;
        this.undoRedoFeature = undoRedoFeature;
        this.semanticAnalyzer = semanticAnalyzer;
        this.textComponent = textComponent;
        this.activated = activated;

        // The shortcut listener compares bindings against this exact instance, and subclasses use
        // it as both InputMap value and ActionMap key. A refactoring starts only if the manager
        // allows it, and the manager is marked busy before start() runs. So start() must call
        // refactorManager.stop() on every exit path, or every later refactoring stays blocked.
        initializeAction= new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if(RefactorFeature.this.refactorManager.canDoRefactor()) {
                    RefactorFeature.this.refactorManager.start();
                    RefactorFeature.this.start();
                }
            }
        };
    }
    
    public abstract KeyStroke getInitiateKeyStroke();
    public abstract String getKey();
    public abstract void setInitiateKeyStroke(KeyStroke keyStroke);
        
    /**
     * If the keystroke has no binding yet, a new override with no fallback is registered under
     * itself as the action-map key. Otherwise the action-map entry under the existing key is
     * replaced and the old action is kept as the fallback. Overriding the same keystroke twice
     * therefore chains the overrides.
     */
    protected final void
            overrideAction(KeyStroke keyStroke, Function withAction) {
        InputMap inputMap = textComponent.getInputMap();
        ActionMap actionMap = textComponent.getActionMap();

        Object actionKey = inputMap.get(keyStroke);
        if (actionKey == null) {
            Action newAction = new ActionOverride(null, withAction);
            inputMap.put(keyStroke, newAction);
            actionMap.put(newAction, newAction);
        } else {
            Action oldAction = actionMap.get(actionKey);
            Action newAction = new ActionOverride(oldAction, withAction);
            actionMap.put(actionKey, newAction);
        }
    }

    /**
     * Runs the refactoring callback while the feature is activated. Otherwise it delegates to the
     * action it replaced, and does nothing when there was none.
     */
    protected final class ActionOverride extends AbstractAction {

        private final Action oldAction;
        private final Function withAction;

        ActionOverride(Action oldAction, Function withAction) {
            this.oldAction = oldAction;
            this.withAction = withAction;
        }

        public void actionPerformed(ActionEvent e) {
            if (activated) {
                withAction.invoke();
            } else if (oldAction != null)
                oldAction.actionPerformed(e);
        }
    }

    /**
     * Returns false if the model has any errors, or if any inspection result stored under a null
     * inspection key holds inspections. Results under non-null keys are not considered.
     */
    protected static boolean isCodeCorrect(
            PalioInternalModel<OmeaObjectId> model) {
        if (!model.getErrorList().isEmpty())
            return false;

        for (Map.Entry<AbstractInspection<OmeaObjectId, InternalModel<OmeaObjectId>, PublicModel<OmeaObjectId>>, InspectionResult> insResult : model
                .getInspectionResultsEntrySet()) {
            if (insResult.getKey() == null &&
                    !insResult.getValue().getInspections().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Both ends of each range count as inside, so a caret just past a name still matches. Only the
     * first child containing the caret is searched; its later siblings are never examined.
     * Example: caret 10, child spanning 5 to 20 with name 8 to 12 gives that child; if its name
     * spanned 14 to 16 the search would continue among its children.
     */
    protected static PalioModelElement getLocalVariableFromModel(
            PalioModelElement model, int carretPosition) {
        for (PalioModelElement element : model.getChildren()) {
            if (element.getElementStart() <= carretPosition &&
                    element.getElementEnd() >= carretPosition) {
                if (isLocalVariable(element) &&
                        element.getNameStartOffset() <= carretPosition &&
                        element.getNameEndOffset() >= carretPosition)
                    return element;

                return getLocalVariableFromModel(element, carretPosition);
            }
        }
        return null;
    }

    /**
     * Besides real local-variable nodes, a string constant passed directly as a method parameter
     * also counts. This depends on the module's declared meaning for that parameter position. A
     * variable-or-global parameter counts only when the string starts with "@", while a local-only
     * parameter always counts. Methods without module function info never qualify.
     */
    protected static boolean isLocalVariable(PalioModelElement element) {
        if (element instanceof PalioModelLocalVariable)
            return true;
        else if (element instanceof PalioModelConstant &&
                ((PalioModelConstant) element).getValue() instanceof String &&
                element.getParent() != null &&
                element.getParent().getParent() instanceof PalioModelMethod) {

            // check is in any method as parametr
            PalioModelMethod method =
                    (PalioModelMethod) element.getParent().getParent();

            int index = method.getParameters().indexOf(element);
            if (method.getModuleFunctionInfo() != null) {
                // check the meaning of this parametr
                ParamMeaning meaning =
                        method.getModuleFunctionInfo().getParamMeaning(index);
                if (meaning == ParamMeaning.GLOBAL_OR_LOCAL_VARIABLE) {

                    if (((String) ((PalioModelConstant) element).getValue())
                            .startsWith("@")) {
                        return true;
                    }
                } else if (meaning == ParamMeaning.LOCAL_VARIABLE) {
                    return true;
                }
            }
        }
        return false;
    }

    protected static String getElementName(PalioModelElement element) {
        String elementName =
                element instanceof PalioModelConstant ? (String) ((PalioModelConstant) element)
                        .getValue() : element.getName();
        return elementName.startsWith("@") ? elementName.substring(1)
                : elementName;

    }

    /**
     * Three cases count as assigning the local. The element is the left side of an assignment. Or
     * it is the first argument of palio.setParam as an "@"-prefixed string constant. Or it is the
     * first argument of palio.setLocalParam as a string constant. A ModelClassRegistryException
     * from resolving result classes is printed and treated as not an assignment.
     */
    protected static boolean
            isAssigmentToLocal(PalioModelElement element) {
        if (element.getParent() instanceof SuperPalioModelAssignment &&
                ((SuperPalioModelAssignment) element.getParent())
                        .getLeftSide() == element) {
            return true;
        } else if (element.getParent() instanceof PalioModelParameterContainer &&
                element.getParent().getParent() instanceof PalioModelMethod) {

            try {
                PalioModelMethod method =
                        (PalioModelMethod) element.getParent().getParent();
                if (method.getParameters().get(0) != element) {
                    return false;
                } else if (method.getInternalName().equals("palio.setParam")) {
                    // The string type is matched either by identity or by class name, so an
                    // equivalent class object obtained elsewhere is still recognised.
                    if (method.getParameters().get(0) instanceof PalioModelConstant &&
                            (method.getParameters()
                                    .get(0).getResultClass() == SharedPalioClassInfo
                                    .getClassString() || method
                                    .getParameters()
                                    .get(0)
                                    .getResultClass()
                                    .getClassName()
                                    .equals(SharedPalioClassInfo
                                            .getClassString().getClassName())) &&
                            (((String) ((PalioModelConstant) method
                                    .getParameters().get(0)).getValue())
                                    .startsWith("@"))) {
                        return true;
                    }
                    return false;
                } else if (method.getInternalName().equals(
                        "palio.setLocalParam") &&
                        method.getParameters().get(0) instanceof PalioModelConstant &&
                        (method.getParameters()
                                .get(0).getResultClass() == SharedPalioClassInfo
                                .getClassString() || method
                                .getParameters().get(0).getResultClass()
                                .equals(SharedPalioClassInfo.getClassString()))) {
                    return true;
                }
            } catch (ModelClassRegistryException e) {
                e.printStackTrace();
            }
            return false;
        }
        return false;
    }
    
    /**
     * Package-private, and called only through initializeAction after the manager has been
     * claimed.
     */
    abstract void start();
    
    /**
     * Rejects expressions whose result class cannot be determined and the model root itself. It
     * then walks from the element up through every ancestor and rejects the element if any of them
     * sits directly inside hash parameters.
     */
    protected static boolean isElementAreExtractable(AbstractModelElement tempElement)
       throws ModelClassRegistryException{
         
      if ((tempElement instanceof PalioModelExpression && ((PalioModelExpression) tempElement).getResultClass() == null)
            || tempElement instanceof PalioInternalModel) {
         return false;
      }
      for (; tempElement != null; tempElement = tempElement.getParent()) {
         if (tempElement.getParent() instanceof PalioModelHashParameters) {
            return false;
         }
      }
      
      return true;
   }
}
