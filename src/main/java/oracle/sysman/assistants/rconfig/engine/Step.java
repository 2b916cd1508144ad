package oracle.sysman.assistants.rconfig.engine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.ops.mgmt.trace.Trace;
import oracle.sysman.assistants.rconfig.RConfigException;
import oracle.sysman.assistants.rconfig.parser.ConfigElement;
import oracle.sysman.assistants.rconfig.util.XMLHelper;

/**
 * <p>Name: Step </p>
 * <p>Description: Abstract super class for all steps of a request. A step runs once and keeps its
 * result, its warnings and, after success, its return value.</p>
 */
public abstract class Step implements ConfigElement
{
  public static final String SUCCESS = "SUCCESS";
  public static final String NO_RETURN_VALUE = "";

  protected String _requestName = null;
  protected String _requester = null;
  private String _result = null;
  private String _returnValue = NO_RETURN_VALUE;
  private List _warnings = new ArrayList();

  public Step(String requestName)
  {
    _requestName = requestName;
  }

  public void setRequester(String requester)
  {
    _requester = requester;
  }

  /**
   * Checks the node list, builds what the step works on, then runs the step. A step that cannot run gives its message as the
   * result, or an RConfigException when bThrowException is set.
   */
  public String execute(boolean bThrowException) throws RConfigException
  {
    Trace.out("Executing step " + getName());
    try
    {
      checkNodeList();
      prepare();
      _result = runStep(_warnings);
      if (_result.equals(SUCCESS))
        _returnValue = returnValueInXML();
    }
    catch (Exception e)
    {
      Trace.out(e);
      if (bThrowException)
        throw new RConfigException(e);
      _result = (e.getMessage() != null) ? e.getMessage() : e.toString();
    }
    Trace.out("Step " + getName() + " result=" + _result);
    return _result;
  }

  protected void checkNodeList() throws InvalidConfigurationException
  {
  }

  protected void prepare() throws InvalidConfigurationException
  {
  }

  public String getName()
  {
    return getClass().getSimpleName();
  }

  public String toXML()
  {
    StringBuffer buf = new StringBuffer(1024);
    buf.append("    " + XMLHelper.createStartNode(getName()));
    if (_result != null)
    {
      boolean success = _result.equals(SUCCESS);
      buf.append("      <Result code=\"" + (success ? "0" : "1") + "\">" + _result + "</Result>\n");
      for (Iterator iter = _warnings.iterator(); iter.hasNext();)
        buf.append("      <Warning>" + iter.next() + "</Warning>\n");
      if (success && !_returnValue.equals(NO_RETURN_VALUE))
      {
        buf.append("      " + XMLHelper.createStartNode("ReturnValue"));
        buf.append(_returnValue);
        buf.append("      " + XMLHelper.createEndNode("ReturnValue"));
      }
    }
    buf.append("    " + XMLHelper.createEndNode(getName()));
    return buf.toString();
  }

  public String toText()
  {
    StringBuffer buf = new StringBuffer(getName() + ": " + XMLHelper.replaceNullValue(_result) + "\n");
    for (Iterator iter = _warnings.iterator(); iter.hasNext();)
      buf.append("  Warning: " + iter.next() + "\n");
    return buf.toString();
  }

  protected abstract String runStep(List warnings) throws InvalidConfigurationException;

  protected abstract String returnValueInXML() throws Exception;
}
