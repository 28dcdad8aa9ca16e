/*
 * Turns ANTLR recognition exceptions into localized error messages for the user.
 * getExceptionMessage picks a message key by exception subtype and fills its placeholders with
 * token names that getTokenNameWithI18n resolves through DesignerCoreLanguage, using the token
 * constants of PalioParserForAST. When no subtype branch matches, the exception's own message is
 * returned unchanged. Token types without a mapping produce a fixed fallback text containing the
 * numeric id instead of a localized name.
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
 * Holds no state; both methods are static and call DesignerCoreLanguage.getText for every
 * localized string, passing extra arguments for the key's placeholders.
 */
public class PalioRecognitionExceptionResolver {

	/**
	 * Builds the text shown for a parse error: at most one branch runs, chosen by the first
	 * subtype test that matches, and it replaces the default message with a localized one.
	 */
	public static String getExceptionMessage(RecognitionException e) {
		// Default result, kept for any subtype that none of the branches below handles.
		String message = e.getMessage();

		// UnwantedTokenException and MissingTokenException extend MismatchedTokenException in the
		// ANTLR runtime, so both must be tested before it; moved below it, they would get the
		// generic mismatched-token text.
		if (e instanceof UnwantedTokenException) {
			UnwantedTokenException ute = (UnwantedTokenException) e;
			String wantedToken;
			// An expected end of input is named with the symbol.EOF text; any other expected type
			// goes through the token-name lookup.
			if (ute.expecting == Token.EOF) {
				wantedToken = DesignerCoreLanguage.getText("symbol.EOF");
			} else {
				wantedToken = getTokenNameWithI18n(ute.expecting);
			}
			// Placeholder order here is the extra, unexpected token first and the wanted token
			// second.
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
			// Placeholder order is reversed relative to the unwanted case: the missing token
			// first, then the token actually found at that point.
			message = DesignerCoreLanguage.getText(
					"exception.missingTokenException", wantedToken,
					getTokenNameWithI18n(e.token.getType()));
		} else if (e instanceof MismatchedTokenException) {
			// When the found token is end of input, the single-parameter key is used and the
			// expected token is left out of the message.
			if (e.token.getType() == Token.EOF) {
				message = DesignerCoreLanguage.getText(
						"exception.mismatchedTokenExceptionSingleParam",
						getTokenNameWithI18n(e.token.getType()));
			} else {
				// Otherwise the found token comes first and the expected one second.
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
			// Tree-node errors name the node by its toString text rather than by a token name,
			// since the mismatch is on a tree node.
			message = DesignerCoreLanguage.getText(
					"exception.mismatchedTreeNodeException", mtne.node
							.toString(), wantedToken);
		} else if (e instanceof NoViableAltException) {
			// Only the token at which no alternative could be chosen is named.
			message = DesignerCoreLanguage.getText(
					"exception.noViableAltException", getTokenNameWithI18n(e.token.getType()));
		} else if (e instanceof EarlyExitException) {
			// Only the token at which a required repetition stopped is named.
			message = DesignerCoreLanguage.getText(
					"exception.earlyExitException", getTokenNameWithI18n(e.token.getType()));
		} else if (e instanceof MismatchedSetException) {
			MismatchedSetException mse = (MismatchedSetException) e;
			// The expected set is passed through String.valueOf, so it shows the set's raw string
			// form, or null when no set was recorded, without localized names.
			message = DesignerCoreLanguage.getText(
					"exception.mismatchedSetException", getTokenNameWithI18n(e.token.getType()),
					String.valueOf(mse.expecting));
		} else if (e instanceof FailedPredicateException) {
			FailedPredicateException fpe = (FailedPredicateException) e;
			// Rule name and predicate text are inserted verbatim, untranslated.
			message = DesignerCoreLanguage.getText(
					"exception.failedPredicateException", fpe.ruleName,
					fpe.predicateText);
		}
		// For example, a MismatchedRangeException matches no branch and is returned with its ANTLR
		// message.
		return message;

	}

	/**
	 * Maps a token type of the generated grammar to its localized symbol name.
	 */
	private static String getTokenNameWithI18n(int tokenType) {
		// Assigned on exactly one branch of the chain below.
		String symbolI18n;

		// Token types are compared with the PalioParserForAST constants; as each is a distinct
		// token type, the order of the tests does not change which key is chosen, so LT_EQ and LT,
		// for example, never collide.
		if (tokenType == PalioParserForAST.DIGIT) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.digit");
		} else if (tokenType == PalioParserForAST.LETTER) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.letter");
		} else if (tokenType == PalioParserForAST.POLISH_LETTER) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.polishLetter");
		} else if (tokenType == PalioParserForAST.SYMBOL) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.symbol");
		} else if (tokenType == PalioParserForAST.DOLLAR_LPAREN) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.dollarLparen");
		} else if (tokenType == PalioParserForAST.LPAREN) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.lparen");
		} else if (tokenType == PalioParserForAST.RPAREN) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.rparen");
		} else if (tokenType == PalioParserForAST.LBRACE) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.lbrace");
		} else if (tokenType == PalioParserForAST.RBRACE) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.rbrace");
		} else if (tokenType == PalioParserForAST.LBRACKET) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.lbracket");
		} else if (tokenType == PalioParserForAST.RBRACKET) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.rbracket");
		} else if (tokenType == PalioParserForAST.DOUBLE_QUOTE) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.doubleQuote");
		} else if (tokenType == PalioParserForAST.SINGLE_QUOTE) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.singleQuote");
		} else if (tokenType == PalioParserForAST.ESC_SINGLE_QUOTE) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.escSingleQuote");
		} else if (tokenType == PalioParserForAST.LT_PERCENT) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.ltPercent");
		} else if (tokenType == PalioParserForAST.PERCENT_GT) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.percentGt");
		} else if (tokenType == PalioParserForAST.LT_EQ) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.ltEq");
		} else if (tokenType == PalioParserForAST.LT) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.lt");
		} else if (tokenType == PalioParserForAST.GT_EQ) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.gtEq");
		} else if (tokenType == PalioParserForAST.GT) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.gt");
		} else if (tokenType == PalioParserForAST.LT_GT) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.ltGt");
		} else if (tokenType == PalioParserForAST.SEMI) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.semi");
		} else if (tokenType == PalioParserForAST.COMMA) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.comma");
		} else if (tokenType == PalioParserForAST.DOT) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.dot");
		} else if (tokenType == PalioParserForAST.EQ_EQ) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.eqEq");
		} else if (tokenType == PalioParserForAST.EQ) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.eq");
		} else if (tokenType == PalioParserForAST.BANG_EQ) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.bangEq");
		} else if (tokenType == PalioParserForAST.BANG) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.bang");
		} else if (tokenType == PalioParserForAST.TILDE) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.tilde");
		} else if (tokenType == PalioParserForAST.QUES) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.ques");
		} else if (tokenType == PalioParserForAST.COLON) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.colon");
		} else if (tokenType == PalioParserForAST.PLUS) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.plus");

		} else if (tokenType == PalioParserForAST.SUB) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.sub");
		} else if (tokenType == PalioParserForAST.STAR) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.star");
		} else if (tokenType == PalioParserForAST.SLASH) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.slash");
		} else if (tokenType == PalioParserForAST.AMP_AMP) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.ampAmp");
		} else if (tokenType == PalioParserForAST.AMP) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.amp");
		} else if (tokenType == PalioParserForAST.BAR_BAR) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.barBar");
		} else if (tokenType == PalioParserForAST.BAR) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.bar");
		} else if (tokenType == PalioParserForAST.CARET) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.caret");
		} else if (tokenType == PalioParserForAST.PERCENT) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.percent");

		} else if (tokenType == PalioParserForAST.MONKEYS_AT) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.monkeysAt");
		} else if (tokenType == PalioParserForAST.UNDERSCORE) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.underscore");

		} else if (tokenType == PalioParserForAST.DOLLAR_DOLLAR) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.dollarDollar");
		} else if (tokenType == PalioParserForAST.DOLLAR) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.dollar");
		} else if (tokenType == PalioParserForAST.DOLLAR_HASH) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.dollarHash");

		} else if (tokenType == PalioParserForAST.SPACE) {
			// Whitespace tokens get their own names too, so messages can name a space, tab or
			// newline explicitly.
			symbolI18n = DesignerCoreLanguage.getText("symbol.space");
		} else if (tokenType == PalioParserForAST.HASH) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.hash");
		} else if (tokenType == PalioParserForAST.TAB) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.tab");
		} else if (tokenType == PalioParserForAST.NEWLINE) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.newline");

		} else if (tokenType == Token.EOF) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.EOF");
		}

		else if (tokenType == PalioParserForAST.PALIO_PARAMETERS_LPAREN) {
			// The key name differs from the constant name: PALIO_PARAMETERS_LPAREN maps to
			// symbol.dollarHashParamsLParen.
			symbolI18n = DesignerCoreLanguage
					.getText("symbol.dollarHashParamsLParen");
		}

		else if (tokenType == PalioParserForAST.PALIO_OPERATOR) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.palioOperator");
		}

		else if (tokenType == PalioParserForAST.PALIO_PARAMETERS_TYPE) {
			symbolI18n = DesignerCoreLanguage
					.getText("symbol.palioParametersType");
		}

		else if (tokenType == PalioParserForAST.PALIO_PARAMETERS_ITEM) {
			symbolI18n = DesignerCoreLanguage
					.getText("symbol.palioParametersItem");
		}
		else if (tokenType == PalioParserForAST.PALIO_GLOBAL_VARIABLE_WITH_DOLLAR) {
			// Global and local variable tokens, with or without the leading dollar, each have
			// their own key.
			symbolI18n = DesignerCoreLanguage
					.getText("symbol.palioGlobalVariableWithDollar");
		}
		
		else if (tokenType == PalioParserForAST.PALIO_LOCAL_VARIABLE_WITH_DOLLAR) {
			symbolI18n = DesignerCoreLanguage
					.getText("symbol.palioLocalVariableWithDollar");
		}

		else if (tokenType == PalioParserForAST.PALIO_LOCAL_VARIABLE_WITHOUT_DOLLAR) {
			symbolI18n = DesignerCoreLanguage
					.getText("symbol.palioLocalVariableWithoutDollar");
		}

		else if (tokenType == PalioParserForAST.PALIO_OBJECT_CODE_WITH_PARAMETERS) {
			// Object code and object id tokens have separate keys for the forms with and without
			// parameters.
			symbolI18n = DesignerCoreLanguage
					.getText("symbol.palioObjectCodeWithParameters");
		}

		else if (tokenType == PalioParserForAST.PALIO_OBJECT_CODE) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.palioObjectCode");
		}

		else if (tokenType == PalioParserForAST.PALIO_OBJECT_ID_WITH_PARAMETERS) {
			symbolI18n = DesignerCoreLanguage
					.getText("symbol.palioObjectIdWithParameters");
		}

		else if (tokenType == PalioParserForAST.PALIO_OBJECT_ID) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.palioObjectId");
		}

		else if (tokenType == PalioParserForAST.PALIO_METHOD) {
			symbolI18n = DesignerCoreLanguage.getText("symbol.palioMethod");
		}

		else if (tokenType == PalioParserForAST.PALIO_SINGLE_LINE_COMMENT) {
			// Single-line and multi-line comment tokens are named separately.
			symbolI18n = DesignerCoreLanguage
					.getText("symbol.palioSingleLineComment");
		}

		else if (tokenType == PalioParserForAST.PALIO_MULTI_LINE_COMMENT) {
			symbolI18n = DesignerCoreLanguage
					.getText("symbol.palioMultiLineComment");
		}

		else if (tokenType == PalioParserForAST.PALIO_EL_OPERATOR) {
			// The EL operator has a key distinct from the plain Palio operator key.
			symbolI18n = DesignerCoreLanguage
					.getText("symbol.palioElOperator");
		}

		// catch other;

		else {
			symbolI18n = "internationalization for symbol with id= "
					+ tokenType + " is missing";
		}

		return symbolI18n;
	}
}
