/*
 * Stand-in for the cluster management library's ClusterInfo: answers from the stand-in cluster folder.
 */
package oracle.ops.mgmt.cluster;

public class ClusterInfo
{
  /** Refuses a home that is not the stand-in cluster's clusterware home (crs.home). */
  public ClusterInfo(String crsHome) throws ClusterInfoException
  {
    String home = StandInCluster.get("crs.home");
    if (home == null || home.length() == 0 || !home.equals(crsHome))
      throw new ClusterInfoException("Clusterware is not configured in home " + crsHome);
  }

  /** True when the node's CSS is configured local-only (key localonly). */
  public static boolean isLocalOnly(String node)
  {
    return StandInCluster.list("localonly").contains(node);
  }
}
