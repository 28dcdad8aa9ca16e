package pl.com.obtalor.jpalio.model.groovy.generator;

import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.tree.CommonTree;
import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.builder.AstBuilder;
import org.codehaus.groovy.control.CompilePhase;

import pl.com.obtalor.jpalio.model.AbstractModelElement;
import pl.com.obtalor.jpalio.model.ApplicationSource;
import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.engine.ModelException;
import pl.com.obtalor.jpalio.model.engine.ModelGenerator;
import pl.com.obtalor.jpalio.model.groovy.GroovyCompilationAnalyze;
import pl.com.obtalor.jpalio.model.groovy.GroovyInternalModel;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyPublicModel;
import pl.com.obtalor.jpalio.stream.SystemErrorSilenceDispatcher;
import pl.com.obtalor.jpalio.stream.SystemOutputSilenceDispatcher;

/**
 * <code>Generator modelu dla kodu w groovy</code>
 * @param <K> luźny powiązany referens
 */
public class GroovyModelGenerator<K> implements ModelGenerator<GroovyInternalModel<K>, GroovyPublicModel<K>> {

	/*
	 * wycisza System.err na czas budowania drzewa składni, bo kompilator groovy
	 * wypisuje tam komunikaty błędów
	 */
	private static final SystemErrorSilenceDispatcher SESAD = new SystemErrorSilenceDispatcher();

	/*
	 * wycisza System.out na czas budowania drzewa składni
	 */
	private static final SystemOutputSilenceDispatcher SOSAD = new SystemOutputSilenceDispatcher();
	/** kod obiektu */
	private String objectContent = "";

	/** kompilator */
	private GroovyCompilationAnalyze<K> compiler;

	/**
	 * wewnętrzny model obiektu zbudowany pod kątem analizy wszystkich danych,
	 * dostępów do zbudowanego drzewa, podpowiedzi kodu itp
	 */
	private GroovyInternalModel<K> internalModel;

	/** konwerter dla numerów linii na bezwzględny adres znaku */
	private LineToOffsetConverter lineToOffsetConverter;

	/** poprzedni wewnętrzny model */
	private GroovyInternalModel<K> previousInternalModel;

	/** zewnętrzny model */
	private GroovyPublicModel<K> publicModel;

	/**
	 * tworzy generator dla danego kodu
	 * @param source referens aplikacji groovy
	 */
	@SuppressWarnings("unchecked")
	public GroovyModelGenerator(final ApplicationSource source) {
		// The converter starts over the empty content, so it is usable before the first generate
		// call.
		this.compiler = new GroovyCompilationAnalyze<K>(source);
		this.lineToOffsetConverter = new LineToOffsetConverter(this.objectContent);
	}

	/**
	 * poprzedni wewnętrzny model obiektu zbudowany pod kątem analizy wszystkich
	 * danych, dostępów do zbudowanego drzewa, podpowiedzi kodu itp
	 * @return internal Model
	 */
	public GroovyInternalModel<K> getPreviousInternalModel() {
		return this.previousInternalModel;
	}

	/**
	 * wewnętrzny model obiektu zbudowany pod kątem analizy wszystkich danych,
	 * dostępów do zbudowanego drzewa, podpowiedzi kodu itp
	 * @return internal Model
	 */
	@Override
	public GroovyInternalModel<K> getInternalModel() {
		return this.internalModel;
	}

	/**
	 * zewnętrzny model
	 * @return public Model
	 */
	@Override
	public GroovyPublicModel<K> getPublicModel() {
		return this.publicModel;
	}

    /**
     * konwerter dla numerów linii na bezwzględny adres znaku
     * @return konwerter
     */
    public LineToOffsetConverter getLineToOffsetConverter() {
        return this.lineToOffsetConverter;
    }

	/**
	 * generuje model
	 * @throws InterruptedException gdy kompilacja została przerwana
	 */
	@Override
	public void generate() throws InterruptedException {
		// On the first run there is no earlier model, so an empty one over the current content
		// stands in as the previous model for copyInspection.
		if (this.internalModel == null) {
			this.previousInternalModel = new GroovyInternalModel<K>(0, this.objectContent.length());
		} else {
			this.previousInternalModel = this.internalModel;
		}
		// A fresh model is built on every run, and the old one survives only as
		// previousInternalModel.
		this.internalModel = new GroovyInternalModel<K>(0, this.objectContent.length());
		this.internalModel.setElementBounds(0, this.objectContent.length());
		// Stays an empty list if the AST build throws, so the element generators below are
		// skipped.
		List<ASTNode> nodes = new ArrayList<ASTNode>(1);
		// Rebuilt from the current content, because offsets from an older converter would point
		// into stale text.
		this.lineToOffsetConverter = new LineToOffsetConverter(this.objectContent);
		// The silencing must be undone on every path out of the try; the catch swallows Exception,
		// so makeVerbose below runs unless an Error escapes.
		GroovyModelGenerator.SESAD.makeSilent();
		GroovyModelGenerator.SOSAD.makeSilent();
		try {
			final AstBuilder builder = new AstBuilder();
			nodes = builder.buildFromString(CompilePhase.CLASS_GENERATION, this.objectContent);
		} catch (Exception e) {
			final List<ModelException> errorList = new ArrayList<ModelException>(1);
			errorList.add(new ModelException(e));
			// A parse failure is recorded on the model instead of being thrown, so callers still
			// get a model, just with no elements.
			this.internalModel.setErrorList(errorList);
			final String debug = System.getProperty("debug");
			// Stack traces are printed only when the debug system property is exactly "yes" or
			// "true".
			if ("yes".equals(debug) || "true".equals(debug)) {
				for (Exception e1 : errorList) {
					e1.printStackTrace();
				}
			}
		}
		GroovyModelGenerator.SESAD.makeVerbose();
		GroovyModelGenerator.SOSAD.makeVerbose();

		// The generators run in a fixed order: package, imports, classes, statements, expressions,
		// so children are added to the model in that order.
		if (!nodes.isEmpty()) {
			GroovyPackageGenerator.addElementToModel(nodes, this.internalModel, this.lineToOffsetConverter, this.objectContent);
			GroovyImportGenerator.addElementToModel(nodes, this.internalModel, this.lineToOffsetConverter, this.objectContent);
			GroovyClassGenerator.addElementToModel(nodes, this.internalModel, this.lineToOffsetConverter, this.objectContent);
			GroovyStatementsGenerator.addElementToModel(nodes, this.internalModel, this.lineToOffsetConverter, this.objectContent);
			GroovyExpressionsGenerator.addElementToModel(nodes, this.internalModel, this.lineToOffsetConverter, this.objectContent);
			try {
				// If the cast fails, an empty tree is used so a debug tree is always set.
				this.internalModel.setDebugTree((CommonTree) nodes);
			}catch(RuntimeException ignored){
				this.internalModel.setDebugTree(new CommonTree());
			}
			try {
				this.compiler.make(this.internalModel);
			} catch (Exception e) {
			    Throwable cause = e;
			    // Walks to the innermost cause so that an interruption wrapped by the compiler
			    // still reaches the caller as InterruptedException; any other failure is only
			    // printed.
			    for(;cause.getCause()!=null;) {
			        cause = cause.getCause();
			    }
			    if(cause instanceof InterruptedException) {
			        throw (InterruptedException)cause;
			    }
				e.printStackTrace();
			}
			// Parents are set after all generators and the compile step, so every element added so
			// far gets its parent.
			this.setParentForExpressionsInInternalModel();
		}
        // Set on both paths, so even a model that failed to parse holds the converter for this
        // content.
        this.internalModel.setLineToOffsetConverter(this.lineToOffsetConverter);
		this.compiler.copyInspection(this.previousInternalModel, this.internalModel);
		this.publicModel = new GroovyPublicModel<K>();
	}

	/**
	 * ustawia kod obiektu
	 * @param objectContent kod obiektu
	 */
	@Override
	public void setModelContent(final String objectContent) {
		this.objectContent = objectContent;
	}

	/**
	 * ustawia rodziców dla wszystkich elementów wewnętrznego modelu
	 */
	private void setParentForExpressionsInInternalModel() {
		final List<GroovyModelElement> expressions = this.internalModel.getChildren();
		for (AbstractModelElement expression : expressions) {
			GroovyModelGenerator.setParent(this.internalModel, expression);
		}
	}

	/**
	 * rekurencyjnie ustawia rodzica dla elementu i jego dzieci
	 * @param parent rodzic
	 * @param expression element
	 */
	private static void setParent(final AbstractModelElement parent, final AbstractModelElement expression) {
		// Leaves and inner nodes both get their parent; inner nodes first recurse into children,
		// skipping null entries.
		if (expression.getChildren().isEmpty()) {
			expression.setParent(parent);
		} else {
			for (AbstractModelElement child : expression.getChildren()) {
				if (child == null) {
				    continue;
				}
				GroovyModelGenerator.setParent(expression, child);
			}
			expression.setParent(parent);
		}
	}
}
