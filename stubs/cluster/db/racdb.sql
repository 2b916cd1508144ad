-- Stand-in database for the sample cluster: the cluster database racdb (racdb1 on node1, racdb2 on node2), files on +DATA and +FRA.
create user if not exists sys password 'oracle' admin;

create table v$parameter(name varchar, value varchar, isdefault varchar);
insert into v$parameter values
  ('db_unique_name', 'racdb', 'FALSE'),
  ('db_name', 'racdb', 'FALSE'),
  ('db_domain', null, 'TRUE'),
  ('service_names', 'racdb', 'FALSE'),
  ('spfile', '+DATA/racdb/spfileracdb.ora', 'FALSE'),
  ('db_recovery_file_dest', '+FRA', 'FALSE'),
  ('cluster_database', 'TRUE', 'FALSE'),
  ('dg_broker_start', 'FALSE', 'TRUE'),
  ('background_dump_dest', '/u01/app/oracle/product/11.1.0/db_1/admin/racdb/bdump', 'FALSE'),
  ('core_dump_dest', '/u01/app/oracle/product/11.1.0/db_1/admin/racdb/cdump', 'FALSE'),
  ('user_dump_dest', '/u01/app/oracle/product/11.1.0/db_1/admin/racdb/udump', 'FALSE'),
  ('instance_type', 'RDBMS', 'TRUE');

create table v$instance(instance_name varchar, status varchar, version varchar);
insert into v$instance values ('racdb1', 'OPEN', '11.1.0.6.0');

-- The stand-in SQLEngine lists the registry's running instances of racdb here.
create table gv$instance(inst_id int, instance_name varchar, status varchar);

create table v$database(name varchar, db_unique_name varchar, database_role varchar);
insert into v$database values ('RACDB', 'racdb', 'PRIMARY');

create table v$thread(thread# int, instance varchar);
insert into v$thread values (1, 'racdb1'), (2, 'racdb2');

create table v$datafile(name varchar);
insert into v$datafile values
  ('+DATA/racdb/datafile/system01.dbf'),
  ('+DATA/racdb/datafile/sysaux01.dbf'),
  ('+DATA/racdb/datafile/undotbs01.dbf'),
  ('+DATA/racdb/datafile/undotbs02.dbf'),
  ('+DATA/racdb/datafile/users01.dbf');

create table v$controlfile(name varchar);
insert into v$controlfile values ('+DATA/racdb/controlfile/control01.ctl');

create table v$logfile(member varchar);
insert into v$logfile values
  ('+DATA/racdb/onlinelog/redo01.log'), ('+DATA/racdb/onlinelog/redo02.log'),
  ('+DATA/racdb/onlinelog/redo03.log'), ('+DATA/racdb/onlinelog/redo04.log');

create table dba_tablespaces(tablespace_name varchar, contents varchar);
insert into dba_tablespaces values
  ('SYSTEM', 'PERMANENT'), ('SYSAUX', 'PERMANENT'), ('UNDOTBS1', 'UNDO'), ('UNDOTBS2', 'UNDO'),
  ('TEMP', 'TEMPORARY'), ('USERS', 'PERMANENT');
