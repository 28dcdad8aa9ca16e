/*
 * A single shared instance adapts the jPalio LanguageProxy interface to this program's Language
 * text lookup. It forwards each key, and any parameters, unchanged to Language.getText.
 */
package solvitix.editor.features.semantic;

import solvitix.util.Language;

import pl.com.obtalor.jpalio.model.inspection.LanguageProxy;

public class DefaultLanguageProxy implements LanguageProxy {

    private static final DefaultLanguageProxy instance = new DefaultLanguageProxy();

    private DefaultLanguageProxy() {
    }

    public static DefaultLanguageProxy getInstance() {
        return instance;
    }

    @Override
    public String getText(String key, String... parameters) {
        return Language.getText(key, parameters);
    }

    @Override
    public String getText(String key) {
        return Language.getText(key);
    }
}
