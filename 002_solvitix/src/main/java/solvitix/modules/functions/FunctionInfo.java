/*
 * Wraps one module function's metadata together with the ModuleInfo it was listed under. Each text
 * form comes from ModuleFunctionPresentation.generateText called with a different set of flags,
 * and sorting uses the internal name.
 */
package solvitix.modules.functions;

import java.util.List;

import pl.com.obtalor.jpalio.lang.classes.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.PalioClassRegistryException;
import pl.com.obtalor.jpalio.lang.modules.PalioModuleFunctionInfo;

public class FunctionInfo implements Comparable {
    private final ModuleInfo module;
    private final PalioModuleFunctionInfo info;


    public FunctionInfo( ModuleInfo module, PalioModuleFunctionInfo info ) {
        this.module = module;
        this.info = info;
    }


    public PalioModuleFunctionInfo getInfo () {
        return info;
    }

    public List<? extends PalioClassInfo> getParameterNames () throws PalioClassRegistryException {
        return info.getParameters();
    }


    public String getName() {
        return info.getInternalName();
    }

    public String getPalioName() {
        return info.getPublicName();
    }


    public ModuleInfo getModule() {
        return module;
    }


    /**
     * Orders by internal name, not by public name. The argument is cast to FunctionInfo, so
     * comparing with any other type throws ClassCastException.
     */
    public int compareTo ( Object obj ) {
        return getName().compareTo( ((FunctionInfo)obj).getName() );
    }


    public String getDeclarationAsHTML () {
        return ModuleFunctionPresentation.generateText(info, true, true, true, false, false, -1, false );
    }

    public String toolTipText () {
        return ModuleFunctionPresentation.generateText(info, false, true, true, false, false, -1, false );
    }

    /**
     * Gives a module-qualified call with each type in parentheses and no result type. For example,
     * a function upper in module text taking one String gives $text.upper((String)).
     */
    public String textToInsert () {
        return ModuleFunctionPresentation.generateText(info, false, true, false, true, false, -1, false );
    }

    public String toString () {
        return ModuleFunctionPresentation.generateText(info, false, false, false, false, false, -1, false );
    }
}
