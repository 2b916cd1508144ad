/*
 * Drives the database conversion. runStep returns a result message for a missing prefix or a
 * failed check, and otherwise hands over to convert. verify chains the cluster check, the options
 * check and two storage checks, stopping at the first one that does not report SUCCESS. convert
 * registers the cluster database with the clusterware, starts it and, when an agent home was
 * given, creates management targets; unexpected exceptions become InvalidConfigurationException.
 */
package oracle.sysman.assistants.rconfig.engine;

import java.io.File;
import java.util.List;

import oracle.ops.mgmt.trace.Trace;
import oracle.sysman.assistants.rconfig.util.Log;
import oracle.sysman.assistants.rconfig.util.RConfigResource;

/**
 * <p>Name: Convert </p>
 * <p>Description: Converts the single-instance database into a cluster database: with verify YES
 * (the default) or ONLY it first runs the checks of ClusterCheck and OptionsCheck and needs the
 * database's storage shared; ONLY stops there.</p>
 */
public class Convert extends OptionsCheck
{
  private String _verify;

  public Convert(String verify)
  {
    super(Request.RAC_CONVERSION);
    // A missing verify attribute means YES. Values are matched without regard to case, and any
    // value other than NO or ONLY behaves like YES.
    _verify = (verify == null) ? "YES" : verify;
  }

  protected String runStep(List warnings) throws InvalidConfigurationException
  {
    // With no new prefix, the step ends with a result message instead of throwing.
    if (getNewPrefix() == null)
      return RConfigResource.getString("INVALID_PREFIX");
    if (!_verify.equalsIgnoreCase("NO"))
    {
      String result = verify(warnings);
      // Example: with verify ONLY and every check passing, SUCCESS is returned without converting.
      // With verify YES and a failed check, that check's message is returned.
      if (!result.equals(SUCCESS) || _verify.equalsIgnoreCase("ONLY"))
        return result;
    }
    return convert(warnings);
  }

  private String verify(List warnings) throws InvalidConfigurationException
  {
    String result = ClusterCheck.checkCluster(_newOrahome.getOracleHome(), _nodeList, _dbinstance, warnings, null);
    if (result.equals(SUCCESS))
      result = checkOptions(_nodeList, getPort(), getNewPrefix(), _dbinstance, _newOrahome, warnings);
    if (result.equals(SUCCESS))
      result = sharedStatus(getLocalStorageStatusForDBArea(_dbinstance, _asminstance, _localNode, null, _nodeList, _requestName));
    if (result.equals(SUCCESS))
      result = sharedStatus(getLocalStorageStatusForRecArea(_dbinstance, _asminstance, _localNode, null, _nodeList, _requestName));
    return result;
  }

  private static String sharedStatus(String status)
  {
    return status.equals(RConfigResource.getString("LOCAL_STORAGE_SHARED")) ? SUCCESS : status;
  }

  private String convert(List warnings) throws InvalidConfigurationException
  {
    try
    {
      Log.printResult(RConfigResource.getString("CONVERT_MSG", new String[] {
        _dbinstance.getGlobalDBName(), _newOrahome.getHome(), _dbinstance.getDatabaseRole() }));
      RAC rac = new RAC(_dbinstance, getNewPrefix(), _newOrahome, _nodes);
      String spfile = _dbinstance.getSPFile();
      // Without an spfile, the standard location under the new home is used, named after the new
      // instance. For example, instance orcl1 gives <home>/dbs/spfileorcl1.ora on Unix.
      if (spfile == null || spfile.trim().length() == 0)
        spfile = InstanceManagement.getStdLocationForStartupFiles(_newOrahome.getHome(),
                                                                  rac.getNewDBInstance().getName(), true, true, null);
      rac.setSPFileLocation(spfile);
      rac.setListeners(rac.getListenerAliases());
      // substr(name, 24) drops the 23-character prefix log_archive_dest_state_, so
      // log_archive_dest_state_2 yields 2. Only destinations set to DEFER are passed on.
      if (_dbinstance.isPhysicalStandby())
        rac.setLogArchiveDestsStandby(_dbinstance.getSQLEngine().getResultFromQuery(
          "select substr(name, 24), value from v$parameter where name like 'log_archive_dest_state_%' and upper(value)='DEFER'"));

      Log.printResult(RConfigResource.getString("CONFIGURE_CRS_RESOURCE"));
      CRSConfig.createRAC(rac);
      Log.printResult(RConfigResource.getString("START_CLUSTER_DB"));
      Log.createFolder(Log.getLoggingFolder() + File.separator + rac.getNewDBInstance().getName());
      try
      {
        CRSConfig.startRAC(rac);
      }
      catch (CRSStartupException e)
      {
        Trace.out(e);
        // When the start fails, the resource is stopped and removed so that no half-started
        // configuration stays registered, and then the failure is raised.
        CRSConfig.stopRAC(rac);
        CRSConfig.destroyRAC(rac);
        throw new InvalidConfigurationException(e);
      }

      if (_agentHome != null)
      {
        Log.printResult(RConfigResource.getString("CONFIGURE_EM"));
        try
        {
          EMConfig.createTargets(rac, _agentHome, _clusterName);
        }
        catch (InvalidConfigurationException e)
        {
          // A failed management setup is only recorded as a warning; the conversion still returns
          // SUCCESS.
          warnings.add(e.getMessage());
        }
      }
      return SUCCESS;
    }
    catch (InvalidConfigurationException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      Trace.out(e);
      throw new InvalidConfigurationException(e);
    }
  }

  protected String returnValueInXML() throws Exception
  {
    return NO_RETURN_VALUE;
  }
}
