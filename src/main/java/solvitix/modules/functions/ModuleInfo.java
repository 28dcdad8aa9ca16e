/*
 * Names one module of a session's registry and renders its headers for the functions view.
 * Registry lookups go through the owning FunctionManager's Session, and lookup failures are
 * absorbed rather than thrown. Instances are compared by identity, so FunctionManager's caches
 * depend on reusing the same objects.
 */
package solvitix.modules.functions;

import solvitix.util.Language;

import torn.omea.framework.errors.OmeaException;

public class ModuleInfo {
    private final FunctionManager functionManager;
    private final String name;

    /**
     * Asks the registry for the module's class name. On OmeaException it builds a name from the
     * module name instead, e.g. "text" gives palio.modules.Text. Other exceptions give null.
     */
    public String getClassName() {
        try {
            return functionManager.getContext().getModuleRegistry().getModule(name).getClassName();
        } catch (Exception e) {
            if (e instanceof OmeaException) {
                return new StringBuilder(32).append("palio.modules.").append(Character.toUpperCase(name.charAt(0))).append(name.substring(1)).toString();
            } else {
                return null;
            }
        }
    }

    public ModuleInfo(FunctionManager functionManager, String name) {
        this.functionManager = functionManager;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }

    /**
     * Combines the localized module label with the raw name.
     */
    public String getDeclaration() {
        return Language.getText("functions.module") + " " + name;
    }

    /**
     * A failed version lookup leaves version unset. Only exceptions that are not OmeaException
     * print a stack trace.
     */
    public String getDeclarationAsHTML() {
        String version = null;
        try {
            version = functionManager.getContext().getModuleRegistry().getModule(name).getVersion();
        } catch (Exception e) {
            if (!(e instanceof OmeaException)) e.printStackTrace();
        }
        return "<strong><font color=\"#000080\">" + Language.getText("functions.module") + " </font><font color=\"#000000\">" + name + "</font><br><font color=\"#000080\">" + Language.getText("functions.version") + " </font>" + "<font color=\"#000000\">" + version + "</font></strong>";
    }

}
