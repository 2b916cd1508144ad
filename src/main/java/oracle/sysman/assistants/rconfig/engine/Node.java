package oracle.sysman.assistants.rconfig.engine;

/**
 * A node of the request's node list and the instance it runs (or is to run).
 */
public class Node
{
  private String _name;
  private String _instance;

  public Node(String name, String instance)
  {
    _name = name;
    _instance = instance;
  }

  public String getQualifiedName()
  {
    return _name;
  }

  /**
   * The name up to its first '.', so node1.example.com gives node1.
   */
  public String getNonQualifiedName()
  {
    int dot = _name.indexOf('.');
    return (dot == -1) ? _name : _name.substring(0, dot);
  }

  public String getInstance()
  {
    return _instance;
  }

  public void setInstance(String instance)
  {
    _instance = instance;
  }

  /**
   * The node's cluster listener, LISTENER_ followed by the upper-case short node name.
   */
  public String getListenerName()
  {
    return "LISTENER_" + getNonQualifiedName().toUpperCase();
  }
}
