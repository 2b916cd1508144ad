/*
 * Stand-in for the management agent configuration assistant: checks the settings given through
 * ParamsManager and the central agent home, then adds the cluster database as a target of the
 * agent in the stand-in cluster folder (registry/em-targets.properties).
 */
package oracle.sysman.emcp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import oracle.ops.mgmt.cluster.StandInCluster;

public class EMConfig
{
  private static final String[] FLAGS = { "-config", "db", "-cluster", "centralAgent" };
  private static final String[] PARAMS = { "EM_HOME", "HOST", "PORT", "SID", "DB_UNIQUE_NAME", "SERVICE_NAME",
    "LISTENER", "ORACLE_HOME", "SYS_PWD", "CLUSTER_NAME", "CENTRAL_AGT_HOME" };

  public EMConfig()
  {
  }

  public void perform() throws Exception
  {
    List<String> missing = new ArrayList<String>();
    for (String flag : FLAGS)
      if (!ParamsManager.getFlag(flag))
        missing.add("flag " + flag);
    for (String param : PARAMS)
      if (isEmpty(ParamsManager.getParam(param)))
        missing.add("parameter " + param);
    String[] nodes = ParamsManager.getNodeList();
    String[] instances = ParamsManager.getInstances();
    if (nodes == null || nodes.length == 0)
      missing.add("node list");
    if (!missing.isEmpty())
      throw new Exception("EM configuration is missing " + String.join(", ", missing));

    String agentHome = ParamsManager.getParam("CENTRAL_AGT_HOME");
    if (!new File(agentHome).isDirectory())
      throw new Exception("Central agent home " + agentHome + " does not exist");

    StandInCluster.addEmTarget(ParamsManager.getParam("DB_UNIQUE_NAME"),
                               "type=rac_database;port=" + ParamsManager.getParam("PORT")
                               + ";listener=" + ParamsManager.getParam("LISTENER")
                               + ";instances=" + (instances == null ? "" : StandInCluster.join(instances))
                               + ";nodes=" + StandInCluster.join(nodes)
                               + ";cluster=" + ParamsManager.getParam("CLUSTER_NAME")
                               + ";agentHome=" + agentHome);
  }

  private static boolean isEmpty(String value)
  {
    return value == null || value.trim().length() == 0;
  }
}
