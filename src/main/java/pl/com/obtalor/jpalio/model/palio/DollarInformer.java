package pl.com.obtalor.jpalio.model.palio;

/**
 * Some model Palio elements can return that is start element '$' operators
 */
public interface DollarInformer {

	/**
	 * @return true if this model element starts '$' operator or false if not
	 */
	public boolean isDollarStartingElement();	
}
