/*
 * Exposes a client session's Palio data to the language model through the ApplicationSource
 * interface, so analysis code can fetch sources, registries and objects without knowing the
 * session. Content and type lookups go to the ObjectEditContext first, registry and code lookups
 * go to the Session, and the last modified object comes from the SemanticAnalyzer. Every by-id or
 * by-code lookup returns a pool id rather than a loaded object, or null when nothing matches.
 */
package solvitix.project;

import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.modules.object.ObjectEditContext;

import palio.DefaultClassMappingTable;
import palio.services.designer.PalioMetaData;

import pl.com.obtalor.jpalio.lang.classes.palio.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.palio.PalioClassRegistry;
import pl.com.obtalor.jpalio.lang.classes.palio.SharedPalioClassInfo;
import pl.com.obtalor.jpalio.model.ApplicationSource;
import pl.com.obtalor.jpalio.model.palio.PalioModuleRegistryInterface;

import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;

public class ClientApplicationSource implements ApplicationSource {

	protected final ObjectEditContext editContext;
	protected final Session session;
	protected final SemanticAnalyzer semanticAnalyzer;
	
	public ClientApplicationSource(ObjectEditContext editContext, Session session, SemanticAnalyzer semanticAnalyzer) {
		this.editContext = editContext;
		this.session = session;
		this.semanticAnalyzer = semanticAnalyzer;
		// Publishes this session's class registry as the shared registry for SharedPalioClassInfo,
		// so building the source is enough to make that registry available to shared class info.
		SharedPalioClassInfo.setSharedRegistry (this.getClassRegistry());
	}
	
	/**
	 * Content held in the edit context wins over the stored copy. Only when it returns null is the
	 * "content" attribute read from the session's Palio context. itemId must be a SimplePool.Id or
	 * the cast throws ClassCastException. An OmeaException is printed and the method then returns
	 * null, the same result as for missing content.
	 */
	public String getObjectContent(Object itemId) {
		Object cached = editContext.getItemContent(itemId);
		if(cached != null) {
			return (String)cached;
		}
		
		try {
		        return (String)session.palio().context().get(PalioMetaData.objectTags().getObjectId (((SimplePool.Id)itemId).getKey())).getAttribute("content");
		} catch (OmeaException ex) {
		        ex.printStackTrace();
		}
		return null;
	}
	
	public Long getObjectType(Object itemId) {
		return editContext.getItemType(itemId);
	}
	
	public Long getObjectContentType(Object itemId) {
		return editContext.getItemContentType(itemId);
	}
	
	public PalioModuleRegistryInterface getModuleRegistry() {
		return session.getModuleRegistry();
	}
	
	public PalioClassRegistry<? extends PalioClassInfo> getClassRegistry() {
		return session.getClassRegistry();
	}
	
	public String javaClassToPalio(Class<?> jvClass) {
		return DefaultClassMappingTable.javaClassToPalio(jvClass);
	}
	
	public Class<?> palioToJavaClass(String name) {
		return DefaultClassMappingTable.palioToJavaClass(name);
	}
	
	public Object getLastModifiedObject() {
		return semanticAnalyzer.getLastModifiedObject();
	}
	
	public Object getObjectByCode(String code) {
		return session.palio().codeToObject().getObjectForValue(code);
	}
	
	/**
	 * Converts the numeric id into a pool id and returns it only when the session's object set
	 * contains it. For example, id 42 gives objects().getObjectId(42), and if no such object
	 * exists the result is null. The other by-id methods below follow the same check against their
	 * own pools.
	 */
	public Object getObjectById(Long id) {
		SimplePool.Id objectId = PalioMetaData.objects().getObjectId (id);
		if (session.palio().objects.all().contains (objectId))
		    return objectId;
		return null;
	}
	
	/**
	 * Resolves through the session's code-to-page index, so an unknown code yields whatever that
	 * index returns for a missing value. The other by-code methods use their own indexes in the
	 * same way.
	 */
	public Object getPageByCode(String code) {
			return session.palio().codeToPage().getObjectForValue(code);
	}
	
	public Object getPageById(Long id) {
		SimplePool.Id objectId = PalioMetaData.pages().getObjectId (id);
		if (session.palio().pages.all().contains (objectId))
		    return objectId;
		return null;
	}
	
	public Object getMimeTypeById(Long code) {
		SimplePool.Id objectId = PalioMetaData.mimeTypes().getObjectId (code);
		if (session.palio().mimeTypes.all().contains (objectId))
		    return objectId;
		return null;		
	}
	
	public Object getMimeTypeByCode(String code) {
		return session.palio().codeToMimeType().getObjectForValue(code);
	}
	
	public Object getPrivById(Long code) {
		SimplePool.Id objectId = PalioMetaData.privs().getObjectId (code);
		if (session.palio().privs.all().contains (objectId))
		    return objectId;
		return null;		
	}
	
	public Object getPrivByCode(String code) {
		return session.palio().codeToPriv().getObjectForValue(code);
	}
	
	public Object getRoleById(Long id) {
		SimplePool.Id objectId = PalioMetaData.roles().getObjectId (id);
		if (session.palio().roles.all().contains (objectId))
		    return objectId;
		return null;
	}
	
	public Object getFeatureById(Long id) {
		SimplePool.Id objectId = PalioMetaData.features().getObjectId (id);
		if (session.palio().features.all().contains (objectId))
		    return objectId;
		return null;
	}
	
	public Object getMediaById(Long id) {
		SimplePool.Id objectId = PalioMetaData.media().getObjectId (id);
		if (session.palio().media.all().contains (objectId))
		    return objectId;
		return null;
	}
	
	public Object getMediaByCode(String code) {
		return session.palio().codeToMedia().getObjectForValue(code);
	}
	
	public Object getRoleByCode(String code) {
		return session.palio().codeToRole().getObjectForValue(code);
	}
	
	public Object getFeatureByCode(String code) {
		return session.palio().codeToFeature().getObjectForValue(code);

	}
}
