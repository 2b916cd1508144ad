/*
 * Stand-in support: reads the stand-in cluster folder named by the system property CLUSTER_DIR
 * (cluster.properties, registry/<name>.properties, db/<SID>.sql) for the stand-in cluster,
 * database, inventory and agent classes. It replaces the clusterware and its resource registry.
 */
package oracle.ops.mgmt.cluster;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public final class StandInCluster
{
  private StandInCluster()
  {
  }

  public static File dir()
  {
    return new File(System.getProperty("CLUSTER_DIR", "stubs/cluster"));
  }

  /** Reads cluster.properties; an absent file gives empty properties. */
  private static Properties config()
  {
    return load(new File(dir(), "cluster.properties"));
  }

  public static String get(String key)
  {
    String value = config().getProperty(key);
    return value == null ? null : value.trim();
  }

  /** A comma separated value as a list of trimmed, non-empty entries. */
  public static List<String> list(String key)
  {
    return split(get(key));
  }

  public static List<String> split(String value)
  {
    List<String> result = new ArrayList<String>();
    if (value != null)
      for (String entry : value.split(","))
        if (entry.trim().length() > 0)
          result.add(entry.trim());
    return result;
  }

  public static String join(String[] values)
  {
    return String.join(",", values);
  }

  public static List<String> nodes()
  {
    return list("nodes");
  }

  public static String localNode()
  {
    return get("local.node");
  }

  /** The first of the nodes that is not a cluster node, or null when all are. */
  public static String firstNonClusterNode(String[] nodes)
  {
    List<String> clusterNodes = nodes();
    for (String node : nodes)
      if (!clusterNodes.contains(node))
        return node;
    return null;
  }

  public static boolean isUnreachable(String node)
  {
    return list("unreachable").contains(node);
  }

  /** A path is shared when it starts with one of the prefixes of the key shared. */
  public static boolean isShared(String path)
  {
    if (path == null)
      return false;
    for (String prefix : list("shared"))
      if (path.startsWith(prefix))
        return true;
    return false;
  }

  /** The entry's spfile when it is set and not on a shared path, so that a start refuses it; else null. */
  public static String unsharedSpfile(Properties entry)
  {
    String spfile = entry.getProperty("spfile");
    return spfile != null && spfile.length() > 0 && !isShared(spfile) ? spfile : null;
  }

  /** The node's listeners (listener.<node>: NAME:port,...) as {name, port}; the port is "" when not given. */
  public static List<String[]> listeners(String node)
  {
    List<String[]> listeners = new ArrayList<String[]>();
    for (String listener : list("listener." + node))
    {
      int colon = listener.indexOf(':');
      listeners.add(colon < 0 ? new String[] { listener, "" }
                    : new String[] { listener.substring(0, colon).trim(), listener.substring(colon + 1).trim() });
    }
    return listeners;
  }

  /** The listener name less its suffix _<NODE> (any case), or null when it has no such suffix before it. */
  public static String listenerPrefix(String name, String node)
  {
    String suffix = "_" + node.toUpperCase();
    if (!name.toUpperCase().endsWith(suffix) || name.length() == suffix.length())
      return null;
    return name.substring(0, name.length() - suffix.length());
  }

  /** The nodes a home is installed on, from the inventory key home.<path>.nodes. */
  public static List<String> homeNodes(String home)
  {
    return list("home." + home + ".nodes");
  }

  private static File registry()
  {
    return new File(dir(), "registry");
  }

  private static File resourceFile(String name)
  {
    return new File(registry(), name + ".properties");
  }

  /**
   * The registered resources (files under registry/, em-targets left out) of the type, or of any type
   * for null, in name order, each with its name under the key resource.
   */
  public static List<Properties> resources(String type)
  {
    List<Properties> resources = new ArrayList<Properties>();
    String[] files = registry().list();
    if (files != null)
    {
      Arrays.sort(files);
      for (String file : files)
      {
        if (!file.endsWith(".properties") || file.equals("em-targets.properties"))
          continue;
        Properties p = resource(file.substring(0, file.length() - ".properties".length()));
        if (type == null || type.equalsIgnoreCase(p.getProperty("type", "").trim()))
          resources.add(p);
      }
    }
    return resources;
  }

  /** The resource registered under the name, with the name under the key resource; null when there is none. */
  public static Properties resource(String name)
  {
    File file = resourceFile(name);
    if (!file.isFile())
      return null;
    Properties p = load(file);
    p.setProperty("resource", name);
    return p;
  }

  /** The resource registered under this name, or whose unique or database name it is; else null. */
  public static Properties findResource(String name)
  {
    for (Properties p : resources(null))
      if (p.getProperty("resource").equalsIgnoreCase(name) || name.equalsIgnoreCase(p.getProperty("unique_name"))
          || name.equalsIgnoreCase(p.getProperty("db_name")))
        return p;
    return null;
  }

  /** The resource of the type (any type for null) that lists this instance among its instances, or null. */
  public static Properties findResourceByInstance(String sid, String type)
  {
    for (Properties p : resources(type))
      if (split(p.getProperty("instances")).contains(sid))
        return p;
    return null;
  }

  /** Writes the resource under the name kept in its key resource. */
  public static void saveResource(Properties p)
  {
    Properties copy = new Properties();
    copy.putAll(p);
    copy.remove("resource");
    store(copy, resourceFile(p.getProperty("resource")));
  }

  public static void deleteResource(String name)
  {
    resourceFile(name).delete();
  }

  /** Adds or replaces one target of the management agent in registry/em-targets.properties. */
  public static void addEmTarget(String name, String description)
  {
    File file = new File(registry(), "em-targets.properties");
    Properties targets = load(file);
    targets.setProperty(name, description);
    store(targets, file);
  }

  private static Properties load(File file)
  {
    Properties p = new Properties();
    if (file.exists())
    {
      try (InputStream in = new FileInputStream(file))
      {
        p.load(in);
      }
      catch (IOException e)
      {
        throw new IllegalStateException("Cannot read " + file + ": " + e.getMessage(), e);
      }
    }
    return p;
  }

  private static void store(Properties p, File file)
  {
    file.getParentFile().mkdirs();
    try (OutputStream out = new FileOutputStream(file))
    {
      p.store(out, null);
    }
    catch (IOException e)
    {
      throw new IllegalStateException("Cannot write " + file + ": " + e.getMessage(), e);
    }
  }
}
