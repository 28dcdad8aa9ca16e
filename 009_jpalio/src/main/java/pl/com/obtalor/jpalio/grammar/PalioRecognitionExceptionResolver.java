/*
 * Turns an ANTLR RecognitionException into a localized message for the Palio grammar.
 * getExceptionMessage picks a message key by the exception's concrete type and fills it with
 * symbol names. getTokenNameWithI18n turns each numeric token type into a localized name through a
 * fixed chain of literal comparisons. Message templates and symbol names both come from
 * DesignerCoreLanguage.getText. Exception types that match no branch keep the exception's own
 * getMessage text.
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
import org.antlr.runtime.UnwantedTokenException;

import pl.com.obtalor.jpalio.util.DesignerCoreLanguage;

/**
 * Utility class that is used to retrieve error message for recognition exceptions thrown
 * in Lexer, Parser or TreeGrammar phases. Each grammar has it own set of mapped operators,
 * so its not possible to use other resolver, then one that was generated for this grammar.
 */
public class PalioRecognitionExceptionResolver {
	
	/**
	 * 
	 * @param exception - exception from which message will be resolved
	 * @return message with information related with encountered exception
	 */
	public static String getExceptionMessage(RecognitionException exception) {
		// Fallback result, returned unchanged when the exception matches none of the branches
		// below, for example a plain RecognitionException or a subclass not named here.
		String retString = exception.getMessage();
		
		// In ANTLR 3, UnwantedTokenException and MissingTokenException both extend
		// MismatchedTokenException, so they must be tested before the MismatchedTokenException
		// branch. Moving that branch up would give them its more generic message.
		if(exception instanceof UnwantedTokenException) {
			UnwantedTokenException unwantedTokenException = (UnwantedTokenException) exception;
			String expectedSymbol;
			
			// The expected type is resolved apart from the found token, so that an expected end of
			// input reads as the EOF text instead of going through the id table.
			if(unwantedTokenException.expecting == -1) { //-1 stands for EOF
				expectedSymbol = DesignerCoreLanguage.getText("symbol.EOF");
			}
			else {
				// An expectation other than EOF goes through the same id table as found tokens.
				expectedSymbol = getTokenNameWithI18n(unwantedTokenException.expecting); 
			}
			// The message arguments are, in order, the name of the surplus token the parser ran
			// into and the name of the symbol it wanted there.
			retString = DesignerCoreLanguage.getText("exception.unwantedTokenException", getTokenNameWithI18n(unwantedTokenException.getUnexpectedToken().getType()), expectedSymbol);
		}
		else if(exception instanceof MissingTokenException) {
			MissingTokenException missingTokenException = (MissingTokenException) exception;
			String expectedSymbol;
			if(missingTokenException.expecting == -1) { //-1 stands for EOF
				expectedSymbol = DesignerCoreLanguage.getText("symbol.EOF");
			}
			else {
				expectedSymbol = getTokenNameWithI18n(missingTokenException.expecting);
			}
			// The argument order is the reverse of the unwanted case: the missing expected symbol
			// comes first, then the token actually found at that position.
			retString = DesignerCoreLanguage.getText("exception.missingTokenException", expectedSymbol, getTokenNameWithI18n(exception.token.getType()));
		}
		else if(exception instanceof MismatchedTokenException) {
			// Picks the single-parameter key when the found token is end of input; both keys
			// receive the same one argument, the found token's name.
			if(exception.token.getType() == -1) {
				retString = DesignerCoreLanguage.getText("exception.mismatchedTokenExceptionSingleParam", getTokenNameWithI18n(exception.token.getType()));
			}
			else {
				retString = DesignerCoreLanguage.getText("exception.mismatchedTokenException", getTokenNameWithI18n(exception.token.getType()));
			}
		}
		else if(exception instanceof MismatchedTreeNodeException) {
			MismatchedTreeNodeException mismatchedTreeNodeException = (MismatchedTreeNodeException) exception;
			String expectedSymbol;
			if(mismatchedTreeNodeException.expecting == -1) { //-1 stands for EOF
				expectedSymbol = DesignerCoreLanguage.getText("symbol.EOF");
			}
			else {
				expectedSymbol = getTokenNameWithI18n(mismatchedTreeNodeException.expecting);
			}
			// The offending tree node is shown through its own toString and is not translated,
			// because it is a node rather than a token type.
			retString = DesignerCoreLanguage.getText("exception.mismatchedTreeNodeException", mismatchedTreeNodeException.node.toString(), expectedSymbol);
		}
		else if(exception instanceof NoViableAltException) {
			// NoViableAlt and EarlyExit messages name only the token where matching stopped; no
			// expected symbol is passed for them.
			retString = DesignerCoreLanguage.getText("exception.noViableAltException", getTokenNameWithI18n(exception.token.getType()));
		}
		else if(exception instanceof EarlyExitException) {
			retString = DesignerCoreLanguage.getText("exception.earlyExitException", getTokenNameWithI18n(exception.token.getType()));
		}
		else if(exception instanceof MismatchedSetException) {
			MismatchedSetException mismatchedSetException = (MismatchedSetException) exception;
			// The expected set is printed raw through its toString, while the found token goes
			// through the localized names.
			retString = DesignerCoreLanguage.getText("exception.mismatchedSetException", getTokenNameWithI18n(exception.token.getType()), mismatchedSetException.expecting.toString());
		}
		else if(exception instanceof FailedPredicateException) {
			FailedPredicateException failedPredicateException = (FailedPredicateException) exception;
			// The rule name and predicate source text are passed through unchanged.
			retString = DesignerCoreLanguage.getText("exception.failedPredicateException", failedPredicateException.ruleName, failedPredicateException.predicateText);
		}
		// At most one branch assigns, because the branches form an else-if chain.
		return retString;
	}
	
	/**
	 * Maps a numeric token type to a localized display name by comparing it against literal ids
	 * one after another, each paired with one symbol key. Every id appears in only one branch, so
	 * the order of the branches does not change the result. An id with no branch produces a fixed
	 * English sentence containing the id; for example, 200 gives "internationalization for symbol
	 * with id= 200 is missing".
	 */
	private static String getTokenNameWithI18n(int symbol) {
		String retName;
		if(symbol == 70) {
			retName = DesignerCoreLanguage.getText("symbol.digit");
		}
		else if(symbol == 83) {
			retName = DesignerCoreLanguage.getText("symbol.letter");
		}
		else if(symbol == 93) {
			retName = DesignerCoreLanguage.getText("symbol.polishLetter");
		}
		else if(symbol == 94) {
			retName = DesignerCoreLanguage.getText("symbol.symbol");
		}
		else if(symbol == 95) {
			retName = DesignerCoreLanguage.getText("symbol.dollarLparen");
		}
		else if(symbol == 67) {
			retName = DesignerCoreLanguage.getText("symbol.lparen");
		}
		else if(symbol == 96) {
			retName = DesignerCoreLanguage.getText("symbol.rparen");
		}		
		else if(symbol == 89) {
			retName = DesignerCoreLanguage.getText("symbol.lbrace");
		}
		else if(symbol == 97) {
			retName = DesignerCoreLanguage.getText("symbol.rbrace");
		}
		else if(symbol == 78) {
			retName = DesignerCoreLanguage.getText("symbol.lbracket");
		}
		else if(symbol == 85) {
			retName = DesignerCoreLanguage.getText("symbol.rbracket");
		}
		else if(symbol == 87) {
			retName = DesignerCoreLanguage.getText("symbol.doubleQuote");
		}
		else if(symbol == 101) {
			retName = DesignerCoreLanguage.getText("symbol.singleQuote");
		}
		else if(symbol == 98) {
			retName = DesignerCoreLanguage.getText("symbol.escSingleQuote");
		}
		else if(symbol == 102) {
			retName = DesignerCoreLanguage.getText("symbol.ltPercent");
		}
		else if(symbol == 103) {
			retName = DesignerCoreLanguage.getText("symbol.percentGt");
		}
		else if(symbol == 49) {
			retName = DesignerCoreLanguage.getText("symbol.ltEq");
		}
		else if(symbol == 50) {
			retName = DesignerCoreLanguage.getText("symbol.lt");
		}
		else if(symbol == 51) {
			retName = DesignerCoreLanguage.getText("symbol.gtEq");
		}
		else if(symbol == 52) {
			retName = DesignerCoreLanguage.getText("symbol.gt");
		}
		else if(symbol == 53) {
			retName = DesignerCoreLanguage.getText("symbol.ltGt");
		}
		else if(symbol == 104) {
			retName = DesignerCoreLanguage.getText("symbol.semi");
		}
		else if(symbol == 105) {
			retName = DesignerCoreLanguage.getText("symbol.comma");
		}
		else if(symbol == 71) {
			retName = DesignerCoreLanguage.getText("symbol.dot");
		}
		else if(symbol == 47) {
			retName = DesignerCoreLanguage.getText("symbol.eqEq");
		}
		else if(symbol == 48) {
			retName = DesignerCoreLanguage.getText("symbol.eq");
		}
		else if(symbol == 106) {
			retName = DesignerCoreLanguage.getText("symbol.bangEq");
		}
		else if(symbol == 54) {
			retName = DesignerCoreLanguage.getText("symbol.bang");
		}
		else if(symbol == 107) {
			retName = DesignerCoreLanguage.getText("symbol.tilde");
		}
		else if(symbol == 56) {
			retName = DesignerCoreLanguage.getText("symbol.ques");
		}
		else if(symbol == 108) {
			retName = DesignerCoreLanguage.getText("symbol.colon");
		}
		else if(symbol == 57) {
			retName = DesignerCoreLanguage.getText("symbol.plus");
		}
		else if(symbol == 58) {
			retName = DesignerCoreLanguage.getText("symbol.sub");
		}
		else if(symbol == 59) {
			retName = DesignerCoreLanguage.getText("symbol.star");
		}
		else if(symbol == 110) {
			retName = DesignerCoreLanguage.getText("symbol.slash");
		}
		else if(symbol == 61) {
			retName = DesignerCoreLanguage.getText("symbol.ampAmp");
		}
		else if(symbol == 60) {
			retName = DesignerCoreLanguage.getText("symbol.amp");
		}
		else if(symbol == 111) {
			retName = DesignerCoreLanguage.getText("symbol.barBar");
		}
		else if(symbol == 62) {
			retName = DesignerCoreLanguage.getText("symbol.bar");
		}
		else if(symbol == 63) {
			retName = DesignerCoreLanguage.getText("symbol.caret");
		}
		else if(symbol == 64) {
			retName = DesignerCoreLanguage.getText("symbol.percent");
		}
		else if(symbol == 55) {
			retName = DesignerCoreLanguage.getText("symbol.monkeysAt");
		}
		else if(symbol == 84) {
			retName = DesignerCoreLanguage.getText("symbol.underscore");
		}
		else if(symbol == 112) {
			retName = DesignerCoreLanguage.getText("symbol.dollarDollar");
		}
		else if(symbol == 46) {
			retName = DesignerCoreLanguage.getText("symbol.dollar");
		}
		else if(symbol == 44) {
			retName = DesignerCoreLanguage.getText("symbol.dollarHash");
		}
		else if(symbol == 115) {
			retName = DesignerCoreLanguage.getText("symbol.space");
		}
		else if(symbol == 113) {
			retName = DesignerCoreLanguage.getText("symbol.hash");
		}
		else if(symbol == 116) {
			retName = DesignerCoreLanguage.getText("symbol.tab");
		}
		else if(symbol == 117) {
			retName = DesignerCoreLanguage.getText("symbol.newline");
		}
		else if(symbol == -1) {
			retName = DesignerCoreLanguage.getText("symbol.EOF");
		}
		else if(symbol == 82) {
			retName = DesignerCoreLanguage.getText("symbol.dollarHashParamsLParen");
		}
        else if(symbol == 65) {
			retName = DesignerCoreLanguage.getText("symbol.palioOperator");
		}
        else if(symbol == 86) {
			retName = DesignerCoreLanguage.getText("symbol.palioParametersType");
		}
        else if(symbol == 88) {
			retName = DesignerCoreLanguage.getText("symbol.palioParametersItem");
		}
        else if(symbol == 81) {
			retName = DesignerCoreLanguage.getText("symbol.palioGlobalVariableWithDollar");
		}
        else if(symbol == 77) {
			retName = DesignerCoreLanguage.getText("symbol.palioLocalVariableWithDollar");
		}
        else if(symbol == 76) {
			retName = DesignerCoreLanguage.getText("symbol.palioLocalVariableWithoutDollar");
		}
        else if(symbol == 68) {
			retName = DesignerCoreLanguage.getText("symbol.palioObjectCodeWithParameters");
		}
        else if(symbol == 66) {
			retName = DesignerCoreLanguage.getText("symbol.palioObjectCode");
		}
        else if(symbol == 73) {
			retName = DesignerCoreLanguage.getText("symbol.palioObjectIdWithParameters");
		}
        else if(symbol == 72) {
			retName = DesignerCoreLanguage.getText("symbol.palioObjectId");
		}
        else if(symbol == 79) {
			retName = DesignerCoreLanguage.getText("symbol.palioMethod");
		}
        else if(symbol == 43) {
			retName = DesignerCoreLanguage.getText("symbol.palioSingleLineComment");
		}
        else if(symbol == 42) {
			retName = DesignerCoreLanguage.getText("symbol.palioMultiLineComment");
		}
		else {
			// Built by string concatenation, so this branch does not consult DesignerCoreLanguage
			// and reads the same in every language.
			retName = "internationalization for symbol with id= " + symbol + " is missing";
		}
		return retName;
	}
	
}
