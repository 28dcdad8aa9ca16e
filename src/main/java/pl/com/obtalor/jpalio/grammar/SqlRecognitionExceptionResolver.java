/*
 * Produces localized messages for ANTLR recognition errors in the SQL grammars, using the same
 * dispatch by exception type as the Palio resolver. Its token-name lookup has no table, so every
 * token type becomes a fixed English sentence containing its id. Message templates still come from
 * DesignerCoreLanguage, and an expected end of input is the only symbol that gets translated.
 */
package pl.com.obtalor.jpalio.grammar;

import org.antlr.runtime.EarlyExitException;
import org.antlr.runtime.FailedPredicateException;
import org.antlr.runtime.MismatchedSetException;
import org.antlr.runtime.MismatchedTokenException;
import org.antlr.runtime.MismatchedTreeNodeException;
import org.antlr.runtime.MissingTokenException;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.Token;
import org.antlr.runtime.UnwantedTokenException;

import pl.com.obtalor.jpalio.util.DesignerCoreLanguage;

/**
 * Utility class that is used to retrieve error message for recognition exceptions thrown
 * in Lexer, Parser or TreeGrammar phases. Each grammar has it own set of mapped operators,
 * so its not possible to use other resolver, then one that was generated for this grammar.
 */
public class SqlRecognitionExceptionResolver {
	
	/**
	 * 
	 * @param exception - exception from which message will be resolved
	 * @return message with information related with encountered exception
	 */
	public static String getExceptionMessage(RecognitionException exception) {
		// Returned unchanged for exception types that no branch matches.
		String retString = exception.getMessage();
		
		// Subclasses of MismatchedTokenException are tested first, as in the Palio resolver, so
		// they keep their specific keys.
		if(exception instanceof UnwantedTokenException) {
			UnwantedTokenException unwantedTokenException = (UnwantedTokenException) exception;
			String expectedSymbol;
			
			// Token.EOF is -1, and this check is the only path to the localized EOF text, because
			// getTokenNameWithI18n here has no EOF branch.
			if(unwantedTokenException.expecting == Token.EOF) {
				expectedSymbol = DesignerCoreLanguage.getText("symbol.EOF");
			}
			else {
				expectedSymbol = getTokenNameWithI18n(unwantedTokenException.expecting); 
			}
			retString = DesignerCoreLanguage.getText("exception.unwantedTokenException", getTokenNameWithI18n(unwantedTokenException.getUnexpectedToken().getType()), expectedSymbol);
		}
		else if(exception instanceof MissingTokenException) {
			MissingTokenException missingTokenException = (MissingTokenException) exception;
			String expectedSymbol;
			if(missingTokenException.expecting == Token.EOF) {
				expectedSymbol = DesignerCoreLanguage.getText("symbol.EOF");
			}
			else {
				expectedSymbol = getTokenNameWithI18n(missingTokenException.expecting);
			}
			retString = DesignerCoreLanguage.getText("exception.missingTokenException", expectedSymbol, getTokenNameWithI18n(exception.token.getType()));
		}
		else if(exception instanceof MismatchedTokenException) {
			// getUnexpectedType reads the type from the offending token, or from the node when the
			// input is a tree, so these branches do not dereference exception.token directly. At
			// end of input the single-parameter key is used, but its argument still becomes "id=
			// -1 is missing".
			if(exception.getUnexpectedType() == Token.EOF) {
				retString = DesignerCoreLanguage.getText("exception.mismatchedTokenExceptionSingleParam", getTokenNameWithI18n(exception.getUnexpectedType()));
			}
			else {
				retString = DesignerCoreLanguage.getText("exception.mismatchedTokenException", getTokenNameWithI18n(exception.getUnexpectedType()));
			}
		}
		else if(exception instanceof MismatchedTreeNodeException) {
			MismatchedTreeNodeException mismatchedTreeNodeException = (MismatchedTreeNodeException) exception;
			String expectedSymbol;
			if(mismatchedTreeNodeException.expecting == Token.EOF) {
				expectedSymbol = DesignerCoreLanguage.getText("symbol.EOF");
			}
			else {
				expectedSymbol = getTokenNameWithI18n(mismatchedTreeNodeException.expecting);
			}
			// node.toString() is called directly, so the node is shown untranslated.
			retString = DesignerCoreLanguage.getText("exception.mismatchedTreeNodeException", mismatchedTreeNodeException.node.toString(), expectedSymbol);
		}
		else if(exception instanceof NoViableAltException) {
			retString = DesignerCoreLanguage.getText("exception.noViableAltException", getTokenNameWithI18n(exception.getUnexpectedType()));
		}
		else if(exception instanceof EarlyExitException) {
			retString = DesignerCoreLanguage.getText("exception.earlyExitException", getTokenNameWithI18n(exception.getUnexpectedType()));
		}
		else if(exception instanceof MismatchedSetException) {
			MismatchedSetException mismatchedSetException = (MismatchedSetException) exception;
			// String.valueOf prints "null" instead of throwing when the expected set is null.
			retString = DesignerCoreLanguage.getText("exception.mismatchedSetException", getTokenNameWithI18n(exception.getUnexpectedType()), String.valueOf(mismatchedSetException.expecting));
		}
		else if(exception instanceof FailedPredicateException) {
			FailedPredicateException failedPredicateException = (FailedPredicateException) exception;
			retString = DesignerCoreLanguage.getText("exception.failedPredicateException", failedPredicateException.ruleName, failedPredicateException.predicateText);
		}
		return retString;
	}
	
	/**
	 * Has no id table: every symbol, for example 17, becomes "internationalization for symbol with
	 * id= 17 is missing", so SQL messages name tokens only by id.
	 */
	private static String getTokenNameWithI18n(int symbol) {
		return "internationalization for symbol with id= " + symbol + " is missing";
	}
	
}
