/*
 * Holds the system_message table and column names that SystemMsgDao builds its SQL from, plus the
 * statement that creates the table. All nine columns are TEXT, and the table has no primary key or
 * unique constraint, so duplicate message rows are kept out only by the delete-then-insert in
 * SystemMsgDao.saveSystemMsg.
 */
package cn.eldario.sz.newhome.database;

public class TableSystemMsg {
    public static final String TABLE_NAME_SYSMSG = "system_message";
    public static final String USER_NAME = "user_name";
    public static final String DEV_ID = "dev_id";
    public static final String MESSAGE_ID = "msg_id";
    public static final String TIME = "time";
    public static final String CONTENT = "content";
    public static final String DESC = "desc";
    public static final String STATUS = "status";
    public static final String TYPE = "type";
    public static final String URL = "url";


    public static String getCreateTableSql() {
        StringBuilder sb = new StringBuilder();
        // "if not exists" lets this run on every database open without failing when the table is
        // already there.
        sb.append("create table if not exists ").append(TABLE_NAME_SYSMSG).append("(")
                .append(USER_NAME).append(" TEXT,")
                .append(DEV_ID).append(" TEXT,")
                .append(MESSAGE_ID).append(" TEXT,")
                .append(TIME).append(" TEXT,")
                .append(CONTENT).append(" TEXT,")
                .append(DESC).append(" TEXT,")
                .append(STATUS).append(" TEXT,")
                .append(TYPE).append(" TEXT,")
                .append(URL).append(" TEXT)");

        return sb.toString();
    }
}
