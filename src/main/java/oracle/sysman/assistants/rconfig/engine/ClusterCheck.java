/*
 * Checks that the target nodes can take a RAC conversion. checkCluster runs its checks in a fixed
 * order: node membership in the Oracle home, cluster node validation, CSS not local-only, node
 * access, software versions, user equivalence, and the undo tablespace count for a physical
 * standby. It returns the message of the first failure or Step.SUCCESS, and wraps every exception
 * in InvalidConfigurationException. For an ADD_INSTANCE request, runStep also validates the
 * instance across the running RAC nodes plus the new node. returnValueInXML then reports current
 * storage instead of the existing listener port.
 */
package oracle.sysman.assistants.rconfig.engine;

import java.util.Arrays;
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
import oracle.sysman.assistants.util.OracleHome;

/**
 * Handles options specific to RAC
 * 
 **/

public class ClusterCheck extends ClusterStep
{
	/**
	 * Only "YES" (case-insensitive) turns an undo tablespace shortage from a failure into a
	 * warning.
	 */
	private String _skipPreConfigChecks = "NO";

	public ClusterCheck(String requestName)
	{
		super(requestName);
	}
	
	public ClusterCheck(String requestName, String skipPreConfigChecks)
	{
		super(requestName);
		_skipPreConfigChecks = skipPreConfigChecks;
	}
	
	protected String runStep(List warnings) throws InvalidConfigurationException
	{
		OracleHome oracle_home = _newOrahome.getOracleHome();
		String retVal = checkCluster(oracle_home, _nodeList, _dbinstance, warnings, _skipPreConfigChecks);
		if (!retVal.equals(Step.SUCCESS))
			return retVal;

		if (_requestName.equals(Request.ADD_INSTANCE))
		{
			//in this case also we just need to pass the running instances to
			// the validate RAC method.
			String[] nodesToCheck = Environment.getRacNodes(_dbinstance);
			// Builds the running RAC nodes plus the first requested node. For example, running
			// {n1,n2} and requested {n3} give {n1,n2,n3}.
			String[] nodes = new String[nodesToCheck.length + 1];
			System.arraycopy(nodesToCheck, 0, nodes, 0, nodesToCheck.length);
			nodes[nodesToCheck.length] = _nodeList[0];
			return
				Environment.validateInstance(
					nodes,
					((Node) _nodes.get(0)).getInstance(),
					_dbinstance);
		}
		return retVal;
	}

	public static String checkCluster(OracleHome oracle_home, String[] nodeList, DBInstance dbinstance) throws InvalidConfigurationException
	{
		// With a null warnings list and a null skip flag, an undo shortage always fails the check.
		return checkCluster(oracle_home, nodeList, dbinstance, null, null);
	}
		
	public static String checkCluster(OracleHome oracle_home, String[] nodeList, DBInstance dbinstance, List warnings, String skipPreConfigChecks)
		throws InvalidConfigurationException
	{
		try
		{
			// prepareStandby is paired with restoreStandby in the finally block, so the restore
			// runs on every exit, including the early message returns.
			dbinstance.prepareStandby();
			int n;
			String ouiNodeNames[] = oracle_home.getNodeNames(null);
			Trace.out(3,"OUI Node Names Length="+ouiNodeNames.length);
		
			List ouiList = Arrays.asList(ouiNodeNames);
			Trace.out(3,"OUI Node List Length="+ouiList.size());
			
			// Each requested node must be among the home's node names. The first missing name is
			// appended to the message.
			for (n = 0; n < nodeList.length; n++)
			{
				 if(!ouiList.contains(nodeList[n])){
				        return RConfigResource.getString("CLUSTER_NOT_CONFIGURED_ON_NODE")+nodeList[n];
				 }
			}

			ClusterUtils clusterUtil = ClusterUtils.getInstance();
			if(!clusterUtil.validateNodes(nodeList)){
		       return RConfigResource.getString("CLUSTER_NOT_CONFIGURED");						
			}
			
			ClusterCmd cmd = new ClusterCmd();
			ClusterInfo info = new ClusterInfo(clusterUtil.getCRSHome());
		    for (n = 0; n < nodeList.length; n++)
			 {
			 	// Both conditions are checked node by node, and the check stops at the first node
			 	// that is local-only or unreachable.
			 	if(info.isLocalOnly(nodeList[n]))				  
					return RConfigResource.getString("CSS_NOT_CONFIGURED_FOR_RAC")+nodeList[n];
				if(!cmd.isNodeAccessible(nodeList[n]))
				  return RConfigResource.getString("CANNOT_ACCESS_NODE")+nodeList[n];				
			 }

			Environment.validateVersionForALLNodes(nodeList, dbinstance);
			cmd.validateUserEquivalence(nodeList);
			
			if(dbinstance.isPhysicalStandby())
			{
				String undotbsNames[] = 
				dbinstance.getSQLEngine().executeQuery("select tablespace_name from dba_tablespaces where contents='UNDO' order by  tablespace_name");
				Trace.out("Number of UndoTBS #"+undotbsNames.length);
				// With 3 nodes and 2 undo tablespaces, this returns NOT_ENOUGH_UNDO_FOR_STANDBY
				// filled with "2" and "3". When skipping is on, it instead adds the resource key
				// itself, not resolved text, to warnings (if that list is non-null).
				if(nodeList.length>undotbsNames.length)
				{
					if ((skipPreConfigChecks == null) || !(skipPreConfigChecks.equalsIgnoreCase("YES")))
				        return RConfigResource.getString(
					"NOT_ENOUGH_UNDO_FOR_STANDBY",
					new String[] { String.valueOf(undotbsNames.length),String.valueOf(nodeList.length)});
					else
					{
						if (warnings != null)
							warnings.add("NOT_ENOUGH_UNDO_FOR_STANDBY");
					}
				}
			}

			return Step.SUCCESS;

      }
		catch (UtilException ie)
		{
			Trace.out(ie);
			throw new InvalidConfigurationException(ie);
		}
		catch(ClusterInfoException cie)
		{
			Trace.out(cie);			
			throw new InvalidConfigurationException(cie);
		}
		catch(ClusterException ce)
		{
			Trace.out(ce);
			throw new InvalidConfigurationException(ce);
		}
		catch(Exception ce)
		{
			Trace.out(ce);
			throw new InvalidConfigurationException(ce);
		}
		finally
		{
			dbinstance.restoreStandby();
		}
	}

	protected String returnValueInXML() throws Exception
	{
		// Uses the same running-nodes-plus-new-node array as runStep.
		if (_requestName.equals(Request.ADD_INSTANCE))
		{
			String[] nodesToCheck = Environment.getRacNodes(_dbinstance);
			String[] nodes = new String[nodesToCheck.length + 1];
			System.arraycopy(nodesToCheck, 0, nodes, 0, nodesToCheck.length);
			nodes[nodesToCheck.length] = _nodeList[0];
			return OptionsCheck.currentStorageReturnValue(
				_dbinstance,
				_asminstance,
				_localNode,
				nodes,
				_requestName);
		}
		
		return defaultReturnValue(_nodeList, _newOrahome.getHome(), _dbinstance);
		
	}

	/**
	 * Produces an indented ExistingListenerPort element. replaceNullValue is applied to the port
	 * looked up for the nodes and home.
	 */
	private String defaultReturnValue(String nodeNames[], String oracleHome, DBInstance dbInstance) throws Exception
	{
		StringBuffer buf = new StringBuffer(1024 * 8);

		String port = NetConfig.getExistingListenerPort(nodeNames, oracleHome, dbInstance);

		buf.append("       " + XMLHelper.createStartNode("ExistingListenerPort"));
		buf.append("        " + XMLHelper.replaceNullValue(port) + "\n");
		buf.append("       " + XMLHelper.createEndNode("ExistingListenerPort"));

		
		
		return buf.toString();
		

	}

	
		

	
}
