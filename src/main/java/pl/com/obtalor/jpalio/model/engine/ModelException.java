/*
 * Wraps a parse failure from either source. The Groovy constructor stores a general exception and
 * the Palio constructor an ANTLR RecognitionException, and the other getter returns null. Neither
 * exception is passed to the superclass as its cause.
 */
package pl.com.obtalor.jpalio.model.engine;

import org.antlr.runtime.RecognitionException;

public class ModelException extends Exception {
    private Exception groovyException = null;
    private RecognitionException palioException = null;

    public ModelException(Exception groovyException) {
        this.groovyException = groovyException;
        this.palioException = null;
    }

    public ModelException(RecognitionException palioException) {
        this.groovyException = null;
        this.palioException = palioException;
    }

    public Exception getGroovyException() {
        return groovyException;
    }

    public RecognitionException getPalioException() {
        return palioException;
    }
}
