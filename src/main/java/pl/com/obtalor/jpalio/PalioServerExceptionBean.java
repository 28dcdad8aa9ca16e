/*
 * JAXB bean that carries only the fault message. Because access is by field, the message field
 * itself, not its getter, is mapped to XML in the given namespace.
 */
package pl.com.obtalor.jpalio;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "PalioServerException", namespace = "http://jpalio.obtalor.com.pl")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PalioServerException", namespace = "http://jpalio.obtalor.com.pl")
public class PalioServerExceptionBean {

	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String newMessage) {
		this.message = newMessage;
	}
}
