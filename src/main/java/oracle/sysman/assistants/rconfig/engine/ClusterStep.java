/*
 * Collects a step's configuration while the XML is read and turns it into working objects before
 * the step runs. startChild and endChild record the homes, the node list and the management agent
 * settings, and fill one ParsedInstance for each Instance or ASMInstance element; User, Password
 * and Role text goes into whichever of these was opened last. checkNodeList applies each request's
 * node rules. prepare builds the OraHome, DBInstance and ASMInstance objects from the parsed
 * values and decodes the passwords on the way.
 */
package oracle.sysman.assistants.rconfig.engine;

import java.util.ArrayList;
import java.util.Arrays;

import oracle.ops.mgmt.trace.Trace;
import oracle.sysman.assistants.rconfig.parser.ConfigElement;
import oracle.sysman.assistants.rconfig.util.RConfigResource;
import oracle.sysman.assistants.rconfig.util.SecurityUtil;
import oracle.sysman.assistants.util.ClusterUtils;

import org.xml.sax.Attributes;

/**
 * <p>Name: ClusterStep </p>
 * <p>Description: A step on a cluster. It parses the elements every step may hold (homes, the
 * database instance, the ASM instance, the node list and the management agent) and builds their
 * objects before it runs.</p>
 */
public abstract class ClusterStep extends Step
{
  /**
   * Short names of the nodes, rebuilt from _nodes when NodeList ends. It stays empty until then,
   * and checkNodeList rejects an empty list.
   */
  protected String[] _nodeList = new String[0];
  protected ArrayList _nodes = new ArrayList();
  protected DBInstance _dbinstance = null;
  protected ASMInstance _asminstance = null;
  protected OraHome _newOrahome = null;
  protected OraHome _oldOrahome = null;
  protected String _localNode = null;
  protected boolean _isParsed = false;
  protected String _agentHome = null;
  protected String _clusterName = null;

  private String _sourceHome = null;
  private String _targetHome = null;
  private ParsedInstance _parsedDBInstance = null;
  private ParsedInstance _parsedASMInstance = null;
  /**
   * The instance element being read. User, Password and Role write into it, so an Instance or
   * ASMInstance element must come before them.
   */
  private ParsedInstance _parsing = null;

  /** An Instance or ASMInstance element as read, its password not yet decoded. */
  private static class ParsedInstance
  {
    String sid;
    String user;
    String password;
    String role;
    String keyFile;
    boolean encoded;

    ParsedInstance(String sid)
    {
      this.sid = sid;
    }

    /**
     * A key file takes precedence and the password is decrypted with it. Without one, the password
     * is decoded only when encoded="true" was given; otherwise it is used as written.
     */
    Credentials getCredentials() throws Exception
    {
      String clearPassword = password;
      if (keyFile != null)
        clearPassword = SecurityUtil.decryptText(password, keyFile, null, null);
      else if (encoded)
        clearPassword = SecurityUtil.decode(password);
      return new Credentials(user, clearPassword, role);
    }
  }

  public ClusterStep(String requestName)
  {
    super(requestName);
  }

  /**
   * Elements whose text or children the step needs return this step, so that it receives them.
   */
  public ConfigElement startChild(String uri, String localName, String qName, Attributes attributes, String chData)
  {
    // Each Instance or ASMInstance element opens a new ParsedInstance, and a second element of the
    // same kind replaces the first.
    if (localName.equals("Instance") || localName.equals("ASMInstance"))
    {
      _parsing = new ParsedInstance(attributes.getValue("SID"));
      if (localName.equals("Instance"))
        _parsedDBInstance = _parsing;
      else
        _parsedASMInstance = _parsing;
    }
    else if (localName.equals("Password"))
    {
      _parsing.keyFile = attributes.getValue("keyFile");
      _parsing.encoded = "true".equalsIgnoreCase(attributes.getValue("encoded"));
    }
    else if (localName.equals("GridControl"))
    {
      _agentHome = attributes.getValue("agentHome");
      _clusterName = attributes.getValue("clusterName");
      _isParsed = true;
      return null;
    }
    else if (localName.equals("Node"))
    {
      _nodes.add(new Node(attributes.getValue("name"), attributes.getValue("instance")));
      _isParsed = true;
      return null;
    }
    else if (!Arrays.asList("SourceHome", "TargetHome", "Credentials", "User", "Role", "NodeList").contains(localName))
    {
      return null;
    }
    _isParsed = true;
    return this;
  }

  public void endChild(String uri, String localName, String name, String chData)
  {
    if (localName.equals("SourceHome"))
      _sourceHome = chData;
    else if (localName.equals("TargetHome"))
      _targetHome = chData;
    else if (localName.equals("User"))
      _parsing.user = chData;
    else if (localName.equals("Password"))
      _parsing.password = chData;
    else if (localName.equals("Role"))
      _parsing.role = chData;
    else if (localName.equals("NodeList"))
    {
      _nodeList = new String[_nodes.size()];
      for (int i = 0; i < _nodes.size(); i++)
        _nodeList[i] = ((Node) _nodes.get(i)).getNonQualifiedName();
    }
  }

  /**
   * The conversions run from the local node, which comes first; adding and deleting take one node.
   */
  protected void checkNodeList() throws InvalidConfigurationException
  {
    if (_nodeList.length == 0)
      throw new InvalidConfigurationException(RConfigResource.getString("EMPTY_NODELIST"));
    // Example for a conversion run on node n1: the list {n2, n1} fails with LOCALNODE_FIRST, {n2,
    // n3} fails with LOCALNODE_NOT_PRESENT, and {n1, n2} passes. Any other request fails as soon
    // as more than one node is listed.
    if (_requestName.equals(Request.RAC_CONVERSION) || _requestName.equals(Request.ASMRAC_CONVERSION))
    {
      String[] localNode = { ClusterUtils.getInstance().getLocalNode() };
      if (!Arrays.asList(_nodeList).contains(localNode[0]))
        throw new InvalidConfigurationException(RConfigResource.getString("LOCALNODE_NOT_PRESENT", localNode));
      if (!_nodeList[0].equals(localNode[0]))
        throw new InvalidConfigurationException(RConfigResource.getString("LOCALNODE_FIRST", localNode));
    }
    else if (_nodeList.length > 1)
      throw new InvalidConfigurationException(RConfigResource.getString("ONLY_ONE_NODE_SUPPORTED"));
  }

  /**
   * Builds the homes and instances. A database on ASM that names no ASM instance gets the local
   * node's, with the database's credentials.
   */
  protected void prepare() throws InvalidConfigurationException
  {
    _localNode = ClusterUtils.getInstance().getLocalNode();
    _oldOrahome = new OraHome(_sourceHome);
    // Without a TargetHome, the new home is the same object as the old one.
    _newOrahome = (_targetHome != null) ? new OraHome(_targetHome) : _oldOrahome;
    try
    {
      if (_parsedDBInstance != null)
      {
        // The database instance is built on the old home, and initialize queries it at once, so
        // the source database must be reachable at this point.
        _dbinstance = new DBInstance(_parsedDBInstance.sid, _oldOrahome, _parsedDBInstance.getCredentials());
        _dbinstance.initialize();
      }
      // getLocalStorageType queries the data files here, so ASM is assumed only when every one of
      // them is in a disk group.
      if (_parsedASMInstance != null)
        _asminstance = new ASMInstance(_parsedASMInstance.sid, null, _parsedASMInstance.getCredentials());
      else if (_dbinstance != null && _dbinstance.getLocalStorageType().equals("ASM"))
        _asminstance = new ASMInstance(null, null, _dbinstance.getCredentials());
      if (_asminstance != null)
      {
        _asminstance.setRequestName(_requestName);
        _asminstance.initialize(_localNode);
      }
    }
    catch (InvalidConfigurationException e)
    {
      // Rethrown as is so that the generic handler below does not wrap it a second time. Any other
      // failure, a decoding error included, is traced and wrapped.
      throw e;
    }
    catch (Exception e)
    {
      Trace.out(e);
      throw new InvalidConfigurationException(e);
    }
  }
}
