/*
 * Loads and stores edited objects for an editor through the session's palio contexts. loadContent
 * turns the content type "DOCUMENT" into a DocumentContent taken from the object's type references
 * and the "content" attribute of its referenced "tag" object; every other content type becomes a
 * Data copy of the object. storeContent writes every edited part of the given ids into the shared
 * local context and commits once, cancelling on failure. A ContextListener registered in the
 * constructor reacts to commits on the Swing event thread: it flags local edits to changed
 * "objects" items as conflicts and discards and reloads the other changed items. dispose removes
 * that listener.
 */
package solvitix.modules.object;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

import javax.swing.SwingUtilities;

import solvitix.editor.DocumentContent;
import solvitix.editor.merge.ConflictManager;
import solvitix.modules.ObjectManager;
import solvitix.project.Session;
import solvitix.util.Data;
import solvitix.util.Language;
import solvitix.util.ModificationInfo;

import palio.application.util.DataTransfer;

import pl.com.obtalor.jpalio.lang.HighlightingContentType;

import torn.editor.context.EditContext;
import torn.editor.context.StorageErrorHandler;
import torn.editor.context.StorageException;
import torn.omea.framework.core.ContextListener;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.transaction.TransactionNotice;
import torn.util.Disposable;

public class ObjectEditContext extends EditContext
   implements ModificationInfo, Disposable
{
   private final StorageErrorHandler storageErrorHandler;
   private final Session context;
   /**
    * Collects changed objects that also have local edits so the user can resolve them; it is fed
    * by the commit listener below.
    */
   private final ConflictManager conflictManager;

   public ObjectEditContext(ObjectManager objectManager, Session context, StorageErrorHandler storageErrorHandler)
   {
      this.context = context;
      this.storageErrorHandler = storageErrorHandler;
      conflictManager = new ConflictManager(objectManager, context);
      // contextListener is a field initializer, and those run before the constructor body, so it
      // is already set here even though it is declared further down.
      context.palio().context().addContextListener(contextListener);
   }
   
   private final ContextListener contextListener = new ContextListener()
   {
      public void transactionCommited(final TransactionNotice notice)
      {
         // The work is posted to the Swing event thread, since it updates editor state that the UI
         // reads.
         SwingUtilities.invokeLater(
               new Runnable()
               {
                  @Override
                  public void run()
                  {
                     // Deleted objects are reported first, before the changed ones are handled.
                     for (Object itemID : notice.getDeletedObjects())
                     {
                        notifyItemDeleted(itemID);
                     }
                     for (Object id : notice.getChangedObjects())
                     {
                        // Only a changed object from the "objects" pool that has unsaved edits
                        // counts as a conflict; any other changed id has its edits discarded and
                        // its content reloaded from storage.
                        if (((OmeaObjectId)id).getPool().getId().equals("objects") && 
                              getModifiedItems().contains(id))
                           conflictManager.addConflictedObject((OmeaObjectId)id);
                        else
                        {
                           revokeChanges(id, storageErrorHandler);
                           reload(id, storageErrorHandler);
                        }
                     }
                     // Called once per notice, after all of its changed ids have been sorted.
                     conflictManager.fireConflictResolving();
                  }
               }
            );
      }
      public void contextClosed()
      { }
      public void contextOpened()
      {
         SwingUtilities.invokeLater(
            new Runnable()
            {
               @Override
               public void run()
               {
                  // Reopening the context reloads every item, so nothing shows data from before it
                  // opened.
                  reloadAll(storageErrorHandler);
               }
            }
         );
      }
   };
   
   @Override
   protected Object loadContent(Object itemID, String contentType)
      throws StorageException
   {
      try
      {
         OmeaObject object = context.palio().context().get((OmeaObjectId)itemID, false);
         // A missing object becomes a StorageException whose message names the id.
         if (object == null)
            throw new StorageException(Language.getText("objects.does-not-exist") + " : " + itemID);
         
         if ("DOCUMENT".equals(contentType))
         {
            // With no "object-type" reference the type id becomes -1.
            SimplePool.Id objectType = (SimplePool.Id)object.getReference("object-type");
            Long typeId;
            if (objectType != null)
               typeId =   (Long)objectType.getKey();
            else
               typeId = -1L;
            
            SimplePool.Id objectContentTypeReference = (SimplePool.Id)object.getReference("object-content-type");
            long highlightingContentType;
            // With no "object-content-type" reference the NO_VALUE constant is used in its place.
            if (objectContentTypeReference != null)
               highlightingContentType = (Long) objectContentTypeReference.getKey();
            else
               highlightingContentType = HighlightingContentType.NO_VALUE.getValue();
            // The text lives on the object referenced by "tag", not on the object itself;
            // storeContent writes it back to the same place.
            String content = (String)context.palio().context().get(
                                          object.getReference("tag")).
                                                getAttribute("content");
            return new DocumentContent(typeId, highlightingContentType, content);
         }
         else
         {
            // Each non-DOCUMENT type, such as the PROPERTIES, PAGE_PROPERTIES and PRIVS_PROPERTIES
            // parts read in storeContent, gets its own Data copy of the same object.
            Data data = new Data();
            DataTransfer.importDataFromObject(data, object);
            return data;
         }
      }
      catch (OmeaException ex)
      {
         // Store-layer errors are wrapped so callers deal only with StorageException.
         throw new StorageException(ex);
      }
   }

   @Override
   protected void storeContent(Object[] itemIDList) throws StorageException
   {
      try
      {
         for (Object anItemIDList : itemIDList)
         {
            OmeaObjectId id = (OmeaObjectId) anItemIDList;

            if (id == null)
               throw new StorageException(Language.getText("objects.does-not-exist") + " : " + id);

            // Each part is null when it was not edited; only edited parts are written back.
            DocumentContent modifiedContent = (DocumentContent) getEditedContent(id, "DOCUMENT");
            OmeaObject object = context.palio().sharedLocalContext().getEditable(id);

            Data modifiedProperties = (Data) getEditedContent(id, "PROPERTIES");

            if (modifiedProperties != null)
            {
               DataTransfer.exportDataToObject(object, modifiedProperties);
            }
            
            // page properties
            Data modifiedPageProperties = (Data) getEditedContent(id, "PAGE_PROPERTIES");
            if (modifiedPageProperties != null)
            {
               DataTransfer.exportDataToObject(object, modifiedPageProperties);
            }

            // privs properties
            Data modifiedPrivProperties = (Data) getEditedContent(id, "PRIVS_PROPERTIES");
            if (modifiedPrivProperties != null)
            {
               DataTransfer.exportDataToObject(object, modifiedPrivProperties);
            }

            // Fills in "created" with the current time when it is missing, for every pool except
            // "privs".
            if (!object.getId().getPool().getId().equals("privs") &&
                  object.getAttribute("created") == null)
               object.setAttribute("created", new Date());

            if (modifiedContent != null)
            {
               // The tag reference is read from the read context, and then the tag object is
               // edited in the shared local context, matching where loadContent reads the text.
               context.palio().sharedLocalContext().getEditable
                      (context.palio().context().get(id).getReference("tag")).
                                             setAttribute("content", modifiedContent.getContent());
            }
         }
         // One commit after the loop covers every id.
         context.palio().sharedLocalContext().commitChanges();
      }
      catch (OmeaException ex)
      {
         // Pending edits are discarded before the error is rethrown, so the shared context does
         // not keep a half-written batch.
         context.palio().sharedLocalContext().cancelChanges();
         throw new StorageException(ex);
      }
   }

   public Collection getModifiedItems()
   {
      return Arrays.asList(getModifiedItemList());
   }
   
   /**
    * Returns the edited text for a DOCUMENT item, or the stored value unchanged when it is not a
    * DocumentContent.
    */
   public Object getItemContent(Object itemID)
   {
      Object content = getEditedContent(itemID, "DOCUMENT");
      if (content instanceof DocumentContent)
         return ((DocumentContent)content).getContent();
      return content;
   }
   
   /**
    * The edited type value may be either a DocumentContent or a bare Long; both cases are handled.
    */
   public Long getItemType(Object itemID)
   {
      Object content = getEditedType(itemID);
      if (content instanceof DocumentContent)
         return ((DocumentContent)content).getTypeId();
      return  (Long)content;
   }
   
   public Long getItemContentType(Object itemID)
   {
      Object content = getEditedContentType(itemID);
      if (content instanceof DocumentContent)
         return ((DocumentContent)content).getHighlightingContentType();
      return  (Long)content;
   }

   /**
    * Must be called to detach from the palio context; otherwise the listener keeps receiving
    * commit notices.
    */
   public void   dispose()
   {
      context.palio().context().removeContextListener(contextListener);      
   }
   
   public Session getSession()
   {
      return context;
   }
}
