/*
 * Stand-in for the assistants' CommonUtils: registers cluster databases and clustered ASM in the
 * stand-in cluster's resource registry and finds the cluster listeners in cluster.properties.
 */
package oracle.sysman.assistants.util;

import java.util.Properties;

import oracle.ops.mgmt.asm.ASMInstanceException;
import oracle.ops.mgmt.asm.ASMInstanceExistException;
import oracle.ops.mgmt.asm.ASMInstanceNotExistException;
import oracle.ops.mgmt.cluster.StandInCluster;
import oracle.ops.mgmt.database.DatabaseException;
import oracle.ops.mgmt.trace.Trace;

public class CommonUtils
{
  private static final String ASM_NAME = "+ASM";

  /** A listener prefix P such that every node has a listener named P_<NODE>. */
  public static class RACListener
  {
    private String _prefix;

    RACListener(String prefix)
    {
      _prefix = prefix;
    }

    public String getLsnrPrefix()
    {
      return _prefix;
    }
  }

  /** Registers the cluster database: disabled and stopped. */
  public static void configureCluster(ClusterUtils cu, ClusterDatabaseUtils cdu, String uniqueName, String dbName,
                                      String oracleHome, String spfile, String[] instances, String[] nodes,
                                      boolean flag)
    throws DatabaseException
  {
    if (StandInCluster.findResource(uniqueName) != null)
      throw new DatabaseException("The cluster database " + uniqueName + " is already registered");
    String node = StandInCluster.firstNonClusterNode(nodes);
    if (node != null)
      throw new DatabaseException("Node " + node + " is not a cluster node");
    Properties p = entry(uniqueName, "database", uniqueName, dbName, oracleHome, spfile, instances, nodes);
    p.setProperty("enabled", "false");
    StandInCluster.saveResource(p);
    Trace.out("Registered the cluster database " + uniqueName);
  }

  /** Registers the clustered ASM as +ASM: enabled and stopped. */
  public static void configureASMCluster(String oracleHome, String spfile, String[] instances, String[] nodes)
    throws ASMInstanceException
  {
    if (StandInCluster.findResource(ASM_NAME) != null)
      throw new ASMInstanceExistException("The clustered ASM " + ASM_NAME + " is already registered");
    Properties p = entry(ASM_NAME, "asm", ASM_NAME, ASM_NAME, oracleHome, spfile, instances, nodes);
    p.setProperty("enabled", "true");
    StandInCluster.saveResource(p);
    Trace.out("Registered the clustered ASM " + ASM_NAME);
  }

  public static void startASMCluster(String oracleHome, String[] instances, String[] nodes)
    throws ASMInstanceException
  {
    Properties p = StandInCluster.findResource(ASM_NAME);
    if (p == null)
      throw new ASMInstanceNotExistException("The clustered ASM " + ASM_NAME + " is not registered");
    String spfile = StandInCluster.unsharedSpfile(p);
    if (spfile != null)
      throw new ASMInstanceException("The clustered ASM cannot start: its spfile " + spfile
                                     + " is not on a shared path");
    p.setProperty("state", "open");
    StandInCluster.saveResource(p);
    Trace.out("Started the clustered ASM " + ASM_NAME);
  }

  /** The listener prefix shared by all nodes' listeners (P_<NODE>), or null. */
  public static RACListener getRacListener(String[] nodes)
  {
    if (nodes == null || nodes.length == 0)
      return null;
    for (String[] listener : StandInCluster.listeners(nodes[0]))
    {
      String prefix = StandInCluster.listenerPrefix(listener[0], nodes[0]);
      if (prefix == null)
        continue;
      boolean everyNode = true;
      for (String node : nodes)
        if (!hasListenerWithPrefix(node, prefix))
          everyNode = false;
      if (everyNode)
        return new RACListener(prefix);
    }
    return null;
  }

  private static boolean hasListenerWithPrefix(String node, String prefix)
  {
    for (String[] listener : StandInCluster.listeners(node))
      if (prefix.equals(StandInCluster.listenerPrefix(listener[0], node)))
        return true;
    return false;
  }

  private static Properties entry(String resource, String type, String uniqueName, String dbName, String oracleHome,
                                  String spfile, String[] instances, String[] nodes)
  {
    Properties p = new Properties();
    p.setProperty("resource", resource);
    p.setProperty("type", type);
    p.setProperty("unique_name", uniqueName);
    p.setProperty("db_name", dbName);
    p.setProperty("home", oracleHome);
    if (spfile != null)
      p.setProperty("spfile", spfile);
    p.setProperty("instances", StandInCluster.join(instances));
    p.setProperty("nodes", StandInCluster.join(nodes));
    p.setProperty("state", "stopped");
    return p;
  }
}
