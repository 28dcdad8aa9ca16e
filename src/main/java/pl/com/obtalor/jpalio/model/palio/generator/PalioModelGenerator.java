package pl.com.obtalor.jpalio.model.palio.generator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.CommonToken;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.Token;
import org.antlr.runtime.tree.BaseTree;
import org.antlr.runtime.tree.CommonErrorNode;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.Tree;

import pl.com.obtalor.jpalio.grammar.PalioLexerForASTAdapter;
import pl.com.obtalor.jpalio.grammar.PalioParserForAST;
import pl.com.obtalor.jpalio.grammar.PalioParserForASTAdapter;
import pl.com.obtalor.jpalio.model.AbstractModelElement;
import pl.com.obtalor.jpalio.model.ApplicationSource;
import pl.com.obtalor.jpalio.model.engine.ModelException;
import pl.com.obtalor.jpalio.model.engine.ModelGenerator;
import pl.com.obtalor.jpalio.model.engine.OffsetFixer;
import pl.com.obtalor.jpalio.model.palio.PalioCompilationAnalyze;
import pl.com.obtalor.jpalio.model.palio.PalioInternalModel;
import pl.com.obtalor.jpalio.model.palio.PalioModelElement;
import pl.com.obtalor.jpalio.model.palio.PalioModelExpression;
import pl.com.obtalor.jpalio.model.palio.PalioModelParametrizedExpression;
import pl.com.obtalor.jpalio.model.palio.PalioPublicModel;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelArray;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelArrayAccess;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelBraceBlock;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelBuiltInMethod;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelClassCast;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelClassElement;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelConstant;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelDate;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelDoubleQuoteString;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelElOperator;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelGlobalVariable;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelHashParameters;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelImport;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelLocalVariable;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelLocalVariableMethod;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelMethod;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelMethodInvokedOnLocalVariable;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelMultiComment;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelNumeric;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelObjectByCode;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelObjectByID;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelParameterContainer;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelParenBlock;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelSingleComment;
import pl.com.obtalor.jpalio.model.palio.element.SuperPalioModelBlock;
import pl.com.obtalor.jpalio.model.palio.element.superPalio.SuperPalioModelAdditive;
import pl.com.obtalor.jpalio.model.palio.element.superPalio.SuperPalioModelAssignment;
import pl.com.obtalor.jpalio.model.palio.element.superPalio.SuperPalioModelConjunction;
import pl.com.obtalor.jpalio.model.palio.element.superPalio.SuperPalioModelDisjunction;
import pl.com.obtalor.jpalio.model.palio.element.superPalio.SuperPalioModelMultiplication;
import pl.com.obtalor.jpalio.model.palio.element.superPalio.SuperPalioModelNegation;
import pl.com.obtalor.jpalio.model.palio.element.superPalio.SuperPalioModelQuestion;
import pl.com.obtalor.jpalio.model.palio.element.superPalio.SuperPalioModelRelation;
import pl.com.obtalor.jpalio.stream.SystemErrorSilenceDispatcher;
import pl.com.obtalor.jpalio.stream.SystemOutputSilenceDispatcher;

/**
 * Turns the ANTLR tree for one Palio object into a model of elements with offsets into the object
 * text. Call setModelContent before generate; each generate call replaces the internal and public
 * models and keeps the old internal model as the previous one.
 */
@SuppressWarnings({"MagicNumber", "OverlyComplexClass"})
public class PalioModelGenerator<K> implements ModelGenerator<PalioInternalModel<K>, PalioPublicModel<K>> {

    // These dispatchers mute System.err and System.out while ANTLR parses, so the parser's own
    // error printing does not reach the console.
    private static final SystemErrorSilenceDispatcher SESAD = new SystemErrorSilenceDispatcher();
    private static final SystemOutputSilenceDispatcher SOSAD = new SystemOutputSilenceDispatcher();

    private PalioCompilationAnalyze<K> compiler;
    private PalioInternalModel<K> previousInternalModel;
    // Source text of the object being modelled. Every element text is cut from it with substring,
    // so all offsets must fall within its length.
    private String objectContent = "";
    private PalioInternalModel<K> internalModel;
    private PalioPublicModel<K> publicModel;

    public PalioModelGenerator(final ApplicationSource source) {
        compiler = new PalioCompilationAnalyze<>(source);
    }

    public PalioInternalModel<K> getPreviousInternalModel() {
        return previousInternalModel;
    }

    @Override
    public PalioInternalModel<K> getInternalModel() {
        return internalModel;
    }

    @Override
    public PalioPublicModel<K> getPublicModel() {
        return publicModel;
    }

    public PalioCompilationAnalyze<K> getCompiler() {
        return compiler;
    }

    // Builds a new model from objectContent. Inspection data is copied from the previous model
    // even when parsing yields no tree, so it survives a content change.
    @Override
    @SuppressWarnings({ "InstanceofCatchParameter", "CallToPrintStackTrace" })
    public void generate() throws InterruptedException {
        // On the first run there is no earlier model, so an empty model spanning 0..0 is used and
        // copyInspection always has a source.
        if (internalModel == null) {
            previousInternalModel = new PalioInternalModel<>(0, 0);
        } else {
            previousInternalModel = internalModel;
        }

        // The streams are muted only around the raw parse; the later tree walk and compile run
        // with normal output.
        SESAD.makeSilent();
        SOSAD.makeSilent();
        PalioParserForAST.allRules_return allRulesTree;
        try {
            allRulesTree = generateRawAntlrModel();
        } finally {
            SESAD.makeVerbose();
            SOSAD.makeVerbose();
        }

        // A null result means the lexer produced no tokens. internalModel then stays the empty
        // model made in generateRawAntlrModel.
        if (allRulesTree != null) {
            addElementsToPalioBraceBlock(allRulesTree.getTree(), internalModel);
            internalModel.setDebugTree(allRulesTree.getTree());
            // A failure in compiler.make does not stop generation: the copy of inspection data and
            // the new public model still follow.
            try {
                compiler.make(internalModel);
            } catch (Exception e) {
                Throwable cause;
                // walk down to the root cause
                for (cause = e; cause.getCause() != null; cause = cause.getCause()) {
                    ;
                }
                // An interrupt may arrive wrapped in other exceptions, so the innermost cause is
                // checked. Rethrowing it lets a cancelled generation stop, while any other failure
                // is only printed.
                if (cause instanceof InterruptedException) {
                    throw (InterruptedException) cause;
                } else {
                    e.printStackTrace();
                }
            }
        }
        compiler.copyInspection(previousInternalModel, internalModel);
        publicModel = new PalioPublicModel<>();
    }

    // Adds the model elements for a node's children to a brace block. Children whose type has no
    // mapping are skipped without error.
    private void addElementsToPalioBraceBlock(Tree node, PalioModelBraceBlock palioBlock) {
        if (node != null) {
            if (((BaseTree) node).getChildren() != null) {
                // The loop bound is the child count minus one, so the last child is never visited.
                int numberOfChildren = ((BaseTree) node).getChildren().size() - 1;
                for (int i = 0; i < numberOfChildren; i++) {
                    Tree child = node.getChild(i);
                    int nodeType = child.getType();

                    PalioModelElement element = getElementForPalioBlock(child, nodeType);
                    if (element != null) {
                        palioBlock.addChild(element);
                    } else if (nodeType == PalioParserForAST.DOUBLE_QUOTE_STRING_NODE) {
                        int numberOfStringChildren = child.getChildCount();
                        for (int j = 0; j < numberOfStringChildren; j++) {
                            Tree stringChild = child.getChild(j);
                            int stringNodeType = stringChild.getType();

                            PalioModelElement stringElement = getElementForPalioBlock(stringChild, stringNodeType);
                            if (stringElement != null) {
                                palioBlock.addChild(stringElement);
                            }
                        }
                    }
                }
                // Parents are reset over the whole internal model, not just this block, so
                // elements in nested blocks also get correct parents.
                setParentForExpressionsInInternalModel();
            }
        }
    }

    // Does the same as addElementsToPalioBraceBlock, but with no descent into grandchildren. It
    // also stops before the last child.
    private void addElementsToPalioParenBlock(Tree node, PalioModelParenBlock palioBlock) {
        if (node != null) {
            if (((BaseTree) node).getChildren() != null) {
                int numberOfChildren = ((BaseTree) node).getChildren().size() - 1;
                for (int i = 0; i < numberOfChildren; i++) {
                    Tree child = node.getChild(i);
                    int nodeType = child.getType();

                    PalioModelElement element = getElementForPalioBlock(child, nodeType);
                    if (element != null) {
                        palioBlock.addChild(element);
                    }
                }
                setParentForExpressionsInInternalModel();
            }
        }
    }

    // Maps one top-level node type to a model element. It returns null for unmapped types and for
    // elements whose stop offset came out as -1.
    private PalioModelElement getElementForPalioBlock(Tree node, int nodeType) {
        PalioModelElement element = null;
        if (nodeType == PalioParserForAST.PALIO_LOCAL_VARIABLE_WITH_DOLLAR) {
            element = getPalioLocalVariableWithDollar(node);
        } else if (nodeType == PalioParserForAST.PALIO_LOCAL_VARIABLE_WITH_DOLLAR_ARRAY_NODE) {
            element = getLocalVariableWithDollarArray(node);
        } else if (nodeType == PalioParserForAST.PALIO_LOCAL_VARIABLE_WITH_DOLLAR_METHOD_NODE) {
            element = getPalioLocalVariableWithDollarMethodAccess(node);
        } else if (nodeType == PalioParserForAST.PALIO_GLOBAL_VARIABLE_WITH_DOLLAR_ARRAY_NODE) {
            element = getGlobalVariableArray(node);
        } else if (nodeType == PalioParserForAST.PALIO_GLOBAL_VARIABLE_WITH_DOLLAR) {
            element = getPalioGlobalVariableWithDollar(node);
        } else if (nodeType == PalioParserForAST.PALIO_METHOD_NODE) {
            element = getPalioMethod(node, false);
        } else if (nodeType == PalioParserForAST.PALIO_EL_OPERATOR_NODE) {
            element = getPalioElOperator(node);
        } else if (nodeType == PalioParserForAST.PALIO_OPERATOR_NODE) {
            element = getPalioMethod(node, true);
        } else if (nodeType == PalioParserForAST.PALIO_OBJECT_CODE) {
            element = getPalioObjectCode(node);
        } else if (nodeType == PalioParserForAST.PALIO_OBJECT_CODE_WITH_PARAMETERS_NODE) {
            element = getObjectReferenceWithParameters(node);
        } else if (nodeType == PalioParserForAST.PALIO_OBJECT_ID) {
            element = getPalioObjectID(node);
        } else if (nodeType == PalioParserForAST.PALIO_OBJECT_ID_WITH_PARAMETERS_NODE) {
            element = getObjectIDWithParameters(node);
        } else if (nodeType == PalioParserForAST.PALIO_MULTI_LINE_COMMENT_NODE) {
            element = getMultilineCommentElement(node);
        } else if (nodeType == PalioParserForAST.PALIO_SINGLE_LINE_COMMENT_NODE) {
            element = getSinglelineCommentElement(node);
        } else if (nodeType == PalioParserForAST.SUPER_PALIO_BLOCK_NODE) {
            element = getSuperPalioBlock(node);
        } else if (nodeType == PalioParserForAST.IMPORT_NODE) {
            element = getImportElement(node);
        } else if (nodeType == PalioParserForAST.HASH_PARAMETERS_NODE) {
            element = getHashParametersElement(node);
        }
        return element;
    }

    // Builds a hash-parameters element. Children 1..last-1 come in pairs; each pair becomes a cast
    // of a class element applied to a local variable.
    private PalioModelElement getHashParametersElement(Tree node) {
        int lastTokenIndex = node.getChildCount() - 1;
        int parametersTokenIndex;
        PalioModelHashParameters element = null;
        int startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
        // An error node has no usable token, so the start and stop come from the range of tokens
        // it covers.
        if (node.getChild(0) instanceof CommonErrorNode) {
            startOffset = ((CommonToken) ((CommonErrorNode) node.getChild(0)).start).getStartIndex();
        }
        int stopOffset;
        if (node.getChild(0) instanceof CommonErrorNode) {
            stopOffset = ((CommonToken) ((CommonErrorNode) node.getChild(0)).stop).getStopIndex();
        } else if ("<missing RPAREN>".equals(((CommonTree) node.getChild(lastTokenIndex)).
            getToken().getText())) {
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex - 1)).
                getToken());
        } else {
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).
                getToken());
        }
        // A stop offset of -1 means the offset could not be found, and no element is built.
        if (stopOffset != -1) {
            String text;
            element = new PalioModelHashParameters(startOffset, stopOffset);
            element.getParameterContainer().setElementBounds(element.getNameEndOffset(), element.getElementEnd());
            // Pairs are read only when the inner child count is even. For example, with 5 children
            // last is 4, and the pairs read are (1,2) and (3,4).
            if ((lastTokenIndex - 1) % 2 == 0) {
                // Reading stops at the first pair whose types do not match, so the trailing pairs
                // after it are dropped.
                for (parametersTokenIndex = 1; (parametersTokenIndex <= lastTokenIndex - 1) &&
                    (node.getChild(parametersTokenIndex).getType() == PalioParserForAST.PALIO_PARAMETERS_TYPE) &&
                    (node.getChild(parametersTokenIndex + 1).getType() == PalioParserForAST.PALIO_PARAMETERS_ITEM); parametersTokenIndex += 2) {
                    startOffset = OffsetFixer.getStartOffset((CommonToken) (((CommonTree) node.
                        getChild(parametersTokenIndex)).getToken()));
                    stopOffset = OffsetFixer.getStopOffset((CommonToken) (((CommonTree) node.
                        getChild(parametersTokenIndex)).getToken()));
                    text = objectContent.substring(startOffset, stopOffset);
                    PalioModelClassElement castType = new PalioModelClassElement(startOffset, stopOffset, text,
                        true);
                    startOffset = OffsetFixer.getStartOffset((CommonToken) (((CommonTree) node.
                        getChild(parametersTokenIndex + 1)).getToken()));
                    stopOffset = OffsetFixer.getStopOffset((CommonToken) (((CommonTree) node.
                        getChild(parametersTokenIndex + 1)).getToken()));
                    text = objectContent.substring(startOffset, stopOffset);
                    PalioModelExpression castedExpression = new PalioModelLocalVariable(startOffset, stopOffset,
                        text, true);

                    element.getParameterContainer().addChild(new PalioModelClassCast(castType, castedExpression));
                }
            }
        }
        return element;
    }

    // An import is built only when the first child is a real token. The element spans from the
    // first child to the last, and the text is taken from the source.
    private PalioModelElement getImportElement(Tree node) {
        int lastTokenIndex = node.getChildCount() - 1;
        PalioModelImport element = null;
        if (!(node.getChild(0) instanceof CommonErrorNode)) {
            int startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
            int stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).
                getToken());
            if (stopOffset != -1) {
                String text = objectContent.substring(startOffset, stopOffset);
                element = new PalioModelImport(startOffset, stopOffset, text);
            }
        }
        return element;
    }

    // Walks every top-level element and sets its parent, recursing down to the leaves.
    private void setParentForExpressionsInInternalModel() {
        List<PalioModelElement> expressions = internalModel.getChildren();
        for (PalioModelElement expression : expressions) {
            setParent(internalModel, expression);
        }
    }

    // Children are given their parent before the element itself. Null children are skipped, and an
    // element with no children just gets the given parent.
    private static void setParent(AbstractModelElement parent, AbstractModelElement expression) {
        if (expression.getChildren().isEmpty()) {
            expression.setParent(parent);
        } else {
            for (AbstractModelElement child : expression.getChildren()) {
                if (child != null) {
                    setParent(expression, child);
                }
            }
            expression.setParent(parent);
        }
    }

    // Builds the SuperPalio block from the first child to the last. Only a child at index 1 with
    // the expected type adds inner expressions.
    private SuperPalioModelBlock getSuperPalioBlock(Tree node) {
        int lastTokenIndex = node.getChildCount() - 1;
        int parameterTokenIndex;
        Tree parameterNode;
        int startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
        int stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).
            getToken());
        SuperPalioModelBlock superPalioBlock = null;
        if (stopOffset != -1) {
            superPalioBlock = new SuperPalioModelBlock(startOffset, stopOffset);
            parameterTokenIndex = 1;
            parameterNode = node.getChild(parameterTokenIndex);
            if (parameterNode.getType() == PalioParserForAST.CODE_NODE) {
                addElementsToSuperPalioRootNode(parameterNode, superPalioBlock);
            }
        }
        return superPalioBlock;
    }

    // Inner children are read in order. A child of type CAST_NODE is a cast: it is applied to the next
    // sibling, and i is advanced past that sibling.
    private void addElementsToSuperPalioRootNode(Tree genericParameters, SuperPalioModelBlock superPalioBlock) {
        assert (superPalioBlock != null) : "superPalioBlock node can't be null";
        int numberOfChildren = genericParameters.getChildCount();
        for (int i = 0; i < numberOfChildren; i++) {
            Tree child = genericParameters.getChild(i);
            PalioModelClassElement castType = null;
            if (child.getType() == PalioParserForAST.CAST_NODE) {
                castType = getCastType(child);
                // The pre-increment consumes the cast target, so the loop's own increment moves on
                // to the element after it.
                child = genericParameters.getChild(++i);
            }
            PalioModelExpression element = getSuperPalioExpression(child);
            // Expressions that could not be built come back as null and are left out of the block.
            if (element != null) {
                superPalioBlock.addChild(getCastedExpression(castType, element));
            }
        }
    }

    // Same layout as getSuperPalioBlock, but the result is a brace block. Its content must be the
    // child at index 1 with type CODE_NODE.
    private PalioModelBraceBlock getSuperPalioBraceCodeBlock(Tree node) {
        int lastTokenIndex = node.getChildCount() - 1;
        int genericParametersTokenIndex;
        Tree codeBlockNode;
        int startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
        int stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).
            getToken());
        PalioModelBraceBlock superPalioBraceBlock = null;
        if (stopOffset != -1) {
            superPalioBraceBlock = new PalioModelBraceBlock(startOffset, stopOffset);
            genericParametersTokenIndex = 1;
            codeBlockNode = node.getChild(genericParametersTokenIndex);
            if (codeBlockNode.getType() == PalioParserForAST.CODE_NODE) {
                addElementsToSuperPalioBraceCodeBlock(codeBlockNode, superPalioBraceBlock);
            }
        }
        return superPalioBraceBlock;
    }

    // Paren-block variant. Its content must be the child at index 1 with type PARAMETERS_NODE.
    private PalioModelParenBlock getSuperPalioParenCodeBlock(Tree node) {
        int lastTokenIndex = node.getChildCount() - 1;
        int genericParametersTokenIndex;
        Tree codeBlockNode;
        int startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
        int stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).
            getToken());
        PalioModelParenBlock superPalioParenBlock = null;
        if (stopOffset != -1) {
            superPalioParenBlock = new PalioModelParenBlock(startOffset, stopOffset);
            genericParametersTokenIndex = 1;
            codeBlockNode = node.getChild(genericParametersTokenIndex);
            if (codeBlockNode.getType() == PalioParserForAST.PARAMETERS_NODE) {
                addElementsToSuperPalioParenCodeBlock(codeBlockNode, superPalioParenBlock);
            }
        }
        return superPalioParenBlock;
    }

    private void addElementsToSuperPalioBraceCodeBlock(Tree codeBlockNode,
        PalioModelBraceBlock palioCodeBraceBlock) {
        assert (palioCodeBraceBlock != null) : "codeBlockNode node can't be null";
        int numberOfChildren = codeBlockNode.getChildCount();
        for (int i = 0; i < numberOfChildren; i++) {
            Tree child = codeBlockNode.getChild(i);
            PalioModelClassElement castType = null;
            if (child.getType() == PalioParserForAST.CAST_NODE) {
                castType = getCastType(child);
                child = codeBlockNode.getChild(++i);
            }
            PalioModelExpression element = getSuperPalioExpression(child);
            if (element != null) {
                palioCodeBraceBlock.addChild(getCastedExpression(castType, element));
            }
        }
    }

    private void addElementsToSuperPalioParenCodeBlock(Tree codeBlockNode,
        PalioModelParenBlock palioCodeParenBlock) {
        assert (palioCodeParenBlock != null) : "palioCodeParenBlock node can't be null";
        int numberOfChildren = codeBlockNode.getChildCount();
        for (int i = 0; i < numberOfChildren; i++) {
            Tree child = codeBlockNode.getChild(i);
            PalioModelClassElement castType = null;
            if (child.getType() == PalioParserForAST.CAST_NODE) {
                castType = getCastType(child);
                child = codeBlockNode.getChild(++i);
            }
            PalioModelExpression element = getSuperPalioExpression(child);
            if (element != null) {
                palioCodeParenBlock.addChild(getCastedExpression(castType, element));
            }
        }
    }

    // Unlike the block variants, this adds the result even when it is null, so the parameter
    // positions stay aligned with the source.
    private void addElementsToSuperPalioParameterContainer(Tree genericParameters,
        PalioModelParameterContainer superPalioBlock) {
        assert (superPalioBlock != null) : "parametersNode node can't be null";
        int numberOfChildren = genericParameters.getChildCount();
        for (int i = 0; i < numberOfChildren; i++) {
            Tree child = genericParameters.getChild(i);
            PalioModelClassElement castType = null;
            if (child.getType() == PalioParserForAST.CAST_NODE) {
                castType = getCastType(child);
                child = genericParameters.getChild(++i);
            }
            superPalioBlock.addChild(getCastedExpression(castType, getSuperPalioExpression(child)));
        }
    }

    // Maps a SuperPalio node type to an expression. Several types share a builder, for example
    // both INTEGER_NODE and DECIMAL_NODE go to the numeric builder. Unmapped types give null.
    private PalioModelExpression getSuperPalioExpression(Tree node) {
        PalioModelExpression element = null;
        if (node.getType() == PalioParserForAST.PALIO_OBJECT_CODE) {
            element = getSuperPalioObjectCode(node);
        } else if (node.getType() == PalioParserForAST.PALIO_OBJECT_CODE_WITH_PARAMETERS_NODE) {
            element = getSuperPalioObjectCodeWithParameters(node);
        } else if (node.getType() == PalioParserForAST.PALIO_OBJECT_ID) {
            element = getSuperPalioObjectID(node);
        } else if (node.getType() == PalioParserForAST.PALIO_OBJECT_ID_WITH_PARAMETERS_NODE) {
            element = getSuperPalioObjectIDWithParameters(node);
        } else if (node.getType() == PalioParserForAST.PALIO_METHOD_NODE) {
            element = getSuperPalioMethod(node);
        } else if (node.getType() == PalioParserForAST.PALIO_OPERATOR_NODE) {
            element = getSuperPalioOperatorWithDollar(node);
        } else if (node.getType() == PalioParserForAST.SUPER_PALIO_GLOBAL_VARIABLE_ARRAY_NODE) {
            element = getSuperPalioGlobalVariableWithoutDollarArray(node);
        } else if (node.getType() == PalioParserForAST.SUPER_PALIO_GLOBAL_VARIABLE_NODE) {
            element = getSuperPalioGlobalVariableWithoutDollar(node);
        } else if (node.getType() == PalioParserForAST.PALIO_GLOBAL_VARIABLE_WITH_DOLLAR_ARRAY_NODE) {
            element = getSuperPalioGlobalVariableWithDollarArray(node);
        } else if (node.getType() == PalioParserForAST.PALIO_GLOBAL_VARIABLE_WITH_DOLLAR) {
            element = getSuperPalioGlobalVariableWithDollar(node);
        } else if (node.getType() == PalioParserForAST.PALIO_LOCAL_VARIABLE_WITH_DOLLAR_ARRAY_NODE) {
            element = getSuperPalioLocalVariableArray(node);
        } else if (node.getType() == PalioParserForAST.PALIO_LOCAL_VARIABLE_WITH_DOLLAR_METHOD_NODE) {
            element = getSuperPalioLocalVariableWithDollarMethodAccess(node);
        } else if (node.getType() == PalioParserForAST.PALIO_LOCAL_VARIABLE_WITH_DOLLAR) {
            element = getSuperPalioLocalVariableWithDollar(node);
        } else if (node.getType() == PalioParserForAST.PALIO_LOCAL_VARIABLE_WITHOUT_DOLLAR_ARRAY_NODE) {
            element = getSuperPalioLocalVariableArray(node);
        } else if (node.getType() == PalioParserForAST.PALIO_LOCAL_VARIABLE_WITHOUT_DOLLAR_METHOD_NODE) {
            element = getSuperPalioLocalVariableWithoutDollarMethodAccess(node);
        } else if (node.getType() == PalioParserForAST.PALIO_LOCAL_VARIABLE_WITHOUT_DOLLAR) {
            element = getSuperPalioLocalVariableWithoutDollar(node);
        } else if (node.getType() == PalioParserForAST.DOUBLE_QUOTE_STRING_NODE) {
            element = addSuperPalioDoubleQuoteString(node);
        } else if (node.getType() == PalioParserForAST.INTEGER_NODE) {
            element = addSuperPalioNumericExpression(node);
        } else if (node.getType() == PalioParserForAST.DECIMAL_NODE) {
            element = addSuperPalioNumericExpression(node);
        } else if (node.getType() == PalioParserForAST.EQ) {
            element = getSuperPalioEQExpression(node);
        } else if (node.getType() == PalioParserForAST.QUES) {
            element = getSuperPalioQuestionExpression(node);
        } else if (node.getType() == PalioParserForAST.BAR_BAR) {
            element = getSuperPalioOrExpression(node);
        } else if (node.getType() == PalioParserForAST.AMP_AMP) {
            element = getSuperPalioAndExpression(node);
        } else if (node.getType() == PalioParserForAST.BANG_EQ) {
            element = getSuperPalioCompareExpression(node, PalioParserForAST.BANG_EQ, SuperPalioModelRelation.
                Operator.NOT_EQUALS);
        } else if (node.getType() == PalioParserForAST.BANG) {
            element = getSuperPalioNegativeExpression(node);
        } else if (node.getType() == PalioParserForAST.EQ_EQ) {
            element = getSuperPalioCompareExpression(node, PalioParserForAST.EQ_EQ, SuperPalioModelRelation.
                Operator.EQUALS);
        } else if (node.getType() == PalioParserForAST.LT_EQ) {
            element = getSuperPalioCompareExpression(node, PalioParserForAST.LT_EQ, SuperPalioModelRelation.
                Operator.LESSER_EQUALS);
        } else if (node.getType() == PalioParserForAST.LT) {
            element = getSuperPalioCompareExpression(node, PalioParserForAST.LT, SuperPalioModelRelation.
                Operator.LESSER);
        } else if (node.getType() == PalioParserForAST.GT_EQ) {
            element = getSuperPalioCompareExpression(node, PalioParserForAST.GT_EQ, SuperPalioModelRelation.
                Operator.GREATER_EQUALS);
        } else if (node.getType() == PalioParserForAST.GT) {
            element = getSuperPalioCompareExpression(node, PalioParserForAST.GT, SuperPalioModelRelation.
                Operator.GREATER);
        } else if (node.getType() == PalioParserForAST.LT_GT) {
            element = getSuperPalioCompareExpression(node, PalioParserForAST.LT_GT, SuperPalioModelRelation.
                Operator.NOT_EQUALS);
        } else if (node.getType() == PalioParserForAST.PLUS) {
            element = getSuperPalioAdditivePositiveExpression(node);
        } else if (node.getType() == PalioParserForAST.SUB) {
            element = getSuperPalioAdditiveNegativeExpression(node);
        } else if (node.getType() == PalioParserForAST.STAR) {
            element = getSuperPalioMultiplicativePositiveExpression(node);
        } else if (node.getType() == PalioParserForAST.SLASH) {
            element = getSuperPalioMultiplicativeNegativeExpression(node);
        } else if (node.getType() == PalioParserForAST.ARRAY_NODE) {
            element = getSuperPalioArrayExpression(node);
        } else if (node.getType() == PalioParserForAST.BRACE_BLOCK_NODE) {
            element = getSuperPalioBraceCodeBlock(node);
        } else if (node.getType() == PalioParserForAST.PAREN_BLOCK_NODE) {
            element = getSuperPalioParenCodeBlock(node);
        } else if (node.getType() == PalioParserForAST.SUPER_PALIO_BLOCK_NODE) {
            element = getSuperPalioBlock(node);
        } else if (node.getType() == PalioParserForAST.HASH_PARAMETERS_NODE) {
            // Hash parameters are built by the plain builder and then marked as SuperPalio.
            element = (PalioModelExpression) getHashParametersElement(node);
            if (element != null) {
                element.setSuperPalio(true);
            }
        }
        return element;
    }

    // The numeric text is kept exactly as written. It is not checked with
    // isPalioNumericExpression.
    private PalioModelExpression addSuperPalioNumericExpression(Tree node) {
        int lastTokenIndex = node.getChildCount() - 1;
        int startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
        int stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).
            getToken());
        PalioModelNumeric element = null;
        if (stopOffset != -1) {
            String text = objectContent.substring(startOffset, stopOffset);
            element = new PalioModelNumeric(startOffset, stopOffset, text);
            element.setSuperPalio(true);
        }
        return element;
    }

    // Flattens a positive multiplicative node into one element holding a list of operands with a
    // sign flag for each. Nested nodes of the same family are expanded in place, not kept as
    // subtrees.
    private PalioModelExpression getSuperPalioMultiplicativePositiveExpression(Tree node) {
        Tree leftExpressionCast = null;
        Tree leftExpression = node.getChild(0);
        Tree rightExpressionCast = null;
        Tree rightExpression;
        // A leading CAST_NODE child is a cast on the left operand, which shifts the left and right
        // operands one index to the right. A second CAST_NODE child before the right operand shifts
        // it once more.
        if (leftExpression.getType() == PalioParserForAST.CAST_NODE) {
            leftExpressionCast = leftExpression;
            leftExpression = node.getChild(1);
            rightExpression = node.getChild(2);
            if (rightExpression.getType() == PalioParserForAST.CAST_NODE) {
                rightExpressionCast = rightExpression;
                rightExpression = node.getChild(3);
            }
        } else {
            rightExpression = node.getChild(1);
            if (rightExpression.getType() == PalioParserForAST.CAST_NODE) {
                rightExpressionCast = rightExpression;
                rightExpression = node.getChild(2);
            }
        }
        List<PalioModelExpression> leftNestedOperators = new ArrayList<>(1);
        List<Boolean> leftNestedOperatorsSigns = new ArrayList<>(1);
        if (leftExpression.getType() == PalioParserForAST.STAR) {
            getNestedMultiplicativePositiveOperators(leftExpression, leftNestedOperators, leftNestedOperatorsSigns);
        } else if (leftExpression.getType() == PalioParserForAST.SLASH) {
            getNestedMultiplicativeNegativeOperators(leftExpression, leftNestedOperators, leftNestedOperatorsSigns,
                true);
        } else {
            PalioModelClassElement castType = null;
            if (leftExpressionCast != null) {
                castType = getCastType(leftExpressionCast);
                castType.setSuperPalio(true);
            }
            leftNestedOperators.add(getCastedExpression(castType, getSuperPalioExpression(leftExpression)));
            leftNestedOperatorsSigns.add(true);
        }
        // The element starts at the first flattened left operand and ends at the last flattened
        // right operand.
        int startOffset = leftNestedOperators.get(0).getElementStart();
        List<PalioModelExpression> rightNestedOperators = new ArrayList<>(1);
        List<Boolean> rightNestedOperatorsSigns = new ArrayList<>(1);
        if (rightExpression.getType() == PalioParserForAST.STAR) {
            getNestedMultiplicativePositiveOperators(rightExpression, rightNestedOperators, rightNestedOperatorsSigns);
        } else if (rightExpression.getType() == PalioParserForAST.SLASH) {
            getNestedMultiplicativeNegativeOperators(rightExpression, rightNestedOperators, rightNestedOperatorsSigns,
                false);
        } else {
            PalioModelClassElement castType = null;
            if (rightExpressionCast != null) {
                castType = getCastType(rightExpressionCast);
                castType.setSuperPalio(true);
            }
            rightNestedOperators.add(getCastedExpression(castType, getSuperPalioExpression(rightExpression)));
            rightNestedOperatorsSigns.add(true);
        }

        int stopOffset = rightNestedOperators.get(rightNestedOperators.size() - 1).getElementEnd();
        SuperPalioModelMultiplication element = null;
        if ((startOffset != -1) && (stopOffset != -1)) {
            element = new SuperPalioModelMultiplication(startOffset, stopOffset);
            element.setSuperPalio(true);
            for (int i = 0; i < leftNestedOperatorsSigns.size(); i++) {
                element.addElement(leftNestedOperatorsSigns.get(i), leftNestedOperators.get(i));
            }
            // The first right operand's sign is forced to match this node's operator, whatever the
            // nested flattening recorded for it.
            rightNestedOperatorsSigns.set(0, true);
            for (int i = 0; i < rightNestedOperatorsSigns.size(); i++) {
                element.addElement(rightNestedOperatorsSigns.get(i), rightNestedOperators.get(i));
            }
        }
        return element;
    }

    // Mirror of the positive variant. The right operand is recorded with a false sign, and the
    // first right sign is forced to false.
    private PalioModelExpression getSuperPalioMultiplicativeNegativeExpression(Tree node) {
        Tree leftExpressionCast = null;
        Tree leftExpression = node.getChild(0);
        Tree rightExpressionCast = null;
        Tree rightExpression;
        if (leftExpression.getType() == PalioParserForAST.CAST_NODE) {
            leftExpressionCast = leftExpression;
            leftExpression = node.getChild(1);
            rightExpression = node.getChild(2);
            if (rightExpression.getType() == PalioParserForAST.CAST_NODE) {
                rightExpressionCast = rightExpression;
                rightExpression = node.getChild(3);
            }
        } else {
            rightExpression = node.getChild(1);
            if (rightExpression.getType() == PalioParserForAST.CAST_NODE) {
                rightExpressionCast = rightExpression;
                rightExpression = node.getChild(2);
            }
        }
        List<PalioModelExpression> leftNestedOperators = new ArrayList<>(1);
        List<Boolean> leftNestedOperatorsSigns = new ArrayList<>(1);
        if (leftExpression.getType() == PalioParserForAST.STAR) {
            getNestedMultiplicativePositiveOperators(leftExpression, leftNestedOperators, leftNestedOperatorsSigns);
        } else if (leftExpression.getType() == PalioParserForAST.SLASH) {
            getNestedMultiplicativeNegativeOperators(leftExpression, leftNestedOperators, leftNestedOperatorsSigns,
                true);
        } else {
            PalioModelClassElement castType = null;
            if (leftExpressionCast != null) {
                castType = getCastType(leftExpressionCast);
                castType.setSuperPalio(true);
            }
            leftNestedOperators.add(getCastedExpression(castType, getSuperPalioExpression(leftExpression)));
            leftNestedOperatorsSigns.add(true);
        }
        int startOffset = leftNestedOperators.get(0).getElementStart();
        List<PalioModelExpression> rightNestedOperators = new ArrayList<>(1);
        List<Boolean> rightNestedOperatorsSigns = new ArrayList<>(1);
        if (rightExpression.getType() == PalioParserForAST.STAR) {
            getNestedMultiplicativePositiveOperators(rightExpression, rightNestedOperators, rightNestedOperatorsSigns);
        } else if (rightExpression.getType() == PalioParserForAST.SLASH) {
            getNestedMultiplicativeNegativeOperators(rightExpression, rightNestedOperators, rightNestedOperatorsSigns,
                false);
        } else {
            PalioModelClassElement castType = null;
            if (rightExpressionCast != null) {
                castType = getCastType(rightExpressionCast);
                castType.setSuperPalio(true);
            }
            rightNestedOperators.add(getCastedExpression(castType, getSuperPalioExpression(rightExpression)));
            rightNestedOperatorsSigns.add(false);
        }

        int stopOffset = rightNestedOperators.get(rightNestedOperators.size() - 1).getElementEnd();
        SuperPalioModelMultiplication element = null;
        if ((startOffset != -1) && (stopOffset != -1)) {
            element = new SuperPalioModelMultiplication(startOffset, stopOffset);
            element.setSuperPalio(true);
            for (int i = 0; i < leftNestedOperatorsSigns.size(); i++) {
                element.addElement(leftNestedOperatorsSigns.get(i), leftNestedOperators.get(i));
            }
            rightNestedOperatorsSigns.set(0, false);
            for (int i = 0; i < rightNestedOperatorsSigns.size(); i++) {
                element.addElement(rightNestedOperatorsSigns.get(i), rightNestedOperators.get(i));
            }
        }
        return element;
    }

    // Adds the operands of a nested positive node to the shared lists, in source order. A left
    // child with no cast and type STAR or SLASH recurses further; otherwise the left operand is
    // added with a true sign. The right operand is always added with a true sign.
    private void getNestedMultiplicativePositiveOperators(Tree expression,
        List<PalioModelExpression> nestedOperators, List<Boolean> nestedOperatorsSigns) {
        Tree leftExpressionCast = null;
        Tree leftExpression = expression.getChild(0);
        Tree rightExpressionCast = null;
        Tree rightExpression;
        if (leftExpression.getType() == PalioParserForAST.CAST_NODE) {
            leftExpressionCast = leftExpression;
            leftExpression = expression.getChild(1);
            rightExpression = expression.getChild(2);
            if (rightExpression.getType() == PalioParserForAST.CAST_NODE) {
                rightExpressionCast = rightExpression;
                rightExpression = expression.getChild(3);
            }
        } else {
            rightExpression = expression.getChild(1);
            if (rightExpression.getType() == PalioParserForAST.CAST_NODE) {
                rightExpressionCast = rightExpression;
                rightExpression = expression.getChild(2);
            }
        }
        if ((leftExpressionCast == null) &&
            (leftExpression.getType() == PalioParserForAST.STAR)) {
            getNestedMultiplicativePositiveOperators(leftExpression, nestedOperators, nestedOperatorsSigns);
        } else if ((leftExpressionCast == null) &&
            (leftExpression.getType() == PalioParserForAST.SLASH)) {
            getNestedMultiplicativeNegativeOperators(leftExpression, nestedOperators, nestedOperatorsSigns, true);
        } else {
            PalioModelClassElement castType = null;
            if (leftExpressionCast != null) {
                castType = getCastType(leftExpressionCast);
                castType.setSuperPalio(true);
            }
            nestedOperators.add(getCastedExpression(castType, getSuperPalioExpression(leftExpression)));
            nestedOperatorsSigns.add(true);
        }
        PalioModelClassElement castType = null;
        if (rightExpressionCast != null) {
            castType = getCastType(rightExpressionCast);
            castType.setSuperPalio(true);
        }
        nestedOperators.add(getCastedExpression(castType, getSuperPalioExpression(rightExpression)));
        nestedOperatorsSigns.add(true);
    }

    // isOnLeft sets the sign of the left operand, and the right operand is always recorded as
    // false. Callers pass true when this node was on the left side of its parent.
    private void getNestedMultiplicativeNegativeOperators(Tree expression,
        List<PalioModelExpression> nestedOperators, List<Boolean> nestedOperatorsSigns,
        boolean isOnLeft) {
        Tree leftExpressionCast = null;
        Tree leftExpression = expression.getChild(0);
        Tree rightExpressionCast = null;
        Tree rightExpression;
        if (leftExpression.getType() == PalioParserForAST.CAST_NODE) {
            leftExpressionCast = leftExpression;
            leftExpression = expression.getChild(1);
            rightExpression = expression.getChild(2);
            if (rightExpression.getType() == PalioParserForAST.CAST_NODE) {
                rightExpressionCast = rightExpression;
                rightExpression = expression.getChild(3);
            }
        } else {
            rightExpression = expression.getChild(1);
            if (rightExpression.getType() == PalioParserForAST.CAST_NODE) {
                rightExpressionCast = rightExpression;
                rightExpression = expression.getChild(2);
            }
        }
        if ((leftExpressionCast == null) &&
            (leftExpression.getType() == PalioParserForAST.STAR)) {
            getNestedMultiplicativePositiveOperators(leftExpression, nestedOperators, nestedOperatorsSigns);
        } else if ((leftExpressionCast == null) &&
            (leftExpression.getType() == PalioParserForAST.SLASH)) {
            getNestedMultiplicativeNegativeOperators(leftExpression, nestedOperators, nestedOperatorsSigns, true);
        } else {
            PalioModelClassElement castType = null;
            if (leftExpressionCast != null) {
                castType = getCastType(leftExpressionCast);
                castType.setSuperPalio(true);
            }
            nestedOperators.add(getCastedExpression(castType, getSuperPalioExpression(leftExpression)));
            nestedOperatorsSigns.add(isOnLeft);
        }
        PalioModelClassElement castType = null;
        if (rightExpressionCast != null) {
            castType = getCastType(rightExpressionCast);
            castType.setSuperPalio(true);
        }
        nestedOperators.add(getCastedExpression(castType, getSuperPalioExpression(rightExpression)));
        nestedOperatorsSigns.add(false);
    }

    // Builds a comparison of two sides. When a side flattens into several operands, only the first
    // of each side is kept as that side's expression.
    private PalioModelExpression getSuperPalioCompareExpression(Tree node, int compareOperatorType,
        SuperPalioModelRelation.Operator operator) {
        Tree leftExpression = node.getChild(0);
        Tree rightExpression = node.getChild(1);

        List<PalioModelExpression> leftNestedOperators = new ArrayList<>(1);
        leftNestedOperators.addAll(getNestedOperators(leftExpression, compareOperatorType));

        int startOffset = leftNestedOperators.get(0).getElementStart();
        List<PalioModelExpression> rightNestedOperators = new ArrayList<>(1);
        rightNestedOperators.addAll(getNestedOperators(rightExpression, compareOperatorType));

        int stopOffset = rightNestedOperators.get(rightNestedOperators.size() - 1).getElementEnd();
        SuperPalioModelRelation element = null;
        if ((startOffset != -1) && (stopOffset != -1)) {
            element = new SuperPalioModelRelation(startOffset, stopOffset, operator);
            element.setLeftExpression(leftNestedOperators.get(0));
            element.setRightExpression(rightNestedOperators.get(0));
        }
        return element;
    }

    // The operands on both sides, flattened across the same operator, become the children of one
    // conjunction. For example, a && b && c gives three children, not a nested pair.
    private PalioModelExpression getSuperPalioAndExpression(Tree node) {
        Tree leftExpression = node.getChild(0);
        Tree rightExpression = node.getChild(1);

        List<PalioModelExpression> leftNestedOperators = new ArrayList<>(1);
        leftNestedOperators.addAll(getNestedOperators(leftExpression, PalioParserForAST.AMP_AMP));

        int startOffset = leftNestedOperators.get(0).getElementStart();
        List<PalioModelExpression> rightNestedOperators = new ArrayList<>(1);
        rightNestedOperators.addAll(getNestedOperators(rightExpression, PalioParserForAST.AMP_AMP));

        int stopOffset = rightNestedOperators.get(rightNestedOperators.size() - 1).getElementEnd();
        SuperPalioModelConjunction element = null;
        if ((startOffset != -1) && (stopOffset != -1)) {
            element = new SuperPalioModelConjunction(startOffset, stopOffset);
            element.addChildren(leftNestedOperators);
            element.addChildren(rightNestedOperators);
        }
        return element;
    }

    // Disjunction counterpart of getSuperPalioAndExpression. Same-type nested nodes are flattened
    // into one list of children.
    private PalioModelExpression getSuperPalioOrExpression(Tree node) {
        Tree leftExpression = node.getChild(0);
        Tree rightExpression = node.getChild(1);

        List<PalioModelExpression> leftNestedOperators = new ArrayList<>(1);
        leftNestedOperators.addAll(getNestedOperators(leftExpression, PalioParserForAST.BAR_BAR));

        int startOffset = leftNestedOperators.get(0).getElementStart();
        List<PalioModelExpression> rightNestedOperators = new ArrayList<>(1);
        rightNestedOperators.addAll(getNestedOperators(rightExpression, PalioParserForAST.BAR_BAR));

        int stopOffset = rightNestedOperators.get(rightNestedOperators.size() - 1).getElementEnd();
        SuperPalioModelDisjunction element = null;
        if ((startOffset != -1) && (stopOffset != -1)) {
            element = new SuperPalioModelDisjunction(startOffset, stopOffset);
            element.setSuperPalio(true);
            element.addChildren(leftNestedOperators);
            element.addChildren(rightNestedOperators);
        }
        return element;
    }

    // The negation starts at the operator token and ends where the negated expression ends.
    private PalioModelExpression getSuperPalioNegativeExpression(Tree node) {
        PalioModelExpression expression = getSuperPalioExpression(node.getChild(0));
        int startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node).getToken());
        SuperPalioModelNegation element = null;
        if ((startOffset != -1) && (expression.getElementEnd() != -1)) {
            element = new SuperPalioModelNegation(expression, startOffset, expression.getElementEnd());
        }
        return element;
    }

    // Same scheme as the multiplicative builder, applied to additive nodes of types PLUS and SUB.
    private PalioModelExpression getSuperPalioAdditivePositiveExpression(Tree node) {
        Tree leftExpressionCast = null;
        Tree leftExpression = node.getChild(0);
        Tree rightExpressionCast = null;
        Tree rightExpression;
        if (leftExpression.getType() == PalioParserForAST.CAST_NODE) {
            leftExpressionCast = leftExpression;
            leftExpression = node.getChild(1);
            rightExpression = node.getChild(2);
            if (rightExpression.getType() == PalioParserForAST.CAST_NODE) {
                rightExpressionCast = rightExpression;
                rightExpression = node.getChild(3);
            }
        } else {
            rightExpression = node.getChild(1);
            if (rightExpression.getType() == PalioParserForAST.CAST_NODE) {
                rightExpressionCast = rightExpression;
                rightExpression = node.getChild(2);
            }
        }
        List<PalioModelExpression> leftNestedOperators = new ArrayList<>(1);
        List<Boolean> leftNestedOperatorsSigns = new ArrayList<>(1);
        if (leftExpression.getType() == PalioParserForAST.PLUS) {
            getNestedAdditivePositiveOperators(leftExpression, leftNestedOperators, leftNestedOperatorsSigns);
        } else if (leftExpression.getType() == PalioParserForAST.SUB) {
            getNestedAdditiveNegativeOperators(leftExpression, leftNestedOperators, leftNestedOperatorsSigns, true);
        } else {
            PalioModelClassElement castType = null;
            if (leftExpressionCast != null) {
                castType = getCastType(leftExpressionCast);
                castType.setSuperPalio(true);
            }
            leftNestedOperators.add(getCastedExpression(castType, getSuperPalioExpression(leftExpression)));
            leftNestedOperatorsSigns.add(true);
        }
        int startOffset = leftNestedOperators.get(0).getElementStart();
        List<PalioModelExpression> rightNestedOperators = new ArrayList<>(1);
        List<Boolean> rightNestedOperatorsSigns = new ArrayList<>(1);
        if (rightExpression.getType() == PalioParserForAST.PLUS) {
            getNestedAdditivePositiveOperators(rightExpression, rightNestedOperators, rightNestedOperatorsSigns);
        } else if (rightExpression.getType() == PalioParserForAST.SUB) {
            getNestedAdditiveNegativeOperators(rightExpression, rightNestedOperators, rightNestedOperatorsSigns,
                false);
        } else {
            PalioModelClassElement castType = null;
            if (rightExpressionCast != null) {
                castType = getCastType(rightExpressionCast);
                castType.setSuperPalio(true);
            }
            rightNestedOperators.add(getCastedExpression(castType, getSuperPalioExpression(rightExpression)));
            rightNestedOperatorsSigns.add(true);
        }

        int stopOffset = rightNestedOperators.get(rightNestedOperators.size() - 1).getElementEnd();
        SuperPalioModelAdditive element = null;
        if ((startOffset != -1) && (stopOffset != -1)) {
            element = new SuperPalioModelAdditive(startOffset, stopOffset);
            element.setSuperPalio(true);
            for (int i = 0; i < leftNestedOperatorsSigns.size(); i++) {
                element.addElement(leftNestedOperatorsSigns.get(i), leftNestedOperators.get(i));
            }
            // The first right operand takes this node's sign, as it does in the multiplicative
            // builders.
            rightNestedOperatorsSigns.set(0, true);
            for (int i = 0; i < rightNestedOperatorsSigns.size(); i++) {
                element.addElement(rightNestedOperatorsSigns.get(i), rightNestedOperators.get(i));
            }
        }
        return element;
    }

    // Negative additive node. The right operand and the first right sign are false.
    private PalioModelExpression getSuperPalioAdditiveNegativeExpression(Tree node) {
        Tree leftExpressionCast = null;
        Tree leftExpression = node.getChild(0);
        Tree rightExpressionCast = null;
        Tree rightExpression;
        if (leftExpression.getType() == PalioParserForAST.CAST_NODE) {
            leftExpressionCast = leftExpression;
            leftExpression = node.getChild(1);
            rightExpression = node.getChild(2);
            if (rightExpression.getType() == PalioParserForAST.CAST_NODE) {
                rightExpressionCast = rightExpression;
                rightExpression = node.getChild(3);
            }
        } else {
            rightExpression = node.getChild(1);
            if (rightExpression.getType() == PalioParserForAST.CAST_NODE) {
                rightExpressionCast = rightExpression;
                rightExpression = node.getChild(2);
            }
        }
        List<PalioModelExpression> leftNestedOperators = new ArrayList<>(1);
        List<Boolean> leftNestedOperatorsSigns = new ArrayList<>(1);
        if (leftExpression.getType() == PalioParserForAST.PLUS) {
            getNestedAdditivePositiveOperators(leftExpression, leftNestedOperators, leftNestedOperatorsSigns);
        } else if (leftExpression.getType() == PalioParserForAST.SUB) {
            getNestedAdditiveNegativeOperators(leftExpression, leftNestedOperators, leftNestedOperatorsSigns, true);
        } else {
            PalioModelClassElement castType = null;
            if (leftExpressionCast != null) {
                castType = getCastType(leftExpressionCast);
                castType.setSuperPalio(true);
            }
            leftNestedOperators.add(getCastedExpression(castType, getSuperPalioExpression(leftExpression)));
            leftNestedOperatorsSigns.add(true);
        }
        int startOffset = leftNestedOperators.get(0).getElementStart();
        List<PalioModelExpression> rightNestedOperators = new ArrayList<>(1);
        List<Boolean> rightNestedOperatorsSigns = new ArrayList<>(1);
        if (rightExpression.getType() == PalioParserForAST.PLUS) {
            getNestedAdditivePositiveOperators(rightExpression, rightNestedOperators, rightNestedOperatorsSigns);
        } else if (rightExpression.getType() == PalioParserForAST.SUB) {
            getNestedAdditiveNegativeOperators(rightExpression, rightNestedOperators, rightNestedOperatorsSigns,
                false);
        } else {
            PalioModelClassElement castType = null;
            if (rightExpressionCast != null) {
                castType = getCastType(rightExpressionCast);
                castType.setSuperPalio(true);
            }
            rightNestedOperators.add(getCastedExpression(castType, getSuperPalioExpression(rightExpression)));
            rightNestedOperatorsSigns.add(false);
        }

        int stopOffset = rightNestedOperators.get(rightNestedOperators.size() - 1).getElementEnd();
        SuperPalioModelAdditive element = null;
        if ((startOffset != -1) && (stopOffset != -1)) {
            element = new SuperPalioModelAdditive(startOffset, stopOffset);
            element.setSuperPalio(true);
            for (int i = 0; i < leftNestedOperatorsSigns.size(); i++) {
                element.addElement(leftNestedOperatorsSigns.get(i), leftNestedOperators.get(i));
            }
            rightNestedOperatorsSigns.set(0, false);
            for (int i = 0; i < rightNestedOperatorsSigns.size(); i++) {
                element.addElement(rightNestedOperatorsSigns.get(i), rightNestedOperators.get(i));
            }
        }
        return element;
    }

    // Additive counterpart of getNestedMultiplicativePositiveOperators, with the same sign rules.
    private void getNestedAdditivePositiveOperators(Tree expression,
        List<PalioModelExpression> nestedOperators, List<Boolean> nestedOperatorsSigns) {
        Tree leftExpressionCast = null;
        Tree leftExpression = expression.getChild(0);
        Tree rightExpressionCast = null;
        Tree rightExpression;
        if (leftExpression.getType() == PalioParserForAST.CAST_NODE) {
            leftExpressionCast = leftExpression;
            leftExpression = expression.getChild(1);
            rightExpression = expression.getChild(2);
            if (rightExpression.getType() == PalioParserForAST.CAST_NODE) {
                rightExpressionCast = rightExpression;
                rightExpression = expression.getChild(3);
            }
        } else {
            rightExpression = expression.getChild(1);
            if (rightExpression.getType() == PalioParserForAST.CAST_NODE) {
                rightExpressionCast = rightExpression;
                rightExpression = expression.getChild(2);
            }
        }
        if ((leftExpressionCast == null) &&
            (leftExpression.getType() == PalioParserForAST.PLUS)) {
            getNestedAdditivePositiveOperators(leftExpression, nestedOperators, nestedOperatorsSigns);
        } else if ((leftExpressionCast == null) &&
            (leftExpression.getType() == PalioParserForAST.SUB)) {
            getNestedAdditiveNegativeOperators(leftExpression, nestedOperators, nestedOperatorsSigns, true);
        } else {
            PalioModelClassElement castType = null;
            if (leftExpressionCast != null) {
                castType = getCastType(leftExpressionCast);
                castType.setSuperPalio(true);
            }
            nestedOperators.add(getCastedExpression(castType, getSuperPalioExpression(leftExpression)));
            nestedOperatorsSigns.add(true);
        }
        PalioModelClassElement castType = null;
        if (rightExpressionCast != null) {
            castType = getCastType(rightExpressionCast);
            castType.setSuperPalio(true);
        }
        nestedOperators.add(getCastedExpression(castType, getSuperPalioExpression(rightExpression)));
        nestedOperatorsSigns.add(true);
    }

    // Additive counterpart of getNestedMultiplicativeNegativeOperators. isOnLeft sets the left
    // operand's sign, and the right operand's sign is false.
    private void getNestedAdditiveNegativeOperators(Tree expression,
        List<PalioModelExpression> nestedOperators, List<Boolean> nestedOperatorsSigns,
        boolean isOnLeft) {
        Tree leftExpressionCast = null;
        Tree leftExpression = expression.getChild(0);
        Tree rightExpressionCast = null;
        Tree rightExpression;
        if (leftExpression.getType() == PalioParserForAST.CAST_NODE) {
            leftExpressionCast = leftExpression;
            leftExpression = expression.getChild(1);
            rightExpression = expression.getChild(2);
            if (rightExpression.getType() == PalioParserForAST.CAST_NODE) {
                rightExpressionCast = rightExpression;
                rightExpression = expression.getChild(3);
            }
        } else {
            rightExpression = expression.getChild(1);
            if (rightExpression.getType() == PalioParserForAST.CAST_NODE) {
                rightExpressionCast = rightExpression;
                rightExpression = expression.getChild(2);
            }
        }
        if ((leftExpressionCast == null) &&
            (leftExpression.getType() == PalioParserForAST.PLUS)) {
            getNestedAdditivePositiveOperators(leftExpression, nestedOperators, nestedOperatorsSigns);
        } else if ((leftExpressionCast == null) &&
            (leftExpression.getType() == PalioParserForAST.SUB)) {
            getNestedAdditiveNegativeOperators(leftExpression, nestedOperators, nestedOperatorsSigns, true);
        } else {
            PalioModelClassElement castType = null;
            if (leftExpressionCast != null) {
                castType = getCastType(leftExpressionCast);
                castType.setSuperPalio(true);
            }
            nestedOperators.add(getCastedExpression(castType, getSuperPalioExpression(leftExpression)));
            nestedOperatorsSigns.add(isOnLeft);
        }
        PalioModelClassElement castType = null;
        if (rightExpressionCast != null) {
            castType = getCastType(rightExpressionCast);
            castType.setSuperPalio(true);
        }
        nestedOperators.add(getCastedExpression(castType, getSuperPalioExpression(rightExpression)));
        nestedOperatorsSigns.add(false);
    }

    // Flattens a run of nodes with the same operator type into a list of operands in left-to-right
    // order. A node of that type with only one child is treated as a single operand.
    private List<PalioModelExpression> getNestedOperators(Tree node, int operatorType) {
        List<PalioModelExpression> expressions = new ArrayList<>(2);
        if (node.getType() == operatorType) {
            if (node.getChildCount() == 1) {
                expressions.add(getCastedSuperPalioElement(node));
            } else {
                expressions.addAll(getNestedOperators(node.getChild(0), operatorType));
                expressions.addAll(getNestedOperators(node.getChild(1), operatorType));
            }
        } else {
            expressions.add(getCastedSuperPalioElement(node));
        }
        return expressions;
    }

    // The element spans from the start of the condition to the end of the false branch.
    @SuppressWarnings("ConstantConditions")
    private PalioModelExpression getSuperPalioQuestionExpression(Tree node) {
        PalioModelExpression condition = getCastedSuperPalioElement(node.getChild(0));
        PalioModelExpression trueResult = getCastedSuperPalioElement(node.getChild(1));
        PalioModelExpression falseResult = getCastedSuperPalioElement(node.getChild(2));

        int startOffset = condition.getElementStart();
        int stopOffset = falseResult.getElementEnd();
        SuperPalioModelQuestion element = null;
        if ((startOffset != -1) && (stopOffset != -1)) {
            element = new SuperPalioModelQuestion(startOffset, stopOffset);
            element.setSuperPalio(true);
            element.setCondition(condition);
            element.setTrueResult(trueResult);
            element.setFalseResult(falseResult);
        }
        return element;
    }

    // An assignment whose right side may carry a cast. The cast node is child 1 and the value is
    // child 2.
    private SuperPalioModelAssignment getSuperPalioEQExpression(Tree node) {
        PalioModelExpression elementOnLeft = getCastedSuperPalioElement(node.getChild(0));
        PalioModelExpression elementOnRight;
        if (node.getChild(1).getType() == PalioParserForAST.CAST_NODE) {
            elementOnRight = getCastedSuperPalioElement(node.getChild(1), node.getChild(2));
        } else {
            elementOnRight = getCastedSuperPalioElement(node.getChild(1));
        }

        int startOffset = elementOnLeft.getElementStart();
        int stopOffset = elementOnRight.getElementEnd();
        SuperPalioModelAssignment element = null;
        if ((startOffset != -1) && (stopOffset != -1)) {
            element = new SuperPalioModelAssignment(startOffset, stopOffset);
            element.setLeftSide(elementOnLeft);
            element.setRightSide(elementOnRight);
        }
        return element;
    }

    // A leading CAST_NODE child is read as a cast only when the node itself is not an operator.
    // Operator nodes keep their own children for their operands.
    private PalioModelExpression getCastedSuperPalioElement(Tree genericParameters) {
        PalioModelClassElement castType = null;
        Tree child;
        if (!isSuperPalioOperatorExpression(genericParameters.getType()) && (genericParameters.getChild(0) != null) &&
            (genericParameters.getChild(0).getType() == PalioParserForAST.CAST_NODE)) {
            castType = getCastType(genericParameters.getChild(0));
            castType.setSuperPalio(true);
            child = genericParameters.getChild(1);
        } else {
            child = genericParameters;
        }
        return getCastedExpression(castType, getSuperPalioExpression(child));
    }

    // castNode is applied only when it is non-null and of type CAST_NODE. Any other type trips the
    // assertion.
    private PalioModelExpression getCastedSuperPalioElement(Tree castNode, Tree genericParameters) {
        PalioModelClassElement castType = null;
        if (!isSuperPalioOperatorExpression(genericParameters.getType())) {
            if (castNode != null) {
                if (castNode.getType() == PalioParserForAST.CAST_NODE) {
                    castType = getCastType(castNode);
                    castType.setSuperPalio(true);
                } else {
                    assert false : "Impossible condition";
                }
            }
        }
        return getCastedExpression(castType, getSuperPalioExpression(genericParameters));
    }

    // Operator node types whose first child is an operand, not a cast.
    private static boolean isSuperPalioOperatorExpression(int type) {
        return (type == PalioParserForAST.EQ) ||
            (type == PalioParserForAST.QUES) ||
            (type == PalioParserForAST.AMP_AMP) ||
            (type == PalioParserForAST.BANG) ||
            (type == PalioParserForAST.BANG_EQ) ||
            (type == PalioParserForAST.EQ_EQ) ||
            (type == PalioParserForAST.LT_EQ) ||
            (type == PalioParserForAST.LT) ||
            (type == PalioParserForAST.GT_EQ) ||
            (type == PalioParserForAST.GT) ||
            (type == PalioParserForAST.LT_GT) ||
            (type == PalioParserForAST.PLUS) ||
            (type == PalioParserForAST.SUB) ||
            (type == PalioParserForAST.STAR) ||
            (type == PalioParserForAST.SLASH);
    }

    private PalioModelDoubleQuoteString addSuperPalioDoubleQuoteString(Tree node) {
        int lastTokenIndex = node.getChildCount() - 1;
        int startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
        int stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).
            getToken());
        PalioModelDoubleQuoteString element = null;
        if (stopOffset != -1) {
            String text = objectContent.substring(startOffset, stopOffset);
            element = new PalioModelDoubleQuoteString(startOffset, stopOffset, text);
            element.setSuperPalio(true);
        }
        return element;
    }

    private PalioModelLocalVariable getSuperPalioLocalVariableWithoutDollar(Tree node) {
        PalioModelLocalVariable element = getPalioLocalVariableWithoutDollar(node);
        element.setSuperPalio(true);
        return element;
    }

    // The variable and the invoked method come from children 0 and 1. The combined element spans
    // from the variable's start to the method's end.
    private PalioModelLocalVariableMethod getSuperPalioLocalVariableWithoutDollarMethodAccess(Tree node) {
        PalioModelLocalVariable variableElement = getSuperPalioLocalVariableWithoutDollar(node.getChild(0));
        PalioModelMethodInvokedOnLocalVariable methodElement = getSuperPalioInvokedMethodElement(node.getChild(1));
        PalioModelLocalVariableMethod localVariableMethod = getPalioMethodAccessOnLocalVariable(node, variableElement,
            methodElement);
        localVariableMethod.setSuperPalio(true);
        return localVariableMethod;
    }

    // The parameter node is the second-to-last child. It is read only when it has type PARAMETERS_NODE.
    private PalioModelMethodInvokedOnLocalVariable getSuperPalioInvokedMethodElement(Tree node) {
        PalioModelMethodInvokedOnLocalVariable palioModelMethodInvokedOnLocalVariable;
        Tree parameterNode;
        palioModelMethodInvokedOnLocalVariable = getInvokedMethodElementWithoutParameters(node);
        palioModelMethodInvokedOnLocalVariable.setSuperPalio(true);
        int lastTokenIndex = node.getChildCount() - 1;
        int parameterTokenIndex = lastTokenIndex - 1;
        parameterNode = node.getChild(parameterTokenIndex);
        if (parameterNode.getType() == PalioParserForAST.PARAMETERS_NODE) {
            addElementsToSuperPalioParameterContainer(parameterNode, palioModelMethodInvokedOnLocalVariable.
                getParameterContainer());
        }
        return palioModelMethodInvokedOnLocalVariable;
    }

    private PalioModelMethodInvokedOnLocalVariable getPalioInvokedMethodElement(Tree node) {
        PalioModelMethodInvokedOnLocalVariable palioModelMethodInvokedOnLocalVariable;
        int parameterTokenIndex;
        Tree parameterNode;
        palioModelMethodInvokedOnLocalVariable = getInvokedMethodElementWithoutParameters(node);
        int lastTokenIndex = node.getChildCount() - 1;
        parameterTokenIndex = lastTokenIndex - 1;
        parameterNode = node.getChild(parameterTokenIndex);
        if (parameterNode.getType() == PalioParserForAST.PARAMETERS_NODE) {
            addParametersToElement(parameterNode, palioModelMethodInvokedOnLocalVariable.getParameterContainer());
        }
        return palioModelMethodInvokedOnLocalVariable;
    }

    private PalioModelMethodInvokedOnLocalVariable getInvokedMethodElementWithoutParameters(Tree node) {
        int lastTokenIndex = node.getChildCount() - 1;
        int startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
        int stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).
            getToken());
        return new PalioModelMethodInvokedOnLocalVariable(startOffset, stopOffset, objectContent.substring(startOffset,
            stopOffset));
    }

    private PalioModelLocalVariable getSuperPalioLocalVariableWithDollar(Tree node) {
        PalioModelLocalVariable element = getPalioLocalVariableWithDollar(node);
        element.setSuperPalio(true);
        return element;
    }

    private PalioModelLocalVariableMethod getSuperPalioLocalVariableWithDollarMethodAccess(Tree node) {
        PalioModelLocalVariable variableElement = getSuperPalioLocalVariableWithDollar(node.getChild(0));
        PalioModelMethodInvokedOnLocalVariable methodElement = getSuperPalioInvokedMethodElement(node.getChild(1));
        PalioModelLocalVariableMethod localVariableMethod = getPalioMethodAccessOnLocalVariable(node, variableElement,
            methodElement);
        localVariableMethod.setSuperPalio(true);
        return localVariableMethod;
    }

    // The parameter container gets the whole span of the variable plus the method, not just the
    // argument part.
    private static PalioModelLocalVariableMethod getPalioMethodAccessOnLocalVariable(Tree node,
        PalioModelLocalVariable localVariable, PalioModelMethodInvokedOnLocalVariable methodElement) {
        PalioModelLocalVariableMethod localVariableMethod = new PalioModelLocalVariableMethod(localVariable,
            methodElement);
        int startOffset = localVariable.getElementStart();
        int stopOffset = methodElement.getElementEnd();
        localVariableMethod.setElementBounds(startOffset, stopOffset);
        localVariableMethod.getParameterContainer().setElementBounds(startOffset, stopOffset);
        return localVariableMethod;
    }

    // The array access spans the whole node, including a missing closing bracket. The container
    // variable ends one character before the token's stop offset. For example, a token spanning
    // 10..15 gives a name spanning 10..14.
    private PalioModelArrayAccess getSuperPalioLocalVariableArray(Tree node) {
        int lastTokenIndex = node.getChildCount() - 1;
        int startOffset = getStartOffsetEvenWhenCommonErrorInNode(node);
        int stopOffset = getStopOffsetEvenWhenMissingRightBracket(node, lastTokenIndex);
        PalioModelArrayAccess accessToArray = new PalioModelArrayAccess(startOffset, stopOffset);

        Token token = ((CommonTree) node.getChild(0)).getToken();
        startOffset = OffsetFixer.getStartOffset((CommonToken) token);
        stopOffset = OffsetFixer.getStopOffset((CommonToken) token) - 1;
        PalioModelExpression element = null;
        if (stopOffset != -1) {
            String text = objectContent.substring(startOffset, stopOffset);
            element = new PalioModelLocalVariable(startOffset, stopOffset, text, false);
            element.setSuperPalio(true);
        }
        accessToArray.setArrayContainer(element);
        addSuperPalioParametersToArray(node.getChild(1), accessToArray);
        return accessToArray;
    }

    // An error node has no single token, so the start offset comes from the first token it covers.
    private static int getStartOffsetEvenWhenCommonErrorInNode(Tree node) {
        int startOffset;
        if (node.getChild(0) instanceof CommonErrorNode) {
            startOffset = ((CommonToken) ((CommonErrorNode) node.getChild(0)).start).getStartIndex();
        } else {
            startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
        }
        return startOffset;
    }

    private PalioModelGlobalVariable getSuperPalioGlobalVariableWithDollar(Tree node) {
        PalioModelGlobalVariable element = getPalioGlobalVariableWithDollar(node);
        element.setSuperPalio(true);
        return element;
    }

    private PalioModelArrayAccess getSuperPalioGlobalVariableWithDollarArray(Tree node) {
        int lastTokenIndex = node.getChildCount() - 1;
        int startOffset = getStartOffsetEvenWhenCommonErrorInNode(node);
        int stopOffset = getStopOffsetEvenWhenMissingRightBracket(node, lastTokenIndex);
        PalioModelArrayAccess accessToArray = new PalioModelArrayAccess(startOffset, stopOffset);

        Token token = ((CommonTree) node.getChild(0)).getToken();
        startOffset = OffsetFixer.getStartOffset((CommonToken) token);
        stopOffset = OffsetFixer.getStopOffset((CommonToken) token) - 1;
        PalioModelGlobalVariable element = null;
        if (stopOffset != -1) {
            String text = objectContent.substring(startOffset, stopOffset);
            element = new PalioModelGlobalVariable(startOffset, stopOffset, text);
            element.setSuperPalio(true);
        }
        accessToArray.setArrayContainer(element);
        addSuperPalioParametersToArray(node.getChild(1), accessToArray);
        return accessToArray;
    }

    private PalioModelExpression getSuperPalioGlobalVariableWithoutDollar(Tree node) {
        int lastTokenIndex = node.getChildCount() - 1;
        int startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
        int stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).
            getToken());
        PalioModelExpression element = null;
        if (stopOffset != -1) {
            String text = objectContent.substring(startOffset, stopOffset);
            if (isBuildInMethod(text)) {
                element = new PalioModelBuiltInMethod(startOffset, stopOffset, text);
            } else if (isPalioKeyword(text)) {
                element = new PalioModelConstant(startOffset, stopOffset, text);
            } else {
                element = new PalioModelGlobalVariable(startOffset, stopOffset, text);
            }
            element.setSuperPalio(true);
        }
        return element;
    }

    private static boolean isPalioKeyword(String text) {
        String upperText = text.toUpperCase();
        return "NULL".equals(upperText) || "FALSE".equals(upperText) || "TRUE".equals(upperText);
    }

    // The array name is made of the tokens under child 0, from its first to its last child. The
    // index node is child 2.
    private PalioModelArrayAccess getSuperPalioGlobalVariableWithoutDollarArray(Tree node) {
        int startOffset;
        int stopOffset;
        PalioModelGlobalVariable element;
        int funIndex = 0;
        int firstLetterIndex = 0;
        int lastLetterIndex = node.getChild(funIndex).getChildCount() - 1;
        startOffset = OffsetFixer.getStartOffset((CommonToken) (((CommonTree) node.getChild(funIndex).
            getChild(firstLetterIndex)).getToken()));
        stopOffset = OffsetFixer.getStopOffset((CommonToken) (((CommonTree) node.getChild(funIndex).
            getChild(lastLetterIndex)).getToken()));
        element = null;
        if (stopOffset != -1) {
            String text = objectContent.substring(startOffset, stopOffset);
            element = new PalioModelGlobalVariable(startOffset, stopOffset, text);
            element.setSuperPalio(true);
        }
        int lastTokenIndex = node.getChildCount() - 1;
        if (node.getChild(0) instanceof CommonErrorNode) {
            startOffset = ((CommonToken) ((CommonErrorNode) node.getChild(0)).start).getStartIndex();
        }
        stopOffset = getStopOffsetEvenWhenMissingRightBracket(node, lastTokenIndex);
        PalioModelArrayAccess accessToArray = new PalioModelArrayAccess(startOffset, stopOffset);
        accessToArray.setArrayContainer(element);
        int arrayContentTokenIndex = 2;
        addSuperPalioParametersToArray(node.getChild(arrayContentTokenIndex), accessToArray);
        return accessToArray;
    }

    // A method named with a dollar sign. Its end offset tolerates error nodes and a missing
    // closing parenthesis, and an error node trapped by NoViableAltException adds 1 to turn the
    // inclusive stop index into an exclusive end.
    private PalioModelExpression getSuperPalioOperatorWithDollar(Tree node) {
        int stopOffset;
        PalioModelParametrizedExpression methodElement;
        int lastTokenIndex = node.getChildCount() - 1;
        Tree parameterNode;
        int startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
        if (node.getChild(0) instanceof CommonErrorNode) {
            startOffset = ((CommonToken) ((CommonErrorNode) node.getChild(0)).start).getStartIndex();
        }
        if (node.getChild(0) instanceof CommonErrorNode) {
            stopOffset = ((CommonToken) ((CommonErrorNode) node.getChild(0)).stop).getStopIndex();
        } else if (node.getChild(lastTokenIndex) instanceof CommonErrorNode) {
            stopOffset = ((CommonToken) ((CommonErrorNode) node.getChild(lastTokenIndex)).stop).getStopIndex();
        } else if ("<missing RPAREN>".equals(((CommonTree) node.getChild(lastTokenIndex)).
            getToken().getText())) {
            Tree lastChild = getLastChildNodeForMissingRightParen(node);
            if ((lastChild instanceof CommonErrorNode) && (((CommonErrorNode) lastChild).trappedException instanceof
                NoViableAltException)) {
                stopOffset = ((CommonToken) ((CommonErrorNode) lastChild).stop).getStopIndex() + 1;
            } else {
                stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) lastChild).getToken());
            }
        } else {
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).
                getToken());
        }

        methodElement = null;
        if (stopOffset != -1) {
            String text = objectContent.substring(startOffset, stopOffset);
            methodElement = new PalioModelMethod(startOffset, stopOffset, text, true);
            methodElement.getParameterContainer().setElementBounds(methodElement.getNameEndOffset(), methodElement.
                getElementEnd());
            methodElement.setSuperPalio(true);
            parameterNode = node.getChild(lastTokenIndex - 1);
            if (parameterNode.getType() == PalioParserForAST.PARAMETERS_NODE) {
                addElementsToSuperPalioParameterContainer(parameterNode, methodElement.getParameterContainer());
            }
        }
        return methodElement;
    }

    // Same offset rules as getSuperPalioOperatorWithDollar, with the method flagged as not an
    // operator.
    private PalioModelExpression getSuperPalioMethod(Tree node) {
        int stopOffset;
        PalioModelParametrizedExpression methodElement;
        int lastTokenIndex = node.getChildCount() - 1;
        Tree parameterNode;
        int startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
        if (node.getChild(0) instanceof CommonErrorNode) {
            startOffset = ((CommonToken) ((CommonErrorNode) node.getChild(0)).start).getStartIndex();
        }
        if (node.getChild(0) instanceof CommonErrorNode) {
            stopOffset = ((CommonToken) ((CommonErrorNode) node.getChild(0)).stop).getStopIndex();
        } else if (node.getChild(lastTokenIndex) instanceof CommonErrorNode) {
            stopOffset = ((CommonToken) ((CommonErrorNode) node.getChild(lastTokenIndex)).stop).getStopIndex();
        } else if ("<missing RPAREN>".equals(((CommonTree) node.getChild(lastTokenIndex)).
            getToken().getText())) {
            Tree lastChild = getLastChildNodeForMissingRightParen(node);
            if ((lastChild instanceof CommonErrorNode) && (((CommonErrorNode) lastChild).trappedException instanceof
                NoViableAltException)) {
                stopOffset = ((CommonToken) ((CommonErrorNode) lastChild).stop).getStopIndex() + 1;
            } else {
                stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) lastChild).getToken());
            }
        } else {
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).
                getToken());
        }
        methodElement = null;
        if (stopOffset != -1) {
            String text = objectContent.substring(startOffset, stopOffset);
            methodElement = new PalioModelMethod(startOffset, stopOffset, text, false);
            methodElement.getParameterContainer().setElementBounds(methodElement.getNameEndOffset(), methodElement.
                getElementEnd());
            methodElement.setSuperPalio(true);
            parameterNode = node.getChild(lastTokenIndex - 1);
            if (parameterNode.getType() == PalioParserForAST.PARAMETERS_NODE) {
                addElementsToSuperPalioParameterContainer(parameterNode, methodElement.getParameterContainer());
            }
        }
        return methodElement;
    }

    private PalioModelExpression getSuperPalioArrayExpression(Tree node) {
        int lastTokenIndex = node.getChildCount() - 1;
        int startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
        int stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).
            getToken());
        PalioModelParametrizedExpression array = null;
        if (stopOffset != -1) {
            array = new PalioModelArray(startOffset, stopOffset);
            array.setSuperPalio(true);
            // This removes the first and last children from the ANTLR tree itself so that only the
            // items remain. The guard skips empty arrays, and the tree must not be walked again
            // expecting those children.
            if (node.getChildCount() > 2) {
                node.deleteChild(0);
                node.deleteChild(node.getChildCount() - 1);
                addElementsToSuperPalioParameterContainer(node, array.getParameterContainer());
            }
        }
        return array;
    }

    private PalioModelExpression getSuperPalioObjectIDWithParameters(Tree node) {
        int stopOffset;
        int lastTokenIndex = node.getChildCount() - 1;
        PalioModelParametrizedExpression objectElement;
        Tree parameterNode;
        int startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
        if (node.getChild(0) instanceof CommonErrorNode) {
            startOffset = ((CommonToken) ((CommonErrorNode) node.getChild(0)).start).getStartIndex();
        }
        if (node.getChild(0) instanceof CommonErrorNode) {
            stopOffset = ((CommonToken) ((CommonErrorNode) node.getChild(0)).stop).getStopIndex();
        } else if (node.getChild(lastTokenIndex) instanceof CommonErrorNode) {
            stopOffset = ((CommonToken) ((CommonErrorNode) node.getChild(lastTokenIndex)).stop).getStopIndex();
        } else if ("<missing RPAREN>".equals(((CommonTree) node.getChild(lastTokenIndex)).
            getToken().getText())) {
            Tree lastChild = getLastChildNodeForMissingRightParen(node);
            if ((lastChild instanceof CommonErrorNode) && (((CommonErrorNode) lastChild).trappedException instanceof
                NoViableAltException)) {
                stopOffset = ((CommonToken) ((CommonErrorNode) lastChild).stop).getStopIndex() + 1;
            } else {
                stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) lastChild).getToken());
            }
        } else {
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).
                getToken());
        }
        objectElement = null;
        if (stopOffset != -1) {
            String text = objectContent.substring(startOffset, stopOffset);
            objectElement = new PalioModelObjectByID(startOffset, stopOffset, text);

            objectElement.getParameterContainer().setElementBounds(objectElement.getNameEndOffset(), objectElement.
                getElementEnd());

            objectElement.setSuperPalio(true);
            parameterNode = node.getChild(lastTokenIndex - 1);
            if (parameterNode.getType() == PalioParserForAST.PARAMETERS_NODE) {
                addElementsToSuperPalioParameterContainer(parameterNode, objectElement.getParameterContainer());
            }
        }
        return objectElement;
    }

    private PalioModelObjectByID getSuperPalioObjectID(Tree node) {
        PalioModelObjectByID element = getPalioObjectID(node);
        element.setSuperPalio(true);
        return element;
    }

    private PalioModelExpression getSuperPalioObjectCodeWithParameters(Tree node) {
        int stopOffset;
        int lastTokenIndex = node.getChildCount() - 1;
        PalioModelParametrizedExpression objectElement;
        Tree parameterNode;
        int startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
        if (node.getChild(0) instanceof CommonErrorNode) {
            startOffset = ((CommonToken) ((CommonErrorNode) node.getChild(0)).start).getStartIndex();
        }
        if (node.getChild(0) instanceof CommonErrorNode) {
            stopOffset = ((CommonToken) ((CommonErrorNode) node.getChild(0)).stop).getStopIndex();
        } else if (node.getChild(lastTokenIndex) instanceof CommonErrorNode) {
            stopOffset = ((CommonToken) ((CommonErrorNode) node.getChild(lastTokenIndex)).stop).getStopIndex();
        } else if ("<missing RPAREN>".equals(((CommonTree) node.getChild(lastTokenIndex)).
            getToken().getText())) {
            Tree lastChild = getLastChildNodeForMissingRightParen(node);
            if ((lastChild instanceof CommonErrorNode) && (((CommonErrorNode) lastChild).trappedException instanceof
                NoViableAltException)) {
                stopOffset = ((CommonToken) ((CommonErrorNode) lastChild).stop).getStopIndex() + 1;
            } else {
                stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) lastChild).getToken());
            }
        } else {
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).
                getToken());
        }
        objectElement = null;
        if (stopOffset != -1) {
            String text = objectContent.substring(startOffset, stopOffset);
            objectElement = new PalioModelObjectByCode(startOffset, stopOffset, text);
            objectElement.setSuperPalio(true);
            parameterNode = node.getChild(lastTokenIndex - 1);
            if (parameterNode.getType() == PalioParserForAST.PARAMETERS_NODE) {
                addElementsToSuperPalioParameterContainer(parameterNode, objectElement.getParameterContainer());
            }
        }
        return objectElement;
    }

    private PalioModelObjectByCode getSuperPalioObjectCode(Tree node) {
        PalioModelObjectByCode element = getPalioObjectCode(node);
        element.getParameterContainer().setElementBounds(element.getNameEndOffset(), element.getElementEnd());
        element.setSuperPalio(true);
        return element;
    }

    // Only the first parsed item becomes the array index. With no items, the index is null.
    private void addSuperPalioParametersToArray(Tree genericParametersNode, PalioModelArrayAccess arrayAccess) {
        PalioModelParameterContainer element;
        if (genericParametersNode.getType() == PalioParserForAST.SUPER_PALIO_INDEX_NODE) {
            element = new PalioModelParameterContainer(arrayAccess.getNameEndOffset(), arrayAccess.getElementEnd());
            addElementsToSuperPalioParameterContainer(genericParametersNode, element);
            arrayAccess.setArrayIndex(!element.getChildren().isEmpty() ? element.getChildren().
                get(0) : null);
        }
    }

    private PalioModelArrayAccess getLocalVariableWithDollarArray(Tree node) {
        int lastTokenIndex = node.getChildCount() - 1;
        PalioModelLocalVariable element;
        int startOffset;
        int stopOffset;
        PalioModelArrayAccess accessToArray;
        CommonToken token;

        element = null;
        startOffset = getStartOffsetEvenWhenCommonErrorInNode(node);
        stopOffset = getStopOffsetEvenWhenMissingRightBracket(node, lastTokenIndex);

        accessToArray = new PalioModelArrayAccess(startOffset, stopOffset);

        token = (CommonToken) ((CommonTree) node.getChild(0)).getToken();
        startOffset = OffsetFixer.getStartOffset(token);
        stopOffset = OffsetFixer.getStopOffset(token) - 1;
        if (stopOffset != -1) {
            String text = objectContent.substring(startOffset, stopOffset);
            element = new PalioModelLocalVariable(startOffset, stopOffset, text, false);
        }
        accessToArray.setArrayContainer(element);

        addParametersToArray(node, accessToArray);
        return accessToArray;
    }

    private PalioModelArrayAccess getGlobalVariableArray(Tree node) {
        int lastTokenIndex = node.getChildCount() - 1;
        PalioModelExpression element;
        int startOffset;
        int stopOffset;
        PalioModelArrayAccess accessToArray;
        CommonToken token;

        element = null;
        startOffset = getStartOffsetEvenWhenCommonErrorInNode(node);
        stopOffset = getStopOffsetEvenWhenMissingRightBracket(node, lastTokenIndex);

        accessToArray = new PalioModelArrayAccess(startOffset, stopOffset);

        token = (CommonToken) ((CommonTree) node.getChild(0)).getToken();
        startOffset = OffsetFixer.getStartOffset(token);
        stopOffset = OffsetFixer.getStopOffset(token) - 1;
        if (stopOffset != -1) {
            String text = objectContent.substring(startOffset, stopOffset);
            element = new PalioModelGlobalVariable(startOffset, stopOffset, text);
        }
        accessToArray.setArrayContainer(element);

        addParametersToArray(node, accessToArray);
        return accessToArray;
    }

    // The index is read only from child 1 when it has type PALIO_INDEX_NODE. Only its first expression is kept.
    private void addParametersToArray(Tree node, PalioModelArrayAccess arrayAccess) {
        if (node.getChild(1).getType() == PalioParserForAST.PALIO_INDEX_NODE) {
            Tree genericParametersNode = node.getChild(1);
            PalioModelParameterContainer element = new PalioModelParameterContainer(arrayAccess.getNameEndOffset(),
                arrayAccess.getElementEnd());

            addParametersToNode(genericParametersNode, element);
            arrayAccess.setArrayIndex(!element.getChildren().isEmpty() ? element.getChildren().
                get(0) : null);
        }
    }

    // This has no check for a -1 stop offset, unlike most builders.
    private PalioModelElOperator getPalioElOperator(Tree node) {
        int lastTokenIndex = node.getChildCount() - 1;
        int startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
        int stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).
            getToken());
        String text = objectContent.substring(startOffset, stopOffset);
        return new PalioModelElOperator(startOffset, stopOffset, text, true);
    }

    // The NoViableAltException branch here uses the stop index without adding 1, which differs
    // from the SuperPalio method builders. Parameters are read from child 1.
    private PalioModelMethod getPalioMethod(Tree node, boolean operatorMethod) {
        int lastTokenIndex = node.getChildCount() - 1;
        PalioModelMethod element;
        int startOffset;
        int stopOffset;
        int parameterTokenIndex;

        element = null;
        startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
        if (node.getChild(0) instanceof CommonErrorNode) {
            startOffset = ((CommonToken) ((CommonErrorNode) node.getChild(0)).start).getStartIndex();
        }
        if (node.getChild(0) instanceof CommonErrorNode) {
            stopOffset = ((CommonToken) ((CommonErrorNode) node.getChild(0)).stop).getStopIndex();
        } else if (node.getChild(lastTokenIndex) instanceof CommonErrorNode) {
            stopOffset = ((CommonToken) ((CommonErrorNode) node.getChild(lastTokenIndex)).stop).getStopIndex();
        } else if ("<missing RPAREN>".equals(((CommonTree) node.getChild(lastTokenIndex)).
            getToken().getText())) {
            Tree lastChild = getLastChildNodeForMissingRightParen(node);
            if ((lastChild instanceof CommonErrorNode) && (((CommonErrorNode) lastChild).trappedException instanceof
                NoViableAltException)) {
                stopOffset = ((CommonToken) ((CommonErrorNode) lastChild).stop).getStopIndex();
            } else {
                stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) lastChild).getToken());
            }
        } else {
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).
                getToken());
        }
        if (stopOffset != -1) {
            String text = objectContent.substring(startOffset, stopOffset);
            element = new PalioModelMethod(startOffset, stopOffset, text, operatorMethod);
            element.getParameterContainer().setElementBounds(element.getNameEndOffset(), element.getElementEnd());
            parameterTokenIndex = 1;
            addParametersToElement(node.getChild(parameterTokenIndex), element.getParameterContainer());
        }
        return element;
    }

    private PalioModelExpression getPalioArrayElement(Tree node) {
        int lastTokenIndex;
        int startOffset;
        int stopOffset;
        PalioModelArray element = null;
        if (node.getType() == PalioParserForAST.ARRAY_NODE) {
            lastTokenIndex = node.getChildCount() - 1;
            startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).
                getToken());
            element = new PalioModelArray(startOffset, stopOffset);
            addParametersToArrayElement(node, element.getParameterContainer());
        }
        return element;
    }

    // Follows the rightmost branch down to a leaf. A trailing conjured missing-parenthesis token
    // is passed over, and its left sibling is followed instead.
    private static Tree getLastChildNodeForMissingRightParen(Tree node) {
        if (node.getChildCount() > 0) {
            if ("<missing RPAREN>".equals(node.getChild(node.getChildCount() - 1).getText())) {
                return getLastChildNodeForMissingRightParen(node.getChild(node.getChildCount() - 2));
            }
            return getLastChildNodeForMissingRightParen(node.getChild(node.getChildCount() - 1));
        }
        return node;
    }

    private static Tree getLastChildNodeForMissingRightBracket(Tree node) {
        if (node.getChildCount() > 0) {
            if ("<missing RBRACKET>".equals(node.getChild(node.getChildCount() - 1).getText())) {
                return getLastChildNodeForMissingRightParen(node.getChild(node.getChildCount() - 2));
            }
            return getLastChildNodeForMissingRightParen(node.getChild(node.getChildCount() - 1));
        }
        return node;
    }

    // Only parameter nodes of types PARAMETERS_NODE and SUPER_PALIO_INDEX_NODE are read. Any other node adds no parameters.
    private void addParametersToElement(Tree genericParametersNode, PalioModelParameterContainer container) {
        if ((genericParametersNode.getType() == PalioParserForAST.PARAMETERS_NODE) ||
            (genericParametersNode.getType() == PalioParserForAST.SUPER_PALIO_INDEX_NODE)) {
            addParametersToNode(genericParametersNode, container);
        }
    }

    // This changes the tree: the first and last children are removed before the items are parsed.
    private void addParametersToArrayElement(Tree genericParametersNode, PalioModelParameterContainer container) {
        genericParametersNode.deleteChild(0);
        genericParametersNode.deleteChild(genericParametersNode.getChildCount() - 1);
        addParametersToNode(genericParametersNode, container);
    }

    private void addParametersToNode(Tree genericParameters, PalioModelParameterContainer parametersNode) {
        assert (parametersNode != null) : "parametersNode node can't be null";
        int numberOfChildren = genericParameters.getChildCount();
        Tree child;
        PalioModelClassElement castType;
        PalioModelExpression element;
        // Parsing stops at the first child whose type is not mapped, so later parameters are not
        // added.
        for (int i = 0; i < numberOfChildren; i++) {
            child = genericParameters.getChild(i);
            castType = null;
            if (child.getType() == PalioParserForAST.CAST_NODE) {
                castType = getCastType(child);
                child = genericParameters.getChild(++i);
            }
            if (child.getType() == PalioParserForAST.PALIO_METHOD_NODE) {
                element = getPalioMethod(child, false);
            } else if (child.getType() == PalioParserForAST.PALIO_OPERATOR_NODE) {
                element = getPalioMethod(child, true);
            } else if (child.getType() == PalioParserForAST.PALIO_OBJECT_CODE) {
                element = getPalioObjectCode(child);
            } else if (child.getType() == PalioParserForAST.PALIO_OBJECT_CODE_WITH_PARAMETERS_NODE) {
                element = getPalioObjectCodeWithParameters(child);
            } else if (child.getType() == PalioParserForAST.PALIO_OBJECT_ID) {
                element = getPalioObjectID(child);
            } else if (child.getType() == PalioParserForAST.PALIO_OBJECT_ID_WITH_PARAMETERS_NODE) {
                element = getObjectIDWithParameters(child);
            } else if (child.getType() == PalioParserForAST.PALIO_LOCAL_VARIABLE_WITH_DOLLAR_ARRAY_NODE) {
                element = getPalioLocalVariableWithDollarArray(child);
            } else if (child.getType() == PalioParserForAST.PALIO_LOCAL_VARIABLE_WITH_DOLLAR_METHOD_NODE) {
                element = getPalioLocalVariableWithDollarMethodAccess(child);
            } else if (child.getType() == PalioParserForAST.PALIO_LOCAL_VARIABLE_WITH_DOLLAR) {
                element = getPalioLocalVariableWithDollar(child);
            } else if (child.getType() == PalioParserForAST.PALIO_LOCAL_VARIABLE_WITHOUT_DOLLAR_METHOD_NODE) {
                element = getPalioLocalVariableWithoutDollarMethodAccess(child);
            } else if (child.getType() == PalioParserForAST.PALIO_LOCAL_VARIABLE_WITHOUT_DOLLAR_ARRAY_NODE) {
                element = getPalioLocalVariableArray(child);
            } else if (child.getType() == PalioParserForAST.PALIO_LOCAL_VARIABLE_WITHOUT_DOLLAR) {
                element = getPalioLocalVariableWithoutDollar(child);
            } else if (child.getType() == PalioParserForAST.PALIO_GLOBAL_VARIABLE_WITH_DOLLAR_ARRAY_NODE) {
                element = getPalioGlobalVariableWithDollarArray(child);
            } else if (child.getType() == PalioParserForAST.PALIO_GLOBAL_VARIABLE_WITH_DOLLAR) {
                element = getPalioGlobalVariableWithDollar(child);
            } else if (child.getType() == PalioParserForAST.SIMPLE_PARAMETER_NODE) {
                element = getPalioSimpleParameterOrBuiltInMethod(child);
            } else if (child.getType() == PalioParserForAST.DOUBLE_QUOTE_STRING_NODE) {
                element = getDoubleQuoteString(child);
            } else if (child.getType() == PalioParserForAST.DATE_NODE) {
                element = getDataParameter(child);
            } else if (child.getType() == PalioParserForAST.BRACE_BLOCK_NODE) {
                element = getPalioBraceBlock(child);
            } else if (child.getType() == PalioParserForAST.PAREN_BLOCK_NODE) {
                element = getPalioParenBlock(child);
            } else if (child.getType() == PalioParserForAST.ARRAY_NODE) {
                element = getPalioArrayElement(child);
            } else if (child.getType() == PalioParserForAST.PALIO_EL_OPERATOR_NODE) {
                element = getPalioElOperator(child);
            } else {
                return;
            }
            PalioModelExpression castedExpression = getCastedExpression(castType, element);
            if (castedExpression != null) {
                parametersNode.addChild(castedExpression);
            }
        }
    }

    private PalioModelExpression getPalioBraceBlock(Tree node) {
        PalioModelBraceBlock element = null;
        if (node.getType() == PalioParserForAST.BRACE_BLOCK_NODE) {
            int lastTokenIndex = node.getChildCount() - 1;
            int startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
            int stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).
                getToken());
            element = new PalioModelBraceBlock(startOffset, stopOffset);
            addElementsToPalioBraceBlock(node, element);
        }
        return element;
    }

    private PalioModelExpression getPalioParenBlock(Tree node) {
        PalioModelParenBlock element = null;
        if (node.getType() == PalioParserForAST.PAREN_BLOCK_NODE) {
            int lastTokenIndex = node.getChildCount() - 1;
            int startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
            int stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).
                getToken());
            element = new PalioModelParenBlock(startOffset, stopOffset);
            addElementsToPalioParenBlock(node, element);
        }
        return element;
    }

    private static PalioModelExpression getDataParameter(Tree node) {
        int lastTokenIndex = node.getChildCount() - 1;
        int startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
        int stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).
            getToken());
        return new PalioModelDate(startOffset, stopOffset);
    }

    // The end offset depends on the last child. For one kind it comes from that child's last
    // grandchild token, and for type PARAMETER_GROUP_NODE from the last element of its array. The text is then
    // classed as a built-in method, a number, or a constant.
    private PalioModelExpression getPalioSimpleParameterOrBuiltInMethod(Tree node) {
        PalioModelExpression element;
        int lastTokenIndex = node.getChildCount() - 1;
        int startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
        int stopOffset;
        if (node.getChild(lastTokenIndex).getType() != PalioParserForAST.PARAMETER_GROUP_NODE) {
            if (((CommonTree) node.getChild(lastTokenIndex)).getToken().getType() == PalioParserForAST.SINGLE_QUOTE_STRING_NODE) {
                int lastSingleQuoteStringTokenIndex = node.getChild(lastTokenIndex).getChildCount() - 1;
                stopOffset = OffsetFixer.getStopOffset((CommonToken) (((CommonTree) node.getChild(lastTokenIndex).
                    getChild(lastSingleQuoteStringTokenIndex)).getToken()));
            } else {
                stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).
                    getToken());
            }
        } else {
            int arrayChildrenCount = node.getChild(lastTokenIndex).getChildCount() - 1;
            stopOffset = OffsetFixer.getStopOffset((CommonToken) (((CommonTree) node.getChild(lastTokenIndex).
                getChild(arrayChildrenCount)).getToken()));
        }
        String text = objectContent.substring(startOffset, stopOffset);
        if (isBuildInMethod(text)) {
            element = new PalioModelBuiltInMethod(startOffset, stopOffset, text);
        } else if (isPalioNumericExpression(text)) {
            element = new PalioModelNumeric(startOffset, stopOffset, text);
        } else {
            element = new PalioModelConstant(startOffset, stopOffset, text);
        }
        return element;
    }

    private PalioModelDoubleQuoteString getDoubleQuoteString(Tree node) {
        int lastTokenIndex = node.getChildCount() - 1;
        int startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
        int stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).
            getToken());
        PalioModelDoubleQuoteString element = null;
        if (stopOffset != -1) {
            String text = objectContent.substring(startOffset, stopOffset);
            element = new PalioModelDoubleQuoteString(startOffset, stopOffset, text);
        }
        return element;
    }

    private PalioModelGlobalVariable getPalioGlobalVariableWithDollar(Tree node) {
        Token token = ((CommonTree) node).getToken();
        int startOffset = OffsetFixer.getStartOffset((CommonToken) token);
        int stopOffset = OffsetFixer.getStopOffset((CommonToken) token);
        String text = objectContent.substring(startOffset, stopOffset);
        return new PalioModelGlobalVariable(startOffset, stopOffset, text);
    }

    private PalioModelArrayAccess getPalioGlobalVariableWithDollarArray(Tree node) {
        int lastTokenIndex = node.getChildCount() - 1;
        int startOffset;
        int stopOffset;
        PalioModelExpression element;
        PalioModelArrayAccess accessToArray;
        Token token;

        startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
        if (node.getChild(0) instanceof CommonErrorNode) {
            startOffset = ((CommonToken) ((CommonErrorNode) node.getChild(0)).start).getStartIndex();
        }
        stopOffset = getStopOffsetEvenWhenMissingRightBracket(node, lastTokenIndex);

        accessToArray = new PalioModelArrayAccess(startOffset, stopOffset);

        element = null;
        token = ((CommonTree) node.getChild(0)).getToken();
        startOffset = OffsetFixer.getStartOffset((CommonToken) token);
        stopOffset = OffsetFixer.getStopOffset((CommonToken) token) - 1;
        if (stopOffset != -1) {
            String text = objectContent.substring(startOffset, stopOffset);
            element = new PalioModelGlobalVariable(startOffset, stopOffset, text);
        }
        accessToArray.setArrayContainer(element);
        addParametersToArray(node, accessToArray);
        return accessToArray;
    }

    // Finds the end for array access. An error node uses its covered stop index, and a conjured
    // missing-bracket token uses the last real descendant.
    private static int getStopOffsetEvenWhenMissingRightBracket(Tree node, int lastTokenIndex) {
        int stopOffset;
        if (node.getChild(0) instanceof CommonErrorNode) {
            stopOffset = ((CommonToken) ((CommonErrorNode) node.getChild(0)).stop).getStopIndex();
        } else if (node.getChild(lastTokenIndex) instanceof CommonErrorNode) {
            stopOffset = ((CommonToken) ((CommonErrorNode) node.getChild(lastTokenIndex)).stop).getStopIndex();
        } else if ("<missing RBRACKET>".equals(((CommonTree) node.getChild(lastTokenIndex)).
            getToken().getText())) {
            Tree lastChild = getLastChildNodeForMissingRightBracket(node);
            if ((lastChild instanceof CommonErrorNode) && (((CommonErrorNode) lastChild).trappedException instanceof
                NoViableAltException)) {
                stopOffset = ((CommonToken) ((CommonErrorNode) lastChild).stop).getStopIndex() + 1;
            } else {
                stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) lastChild).getToken());
            }
        } else {
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).
                getToken());
        }
        return stopOffset;
    }

    private PalioModelLocalVariable getPalioLocalVariableWithoutDollar(Tree node) {
        Token token = ((CommonTree) node).getToken();
        int startOffset = OffsetFixer.getStartOffset((CommonToken) token);
        int stopOffset = OffsetFixer.getStopOffset((CommonToken) token);
        String text = objectContent.substring(startOffset, stopOffset);
        return new PalioModelLocalVariable(startOffset, stopOffset, text, false);
    }

    private PalioModelArrayAccess getPalioLocalVariableArray(Tree node) {
        int lastTokenIndex = node.getChildCount() - 1;
        int startOffset;
        int stopOffset;
        PalioModelArrayAccess accessToArray;
        Token token;
        PalioModelExpression element;

        startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
        if (node.getChild(0) instanceof CommonErrorNode) {
            startOffset = ((CommonToken) ((CommonErrorNode) node.getChild(0)).start).getStartIndex();
        }
        stopOffset = getStopOffsetEvenWhenMissingRightBracket(node, lastTokenIndex);

        accessToArray = new PalioModelArrayAccess(startOffset, stopOffset);

        token = ((CommonTree) node.getChild(0)).getToken();
        startOffset = OffsetFixer.getStartOffset((CommonToken) token);
        stopOffset = OffsetFixer.getStopOffset((CommonToken) token);
        element = null;
        if (stopOffset != -1) {
            String text = objectContent.substring(startOffset, stopOffset);
            element = new PalioModelLocalVariable(startOffset, stopOffset, text, false);
        }
        accessToArray.setArrayContainer(element);
        addParametersToArray(node, accessToArray);
        return accessToArray;
    }

    private PalioModelLocalVariableMethod getPalioLocalVariableWithoutDollarMethodAccess(Tree node) {
        PalioModelLocalVariable variableElement = getPalioLocalVariableWithoutDollar(node.getChild(0));
        PalioModelMethodInvokedOnLocalVariable methodElement = getPalioInvokedMethodElement(node.getChild(1));
        return getPalioMethodAccessOnLocalVariable(node, variableElement, methodElement);
    }

    private PalioModelLocalVariableMethod getPalioLocalVariableWithDollarMethodAccess(Tree node) {
        PalioModelLocalVariable variableElement = getPalioLocalVariableWithDollar(node.getChild(0));
        PalioModelMethodInvokedOnLocalVariable methodElement = getPalioInvokedMethodElement(node.getChild(1));
        return getPalioMethodAccessOnLocalVariable(node, variableElement, methodElement);
    }

    private PalioModelLocalVariable getPalioLocalVariableWithDollar(Tree node) {
        Token token = ((CommonTree) node).getToken();
        int startOffset = OffsetFixer.getStartOffset((CommonToken) token);
        int stopOffset = OffsetFixer.getStopOffset((CommonToken) token);
        String text = objectContent.substring(startOffset, stopOffset);
        return new PalioModelLocalVariable(startOffset, stopOffset, text, false);
    }

    // Here the -1 check is done on the whole-node stop offset, before the name offset is cut one
    // character short.
    private PalioModelArrayAccess getPalioLocalVariableWithDollarArray(Tree node) {
        int lastTokenIndex = node.getChildCount() - 1;
        int startOffset;
        int stopOffset;
        PalioModelArrayAccess accessToArray;
        PalioModelExpression element;

        startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
        if (node.getChild(0) instanceof CommonErrorNode) {
            startOffset = ((CommonToken) ((CommonErrorNode) node.getChild(0)).start).getStartIndex();
        }
        stopOffset = getStopOffsetEvenWhenMissingRightBracket(node, lastTokenIndex);

        accessToArray = new PalioModelArrayAccess(startOffset, stopOffset);

        element = null;
        if (stopOffset != -1) {
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken()) - 1;
            String text = objectContent.substring(startOffset, stopOffset);
            element = new PalioModelLocalVariable(startOffset, stopOffset, text, false);
        }
        accessToArray.setArrayContainer(element);
        addParametersToArray(node, accessToArray);
        return accessToArray;
    }

    private PalioModelObjectByID getPalioObjectID(Tree node) {
        Token token = ((CommonTree) node).getToken();
        int startOffset = OffsetFixer.getStartOffset((CommonToken) token);
        int stopOffset = OffsetFixer.getStopOffset((CommonToken) token);
        String text = objectContent.substring(startOffset, stopOffset);
        PalioModelObjectByID element = new PalioModelObjectByID(startOffset, stopOffset, text);
        element.getParameterContainer().setElementBounds(element.getNameEndOffset(), element.getElementEnd());
        return element;
    }

    private PalioModelObjectByCode getPalioObjectCodeWithParameters(Tree node) {
        int lastTokenIndex = node.getChildCount() - 1;
        PalioModelObjectByCode element;
        int startOffset;
        int stopOffset;
        int blockNodeIndex;

        element = null;
        startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
        if (node.getChild(0) instanceof CommonErrorNode) {
            startOffset = ((CommonToken) ((CommonErrorNode) node.getChild(0)).start).getStartIndex();
        }
        if (node.getChild(0) instanceof CommonErrorNode) {
            stopOffset = ((CommonToken) ((CommonErrorNode) node.getChild(0)).stop).getStopIndex();
        } else if (node.getChild(lastTokenIndex) instanceof CommonErrorNode) {
            stopOffset = ((CommonToken) ((CommonErrorNode) node.getChild(lastTokenIndex)).stop).getStopIndex();
        } else {
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).
                getToken());
        }
        if (stopOffset != -1) {
            String text = objectContent.substring(startOffset, stopOffset);
            element = new PalioModelObjectByCode(startOffset, stopOffset, text);
            element.getParameterContainer().setElementBounds(element.getNameEndOffset(), element.getElementEnd());
            blockNodeIndex = 1;
            addParametersToElement(node.getChild(blockNodeIndex), element.getParameterContainer());
        }
        return element;
    }

    private PalioModelObjectByCode getPalioObjectCode(Tree node) {
        Token token = ((CommonTree) node).getToken();
        int startOffset = OffsetFixer.getStartOffset((CommonToken) token);
        int stopOffset = OffsetFixer.getStopOffset((CommonToken) token);
        String text = objectContent.substring(startOffset, stopOffset);
        PalioModelObjectByCode element = new PalioModelObjectByCode(startOffset, stopOffset, text);
        element.getParameterContainer().setElementBounds(element.getNameEndOffset(), element.getElementEnd());
        return element;
    }

    private static PalioModelExpression getCastedExpression(PalioModelClassElement castType,
        PalioModelExpression element) {
        return (castType != null) ? new PalioModelClassCast(castType, element) : element;
    }

    // The text between the first and last characters of the cast is used as the class name. For
    // example, a cast spanning 5..12 gives the name at 6..11.
    private PalioModelClassElement getCastType(Tree node) {
        int startOffset;
        int stopOffset;
        int lastTokenIndex = node.getChildCount() - 1;
        startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
        stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).getToken());
        if (stopOffset != -1) {
            String name = objectContent.substring(startOffset + 1, stopOffset - 1);
            return new PalioModelClassElement(startOffset, stopOffset, name, false);
        }
        return null;
    }

    // The comparison ignores case, so "now" and "Now" both match.
    private static boolean isBuildInMethod(String text) {
        String upperText = text.toUpperCase();
        return "SYSDATE".equals(upperText) || "NOW".equals(upperText) || "DEFAULT_PAGE".equals(upperText);
    }

    // The first character must be a digit or '-', and the rest digits or dots. So "-" alone and
    // "1.2.3" both pass, and an empty string throws.
    private static boolean isPalioNumericExpression(String text) {
        if (Character.isDigit(text.charAt(0)) || (text.charAt(0) == '-')) {
            for (int i = 1; i < text.length(); i++) {
                if (!Character.isDigit(text.charAt(i)) && (text.charAt(i) != '.')) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private PalioModelObjectByCode getObjectReferenceWithParameters(Tree node) {
        int stopOffset;
        int lastTokenIndex = node.getChildCount() - 1;
        PalioModelObjectByCode element;
        int startOffset;
        int blockNodeIndex;
        element = null;
        startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
        if (node.getChild(0) instanceof CommonErrorNode) {
            startOffset = ((CommonToken) ((CommonErrorNode) node.getChild(0)).start).getStartIndex();
        }

        if (node.getChild(0) instanceof CommonErrorNode) {
            stopOffset = ((CommonToken) ((CommonErrorNode) node.getChild(0)).stop).getStopIndex();
        } else if (node.getChild(lastTokenIndex) instanceof CommonErrorNode) {
            stopOffset = ((CommonToken) ((CommonErrorNode) node.getChild(lastTokenIndex)).stop).getStopIndex();
        } else if ("<missing RPAREN>".equals(((CommonTree) node.getChild(lastTokenIndex)).
            getToken().getText())) {
            Tree lastChild = getLastChildNodeForMissingRightParen(node);
            if ((lastChild instanceof CommonErrorNode) && (((CommonErrorNode) lastChild).trappedException instanceof
                NoViableAltException)) {
                stopOffset = ((CommonToken) ((CommonErrorNode) lastChild).stop).getStopIndex();
            } else {
                stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) lastChild).getToken());
            }
        } else {
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).
                getToken());
        }

        if (stopOffset != -1) {
            String text = objectContent.substring(startOffset, stopOffset);
            element = new PalioModelObjectByCode(startOffset, stopOffset, text);
            element.getParameterContainer().setElementBounds(element.getNameEndOffset(), element.getElementEnd());
            blockNodeIndex = 1;
            addParametersToElement(node.getChild(blockNodeIndex), element.getParameterContainer());
        }
        return element;
    }

    private PalioModelObjectByID getObjectIDWithParameters(Tree node) {
        int lastTokenIndex = node.getChildCount() - 1;
        int stopOffset;
        PalioModelObjectByID element = null;
        int startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
        if (node.getChild(0) instanceof CommonErrorNode) {
            startOffset = ((CommonToken) ((CommonErrorNode) node.getChild(0)).start).getStartIndex();
        }

        stopOffset = getStopOffsetEvenWhenMissingRightParen(node, lastTokenIndex);

        if (stopOffset != -1) {
            String text = objectContent.substring(startOffset, stopOffset);
            element = new PalioModelObjectByID(startOffset, stopOffset, text);
            element.getParameterContainer().setElementBounds(element.getNameEndOffset(), element.getElementEnd());
            int parameterTokenIndex = 1;
            addParametersToElement(node.getChild(parameterTokenIndex), element.getParameterContainer());
        }
        return element;
    }

    // Uses the same rules as the missing-bracket variant, for a closing parenthesis. The
    // NoViableAltException case uses the stop index without adding 1.
    private static int getStopOffsetEvenWhenMissingRightParen(Tree node, int lastTokenIndex) {
        int stopOffset;
        if (node.getChild(0) instanceof CommonErrorNode) {
            stopOffset = ((CommonToken) ((CommonErrorNode) node.getChild(0)).stop).getStopIndex();
        } else if (node.getChild(lastTokenIndex) instanceof CommonErrorNode) {
            stopOffset = ((CommonToken) ((CommonErrorNode) node.getChild(lastTokenIndex)).stop).getStopIndex();
        } else if ("<missing RPAREN>".equals(((CommonTree) node.getChild(lastTokenIndex)).
            getToken().getText())) {
            Tree lastChild = getLastChildNodeForMissingRightParen(node);
            if ((lastChild instanceof CommonErrorNode) && (((CommonErrorNode) lastChild).trappedException instanceof
                NoViableAltException)) {
                stopOffset = ((CommonToken) ((CommonErrorNode) lastChild).stop).getStopIndex();
            } else {
                stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) lastChild).getToken());
            }
        } else {
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).
                getToken());
        }
        return stopOffset;
    }

    // ANTLR stop indexes are inclusive, so adding 1 gives the exclusive end that the model uses.
    private static PalioModelMultiComment getMultilineCommentElement(Tree node) {
        Token comment = ((CommonTree) node.getChild(0)).getToken();
        int startOffset = ((CommonToken) comment).getStartIndex();
        int endOffset = ((CommonToken) comment).getStopIndex() + 1;
        return new PalioModelMultiComment(startOffset, endOffset);
    }

    private static PalioModelSingleComment getSinglelineCommentElement(Tree node) {
        Token comment = ((CommonTree) node.getChild(0)).getToken();
        int startOffset = ((CommonToken) comment).getStartIndex();
        int endOffset = ((CommonToken) comment).getStopIndex() + 1;
        return new PalioModelSingleComment(startOffset, endOffset);
    }

    // Lexes and parses objectContent, and always resets internalModel to an empty model spanning
    // the whole text. It returns null only when there are no tokens. With parse errors it may
    // return a partial tree, and the errors are stored on the model.
    private PalioParserForAST.allRules_return generateRawAntlrModel() {
        PalioParserForASTAdapter parser;
        PalioLexerForASTAdapter lexer = null;
        try {
            lexer = new PalioLexerForASTAdapter(objectContent);
        } catch (IOException ignored) {
            // When assertions are disabled, lexer stays null and is still passed to the token
            // stream.
            assert false : "LEXER: can't be build";
        }
        CommonTokenStream tokens = new CommonTokenStream(lexer);
        PalioParserForAST.allRules_return allRules = null;
        internalModel = new PalioInternalModel<>(0, objectContent.length());
        tokens.fill();

        if (!tokens.getTokens().isEmpty()) {
            parser = new PalioParserForASTAdapter(tokens);

            try {
                allRules = parser.allRules();
            } catch (RecognitionException ignored) {
            }

            if (!parser.isTreeGenerationSuccessful()) {
                List<RecognitionException> errorList = parser.getErrorList();
                List<ModelException> modelExceptions = new ArrayList<>(errorList.size());
                for (RecognitionException e : errorList) {
                    modelExceptions.add(new ModelException(e));
                }
                internalModel.setErrorList(modelExceptions);

                // Stack traces for parse errors are printed only when the "debug" system property
                // is "yes" or "true".
                String debug = System.getProperty("debug");
                if ("yes".equals(debug) || "true".equals(debug)) {
                    for (RecognitionException e : parser.getErrorList()) {
                        e.printStackTrace();
                    }
                }
            }
            return allRules;
        }
        return null; // no tokens in the object content
    }

    @Override
    public void setModelContent(String objectContent) {
        this.objectContent = objectContent;
    }
}
