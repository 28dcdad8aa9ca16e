/*
 * Records the language and meaning attached to one parameter position, stored in a serializable
 * function description that looks them up by index.
 */
package pl.com.obtalor.jpalio.lang.modules;

import java.io.Serializable;

import pl.com.obtalor.jpalio.lang.modules.annotations.PalioParamLanguage;
import pl.com.obtalor.jpalio.lang.modules.annotations.PalioParamMeaning;

class PalioParamAnnotation implements Serializable
{
	private static long serialVersionUID = 1239871299947125567L;

	/**
	 * Zero-based parameter position, as numbered by the loop in SerializablePalioModuleInfo.
	 */
	private final int index;
	private final PalioParamLanguage language;
	private final PalioParamMeaning meaning;

	public PalioParamAnnotation(int index, PalioParamLanguage language, PalioParamMeaning meaning)
	{
		this.index = index;
		this.language = language;
		this.meaning = meaning;
	}

	public int getIndex()
	{
		return index;
	}

	public PalioParamLanguage getLanguage()
	{
		return language;
	}

	public PalioParamMeaning getMeaning()
	{
		return meaning;
	}
}
