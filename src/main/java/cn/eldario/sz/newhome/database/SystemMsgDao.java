/*
 * Stores and reads per-user system messages in the system_message table through static methods
 * that each take an open SQLiteDatabase. Every method runs its SQL inside its own transaction. Any
 * exception is printed and swallowed, so the transaction ends without being marked successful and
 * its changes are rolled back. Methods that write hold the shared _writeLock so that writes do not
 * interleave; the read methods do not take it. Messages are keyed by user name plus message id,
 * and that pairing is kept only by saveSystemMsg deleting before it inserts.
 */
package cn.eldario.sz.newhome.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.eldario.sz.util.CommonUtil;
import cn.eldario.sz.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SystemMsgDao {


    /**
     * Zero-length array used only as a monitor; every method that deletes, inserts or updates
     * synchronizes on it.
     */
    private final static byte[] _writeLock = new byte[0];

    /**
     * Where clause for delete() matching one message of one user, with arguments in the order user
     * name, then message id.
     */
    private final static String SQL_2 = CommonUtil.mergeString(
            TableSystemMsg.USER_NAME,
            " = ? and ",
            TableSystemMsg.MESSAGE_ID,
            " = ?");

    /**
     * Column order here fixes the order of the nine values in both saveSystemMsg arrays: dev id,
     * content, desc, msg id, status, time, url, user name, type.
     */
    private final static String SQL_3 = CommonUtil.mergeString(
            "insert into ",
            TableSystemMsg.TABLE_NAME_SYSMSG,
            "(",
            TableSystemMsg.DEV_ID, ",",
            TableSystemMsg.CONTENT,",",
            TableSystemMsg.DESC,",",
            TableSystemMsg.MESSAGE_ID,",",
            TableSystemMsg.STATUS,",",
            TableSystemMsg.TIME,",",
            TableSystemMsg.URL,",",
            TableSystemMsg.USER_NAME,",",
            TableSystemMsg.TYPE,
            ") values(?,?,?,?,?,?,?,?,?)");

    /**
     * Rows with null content are excluded, so a message saved through the single-message overload
     * with null content never comes back from getAll.
     */
    private final static String SQL_4 = CommonUtil.mergeString(
            "select * from ",
            TableSystemMsg.TABLE_NAME_SYSMSG,
            " where ",
            TableSystemMsg.USER_NAME,
            " = ? and ",
            TableSystemMsg.TYPE,
            " = ? and ",
            TableSystemMsg.CONTENT,
            " is not null ");

    /**
     * Matches on message id only, so a status change reaches that id's rows for every user.
     */
    private final static String SQL_5 = CommonUtil.mergeString(
            "update ",
            TableSystemMsg.TABLE_NAME_SYSMSG,
            " set ",
            TableSystemMsg.STATUS,
            " = ? where ",
            TableSystemMsg.MESSAGE_ID,
            " = ? ");

    /**
     * Counts one user's rows of one type with a given status, again ignoring rows whose content is
     * null.
     */
    private final static String SQL_6 = CommonUtil.mergeString(
            "select count(*) from ",
            TableSystemMsg.TABLE_NAME_SYSMSG,
            " where ",
            TableSystemMsg.USER_NAME,
            " = ? and ",
            TableSystemMsg.STATUS,
            " = ? and ",
            TableSystemMsg.TYPE,
            " = ? and ",
            TableSystemMsg.CONTENT,
            " is not null ");

    /**
     * Where clause for delete() removing every message of one type for one user; arguments are
     * user name, then type.
     */
    private final static String SQL_7 = CommonUtil.mergeString(
            TableSystemMsg.USER_NAME,
            " = ? and ",
            TableSystemMsg.TYPE,
            " = ?");

    /**
     * Looks a message up by id alone, across all users.
     */
    private final static String SQL_8 = String.format("select * from %s where %s = ?", TableSystemMsg.TABLE_NAME_SYSMSG, TableSystemMsg.MESSAGE_ID);

    //保存一条系统消息
    public static void saveSystemMsg(SQLiteDatabase database, SystemMsgBean systemMsgBean, String userName) {
        synchronized (_writeLock) {
            Cursor cursor = null;
            try {
                // The delete and the insert share one transaction, so a failed insert also
                // restores the deleted row.
                database.beginTransaction();
                // Removes any earlier copy of this message for this user, so saving the same id
                // twice replaces it instead of adding a second row.
                database.delete(TableSystemMsg.TABLE_NAME_SYSMSG, SQL_2, new String[]{userName, systemMsgBean.getMsgId()});

                // Concatenating with "" stores a null description, id, status or type as the text
                // "null" rather than SQL NULL.
                Object[] objects = new String[]{
                        systemMsgBean.getDevId(),
                        systemMsgBean.getContent(),
                        systemMsgBean.getDesc()+"",
                        systemMsgBean.getMsgId()+"",
                        systemMsgBean.getStatus()+"",
                        systemMsgBean.getTime(),
                        systemMsgBean.getUrl(),
                        userName,
                        systemMsgBean.getType()+""
                };

                database.execSQL(SQL_3, objects);

                // Reached only if both statements succeeded; otherwise endTransaction in the
                // finally block rolls both back.
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                database.endTransaction();
            }
        }
    }

    //保存系统消息
    public static void saveSystemMsg(SQLiteDatabase database, List<SystemMsgBean> listSystemMsg, String userName) {
        synchronized (_writeLock) {
            Cursor cursor = null;
            try {
                // The whole list is inserted in one transaction: one failing row rolls back every
                // row of this call.
                database.beginTransaction();

                for (int i = 0; i < listSystemMsg.size(); i++) {
                    SystemMsgBean t = listSystemMsg.get(i);
                    // Messages with null or empty content are skipped, which keeps them out of the
                    // table entirely.
                    if(StringUtil.isNullOrEmpty(t.getContent())){
                        continue;
                    }
                    // Unlike the single-message overload, nothing is deleted first, so an id
                    // already stored for this user gains another row.
                    Object[] objects = new String[]{
                            t.getDevId(),
                            t.getContent(),
                            t.getDesc(),
                            t.getMsgId(),
                            t.getStatus(),
                            t.getTime(),
                            t.getUrl(),
                            userName,
                            t.getType() + ""
                    };

                    database.execSQL(SQL_3, objects);
                }

                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                database.endTransaction();
            }
        }

    }

    //获取未读系统消息数量
    public static long getUnreadCount(SQLiteDatabase database, String userName, String type) {
        Cursor cursor = null;
        long result = 0;
        try {
            database.beginTransaction();
            // Status "2" is the value counted as unread here; getMsgStatusById also returns it
            // when no row matches.
            String[] args = new String[]{userName, "2", type};
            cursor = database.rawQuery(SQL_6, args);
            // A count(*) query always yields exactly one row, so column 0 holds the count; 0 is
            // returned if anything throws.
            cursor.moveToFirst();
            result = cursor.getLong(0);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            database.endTransaction();
        }
        return result;
    }

    public static void removeSystemMsgByType(SQLiteDatabase database, String type, String userName) {
        synchronized (_writeLock) {
            Cursor cursor = null;
            try {
                database.beginTransaction();
                // Deletes every row of the given type for the user.
                database.delete(TableSystemMsg.TABLE_NAME_SYSMSG, SQL_7, new String[]{userName, type});
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                database.endTransaction();
            }
        }
    }

    public static void removeSystemMsg(SQLiteDatabase database, String id, String userName) {
        synchronized (_writeLock) {
            Cursor cursor = null;
            try {
                database.beginTransaction();
                // Deletes the row for this user and message id; other users' rows with the same id
                // stay.
                database.delete(TableSystemMsg.TABLE_NAME_SYSMSG, SQL_2, new String[]{userName, id});
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                database.endTransaction();
            }
        }
    }

    public static void clearAll() {
    }

    //获取所有系统消息
    public static List<SystemMsgBean> getAll(SQLiteDatabase database, String userName, String type) {
        List<SystemMsgBean> systemMsgList = new ArrayList<>();
        Cursor cursor = null;
        try {
            database.beginTransaction();
            String[] args = new String[]{userName, type};
            // Arguments bind to SQL_4 in the order user name, then type.
            cursor = database.rawQuery(SQL_4, args);
            while (cursor.moveToNext()) {
                SystemMsgBean systemMsgBean = new SystemMsgBean();
                // Only content, time, status, message id and url are copied; dev id, desc and type
                // stay unset on the returned beans.
                systemMsgBean.setContent(cursor.getString(cursor.getColumnIndex(TableSystemMsg.CONTENT)));
                systemMsgBean.setTime(cursor.getString(cursor.getColumnIndex(TableSystemMsg.TIME)));
                systemMsgBean.setStatus(cursor.getString(cursor.getColumnIndex(TableSystemMsg.STATUS)));
                systemMsgBean.setMsgId(cursor.getString(cursor.getColumnIndex(TableSystemMsg.MESSAGE_ID)));
                systemMsgBean.setUrl(cursor.getString(cursor.getColumnIndex(TableSystemMsg.URL)));
                // Inserting at index 0 reverses cursor order: rows read as A, B, C come back as C,
                // B, A.
                systemMsgList.add(0, systemMsgBean);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            database.endTransaction();
        }
        return systemMsgList;
    }

    public static void modefySystemMsgState(SQLiteDatabase database, String state, String messageId) {
        synchronized (_writeLock) {
            try {
                database.beginTransaction();
                Object[] objects = new String[]{
                        state,
                        messageId
                };
                // Arguments bind as status, then message id, matching SQL_5.
                database.execSQL(SQL_5, objects);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
        }
    }

    public static String getMsgStatusById(SQLiteDatabase db,String msgId){
        // Returned unchanged when no row has this id or the query fails.
        String status = "2";
        Cursor cursor = null;
        try {
            db.beginTransaction();
            cursor = db.rawQuery(SQL_8,new String[]{msgId});
            // If several rows share the id, each overwrites status, so the last row read wins.
            while (cursor.moveToNext()){
                status = cursor.getString(cursor.getColumnIndex(TableSystemMsg.STATUS));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
        }
        return status;
    }

}
