/*
 * Abstraction over the application whose objects are modelled. It reports an object's type id,
 * content type id and text content, and provides the module and class registries. It also maps
 * class names between Java and Palio and looks up objects, pages, MIME types, privileges, roles,
 * features and media by code or id.
 */
package pl.com.obtalor.jpalio.model;

import pl.com.obtalor.jpalio.lang.classes.palio.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.palio.PalioClassRegistry;
import pl.com.obtalor.jpalio.model.palio.PalioModuleRegistryInterface;

public interface ApplicationSource {
    public Long getObjectType(Object object);
    public Long getObjectContentType(Object object);
    public PalioModuleRegistryInterface getModuleRegistry();
    public PalioClassRegistry<? extends PalioClassInfo> getClassRegistry();
    
    public String javaClassToPalio(Class<?> clazz);
    public Class<?> palioToJavaClass(String clazz);
    
    public String getObjectContent(Object object);
    
    /**
     * InspectionInvoker treats this object as the current one and inspects it ahead of all others.
     */
    public Object getLastModifiedObject();
    
    public Object getObjectByCode(String code);
    public Object getObjectById(Long id);
    
    public Object getPageByCode(String code);
    public Object getPageById(Long code);
    public Object getMimeTypeById(Long id);
    public Object getMimeTypeByCode(String code);
    public Object getPrivByCode(String code);
    public Object getPrivById(Long id);
    public Object getRoleByCode(String code);
    public Object getRoleById(Long id);
    public Object getFeatureByCode(String code);
    public Object getFeatureById(Long id);
    public Object getMediaByCode(String code);
    public Object getMediaById(Long id);
}
