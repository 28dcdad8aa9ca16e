/*
 * Enumerates the language kinds a parameter can be tagged with, plus NO_LANGUAGE.
 */
package pl.com.obtalor.jpalio.lang.modules.annotations;

public enum PalioParamLanguage {
	NO_LANGUAGE, SQL, JAVA_SCRIPT, CSS, HTML
}
