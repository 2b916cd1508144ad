/*
 * Stand-in for the cluster database library's ParallelServerConfig: a database's instances and their
 * nodes.
 */
package oracle.ops.mgmt.database;

public class ParallelServerConfig
{
  private final String[] m_instances;
  private final String[] m_nodes;

  /** Parallel lists: instance i runs on node i. */
  public ParallelServerConfig(String[] instances, String[] nodes)
  {
    m_instances = instances;
    m_nodes = nodes;
  }

  public String[] enumerateInstances()
  {
    return m_instances.clone();
  }

  public String[] enumerateNodes()
  {
    return m_nodes.clone();
  }
}
