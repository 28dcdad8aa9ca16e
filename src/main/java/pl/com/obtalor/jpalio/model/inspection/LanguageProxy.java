/*
 * Looks up message text by key, optionally filling in string parameters.
 */
package pl.com.obtalor.jpalio.model.inspection;

public interface LanguageProxy {

	String getText(String key);
	String getText(String key, String...parameters);
}
