package pl.com.obtalor.jpalio.lang.classes.palio;

/**
 * This class maps internal (standard) class names to external
 * class names.
 */
public interface PalioClassMapping {
	/**
	 * Transform internal class name to external other than standard Java names
	 * @param internalClassName Java internal class name
	 * @return External class name
	 */
	public String getJavaClassName(String internalClassName);

	/**
	 * Transform external Palio name to internal name
	 * @param externalClassName
	 */
	public String getPalioClassName(String externalClassName);


}
