package solvitix.types.versioner;

import java.util.Date;

import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.meta.ContextMetaData;
import torn.omea.framework.meta.StandardContextMetaData;

/**
 * Schema of the versioner context: the versions, nested through "parent", and the version files,
 * each a full version or an update from "diff-version" to "version".
 */
public class VersionerMetaData extends StandardContextMetaData
{
  static final long serialVersionUID = 1L;

  /**
   * Built once, eagerly; the private constructor makes this the only instance.
   */
  private static final ContextMetaData instance = new VersionerMetaData();

  public static ContextMetaData getInstance()
  {
    return instance;
  }

  private VersionerMetaData()
  {
    super("palio.versioner");

    // The versions pool has to exist before files, whose two references point at it.
    SimplePool versions = createSimplePool("versions", Long.class);
    versions.addParentReference();
    versions.addAttribute("name", String.class);
    versions.addAttribute("description", String.class);
    versions.addAttribute("create-date", Date.class);

    SimplePool files = createSimplePool("files", Long.class);
    files.addAttribute("create-date", Date.class);
    files.addReference("version", versions);
    // Both references target the versions pool, so a file's two ends are always versions of the
    // same pool.
    files.addReference("diff-version", versions);
  }
}
