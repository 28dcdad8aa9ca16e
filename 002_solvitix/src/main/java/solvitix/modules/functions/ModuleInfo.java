/*
 * Represents one module in the function browser by its name. It looks up the module's class name
 * and version on demand from the owning FunctionManager's session registry, and produces plain and
 * HTML labels with localized captions.
 */
package solvitix.modules.functions;

import solvitix.util.Language;

import torn.omea.framework.errors.OmeaException;

public class ModuleInfo {
    private final FunctionManager functionManager;
    private final String name;

    public String getClassName() {
        try {
            return functionManager.getContext().getModuleRegistry().getModule(name).getClassName();
        } catch (OmeaException e) {
            // Used when the registry lookup fails: palio.modules. followed by the name with its
            // first letter upper-cased, so text gives palio.modules.Text.
            return new StringBuilder(32).append("palio.modules.").append(Character.toUpperCase(name.charAt(0))).append(name.substring(1)).toString();
        }
    }


    public ModuleInfo ( FunctionManager functionManager, String name ) {
        this.functionManager = functionManager;
        this.name = name;
    }


    public String getName () {
        return name;
    }

    public String toString () {
        return name;
    }

    public String getDeclaration () {
        return Language.getText( "functions.module" ) + " " + name;
    }

    public String getDeclarationAsHTML () {
        // If the registry lookup fails the version stays null, and string concatenation then
        // renders it as the text null.
        String version = null;
        try {
            version = functionManager.getContext().getModuleRegistry().getModule(name).getVersion();
        } catch (OmeaException e) {
            // ignored
        }

        return "<strong>" +
            "<font color=\"#000080\">" + Language.getText( "functions.module" ) + " </font>" +
            "<font color=\"#000000\">" + name + "</font>" + "<br>" +
            "<font color=\"#000080\">" + Language.getText( "functions.version") + " </font>" +
            "<font color=\"#000000\">" + version+ "</font>" +
        "</strong>";
    }
}
