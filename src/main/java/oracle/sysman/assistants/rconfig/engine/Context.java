/*
 * Adapts an Instance to the StepContext that the assistants library expects. The constructor
 * builds CommonAttributes from the SID, the home path and optional node names, and
 * getCommonAttributes hands them out.
 */
package oracle.sysman.assistants.rconfig.engine;

import oracle.sysman.assistants.util.attributes.CommonAttributes;
import oracle.sysman.assistants.util.step.StepContext;

/**
 * Hands an instance's SID, home, nodes and password to the assistants library.
 */
public class Context implements StepContext
{
  private CommonAttributes _attributes;

  public Context(Instance instance)
  {
    this(instance, null);
  }

  public Context(Instance instance, String[] nodeNames)
  {
    // A missing home gives a null path, and without credentials no password is set.
    OraHome orahome = instance.getOraHome();
    _attributes = new CommonAttributes(instance.getName(), (orahome == null) ? null : orahome.getHome(), nodeNames);
    Credentials credentials = instance.getCredentials();
    if (credentials != null)
      _attributes.setPassword(credentials.getUser(), credentials.getPassword());
  }

  public CommonAttributes getCommonAttributes()
  {
    return _attributes;
  }
}
