/*
 * Stand-in for the assistants' ClusterDatabaseUtils: manages a cluster database's entry in the
 * stand-in cluster's resource registry (registry/<name>.properties) instead of the clusterware.
 */
package oracle.sysman.assistants.util;

import java.util.List;
import java.util.Properties;

import oracle.ops.mgmt.cluster.StandInCluster;
import oracle.ops.mgmt.database.DatabaseException;
import oracle.ops.mgmt.trace.Trace;

public class ClusterDatabaseUtils
{
  private String _dbName;

  public ClusterDatabaseUtils(String dbName, ClusterUtils cu)
  {
    _dbName = dbName;
  }

  /** The registry needs no credentials: they are not kept. */
  public void setCredentials(String user, String password, String role)
  {
  }

  public void setEnableDisable(boolean enable) throws DatabaseException
  {
    Properties p = entry();
    p.setProperty("enabled", String.valueOf(enable));
    StandInCluster.saveResource(p);
  }

  public void start() throws DatabaseException
  {
    start("OPEN");
  }

  /** Starts the database open, or mounted for the mode MOUNT. */
  public void start(String mode) throws DatabaseException
  {
    Properties p = entry();
    if (!"true".equalsIgnoreCase(p.getProperty("enabled")))
      throw new DatabaseException("The cluster database " + _dbName + " is not enabled");
    String spfile = StandInCluster.unsharedSpfile(p);
    if (spfile != null)
      throw new DatabaseException("The cluster database " + _dbName + " cannot start: its spfile " + spfile
                                  + " is not on a shared path");
    p.setProperty("state", "MOUNT".equalsIgnoreCase(mode) ? "mount" : "open");
    Trace.out("Started the cluster database " + _dbName + " (" + p.getProperty("state") + ")");
    StandInCluster.saveResource(p);
  }

  public void stop(String mode) throws DatabaseException
  {
    Properties p = entry();
    p.setProperty("state", "stopped");
    Trace.out("Stopped the cluster database " + _dbName + " (" + mode + ")");
    StandInCluster.saveResource(p);
  }

  public void delete() throws DatabaseException
  {
    Properties p = entry();
    StandInCluster.deleteResource(p.getProperty("resource"));
    Trace.out("Deleted the cluster database " + _dbName);
  }

  public void addInstance(String instance, String node) throws DatabaseException
  {
    if (instance == null || instance.trim().length() == 0)
      throw new DatabaseException("No instance name is given for the new instance of " + _dbName + " on " + node);
    Properties p = entry();
    List<String> instances = StandInCluster.split(p.getProperty("instances"));
    List<String> nodes = StandInCluster.split(p.getProperty("nodes"));
    if (instances.contains(instance))
      throw new DatabaseException("The instance " + instance + " is already configured in " + _dbName);
    instances.add(instance);
    nodes.add(node);
    p.setProperty("instances", String.join(",", instances));
    p.setProperty("nodes", String.join(",", nodes));
    StandInCluster.saveResource(p);
  }

  /** Removes the instance and its node (and the instance from the stopped ones). */
  public void removeInstance(String instance) throws DatabaseException
  {
    Properties p = entry();
    List<String> instances = StandInCluster.split(p.getProperty("instances"));
    List<String> nodes = StandInCluster.split(p.getProperty("nodes"));
    int index = instances.indexOf(instance);
    if (index < 0)
      throw new DatabaseException("The instance " + instance + " is not configured in " + _dbName);
    instances.remove(index);
    if (index < nodes.size())
      nodes.remove(index);
    p.setProperty("instances", String.join(",", instances));
    p.setProperty("nodes", String.join(",", nodes));
    saveStopped(p, instance, false);
  }

  public void startInstance(String instance) throws DatabaseException
  {
    saveStopped(configured(instance), instance, false);
  }

  public void stopInstance(String instance) throws DatabaseException
  {
    saveStopped(configured(instance), instance, true);
  }

  /** The registry entry of the database; refused when it is not registered. */
  private Properties entry() throws DatabaseException
  {
    Properties p = StandInCluster.findResource(_dbName);
    if (p == null)
      throw new DatabaseException("The cluster database " + _dbName + " is not registered");
    return p;
  }

  /** Adds the instance to the entry's stopped instances or removes it, and saves the entry; no key when none stop. */
  private static void saveStopped(Properties p, String instance, boolean stop)
  {
    List<String> stopped = StandInCluster.split(p.getProperty("stopped"));
    stopped.remove(instance);
    if (stop)
      stopped.add(instance);
    if (stopped.isEmpty())
      p.remove("stopped");
    else
      p.setProperty("stopped", String.join(",", stopped));
    StandInCluster.saveResource(p);
  }

  private Properties configured(String instance) throws DatabaseException
  {
    Properties p = entry();
    if (!StandInCluster.split(p.getProperty("instances")).contains(instance))
      throw new DatabaseException("The instance " + instance + " is not configured in " + _dbName);
    return p;
  }
}
