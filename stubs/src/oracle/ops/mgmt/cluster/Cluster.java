/*
 * Stand-in for the cluster management library's Cluster: answers from the stand-in cluster registry.
 */
package oracle.ops.mgmt.cluster;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import oracle.ops.mgmt.database.DatabaseException;
import oracle.ops.mgmt.database.ParallelServer;

public class Cluster
{
  private Cluster()
  {
  }

  /** The clusterware version (crs.version). */
  public static String getVersionString()
  {
    return StandInCluster.get("crs.version");
  }

  /** The unique names of the registered cluster databases. */
  public static String[] listParallelServers()
  {
    List<String> names = new ArrayList<String>();
    for (Properties p : StandInCluster.resources("database"))
      names.add(p.getProperty("unique_name", p.getProperty("resource")));
    return names.toArray(new String[0]);
  }

  public static ParallelServer getParallelServer(String name) throws DatabaseException
  {
    return getParallelServer(name, null, new Version());
  }

  /** The registered database with that unique or database name; the home and version are not used. */
  public static ParallelServer getParallelServer(String name, String oracleHome, Version version)
    throws DatabaseException
  {
    Properties p = name == null ? null : StandInCluster.findResource(name);
    if (p == null || !"database".equals(p.getProperty("type")))
      throw new DatabaseException("Database " + name + " is not registered with the cluster");
    return new ParallelServer(p.getProperty("resource"));
  }
}
