/*
 * Tests AddInstanceToRAC and DeleteInstanceFromRAC on racdb, starting from instances racdb1 and
 * racdb2. Replacement pairs change the sample node lists, and each refusal is checked by its
 * message and an unchanged registry.
 */
package oracle.sysman.assistants.rconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import oracle.sysman.assistants.rconfig.util.RConfigResource;

import org.junit.Test;

/**
 * AddInstanceToRAC and DeleteInstanceFromRAC on the sample cluster database racdb, and their rules.
 */
public class InstanceTest extends RConfigTestSupport
{
  /**
   * The node elements of the add and delete samples. Tests replace them to build other node lists.
   */
  private static final String NODE3 = "<Node name=\"node3\" instance=\"racdb3\"/>";
  private static final String NODE2 = "<Node name=\"node2\" instance=\"racdb2\"/>";

  private static String message(String key, String value)
  {
    return RConfigResource.getString(key, new String[] { value });
  }

  @Test
  public void addsAnInstance() throws Exception
  {
    String output = rconfig(null, "samples/AddInstanceToRAC.xml");
    assertTrue(output, output.startsWith("0\n") && output.contains(message("INSTANCE_ADDED", "racdb3")));
    assertEquals("racdb1,racdb2,racdb3", registry("racdb").getProperty("instances"));
    assertEquals("node1,node2,node3", registry("racdb").getProperty("nodes"));

    // Running the same add again is refused, because racdb3 now exists.
    assertEquals("[" + message("INSTANCE_ALREADY_EXISTS", "racdb3") + "]",
                 results(execute(sample("AddInstanceToRAC"))).toString());
  }

  @Test
  public void deletesAnInstance() throws Exception
  {
    String output = rconfig(null, "samples/DeleteInstanceFromRAC.xml");
    assertTrue(output, output.startsWith("0\n") && output.contains(message("INSTANCE_DELETED", "racdb2")));
    assertEquals("racdb1", registry("racdb").getProperty("instances"));
    assertEquals("node1", registry("racdb").getProperty("nodes"));
  }

  @Test
  public void nodeListsOfOneNamedNodeOnly() throws Exception
  {
    // A node without an instance name passes the first two steps, and the third step's result
    // begins "No instance name".
    String unnamed = results(execute(sample("AddInstanceToRAC", NODE3, "<Node name=\"node3\"/>"))).toString();
    assertTrue(unnamed, unnamed.startsWith("[SUCCESS, SUCCESS, No instance name"));
    String only = "[" + RConfigResource.getString("ONLY_ONE_NODE_SUPPORTED") + "]";
    // Two nodes in the list are refused at the first step, for add and for delete alike.
    assertEquals(only, results(execute(sample("AddInstanceToRAC", NODE3, NODE3 + "<Node name=\"node2\"/>"))).toString());
    assertEquals(only, results(execute(sample("DeleteInstanceFromRAC", NODE2, NODE2 + NODE3))).toString());
    // Replacing the node with an empty string leaves the node list empty.
    assertEquals("[" + RConfigResource.getString("EMPTY_NODELIST") + "]",
                 results(execute(sample("DeleteInstanceFromRAC", NODE2, ""))).toString());
    // No refused request has changed the registry.
    assertEquals("racdb1,racdb2", registry("racdb").getProperty("instances"));
  }

  @Test
  public void deleteRefusals() throws Exception
  {
    // The keys are used as they stand, spaces included. The expected message carries node2, not
    // the qualified name given in the request.
    assertEquals("[" + message("SPECIFY_INSTANCE TO BE DELETED", "node2") + "]",
                 results(execute(sample("DeleteInstanceFromRAC", NODE2, "<Node name=\"node2.example.com\"/>"))).toString());
    // Naming racdb1 in place of racdb2 passes the first step and is refused by the second.
    assertEquals("[SUCCESS, " + RConfigResource.getString("SAME INSTANCES") + "]",
                 results(execute(sample("DeleteInstanceFromRAC", "instance=\"racdb2\"", "instance=\"racdb1\""))).toString());
    assertEquals("[SUCCESS, " + message("INSTANCE_DOES_NOT_EXIST", "racdb7") + "]",
                 results(execute(sample("DeleteInstanceFromRAC", "instance=\"racdb2\"", "instance=\"racdb7\""))).toString());
    assertEquals("racdb1,racdb2", registry("racdb").getProperty("instances"));
  }

  @Test
  public void theLastInstanceIsNotDeleted() throws Exception
  {
    assertAllSucceeded(execute(sample("DeleteInstanceFromRAC")));
    // After racdb2 is deleted, the pairs make the request delete racdb1 on node1, which is refused
    // as the last instance.
    assertEquals("[" + RConfigResource.getString("CANNOT_DELETE_LAST_INSTANCE") + "]",
                 results(execute(sample("DeleteInstanceFromRAC", "racdb2", "racdb1", "node2", "node1"))).toString());
  }
}
