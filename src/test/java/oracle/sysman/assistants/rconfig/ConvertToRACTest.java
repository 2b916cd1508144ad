/*
 * Tests ConvertToRAC on the sample database orcl: a full conversion, the verify modes of the
 * Convert step, node list and port checks, an undone failure, a mounted standby and Grid Control
 * registration. Most tests append lines to the copied cluster's files to create a condition, then
 * compare the step results and the orcl registry entry.
 */
package oracle.sysman.assistants.rconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Properties;

import oracle.sysman.assistants.rconfig.engine.ClusterCheck;
import oracle.sysman.assistants.rconfig.engine.Request;
import oracle.sysman.assistants.rconfig.util.RConfigResource;
import oracle.sysman.assistants.util.sqlEngine.SQLEngine;

import org.junit.Test;

/**
 * ConvertToRAC: converting the sample database orcl, and the checks and failures the conversion rests on.
 */
public class ConvertToRACTest extends RConfigTestSupport
{
  /**
   * (?s) lets .* span lines. The greedy match removes everything from <ClusterCheck> to the last
   * </OptionsCheck> and the whitespace after it, so only the Convert step is left.
   */
  private static final String CONVERT_ONLY = "(?s)<ClusterCheck>.*</OptionsCheck>\\s*";

  /**
   * Runs the sample with only its Convert step. The caller's replacement pairs are applied first,
   * then verify="YES" is swapped for the given mode.
   */
  private String convertOnly(String verify, String... replacements) throws Exception
  {
    // copyOf pads the array with two nulls, and the next two lines fill them with the last pair.
    String[] all = Arrays.copyOf(replacements, replacements.length + 2);
    all[replacements.length] = "<Convert verify=\"YES\">";
    all[replacements.length + 1] = "<Convert verify=\"" + verify + "\">";
    return results(execute(sampleWithout(CONVERT_ONLY, "ConvertToRAC", all))).toString();
  }

  @Test
  public void convertsTheSampleDatabase() throws Exception
  {
    // The result line after the exit status is the CONVERT_MSG text, filled with the database
    // name, its home and its role.
    String output = rconfig(null, "samples/ConvertToRAC.xml");
    assertTrue(output, output.startsWith("0\n" + RConfigResource.getString("CONVERT_MSG",
      new String[] { "orcl", "/u01/app/oracle/product/11.1.0/db_1", "PRIMARY" }) + "\n"));
    assertTrue(output, output.contains(RConfigResource.getString("START_CLUSTER_DB")));
    assertTrue(output, output.contains("<ExistingListenerPort>\n        1521\n"));
    assertTrue(output, output.contains("<LocalStorageStateForDBArea shared=\"true\">"));
    Properties orcl = registry("orcl");
    assertEquals("orcl1,orcl2", orcl.getProperty("instances"));
    assertEquals("node1,node2", orcl.getProperty("nodes"));
    assertEquals("true", orcl.getProperty("enabled"));
    assertEquals("open", orcl.getProperty("state"));

    // A second run passes ClusterCheck but is refused at Convert, because orcl1 already exists.
    assertEquals("[SUCCESS, " + RConfigResource.getString("INSTANCE_ALREADY_EXISTS", new String[] { "orcl1" }) + "]",
                 results(execute(sample("ConvertToRAC"))).toString());
  }

  @Test
  public void verifyOnlyChecksAndVerifyNoSkipsTheChecks() throws Exception
  {
    assertEquals("[SUCCESS]", convertOnly("ONLY"));
    assertTrue(registry("orcl").isEmpty());

    // A locked inventory makes verify YES fail, and nothing is registered.
    append("cluster.properties", "inventory.locked=true");
    assertFalse(convertOnly("YES").equals("[SUCCESS]"));
    assertTrue(registry("orcl").isEmpty());
    // Replacing the InstancePrefix element with an empty string removes it. Even under verify NO,
    // the request is refused with INVALID_PREFIX.
    assertEquals("[" + RConfigResource.getString("INVALID_PREFIX") + "]",
                 convertOnly("NO", "<InstancePrefix>orcl</InstancePrefix>", ""));
    assertTrue(registry("orcl").isEmpty());
    // The inventory lock is still in place, yet verify NO converts, so the check that failed under
    // YES does not run here.
    assertEquals("[SUCCESS]", convertOnly("NO"));
    assertEquals("open", registry("orcl").getProperty("state"));
  }

  @Test
  public void nodeListsTheChecksRefuse() throws Exception
  {
    append("cluster.properties", "unreachable=node2");
    // The message has no placeholder; the node name is appended right after it.
    assertEquals("[" + RConfigResource.getString("CANNOT_ACCESS_NODE") + "node2]",
                 results(execute(sample("ConvertToRAC"))).toString());

    // nodeX is a placeholder for a swap: node1 becomes nodeX, then node2 becomes node1, then nodeX
    // becomes node2. A list of node1, node2 therefore ends as node2, node1, and the local node is
    // no longer first.
    Request swapped = execute(sample("ConvertToRAC", "<Node name=\"node1\"/>", "<Node name=\"nodeX\"/>",
                                     "<Node name=\"node2\"/>", "<Node name=\"node1\"/>", "nodeX", "node2"));
    assertEquals("[" + RConfigResource.getString("LOCALNODE_FIRST", new String[] { "node1" }) + "]",
                 results(swapped).toString());
    assertTrue(registry("orcl").isEmpty());
  }

  @Test
  public void aPortUsedByAnotherListenerIsRefused() throws Exception
  {
    // A listener named LISTENER holds 1521 on node2. NetConfig accepts a port used there only by
    // LISTENER_NODE2, so the port is refused.
    append("cluster.properties", "listener.node2=LISTENER:1521");
    assertEquals("[SUCCESS, " + RConfigResource.getString("PORT_NOT_AVAILABLE", new String[] { "1521" }) + "]",
                 results(execute(sample("ConvertToRAC"))).toString());
  }

  @Test
  public void aFailedStartIsUndone() throws Exception
  {
    // Points the spfile at a local path. The failure names that path, and the registry stays empty
    // because the start is undone.
    append("db/orcl.sql", "update v$parameter set value='/u01/app/oracle/dbs/spfileorcl.ora' where name='spfile';");
    String results = convertOnly("YES");
    assertTrue(results, results.contains("/u01/app/oracle/dbs/spfileorcl.ora"));
    assertTrue(registry("orcl").isEmpty());
  }

  @Test
  public void aMountedStandbyIsStartedInMountWithItsDestinationsAndBroker() throws Exception
  {
    // Turns orcl into a mounted physical standby that has the broker started and a deferred second
    // archive destination.
    append("db/orcl.sql", "update v$database set database_role='PHYSICAL STANDBY';\n"
      + "update v$instance set status='MOUNTED';\n"
      + "update v$parameter set value='TRUE' where name='dg_broker_start';\n"
      + "insert into v$parameter values ('log_archive_dest_state_2', 'DEFER', 'FALSE');");
    String notEnoughUndo = RConfigResource.getString("NOT_ENOUGH_UNDO_FOR_STANDBY", new String[] { "1", "2" });
    assertTrue(convertOnly("YES").contains(notEnoughUndo));
    new ClusterCheck("ConvertToRAC", "YES");
    // With OptionsCheck through Convert removed, only ClusterCheck runs, and it reports the same
    // undo shortage.
    assertEquals("[" + notEnoughUndo + "]",
                 results(execute(sampleWithout("(?s)\\s*<OptionsCheck>.*</Convert>", "ConvertToRAC"))).toString());
    SQLEngine orcl = new SQLEngine("orcl", "sys", "oracle");
    // A second undo tablespace is what lets the next conversion succeed.
    orcl.executeSql("insert into dba_tablespaces values ('UNDOTBS2', 'UNDO')");
    assertEquals("[SUCCESS]", convertOnly("YES"));
    assertEquals("mount", registry("orcl").getProperty("state"));
    assertEquals("ENABLE", orcl.executeQuery("select value from v$parameter where name='log_archive_dest_state_2'")[0]);
    assertEquals("MOUNTED", orcl.executeQuery("select status from v$instance")[0]);
    orcl.close();
    // Expects a broker reset script under the instance's cfgtoollogs directory in ORACLE_HOME.
    assertTrue(new File(System.getProperty("ORACLE_HOME"), "cfgtoollogs/rconfig/orcl1/reset_broker.sql").isFile());
  }

  @Test
  public void gridControlRegistersTheTargetWithTheClusterListenerPort() throws Exception
  {
    // Both nodes' own cluster listeners use 1600, so NetConfig accepts that port.
    append("cluster.properties", "listener.node1=LISTENER_NODE1:1600\nlistener.node2=LISTENER_NODE2:1600");
    String agent = temp.newFolder("agent").getPath();
    assertEquals("[SUCCESS]", convertOnly("YES", "<Listener port=\"1521\"/>\n    </Convert>",
      "<Listener port=\"1600\"/>\n      <GridControl agentHome=\"" + agent + "\" clusterName=\"crs\"/>\n    </Convert>"));
    String target = registry("em-targets").getProperty("orcl");
    assertTrue(target, target.contains("port=1600") && target.contains("instances=orcl1,orcl2") && target.contains("cluster=crs"));
  }

  @Test
  public void aMissingAgentHomeIsAWarning() throws Exception
  {
    // A GridControl element naming an agent home that does not exist.
    File request = sample("ConvertToRAC", "</Convert>", "  <GridControl agentHome=\"/no/agent\"/>\n    </Convert>");
    String xml = execute(request).toXML();
    assertTrue(xml, xml.contains("<Warning>" + RConfigResource.getString("EM_CONFIG_FAILURE")));
    // The missing agent only adds a warning; the step still reports code 0 and the database is
    // open.
    assertTrue(xml, xml.contains("<Convert>\n      <Result code=\"0\">SUCCESS</Result>"));
    assertEquals("open", registry("orcl").getProperty("state"));
  }
}
