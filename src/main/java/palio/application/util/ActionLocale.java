package palio.application.util;

/**
 * Texts of the create, edit and delete actions of one kind of items.
 */
public interface ActionLocale {
    String confirmItemDeletion(String object);
    String confirmItemsDeletion();
    /**
     * Only confirmItemDeletion takes an argument, the object of the one item being deleted.
     */
    String creation();
    String edition();
    String deletion();
}
