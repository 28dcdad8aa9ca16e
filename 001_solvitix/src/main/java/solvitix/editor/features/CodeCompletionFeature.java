/*
 * Binds Ctrl-Space on a text component to an action that, on its first use, creates and activates
 * a CodeCompletionManager driven by the nested PALIOExpansionManager. That expansion manager
 * answers three questions from the syntax tokens around the caret: where the replaced text starts,
 * what qualifier (a module name or the object-code marker) comes before it, and which candidates
 * match the typed prefix. Candidates come from the session's business objects or from the
 * FunctionManager's modules and functions. getExpantionContext and getExpantionStart must split a
 * token at the same first dot, or the context and the replaced range will disagree.
 */
package solvitix.editor.features;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import solvitix.modules.functions.FunctionInfo;
import solvitix.modules.functions.FunctionManager;
import solvitix.modules.functions.ModuleInfo;
import solvitix.project.Session;

import torn.editor.completion.AbstractExpansionManager;
import torn.editor.completion.CodeCompletionManager;
import torn.editor.completion.ExpansionOpportunity;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenInfo;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.prefs.Preferences;
import torn.util.ResourceManager;

/**
 *	Klasa <code>CodeCompletionFeature</code> instaluje mechanizm Code Completion
 *	do podanego JTextComponent w trybie "na zyczenie", tzn. po nacisnieciu Ctrl-Space
 *	mechanizm CodeCompletion jest aktywowany.
 */

public class CodeCompletionFeature {

	/**
	 * Key code 32 is VK_SPACE and modifier 2 is CTRL_MASK, giving Ctrl-Space.
	 */
	private static final KeyStroke CTRL_SPACE = KeyStroke.getKeyStroke(32, 2);

	/*************************************************************************/

	public static void installCodeCompletion(final JTextComponent textComponent, final Session context, Preferences preferencesNode) {
		// A missing preference counts as enabled; when it is false nothing is bound, so Ctrl-Space
		// keeps whatever binding the component already had.
		if (preferencesNode.getBoolean("spaceCodeCompletion", true)) {				// Jezeli ten feature jest wlaczony...
			// The flag is per action, so each installed component builds and activates its own
			// manager exactly once; later invocations of this action do nothing.
			Action lazyCodeCompletionInstallation = new AbstractAction() {
				boolean initialized = false;
        		public void actionPerformed(ActionEvent e) {
			 		if (!initialized) {
        				// The manager is created only on the first request, so a component where
        				// completion is never asked for never builds it.
        				CodeCompletionManager manager = new CodeCompletionManager(textComponent, new PALIOExpansionManager(context));		// No to zakladamy...
        				manager.activate();																															// I aktywujemy.
        				initialized = true;																															// Raz nam wystarczy!
					}
        		}
			};
			// The action object itself is the action-map key, so the input map and the action map
			// must both use this same instance to be linked.
			textComponent.getInputMap().put(CTRL_SPACE, lazyCodeCompletionInstallation);
			textComponent.getActionMap().put(lazyCodeCompletionInstallation, lazyCodeCompletionInstallation);
		}
	}

	/*************************************************************************/

	static final class PALIOExpansionManager extends AbstractExpansionManager {

		/**
		 * Session through which the object pool and the FunctionManager are reached.
		 */
		private final Session context;

		PALIOExpansionManager(Session context) {
			this.context = context;
		}

		/*********************************************************************/

		protected String getExpantionContext(Document _document, int location) {
			// The document must be a SyntaxDocument; any other Document type makes this cast throw
			// ClassCastException.
			SyntaxDocument document = (SyntaxDocument) _document;
			TokenInfo tokenHit;

			// Looks at the character just before the caret, which is the last character typed into
			// the token being completed.
			tokenHit = document.getTokenInfoForPosition(location - 1);
			String style = tokenHit.getTokenStyle();

			if (style.equals("PalioMethod")  || style.equals("PalioGlobalVariable")) {
				// The first token character (such as '$') is skipped. Example: token "$foo.ba" at
				// offset 10 with the caret at 17 gives start 11, selection "foo.ba", dot at index
				// 3, so the context is "foo".
				int start = tokenHit.getTokenStartOffset() + 1;
				if (location <= start)
					return null;
				try {
					String selection = _document.getText(start, location - start);
					int indexOfDot = selection.indexOf('.');
					// No dot means no module qualifier; the null context makes
					// getPossibleExpansions offer module names and default functions.
					if (indexOfDot == -1)
						return null;
					return selection.substring(0, indexOfDot);			// Jesli byl jakis kontekst (np. "foo.")...
				}
				catch (BadLocationException e) {
					return null;
				}
			}
			// Marker value that getPossibleExpansions tests for to search object codes instead of
			// modules.
			if (style.equals("PalioObjectCode"))							// Specjalny kontekst dla kodow obiektow.
				return "~*PalioObjectCode";
			return null;
		}

		/*********************************************************************/

		protected int getExpantionStart(Document _document, int location) {
			SyntaxDocument document = (SyntaxDocument) _document;
			TokenInfo tokenHit;

			tokenHit = document.getTokenInfoForPosition(location - 1);
			String style = tokenHit.getTokenStyle();

			/*
			 *	Jezeli to nazwa metody, to to, co chcemy uzupelniac, to
			 *	czesc od pierwszej kropki, OSTROZNIE RUSZAJ SIE Z TYM!
			 */
			if (style.equals("PalioMethod")  || style.equals("PalioGlobalVariable")) {
				// Same split as getExpantionContext. For "$foo.ba" at offset 10 with the caret at
				// 17 this returns 11 + 3 + 1 = 15, so only "ba" is replaced.
				int start = tokenHit.getTokenStartOffset() + 1;	// Rozpocznij za pierwszym znakiem tokenu.
				if (location <= start)
					return start;
				try {
					String selection = _document.getText(start, location - start);
					int indexOfDot = selection.indexOf('.');
					if (indexOfDot == -1)
						return start;
					return start + indexOfDot + 1;							// Jesli byl jakis kontekst (np. "foo.")...
				}
				catch (BadLocationException e) {
					return start;
				}
			}
			/*
			 *	Autocomplete zaraz po znaku '$'...
			 */
			if (style.equals("PalioDefault")) {
				String text = tokenHit.getTokenText();
				int start = tokenHit.getTokenStartOffset();
				// Index of the character before the caret inside the token; if it is '$',
				// completion starts at the caret itself, with an empty prefix.
				if (text.charAt(location - 1 - start) == '$')
					return location;
			}
			/*
			 *	Kody obiektow sa uzupelniane od trzeciego znaku tokenu.
			 */
			if (style.equals("PalioObjectCode"))
				return tokenHit.getTokenStartOffset() + 2;
			/*
			 *	Nie, ta pozycja nie jest dobrym miejscem do startu autocomplete.
			 */
			return -1;
		}

		/*********************************************************************/

		private static final Icon functionIcon = ResourceManager.getIcon("bullets/" + "function.gif");
		/**
		 * Icons are static, loaded once and shared by all manager instances.
		 */
		private static final Icon objectIcon = ResourceManager.getIcon("cool/" + "objects.gif");
		private static final Icon moduleIcon = ResourceManager.getIcon("bullets/" + "module.gif");

		protected List<ExpansionOpportunity> getPossibleExpansions(Document document, String expansionContext, String prefix, int expansionStart, int expansionLength) {
			// Matching is case-insensitive: both the prefix and each candidate are upper-cased
			// before startsWith.
			final String prefixUpper = prefix.toUpperCase();
			final ArrayList<ExpansionOpportunity> result = new ArrayList<ExpansionOpportunity>();

			if (expansionContext != null) {
				/*
				 *	Szukamy kodow obiektow biznesowych z danym prefiksem
				 *	(I zalatwiamy to najbardziej "na kolanie", jak sie tylko da :).
				 */
				if (expansionContext.equals("~*PalioObjectCode")) {
					// Every object in the pool is loaded and checked, so the cost grows with the
					// number of objects.
					Set<?> allObjects = context.palio().objects.all().getObjects();
					for (Iterator<?> objects = allObjects.iterator(); objects.hasNext(); ) {
						try {
							OmeaObject object = context.palio().context().get((OmeaObjectId) objects.next(), false);
							String code = (String) object.getAttribute("code");
							String name = (String) object.getAttribute("name");
							if (code.toUpperCase().startsWith(prefixUpper)) {
								/*
								 *	Buduje se taki tekst (HTML) ze znakiem podkreslajacym podczesc
								 *	pasujaca do tekstu, ktory juz zostal wpisany.
								 */
	      						StringBuilder buff = new StringBuilder("<html><U>");
	      						// The underlined part is taken from the code in its own case.
	      						// Example: prefix "ab", code "ABC_X", name "Foo" gives
	      						// <U>AB</U>C_X followed by "(Foo)" in gray.
	      						buff.append(code.substring(0, prefix.length()));
	      						buff.append("</U>");
	      						buff.append(code.substring(prefix.length()));
	      						buff.append(" <font color=\"gray\">(");
	      						buff.append(name);
	      						buff.append(")</font></html>");
								result.add(new DefaultExpansionOpportunity(
									document,
									expansionStart,
									expansionLength,
									code,
									buff.toString(),
									objectIcon
								));
							}
						}
						catch (OmeaException e) {
							// An object that fails to load is logged and skipped; the remaining
							// objects are still checked.
							e.printStackTrace();
						}
					}
					// Orders by the number of '.' characters in the HTML description (fewer
					// first), then alphabetically; dots inside the object name are counted too.
					Collections.sort(result, new Comparator<ExpansionOpportunity>() {
						public int compare(ExpansionOpportunity o1, ExpansionOpportunity o2) {
							String s1 = o1.getDescription();
							String s2 = o2.getDescription();
							int c1 = s1.replaceAll("[^.]", "").length();
							int c2 = s2.replaceAll("[^.]", "").length();
							if (c1 > c2)
								return 1;
							else
							if (c1 < c2)
								return -1;
							else
								return o1.getDescription().compareTo(o2.getDescription());
						}
					});
				}
				/*
				 *	Jesli kontekst jest niepusty...
				 */
				else {
					// The context is lower-cased before lookup; an unknown module leaves the
					// result list empty.
					ModuleInfo module = FunctionManager.getFunctionManager(context).getModuleInfo(expansionContext.toLowerCase());
					if (module != null) {
						for (Iterator<?> functions = module.getFunctions().iterator(); functions.hasNext(); ) {
							FunctionInfo function = (FunctionInfo) functions.next();
							String name = function.getName();
							// An empty prefix lets every function of the module through.
							if (prefixUpper.length() != 0 && !name.toUpperCase().startsWith(prefixUpper))
								continue;
							// Functions are inserted as "name()", while the description shows the
							// FunctionInfo's toString form.
							result.add(new DefaultExpansionOpportunity(
								document,
								expansionStart,
								expansionLength,
								name + "()",
								function.toString(),
								functionIcon
							));
						}
					}
				}
			}
			/*
			 *	Jesli kontekst JEST pusty...
			 */
			else {
				/*
				 *	Dodaj wszystkie nazwy modulow.
				 */
				for (Iterator<?> modulesIterator = FunctionManager.getFunctionManager(context).getModules().iterator(); modulesIterator.hasNext(); ) {
					ModuleInfo moduleInfo = (ModuleInfo) modulesIterator.next();
					String name = moduleInfo.getName();
					if (prefixUpper.length() != 0 && !name.toUpperCase().startsWith(prefixUpper))
						continue;
					// Module names are inserted with a trailing '.', so the next completion at
					// that point sees the module as its context.
					result.add(new DefaultExpansionOpportunity(
						document,
						expansionStart,
						expansionLength,
						name + '.',
						name,
						moduleIcon
					));
				}
				/*
				 *	Dodaj wszystkie funkcje domyslne.
				 */
				for (int i = 0; i < FunctionManager.DEFAULT_MODULES.length; i++) {
					// Functions of the default modules are offered unqualified, after the module
					// names and without sorting.
					ModuleInfo module = FunctionManager.getFunctionManager(context).getModuleInfo(FunctionManager.DEFAULT_MODULES[i]);
					if (module != null) {
						for (Iterator<?> functions = module.getFunctions().iterator(); functions.hasNext(); ) {
							FunctionInfo function = (FunctionInfo) functions.next();
							String name = function.getName();
							if (prefix.length() != 0 && !name.toUpperCase().startsWith(prefixUpper))
								continue;
							result.add(new DefaultExpansionOpportunity(
								document,
								expansionStart,
								expansionLength,
								name + "()",
								function.toString(),
								functionIcon
							));
						}
					}
				}
			}
			/*
			 *	I na koniec zwroc liste wygenerowanych possibleExpansions...
			 */
			return result;
		}
	}
}
