/*
 * Flags Palio cast expressions as redundant or illegal by comparing the class of the casted
 * expression with the cast's target class. A widening cast, where the target is assignable from
 * the source, is reported as REDUNDANT on the cast's type node. When the cast is a method
 * argument, it is reported only if overload lookup without the cast still picks the same
 * parameter. A cast between classes where neither is assignable from the other is reported as
 * ILLEGAL on the whole element, and a narrowing cast gets no entry.
 */
package solvitix.model.palio.inspection;

import solvitix.model.inspection.DefaultInspectionResult;
import solvitix.model.inspection.DefaultInspectionResultEntry;
import solvitix.model.inspection.InspectionResultScheme;
import solvitix.model.palio.PalioModelElement;
import solvitix.model.palio.PalioModelExpression;
import solvitix.model.palio.element.PalioModelClassCast;
import solvitix.model.palio.element.PalioModelMethod;

import pl.com.obtalor.jpalio.lang.classes.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.PalioClassRegistryException;
import pl.com.obtalor.jpalio.lang.modules.PalioModuleFunctionInfo;

public class ClassCastInspection extends AbstractPalioInspection {

	@Override
	protected void inspectElement(DefaultInspectionResult result, PalioModelElement element) {
		try {
			if (element instanceof PalioModelClassCast) {
				PalioModelClassCast classCast = (PalioModelClassCast) element;
				
				PalioClassInfo castedFrom = classCast.getCastedExpression().getResultClass();
				PalioClassInfo castedTo = classCast.getCastClass();
				
				if (castedFrom != null && castedTo != null) {
					if (castedTo.isAssignableFrom(castedFrom)) {
						
						// A method as grandparent means the cast sits among a call's arguments,
						// where dropping it could change which module function is chosen.
						if (element.getParent() != null && element.getParent().getParent() instanceof PalioModelMethod) {
							PalioModelMethod method = (PalioModelMethod) element.getParent().getParent();
							PalioClassInfo[] paramsClasses = new PalioClassInfo[method.getParameters().size()];
							
							// castIndex is -1 when the cast element itself is not one of the
							// parameters, and then the check below never reports.
							int castIndex = method.getParameters().indexOf(element);
							for (int i = 0; i < method.getParameters().size(); i++) {
								if (i == castIndex) {
									// The cast's slot gets the uncast source class, so the lookup
									// below simulates the call with the cast removed.
									paramsClasses[i] = classCast.getCastedExpression().getResultClass();
								} else {
									paramsClasses[i] = ((PalioModelExpression) method.getParameters().get(i)).getResultClass();
								}
							}
							
							PalioModuleFunctionInfo palioModuleFunctionInfo = method.getPalioModuleFunctionInfo();
							
							if (palioModuleFunctionInfo != null) {
								PalioModuleFunctionInfo match = palioModuleFunctionInfo.getModule().getMatch(palioModuleFunctionInfo.getInternalName(), paramsClasses);
								
								// Reported only when the function matched without the cast takes
								// the same parameter at that position as the currently resolved
								// function; if the source class selects a different overload,
								// nothing is added.
								if (match != null && castIndex >= 0 && match.getParameters().get(castIndex).equals(palioModuleFunctionInfo.getParameters().get(castIndex))) {
									result.put(classCast.getCastType(), 
											new DefaultInspectionResultEntry(
													this, 
													InspectionResultScheme.REDUNDANT, 
													"semantic.error.redundantClassCast"));
								}
							}
						} else {
							result.put(classCast.getCastType(), 
								new DefaultInspectionResultEntry(
										this, 
										InspectionResultScheme.REDUNDANT, 
										"semantic.error.redundantClassCast"));
						}
					} else if (! castedFrom.isAssignableFrom(castedTo)) {
						result.put(element,
								new DefaultInspectionResultEntry(
										this, 
										InspectionResultScheme.ILLEGAL, 
										"semantic.error.illegalClassCast", castedFrom.getClassName(), castedTo.getClassName()));
					}
				}
			}
		} catch (PalioClassRegistryException e) {
			// A registry failure is printed, and this element is left with no entry.
			e.printStackTrace();
		}
	}

}
