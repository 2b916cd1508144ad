/*
 * Registers a cluster database, or its ASM instances, as EM targets with a central agent.
 * createTargets works through the static ParamsManager: it picks a listener and port, stores host,
 * SID, names, passwords, node list and cluster name as parameters and flags, and only then calls
 * perform on the emcp EMConfig, so every value must be set before that call. createASMTargets
 * instead builds a Context and hands registration to the ASMInstance object. Both methods turn any
 * exception into an InvalidConfigurationException whose message tells the user to run emca from
 * the home's bin directory.
 */
package oracle.sysman.assistants.rconfig.engine;

import java.io.File;
import java.net.InetAddress;

import oracle.ops.mgmt.trace.Trace;
import oracle.sysman.assistants.rconfig.util.RConfigResource;
import oracle.sysman.assistants.util.ClusterDatabaseUtils;
import oracle.sysman.assistants.util.CommonUtils;
import oracle.sysman.assistants.util.NetworkUtilsOPS;
import oracle.sysman.assistants.util.attributes.CommonAttributes;
import oracle.sysman.emcp.ParamsManager;

  /**
   * Holds no state of its own; all shared state lives in ParamsManager and ASMInstance.
   */
  public class EMConfig
  {    
    
    public static void createTargets(RAC rac,String agentHome, String clusterName)
    throws InvalidConfigurationException
    {
      // Declared outside the try so the catch block can build the emca path; if the failure comes
      // before the assignment, that path begins with "null".
      String home=null;

      try
      {
        //get the sid for which we are supposed to register as an EM Target
        String sid=rac.getInstanceNames()[0];

        //get the home for the emcapp
        home=rac.getOraHome().getHome();

        String[] nodeNames=rac.getNodeList();

        ClusterDatabaseUtils clustdbUtils = rac.getClusterDatabaseUtils();
        // The utility is given the cluster database utilities before getLocalListenerProperties is
        // called on it in the loop below.
        NetworkUtilsOPS netUtilOPS = new NetworkUtilsOPS(nodeNames,home,rac.isSharedHome());
        netUtilOPS.setClustDbUtils(clustdbUtils);

        String[] listeners=rac.getListeners();

        //default listener and port, overridden later if a RAC listener is detected
        String listener="LISTENER";
        // These defaults remain when no RAC listener is found, or no listener has its prefix.
        String port="1521";

        //get the localhost name
        String localhost= InetAddress.getLocalHost().getHostName();
        Trace.out("localhost="+localhost);

        //get the emca instance
        oracle.sysman.emcp.EMConfig emConfig = new oracle.sysman.emcp.EMConfig();

        // ParamsManager is static, so these flags and every later setParam stay in place until
        // perform reads them.
        ParamsManager.setFlag("-config", true);
        ParamsManager.setFlag("db", true);

        Trace.out("Listeners.length="+listeners.length);
        //find the rac listener
        CommonUtils.RACListener currlsnr = CommonUtils.getRacListener(nodeNames);

        // Without a detected RAC listener, the loop is skipped and the LISTENER/1521 defaults are
        // kept.
        if(currlsnr != null)
        {
          Trace.out("RACListener prefix="+currlsnr.getLsnrPrefix());
          // Each listener's local properties give the port in props[0] and the prefix in props[1];
          // the first whose prefix equals the RAC listener prefix wins. For example, with
          // listeners {A, B} where only B's prefix matches, listener becomes B and port becomes
          // B's props[0].
          for(int i = 0;i < listeners.length;++i)
          {

            Trace.out("checking listener="+listeners[i]);
            
            //listeners[i] is simply the name of the listener.
            String[]props=netUtilOPS.getLocalListenerProperties(listeners[i]);
            // Listeners with no properties are skipped rather than treated as a failure.
            if(props != null && props.length > 0)
            {
              Trace.out("lsnrPrefix="+props[1]+" port="+props[0]);
            //compare the prefix
              if(props[1] != null && props[1].equals(currlsnr.getLsnrPrefix()) )
              {
              //we have found the correct listener with the correct prefix
                listener = listeners[i];
                port=props[0];
                break;
              }
            }
          }
        }
        else
        {
          Trace.out("NO RAC LISTENER DETECTED");
          //no RAC listener found, use the default LISTENER and 1521
          listener = "LISTENER";
          port = "1521";
        }

        Trace.out("ListenerName=" + listener  + " Port=" + port);

        Trace.out("IEMCAConstants.EM_HOME=" + home);
        Trace.out("IEMCAConstants.REP_DB_HOST=" + localhost);
        Trace.out("IEMCAConstants.REP_DB_PORT=" + port);
        Trace.out("IEMCAConstants.REP_DB_SID=" + sid);

        // EM_HOME and ORACLE_HOME both receive the same home; HOST is the name of the machine
        // running this code, not a cluster node.
        ParamsManager.setParam("EM_HOME",home);
        ParamsManager.setParam("HOST",localhost);
        ParamsManager.setParam("PORT",port);
        ParamsManager.setParam("SID",sid);

        // The unique name comes from the new database instance, not from the old one.
        String dbUniqueName = rac.getNewDBInstance().getDBUniqueName();

        Trace.out("IEMCAConstants.DB_UNIQUE_NAME=" + dbUniqueName);
        ParamsManager.setParam("DB_UNIQUE_NAME",dbUniqueName);
        ParamsManager.setParam("SERVICE_NAME",rac.getDBServiceName());
        Trace.out("IEMCAConstants.REP_DB_SERVICE=" + rac.getDBServiceName());

        ParamsManager.setParam("LISTENER",listener);
        ParamsManager.setParam("ORACLE_HOME",home);

        Trace.out("IEMCAConstants.REP_DB_OH=" + home);
        //set the sys password
        ParamsManager.setParam("SYS_PWD", rac.getPassword(RAC.SYSDBA_USER_NAME));
        if(rac.getPassword(RAC.SYSMAN_USER_NAME) != null)
          ParamsManager.setParam("SYSMAN_PWD", rac.getPassword(RAC.SYSMAN_USER_NAME));
        else if(rac.getPassword(RAC.SYSDBA_USER_NAME) != null)
          ParamsManager.setParam("SYSMAN_PWD", rac.getPassword(RAC.SYSDBA_USER_NAME));
        else
          ParamsManager.setParam("SYSMAN_PWD", "sysman");

        if(rac.getPassword(RAC.DBSNMP_USER_NAME) != null)
          ParamsManager.setParam("DBSNMP_PWD", rac.getPassword(RAC.DBSNMP_USER_NAME));
        else if(rac.getPassword(RAC.SYSDBA_USER_NAME) != null)
          ParamsManager.setParam("DBSNMP_PWD", rac.getPassword(RAC.SYSDBA_USER_NAME));
        else
          ParamsManager.setParam("DBSNMP_PWD", "dbsnmp");
        ParamsManager.setFlag("-cluster",true);


        //set the nodelist
        Trace.out("nodelist=" + rac.getNodeList());

        // Node names and instance names are passed together as separate arrays.
        ParamsManager.setNodeList(rac.getNodeList(),rac.getInstanceNames());

        // A cluster name passed by the caller takes precedence over the one known to the RAC
        // object.
        if (clusterName != null)
        {
          ParamsManager.setParam("CLUSTER_NAME",clusterName);
          Trace.out("IEMCAConstants.REP_DB_CLUSTER From EM=" + clusterName);

        }
        else
        {
          ParamsManager.setParam("CLUSTER_NAME",rac.getClusterName());
          Trace.out("IEMCAConstants.REP_DB_CLUSTER=" + rac.getClusterName());
        }

        Trace.out("IEMCAConstants.CENTRAL_AGT_HOME=" + agentHome);
        ParamsManager.setParam("CENTRAL_AGT_HOME",agentHome);

        ParamsManager.setFlag("centralAgent",true);
        ParamsManager.setFlag("create",false);


        //and run the emca config
        emConfig.perform();
      }


      catch(Exception e)
      {
        //and run the emca script suggestion
        String[] values = {home + File.separator + "bin" + File.separator + "emca"};
        // The message has three lines: the failure text, the exception message, and the emca
        // suggestion built from the home path.
        throw new InvalidConfigurationException(RConfigResource.getString("EM_CONFIG_FAILURE")
                                                + "\n" + e.getMessage()
                                                + "\n" + RConfigResource.getString("EMCA_SCRIPT_SUGGESTION",values));
      }

    }    

    /**
     * Method used to add targets for ASM instances
     *
     */

  public static void createASMTargets(RACASM rac,String agentHome, String clusterName)
  throws InvalidConfigurationException
  {
    // Kept outside the try for the same reason as in createTargets: the catch uses it for the emca
    // path.
    String home=null;

    try
    {
      Trace.out("Creating EM targets for RAC ASM");
      //get the home for the emcapp
      home=rac.getOraHome().getHome();

      // The context is marked as a cluster setup, gets its remote node names and receives the
      // SYSDBA password from the new ASM instance's credentials before ASMInstance is created from
      // it.
      Context ctx = new Context(rac.getNewASMInstance(), rac.getNodeList());
      ctx.getCommonAttributes().setOPS(true);
      ctx.getCommonAttributes().getOPSAttributes().setRemoteNodeNames();
      ctx.getCommonAttributes().setPassword(CommonAttributes.SYSDBA_USER_NAME,rac.getNewASMInstance().getCredentials().getPassword());
      // Any existing ASMInstance is destroyed first so that the following getInstance call works
      // from this context.
      oracle.sysman.assistants.util.asm.ASMInstance.destroy();
      oracle.sysman.assistants.util.asm.ASMInstance asmInstance =
      oracle.sysman.assistants.util.asm.ASMInstance.getInstance(ctx);
      // Detection runs before registration with the central agent at agentHome.
      asmInstance.detectASMInstance();
      Trace.out("AgentHome:"+agentHome);
      Trace.out("OracleHome:"+home);
      asmInstance.registerWithCentralAgent(agentHome);
      Trace.out("Created EM targets for RAC ASM");
    }
    catch(Exception e)
    {
      // Unlike createTargets, this method also traces the exception before wrapping it.
      Trace.out(e);
      //and run the emca script suggestion
      String[] values = {home + File.separator + "bin" + File.separator + "emca"};
      throw new InvalidConfigurationException(RConfigResource.getString("EM_CONFIG_FAILURE")
      + "\n" + e.getMessage()
      + "\n" + RConfigResource.getString("EMCA_SCRIPT_SUGGESTION",values));
    }
  }
 }
