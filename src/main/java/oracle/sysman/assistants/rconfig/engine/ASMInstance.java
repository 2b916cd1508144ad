/*
 * Models an ASM instance and caches facts read from the running instance. initialize resolves the
 * SID and Oracle home, then queries the instance through the SQL engine for spfile use,
 * db_unique_name, version and explicitly set dump destinations, which the getters return
 * afterwards. createUtilASMInstanceRAC lazily builds a RAC helper with loaded disk groups, which
 * the disk-space and mount checks require. restartASM shuts the instance down, starts it again and
 * then calls done().
 */
package oracle.sysman.assistants.rconfig.engine;

import oracle.ops.mgmt.asm.ASM;
import oracle.ops.mgmt.asm.ASMConfigurationException;
import oracle.ops.mgmt.asm.ASMInstanceNotExistException;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.trace.Trace;
import oracle.sysman.assistants.rconfig.util.RConfigResource;
import oracle.sysman.assistants.rconfig.util.XMLHelper;
import oracle.sysman.assistants.util.asm.ASMInstanceRAC;
import oracle.sysman.assistants.util.asm.DiskGroup;
import oracle.sysman.assistants.util.sqlEngine.SQLFatalErrorException;
import oracle.sysman.assistants.util.step.StepSQLInterface;

public class ASMInstance extends Instance implements Cloneable
{
  /**
   * Stays null until createUtilASMInstanceRAC runs; getFreeDiskSpace and
   * isDiskGroupMountedOnAllNodes dereference it, so that call must come first.
   */
  private ASMInstanceRAC _asmInstanceRAC = null;
  private String    _requestName = null;
  private String    _asmUniqueName = null;
  private boolean   _isSPFile = false;
  private String    _bDump;
  private String    _cDump;
  private String    _uDump;
  private String    _asmVersion = null;
  /**
   * Used as the SID whenever the request name contains "ASM", and by cluster checks as the SID
   * looked for on remote nodes.
   */
  public static final String ASM_SID = "+ASM";
  
    public ASMInstance(String name, OraHome orahome)
    {
      this(name, orahome, null);
    }

    public ASMInstance(String name, OraHome orahome, Credentials creds)
    {
      super(name, orahome, "ASMInstance", creds);
    }

   public String getASMHome() {
      return _orahome.getHome();
    }
   
   public void initialize(String localnode)
       throws ASMInstanceNotExistException,
       ASMConfigurationException, InvalidConfigurationException {
     Version version = new Version();
     Trace.out("SID=" + _sid);
     // setRequestName must be called before initialize, since indexOf is called on _requestName
     // without a null check and a null name throws NullPointerException.
     if (_requestName.indexOf("ASM") != -1){
       _sid = ASM_SID;
     }
     // Reached only when the request name lacks "ASM" and no SID was set earlier; a null or empty
     // instance list for the local node raises InvalidConfigurationException naming that node.
     if ( _sid == null )
     {
       String [] instances = ASM.getInstances( localnode, version);
       if ((instances == null)||(instances.length == 0)) {
           String [] values = { localnode };
           throw new InvalidConfigurationException( RConfigResource.getString("CLUSTERED_ASM_INSTANCE_NOT_EXIST", values) );
     
       }
       // Just pick up the first active asm instance on this node
           _sid = instances[0];
           Trace.out("All asm instances on this node="+instances.toString());
           
     
     }

     Trace.out("_orahome="+ _orahome);
     // The home is looked up from the SID only when none was given at construction or when clone
     // cleared it.
     if ( _orahome == null )
       _orahome = new OraHome(ASM.getOracleHome( _sid, localnode, version ));
     StepSQLInterface engine = null;
     try {
    	 engine = getSQLEngine();
    	 String spfileQuery = "SELECT DECODE(VALUE,'', 'false', 'true') isSPFILE, VALUE FROM V$PARAMETER WHERE NAME = 'spfile'";
    	 String[][] result = engine.getResultFromQuery(spfileQuery);
         // The flag is only ever set to true here; with no rows or a 'false' answer it keeps its
         // earlier value, which is false by default or whatever setIsSPFile stored.
         if (result.length != 0 && result[0][0].equalsIgnoreCase("true"))
           _isSPFile = true;
         Trace.out("_isSPFile="+_isSPFile);
         String uniqueNameQuery = "select value from v$parameter where name='db_unique_name'";
         result  = engine.getResultFromQuery(uniqueNameQuery);
         Trace.out(3, "Number of records =" +result.length );
         Trace.out(3, "First record  =" +result[0] );
         _asmUniqueName = result[0][0];
         result = engine.getResultFromQuery("select version from v$instance");
         _asmVersion = result[0][0];
         StringBuffer qry = new StringBuffer(1024);
         // Returns name and value pairs only for the three dump destinations whose isdefault is
         // false, with null values replaced by blanks. A parameter left at its default yields no
         // row, so its field stays null.
         qry.append( "select name, decode( value, null, '  ', value ) from v$parameter " )
            .append( "where name in (" )
            .append( XMLHelper.getQuotedValue("background_dump_dest") )
            .append( " , " ).append( XMLHelper.getQuotedValue("core_dump_dest") )
            .append( " , " ).append( XMLHelper.getQuotedValue("user_dump_dest") )
            .append( " ) and lower(isdefault)='false'" );
         result = engine.getResultFromQuery( qry.toString(), 2);
         Trace.out(3, "Number of records =" +result.length );
         // Each row's trimmed name is matched case-insensitively to one field, and its value is
         // taken only when a second, non-null column exists.
         for (int i = 0; i < result.length; i ++) {
           if (result[i][0].trim().equalsIgnoreCase("background_dump_dest")) {
              if ((result[i].length > 1) && (result[i][1] != null))
                 _bDump = result[i][1].trim();
              
              Trace.out("bDump="+_bDump);
           }
           else if (result[i][0].trim().equalsIgnoreCase("core_dump_dest")) {
             if ((result[i].length > 1) && (result[i][1] != null))
               _cDump = result[i][1].trim();
             Trace.out("bDump="+_cDump);
           }
           else if (result[i][0].trim().equalsIgnoreCase("user_dump_dest")) {
             if ((result[i].length > 1) && (result[i][1] != null))
               _uDump = result[i][1].trim();
             Trace.out("bDump="+_uDump);
           }
           
         }
     }catch (InterruptedException iie) {
    	 throw new InvalidConfigurationException(
    			 "Cannot get SQLEngine", iie);   
     } catch (SQLFatalErrorException se) {
    	 throw new InvalidConfigurationException(
    			 "Cannot get SQLEngine", se);   
       
     }
   }

   public String getSID(){
     return _sid;
   }
   
   public void createUtilASMInstanceRAC(String [] nodeNames) {
     // Later calls reuse the first helper, so a different node list passed afterwards has no
     // effect.
     if (_asmInstanceRAC == null){
       Trace.out("Create new ASMInstanceRAC object");     
       _asmInstanceRAC  = new ASMInstanceRAC(new Context(this, nodeNames));
       _asmInstanceRAC.initialize();
       Trace.out("Loading DiskGroups..");
       _asmInstanceRAC.loadDiskGroups();
       Trace.out("Diskgroups loaded");
     }
   }

   public long getFreeDiskSpace(String location) throws InvalidConfigurationException {
     // The disk group name is extracted from the location, and its free size is read from the
     // groups loaded by createUtilASMInstanceRAC.
     DiskGroup dg = _asmInstanceRAC.getDiskGroupByName(Storage.extractDiskGroup(location, false) );
     return (dg.getFreeSize()).longValue();
   }

   public String isDiskGroupMountedOnAllNodes(String diskgroup, String []nodeList) 
                                                    throws ASMConfigurationException {
     Trace.out("Checking isDiskGroupMountedOnAllNodes, diskgroup="+diskgroup);
     // Every ASM instance on every node is checked, and the first one without the group mounted
     // ends the loop with a message that starts with the group name. A null diskgroup skips every
     // check and yields "TRUE", as does an empty node list.
     for (int n = 0; n < nodeList.length; n++) {
       String [] asminstances = ASM.getInstances( nodeList[n], new Version() );     
       for (int i = 0; i < asminstances.length; i++){
         if ((diskgroup != null) && (!_asmInstanceRAC.isDiskGroupMounted(diskgroup, asminstances[i])))
           return diskgroup+" "+RConfigResource.getString("DISKGROUP_NOT_MOUNTED");
         
       }
     }
     return "TRUE";
   }

   
   public void setRequestName(String requestName) {
     _requestName = requestName;
   }
   
   public String getRequestName() {
     return _requestName;
   }

   public String getASMUniqueName() {
     return _asmUniqueName;   
   }

   public boolean isSPFile() {
     return _isSPFile;
   }

   public String getBackgroundDumpDest() {
     return _bDump;
   }

   public String getCoreDumpDest() {
     return _cDump;
   }

   public String getUserDumpDest() {
     return _uDump;
   }

   
   public void setIsSPFile(boolean isSPFile) {
     _isSPFile = isSPFile;
   }
   
   public String getASMVersion() {
     return _asmVersion;
   }
   
   public Object clone() throws CloneNotSupportedException {
     // super.clone copies fields shallowly; clearing the SID, home and engine keeps the copy from
     // sharing the original's engine and makes initialize resolve them again for the copy.
     ASMInstance clone_asminstance =  (ASMInstance) super.clone();
     clone_asminstance._sid = null;
     clone_asminstance._orahome = null;
     clone_asminstance._engine = null;

     return clone_asminstance;
   }
   
   /**
    * Restarts the ASM instance: shuts it down and starts it again.
    * 
    */

   public void restartASM() throws InvalidConfigurationException {
     Trace.out("Inside restart..");
     StepSQLInterface sql_engine = null;

     try {
       Trace.out("Getting the sql engine..");      
       sql_engine = getSQLEngine();
     }catch (Exception e) {
       Trace.out(e);
       throw new InvalidConfigurationException(e);
     } 

     // Each phase has its own try so any failure is wrapped in InvalidConfigurationException.
     // done() sits in the finally of the startup phase only, so it runs after a startup attempt
     // but not when getting the engine or the shutdown fails.
     try {
      Trace.out("Instance will be shutdown shortly..");
       sql_engine.shutdown(0);
       Trace.out("Sccessfully stopped the instance");     
     } catch (Exception e) {
       Trace.out(e);     
       throw new InvalidConfigurationException(e);
     }

     try {
       Trace.out("Instance will be started soon..");

       sql_engine.startup(); 
       Trace.out("Sccessfully started the instance");     
     } catch (Exception e) {
       Trace.out(e);
       throw new InvalidConfigurationException(e);
     } finally {
       done();
     }

     return;
   } 

}
