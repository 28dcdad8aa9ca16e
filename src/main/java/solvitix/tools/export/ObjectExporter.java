/*
 * Lets the user save one or more objects to a file as exported XML records. Each object becomes a
 * generic record without its type slot. Its tag slot is replaced by the content attribute of the
 * object that tag refers to, so the file holds the tag's text rather than a key. The save dialog
 * and stream handling come from FileOperation, whose perform callback runs exportRecords on the
 * chosen stream.
 */
package solvitix.tools.export;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import solvitix.util.FileOperation;

import palio.application.gui.CommonFrame;
import palio.application.util.Messages;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;

public
class
  ObjectExporter
{
  //
  //---------------------------------------------------------------------------------------------
  //

  private ObjectExporter()
    {}

  //
  //---------------------------------------------------------------------------------------------
  //

  private static RecordProducer
    objectProducer(final OmeaContext context, final Collection objects)
  { return(ExportUtils.compoundProducers
    ( new RecordProducer()
      { Iterator iterator = objects.iterator();

        public Record
          produceRecord()
          throws OmeaException
        { if (!iterator.hasNext()) return(null);
          SimplePool.Id object = (SimplePool.Id)(iterator.next());

          // Tag and type are skipped in the generic conversion. Tag is added back below with the
          // referenced tag's content, and type stays out of the export.
          Record record = ExportUtils.asGenericRecord
          ( context,
            object,
            "tag", "type"
          );

          record.addField("tag", ExportUtils.format
          ( String.class,
            context.get(context.get(object).getReference("tag")).getAttribute("content")
          ));

          return(record);
        }
      }
    ));
  }

  //
  //---------------------------------------------------------------------------------------------
  //

  public static void
    exportObject(CommonFrame uiContext, final OmeaContext dataContext, final OmeaObjectId object)
  { if (object == null) return;

    // A null object returns before any file is chosen. Otherwise the object is wrapped in a
    // one-element list, so both entry points share objectProducer.
    FileOperation.performFileOperation
    ( uiContext,
      new FileOperation.SaveFileOperation()
      { public Object perform(OutputStream stream, File fileName)
          throws IOException
        { try
          { ExportUtils.exportRecords(objectProducer(dataContext, Collections.singletonList(object)), stream);
          }
          catch (OmeaException ex)
          { Messages.showErrorMessage(ex);
          }

          // A database error during export is shown to the user in a message and not rethrown, so
          // perform still ends normally. Its return value is always null.
          return(null);
        }
      }
    );
  }

  //
  //---------------------------------------------------------------------------------------------
  //

  public static void
    exportObjects(CommonFrame uiContext, final OmeaContext dataContext, final Collection objects)
  { if (objects.isEmpty()) return;

    // An empty collection returns before any file is asked for.
    FileOperation.performFileOperation
    ( uiContext,
      new FileOperation.SaveFileOperation()
      { public Object perform(OutputStream stream, File fileName)
          throws IOException
        { try
          { ExportUtils.exportRecords(objectProducer(dataContext, objects), stream);
          }
          catch (OmeaException ex)
          { Messages.showErrorMessage(ex);
          }

          return(null);
        }
      }
    );
  }

  //
  //---------------------------------------------------------------------------------------------
  //
}
