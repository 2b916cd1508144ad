/*
 * Tests ConvertToClusteredASM, run either in a new JVM through the main class or in this JVM
 * through execute(). Each test works on a fresh copy of the stub cluster. Tests that expect a
 * refusal check the single step result and that the +ASM registry entry stays empty.
 */
package oracle.sysman.assistants.rconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import oracle.sysman.assistants.rconfig.engine.Request;
import oracle.sysman.assistants.rconfig.util.RConfigResource;
import oracle.sysman.assistants.util.sqlEngine.SQLEngine;

import org.junit.Test;

/**
 * ConvertToClusteredASM on the sample's single-instance ASM, and the checks it rests on.
 */
public class ConvertASMTest extends RConfigTestSupport
{
  @Test
  public void convertsTheSampleASM() throws Exception
  {
    // The output begins with the exit status, so "0\n" means every step succeeded.
    String output = rconfig(null, "samples/ConvertToClusteredASM.xml");
    assertTrue(output, output.startsWith("0\n"));
    assertTrue(output, output.contains("<Node name=\"node2\">\n         Software Installed\n"));
    assertTrue(output, output.contains("<DiscoveryString empty=\"no\">\n        /dev/sd*</DiscoveryString>"));
    Properties asm = registry("+ASM");
    assertEquals("+ASM1,+ASM2", asm.getProperty("instances"));
    assertEquals("+DATA/asm/spfileasm.ora", asm.getProperty("spfile"));
    assertEquals("open", asm.getProperty("state"));
  }

  @Test
  public void setsTheDiskStringAndNumbersInstancesFromTheNodeNumbers() throws Exception
  {
    // The node numbers are unordered on purpose. The expected +ASM1,+ASM3 matches each number plus
    // one: node1's 0 gives +ASM1 and node2's 2 gives +ASM3.
    append("cluster.properties", "node.node1.number=0\nnode.node2.number=2\nnode.node3.number=1");
    // The new disk string holds a single quote, and the query below expects it read back
    // unchanged.
    Request request = execute(sample("ConvertToClusteredASM", "/dev/sd*", "/dev/sd'b*"));
    // One SUCCESS for each of the four steps of the sample.
    assertEquals("[SUCCESS, SUCCESS, SUCCESS, SUCCESS]", results(request).toString());
    assertEquals("+ASM1,+ASM3", registry("+ASM").getProperty("instances"));
    SQLEngine asm = new SQLEngine("+ASM", "sys", "oracle");
    assertEquals("/dev/sd'b*", asm.executeQuery("select value from v$parameter where name='asm_diskstring'")[0]);
    asm.close();
  }

  @Test
  public void localNodeChecksRefuse() throws Exception
  {
    // Makes the ASM instance shut down and gives it a connected client database, orcl, so the
    // first checks have something to refuse.
    append("db/+ASM.sql", "update v$instance set status='SHUTDOWN';\n"
      + "insert into gv$asm_client values (1, 'orcl', 'orcl', 'CONNECTED');");
    // A list of one result means the request stopped at its first step.
    assertEquals("[" + RConfigResource.getString("ASM_INSTANCE_NOT_RUNNING") + "]",
                 results(execute(sample("ConvertToClusteredASM"))).toString());
    new SQLEngine("+ASM", "sys", "oracle").startup();
    assertEquals("[" + RConfigResource.getString("DEPENDENT_DATABASE_RUNNING", new String[] { "orcl" }) + "]",
                 results(execute(sample("ConvertToClusteredASM"))).toString());
    // With a second connected client, the message is expected to name both orcl and sales.
    new SQLEngine("+ASM", "sys", "oracle").executeSql("insert into gv$asm_client values (1, 'sales', 'sales1', 'CONNECTED')");
    String results = results(execute(sample("ConvertToClusteredASM"))).toString();
    assertTrue(results, results.contains("Databases [") && results.contains("orcl") && results.contains("sales"));

    // Marks the database home as not cluster-enabled, which brings the next refusal.
    append("cluster.properties", "home./u01/app/oracle/product/11.1.0/db_1.cluster=false");
    assertEquals("[" + RConfigResource.getString("DB_HOME_NOT_RAC_ENABLED") + "]",
                 results(execute(sample("ConvertToClusteredASM"))).toString());
    assertTrue(registry("+ASM").isEmpty());
  }

  @Test
  public void anASMOnAnotherNodeIsRefusedAndAnUnsharedDiskStringWarned() throws Exception
  {
    // An ASM instance already on node2 passes the first step but is refused by the second.
    append("cluster.properties", "asm.node2=+ASM");
    assertEquals("[SUCCESS, " + RConfigResource.getString("SI_ASM_ALREADY_PRESENT", new String[] { "node2" }) + "]",
                 results(execute(sample("ConvertToClusteredASM"))).toString());

    // Each pair of strings replaces the first with the second: node2 becomes node3, the disk
    // string becomes /dev/xv*, and verify YES becomes ONLY. The conversion step reports success
    // and a warning naming /dev/xv*, yet registers nothing.
    String xml = execute(sample("ConvertToClusteredASM", "<Node name=\"node2\"/>", "<Node name=\"node3\"/>",
                                "/dev/sd*", "/dev/xv*", "verify=\"YES\"", "verify=\"ONLY\"")).toXML();
    assertTrue(xml, xml.contains("<Warning>") && xml.contains("/dev/xv*"));
    assertTrue(xml, xml.contains("<ConvertASM>\n      <Result code=\"0\">SUCCESS</Result>"));
    assertTrue(registry("+ASM").isEmpty());
  }

  @Test
  public void gridControlRegistersTheASMTargetOfARequestWithoutDiskStrings() throws Exception
  {
    String agent = temp.newFolder("agent").getPath();
    // The regex drops every ASMDiskString element, and the pair inserts a GridControl element
    // before </ConvertASM>.
    Request request = execute(sampleWithout("\\s*<ASMDiskString>[^<]*</ASMDiskString>", "ConvertToClusteredASM", "</ConvertASM>",
                                     "  <GridControl agentHome=\"" + agent + "\"/>\n    </ConvertASM>"));
    assertEquals("[SUCCESS, SUCCESS, SUCCESS, SUCCESS]", results(request).toString());
    String target = registry("em-targets").getProperty("+ASM");
    assertTrue(target, target.contains("instances=+ASM1,+ASM2"));
  }
}
