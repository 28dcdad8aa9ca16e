/*
 * Defines the "designer-users" type, whose objects are presented by their login as title and by
 * their first and last names as hint. getList lazily builds one list of all users, sorted by
 * login, and returns that same list to every caller.
 */
package solvitix.types.palio;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.Comparators;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.models.lists.SetBasedListModel;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.utils.JavaUtils;

public class DesignerUsers extends PalioType {

   public DesignerUsers(PalioEnvironment environment) {
      super(environment, "designer-users");
   }

   public AbstractPresentation<OmeaObjectId> createPresentation(boolean tree) {
      final ObjectFunctionModel<OmeaObjectId, String> firstNameFunction = attribute("firstName", String.class);
      final ObjectFunctionModel<OmeaObjectId, String> lastNameFunction = attribute("lastName", String.class);
      final ObjectFunctionModel<OmeaObjectId, String> loginFunction = attribute("login", String.class);

      // The anonymous presentation computes the title and the hint per object from the three
      // attribute functions created above.
      AbstractPresentation<OmeaObjectId> presentation = new AbstractPresentation<OmeaObjectId>(space()) {
         @Override
         public String getTitle(OmeaObjectId object) throws ResultUnavailableException {
            return loginFunction.getResult(object);
         }

         @Override
         public String getHint(OmeaObjectId object) throws ResultUnavailableException {
            // The hint joins whichever name parts are non-empty. With first "X" and last "Y" it
            // gives "X Y"; with first "X" and an empty last name it gives "X"; when both are empty
            // there is no hint (null).
            String firstName = firstNameFunction.getResult(object);
            String lastName = lastNameFunction.getResult(object);

            if (JavaUtils.isEmpty(firstName) && JavaUtils.isEmpty(lastName))
               return null;

            if (JavaUtils.isEmpty(firstName))
               return lastName;

            if (JavaUtils.isEmpty(lastName))
               return firstName;

            return firstName + ' ' + lastName;
         }
      };
      // Only the login function is connected to the presentation; the first and last name
      // functions are read on demand inside getHint.
      presentation.connectToFunction(loginFunction);
      return presentation;
   }

   private ObjectListModel<OmeaObjectId> list = null;

   /**
    * The list is built on the first call over all() and sorted ascending by login. Later calls
    * return that same instance.
    */
   public ObjectListModel<OmeaObjectId> getList() {
      if (list == null) {
         list = new SetBasedListModel<OmeaObjectId>(all(), attribute("login"), Comparators.default_ascending);
      }
      return list;
   }
}
