/*
 * Turns ANTLR 3 recognition errors into localized messages from CoreLanguage. getExceptionMessage
 * picks a message key by the exception's runtime type and fills its placeholders with token names.
 * getTokenNameWithI18n supplies those names by translating token type numbers into symbol texts.
 * An exception of a type not listed here keeps the text of its own getMessage. No state is kept
 * between calls.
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

import pl.com.obtalor.jpalio.util.CoreLanguage;

/**
 * Stateless helper: it has no fields and both of its methods are static, so it is used without
 * creating an instance.
 */
public class PalioRecognitionExceptionResolver {
    /**
     * Returns the localized text for a parse error, and only the first matching branch runs. The
     * order of the if-else chain matters: in ANTLR 3, UnwantedTokenException and
     * MissingTokenException extend MismatchedTokenException. They are therefore tested before it,
     * or both would fall into the generic mismatched-token message.
     */
    public static String getExceptionMessage(RecognitionException exception) {
        // Default result, kept only when none of the listed exception types matches, for example a
        // plain RecognitionException.
        String message = exception.getMessage();
        if (exception instanceof UnwantedTokenException) {
            UnwantedTokenException ute = (UnwantedTokenException) exception;
            String tokenName;
            // An expected EOF is named with the symbol.EOF text, and any other expected type goes
            // through the token table. The same split is repeated in each branch that has an
            // expected token.
            if (ute.expecting == Token.EOF) {
                tokenName = CoreLanguage.getText("symbol.EOF");
            } else {
                tokenName = getTokenNameWithI18n(ute.expecting);
            }
            // Arguments are the unexpected token first and the expected token second. This order
            // must match the placeholders of the exception.unwantedTokenException text.
            message = CoreLanguage.getText("exception.unwantedTokenException",
                    getTokenNameWithI18n(ute.getUnexpectedToken().getType()),
                    tokenName);
        } else
        if (exception instanceof MissingTokenException) {
            MissingTokenException mte = (MissingTokenException) exception;
            String tokenName;
            if (mte.expecting == Token.EOF) {
                tokenName = CoreLanguage.getText("symbol.EOF");
            } else {
                tokenName = getTokenNameWithI18n(mte.expecting);
            }
            // Unlike the unwanted case, the expected token comes first and the token actually
            // found comes second, matching the placeholder order of
            // exception.missingTokenException.
            message = CoreLanguage.getText("exception.missingTokenException",
                    tokenName,
                    getTokenNameWithI18n(exception.token.getType()));
        } else
        if (exception instanceof MismatchedTokenException) {
            MismatchedTokenException mte = (MismatchedTokenException) exception;
            String tokenName;
            if (mte.expecting == Token.EOF) {
                tokenName = CoreLanguage.getText("symbol.EOF");
            } else {
                tokenName = getTokenNameWithI18n(mte.expecting);
            }
            // The found token comes first and the expected token second, as in the unwanted-token
            // message.
            message = CoreLanguage.getText("exception.mismatchedTokenException",
                    getTokenNameWithI18n(exception.token.getType()),
                    tokenName);
        } else
        if (exception instanceof MismatchedTreeNodeException) {
            MismatchedTreeNodeException mtne = (MismatchedTreeNodeException) exception;
            String tokenName;
            if (mtne.expecting == Token.EOF) {
                tokenName = CoreLanguage.getText("symbol.EOF");
            } else {
                tokenName = getTokenNameWithI18n(mtne.expecting);
            }
            // A tree walker error has a node rather than a token, so the node's toString text is
            // used as what was found.
            message = CoreLanguage.getText("exception.mismatchedTreeNodeException",
                    mtne.node.toString(),
                    tokenName);
        } else
        if (exception instanceof NoViableAltException) {
            // Only the offending token's name is passed to this message.
            message = CoreLanguage.getText("exception.noViableAltException",
                    getTokenNameWithI18n(exception.token.getType()));
        } else
        if (exception instanceof EarlyExitException) {
            // As with no viable alternative, the message gets just the offending token's name.
            message = CoreLanguage.getText("exception.earlyExitException",
                    getTokenNameWithI18n(exception.token.getType()));
        } else
        if (exception instanceof MismatchedSetException) {
            MismatchedSetException mse = (MismatchedSetException) exception;
            // The expected set is inserted through String.valueOf as it is, not translated through
            // getTokenNameWithI18n, so the message shows its raw text form.
            message = CoreLanguage.getText("exception.mismatchedSetException",
                    getTokenNameWithI18n(exception.token.getType()),
                    String.valueOf(mse.expecting));
        } else
        if (exception instanceof FailedPredicateException) {
            FailedPredicateException fpe = (FailedPredicateException) exception;
            // The rule name and predicate text are passed verbatim, and no token is translated.
            message = CoreLanguage.getText("exception.failedPredicateException",
                    fpe.ruleName, fpe.predicateText);
        }

        return message;
    }

    // Token type numbers are those generated for the Palio lexer.
    private static String getTokenNameWithI18n(int tokenType) {
        // Maps a token type number to display text by comparing it against a fixed chain of
        // constants, each tied to one symbol.* key of CoreLanguage. For example, type 66 yields
        // getText("symbol.digit") and type 91 yields getText("symbol.doubleQuote").
        String symbolI18n;
        // Each test is an exact equality and no number appears twice in the chain, so the order of
        // the branches does not change the result.
        if (tokenType == 66) {
            symbolI18n = CoreLanguage.getText("symbol.digit");
        } else if (tokenType == 79) {
            symbolI18n = CoreLanguage.getText("symbol.letter");
        } else if (tokenType == 85) {
            symbolI18n = CoreLanguage.getText("symbol.polishLetter");
        } else if (tokenType == 86) {
            symbolI18n = CoreLanguage.getText("symbol.symbol");
        } else if (tokenType == 87) {
            symbolI18n = CoreLanguage.getText("symbol.dollarLparen");
        } else if (tokenType == 63) {
            symbolI18n = CoreLanguage.getText("symbol.lparen");
        } else if (tokenType == 88) {
            symbolI18n = CoreLanguage.getText("symbol.rparen");
        } else if (tokenType == 81) {
            symbolI18n = CoreLanguage.getText("symbol.lbrace");
        } else if (tokenType == 89) {
            symbolI18n = CoreLanguage.getText("symbol.rbrace");
        } else if (tokenType == 74) {
            symbolI18n = CoreLanguage.getText("symbol.lbracket");
        } else if (tokenType == 90) {
            symbolI18n = CoreLanguage.getText("symbol.rbracket");
        } else if (tokenType == 91) {
            symbolI18n = CoreLanguage.getText("symbol.doubleQuote");
        } else if (tokenType == 92) {
            symbolI18n = CoreLanguage.getText("symbol.escDoubleQuote");
        } else if (tokenType == 99) {
            symbolI18n = CoreLanguage.getText("symbol.singleQuote");
        } else if (tokenType == 100) {
            symbolI18n = CoreLanguage.getText("symbol.escSingleQuote");
        } else if (tokenType == 101) {
            symbolI18n = CoreLanguage.getText("symbol.ltPercent");
        } else if (tokenType == 102) {
            symbolI18n = CoreLanguage.getText("symbol.percentGt");
        } else if (tokenType == 45) {
            symbolI18n = CoreLanguage.getText("symbol.ltEq");
        } else if (tokenType == 46) {
            symbolI18n = CoreLanguage.getText("symbol.lt");
        } else if (tokenType == 47) {
            symbolI18n = CoreLanguage.getText("symbol.gtEq");
        } else if (tokenType == 48) {
            symbolI18n = CoreLanguage.getText("symbol.gt");
        } else if (tokenType == 49) {
            symbolI18n = CoreLanguage.getText("symbol.ltGt");
        } else if (tokenType == 103) {
            symbolI18n = CoreLanguage.getText("symbol.semi");
        } else if (tokenType == 104) {
            symbolI18n = CoreLanguage.getText("symbol.comma");
        } else if (tokenType == 67) {
            symbolI18n = CoreLanguage.getText("symbol.dot");
        } else if (tokenType == 43) {
            symbolI18n = CoreLanguage.getText("symbol.eqEq");
        } else if (tokenType == 44) {
            symbolI18n = CoreLanguage.getText("symbol.eq");
        } else if (tokenType == 105) {
            symbolI18n = CoreLanguage.getText("symbol.bangEq");
        } else if (tokenType == 50) {
            symbolI18n = CoreLanguage.getText("symbol.bang");
        } else if (tokenType == 106) {
            symbolI18n = CoreLanguage.getText("symbol.tilde");
        } else if (tokenType == 52) {
            symbolI18n = CoreLanguage.getText("symbol.ques");
        } else if (tokenType == 107) {
            symbolI18n = CoreLanguage.getText("symbol.colon");
        } else if (tokenType == 53) {
            symbolI18n = CoreLanguage.getText("symbol.plus");
        } else if (tokenType == 54) {
            symbolI18n = CoreLanguage.getText("symbol.sub");
        } else if (tokenType == 39) {
            symbolI18n = CoreLanguage.getText("symbol.star");
        } else if (tokenType == 38) {
            symbolI18n = CoreLanguage.getText("symbol.slash");
        } else if (tokenType == 56) {
            symbolI18n = CoreLanguage.getText("symbol.ampAmp");
        } else if (tokenType == 55) {
            symbolI18n = CoreLanguage.getText("symbol.amp");
        } else if (tokenType == 109) {
            symbolI18n = CoreLanguage.getText("symbol.barBar");
        } else if (tokenType == 57) {
            symbolI18n = CoreLanguage.getText("symbol.bar");
        } else if (tokenType == 58) {
            symbolI18n = CoreLanguage.getText("symbol.caret");
        } else if (tokenType == 59) {
            symbolI18n = CoreLanguage.getText("symbol.percent");
        } else if (tokenType == 51) {
            symbolI18n = CoreLanguage.getText("symbol.monkeysAt");
        } else if (tokenType == 80) {
            symbolI18n = CoreLanguage.getText("symbol.underscore");
        } else if (tokenType == 110) {
            symbolI18n = CoreLanguage.getText("symbol.dollarDollar");
        } else if (tokenType == 42) {
            symbolI18n = CoreLanguage.getText("symbol.dollar");
        } else if (tokenType == 60) {
            symbolI18n = CoreLanguage.getText("symbol.dollarHash");
        } else if (tokenType == 112) {
            symbolI18n = CoreLanguage.getText("symbol.space");
        } else if (tokenType == 113) {
            symbolI18n = CoreLanguage.getText("symbol.tab");
        } else if (tokenType == 114) {
            symbolI18n = CoreLanguage.getText("symbol.escapeCharacter");
        } else if (tokenType == 115) {
            symbolI18n = CoreLanguage.getText("symbol.newline");
        } else if (tokenType == Token.EOF) {
            symbolI18n = CoreLanguage.getText("symbol.EOF");
        } else {
            // An unmapped type does not throw: its number is embedded in an untranslated notice.
            // For example, type 200 gives "i18n for symbol with id= 200 is missing".
            symbolI18n = "i18n for symbol with id= " + tokenType + " is missing";
        }
        return symbolI18n;
    }
}
