/*
 * Builds two-way lookups over parallel arrays; the storage handler uses them to write library and
 * element references as text and to resolve them back.
 */
package torn.schema.util;

import torn.schema.ReferenceTranslator;

public final class ReferenceTranslatorFactory {

    private ReferenceTranslatorFactory() {
    }

    /**
     * Creates a translator that names objects[i] names[i]; objects are matched by identity.
     */
    public static ReferenceTranslator createTranslatorForArray(final String[] names, final Object[] objects) {
        // Both lookups scan linearly and return the first match, or null when nothing matches.
        // Names compare by equals and objects by ==. The captured arrays are used as given, not
        // copied.
        return new ReferenceTranslator() {
            public String getReference(Object object) {
                for (int i = 0; i < objects.length; i++)
                    if (objects[i] == object) return names[i];
                return null;
            }

            public Object getObject(String reference) {
                for (int i = 0; i < names.length; i++)
                    if (names[i].equals(reference)) return objects[i];
                return null;
            }
        };
    }
}
