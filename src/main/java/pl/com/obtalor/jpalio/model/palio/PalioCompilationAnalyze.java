/*
 * Runs a semantic pass over a Palio model tree and carries earlier inspection findings over to a
 * rebuilt tree. make clears the shared local-variable and import state, then walks the top-level
 * elements in order, and resolvePalioModelElement sends each node to a resolver by its kind. The
 * resolvers bind function calls to module functions, resolve cast types through the class registry
 * and the imports seen so far, check operand types of boolean and arithmetic operators, and record
 * local-variable types. Because that state fills as the walk goes, only earlier declarations and
 * imports are visible to later nodes. copyInspection merges entries from a previous model into a
 * new one by matching span and node class.
 */
package pl.com.obtalor.jpalio.model.palio;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import pl.com.obtalor.jpalio.lang.classes.ModelClassRegistryException;
import pl.com.obtalor.jpalio.lang.classes.palio.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.palio.SharedPalioClassInfo;
import pl.com.obtalor.jpalio.lang.modules.palio.ModuleFunctionInfo;
import pl.com.obtalor.jpalio.lang.modules.palio.PalioModuleInfo;
import pl.com.obtalor.jpalio.model.AbstractModelElement;
import pl.com.obtalor.jpalio.model.ApplicationSource;
import pl.com.obtalor.jpalio.model.engine.InternalModel;
import pl.com.obtalor.jpalio.model.engine.PublicModel;
import pl.com.obtalor.jpalio.model.inspection.AbstractInspection;
import pl.com.obtalor.jpalio.model.inspection.DefaultInspectionResult;
import pl.com.obtalor.jpalio.model.inspection.DefaultInspectionResultEntry;
import pl.com.obtalor.jpalio.model.inspection.InspectionResult;
import pl.com.obtalor.jpalio.model.inspection.InspectionResultEntry;
import pl.com.obtalor.jpalio.model.inspection.InspectionResultScheme;
import pl.com.obtalor.jpalio.model.inspection.UnknownMethodInspectionResultEntry;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelArray;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelClassCast;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelConstant;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelHashParameters;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelImport;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelLocalVariable;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelLocalVariableMethod;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelMethod;
import pl.com.obtalor.jpalio.model.palio.element.superPalio.SuperPalioModelAdditive;
import pl.com.obtalor.jpalio.model.palio.element.superPalio.SuperPalioModelAssignment;
import pl.com.obtalor.jpalio.model.palio.element.superPalio.SuperPalioModelConjunction;
import pl.com.obtalor.jpalio.model.palio.element.superPalio.SuperPalioModelDisjunction;
import pl.com.obtalor.jpalio.model.palio.element.superPalio.SuperPalioModelMultiplication;
import pl.com.obtalor.jpalio.model.palio.element.superPalio.SuperPalioModelNegation;
import pl.com.obtalor.jpalio.model.palio.element.superPalio.SuperPalioModelQuestion;
import pl.com.obtalor.jpalio.model.palio.element.superPalio.SuperPalioModelRelation;

/**
 * Holds per-run state, so one instance should not run make on two models at once; K is only passed
 * through to the model and inspection types.
 */
public class PalioCompilationAnalyze<K> {
	/**
	 * Maps a local variable name to the type it was first bound with; later bindings are checked
	 * against it in addLocalVariable and never replace it.
	 */
	private final Map<String, PalioClassInfo> localVariableRegistry;
	/**
	 * Import strings in the order they were met; only resolvePalioModelClassCast reads them, so an
	 * import affects only casts walked after it.
	 */
	private final List<String> importPackages;
	private final ApplicationSource source;

	public PalioCompilationAnalyze(final ApplicationSource source) {
		this.source = source;
		this.localVariableRegistry = new HashMap<String, PalioClassInfo>(20);
		this.importPackages = new ArrayList<String>(30);
	}

	/**
	 * All findings of one run go into a single result built with a null inspection, which is then
	 * stored in the model under a null key.
	 */
	public void make(final PalioInternalModel<K> model) throws ModelClassRegistryException {
		final DefaultInspectionResult<K, PalioInternalModel<K>, PalioPublicModel> inspectionResult = new DefaultInspectionResult<K, PalioInternalModel<K>, PalioPublicModel>(
				null);
		// Both clears are needed so that variables and imports from a previous run cannot satisfy
		// lookups in this model.
		this.localVariableRegistry.clear();
		this.importPackages.clear();
		// Top-level children are walked in source order, which is what makes a variable bound in
		// one element visible to the elements after it.
		for (final PalioModelElement e : model.getChildren())
			this.resolvePalioModelElement(inspectionResult, e);

		model.putInspectionResult(null, inspectionResult);
	}

	/**
	 * The first matching instanceof test wins, so the order of the tests decides which resolver a
	 * node gets; any kind not listed falls through to a plain walk of its children.
	 */
	private void resolvePalioModelElement(
			final DefaultInspectionResult<K, PalioInternalModel<K>, PalioPublicModel> result,
			final PalioModelElement element) throws ModelClassRegistryException {

		assert element != null : "Error in model, element should not be null";

		// Conjunction, disjunction and relation nodes have their own result class checked against
		// boolean, while negation has each child checked instead.
		if (element instanceof PalioModelMethod)
			this.resolveMethod(result, (PalioModelMethod) element);
		else if (element instanceof PalioModelLocalVariable)
			this.resolveLocalVariable(result, (PalioModelLocalVariable) element);
		else if (element instanceof SuperPalioModelConjunction || element instanceof SuperPalioModelDisjunction)
			this.resolveSuperPalioBooleanForElement(result, element);
		else if (element instanceof SuperPalioModelNegation)
			this.resolveSuperPalioBooleanForChildren(result, element);
		else if (element instanceof SuperPalioModelRelation)
			this.resolveSuperPalioBooleanForElement(result, element);
		else if (element instanceof SuperPalioModelMultiplication)
			this.resolveSuperPalioMultiplication(result, element);
		else if (element instanceof SuperPalioModelAdditive)
			this.resolveSuperPalioAdditive(result, element);
		else if (element instanceof SuperPalioModelQuestion)
			this.resolveSuperPalioModelQuestion(result, (SuperPalioModelQuestion) element);
		else if (element instanceof PalioModelClassCast)
			this.resolvePalioModelClassCast(result, (PalioModelClassCast) element, true);
		else if (element instanceof PalioModelLocalVariableMethod)
			this.resolvePalioModelLocalVariableMethod(result, (PalioModelLocalVariableMethod) element);
		else if (element instanceof SuperPalioModelAssignment)
			this.resolveSuperPalioModelAssignment(result, (SuperPalioModelAssignment) element);
		else if (element instanceof PalioModelHashParameters)
			this.resolvePalioModelHashParameters(result, (PalioModelHashParameters) element);
		else if (element instanceof PalioModelImport)
			this.resolvePalioModelImport((PalioModelImport) element);
		else
			this.resolvePalioModelExpression(result, element);
	}

	/**
	 * Only records the import text; it is consulted later when cast types are resolved.
	 */
	private void resolvePalioModelImport(final PalioModelImport element) {
		final String imported = element.getImportedPackages();
		this.importPackages.add(imported);
	}

	/**
	 * Each parameter must be a cast that declares a new local variable, so a name that is already
	 * registered is reported as ILLEGAL and is not bound again.
	 */
	private void resolvePalioModelHashParameters(
			final DefaultInspectionResult<K, PalioInternalModel<K>, PalioPublicModel> result,
			final PalioModelHashParameters element) throws ModelClassRegistryException {
		for (final PalioModelElement child : element.getParameters()) {
			assert child != null : "Error in model child should not be null";
			assert child instanceof PalioModelClassCast : "Wrong in model childs of PMHP must be PMCC type";
			if (this.localVariableRegistry.containsKey(((PalioModelClassCast) child).getCastedExpression().getName()))
				result.put(child, new DefaultInspectionResultEntry(null,
						InspectionResultScheme.ILLEGAL, "semantic.error.localVariableWithThisNameExists",
						((PalioModelClassCast) child).getCastedExpression().getName()));
			else {
				// The false flag skips walking the casted expression, since here it names the
				// variable being declared rather than using it; only the cast type is resolved,
				// and its result class then becomes the variable's type.
				this.resolvePalioModelClassCast(result, (PalioModelClassCast) child, false);
				this.addLocalVariable(result, child, ((PalioModelClassCast) child).getCastedExpression().getName(),
						((PalioModelExpression) child).getResultClass());
			}
		}
	}

	/**
	 * The right side is resolved first so that its result class is known before the variable is
	 * bound, and the left side is never walked, so the variable being assigned is not reported as
	 * unknown.
	 */
	private void resolveSuperPalioModelAssignment(
			final DefaultInspectionResult<K, PalioInternalModel<K>, PalioPublicModel> inspectionResult,
			final SuperPalioModelAssignment assignment) throws ModelClassRegistryException {
		assert assignment != null : "Error in semantic model - null in child list";

		this.resolvePalioModelElement(inspectionResult, assignment.getRightSide());
		// Only a plain local variable on the left is bound; the first assignment fixes the type,
		// and a later one of another type is reported by addLocalVariable.
		if (assignment.getLeftSide() instanceof PalioModelLocalVariable)
			this.addLocalVariable(inspectionResult, assignment, assignment.getLeftSide().getName(), assignment
					.getRightSide().getResultClass());
	}

	private void resolvePalioModelLocalVariableMethod(
			final DefaultInspectionResult<K, PalioInternalModel<K>, PalioPublicModel> result,
			final PalioModelLocalVariableMethod localVarMethod) throws ModelClassRegistryException {
		// Children are resolved first so that the parameters' result classes are set before they
		// are read below.
		this.resolvePalioModelExpression(result, localVarMethod);
		if (localVarMethod.getMethodInfo() == null) {
			// Slot 0 holds the variable name and slot i+1 the class name of parameter i, so a call
			// with two arguments gives three slots; an argument with no class leaves its slot
			// null.
			final String[] paramsNames = new String[localVarMethod.getMethod().getParameters().size() + 1];
			paramsNames[0] = localVarMethod.getName();
			for (int i = 0; i < localVarMethod.getMethod().getParameters().size(); i++) {
				final PalioClassInfo paramClass = localVarMethod.getMethod().getParameters()
						.get(i).getResultClass();
				paramsNames[i + 1] = paramClass == null ? null : paramClass.getClassName();
			}
			result.put(localVarMethod, new UnknownMethodInspectionResultEntry<K>(
					null, InspectionResultScheme.UNKNOWN, paramsNames));
		}
	}

	/**
	 * resolveCastedExpression is false only from resolvePalioModelHashParameters, where the casted
	 * expression is a declared name rather than an expression to resolve.
	 */
	private void resolvePalioModelClassCast(
			final DefaultInspectionResult<K, PalioInternalModel<K>, PalioPublicModel> result,
			final PalioModelClassCast classCast, final boolean resolveCastedExpression)
			throws ModelClassRegistryException {

		if (resolveCastedExpression)
			this.resolvePalioModelElement(result, classCast.getCastedExpression());

		// Lookup order: the Palio name mapped to a Java class, then the raw name, then each import
		// in the order it was met.
		PalioClassInfo classInfo = this.source.getClassRegistry().getClass(
				this.source.palioToJavaClass(classCast.getCastType().getName()));
		if (classInfo == null) {
			classInfo = this.source.getClassRegistry().getClass(classCast.getCastType().getName(), true);
			if (classInfo == null)
				for (final String imported : this.importPackages)
					if (imported.endsWith(".*")) {
						classInfo = this.source.getClassRegistry().getClass(
								imported.substring(0, imported.length() - 1) + classCast.getCastType().getName(), true);
						if (classInfo != null)
							break;
					} else if (imported.endsWith(classCast.getCastType().getName())) {
						classInfo = this.source.getClassRegistry().getClass(imported, true);
						if (classInfo != null)
							break;
					}
		}
		// The UNKNOWN entry is keyed on the cast-type node, not the whole cast, and the cast class
		// is set to null so that no class from an earlier run stays attached.
		if (classInfo == null) {
			result.put(classCast.getCastType(), new DefaultInspectionResultEntry(null, InspectionResultScheme.UNKNOWN,
					"semantic.error.classUnknown", classCast.getCastType().getName()));
			classCast.setCastClass(null);
		} else
			classCast.setCastClass(classInfo);
	}

	/**
	 * The whole node's children, condition included, are resolved before the condition's type is
	 * read.
	 */
	private void resolveSuperPalioModelQuestion(
			final DefaultInspectionResult<K, PalioInternalModel<K>, PalioPublicModel> result,
			final SuperPalioModelQuestion element) throws ModelClassRegistryException {
		this.resolvePalioModelExpression(result, element);
		// Types are compared by class name rather than by identity, so any class info carrying the
		// boolean name passes.
		if (!element.getCondition().getResultClass().getClassName()
				.equals(SharedPalioClassInfo.getClassBoolean().getClassName()))
			result.put(element, new DefaultInspectionResultEntry(null, InspectionResultScheme.ILLEGAL,
					"semantic.error.conditionMustBeBooleanType", element.getName()));
	}

	/**
	 * Used for negation: every expression child must be boolean; entries are keyed on the
	 * offending child, but the message names the parent node.
	 */
	private void resolveSuperPalioBooleanForChildren(
			final DefaultInspectionResult<K, PalioInternalModel<K>, PalioPublicModel> result,
			final PalioModelElement element) throws ModelClassRegistryException {
		this.resolvePalioModelExpression(result, element);
		for (final PalioModelElement child : element.getChildren()) {
			assert child != null : "Error in semantic model - null in child list";
			if (child instanceof PalioModelExpression)
				if (!((PalioModelExpression) child).getResultClass().getClassName()
						.equals(SharedPalioClassInfo.getClassBoolean().getClassName()))
					result.put(child, new DefaultInspectionResultEntry(null, InspectionResultScheme.ILLEGAL,
							"semantic.error.allParametersMustBeBooleanType", element.getName()));
		}
	}

	/**
	 * Unlike resolveSuperPalioBooleanForChildren, only the node's own result class is checked, and
	 * the entry is keyed on the node itself.
	 */
	private void resolveSuperPalioBooleanForElement(
			final DefaultInspectionResult inspectionResult,
			final PalioModelElement element) throws ModelClassRegistryException {
		this.resolvePalioModelExpression(inspectionResult, element);
		assert element != null : "Error in semantic model - null element";
		if (element instanceof PalioModelExpression)
			if (!((PalioModelExpression) element).getResultClass().getClassName()
					.equals(SharedPalioClassInfo.getClassBoolean().getClassName()))
				inspectionResult.put(element, new DefaultInspectionResultEntry(null,
						InspectionResultScheme.ILLEGAL, "semantic.error.allParametersMustBeBooleanType", element
								.getName()));
	}

	/**
	 * Each expression child must carry the BigDecimal or the Long class name; a child failing both
	 * gets an ILLEGAL entry naming the parent.
	 */
	private void resolveSuperPalioMultiplication(
			final DefaultInspectionResult inspectionResult,
			final PalioModelElement element) throws ModelClassRegistryException {
		this.resolvePalioModelExpression(inspectionResult, element);
		for (final PalioModelElement child : element.getChildren()) {
			assert child != null : "Error in semantic model - null in child list";
			if (child instanceof PalioModelExpression)
				if (!((PalioModelExpression) child).getResultClass().getClassName()
						.equals(SharedPalioClassInfo.getClassBigDecimal().getClassName()))
					if (!((PalioModelExpression) child).getResultClass().getClassName()
							.equals(SharedPalioClassInfo.getClassLong().getClassName()))
						inspectionResult.put(child, new DefaultInspectionResultEntry(null, InspectionResultScheme.ILLEGAL,
								"semantic.error.allParametersMustBeLongOrBigDecimalType", element.getName()));
		}
	}

	/**
	 * Finds a module function that could carry out the addition or subtraction; when none matches,
	 * an ILLEGAL entry lists the last function name tried in slot 0 and the operand class names
	 * after it.
	 */
	private void resolveSuperPalioAdditive(final DefaultInspectionResult inspectionResult, final PalioModelElement element)
			throws ModelClassRegistryException {
		try {
			this.resolvePalioModelExpression(inspectionResult, element);
			final SuperPalioModelAdditive addElement = (SuperPalioModelAdditive) element;
			final List<Boolean> positive = addElement.getPositive();
			final PalioClassInfo[] paramsClasses = new PalioClassInfo[addElement.getChildren().size()];
			final String[] paramsNames = new String[addElement.getChildren().size() + 1];
			for (int i = 0; i < addElement.getChildren().size(); i++) {
				final PalioModelExpression exp = addElement.getChildren().get(i);
				paramsClasses[i] = exp.getResultClass();
				paramsNames[i + 1] = exp.getResultClass() == null ? null : this.getClassName(exp.getResultClass());
			}
			ModuleFunctionInfo moduleFunctionInfo = null;
			String methodName;
			PalioModuleInfo module;
			// For exactly two operands with the first positive, mth "add" or "substract" is tried
			// by the sign of the second, and only addition falls back to text; for example "a" +
			// "b" with two strings tries mth.add first, then text.add.
			if (positive.size() == 2 && positive.get(0)) {
				paramsNames[0] = methodName = positive.get(1) ? "add" : "substract";
				module = this.source.getModuleRegistry().getModule("mth");
				moduleFunctionInfo = module.getMatch(methodName, paramsClasses);
				if (moduleFunctionInfo == null && positive.get(1)) {
					module = this.source.getModuleRegistry().getModule("text");
					moduleFunctionInfo = module.getMatch(methodName, paramsClasses);
				}
			}
			// The node's own result class then picks the fallback: Long leads to palio._addLong,
			// BigDecimal to palio._addBigDecimal, and otherwise an all-positive sum tries
			// text.add.
			final PalioClassInfo resultClass = addElement.getResultClass();

			if (moduleFunctionInfo == null && resultClass.equals(SharedPalioClassInfo.getClassLong())) {
				methodName = "_addLong";
				paramsNames[0] = "_addLong";
				module = this.source.getModuleRegistry().getModule("palio");
				moduleFunctionInfo = module.getMatch(methodName, paramsClasses);
			} else if (moduleFunctionInfo == null && resultClass.equals(SharedPalioClassInfo.getClassBigDecimal())) {
				methodName = "_addBigDecimal";
				paramsNames[0] = "_addBigDecimal";
				module = this.source.getModuleRegistry().getModule("palio");
				moduleFunctionInfo = module.getMatch(methodName, paramsClasses);
			} else if (moduleFunctionInfo == null && addElement.isAllPositive()) {
				methodName = "add";
				paramsNames[0] = "add";
				module = this.source.getModuleRegistry().getModule("text");
				// With more than two operands text.add is matched against the class of an empty
				// array element instead of the separate operand classes.
				if (paramsClasses.length > 2) {
					moduleFunctionInfo = module.getMatch(methodName, new PalioModelArray(0, 0).getResultClass());
				} else {
					moduleFunctionInfo = module.getMatch(methodName, paramsClasses);
				}
			} else if (moduleFunctionInfo == null) {
				methodName = null;
				module = null;
				moduleFunctionInfo = null;
			}

			if (moduleFunctionInfo == null)
				inspectionResult.put(addElement, new UnknownMethodInspectionResultEntry(null,
						InspectionResultScheme.ILLEGAL, paramsNames));
		} catch (final ModelClassRegistryException e) {
			// Registry failures still abort the run, while any other exception is printed and the
			// node is left without an entry, so the rest of the tree is still analysed.
			throw e;
		} catch (final Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The default step is a depth-first walk of the children through the dispatcher, and every
	 * operator resolver runs it before checking types.
	 */
	private void resolvePalioModelExpression(
			final DefaultInspectionResult<K, PalioInternalModel<K>, PalioPublicModel> inspectionResult,
			final PalioModelElement expr) throws ModelClassRegistryException {
		assert expr != null : "Error in semantic model - null in child list";
		for (final PalioModelElement child : expr.getChildren())
			this.resolvePalioModelElement(inspectionResult, child);
	}

	/**
	 * A variable used before its first binding in walk order is reported as UNKNOWN, because the
	 * registry holds only names bound so far.
	 */
	private void resolveLocalVariable(
			final DefaultInspectionResult<K, PalioInternalModel<K>, PalioPublicModel> inspectionResult,
			final PalioModelLocalVariable child) {
		assert child != null : "Error in semantic model - null in child list";
		{
			final PalioClassInfo localVariableClassInfo = this.localVariableRegistry.get(child.getName());
			if (localVariableClassInfo != null)
				child.setLocalVariableType(localVariableClassInfo);
			else
				inspectionResult.put(child, new DefaultInspectionResultEntry(null,
						InspectionResultScheme.UNKNOWN, "semantic.error.unknownLocalVariable", child.getName()));
		}
	}

	/**
	 * Counting starts at the last occurrence and runs down to index 0, so every occurrence is
	 * counted: "text.add" gives 1, and a string without the character gives 0 because lastIndexOf
	 * returns -1.
	 */
	private static int countChars(final String aString, final char c) {
		int count = 0;
		for (int i = aString.lastIndexOf(c); i >= 0; i--) {
			final char ch = aString.charAt(i);
			if (ch == c )
				count++;
		}

		return count;
	}

	private void resolveMethod(
			final DefaultInspectionResult<K, PalioInternalModel<K>, PalioPublicModel> inspectionResult,
			final PalioModelMethod method) throws ModelClassRegistryException {

		assert method != null : "Error in semantic model - null in child list";
		// Parameters are resolved first, because their result classes are the key for choosing a
		// matching function overload.
		for (final PalioModelExpression parameter : method.getParameters())
			this.resolvePalioModelElement(inspectionResult, parameter);

		// let's find method
		final PalioClassInfo[] paramsClasses = new PalioClassInfo[method.getParameters().size()];
		final String[] paramsNames = new String[method.getParameters().size() + 1];
		paramsNames[0] = method.getName();
		for (int i = 0; i < method.getParameters().size(); i++) {
			final PalioModelExpression exp = method.getParameters().get(i);
			paramsClasses[i] = exp.getResultClass();
			paramsNames[i + 1] = exp.getResultClass() == null ? null : this.getClassName(exp.getResultClass());
		}

		ModuleFunctionInfo moduleFunctionInfo = null;
		String methodName;
		PalioModuleInfo module = null;
		// A name without a dot is searched for in the default modules in their listed order, and
		// the first module with a matching signature wins.
		if (PalioCompilationAnalyze.countChars(method.getInternalName(), '.') < 1 ) {
			for (final String moduleName : PalioModuleRegistryInterface.DEFAULT_MODULES) {
				module = null;
				try {
					module = this.source.getModuleRegistry().getModule(moduleName);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A module that cannot be obtained ends the whole method at once, so no error
				// entry is written and no setParam variable is bound for this call.
				if (module == null )
					return;

				final String internalName = method.getInternalName();
				moduleFunctionInfo = module.getMatch( internalName, paramsClasses);
				if ( moduleFunctionInfo != null ) {
					method.setRegistryMethod(moduleFunctionInfo);
					break; // founded method
				}
			} // for
			// The second pass only decides which error to report: a name that exists with other
			// parameters gives ILLEGAL on the parameter container, while a name found nowhere
			// gives UNKNOWN on the call itself.
			if (moduleFunctionInfo == null) {
				boolean foundAnyMethodOfThatName= false;
				for (final String moduleName : PalioModuleRegistryInterface.DEFAULT_MODULES) {

					try {
						module = this.source.getModuleRegistry().getModule(moduleName);
						methodName = method.getInternalName();
						if (module.getFunctions(methodName).isEmpty()) {
							continue;
						} else {
							// module has method with that name but wrong parameters
							foundAnyMethodOfThatName = true;
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (foundAnyMethodOfThatName ) {
					inspectionResult.put(method.getParameterContainer(), new UnknownMethodInspectionResultEntry(null,
							InspectionResultScheme.ILLEGAL, paramsNames));
				} else {
					inspectionResult.put(method, new UnknownMethodInspectionResultEntry(null,
								InspectionResultScheme.UNKNOWN, paramsNames));
				}

			}
		} else { // module is in internalName
			// The module is everything before the last dot, lowercased, so "Text.add" looks up
			// module "text" and function "add", and "a.b.c" looks up module "a.b".
			final String moduleName = method.getInternalName().substring(0, method.getInternalName().lastIndexOf('.'));
			module = null;
			try {
				module = this.source.getModuleRegistry().getModule(moduleName.toLowerCase());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (module == null )
				inspectionResult.put(method, new UnknownMethodInspectionResultEntry(null,
						InspectionResultScheme.UNKNOWN, paramsNames));
			else {
				methodName = method.getInternalName().substring(method.getInternalName().lastIndexOf('.') + 1);
				moduleFunctionInfo = module.getMatch(methodName, paramsClasses);
				if (moduleFunctionInfo != null )
					method.setRegistryMethod(moduleFunctionInfo);
				else {
					if (!module.getFunctions(methodName).isEmpty()) {
						//module has method with that name but wrong parameters
						inspectionResult.put(method.getParameterContainer(), new UnknownMethodInspectionResultEntry(null,
										InspectionResultScheme.ILLEGAL, paramsNames));
					} else {
						inspectionResult.put(method, new UnknownMethodInspectionResultEntry(null,
								InspectionResultScheme.UNKNOWN, paramsNames));
					}
				}
			}
		} // module in internalName
		// Runs even when no function matched, but in that case it binds nothing, because both of
		// its rules require a matched function.
		this.resolveLocalVariable(inspectionResult, method, moduleFunctionInfo);
	}

	/**
	 * Binds variables that the script creates only through function calls: both rules need the
	 * full internal name "palio.setParam" or "palio.setLocalParam", exactly two arguments and a
	 * string constant as the first one.
	 */
	private void resolveLocalVariable(
			final DefaultInspectionResult<K, PalioInternalModel<K>, PalioPublicModel> inspectionResult,
			final PalioModelMethod method, final ModuleFunctionInfo moduleFunctionInfo)
			throws ModelClassRegistryException {
		// special rule for Palio as it works on local variable that not declared
		if (moduleFunctionInfo != null && "palio.setParam".equals(method.getInternalName())
				&& method.getParameters().size() == 2
				&& method.getParameters().get(0) instanceof PalioModelConstant
				&& ((method.getParameters().get(0).getResultClass().equals(SharedPalioClassInfo
						.getClassString()) || method.getParameters().get(0).getResultClass()
						.getClassName().equals(SharedPalioClassInfo.getClassString().getClassName())))
				&& ((String) ((PalioModelConstant) method.getParameters().get(0)).getValue()).startsWith("@")) {
			// For setParam only names starting with "@" count, and the "@" is stripped, so
			// setParam("@count", 5) binds "count" to the class of the second argument.
			final String localVariableText = ((PalioModelConstant) method.getParameters().get(0)).getValue().toString();
			this.addLocalVariable(inspectionResult, method, localVariableText.substring(1),
					method.getParameters().get(1).getResultClass());
		}
		if (moduleFunctionInfo != null && "palio.setLocalParam".equals(method.getInternalName())
				&& method.getParameters().size() == 2
				&& method.getParameters().get(0) instanceof PalioModelConstant
				&& (method.getParameters().get(0).getResultClass().equals(SharedPalioClassInfo
						.getClassString()) || method.getParameters().get(0).getResultClass()
						.equals(SharedPalioClassInfo.getClassString()))) {

			// Both branches bind the constant text unchanged, so for setLocalParam the name "@x"
			// is stored with its "@", unlike in setParam.
			if (((String) ((PalioModelConstant) method.getParameters().get(0)).getValue()).startsWith("@"))
				this.addLocalVariable(inspectionResult, method, (String) ((PalioModelConstant) method.getParameters()
						.get(0)).getValue(),
						method.getParameters().get(1).getResultClass());
			else
				this.addLocalVariable(inspectionResult, method, ((PalioModelConstant) method
						.getParameters().get(0)).getValue().toString(),
						method.getParameters().get(1).getResultClass());
		}
	}

	/**
	 * The first binding of a name fixes its type; a later one is accepted only if the stored class
	 * is assignable from the new class, otherwise an ILLEGAL entry naming both types is keyed on
	 * the given element and the stored type stays.
	 */
	private void addLocalVariable(
			final DefaultInspectionResult<K, PalioInternalModel<K>, PalioPublicModel> inspectionResult,
			final PalioModelElement method, final String name, final PalioClassInfo classInfo)
			throws ModelClassRegistryException {
		if (this.localVariableRegistry.containsKey(name)) {
			if (!this.localVariableRegistry.get(name).isAssignableFrom(classInfo))
				inspectionResult.put(method, new DefaultInspectionResultEntry(null,
						InspectionResultScheme.ILLEGAL, "semantic.error.cannotAssignDifferentType",
						this.getClassName(this.localVariableRegistry.get(name)), this.getClassName(classInfo)));
		} else
			this.localVariableRegistry.put(name, classInfo);
	}

	/**
	 * Prefers the Palio name of the wrapped Java class, so messages show script-level type names,
	 * and falls back to the class info's own name when nothing is wrapped.
	 */
	private String getClassName(final PalioClassInfo exp) throws ModelClassRegistryException {
		final Class<?> jvClass = exp.getInternalData().getWrappedClass();
		return jvClass != null ? this.source.javaClassToPalio(jvClass) : exp.getClassName();
	}

	/**
	 * Carries inspection entries from previousInternalModel over to the matching nodes of the
	 * rebuilt model, where a match needs the same start, the same end and the same node class.
	 */
	public void copyInspection(
			final PalioInternalModel<K> previousInternalModel,
			final PalioInternalModel<K> internalModel) {
		final ArrayList<PalioModelElement> modelElements = new ArrayList<PalioModelElement>(7);
		// Pre-order collection puts each parent before its children; the merge below needs this
		// order to agree with the comparator's order for both sequences to advance in step.
		this.getAllChildren(internalModel, modelElements);

		// Sorted by start, then by end with the longest span first, as parents come before
		// children. Entries with equal spans are still kept apart by their hash
		// codes, since the comparator never returns 0, so a span with two inspections produces two
		// entries here.
		final TreeSet<Map.Entry<AbstractModelElement, InspectionResultEntry>> allInspections =
				new TreeSet<Map.Entry<AbstractModelElement, InspectionResultEntry>>
			( new Comparator<Map.Entry<AbstractModelElement, InspectionResultEntry>>() {
				@Override
				public int compare(
						final Map.Entry<AbstractModelElement, InspectionResultEntry> o1,
						final Map.Entry<AbstractModelElement, InspectionResultEntry> o2) {
					if (o1.getKey().getElementStart() < o2.getKey().getElementStart())
						return -1;
					else if (o1.getKey().getElementStart() > o2.getKey().getElementStart())
						return 1;
					else if (o1.getKey().getElementEnd() < o2.getKey().getElementEnd())
						return 1;
					else if (o1.getKey().getElementEnd() > o2.getKey().getElementEnd())
						return -1;
					else
						return o1.hashCode() < o2.hashCode() ? -1 : 1;
				}
			});
		// Every entry of every inspection result in the previous model goes into one sorted set,
		// including entries of the null-keyed result written by make.
		PalioCompilationAnalyze.this.addAllInspections(previousInternalModel, allInspections);

		final Iterator<Map.Entry<AbstractModelElement, InspectionResultEntry>> insIt = allInspections.iterator();
		final Iterator<PalioModelElement> elemIt = modelElements.iterator();

		// With no previous entries or no new nodes there is nothing to match.
		if (!insIt.hasNext() || !elemIt.hasNext()) {
			return;
		}
		Map.Entry<AbstractModelElement, InspectionResultEntry> inspection = insIt.next();
		PalioModelElement element = elemIt.next();

		// A two-pointer merge: equal span and class copies the entry and moves to the next entry;
		// at the same start the sequence ahead in the order advances, meaning the node when it is
		// longer; a node that starts earlier advances the node, and an entry that starts earlier
		// advances the entry; the loop ends when either side runs out.
		for (;;) {
			if (element.getElementStart() == inspection.getKey().getElementStart())
				if (element.getElementEnd() == inspection.getKey().getElementEnd())
					if (element.getClass().equals(inspection.getKey().getClass())) {
						// Entries without an inspection, such as those written by make, are
						// matched but never copied.
						if (inspection.getValue().getInspection() != null)
							if (internalModel.isInspectionResultContainsKey(
									inspection.getValue().getInspection())) {
								final InspectionResult iResult = internalModel.getInspectionResult(inspection.getValue()
										.getInspection());
								// An entry the new model already has for this node is kept and is
								// not overwritten by the old one.
								if (!iResult.containsKey(element))
									((DefaultInspectionResult) iResult).put(element, inspection.getValue());
							} else {
								// When the new model has no result for this inspection yet, one is
								// created holding just this entry and registered under the same
								// inspection.
								final DefaultInspectionResult<K, PalioInternalModel<K>, PalioPublicModel> iResult =
										new DefaultInspectionResult<K, PalioInternalModel<K>, PalioPublicModel>(
										(AbstractInspection<K, PalioInternalModel<K>, PalioPublicModel>) inspection.getValue().getInspection());
								iResult.put(element, inspection.getValue());
								internalModel.putInspectionResult(
										(AbstractInspection<K, InternalModel<K>, PublicModel<K>>) inspection.getValue()
												.getInspection(), iResult);
							}

						if (insIt.hasNext())
							inspection = insIt.next();
						else
							break;
					} else {
						// Same span but a different node class means the entry belongs to another
						// node, so only the entry side advances.
						if (insIt.hasNext())
							inspection = insIt.next();
						else
							break;
					}
				else if (element.getElementEnd() > inspection.getKey().getElementEnd())
					if (elemIt.hasNext())
						element = elemIt.next();
					else
						break;
				else if (insIt.hasNext())
					inspection = insIt.next();
				else
					break;
			else if (element.getElementStart() < inspection.getKey().getElementStart())
				if (elemIt.hasNext())
					element = elemIt.next();
				else
					break;
			else if (insIt.hasNext())
				inspection = insIt.next();
			else
				break;
		}
	}

	/**
	 * Flattens all inspection results of the model into the sorted set; because the comparator
	 * never returns 0, no entry is dropped as a duplicate.
	 */
	private void addAllInspections(
			final PalioInternalModel<K> internalModel,
			final TreeSet<Map.Entry<AbstractModelElement, InspectionResultEntry>> allInspections) {
		for (final Map.Entry<AbstractInspection<K, InternalModel<K>, PublicModel<K>>, 
				InspectionResult> insResult : internalModel.getInspectionResultsEntrySet())
			for (final Map.Entry<AbstractModelElement, InspectionResultEntry> insEntry : insResult.getValue()
					.getInspections())
				allInspections.add(insEntry);
	}

	/**
	 * Depth-first pre-order collection that leaves out the starting node itself, which is why the
	 * model root is never matched against an entry.
	 */
	private void getAllChildren(
			final PalioModelElement modelTreeElements,
			final ArrayList<PalioModelElement> modelElements) {
		for (final PalioModelElement palioModelElement : modelTreeElements.getChildren()) {
			modelElements.add(palioModelElement);
			this.getAllChildren(palioModelElement, modelElements);
		}
	}

}
