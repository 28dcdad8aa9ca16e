/*
 * Models an import directive whose name is fixed as import and whose package text is cut from
 * between the opening call text and the final character.
 */
package pl.com.obtalor.jpalio.model.palio.element;

import pl.com.obtalor.jpalio.model.palio.PalioModelExpression;

public class PalioModelImport extends PalioModelExpression {

	private String importedPackages;

	public PalioModelImport(int startOffset, int stopOffset, String textBetweenBounds) {
		setElementBounds(startOffset, stopOffset);
		setName("import");
		// The prefix is nine characters long, so $#import(a.b) yields a.b; text shorter than ten
		// characters makes substring throw.
		int IMPORT_PACKAGE_INDEX = "$#import(".length();
		importedPackages = textBetweenBounds.substring(IMPORT_PACKAGE_INDEX, textBetweenBounds.length() - 1);
	}

	@Override
	public int getNameStartOffset() {
		return getElementStart() + 2;
	}

	@Override
	public int getNameEndOffset() {
		return getElementStart() + 8;
	}

	public String getImportedPackages() {
		return importedPackages;
	}

	public void setImportedPackages(String importedPackages) {
		this.importedPackages = importedPackages;
	}

	public String toString() {
		return "$#" + getName() + "(" + importedPackages + ")";
	}

}
