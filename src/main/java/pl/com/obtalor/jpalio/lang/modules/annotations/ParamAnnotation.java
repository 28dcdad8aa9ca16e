package pl.com.obtalor.jpalio.lang.modules.annotations;

import java.io.Serializable;

/**
 * Function parameter meaning annotation.
 * Has parameter number.
 */
public class ParamAnnotation implements Serializable {
    private static final long serialVersionUID = -1658965057287784206L;
    /**
     * Zero-based parameter position. It is not range-checked here. Lookups compare it by equality
     * and the first matching annotation wins.
     */
    private final int index;
    private final ParamLanguage language;
    private final ParamMeaning meaning;

    public ParamAnnotation(final int index,
            final ParamLanguage language,
            final ParamMeaning meaning) {
        this.index = index;
        this.language = language;
        this.meaning = meaning;
    }

    /**
     * Param index (from zero).
     * @return index
     */
    public int getIndex() {
        return index;
    }

    /**
     * @return the language of the param/result
     */
    public ParamLanguage getLanguage() {
        return language;
    }

    /**
     * @return the meaning of param/result
     */
    public ParamMeaning getMeaning() {
        return meaning;
    }
}
