package pl.com.obtalor.jpalio.model.inspection;

import pl.com.obtalor.jpalio.model.palio.inspection.AbstractPalioInspection;

/**
 * Inspection result entry that builds appropriate information about
 * unknown method with named parameters
 * 
 * @param <K> model ID
 */
public class UnknownMethodInspectionResultEntry<K> extends DefaultInspectionResultEntry {

	/**
	 * parameters[0] is the method name and the rest are argument names; at least one is needed.
	 */
	public UnknownMethodInspectionResultEntry(AbstractPalioInspection<K> inspection, InspectionResultScheme scheme, String...parameters) {
		super(inspection, scheme, null, parameters);
		assert parameters.length >= 1 : "You must past at least method name";
	}
	
	/**
	 * Builds information about method in form:
	 * <code>unknownMethodName(param1, param2, ..., paramN)</code>
	 * 
	 * @param language language proxy use for translate 
	 * 		token unknownMethodName as message index 
	 * 		semantic.error.unknownMethodName
	 * 
	 * @return message in form: <code>unknownMethodName(param1, param2, ..., paramN)</code>
	 */
	@Override
	public String getMessage(LanguageProxy language) {
		StringBuilder builder = new StringBuilder();
		// Only the method name is translated; argument names are appended as they are.
		builder.append(language.getText("semantic.error.unknownMethodName", parameters[0]));
		if(parameters.length == 1) {
			builder.append("()");
		} else {
			builder.append('(');
			for(int i=1; i<parameters.length; i++) {
				builder.append(parameters[i]);
				builder.append(", ");
			}
			// Replaces the trailing ", " with ")", e.g. name, a, b gives "name(a, b)".
			builder.replace(builder.length()-2, builder.length(), ")");
		}
		return builder.toString();
	}
	
}
