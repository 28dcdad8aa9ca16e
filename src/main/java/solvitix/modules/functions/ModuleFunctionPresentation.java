/*
 * Renders a module function's signature as plain text or HTML. The four shortcut methods fix flag
 * sets for declarations, tooltips, insertion text and plain display. generateText walks the result
 * type, the module prefix, the name and the parameters in that order. It shortens known Java class
 * names through javaClassToPalio. A ModelClassRegistryException from the descriptor becomes a
 * fixed placeholder string instead of propagating.
 */
package solvitix.modules.functions;

import java.util.List;

import pl.com.obtalor.jpalio.lang.classes.ModelClassRegistryException;
import pl.com.obtalor.jpalio.lang.classes.palio.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.modules.palio.ModuleFunctionInfo;

public class ModuleFunctionPresentation {
    private ModuleFunctionPresentation() {
    }

    public static String getDeclarationAsHTML(ModuleFunctionInfo info) {
        return generateText(info, true, true, true, false, false, -1, false);
    }

    public static String toolTipText(ModuleFunctionInfo info) {
        return generateText(info, false, true, true, false, false, -1, false);
    }

    public static String textToInsert(ModuleFunctionInfo info) {
        return generateText(info, false, true, false, true, false, -1, false);
    }

    public static String toString(ModuleFunctionInfo info) {
        return generateText(info, false, false, false, false, false, -1, false);
    }

    /**
     * Take a function upper in module text, returning java.lang.String, with one String parameter
     * s. The flags showResultType and showModule give "String $text.upper(String s)", and
     * castParameters gives "$text.upper((String))". withoutFunctionName drops the name and both
     * parentheses but not the module prefix. boldParameter is a zero-based index, and -1 bolds
     * none. Both boldParameter and gray take effect only when html is true.
     */
    public static String generateText(ModuleFunctionInfo info,
                                       boolean html, boolean showModule,
                                       boolean showResultType, boolean castParameters,
                                       boolean withoutFunctionName, int boldParameter, boolean gray) {
        try {
            StringBuilder buf = new StringBuilder(100);
            if (html && gray) {
                buf.append("<FONT COLOR=#999999>");
            }

            if (showResultType) {
                // A null result class is shown as void.
                buf.append(info.getResultClass() == null ? "void" : javaClassToPalio(info.getResultClass().getClassName()));
                buf.append(' ');
            }
            if (showModule) {
                buf.append('$');
                if (html) buf.append("<strong>");
                buf.append(info.getModule().getName());
                if (html) buf.append("</strong>");
                buf.append('.');
            }
            if (!withoutFunctionName) {
                if (html) buf.append("<strong>");
                buf.append(info.getPublicName());
                if (html) buf.append("</strong>");
                buf.append('(');
            }
            boolean next = false;
            // The loop runs to getParameterCount over the types list, while the names list may be
            // shorter. A name is appended only when one exists at that index.
            List<String> parametersNames = info.getParametersNames();
            List<? extends PalioClassInfo> parameterTypes = info.getParameters();
            for (int i = 0; i < info.getParameterCount(); i++) {
                if (next) {
                    buf.append(", ");
                } else {
                    next = true;
                }
                // Cast mode wraps each type in parentheses and leaves out the parameter name
                // entirely.
                if (castParameters) {
                    buf.append('(');
                }
                if (html && boldParameter == i) {
                    buf.append("<strong>").append(javaClassToPalio(parameterTypes.get(i).getClassName())).append("</strong>");
                } else {
                    buf.append(javaClassToPalio(parameterTypes.get(i).getClassName()));
                }
                if (castParameters) {
                    buf.append(')');
                } else {
                    if (parametersNames.size() > i) {
                        buf.append(' ');
                        if (html && boldParameter == i) {
                            buf.append("<strong>").append(parametersNames.get(i)).append("</strong>");
                        } else {
                            buf.append(parametersNames.get(i));
                        }
                    }
                }
            }
            if (!withoutFunctionName) {
                buf.append(')');
            }
            if (html && gray) {
                buf.append("</FONT>");
            }
            return buf.toString();
        } catch (ModelClassRegistryException e) {
            return "Representation unavailable";
        }
    }

    /**
     * Lists only parameter names with no types or module, e.g. upper(s).
     */
    public static String generateTextWithoutParameterTypes(ModuleFunctionInfo info) {
        try {
            StringBuilder buf = new StringBuilder(100);
            buf.append(info.getPublicName());
            buf.append('(');
            boolean next = false;
            for (String parameterName : info.getParametersNames()) {
                if (next) {
                    buf.append(", ");
                } else {
                    next = true;
                }
                buf.append(parameterName);
            }
            buf.append(')');
            return buf.toString();
        } catch (ModelClassRegistryException e) {
            return "Representation unavailable";
        }
    }

    /**
     * Maps the listed fully qualified names to short names. "[B" becomes byte[], and any name
     * starting with "[[" or "[L" becomes Object[]. Anything else is returned unchanged, e.g.
     * java.lang.Integer or "[I". clazz must not be null, because it reaches startsWith.
     */
    private static String javaClassToPalio(String clazz) {
        if ("java.lang.String".equals(clazz))
            return "String";
        else if ("java.lang.Object".equals(clazz))
            return "Object";
        else if ("java.lang.Long".equals(clazz))
            return "Long";
        else if ("java.lang.Boolean".equals(clazz))
            return "Boolean";
        else if ("java.util.Date".equals(clazz))
            return "Date";
        else if ("java.util.List".equals(clazz))
            return "List";
        else if ("java.util.LinkedList".equals(clazz))
            return "LinkedList";
        else if ("java.util.Collection".equals(clazz))
            return "Collection";
        else if ("java.util.Enumeration".equals(clazz))
            return "Enumeration";
        else if ("java.util.Map".equals(clazz))
            return "Map";
        else if ("java.math.BigDecimal".equals(clazz))
            return "BigDecimal";
        else if ("palio.compiler.PalioCode".equals(clazz))
            return "PalioCode";
        else if ("[B".equals(clazz))
            return "byte[]";
        else if (clazz.startsWith("[[") || clazz.startsWith("[L"))
            return "Object[]";
        else
            return clazz;
    }
}
