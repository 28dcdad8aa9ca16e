package pl.com.obtalor.jpalio.lang.modules.annotations;

/**
 * Special meaning of any function parameter or result.
 * In most cases special language will be natural consequence of the meaning.
 * <p/>For parameters holding code in some language, it's parameter meaning should be {@link #NO_MEANING}.
 * language and meaning should be used only especially in case of string parameters.
 */
public enum ParamMeaning {
    /**
     * Default parameter meaning.
     */
    NO_MEANING,
    /**
     *  Paramter is an object name.
     */
    OBJECT_CODE,
    /**
     * Paramater is an object id.
     */
    OBJECT_ID,
    /**
     * Param is a code of page.
     */
    PAGE_CODE,
    /**
     * Param is a id of page.
     */
    PAGE_ID,
    /**
     * Param is a code or an id of page.
     */
    PAGE_ID_OR_CODE,
    /**
     * Param is a name of http mime type.
     */
    MIME_TYPE,
    /**
     * Param is a code of privilege.
     */
    PRIV_CODE,
    /**
     * Param is a ID of privilege.
     */
    PRIV_ID,
    /**
     * Param is a role name
     */
    ROLE_NAME,
    /**
     * Param is a role ID
     */
    ROLE_ID,
    /**
     * Param is a code of feature
     */
    FEATURE_CODE,
    /**
     * Param is a ID of feature
     */
    FEATURE_ID,
    /**
     * Param is code of media.
     */
    MEDIA_CODE,
    /**
     * Param is id of media.
     */
    MEDIA_ID,
    /**
     * Param is an name of global variable.
     */
    GLOBAL_NAME,
    /**
     * Param is a connector name
     */
    CONNECTOR_NAME,
    /**
     * Param is a name of global or local variable.
     */
    GLOBAL_OR_LOCAL_VARIABLE,
    /**
     * Param is a name of variable or function local to module.
     */
    LOCAL_VARIABLE
}
