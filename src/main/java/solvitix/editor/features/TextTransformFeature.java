/*
 * Builds four case-changing actions (upper case, lower case, capitalize, invert case) that all act
 * on one text component. A caret listener enables them only while the selection is non-empty. Each
 * action passes the selected range to its transform and then selects the fragment the transform
 * returns.
 */
package solvitix.editor.features;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import solvitix.gui.actions.PreferencedGenericAction;

import torn.editor.common.Fragment;
import torn.editor.transform.TextTransform;
import torn.editor.transform.TextTransformFactory;

public class TextTransformFeature implements PalioFeature {


	public static Action[] createTextTransformActions(final JTextComponent textComponent) {

		final Action actionUppercase =
			new TextTransformAction(
				"editor.transform.upperCase",
				textComponent,
				TextTransformFactory.upperCaseTransform());
				
		final Action actionLowercase =
			new TextTransformAction(
				"editor.transform.lowerCase",
				textComponent,
				TextTransformFactory.lowerCaseTransform());
				
		final Action actionCapitalize =
			new TextTransformAction(
				"editor.transform.capitalize",
				textComponent,
				TextTransformFactory.capitalizeTransform());
								
		final Action actionInvertCase =
			new TextTransformAction(
				"editor.transform.invertCase",
				textComponent,
				TextTransformFactory.invertCaseTransform());


		CaretListener updater =
			new CaretListener() {
				// Holds the last seen state so the four actions are touched only when a selection
				// appears or disappears; false matches the actions starting disabled.
				private boolean wasSelection = false;
	
				public void caretUpdate(CaretEvent e) {
					boolean isSelection =
						textComponent.getSelectionEnd() > textComponent.getSelectionStart();
					if (isSelection != wasSelection) {
						wasSelection = isSelection;
						actionUppercase.setEnabled(isSelection);
						actionLowercase.setEnabled(isSelection);
						actionCapitalize.setEnabled(isSelection);
						actionInvertCase.setEnabled(isSelection);
					}
				}
			};


		
		// The event argument is unused, so a null call syncs the actions with any selection
		// already present before the listener is registered.
		updater.caretUpdate(null);
		textComponent.addCaretListener(updater);

		return
			new Action[] {
				actionUppercase,
				actionLowercase,
				actionCapitalize,
				actionInvertCase };
	}




	static final class TextTransformAction extends PreferencedGenericAction {

		final JTextComponent textComponent;
		final TextTransform transform;

		
		
		public TextTransformAction(
			String			key,
			JTextComponent	textComponent,
			TextTransform	transform)
		{
			super(key, null);
			this.textComponent = textComponent;
			this.transform = transform;

			// Starts disabled; the caret listener from createTextBlockActions enables it once text
			// is selected.
			setEnabled(false);
		}


		public void actionPerformed(ActionEvent e) {
			int start = textComponent.getSelectionStart();
			int end = textComponent.getSelectionEnd();
			// A zero-length selection does nothing.
			if (end > start) {
				try {
					Fragment frag =
						transform.transformText(
								textComponent.getDocument(),
								new Fragment(start, end - start));

					// Selecting the returned fragment keeps the changed text highlighted even if
					// its length differs from the original; a null result leaves the selection as
					// the transform left it.
					if (frag != null)
						textComponent.select(frag.getStartOffset(), frag.getEndOffset());
				}
				catch (BadLocationException ignored) {}
			}
		}


	}




}
