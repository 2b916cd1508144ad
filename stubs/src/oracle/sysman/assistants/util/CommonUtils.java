/*
 * Stand-in for the assistants' CommonUtils: registers cluster databases and clustered ASM in the
 * stand-in cluster's resource registry and finds the cluster listeners in cluster.properties.
 */
package oracle.sysman.assistants.util;

import java.util.ArrayList;
import java.util.List;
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
    List<String> clusterNodes = StandInCluster.nodes();
    for (String node : nodes)
      if (!clusterNodes.contains(node))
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
    String spfile = p.getProperty("spfile");
    if (spfile != null && spfile.length() > 0 && !StandInCluster.isShared(spfile))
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
    String suffix = "_" + nodes[0].toUpperCase();
    for (String name : listenerNames(nodes[0]))
    {
      if (!name.endsWith(suffix) || name.length() == suffix.length())
        continue;
      String prefix = name.substring(0, name.length() - suffix.length());
      boolean everyNode = true;
      for (String node : nodes)
        if (!listenerNames(node).contains(prefix + "_" + node.toUpperCase()))
          everyNode = false;
      if (everyNode)
        return new RACListener(prefix);
    }
    return null;
  }

  private static List<String> listenerNames(String node)
  {
    List<String> names = new ArrayList<String>();
    for (String listener : StandInCluster.list("listener." + node))
    {
      int colon = listener.indexOf(':');
      names.add((colon < 0 ? listener : listener.substring(0, colon)).trim());
    }
    return names;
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
