/*
 * Stand-in for the cluster management library's trace facility: trace lines go to the file given
 * to enableLogging while tracing is enabled, and nowhere otherwise; traceToStdOut always prints.
 */
package oracle.ops.mgmt.trace;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class Trace
{
  private static boolean s_enabled = false;
  private static PrintWriter s_log = null;

  private Trace()
  {
  }

  public static void traceEnabled(boolean enabled)
  {
    s_enabled = enabled;
  }

  /** The switches of the library's sinks; this stand-in writes only to the logging file. */
  public static void configure(boolean toStdOut, boolean toStdErr, boolean withTime, boolean withThread,
                               String fileName, boolean append)
  {
  }

  public static void enableLogging(String fileName) throws IOException
  {
    if (s_log != null)
      s_log.close();
    s_log = new PrintWriter(new FileWriter(fileName, true), true);
  }

  public static void out(String message)
  {
    if (s_enabled && s_log != null)
      s_log.println("[" + new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + "] " + message);
  }

  public static void out(int level, String message)
  {
    out(message);
  }

  public static void out(Throwable t)
  {
    StringWriter text = new StringWriter();
    t.printStackTrace(new PrintWriter(text));
    out(text.toString());
  }

  public static void traceToStdOut(String message)
  {
    System.out.print(message);
    System.out.flush();
  }
}
