/*
 * Converts database objects into generic records of named string fields and moves those records to
 * and from a simple XML layout. Producers hand out records one at a time and return null when
 * done. exportRecords pulls from a producer until null and writes each record as an element, while
 * importRecords parses the same layout and gives each finished record to a consumer.
 * asGenericRecord builds one record from a pooled object, and the producer factories build sources
 * from a query, an object array or a chain of producers.
 */
package solvitix.tools.export;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Collection;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.Query;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.prefs.Preferences;
import torn.util.CollectionUtils;
import torn.util.FileFormatException;
import torn.util.FormatHandlers;

public
class
  ExportUtils
{
  //
  //---------------------------------------------------------------------------------------------
  //

  private ExportUtils()
  {}

  //
  //---------------------------------------------------------------------------------------------
  //

  public static String
    format(Class javaClass, Object value)
  { if (value == null) return("");
    // Null is handled before the lookup, so every null field value comes out as an empty string
    // and never reaches a format handler.
    return(FormatHandlers.formatHandlerForClass(javaClass).format(value));
  }
  
  //
  //---------------------------------------------------------------------------------------------
  //

  public static void
    exportRecords(RecordProducer in, OutputStream out)
    throws IOException, OmeaException
  {
    // The encoding is read from the global export-import preference node, and a missing value
    // falls back to UTF-8.
    String encoding = (String)(Preferences.getGlobalInstance().node("export-import").get("encoding"));
    if (encoding == null) encoding = "UTF-8";

    Writer writer;
    // An encoding name the platform does not support also falls back to UTF-8. The variable is
    // reset as well, so the XML declaration below names the charset the writer really uses.
    try
    { writer = new OutputStreamWriter(out, encoding);
    }
    catch (UnsupportedEncodingException ex)
    { encoding = "UTF-8";
      writer = new OutputStreamWriter(out, encoding);
    }

    writer.write("<?xml version=\"1.0\" encoding=\""); writer.write(encoding); writer.write("\" standalone=\"yes\"?>\n");
    writer.write("<records>\n");

    // Records are pulled until the producer returns null, so a producer that never returns null
    // keeps this loop running.
    for (Record record;;)
    { record = in.produceRecord();
      if (record == null) break;

      writer.write("<record table=\""); writer.write(record.getType()); writer.write("\">\n");

      // Field names and values go through toXML because both end up inside double-quoted
      // attributes.
      for (int i = 0, n = record.getFieldCount(); i < n; i++)
      { writer.write("  <field name=\""); writer.write(toXML(record.getFieldName(i))); writer.write("\" value=\""); writer.write(toXML(record.getFieldValue(i))); writer.write("\" />\n");
      }

      writer.write("</record>\n");
    }
    
    writer.write("</records>");
    // The writer is flushed but not closed, so the output stream stays open and the caller still
    // has to close it.
    writer.flush();
  }
  
  //
  //---------------------------------------------------------------------------------------------
  //

  private static String
    toXML(String value)
  { if (value.indexOf('\n') == -1 &&
        value.indexOf('>') == -1 &&
        value.indexOf('<') == -1 &&
        value.indexOf('\"') == -1 &&
        value.indexOf('&') == -1)
      return(value);


    // A string with none of the five special characters was already returned unchanged. Otherwise
    // each character is copied and the markup characters are replaced by entities, so a<b"c
    // becomes a&lt;b&quot;c.
    int len = value.length();
    StringBuilder buf = new StringBuilder(len);

    char c;

    for (int i = 0; i < len; i++)
    { c = value.charAt(i);

      switch (c)
      { case '<': buf.append("&lt;"); break;
        case '>': buf.append("&gt;"); break;
        case '\"': buf.append("&quot;"); break;
        case '&': buf.append("&amp;"); break;
        // A newline is written as a decimal character reference because XML attribute-value
        // normalization would turn a literal newline into a space on import.
        case '\n': buf.append("&#0010;"); break;
        default: buf.append(c); break;
      }
    }

    return(buf.toString());
  }

  //
  //---------------------------------------------------------------------------------------------
  //

  public static void
    importRecords(InputStream in, RecordConsumer out)
    throws IOException, FileFormatException, ParserConfigurationException, OmeaException
  {
    try
    { SAXParserFactory factory = SAXParserFactory.newInstance();
      // external entities and DTDs are never needed for exported records
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      SAXParser parser = factory.newSAXParser();

      // The handler holds only the record being built. A field element adds to the most recent
      // record, and other elements, such as the records root, are ignored.
      class SAXDumpHandler extends DefaultHandler
      { Record record;

        public void startElement(String uri, String localName, String qname, Attributes attr)
        { if ("record".equals(qname)) record = new Record(attr.getValue("table"));
          else if ("field".equals(qname)) record.addField(attr.getValue("name"), attr.getValue("value"));
        }

        /**
         * endElement may only throw SAXException, so failures from the consumer are wrapped here
         * and unwrapped by the catch below to restore their original type.
         */
        public void endElement(String uri, String localName, String qname)
          throws SAXException
        { try
          { if ("record".equals(qname)) out.consumeRecord(record);
          }
          catch (FileFormatException ex)
          { throw new SAXException(ex);
          }
          catch (OmeaException ex)
          { throw new SAXException(ex);
          }
        }
      }

      parser.parse(in, new SAXDumpHandler());
    }
    catch (SAXException ex)
    { if (ex.getException() instanceof OmeaException) throw (OmeaException)ex.getException();
      if (ex.getException() instanceof FileFormatException) throw (FileFormatException)ex.getException();
      throw new FileFormatException(ex.getMessage());
    }
  }

  //
  //---------------------------------------------------------------------------------------------
  //

  public static Record
    asGenericRecord(OmeaContext context, OmeaObjectId object, String... skipSlots)
    throws OmeaException
  { SimplePool pool = (SimplePool)(object.getPool());

    // The record's type, written out as the table attribute, is the id of the object's pool.
    Record record = new Record(pool.getId());

    // The object's key becomes an id field, formatted with the pool's key class, unless the caller
    // lists id among the skipped slots.
    if (!CollectionUtils.contains(skipSlots, "id"))
      record.addField("id", format(pool.getKeyClass(), ((SimplePool.Id)object).getKey()));

    Collection slots = pool.getSlotCollection();

    // Slots are written in the order the pool's slot collection iterates, and slots named in
    // skipSlots are left out.
    for (Iterator iterator = slots.iterator(); iterator.hasNext();)
    { String slot = (String)iterator.next();

      if (CollectionUtils.contains(skipSlots, slot)) continue;

      // Attributes are formatted with their declared class. A reference is stored as the key of
      // the referenced object, formatted with that pool's key class, and a null reference gives an
      // empty string. A slot that is neither an attribute nor a reference adds no field.
      if (pool.isAttribute(slot)) record.addField(slot, format(pool.getAttributeClass(slot), context.get(object).getAttribute(slot)));
      else if (pool.isReference(slot))
      { Object reference = context.get(object).getReference(slot);
        record.addField(slot, format(((SimplePool)pool.getReferencedPool(slot)).getKeyClass(), reference == null ? null : ((SimplePool.Id)reference).getKey()));
      }
    }

    return(record);
  }

  //
  //---------------------------------------------------------------------------------------------
  //

  // produces generic records for the results of the query, which is run on the first call

  public static RecordProducer
    genericProducer(final OmeaContext context, final Query query, final String... skipSlots)
  { return(new RecordProducer()
    { int i = 0;
      // The query runs on the first produceRecord call and its result is kept. Later calls
      // continue through the same rows, and once the rows run out every further call returns null.
      QueryResult results = null;

      public Record produceRecord()
        throws OmeaException
      { if (results == null) results = context.select(query);
        if (!results.hasNext()) return(null);
        return(asGenericRecord(context, results.next().getId(), skipSlots));
      }
    });
  }
  
  //
  //---------------------------------------------------------------------------------------------
  //
  
  // produces generic records for the given objects:
  
  public static RecordProducer
    genericProducer(final OmeaContext context, final OmeaObjectId... objects)
  { return(new RecordProducer()
    { int i = 0;
      
      public Record
        produceRecord()
        throws OmeaException
      { if (i >= objects.length) return(null);
        // The index advances before the conversion, so each object is produced once, in array
        // order. No slots are skipped here.
        SimplePool.Id object = (SimplePool.Id)(objects[i++]);
        return(asGenericRecord(context, object));
      }
    });
  }

  //
  //---------------------------------------------------------------------------------------------
  //

  public static RecordProducer
    compoundProducers(final RecordProducer... producers)
  { return(new RecordProducer()
    { int i = 0;

      public Record produceRecord()
        throws OmeaException
        { Record record;
          // The index is a field and is never reset, so a producer that has returned null is not
          // asked again. With producer A holding two records and B holding one, the calls give A1,
          // A2, B1 and then null every time after.
          for (; i < producers.length; i++)
          { record = producers[i].produceRecord();
            if (record != null) return(record);
          }
          return(null);
        }
      });
  }

  //
  //---------------------------------------------------------------------------------------------
  //
}
