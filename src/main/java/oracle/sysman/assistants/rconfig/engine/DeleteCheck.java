package oracle.sysman.assistants.rconfig.engine;

import java.util.ArrayList;
import java.util.List;

import oracle.sysman.assistants.rconfig.util.RConfigResource;
import oracle.sysman.assistants.util.OracleHome;
import oracle.sysman.assistants.util.step.StepSQLInterface;

/** This class checks whether the delete can be performed on the given node list
 * 
 *  This class provides the following:
 *  <ul>
 *     <li>Check if the last instance is trying to be deleted</li>
 *     <li>Check if every node has an instance specified for deletion</li>
 *     <li>Check the cluster for the given nodes</li> 
 *  </ul>
 *  All these checks are made in the runStep method
 */
public class DeleteCheck extends ClusterStep
{  
  /**
   * Set nowhere in this class; deletion reads the nodes and instance from the step's inherited
   * fields instead.
   */
  private String _instanceToDelete = null;
  
  /** Constructs an DeleteCheck object
   */
  public DeleteCheck ()
  {
    super(Request.DELETE_INSTANCE);
  }

  /** Call the generic method checking whether delete is possible
   */
  protected String runStep(List warnings) throws InvalidConfigurationException
  {
    return checkDeleteEnv(_oldOrahome.getOracleHome(), _nodes, _dbinstance);
  }


  /* check delete prerequisites : 
   *  - more than one instance exists
   *  - an instance is specified for deletion on every node
   *  - cluster check passes for the given nodes
   */
  public static String checkDeleteEnv(OracleHome oracle_home, ArrayList nodes, DBInstance dbinstance)
                               throws InvalidConfigurationException
  {
    try
    {
      StepSQLInterface sql_engine = dbinstance.getSQLEngine();

      /* check we have more than one instance in the cluster */
      String[] instances = sql_engine.executeQuery("select instance_name from gv$instance");
      // gv$instance lists every running instance in the cluster. Exactly one row means the target
      // is the last instance, so deletion is refused. Zero rows is not caught here.
      if (instances.length == 1) 
      	return RConfigResource.getString("CANNOT_DELETE_LAST_INSTANCE");

      /* check all RACNode objects have an instance */
      for (int i = 0; i < nodes.size(); i++)
      {
        Node node = (Node) nodes.get(i);

        // The first node with no instance ends the check, and its short name fills the message.
        // Later nodes are not examined.
        if (node.getInstance() == null)
        {
          String[] value = new String[]{ node.getNonQualifiedName() };

          return RConfigResource.getString("SPECIFY_INSTANCE TO BE DELETED", value);
        }
      }
    }
    catch (Exception se)
    {
      // Query or cast failures become InvalidConfigurationException. The refusals above are
      // returned as message strings, not thrown.
      throw new InvalidConfigurationException(se);
    }
    /* release the database connection after usage */
    finally
    {
      // The finally block runs on every exit from the try, including the message returns, so the
      // connection is released before the cluster check.
      dbinstance.done();
    }
    
    
    // The cluster check takes short names, in the same order as the node list.
    String[] nodeList = new String[nodes.size()];
    
    for (int i = 0; i < nodes.size(); i++)
    {
      nodeList[i] = ((Node)nodes.get(i)).getNonQualifiedName();
    }
    
    return ClusterCheck.checkCluster(oracle_home, nodeList, dbinstance);
    
  }


  /* this step has no return value */
  protected String returnValueInXML() throws Exception
  {
    return NO_RETURN_VALUE; 
  }
  
  protected void checkNodeList() throws InvalidConfigurationException
  {
	  // Exactly one node is accepted. Empty and multi-node lists are rejected with different
	  // messages.
	  if (_nodeList.length == 0)
	  {
	      throw new InvalidConfigurationException(RConfigResource.getString("EMPTY_NODELIST"));
	  }
	  else if (_nodeList.length > 1)
	  {
		  throw new InvalidConfigurationException(RConfigResource.getString("ONLY_ONE_NODE_SUPPORTED"));
	  }
  }
}
