package solvitix.editor;

import java.util.List;

import pl.com.obtalor.jpalio.model.palio.PalioModelExpression;

/**
 * Receives the requests to open what a symbol names: type "object" with an object id or code, or
 * "function" with the function name and, when known, the call's parameters.
 */
public interface BrowseRequestHandler {

    /**
     * The form of id depends on type, so handlers must check type before casting id.
     */
    void browse(String type, Object id, List<PalioModelExpression> params);
}
