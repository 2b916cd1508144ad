package oracle.sysman.assistants.rconfig;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

import oracle.sysman.assistants.rconfig.engine.Request;
import oracle.sysman.assistants.rconfig.engine.Step;
import oracle.sysman.assistants.rconfig.parser.ConfigParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Runs requests against a copy of the sample cluster (stubs/cluster), in this JVM or through the
 * program's main class.
 */
public abstract class RConfigTestSupport
{
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  protected File cluster;

  @Before
  public void copyCluster() throws IOException
  {
    cluster = temp.newFolder("cluster");
    Path from = Paths.get("stubs/cluster");
    try (Stream<Path> paths = Files.walk(from))
    {
      for (Path path : (Iterable<Path>) paths::iterator)
      {
        Path to = cluster.toPath().resolve(from.relativize(path).toString());
        if (Files.isDirectory(path))
          Files.createDirectories(to);
        else
          Files.copy(path, to);
      }
    }
    System.setProperty("CLUSTER_DIR", cluster.getPath());
    System.setProperty("ORACLE_HOME", temp.newFolder("home").getPath());
  }

  /** A sample request with each pair of texts replaced, written to a temporary file. */
  protected File sample(String name, String... replacements) throws IOException
  {
    String xml = new String(Files.readAllBytes(Paths.get("samples", name + ".xml")), "UTF-8");
    for (int i = 0; i < replacements.length; i += 2)
      xml = xml.replace(replacements[i], replacements[i + 1]);
    File file = temp.newFile();
    Files.write(file.toPath(), xml.getBytes("UTF-8"));
    return file;
  }

  /** A sample request as sample() makes it, less the text the regex matches (such as some of its steps). */
  protected File sampleWithout(String regex, String name, String... replacements) throws IOException
  {
    File file = sample(name, replacements);
    String xml = new String(Files.readAllBytes(file.toPath()), "UTF-8").replaceAll(regex, "");
    Files.write(file.toPath(), xml.getBytes("UTF-8"));
    return file;
  }

  /** Parses and runs a request in this JVM, as the program does. */
  protected Request execute(File request) throws Exception
  {
    Request r = ConfigParser.parse(request.getPath());
    r.setCaller(Request.STANDALONE);
    r.execute(false);
    return r;
  }

  /** The results of the steps that ran, in order. */
  protected List<String> results(Request request)
  {
    List<String> results = new ArrayList<String>();
    for (Object step : request.getSteps())
    {
      String xml = ((Step) step).toXML();
      if (xml.contains("<Result"))
        results.add(xml.substring(xml.indexOf('>', xml.indexOf("<Result")) + 1, xml.indexOf("</Result>")));
    }
    return results;
  }

  protected void assertAllSucceeded(Request request)
  {
    List<String> results = results(request);
    assertEquals(Arrays.asList(new String[results.size()]).toString().replace("null", Step.SUCCESS), results.toString());
  }

  /** A registry entry of the copied cluster. */
  protected Properties registry(String name) throws IOException
  {
    File file = new File(cluster, "registry/" + name + ".properties");
    Properties p = new Properties();
    if (file.exists())
      try (InputStream in = Files.newInputStream(file.toPath()))
      {
        p.load(in);
      }
    return p;
  }

  /** Appends lines to a file of the copied cluster, such as a database script or cluster.properties. */
  protected void append(String file, String text) throws IOException
  {
    Files.write(new File(cluster, file).toPath(), ("\n" + text + "\n").getBytes("UTF-8"),
                java.nio.file.StandardOpenOption.APPEND);
  }

  /**
   * Runs the program's main class in a new JVM, as bin/rconfig does: arguments starting with -D are
   * system properties, the others the program's; stdin, when not null, is its standard input.
   * Returns the exit status, a new line and the output.
   */
  protected String rconfig(File stdin, String... args) throws Exception
  {
    List<String> command = new ArrayList<String>(Arrays.asList(
      Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path"),
      "-DCLUSTER_DIR=" + cluster.getPath(), "-DORACLE_HOME=" + System.getProperty("ORACLE_HOME")));
    List<String> programArgs = new ArrayList<String>();
    for (String arg : args)
      (arg.startsWith("-D") ? command : programArgs).add(arg);
    command.add("oracle.sysman.assistants.rconfig.engine.RConfigEngine");
    command.addAll(programArgs);
    ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
    builder.redirectInput(stdin != null ? ProcessBuilder.Redirect.from(stdin) : ProcessBuilder.Redirect.PIPE);
    Process process = builder.start();
    process.getOutputStream().close();
    String output = new String(process.getInputStream().readAllBytes(), "UTF-8");
    return process.waitFor() + "\n" + output;
  }
}
