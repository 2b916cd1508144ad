package oracle.sysman.assistants.rconfig.engine;

import oracle.ops.mgmt.trace.Trace;
import oracle.sysman.assistants.rconfig.parser.ConfigParser;
import oracle.sysman.assistants.rconfig.util.Log;
import oracle.sysman.assistants.rconfig.util.XMLHelper;

/**
 * <p>Name: RConfigEngine </p>
 * <p>Description: The command line entry: reads one request from the file named by the first
 * argument (standard input without one), runs its steps and prints the result. The exit status is
 * 0 when every step succeeded, else 1.</p>
 */
public class RConfigEngine
{
  public static void main(String[] args)
  {
    boolean success = false;
    try
    {
      Log.initialize();
      Request request = ConfigParser.parse((args.length > 0) ? args[0] : null);
      request.setCaller(Request.STANDALONE);
      success = request.execute(false);
      Log.printResult(XMLHelper.createStartNode("RConfig") + request.toXML() + "\n" + XMLHelper.createEndNode("RConfig").trim());
    }
    catch (Exception e)
    {
      String message = e.getMessage();
      if (e.getCause() != null && e.getCause().getMessage() != null)
        message = message + ": " + e.getCause().getMessage();
      outputException(message, e);
    }
    System.exit(success ? 0 : 1);
  }

  /**
   * Prints a failure as the result of the whole request.
   */
  public static void outputException(String message, Throwable throwable)
  {
    if (throwable != null)
      Trace.out(throwable);
    Log.printResult(XMLHelper.createStartNode("RConfig") + "  <Result code=\"1\">" + message + "</Result>\n"
                    + XMLHelper.createEndNode("RConfig").trim());
  }
}
