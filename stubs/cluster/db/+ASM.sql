-- Stand-in database for the sample cluster: the single-instance ASM +ASM on node1 with the disk groups DATA and FRA.
create user if not exists sys password 'oracle' admin;

create table v$parameter(name varchar, value varchar, isdefault varchar);
insert into v$parameter values
  ('db_unique_name', '+ASM', 'TRUE'),
  ('spfile', '+DATA/asm/spfileasm.ora', 'FALSE'),
  ('cluster_database', 'FALSE', 'TRUE'),
  ('asm_diskstring', '/dev/sd*', 'TRUE'),
  ('background_dump_dest', '/u01/app/oracle/product/11.1.0/db_1/admin/+ASM/bdump', 'FALSE'),
  ('core_dump_dest', '/u01/app/oracle/product/11.1.0/db_1/admin/+ASM/cdump', 'FALSE'),
  ('user_dump_dest', '/u01/app/oracle/product/11.1.0/db_1/admin/+ASM/udump', 'FALSE'),
  ('instance_type', 'ASM', 'FALSE');

create table v$instance(instance_name varchar, status varchar, version varchar);
insert into v$instance values ('+ASM', 'STARTED', '11.1.0.6.0');

create table gv$instance(inst_id int, instance_name varchar, status varchar);
insert into gv$instance values (1, '+ASM', 'STARTED');

create table v$asm_diskgroup(name varchar, state varchar, total_mb int, free_mb int);
insert into v$asm_diskgroup values ('DATA', 'MOUNTED', 102400, 51200), ('FRA', 'MOUNTED', 51200, 40960);

create table gv$asm_client(inst_id int, db_name varchar, instance_name varchar, status varchar);
