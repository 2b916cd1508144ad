package oracle.sysman.assistants.rconfig.engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import oracle.ops.mgmt.cluster.ClusterCmd;
import oracle.ops.mgmt.cluster.ClusterException;
import oracle.ops.mgmt.cluster.ClusterInfo;
import oracle.ops.mgmt.cluster.ClusterInfoException;
import oracle.ops.mgmt.has.UtilException;
import oracle.ops.mgmt.trace.Trace;
import oracle.sysman.assistants.rconfig.util.RConfigResource;
import oracle.sysman.assistants.rconfig.util.XMLHelper;
import oracle.sysman.assistants.util.ClusterUtils;
import oracle.sysman.assistants.util.NetworkUtilsOPS;
import oracle.sysman.assistants.util.OracleHome;
import oracle.sysman.assistants.util.OsUtilsBase;
import oracle.sysman.assistants.util.OsUtilsBaseOPS;
import oracle.sysman.assistants.util.OsUtilsOPS;

/**
 * Used to test basic cluster attributes - is it RAC?
 * Checks if cluster exists on the system. If it does it returns SUCCESS
 *
 */
public
class ASMClusterCheck extends ClusterStep
{

  public ASMClusterCheck(String requestName)
  {
    super(requestName);
  }

  /**
   * Runs the cluster check against this step's own home, node list and ASM instance. It returns
   * Step.SUCCESS or the message from checkCluster unchanged.
   */
  protected String runStep(List warnings) throws InvalidConfigurationException
  {
    OracleHome oracle_home = _newOrahome.getOracleHome();
    String retVal = checkCluster(oracle_home, _nodeList, _asminstance);

    if (!retVal.equals(Step.SUCCESS))
    {
      return retVal;
    }

    return retVal;
  }
  
  /**
  *
  * @param oracle_home OracleHome
  * @param nodeList String[]
  * @param asminstance ASMInstance
  * @return String
  * @throws InvalidConfigurationException
  */
 public static String checkCluster(OracleHome oracle_home, String[] nodeList, 
                                   ASMInstance asminstance)
  throws InvalidConfigurationException
  {
    try
    {
      //Verify if ASM does not already exist on the nodes specified
      if (!OsUtilsBase.isWindows()) {
    	  // The local node is dropped from a copy of the node list, so only the other nodes are
    	  // probed for an existing "+ASM" SID. The caller's array is left as it is.
    	  String localNode = ClusterUtils.getInstance().getLocalNode();
    	  ArrayList remoteNodes = new ArrayList(Arrays.asList(nodeList));
		  // remove local node from the nodelist 
		  remoteNodes.remove(localNode);
		  Trace.out("Nodelist :" + remoteNodes);
		  OsUtilsOPS osUtilsOPS = OsUtilsBaseOPS.getOsUtilsOPS();
		  ArrayList asmRunningNodes = new ArrayList<String>();
    	  for (Iterator i = remoteNodes.iterator(); i.hasNext(); ) {
    		  String node = (String) i.next();
    		  Trace.out("Node :" + node);
    		  // If the probe fails on one node, that node counts as having no ASM. The loop goes
    		  // on with the remaining nodes.
    		  try {
    			  boolean isASMPresent = osUtilsOPS.isSIDPresent(ASMInstance.ASM_SID, oracle_home.getHome(), new String[] { node });
    			  Trace.out("isASMPresent: " + isASMPresent);
    			  // check if ASM is running on this node 
    			  if (isASMPresent) {
    				  asmRunningNodes.add(node);
    			  }
    			  else {
    				  Trace.out("No ASM running on node :" + node);
    			  }
    		  } catch (Exception e) {
				  //Ignore the exception as this check is to just prevent user from creating
				  //asm on one node and then another one again
				  Trace.out(e);
				  Trace.out("Error during validating ASM on node :" + node);
    		  }
    	  }
    	  // Every remote node found with ASM is listed in one message. This result is returned
    	  // before any cluster or version check runs.
    	  if (asmRunningNodes.size() > 0) {
    		  String nodeListStr = InstanceManagement.convertListToString(asmRunningNodes);
			  Trace.out(RConfigResource.getString("SI_ASM_ALREADY_PRESENT",new String[]{nodeListStr}));
			  return RConfigResource.getString("SI_ASM_ALREADY_PRESENT",new String[]{nodeListStr});
		  }
      }
      String[] ouiNodeNames = oracle_home.getNodeNames(null);

      Trace.out(3, "OUI Node Names Length=" + ouiNodeNames.length);
      List ouiList = Arrays.asList(ouiNodeNames);
      Trace.out(3, "OUI Node List Length=" + ouiList.size());

      // Check if oracle software is installed on all nodes in nodeList and cluster is configured on them
      for (int n = 0; n < nodeList.length; n++)
      {
        if (ouiList.contains(nodeList[n]) == false) 
        {
        	return RConfigResource.getString("CLUSTER_NOT_CONFIGURED_ON_NODE") + nodeList[n];
        }  	
      }

      ClusterUtils clusterUtil = ClusterUtils.getInstance();

      if (clusterUtil.validateNodes(nodeList) == false)
      {
        return RConfigResource.getString("CLUSTER_NOT_CONFIGURED");
      }
      
      // Check CRS configuration. Supports only RAC, not single node.
      ClusterCmd cmd = new ClusterCmd();
      // The object is created with the CRS home and then discarded. Only its construction matters,
      // and it must come before the static ClusterInfo.isLocalOnly calls below.
      new ClusterInfo(clusterUtil.getCRSHome());

      // For each node, the local-only CSS check comes before the accessibility check. The first
      // node that fails, in list order, decides the message.
      for (int n = 0; n < nodeList.length; n++)
      {
    	if (ClusterInfo.isLocalOnly(nodeList[n]) == true)
    	{
    		return RConfigResource.getString("CSS_NOT_CONFIGURED_FOR_RAC") + nodeList[n]; 
    	}
    	
    	if (cmd.isNodeAccessible(nodeList[n]) == false)
    	{
    		return RConfigResource.getString("CANNOT_ACCESS_NODE") + nodeList[n]; 
    	}
    } 
      
      // Check the ASM version of for the nodeList
      if (Environment.validateASMVersionForNodes(nodeList) == false)
      {
    	return RConfigResource.getString("CRS_11_VERSION_CHECK_FAILED");  
      }
      
      // Check the user equivalence for nodes.
      cmd.validateUserEquivalence(nodeList);
      
      return Step.SUCCESS;
    }
    catch (UtilException ie)
    {
      Trace.out(ie);
      throw new InvalidConfigurationException(ie);
    }
    catch (ClusterInfoException cie)
    {
      Trace.out(cie);
      throw new InvalidConfigurationException(cie);
    }
   catch (ClusterException ce)
    {
      Trace.out(ce);
      throw new InvalidConfigurationException(ce);
    }
   catch (Exception ce)
   {
     Trace.out(ce);
     throw new InvalidConfigurationException(ce);
   }
    
  }

  
  /**
   * Calls the defaultReturnValue method.
   * 
   * @return The return value as an xml string.
   */
  protected String returnValueInXML() throws Exception
  {
	return defaultReturnValue(_nodeList, _newOrahome.getHome(), _asminstance);
  }
  
  /**
   * Builds the default return value: the port of the
   * existing listener as an xml string.
   * 
   * @param nodeNames The list of nodes.
   * @param oracleHome the Oracle home from which this object will get return.
   * @param asminstance The ASM instance.
   * @return The existing listener port as an xml string.
   */
  private String defaultReturnValue( String[] nodeNames, String oracleHome, ASMInstance asminstance) 
  	throws Exception {
	  
	StringBuffer buf = new StringBuffer( 1024 * 8 );
	
	// first get the default listener port
	new NetworkUtilsOPS(nodeNames,oracleHome) ;
	String port = NetConfig.getExistingListenerPort(nodeNames,oracleHome,asminstance);
	Trace.out("Local Listener Properties {<port>, <listener_name>} :" + port + 
			  " , " + NetworkUtilsOPS.getLocalListenerEntryName(ASMInstance.ASM_SID));

	buf.append("       " + XMLHelper.createStartNode("ExistingListenerPort"));
	// replaceNullValue is applied because no port may be found.
	buf.append( "        " + XMLHelper.replaceNullValue( port ) + "\n" );
	buf.append("       " + XMLHelper.createEndNode( "ExistingListenerPort" ));
	
	return buf.toString();
  }
}
