/*
 * Global parameter keyed by a String id, holding a current value, a default and a description;
 * package-level setters and copy let same-package code update it in place.
 */
package pl.com.obtalor.jpalio.portal;

import java.io.Serializable;

public class PalioGlobalParam extends PalioElement<String> implements Serializable {

    private static final long serialVersionUID = 2843767323542159646L;
    private String defaultValue;
    private String value;
    private String description;

    public PalioGlobalParam(String id, String defaultValue, String value, String description) {
        super(id);
        this.defaultValue = defaultValue;
        this.value = value;
        this.description = description;
    }

    void dispose() {
    }

    public String getValue() {
        return value;
    }

    void setValue(String value) {
        this.value = value;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getDescription() {
        return description;
    }

    void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getPresentationName() {
        // Falls back to the default only when value is null: id "limit", value null and default
        // "10" give "limit=10", while a non-null value, even an empty one, wins.
        return getId() + "=" + (value != null ? value : defaultValue);
    }

    @Override
    public String getMessageName() {
        return "global param " + getPresentationName();
    }

    @Override
    void copy(PalioElement element) {
        // The argument must be a PalioGlobalParam or the cast throws ClassCastException; the id is
        // not touched here.
        defaultValue = ((PalioGlobalParam) element).defaultValue;
        value = ((PalioGlobalParam) element).value;
        description = ((PalioGlobalParam) element).description;
    }
}
