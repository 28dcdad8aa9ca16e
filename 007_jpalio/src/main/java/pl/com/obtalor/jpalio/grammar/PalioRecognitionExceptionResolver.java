/*
 * Turns ANTLR recognition errors raised while parsing into localized messages for the user.
 * getExceptionMessage picks a message key from the exception's concrete type and fills it with
 * readable token names. getTokenNameWithI18n supplies those names by mapping numeric token types
 * to symbol keys, which DesignerCoreLanguage looks up. Exception types with no branch keep the
 * exception's own message.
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

public class PalioRecognitionExceptionResolver {

	/**
	 * Each branch replaces the default message only when its instanceof test matches, and the
	 * first matching branch wins.
	 */
	public static String getExceptionMessage(RecognitionException e) {
		// Default for any exception type not handled below, for example a plain
		// RecognitionException.
		String message = e.getMessage();

		if (e instanceof UnwantedTokenException) {
			UnwantedTokenException ute = (UnwantedTokenException) e;
			String tokenName;
			// An expected type of -1 is ANTLR's end-of-file token type, so it gets the EOF key
			// directly; getTokenNameWithI18n also maps -1 to the same key.
			if (ute.expecting == -1) {
				tokenName = DesignerCoreLanguage.getText("symbol.EOF");
			} else {
				tokenName = getTokenNameWithI18n(ute.expecting);
			}
			// The key receives two arguments in this order: the name of the surplus token actually
			// found, then the name of the token the parser expected.
			message = DesignerCoreLanguage.getText("exception.unwantedTokenException", getTokenNameWithI18n(ute.getUnexpectedToken().getType()),
					tokenName);
		} else if (e instanceof MissingTokenException) {
			MissingTokenException mte = (MissingTokenException) e;
			String tokenName;
			if (mte.expecting == -1) {
				tokenName = DesignerCoreLanguage.getText("symbol.EOF");
			} else {
				tokenName = getTokenNameWithI18n(mte.expecting);
			}
			// The argument order is reversed compared with the unwanted-token case: the expected
			// token comes first, then the type of the token found at the error position in
			// e.token.
			message = DesignerCoreLanguage.getText("exception.missingTokenException", tokenName, getTokenNameWithI18n(e.token.getType()));
		} else if (e instanceof MismatchedTokenException) {
			// Type -1 means the parser reached end of input, so the key for a single-parameter
			// message is used; both keys receive the same single token name.
			if (e.token.getType() == -1) {
				message = DesignerCoreLanguage.getText("exception.mismatchedTokenExceptionSingleParam", getTokenNameWithI18n(e.token.getType()));
			} else {
				message = DesignerCoreLanguage.getText("exception.mismatchedTokenException", getTokenNameWithI18n(e.token.getType()));
			}
		} else if (e instanceof MismatchedTreeNodeException) {
			MismatchedTreeNodeException mtne = (MismatchedTreeNodeException) e;
			String tokenName;
			// Same end-of-file handling as above, here for tree-walker errors.
			if (mtne.expecting == -1) {
				tokenName = DesignerCoreLanguage.getText("symbol.EOF");
			} else {
				tokenName = getTokenNameWithI18n(mtne.expecting);
			}
			// Tree-node errors describe the offending node through its toString text rather than a
			// token-name lookup.
			message = DesignerCoreLanguage.getText("exception.mismatchedTreeNodeException", mtne.node.toString(), tokenName);
		} else if (e instanceof NoViableAltException) {
			// No-viable-alternative and early-exit errors report only the token where parsing
			// stopped.
			message = DesignerCoreLanguage.getText("exception.noViableAltException", getTokenNameWithI18n(e.token.getType()));
		} else if (e instanceof EarlyExitException) {
			message = DesignerCoreLanguage.getText("exception.earlyExitException", getTokenNameWithI18n(e.token.getType()));
		} else if (e instanceof MismatchedSetException) {
			MismatchedSetException mse = (MismatchedSetException) e;
			// The expected set is passed through String.valueOf, so its raw text appears in the
			// message rather than localized token names.
			message = DesignerCoreLanguage.getText("exception.mismatchedSetException", getTokenNameWithI18n(e.token.getType()),
					String.valueOf(mse.expecting));
		} else if (e instanceof FailedPredicateException) {
			FailedPredicateException fpe = (FailedPredicateException) e;
			// Predicate failures name the rule and the predicate source text; no token lookup is
			// involved.
			message = DesignerCoreLanguage.getText("exception.failedPredicateException", fpe.ruleName, fpe.predicateText);
		}
		return message;
	}

	/**
	 * Maps a numeric token type to its localized symbol name through a chain of equality tests,
	 * one per known type. The constants must stay in step with the token type numbering the parser
	 * reports, or messages silently name the wrong symbol.
	 */
	private static String getTokenNameWithI18n(int type) {
		String symbolI18n;
		if (type == 70) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.digit");
		} else if (type == 83) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.letter");
		} else if (type == 92) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.polishLetter");
		} else if (type == 93) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.symbol");
		} else if (type == 94) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.dollarLparen");
		} else if (type == 67) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.lparen");
		} else if (type == 95) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.rparen");
		} else if (type == 88) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.lbrace");
		} else if (type == 96) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.rbrace");
		} else if (type == 78) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.lbracket");
		} else if (type == 85) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.rbracket");
		} else if (type == 97) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.doubleQuote");
		} else if (type == 101) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.singleQuote");
		} else if (type == 98) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.escSingleQuote");
		} else if (type == 102) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.ltPercent");
		} else if (type == 103) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.percentGt");
		} else if (type == 49) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.ltEq");
		} else if (type == 50) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.lt");
		} else if (type == 51) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.gtEq");
		} else if (type == 52) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.gt");
		} else if (type == 53) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.ltGt");
		} else if (type == 104) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.semi");
		} else if (type == 105) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.comma");
		} else if (type == 71) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.dot");
		} else if (type == 47) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.eqEq");
		} else if (type == 48) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.eq");
		} else if (type == 106) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.bangEq");
		} else if (type == 54) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.bang");
		} else if (type == 107) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.tilde");
		} else if (type == 56) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.ques");
		} else if (type == 108) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.colon");
		} else if (type == 57) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.plus");
		} else if (type == 58) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.sub");
		} else if (type == 59) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.star");
		} else if (type == 110) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.slash");
		} else if (type == 61) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.ampAmp");
		} else if (type == 60) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.amp");
		} else if (type == 111) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.barBar");
		} else if (type == 62) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.bar");
		} else if (type == 63) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.caret");
		} else if (type == 64) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.percent");
		} else if (type == 55) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.monkeysAt");
		} else if (type == 84) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.underscore");
		} else if (type == 112) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.dollarDollar");
		} else if (type == 46) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.dollar");
		} else if (type == 44) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.dollarHash");
		} else if (type == 115) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.space");
		} else if (type == 113) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.hash");
		} else if (type == 116) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.tab");
		} else if (type == 117) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.newline");
		} else if (type == -1) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.EOF");
		} else if (type == 82) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.dollarHashParamsLParen");
		} else if (type == 65) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.palioOperator");
		} else if (type == 86) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.palioParametersType");
		} else if (type == 87) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.palioParametersItem");
		} else if (type == 81) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.palioGlobalVariableWithDollar");
		} else if (type == 77) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.palioLocalVariableWithDollar");
		} else if (type == 76) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.palioLocalVariableWithoutDollar");
		} else if (type == 68) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.palioObjectCodeWithParameters");
		} else if (type == 66) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.palioObjectCode");
		} else if (type == 73) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.palioObjectIdWithParameters");
		} else if (type == 72) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.palioObjectId");
		} else if (type == 79) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.palioMethod");
		} else if (type == 43) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.palioSingleLineComment");
		} else if (type == 42) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.palioMultiLineComment");
		} else {
			// Unknown types get a fixed, untranslated text that embeds the number; for example,
			// type 999 yields a message ending in "id= 999 is missing", and no key lookup happens.
			symbolI18n = "internationalization for symbol with id= " + type + " is missing";
		}
		return symbolI18n;
	}

}
