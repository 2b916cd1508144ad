/*
 * Removes one instance from a cluster database. runStep takes the instance of the first node and
 * returns a result message when it is the connected instance or is not configured; otherwise it
 * stops the instance and removes it from the configuration. The outcome message is kept for
 * returnValueInXML.
 */
package oracle.sysman.assistants.rconfig.engine;

import java.util.Arrays;
import java.util.List;

import oracle.ops.mgmt.cluster.Cluster;
import oracle.sysman.assistants.rconfig.util.Log;
import oracle.sysman.assistants.rconfig.util.RConfigResource;
import oracle.sysman.assistants.util.ClusterDatabaseUtils;
import oracle.sysman.assistants.util.ClusterUtils;

/**
 * <p>Name: DeleteInstance </p>
 * <p>Description: Stops the node's instance and removes it from the cluster database's
 * configuration. The instance used to connect cannot delete itself.</p>
 */
public class DeleteInstance extends ClusterStep
{
  private String _message = null;

  public DeleteInstance()
  {
    super(Request.DELETE_INSTANCE);
  }

  protected String runStep(List warnings) throws InvalidConfigurationException
  {
    String[] instance = { ((Node) _nodes.get(0)).getInstance() };
    // The comparison is case-sensitive, and a match ends the step with a message rather than an
    // exception.
    if (_dbinstance.getName().equals(instance[0]))
      return RConfigResource.getString("SAME INSTANCES");
    try
    {
      // Configured instances are looked up by the plain unique name, while ClusterDatabaseUtils
      // below is given the global unique name, which includes the domain.
      String[] configured =
        Cluster.getParallelServer(_dbinstance.getDBUniqueName()).getConfiguration().enumerateInstances();
      if (!Arrays.asList(configured).contains(instance[0]))
        return RConfigResource.getString("INSTANCE_DOES_NOT_EXIST", instance);

      ClusterDatabaseUtils clustdbUtils =
        new ClusterDatabaseUtils(_dbinstance.getGlobalDBUniqueName(), ClusterUtils.getInstance());
      // The instance is stopped before it is removed. Any failure of the lookup, the stop or the
      // removal becomes an InvalidConfigurationException.
      clustdbUtils.stopInstance(instance[0]);
      clustdbUtils.removeInstance(instance[0]);
    }
    catch (Exception e)
    {
      throw new InvalidConfigurationException(e);
    }
    _message = RConfigResource.getString("INSTANCE_DELETED", instance);
    Log.printResult(_message);
    return SUCCESS;
  }

  protected String returnValueInXML() throws Exception
  {
    return "       " + _message + "\n";
  }
}
