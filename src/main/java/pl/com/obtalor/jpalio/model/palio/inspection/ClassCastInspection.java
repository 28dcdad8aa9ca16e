/*
 * Checks each class-cast element in the Palio model by comparing the class of the cast expression
 * with the target class. If the target accepts the source, the cast is reported as redundant,
 * except when it is an argument of a method call; then the module function overload is resolved
 * again with the uncast argument type, and the cast is redundant only if the same parameter class
 * is chosen. If neither class accepts the other, the cast is reported as illegal with both class
 * names. Downcasts produce no entry, and a registry failure is printed without recording anything.
 */
package pl.com.obtalor.jpalio.model.palio.inspection;

import pl.com.obtalor.jpalio.lang.classes.ModelClassRegistryException;
import pl.com.obtalor.jpalio.lang.classes.palio.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.modules.palio.ModuleFunctionInfo;
import pl.com.obtalor.jpalio.model.AbstractModelElement;
import pl.com.obtalor.jpalio.model.inspection.DefaultInspectionResult;
import pl.com.obtalor.jpalio.model.inspection.DefaultInspectionResultEntry;
import pl.com.obtalor.jpalio.model.inspection.InspectionResultScheme;
import pl.com.obtalor.jpalio.model.palio.PalioInternalModel;
import pl.com.obtalor.jpalio.model.palio.PalioPublicModel;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelClassCast;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelMethod;

/**
 * Inspekcja sprawdzająca operację {@link pl.com.obtalor.jpalio.model.palio.element.PalioModelClassCast}.
 * Wykrywana jest nadmiarowa instrukcja rzutowania na typ obiektu oraz wywołanie instrukcji rzutowania na nieasygnowalne typy.
 *
 */
public class ClassCastInspection<K> extends AbstractPalioInspection<K> {

    /**
     * Called once per model element; only PalioModelClassCast elements are examined and all others
     * are ignored.
     */
    @Override
    protected void inspectElement(DefaultInspectionResult<K, PalioInternalModel<K>, PalioPublicModel<K>> result, AbstractModelElement element) {
        try {
            // inspekcja dla pojedynczych elementów
            if (element instanceof PalioModelClassCast) {
                final PalioModelClassCast classCast = (PalioModelClassCast) element;

                // sprawdź dwa typy, czy zgodność z obsługą wielomorfizmu
                final PalioClassInfo castedFrom = classCast.getCastedExpression().getResultClass();
                final PalioClassInfo castedTo = classCast.getCastClass();
                
                // możemy wykonać sprawdzenie?
                if (castedFrom != null && castedTo != null) {
                    // czy rzutowanie na to samo / i czy nie było potencjalnego metodnego rzutowania
                    if (castedTo.isAssignableFrom(castedFrom)) {
                        // rzutowanie poza parametrem wywołania metody jest zawsze nadmiarowe
                        if (element.getParent() == null || element.getParent().getParent() == null || !(element.getParent().getParent() instanceof PalioModelMethod)) {
                            // The redundant entry is keyed by the cast-type element, while the
                            // illegal entry below is keyed by the whole cast element.
                            result.put(classCast.getCastType(), new DefaultInspectionResultEntry(
                                    this,
                                    InspectionResultScheme.REDUNDANT,
                                    "semantic.error.redundantClassCast"
                            ));

                        } else {
                            // The grandparent is a method call, so the cast counts as one of its
                            // arguments.
                            final PalioModelMethod method = (PalioModelMethod) element.getParent().getParent();
                            final PalioClassInfo[] paramsClasses = new PalioClassInfo[method.getParameters().size()];
                            // zbuduj pełny zestaw parametrów dla metody - bez rzutowania
                            final int j = method.getParameters().indexOf(element);
                            // Copies each argument's class, but puts the uncast class at the
                            // cast's position: for f(x, (T) y, z) with j = 1 the array is [class
                            // of x, class of y, class of z].
                            for (int i = 0; i < method.getParameters().size(); i++) {
                                if (i == j) {
                                    paramsClasses[i] = classCast.getCastedExpression().getResultClass();
                                } else {
                                    paramsClasses[i] = method.getParameters().get(i).getResultClass();
                                }
                            }
                            final ModuleFunctionInfo moduleFunctionInfo = method.getModuleFunctionInfo();
                            if (moduleFunctionInfo != null) {
                                // Asks the module which function with the same internal name would
                                // match the uncast argument types.
                                final ModuleFunctionInfo match = moduleFunctionInfo.getModule().getMatch(moduleFunctionInfo.getInternalName(), paramsClasses);
                                if (match != null && j >= 0) {
                                    final PalioClassInfo moduleCastParam = match.getParameters().get(j);
                                    // If the overload resolved without the cast has the same
                                    // parameter class at position j as the one the call resolved
                                    // to, the cast does not change resolution and is redundant;
                                    // otherwise no entry is added.
                                    if (moduleCastParam.equals(moduleFunctionInfo.getParameters().get(j))) {
                                        result.put(classCast.getCastType(), new DefaultInspectionResultEntry(
                                                this,
                                                InspectionResultScheme.REDUNDANT,
                                                "semantic.error.redundantClassCast"
                                        ));
                                    }
                                }
                            }
                        }

                    } else if (!castedFrom.isAssignableFrom(castedTo)) {
                        result.put(element, new DefaultInspectionResultEntry(
                                this,
                                InspectionResultScheme.ILLEGAL,
                                "semantic.error.illegalClassCast",
                                castedFrom.getClassName(),
                                castedTo.getClassName()
                        ));
                    }

                }
            }
        } catch (ModelClassRegistryException e) {
            // A registry lookup failure ends inspection of this element with no result entry.
            e.printStackTrace();
        }
    }
}
