/*
 * Adds one instance to a cluster database. runStep takes the first parsed Node, registers that
 * node's instance with the clusterware under the database's global unique name and the node's
 * short name, and then starts it. The success message is kept in a field so that returnValueInXML
 * can report it afterwards.
 */
package oracle.sysman.assistants.rconfig.engine;

import java.util.List;

import oracle.ops.mgmt.database.DatabaseException;
import oracle.sysman.assistants.rconfig.util.Log;
import oracle.sysman.assistants.rconfig.util.RConfigResource;
import oracle.sysman.assistants.util.ClusterDatabaseUtils;
import oracle.sysman.assistants.util.ClusterUtils;

/**
 * <p>Name: AddInstance </p>
 * <p>Description: Adds the node's instance to the cluster database's configuration and starts it.</p>
 */
public class AddInstance extends ClusterStep
{
  private String _message = null;

  public AddInstance()
  {
    super(Request.ADD_INSTANCE);
  }

  protected String runStep(List warnings) throws InvalidConfigurationException
  {
    // Only the first node is used; for this request checkNodeList rejects a list with more than
    // one node.
    Node node = (Node) _nodes.get(0);
    String[] instance = { node.getInstance() };
    try
    {
      Log.printResult(RConfigResource.getString("ADD_INSTANCES"));
      ClusterDatabaseUtils clustdbUtils =
        new ClusterDatabaseUtils(_dbinstance.getGlobalDBUniqueName(), ClusterUtils.getInstance());
      // The instance is added before it is started. A DatabaseException from either call is raised
      // as an InvalidConfigurationException.
      clustdbUtils.addInstance(instance[0], node.getNonQualifiedName());
      Log.printResult(RConfigResource.getString("START_CLUSTER_DB"));
      clustdbUtils.startInstance(instance[0]);
    }
    catch (DatabaseException e)
    {
      throw new InvalidConfigurationException(e);
    }
    _message = RConfigResource.getString("INSTANCE_ADDED", instance);
    Log.printResult(_message);
    return SUCCESS;
  }

  protected String returnValueInXML() throws Exception
  {
    return "       " + _message + "\n";
  }
}
