package solvitix.modules.schema.lib.erd.meta;

/**
 * Meta information about a table: its name and whether that name is usable and unique.
 */
class Table {

    String name;
    /**
     * Independent flags, so one name can be both invalid and not unique.
     */
    boolean invalidName;
    boolean notUniqueName;
}
