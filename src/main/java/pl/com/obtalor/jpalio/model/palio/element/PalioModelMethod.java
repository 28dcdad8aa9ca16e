/*
 * Models a call in Palio source: either a named function such as ifNull(..) or an operator written
 * as a method. The constructor reads the element text once. It notes a leading '$', takes the name
 * with findName or findOperatorName, and stores the name's absolute start for getNameStartOffset
 * and getNameEndOffset. resolveInternalMethod turns operator symbols into word names, while a
 * plain name is its own internal name. setRegistryMethod can attach registry data later, and
 * getResultClass then uses it to report the result type.
 */
package pl.com.obtalor.jpalio.model.palio.element;

import pl.com.obtalor.jpalio.lang.classes.ModelClassRegistryException;
import pl.com.obtalor.jpalio.lang.classes.palio.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.palio.SharedPalioClassInfo;
import pl.com.obtalor.jpalio.lang.modules.palio.ModuleFunctionInfo;
import pl.com.obtalor.jpalio.model.palio.DollarInformer;
import pl.com.obtalor.jpalio.model.palio.PalioModelParametrizedExpression;

//lists literal methods(without equivalent in java), e.g.: ifNull(..)
public class PalioModelMethod extends PalioModelParametrizedExpression implements DollarInformer
{
	/**
	 * True when the element text begins with '$'; it shifts name scanning and the name offset by
	 * one character.
	 */
	private boolean startingFromDollar;
	/**
	 * Null until setRegistryMethod is called; while null, getResultClass falls back to the shared
	 * Object class.
	 */
	private ModuleFunctionInfo moduleFunctionInfo;
	/**
	 * Lookup name: the word form of an operator, or the parsed name itself.
	 */
	private String internalMethod;
	/**
	 * Absolute document offset of the first name character, not counting a leading '$'.
	 */
	private int nameStartOffset;
	
	public PalioModelMethod(int startOffset, int stopOffset, String textBetweenBounds, boolean operatorMethod)
	{
		// Must be set first, because getRelativeNameStartOffset, used below, reads this flag.
		// textBetweenBounds must be non-empty, since its first character is read directly.
		this.startingFromDollar = textBetweenBounds.charAt(0) == '$';
		setElementBounds(startOffset, stopOffset);
		if (operatorMethod)
		{
			// For "$==(a,b)" scanning starts at index 1 and stops at '(', giving the name "==" and
			// the internal method "equals".
			setName(findOperatorName(textBetweenBounds));
			this.internalMethod = resolveInternalMethod(getName());
			this.nameStartOffset = getElementStart() + getRelativeNameStartOffset();
		}
		else
		{
			// For "$ifNull(a,b)" the '$' is skipped and the name is "ifNull", which is also the
			// internal name.
			setName(findName(textBetweenBounds));
			this.internalMethod = getName();
			this.nameStartOffset = getElementStart();
			if (startingFromDollar) this.nameStartOffset++;
		}
	}
	
	
	//<editor-fold defaultstate="collapsed" desc="Resolve internal method">
	private static String resolveInternalMethod(String exp)
	{
		// Names longer than two characters pass through unchanged. Shorter ones are chosen by
		// their first character and then refined by the second, so "<>" and "!=" both give
		// notEquals, while a lone "@" or any unlisted symbol stays as written.
		if (exp == null) return "";
		if (exp.length() > 2) return exp;
		switch (exp.charAt(0))
		{
			case '+':
				if (exp.length() > 1 && exp.charAt(1) == '+') return "increment";
				if (exp.length() > 1 && exp.charAt(1) == '=') return "addSelf";
				return "add";
			case '-':
				if (exp.length() > 1 && exp.charAt(1) == '-') return "decrement";
				if (exp.length() > 1 && exp.charAt(1) == '=') return "subtractSelf";
				return "subtract";
			case '/':
				return "divide";
			case '*':
				return "multiply";
			case '%':
				return "remainder";
			case '|':
				if (exp.length() > 1 && exp.charAt(1) == '|') return "or";
				return "bitwiseOr";
			case '&':
				if (exp.length() > 1 && exp.charAt(1) == '&') return "and";
				return "bitwiseAnd";
			case '^':
				return "bitwiseXor";
			case '~':
				return "bitwiseNot";
			case '=':
				if (exp.length() > 1 && exp.charAt(1) == '=') return "equals";
				return "palio.setParam";
			case '<':
				if (exp.length() > 1 && exp.charAt(1) == '=') return "lesserOrEquals";
				if (exp.length() > 1 && exp.charAt(1) == '>') return "notEquals";
				return "lesser";
			case '>':
				if (exp.length() > 1 && exp.charAt(1) == '=') return "biggerOrEquals";
				return "bigger";
			case '!':
				if (exp.length() > 1 && exp.charAt(1) == '=') return "notEquals";
				return "not";
			case '@':
				if (exp.length() > 1 && exp.charAt(1) == '=') return "palio.setLocalParam";
				return exp;
			case '?':
				return "if";
			case '#':
				return "lang.getTranslation";
		}
		return exp;
	}
	//</editor-fold>
	
	//real method name, english format 
	public String getInternalName()
	{
		return internalMethod;
	}
	
	@Override
	public int getNameStartOffset()
	{
		return this.nameStartOffset;
	}
	
	@Override
	public int getNameEndOffset()
	{
		String text = getName();
		// Returns -2 when there is no name; otherwise start 11 plus "ifNull" (6 characters) gives
		// 17, one past the last name character.
		return text == null || text.isEmpty() ? -2 : (this.nameStartOffset + getName().length());
	}
	
	/**
	 * Leading '$' characters are stripped by recursion. The name runs until '(' or any character
	 * other than a letter, digit, '_' or '.', so "palio.setParam(x)" yields "palio.setParam". Text
	 * with no such terminator returns null.
	 */
	private static String findName(String textBetweenBounds)
	{
		if (textBetweenBounds == null || textBetweenBounds.length() <= 0)
		{
			return null;
		}

		if (textBetweenBounds.charAt(0) == '$')
		{
			return findName(textBetweenBounds.substring(1));
		}
		
		for (int i = 0; i < textBetweenBounds.length(); i++)
		{
			if (isNameEndOffset(textBetweenBounds, i))
			{
				return textBetweenBounds.substring(0, i);
			}
		}
		return null;
	}
	
	/**
	 * Collects the run of operator characters after the optional '$'; if the text holds only
	 * operator characters, no terminator is found and null is returned.
	 */
	private String findOperatorName(String textBetweenBounds)
	{
		if (textBetweenBounds == null || textBetweenBounds.length() <= 0)
		{
			return null;
		}

		for (int i = getRelativeNameStartOffset(); i < textBetweenBounds.length(); i++)
		{
			if (isOperatorNameEndOffset(textBetweenBounds, i))
			{
				return textBetweenBounds.substring(getRelativeNameStartOffset(), i);
			}
		}
		return null;
	}
	
	private int getRelativeNameStartOffset()
	{
		if (this.startingFromDollar)
		{
			return 1;
		}
		return 0;
	}
	
	private static boolean isNameEndOffset(String text, int i)
	{
		return text.charAt(i) == '(' ||
				(!Character.isDigit(text.charAt(i)) &&
				!Character.isLetter(text.charAt(i)) &&
				text.charAt(i) != '_' &&
				text.charAt(i) != '.');
	}
	
	/**
	 * True for any character outside the sixteen operator symbols, which marks where an operator
	 * name stops.
	 */
	private static boolean isOperatorNameEndOffset(String text, int i)
	{
		return text.charAt(i) != '=' &&
			text.charAt(i) != '<' &&
			text.charAt(i) != '>' &&
			text.charAt(i) != '!' &&
			text.charAt(i) != '@' &&
			text.charAt(i) != '?' &&
			text.charAt(i) != '+' &&
			text.charAt(i) != '-' &&
			text.charAt(i) != '*' &&
			text.charAt(i) != '/' &&
			text.charAt(i) != '%' &&
			text.charAt(i) != '&' &&
			text.charAt(i) != '|' &&
			text.charAt(i) != '^' &&
			text.charAt(i) != '~' &&
			text.charAt(i) != '#';
	}

	@Override
	public boolean isDollarStartingElement()
	{
		return startingFromDollar;
	}
	
	public void setRegistryMethod(ModuleFunctionInfo moduleFunctionInfo)
	{
		this.moduleFunctionInfo = moduleFunctionInfo;
	}
	
	@Override
	public PalioClassInfo getResultClass()
	{
		if (this.moduleFunctionInfo == null)
		{
			return SharedPalioClassInfo.getClassObject();
		}
		else
		{
			try
			{
				return this.moduleFunctionInfo.getResultClass();
			}
			catch (ModelClassRegistryException ex)
			{
				// A failed registry lookup is printed, and the method then returns null instead of
				// a class.
				ex.printStackTrace();
			}
		}
		return null;
	}
	
	public ModuleFunctionInfo getModuleFunctionInfo()
	{
		return moduleFunctionInfo;
	}
	
	@Override
	public String toString()
	{
		return getName();
	}	
}
