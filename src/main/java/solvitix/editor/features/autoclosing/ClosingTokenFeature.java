package solvitix.editor.features.autoclosing;

import javax.swing.text.JTextComponent;

import solvitix.editor.features.PalioFeature;
import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.util.Disposal;
import solvitix.util.Language;

import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.CollectionUtils;
import torn.util.Disposables;

/**
 * Class which initializes ClosingTokenManager with engine.
 * @see ClosingTokenEngine
 * @see ClosingTokenManager
 */
public class ClosingTokenFeature implements PalioFeature
{
	/**
	 * Installs the manager at once. After that, the engine is chosen and switched only by the
	 * listener on the "closing-token-engine" preference.
	 */
	public static void install(final JTextComponent textComponent, SemanticAnalyzer semanticAnalyzer, 
			final Preferences preferencesNode, Disposables disposables)
	{
		final ClosingTokenManager closingTokenManager = new ClosingTokenManager(semanticAnalyzer);
		
		closingTokenManager.install(textComponent);
		
		disposables.add(Disposal.addPreferenceChangeListenerAndCreateDisposal(preferencesNode, "closing-token-engine", new PreferenceChangeListener(){
			
			@Override
			public void preferenceChange(PreferenceChangeEvent event) 
			{
				// Any name missing from closingTokenEngineNames becomes null, which turns the
				// feature off. This keeps class loading limited to the listed engines.
				String name = (String) preferencesNode.get("closing-token-engine");
				
				if(name != null && CollectionUtils.contains(closingTokenEngineNames,name) == false)
				{
					name = null;
				}
				
				closingTokenManager.setClosingTokenEngineByName(name);
			}
		},true));
	}
	
	/**
	* Names of existing engines. Every new created engine should be putted to this table.
	*/
	private static final String[] closingTokenEngineNames =
	{
		"solvitix.editor.features.autoclosing.null",
		SimpleClosingTokenEngine.class.getName(),
		ModelBasedClosingTokenEngine.class.getName()
	};
	
	/**
	* Descriptions to engines. Every new engine should have description created here and propably should be added to language pack.
	*/
	private static final String[] closingTokenEngineDescriptions =
	{
		Language.getText("editor.autoclosing.null"),
		Language.getText("editor.autoclosing.SimpleClosingTokenEngine"),
		Language.getText("editor.autoclosing.ModelBasedClosingTokenEngine")
	};
	
	public static String[] getAvailableClosingTokenEngineNames()
	{
		return closingTokenEngineNames;
	}
	
	public static String[] getAvailableClosingTokenEngineDescriptions()
	{
		return closingTokenEngineDescriptions;
	}
}
