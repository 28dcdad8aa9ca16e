/*
 * Checks whether the objects referenced by ID or by code exist in the application, using the
 * ApplicationSource passed to the constructor. A lookup that returns null produces an UNKNOWN
 * entry with the element name as the message argument. For the ID form, the name is first parsed
 * as a long, and a name that does not parse gets the same entry as a missing object. The class of
 * the object found is not checked.
 */
package pl.com.obtalor.jpalio.model.palio.inspection;

import pl.com.obtalor.jpalio.model.AbstractModelElement;
import pl.com.obtalor.jpalio.model.ApplicationSource;
import pl.com.obtalor.jpalio.model.inspection.DefaultInspectionResult;
import pl.com.obtalor.jpalio.model.inspection.DefaultInspectionResultEntry;
import pl.com.obtalor.jpalio.model.inspection.InspectionResultScheme;
import pl.com.obtalor.jpalio.model.palio.PalioInternalModel;
import pl.com.obtalor.jpalio.model.palio.PalioPublicModel;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelObjectByCode;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelObjectByID;

/**
 * Inspekcja sprawdzająca operację {@link pl.com.obtalor.jpalio.model.palio.element.PalioModelObjectByID}, oraz
 * {@link pl.com.obtalor.jpalio.model.palio.element.PalioModelObjectByCode}.
 * <p/>
 * Sprawdzane jest, czy podane ID / Kod obiektu jest w aplikacji dostępny. Nie jest sprawdzana klasa obiektu.
 *
 * @see ApplicationSource
 */
public class ObjectInvocationInspection<K> extends AbstractPalioInspection<K> {
    /**
     * Lookup source used for every element this instance inspects.
     */
    private final ApplicationSource applicationSource;

    public ObjectInvocationInspection(final ApplicationSource applicationSource) {
        this.applicationSource = applicationSource;
    }

    @Override
    protected void inspectElement(DefaultInspectionResult<K, PalioInternalModel<K>, PalioPublicModel<K>> result, AbstractModelElement element) {
        if (element instanceof PalioModelObjectByID) {
            // wyłuskaj identyfikator obiektu i znajdź go
            try {
                // A name such as "42" is looked up as id 42; a name such as "4x2" throws
                // NumberFormatException and is caught below.
                final long id = Long.parseLong(element.getName());
                if (applicationSource.getObjectById(id) == null) {
                    result.put(element, new DefaultInspectionResultEntry(
                            this,
                            InspectionResultScheme.UNKNOWN,
                            "semantic.error.objectIdUnknown",
                            element.getName()
                    ));
                }
            } catch(NumberFormatException ex) {
                // A non-numeric ID is reported with the same scheme, key and argument as an ID
                // that is not found.
                result.put(element, new DefaultInspectionResultEntry(
                        this,
                        InspectionResultScheme.UNKNOWN,
                        "semantic.error.objectIdUnknown",
                        element.getName()
                ));
            }

        } else if (element instanceof PalioModelObjectByCode) {
            // wyłuskaj kod obiektu i znajdź go
            final String code = element.getName();
            // The code is looked up exactly as written in the element name.
            if (applicationSource.getObjectByCode(code) == null) {
                result.put(element, new DefaultInspectionResultEntry(
                        this,
                        InspectionResultScheme.UNKNOWN,
                        "semantic.error.objectCodeUnknown",
                        element.getName()
                ));
            }
        }
    }
}
