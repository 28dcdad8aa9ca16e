/*
 * Makes the Tab key insert spaces up to the next tab stop, controlled by the
 * "replace-tabs-with-spaces" and "tab-size" preferences. A TabHandler listens to both preferences.
 * It also serves as the "tab" action in the component's ActionMap. While the feature is enabled,
 * it binds the Tab keystroke to that action in the InputMap. When the action runs, it measures the
 * caret's visual column from the start of its line and inserts the missing spaces.
 */
package solvitix.editor.features;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Segment;

import solvitix.util.Disposal;

import torn.editor.common.SegmentCache;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;

/**
 * Installs the tab-to-spaces replacement.
 * 
 * @see Preferences
 */
public class ReplaceTabsWithSpacesFeature implements MultiLanguageFeature
{
	public static void install(final JTextComponent textComponent, final Preferences preferencesNode,
	        final Disposables disposables)
	{
		final class TabHandler extends AbstractAction implements PreferenceChangeListener
		{
			private final KeyStroke TAB = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0);
			private boolean enabled;
			private int tabSize;

			/**
			 * A null event refreshes both settings, tab size first so the size is set before the
			 * binding can activate.
			 */
			public void preferenceChange(PreferenceChangeEvent e)
			{
				if (e == null)
				{
					updateTabSize();
					updateEnabled();
				}
				else
				{
					if ("replace-tabs-with-spaces".equals(e.getKey())) //$NON-NLS-1$
						updateEnabled();
					else if ("tab-size".equals(e.getKey())) //$NON-NLS-1$
						updateTabSize();
				}
			}

			void updateEnabled()
			{
				final boolean newEnabled = preferencesNode.getBoolean("replace-tabs-with-spaces", false); //$NON-NLS-1$
				// optimization
				if (enabled != newEnabled)
				{
					enabled = newEnabled;
					// Only the InputMap entry changes on toggle. The "tab" ActionMap entry set at
					// install stays in place permanently.
					final InputMap inputMap = textComponent.getInputMap();
					if (enabled)
						inputMap.put(TAB, "tab"); //$NON-NLS-1$
					else
						inputMap.remove(TAB);
				}
			}

			void updateTabSize()
			{
				tabSize = preferencesNode.getInt("tab-size", 4); //$NON-NLS-1$
			}

			/**
			 * Tabs before the caret jump to the next multiple of tabSize, and other characters
			 * advance one column. Example: tabSize 4, line "a\tb" with caret after b. 'a' gives 1,
			 * the tab gives 1 - 1 + 4 = 4, 'b' gives 5. The code then inserts 4 - 5 % 4 = 3
			 * spaces, reaching column 8.
			 */
			public void actionPerformed(ActionEvent e)
			{
				final int caretPosition = textComponent.getCaretPosition();
				if (caretPosition == -1)
					return;
				final Segment text = SegmentCache.getSegment();
				try
				{
					final Document document = textComponent.getDocument();
					final Element root = document.getDefaultRootElement();
					final Element line = root.getElement(root.getElementIndex(caretPosition));
					final int lineStart = line.getStartOffset();
					final int lineEnd = line.getEndOffset();
					document.getText(lineStart, lineEnd - lineStart, text);
					int pos = 0;
					for (int i = 0, n = caretPosition - lineStart; i < n; ++i)
					{
						final char c = text.array[text.offset + i];
						if (c == '\t')
							pos = pos - pos % tabSize + tabSize;
						else
							++pos;
					}
					// The result is between 1 and tabSize, so at an exact tab stop a full tabSize
					// of spaces is inserted.
					final int spaceCount = tabSize - pos % tabSize;
					document.insertString(caretPosition, spaces(spaceCount), null);
				}
				catch (BadLocationException ex)
				{
					throw new InternalError();
				}
				finally
				{
					// The shared segment goes back to the cache even when reading or inserting
					// fails.
					SegmentCache.releaseSegment(text);
				}
			}
		}

		TabHandler tabHandler = new TabHandler();
		disposables.add(Disposal.addPreferenceChangeListenerAndDisposal(preferencesNode, tabHandler, true));
		textComponent.getActionMap().put("tab", tabHandler); //$NON-NLS-1$
	}

	private static final String[] spaceStrings = new String[80];

	/**
	 * Space strings are built once per count and cached, so repeated Tab presses reuse the same
	 * string.
	 */
	private static String spaces(int spaceCount)
	{
		assert spaceCount > 0;
		spaceCount = Math.min(spaceCount, spaceStrings.length);
		String spaceString = spaceStrings[spaceCount];
		if (spaceString == null)
		{
			final StringBuilder buf = new StringBuilder(spaceCount);
			int n = spaceCount;
			while (--n >= 0)
				buf.append(' ');
			spaceString = buf.toString();
			spaceStrings[spaceCount] = spaceString;
		}
		return spaceString;
	}
}
