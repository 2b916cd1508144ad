package oracle.sysman.assistants.rconfig.engine;

import java.util.ArrayList;

import oracle.ops.mgmt.has.ClusterAliasException;
import oracle.ops.mgmt.trace.Trace;
import oracle.sysman.assistants.util.ClusterDatabaseUtils;
import oracle.sysman.assistants.util.ClusterUtils;
import oracle.sysman.assistants.util.InstanceAccessException;
import oracle.sysman.assistants.util.InstanceEntryManagerOPS;
import oracle.sysman.assistants.util.InstanceEntryManipulatorOPS;
import oracle.sysman.assistants.util.OsUtilsBase;

/**
 * <p>Name: RAC<p>
 * <p>Description: Simple data object that contains lists of nodes and instance names.</p>
 */
public class RAC {

  protected ArrayList _nodes;
  protected OraHome _racOrahome;
  protected String[] _instances;
  protected String[] _nodelist;
  protected String[] _listeners;
  protected DBInstance _newDbInstance = null;
  protected DBInstance _existingDbInstance = null;
  protected String _spfile = null;
  protected ClusterUtils _clusterUtils;
  protected ClusterDatabaseUtils _clusterDatabaseUtils;
  protected String _recoverySize; 
  protected String _remoteListenerAlias;
  private String[] [] _logArchiveDestsStandby = null;
  
  public static final String SYSMAN_USER_NAME = "sysman";
  public static final String SYSDBA_USER_NAME = "sys";
  public static final String DBSNMP_USER_NAME = "dbsnmp";


  public RAC () { 
    
  }

  /**
   * Order matters here. assignInstancesToNodes must run before the clone, because
   * getLocalInstanceName reads _instances[0], and isSharedHome below reads _nodelist. nodes must
   * be non-empty.
   */
  public RAC (DBInstance existingDbInstance, String SIDPrefix, OraHome orahome, ArrayList nodes) throws CloneNotSupportedException, InstanceAccessException
  {
    _nodes = nodes;
    _racOrahome = orahome;
    _existingDbInstance = existingDbInstance;

    //Decides instance names per node based on default logic
    assignInstancesToNodes(SIDPrefix);
    
    // The new instance starts as a clone of the existing one. It then takes the first generated
    // instance name and the RAC home.
    _newDbInstance = (DBInstance)_existingDbInstance.clone();
    _newDbInstance.setName(getLocalInstanceName());
    _newDbInstance.setOraHome(_racOrahome);
    Trace.out("Existing instance orahome="+_existingDbInstance.getOraHome().getHome()+"\nnew instance orahome="+_newDbInstance.getOraHome().getHome());
    Trace.out("New Instance dbDomain=" + _newDbInstance.getDBDomain());


    //  add service 
    if (OsUtilsBase.isWindows())
    {
    	Node node = (Node) nodes.get(0);
		InstanceEntryManipulatorOPS instanceEntryObjOPS = 
			InstanceEntryManagerOPS.getInstanceEntryManipulator(getOraHome().getOracleHome().getHome(), this.isSharedHome());

		InstanceManagement.addEntry(
				   instanceEntryObjOPS, 
				   node.getInstance(), 
				   node.getNonQualifiedName(),
				   node.getNonQualifiedName(), /* add first node service */
				   this.getNewDBInstance().getDBUniqueName());

    }
  }


  public OraHome getOraHome () {
    return _racOrahome;
  }

  /**
   * getClusterUtils is called only to fill the cache. _nodelist must already be set by
   * assignInstancesToNodes.
   */
  public  boolean isSharedHome()
  {
    getClusterUtils();
    return ClusterUtils.isShared(_racOrahome.getHome(), _nodelist);
  }

  public String[] getInstanceNames()
  {
      return _instances;
  }

  public String[] getNodeList()
  {
    return _nodelist;
  }

  /**
   *Fill the list of instances and node lists based on the prefix. The nodes
   *are updated with their instances names as well.
   *@param sidPrefix for generating names of nodes
   */
   protected void assignInstancesToNodes(String sidPrefix)
  {
    // Names are the prefix plus a 1-based position. For example, prefix "orcl" with three nodes
    // gives orcl1, orcl2, orcl3. _instances and _nodelist stay parallel to _nodes.
    _instances = new String[_nodes.size()];
    _nodelist = new String[_nodes.size()];
    for (int i =0; i < _nodes.size(); i++)
    {
      _instances[i] = sidPrefix + (i+1);
      Node node = (Node)_nodes.get(i);
      node.setInstance(_instances[i]);
      _nodelist[i] = node.getNonQualifiedName();
    }
  }
  public ArrayList getNodes()
  {
    return _nodes;
  }

  /**
   * Allows overriding of the spfile location on the rconfig API
   * @param spfileLoc is the new spfile location to use
   */
  public void setSPFileLocation(String spfileLoc)
  {
    _spfile = spfileLoc;
  }

  public String getSPFileLocation()
  {
    return _spfile;
  }

  /**
  *Returns a string with the new instance name to use 
  */
  String getLocalInstanceName()
  {
      // The instance of the first node in the list is treated as the local one.
      return _instances[0];
  }


  /**
    * Returns the new Database Instance object, cloned from the existing instance.
    */
  DBInstance getNewDBInstance()
  {
    return _newDbInstance;
  }

   /**
 * Simple accessor for the Existing Database Instance associated with this object
 */
  DBInstance getExistingDBInstance()
  {
	  return _existingDbInstance;
  }

  /**
   * Cluster utils object which might be cached for subsequent calls.
   * @return _clusterUtils the ClusterUtils cached object.
   */
  public ClusterUtils getClusterUtils()
  {
    // Lazily created, then reused for the lifetime of this object.
    if (_clusterUtils == null)
    {
      _clusterUtils = ClusterUtils.getInstance();
    }
    return _clusterUtils;
  }

  /**
   * Provides a cached ClusterDatabaseUtils object that can be reused by many methods.
   * @return _clusterDatabaseUtils the ClusterDatabaseUtils cached object.
   */
  public ClusterDatabaseUtils getClusterDatabaseUtils()
  {
    if (_clusterDatabaseUtils == null)
    {
      // Built once from the global DB name at first use. Later changes to that name are not picked
      // up.
      _clusterDatabaseUtils = new ClusterDatabaseUtils(getNewDBInstance().getGlobalDBName(), getClusterUtils());
    }
    return _clusterDatabaseUtils;
  }
  public String [] getListenerAliases()
  {
    // Aliases are returned in the same order as _nodes.
    String [] listenerAliases = new String[_nodes.size()];

    for (int i = 0; i < _nodes.size(); i++)
    {
      listenerAliases[i] = ((Node)_nodes.get(i)).getListenerName();
    }
    Trace.out("listenerAliases.length="+listenerAliases.length);

    return listenerAliases;
  }

  public String[] getListeners()
  {
    return _listeners;
  }

  /**
   * Allows for caching of the new list of listeners.
   * @param listeners a list that should be in the same order as the list of nodes.
   */
  public void setListeners(String[] listeners)
  {
    _listeners = listeners;
  }
  public String getRecoverySize()
  {
    return _recoverySize;
  }

  public void setRecoverySize(String size)
  {
    _recoverySize = size;
  }
  public String getRemoteListenerAlias()
  {
    return _remoteListenerAlias;
  }

  public void setRemoteListenerAlias(String rListener)
  {
    _remoteListenerAlias = rListener;
  }


  /**
   * Convenience method that looks at the home of the two different existing and new DBInstances for equality.
   * @return true, if they have the same home (oracle home).
   */
  public boolean inPlaceConv()
  {
    // This is an exact string comparison of the two home paths. Both instances must be set.
    return _existingDbInstance.getOraHome().getHome().equals(_newDbInstance.getOraHome().getHome());
  }

  public String getDBServiceName()
  {
    return _newDbInstance.getDBServiceName();
  }
  /**
   * Gets a password for a given user on the new DBInstance.
   * @return String the password.
   * @param userName the user name trying to get the password for. 
   */
  public String getPassword( String userName )  throws InvalidConfigurationException
  {
    return _newDbInstance.getPassword( userName );
  }
  public String getClusterName() throws ClusterAliasException
  {
    return (getClusterUtils().getClusterName()); // Failures here should be by exception
  }

  public String getGlobalDBUniqueName()
  {
	  return _newDbInstance.getGlobalDBUniqueName();
  }

  public String getDBUniqueName()
  {
	  return _newDbInstance.getDBUniqueName();
  }

  public void setLogArchiveDestsStandby(String[][] archDests) {
	// A null argument is ignored and keeps the previous value.
	if (archDests == null){
	  return;
	}
	  
	_logArchiveDestsStandby = archDests;
  }
  
  public String[][] getLogArchiveDestsStandby() {
	return _logArchiveDestsStandby;
  }
}
