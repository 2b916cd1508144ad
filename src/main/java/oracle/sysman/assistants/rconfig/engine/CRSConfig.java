/*
 * Registers, starts, stops and deletes the cluster configuration for a RAC object, taking the ASM
 * path when the object is a RACASM and the database path otherwise. After a database start,
 * startRAC re-enables the standby archive destinations. When the existing instance had the Data
 * Guard broker started, it also writes a PL/SQL script into the logging folder and runs it through
 * the new instance's SQL engine. Failures in createRAC and in the start itself are rethrown as
 * checked exceptions. Failures in the broker work, stopRAC and destroyRAC are only traced.
 */
package oracle.sysman.assistants.rconfig.engine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import oracle.ops.mgmt.asm.ASMInstanceException;
import oracle.ops.mgmt.asm.ASMInstanceExistException;
import oracle.ops.mgmt.asm.ASMInstanceRunningException;
import oracle.ops.mgmt.database.DatabaseException;
import oracle.ops.mgmt.trace.Trace;
import oracle.sysman.assistants.rconfig.util.Log;
import oracle.sysman.assistants.util.ClusterDatabaseUtils;
import oracle.sysman.assistants.util.CommonUtils;
import oracle.sysman.assistants.util.step.StepSQLInterface;

/**
 * Conducts all operations necessary to start up the cluster.
 * Configure cluster, start cluster, etc
 * 
 **/

public class CRSConfig
{

	public static boolean createRAC(RAC rac) throws CRSConfigurationException
	{
		// An ASM conversion works with the new ASM instance, and anything else with the new
		// database instance. The casts below rely on this pairing.
		Instance new_instance =
			rac instanceof RACASM ? ((RACASM) rac).getNewASMInstance() : rac.getNewDBInstance();
		// For ASM, both the unique name and the database name are the ASM unique name. For a
		// database, they come from the global unique name and the database name.
		String globalUniqueName =
			rac instanceof RACASM ? ((ASMInstance) new_instance).getASMUniqueName() : ((DBInstance) new_instance).getGlobalDBUniqueName();
		String globalDBName =
			rac instanceof RACASM ? ((ASMInstance) new_instance).getASMUniqueName() : ((DBInstance) new_instance).getDBName();
		

		String[] nodeNames = rac.getNodeList();
		String[] instances = rac.getInstanceNames();
		String oracleHome = rac.getOraHome().getHome();

		ClusterDatabaseUtils clustdbUtils = rac.getClusterDatabaseUtils();

		try
		{
			if (rac instanceof RACASM)
			{
				// The SPFile location is passed only when the new ASM instance uses an SPFile.
				// Otherwise null is passed.
				String spfileLoc = ((ASMInstance) new_instance).isSPFile() ? rac.getSPFileLocation() : null;
				Trace.out("SPFile location passed for creating cluster:" + spfileLoc);
				CommonUtils.configureASMCluster(oracleHome, spfileLoc, instances, nodeNames);
			}
			else
				CommonUtils.configureCluster(
					rac.getClusterUtils(),
					clustdbUtils,
					globalUniqueName,
					globalDBName,
					oracleHome,
					rac.getSPFileLocation(),
					instances,
					nodeNames,
					false);
			Trace.out("Completed Configuring Cluster");
			// Returns only true. Every failure is wrapped in CRSConfigurationException, so callers
			// never receive false.
			return true;
		}
		catch (ASMInstanceExistException ce)
		{
			Trace.out(ce);
			throw new CRSConfigurationException(ce);
		}
		catch (ASMInstanceException ce)
		{
			Trace.out(ce);
			throw new CRSConfigurationException(ce);
		}
		catch (Exception ce)
		{
			Trace.out(ce);
			throw new CRSConfigurationException(ce);
		}

	}
	
	public static boolean startRAC(RAC rac)
		throws CRSStartupException,
			InvalidConfigurationException
	{
		// A null storage leaves the filename-convert reset section out of the broker script.
		return startRAC(rac, null);
	}

	public static boolean startRAC(RAC rac, Storage storage)
		throws CRSStartupException,
			InvalidConfigurationException
	{
		Instance new_instance =
			rac instanceof RACASM ? ((RACASM) rac).getNewASMInstance() : rac.getNewDBInstance();
		String oracleHome = rac.getOraHome().getHome();
		rac.isSharedHome();
		ClusterDatabaseUtils clustdbUtils = rac.getClusterDatabaseUtils();

		try
		{
			if (rac instanceof RACASM)
				CommonUtils.startASMCluster(oracleHome, rac.getInstanceNames(), rac.getNodeList());
			else
			{
				// Credentials of the new instance are set on clustdbUtils before it is enabled and
				// started.
				clustdbUtils.setCredentials(
					new_instance.getCredentials().getUser(),
					new_instance.getCredentials().getPassword(),
					new_instance.getCredentials().getRole());
				Trace.out("Enable Cluster");
				clustdbUtils.setEnableDisable(true);
				Trace.out("Start Cluster");
				DBInstance old_dbinstance = rac.getExistingDBInstance();
				// A physical standby whose existing instance is MOUNTED (case-insensitive) is
				// started in MOUNT mode. Every other database gets a plain start.
				if (old_dbinstance.isPhysicalStandby() && old_dbinstance.getStatus().equalsIgnoreCase("MOUNTED"))
				{
					clustdbUtils.start("MOUNT");
				}
				else
					clustdbUtils.start();

			}

			Trace.out("Cluster Started");
			// The destination and broker steps run inside their own try block. Any exception here
			// is only traced, and startRAC still returns true.
			try
			{
				DBInstance old_dbinstance = rac.getExistingDBInstance();
				StepSQLInterface sql_engine =
					new_instance.getSQLEngine();

				// The first element of each row is the destination number. For a row {"2", ...}
				// this runs "alter system set log_archive_dest_state_2=ENABLE". A null array skips
				// the loop.
				String dests[][] = rac.getLogArchiveDestsStandby();
				Trace.out("Re-enabling standby destinations");
				for (int i = 0; dests != null && i < dests.length; i++)
				{
					Trace.out("**** alter system set log_archive_dest_state_" + dests[i][0] + "=ENABLE");
					sql_engine.executeSql(
						"alter system set log_archive_dest_state_" + dests[i][0] + "=ENABLE");
				}

				// The broker script is written and run only when the existing instance reports
				// broker start as "TRUE" (case-insensitive).
				if (old_dbinstance.getBrokerStart().equalsIgnoreCase("TRUE"))
				{
					Trace.out("**** alter system set dg_broker_start=true");
					sql_engine.executeSql("alter system set dg_broker_start=true");
					// For a new instance named racdb1, the path is <logging
					// folder>/racdb1/reset_broker.sql. FileOutputStream throws if that folder does
					// not exist, which ends up in the catch below.
					String scriptFileName =
						Log.getLoggingFolder()
							+ File.separator
							+ new_instance.getName()
							+ File.separator
							+ "reset_broker.sql";
					Trace.out(
						"Standby Conversion with broker on. RESET broker script: " + scriptFileName);
					File fileObj = new File(scriptFileName);
					FileOutputStream fout = new FileOutputStream(fileObj);
					// Autoflush is on, so each println is flushed as it is written.
					PrintWriter pwrite = new PrintWriter(fout, true);
					pwrite.println("set echo off;");
					pwrite.println("set serveroutput on;");
					pwrite.println("select TO_CHAR(systimestamp,'YYYYMMDD HH:MI:SS') from dual;");
					pwrite.println("declare");
					pwrite.println("dbname varchar2(256) := '"+old_dbinstance.getDBUniqueName()+"';");
					pwrite.println("instname varchar2(256) := '"+old_dbinstance.getSid()+"';");
					pwrite.println("sqlstr varchar2(4000);");
					pwrite.println("sqlstr2 varchar2(4000);");
					pwrite.println("flags integer;");
					pwrite.println("insthandle varchar2(8) := NULL;");
					pwrite.println("dbhandle varchar2(8) := NULL;");
					pwrite.println("rid integer;");
					pwrite.println("indoc varchar2(4000);");
					pwrite.println("outdoc varchar2(4000);");
					pwrite.println("p integer;");
					pwrite.println("begin");
					// The generated block polls a flag query up to ten times, sleeping between
					// tries, until the flag reads 1. It then continues whether or not that value
					// was reached.
					pwrite.println("sqlstr := 'select BITAND(flags, bin_to_num(1,0,0,1,0,0,0,0,0,0,0,1)) from x$rfmp';");
					pwrite.println( "execute immediate sqlstr into flags;");
					pwrite.println("for i in 1..10 loop");
					pwrite.println("if (flags != 1) then");
					pwrite.println("dbms_output.put_line('Waiting for broker');");
					pwrite.println("dbms_drs.sleep(10);");
					pwrite.println("execute immediate sqlstr into flags;");
					pwrite.println("else");
					pwrite.println("dbms_output.put_line('broker started');");
					pwrite.println("exit;");
					pwrite.println("end if;");
					pwrite.println("end loop;");
					// Looks up the handle of the old instance by database unique name and SID, and
					// removes that resource through dbms_drs.do_control only if a handle was
					// found.
					pwrite.println("sqlstr2 := 'select BITAND(to_number(min(handle),''XXXXXXXX''),bin_to_num(1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,0,0,0,0,1,1,1,1,1,1,1,1,1,1,1,1)) from x$vinst where name = :1 and instance_name = :2 and rownum = 1';");
					pwrite.println("execute immediate sqlstr2 into insthandle using dbname, instname;");
					pwrite.println("if (insthandle IS NOT NULL) then");
					pwrite.println("dbms_output.put_line('Removing old instance');");
					pwrite.println("indoc:='<DO_CONFIGURE_SITE><REMOVE><RESOURCE_ID res_id=\"' || insthandle || '\"/></REMOVE></DO_CONFIGURE_SITE>';");
					pwrite.println("dbms_output.put_line(indoc);");
					pwrite.println("p := 1;");
					pwrite.println("dbms_drs.do_control(indoc,outdoc,rid,p);");
					pwrite.println("dbms_output.put_line('Remove instance Result: ' || outdoc);");
					pwrite.println("end if;");
					// The database-level handle found here is the target of the later property
					// edits and the GoOnline command. Each of those is skipped in the script when
					// the handle is NULL.
					pwrite.println("sqlstr2 := 'select BITAND(to_number(min(handle),''XXXXXXXX''),bin_to_num(1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,0,0,0,0,1,1,1,1,1,1,1,1,1,1,1,1)) from x$vinst where name = :1 and type = ''DB.ROOT'' and rownum = 1';");
					pwrite.println( "execute immediate sqlstr2 into dbhandle using dbname;");
					// Only with a storage object that needs data transfer does the script reset
					// dbfilenameconvert and logfilenameconvert to empty values.
					if (storage != null)
					{
						if (storage.isDataTransferRequired())
						{
							pwrite.println("if (dbhandle IS NOT NULL) then");
							pwrite.println("dbms_output.put_line('Changing properties');");
							pwrite.println("indoc:='<DO_CONFIGURE_SITE><EDIT><RESOURCE_ID res_id=\"' || dbhandle || '\"/><EDIT_PROPERTY_LIST><VALUE name=\"dbfilenameconvert\" value=\"\"/></EDIT_PROPERTY_LIST></EDIT> </DO_CONFIGURE_SITE>';");
							pwrite.println("dbms_output.put_line(indoc);");
							pwrite.println("p := 1;");
							pwrite.println("dbms_drs.do_control(indoc,outdoc,rid,p);");
							pwrite.println("dbms_output.put_line('Reset dbfilenameconvert result: ' || outdoc);");
							pwrite.println("indoc:='<DO_CONFIGURE_SITE><EDIT><RESOURCE_ID res_id=\"' || dbhandle || '\"/><EDIT_PROPERTY_LIST><VALUE name=\"logfilenameconvert\" value=\"\"/></EDIT_PROPERTY_LIST></EDIT> </DO_CONFIGURE_SITE>';");
							pwrite.println("dbms_output.put_line(indoc);");
							pwrite.println("p := 1;");
							pwrite.println("dbms_drs.do_control(indoc,outdoc,rid,p);");
							pwrite.println("dbms_output.put_line('Reset logfilenameconvert result: ' || outdoc);");
							pwrite.println("end if;");
						}
					}
					// For a physical standby, the script brings the database online with apply on,
					// naming the new instance in args.
					if (old_dbinstance.isPhysicalStandby())
					{
						pwrite.println("if (dbhandle IS NOT NULL) then");
						pwrite.println(
									"indoc:='<DO_CONTROL><DO_COMMAND type=\"GoOnline\" object_id=\"' || dbhandle  || '\"  intended_state=\"PHYSICAL-APPLY-ON\" args=\""+new_instance.getName()+"\"/></DO_CONTROL>'; ");
						pwrite.println( "p := 1;");
						pwrite.println( "dbms_drs.do_control(indoc,outdoc,rid,p);");
						pwrite.println("dbms_output.put_line('SetApplyInstance DRC Result: ' || outdoc);");
						pwrite.println("end if;");
					}
					// The final broker Enable command is written in every case, after the optional
					// steps.
					pwrite.println("indoc:='<DO_CONTROL><DO_COMMAND type=\"Enable\" object_id=\"0\"/></DO_CONTROL>';");
					pwrite.println("p := 1;");
					pwrite.println("dbms_drs.do_control(indoc,outdoc,rid,p);");
					pwrite.println("dbms_output.put_line('Enable DRC Result: ' || outdoc);");
					pwrite.println("end;");
					// The "/" runs the PL/SQL block when the script executes. A closing timestamp
					// query follows it.
					pwrite.println("/");
					pwrite.println("select TO_CHAR(systimestamp,'YYYYMMDD HH:MI:SS') from dual;");
					pwrite.flush();
					// The file is closed before executeScript reads it.
					pwrite.close();
					Trace.out("DG broker reset script prepared.");
					sql_engine.executeScript(scriptFileName);
					Trace.out("DG broker reset script completed successfully");
				}
			}
			catch (Exception e)
			{
				Trace.out("Error starting DG broker: " + e.getMessage());
			}

			return true;

		}
		catch (DatabaseException ce)
		{
			Trace.out(ce);
			throw new CRSStartupException(ce);
		}
		catch (ASMInstanceRunningException ce)
		{
			Trace.out(ce);
			throw new CRSStartupException(ce);
		}
		catch (ASMInstanceException ce)
		{
			Trace.out(ce);
			throw new CRSStartupException(ce);
		}
	}

	

	/**
	 * Always stops through clustdbUtils with the new instance's credentials, even for a RACASM.
	 * Every exception is only traced, so callers cannot tell whether the stop worked.
	 */
	public static void stopRAC(
		RAC rac)
	{
		Instance new_instance =
			rac instanceof RACASM ? ((RACASM) rac).getNewASMInstance() : rac.getNewDBInstance();
		rac.isSharedHome();
		ClusterDatabaseUtils clustdbUtils = rac.getClusterDatabaseUtils();

		try
		{
			
			clustdbUtils.setCredentials(
				new_instance.getCredentials().getUser(),
				new_instance.getCredentials().getPassword(),
				new_instance.getCredentials().getRole());
			Trace.out("Stop Cluster");
			// Stops with the "abort" option.
			clustdbUtils.stop("abort");
						
			Trace.out("Cluster Stopped");
		}
		catch (Exception ce)
		{
			Trace.out(ce);
		}

	}

	/**
	 * Deletes the cluster configuration through clustdbUtils. Any exception is traced and
	 * swallowed.
	 */
	public static void destroyRAC(RAC rac)
	{
		
		ClusterDatabaseUtils clustdbUtils = rac.getClusterDatabaseUtils();

		try
		{
			clustdbUtils.delete();
		}
		catch (Exception e)
		{
			Trace.out(e);
		}
		
	}

		
	
}
