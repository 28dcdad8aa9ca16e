/*
 * Parser of Java source into a tree: comments and literals wrapped in nodes of their own, each
 * bracket pair as a node holding its content, other tokens as flat children. A bracket closed by
 * another kind is a syntax error (JavaParserForASTAdapter.isTreeGenerationSuccessful).
 */
parser grammar JavaParserForAST;

options {
    tokenVocab = JavaLexerForAST;
    output = AST;
    ASTLabelType = CommonTree;
}

tokens {
    JAVA_MULTILINE_COMMENT_NODE;
    JAVA_SINGLE_LINE_COMMENT_NODE;
    JAVA_STRING_NODE;
    JAVA_CHARACTER_NODE;
    PAREN_NODE;
    BRACE_NODE;
    BRACKET_NODE;
}

@header {
package pl.com.obtalor.jpalio.grammar;
}

allRules : javaContent* EOF ;

javaContent
    : JAVA_MULTILINE_COMMENT -> ^(JAVA_MULTILINE_COMMENT_NODE[$JAVA_MULTILINE_COMMENT] JAVA_MULTILINE_COMMENT)
    | JAVA_SINGLE_LINE_COMMENT -> ^(JAVA_SINGLE_LINE_COMMENT_NODE[$JAVA_SINGLE_LINE_COMMENT] JAVA_SINGLE_LINE_COMMENT)
    | JAVA_STRING -> ^(JAVA_STRING_NODE[$JAVA_STRING] JAVA_STRING)
    | JAVA_CHARACTER -> ^(JAVA_CHARACTER_NODE[$JAVA_CHARACTER] JAVA_CHARACTER)
    | LPAREN javaContent* RPAREN -> ^(PAREN_NODE[$LPAREN] LPAREN javaContent* RPAREN)
    | LBRACE javaContent* RBRACE -> ^(BRACE_NODE[$LBRACE] LBRACE javaContent* RBRACE)
    | LBRACKET javaContent* RBRACKET -> ^(BRACKET_NODE[$LBRACKET] LBRACKET javaContent* RBRACKET)
    | WORD
    | SYMBOL
    ;
