package solvitix.modules.schema.main;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import solvitix.modules.schema.project.DefaultSchemaProject;
import solvitix.modules.schema.project.SchemaHolder;

import palio.application.util.CommonsLanguage;

import pl.com.obtalor.jpalio.portal.schema.DatabaseSchemaFile;
import pl.com.obtalor.jpalio.util.VersionUtils;

import torn.omea.framework.errors.OmeaException;
import torn.omea.gui.Comparators;

/**
 * Refresh action that reloads the list of schema files stored in the database and reconciles it
 * with the project's holders.
 */
public class LoadDatabaseFilesAction
extends AbstractTransferAction<List<DatabaseSchemaFile>>
{
  /********************************************************************/

  private final DefaultSchemaProject project;

  /********************************************************************/

  public LoadDatabaseFilesAction(DefaultSchemaProject project)
  {
    super(CommonsLanguage.getText("generics.refresh"),null);
    this.project=project;
  }

  /********************************************************************/

  public List<DatabaseSchemaFile> readAsynchronous() throws OmeaException
  {
    Collection<DatabaseSchemaFile> files=project.getContext().getSession().schemaGet();

    // An empty result becomes null, so the base class skips handleSynchronous. Other collections
    // are copied to a List because the handler removes matched entries from it.
    return files.isEmpty() ? null : files instanceof List ? (List<DatabaseSchemaFile>)files :
      new ArrayList<DatabaseSchemaFile>(files);
  }

  /**
   * Takes ownership of newFiles and drains matched entries. Dirty holders and holders without a
   * database file are left untouched. A holder whose file is gone is disposed. A replaced file,
   * with the same id but a different create time, has its new version added and its old holder
   * disposed. Whatever is left is added as new.
   */
  public void handleSynchronous(List<DatabaseSchemaFile> newFiles)
  {
    /* Check which objects should be added, removed or left. */
    List<SchemaHolder> schemasToDispose = new LinkedList<SchemaHolder>();
    for(SchemaHolder schemaHolder : project.getAllSchemas().getObjects())
    {
      if(schemaHolder.isStateOneOf(SchemaHolder.SchemaState.DIRTY))
        continue;
      DatabaseSchemaFile currentFile = schemaHolder.getDbFile();
      if(currentFile == null)
        continue;
      DatabaseSchemaFile newFile = null;
      for(DatabaseSchemaFile file : newFiles)
      {
        if(file.getId().equals(currentFile.getId()))
        {
          newFile = file;
          break;
        }
      }
      if(newFile != null)
      {
        // We found a file with the same id in new list.
        if(!newFile.getCreateTime().equals(currentFile.getCreateTime()))
        {
          /* This file was replaced with new one, we need to set it again. */
          schemasToDispose.add(schemaHolder);
          project.addDBFile(newFile);
        }
        // Matched files are removed so that the final loop adds only files the project has not
        // seen yet.
        newFiles.remove(newFile);
      }
      else
      {
        // This holder was not found in the new list.
        schemasToDispose.add(schemaHolder);
      }
    }

    // Remove removed files.
    for(SchemaHolder schemaHolder : schemasToDispose)
    {
      project.dispose(schemaHolder);
    }

    // Sort newFiles list by code and version (newest first).
    Collections.sort(newFiles, Comparators.layers(new Comparator[]{new Comparator<DatabaseSchemaFile>() {
      // Hash code is the tie-breaker when code and version are equal, to make the order
      // deterministic.
      public int compare(DatabaseSchemaFile o1, DatabaseSchemaFile o2) {
        int result = o1.getCode().compareTo(o2.getCode());
        if(result != 0)
          return result;
        try {
          // Negated so that, within one code, the newest version is added first.
          return -VersionUtils.compareVersions(o1.getVersion(), o2.getVersion());
        }
        catch (RuntimeException e) {
          // Fall back to default string version comparator if we cannot parse version.
          return -o1.getVersion().compareTo(o2.getVersion());
        }
      }
    }, Comparators.hashcode}));

    // and add new one to list
    for(DatabaseSchemaFile file : newFiles) {
       project.addDBFile(file);
    }
  }

  /********************************************************************/
}
