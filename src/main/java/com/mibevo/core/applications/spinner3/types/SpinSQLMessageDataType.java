package com.mibevo.core.applications.spinner3.types;

import com.mibevo.core.messages.MessageBuilder;

import java.sql.Types;

/**
 * The message data type in which a primary-key value of a given java.sql.Types code (as
 * SpinnerPKHelper gives them) is written: text as a string, a number as a long, any other type as
 * its text.
 */
public enum SpinSQLMessageDataType {
	VARCHAR(Types.VARCHAR, MessageBuilder.STRING),
	NUMERIC(Types.NUMERIC, MessageBuilder.LONG),
	OTHER(Types.OTHER, MessageBuilder.STRING);

	private final int sqlDataType;
	private final short msgDataType;

	SpinSQLMessageDataType(int sqlDataType, byte msgDataType) {
		this.sqlDataType = sqlDataType;
		this.msgDataType = msgDataType;
	}

	/** The entry of this java.sql.Types code, or null. */
	public static SpinSQLMessageDataType getEnumBySQLDataType(int sqlDataType) {
		for (SpinSQLMessageDataType t : values())
			if (t.sqlDataType == sqlDataType)
				return t;
		return null;
	}

	/** One of MessageBuilder's data types. */
	public short getMsgDataType() {
		return msgDataType;
	}
}
