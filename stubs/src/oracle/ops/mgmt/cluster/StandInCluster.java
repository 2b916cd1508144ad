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
  public static Properties config()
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

  /** The registered resources' names (file names under registry/, em-targets left out). */
  public static List<String> resourceNames()
  {
    List<String> names = new ArrayList<String>();
    String[] files = registry().list();
    if (files != null)
    {
      Arrays.sort(files);
      for (String file : files)
        if (file.endsWith(".properties") && !file.equals("em-targets.properties"))
          names.add(file.substring(0, file.length() - ".properties".length()));
    }
    return names;
  }

  /** The resource registered under this name, or whose unique or database name it is; else null. */
  public static Properties findResource(String name)
  {
    for (String resource : resourceNames())
    {
      Properties p = load(resourceFile(resource));
      if (resource.equalsIgnoreCase(name) || name.equalsIgnoreCase(p.getProperty("unique_name"))
          || name.equalsIgnoreCase(p.getProperty("db_name")))
      {
        p.setProperty("resource", resource);
        return p;
      }
    }
    return null;
  }

  /** The resource that lists this instance among its instances, or null. */
  public static Properties findResourceByInstance(String sid)
  {
    for (String resource : resourceNames())
    {
      Properties p = load(resourceFile(resource));
      if (split(p.getProperty("instances")).contains(sid))
      {
        p.setProperty("resource", resource);
        return p;
      }
    }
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

  public static Properties load(File file)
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
