/*
 * Resolves a function name to a module function through getModule, which subclasses supply. A
 * dotted name is split into module and function and matched by name only, ignoring case. A plain
 * name is searched in each module of DEFAULT_MODULES in turn. When parameters are given,
 * candidates are filtered by count and assignability and then narrowed to the most specific one.
 * The count and split helpers are char scans used only by the dotted branch.
 */
package pl.com.obtalor.jpalio.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pl.com.obtalor.jpalio.lang.classes.ModelClassRegistryException;
import pl.com.obtalor.jpalio.lang.classes.palio.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.modules.palio.ModuleFunctionInfo;
import pl.com.obtalor.jpalio.lang.modules.palio.PalioModuleInfo;
import pl.com.obtalor.jpalio.model.palio.PalioModelExpression;
import pl.com.obtalor.jpalio.model.palio.PalioModuleRegistryInterface;

public abstract class AbstractPalioModuleRegistry implements PalioModuleRegistryInterface {
    
    @Override
    public ModuleFunctionInfo getFunctionInfo(String publicName, List<PalioModelExpression> parameters) throws ModelClassRegistryException, Exception {
        // A name such as "mod.fn" splits into "mod" and "fn". The module part is lower-cased
        // before lookup, the function part is compared ignoring case, and any parts after the
        // second are ignored.
        if(countChars(publicName, '.') >= 1) {
            String[] parts = split(publicName, '.');
            if(parts.length < 2) {
                return null;
            }
            String moduleName = parts[0].toLowerCase();
            String functionName = parts[1];
            PalioModuleInfo module = getModule(moduleName);
            // An unknown module gives null. Parameters play no part in this branch, so the first
            // function whose name matches is returned whatever its arity.
            if(module == null) {
                return null;
            }
            for(ModuleFunctionInfo function : module.getAllFunctions()) {
                if(function.getPublicName().equalsIgnoreCase(functionName)) {
                    return function;
                }
            }
        } else {
            String[] moduleNames = DEFAULT_MODULES;
            List<ModuleFunctionInfo> fitFunctions = new ArrayList<ModuleFunctionInfo>();
            for(String moduleName : moduleNames) {
                PalioModuleInfo module = getModule(moduleName);
                // A default module that getModule cannot find ends the whole search with null,
                // even when a later module would have matched.
                if(module == null) {
                    return null;
                }
                for(ModuleFunctionInfo function : module.getAllFunctions()) {
                    if(function.getPublicName().equalsIgnoreCase(publicName)) {
                        // Without a parameter list the first name match wins, in DEFAULT_MODULES
                        // order and then function order.
                        if(parameters != null) {
                            // Overloads of another arity are skipped. Every remaining parameter
                            // type must accept the result class of the argument at the same
                            // position.
                            if(parameters.size() != function.getParameterCount()) {
                                continue;
                            }
                            boolean allParamsFit = true;
                            for(int i = 0; i < function.getParameterCount(); i++) {
                                if(!function.getParameters().get(i).isAssignableFrom(parameters.get(i).getResultClass())) {
                                    allParamsFit = false;
                                    break;
                                }
                            }
                            if(allParamsFit) {
                                fitFunctions.add(function);
                            }
                        } else {
                            return function;
                        }
                    }
                }
            }
            // A single fitting candidate is returned directly. With several, a candidate is
            // removed whenever another one still listed is more specific.
            if(!fitFunctions.isEmpty()) {
                if(fitFunctions.size() == 1) {
                    return fitFunctions.get(0);
                } else {
                    Iterator<ModuleFunctionInfo> methodIterator = fitFunctions.iterator();
                    ModuleFunctionInfo methodCompared;
                    while(methodIterator.hasNext()) {
                        methodCompared = methodIterator.next();   
                        for(ModuleFunctionInfo compareMethodTo : fitFunctions) {
                            if(methodCompared == compareMethodTo) {
                                continue;
                            }
                            // Example: for f(Object) and f(String) with a String argument,
                            // f(Object) is removed because String is assignable to Object. For two
                            // equal signatures the one visited first is removed and the later one
                            // survives.
                            if(isMethodMoreSpecificThan(compareMethodTo, methodCompared)) {
                                methodIterator.remove();
                                break;
                            }
                        }
                    }
                    // Candidates that are unrelated to one another all remain, so list order
                    // decides which is returned.
                    if(!fitFunctions.isEmpty()) {
                        return fitFunctions.get(0);
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Scans backwards from the last occurrence down to index 0. When there is no occurrence,
     * lastIndexOf gives -1 and the count is 0.
     */
    private static int countChars(String text, char c) {
        int count = 0;
        int i = text.lastIndexOf(c);
        while(i >= 0) {
            if(text.charAt(i) == c) {
                count++;
            }
            i--;
        }
        return count;
    }
    
    /**
     * True when each parameter type of second accepts the matching parameter type of first, so
     * equal signatures are true both ways. The lists have equal length because candidates were
     * already filtered by arity.
     */
    private static boolean isMethodMoreSpecificThan(ModuleFunctionInfo first, ModuleFunctionInfo second) throws ModelClassRegistryException {
        List<? extends PalioClassInfo> firstParameters = first.getParameters();
        List<? extends PalioClassInfo> secondParameters = second.getParameters();
        assert firstParameters.size() == secondParameters.size();
        for(int i = 0; i < firstParameters.size(); i++) {
            if(!secondParameters.get(i).isAssignableFrom(firstParameters.get(i))) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Splits at every occurrence and keeps empty tokens: "a..b" gives "a", "", "b" and "a." gives
     * "a", "". The array is sized by countChars, so the loop fills exactly count + 1 slots.
     */
    private static String[] split(String value, char splitChar) {
        String tokens[] = new String[countChars(value, splitChar) + 1];
        if(tokens.length == 1) {
            tokens[0] = value;
            return tokens;
        } else {
            int tokenIndex = 0;
            int start = 0;
            int end = 0;
            int strLength = value.length();
            do {
                end = value.indexOf(splitChar, start);
                if(end == -1) {
                    tokens[tokenIndex++] = value.substring(start, strLength);
                    return tokens;
                }
                tokens[tokenIndex++] = value.substring(start, end);
                start = end + 1;
            } while(true);
        }
    }
}
