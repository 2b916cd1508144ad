/*
 * Runs rconfig through the RConfigTestSupport helpers and checks what it prints: a first line with
 * the status, 0 or 1, then an RConfig XML document, in which a refused request carries its message
 * in a Result element with code 1.
 */
package oracle.sysman.assistants.rconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import oracle.sysman.assistants.rconfig.util.RConfigResource;

import org.junit.Test;

/**
 * Reading a request: from standard input, and the requests the schema or the parser refuse.
 */
public class RequestTest extends RConfigTestSupport
{
  @Test
  public void readsTheRequestFromStandardInputAndPrintsTheResult() throws Exception
  {
    String output = rconfig(new File("samples/ConvertToRAC.xml"));
    assertTrue(output, output.startsWith("0\n"));
    // Only the start of the ClusterCheck result is matched, with its exact indentation, so any
    // change to the printed layout breaks this check.
    assertTrue(output, output.contains("<RConfig>\n<ConvertToRAC>\n    <ClusterCheck>\n      <Result code=\"0\">SUCCESS</Result>"));
    assertTrue(output, output.trim().endsWith("</ConvertToRAC>\n</RConfig>"));
  }

  @Test
  public void invalidRequestsPrintTheirMessageAndExit1() throws Exception
  {
    String prefix = rconfig(null, sample("ConvertToRAC", ">orcl</InstancePrefix>", ">orcl12</InstancePrefix>").getPath());
    // Unlike the other cases, the whole output is compared, so the message text and the layout
    // must both match.
    assertEquals("1\n<RConfig>\n  <Result code=\"1\">" + RConfigResource.getString("INVALID_PREFIX") + "</Result>\n</RConfig>\n", prefix);

    String role = rconfig(null, sample("ConvertToRAC", ">sysdba<", ">sysoper<").getPath());
    assertTrue(role, role.startsWith("1\n") && role.contains(RConfigResource.getString("INVALID_ROLE")));

    File malformed = temp.newFile();
    // The file holds two start tags and no end tags, so it is refused as XML, and the check
    // matches the parser's own message.
    Files.write(malformed.toPath(), "<RConfig><ConvertToRAC>".getBytes("UTF-8"));
    String parser = rconfig(null, malformed.getPath());
    assertTrue(parser, parser.startsWith("1\n") && parser.contains("<Result code=\"1\">XML document structures must start and end"));

    // The path lies in the temporary folder but no file is created there.
    String missing = rconfig(null, new File(temp.getRoot(), "none.xml").getPath());
    assertTrue(missing, missing.startsWith("1\n") && missing.contains("File Not Found"));
  }
}
