/*
 * Records user activity messages of group 0x61 in an AAA_STATE table, keeping one row per UUID and
 * environment pair. handleMessage claims message types 0x6101 to 0x6106. processMessage decodes
 * the tag/value body into a UserActivity with UserActivityParser and, when a UUID is present,
 * passes it to updateState, which upserts the row in a single-statement transaction. The STATE
 * text stored with each row comes from the message type through getStateFromMsg. createTable
 * supplies the DDL for the table, and getInstance creates the shared plugin object on its first
 * call.
 */
package com.mibevo.core.applications.edgespy.plugins;

import com.mibevo.core.applications.edgespy.SpyPlugin;
import com.mibevo.core.logging.Logger;
import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Singleton plugin: getInstance is the only code here that creates it.
 */
public class AAASpyPlugin extends SpyPlugin {

    /**
     * Null until the first getInstance call.
     */
    private static AAASpyPlugin instance = null;

    private static final String TABLE_NAME = "AAA_STATE";

    /**
     * The composite primary key (UUID, ENVIRONMENT) is what makes the ON DUPLICATE KEY clause of
     * UPDATE_TABLE_SQL replace the existing row for the same UUID and environment instead of
     * adding a second one.
     */
    private static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS AAA_STATE (MIBEVO_USERID VARCHAR(100), EIKON_USERID VARCHAR(100), UUID VARCHAR(50), ENVIRONMENT VARCHAR(20), TOKEN VARCHAR(255), STATE VARCHAR(10), PRIMARY KEY(UUID, ENVIRONMENT), INDEX (UUID), INDEX (MIBEVO_USERID), INDEX (ENVIRONMENT), INDEX (STATE));";

    /**
     * Has no leading verb: updateState passes "INSERT INTO " separately to getPreparedStatement
     * together with this text. The six placeholders are bound in column order MIBEVO_USERID,
     * EIKON_USERID, UUID, ENVIRONMENT, TOKEN, STATE, and on a key clash every column is
     * overwritten with the incoming values.
     */
    private static final String UPDATE_TABLE_SQL = "AAA_STATE (MIBEVO_USERID, EIKON_USERID, UUID, ENVIRONMENT, TOKEN, STATE) VALUES (?,?,?,?,?,?) ON DUPLICATE KEY UPDATE MIBEVO_USERID=VALUES(MIBEVO_USERID), EIKON_USERID=VALUES(EIKON_USERID), UUID=VALUES(UUID), ENVIRONMENT=VALUES(ENVIRONMENT), TOKEN=VALUES(TOKEN), STATE=VALUES(STATE);";

    /**
     * Builds the plugin on the first call; every later call returns that same object.
     */
    public static AAASpyPlugin getInstance() {
        if (instance == null) {
            instance = new AAASpyPlugin();
        }
        return instance;
    }

    @Override
    protected void setRequiredReferenceData() {
        // none
    }

    @Override
    public byte getMsgGroup() {
        return 0x61;
    }

    /**
     * returns <tt>true</tt> if the message belongs to this plugin
     */
    @Override
    public boolean handleMessage(MessageParser parser, int savePos) {
        short msgType = parser.getMsgType();
        // Rewinds to savePos after reading the type, so the message can be read again from that
        // position once it has been claimed.
        parser.setPosition(savePos);
        boolean isMine = false;
        // Only the six types 0x6101 to 0x6106 are claimed; any other type, even within group 0x61,
        // returns false.
        switch (msgType) {
            case 0x6101:
            case 0x6102:
            case 0x6103:
            case 0x6104:
            case 0x6105:
            case 0x6106:
                isMine = true;
                break;
            default:
                isMine = false;
        }
        return isMine;
    }

    @Override
    public void createTable(StringBuilder sb) {
        sb.append(CREATE_TABLE_SQL);
    }

    @Override
    public void processMessage(String database, Connection conn, MessageParser parser) throws SQLException {
        short msgType = parser.getMsgType();
        switch (msgType) {
            // User activity messages
            case 0x6101:
            case 0x6102:
            case 0x6103:
            case 0x6104:
            case 0x6105:
            case 0x6106:
                // get the user activity details
                UserActivity userActivity = UserActivityParser.parse(parser);
                // An activity without a UUID is dropped without logging, because UUID is part of
                // the primary key; it is still counted in msgCount below.
                if (userActivity != null && userActivity.getUUID() != null) {
                    updateState(conn, database, msgType, userActivity);
                }
                break;
            default:
                break;
        }
        // Raised for every message passed in, whether or not a row was written.
        msgCount++;
    }

    /**
     * Switches autocommit off so that execute and commit form one transaction. On an SQLException
     * it logs at debug, raises failedCount, attempts a rollback and rethrows the original
     * exception. The finally block restores autocommit on every path, so later statements on the
     * same connection commit on their own again.
     */
    private void updateState(Connection conn, String database, short msgType, UserActivity userActivity) throws SQLException {

        int paramIndex = 1;
        byte[] tableName = TABLE_NAME.getBytes();
        try {
            PreparedStatement ps = getPreparedStatement(database, conn, tableName, "INSERT INTO ", UPDATE_TABLE_SQL);
            conn.setAutoCommit(false);
            // Missing user names and token are stored as empty strings, not NULL; UUID is known to
            // be non-null here, but env is bound exactly as parsed.
            ps.setString(paramIndex++, (userActivity.getMibevoUserName() != null) ? userActivity.getMibevoUserName() : "");
            ps.setString(paramIndex++, (userActivity.getEikonUserName() != null) ? userActivity.getEikonUserName() : "");
            ps.setString(paramIndex++, userActivity.getUUID());
            ps.setString(paramIndex++, userActivity.getEnv());
            ps.setString(paramIndex++, (userActivity.getToken() != null) ? userActivity.getToken() : "");
            // For example, message type 0x6104 binds STATE to "Success".
            ps.setString(paramIndex++, getStateFromMsg(msgType));
            ps.execute();
            conn.commit();
        } catch (SQLException e) {
            Logger.debug(getName(), "updateState(): ", e.getLocalizedMessage());
            failedCount++;
            try {
                conn.rollback();
            } catch (SQLException ee) {
                // make sure the connection is rolled back. ignore the second exception
            }
            throw e;
        } finally {
            try {
                conn.setAutoCommit(true);
            } catch (SQLException ee) {
                // restoring auto-commit is best effort; ignore the exception
            }
        }
    }

    /**
     * Reused buffer for the state text; toString returns a new String, so clearing the buffer
     * later does not change results already returned.
     */
    private StringBuilder stateSB = new StringBuilder(10);

    /**
     * 0x6101 gives Active; 0x6102, 0x6103 and 0x6105 give Inactive; 0x6104 gives Success; every
     * other type, including 0x6106, gives Failed. Each result fits the VARCHAR(10) STATE column.
     */
    private String getStateFromMsg(short msgType) {
        stateSB.setLength(0);
        switch (msgType) {
            case 0x6101:
                stateSB.append("Active");
                break;
            case 0x6102:
                stateSB.append("Inactive");
                break;
            case 0x6103:
                stateSB.append("Inactive");
                break;
            case 0x6104:
                stateSB.append("Success");
                break;
            case 0x6105:
                stateSB.append("Inactive");
                break;
            default:
                stateSB.append("Failed");
                break;
        }
        return stateSB.toString();
    }

    /**
     * Fields decoded from one activity message; a field whose tag was absent stays null, or 0 for
     * lastAccessTime.
     */
    static protected class UserActivity {
        private String mibevoUserName;
        private String eikonUserName;
        private String UUID;
        private String token;
        private String env;
        private long lastAccessTime;

        String getMibevoUserName() {
            return mibevoUserName;
        }

        void setMibevoUserName(String mibevoUserName) {
            this.mibevoUserName = mibevoUserName;
        }

        String getEikonUserName() {
            return eikonUserName;
        }

        void setEikonUserName(String eikonUserName) {
            this.eikonUserName = eikonUserName;
        }

        String getUUID() {
            return UUID;
        }

        void setUUID(String uuid) {
            UUID = uuid;
        }

        String getToken() {
            return token;
        }

        void setToken(String token) {
            this.token = token;
        }

        String getEnv() {
            return env;
        }

        void setEnv(String env) {
            this.env = env;
        }

        long getLastAccessTime() {
            return lastAccessTime;
        }

        void setLastAccessTime(long lastAccessTime) {
            this.lastAccessTime = lastAccessTime;
        }

        /**
         * Compares all six fields, including lastAccessTime; two nulls count as equal, and a null
         * against a non-null counts as different.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            UserActivity that = (UserActivity) o;

            // True only when exactly one side is null, since two nulls are the same reference.
            if ((UUID == null || that.UUID == null) && (UUID != that.UUID)) {
                return false;
            }

            if (UUID != null && that.UUID != null && !UUID.equals(that.UUID)) {
                return false;
            }

            if ((env == null || that.env == null) && (env != that.env)) {
                return false;
            }

            if (env != null && that.env != null && !env.equals(that.env)) {
                return false;
            }

            if ((token == null || that.token == null) && (token != that.token)) {
                return false;
            }

            if (token != null && that.token != null && !token.equals(that.token)) {
                return false;
            }

            if ((mibevoUserName == null || that.mibevoUserName == null) && (mibevoUserName != that.mibevoUserName)) {
                return false;
            }

            if (mibevoUserName != null && that.mibevoUserName != null && !mibevoUserName.equals(that.mibevoUserName)) {
                return false;
            }

            if ((eikonUserName == null || that.eikonUserName == null) && (eikonUserName != that.eikonUserName)) {
                return false;
            }

            if (eikonUserName != null && that.eikonUserName != null && !eikonUserName.equals(that.eikonUserName)) {
                return false;
            }

            if (lastAccessTime != that.lastAccessTime) {
                return false;
            }

            return true;
        }

        /**
         * Combines only UUID, token and env, which equals also requires to match, so equal objects
         * always get equal hashes. A null field is skipped, so an object with only a token set
         * hashes to 31 * 0 + token.hashCode(), which is token.hashCode().
         */
        @Override
        public int hashCode() {
            int result = 0;

            if (UUID != null) {
                result = UUID.hashCode();
            }

            if (token != null) {
                result = 31 * result + token.hashCode();
            }

            if (env != null) {
                result = 31 * result + env.hashCode();
            }

            return result;
        }
    }

    /**
     * Converts between UserActivity and the tag/value message form.
     */
    static protected class UserActivityParser {

        /**
         * Reads tags until the parser is exhausted, skipping the value of any unknown tag so that
         * the cursor stays on tag boundaries. A repeated tag overwrites the earlier value. The
         * result is never null; an empty body yields an object with every field unset.
         */
        public static UserActivity parse(MessageParser messageParser) {
            UserActivity userActivity = new UserActivity();
            while (messageParser.hasNext()) {
                switch (messageParser.nextTag()) {
                    case 0x7EF4: {
                        userActivity.setToken(messageParser.valueAsString());
                        break;
                    }
                    case 0x7EF5: {
                        userActivity.setMibevoUserName(messageParser.valueAsString());
                        break;
                    }
                    case 0x7EF6: {
                        userActivity.setUUID(messageParser.valueAsString());
                        break;
                    }
                    case 0x7EF7: {
                        userActivity.setEnv(messageParser.valueAsString());
                        break;
                    }
                    case 0x7EF8: {
                        userActivity.setEikonUserName(messageParser.valueAsString());
                        break;
                    }
                    case 0x7EF9: {
                        userActivity.setLastAccessTime(messageParser.valueAsLong());
                        break;
                    }
                    default: {
                        messageParser.skipValue();
                    }
                }
            }
            return userActivity;
        }

        /**
         * Writes the tags in a different order from parse's cases; this is harmless because parse
         * matches on each tag in whatever order the tags arrive.
         */
        public static void build(MessageBuilder builder, UserActivity userActivity) {
            builder.put((short) 0x7EF7, userActivity.getEnv());
            builder.put((short) 0x7EF4, userActivity.getToken());
            builder.put((short) 0x7EF6, userActivity.getUUID());
            builder.put((short) 0x7EF5, userActivity.getMibevoUserName());
            builder.put((short) 0x7EF8, userActivity.getEikonUserName());
            builder.put((short) 0x7EF9, userActivity.getLastAccessTime());
        }
    }
}
