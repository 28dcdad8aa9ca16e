/*
 * SOAP interface returning the ids of objects matched by a phrase, with a depth flag.
 */
package pl.com.obtalor.jpalio.portal.search;

import javax.jws.WebService;

import pl.com.obtalor.jpalio.PalioServerException;

@WebService( name = "SearchService", targetNamespace = "jpalio.obtalor.com.pl")
public interface SearchService
{
	public Long[] searchObjects( String phrase, boolean depth) throws PalioServerException;
}
