/*
 * Stores geofences in SQLite, one row per account and device, through static methods that each
 * take the caller's open database. Every method runs its work in its own transaction and marks it
 * successful only after the last statement, so an exception rolls the work back in endTransaction.
 * Exceptions are printed, and the caller gets the rows read so far, 0, or no change. Writes hold a
 * shared lock object so their transactions don't interleave, while the two readers don't take it.
 * The SQL text is built once from TableFence column names, and bound values must follow each
 * statement's placeholder order.
 */
package cn.eldario.sz.thirdplatform.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.eldario.sz.thirdplatform.location.FenceBean;
import cn.eldario.sz.util.CommonUtil;
import cn.eldario.sz.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 电子围栏表的DAO，全部为静态方法。每个方法在自己的事务里执行，异常只打印，调用者拿到默认结果。
 */
public class FenceDao {

    /**
     * 写操作在这个锁上同步，多线程的事务不会交错
     */
    private final static byte[] _writeLock = new byte[0];

    /**
     * 一个账号的所有围栏。绑定参数：账号
     */
    private final static String SQL_ACCOUNT = CommonUtil.mergeString(
            TableFence.ACCOUNT,
            " = ?");

    /**
     * 一个账号下一个设备的围栏。绑定参数：设备id、账号
     */
    private final static String SQL_DEVICE = CommonUtil.mergeString(
            TableFence.DEV_ID,
            " = ? and ",
            TableFence.ACCOUNT,
            " = ?");

    /**
     * 列顺序与 saveFence 里值的顺序一致：七列，七个占位符
     */
    private final static String SQL_INSERT = CommonUtil.mergeString(
            "insert into ",
            TableFence.TABLE_NAME_FENCE,
            "(",
            TableFence.ACCOUNT, ",",
            TableFence.DEV_ID, ",",
            TableFence.LATITUDE, ",",
            TableFence.LONTITUDE, ",",
            TableFence.FENCE_RADIUS, ",",
            TableFence.STATUES, ",",
            TableFence.LAST_UPDATE_TIME,
            ") values(?,?,?,?,?,?,?)");

    /**
     * Binds one value, the account, and returns all columns, which getFences reads back by name.
     */
    private final static String SQL_QUERY = CommonUtil.mergeString(
            "select * from ",
            TableFence.TABLE_NAME_FENCE,
            " where ",
            SQL_ACCOUNT);

    /**
     * Uses the same filter as SQL_QUERY and returns exactly one row holding the count.
     */
    private final static String SQL_COUNT = CommonUtil.mergeString(
            "select count(*) from ",
            TableFence.TABLE_NAME_FENCE,
            " where ",
            SQL_ACCOUNT);

    /**
     * 绑定参数：状态、更新时间、设备id、账号
     */
    private final static String SQL_UPDATE_STATE = CommonUtil.mergeString(
            "update ",
            TableFence.TABLE_NAME_FENCE,
            " set ",
            TableFence.STATUES,
            " = ?, ",
            TableFence.LAST_UPDATE_TIME,
            " = ? where ",
            SQL_DEVICE);

    //保存一个围栏，同一账号同一设备只保留一行
    public static void saveFence(SQLiteDatabase database, FenceBean fenceBean, String account) {
        // The delete and the insert run as one transaction under the lock. Another write from this
        // class can't slip in between them, and a failed insert also undoes the delete.
        synchronized (_writeLock) {
            try {
                database.beginTransaction();
                database.delete(TableFence.TABLE_NAME_FENCE, SQL_DEVICE, new String[]{fenceBean.getDevId(), account});
                // Values follow the order of SQL_INSERT: account, device, latitude, longitude,
                // radius, status, time. Coordinates go in as text via String.valueOf, and a null
                // status is stored as an empty string.
                Object[] objects = new Object[]{
                        account,
                        fenceBean.getDevId(),
                        String.valueOf(fenceBean.getLatitude()),
                        String.valueOf(fenceBean.getLontitude()),
                        fenceBean.getFenceRadius(),
                        fenceBean.getStatues() == null ? "" : fenceBean.getStatues(),
                        getNowTime()
                };
                database.execSQL(SQL_INSERT, objects);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
        }
    }

    //获取一个账号的所有围栏
    public static List<FenceBean> getFences(SQLiteDatabase database, String account) {
        List<FenceBean> fences = new ArrayList<FenceBean>();
        Cursor cursor = null;
        try {
            database.beginTransaction();
            cursor = database.rawQuery(SQL_QUERY, new String[]{account});
            // If reading a row throws, the catch keeps the beans already added, so callers may get
            // a partial list rather than an empty one.
            while (cursor.moveToNext()) {
                FenceBean fenceBean = new FenceBean();
                fenceBean.setDevId(cursor.getString(cursor.getColumnIndex(TableFence.DEV_ID)));
                fenceBean.setLatitude(cursor.getString(cursor.getColumnIndex(TableFence.LATITUDE)));
                fenceBean.setLontitude(cursor.getString(cursor.getColumnIndex(TableFence.LONTITUDE)));
                // The radius is read as a long from the INTEGER column, while the other fields
                // come back as the strings saveFence stored.
                fenceBean.setFenceRadius(cursor.getLong(cursor.getColumnIndex(TableFence.FENCE_RADIUS)));
                fenceBean.setStatues(cursor.getString(cursor.getColumnIndex(TableFence.STATUES)));
                fenceBean.setLastUpdateTime(cursor.getString(cursor.getColumnIndex(TableFence.LAST_UPDATE_TIME)));
                fences.add(fenceBean);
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
        return fences;
    }

    //获取一个账号的围栏数量，查询失败时为0
    public static long getFenceCount(SQLiteDatabase database, String account) {
        long result = 0;
        Cursor cursor = null;
        try {
            database.beginTransaction();
            cursor = database.rawQuery(SQL_COUNT, new String[]{account});
            // count(*) 总有一行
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

    //修改一个设备围栏的进出状态
    public static void modifyFenceState(SQLiteDatabase database, String devId, String account, String state) {
        synchronized (_writeLock) {
            try {
                database.beginTransaction();
                // Values are bound in the order of SQL_UPDATE_STATE: state, time, device, account,
                // and the update also refreshes last_update_time. When no row matches, nothing
                // changes and no row is created.
                database.execSQL(SQL_UPDATE_STATE, new Object[]{state, getNowTime(), devId, account});
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
        }
    }

    //删除一个账号的所有围栏
    public static void removeFence(SQLiteDatabase database, String account) {
        synchronized (_writeLock) {
            try {
                database.beginTransaction();
                database.delete(TableFence.TABLE_NAME_FENCE, SQL_ACCOUNT, new String[]{account});
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
        }
    }

    //删除一个账号下一个设备的围栏
    public static void removeFence(SQLiteDatabase database, String devId, String account) {
        synchronized (_writeLock) {
            try {
                database.beginTransaction();
                database.delete(TableFence.TABLE_NAME_FENCE, SQL_DEVICE, new String[]{devId, account});
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Returns a 14-digit local time, year down to second, from the shared DateUtil formatter; the
     * same form is written on insert and on state change.
     */
    private static String getNowTime() {
        return DateUtil.yyyyMMddHHmmss.format(new Date());
    }
}
