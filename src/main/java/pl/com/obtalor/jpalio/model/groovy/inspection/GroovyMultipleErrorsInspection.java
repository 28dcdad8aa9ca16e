/*
 * Turns each compile error stored on a Groovy internal model into an ILLEGAL result entry against
 * that model element. During the children-first walk only GroovyInternalModel elements are
 * handled; for each ModelException the Groovy exception message is cut down when it contains one
 * of two known phrases and kept whole otherwise. All entries go to the same element, so
 * DefaultInspectionResult.put merges two or more of them into one multiple entry.
 */
package pl.com.obtalor.jpalio.model.groovy.inspection;

import java.util.List;

import pl.com.obtalor.jpalio.model.AbstractModelElement;
import pl.com.obtalor.jpalio.model.engine.ModelException;
import pl.com.obtalor.jpalio.model.groovy.GroovyInternalModel;
import pl.com.obtalor.jpalio.model.groovy.GroovyPublicModel;
import pl.com.obtalor.jpalio.model.inspection.DefaultInspectionResult;
import pl.com.obtalor.jpalio.model.inspection.DefaultInspectionResultEntry;
import pl.com.obtalor.jpalio.model.inspection.InspectionResultScheme;

/**
 * @stereotype inspection
 */
public class GroovyMultipleErrorsInspection<K>
    extends AbstractGroovyInspection<K>
{
    @Override
    protected void inspectElement(DefaultInspectionResult<K, GroovyInternalModel<K>, GroovyPublicModel<K>> groovyResult, AbstractModelElement element) {
        if (element != null && element instanceof GroovyInternalModel) {
            GroovyInternalModel groovyInternalModel = ((GroovyInternalModel) element);
            final List<ModelException> errorList = groovyInternalModel.getErrorList();
            if (!errorList.isEmpty()) {
                for (final ModelException modelException : errorList) {
                    // Each exception must carry a Groovy exception with a non-null message, since
                    // contains is called on the message directly.
                    final String message = modelException.getGroovyException().getMessage();
                    final String expectingAnIdentifierPrefix = "expecting an identifier, found '";
                    final String cannotUseReturnStatementWithAnExpressionOnAMethodThatReturnsVoidPrefix = "Cannot use return statement with an expression on a method that returns void";
                    if (message.contains(expectingAnIdentifierPrefix)) {
                        String errorMessage = message.substring(message.indexOf(expectingAnIdentifierPrefix)).trim();
                        groovyResult.put(element, new DefaultInspectionResultEntry(this, InspectionResultScheme.ILLEGAL, errorMessage));
                    } else if (message.contains(cannotUseReturnStatementWithAnExpressionOnAMethodThatReturnsVoidPrefix)) {
                        int messageStartIndex = message.indexOf(cannotUseReturnStatementWithAnExpressionOnAMethodThatReturnsVoidPrefix);
                        // Keeps text from the phrase through the first "]" after it, inclusive:
                        // "a.groovy: Cannot use return statement ... returns void. At [3:5] more"
                        // gives "Cannot use return statement ... returns void. At [3:5]".
                        String errorMessage = message.substring(messageStartIndex, message.indexOf("]", messageStartIndex) + 1).trim();
                        groovyResult.put(element, new DefaultInspectionResultEntry(this, InspectionResultScheme.ILLEGAL, errorMessage));
                    } else {
                        // Any other message is reported whole and untrimmed; no parameters are
                        // passed, so LanguageProxy.getText receives the message text alone.
                        groovyResult.put(element, new DefaultInspectionResultEntry(this, InspectionResultScheme.ILLEGAL, message));
                    }
                }
            }
        }
    }

}
