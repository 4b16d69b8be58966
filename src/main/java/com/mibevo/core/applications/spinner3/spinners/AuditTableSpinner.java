/*
 * Reads an audit table of row changes and appends each change to a per-snapshot output file as one
 * pipe-delimited line of tagged fields. init builds the query once from the first audit spin
 * record, so it must run before dbSpin. Each dbSpin call checks the snapshot directory and reopens
 * the writer when it changes, then lets readAuditTable fetch rows newer than the last check.
 * buildAdminRecord turns each fetched row into a line. The writer, the file's line count and the
 * last check time persist across calls and are reported by status.
 */
package com.mibevo.core.applications.spinner3.spinners;

import com.mibevo.core.applications.spinner3.common.SpinRecord;
import com.mibevo.core.applications.spinner3.common.db.DBSpinTask;
import com.mibevo.core.applications.spinner3.common.db.SpinsManager;
import com.mibevo.core.applications.spinner3.types.SpinSQLMessageDataType;
import com.mibevo.core.logging.Logger;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.messages.MsgTextParser;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AuditTableSpinner extends DBSpinTask
{
	/**
	 * Shared buffer that buildAdminRecord clears and returns; readAuditTable copies it into
	 * sqlBuilder before the next row reuses it.
	 */
	private final StringBuilder subBuilder = new StringBuilder();
	/**
	 * Its time zone is reset to the audit table's zone before each use. It formats to whole
	 * seconds only.
	 */
	private final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private BufferedWriter adminFileWriter = null;
	/**
	 * Lines in the current admin file: it is seeded from the file's existing count when the file
	 * is opened, then grows by one per record written.
	 */
	private int endLineNum;
	/**
	 * Time of the last read that wrote at least one row, in epoch millis. A value of 0 means no
	 * such read yet, so readAuditTable falls back to the snapshot timestamp or the current time.
	 */
	private long auditTableTimestamp = 0; 
	private String auditSqlByTime;
	/**
	 * The snapshot directory the writer was opened for. When config reports a different one,
	 * dbSpin opens a new file.
	 */
	private String snapShotDir;
	private String adminFileName ;

	AuditTableSpinner(String appName, SpinsManager spinsManager)
	{
		super(appName,spinsManager);
		endLineNum = 0;
		auditSqlByTime = null;
		snapShotDir = null;
		adminFileName = null;
	
	}

	@Override
	public void init()
	{
		// With no audit records, auditSqlByTime stays null; dbSpin makes the same empty check, so
		// the query is never prepared in that case.
		List<SpinRecord> dbSpinRecords = config.getAuditSpinRecords();
		if(dbSpinRecords.isEmpty())
			return;
		
		// sqlBuilder is an inherited, reused buffer, so it is cleared first. Only the first audit
		// record's table is queried, qualified as dbName.tableName.
		sqlBuilder.setLength(0);
		// Rows that were created after the snapshot timestamp ordered by created on date.
		auditSqlByTime = sqlBuilder.append("SELECT OPERATION, TABLE_NAME, PRIMARY_KEY, COLUMN_NAME, NEW_VALUE, OLD_VALUE, CREATED_ON, AUDIT_ID FROM ").append(config.getDbName()).append(".").append(dbSpinRecords.get(0).tableName)
				.append(" WHERE CREATED_ON > to_timestamp(?, 'YYYY-MM-DD HH24:MI:SS') order by CREATED_ON ASC").toString();
		Logger.event(appName,auditSqlByTime);
	}

	/*
	* Read the ADMIN AUDIT table every time anything is snapped
	*/

	@Override
	public List<SpinRecord> dbSpin()
	{
		// Every path returns this same configured list; the work done is the file output and the
		// record's fields.
		List<SpinRecord> dbSpinRecords = config.getAuditSpinRecords();
		if(dbSpinRecords.isEmpty())
			return dbSpinRecords;
		SpinRecord spinRecord = dbSpinRecords.get(0);
		// If no connection is available, the call returns without reading, and the check time is
		// not advanced.
		Connection connection = spinsManager.getConnection(spinRecord.dbspec);
		if(connection == null)
			return dbSpinRecords;
		// if snap happened in a different configuration area start a new admin file
		String dirName = config.getNextSnapshotDirectory();
		// new snapshot, open a new file and get line number
		if(!dirName.equals(snapShotDir))
		{
			adminFileName = config.getOutputFilePath(spinRecord.tableName);
			// Counted before the file is opened for append, so lines written by earlier runs are
			// included in endLineNum.
			endLineNum = getLineNumber(adminFileName);
			// open file
			try
			{
				if(adminFileWriter != null)
					adminFileWriter.close();
				// Append mode keeps the earlier lines, which keeps the file consistent with the
				// seeded line count.
				adminFileWriter = new BufferedWriter(new FileWriter(adminFileName, true));
			}
			catch (IOException e)
			{
				Logger.error(appName,"error opening file:",adminFileName,e);
				spinsManager.returnConnection(connection);
				// snapShotDir is left unchanged here, so the next call tries to open the file
				// again.
				return dbSpinRecords;
			}			
			// Recorded only after a successful open.
			snapShotDir = dirName;
		}

		// write admin records to the admin file
		readAuditTable(connection, spinRecord);
		// This is set whether or not the read wrote any rows.
		spinRecord.lastSavedFilePath = adminFileName;
		spinsManager.returnConnection(connection);
		return dbSpinRecords;
	}

	@Override
	public void status(StringBuilder result)
	{
		result.append("\r\n");
		// java.sql.Time prints only the time of day, and 0 prints the epoch time in the local
		// zone.
		result.append("Last Admin Audit Check: ").append(new Time(auditTableTimestamp));
		result.append("\r\n");
		result.append("Last Admin Audit Line Number: ").append(endLineNum);
		result.append("\r\n");
	}

	// read and write the admin_audit table, list of configured fields from the config area
	private boolean readAuditTable(Connection con, SpinRecord src)
	{
		if(con == null)
			return false;
		if(src == null)
			return false;
		
		PreparedStatement s = null;
		try
		{
			// Captured before the query runs, so it becomes the next lower bound only if this read
			// writes at least one row.
			long nowSnapshotTime = System.currentTimeMillis();
			s = con.prepareStatement(auditSqlByTime);
			// The fallback order for the lower bound is: last successful check, then the manager's
			// snapshot timestamp, then the current time when both are 0.
			long snapshottime = auditTableTimestamp ;
			if(snapshottime == 0)
				snapshottime = spinsManager.getSnapshotTimestamp();
			if(snapshottime == 0)
				snapshottime = nowSnapshotTime;
			
			// draw from time on audit table must be in the audit table timezone
			df.setTimeZone(config.getAuditTableTimezone());
			// Formatting drops the milliseconds. For example, a bound of 12:00:05.700 becomes
			// '12:00:05', so rows at 12:00:05.200 are returned and must be filtered out below.
			String fromTime = df.format(new Date(snapshottime));
			s.setString(1, fromTime);

			if (Logger.DebugIsEnabled) { Logger.debug(appName,"Running SQL:",auditSqlByTime,fromTime); }

			// query comes from DBSpinTask; a null result is treated as a failed read.
			ResultSet rs = query(s);
			if (rs == null)
				return false;
			int newRows = 0;
			String operation;
			String tableName;
			String primaryKey;
			String columnName;
			String newValue;
			String oldValue;
			Time time;
			long lastAuditId;
			StringBuilder sb;
			
			while (rs.next())
			{
				sqlBuilder.setLength(0);
				operation = rs.getString(1);
				tableName = rs.getString(2);
				primaryKey = rs.getString(3);
				columnName = rs.getString(4);
				newValue = rs.getString(5);
				oldValue = rs.getString(6);
				// The timestamp is read with a calendar in the audit table's zone, so its millis
				// are comparable with snapshottime.
				time = new Time(rs.getTimestamp(7, Calendar.getInstance(config.getAuditTableTimezone())).getTime());
				// Rows up to the check time within its second come again; they were read before.
				if(time.getTime() <= snapshottime)
					continue;
				lastAuditId = rs.getLong(8);
				
				// The lookup uses the name of the audited table, not the audit table. Changes to
				// tables without a spin record are skipped.
				SpinRecord updatedRecord = config.getSpinRecord(tableName);
				if(updatedRecord == null)
				{
					if (Logger.DebugIsEnabled) {Logger.debug(appName,"table not monitored:", tableName);}
					continue;
				}
				// spin id is the last_audit_id value
				sb = buildAdminRecord(
						src,
						updatedRecord,
						operation, 
						primaryKey, 
						columnName, 
						newValue, 
						oldValue, 
						time, 
						lastAuditId);

				// An empty builder means the record was rejected; the length check below then
				// writes nothing and counts nothing.
				sqlBuilder.append(sb);
				// write to file
				if(sqlBuilder.length() > 0)
				{
					adminFileWriter.write(sqlBuilder.toString());
					adminFileWriter.newLine();
					// The writer is flushed per row, so the file stays in step with endLineNum if
					// a later row fails.
					adminFileWriter.flush();
					endLineNum++;
					newRows++;
				}
			}

			// With nothing written, auditTableTimestamp is kept, so the next call queries from the
			// same bound.
			if (newRows <= 0)
			{
				if (Logger.DebugIsEnabled) {Logger.debug(appName,"No Update from",src.tableName);}
				return false;
			}
			auditTableTimestamp = nowSnapshotTime;
			// spinCount is the total number of lines in the file, not the number of rows in this
			// read.
			src.spinCount = endLineNum;
			return true;
		}
		catch (SQLException ex)
		{
			// On an error the check time is not advanced; rows already appended in this read stay
			// in the file.
			Logger.error(appName,"database error on querying admin_audit table",ex);
		}
		catch (IOException ex)
		{
			Logger.error(appName,"file IO error on querying admin_audit table",ex);
		}
		finally
		{
			closePreparedStatement(s);
		}
		return false;
	}

	private StringBuilder buildAdminRecord2(
			SpinRecord src,
			final int type, 
			final String op, 
			final String fullTableName,
			final String primaryKey, 
			final String colnm, 
			String newv, 
			String oldv, 
			final Time tm)
	{
		subBuilder.setLength(0);
		String tableString = src.tableCharString;
		subBuilder.append('R').append(tableString).append('_').append("OPERATION:S=").append(op).append("|");
		subBuilder.append('R').append(tableString).append('_').append("TABLE_STRING:S=").append(fullTableName).append("|");
		
		if (src.primaryKeyColumnNames != null && src.primaryKeyColumnNames.size() > 0){
			subBuilder.append('R').append(tableString).append('_').append("PRIMARY_COLUMNS:S=");
			for(int i=0;i<src.primaryKeyColumnNames.size(); i++){
				subBuilder.append(src.primaryKeyColumnNames.get(i));
				if(i < src.primaryKeyColumnNames.size()-1){
					subBuilder.append(",");
				}
			}
			subBuilder.append("|");
			
			subBuilder.append('R').append(tableString).append('_').append("PRIMARY_TYPES:S=");
			for(int i=0;i<src.primaryKeyTypes.size(); i++){
				int pkType = src.primaryKeyTypes.get(i);
				if(pkType==Types.VARCHAR){
					subBuilder.append("S");
				}else if(pkType==Types.NUMERIC){
					subBuilder.append("L");
				}else{
					subBuilder.append("U");
				}
				if(i < src.primaryKeyColumnNames.size()-1){
					subBuilder.append(",");
				}
			}
			subBuilder.append("|");
		}
		

		subBuilder.append('R').append(tableString).append('_').append("PRIMARY_VALUE:S=").append(primaryKey).append("|");
		subBuilder.append('R').append(tableString).append('_').append("COLUMN_NAME:S=").append(colnm).append("|");
		subBuilder.append('R').append(tableString).append('_').append("COLUMN_TYPE=").append(getColumnType(type)).append("|");
		// doesn't like a pipe on the new value
		if(newv!= null && newv.contains("|"))
		{
			newv = newv.replace('|','!');					
		}
		if(newv!=null)
		{
			subBuilder.append('R').append(tableString).append('_').append("NEW_VALUE:S=").append(newv).append("|");
		}
		if(oldv!=null){
			// doesn't like a pipe on the old value
			if(oldv.contains("|"))
			{
				oldv = oldv.replace('|','!');					
			}									
			subBuilder.append('R').append(tableString).append('_').append("OLD_VALUE:S=").append(oldv).append("|");
		}
		subBuilder.append('R').append(tableString).append('_').append("CREATED_ON:L=").append(tm.getTime());
		return subBuilder;
	}
	private StringBuilder buildAdminRecord(
			SpinRecord src,
			SpinRecord updatedRecord,
			final String op, 
			final String primaryKey, 
			final String colnm,
			String newv, 
			String oldv, 
			final Time tm,
			long recordId)
	{
		// Any '|' in a value becomes '!' because '|' separates fields. For example, "a|b" is
		// written as "a!b".
		subBuilder.setLength(0);
		// doesn't like a pipe on the new value
		if(newv!= null && newv.contains("|"))
		{
			newv = newv.replace('|','!');					
		}
		// nor a pipe on the old value
		if(oldv!= null && oldv.contains("|"))
		{
			oldv = oldv.replace('|','!');
		}
		// The column is matched case-insensitively to take the configured spelling. For example,
		// audit "status" against queried "STATUS" yields "STATUS"; with no match the audit
		// spelling is kept.
		String realColnm = colnm ;

		for(int i=0; i < updatedRecord.queriedClumns.length; i++){
			if(updatedRecord.queriedClumns[i].equalsIgnoreCase(colnm)){
				realColnm = updatedRecord.queriedClumns[i];
				break;
			}
		}

		
		// check id tag is in message before processing.
		short tableMsgTag = MessageParser.getTagValue('R'+updatedRecord.tableCharString+'_'+realColnm);
		// A non-positive tag means the name is unknown to the message layer, and a column that is
		// not queried has no type: either record is dropped by returning an empty builder.
		if(tableMsgTag <= 0 || !updatedRecord.queriedTypes.containsKey(realColnm))
		{
			return subBuilder;
		}
		// The type comes from the queried column types, which the check above guaranteed contain
		// this column.
		int columnType = updatedRecord.queriedTypes.get(realColnm);
		
		
		// The header fields are keyed by the audit record's table string; the key and value fields
		// later use the changed table's.
		String tableString = src.tableCharString;
		subBuilder.append('R').append(tableString).append('_').append("AUDIT_ID:L=").append(recordId).append("|");
		subBuilder.append('R').append(tableString).append('_').append("TABLE_MSGTAG:L=").append(tableMsgTag).append("|");
		subBuilder.append('R').append(tableString).append('_').append("TABLE_MSGTYPE:L=").append(updatedRecord.spinMsgType).append("|");
		subBuilder.append('R').append(tableString).append('_').append("TABLE_STRING:S=").append(updatedRecord.tableCharString).append("|");
		subBuilder.append('R').append(tableString).append('_').append("OPERATION:S=").append(op).append("|");
		subBuilder.append('R').append(tableString).append('_').append("PRIMARY_KEY:S=").append(primaryKey).append("|");
		subBuilder.append('R').append(tableString).append('_').append("CHANGE_COLUMN_NAME:S=").append(realColnm).append("|");
		subBuilder.append('R').append(tableString).append('_').append("CHANGE_COLUMN_TYPE:S=").append(getColumnType(columnType)).append("|");
		// A null value is appended as the text "null" by StringBuilder.
		subBuilder.append('R').append(tableString).append('_').append("CHANGE_COLUMN_NEW_VALUE:S=").append(newv).append("|");
		subBuilder.append('R').append(tableString).append('_').append("CHANGE_COLUMN_OLD_VALUE:S=").append(oldv).append("|");
		subBuilder.append('R').append(tableString).append('_').append("CREATED_ON:L=").append(tm.getTime()).append("|");
		try{
			if (updatedRecord.primaryKeyColumnNames != null ){
				// A null primaryKey throws here and is caught below, so the key fields are left
				// out and the record still gets its final field.
				String[] pkValues = primaryKey.split(",");
				int numCols = updatedRecord.primaryKeyColumnNames.size();
				// When the count of values differs from the key column count, the slot of the
				// changed column takes the old value. For example, with 2 key columns, value "42"
				// and the change at index 1, the values become ["42", oldv]. If the column is not
				// a key column, the index is -1 and missing slots stay null.
				if(pkValues.length != numCols){
					//get the index of the old value
					int index = updatedRecord.primaryKeyColumnNames.indexOf(realColnm);
					String [] newkeyVals = new String[numCols];
					for(int i=0 ; i <  newkeyVals.length ; i++){
						if(i == index){
							newkeyVals[i] = oldv;
						}else{
							newkeyVals[i] = i < pkValues.length ? pkValues[i] : null;
						}
					}
					pkValues = newkeyVals;
				}
				for(int i=0; i< numCols; i++){
					String pkColName = updatedRecord.primaryKeyColumnNames.get(i);
					int pkType = updatedRecord.primaryKeyTypes.get(i);
					short msgDataType = SpinSQLMessageDataType.getEnumBySQLDataType(pkType).getMsgDataType();
					char msgDataTypeChar = MsgTextParser.getDataTypeChar(msgDataType);
					// Each key column is written as R<table>_<column>:<type char>=<value>| using
					// the message layer's type character.
					subBuilder.append('R').append(updatedRecord.tableCharString).append('_').append(pkColName).append(':').append(msgDataTypeChar).append('=').append(pkValues[i]).append("|");
				}
			}
		}catch(Exception e){
			//failed to parse primary key value from admin table so log the error but keep snapping
			Logger.error(appName,"Audit Admin Exception Thrown when processing record.",subBuilder.toString(),e);
		}
		
		// The final field carries the new value under the changed column's own tag, using the
		// column's type code.
		subBuilder.append('R').append(updatedRecord.tableCharString).append('_').append(realColnm).append(':').append(getColumnType(columnType)).append('=').append(newv).append("|");
		return subBuilder;
	}
		
	/**
	 * A missing or empty file gives 0. A non-empty file gives its number of line terminators: each
	 * line written ends with one.
	 */
	private int getLineNumber(String fileName)
	{
		if(fileName == null)
			return 0;
		
		File f = new File(fileName);
		if(!f.exists())
			return 0;
		
		try
		{
			LineNumberReader lnr = new LineNumberReader(new FileReader(f));
			int num = 0;
			// Skipping to the end makes the reader count each terminator it passes; a skip of 0
			// means the file is empty.
			if(lnr.skip(f.length()) > 0)
			{
				num = lnr.getLineNumber();
			}	
			lnr.close();
			return num;
		}
		catch(IOException ie)
		{
			Logger.error(appName,"IOException:",ie);
			return 0;
		}		
	}
	
	
	/**
	 * Maps a java.sql.Types code to the one-letter type code used in record fields. Unlisted codes
	 * are logged and give '0'.
	 */
	private char getColumnType(int type)
	{
		switch (type)
		{
			case Types.BIGINT : return 'L';
			case Types.CHAR : return 'C';
			case Types.NUMERIC :
			case Types.DECIMAL :
			case Types.FLOAT :
			case Types.REAL :
			case Types.DOUBLE : return 'F';
			case Types.INTEGER : return 'I';
			case Types.SMALLINT : return 'R';
			case Types.LONGVARCHAR :
			case Types.VARCHAR : return 'S';
			case Types.BOOLEAN : return 'B';
			case Types.DATE : return 'D';
			case Types.TIMESTAMP : return 'T';
			default : Logger.error(appName,"Unknown type:",type,"received");			
		}
		return  '0';
	}
}
