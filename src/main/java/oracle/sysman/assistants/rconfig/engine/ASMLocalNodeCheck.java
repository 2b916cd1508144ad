package oracle.sysman.assistants.rconfig.engine;

import java.util.Arrays;
import java.util.List;

import oracle.ops.mgmt.asm.ASMConfigurationException;
import oracle.ops.mgmt.asm.ASMInstanceException;
import oracle.ops.mgmt.asm.ASMInstanceNotExistException;
import oracle.ops.mgmt.trace.Trace;
import oracle.sysman.assistants.rconfig.util.RConfigResource;
import oracle.sysman.assistants.rconfig.util.XMLHelper;
import oracle.sysman.assistants.util.ClusterUtils;
import oracle.sysman.assistants.util.OracleHome;
import oracle.sysman.assistants.util.sqlEngine.SQLEngine;
import oracle.sysman.assistants.util.sqlEngine.SQLFatalErrorException;

/**
 * This class performs local node centric checks: whether a cluster is
 * configured, whether the home is RAC enabled, the ASM version, the state
 * of the ASM instance and whether databases depend on it.
 */
public class ASMLocalNodeCheck extends ClusterStep
{

  /**
   * Node lists from the home and from CRS, filled on the first returnValueInXML call and reused
   * afterwards.
   */
  private List _ouiList;
  private List _crsList;
	
  public ASMLocalNodeCheck(String requestName)
  {
    super(requestName);
  }

  protected String runStep(List warnings) throws InvalidConfigurationException
  {
    return checkLocalNode(_newOrahome.getOracleHome(), _asminstance, _localNode, warnings);
  }
  

  /**
   * 
   * @param oracle_home The Oracle home.
   * @param asminstance The ASM instance, may be null.
   * @param localNode The local node.
   * @param warnings The list of warnings.
   * @return SUCCESS or the error message.
   * @throws InvalidConfigurationException
   */
  public static String checkLocalNode(OracleHome oracle_home, ASMInstance asminstance, String localNode, List warnings) 
  throws  InvalidConfigurationException
  {
	try
	{
	  Trace.out("Performing ASMLocalNodeCheck");	
	
	  ClusterUtils c_util = ClusterUtils.getInstance();
	  if (c_util.isCluster() == false) 
	  {
		return RConfigResource.getString("CLUSTER_NOT_CONFIGURED");
	  }
	
      if (oracle_home.isClusterInstalled(null) == false)
      {
        return RConfigResource.getString("DB_HOME_NOT_RAC_ENABLED");
      }
      
	  // Do the version check on local node for only ASM SI to ASM RAC
	  if (Environment.validateASMVersionForNodes(localNode) == false)
	  {
		return RConfigResource.getString("CRS_11_VERSION_CHECK_FAILED");  
	  }
	   
      // Check the state of the ASM instance and the databases depending on it
      if (asminstance != null) 
      {
      	// Any previously held utility ASM instance is discarded, so getInstance builds one from
      	// this asminstance's context.
      	oracle.sysman.assistants.util.asm.ASMInstance.destroy();
		oracle.sysman.assistants.util.asm.ASMInstance asm =
			oracle.sysman.assistants.util.asm.ASMInstance.getInstance(
				new Context(asminstance));
				
		// 2 and 8 stop the check with a message. 4 means running. Any other code is only traced,
		// and the dependent database check still runs.
		switch (asm.validateASM()) 
		{
			case 2:
				return RConfigResource.getString("ASM_INSTANCE_NOT_ENABLED");
						
			case 4:
				Trace.out("ASM is present and running ");
				break;
           
			case 8:
				return RConfigResource.getString("ASM_INSTANCE_NOT_RUNNING");
                
			default:
				Trace.out("Encountered CSS Problem ...");
				break;
		}
          
        SQLEngine sqlEngine = asm.getSQLEngine();
        // Counts distinct databases connected through instances other than this one. One database
        // gets the singular message, several get the plural.
        String [] dependentDBList = sqlEngine.executeQuery("select unique(DB_NAME) from gv$asm_client where status='CONNECTED'" + 
                                                           " and INSTANCE_NAME not in (select INSTANCE_NAME "  + 
                                                           " from v$instance);");
        Trace.out("Number of databases which are dependent on this ASM="+dependentDBList.length);
        //  Connected databases to this ASM
        if(dependentDBList.length > 0)
        {
          String dbListStr = InstanceManagement.convertStringArrayToString(dependentDBList);
          if(dependentDBList.length == 1)
          {
            Trace.out(RConfigResource.getString("DEPENDENT_DATABASE_RUNNING",new String[]{dbListStr}));
            return RConfigResource.getString("DEPENDENT_DATABASE_RUNNING",new String[]{dbListStr});		
          }
          else
          {
            Trace.out(RConfigResource.getString("DEPENDENT_DATABASES_RUNNING",new String[]{dbListStr}));
            return RConfigResource.getString("DEPENDENT_DATABASES_RUNNING",new String[]{dbListStr});		
          }
        }
      }
	}
	catch (SQLFatalErrorException se)
	{
	  Trace.out("Encountered SQLFatalErrorException::" + se.getMessage());
	  Trace.out(se);
	  throw new InvalidConfigurationException(se);
	}
	catch (ASMInstanceNotExistException ae)
	{
	  Trace.out(ae);
	  return RConfigResource.getString("ASM_INSTANCE_NOT_EXIST");
	}
    catch (ASMInstanceException ae)
    {
      Trace.out(ae);
      return RConfigResource.getString("ASM_INSTANCE_NOT_EXIST");
    }
	catch ( ASMConfigurationException ae)
	{
	  Trace.out(ae);
	  throw new InvalidConfigurationException(ae);
	}
	catch (Exception e)
	{
	  Trace.out(e);
	  throw new InvalidConfigurationException(e);
	}
   
	return SUCCESS;
  }

  protected String returnValueInXML( ) 
  	throws Exception
  {

	// The lists are loaded once. A later call reuses them even if the home's nodes or the CRS
	// nodes have changed.
	if ( _ouiList == null || _crsList == null)
	{
	  String[] ouiNodeNames = _newOrahome.getOracleHome().getNodeNames(null);

	  _ouiList = Arrays.asList(ouiNodeNames);
      Trace.out( 3, "OUI Node List Length=" + _ouiList.size() );
      
      String[] crsNodeNames = ClusterUtils.getInstance().getNodes();
      _crsList = Arrays.asList(crsNodeNames);
	}
	
	return retValForConvert();
  }
  
  /**
   * This methods returns the XML result string. This method 
   * uses the OUI data (the list of data returned by OUI). 
   */
  private String retValForConvert() throws Exception {
	
	StringBuffer buf = new StringBuffer( 1024 * 8 );
	  
	buf.append( "        " + XMLHelper.createStartNode( "NodeList" ) );
	Trace.out( 3, "Nodelist length=" + _nodeList.length);
	Trace.out( 3, "Nodes length=" + _nodes.size());

	// Writes one Node element for each entry in _nodes, named by its qualified name.
	for (int n = 0; n < _nodes.size(); n++) {
	  Node node = (Node)_nodes.get(n);
      buf.append( "        " + XMLHelper.createStartNode( "Node", 
									  "name", node.getQualifiedName() ) );
	  
	  appendSoftwareInstalled( buf, node );
	  
      buf.append( "\n        " + XMLHelper.createEndNode( "Node" ) );
	}
	buf.append( "        " + XMLHelper.createEndNode( "NodeList" ) );

    oracle.sysman.assistants.util.asm.ASMInstance asm = 
      oracle.sysman.assistants.util.asm.ASMInstance.getInstance(new Context(_asminstance));  
	appendDiscoveryString( buf, asm );
    return buf.toString();
  }
   
  /**
   * Appends the node's software installation information to 
   * the buffer. 
   * 
   * @param buf The string buffer where this information is 
   *  appended to.
   * @param node The node which is being processed. 
   * @throws Exception
   */
   private void appendSoftwareInstalled( StringBuffer buf, Node node )
					throws Exception
   {
	  // Both lists are matched on the non-qualified name. "Software Installed" needs the node in
	  // both the home's list and the CRS list.
	  boolean bRAC = _ouiList.contains(node.getNonQualifiedName());
          boolean bCRS = _crsList.contains(node.getNonQualifiedName());
	  
	  if (bRAC == true && bCRS == true) {
          buf.append("         "
			 + "Software Installed" );
	  } else {
		  buf.append("         "
              + "Software Not Installed" );	
	}
   }

   /**
    * Appends the ASM disk discovery strings to the buffer.
    * 
    * @param buf The string buffer where this information is appended to.
    * @param asm The ASM instance queried.
    * @throws Exception
    */
  private void appendDiscoveryString( StringBuffer buf, oracle.sysman.assistants.util.asm.ASMInstance asm )
      throws Exception
  {
    String isEmpty = "no";
    SQLEngine sqlEngine = asm.getSQLEngine();
    String [] discoveryStrings = sqlEngine.executeQuery("select value from v$parameter where name='asm_diskstring'");
    Trace.out("DiscoveryStrings="+discoveryStrings.length);
    // With no rows, the element gets empty="yes" and a fixed text. Otherwise the values are joined
    // with ", " placed only between them, so three values give two separators.
    isEmpty = discoveryStrings.length == 0?"yes":"no";

    buf.append( "        " + XMLHelper.createStartNode( "DiscoveryString" , "empty", isEmpty));

    if (discoveryStrings.length >0 ) {
      for (int i = 0; i < discoveryStrings.length; i++) {
        Trace.out("DiscoveryString[ "+ i + " ] : " + discoveryStrings[i]);
        buf.append( "        " + discoveryStrings[i] );
        if (i != (discoveryStrings.length - 1))
          buf.append( ", ");
      }
    }
    else
        buf.append("\n        No Discovery String found for this ASM");
    buf.append( XMLHelper.createEndNode( "DiscoveryString" ) );
    
  }
  
}
