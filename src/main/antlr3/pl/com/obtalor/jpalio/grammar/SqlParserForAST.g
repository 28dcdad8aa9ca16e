/*
 * Parser of SQL text into a tree: comments and literals wrapped in nodes of their own, each
 * parenthesis group as a PAREN_NODE, other tokens as flat children. Unbalanced parentheses are
 * syntax errors (SqlParserForASTAdapter.isTreeGenerationSuccessful).
 */
parser grammar SqlParserForAST;

options {
    tokenVocab = SqlLexerForAST;
    output = AST;
    ASTLabelType = CommonTree;
}

tokens {
    SQL_MULTILINE_COMMENT_NODE;
    SQL_SINGLE_LINE_COMMENT_NODE;
    SQL_STRING_NODE;
    SQL_QUOTED_IDENTIFIER_NODE;
    PAREN_NODE;
}

@header {
package pl.com.obtalor.jpalio.grammar;
}

allRules : sqlContent* EOF ;

sqlContent
    : SQL_MULTILINE_COMMENT -> ^(SQL_MULTILINE_COMMENT_NODE[$SQL_MULTILINE_COMMENT] SQL_MULTILINE_COMMENT)
    | SQL_SINGLE_LINE_COMMENT -> ^(SQL_SINGLE_LINE_COMMENT_NODE[$SQL_SINGLE_LINE_COMMENT] SQL_SINGLE_LINE_COMMENT)
    | SQL_STRING -> ^(SQL_STRING_NODE[$SQL_STRING] SQL_STRING)
    | SQL_QUOTED_IDENTIFIER -> ^(SQL_QUOTED_IDENTIFIER_NODE[$SQL_QUOTED_IDENTIFIER] SQL_QUOTED_IDENTIFIER)
    | LPAREN sqlContent* RPAREN -> ^(PAREN_NODE[$LPAREN] LPAREN sqlContent* RPAREN)
    | WORD
    | SYMBOL
    ;
