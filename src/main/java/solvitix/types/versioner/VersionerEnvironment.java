package solvitix.types.versioner;

import solvitix.project.Session;

import palio.application.session.OmeaEnvironment;

/**
 * Environment of one versioner service: the versions of the project and their files. The source
 * versioner is read-only.
 */
public class VersionerEnvironment extends OmeaEnvironment<VersionerType, Session>
{
  private final boolean readonly;

  /**
   * These initializers run after super() but before readonly is assigned, so the Versions and
   * VersionFiles constructors would still see isReadonly() as false.
   */
  public final Versions versions = new Versions(this);
  public final VersionFiles files = new VersionFiles(this);

  public VersionerEnvironment(String service, Session session, boolean readonly)
  {
    super(VersionerMetaData.getInstance(), service, session);
    this.readonly = readonly;
  }

  public boolean isReadonly()
  {
    return readonly;
  }
}
