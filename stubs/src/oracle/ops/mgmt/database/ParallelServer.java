/*
 * Stand-in for the cluster database library's ParallelServer: a database of the stand-in cluster
 * registry.
 */
package oracle.ops.mgmt.database;

import java.util.Properties;

import oracle.ops.mgmt.cluster.StandInCluster;

public class ParallelServer
{
  private final String m_resource;

  /** A database registered as registry/<resource>.properties. */
  public ParallelServer(String resource)
  {
    m_resource = resource;
  }

  /** Reads the registry entry's instances and nodes. */
  public ParallelServerConfig getConfiguration() throws ConfigurationException
  {
    Properties p = StandInCluster.resource(m_resource);
    if (p == null)
      throw new ConfigurationException("Configuration of database " + m_resource
                                       + " not found in the cluster registry");
    return new ParallelServerConfig(
      StandInCluster.split(p.getProperty("instances")).toArray(new String[0]),
      StandInCluster.split(p.getProperty("nodes")).toArray(new String[0]));
  }
}
