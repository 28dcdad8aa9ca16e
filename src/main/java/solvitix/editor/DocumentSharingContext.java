/*
 * Keeps one shared editor document per repository item, so all views of an item edit the same
 * text, and keeps each document's tokenizer matched to the item's type and highlighting level. A
 * Share holds its document through a WeakReference while the item is unmodified, which lets unused
 * documents be collected. Once the item is modified, the Share holds the document directly so
 * edits are kept, and a Share whose document was already collected is dropped from documentCache.
 * An EditContext listener drives this life cycle: modification pins the document, saves update
 * baseText, and revokes and reloads either refill text from the server or drop undo history,
 * depending on the undo-after-save preference. Tokenizers live in static fields, so every instance
 * uses the set built by the most recent constructor call.
 */
package solvitix.editor;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.StyleContext;

import solvitix.editor.features.UndoRedoFeature;
import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.project.Session;
import solvitix.types.palio.ObjectTypes;
import solvitix.util.Language;

import palio.application.util.Utils;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.tokenizer.EmptyTokenizer;

import torn.editor.context.EditContext;
import torn.editor.context.EditContextEvent;
import torn.editor.context.EditContextListener;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.Tokenizer;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposable;

public class DocumentSharingContext implements Disposable {
    /**
     * Highlighting levels ordered by value, and isHigherOrEqual compares those values. For
     * example, INSPECTIONS.isHigherOrEqual(SEMANTIC) is true and SYNTAX.isHigherOrEqual(SEMANTIC)
     * is false.
     */
    public enum Level {
        NONE(0),
        SYNTAX(1),
        SEMANTIC(2),
        INSPECTIONS(3);

        private final int value;

        Level(final int value) {
            this.value = value;
        }

        public boolean isHigherOrEqual(final Level another) {
            return value >= another.value;
        }

        /**
         * Localized display name; the default branch falls back to the constant's name.
         */
        public String toString() {
            switch (value) {
                case 0:
                    return Language.getText("objects.level.none");
                case 1:
                    return Language.getText("objects.level.syntax");
                case 2:
                    return Language.getText("objects.level.semantic");
                case 3:
                    return Language.getText("objects.level.inspections");
                default:
                    return super.toString();
            }
        }
    }

    /**
     * Level reported for unknown items and given to each new Share.
     */
    public final static Level LEVEL_DEFAULT = Level.INSPECTIONS;
    private final Session context;
    private final StyleContext styleContext;
    private final EditContext editContext;
    /**
     * Maps each item id to its Share; 53 is only the map's initial capacity.
     */
    private final HashMap<OmeaObjectId, Share> documentCache = new HashMap<OmeaObjectId, Share>(53);
    /**
     * These static fields are reassigned by tokenizerUpdater, so creating another instance
     * replaces them for all instances. The syntax tokenizers come from TokenizerFactory, and the
     * model tokenizers wrap them through SemanticAnalyzer.
     */
    private static Tokenizer<ParagraphContext> syntaxPalioTokenizer;
    private static Tokenizer<ParagraphContext> syntaxGroovyTokenizer;
    private static Tokenizer<ParagraphContext> modelPalioTokenizer;
    private static Tokenizer<ParagraphContext> modelGroovyTokenizer;
    private static Tokenizer<ParagraphContext> modelPalioTokenizerWithoutInspection;
    private static Tokenizer<ParagraphContext> modelGroovyTokenizerWithoutInspection;
    /**
     * Returned for Level.NONE and for types outside both known ranges.
     */
    private static Tokenizer<ParagraphContext> emptyTokenizer = (Tokenizer) new EmptyTokenizer();
    private final SemanticAnalyzer semanticAnalyzer;

    public void setHighlightingLevel(final OmeaObjectId itemID, final Level value) {
        // Null ids and items without a Share are ignored.
        if (itemID == null) {
            return;
        }
        final Share share = documentCache.get(itemID);
        if (share == null) {
            return;
        }
        share.highlightingLevel = value;
        // Reapplies the tokenizer for the new level to the live document, if that document has not
        // been collected.
        share.getSharedDocument();
    }

    public Level getHighlightingLevel(final OmeaObjectId itemID) {
        if (itemID == null) {
            return LEVEL_DEFAULT;
        }
        final Share share = documentCache.get(itemID);
        return share != null ? share.highlightingLevel : LEVEL_DEFAULT;
    }

    /**
     * Per-item record. ref_document holds a WeakReference<SyntaxDocument> while modified is false
     * and the SyntaxDocument itself while modified is true, and every reader casts according to
     * that flag.
     */
    private final class Share {
        private long type;
        private Level highlightingLevel;
        private Object ref_document;
        private boolean modified;
        /**
         * Set by clearUnmodified after all items are reloaded; the next createDocument then
         * overwrites the kept document with the text it is given.
         */
        private boolean getFromServer;
        /**
         * Text the document was last loaded with or rebased on; rebase, reload and createDocument
         * update it.
         */
        private String baseText;

        private Share(final long type, final String text) {
            this.type = type;
            this.baseText = text;
            // Only a weak reference outlives this constructor, so the document lives only as long
            // as some caller holds it.
            SyntaxDocument syntaxDocument = new SyntaxDocument(styleContext);
            Utils.setText(syntaxDocument, text);
            this.ref_document = new WeakReference<SyntaxDocument>(syntaxDocument);
            modified = false;
            getFromServer = false;
            highlightingLevel = LEVEL_DEFAULT;
        }

        /**
         * Pins the document when the item becomes modified by swapping the weak reference for the
         * document itself. Returns false if the document was already collected, and the caller
         * then drops the whole Share; a repeated call does nothing and returns true.
         */
        boolean dirty() {
            if (!modified) {
                ref_document = ((WeakReference) ref_document).get();
                modified = true;
                return ref_document != null;
            } else {
                return true;
            }
        }

        /**
         * Clears the document's undo history and goes back to weak holding. Returns false for a
         * Share that was not modified, which callers take as the signal to remove it from the
         * cache.
         */
        boolean clear() {
            if (modified) {
                UndoRedoFeature.clear((Document) ref_document);
                ref_document = new WeakReference((Document) ref_document);
                modified = false;
                return true;
            } else {
                return false;
            }
        }

        /**
         * Returns the live document, or null once it has been collected. It reapplies the
         * tokenizer on every call, so changes to type or level and rebuilt tokenizers take effect.
         */
        private SyntaxDocument getSharedDocument() {
            SyntaxDocument syntaxDocument = (modified ? (SyntaxDocument) ref_document
                    : (SyntaxDocument) ((WeakReference) ref_document).get());
            if (syntaxDocument != null) {
                syntaxDocument.setTokenizer(getTokenizerFor(type, highlightingLevel));
            }
            return syntaxDocument;
        }

        /**
         * Returns the existing document and ignores text, with two exceptions. If the document was
         * collected, a new one is built from text; if getFromServer is set, text overwrites the
         * content. In both of those cases baseText becomes text.
         */
        public SyntaxDocument createDocument(final String text) {
            SyntaxDocument syntaxDocument = (modified ? (SyntaxDocument) ref_document
                    : (SyntaxDocument) ((WeakReference) ref_document).get());
            if (syntaxDocument == null) {
                syntaxDocument = new SyntaxDocument(styleContext);
                Utils.setText(syntaxDocument, text);
                ref_document = new WeakReference<SyntaxDocument>(syntaxDocument);
                baseText = text;
            } else if (getFromServer) {
                Utils.setText(syntaxDocument, text);
                getFromServer = false;
                baseText = text;
            }
            syntaxDocument.setTokenizer(getTokenizerFor(type, highlightingLevel));
            return syntaxDocument;
        }
    }

    /**
     * Document whose edit methods and listener registration do nothing, so it stays empty; a
     * single instance is handed out for null item ids.
     */
    final static class EmptyDocument extends SyntaxDocument {
        public void remove(final int offs, final int len) {
        }

        public void insertString(final int offs, final String str, final AttributeSet attr) {
        }

        public void addDocumentListener(final DocumentListener l) {
        }

        public void removeDocumentListener(final DocumentListener l) {
        }
    }

    private final static Document emptyDocument = new EmptyDocument();
    private final static Preferences featuresEditorPreferences = Preferences.getGlobalInstance().node(
            "/gui/editor/features");
    private final static Preferences miscEditorPreferences = Preferences.getGlobalInstance().node(
            "/gui/editor/misc");

    public DocumentSharingContext(final Session context, final StyleContext styleContext,
                                  final EditContext editContext, final SemanticAnalyzer semanticAnalyzer) {
        this.context = context;
        this.styleContext = styleContext;
        this.editContext = editContext;
        this.semanticAnalyzer = semanticAnalyzer;
        // Builds the static tokenizers before any document is created; the event argument is not
        // read, so null is accepted.
        tokenizerUpdater.preferenceChange(null);
        editContext.addEditContextListener(editHandler);
    }

    /**
     * Example: a type inside the JPALIO range at SEMANTIC gets
     * modelPalioTokenizerWithoutInspection, because SEMANTIC reaches SEMANTIC but not INSPECTIONS;
     * at SYNTAX the same type gets syntaxPalioTokenizer. Groovy types follow the same scheme.
     */
    public static Tokenizer<ParagraphContext> getTokenizerFor(final long typeID, final Level highlightingLevel) {
        if (highlightingLevel != Level.NONE) {
            if (typeID >= ObjectTypes.JPALIO_MIN && typeID <= ObjectTypes.JPALIO_MAX) {
                return highlightingLevel.isHigherOrEqual(Level.SEMANTIC) ? (highlightingLevel
                        .isHigherOrEqual(Level.INSPECTIONS) ? modelPalioTokenizer : modelPalioTokenizerWithoutInspection)
                        : syntaxPalioTokenizer;
            } else if (typeID >= ObjectTypes.GROOVY_MIN && typeID <= ObjectTypes.GROOVY_MAX) {
                return highlightingLevel.isHigherOrEqual(Level.SEMANTIC) ? (highlightingLevel
                        .isHigherOrEqual(Level.INSPECTIONS) ? modelGroovyTokenizer : modelGroovyTokenizerWithoutInspection)
                        : syntaxGroovyTokenizer;
            }
        }
        return emptyTokenizer;
    }

    public Document getSharedDocument(final OmeaObjectId itemId) {
        // Null when the item has no Share or its document has been collected.
        final Share share = documentCache.get(itemId);
        return share != null ? share.getSharedDocument() : null;
    }

    /**
     * Puts the document in place of the shared one of the item; null makes the next
     * getSharedDocument with a text build a new one.
     */
    public void setSharedDocument(final OmeaObjectId itemId, final SyntaxDocument document) {
        final Share share = documentCache.get(itemId);
        if (share != null) {
            // A null document clears modified and is stored as an empty weak reference, which the
            // next text-taking getSharedDocument fills with a new document. A non-null document
            // keeps the current mode and is pinned only if the item is modified.
            share.modified &= document != null;
            share.ref_document = share.modified ? document : new WeakReference<SyntaxDocument>(document);
        }
    }

    /**
     * @return the text the item had on the server when its local editing began, or null if the
     * item has no shared document
     */
    public String getBaseText(final OmeaObjectId itemId) {
        final Share share = documentCache.get(itemId);
        return share != null ? share.baseText : null;
    }

    /**
     * Makes the current document text the new baseText; if the document was collected, the old
     * baseText stays.
     */
    private void rebase(final Share share) {
        final SyntaxDocument document = share.modified ? (SyntaxDocument) share.ref_document
                : (SyntaxDocument) ((WeakReference) share.ref_document).get();
        if (document != null) {
            share.baseText = Utils.getText(document);
        }
    }

    public Document getSharedDocument(final OmeaObjectId itemID, final Long typeID, final String text) {
        if (itemID == null) {
            return emptyDocument;
        }
        // The first request for an item builds its Share from text and typeID, which is unboxed
        // and so must not be null. Later requests go through Share.createDocument, which normally
        // keeps the existing content.
        Share share = documentCache.get(itemID);
        if (share == null) {
            share = new Share(typeID, text);
            documentCache.put(itemID, share);
            return share.getSharedDocument();
        } else {
            return share.createDocument(text);
        }
    }

    /**
     * Builds a separate document that is neither cached nor shared; the tokenizer is set before
     * the text is inserted.
     */
    public SyntaxDocument createDocument(final long typeID, final Level highlightingLeve, final String text) {
        SyntaxDocument document = new SyntaxDocument(styleContext);
        document.setTokenizer(getTokenizerFor(typeID, highlightingLeve));
        Utils.setText(document, text);
        return document;
    }

    private final PreferenceChangeListener tokenizerUpdater = new PreferenceChangeListener() {

        public void preferenceChange(final PreferenceChangeEvent e) {
            syntaxPalioTokenizer = TokenizerFactory.getHtmlPalioTokenizer();
            syntaxGroovyTokenizer = TokenizerFactory.getGroovyTokenizer();
            modelPalioTokenizer = SemanticAnalyzer.getTokenizerWithInspection(syntaxPalioTokenizer);
            modelGroovyTokenizer = SemanticAnalyzer.getTokenizerWithInspection(syntaxGroovyTokenizer);
            modelPalioTokenizerWithoutInspection = SemanticAnalyzer
                    .getTokenizerWithoutInspection(syntaxPalioTokenizer);
            modelGroovyTokenizerWithoutInspection = SemanticAnalyzer
                    .getTokenizerWithoutInspection(syntaxGroovyTokenizer);
        }
    };

    private static boolean undoAfterSaveEnabled() {
        // Read on every event, so a change to this preference applies from the next save, revoke
        // or reload; the default is true.
        return miscEditorPreferences.getBoolean("undo-after-save-enabled", true);
    }

    private final EditContextListener editHandler = new EditContextListener() {

        @SuppressWarnings("unchecked")
        public void allChangesRevoked(final EditContextEvent e) {
            // Unpins every modified document and clears its undo history, and drops every Share
            // that was not modified.
            clear();
        }

        @SuppressWarnings("unchecked")
        public void allChangesSaved(final EditContextEvent e) {
            // Every Share's baseText is rebased to the saved content before any undo history is
            // cleared.
            for (Share share : documentCache.values()) {
                rebase(share);
            }
            if (!undoAfterSaveEnabled()) {
                clear();
            }
        }

        public void allItemsReloaded(final EditContextEvent e) {
            // Only flags unmodified items; their documents receive the reloaded text the next time
            // getSharedDocument is called with a text.
            clearUnmodified();
        }

        @SuppressWarnings("unchecked")
        public void changesRevoked(final EditContextEvent e) {
            if (undoAfterSaveEnabled()) {
                // With undo after save enabled, the item's server text is written into the
                // existing document rather than the Share being cleared.
                reload((OmeaObjectId) e.getItem());
            } else {
                clear((OmeaObjectId) e.getItem());
            }
        }

        @SuppressWarnings("unchecked")
        public void changesSaved(final EditContextEvent e) {
            // The containsKey check guards the lookup, because rebase dereferences its argument.
            if (documentCache.containsKey(e.getItem())) {
                rebase(documentCache.get(e.getItem()));
            }
            if (!undoAfterSaveEnabled()) {
                clear((OmeaObjectId) e.getItem());
            }
        }

        @SuppressWarnings("unchecked")
        public void itemDeleted(final EditContextEvent e) {
            clear((OmeaObjectId) e.getItem());
        }

        @SuppressWarnings("unchecked")
        public void itemReloaded(final EditContextEvent e) {
            // A reload is ignored for an item with local changes, so those changes are not
            // overwritten.
            if (!editContext.isItemModified(e.getItem())) {
                if (undoAfterSaveEnabled()) {
                    reload((OmeaObjectId) e.getItem());
                } else {
                    clear((OmeaObjectId) e.getItem());
                }
            }
        }

        @SuppressWarnings("unchecked")
        public void itemModified(final EditContextEvent e) {
            // Pins the document so the edits outlive the views; a Share whose document was already
            // collected is removed.
            dirty((OmeaObjectId) e.getItem());
        }

    };

    private void clearUnmodified() {
        for (OmeaObjectId itemID : documentCache.keySet()) {
            if (!editContext.isItemModified(itemID)) {
                Share share = documentCache.get(itemID);
                share.getFromServer = true;
            }
        }
    }

    private void clear() {
        // Iterator.remove drops Shares during the loop without a ConcurrentModificationException.
        // Modified Shares stay in the cache, cleared back to weak holding.
        final Iterator i = documentCache.values().iterator();
        while (i.hasNext()) {
            final Share share = (Share) i.next();
            if (!share.clear()) {
                i.remove();
            }
        }
    }

    private void clear(final OmeaObjectId itemID) {
        final Share share = documentCache.get(itemID);
        // Unknown items are ignored; an unmodified Share is removed.
        if (share != null && !share.clear()) {
            documentCache.remove(itemID);
        }
    }

    /**
     * Rereads the item type from the server through the object's object-type reference, but only
     * while the document is alive. The new tokenizer applies on the next getSharedDocument or
     * createDocument call, and an OmeaException leaves the old type in place.
     */
    public void updateTokenizer(final OmeaObjectId itemID) {
        final Share share = documentCache.get(itemID);
        if (share != null && share.getSharedDocument() != null) {
            try {
                final OmeaObject object = context.palio().context().get(itemID, false);
                share.type = (Long) ((SimplePool.Id) context.palio().context().get(object.getReference("object-type"))
                        .getId()).getKey();
            } catch (OmeaException e) {
            }

        }
    }

    /**
     * Fetches the item, follows its tag reference and uses the content attribute as the new text
     * for both the document and baseText; the type is refreshed as well. Items without a live
     * document are skipped, and an OmeaException is swallowed.
     */
    private void reload(final OmeaObjectId itemID) {
        final Share share = documentCache.get(itemID);
        SyntaxDocument document;
        if (share != null && (document = share.getSharedDocument()) != null) {
            try {
                final OmeaObject object = context.palio().context().get(itemID, false);
                final String tag = (String) context.palio().context()
                        .get(object.getReference("tag"))
                        .getAttribute("content");
                Utils.setText(document, tag);
                share.baseText = tag;
                share.type = (Long) ((SimplePool.Id) object.getReference("object-type")).getKey();
            } catch (OmeaException e) {
            }

        }
    }

    private void dirty(final OmeaObjectId itemID) {
        final Share share = documentCache.get(itemID);
        if (share != null && !share.dirty()) {
            documentCache.remove(itemID);
        }
    }

    /**
     * Only detaches the listener; the cached Shares and the static tokenizers are left as they
     * are.
     */
    public void dispose() {
        editContext.removeEditContextListener(editHandler);
    }
}
