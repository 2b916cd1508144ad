/* Stand-in for the cluster management library's Version: a version value of the clusterware. */
package oracle.ops.mgmt.cluster;

public class Version
{
  private final String m_version;

  /** The current version: the stand-in cluster's crs.version. */
  public Version()
  {
    this(StandInCluster.get("crs.version"));
  }

  private Version(String version)
  {
    m_version = version;
  }

  public static Version get101Version()
  {
    return new Version("10.1.0.0.0");
  }

  public static Version get92Version()
  {
    return new Version("9.2.0.0.0");
  }

  public String toString()
  {
    return m_version;
  }
}
