/*
 * Holds the fence table's name and column names, and builds the statement that creates the table.
 */
package cn.eldario.sz.thirdplatform.database;

/**
 * 电子围栏表：每个账号的每个设备一行，保存围栏中心、半径和当前的进出状态轨迹。
 * FenceDao 里的SQL都由这些常量拼成。
 */
public class TableFence {
    public static final String TABLE_NAME_FENCE = "fence_table";
    public static final String ACCOUNT = "account";
    public static final String DEV_ID = "dev_id";
    public static final String LATITUDE = "latitude";
    public static final String LONTITUDE = "lontitude";
    public static final String FENCE_RADIUS = "fence_radius";
    public static final String STATUES = "statues";
    public static final String LAST_UPDATE_TIME = "last_update_time";

    /**
     * "if not exists" 使重复调用无害
     */
    public static String getCreateTableSql() {
        // Columns are listed in the same order as FenceDao's insert, with coordinates as TEXT and
        // only the radius as INTEGER. There is no key or unique constraint, so one row per account
        // and device holds only because saveFence deletes before it inserts.
        StringBuilder sb = new StringBuilder();
        sb.append("create table if not exists ").append(TABLE_NAME_FENCE).append("(")
                .append(ACCOUNT).append(" TEXT,")
                .append(DEV_ID).append(" TEXT,")
                .append(LATITUDE).append(" TEXT,")
                .append(LONTITUDE).append(" TEXT,")
                .append(FENCE_RADIUS).append(" INTEGER,")
                .append(STATUES).append(" TEXT,")
                .append(LAST_UPDATE_TIME).append(" TEXT)");

        return sb.toString();
    }
}
