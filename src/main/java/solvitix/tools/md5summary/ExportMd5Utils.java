/*
 * Writes a prepared text to a stream in the export-import preference encoding. It falls back to
 * UTF-8 when no encoding is set or the name is unsupported.
 */
package solvitix.tools.md5summary;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import torn.prefs.Preferences;

public
class
  ExportMd5Utils
{
  //
  //---------------------------------------------------------------------------------------------
  //

  private ExportMd5Utils()
  {}

  //
  //---------------------------------------------------------------------------------------------
  //

  public static void
    exportObjectsMd5(String text, OutputStream out)
      throws IOException
  { String encoding = (String)(Preferences.getGlobalInstance().node("export-import").get("encoding"));
    if(encoding == null) encoding = "UTF-8";

    Writer writer;
    try
    { writer = new OutputStreamWriter(out, encoding);
    }
    catch(UnsupportedEncodingException ex)
    { encoding = "UTF-8";
      writer = new OutputStreamWriter(out, encoding);
    }

    // The text is written as it is, with no header, and the writer is only flushed, so the stream
    // stays open for the caller.
    writer.write(text);
    writer.flush();
  }

  //
  //---------------------------------------------------------------------------------------------
  //
}
