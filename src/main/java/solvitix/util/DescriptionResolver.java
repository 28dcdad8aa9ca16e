package solvitix.util;

import java.util.List;

import pl.com.obtalor.jpalio.model.palio.PalioModelExpression;

/**
 * Turns an internal description into text meant for users.
 */
public interface DescriptionResolver
{
    /**
     * Converts given textual internal description to more user-friendly one.
     * @param dataType Data type the description refers to
     * @param description Internal description
     * @param usedExpressions List of expressions used in description
     * @return User-friendly description
     */
    public String describe (String dataType, Object description, List<PalioModelExpression> usedExpressions);
}
