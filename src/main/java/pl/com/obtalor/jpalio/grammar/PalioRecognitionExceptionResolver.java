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
 * Turns ANTLR recognition exceptions into localized messages for the designer, with token types
 * replaced by readable symbol names.
 */
public class PalioRecognitionExceptionResolver {

	public static String getExceptionMessage(RecognitionException e) {
		// The ANTLR message is returned unchanged when the exception matches none of the types
		// below.
		String message = e.getMessage();

		// The subclasses must be tested before their parents, UnwantedTokenException and
		// MissingTokenException before MismatchedTokenException, or the more specific message
		// would never be chosen.
		if (e instanceof UnwantedTokenException) {
			UnwantedTokenException ute = (UnwantedTokenException) e;
			String wantedToken;
			// An expected EOF is named through the symbol.EOF text.
			if (ute.expecting == Token.EOF) {
				wantedToken = DesignerCoreLanguage.getText("symbol.EOF");
			} else {
				wantedToken = getTokenNameWithI18n(ute.expecting);
			}
			message = DesignerCoreLanguage.getText(
					"exception.unwantedTokenException",
					getTokenNameWithI18n(ute.getUnexpectedToken().getType()),
					wantedToken);
		} else if (e instanceof MissingTokenException) {
			MissingTokenException mte = (MissingTokenException) e;
			String wantedToken;
			if (mte.expecting == Token.EOF) {
				wantedToken = DesignerCoreLanguage.getText("symbol.EOF");
			} else {
				wantedToken = getTokenNameWithI18n(mte.expecting);
			}
			// The missing token is given first and the token actually found second.
			message = DesignerCoreLanguage.getText(
					"exception.missingTokenException", wantedToken,
					getTokenNameWithI18n(e.token.getType()));
		} else if (e instanceof MismatchedTokenException) {
			// At end of input only the found token is reported, through the single-parameter
			// message.
			if (e.token.getType() == Token.EOF) {
				message = DesignerCoreLanguage.getText(
						"exception.mismatchedTokenExceptionSingleParam",
						getTokenNameWithI18n(e.token.getType()));
			} else {
				message = DesignerCoreLanguage.getText(
						"exception.mismatchedTokenException",
						getTokenNameWithI18n(e.token.getType()),
						getTokenNameWithI18n(((MismatchedTokenException) e).expecting));
			}
		} else if (e instanceof MismatchedTreeNodeException) {
			MismatchedTreeNodeException mtne = (MismatchedTreeNodeException) e;
			String wantedToken;
			if (mtne.expecting == Token.EOF) {
				wantedToken = DesignerCoreLanguage.getText("symbol.EOF");
			} else {
				wantedToken = getTokenNameWithI18n(mtne.expecting);
			}
			message = DesignerCoreLanguage.getText(
					"exception.mismatchedTreeNodeException", mtne.node
							.toString(), wantedToken);
		} else if (e instanceof NoViableAltException) {
			message = DesignerCoreLanguage.getText(
					"exception.noViableAltException", getTokenNameWithI18n(e.token.getType()));
		} else if (e instanceof EarlyExitException) {
			message = DesignerCoreLanguage.getText(
					"exception.earlyExitException", getTokenNameWithI18n(e.token.getType()));
		} else if (e instanceof MismatchedSetException) {
			MismatchedSetException mse = (MismatchedSetException) e;
			message = DesignerCoreLanguage.getText(
					"exception.mismatchedSetException", getTokenNameWithI18n(e.token.getType()),
					String.valueOf(mse.expecting));
		} else if (e instanceof FailedPredicateException) {
			FailedPredicateException fpe = (FailedPredicateException) e;
			// Reports the rule name and the predicate text as they are, with no token lookup.
			message = DesignerCoreLanguage.getText(
					"exception.failedPredicateException", fpe.ruleName,
					fpe.predicateText);
		}
		return message;

	}

	/**
	 * Maps a token type number of the generated grammar to its localized symbol name; these
	 * numbers must match the generated token constants.
	 */
	private static String getTokenNameWithI18n(int tokenType) {
		String symbolI18n;

		if (tokenType == 13) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.digit");
		} else if (tokenType == 35) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.letter");
		} else if (tokenType == 94) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.polishLetter");
		} else if (tokenType == 117) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.symbol");
		} else if (tokenType == 18) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.dollarLparen");
		} else if (tokenType == 36) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.lparen");
		} else if (tokenType == 101) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.rparen");
		} else if (tokenType == 33) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.lbrace");
		} else if (tokenType == 97) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.rbrace");
		} else if (tokenType == 34) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.lbracket");
		} else if (tokenType == 98) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.rbracket");
		} else if (tokenType == 21) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.doubleQuote");
		} else if (tokenType == 103) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.singleQuote");
		} else if (tokenType == 25) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.escSingleQuote");
		} else if (tokenType == 40) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.ltPercent");
		} else if (tokenType == 92) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.percentGt");
		} else if (tokenType == 38) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.ltEq");
		} else if (tokenType == 37) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.lt");
		} else if (tokenType == 30) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.gtEq");
		} else if (tokenType == 29) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.gt");
		} else if (tokenType == 39) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.ltGt");
		} else if (tokenType == 102) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.semi");
		} else if (tokenType == 12) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.comma");
		} else if (tokenType == 20) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.dot");
		} else if (tokenType == 24) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.eqEq");
		} else if (tokenType == 23) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.eq");
		} else if (tokenType == 7) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.bangEq");
		} else if (tokenType == 6) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.bang");
		} else if (tokenType == 119) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.tilde");
		} else if (tokenType == 96) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.ques");
		} else if (tokenType == 11) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.colon");
		} else if (tokenType == 93) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.plus");

		} else if (tokenType == 108) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.sub");
		} else if (tokenType == 107) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.star");
		} else if (tokenType == 105) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.slash");
		} else if (tokenType == 5) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.ampAmp");
		} else if (tokenType == 4) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.amp");
		} else if (tokenType == 9) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.barBar");
		} else if (tokenType == 8) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.bar");
		} else if (tokenType == 10) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.caret");
		} else if (tokenType == 91) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.percent");

		} else if (tokenType == 41) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.monkeysAt");
		} else if (tokenType == 120) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.underscore");

		} else if (tokenType == 15) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.dollarDollar");
		} else if (tokenType == 14) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.dollar");
		} else if (tokenType == 16) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.dollarHash");

		} else if (tokenType == 106) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.space");
		} else if (tokenType == 31) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.hash");
		} else if (tokenType == 118) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.tab");
		} else if (tokenType == 42) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.newline");

		} else if (tokenType == Token.EOF) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.EOF");
		}

		else if (tokenType == 84) {
			symbolI18n = DesignerCoreLanguage
					.getText("symbol.dollarHashParamsLParen");
		}

		else if (tokenType == 81) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.palioOperator");
		}

		else if (tokenType == 85) {
			symbolI18n = DesignerCoreLanguage
					.getText("symbol.palioParametersType");
		}

		else if (tokenType == 83) {
			symbolI18n = DesignerCoreLanguage
					.getText("symbol.palioParametersItem");
		}
		else if (tokenType == 52) {
			symbolI18n = DesignerCoreLanguage
					.getText("symbol.palioGlobalVariableWithDollar");
		}
		
		else if (tokenType == 63) {
			symbolI18n = DesignerCoreLanguage
					.getText("symbol.palioLocalVariableWithDollar");
		}

		else if (tokenType == 59) {
			symbolI18n = DesignerCoreLanguage
					.getText("symbol.palioLocalVariableWithoutDollar");
		}

		else if (tokenType == 72) {
			symbolI18n = DesignerCoreLanguage
					.getText("symbol.palioObjectCodeWithParameters");
		}

		else if (tokenType == 71) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.palioObjectCode");
		}

		else if (tokenType == 75) {
			symbolI18n = DesignerCoreLanguage
					.getText("symbol.palioObjectIdWithParameters");
		}

		else if (tokenType == 74) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.palioObjectId");
		}

		else if (tokenType == 67) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.palioMethod");
		}

		else if (tokenType == 89) {
			symbolI18n = DesignerCoreLanguage
					.getText("symbol.palioSingleLineComment");
		}

		else if (tokenType == 69) {
			symbolI18n = DesignerCoreLanguage
					.getText("symbol.palioMultiLineComment");
		}

		else if (tokenType == 50) {
			symbolI18n = DesignerCoreLanguage
					.getText("symbol.palioElOperator");
		}

		// catch other;

		else {
			// Any type not listed gets a fixed notice with its number, never null, so callers can
			// always use the result.
			symbolI18n = "internationalization for symbol with id= "
					+ tokenType + " is missing";
		}

		return symbolI18n;
	}
}
