/*
 * Base for named requests that own an ordered list of steps. execute runs the steps in list order
 * and stops at the first one whose result is not SUCCESS, ignoring case. toXML wraps each step's
 * XML in an element named after the request, and toText joins the steps' text. setCaller records
 * the requester and passes it on to each step in the list at that moment.
 */
package oracle.sysman.assistants.rconfig.engine;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import oracle.ops.mgmt.trace.Trace;
import oracle.sysman.assistants.rconfig.RConfigException;
import oracle.sysman.assistants.rconfig.util.XMLHelper;

/**
 * <p>Name: Request </p>
 * <p>Description: Abstract super class for all Requests.
 * A request holds a list of steps which are executed in order.</p>
 */

public abstract class Request
{

  //Some constants for the names of requests
  public  static final String RAC_CONVERSION = "ConvertToRAC";
  public  static final String ADD_INSTANCE = "AddInstanceToRAC";
  public  static final String DELETE_INSTANCE = "DeleteInstanceFromRAC";
  public  static final String ASMRAC_CONVERSION = "ConvertToClusteredASM";
  public  static final String ASM = "ASM";
  public  static final String  GRIDCONTROL = "GRIDCONTROL";
  public static final String DBCONTROL = "DBCONTROL";
  public  static final String STANDALONE = "STANDALONE";

  /**
   * A LinkedList keeps insertion order, and that order is the execution and output order.
   */
  protected List _steps = new LinkedList();
  protected Step _step = null;
  private String _requestName = null;
  private String _requester = null;

  public Request(String name)
  {
    _requestName = name;
  }

  public List getSteps()
  {
    return _steps;
  }

  public boolean execute (boolean bThrowException) throws RConfigException
  {
      List steps = getSteps();
      Iterator iter = steps.iterator();
      while( iter.hasNext() )
      {
        Step step = (Step)iter.next();
        String result = step.execute(bThrowException);
        // The comparison ignores case, so a step returning "success" in any capitalisation counts
        // as passing.
        if (!(result.equalsIgnoreCase(Step.SUCCESS)))
        {
          // Steps after the failing one are not run, and the boolean does not say which step
          // failed.
          return false;
        }
      }
      return true;
  }

  public String toXML()
  {
    StringBuffer buf = new StringBuffer(8192);
    buf = buf.append( "  " + XMLHelper.createStartNode(_requestName));

    List steps = getSteps();
    if (steps != null)
    {
      for (Iterator iter = steps.iterator(); iter.hasNext();)
      {
        Step step = (Step)iter.next();
        buf.append(step.toXML());
      }
    }

    buf = buf.append( "  " + XMLHelper.createEndNode(_requestName));
    // Trimming removes the two-space indent before the opening node and any trailing whitespace.
    return buf.toString().trim();
  }
 
  public String toText()
  {
    StringBuffer buf = new StringBuffer(8192);
    Trace.out("Appending toText for each step");

    List steps = getSteps();
    Trace.out("steps.size=" + steps.size());

    if (steps != null)
    {
      for (Iterator iter = steps.iterator(); iter.hasNext();)
      {
        Step step = (Step)iter.next();
        // Each step's toText is called twice, once for the trace and once for the buffer.
        Trace.out("Step.toText()=" + step.toText());
        buf.append(step.toText());
      }
    }
    return buf.toString().trim();
  }
  public String getName()
  {
    return _requestName;
  }

  public void setCaller( String requester) {
    _requester = requester;

    List steps = getSteps();
    
    //inform each step about the identity of the caller
    Iterator iter = steps.iterator();
    while( iter.hasNext() )
    {
      Step step = (Step)iter.next();
      // Only steps already in the list receive the requester; steps added after this call do not.
      step.setRequester(_requester);
    }
  }

}
