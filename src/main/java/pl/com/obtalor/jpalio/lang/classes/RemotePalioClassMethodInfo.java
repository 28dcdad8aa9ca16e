package pl.com.obtalor.jpalio.lang.classes;

import java.io.Serializable;
import java.util.List;

/**
 * Information about remote method.
 */
public class RemotePalioClassMethodInfo extends PalioClassMethodInfo implements Serializable {

 private static final long serialVersionUID = 2525671508710501983L;

 /**
  * Method's name.
  */
 private final String name;

 /**
  * Reference to parent class.
  */
 private final RemotePalioClassInfo parent;

 /**
  * Returned class.
  */
 private final RemotePalioClassInfo resultClass;

 /**
  * Parameter classes
  */
 private final List<RemotePalioClassInfo> parameters;

 /**
  * Constructor.
  *
  * @param parent parent class
  * @param name method's name
  * @param resultClass result class
  * @param parameters parameter classes
  */
 public RemotePalioClassMethodInfo(RemotePalioClassInfo parent, String name, RemotePalioClassInfo resultClass, List<RemotePalioClassInfo> parameters) {
     this.parent = parent;
     this.name = name;
     this.resultClass = resultClass;
     // The list is stored without a copy; whoever built it must not change it afterwards.
     this.parameters = parameters;
 }

 @Override
 public RemotePalioClassInfo getParent() {
     return parent;
 }

 @Override
 public String getName() {
     return name;
 }

 @Override
 public RemotePalioClassInfo getResultClass() throws PalioClassRegistryException {
     return resultClass;
 }

 @Override
 public List<RemotePalioClassInfo> getParameters() throws PalioClassRegistryException {
     return parameters;
 }
}
