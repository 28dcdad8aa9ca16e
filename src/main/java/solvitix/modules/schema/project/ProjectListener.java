/*
 * Listener notified when a project's schema is opened, closed or stored.
 */
package solvitix.modules.schema.project;

import java.util.EventListener;

import torn.schema.Schema;

public interface ProjectListener extends EventListener {

    void schemaOpened(Schema schema);

    void schemaClosed(Schema schema);

    void schemaStored(Schema schema);
}
