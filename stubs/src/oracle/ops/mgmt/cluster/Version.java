/*
 * Stand-in for the cluster management library's Version: a clusterware version, which the stand-ins
 * take and do not read, so it holds no value.
 */
package oracle.ops.mgmt.cluster;

public class Version
{
  public static Version get101Version()
  {
    return new Version();
  }

  public static Version get92Version()
  {
    return new Version();
  }
}
