package oracle.sysman.assistants.rconfig.engine;

import java.util.ArrayList;
import java.util.Hashtable;

import oracle.ops.mgmt.cluster.ClusterInfoException;
import oracle.ops.mgmt.has.UtilException;
import oracle.ops.mgmt.trace.Trace;
import oracle.sysman.assistants.util.ClusterDatabaseUtils;
import oracle.sysman.assistants.util.InstanceAccessException;
import oracle.sysman.assistants.util.InstanceEntryManagerOPS;
import oracle.sysman.assistants.util.InstanceEntryManipulatorOPS;
import oracle.sysman.assistants.util.OsUtilsBase;

/**
 * RACASM is a data object for working with clustered ASM. Assumes that there is one asm instance on each node of the cluster
 *
 */
public class RACASM extends RAC
 {
    private ASMInstance _newASMInstance = null;
    private ASMInstance _existingASMInstance = null;

    /**
     * Constructor used for ASM instances
     * 
     */
     public RACASM (ASMInstance existingSIASMInstance, String SIDPrefix, OraHome orahome, ArrayList nodes) throws CloneNotSupportedException, InstanceAccessException
    {
        // RAC's no-arg constructor runs, so the DB instance fields stay null. That is why
        // getClusterDatabaseUtils and inPlaceConv are overridden here to use the ASM instances.
        _nodes = nodes;
        _racOrahome = orahome;
        _existingASMInstance = existingSIASMInstance;
        // Must precede the clone, since getLocalInstanceName reads the names assigned here.
        assignInstancesToNodes(SIDPrefix);
        _newASMInstance = (ASMInstance)_existingASMInstance.clone();
        _newASMInstance.setName(getLocalInstanceName());
        _newASMInstance.setOraHome(_racOrahome);
        Trace.out("Existing instance orahome="+_existingASMInstance.getOraHome().getHome() +"new instance orahome="+_newASMInstance.getOraHome().getHome()+"new instance name="+_newASMInstance.getName() );

    
    //  add service 
    if (OsUtilsBase.isWindows())
    {
    	Node node = (Node) nodes.get(0);
		InstanceEntryManipulatorOPS instanceEntryObjOPS = 
			InstanceEntryManagerOPS.getInstanceEntryManipulator(getOraHome().getOracleHome().getHome(), this.isSharedHome());

		InstanceManagement.addOSMEntry(
				   instanceEntryObjOPS, 
				   node.getInstance(), 
				   node.getNonQualifiedName(),
				   node.getNonQualifiedName(), /* add first node service */
				   true);

    }
    }


  /**
    * Returns the new ASM Instance object, cloned from the existing ASM instance.
    */
  ASMInstance getNewASMInstance()
  {
    return _newASMInstance;
  }

   /**
 * Simple accessor for the Existing ASM Instance associated with this object
 */
  ASMInstance getExistingASMInstance()
  {
	  return _existingASMInstance;
  }

  /**
   * Provides a cached ClusterDatabaseUtils object that can be reused by many methods.
   * @return _clusterDatabaseUtils the ClusterDatabaseUtils cached object.
   */
  public ClusterDatabaseUtils getClusterDatabaseUtils()
  {
       if (_clusterDatabaseUtils == null)
      {
          // Keyed by the fixed name "+ASM" rather than a database name.
          _clusterDatabaseUtils = new ClusterDatabaseUtils(ASMInstance.ASM_SID, getClusterUtils());   
      }
      return _clusterDatabaseUtils;
  }

  /**
   * Convenience method that looks at the home of the two different existing and new ASM instances for equality.
   * @return true, if they have the same home (oracle home).
   */
  public boolean inPlaceConv()
  {
    return _existingASMInstance.getOraHome().getHome().equals(_newASMInstance.getOraHome().getHome());
  }


   /**
   *Fill the list of instances and node lists based on the prefix. The nodes
   *are updated with their instances names as well.
   *@param sidPrefix for generating names of nodes
   */
   protected void assignInstancesToNodes(String sidPrefix)
  {
    _instances = new String[_nodes.size()];
    _nodelist = new String[_nodes.size()];
    for (int i =0; i < _nodes.size(); i++)
    {
      Node node = (Node)_nodes.get(i);
      // use the node's number from the cluster node map if it exists and append it to the SID prefix
      String instanceNum = getInstanceNumber(node.getNonQualifiedName());
      instanceNum = (instanceNum != null) ? instanceNum : String.valueOf((i+1));
      _instances[i] = sidPrefix + instanceNum;
      node.setInstance(_instances[i]);
      _nodelist[i] = node.getNonQualifiedName();
    }
  }

  /**
   * Retrieve the instance number from the Cluster map.
   */
  public String getInstanceNumber(String nodeName)
  {
    String instanceNum = null;
    Hashtable nodeMap;
    
    try
    {
      // Fetched once per node. A failure is traced and treated as no map, which leads to the
      // position fallback.
      nodeMap = getClusterUtils().getClusterNodeMap();
    } 
    catch (UtilException e)
    {
      Trace.out(e);
      nodeMap = null;
    } 
    catch (ClusterInfoException e)
    {
      Trace.out(e);
      nodeMap = null;
    }
    
    // node numbers starting at zero are shifted so instance numbers start at one
    boolean hasFirstNodeNumAsZero = false;
    if (nodeMap!=null)
    {
      // If any node number is "0", every number is shifted. For example, node numbers 0, 1, 2
      // become instance numbers 1, 2, 3. In that case nodeName must be a key in the map, or
      // parseInt receives null and throws NumberFormatException.
      hasFirstNodeNumAsZero = nodeMap.containsValue("0");
      instanceNum = (String)nodeMap.get(nodeName);
      if (hasFirstNodeNumAsZero)
	instanceNum = String.valueOf(Integer.parseInt(instanceNum) + 1);
    }

    return instanceNum;    
  }
  
 } // class RACASM
