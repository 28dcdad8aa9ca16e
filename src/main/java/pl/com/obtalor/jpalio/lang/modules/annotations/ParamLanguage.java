package pl.com.obtalor.jpalio.lang.modules.annotations;

/**
 * Language of code parameter.
 */
public enum ParamLanguage {
    /**
     * It is not a source code, or it it is but
     * for all languages it will make non sence.
     */
    NO_LANGUAGE,
    /**
     * SQL code in this param is "correct" depending of used database.
     */
    SQL,
    /**
     * JavaScript code in this param is "correct".
     */
    JAVA_SCRIPT,
    /**
     * CSS code in this param is "correct".
     */
    CSS,
    /**
     * Html code in this param is "correct".
     */
    HTML,
}
