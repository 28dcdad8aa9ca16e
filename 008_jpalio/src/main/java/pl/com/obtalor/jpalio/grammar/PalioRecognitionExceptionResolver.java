/*
 * Turns an ANTLR RecognitionException into a localized message for display. getExceptionMessage
 * picks a message key from the exception's concrete type and fills it with the names of the found
 * and expected tokens. getTokenNameWithI18n turns each numeric token type into a localized symbol
 * name through DesignerCoreLanguage.getText. Exception types without a branch keep the text from
 * the exception's own getMessage(). Both methods are static and keep no state.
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
 * Static helper with no fields; it is never instantiated by its own code and only reads the
 * exception passed in.
 */
public class PalioRecognitionExceptionResolver {

    /**
     * Tests the exception against one concrete ANTLR type after another and builds the message
     * from the first match. The order matters: in the ANTLR 3 runtime, UnwantedTokenException and
     * MissingTokenException are subclasses of MismatchedTokenException, so they must be tested
     * before it or the more general branch would capture them.
     */
    public static String getExceptionMessage(RecognitionException exception) {
        // Fallback result, returned unchanged when none of the branches below matches the
        // exception's type.
        String message = exception.getMessage();
        if (exception instanceof UnwantedTokenException) {
            UnwantedTokenException ute = (UnwantedTokenException) exception;

            String tokenName;
            // An expected end of input is labelled with the symbol.EOF text directly rather than
            // through the token lookup.
            if (ute.expecting == Token.EOF) {
                tokenName = DesignerCoreLanguage.getText("symbol.EOF");
            } else {
                tokenName = getTokenNameWithI18n(ute.expecting);
            }

            // Arguments are passed as the unexpected token's name first and the expected token's
            // name second, so the message pattern must use them in that order.
            message = DesignerCoreLanguage.getText("exception.unwantedTokenException",
                                                   getTokenNameWithI18n(ute.getUnexpectedToken().getType()),
                                                   tokenName);
        } else if (exception instanceof MissingTokenException) {
            MissingTokenException mte = (MissingTokenException) exception;

            String tokenName;
            if (mte.expecting == Token.EOF) {
                tokenName = DesignerCoreLanguage.getText("symbol.EOF");
            } else {
                tokenName = getTokenNameWithI18n(mte.expecting);
            }

            // The order is reversed compared with the unwanted-token case: the expected (missing)
            // token's name comes first, then the name of the token actually found.
            message = DesignerCoreLanguage.getText("exception.missingTokenException",
                                                   tokenName,
                                                   getTokenNameWithI18n(exception.token.getType()));
        } else if (exception instanceof MismatchedTokenException) {
            // When the found token is end of input, only its name is passed, using the
            // single-parameter key; otherwise both the found and the expected names are given.
            if (exception.token.getType() == Token.EOF) {
                message = DesignerCoreLanguage.getText("exception.mismatchedTokenExceptionSingleParam",
                                                       getTokenNameWithI18n(exception.token.getType()));
            } else {
                // The found token's name comes first and the expected token's name second.
                message = DesignerCoreLanguage.getText("exception.mismatchedTokenException",
                                                       getTokenNameWithI18n(exception.token.getType()),
                                                       getTokenNameWithI18n(
                                                               ((MismatchedTokenException) exception).expecting));
            }
        } else if (exception instanceof MismatchedTreeNodeException) {
            MismatchedTreeNodeException mtne = (MismatchedTreeNodeException) exception;

            String tokenName;
            if (mtne.expecting == Token.EOF) {
                tokenName = DesignerCoreLanguage.getText("symbol.EOF");
            } else {
                tokenName = getTokenNameWithI18n(mtne.expecting);
            }

            // A tree node has no token-type lookup here, so its own toString() text is shown,
            // followed by the expected token's name.
            message = DesignerCoreLanguage.getText("exception.mismatchedTreeNodeException",
                                                   mtne.node.toString(),
                                                   tokenName);
        } else if (exception instanceof NoViableAltException) {
            // Only the offending token is named, because no single expected token is available for
            // this failure.
            message = DesignerCoreLanguage.getText("exception.noViableAltException",
                                                   getTokenNameWithI18n(exception.token.getType()));
        } else if (exception instanceof EarlyExitException) {
            message = DesignerCoreLanguage.getText("exception.earlyExitException",
                                                   getTokenNameWithI18n(exception.token.getType()));
        } else if (exception instanceof MismatchedSetException) {
            MismatchedSetException mse = (MismatchedSetException) exception;
            // The expected set is shown through its own toString(), so its members appear as raw
            // values and do not go through getTokenNameWithI18n.
            message = DesignerCoreLanguage.getText("exception.mismatchedSetException",
                                                   getTokenNameWithI18n(exception.token.getType()),
                                                   mse.expecting.toString());
        } else if (exception instanceof FailedPredicateException) {
            FailedPredicateException fpe = (FailedPredicateException) exception;
            // No token names are involved: the message is built from the failed rule's name and
            // the predicate's source text.
            message = DesignerCoreLanguage.getText("exception.failedPredicateException", fpe.ruleName, fpe.predicateText);
        }

        return message;
    }

    /**
     * Maps a numeric token type to localized text through a linear chain of comparisons, one
     * message key per number. The literals are compared with token types reported by the
     * recognizer, so they must agree with the grammar's token numbering; if that numbering
     * changes, labels come out wrong or fall through to the fallback text.
     */
    private static String getTokenNameWithI18n(int tokenType) {
        String symbolI18n;

        if (tokenType == 74) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.digit");
        } else if (tokenType == 87) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.letter");
        } else if (tokenType == 96) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.polishLetter");
        } else if (tokenType == 97) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.symbol");
        } else if (tokenType == 98) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.dollarLparen");
        } else if (tokenType == 69) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.lparen");
        } else if (tokenType == 99) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.rparen");
        } else if (tokenType == 67) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.lbrace");
        } else if (tokenType == 100) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.rbrace");
        } else if (tokenType == 82) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.lbracket");
        } else if (tokenType == 89) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.rbracket");
        } else if (tokenType == 91) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.doubleQuote");
        } else if (tokenType == 104) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.singleQuote");
        } else if (tokenType == 101) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.escSingleQuote");
        } else if (tokenType == 105) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.ltPercent");
        } else if (tokenType == 106) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.percentGt");
        } else if (tokenType == 50) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.ltEq");
        } else if (tokenType == 51) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.lt");
        } else if (tokenType == 52) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.gtEq");
        } else if (tokenType == 53) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.gt");
        } else if (tokenType == 54) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.ltGt");
        } else if (tokenType == 107) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.semi");
        } else if (tokenType == 108) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.comma");
        } else if (tokenType == 75) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.dot");
        } else if (tokenType == 48) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.eqEq");
        } else if (tokenType == 49) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.eq");
        } else if (tokenType == 109) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.bangEq");
        } else if (tokenType == 55) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.bang");
        } else if (tokenType == 110) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.tilde");
        } else if (tokenType == 57) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.ques");
        } else if (tokenType == 111) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.colon");
        } else if (tokenType == 58) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.plus");
        } else if (tokenType == 59) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.sub");
        } else if (tokenType == 60) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.star");
        } else if (tokenType == 113) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.slash");
        } else if (tokenType == 62) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.ampAmp");
        } else if (tokenType == 61) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.amp");
        } else if (tokenType == 114) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.barBar");
        } else if (tokenType == 63) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.bar");
        } else if (tokenType == 64) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.caret");
        } else if (tokenType == 65) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.percent");
        } else if (tokenType == 56) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.monkeysAt");
        } else if (tokenType == 88) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.underscore");
        } else if (tokenType == 115) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.dollarDollar");
        } else if (tokenType == 47) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.dollar");
        } else if (tokenType == 45) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.dollarHash");
        } else if (tokenType == 118) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.space");
        } else if (tokenType == 116) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.hash");
        } else if (tokenType == 119) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.tab");
        } else if (tokenType == 120) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.newline");
        } else if (tokenType == Token.EOF) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.EOF");
        } else if (tokenType == 86) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.dollarHashParamsLParen");
        } else if (tokenType == 66) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.palioOperator");
        } else if (tokenType == 90) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.palioParametersType");
        } else if (tokenType == 92) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.palioParametersItem");
        } else if (tokenType == 85) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.palioGlobalVariableWithDollar");
        } else if (tokenType == 81) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.palioLocalVariableWithDollar");
        } else if (tokenType == 80) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.palioLocalVariableWithoutDollar");
        } else if (tokenType == 72) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.palioObjectCodeWithParameters");
        } else if (tokenType == 71) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.palioObjectCode");
        } else if (tokenType == 77) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.palioObjectIdWithParameters");
        } else if (tokenType == 76) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.palioObjectId");
        } else if (tokenType == 83) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.palioMethod");
        } else if (tokenType == 44) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.palioSingleLineComment");
        } else if (tokenType == 43) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.palioMultiLineComment");
        } else if (tokenType == 68) {
            symbolI18n = DesignerCoreLanguage.getText("symbol.palioElOperator");
        } else {
            // Unknown types are not an error; the number is embedded in plain, untranslated text,
            // so type 200, for example, yields "internationalization for symbol with id= 200 is
            // missing".
            symbolI18n = "internationalization for symbol with id= " + tokenType + " is missing";
        }

        return symbolI18n;
    }
}
