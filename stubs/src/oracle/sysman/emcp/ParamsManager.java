/*
 * Stand-in for the management agent configuration's parameter store: the flags, parameters and
 * node list that EMConfig.perform reads.
 */
package oracle.sysman.emcp;

import java.util.HashMap;
import java.util.Map;

public final class ParamsManager
{
  private static final Map<String, Boolean> s_flags = new HashMap<String, Boolean>();
  private static final Map<String, String> s_params = new HashMap<String, String>();
  private static String[] s_nodes = null;
  private static String[] s_instances = null;

  private ParamsManager()
  {
  }

  public static void setFlag(String name, boolean value)
  {
    s_flags.put(name, Boolean.valueOf(value));
  }

  /** An unset flag is false. */
  public static boolean getFlag(String name)
  {
    return Boolean.TRUE.equals(s_flags.get(name));
  }

  public static void setParam(String name, String value)
  {
    s_params.put(name, value);
  }

  public static String getParam(String name)
  {
    return s_params.get(name);
  }

  public static void setNodeList(String[] nodes, String[] instances)
  {
    s_nodes = nodes;
    s_instances = instances;
  }

  public static String[] getNodeList()
  {
    return s_nodes;
  }

  public static String[] getInstances()
  {
    return s_instances;
  }
}
