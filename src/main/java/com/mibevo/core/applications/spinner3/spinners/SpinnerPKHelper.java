/*
 * Loads primary key metadata for reference-data snapshot tables from the Oracle data dictionary
 * and stores it on each table's spin record. One prepared statement is reused with the table name
 * rebound per record. Each key column's name and mapped type code are appended to the record's
 * primaryKeyColumnNames and primaryKeyTypes, which AuditTableSpinner reads when writing key
 * fields. The call returns a new empty list, since its results live on the records.
 */
package com.mibevo.core.applications.spinner3.spinners;

import com.mibevo.core.applications.spinner3.common.SpinRecord;
import com.mibevo.core.applications.spinner3.common.SpinState;
import com.mibevo.core.applications.spinner3.common.db.DBSpinTask;
import com.mibevo.core.applications.spinner3.common.db.SpinsManager;
import com.mibevo.core.logging.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

 public class SpinnerPKHelper extends DBSpinTask
 {	
 	private String sql;
 	
 	public SpinnerPKHelper(String appName,SpinsManager spinsManager)
 	{
 		super(appName,spinsManager);

 		// The owner is fixed from config at construction, while the table name is bound per query.
 		// Ordering by position keeps the column order matching comma-separated key values.
 		sqlBuilder.append("SELECT cols.column_name, tabs.data_type ")
	  .append(" FROM all_constraints cons, all_cons_columns cols, all_tab_columns tabs ")
	  .append(" WHERE cols.table_name = ? ")
	  .append(" AND cols.table_name = tabs.table_name ")
	  .append(" AND cons.table_name = cols.table_name ")
	  .append(" AND cols.column_name = tabs.column_name ")
	  .append(" AND cons.status='ENABLED' ")
	  .append(" AND cons.owner= '").append(config.getDbName()).append("' ")
	  .append(" AND cons.constraint_type = 'P' ")
	  .append(" AND cons.constraint_name = cols.constraint_name ")
	  .append(" AND tabs.owner = cons.owner ")
	  .append(" AND cons.owner = cols.owner ")
	  .append(" ORDER BY cols.table_name, cols.position");
	sql = sqlBuilder.toString();
 	}

	 //get primary keys for reference data snapshot tables
         @Override
         public List<SpinRecord> dbSpin() 
         {
	  Connection connection = null;
	  PreparedStatement statement = null;
           try
           {
        	List<SpinRecord> spinRecords =config.getSnapshotSpinRecords(); 
                connection = spinsManager.getConnection(config.getDbSpec());
		statement = connection.prepareStatement(sql);                
		for (SpinRecord record : spinRecords) 
		{
			// Only REFERENCEDATA records get key metadata; the others keep whatever lists they
			// hold.
			if (record.spinState != SpinState.REFERENCEDATA)
	                       continue;		
		
			String tableName = record.tableName;
                     	statement.setString(1,tableName);
                      	ResultSet rset = query(statement);
			  while(rset.next())
			  {
				if(rset != null)
				{
					String columnName =rset.getString(1);
					String type = rset.getString(2);
					// The name and type are appended at matching indexes, so both lists stay
					// aligned by position.
					record.primaryKeyColumnNames.add(columnName);
					record.primaryKeyTypes.add(convertToType(type));
					Logger.debug(appName,"table",tableName,"PK_columnName=",columnName,"PK_type=",type);
				}
           		}
			rset.close();		
		}
           }
           catch (SQLException e)
           {
        	   Logger.error(appName,"Error getting PK info",e);
	   }
           finally 
           {
               closePreparedStatement(statement);
               spinsManager.returnConnection(connection);
           }

          return new ArrayList<SpinRecord>();
         }
         
         //maps the database type name of a primary key column to a java.sql.Types code
         private int convertToType(String typeName){
	        	 // For example, "VARCHAR2" maps to VARCHAR, "NUMBER" maps to NUMERIC, and "DATE"
	        	 // falls through to Types.OTHER.
	        	 if(typeName.toLowerCase().startsWith("varchar")){
	        		 return Types.VARCHAR;
	        	 }
	        	 if(typeName.toLowerCase().startsWith("numb")){
	        		 return Types.NUMERIC;
	        	 }
	        	 
	        	 return Types.OTHER;
         }
	 
}
