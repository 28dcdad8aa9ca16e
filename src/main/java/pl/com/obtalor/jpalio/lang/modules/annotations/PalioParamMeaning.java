/*
 * Enumerates what a parameter value refers to, with NO_MEANING for none.
 */
package pl.com.obtalor.jpalio.lang.modules.annotations;

public enum PalioParamMeaning {
	NO_MEANING,
	OBJECT_CODE, OBJECT_ID,
	PAGE_CODE, PAGE_ID, MIME_TYPE,
	PRIV_CODE, PRIV_ID,
	ROLE_NAME, ROLE_ID,
	MEDIA_CODE, MEDIA_ID,
	GLOBAL_NAME, CONNECTOR_NAME, GLOBAL_OR_LOCAL_VARIABLE, LOCAL_VARIABLE
}
