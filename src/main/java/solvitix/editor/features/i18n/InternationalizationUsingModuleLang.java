/*
 * Editor action that opens a translation dialog for the selected text, or for a
 * lang.getTranslation call under the caret, and writes the dialog's result back into the editor
 * document. It looks up the code and object-type attributes through the editor's "content" id. It
 * asks the semantic analyzer's internal model for the element at the caret. When that element is
 * an argument of a lang.getTranslation call, the key and category are prefilled and the whole call
 * becomes the range to replace. The dialog runs document-modal, so the replacement is read only
 * after it closes.
 */
package solvitix.editor.features.i18n;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import solvitix.editor.features.PalioFeature;
import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.gui.actions.PreferencedGenericAction;
import solvitix.project.Session;

import palio.application.util.Messages;

import pl.com.obtalor.jpalio.model.palio.PalioInternalModel;
import pl.com.obtalor.jpalio.model.palio.PalioModelElement;
import pl.com.obtalor.jpalio.model.palio.PalioModelExpression;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelClassCast;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelConstant;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelMethod;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.util.Property;
import torn.util.ResourceManager;

public class InternationalizationUsingModuleLang extends PreferencedGenericAction implements PalioFeature {
	private final JTextComponent textComponent;
	private final SemanticAnalyzer semanticAnalyzer;
	private final Session session;

	/**
	 * The menu item and the small icon use the same i18n icon, and the action is enabled as soon
	 * as it is built.
	 */
	public InternationalizationUsingModuleLang(JTextComponent textComponent, Session session, SemanticAnalyzer semanticAnalyzer) {
		super("editor.lang-i18n", new Property("MenuItemIcon", ResourceManager.getIcon("small/i18n.png")), new Property("SmallIcon", ResourceManager.getIcon("small/i18n.png")), null);
		this.session = session;
		this.textComponent = textComponent;
		this.semanticAnalyzer = semanticAnalyzer;
		this.setEnabled(true);
	}

	@SuppressWarnings("unchecked")
	public void actionPerformed(ActionEvent e) {
		// Without a selection the dialog starts with empty text; if the selection bounds cannot be
		// read, the action stops without showing anything.
		String text = "";
		int selectionStart = textComponent.getSelectionStart();
		int selectionEnd = textComponent.getSelectionEnd();
		if (selectionStart >= 0 && selectionEnd > selectionStart)
			try {
				text = textComponent.getText(selectionStart, selectionEnd - selectionStart);
			} catch (BadLocationException e1) {
				return;
			}
		try {
			OmeaObjectId id = (OmeaObjectId) textComponent.getClientProperty("content");
			// Both values stay null when the editor has no "content" id; the object type is read
			// as the key of a SimplePool.Id reference.
			String code = (id != null ? (String) session.palio().context().get(id).getAttribute("code") : null);
			Long type = (id != null ? (Long) ((SimplePool.Id) session.palio().context().get(id).getReference("object-type")).getKey() : null);

			Object internalModel = semanticAnalyzer.getDefaultModelGenerationEngine().getInternalModel(id);
			// Any result other than a PalioInternalModel leaves the model null, so the call lookup
			// is skipped.
			PalioInternalModel<OmeaObjectId> model = internalModel instanceof PalioInternalModel ? (PalioInternalModel<OmeaObjectId>) internalModel : null;
			String currentCategory = null;
			String currentKey = null;

			if (model != null) {
				PalioModelElement element = PalioModelElement.getMatchingElement(textComponent.getCaretPosition(), model);
				// A literal wrapped in a cast is matched as the cast's child, so step up one level
				// to keep the grandparent check aimed at the method call.
				if (element != null && element.getParent() instanceof PalioModelClassCast)
					element = ((PalioModelElement) element.getParent());
				// The argument is expected to sit in a node whose own parent is the method call.
				if (element != null && element.getParent() != null && element.getParent().getParent() instanceof PalioModelMethod) {
					PalioModelMethod method = ((PalioModelMethod) element.getParent().getParent());
					String functionName = method.getInternalName();
					if ("lang.getTranslation".equals(functionName) && !method.getParameters().isEmpty()) {
						// The first argument is the key and the optional second one is the
						// category; arguments that are not string literals give null.
						currentKey = getStringParam(method.getParameters().get(0));
						currentCategory = (method.getParameters().size() > 1 ? getStringParam(method.getParameters().get(1)) : null);

						// The replaced range widens to the whole call, so accepting the dialog
						// swaps out the entire lang.getTranslation expression and not just the
						// selection.
						selectionStart = method.getElementStart();
						selectionEnd = method.getElementEnd();
					}
				}
			}
			final InternationalizationFrameInterface frame = new InternationalizationFrame2(session, text, code, type, currentKey, currentCategory);
			Window windowAncestor = SwingUtilities.getWindowAncestor(textComponent);
			GraphicsConfiguration graphicsConfiguration;
			if (windowAncestor != null) {
				graphicsConfiguration = windowAncestor.getGraphicsConfiguration();
			} else {
				graphicsConfiguration = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
			}
			Dimension preferredSize = frame.getPreferredSize();
			// Each side is 80% of the screen, or the preferred size if that is larger; for a
			// 1920x1080 screen and a preferred size of 1000x1200 this gives 1536x1200.
			int newWidth = Math.max((int) (0.80 * graphicsConfiguration.getBounds().width), (int) preferredSize.getWidth());
			int newHeight = Math.max((int) (0.80 * graphicsConfiguration.getBounds().height), (int) preferredSize.getHeight());
			Dimension windowsSize = new Dimension(newWidth, newHeight);
			frame.showAsDialog(windowAncestor, Dialog.ModalityType.DOCUMENT_MODAL, windowsSize);
			// A null replacement means the dialog was left without a result, and the document is
			// not touched.
			String replacement = frame.getReplacement();
			if (replacement != null) {
				Document document = textComponent.getDocument();
				// With no selection and no call found, start and end both sit at the caret, so
				// nothing is removed and the text is inserted at the caret.
				if (selectionStart >= 0 && selectionEnd >= selectionStart)
					document.remove(selectionStart, selectionEnd - selectionStart);
				document.insertString(selectionStart, replacement, null);
			}
		} catch (OmeaException e1) {
			// Lookup and document failures are shown to the user in an error dialog and are not
			// passed on.
			Messages.showErrorMessage(e1);
		} catch (BadLocationException e1) {
			Messages.showErrorMessage(e1);
		}

	}

	/**
	 * Returns the value of a literal, including one wrapped in a single cast; any other expression
	 * gives null.
	 */
	private static String getStringParam(PalioModelExpression palioModelExpression) {
		if (palioModelExpression instanceof PalioModelConstant) {
			return (String) ((PalioModelConstant) palioModelExpression).getValue();
		} else if (palioModelExpression instanceof PalioModelClassCast) {
			PalioModelExpression castedExpression = ((PalioModelClassCast) palioModelExpression).getCastedExpression();
			if (castedExpression instanceof PalioModelConstant) {
				return (String) ((PalioModelConstant) castedExpression).getValue();
			}
		}
		return null;
	}

}
