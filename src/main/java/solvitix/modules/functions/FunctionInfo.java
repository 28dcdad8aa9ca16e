/*
 * Pairs a function descriptor with the ModuleInfo it belongs to, so the functions tree can show
 * and compare functions. Instances sort by internal name, while the public name is what users see.
 * Each text form comes from ModuleFunctionPresentation.generateText with a different set of flags,
 * so changes to the layout belong there.
 */
package solvitix.modules.functions;

import java.util.List;

import pl.com.obtalor.jpalio.lang.classes.ModelClassRegistryException;
import pl.com.obtalor.jpalio.lang.classes.palio.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.modules.palio.ModuleFunctionInfo;

public class FunctionInfo implements Comparable {
    private final ModuleInfo module;
    private final ModuleFunctionInfo info;

    public FunctionInfo(ModuleInfo module, ModuleFunctionInfo info) {
        this.module = module;
        this.info = info;
    }

    public ModuleFunctionInfo getInfo() {
        return info;
    }

    public List<? extends PalioClassInfo> getParameterNames() throws ModelClassRegistryException {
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
     * Ordering uses the internal name, not the public one. The argument must be a FunctionInfo, or
     * the cast throws ClassCastException.
     */
    public int compareTo(Object obj) {
        return getName().compareTo(((FunctionInfo) obj).getName());
    }

    /**
     * Gives HTML with the result type, the module prefix and bold names, e.g. String
     * $text.upper(String s) with markup.
     */
    public String getDeclarationAsHTML() {
        return ModuleFunctionPresentation.generateText(info, true, true, true, false, false, -1, false);
    }

    public String toolTipText() {
        return ModuleFunctionPresentation.generateText(info, false, true, true, false, false, -1, false);
    }

    /**
     * Parameters appear as cast types without names, e.g. $text.upper((String)), for pasting into
     * code.
     */
    public String textToInsert() {
        return ModuleFunctionPresentation.generateText(info, false, true, false, true, false, -1, false);
    }

    /**
     * Gives the bare plain signature, e.g. upper(String s), with no module and no result type.
     */
    public String toString() {
        return ModuleFunctionPresentation.generateText(info, false, false, false, false, false, -1, false);
    }
}
