/*
 * Provides an editor action that opens the object or function named by the syntax token under the
 * caret, by handing a kind, a key and optional parameters to the BrowseRequestHandler. The
 * constructor registers the action as a caret listener, and each burst of caret moves queues at
 * most one deferred run() that recomputes the enabled state from the token style. actionPerformed
 * picks its branch by token style: object IDs are parsed to a number and looked up in the
 * "objects" pool, and object codes are passed as text. Method tokens are resolved through the
 * semantic analyzer's internal model when one exists, and otherwise by name with a leading '$'
 * removed. isPossible asks the same style question for a screen point instead of the caret.
 */
package solvitix.editor.features;

import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.JTextComponent;

import solvitix.editor.BrowseRequestHandler;
import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.gui.actions.PreferencedGenericAction;

import palio.services.designer.PalioMetaData;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.model.palio.PalioInternalModel;
import pl.com.obtalor.jpalio.model.palio.PalioModelElement;
import pl.com.obtalor.jpalio.model.palio.PalioModelParametrizedExpression;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelMethod;

import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenInfo;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.util.ResourceManager;

/**
 * Otwiera dokument na podstawie tokenu będącego pod kursoerem w edytrorze.
 * 
 */
public class BrowseSymbolAtCursor extends PreferencedGenericAction implements Runnable, CaretListener,
        PalioFeature {

    //~ Instance fields ======================================================

    private final JTextComponent textComponent;
    private final BrowseRequestHandler browseRequestHandler;
    private final SemanticAnalyzer semanticAnalyzer;

    //~ Constructors =========================================================

    public BrowseSymbolAtCursor(JTextComponent textComponent, BrowseRequestHandler browseRequestHandler, SemanticAnalyzer semanticAnalyzer) {
        super("editor.browse-symbol-at-cursor", textComponent, null);
        this.semanticAnalyzer = semanticAnalyzer;
        putValue("MenuItemIcon", ResourceManager.getIcon("actions/browse-symbol-at-cursor.png"));
        this.textComponent = textComponent;
        this.browseRequestHandler = browseRequestHandler;
        // Computes the initial enabled state from the current caret, because the listener below
        // only reacts to later caret moves.
        updateEnabled();
        textComponent.addCaretListener(this);
    }

    //~ Methods ==============================================================

    public void actionPerformed(ActionEvent e) {
        // The cast assumes the component holds a SyntaxDocument, so any other document type fails
        // here with a ClassCastException.
        SyntaxDocument<ParagraphContext> document = (SyntaxDocument<ParagraphContext>) textComponent.getDocument();
        if (document != null) {
            TokenInfo tokenHit = document.getTokenInfoForPosition(textComponent.getCaretPosition());
            String style = tokenHit.getTokenStyle();
            if (style.equals("PalioObjectID")) {
                String tokenText = tokenHit.getTokenText();
                // The first two characters are a prefix that substring(2) drops, so a token of two
                // or fewer characters leaves nothing to look up and the action does nothing.
                if (tokenText.length() <= 2) return;
                try {
                    // Non-numeric text throws NumberFormatException, which the empty catch below
                    // swallows, so a malformed ID silently opens nothing.
                    Object id = new Long(tokenText.substring(2));
                    // Replaces the parsed Long with the pool's own object id, so the handler
                    // receives a pool id rather than a raw number.
                    id = ((SimplePool) PalioMetaData.getInstance().getPool("objects")).getObjectId(id);
                    
                    if (browseRequestHandler != null) {
                        browseRequestHandler.browse("object", id, null);
                    }
                } catch (NumberFormatException ex) {
                }
            } else if (style.equals("PalioObjectCode")) {
                String tokenText = tokenHit.getTokenText();
                if (tokenText.length() <= 2) return;
                if (browseRequestHandler != null) {
                    // Object codes skip the numeric lookup, and the text after the two-character
                    // prefix goes to the handler as the key.
                    browseRequestHandler.browse("object", tokenText.substring(2), null);
                }
            } else if (style.equals("PalioMethod") || style.equals("Deprecated")) {

                // The "content" client property supplies the id used to fetch this editor's
                // internal model from the semantic analyzer.
                OmeaObjectId id = (OmeaObjectId) textComponent.getClientProperty("content");
                PalioInternalModel<OmeaObjectId> model = (PalioInternalModel) semanticAnalyzer.getDefaultModelGenerationEngine().getInternalModel(id);

                if (model != null) {
                    // Searches the model tree for the element whose name covers the caret offset;
                    // null or non-method results fall through and nothing is browsed.
                    PalioModelElement element = BrowseSymbolAtCursor.getMatchingElement(textComponent.getCaretPosition(), model);
                    if (element instanceof PalioModelMethod) {
                        String functionName = ((PalioModelMethod) element).getInternalName();
                        if (browseRequestHandler != null) {
                            // The same element is cast to PalioModelParametrizedExpression so that
                            // its parameters can be passed along with the function name.
                            browseRequestHandler.browse("function", functionName, ((PalioModelParametrizedExpression) element).getParameters());
                        }
                    }
                } else {
                    // Without a model, the raw token text is used as the function name.
                    String tokenText = tokenHit.getTokenText();
                    if (tokenText.length() <= 1) return;
                    String name;
                    // A leading '$' is stripped, so "$foo" is browsed as "foo", while "bar" is
                    // passed unchanged.
                    if (tokenText.charAt(0) == '$') {
                        name = tokenText.substring(1, tokenText.length());
                    } else {
                        name = tokenText;
                    }
                    if (browseRequestHandler != null) {
                        browseRequestHandler.browse("function", name, null);
                    }
                }
            }

        }
    }

    /**
     * Descends depth-first into the first child whose span contains the location, with both ends
     * inclusive. That child is returned only if the location lies within its name offsets;
     * otherwise the search continues in its children, and later siblings are never checked. For
     * example, at offset 15 a child spanning 10–40 with name 10–14 is entered, and a grandchild
     * with name 15–18 is returned.
     */
    private static PalioModelElement getMatchingElement(int location, PalioModelElement element) {
        /* iterate */
        for (PalioModelElement child : element.getChildren()) {
            if (child.getElementStart() <= location && child.getElementEnd() >= location) {
                if (child.getNameStartOffset() <= location && child.getNameEndOffset() >= location) return child;
                return getMatchingElement(location, child);
            }
        }
        return null;
    }

    //
    // CaretListener
    //

    private boolean pending = false;

    public void caretUpdate(CaretEvent e) {
        // The pending flag merges a burst of caret events into one queued run(), so the token
        // lookup happens once per event-queue pass instead of once per event.
        if (!pending) {
            SwingUtilities.invokeLater(this);
            pending = true;
        }
    }

    //
    // Runnable
    //

    public void run() {
        updateEnabled();
        // Cleared only after the update, so the next caret event schedules another refresh.
        pending = false;
    }

    //~ ========

    private void updateEnabled() {
        SyntaxDocument<ParagraphContext> document = (SyntaxDocument<ParagraphContext>) textComponent.getDocument();
        int caretPosition;

        // caretPosition is assigned inside the condition, and only when a document and tokenizer
        // exist, so the token lookup runs only for a real caret offset.
        if (document != null && document.getTokenizer() != null
                && (caretPosition = textComponent.getCaretPosition()) != -1) {
            TokenInfo tokenHit = document.getTokenInfoForPosition(caretPosition);
            String style = tokenHit.getTokenStyle();

            // Enables the action for the same four token styles that actionPerformed handles.
            setEnabled(style.equals("PalioObjectCode")|| style.equals("PalioMethod")
                    || style.equals("PalioObjectID") || style.equals("Deprecated"));
        } else {
            setEnabled(false);
        }
    }

    /**
     * Sprawdza, czy pod wskazanym punktem ekranu znajduje się token, który można otworzyć.
     */
    public boolean isPossible(Point p) {

        // Converts the screen point into component coordinates by subtracting the component's
        // screen origin; getLocationOnScreen throws IllegalComponentStateException if the
        // component is not showing.
        Point pointOnTextComponent = new Point(p.x - textComponent.getLocationOnScreen().x, p.y
                - textComponent.getLocationOnScreen().y);

        // The bounds test is inclusive, so a point exactly on the right or bottom edge still
        // counts as inside.
        if (pointOnTextComponent.x >= 0 && pointOnTextComponent.y >= 0
                && pointOnTextComponent.x <= textComponent.getSize().width
                && pointOnTextComponent.y <= textComponent.getSize().height) {
            SyntaxDocument document = (SyntaxDocument) textComponent.getDocument();

            // viewToModel maps the local point to a document offset, returning -1 when there is no
            // mapping, which the check below rejects.
            int caretPosition = textComponent.viewToModel(pointOnTextComponent);

            if (document != null && document.getTokenizer() != null && caretPosition != -1) {
                TokenInfo tokenHit = document.getTokenInfoForPosition(caretPosition);
                String style = tokenHit.getTokenStyle();
                return style.equals("PalioObjectCode") || style.equals("PalioMethod")
                        || style.equals("PalioObjectID") || style.equals("Deprecated");
            }
            return false;
        }
        
        return false;
    }
}
