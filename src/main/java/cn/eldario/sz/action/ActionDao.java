/*
 * One static ActionDBHelper serves every ActionDao. It is built on first construction and replaced
 * when a different application context arrives. _lock guards both that swap and every insert,
 * query and delete, so writes from ActionHelper and the read-then-delete cycle of an uploader
 * never interleave on the shared database.
 */
package cn.eldario.sz.action;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.eldario.sz.action.bean.ActionBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 行为记录的存取，数据在独立的数据库 action.db 的 action_table 中。
 * 读取时每次只取最早一次使用（startTime最小）的记录，按发生时间排序，最多 MAX_COUNT 条；
 * 上传后用这批的 startTime 与最后一条的 execTime 删除。
 */
public class ActionDao {

    private static final String DB_NAME = "action.db";
    private static final int DB_VERSION = 1;

    private static final String TABLE_NAME = "action_table";
    private static final String ID = "id";
    private static final String START_TIME = "start_time";
    private static final String EXEC_TIME = "exec_time";
    private static final String BUTTON_ACTION = "button_action";
    private static final String PAGE_ACTION = "page_action";
    private static final String PAGE_STATUES = "page_statues";

    /** 一次读取的最多条数 */
    private static final int MAX_COUNT = 100;

    /**
     * The id column breaks ties, so rows logged in the same millisecond come back in insertion
     * order. Example: with sessions started at 1000 and 2000, and 150 rows under 1000, the first
     * read returns the 100 earliest rows of session 1000 and nothing from 2000.
     */
    private static final String SQL_QUERY = "select " + START_TIME + "," + EXEC_TIME + ","
            + BUTTON_ACTION + "," + PAGE_ACTION + "," + PAGE_STATUES + " from " + TABLE_NAME
            + " where " + START_TIME + " = (select min(" + START_TIME + ") from " + TABLE_NAME + ")"
            + " order by " + EXEC_TIME + "," + ID + " limit " + MAX_COUNT;

    /** 所有ActionDao共用一个数据库连接，应用（Context）变化时重建 */
    private static ActionDBHelper dbHelper;
    private static Context helperContext;
    private static final byte[] _lock = new byte[0];

    private final ActionDBHelper helper;

    public ActionDao(Context context) {
        // Falls back to the given context when getApplicationContext() returns null. Comparing
        // application contexts lets components of one app reuse the same helper.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (_lock) {
            if (dbHelper == null || helperContext != appContext) {
                dbHelper = new ActionDBHelper(appContext);
                helperContext = appContext;
            }
            // Copied into an instance field, so this DAO keeps the helper it was built with even
            // if a later construction replaces the static one.
            helper = dbHelper;
        }
    }

    /**
     * 保存一条记录
     */
    public void saveAction(ActionBean bean) {
        ContentValues values = new ContentValues();
        // Both times must be decimal strings; a null or non-numeric value makes Long.parseLong
        // throw before anything is inserted.
        values.put(START_TIME, Long.parseLong(bean.getStartTime()));
        values.put(EXEC_TIME, Long.parseLong(bean.getExecTime()));
        values.put(BUTTON_ACTION, bean.getButtonAction());
        values.put(PAGE_ACTION, bean.getPageAction());
        values.put(PAGE_STATUES, bean.getPageStatues());
        synchronized (_lock) {
            helper.getWritableDatabase().insert(TABLE_NAME, null, values);
        }
    }

    /**
     * 最早一次使用的一批记录（ActionBean），没有记录时为空列表
     */
    public List<Object> getAction() {
        List<Object> list = new ArrayList<Object>();
        synchronized (_lock) {
            Cursor cursor = helper.getReadableDatabase().rawQuery(SQL_QUERY, null);
            try {
                while (cursor.moveToNext()) {
                    ActionBean bean = new ActionBean();
                    // Columns are read by position, in the select-list order of SQL_QUERY; the
                    // INTEGER time columns come back as their decimal text.
                    bean.setStartTime(cursor.getString(0));
                    bean.setExecTime(cursor.getString(1));
                    bean.setButtonAction(cursor.getString(2));
                    bean.setPageAction(cursor.getString(3));
                    bean.setPageStatues(cursor.getString(4));
                    list.add(bean);
                }
            } finally {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 删除该次使用（startTime）中发生时间不晚于 execTime 的记录
     */
    public void deletAction(String startTime, String execTime) {
        synchronized (_lock) {
            // Removes every row of that session whose exec_time is at or before the given value.
            // Passing the last exec time of a batch from getAction() therefore clears that whole
            // batch, and the next read continues with later rows.
            helper.getWritableDatabase().delete(TABLE_NAME,
                    START_TIME + " = ? and " + EXEC_TIME + " <= ?",
                    new String[]{startTime, execTime});
        }
    }

    private static class ActionDBHelper extends SQLiteOpenHelper {

        ActionDBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table if not exists " + TABLE_NAME + "("
                    + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + START_TIME + " INTEGER,"
                    + EXEC_TIME + " INTEGER,"
                    + BUTTON_ACTION + " TEXT,"
                    + PAGE_ACTION + " TEXT,"
                    + PAGE_STATUES + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
