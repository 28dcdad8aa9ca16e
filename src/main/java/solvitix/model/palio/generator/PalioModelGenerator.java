/*
 * Turns the Palio source held in objectContent into a tree of model elements: generate() parses it
 * with the ANTLR Palio parser, walks the tree into a new internal model, runs CompilationAnalyze,
 * copies inspection data over from the previous model and creates a fresh public model. Builders
 * are chosen by numeric node type through three dispatchers: getElementForPalioBlock for block
 * children, getSuperPalioExpression for expressions, and addParametersToNode for argument lists.
 * Most builders derive offsets from tokens, error nodes or missing-token placeholders and cut
 * their text from objectContent, so setModelContent must precede generate. A stop offset of -1
 * usually yields null.
 */
package solvitix.model.palio.generator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import solvitix.model.AbstractModelElement;
import solvitix.model.engine.ModelGenerator;
import solvitix.model.palio.CompilationAnalyze;
import solvitix.model.palio.PalioInternalModel;
import solvitix.model.palio.PalioModelElement;
import solvitix.model.palio.PalioModelExpression;
import solvitix.model.palio.PalioModelParametrizedExpression;
import solvitix.model.palio.PalioPublicModel;
import solvitix.model.palio.element.PalioModelArray;
import solvitix.model.palio.element.PalioModelArrayAccess;
import solvitix.model.palio.element.PalioModelBraceBlock;
import solvitix.model.palio.element.PalioModelBuiltInMethod;
import solvitix.model.palio.element.PalioModelClassCast;
import solvitix.model.palio.element.PalioModelClassElement;
import solvitix.model.palio.element.PalioModelConstant;
import solvitix.model.palio.element.PalioModelDate;
import solvitix.model.palio.element.PalioModelDoubleQuoteString;
import solvitix.model.palio.element.PalioModelGlobalVariable;
import solvitix.model.palio.element.PalioModelHashParameters;
import solvitix.model.palio.element.PalioModelImport;
import solvitix.model.palio.element.PalioModelLocalVariable;
import solvitix.model.palio.element.PalioModelLocalVariableMethod;
import solvitix.model.palio.element.PalioModelMethod;
import solvitix.model.palio.element.PalioModelMultiComment;
import solvitix.model.palio.element.PalioModelNumeric;
import solvitix.model.palio.element.PalioModelObjectByCode;
import solvitix.model.palio.element.PalioModelObjectByID;
import solvitix.model.palio.element.PalioModelParameterContainer;
import solvitix.model.palio.element.PalioModelParenBlock;
import solvitix.model.palio.element.PalioModelSingleComment;
import solvitix.model.palio.element.SuperPalioModelBlock;
import solvitix.model.palio.element.superPalio.SuperPalioModelAdditive;
import solvitix.model.palio.element.superPalio.SuperPalioModelAssignment;
import solvitix.model.palio.element.superPalio.SuperPalioModelConjunction;
import solvitix.model.palio.element.superPalio.SuperPalioModelDisjunction;
import solvitix.model.palio.element.superPalio.SuperPalioModelMultiplication;
import solvitix.model.palio.element.superPalio.SuperPalioModelNegation;
import solvitix.model.palio.element.superPalio.SuperPalioModelQuestion;
import solvitix.model.palio.element.superPalio.SuperPalioModelRelation;
import solvitix.project.Session;

import org.antlr.runtime.CommonToken;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.Token;
import org.antlr.runtime.tree.CommonErrorNode;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.Tree;

import pl.com.obtalor.jpalio.grammar.PalioLexerForASTAdapter;
import pl.com.obtalor.jpalio.grammar.PalioParserForAST;
import pl.com.obtalor.jpalio.grammar.PalioParserForASTAdapter;

public class PalioModelGenerator implements ModelGenerator<PalioInternalModel, PalioPublicModel> {

    /**
     * Source text that every substring call in this class cuts element text from. Parser offsets
     * index into it, so it must be the same text the lexer was given. It stays empty until
     * setModelContent is called.
     */
    private String objectContent = "";
    /**
     * Created once per generator and reused by every generate call; it analyses the finished
     * internal model and copies inspection data between the old and new model.
     */
    private CompilationAnalyze compiler;
    /**
     * Model of the latest parse. generateRawAntlrModel replaces it with a new instance on every
     * generate, and both the tree walk and the parent-linking pass read it through this field
     * rather than through a parameter.
     */
    private PalioInternalModel internalModel = null;
    /**
     * Model that was current when generate was last entered, or an empty model spanning offsets 0
     * to 0 on the first call; copyInspection reads from it.
     */
    private PalioInternalModel previousInternalModel = null;
    /**
     * Null until the first generate call finishes; after that, each run replaces it with a new,
     * empty public model.
     */
    private PalioPublicModel publicModel = null;

    /**
     * The session is used only to build the CompilationAnalyze instance, which then lives as long
     * as this generator.
     */
    public PalioModelGenerator(Session session) {
        compiler = new CompilationAnalyze(session);
    }

    public PalioInternalModel getPreviousInternalModel() {
        return previousInternalModel;
    }

    /**
     * Returns null before the first generate call. During generate it already points to the new
     * model as soon as generateRawAntlrModel has run, even before the tree walk fills it.
     */
    public PalioInternalModel getInternalModel() {
        return internalModel;
    }

    public PalioPublicModel getPublicModel() {
        return publicModel;
    }

    /**
     * The order of steps matters: the current model is saved before generateRawAntlrModel
     * overwrites internalModel, the tree walk fills the new model before compiler.make analyses
     * it, and copyInspection runs last so it can see both models. With an empty token stream no
     * tree is built and the new model keeps no children, yet inspections are still copied and a
     * public model is still created.
     */
    @Override
    public void generate() throws InterruptedException {
        System.out.println("generate semantic model start");


        // On the first run there is no model yet, so an empty model spanning offsets 0 to 0 is
        // used as the previous one, which keeps copyInspection from receiving null.
        if (internalModel == null) {
            previousInternalModel = new PalioInternalModel(0, 0);
        } else {
            previousInternalModel = internalModel;
        }

        // Besides returning the raw tree, this call replaces internalModel with a fresh model, so
        // from here on internalModel and previousInternalModel are different objects.
        PalioParserForAST.allRules_return allRulesTree = generateRawAntlrModel();

        if (allRulesTree != null) {
            // The root tree's children become direct children of the internal model, which is
            // passed here as the brace block to fill.
            addElementsToPalioBraceBlock((Tree) allRulesTree.getTree(), internalModel);
            // The raw tree is kept on the model alongside the converted elements.
            internalModel.setDebugTree(allRulesTree.getTree());
            try {
                compiler.make(internalModel);
            } catch (Exception e) {
                // compiler.make may wrap an interruption inside other exceptions, so the cause
                // chain is followed to its root. Only an InterruptedException found at the root is
                // rethrown. Any other failure is printed and generation carries on with the model
                // as it is.
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                if (cause instanceof InterruptedException) {
                    throw (InterruptedException) cause;
                } else {
                    e.printStackTrace();
                }

            }
        }

        // Runs whether parsing produced a tree or not and whether analysis failed or not, so
        // inspection data is carried forward on every run.
        compiler.copyInspection(previousInternalModel, internalModel);

        // A new public model replaces the old one on every run, regardless of the earlier outcome.
        publicModel = new PalioPublicModel();
        System.out.println("generate semantic model end");
    }

    /**
     * Add elements from parsers tree node(s) to the node element.
     * Elements are add as children to this node element and different element depend on node type is added.
     *
     * @param node      - parsers tree from which elements will be hold and added as node children.
     * @param palioBlock - block in which elements will be added as children.
     */
    private void addElementsToPalioBraceBlock(Tree node, PalioModelBraceBlock palioBlock) {
        // Nothing is added when the node is null or has no children. The loop bound is size() - 1,
        // so the node's last child is never dispatched: for children [x, y, z] only x and y are
        // converted. Children whose type has no builder, or whose builder returns null, are left
        // out of the block.
        if (node != null && ((CommonTree)node).getChildren() != null) {
            int numberOfChildren = ((CommonTree)node).getChildren().size() - 1;
            for (int i = 0; i < numberOfChildren; i++) {
                Tree child = node.getChild(i);
                int nodeType = child.getType();
                PalioModelElement element = getElementForPalioBlock(child, nodeType);
                if (element != null) {
                    palioBlock.addChild(element);
                }

            }
            // Parent links are recomputed over the whole internal model, not just this block. A
            // nested block built for a parameter is not yet part of the internal model at this
            // point, so this call only links elements already attached to it.
            setParentForExpressionsInInternalModel();
        }

    }

    /**
     * Add elements from parsers tree node(s) to the node element.
     * Elements are add as children to this node element and different element depend on node type is added.
     *
     * @param node      - parsers tree from which elements will be hold and added as node children.
     * @param palioBlock - block in which elements will be added as children.
     */
    private void addElementsToPalioParenBlock(Tree node, PalioModelParenBlock palioBlock) {
        // Same walk as the brace variant, filling a paren block. Again the last child is left out,
        // null results are dropped and parent links are recomputed for the whole model.
        if (node != null && ((CommonTree)node).getChildren() != null) {
            int numberOfChildren = ((CommonTree)node).getChildren().size() - 1;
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

    /**
     * Block-level dispatcher: each numeric node type maps to one builder, and an unlisted type
     * yields null, which both block adders discard. Types 31 and 32 both go to getPalioMethod and
     * differ only in the boolean passed as its operatorMethod flag. Type 4 opens an expression
     * block, from which getSuperPalioExpression takes over for the nested content.
     */
    private PalioModelElement getElementForPalioBlock(Tree node, int nodeType) {
        PalioModelElement element = null;
        if (nodeType == 77) {
            element = getPalioLocalVariableWithDollar(node);
        } else if (nodeType == 28) {
            element = getLocalVariableWithDollarArray(node);
        } else if (nodeType == 29) {
            element = getLocalVariableWithDollarMethodAccess(node);
        } else if (nodeType == 30) {
            element = getGlobalVariableArray(node);
        } else if (nodeType == 81) {
            element = getPalioGlobalVariableWithDollar(node);
        } else if (nodeType == 32) {
            element = getPalioMethod(node, false);
        } else if (nodeType == 31) {
            element = getPalioMethod(node, true);
        } else if (nodeType == 66) {
            element = getPalioObjectCode(node);
        } else if (nodeType == 34) {
            element = getObjectReferenceWithParameters(node);
        } else if (nodeType == 72) {
            element = getPalioObjectID(node);
        } else if (nodeType == 33) {
            element = getObjectIDWithParameters(node);
        } else if (nodeType == 24) {
            element = getMultilineCommentElement(node);
        } else if (nodeType == 25) {
            element = getSinglelineCommentElement(node);
        } else if (nodeType == 4) {
            element = getSuperPalioBlock(node);
        } else if (nodeType == 12) {
            element = getImportElement(node);
        } else if (nodeType == 11) {
            element = getHashParametersElement(node);
        }
        return element;
    }

    /**
     * The end offset follows three cases. If child 0 is an error node, the end comes from its stop
     * token. If the last child's text is "<missing RPAREN>", the end is taken from the child
     * before it. Otherwise it comes from the last child. The start is first read from child 0's
     * token and then overwritten from the error node's start token in the error case.
     */
    private PalioModelElement getHashParametersElement(Tree node) {
        final int lastTokenIndex = node.getChildCount() - 1;
        PalioModelHashParameters element = null;
        int startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
        if(node.getChild(0) instanceof CommonErrorNode) {
            startOffset = ((CommonToken) ((CommonErrorNode)node.getChild(0)).start).getStartIndex();
        }
        int stopOffset;

        if(node.getChild(0) instanceof CommonErrorNode) {
            stopOffset = ((CommonToken) ((CommonErrorNode)node.getChild(0)).stop).getStopIndex();
        } else if (((CommonTree) node.getChild(lastTokenIndex)).getToken().getText().equals("<missing RPAREN>")) {
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex-1)).getToken());
        } else {
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).getToken());
        }

        // With a resolved end, the parameter container is bounded from the end of the element's
        // name to the element's end before any parameter is added to it.
        if (stopOffset != -1) {
            element = new PalioModelHashParameters(startOffset, stopOffset);
            element.getParameterContainer().setElementBounds(element.getNameEndOffset(), element.getElementEnd());
            // Parameters are read only when the children between the first and the last form whole
            // pairs, that is when lastTokenIndex - 1 is even. With lastTokenIndex 5 the pairs are
            // children 1-2 and 3-4; with lastTokenIndex 4 there are three middle children and
            // nothing is added.
            if((lastTokenIndex-1)%2 == 0) {
                // The loop stops at the first pair whose types are not 86 then 87, so any later
                // pairs are ignored. Each pair becomes a class cast: the first child's text
                // becomes a class element flagged true, wrapping a local variable built from the
                // second child's text with its last flag set to true.
                for (int parametersTokenIndex = 1; parametersTokenIndex <= (lastTokenIndex - 1) && node.getChild(parametersTokenIndex).getType() == 86 && node.getChild(parametersTokenIndex + 1).getType() == 87; parametersTokenIndex += 2) {
                    startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(parametersTokenIndex)).getToken());
                    stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(parametersTokenIndex)).getToken());
                    String text = objectContent.substring(startOffset, stopOffset);
                    PalioModelClassElement castType = new PalioModelClassElement(startOffset, stopOffset, text, true);
                    startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(parametersTokenIndex + 1)).getToken());
                    stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(parametersTokenIndex + 1)).getToken());
                    text = objectContent.substring(startOffset, stopOffset);
                    PalioModelExpression castedExpression = new PalioModelLocalVariable(startOffset, stopOffset, text, false, true);
                    element.getParameterContainer().addChild(new PalioModelClassCast(castType, castedExpression));
                }
            }
        }
        return element;
    }

    /**
     * Returns null when child 0 is an error node or the end offset is -1. Otherwise the element
     * covers child 0's start to the last child's end and carries that whole text.
     */
    private PalioModelElement getImportElement(Tree node) {
        final int lastTokenIndex = node.getChildCount() - 1;
        PalioModelImport element = null;
        if(!(node.getChild(0) instanceof CommonErrorNode)) {
            int startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
            int stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).getToken());
            if (stopOffset != -1) {
                String text = objectContent.substring(startOffset, stopOffset);
                element = new PalioModelImport(startOffset, stopOffset, text);
            }
        }
        return element;
    }

    /**
     * Walks every top-level child of internalModel and relinks its whole subtree. Since each block
     * conversion ends with one such call, the full model is traversed once per converted block.
     */
    private void setParentForExpressionsInInternalModel() {
        List<PalioModelElement> expressions = internalModel.getChildren();
        for(PalioModelElement expression : expressions) {
            setParent(internalModel, expression);
        }
    }

    /**
     * Depth-first: each child is linked to expression before expression is linked to parent. Null
     * entries in a child list are skipped, while leaves are linked like any other element.
     * Example: model M with child A whose children are B and null gives B.parent = A and A.parent
     * = M.
     */
    private void setParent(AbstractModelElement parent, AbstractModelElement expression) {
        if (expression.getChildren().isEmpty()) {
            expression.setParent(parent);
        } else {
            for(AbstractModelElement child : expression.getChildren()) {
                if(child != null) {
                    setParent(expression, child);
                }
            }
            expression.setParent(parent);
        }
    }
    /**
     * The block spans child 0's start to the last child's end. Its expressions are read only when
     * child 1 has type 18; otherwise the block is returned without children. A -1 end yields null,
     * which both dispatchers accept.
     */
    private SuperPalioModelBlock getSuperPalioBlock(Tree node) {
        final int lastTokenIndex = node.getChildCount() - 1;
        int startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
        int stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).getToken());
        SuperPalioModelBlock superPalioBlock = null;
        if(stopOffset != -1) {
            superPalioBlock = new SuperPalioModelBlock(startOffset, stopOffset);
            final int PARAMETER_NODE_INDEX = 1;
            Tree parameterNode = node.getChild(PARAMETER_NODE_INDEX);
            if(parameterNode.getType() == 18) {
                addElementsToSuperPalioRootNode(parameterNode, superPalioBlock);
            }
        }
        return superPalioBlock;
    }

    /**
     * Add expressions of a super palio block as its children.
     *
     * @param genericParameters - nodes which will be converted to superPalioBlock children nodes.
     * @param superPalioBlock    - block to which expressions are added, must be instanced before calling this method.
     */
    private void addElementsToSuperPalioRootNode(Tree genericParameters, SuperPalioModelBlock superPalioBlock) {
        // A type-37 child is turned into a class element by getCastType and applies to the child
        // right after it; ++i consumes that next child so it is not visited twice. Example:
        // children [c, e1, e2] with c of type 37 give a cast wrapping e1 followed by e2 uncast. A
        // null expression is dropped, and any cast paired with it is dropped too.
        assert (superPalioBlock != null) : "superPalioBlock node can't be null";
        int numberOfChildren = genericParameters.getChildCount();
        for(int i=0; i < numberOfChildren; i++) {
            Tree child = genericParameters.getChild(i);
            PalioModelClassElement castType = null;
            if(child.getType() == 37) {
                castType = getCastType(child);
                child = genericParameters.getChild(++i);
            }
            PalioModelExpression element = getSuperPalioExpression(child);
            if (element != null) {
                superPalioBlock.addChild(getCastedExpression(castType, element));
            }
        }
    }


    /**
     * Build a super palio code block in braces together with its expressions.
     *
     * @param node - brace block node from parsers tree.
     */
    private PalioModelBraceBlock getSuperPalioBraceCodeBlock(Tree node) {
        // Same shape as getSuperPalioBlock: bounds from the first and last child, and contents
        // taken from child 1 only when it has type 18. A -1 end yields null.
        final int lastTokenIndex = node.getChildCount() - 1;
        int startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
        int stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).getToken());
        PalioModelBraceBlock superPalioBraceBlock = null;
        if(stopOffset != -1) {
            superPalioBraceBlock = new PalioModelBraceBlock(startOffset, stopOffset);
            final int CODE_BLOCK_NODE_INDEX = 1;
            Tree codeBlockNode = node.getChild(CODE_BLOCK_NODE_INDEX);
            if(codeBlockNode.getType() == 18) {
                addElementsToSuperPalioBraceCodeBlock(codeBlockNode, superPalioBraceBlock);
            }
        }
        return superPalioBraceBlock;
    }


    /**
     * Build a super palio code block in parentheses together with its expressions.
     *
     * @param node - paren block node from parsers tree.
     */
    private PalioModelParenBlock getSuperPalioParenCodeBlock(Tree node) {
        // Contents are read from child 1 only when its type is 20, the type also accepted for
        // argument lists elsewhere in this class; other child types leave the block empty.
        final int lastTokenIndex = node.getChildCount() - 1;
        int startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
        int stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).getToken());
        PalioModelParenBlock superPalioParenBlock = null;

        if(stopOffset != -1) {
            superPalioParenBlock = new PalioModelParenBlock(startOffset, stopOffset);
            final int CODE_BLOCK_NODE_INDEX = 1;
            Tree codeBlockNode = node.getChild(CODE_BLOCK_NODE_INDEX);
            if(codeBlockNode.getType() == 20) {
                addElementsToSuperPalioParenCodeBlock(codeBlockNode, superPalioParenBlock);
            }
        }
        return superPalioParenBlock;
    }


    /**
     * Add expressions of a code block in braces.
     *
     * @param codeBlockNode - nodes which will be converted to block children nodes.
     * @param palioCodeBraceBlock    - block to which expressions are added, must be instanced before calling this method.
     */
    private void addElementsToSuperPalioBraceCodeBlock(Tree codeBlockNode,
                                                    PalioModelBraceBlock palioCodeBraceBlock) {
        // Uses the same cast-then-expression pairing as addElementsToSuperPalioRootNode, filling a
        // brace block instead. Expressions that resolve to null are not added.
        assert (palioCodeBraceBlock != null) : "codeBlockNode node can't be null";
        int numberOfChildren = codeBlockNode.getChildCount();
        for(int i=0; i < numberOfChildren; i++) {
            Tree child = codeBlockNode.getChild(i);
            PalioModelClassElement castType = null;
            if(child.getType() == 37) {
                castType = getCastType(child);
                child = codeBlockNode.getChild(++i);
            }
            PalioModelExpression element = getSuperPalioExpression(child);
            if (element != null) {
                palioCodeBraceBlock.addChild(getCastedExpression(castType, element));
            }
        }
    }

    /**
     * Add expressions of a code block in parentheses.
     *
     * @param codeBlockNode - nodes which will be converted to block children nodes.
     * @param palioCodeParenBlock    - block to which expressions are added, must be instanced before calling this method.
     */
    private void addElementsToSuperPalioParenCodeBlock(Tree codeBlockNode,
                                                    PalioModelParenBlock palioCodeParenBlock) {

        // Paren counterpart of the brace adder: a type-37 child casts the next child, which is
        // skipped by the index bump, and null expressions are not added.
        assert (palioCodeParenBlock != null) : "palioCodeParenBlock node can't be null";
        int numberOfChildren = codeBlockNode.getChildCount();
        for(int i=0; i < numberOfChildren; i++) {
            Tree child = codeBlockNode.getChild(i);
            PalioModelClassElement castType = null;
            if(child.getType() == 37) {
                castType = getCastType(child);
                child = codeBlockNode.getChild(++i);
            }
            PalioModelExpression element = getSuperPalioExpression(child);
            if (element != null) {
                palioCodeParenBlock.addChild(getCastedExpression(castType, element));
            }
        }
    }


    /**
     * Add parameters for procedures.
     *
     * @param genericParameters - parameter nodes inside '(' and ')' which will be converted to superPalioBlock children nodes.
     * @param superPalioBlock    - block to which parameters are added, must be instanced before calling this method.
     */
    private void addElementsToSuperPalioParameterContainer(Tree genericParameters, PalioModelParameterContainer superPalioBlock) {
        // Casts pair with the next child as in the block adders. Unlike those, the result goes to
        // addChild without a null check, so a builder that returns null still reaches the
        // container.
        assert (superPalioBlock != null) : "parametersNode node can't be null";
        int numberOfChildren = genericParameters.getChildCount();
        for(int i=0; i < numberOfChildren; i++) {
            Tree child = genericParameters.getChild(i);
            PalioModelClassElement castType = null;
            if(child.getType() == 37) {
                castType = getCastType(child);
                child = genericParameters.getChild(++i);
            }
            superPalioBlock.addChild(getCastedExpression(castType, getSuperPalioExpression(child)));
        }
    }

    /**
     * Get expression depend on node type.
     *
     * @param node - potentially expression, the node type decide on returned expression object type.
     *
     * @return one of possible cases corresponding to node type (localVar, globalVar, methods etc.).
     */
    private PalioModelExpression getSuperPalioExpression(Tree node) {
        // Expression-level dispatcher; an unlisted type returns null. Several types share a
        // builder: 9 and 10 both give numerics, 106 and 53 both build a NOT_EQUALS relation, and
        // 26 and 28 both build a local-variable array access differing only in the dollar flag.
        // Types 17, 19 and 4 open nested blocks whose adders call back into this method, so
        // recursion depth follows the tree depth.
        PalioModelExpression element = null;
        if (node.getType() == 66) {
            element = getSuperPalioObjectCode(node);
        } else if (node.getType() == 34) {
            element = getSuperPalioObjectCodeWithParameters(node);
        } else if (node.getType() == 72) {
            element = getSuperPalioObjectID(node);
        } else if (node.getType() == 33) {
            element = getSuperPalioObjectIDWithParameters(node);
        } else if (node.getType() == 32) {
            element = getSuperPalioMethod(node);
        } else if (node.getType() == 31) {
            element = getSuperPalioOperatorWithDollar(node);
        } else if (node.getType() == 8) {
            element = getSuperPalioGlobalVariableWithoutDollarArray(node);
        } else if (node.getType() == 7) {
            element = getSuperPalioGlobalVariableWithoutDollar(node);
        } else if (node.getType() == 30) {
            element = getSuperPalioGlobalVariableWithDollarArray(node);
        } else if (node.getType() == 81) {
            element = getSuperPalioGlobalVariableWithDollar(node);
        } else if(node.getType() == 28) {
            element = getSuperPalioLocalVariableArray(node, true);
        } else if (node.getType() == 29) {
            element = getSuperPalioLocalVariableWithDollarMethodAccess(node);
        } else if (node.getType() == 77) {
            element = getSuperPalioLocalVariableWithDollar(node);
        } else if (node.getType() == 26) {
            element = getSuperPalioLocalVariableArray(node, false);
        } else if (node.getType() == 27) {
            element = getSuperPalioLocalVariableWithoutDollarMethodAccess(node);
        }else if (node.getType() == 76) {
            element = getSuperPalioLocalVariableWithoutDollar(node);
        } else if (node.getType() == 13) {
            element = addSuperPalioDoubleQuoteString(node);
        } else if (node.getType() == 10) {
            element = addSuperPalioNumericExpression(node);
        } else if (node.getType() == 9) {
            element = addSuperPalioNumericExpression(node);
        } else if (node.getType() == 48) {
            element = getSuperPalioEQExpression(node);
        } else if (node.getType() == 56) {
            element = getSuperPalioQuestionExpression(node);
        } else if (node.getType() == 111) {
            element = getSuperPalioOrExpression(node);
        } else if (node.getType() == 61) {
            element = getSuperPalioAndExpression(node);
        } else if (node.getType() == 106) {
            // The node's own type is passed along so that getNestedOperators splits only chains of
            // the same comparison and treats any other node as a single operand.
            element = getSuperPalioCompareExpression(node, 106, SuperPalioModelRelation.Operator.NOT_EQUALS);
        } else if (node.getType() == 54) {
            element = getSuperPalioNegativeExpression(node);
        } else if (node.getType() == 47) {
            element = getSuperPalioCompareExpression(node, 47, SuperPalioModelRelation.Operator.EQUALS);
        } else if (node.getType() == 49) {
            element = getSuperPalioCompareExpression(node, 49, SuperPalioModelRelation.Operator.LESSER_EQUALS);
        } else if (node.getType() == 50) {
            element = getSuperPalioCompareExpression(node, 50, SuperPalioModelRelation.Operator.LESSER);
        } else if (node.getType() == 51) {
            element = getSuperPalioCompareExpression(node, 51, SuperPalioModelRelation.Operator.GREATER_EQUALS);
        } else if (node.getType() == 52) {
            element = getSuperPalioCompareExpression(node, 52, SuperPalioModelRelation.Operator.GREATER);
        } else if (node.getType() == 53) {
            element = getSuperPalioCompareExpression(node, 53, SuperPalioModelRelation.Operator.NOT_EQUALS);
        } else if (node.getType() == 57) {
            element = getSuperPalioAdditivePositiveExpression(node);
        } else if (node.getType() == 58) {
            element = getSuperPalioAdditiveNegativeExpression(node);
        } else if (node.getType() == 59) {
            element = getSuperPalioMultiplicativePositiveExpression(node);
        } else if (node.getType() == 110) {
            element = getSuperPalioMultiplicativeNegativeExpression(node);
        } else if (node.getType() == 38) {
            element = getSuperPalioArrayExpression(node);
        } else if (node.getType() == 17) {
            element = getSuperPalioBraceCodeBlock(node);
        } else if (node.getType() == 19) {
            element = getSuperPalioParenCodeBlock(node);
        } else if(node.getType() == 4 ) {
            element = getSuperPalioBlock(node);
        }

        return element;
    }


    /**
     * Builds Super Palio numeric expression (integer and float numbers), all numbers are in PalioModel as PalioModelNumeric.
     * Get node position and text representation.
     *
     * @param node        is node from parsers tree.
     */
    private PalioModelExpression addSuperPalioNumericExpression(Tree node) {
        // Used for both numeric node types. The text spans from the first to the last child, so a
        // number made of several tokens is kept as one string.
        final int lastTokenIndex = node.getChildCount() - 1;
        int startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
        int stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).getToken());
        PalioModelNumeric element = null;
        if(stopOffset != -1) {
            String text = objectContent.substring(startOffset, stopOffset);
            element = new PalioModelNumeric(startOffset, stopOffset, text);
            element.setSuperPalio(true);
        }
        return element;
    }

    private PalioModelExpression getSuperPalioMultiplicativePositiveExpression(Tree node) {
        // The children may interleave type-37 nodes, each applying to the operand after it: the
        // layouts handled are [l, r], [cast, l, r], [l, cast, r] and [cast, l, cast, r]. Example:
        // children [cast, a, b] give leftExpressionCast = cast, leftExpression = a and
        // rightExpression = b.
        Tree leftExpressionCast = null, rightExpressionCast = null;
        Tree leftExpression = node.getChild(0), rightExpression;
        if(leftExpression.getType() == 37) {
            leftExpressionCast = leftExpression;
            leftExpression = node.getChild(1);
            rightExpression = node.getChild(2);
            if(rightExpression.getType() == 37) {
                rightExpressionCast = rightExpression;
                rightExpression = node.getChild(3);
            }
        } else {
            rightExpression = node.getChild(1);
            if(rightExpression.getType() == 37 ) {
                rightExpressionCast = rightExpression;
                rightExpression = node.getChild(2);
            }
        }

        // Each side is flattened into two parallel lists, operands and their signs. A side that is
        // itself a type-59 or type-110 node is expanded by the nested helpers; otherwise the
        // single operand is recorded with sign true.
        List<PalioModelExpression> leftNestedOperators = new ArrayList<PalioModelExpression>(1);
        List<Boolean> leftNestedOperatorsSigns = new ArrayList<Boolean>(1);
        if (leftExpression.getType() == 59) {
            getNestedMultiplicativePositiveOperators(leftExpression, leftNestedOperators, leftNestedOperatorsSigns);
        } else if (leftExpression.getType() == 110) {
            getNestedMultiplicativeNegativeOperators(leftExpression, leftNestedOperators, leftNestedOperatorsSigns, true);
        } else {
            PalioModelClassElement castType = null;
            if(leftExpressionCast != null) {
                castType = getCastType(leftExpressionCast);
                castType.setSuperPalio(true);
            }
            // The cast located above is applied here, to a plain operand, and flagged as super
            // palio before wrapping.
            leftNestedOperators.add(getCastedExpression(castType, getSuperPalioExpression(leftExpression)));
            leftNestedOperatorsSigns.add(true);
        }
        // The product starts where its first flattened operand starts, so its range begins at its
        // leftmost factor.
        int startOffset = leftNestedOperators.get(0).getElementStart();


        List<PalioModelExpression> rightNestedOperators = new ArrayList<PalioModelExpression>(1);
        List<Boolean> rightNestedOperatorsSigns = new ArrayList<Boolean>(1);
        if (rightExpression.getType() == 59) {
            getNestedMultiplicativePositiveOperators(rightExpression, rightNestedOperators, rightNestedOperatorsSigns);
        } else if (rightExpression.getType() == 110) {
            getNestedMultiplicativeNegativeOperators(rightExpression, rightNestedOperators, rightNestedOperatorsSigns, false);
        } else {
            PalioModelClassElement castType = null;
            if(rightExpressionCast != null) {
                castType = getCastType(rightExpressionCast);
                castType.setSuperPalio(true);
            }
            rightNestedOperators.add(getCastedExpression(castType, getSuperPalioExpression(rightExpression)));
            rightNestedOperatorsSigns.add(true);
        }
        // The end comes from the last flattened operand on the right, so the range covers every
        // factor.
        int stopOffset = rightNestedOperators.get(rightNestedOperators.size()-1).getElementEnd();

        SuperPalioModelMultiplication element = null;
        // Either offset being -1 leaves the result null, which callers in the block adders drop.
        if(startOffset != -1 && stopOffset != -1) {
            element = new SuperPalioModelMultiplication(startOffset, stopOffset);
            element.setSuperPalio(true);
            for(int i=0; i<leftNestedOperatorsSigns.size(); i++) {
                element.addElement(leftNestedOperatorsSigns.get(i), leftNestedOperators.get(i));
            }

            // The first operand on the right always takes this operator's sign, true here,
            // whatever the nested helper recorded for it. Example: for a type-59 node over a and a
            // type-110 node over x and y, the helper records x false and y false, this line makes
            // x true, and the product gets (true a), (true x), (false y).
            rightNestedOperatorsSigns.set(0, true);
            for(int i=0; i<rightNestedOperatorsSigns.size(); i++) {
                element.addElement(rightNestedOperatorsSigns.get(i), rightNestedOperators.get(i));
            }
        }
        return element;
    }
    /**
     * Mirrors the positive builder, except that the right operand's sign is false: a plain right
     * operand is recorded false, and the first right operand is forced to false below. Example: a
     * type-110 node over a and b gives (true a), (false b).
     */
    private PalioModelExpression getSuperPalioMultiplicativeNegativeExpression(Tree node) {
        Tree leftExpressionCast = null, rightExpressionCast = null;
        Tree leftExpression = node.getChild(0), rightExpression;
        if(leftExpression.getType() == 37) {
            leftExpressionCast = leftExpression;
            leftExpression = node.getChild(1);
            rightExpression = node.getChild(2);
            if(rightExpression.getType() == 37) {
                rightExpressionCast = rightExpression;
                rightExpression = node.getChild(3);
            }
        } else {
            rightExpression = node.getChild(1);
            if(rightExpression.getType() == 37) {
                rightExpressionCast = rightExpression;
                rightExpression = node.getChild(2);
            }
        }
        List<PalioModelExpression> leftNestedOperators = new ArrayList<PalioModelExpression>(1);
        List<Boolean> leftNestedOperatorsSigns = new ArrayList<Boolean>(1);
        if (leftExpression.getType() == 59) {
            getNestedMultiplicativePositiveOperators(leftExpression, leftNestedOperators, leftNestedOperatorsSigns);
        } else if (leftExpression.getType() == 110) {
            getNestedMultiplicativeNegativeOperators(leftExpression, leftNestedOperators, leftNestedOperatorsSigns, true);
        } else {
            PalioModelClassElement castType = null;
            if(leftExpressionCast != null) {
                castType = getCastType(leftExpressionCast);
                castType.setSuperPalio(true);
            }
            leftNestedOperators.add(getCastedExpression(castType, getSuperPalioExpression(leftExpression)));
            leftNestedOperatorsSigns.add(true);
        }
        int startOffset = leftNestedOperators.get(0).getElementStart();


        List<PalioModelExpression> rightNestedOperators = new ArrayList<PalioModelExpression>(1);
        List<Boolean> rightNestedOperatorsSigns = new ArrayList<Boolean>(1);
        if (rightExpression.getType() == 59) {
            getNestedMultiplicativePositiveOperators(rightExpression, rightNestedOperators, rightNestedOperatorsSigns);
        } else if (rightExpression.getType() == 110) {
            getNestedMultiplicativeNegativeOperators(rightExpression, rightNestedOperators, rightNestedOperatorsSigns, false);
        } else {
            PalioModelClassElement castType = null;
            if(rightExpressionCast != null) {
                castType = getCastType(rightExpressionCast);
                castType.setSuperPalio(true);
            }
            rightNestedOperators.add(getCastedExpression(castType, getSuperPalioExpression(rightExpression)));
            rightNestedOperatorsSigns.add(false);
        }
        int stopOffset = rightNestedOperators.get(rightNestedOperators.size()-1).getElementEnd();
        SuperPalioModelMultiplication element = null;
        if(startOffset != -1 && stopOffset != -1) {
            element = new SuperPalioModelMultiplication(startOffset, stopOffset);
            element.setSuperPalio(true);
            for(int i=0; i<leftNestedOperatorsSigns.size(); i++) {
                element.addElement(leftNestedOperatorsSigns.get(i), leftNestedOperators.get(i));
            }

            // Forcing false here also flips a nested first right operand. Example: for children a
            // and a type-59 node over x and y, the helper records x true and y true, and the
            // result is (true a), (false x), (true y).
            rightNestedOperatorsSigns.set(0, false);
            for(int i=0; i<rightNestedOperatorsSigns.size(); i++) {
                element.addElement(rightNestedOperatorsSigns.get(i), rightNestedOperators.get(i));
            }
        }
        return element;
    }

    /**
     * Recursive helper appending to the caller's lists. The left side is expanded further only
     * when it carries no cast and is itself a type-59 or type-110 node; otherwise it is added with
     * its cast and sign true. The right operand is always added last with sign true, so operands
     * come out left to right: node59(node59(a, b), c) gives [a, b, c] with [true, true, true].
     */
    private void getNestedMultiplicativePositiveOperators(Tree expression, List<PalioModelExpression> nestedOperators, List<Boolean> nestedOperatorsSigns) {
        Tree leftExpressionCast = null, rightExpressionCast = null;
        Tree leftExpression = expression.getChild(0), rightExpression;
        if(leftExpression.getType() == 37) {
            leftExpressionCast = leftExpression;
            leftExpression = expression.getChild(1);
            rightExpression = expression.getChild(2);
            if(rightExpression.getType() == 37) {
                rightExpressionCast = rightExpression;
                rightExpression = expression.getChild(3);
            }
        } else {
            rightExpression = expression.getChild(1);
            if(rightExpression.getType() == 37) {
                rightExpressionCast = rightExpression;
                rightExpression = expression.getChild(2);
            }
        }

        // A cast left operand is never expanded, so a cast applied to a nested product keeps that
        // product as one operand under the cast.
        if(leftExpressionCast == null && leftExpression.getType() == 59) {
            getNestedMultiplicativePositiveOperators(leftExpression, nestedOperators, nestedOperatorsSigns);
        } else if(leftExpressionCast == null && leftExpression.getType() == 110) {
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

        // The right child is never expanded: a product nested on the right stays a single operand
        // built through getSuperPalioExpression.
        PalioModelClassElement castType = null;
        if(rightExpressionCast != null) {
            castType = getCastType(rightExpressionCast);
            castType.setSuperPalio(true);
        }
        nestedOperators.add(getCastedExpression(castType, getSuperPalioExpression(rightExpression)));
        nestedOperatorsSigns.add(true);
    }

    /**
     * Like the positive helper, but the right operand is always recorded false and a plain left
     * operand takes isOnLeft. Top-level callers pass true for a left child and false for a right
     * child; recursive calls always pass true. Example: node110(a, b) reached with isOnLeft false
     * gives a false and b false, before the caller rewrites the first sign.
     */
    private void getNestedMultiplicativeNegativeOperators(Tree expression, List<PalioModelExpression> nestedOperators,
                                                          List<Boolean> nestedOperatorsSigns, boolean isOnLeft) {
        Tree leftExpressionCast = null, rightExpressionCast = null;
        Tree leftExpression = expression.getChild(0), rightExpression;
        if(leftExpression.getType() == 37) {
            leftExpressionCast = leftExpression;
            leftExpression = expression.getChild(1);
            rightExpression = expression.getChild(2);
            if(rightExpression.getType() == 37) {
                rightExpressionCast = rightExpression;
                rightExpression = expression.getChild(3);
            }
        } else {
            rightExpression = expression.getChild(1);
            if(rightExpression.getType() == 37) {
                rightExpressionCast = rightExpression;
                rightExpression = expression.getChild(2);
            }
        }

        if(leftExpressionCast == null && leftExpression.getType() == 59) {
            getNestedMultiplicativePositiveOperators(leftExpression, nestedOperators, nestedOperatorsSigns);
        } else if(leftExpressionCast == null && leftExpression.getType() == 110) {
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
        if(rightExpressionCast != null) {
            castType = getCastType(rightExpressionCast);
            castType.setSuperPalio(true);
        }
        nestedOperators.add(getCastedExpression(castType, getSuperPalioExpression(rightExpression)));
        nestedOperatorsSigns.add(false);
    }

    /**
     * Both sides go through getNestedOperators with this relation's own type. The relation's range
     * runs from the first left operand's start to the last right operand's end, and the first
     * operand of each side becomes its left and right expression. Either offset being -1 yields
     * null.
     */
    private PalioModelExpression getSuperPalioCompareExpression(Tree node, int compareOperatorType, SuperPalioModelRelation.Operator operator) {
        Tree leftExpression = node.getChild(0), rightExpression = node.getChild(1);
        List<PalioModelExpression> leftNestedOperators = new ArrayList<PalioModelExpression>(1);
        leftNestedOperators.addAll(getNestedOperators(leftExpression, compareOperatorType));
        int startOffset = leftNestedOperators.get(0).getElementStart();

        List<PalioModelExpression> rightNestedOperators = new ArrayList<PalioModelExpression>(1);
        rightNestedOperators.addAll(getNestedOperators(rightExpression, compareOperatorType));
        int stopOffset = rightNestedOperators.get(rightNestedOperators.size()-1).getElementEnd();

        SuperPalioModelRelation element = null;
        if(startOffset != -1 && stopOffset != -1) {
            element = new SuperPalioModelRelation(startOffset, stopOffset, operator);
            element.setLeftExpression(leftNestedOperators.get(0));
            element.setRightExpression(rightNestedOperators.get(0));
        }
        return element;
    }

    /**
     * Operands of a chain of type-61 nodes are flattened into one child list. Example:
     * node61(node61(a, b), c) gives children a, b and c, with the range from a's start to c's end.
     */
    private PalioModelExpression getSuperPalioAndExpression(Tree node) {
        Tree leftExpression = node.getChild(0), rightExpression = node.getChild(1);
        List<PalioModelExpression> leftNestedOperators = new ArrayList<PalioModelExpression>(1);
        leftNestedOperators.addAll(getNestedOperators(leftExpression, 61));
        int startOffset = leftNestedOperators.get(0).getElementStart();

        List<PalioModelExpression> rightNestedOperators = new ArrayList<PalioModelExpression>(1);
        rightNestedOperators.addAll(getNestedOperators(rightExpression, 61));
        int stopOffset = rightNestedOperators.get(rightNestedOperators.size()-1).getElementEnd();

        SuperPalioModelConjunction element = null;
        if(startOffset != -1 && stopOffset != -1) {
            element = new SuperPalioModelConjunction(startOffset, stopOffset);
            element.addChildren(leftNestedOperators);
            element.addChildren(rightNestedOperators);
        }
        return element;
    }

    /**
     * Same flattening for chains of type 111; this element is additionally flagged as super palio
     * before its children are added.
     */
    private PalioModelExpression getSuperPalioOrExpression(Tree node) {
        Tree leftExpression = node.getChild(0), rightExpression = node.getChild(1);
        List<PalioModelExpression> leftNestedOperators = new ArrayList<PalioModelExpression>(1);
        leftNestedOperators.addAll(getNestedOperators(leftExpression, 111));
        int startOffset = leftNestedOperators.get(0).getElementStart();

        List<PalioModelExpression> rightNestedOperators = new ArrayList<PalioModelExpression>(1);
        rightNestedOperators.addAll(getNestedOperators(rightExpression, 111));
        int stopOffset = rightNestedOperators.get(rightNestedOperators.size()-1).getElementEnd();

        SuperPalioModelDisjunction element = null;
        if(startOffset != -1 && stopOffset != -1) {
            element = new SuperPalioModelDisjunction(startOffset, stopOffset);
            element.setSuperPalio(true);
            element.addChildren(leftNestedOperators);
            element.addChildren(rightNestedOperators);
        }
        return element;
    }

    /**
     * The operand is built first because its end closes the range; the start comes from the
     * operator node's own token rather than from a child.
     */
    private PalioModelExpression getSuperPalioNegativeExpression(Tree node) {
        PalioModelExpression expression = getSuperPalioExpression(node.getChild(0));

        int startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node).getToken());
        SuperPalioModelNegation element = null;
        if(startOffset != -1 && expression.getElementEnd() != -1) {
            element = new SuperPalioModelNegation(expression, startOffset, expression.getElementEnd());
        }
        return element;
    }

    /**
     * Same layout as the multiplicative builders with 57 and 58 in place of 59 and 110: casts are
     * located, each side is flattened into operands and signs, and the first right operand is
     * forced to true. Example: node57(node58(a, b), c) gives (true a), (false b), (true c).
     */
    private PalioModelExpression getSuperPalioAdditivePositiveExpression(Tree node) {
        Tree leftExpressionCast = null, rightExpressionCast = null;
        Tree leftExpression = node.getChild(0), rightExpression;
        if(leftExpression.getType() == 37) {
            leftExpressionCast = leftExpression;
            leftExpression = node.getChild(1);
            rightExpression = node.getChild(2);
            if(rightExpression.getType() == 37) {
                rightExpressionCast = rightExpression;
                rightExpression = node.getChild(3);
            }
        } else {
            rightExpression = node.getChild(1);
            if(rightExpression.getType() == 37 ) {
                rightExpressionCast = rightExpression;
                rightExpression = node.getChild(2);
            }
        }

        List<PalioModelExpression> leftNestedOperators = new ArrayList<PalioModelExpression>(1);
        List<Boolean> leftNestedOperatorsSigns = new ArrayList<Boolean>(1);
        if (leftExpression.getType() == 57) {
            getNestedAdditivePositiveOperators(leftExpression, leftNestedOperators, leftNestedOperatorsSigns);
        } else if (leftExpression.getType() == 58) {
            getNestedAdditiveNegativeOperators(leftExpression, leftNestedOperators, leftNestedOperatorsSigns, true);
        } else {
            PalioModelClassElement castType = null;
            if(leftExpressionCast != null) {
                castType = getCastType(leftExpressionCast);
                castType.setSuperPalio(true);
            }
            leftNestedOperators.add(getCastedExpression(castType, getSuperPalioExpression(leftExpression)));
            leftNestedOperatorsSigns.add(true);
        }
        int startOffset = leftNestedOperators.get(0).getElementStart();


        List<PalioModelExpression> rightNestedOperators = new ArrayList<PalioModelExpression>(1);
        List<Boolean> rightNestedOperatorsSigns = new ArrayList<Boolean>(1);
        if (rightExpression.getType() == 57) {
            getNestedAdditivePositiveOperators(rightExpression, rightNestedOperators, rightNestedOperatorsSigns);
        } else if (rightExpression.getType() == 58) {
            getNestedAdditiveNegativeOperators(rightExpression, rightNestedOperators, rightNestedOperatorsSigns, false);
        } else {
            PalioModelClassElement castType = null;
            if(rightExpressionCast != null) {
                castType = getCastType(rightExpressionCast);
                castType.setSuperPalio(true);
            }
            rightNestedOperators.add(getCastedExpression(castType, getSuperPalioExpression(rightExpression)));
            rightNestedOperatorsSigns.add(true);
        }
        int stopOffset = rightNestedOperators.get(rightNestedOperators.size()-1).getElementEnd();

        SuperPalioModelAdditive element = null;
        if(startOffset != -1 && stopOffset != -1) {
            element = new SuperPalioModelAdditive(startOffset, stopOffset);
            element.setSuperPalio(true);
            for(int i=0; i<leftNestedOperatorsSigns.size(); i++) {
                element.addElement(leftNestedOperatorsSigns.get(i), leftNestedOperators.get(i));
            }

            rightNestedOperatorsSigns.set(0, true);
            for(int i=0; i<rightNestedOperatorsSigns.size(); i++) {
                element.addElement(rightNestedOperatorsSigns.get(i), rightNestedOperators.get(i));
            }
        }
        return element;
    }

    /**
     * Mirror of the positive additive builder with the right-hand sign false. Example: node58(a,
     * node57(x, y)) gives (true a), (false x), (true y), since the helper records x and y as true
     * and only the first is forced to false.
     */
    private PalioModelExpression getSuperPalioAdditiveNegativeExpression(Tree node) {
        Tree leftExpressionCast = null, rightExpressionCast = null;
        Tree leftExpression = node.getChild(0), rightExpression;
        if(leftExpression.getType() == 37) {
            leftExpressionCast = leftExpression;
            leftExpression = node.getChild(1);
            rightExpression = node.getChild(2);
            if(rightExpression.getType() == 37) {
                rightExpressionCast = rightExpression;
                rightExpression = node.getChild(3);
            }
        } else {
            rightExpression = node.getChild(1);
            if(rightExpression.getType() == 37 ) {
                rightExpressionCast = rightExpression;
                rightExpression = node.getChild(2);
            }
        }

        List<PalioModelExpression> leftNestedOperators = new ArrayList<PalioModelExpression>(1);
        List<Boolean> leftNestedOperatorsSigns = new ArrayList<Boolean>(1);
        if (leftExpression.getType() == 57) {
            getNestedAdditivePositiveOperators(leftExpression, leftNestedOperators, leftNestedOperatorsSigns);
        } else if (leftExpression.getType() == 58) {
            getNestedAdditiveNegativeOperators(leftExpression, leftNestedOperators, leftNestedOperatorsSigns, true);
        } else {
            PalioModelClassElement castType = null;
            if(leftExpressionCast != null) {
                castType = getCastType(leftExpressionCast);
                castType.setSuperPalio(true);
            }
            leftNestedOperators.add(getCastedExpression(castType, getSuperPalioExpression(leftExpression)));
            leftNestedOperatorsSigns.add(true);
        }
        int startOffset = leftNestedOperators.get(0).getElementStart();


        List<PalioModelExpression> rightNestedOperators = new ArrayList<PalioModelExpression>(1);
        List<Boolean> rightNestedOperatorsSigns = new ArrayList<Boolean>(1);
        if (rightExpression.getType() == 57) {
            getNestedAdditivePositiveOperators(rightExpression, rightNestedOperators, rightNestedOperatorsSigns);
        } else if (rightExpression.getType() == 58) {
            getNestedAdditiveNegativeOperators(rightExpression, rightNestedOperators, rightNestedOperatorsSigns, false);
        } else {
            PalioModelClassElement castType = null;
            if(rightExpressionCast != null) {
                castType = getCastType(rightExpressionCast);
                castType.setSuperPalio(true);
            }
            rightNestedOperators.add(getCastedExpression(castType, getSuperPalioExpression(rightExpression)));
            rightNestedOperatorsSigns.add(false);
        }
        int stopOffset = rightNestedOperators.get(rightNestedOperators.size()-1).getElementEnd();


        SuperPalioModelAdditive element = null;
        if(startOffset != -1 && stopOffset != -1) {
            element = new SuperPalioModelAdditive(startOffset, stopOffset);
            element.setSuperPalio(true);
            for(int i=0; i<leftNestedOperatorsSigns.size(); i++) {
                element.addElement(leftNestedOperatorsSigns.get(i), leftNestedOperators.get(i));
            }

            rightNestedOperatorsSigns.set(0, false);
            for(int i=0; i<rightNestedOperatorsSigns.size(); i++) {
                element.addElement(rightNestedOperatorsSigns.get(i), rightNestedOperators.get(i));
            }
        }
        return element;
    }


    /**
     * Recursive helper for type-57 nodes. It appends the right operand with sign true, and the
     * left one too unless the uncast left child is itself additive.
     */
    private void getNestedAdditivePositiveOperators(Tree expression, List<PalioModelExpression> nestedOperators, List<Boolean> nestedOperatorsSigns) {
        Tree leftExpressionCast = null, rightExpressionCast = null;
        Tree leftExpression = expression.getChild(0), rightExpression;
        if(leftExpression.getType() == 37) {
            leftExpressionCast = leftExpression;
            leftExpression = expression.getChild(1);
            rightExpression = expression.getChild(2);
            if(rightExpression.getType() == 37) {
                rightExpressionCast = rightExpression;
                rightExpression = expression.getChild(3);
            }
        } else {
            rightExpression = expression.getChild(1);
            if(rightExpression.getType() == 37) {
                rightExpressionCast = rightExpression;
                rightExpression = expression.getChild(2);
            }
        }

        // Example: node57(node57(a, b), c) recurses once into the left child and leaves [a, b, c]
        // with signs [true, true, true] in the caller's lists.
        if(leftExpressionCast == null && leftExpression.getType() == 57) {
            getNestedAdditivePositiveOperators(leftExpression, nestedOperators, nestedOperatorsSigns);
        } else if(leftExpressionCast == null && leftExpression.getType() == 58) {
            getNestedAdditiveNegativeOperators(leftExpression, nestedOperators, nestedOperatorsSigns, true);
        } else {
            PalioModelClassElement castType = null;
            if (leftExpressionCast != null) {
                castType = getCastType(leftExpressionCast);
                castType.setSuperPalio(true);
            }
            // A cast left operand stops the recursion, so the cast wraps the whole left
            // subexpression as one operand.
            nestedOperators.add(getCastedExpression(castType, getSuperPalioExpression(leftExpression)));
            nestedOperatorsSigns.add(true);
        }

        PalioModelClassElement castType = null;
        if(rightExpressionCast != null) {
            castType = getCastType(rightExpressionCast);
            castType.setSuperPalio(true);
        }
        // The right operand is always a single entry; a nested sum on the right is built whole by
        // getSuperPalioExpression.
        nestedOperators.add(getCastedExpression(castType, getSuperPalioExpression(rightExpression)));
        nestedOperatorsSigns.add(true);
    }

    /**
     * Counterpart of the multiplicative negative helper: the right operand is recorded false, a
     * plain left operand takes isOnLeft, and nested left chains recurse with isOnLeft true.
     * Example: node58(node58(a, b), c) reached from the left side gives a true, b false, c false.
     */
    private void getNestedAdditiveNegativeOperators(Tree expression, List<PalioModelExpression> nestedOperators, List<Boolean> nestedOperatorsSigns, boolean isOnLeft) {
        Tree leftExpressionCast = null, rightExpressionCast = null;
        Tree leftExpression = expression.getChild(0), rightExpression;
        if(leftExpression.getType() == 37) {
            leftExpressionCast = leftExpression;
            leftExpression = expression.getChild(1);
            rightExpression = expression.getChild(2);
            if(rightExpression.getType() == 37) {
                rightExpressionCast = rightExpression;
                rightExpression = expression.getChild(3);
            }
        } else {
            rightExpression = expression.getChild(1);
            if(rightExpression.getType() == 37) {
                rightExpressionCast = rightExpression;
                rightExpression = expression.getChild(2);
            }
        }

        if(leftExpressionCast == null && leftExpression.getType() == 57) {
            getNestedAdditivePositiveOperators(leftExpression, nestedOperators, nestedOperatorsSigns);
        } else if(leftExpressionCast == null && leftExpression.getType() == 58) {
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
        if(rightExpressionCast != null) {
            castType = getCastType(rightExpressionCast);
            castType.setSuperPalio(true);
        }
        nestedOperators.add(getCastedExpression(castType, getSuperPalioExpression(rightExpression)));
        nestedOperatorsSigns.add(false);
    }

    /**
     * Splits a node into operands while it has the given type and two or more children. A
     * one-child node of that type, or any node of another type, becomes one operand through
     * getCastedSuperPalioElement. Only children 0 and 1 are visited. Example with type 61:
     * node61(node61(a, b), node47(c, d)) gives [a, b, relation(c, d)].
     */
    private List<PalioModelExpression> getNestedOperators(Tree node, int operatorType) {
        List<PalioModelExpression> expressions = new ArrayList<PalioModelExpression>(2);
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

    /**
     * Children 0, 1 and 2 are the condition and the two results, each unwrapping its own leading
     * cast. The range runs from the condition's start to the false result's end, so a -1 on either
     * yields null.
     */
    private PalioModelExpression getSuperPalioQuestionExpression(Tree node) {
        final int conditionChild = 0;
        final int trueResultChild = 1;
        final int falseResultChild = 2;

        PalioModelExpression condition = getCastedSuperPalioElement(node.getChild(conditionChild));
        PalioModelExpression trueResult = getCastedSuperPalioElement(node.getChild(trueResultChild));
        PalioModelExpression falseResult = getCastedSuperPalioElement(node.getChild(falseResultChild));
        int startOffset = condition.getElementStart();
        int stopOffset = falseResult.getElementEnd();
        SuperPalioModelQuestion element = null;
        if(startOffset != -1 && stopOffset != -1) {
            element = new SuperPalioModelQuestion(startOffset, stopOffset);
            element.setSuperPalio(true);
            element.setCondition(condition);
            element.setTrueResult(trueResult);
            element.setFalseResult(falseResult);
        }
        return element;
    }

    /**
     * The left side is built from child 0 alone. On the right, a type-37 child 1 is a cast for
     * child 2, so both go to the two-argument overload; otherwise child 1 is built alone. The
     * assignment spans the left side's start to the right side's end.
     */
    private SuperPalioModelAssignment getSuperPalioEQExpression(Tree node) {
        final int CHILD_ON_LEFT_INDEX = 0;
        final int CHILD_ON_RIGHT_INDEX = 1;
        PalioModelExpression elementOnLeft = getCastedSuperPalioElement(node.getChild(CHILD_ON_LEFT_INDEX));
        PalioModelExpression elementOnRight;
        if(node.getChild(CHILD_ON_RIGHT_INDEX).getType() == 37) {
            elementOnRight = getCastedSuperPalioElement(node.getChild(CHILD_ON_RIGHT_INDEX), node.getChild(CHILD_ON_RIGHT_INDEX+1));
        } else {
            elementOnRight = getCastedSuperPalioElement(node.getChild(CHILD_ON_RIGHT_INDEX));
        }
        int startOffset = elementOnLeft.getElementStart();
        int stopOffset = elementOnRight.getElementEnd();
        SuperPalioModelAssignment element = null;
        if(startOffset != -1 && stopOffset != -1) {
            element = new SuperPalioModelAssignment(startOffset, stopOffset);
            element.setLeftSide(elementOnLeft);
            element.setRightSide(elementOnRight);
        }
        return element;
    }



    private PalioModelExpression getCastedSuperPalioElement(Tree genericParameters) {
        PalioModelClassElement castType = null;
        Tree child;
        // A non-operator node whose first child has type 37 carries its cast inside it: child 0
        // becomes the cast and child 1 the expression. Operator nodes are passed on whole, since
        // their builders locate casts among their own children. getChild(0) is checked for null
        // first so childless nodes fall through to the else branch.
        if(!isSuperPalioOperatorExpression(genericParameters.getType()) && genericParameters.getChild(0) != null && genericParameters.getChild(0).getType() == 37) {
            castType = getCastType(genericParameters.getChild(0));
            castType.setSuperPalio(true);
            child = genericParameters.getChild(1);
        } else {
            child = genericParameters;
        }

        return getCastedExpression(castType, getSuperPalioExpression(child));
    }

    private PalioModelExpression getCastedSuperPalioElement(Tree castNode, Tree genericParameters) {
        PalioModelClassElement castType = null;
        // The separate cast node is applied only to non-operator expressions; a cast node of any
        // type other than 37 trips the assertion when assertions are enabled.
        if (!isSuperPalioOperatorExpression(genericParameters.getType()) && castNode != null) {
            if (castNode.getType() == 37) {
                castType = getCastType(castNode);
                castType.setSuperPalio(true);
            } else {
                assert (false) : "Impossible condition";
            }
        }
        return getCastedExpression(castType, getSuperPalioExpression(genericParameters));
    }

    /**
     * Node types handled by the operator builders; getCastedSuperPalioElement uses this list to
     * pass such nodes on whole instead of reading a cast from their first child.
     */
    private boolean isSuperPalioOperatorExpression(int type) {
        return type == 48 ||
                type == 56 ||
                type == 61 ||
                type == 54 ||
                type == 106 ||
                type == 47 ||
                type == 49 ||
                type == 50 ||
                type == 51 ||
                type == 52 ||
                type == 53 ||
                type == 57 ||
                type == 58 ||
                type == 59 ||
                type == 110;
    }

    /**
     * Same as getDoubleQuoteString apart from the super palio flag; the text spans all children
     * from first to last, and a -1 end yields null.
     */
    private PalioModelDoubleQuoteString addSuperPalioDoubleQuoteString(Tree node) {
        final int lastTokenIndex = node.getChildCount() - 1;
        int startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
        int stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).getToken());
        PalioModelDoubleQuoteString element = null;
        if(stopOffset != -1) {
            String text = objectContent.substring(startOffset, stopOffset);
            element = new PalioModelDoubleQuoteString(startOffset, stopOffset, text);
            element.setSuperPalio(true);
        }
        return element;
    }

    /**
     * Reuses the block-level builder, so offsets and text come from the node's own token, and only
     * adds the super palio flag.
     */
    private PalioModelLocalVariable getSuperPalioLocalVariableWithoutDollar(Tree node) {
        PalioModelLocalVariable element = getPalioLocalVariableWithoutDollar(node);
        element.setSuperPalio(true);
        return element;
    }

    /**
     * The variable comes from child 0 and the method part from child 1, both handled by the shared
     * method-access builder.
     */
    private PalioModelLocalVariableMethod getSuperPalioLocalVariableWithoutDollarMethodAccess(Tree node) {
        final int LOCAL_VARIABLE_INDEX = 0;
        PalioModelLocalVariable variableElement = getSuperPalioLocalVariableWithoutDollar(node.getChild(LOCAL_VARIABLE_INDEX));
        return getSuperPalioMethodAccessOnLocalVariable(node, variableElement);
    }

    private PalioModelLocalVariable getSuperPalioLocalVariableWithDollar(Tree node) {
        PalioModelLocalVariable element = getPalioLocalVariableWithDollar(node);
        element.setSuperPalio(true);
        return element;
    }

    private PalioModelLocalVariableMethod getSuperPalioLocalVariableWithDollarMethodAccess(Tree node) {
        final int LOCAL_VARIABLE_INDEX = 0;
        PalioModelLocalVariable variableElement = getSuperPalioLocalVariableWithDollar(node.getChild(LOCAL_VARIABLE_INDEX));
        return getSuperPalioMethodAccessOnLocalVariable(node, variableElement);
    }

    /**
     * Offsets come from the method node, child 1: its first child's start and its last child's
     * end. The element is constructed and its container bounded before the -1 check, so a -1 end
     * still yields an element, only without name, super palio flag or parameters. Arguments sit in
     * the method node's second-to-last child and are read only when it has type 20.
     */
    private PalioModelLocalVariableMethod getSuperPalioMethodAccessOnLocalVariable(Tree node, PalioModelLocalVariable localVariable) {
        final int METHOD_NODE_INDEX = 1;
        final int METHOD_TOKEN_INDEX = 0;
        final int lastTokenIndex = node.getChild(METHOD_NODE_INDEX).getChildCount() - 1;
        int startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(METHOD_NODE_INDEX).getChild(METHOD_TOKEN_INDEX)).getToken());
        int stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(METHOD_NODE_INDEX).getChild(lastTokenIndex)).getToken());
        PalioModelLocalVariableMethod localVariableMethod = new PalioModelLocalVariableMethod(localVariable, stopOffset);
        localVariableMethod.getParameterContainer().setElementBounds(localVariableMethod.getNameEndOffset(), localVariableMethod.getElementEnd());
        if(stopOffset != -1) {
            String text = objectContent.substring(startOffset, stopOffset);
            localVariableMethod.setElementBounds(startOffset, stopOffset);
            localVariableMethod.setName(text);
            localVariableMethod.setSuperPalio(true);

            final int PARAMETER_TOKEN_INDEX = lastTokenIndex - 1;
            Tree parameterNode = node.getChild(METHOD_NODE_INDEX).getChild(PARAMETER_TOKEN_INDEX);
            if(parameterNode.getType() == 20) {
                addElementsToSuperPalioParameterContainer(parameterNode, localVariableMethod.getParameterContainer());
            }
        }
        return localVariableMethod;
    }

    /**
     * The access is bounded by the whole node, using error-node and missing-bracket recovery. The
     * container name is then cut from child 0's token, ending one character before that token's
     * stop offset. Index expressions come from child 1 through addSuperPalioParametersToArray.
     */
    private PalioModelArrayAccess getSuperPalioLocalVariableArray(Tree node, boolean startsWithDollar) {
        final int lastTokenIndex = node.getChildCount() - 1;
        int startOffset = getStartOffsetEvenWhenCommonErrorInNode(node);
        int stopOffset = getStopOffsetEvenWhenMissingRightBracket(node, lastTokenIndex);
        PalioModelArrayAccess accessToArray = new PalioModelArrayAccess(startOffset, stopOffset);
        Token token = ((CommonTree) node.getChild(0)).getToken();
        startOffset = OffsetFixer.getStartOffset((CommonToken) token);
        stopOffset = OffsetFixer.getStopOffset((CommonToken) token) - 1;
        PalioModelExpression element = null;
        if(stopOffset != -1) {
            String text = objectContent.substring(startOffset, stopOffset);
            element = new PalioModelLocalVariable(startOffset, stopOffset, text, startsWithDollar, false);
            element.setSuperPalio(true);
        }
        accessToArray.setArrayContainer(element);
        addSuperPalioParametersToArray(node.getChild(1), accessToArray);
        return accessToArray;
    }

    /**
     * When the parser left an error node at child 0, its start token's start index gives the
     * offset directly; otherwise the offset comes from child 0's token through OffsetFixer.
     */
    private int getStartOffsetEvenWhenCommonErrorInNode(Tree node) {
        int startOffset;
        if (node.getChild(0) instanceof CommonErrorNode) {
            startOffset = ((CommonToken) ((CommonErrorNode) node.getChild(0)).start).getStartIndex();
        } else {
            startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
        }
        return startOffset;
    }

    /**
     * Reuses the block-level builder and only sets the super palio flag on the result.
     */
    private PalioModelGlobalVariable getSuperPalioGlobalVariableWithDollar(Tree node) {
        PalioModelGlobalVariable element = getPalioGlobalVariableWithDollar(node);
        element.setSuperPalio(true);
        return element;
    }

    /**
     * Same steps as getSuperPalioLocalVariableArray, producing a global variable container with
     * the dollar flag instead of a local variable.
     */
    private PalioModelArrayAccess getSuperPalioGlobalVariableWithDollarArray(Tree node) {
        final int lastTokenIndex = node.getChildCount() - 1;
        int startOffset = getStartOffsetEvenWhenCommonErrorInNode(node);
        int stopOffset = getStopOffsetEvenWhenMissingRightBracket(node, lastTokenIndex);
        PalioModelArrayAccess accessToArray = new PalioModelArrayAccess(startOffset, stopOffset);
        Token token = ((CommonTree) node.getChild(0)).getToken();
        startOffset = OffsetFixer.getStartOffset((CommonToken) token);
        stopOffset = OffsetFixer.getStopOffset((CommonToken) token) - 1;
        PalioModelGlobalVariable element = null;
        if(stopOffset != -1) {
            String text = objectContent.substring(startOffset, stopOffset);
            element = new PalioModelGlobalVariable(startOffset, stopOffset, text, true);
            element.setSuperPalio(true);
        }
        accessToArray.setArrayContainer(element);
        addSuperPalioParametersToArray(node.getChild(1), accessToArray);
        return accessToArray;
    }

    /**
     * Classifies the text case-insensitively: built-in names give a built-in method, NULL, TRUE
     * and FALSE give a constant, and anything else gives a global variable without dollar.
     * Example: 'now' upper-cases to NOW and becomes a built-in method, while 'True' becomes a
     * constant.
     */
    private PalioModelExpression getSuperPalioGlobalVariableWithoutDollar(Tree node) {
        final int lastTokenIndex = node.getChildCount() - 1;
        int startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
        int stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).getToken());
        PalioModelExpression element = null;
        if(stopOffset != -1) {
            String text = objectContent.substring(startOffset, stopOffset);
            if(isBuildInMethod(text)) {
                element = new PalioModelBuiltInMethod(startOffset, stopOffset, text);
            } else if (isPalioKeyword(text)) {
                element = new PalioModelConstant(startOffset,  stopOffset, text);
            }else {
                element = new PalioModelGlobalVariable(startOffset, stopOffset, text, false);
            }
            element.setSuperPalio(true);
        }
        return element;
    }

    /**
     * Comparison is made on the upper-cased text, so 'Null', 'null' and 'NULL' all match.
     */
    private boolean isPalioKeyword(String text) {
        String upperText = text.toUpperCase();
        return (upperText.equals("NULL") || upperText.equals("FALSE") || upperText.equals("TRUE"));
    }

    /**
     * The name spans child 0's children, from its first child's start to its last child's end. The
     * access starts at the name's start unless child 0 is an error node, ends at the bracket-aware
     * stop, and takes its index from child 2 rather than child 1.
     */
    private PalioModelArrayAccess getSuperPalioGlobalVariableWithoutDollarArray(Tree node) {
        final int FUN_INDEX = 0;
        final int FIRST_LETTER_INDEX = 0;
        int lastLetterIndex = node.getChild(FUN_INDEX).getChildCount() - 1;
        int startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(FUN_INDEX).getChild(FIRST_LETTER_INDEX)).getToken());
        int stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(FUN_INDEX).getChild(lastLetterIndex)).getToken());
        PalioModelGlobalVariable element = null;
        if(stopOffset != -1){
            String text = objectContent.substring(startOffset, stopOffset);
            element = new PalioModelGlobalVariable(startOffset, stopOffset, text, false);
            element.setSuperPalio(true);
        }
        final int lastTokenIndex = node.getChildCount() - 1;
        if(node.getChild(0) instanceof CommonErrorNode) {
            startOffset = ((CommonToken) ((CommonErrorNode)node.getChild(0)).start).getStartIndex();
        }
        stopOffset = getStopOffsetEvenWhenMissingRightBracket(node, lastTokenIndex);
        PalioModelArrayAccess accessToArray = new PalioModelArrayAccess(startOffset, stopOffset);
        accessToArray.setArrayContainer(element);



        final int ARRAY_CONTENT_TOKEN_INDEX = 2;
        addSuperPalioParametersToArray(node.getChild(ARRAY_CONTENT_TOKEN_INDEX), accessToArray);
        return accessToArray;
    }

    /**
     * End offset, first match wins: an error node at child 0, or at the last child, gives its stop
     * token's stop index. A last child with text "<missing RPAREN>" sends the search down the last
     * real branch, adding 1 when the leaf found is an error node that trapped
     * NoViableAltException. Otherwise the last child's end is used. Arguments come from the
     * second-to-last child when its type is 20.
     */
    private PalioModelExpression getSuperPalioOperatorWithDollar(Tree node) {
        final int lastTokenIndex = node.getChildCount() - 1;
        int startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
        if(node.getChild(0) instanceof CommonErrorNode) {
            startOffset = ((CommonToken) ((CommonErrorNode)node.getChild(0)).start).getStartIndex();
        }
        int stopOffset;

        if(node.getChild(0) instanceof CommonErrorNode) {
            stopOffset = ((CommonToken) ((CommonErrorNode)node.getChild(0)).stop).getStopIndex();
        } else if(node.getChild(lastTokenIndex) instanceof CommonErrorNode) {
            stopOffset = ((CommonToken) ((CommonErrorNode)node.getChild(lastTokenIndex)).stop).getStopIndex();
        } else if ( ((CommonTree) node.getChild(lastTokenIndex)).getToken().getText().equals("<missing RPAREN>") ) {
            Tree lastChild = getLastChildNodeForMissingRightParen(node);
            if(lastChild instanceof CommonErrorNode && ((CommonErrorNode) lastChild).trappedException instanceof NoViableAltException) {
                stopOffset = ((CommonToken) ((CommonErrorNode)lastChild).stop).getStopIndex() + 1;
            } else {
                stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) lastChild).getToken());
            }
        } else {
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).getToken());
        }

        PalioModelParametrizedExpression methodElement = null;

        if (stopOffset != -1) {
            String text = objectContent.substring(startOffset, stopOffset);
            // Built with both flags true; the container is bounded from the name's end to the
            // element's end before arguments are added.
            methodElement = new PalioModelMethod(startOffset, stopOffset, text, true, true);
            methodElement.getParameterContainer().setElementBounds(methodElement.getNameEndOffset(), methodElement.getElementEnd());
            methodElement.setSuperPalio(true);
            Tree parameterNode = node.getChild(lastTokenIndex - 1);
            if(parameterNode.getType() == 20) {
                addElementsToSuperPalioParameterContainer(parameterNode, methodElement.getParameterContainer());
            }
        }
        return methodElement;
    }

    /**
     * Same end-offset rules as getSuperPalioOperatorWithDollar, including the added 1 for a
     * NoViableAltException leaf. The last constructor flag is true only when child 0 has type 79.
     */
    private PalioModelExpression getSuperPalioMethod(Tree node) {
        final int lastTokenIndex = node.getChildCount() - 1;
        int startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
        if(node.getChild(0) instanceof CommonErrorNode) {
            startOffset = ((CommonToken) ((CommonErrorNode)node.getChild(0)).start).getStartIndex();
        }
        int stopOffset;

        if(node.getChild(0) instanceof CommonErrorNode) {
            stopOffset = ((CommonToken) ((CommonErrorNode)node.getChild(0)).stop).getStopIndex();
        } else if(node.getChild(lastTokenIndex) instanceof CommonErrorNode) {
            stopOffset = ((CommonToken) ((CommonErrorNode)node.getChild(lastTokenIndex)).stop).getStopIndex();
        } else if ( ((CommonTree) node.getChild(lastTokenIndex)).getToken().getText().equals("<missing RPAREN>") ) {
            Tree lastChild = getLastChildNodeForMissingRightParen(node);
            if(lastChild instanceof CommonErrorNode && ((CommonErrorNode) lastChild).trappedException instanceof NoViableAltException) {
                stopOffset = ((CommonToken) ((CommonErrorNode)lastChild).stop).getStopIndex() + 1;
            } else {
                stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) lastChild).getToken());
            }
        } else {
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).getToken());
        }


        PalioModelParametrizedExpression methodElement = null;

        if (stopOffset != -1) {
            String text = objectContent.substring(startOffset, stopOffset);
            if(node.getChild(0).getType() == 79) {
                methodElement = new PalioModelMethod(startOffset, stopOffset, text, false, true);
            } else {
                methodElement = new PalioModelMethod(startOffset, stopOffset, text, false, false);
            }
            methodElement.getParameterContainer().setElementBounds(methodElement.getNameEndOffset(), methodElement.getElementEnd());
            methodElement.setSuperPalio(true);
            Tree parameterNode = node.getChild(lastTokenIndex - 1);
            if(parameterNode.getType() == 20) {
                addElementsToSuperPalioParameterContainer(parameterNode, methodElement.getParameterContainer());
            }
        }

        return methodElement;
    }

    /**
     * The start accounts for an error node at child 0, and the end uses the bracket-aware stop.
     * Elements come from child 1 when it has type 22, through the argument adder, so each element
     * may carry its own cast.
     */
    private PalioModelExpression getSuperPalioArrayExpression(Tree node) {
        final int lastTokenIndex = node.getChildCount() - 1;
        int startOffset;
        if (node.getChild(0) instanceof CommonErrorNode) {
            startOffset = ((CommonToken) ((CommonErrorNode) node.getChild(0)).start).getStartIndex();
        } else {
            startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
        }
        int stopOffset = getStopOffsetEvenWhenMissingRightBracket(node, lastTokenIndex);
        PalioModelParametrizedExpression array = null;
        if (stopOffset != -1) {
            array = new PalioModelArray(startOffset, stopOffset);
            array.setSuperPalio(true);
            final int PARAMETER_TOKEN_INDEX = 1;
            Tree parameterNode = node.getChild(PARAMETER_TOKEN_INDEX);
            if(parameterNode.getType() == 22) {
                addElementsToSuperPalioParameterContainer(parameterNode, array.getParameterContainer());
            }
        }
        return array;
    }

    /**
     * Same offset rules as the super palio method builders. Arguments come from the second-to-last
     * child when it has type 20, and the container is bounded from name end to element end first.
     */
    private PalioModelExpression getSuperPalioObjectIDWithParameters(Tree node) {
        final int lastTokenIndex = node.getChildCount() - 1;
        int startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
        if(node.getChild(0) instanceof CommonErrorNode) {
            startOffset = ((CommonToken) ((CommonErrorNode)node.getChild(0)).start).getStartIndex();
        }
        int stopOffset;

        if(node.getChild(0) instanceof CommonErrorNode) {
            stopOffset = ((CommonToken) ((CommonErrorNode)node.getChild(0)).stop).getStopIndex();
        } else if(node.getChild(lastTokenIndex) instanceof CommonErrorNode) {
            stopOffset = ((CommonToken) ((CommonErrorNode)node.getChild(lastTokenIndex)).stop).getStopIndex();
        } else if ( ((CommonTree) node.getChild(lastTokenIndex)).getToken().getText().equals("<missing RPAREN>") ) {
            Tree lastChild = getLastChildNodeForMissingRightParen(node);
            if(lastChild instanceof CommonErrorNode && ((CommonErrorNode) lastChild).trappedException instanceof NoViableAltException) {
                stopOffset = ((CommonToken) ((CommonErrorNode)lastChild).stop).getStopIndex() + 1;
            } else {
                stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) lastChild).getToken());
            }
        } else {
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).getToken());
        }
        PalioModelParametrizedExpression objectElement = null;
        if (stopOffset != -1) {
            String text = objectContent.substring(startOffset, stopOffset);
            objectElement = new PalioModelObjectByID(startOffset, stopOffset, text);
            objectElement.getParameterContainer().setElementBounds(objectElement.getNameEndOffset(), objectElement.getElementEnd());
            objectElement.setSuperPalio(true);

            Tree parameterNode = node.getChild(lastTokenIndex - 1);
            if(parameterNode.getType() == 20) {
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

    /**
     * As the ID variant, but no setElementBounds call is made on this element's parameter
     * container before arguments are added.
     */
    private PalioModelExpression getSuperPalioObjectCodeWithParameters(Tree node) {
        final int lastTokenIndex = node.getChildCount() - 1;
        int startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
        if(node.getChild(0) instanceof CommonErrorNode) {
            startOffset = ((CommonToken) ((CommonErrorNode)node.getChild(0)).start).getStartIndex();
        }
        int stopOffset;

        if(node.getChild(0) instanceof CommonErrorNode) {
            stopOffset = ((CommonToken) ((CommonErrorNode)node.getChild(0)).stop).getStopIndex();
        } else if(node.getChild(lastTokenIndex) instanceof CommonErrorNode) {
            stopOffset = ((CommonToken) ((CommonErrorNode)node.getChild(lastTokenIndex)).stop).getStopIndex();
        } else if ( ((CommonTree) node.getChild(lastTokenIndex)).getToken().getText().equals("<missing RPAREN>") ) {
            Tree lastChild = getLastChildNodeForMissingRightParen(node);
            if(lastChild instanceof CommonErrorNode && ((CommonErrorNode) lastChild).trappedException instanceof NoViableAltException) {
                stopOffset = ((CommonToken) ((CommonErrorNode)lastChild).stop).getStopIndex() + 1;
            } else {
                stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) lastChild).getToken());
            }
        } else {
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).getToken());
        }

        PalioModelParametrizedExpression objectElement = null;
        if (stopOffset != -1) {
            String text = objectContent.substring(startOffset, stopOffset);
            objectElement = new PalioModelObjectByCode(startOffset, stopOffset, text);
            objectElement.setSuperPalio(true);

            Tree parameterNode = node.getChild(lastTokenIndex - 1);
            if(parameterNode.getType() == 20) {
                addElementsToSuperPalioParameterContainer(parameterNode, objectElement.getParameterContainer());
            }
        }
        return objectElement;
    }

    /**
     * getPalioObjectCode already bounds the container; the same name-end to element-end range is
     * set once more here before the flag is applied.
     */
    private PalioModelObjectByCode getSuperPalioObjectCode(Tree node) {
        PalioModelObjectByCode element = getPalioObjectCode(node);
        element.getParameterContainer().setElementBounds(element.getNameEndOffset(), element.getElementEnd());
        element.setSuperPalio(true);
        return element;
    }

    /**
     * Only a type-22 node is read. All index expressions are parsed into a scratch container
     * bounded from the access's name end to its end, but only the first becomes the array index
     * and an empty list gives null. Example: two parsed expressions i and j set i as the index and
     * drop j.
     */
    private void addSuperPalioParametersToArray(Tree genericParametersNode, PalioModelArrayAccess arrayAccess) {
        if(genericParametersNode.getType() == 22) {
            PalioModelParameterContainer element = new PalioModelParameterContainer(arrayAccess.getNameEndOffset(), arrayAccess.getElementEnd());
            addElementsToSuperPalioParameterContainer(genericParametersNode, element);
            arrayAccess.setArrayIndex(!element.getChildren().isEmpty() ? element.getChildren().get(0) : null);
        }
    }

    /**
     * Get local variable element stored as global array which contains many elements.
     * Method get used array as identifier and parameters inside [ ] form which values inner array will be accessed.
     *
     * @param node        is node from parsers tree.
     * @return LocalVariableArray element with node properties (startOffset and stopOffset) and identifier.
     */
    private PalioModelArrayAccess getLocalVariableWithDollarArray(Tree node) {
        final int lastTokenIndex = node.getChildCount() - 1;
        // for set settings in PalioModelElement we need start and stop offset to specify, that map is call with that object
        PalioModelLocalVariable element = null;
        int startOffset = getStartOffsetEvenWhenCommonErrorInNode(node);
        int stopOffset = getStopOffsetEvenWhenMissingRightBracket(node, lastTokenIndex);

        // The access is bounded by the whole node first; startOffset and stopOffset are then
        // reused for the container name.
        PalioModelArrayAccess accessToArray = new PalioModelArrayAccess(startOffset, stopOffset);
        CommonToken token = (CommonToken)((CommonTree) node.getChild(0)).getToken();
        startOffset = OffsetFixer.getStartOffset(token);
        // The name stops one character short of the token's stop offset, so the token's last
        // character is left out of the variable's text.
        stopOffset = OffsetFixer.getStopOffset(token) - 1;

        if(stopOffset != -1) {
            String text = objectContent.substring(startOffset, stopOffset);
            element = new PalioModelLocalVariable(startOffset, stopOffset, text, true, false);
        }
        accessToArray.setArrayContainer(element);
        addParametersToArray(node, accessToArray);

        return accessToArray;
    }


    /**
     * Get method accessed by local variable object.
     *
     * @param node        is node from parsers tree.
     * @return PalioModelLocalVariableMethod element with node properties (startOffset and stopOffset) and identifier,
     * another object represents local variable and other represents method.
     */
    private PalioModelLocalVariableMethod getLocalVariableWithDollarMethodAccess(Tree node) {
        // Offsets are taken in two passes. The end of the node's last child decides whether the
        // access is filled and is given to the constructor; then the method node's last child
        // gives the end of the name text. The parameter container is bounded twice: first from the
        // element, then, once the name is known, from the name's end to the element's end.
        final int LOCAL_VARIABLE_INDEX = 0;
        CommonToken token = (CommonToken) ((CommonTree) node.getChild(LOCAL_VARIABLE_INDEX)).getToken();
        int startOffset = OffsetFixer.getStartOffset(token);
        int stopOffset = OffsetFixer.getStopOffset(token);
        PalioModelLocalVariable variableElement = null;
        if(stopOffset != -1) {
            String text = objectContent.substring(startOffset, stopOffset);
            variableElement = new PalioModelLocalVariable(startOffset, stopOffset, text, true, false);
        }
        final int METHOD_NODE_INDEX = 1;
        final int METHOD_TOKEN_INDEX = 0;
        final int lastTokenIndex = node.getChildCount() - 1;
        startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(METHOD_NODE_INDEX).getChild(METHOD_TOKEN_INDEX)).getToken());
        stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).getToken());

        PalioModelLocalVariableMethod accessToMethod = new PalioModelLocalVariableMethod(variableElement, stopOffset);
        accessToMethod.getParameterContainer().setElementBounds(accessToMethod.getNameEndOffset(), accessToMethod.getElementEnd());
        if(stopOffset != -1) {
            final int methodLastTokenIndex = node.getChild(METHOD_NODE_INDEX).getChildCount() - 1;
            // The name's end comes from the method node's last child, which can lie before the
            // node's last child used for the element's end.
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(METHOD_NODE_INDEX).getChild(methodLastTokenIndex)).getToken());

            String text = objectContent.substring(startOffset, stopOffset);

            // Arguments are read from child 3 of the whole node, not from the method node.
            final int PARAMETER_TOKEN_INDEX = 3;
            accessToMethod.setName(text);
            addParametersToElement(node.getChild(PARAMETER_TOKEN_INDEX), accessToMethod.getParameterContainer());

            // Rebounds the container to begin where the name ends, now that the name's end is
            // known.
            accessToMethod.getParameterContainer().setElementBounds(stopOffset, accessToMethod.getElementEnd());
        }
        return accessToMethod;
    }

    /**
     * Get global variable element stored as global array which contains many elements.
     * Method get used array as identifier and parameters inside [ ] form which values inner array will be accessed.
     *
     * @param node        is node from parsers tree.
     * @return GlobalVariableArray element with node properties (startOffset and stopOffset) and identifier.
     */
    private PalioModelArrayAccess getGlobalVariableArray(Tree node) {
        // Same pattern as getLocalVariableWithDollarArray, producing a global variable container
        // with the dollar flag.
        final int lastTokenIndex = node.getChildCount() - 1;
        // for set settings in PalioModelElement we need start and stop offset to specify, that map is call with that object
        PalioModelExpression element = null;
        int startOffset = getStartOffsetEvenWhenCommonErrorInNode(node);
        int stopOffset = getStopOffsetEvenWhenMissingRightBracket(node, lastTokenIndex);
        PalioModelArrayAccess accessToArray = new PalioModelArrayAccess(startOffset, stopOffset);
        CommonToken token = (CommonToken)((CommonTree) node.getChild(0)).getToken();
        startOffset = OffsetFixer.getStartOffset(token);
        stopOffset = OffsetFixer.getStopOffset(token) - 1;
        if(stopOffset != -1) {
            String text = objectContent.substring(startOffset, stopOffset);
            element = new PalioModelGlobalVariable(startOffset, stopOffset, text, true);
        }
        accessToArray.setArrayContainer(element);
        addParametersToArray(node, accessToArray);
        return accessToArray;
    }

    /**
     * Get global array element's parameters to that array.
     *
     * @param node  is node from parsers tree.
     * @param arrayAccess may be local variable array or global variable array
     */
    private void addParametersToArray(Tree node, PalioModelArrayAccess arrayAccess) {
        // Reads child 1 only when it has type 23, through the block-level argument dispatcher. As
        // in the super palio variant, only the first parsed parameter becomes the index and an
        // empty list gives null.
        if(node.getChild(1).getType() == 23) {
            Tree genericParametersNode = node.getChild(1);
            PalioModelParameterContainer element = new PalioModelParameterContainer(arrayAccess.getNameEndOffset(), arrayAccess.getElementEnd());
            addParametersToNode(genericParametersNode, element);
            arrayAccess.setArrayIndex(!element.getChildren().isEmpty() ? element.getChildren().get(0) : null);
        }
    }

    /**
     * Get method object node and get its parameters (node at index 1) as children, call another method
     * to do that.
     *
     * @param node        is node from parsers tree.
     * @return Method element with node properties (startOffset and stopOffset) and name.
     */
    private PalioModelMethod getPalioMethod(Tree node, boolean operatorMethod) {
        // End-offset rules match the super palio method builders, except that for a
        // NoViableAltException error leaf under a missing right parenthesis the stop index is used
        // without adding 1. Arguments are read from child 1, accepted for types 20 and 22 through
        // addParametersToElement.
        final int lastTokenIndex = node.getChildCount() - 1;
        PalioModelMethod element = null;
        int startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
        if(node.getChild(0) instanceof CommonErrorNode) {
            startOffset = ((CommonToken) ((CommonErrorNode)node.getChild(0)).start).getStartIndex();
        }
        int stopOffset;

        if(node.getChild(0) instanceof CommonErrorNode) {
            stopOffset = ((CommonToken) ((CommonErrorNode)node.getChild(0)).stop).getStopIndex();
        } else if(node.getChild(lastTokenIndex) instanceof CommonErrorNode) {
            stopOffset = ((CommonToken) ((CommonErrorNode)node.getChild(lastTokenIndex)).stop).getStopIndex();
        } else if ( ((CommonTree) node.getChild(lastTokenIndex)).getToken().getText().equals("<missing RPAREN>") ) {
            Tree lastChild = getLastChildNodeForMissingRightParen(node);
            if(lastChild instanceof CommonErrorNode && ((CommonErrorNode) lastChild).trappedException instanceof NoViableAltException) {
                stopOffset = ((CommonToken) ((CommonErrorNode)lastChild).stop).getStopIndex();
            } else {
                stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) lastChild).getToken());
            }
        } else {
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).getToken());
        }

        if (stopOffset != -1) {
            String text = objectContent.substring(startOffset, stopOffset);
            element = new PalioModelMethod(startOffset, stopOffset, text, operatorMethod, true);
            element.getParameterContainer().setElementBounds(element.getNameEndOffset(), element.getElementEnd());

            final int PARAMETER_TOKEN_INDEX = 1;
            addParametersToElement(node.getChild(PARAMETER_TOKEN_INDEX), element.getParameterContainer());
        }
        return element;
    }

    /**
     * Bounds come from the first and last child; elements are read from child 0 when it has type
     * 20 or 22, and a -1 end yields null.
     */
    private PalioModelExpression getPalioArrayElement(Tree node) {
        final int lastTokenIndex = node.getChildCount() - 1;
        int startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
        int stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).getToken());
        PalioModelArray element = null;
        if (stopOffset != -1) {
            element = new PalioModelArray(startOffset, stopOffset);
            final int PARAMETER_TOKEN_INDEX = 0;
            addParametersToElement(node.getChild(PARAMETER_TOKEN_INDEX), element.getParameterContainer());
        }
        return element;
    }



    /**
     * Descends along last children to a leaf, but when a node's last child has the text "<missing
     * RPAREN>" it steps into the child before it instead. Example: node(name, args(a, b), <missing
     * RPAREN>) leads to args, then to b, and returns leaf b.
     */
    private Tree getLastChildNodeForMissingRightParen(Tree node) {
        if (node.getChildCount() > 0) {
            if (!node.getChild(node.getChildCount() - 1).getText().equals("<missing RPAREN>")) {
                return getLastChildNodeForMissingRightParen(node.getChild(node.getChildCount() - 1));
            } else {
                return getLastChildNodeForMissingRightParen(node.getChild(node.getChildCount() - 2));
            }
        } else {
            return node;
        }
    }

    /**
     * The "<missing RBRACKET>" text is checked only at the top node; the descent below follows the
     * parenthesis rule.
     */
    private Tree getLastChildNodeForMissingRightBracket(Tree node) {
        if (node.getChildCount() > 0) {
            if (!node.getChild(node.getChildCount() - 1).getText().equals("<missing RBRACKET>")) {
                return getLastChildNodeForMissingRightParen(node.getChild(node.getChildCount() - 1));
            } else {
                return getLastChildNodeForMissingRightParen(node.getChild(node.getChildCount() - 2));
            }
        } else {
            return node;
        }
    }

    /**
     * Analyses some nodes which contains objects which can be parameters (like global and local variables, different
     * kind of objects, methods etc.) and after analyse add all of them inside container to add parameters list
     * into Method or ArrayAccessParameters object.
     *
     * @param genericParametersNode stores nodes with parameters to add into object container.
     * @param container an object to which parameters are added.
     */
    private void addParametersToElement(Tree genericParametersNode, PalioModelParameterContainer container) {
        // Any other node type, for example a plain token in place of an argument list, leaves the
        // container empty.
        if(genericParametersNode.getType() == 20 || genericParametersNode.getType() == 22) {
            addParametersToNode(genericParametersNode, container);
        }
    }

    /**
     * Analyses some nodes which contains objects which can be parameters (like global and local variables, different
     * kind of objects, methods etc.) and after analyse add all of them inside container to add parameters list
     * into Method or ArrayAccessParameters object.
     *
     * @param genericParameters stores nodes with parameters to add into object container.
     * @param parametersNode an object to which parameters are added.
     */
    private void addParametersToNode(Tree genericParameters, PalioModelParameterContainer parametersNode) {
        // A type-37 child casts the following child, which the index bump then skips. Each
        // recognised type maps to the same builders as the block-level dispatcher, with
        // parameter-specific extras for types 35, 13, 36, 17, 19 and 38.
        assert (parametersNode != null) : "parametersNode node can't be null";
        int numberOfChildren = genericParameters.getChildCount();
        for(int i=0; i < numberOfChildren; i++) {
            Tree child = genericParameters.getChild(i);
            PalioModelClassElement castType = null;
            if(child.getType() == 37) {
                castType = getCastType(child);
                child = genericParameters.getChild(++i);
            }
            PalioModelExpression element = null;
            if (child.getType() == 32) {
                element = getPalioMethod(child, false);
            } else if (child.getType() == 31) {
                element = getPalioMethod(child, true);
            } else if (child.getType() == 66) {
                element = getPalioObjectCode(child);
            } else if (child.getType() == 34) {
                element = getPalioObjectCodeWithParameters(child);
            } else if (child.getType() == 72) {
                element = getPalioObjectID(child);
            } else if (child.getType() == 33) {
                element = getObjectIDWithParameters(child);
            } else if (child.getType() == 28) {
                element = getPalioLocalVariableWithDollarArray(child);
            } else if (child.getType() == 29) {
                element = getLocalVariableWithDollarMethodAccess(child);
            } else if (child.getType() == 77) {
                element = getPalioLocalVariableWithDollar(child);
            } else if (child.getType() == 27) {
                element = getPalioLocalVariableWithoutDollarMethodAccess(child);
            } else if (child.getType() == 26) {
                element = getPalioLocalVariableArray(child, false);
            } else if (child.getType() == 76) {
                element = getPalioLocalVariableWithoutDollar(child);
            } else if (child.getType() == 30) {
                element = getPalioGlobalVariableWithDollarArray(child);
            } else if (child.getType() == 81) {
                element = getPalioGlobalVariableWithDollar(child);
            } else if (child.getType() == 35) {
                element = getPalioSimpleParameterOrBuiltInMethod(child);
            } else if (child.getType() == 13) {
                element = getDoubleQuoteString(child);
            } else if (child.getType() == 36) {
                element = getDataParameter(child);
            } else if (child.getType() == 17) {
                element = getPalioBraceBlock(child);
            }else if (child.getType() == 19) {
                element = getPalioParenBlock(child);
            } else if (child.getType() == 38) {
                element = getPalioArrayElement(child);
            } else if (element == null) {
                return;
            }

            PalioModelExpression castedExpression = getCastedExpression(castType, element);
            if(castedExpression != null) { // element is null when its offsets could not be resolved
                parametersNode.addChild(castedExpression);
            }
        }
    }

    /**
     * Rechecks the type, then fills the nested block with the block-level dispatcher, so the
     * block's children are parsed with block rules rather than as expressions. Its offsets are
     * used without a -1 check.
     */
    private PalioModelExpression getPalioBraceBlock(Tree node) {
        PalioModelBraceBlock element = null;
        if (node.getType() == 17) {
            final int lastTokenIndex = node.getChildCount() - 1;
            int startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
            int stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).getToken());
            element = new PalioModelBraceBlock(startOffset, stopOffset);
            addElementsToPalioBraceBlock(node, element);
        }
        return element;
    }

    /**
     * Paren counterpart of getPalioBraceBlock: the type is rechecked and the nested block is
     * filled by the block-level dispatcher.
     */
    private PalioModelExpression getPalioParenBlock(Tree node) {
        PalioModelParenBlock element = null;
        if (node.getType() == 19) {
            final int lastTokenIndex = node.getChildCount() - 1;
            int startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
            int stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).getToken());
            element = new PalioModelParenBlock(startOffset, stopOffset);
            addElementsToPalioParenBlock(node, element);
        }
        return element;
    }

    /**
     * Get node position which represent date as parameters or variable initialization.
     *
     * @param node        is node from parsers tree.
     * @return ModelElement element with node properties (startOffset and stopOffset), it is not real date
     * just refers to given date.
     */
    private PalioModelExpression getDataParameter(Tree node) {
        // Always returns an element: unlike most builders there is no -1 check and no text is
        // stored, only the range from the first to the last child.
        final int lastTokenIndex = node.getChildCount() - 1;
        int startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
        int stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).getToken());
        return new PalioModelDate(startOffset, stopOffset);
    }

    /**
     * Get node position for element which can be used as parameters: simple parameters, numbers and build in methods.
     *
     * @param node        is node from parsers tree.
     * @return BuiltInMethod, Numeric or Constant element with node properties (startOffset and stopOffset)
     * depend on the text (BuiltInMethod verify according to their predefined names).
     */
    private PalioModelExpression getPalioSimpleParameterOrBuiltInMethod(Tree node) {
        // The end normally comes from the last child; when that child has type 38, it comes from
        // that child's last child instead. The text is tested as a built-in name first and as a
        // number second, and anything else becomes a constant. Example: '-12' is numeric,
        // 'sysdate' is built-in and 'abc' is a constant.
        final int lastTokenIndex = node.getChildCount() - 1;
        int startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
        int stopOffset;
        if(node.getChild(lastTokenIndex).getType() != 38) {
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).getToken());
        } else {
            int arrayChildrenCount = node.getChild(lastTokenIndex).getChildCount() - 1;
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex).getChild(arrayChildrenCount)).getToken());
        }
        String text = objectContent.substring(startOffset, stopOffset);
        PalioModelExpression element;
        if(isBuildInMethod(text)) {
            element = new PalioModelBuiltInMethod(startOffset, stopOffset, text);
        } else if(isPalioNumericExpression(text)) {
            element = new PalioModelNumeric(startOffset, stopOffset, text);
        } else {
            element = new PalioModelConstant(startOffset, stopOffset, text);
        }
        return element;
    }

    /**
     * The text spans the first to the last child; a -1 end yields null, which addParametersToNode
     * then leaves out.
     */
    private PalioModelDoubleQuoteString getDoubleQuoteString(Tree node) {
        final int lastTokenIndex = node.getChildCount() - 1;
        int startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
        int stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).getToken());
        PalioModelDoubleQuoteString element = null;
        if(stopOffset != -1) {
            String text = objectContent.substring(startOffset, stopOffset);
            element = new PalioModelDoubleQuoteString(startOffset, stopOffset, text);
        }
        return element;
    }

    /**
     * Get global variable object node representation, name begins with $ sign.
     *
     * @param node        is node from parsers tree.
     * @return GlobalVariable element with node properties (startOffset and stopOffset) and name.
     */
    private PalioModelGlobalVariable getPalioGlobalVariableWithDollar(Tree node) {
        // Offsets and text come from the node's own token, not from its children; the last flag
        // marks the dollar form.
        Token token = ((CommonTree) node).getToken();
        int startOffset = OffsetFixer.getStartOffset((CommonToken) token);
        int stopOffset = OffsetFixer.getStopOffset((CommonToken) token);
        String text = objectContent.substring(startOffset, stopOffset);
        return new PalioModelGlobalVariable(startOffset, stopOffset, text, true);
    }

    /**
     * Get global array element stored as global array which contains many elements.
     * Method get used array as identifier and parameters inside [ ] form which values inner array will be accessed.
     *
     * @param node        is node from parsers tree.
     * @return GlobalVariableArray element with node properties (startOffset and stopOffset) and identifier.
     */
    private PalioModelArrayAccess getPalioGlobalVariableWithDollarArray(Tree node) {
        // Same steps as getGlobalVariableArray, with the start set from an error node's start
        // token when child 0 is one.
        final int lastTokenIndex = node.getChildCount() - 1;
        int startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
        if(node.getChild(0) instanceof CommonErrorNode) {
            startOffset = ((CommonToken) ((CommonErrorNode)node.getChild(0)).start).getStartIndex();
        }
        int stopOffset = getStopOffsetEvenWhenMissingRightBracket(node, lastTokenIndex);

        PalioModelArrayAccess accessToArray = new PalioModelArrayAccess(startOffset, stopOffset);
        PalioModelExpression element = null;
        Token token = ((CommonTree) node.getChild(0)).getToken();
        startOffset = OffsetFixer.getStartOffset((CommonToken) token);
        stopOffset = OffsetFixer.getStopOffset((CommonToken) token) - 1;
        if(stopOffset != -1) {
            String text = objectContent.substring(startOffset, stopOffset);
            element = new PalioModelGlobalVariable(startOffset, stopOffset, text, true);
        }
        accessToArray.setArrayContainer(element);
        addParametersToArray(node, accessToArray);
        return accessToArray;
    }

    /**
     * Cases in order, first match wins: an error node at child 0 or at the last child gives that
     * node's stop token's stop index. A last child with text "<missing RBRACKET>" makes the end
     * come from the deepest last leaf before it, plus 1 when that leaf is an error node that
     * trapped NoViableAltException. Otherwise the last child's token end is used.
     */
    private int getStopOffsetEvenWhenMissingRightBracket(Tree node, int lastTokenIndex) {
        int stopOffset;
        if(node.getChild(0) instanceof CommonErrorNode) {
            stopOffset = ((CommonToken) ((CommonErrorNode)node.getChild(0)).stop).getStopIndex();
        } else if(node.getChild(lastTokenIndex) instanceof CommonErrorNode) {
            stopOffset = ((CommonToken) ((CommonErrorNode)node.getChild(lastTokenIndex)).stop).getStopIndex();
        } else if(((CommonTree) node.getChild(lastTokenIndex)).getToken().getText().equals("<missing RBRACKET>")) {
                Tree lastChild = getLastChildNodeForMissingRightBracket(node);
                if(lastChild instanceof CommonErrorNode && ((CommonErrorNode) lastChild).trappedException instanceof NoViableAltException) {
                    stopOffset = ((CommonToken) ((CommonErrorNode)lastChild).stop).getStopIndex() + 1;
                } else {
                    stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) lastChild).getToken());
                }
        } else {
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).getToken());
        }
        return stopOffset;
    }

    /**
     * Get local variable object node representation, name not contains $ sign.
     *
     * @param node        is node from parsers tree.
     * @return LocalVariable element with node properties (startOffset and stopOffset) and name.
     */
    private PalioModelLocalVariable getPalioLocalVariableWithoutDollar(Tree node) {
        // Built from the node's own token, with both flags false.
        Token token = ((CommonTree) node).getToken();
        int startOffset = OffsetFixer.getStartOffset((CommonToken) token);
        int stopOffset = OffsetFixer.getStopOffset((CommonToken) token);
        String text = objectContent.substring(startOffset, stopOffset);
        return new PalioModelLocalVariable(startOffset, stopOffset, text, false, false);
    }

    /**
     * Unlike the dollar variants, the container name uses the token's full stop offset without
     * subtracting 1, so the token's text is kept whole.
     */
    private PalioModelArrayAccess getPalioLocalVariableArray(Tree node, boolean startsFromDollar) {
        final int lastTokenIndex = node.getChildCount() - 1;
        int startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
        if(node.getChild(0) instanceof CommonErrorNode) {
            startOffset = ((CommonToken) ((CommonErrorNode)node.getChild(0)).start).getStartIndex();
        }
        int stopOffset = getStopOffsetEvenWhenMissingRightBracket(node, lastTokenIndex);

        PalioModelArrayAccess accessToArray = new PalioModelArrayAccess(startOffset, stopOffset);
        Token token = ((CommonTree) node.getChild(0)).getToken();
        startOffset = OffsetFixer.getStartOffset((CommonToken) token);
        stopOffset = OffsetFixer.getStopOffset((CommonToken) token);
        PalioModelExpression element = null;
        if (stopOffset != -1) {
            String text = objectContent.substring(startOffset, stopOffset);
            element = new PalioModelLocalVariable(startOffset, stopOffset, text, startsFromDollar, false);
        }
        accessToArray.setArrayContainer(element);
        addParametersToArray(node, accessToArray);

        return accessToArray;
    }

    /**
     * Same two offset passes and double container bounding as
     * getLocalVariableWithDollarMethodAccess; only the variable's dollar flag differs.
     */
    private PalioModelLocalVariableMethod getPalioLocalVariableWithoutDollarMethodAccess(Tree node) {
        final int LOCAL_VARIABLE_INDEX = 0;
        CommonToken token = (CommonToken) ((CommonTree) node.getChild(LOCAL_VARIABLE_INDEX)).getToken();
        int startOffset = OffsetFixer.getStartOffset(token);
        int stopOffset = OffsetFixer.getStopOffset(token);
        PalioModelLocalVariable variableElement = null;
        if(stopOffset != -1) {
            String text = objectContent.substring(startOffset, stopOffset);
            variableElement = new PalioModelLocalVariable(startOffset, stopOffset, text, false, false);
        }
        final int METHOD_NODE_INDEX = 1;
        final int METHOD_TOKEN_INDEX = 0;
        final int lastTokenIndex = node.getChildCount() - 1;
        startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(METHOD_NODE_INDEX).getChild(METHOD_TOKEN_INDEX)).getToken());
        stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).getToken());
        PalioModelLocalVariableMethod accessToMethod = new PalioModelLocalVariableMethod(variableElement, stopOffset);
        accessToMethod.getParameterContainer().setElementBounds(accessToMethod.getNameEndOffset(), accessToMethod.getElementEnd());
        if(stopOffset != -1) {
            final int methodLastTokenIndex = node.getChild(METHOD_NODE_INDEX).getChildCount() - 1;
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(METHOD_NODE_INDEX).getChild(methodLastTokenIndex)).getToken());

            String text = objectContent.substring(startOffset, stopOffset);

            final int PARAMETER_TOKEN_INDEX = 3;
            accessToMethod.setName(text);
            addParametersToElement(node.getChild(PARAMETER_TOKEN_INDEX), accessToMethod.getParameterContainer());
            accessToMethod.getParameterContainer().setElementBounds(stopOffset, accessToMethod.getElementEnd());
        }

        return accessToMethod;
    }

    /**
     * Get local variable object node representation, name begins with $ sign.
     *
     * @param node        is node from parsers tree.
     * @return LocalVariable element with node properties (startOffset and stopOffset) and name.
     */
    private PalioModelLocalVariable getPalioLocalVariableWithDollar(Tree node) {
        // Offsets and text come from the node's own token, with the dollar flag set.
        Token token = ((CommonTree) node).getToken();
        int startOffset = OffsetFixer.getStartOffset((CommonToken) token);
        int stopOffset = OffsetFixer.getStopOffset((CommonToken) token);
        String text = objectContent.substring(startOffset, stopOffset);
        return new PalioModelLocalVariable(startOffset, stopOffset, text, true, false);
    }

    /**
     * Get local variable element stored as global array which contains many elements.
     * Method get used array as identifier and parameters inside [ ] form which values inner array will be accessed.
     *
     * @param node        is node from parsers tree.
     * @return LocalVariableArray element with node properties (startOffset and stopOffset) and identifier.
     */
    private PalioModelArrayAccess getPalioLocalVariableWithDollarArray(Tree node) {
        final int lastTokenIndex = node.getChildCount() - 1;
        int startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
        if(node.getChild(0) instanceof CommonErrorNode) {
            startOffset = ((CommonToken) ((CommonErrorNode)node.getChild(0)).start).getStartIndex();
        }
        int stopOffset = getStopOffsetEvenWhenMissingRightBracket(node, lastTokenIndex);
        PalioModelArrayAccess accessToArray = new PalioModelArrayAccess(startOffset, stopOffset);
        PalioModelExpression element = null;
        if(stopOffset != -1) {
            // The container's start reuses the access start, which comes from an error node's
            // start token when child 0 is one; its end is child 0's token end minus 1. The
            // container is only built when the whole access has a resolved end.
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken()) - 1;
            String text = objectContent.substring(startOffset, stopOffset);
            element = new PalioModelLocalVariable(startOffset, stopOffset, text, true, false);
        }

        accessToArray.setArrayContainer(element);
        addParametersToArray(node, accessToArray);
        return accessToArray;
    }

    /**
     * Get object node object representation.
     *
     * @param node        is node from parsers tree.
     * @return PalioModelObjectByID element with node properties (startOffset and stopOffset) and name.
     */
    private PalioModelObjectByID getPalioObjectID(Tree node) {
        // Built from the node's own token. The parameter container is bounded from name end to
        // element end although no arguments are added here.
        Token token = ((CommonTree) node).getToken();
        int startOffset = OffsetFixer.getStartOffset((CommonToken) token);
        int stopOffset = OffsetFixer.getStopOffset((CommonToken) token);
        String text = objectContent.substring(startOffset, stopOffset);
        PalioModelObjectByID element = new PalioModelObjectByID(startOffset, stopOffset, text);
        element.getParameterContainer().setElementBounds(element.getNameEndOffset(), element.getElementEnd());
        return element;
    }

    /**
     * Handles error nodes at either end but has no "<missing RPAREN>" case, so the end then comes
     * straight from the last child. Arguments come from child 1.
     */
    private PalioModelObjectByCode getPalioObjectCodeWithParameters(Tree node) {
        final int lastTokenIndex = node.getChildCount() - 1;
        PalioModelObjectByCode element = null;
        final int NAME_TOKEN_INDEX = 0;
        int startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(NAME_TOKEN_INDEX)).getToken());
        if(node.getChild(NAME_TOKEN_INDEX) instanceof CommonErrorNode) {
            startOffset = ((CommonToken) ((CommonErrorNode)node.getChild(NAME_TOKEN_INDEX)).start).getStartIndex();
        }
        int stopOffset;

        if(node.getChild(NAME_TOKEN_INDEX) instanceof CommonErrorNode) {
            stopOffset = ((CommonToken) ((CommonErrorNode)node.getChild(NAME_TOKEN_INDEX)).stop).getStopIndex();
        } else if(node.getChild(lastTokenIndex) instanceof CommonErrorNode) {
            stopOffset = ((CommonToken) ((CommonErrorNode)node.getChild(lastTokenIndex)).stop).getStopIndex();
        } else {
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).getToken());
        }
        if(stopOffset != -1) {
            String text = objectContent.substring(startOffset, stopOffset);
            element = new PalioModelObjectByCode(startOffset, stopOffset, text);
            element.getParameterContainer().setElementBounds(element.getNameEndOffset(), element.getElementEnd());
            final int BLOCK_NODE_INDEX = 1;
            addParametersToElement(node.getChild(BLOCK_NODE_INDEX), element.getParameterContainer());
        }
        return element;
    }

    /**
     * Get object node representation referenced by code.
     *
     * @param node        is node from parsers tree.
     * @return PalioModelObjectByCode element with node properties (startOffset and stopOffset) and name.
     */
    private PalioModelObjectByCode getPalioObjectCode(Tree node) {
        // Built from the node's own token, with the parameter container bounded from the name's
        // end to the element's end.
        Token token = ((CommonTree) node).getToken();
        int startOffset = OffsetFixer.getStartOffset((CommonToken) token);
        int stopOffset = OffsetFixer.getStopOffset((CommonToken) token);
        String text = objectContent.substring(startOffset, stopOffset);
        final PalioModelObjectByCode element = new PalioModelObjectByCode(startOffset, stopOffset, text);
        element.getParameterContainer().setElementBounds(element.getNameEndOffset(), element.getElementEnd());
        return element;
    }

    /** Wrap element in a PalioModelClassCast when a cast is applied on it.
     *
     * @param castType is a cast applied on element.
     * @param element is casted element.
     * @return the cast wrapping element, or element itself when castType is null.
     */
    private PalioModelExpression getCastedExpression(PalioModelClassElement castType, PalioModelExpression element) {
        return castType != null ? new PalioModelClassCast(castType, element) : element;
    }

    /**
     * Get cast class element from a cast node, the name is the text between the cast's enclosing characters.
     *
     * @param node is to analyse and build PalioModelClassElement from it.
     * @return cast class element or null when node end offset is unknown.
     */
    private PalioModelClassElement getCastType(Tree node) {
        // The cast spans child 0's start to the last child's end, and one character is trimmed
        // from each end of that range for the name. Example: a range 10 to 16 gives the name from
        // 11 to 15, while the element's own bounds keep 10 to 16. A -1 end yields null.
        final int lastTokenIndex = node.getChildCount() - 1;
        int startOffset = OffsetFixer.getStartOffset((CommonToken)((CommonTree) node.getChild(0)).getToken());
        int stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).getToken());
        if (stopOffset != -1) {
            String name = objectContent.substring(startOffset + 1, stopOffset - 1);
            return new PalioModelClassElement(startOffset, stopOffset, name, false);
        }
        return null;
    }

    /**
     * Verify possible build in methods names.
     *
     * @param text is variable analysed text value.
     * @return true if variable is one of build in functions.
     */
    private boolean isBuildInMethod(String text) {
        // Matching is case-insensitive through upper-casing, so 'Sysdate' and 'SYSDATE' both
        // match.
        String upperText = text.toUpperCase();
        return(upperText.equals("SYSDATE") ||
                upperText.equals("NOW") ||
                upperText.equals("DEFAULT_PAGE"));
    }

    /**
     * Verify if string represents number
     *
     * @param text is variable analysed text value.
     * @return true if variable is number type.
     */
    private boolean isPalioNumericExpression(String text) {
        // The first character may be a digit or '-', the rest digits or '.'. Example: '-3.5'
        // passes, '3a' fails at index 1. Points are not counted, so '1.2.3' passes. text must be
        // non-empty, since charAt(0) throws on an empty string.
        if(!Character.isDigit(text.charAt(0)) && (text.charAt(0) != '-')) {
            return false;
        }
        for(int i=1; i <text.length(); i++) {
            if(!Character.isDigit(text.charAt(i)) && (text.charAt(i) != '.')) {
                return false;
            }
        }
        return true;
    }

    /**
     * Get object reference node representation which has parameters.
     *
     * @param node        is node from parsers tree.
     * @return PalioModelObjectByCode element with node properties (startOffset and stopOffset) and name.
     */
    private PalioModelObjectByCode getObjectReferenceWithParameters(Tree node) {
        // End-offset rules as in getPalioMethod, including the missing-parenthesis search without
        // the added 1. Arguments come from child 1, and the container is bounded before they are
        // added.
        final int lastTokenIndex = node.getChildCount() - 1;
        PalioModelObjectByCode element = null;
        int startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
        if(node.getChild(0) instanceof CommonErrorNode) {
            startOffset = ((CommonToken) ((CommonErrorNode)node.getChild(0)).start).getStartIndex();
        }
        int stopOffset;

        if(node.getChild(0) instanceof CommonErrorNode) {
            stopOffset = ((CommonToken) ((CommonErrorNode)node.getChild(0)).stop).getStopIndex();
        } else if(node.getChild(lastTokenIndex) instanceof CommonErrorNode) {
            stopOffset = ((CommonToken) ((CommonErrorNode)node.getChild(lastTokenIndex)).stop).getStopIndex();
        } else if ( ((CommonTree) node.getChild(lastTokenIndex)).getToken().getText().equals("<missing RPAREN>") ) {
            Tree lastChild = getLastChildNodeForMissingRightParen(node);
            if(lastChild instanceof CommonErrorNode && ((CommonErrorNode) lastChild).trappedException instanceof NoViableAltException) {
                stopOffset = ((CommonToken) ((CommonErrorNode)lastChild).stop).getStopIndex();
            } else {
                stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) lastChild).getToken());
            }
        } else {
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).getToken());
        }
        if(stopOffset != -1) {
            String text = objectContent.substring(startOffset, stopOffset);
            element = new PalioModelObjectByCode(startOffset, stopOffset, text);
            element.getParameterContainer().setElementBounds(element.getNameEndOffset(), element.getElementEnd());
            final int PARAMETER_TOKEN_INDEX = 1;
            addParametersToElement(node.getChild(PARAMETER_TOKEN_INDEX), element.getParameterContainer());
        }
        return element;
    }

    /**
     * Get object node representation which has parameters, referenced by identifier.
     *
     * @param node        is node from parsers tree.
     * @return PalioModelObjectByID element with node properties (startOffset and stopOffset) and name.
     */
    private PalioModelObjectByID getObjectIDWithParameters(Tree node) {
        final int lastTokenIndex = node.getChildCount() - 1;
        PalioModelObjectByID element = null;
        int startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
        if(node.getChild(0) instanceof CommonErrorNode) {
            startOffset = ((CommonToken) ((CommonErrorNode)node.getChild(0)).start).getStartIndex();
        }
        // The end offset comes from the shared parenthesis-aware helper, which follows the same
        // case order as the inline code in getObjectReferenceWithParameters.
        int stopOffset = getStopOffsetEvenWhenMissingRightParen(node, lastTokenIndex);
        if(stopOffset != -1) {
            String text = objectContent.substring(startOffset, stopOffset);
            element = new PalioModelObjectByID(startOffset, stopOffset, text);
            element.getParameterContainer().setElementBounds(element.getNameEndOffset(), element.getElementEnd());
            final int PARAMETER_TOKEN_INDEX = 1;
            addParametersToElement(node.getChild(PARAMETER_TOKEN_INDEX), element.getParameterContainer());
        }
        return element;
    }

    /**
     * Parenthesis counterpart of getStopOffsetEvenWhenMissingRightBracket. In the
     * NoViableAltException case the stop index is used as is, without adding 1.
     */
    private int getStopOffsetEvenWhenMissingRightParen(Tree node, int lastTokenIndex) {
        int stopOffset;
        if(node.getChild(0) instanceof CommonErrorNode) {
            stopOffset = ((CommonToken) ((CommonErrorNode)node.getChild(0)).stop).getStopIndex();
        } else if(node.getChild(lastTokenIndex) instanceof CommonErrorNode) {
            stopOffset = ((CommonToken) ((CommonErrorNode)node.getChild(lastTokenIndex)).stop).getStopIndex();
        } else if(((CommonTree) node.getChild(lastTokenIndex)).getToken().getText().equals("<missing RPAREN>")) {
            Tree lastChild = getLastChildNodeForMissingRightParen(node);
            if(lastChild instanceof CommonErrorNode && ((CommonErrorNode) lastChild).trappedException instanceof NoViableAltException) {
                stopOffset = ((CommonToken) ((CommonErrorNode)lastChild).stop).getStopIndex();
            } else {
                stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) lastChild).getToken());
            }
        } else {
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).getToken());
        }
        return stopOffset;
    }

    /**
     * Get multiline comment from parsers tree and represent them as PalioModelMultiComment.
     *
     * @param node is node in parsers tree which represent comment.
     * @return PalioModelMultiComment object which represents comment from code.
     */
    private PalioModelMultiComment getMultilineCommentElement(Tree node) {
        // Token start and stop indexes are read directly rather than through OffsetFixer. ANTLR's
        // stop index is inclusive, so adding 1 gives an exclusive end. Example: a comment token at
        // 10 to 24 yields the range 10 to 25.
        Token comment = ((CommonTree) node.getChild(0)).getToken();
        int startOffset = ((CommonToken) comment).getStartIndex();
        int endOffset = ((CommonToken) comment).getStopIndex() + 1;
        return new PalioModelMultiComment(startOffset, endOffset);
    }

    /**
     * Get singleline comment from parsers tree and represent them as PalioModelSingleComment.
     *
     * @param node is node in parsers tree which represent comment.
     * @return PalioModelSingleComment object which represents comment from code.
     */
    private PalioModelSingleComment getSinglelineCommentElement(Tree node) {
        // Same offset rule as the multiline comment: the token's inclusive stop index plus 1.
        Token comment = ((CommonTree) node.getChild(0)).getToken();
        int startOffset = ((CommonToken) comment).getStartIndex();
        int endOffset = ((CommonToken) comment).getStopIndex() + 1;
        return new PalioModelSingleComment(startOffset, endOffset);
    }

    /**
     * Builds parsers tree, creates a new internal model and stores parser errors in it when the tree was not built successfully.
     *
     */
    private PalioParserForAST.allRules_return generateRawAntlrModel() {
        // A lexer construction failure only trips an assertion. A RecognitionException thrown by
        // allRules is swallowed, and the parser's own error list is consulted instead; allRules
        // stays null if the call threw.
        PalioLexerForASTAdapter lexer = null;
        try {
            lexer = new PalioLexerForASTAdapter(objectContent);
        } catch (IOException ignored) {
            assert (false) : "LEXER: can't be build";
        }
        CommonTokenStream tokens = new CommonTokenStream(lexer);
        PalioParserForAST.allRules_return allRules = null;
        // The internal model is replaced before parsing so parser errors can be stored in it; it
        // spans the whole text, from 0 to its length.
        internalModel = new PalioInternalModel(0, objectContent.length());
        // With no tokens, null is returned and the fresh model stays without children.
        if(tokens.getTokens().size() > 0) {
            PalioParserForASTAdapter parser = new PalioParserForASTAdapter(tokens);
            try {
                allRules = parser.allRules();


            } catch (RecognitionException ignored) {}
            // Errors are stored only when the parser reports that tree generation did not succeed;
            // the partial tree is still returned and walked by generate.
            if(!parser.isTreeGenerationSuccessful()) {
                internalModel.setErrorList(parser.getErrorList());

                // Setting the system property debug to yes or true prints each recognition error's
                // stack trace.
                String debug = System.getProperty("debug");
                if ("yes".equals(debug) || "true".equals(debug)) {
                    for (RecognitionException e : parser.getErrorList()) {
                        e.printStackTrace();
                    }
                }

            }
            return allRules;
        }
        return null;
    }




    /**
     * Sets the source code from which the model is generated.
     *
     * @param objectContent is model context to which parsers tree was built.
     */
    public void setModelContent(String objectContent) {
        // Must be called before generate. The lexer reads this text and every substring call cuts
        // from it, so it has to stay the same between parsing and the tree walk.
        this.objectContent = objectContent;
    }



}
