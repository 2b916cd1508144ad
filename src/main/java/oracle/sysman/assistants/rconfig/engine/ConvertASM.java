/*
 * Drives the ASM conversion. runStep runs verify unless verify is NO, and then convert. verify
 * chains the local node check, the cluster check and the options check, stopping at the first
 * result other than SUCCESS. convert may widen the disk discovery string, then registers the
 * clustered ASM with the clusterware, starts it and, when an agent home was given, creates
 * management targets.
 */
package oracle.sysman.assistants.rconfig.engine;

import java.util.List;

import oracle.ops.mgmt.trace.Trace;
import oracle.sysman.assistants.rconfig.util.Log;
import oracle.sysman.assistants.rconfig.util.RConfigResource;

/**
 * <p>Name: ConvertASM </p>
 * <p>Description: Converts the single-instance ASM into clustered ASM, one instance on each node:
 * with verify YES (the default) or ONLY it first runs the checks of ASMLocalNodeCheck,
 * ASMClusterCheck and ASMOptionsCheck; ONLY stops there.</p>
 */
public class ConvertASM extends ASMOptionsCheck
{
  private String _verify;

  public ConvertASM(String verify)
  {
    super(Request.ASMRAC_CONVERSION);
    _verify = (verify == null) ? "YES" : verify;
  }

  protected String runStep(List warnings) throws InvalidConfigurationException
  {
    if (!_verify.equalsIgnoreCase("NO"))
    {
      String result = verify(warnings);
      // With verify ONLY the step returns after the checks even when they all pass. Any failed
      // check ends the step with its message.
      if (!result.equals(SUCCESS) || _verify.equalsIgnoreCase("ONLY"))
        return result;
    }
    return convert(warnings);
  }

  private String verify(List warnings) throws InvalidConfigurationException
  {
    String result = ASMLocalNodeCheck.checkLocalNode(_newOrahome.getOracleHome(), _asminstance, _localNode, warnings);
    if (result.equals(SUCCESS))
      result = ASMClusterCheck.checkCluster(_newOrahome.getOracleHome(), _nodeList, _asminstance);
    if (result.equals(SUCCESS))
      result = checkOptions(_nodeList, getPort(), getASMDiskStrings(),
                            _asminstance, _newOrahome, warnings);
    return result;
  }

  private String convert(List warnings) throws InvalidConfigurationException
  {
    try
    {
      String[] diskStrings = getASMDiskStrings();
      if (diskStrings.length > 0)
      {
        // The disk strings are joined with commas, so {/dev/a*, /dev/b*} becomes /dev/a*,/dev/b*.
        // scope=both writes the value to memory and to the spfile, and the restart makes ASM use
        // the new value before it is clustered.
        String diskString = InstanceManagement.convertStringArrayToString(diskStrings);
        Trace.out("Setting asm_diskstring to " + diskString);
        _asminstance.getSQLEngine().executeSql("alter system set asm_diskstring=? scope=both",
                                               new String[] { diskString });
        _asminstance.restartASM();
      }

      Log.printResult(RConfigResource.getString("ADD_ASM_INSTANCES"));
      RACASM rac = new RACASM(_asminstance, ASMInstance.ASM_SID, _newOrahome, _nodes);
      // Only an ASM started from an spfile passes its location on, and the first row of the query
      // is used.
      if (_asminstance.isSPFile())
      {
        String[] spfile = _asminstance.getSQLEngine().executeQuery("select value from v$parameter where name='spfile'");
        rac.setSPFileLocation(spfile[0]);
      }
      Log.printResult(RConfigResource.getString("CONFIGURE_CRS_RESOURCE"));
      CRSConfig.createRAC(rac);
      Log.printResult(RConfigResource.getString("START_CLUSTER_ASM"));
      // A startup failure here is wrapped by the handler below like any other exception.
      CRSConfig.startRAC(rac);

      if (_agentHome != null)
      {
        Log.printResult(RConfigResource.getString("CONFIGURE_EM_ASM"));
        try
        {
          EMConfig.createASMTargets(rac, _agentHome, _clusterName);
        }
        catch (InvalidConfigurationException e)
        {
          // A failed management setup becomes a warning, and the step still succeeds.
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
}
