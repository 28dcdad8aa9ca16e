/*
 * Parser of Palio page text into the tree that PalioModelGenerator reads. Top-level text stays a
 * flat list of tokens with the Palio constructs as subtrees among them. A construct's subtree
 * holds its own tokens (for offsets) and, after the opening token, the node of its parameters;
 * a cast "(Type)" is a CAST_NODE just before what it applies to. Inside "$[ ]" the SuperPalio
 * expressions are trees rooted at their operator token. Syntax errors are recorded in
 * getErrorList() and become error nodes.
 */
parser grammar PalioParserForAST;

options {
    tokenVocab = PalioForAST;
    output = AST;
    ASTLabelType = CommonTree;
}

@header {
package pl.com.obtalor.jpalio.grammar;

import java.util.ArrayList;
import java.util.List;
}

@members {
    private final List<RecognitionException> errorList = new ArrayList<RecognitionException>();

    public List<RecognitionException> getErrorList() {
        return errorList;
    }

    @Override
    public void reportError(RecognitionException e) {
        if (!state.errorRecovery) {
            errorList.add(e);
        }
        super.reportError(e);
    }

    /** "(Type)" with a capitalised type name, followed by something it can apply to. */
    private boolean isCastAhead() {
        if (input.LA(1) != LPAREN || input.LA(2) != LETTER || !Character.isUpperCase(input.LT(2).getText().charAt(0))) {
            return false;
        }
        int i = 3;
        while (input.LA(i) == LETTER || input.LA(i) == POLISH_LETTER || input.LA(i) == DIGIT || input.LA(i) == UNDERSCORE
                || input.LA(i) == DOT) {
            i++;
        }
        while (input.LA(i) == LBRACKET && input.LA(i + 1) == RBRACKET) {
            i += 2;
        }
        if (input.LA(i) != RPAREN) {
            return false;
        }
        switch (input.LA(i + 1)) {
            case COMMA: case RPAREN: case RBRACKET: case RBRACE: case SEMI: case EOF: case PLUS: case STAR: case SLASH:
            case EQ: case EQ_EQ: case BANG_EQ: case LT: case LT_EQ: case LT_GT: case GT: case GT_EQ: case AMP_AMP:
            case BAR_BAR: case QUES: case COLON:
                return false;
            default:
                return true;
        }
    }
}

allRules : content* EOF ;

content : palioElement | ~(PALIO_METHOD | PALIO_OPERATOR | PALIO_OBJECT_CODE | PALIO_OBJECT_CODE_WITH_PARAMETERS | PALIO_OBJECT_ID
    | PALIO_OBJECT_ID_WITH_PARAMETERS | PALIO_LOCAL_VARIABLE_WITH_DOLLAR | PALIO_LOCAL_VARIABLE_WITH_DOLLAR_LBRACKET
    | PALIO_GLOBAL_VARIABLE_WITH_DOLLAR | PALIO_GLOBAL_VARIABLE_WITH_DOLLAR_LBRACKET | PALIO_EL_OPERATOR | PALIO_MULTI_LINE_COMMENT
    | PALIO_SINGLE_LINE_COMMENT | DOLLAR_LBRACKET | IMPORT_LPAREN | PALIO_PARAMETERS_LPAREN) ;

palioElement
    : palioCall[false]
    | palioVariable[false]
    | comment
    | superPalioBlock
    | importDeclaration
    | hashParameters
    ;

palioCall[boolean superPalio]
    : PALIO_METHOD parameters[$PALIO_METHOD, superPalio] RPAREN
      -> ^(PALIO_METHOD_NODE[$PALIO_METHOD] PALIO_METHOD parameters RPAREN)
    | PALIO_OPERATOR parameters[$PALIO_OPERATOR, superPalio] RPAREN
      -> ^(PALIO_OPERATOR_NODE[$PALIO_OPERATOR] PALIO_OPERATOR parameters RPAREN)
    | PALIO_OBJECT_CODE_WITH_PARAMETERS parameters[$PALIO_OBJECT_CODE_WITH_PARAMETERS, superPalio] RPAREN
      -> ^(PALIO_OBJECT_CODE_WITH_PARAMETERS_NODE[$PALIO_OBJECT_CODE_WITH_PARAMETERS] PALIO_OBJECT_CODE_WITH_PARAMETERS parameters RPAREN)
    | PALIO_OBJECT_ID_WITH_PARAMETERS parameters[$PALIO_OBJECT_ID_WITH_PARAMETERS, superPalio] RPAREN
      -> ^(PALIO_OBJECT_ID_WITH_PARAMETERS_NODE[$PALIO_OBJECT_ID_WITH_PARAMETERS] PALIO_OBJECT_ID_WITH_PARAMETERS parameters RPAREN)
    | PALIO_OBJECT_CODE
    | PALIO_OBJECT_ID
    | PALIO_EL_OPERATOR -> ^(PALIO_EL_OPERATOR_NODE[$PALIO_EL_OPERATOR] PALIO_EL_OPERATOR)
    ;

parameters[Token opener, boolean superPalio]
    : {superPalio}?=> (listExpression | COMMA)* -> ^(PARAMETERS_NODE[$opener] listExpression*)
    | (parameter | COMMA)* -> ^(PARAMETERS_NODE[$opener] parameter*)
    ;

palioVariable[boolean superPalio]
    : (PALIO_LOCAL_VARIABLE_WITH_DOLLAR DOT name LPAREN)=> PALIO_LOCAL_VARIABLE_WITH_DOLLAR invokedMethod[superPalio]
      -> ^(PALIO_LOCAL_VARIABLE_WITH_DOLLAR_METHOD_NODE[$PALIO_LOCAL_VARIABLE_WITH_DOLLAR] PALIO_LOCAL_VARIABLE_WITH_DOLLAR invokedMethod)
    | PALIO_LOCAL_VARIABLE_WITH_DOLLAR
    | PALIO_LOCAL_VARIABLE_WITH_DOLLAR_LBRACKET index[$PALIO_LOCAL_VARIABLE_WITH_DOLLAR_LBRACKET, superPalio] RBRACKET
      -> ^(PALIO_LOCAL_VARIABLE_WITH_DOLLAR_ARRAY_NODE[$PALIO_LOCAL_VARIABLE_WITH_DOLLAR_LBRACKET] PALIO_LOCAL_VARIABLE_WITH_DOLLAR_LBRACKET index RBRACKET)
    | PALIO_GLOBAL_VARIABLE_WITH_DOLLAR
    | PALIO_GLOBAL_VARIABLE_WITH_DOLLAR_LBRACKET index[$PALIO_GLOBAL_VARIABLE_WITH_DOLLAR_LBRACKET, superPalio] RBRACKET
      -> ^(PALIO_GLOBAL_VARIABLE_WITH_DOLLAR_ARRAY_NODE[$PALIO_GLOBAL_VARIABLE_WITH_DOLLAR_LBRACKET] PALIO_GLOBAL_VARIABLE_WITH_DOLLAR_LBRACKET index RBRACKET)
    ;

localVariable[boolean superPalio]
    : (PALIO_LOCAL_VARIABLE_WITHOUT_DOLLAR DOT name LPAREN)=> PALIO_LOCAL_VARIABLE_WITHOUT_DOLLAR invokedMethod[superPalio]
      -> ^(PALIO_LOCAL_VARIABLE_WITHOUT_DOLLAR_METHOD_NODE[$PALIO_LOCAL_VARIABLE_WITHOUT_DOLLAR] PALIO_LOCAL_VARIABLE_WITHOUT_DOLLAR invokedMethod)
    | PALIO_LOCAL_VARIABLE_WITHOUT_DOLLAR
    | PALIO_LOCAL_VARIABLE_WITHOUT_DOLLAR_LBRACKET index[$PALIO_LOCAL_VARIABLE_WITHOUT_DOLLAR_LBRACKET, superPalio] RBRACKET
      -> ^(PALIO_LOCAL_VARIABLE_WITHOUT_DOLLAR_ARRAY_NODE[$PALIO_LOCAL_VARIABLE_WITHOUT_DOLLAR_LBRACKET] PALIO_LOCAL_VARIABLE_WITHOUT_DOLLAR_LBRACKET index RBRACKET)
    ;

invokedMethod[boolean superPalio]
    : DOT name LPAREN parameters[$LPAREN, superPalio] RPAREN
      -> ^(INVOKED_METHOD_NODE[$LPAREN] name LPAREN parameters RPAREN)
    ;

index[Token opener, boolean superPalio]
    : {superPalio}?=> (listExpression | COMMA)* -> ^(SUPER_PALIO_INDEX_NODE[$opener] listExpression*)
    | (parameter | COMMA)* -> ^(PALIO_INDEX_NODE[$opener] parameter*)
    ;

comment
    : PALIO_MULTI_LINE_COMMENT -> ^(PALIO_MULTI_LINE_COMMENT_NODE[$PALIO_MULTI_LINE_COMMENT] PALIO_MULTI_LINE_COMMENT)
    | PALIO_SINGLE_LINE_COMMENT -> ^(PALIO_SINGLE_LINE_COMMENT_NODE[$PALIO_SINGLE_LINE_COMMENT] PALIO_SINGLE_LINE_COMMENT)
    ;

importDeclaration : importTokens -> ^(IMPORT_NODE[$start] importTokens) ;
importTokens : IMPORT_LPAREN ~(RPAREN)* RPAREN ;

hashParameters
    : PALIO_PARAMETERS_LPAREN (PALIO_PARAMETERS_TYPE PALIO_PARAMETERS_ITEM | COMMA)* RPAREN
      -> ^(HASH_PARAMETERS_NODE[$PALIO_PARAMETERS_LPAREN] PALIO_PARAMETERS_LPAREN (PALIO_PARAMETERS_TYPE PALIO_PARAMETERS_ITEM)* RPAREN)
    ;

// Palio parameters

parameter : cast? parameterValue ;

cast : {isCastAhead()}?=> castTokens -> ^(CAST_NODE[$start] castTokens) ;
castTokens : LPAREN dottedName (LBRACKET RBRACKET)* RPAREN ;

parameterValue
    : palioCall[false]
    | palioVariable[false]
    | localVariable[false]
    | doubleQuoteString
    | (DIGIT DIGIT DIGIT DIGIT SUB DIGIT DIGIT SUB)=> date
    | braceBlock
    | parenBlock
    | array
    | simpleParameter
    ;

date : dateTokens -> ^(DATE_NODE[$start] dateTokens) ;
dateTokens : DIGIT DIGIT DIGIT DIGIT SUB DIGIT DIGIT SUB DIGIT DIGIT ((DIGIT DIGIT COLON)=> DIGIT DIGIT COLON DIGIT DIGIT (options {greedy = true;} : COLON DIGIT DIGIT)?)? ;

braceBlock : braceTokens -> ^(BRACE_BLOCK_NODE[$start] braceTokens) ;
braceTokens : LBRACE braceContent* RBRACE ;
braceContent : palioElement | LBRACE braceContent* RBRACE | ~(PALIO_METHOD | PALIO_OPERATOR | PALIO_OBJECT_CODE | PALIO_OBJECT_CODE_WITH_PARAMETERS | PALIO_OBJECT_ID
    | PALIO_OBJECT_ID_WITH_PARAMETERS | PALIO_LOCAL_VARIABLE_WITH_DOLLAR | PALIO_LOCAL_VARIABLE_WITH_DOLLAR_LBRACKET
    | PALIO_GLOBAL_VARIABLE_WITH_DOLLAR | PALIO_GLOBAL_VARIABLE_WITH_DOLLAR_LBRACKET | PALIO_EL_OPERATOR | PALIO_MULTI_LINE_COMMENT
    | PALIO_SINGLE_LINE_COMMENT | DOLLAR_LBRACKET | IMPORT_LPAREN | PALIO_PARAMETERS_LPAREN | LBRACE | RBRACE) ;

parenBlock : {!isCastAhead()}?=> parenTokens -> ^(PAREN_BLOCK_NODE[$start] parenTokens) ;
parenTokens : LPAREN parenContent* RPAREN ;
parenContent : palioElement | LPAREN parenContent* RPAREN | ~(PALIO_METHOD | PALIO_OPERATOR | PALIO_OBJECT_CODE | PALIO_OBJECT_CODE_WITH_PARAMETERS | PALIO_OBJECT_ID
    | PALIO_OBJECT_ID_WITH_PARAMETERS | PALIO_LOCAL_VARIABLE_WITH_DOLLAR | PALIO_LOCAL_VARIABLE_WITH_DOLLAR_LBRACKET
    | PALIO_GLOBAL_VARIABLE_WITH_DOLLAR | PALIO_GLOBAL_VARIABLE_WITH_DOLLAR_LBRACKET | PALIO_EL_OPERATOR | PALIO_MULTI_LINE_COMMENT
    | PALIO_SINGLE_LINE_COMMENT | DOLLAR_LBRACKET | IMPORT_LPAREN | PALIO_PARAMETERS_LPAREN | LPAREN | RPAREN) ;

array : LBRACKET (parameter | COMMA)* RBRACKET -> ^(ARRAY_NODE[$LBRACKET] LBRACKET parameter* RBRACKET) ;

simpleParameter : simpleTokens -> ^(SIMPLE_PARAMETER_NODE[$start] simpleTokens) ;
simpleTokens : (simpleToken | singleQuoteString) (options {greedy = true;} : simpleToken | singleQuoteString | {input.LA(1) == LPAREN}?=> parameterGroup)* ;
simpleToken : ~(PALIO_METHOD | PALIO_OPERATOR | PALIO_OBJECT_CODE | PALIO_OBJECT_CODE_WITH_PARAMETERS | PALIO_OBJECT_ID
    | PALIO_OBJECT_ID_WITH_PARAMETERS | PALIO_LOCAL_VARIABLE_WITH_DOLLAR | PALIO_LOCAL_VARIABLE_WITH_DOLLAR_LBRACKET
    | PALIO_GLOBAL_VARIABLE_WITH_DOLLAR | PALIO_GLOBAL_VARIABLE_WITH_DOLLAR_LBRACKET | PALIO_EL_OPERATOR | PALIO_MULTI_LINE_COMMENT
    | PALIO_SINGLE_LINE_COMMENT | DOLLAR_LBRACKET | IMPORT_LPAREN | PALIO_PARAMETERS_LPAREN | PALIO_LOCAL_VARIABLE_WITHOUT_DOLLAR | PALIO_LOCAL_VARIABLE_WITHOUT_DOLLAR_LBRACKET | COMMA
    | LPAREN | RPAREN | LBRACKET | RBRACKET | LBRACE | RBRACE | DOUBLE_QUOTE | SINGLE_QUOTE) ;
parameterGroup : groupTokens -> ^(PARAMETER_GROUP_NODE[$start] groupTokens) ;
groupTokens : LPAREN (simpleToken | COMMA | singleQuoteString | groupTokens)* RPAREN ;

singleQuoteString : singleQuoteTokens -> ^(SINGLE_QUOTE_STRING_NODE[$start] singleQuoteTokens) ;
singleQuoteTokens : SINGLE_QUOTE ~(SINGLE_QUOTE)* SINGLE_QUOTE ;

doubleQuoteString : doubleQuoteTokens -> ^(DOUBLE_QUOTE_STRING_NODE[$start] doubleQuoteTokens) ;
doubleQuoteTokens : DOUBLE_QUOTE (palioElement | ~(PALIO_METHOD | PALIO_OPERATOR | PALIO_OBJECT_CODE | PALIO_OBJECT_CODE_WITH_PARAMETERS | PALIO_OBJECT_ID
    | PALIO_OBJECT_ID_WITH_PARAMETERS | PALIO_LOCAL_VARIABLE_WITH_DOLLAR | PALIO_LOCAL_VARIABLE_WITH_DOLLAR_LBRACKET
    | PALIO_GLOBAL_VARIABLE_WITH_DOLLAR | PALIO_GLOBAL_VARIABLE_WITH_DOLLAR_LBRACKET | PALIO_EL_OPERATOR | PALIO_MULTI_LINE_COMMENT
    | PALIO_SINGLE_LINE_COMMENT | DOLLAR_LBRACKET | IMPORT_LPAREN | PALIO_PARAMETERS_LPAREN | DOUBLE_QUOTE))* DOUBLE_QUOTE ;

name : (LETTER | POLISH_LETTER | UNDERSCORE) (options {greedy = true;} : LETTER | POLISH_LETTER | UNDERSCORE | DIGIT)* ;
dottedName : name (DOT name)* ;

// SuperPalio, inside "$[ ]"

superPalioBlock
    : DOLLAR_LBRACKET code RBRACKET -> ^(SUPER_PALIO_BLOCK_NODE[$DOLLAR_LBRACKET] DOLLAR_LBRACKET code RBRACKET)
    ;

code : (listExpression | SEMI)* -> ^(CODE_NODE[$start] listExpression*) ;

listExpression
    : (cast unary listEnd)=> cast unary
    | expression
    ;
listEnd : COMMA | RPAREN | RBRACKET | RBRACE | SEMI | EOF ;

expression : ternary (EQ^ expression)? ;
ternary : logicalOr (QUES^ logicalOr COLON! logicalOr)? ;
logicalOr : logicalAnd (BAR_BAR^ logicalAnd)* ;
logicalAnd : equality (AMP_AMP^ equality)* ;
equality : relational ((EQ_EQ^ | BANG_EQ^ | LT_GT^) relational)* ;
relational : operand ((LT^ | LT_EQ^ | GT^ | GT_EQ^) operand)? ;

operand
    : (cast unary (PLUS | SUB | STAR | SLASH))=> additive
    | (cast)=> cast unary -> ^(CASTED_EXPRESSION_NODE[$start] cast unary)
    | additive
    ;

additive : multiplicative (options {greedy = true;} : (PLUS^ | SUB^) multiplicative)* ;
multiplicative : cast? unary ((STAR^ | SLASH^) cast? unary)* ;
unary : BANG^ unary | primary ;

primary
    : palioCall[true]
    | palioVariable[true]
    | localVariable[true]
    | (dottedName LPAREN)=> functionCall
    | (name LBRACKET)=> name LBRACKET index[$LBRACKET, true] RBRACKET
      -> ^(SUPER_PALIO_GLOBAL_VARIABLE_ARRAY_NODE[$start] ^(SUPER_PALIO_GLOBAL_VARIABLE_NODE[$start] name) LBRACKET index RBRACKET)
    | name -> ^(SUPER_PALIO_GLOBAL_VARIABLE_NODE[$start] name)
    | (SUB? DIGIT+ DOT DIGIT)=> decimalTokens -> ^(DECIMAL_NODE[$start] decimalTokens)
    | integerTokens -> ^(INTEGER_NODE[$start] integerTokens)
    | doubleQuoteString
    | LBRACKET (listExpression | COMMA)* RBRACKET -> ^(ARRAY_NODE[$LBRACKET] LBRACKET listExpression* RBRACKET)
    | LBRACE code RBRACE -> ^(BRACE_BLOCK_NODE[$LBRACE] LBRACE code RBRACE)
    | LPAREN parameters[$LPAREN, true] RPAREN -> ^(PAREN_BLOCK_NODE[$LPAREN] LPAREN parameters RPAREN)
    | superPalioBlock
    | hashParameters
    ;

functionCall : functionTokens -> ^(PALIO_METHOD_NODE[$start] functionTokens) ;
functionTokens : dottedName LPAREN parameters[$LPAREN, true] RPAREN ;

integerTokens : SUB? (options {greedy = true;} : DIGIT)+ ;
decimalTokens : SUB? DIGIT+ DOT (options {greedy = true;} : DIGIT)+ ;
