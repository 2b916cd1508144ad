/*
 * Parses and runs a validation step that checks a requested listener port, the nodes and a new
 * instance-name prefix, then reports where local database and recovery files live. While parsing,
 * the InstancePrefix element's text and the Listener element's first attribute are captured, and
 * every other child element is handed to the parent class. runStep passes these values, together
 * with the inherited node list, database instance and new home, to checkOptions, which stops at
 * the first check that does not return SUCCESS. The step's XML result comes from
 * currentStorageReturnValue, which tests whether the data/control files and the recovery files are
 * accessible across the nodes and writes both answers as XML fragments.
 */
package oracle.sysman.assistants.rconfig.engine;

import java.util.List;

import oracle.ops.mgmt.trace.Trace;
import oracle.sysman.assistants.rconfig.parser.ConfigElement;
import oracle.sysman.assistants.rconfig.util.RConfigResource;
import oracle.sysman.assistants.rconfig.util.XMLHelper;
import oracle.sysman.assistants.util.sqlEngine.SQLFatalErrorException;

import org.xml.sax.Attributes;

/**
 * <p>Name: OptionsCheck </p>
 * <p>Description: This is a validate-type step, checking the requested nodes and listener ports and the new instance prefix.</p>
 * <p>Extends: ClusterStep  </p>
 */

public class OptionsCheck extends ClusterStep
{

  /**
   * Null until a Listener element is parsed; after that it holds the trimmed port text, or "" when
   * the attribute is missing or blank.
   */
  private String _listenerPort  = null;
  /**
   * Set only when an InstancePrefix element ends, so it stays null if the request has none.
   */
  private String _newSIDPrefix = null;

  public OptionsCheck(String requestName)
  {
    super(requestName);
  }

  public ConfigElement startChild(
    String uri,
    String localName,
    String qName,
    Attributes attributes,
    String chData
  )
  {
    // Returning this keeps the step as the handler, so endChild later receives the element's
    // character data.
    if (localName.equals("InstancePrefix"))
    {
      _isParsed = true;
      return this;
    }
    if (localName.equals("Listener"))
    {
      _isParsed = true;
      // Only the first attribute is read, whatever its name; with no attributes, SAX getValue(0)
      // gives null, which ends up stored as "".
      String port = attributes.getValue(0);
      _listenerPort =
        (port == null) ? null : port.trim();
      if (_listenerPort == null || _listenerPort.length() == 0)
      {
        _listenerPort = "";
      }
      return null;
    }
    return super.startChild(
      uri,
      localName,
      qName,
      attributes,
      chData);
  }
  public void endChild(String uri, String localName, String name, String chData)
  {
    if (localName.equals("InstancePrefix"))
    {
      // The character data is stored exactly as given, without the trimming applied to the port.
      _newSIDPrefix = chData;
      Trace.out(3, "NewSIDPREFIX=" + _newSIDPrefix);
    }
    else
    {
      super.endChild(uri, localName, name, chData);
    }
  }
  /**
   * Returns a string with the new prefix to use for all the instances.
   */
  public String getNewPrefix()
  {
    return _newSIDPrefix;
  }

 /**
   *Returns a string with the new port to use for the listener
   */
  public String getPort()
  {
    return _listenerPort;
  }

  /** (non-Javadoc)
   * Implements running this step by calling the static method
   * @see oracle.sysman.assistants.rconfig.engine.Step#runStep()
   */
  protected String runStep(List warnings) throws InvalidConfigurationException
  {
     // Any option missing from the request reaches the checks as null (prefix) or unchanged from
     // its field value.
     return  checkOptions(
		_nodeList,
		_listenerPort,
		_newSIDPrefix,
		_dbinstance,
		_newOrahome,
		warnings );
  }

  /**
   * Performs the step with all the information encapsulated into parameters (so the logic can be reused by other steps and as well invoked without requiring Request objects).
   */
  public static String checkOptions(
    String[] nodeList,
    String listenerPort,
    String newSIDPrefix,
    DBInstance dbinstance,
    OraHome newOrahome,
    List warnings)
    throws InvalidConfigurationException
  {
    String returnValue = null;

    // validate the nodes and the listener port
    NetConfig netconfig =
      new NetConfig(nodeList, newOrahome.getHome());
    // The assignment inside the test keeps the failure message so it can be returned as is; the
    // instance-name check below runs only when this one returned SUCCESS.
    if (
      !(
        (returnValue =
          netconfig.validateNodesAndPorts(
            listenerPort,
            dbinstance, warnings))
          .equals(SUCCESS)))
    {
      return returnValue;
    }

    //CHECK IF RAC STYLE SID IS POSSIBLE.
    if (!(returnValue =
          Environment.validateInstances(
            nodeList,
            newSIDPrefix,
            dbinstance))
          .equals(SUCCESS))
    {
      return returnValue;
    }
    return SUCCESS;
  }

  /** (non-Javadoc)
   * @see oracle.sysman.assistants.rconfig.engine.Step#returnValueInXML()
   */
  protected String returnValueInXML() throws Exception
  {
    return currentStorageReturnValue(_dbinstance, _asminstance, _localNode, _nodeList, _requestName);
  }

  public static String currentStorageReturnValue(DBInstance dbinstance, ASMInstance asminstance, String localNode, String[] nodeList, String requestName  ) throws  Exception
  {
    Trace.out("Entering currentStorageReturnValue()");
	try {
	    String dbAreaStatus;
	    String recAreaStatus;
	    String localStorageType;
	    boolean bDBShared = false;
	    boolean bRecShared = false;
	    // Standby preparation must come before the queries below; the finally block undoes it with
	    // restoreStandby and then done, whether the method returns or throws.
	    dbinstance.prepareStandby();

	    localStorageType = dbinstance.getLocalStorageType();

	    // check whether db area values are accessible or not
	    dbAreaStatus = getLocalStorageStatusForDBArea(dbinstance, asminstance, localNode,localStorageType,nodeList, requestName);
	    Trace.out("local db storage status=" + dbAreaStatus);
	    // The shared flag becomes true only when the status text equals the LOCAL_STORAGE_SHARED
	    // resource string exactly; every other status leaves it false.
	    if (dbAreaStatus.equals(RConfigResource.getString("LOCAL_STORAGE_SHARED")))
	    {
	      bDBShared = true;
	    }

	    // check whether recovery files area is accessible or not
	    recAreaStatus = getLocalStorageStatusForRecArea(dbinstance, asminstance, localNode, localStorageType,nodeList, requestName);
	    Trace.out("local recovery storage status=" + recAreaStatus);
	    if (recAreaStatus.equals(RConfigResource.getString("LOCAL_STORAGE_SHARED")))
	    {
	      bRecShared = true;
	    }

	    // Four elements are written in a fixed order: storage type, database-area state with a
	    // shared attribute, existing recovery area, and recovery-area state with a shared
	    // attribute, each value on its own indented line.
	    StringBuffer buf = new StringBuffer(8192);

	    buf.append("       " + XMLHelper.createStartNode("LocalStorageType"));
	    buf.append("        " + localStorageType + "\n");
	    buf.append("       " + XMLHelper.createEndNode("LocalStorageType"));

	    buf.append("       " + XMLHelper.createStartNode("LocalStorageStateForDBArea", "shared", String.valueOf(bDBShared)));
	    buf.append("        " + dbAreaStatus + "\n");
	    buf.append("       " + XMLHelper.createEndNode("LocalStorageStateForDBArea"));

	    buf.append("       " + XMLHelper.createStartNode("ExistingRecoveryArea"));
	    buf.append("        " + dbinstance.getRecoveryArea()+"\n");
	    buf.append("       " + XMLHelper.createEndNode("ExistingRecoveryArea"));

	    buf.append("       " + XMLHelper.createStartNode("LocalStorageStateForRecoveryArea", "shared", String.valueOf(bRecShared)));
	    buf.append("        " + recAreaStatus + "\n");
	    buf.append("       " + XMLHelper.createEndNode("LocalStorageStateForRecoveryArea"));

	    return buf.toString();
	}
	catch (SQLFatalErrorException sed)
	{
	     // Only SQL fatal errors are converted to InvalidConfigurationException; any other
	     // exception leaves the method unchanged.
	     throw new InvalidConfigurationException(sed);
	}
	finally
	{
	    dbinstance.restoreStandby();
	    dbinstance.done();
	}
  }
  public static String getLocalStorageStatusForDBArea(DBInstance dbinstance, ASMInstance asminstance, String localNode, String localStorageType,  String[] nodeList, String requestName ) throws InvalidConfigurationException
  {
      try
      {
	      // check whether db area values are accessible or not
	      if(localStorageType==null)
	      {
		    // Passing null lets a caller skip the lookup it may not have done; the type is then
		    // read from the instance.
		    localStorageType = dbinstance.getLocalStorageType();
	      }

	      //get SPFILE location
	      String spfile = dbinstance.getSPFile();
	      // A missing or blank SPFILE stays null for an add-instance request; any other request
	      // falls back to the standard startup-file location under the instance's home.
	      if (spfile == null || spfile.trim().length() == 0)
	      {
		if (requestName.equals(Request.ADD_INSTANCE))
		{
		  spfile = null;
		}
		else {
		  spfile = InstanceManagement.getStdLocationForStartupFiles((dbinstance.getOraHome()).getHome(),
									    dbinstance.getName(), true, true, null);
		}
	      }

	      //get data and control files
	      String [] df_files = dbinstance.getDataAndControlFiles();
	      Trace.out("length of data  =" + df_files.length);

      	      // The accessibility check's status string is returned unchanged;
      	      // currentStorageReturnValue compares it with the LOCAL_STORAGE_SHARED resource text.
      	      return Storage.areFilesAccessible(localStorageType, asminstance, df_files, "Data File", nodeList, localNode, true,requestName );
	}
	catch (SQLFatalErrorException sed)
	{
	     throw new InvalidConfigurationException(sed);
	}

  }

  public static String getLocalStorageStatusForRecArea(DBInstance dbinstance, ASMInstance asminstance, String localNode, String localStorageType,  String[] nodeList, String requestName  )  throws InvalidConfigurationException
  {
      try
      {
	//get recovery files
	if(localStorageType==null)
	  {
	    localStorageType = dbinstance.getLocalStorageType();
	  }

	// Same check as the database area, but over the recovery files and labelled "Recovery Area".
	String [] recovery_files = dbinstance.getRecoveryFiles();
	Trace.out("length of recovery files=" + recovery_files.length);

      	return Storage.areFilesAccessible(localStorageType, asminstance, recovery_files, "Recovery Area", nodeList, localNode, true,requestName );
      }
	catch (SQLFatalErrorException sed)
	{
	     throw new InvalidConfigurationException(sed);
	}
  }
}
