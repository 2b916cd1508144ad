/*
 * Checks two things through rconfig and execute from RConfigTestSupport: trace lines go to an
 * rconfig_*.log file under ORACLE_HOME's cfgtoollogs/rconfig only when TRACING.TOFILE is set, and
 * never to the printed output; and a ClusterCheck succeeds with a password that is DES-encrypted
 * with a key file or Base64-encoded, but fails with a wrong key, a missing key file or a wrong
 * encoding.
 */
package oracle.sysman.assistants.rconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.junit.Test;

/**
 * Tracing to a log file, and encrypted or encoded passwords in a request.
 */
public class TraceAndPasswordTest extends RConfigTestSupport
{
  /**
   * (?s) lets .* run across line breaks, and .* is greedy, so one match takes in everything from
   * the OptionsCheck start tag to the last </Convert>.
   */
  private static final String CHECK_ONLY = "(?s)\\s*<OptionsCheck>.*</Convert>";

  /** The sample's ClusterCheck alone, with the password element given. */
  private String clusterCheck(String password) throws Exception
  {
    // The tests compare this string with [SUCCESS], the form of a single successful result.
    return results(execute(sampleWithout(CHECK_ONLY, "ConvertToRAC", "<Password>oracle</Password>", password))).toString();
  }

  @Test
  public void tracesToALogFileOnlyWhenAsked() throws Exception
  {
    File logs = new File(System.getProperty("ORACLE_HOME"), "cfgtoollogs/rconfig");
    String output = rconfig(null, "samples/DeleteInstanceFromRAC.xml");
    assertFalse(output, output.contains("Executing step"));
    // This assumes that no earlier run left a log in the folder.
    assertFalse(logs.exists() && logs.listFiles().length > 0);

    // The output must still start with status 0, and the trace lines must not show up in it.
    output = rconfig(null, "-DTRACING.TOFILE=true", "samples/ConvertToRAC.xml");
    assertTrue(output, output.startsWith("0\n") && !output.contains("Executing step"));
    File[] files = logs.listFiles((folder, name) -> name.matches("rconfig_[0-9_]+\\.log"));
    // Exactly one matching file must exist, so the folder has to be empty before this run.
    assertEquals(1, files.length);
    String log = new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
    assertTrue(log.contains("RACConversion request created") && log.contains("Executing step Convert"));
  }

  @Test
  public void encryptedAndEncodedPasswords() throws Exception
  {
    File key = temp.newFile();
    Files.write(key.toPath(), "8bytekey".getBytes("UTF-8"));
    Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
    // DESKeySpec takes the first eight bytes, which is the whole key file, so this encryption uses
    // the same key that the request names.
    cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("8bytekey".getBytes("UTF-8"))));
    String encrypted = Base64.getEncoder().encodeToString(cipher.doFinal("oracle".getBytes("UTF-8")));
    assertEquals("[SUCCESS]", clusterCheck("<Password keyFile=\"" + key + "\">" + encrypted + "</Password>"));

    Files.write(key.toPath(), "otherkey".getBytes("UTF-8"));
    // The same file now holds a different eight-byte key, and the test asserts only that the check
    // does not succeed.
    assertFalse(clusterCheck("<Password keyFile=\"" + key + "\">" + encrypted + "</Password>").equals("[SUCCESS]"));
    String missing = clusterCheck("<Password keyFile=\"/no/key\">" + encrypted + "</Password>");
    // A missing key file must make the check fail, and the result must not hold a stack trace; the
    // frame lines that printStackTrace writes start with a tab and "at ".
    assertFalse(missing, missing.equals("[SUCCESS]") || missing.contains("\tat "));

    String encoded = Base64.getEncoder().encodeToString("oracle".getBytes("UTF-8"));
    assertEquals("[SUCCESS]", clusterCheck("<Password encoded=\"true\">" + encoded + "</Password>"));
    // Dropping the first two characters changes the encoded text, and the test expects the
    // database's login refusal ORA-01017 rather than success.
    String wrong = clusterCheck("<Password encoded=\"true\">" + encoded.substring(2) + "</Password>");
    assertTrue(wrong, wrong.contains("ORA-01017"));
  }
}
