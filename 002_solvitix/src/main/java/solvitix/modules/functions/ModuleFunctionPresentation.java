/*
 * Renders a module function's signature as plain text or HTML for declarations, tool tips,
 * insertion text and labels. The four shortcut methods differ only in the flags they pass to
 * generateText. generateText appends the result type, the $module. prefix, the name and the
 * parameter list in that order, shortening Java class names with javaClassToPalio.
 */
package solvitix.modules.functions;

import java.util.List;

import pl.com.obtalor.jpalio.lang.classes.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.PalioClassRegistryException;
import pl.com.obtalor.jpalio.lang.modules.PalioModuleFunctionInfo;

public class ModuleFunctionPresentation {

    public static String getDeclarationAsHTML(PalioModuleFunctionInfo info) {
        return generateText(info, true, true, true, false, false, -1, false);
    }

    public static String toolTipText(PalioModuleFunctionInfo info) {
        return generateText(info, false, true, true, false, false, -1, false);
    }

    public static String textToInsert(PalioModuleFunctionInfo info) {
        return generateText(info, false, true, false, true, false, -1, false);
    }

    public static String toString(PalioModuleFunctionInfo info) {
        return generateText(info, false, false, false, false, false, -1, false);
    }


    /**
     * Trace for a function upper in module text with a String result and one String parameter s:
     * toolTipText gives "String $text.upper(String s)" and textToInsert gives
     * "$text.upper((String))". With html on and boldParameter 0, the parameter is wrapped in
     * strong tags, while -1 bolds nothing. A PalioClassRegistryException while reading types
     * yields the fixed text "Representation unavailable".
     */
    public static String generateText(PalioModuleFunctionInfo info, boolean html, boolean showModule, boolean showResultType,
            boolean castParameters, boolean withoutFunctionName, int boldParameter, boolean gray) {
        try {
            StringBuffer buf = new StringBuffer( 100 );

            // The gray font wrapper is emitted only in HTML mode, and it is closed at the end
            // under the same condition.
            if (html && gray) {
                buf.append("<FONT COLOR=#999999>");
            }

            if (showResultType) {
                buf.append(info.getResultClass() == null
                    ? "void"
                    : javaClassToPalio(info.getResultClass().getClassName()));
                buf.append( ' ' );
            }

            if ( showModule ) {
                buf.append( '$' );
                if ( html ) buf.append( "<strong>" );
                buf.append( info.getModule().getName() );
                if ( html ) buf.append( "</strong>" );
                buf.append( '.' );
            }

            // withoutFunctionName drops both the name and its surrounding parentheses, leaving
            // only the comma-separated parameter list.
            if (!withoutFunctionName) {
                if ( html ) buf.append( "<strong>" );
                buf.append( info.getPublicName() );
                if ( html ) buf.append( "</strong>" );
                buf.append( '(' );
            }

            // next suppresses the separator before the first parameter, so the list reads a, b
            // rather than , a, b.
            boolean next = false;
            List<String> parametersNames = info.getParametersNames();
            List<? extends PalioClassInfo> parameterTypes = info.getParameters();
            // The loop runs to getParameterCount, while names come from a separate list. A
            // parameter without a matching name entry is written with its type alone.
            for ( int i=0; i<info.getParameterCount(); i++ ) {
                if ( next )
                    buf.append( ", " );
                else
                    next = true;

                // Cast mode wraps each type in parentheses and never writes parameter names.
                if (castParameters) {
                    buf.append('(');
                }

                if (html && boldParameter == i) {
                    buf.append("<strong>").append(javaClassToPalio(parameterTypes.get( i ).getClassName())).append("</strong>");
                } else {
                    buf.append(javaClassToPalio(parameterTypes.get( i ).getClassName()));
                }

                if (castParameters) {
                    buf.append(')');
                } else {
                    if (parametersNames.size() > i) {
                        buf.append(' ');
                        if (html && boldParameter == i) {
                            buf.append("<strong>").append(parametersNames.get(i)).append(
                                "</strong>");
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

        } catch ( PalioClassRegistryException e ) {
            return "Representation unavailable";
        }
    }


    /**
     * Shortens well-known java.lang, java.util and java.math class names. "[B" becomes byte[], and
     * any name starting with "[[" or "[L" becomes Object[]. Everything else, such as
     * java.lang.Integer or "[I", is returned unchanged.
     */
    private static String javaClassToPalio(String clazz) {
        if (clazz.equals("java.lang.String"))
            return "String";

        if (clazz.equals("java.lang.Object"))
            return "Object";

        if (clazz.equals("java.lang.Long"))
            return "Long";

        if (clazz.equals("java.lang.Boolean"))
            return "Boolean";

        if (clazz.equals("java.util.Date"))
            return "Date";

        if (clazz.equals("java.util.List"))
            return "List";

        if (clazz.equals("java.util.LinkedList"))
            return "LinkedList";

        if (clazz.equals("java.util.Collection"))
            return "Collection";

        if (clazz.equals("java.util.Enumeration"))
            return "Enumeration";

        if (clazz.equals("java.util.Map"))
            return "Map";

        if (clazz.equals("java.math.BigDecimal"))
            return "BigDecimal";

        if (clazz.equals("palio.compiler.PalioCode"))
            return "PalioCode";

        if (clazz.equals("[B"))
            return "byte[]";

        if (clazz.startsWith("[[") || clazz.startsWith("[L"))
            return "Object[]";

        return clazz;
    }

}
