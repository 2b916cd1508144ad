-- Stand-in database for the sample cluster: the single-instance database orcl on node1, files on +DATA and +FRA.
create user if not exists sys password 'oracle' admin;

create table v$parameter(name varchar, value varchar, isdefault varchar);
insert into v$parameter values
  ('db_unique_name', 'orcl', 'FALSE'),
  ('db_name', 'orcl', 'FALSE'),
  ('db_domain', null, 'TRUE'),
  ('service_names', 'orcl', 'FALSE'),
  ('spfile', '+DATA/orcl/spfileorcl.ora', 'FALSE'),
  ('db_recovery_file_dest', '+FRA', 'FALSE'),
  ('cluster_database', 'FALSE', 'TRUE'),
  ('dg_broker_start', 'FALSE', 'TRUE'),
  ('background_dump_dest', '/u01/app/oracle/product/11.1.0/db_1/admin/orcl/bdump', 'FALSE'),
  ('core_dump_dest', '/u01/app/oracle/product/11.1.0/db_1/admin/orcl/cdump', 'FALSE'),
  ('user_dump_dest', '/u01/app/oracle/product/11.1.0/db_1/admin/orcl/udump', 'FALSE'),
  ('instance_type', 'RDBMS', 'TRUE');

create table v$instance(instance_name varchar, status varchar, version varchar);
insert into v$instance values ('orcl', 'OPEN', '11.1.0.6.0');

create table gv$instance(inst_id int, instance_name varchar, status varchar);
insert into gv$instance values (1, 'orcl', 'OPEN');

create table v$database(name varchar, db_unique_name varchar, database_role varchar);
insert into v$database values ('ORCL', 'orcl', 'PRIMARY');

create table v$thread(thread# int, instance varchar);
insert into v$thread values (1, 'orcl');

create table v$datafile(name varchar);
insert into v$datafile values
  ('+DATA/orcl/datafile/system01.dbf'),
  ('+DATA/orcl/datafile/sysaux01.dbf'),
  ('+DATA/orcl/datafile/undotbs01.dbf'),
  ('+DATA/orcl/datafile/users01.dbf');

create table v$controlfile(name varchar);
insert into v$controlfile values ('+DATA/orcl/controlfile/control01.ctl');

create table v$logfile(member varchar);
insert into v$logfile values ('+DATA/orcl/onlinelog/redo01.log'), ('+DATA/orcl/onlinelog/redo02.log');

create table dba_tablespaces(tablespace_name varchar, contents varchar);
insert into dba_tablespaces values
  ('SYSTEM', 'PERMANENT'), ('SYSAUX', 'PERMANENT'), ('UNDOTBS1', 'UNDO'), ('TEMP', 'TEMPORARY'),
  ('USERS', 'PERMANENT');
