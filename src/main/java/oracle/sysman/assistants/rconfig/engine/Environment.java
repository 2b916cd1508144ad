/*
 * Static checks used before a cluster configuration change. They cover the clusterware major
 * version, read from Cluster after a ClusterInfo is built for the CRS home, and the database major
 * version, read from the DBInstance. An inventory session is also opened and closed, and proposed
 * instance names are tested against the instances registered for cluster databases. Validation
 * methods combine these checks with short-circuit logic. Name checks return a resource message on
 * a clash and Step.SUCCESS otherwise, and checked failures are wrapped in
 * InvalidConfigurationException.
 */
package oracle.sysman.assistants.rconfig.engine;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import oracle.ops.mgmt.cluster.Cluster;
import oracle.ops.mgmt.cluster.ClusterInfo;
import oracle.ops.mgmt.cluster.ClusterInfoException;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.database.ConfigurationException;
import oracle.ops.mgmt.database.ParallelServer;
import oracle.ops.mgmt.database.ParallelServerConfig;
import oracle.ops.mgmt.has.UtilException;
import oracle.ops.mgmt.trace.Trace;
import oracle.sysman.assistants.rconfig.util.RConfigResource;
import oracle.sysman.assistants.util.ClusterUtils;
import oracle.sysman.assistants.util.sqlEngine.SQLFatalErrorException;
import oracle.sysman.oii.oiic.OiicStandardInventorySession;
import oracle.sysman.oii.oiit.OiitTargetLockNotAvailableException;

/**
 * All members are static, and most are package-private.
 */
public class Environment 
{
  /* validate the environment for a particular node
   */
  static boolean validateVersionForLocalNode(DBInstance dbinstance, String nodename)
  throws InvalidConfigurationException
  {
    String[] node = new String[]{nodename};

    // The checks run in order (software, clusterware, database), and && skips the later ones once
    // one returns false.
    if (checkSoftwareVersion(node) && checkCRSVersion() && checkDBVersion(dbinstance))
      return true;

    return false;
  }

  /**
   * Wraps the single name in a one-element array and delegates to the array overload.
   */
  static boolean validateASMVersionForNodes(String nodename)
  throws InvalidConfigurationException
  {
    String[] nodelist = new String[]{nodename};
    return validateASMVersionForNodes(nodelist);
  }

  static boolean validateASMVersionForNodes(String[] nodelist)
  throws InvalidConfigurationException
  {
    if (checkSoftwareVersion(nodelist))
    {
      return true;
    }
    return false;
  }

  static boolean validateVersionForALLNodes(String[] nodelist, DBInstance dbinstance)
  throws InvalidConfigurationException
  {
    if (checkSoftwareVersion(nodelist))
    {
      return true;
    }
    return false;
  }

  static boolean validateVersionForALLNodes(String[] nodelist)
  throws InvalidConfigurationException
  {
    if (checkSoftwareVersion(nodelist))
    {
      return true;
    }
    return false;
  }

  
  /* check CRS version is equal to or greater than 10
   */
  static boolean checkCRSVersion() throws InvalidConfigurationException
  {
    try
    {
      ClusterUtils clusterUtil = ClusterUtils.getInstance();

      // The created object is not kept; the version string is read from Cluster only after it has
      // been built.
      new ClusterInfo(clusterUtil.getCRSHome());

      Trace.out(3, "Cluster.getVersion=" + Cluster.getVersionString());
      String versionString = Cluster.getVersionString();

      // make sure we got a non-null return
      if ((versionString != null) && (versionString.length() > 0))
      {
        StringTokenizer st = new StringTokenizer(versionString, ".");
        String majorVersion;

        // A string made only of dots yields no token, so the whole string is parsed and the parse
        // fails.
        if (st.hasMoreTokens())
          majorVersion = st.nextToken();
        else
          majorVersion = versionString;

        Trace.out(3, "Major Version=" + majorVersion);

        return Integer.parseInt(majorVersion) >= 10;
      }

      return false;      /* return false if no version was found */
    }
    catch (ClusterInfoException ce)
    {
     throw new InvalidConfigurationException(ce);
    }
    catch (UtilException ce)
    {
      throw new InvalidConfigurationException(ce);
    }
  }


  /* validate the cluster Software with the given nodelist
   *
   */
  static boolean checkSoftwareVersion(String[] nodelist) throws InvalidConfigurationException
  {
  	String localNode = nodelist[0];
  	// The method either returns true or throws, so callers never see false from it.
  	OiicStandardInventorySession session = new OiicStandardInventorySession ("RCONFIG", "10.2.0.0.0");
  	
  	try
  	{  		
  		session.initSession(0);
  		
  		return true;  		
  	}
  	catch (OiitTargetLockNotAvailableException e) 
  	{
      throw new InvalidConfigurationException(e);
    } 
  	catch (IOException e) 
  	{
      throw new InvalidConfigurationException(e);
    } catch (Exception e) {
    	throw new InvalidConfigurationException(e);
    }
    finally
    {
      // The session is ended whether initSession succeeds or throws.
      session.endSession();
    }
  }

  static boolean checkDBVersion(DBInstance dbinstance) throws InvalidConfigurationException
  {
    try
    {
      String versionString = dbinstance.getDBVersion();

      // make sure we got a non-null return
      if ((versionString != null) && (versionString.length() > 0))
      {
        // Uses the same major-version rule as checkCRSVersion: the number before the first dot
        // must be at least 10.
        StringTokenizer st = new StringTokenizer(versionString, ".");
        String majorVersion;

        if (st.hasMoreTokens())
          majorVersion = st.nextToken();
        else
          majorVersion = versionString;

        Trace.out(3, "Major Version=" + majorVersion);

        return Integer.parseInt(majorVersion) >= 10;
      }

      return false;      /* return false if no version was found */
    }
    catch (SQLFatalErrorException se)
    {
    	Trace.out("Encountered SQLFatalErrorException::" + se.getMessage());
    	Trace.out(se);
        
      throw new InvalidConfigurationException(se);
    }
  }


  /* validate the database configuration
   */
  static String validateDB()
  {
    return Step.SUCCESS;
  }


  /* return the storage type (ASM | CFS) 
   * for the specified node list.
   * ASM is returned only if every node is an ASM node,
   * otherwise CFS is returned.
   */
  static String getStorageType(String[] nodelist, OraHome orahome)
  {
    String[] asmNodes = new String[0];

    if (asmNodes.length > 0)
    {
      List asmList = Arrays.asList(asmNodes);

      for (int n = 0; n < nodelist.length; n++)
      {
        if (!asmList.contains(nodelist[n]))
        {
          return "CFS"; // It is not ASM on this node, so return storage type as CFS
        }
      }

      return "ASM"; // All nodes are ASM nodes, return ASM
    }

    return "CFS"; // No ASM nodes known, return CFS
  }
  
  /**
   * Looks up the configuration registered under this database's unique name and reports a clash if
   * instanceName is among its instances.
   */
  static String validateInstance(String[] nodelist, String instanceName, DBInstance dbinstance) 
  throws InvalidConfigurationException
  {
    try
    {

      Trace.out("Is Cluster Database=" + dbinstance.isCluster());
      ParallelServer clusterDB = Cluster.getParallelServer(dbinstance.getDBUniqueName());
      ParallelServerConfig cDBConfig = clusterDB.getConfiguration();

      List instanceList = Arrays.asList(cDBConfig.enumerateInstances());

      Trace.out(3, "Checking for instanceName=" + instanceName);
      if (instanceList.contains(instanceName))
      {
      	String[] values = {instanceName};
        return RConfigResource.getString("INSTANCE_ALREADY_EXISTS",values);
      }
    }
    catch (Exception e) 
    {
      throw new InvalidConfigurationException(e);
    }

    return Step.SUCCESS;
  }


  /* checks that the instance names to be created are not already in use
   */
  static String validateInstances(String[] nodelist, String SIDPrefix, DBInstance dbinstance)
  throws InvalidConfigurationException
  {
    try
    {
      // Example: for a cluster database with maximum thread 2, prefix "orcl" and two nodes, the
      // candidates are orcl3 and orcl4; for a non-cluster database they are orcl1 and orcl2.
      int startThreadNum = 1;

      //  for a cluster database, new instance numbers start after the highest thread number
      Trace.out("Is Cluster Database=" + dbinstance.isCluster());
      if (dbinstance.isCluster())
      {
        startThreadNum = Integer.parseInt(dbinstance.getMaxThreadNumber()) + 1;
      }
      
      Trace.out("startThreadNum=" + startThreadNum);

      String[] clusterDBs = Cluster.listParallelServers();

      for (int p = 0; p < clusterDBs.length; p++)
      {
        // read the configuration with the current, 10.1 and 9.2 versions
        // until one of them succeeds
        int threadSuffix = startThreadNum;
        ParallelServer clusterDB = Cluster.getParallelServer(clusterDBs[p]);

        ParallelServerConfig cDBConfig = null;
        // The configuration is read at the current version first, then at 10.1, then at 9.2.
        try
        {
          cDBConfig = clusterDB.getConfiguration();
        }
        catch (ConfigurationException ce)
        {
          try
          {
            clusterDB = Cluster.getParallelServer(clusterDBs[p], null, Version.get101Version());
            cDBConfig = clusterDB.getConfiguration();
          }
          catch (ConfigurationException ce101)
          {
            try
            {
              clusterDB = Cluster.getParallelServer(clusterDBs[p], null, Version.get92Version());
              cDBConfig = clusterDB.getConfiguration();
            }
            catch (Exception oe)
            {
              Trace.out(oe);
              // A database whose configuration cannot be read at any version is skipped instead of
              // failing the whole check.
              continue;
            }
          }
        }
        
        List instanceList = Arrays.asList(cDBConfig.enumerateInstances());

        // One candidate name is generated per node, and the first one already in use stops the
        // check with an error message.
        for (int i = 1; i <= nodelist.length; i++)
        {
          String instanceName = SIDPrefix + threadSuffix++;

          Trace.out(3, "Checking for instanceName=" + instanceName);
          if (instanceList.contains(instanceName))
          {
          	String[] values = {instanceName};
            return RConfigResource.getString("INSTANCE_ALREADY_EXISTS",values);
          }
        }
      }
    }
    catch (Exception e)
    {
      throw new InvalidConfigurationException(e);
    }

    return Step.SUCCESS;
  }  


  /**
   * Function to get the nodes available to work with
   * for a RAC database
   */
  public static String[] getRacNodes(DBInstance dbinstance) throws InvalidConfigurationException
  {
    // Node names come from the cluster configuration of this database's unique name; any failure
    // is wrapped.
    try
    {
      Trace.out("getting rac nodes");
      ParallelServer clusterDB = Cluster.getParallelServer(dbinstance.getDBUniqueName());
      ParallelServerConfig cDBConfig = clusterDB.getConfiguration();
      return cDBConfig.enumerateNodes();
    }
    catch (Exception e)
    {
      throw new InvalidConfigurationException(e);
    }
  }
}
