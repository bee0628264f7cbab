/*
 * Owns the app's single SQLite file and every read and write on it: friends, one-to-one and group
 * chat history with unread counts, chat and group settings, verification requests, a user's family
 * devices, Wi-Fi passwords and device timers. getInstance hands out one shared helper. Callers
 * obtain an SQLiteDatabase from it and pass that handle into each method, which runs one or a few
 * parameterised statements. Many writes are upserts: a select on the key columns decides between
 * an insert and an update, inside one transaction. Schema changes reach fresh installs through
 * onCreate and older files through the chained fromNToM steps in onUpgrade.
 */
package cn.eldario.sz.framework.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

import cn.eldario.sz.chat.bean.BoxinItem;
import cn.eldario.sz.chat.bean.ChatMsgEntity;
import cn.eldario.sz.chat.bean.SingleChatSettingBean;
import cn.eldario.sz.chat.bean.TimingBean;
import cn.eldario.sz.chat.bean.VerificationMessage;
import cn.eldario.sz.contactlist.bean.FriendInfo;
import cn.eldario.sz.framework.db.table.TableUniteDevice;
import cn.eldario.sz.groupchat.bean.CKRgroups;
import cn.eldario.sz.groupchat.bean.GroupChatSettingShardPerfence;
import cn.eldario.sz.login.bean.FamilyInfoDevice;
import cn.eldario.sz.login.bean.FamilyPosition;
import cn.eldario.sz.newhome.database.TableSystemMsg;
import cn.eldario.sz.thirdplatform.database.TableFence;
import cn.eldario.sz.util.LogUtil;
import cn.eldario.sz.util.StringUtil;
import cn.eldario.sz.xmppmanager.XmppConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppDataBaseHelper extends SQLiteOpenHelper {

    /**
     * File name and schema version handed to SQLiteOpenHelper. Raising DB_VERSION makes the
     * framework call onUpgrade on existing files, so each bump needs a matching step added to the
     * chain there.
     */
    private static final String DB_NAME = "chakonger.db";
    private static final int DB_VERSION = 9;
    /**
     * The one shared instance. It is created lazily by the first getInstance call and never reset
     * in this class.
     */
    private static AppDataBaseHelper dbOpenHelper = null;

    /**
     * Private, so getInstance is the only way to build the helper. The framework opens or creates
     * the file named DB_NAME only when a database is first requested from the helper.
     */
    private AppDataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Synchronized on the class, so two threads calling at once cannot each build a helper. Only
     * the context from the first call is kept; every later call returns that same helper and
     * ignores its argument.
     */
    public synchronized static AppDataBaseHelper getInstance(Context context) {

        if (dbOpenHelper == null) {
            dbOpenHelper = new AppDataBaseHelper(context);
            return dbOpenHelper;
        } else {
            return dbOpenHelper;
        }

    }

    /**
     * Runs only when the file does not exist yet, and builds every table directly at the current
     * schema, so a fresh install never passes through onUpgrade. Columns that upgrade steps add
     * later, such as unite_device and unite_LastInst on family_device_table and the four device_*
     * columns on chat_record, are already part of these statements. A new column therefore has to
     * be added both here and in a new upgrade step. "if not exists" makes a repeated run harmless.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // friend_info has no key constraint. Every friend method looks rows up by the pair
        // (friend_id, uid), and the upserts keep that pair to one row by checking before they
        // insert.
        db.execSQL("create table if not exists friend_info"
                + "(friend_id TEXT,uid TEXT,nickname TEXT,jid TEXT,mood TEXT,imageUrl TEXT,"
                + "isSended TEXT,unreadMsgCount INTEGER,lastChatTime TEXT,group_name TEXT,bigType TEXT,devType TEXT,devStatus TEXT)");

        // One row per (group_name, uid), holding only a group's unread count and last chat time.
        // updateGroupInfoUnReadMsgCount and updateGroupInfoLastChatTime create rows here when they
        // are missing.
        db.execSQL("create table if not exists group_info"
                + "(group_name TEXT,uid TEXT,unreadMsgCount INTEGER,lastChatTime TEXT)");

        // id is the AUTOINCREMENT key that saveChatRecordInfo returns and that
        // deleteChatRecordInfoById and the paged loader use. The device_* columns are read back
        // into ChatMsgEntity alongside the message.
        db.execSQL("create table if not exists chat_record"
                + "(id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT,friend_id TEXT,msgType TEXT,"
                + "msgTime TEXT,mineMsg TEXT,friendMsg TEXT,isComeMsg TEXT,nativePath TEXT,saveTime TEXT,voiceTime TEXT, device_status TEXT, device_big_type TEXT, device_dev_type TEXT, device_dev_icon TEXT)");

        // Group messages keep their device fields under the names devType and devStatus, not the
        // device_* names used by chat_record, and the readers use those names.
        db.execSQL("create table if not exists group_chat_record"
                + "(id INTEGER PRIMARY KEY AUTOINCREMENT, group_name TEXT,uid TEXT,friend_id TEXT,msgType TEXT,"
                + "msgTime TEXT,mineMsg TEXT,friendMsg TEXT,isComeMsg TEXT,nativePath TEXT,saveTime TEXT,voiceTime TEXT,"
                + "devType TEXT,devStatus TEXT)");

        // One row per (friend_id, uid) is kept by saveVerificationMessage, not by a constraint.
        db.execSQL("create table if not exists verification_message"
                + "(uid TEXT,friend_id TEXT,jid TEXT,"
                + "saveTime TEXT,isAgree TEXT)");

        db.execSQL("create table if not exists search_friend"
                + "(id TEXT,uid TEXT,name TEXT,image TEXT,distance TEXT,"
                + "phone TEXT,organization TEXT,duty TEXT,isfriend TEXT)");

        // ssid has no unique constraint; saveWifi keeps one row per ssid by checking before it
        // inserts.
        db.execSQL("create table if not exists wifi_setting"
                + "(id INTEGER PRIMARY KEY autoincrement,ssid TEXT,pwd TEXT)");

        // t_id is plain TEXT with no key; saveChatDeviceTiming keeps it unique by checking before
        // it inserts.
        db.execSQL("create table if not exists timing_table"
                + "(t_id TEXT ,time TEXT,typemode TEXT,temperature TEXT,"
                + "windspeed TEXT,winddirection TEXT,sustain TEXT,code TEXT,devtype TEXT,bigtype TEXT)");

        db.execSQL("create table if not exists mode_table"
                + "(m_id TEXT ,m_name TEXT,t_ids TEXT)");

        db.execSQL("create table if not exists chatsetting_table"
                + "(uid TEXT,friend_id TEXT ,friend_name TEXT,"
                + "iszhiding TEXT,ismiandarao TEXT,chatimages TEXT,backgroundimage TEXT)");

        db.execSQL("create table if not exists groupchatsetting_table"
                + "(uid TEXT," +
                "gJid TEXT ,gname TEXT,giszhiding TEXT,gismiandarao TEXT" + "," +
                "gchatimages TEXT,gbackgroundimage TEXT,gmynockname TEXT,gshownumbernickname TEXT,gsavetofriendlist TEXT,gmaxnumbers TEXT)");

        // extend_field1, extend_field2 and extend_field3 hold a device's latitude, longitude and
        // city, in the layout that saveFamilyDevices writes and the read methods read back.
        db.execSQL("create table if not exists family_device_table"
                + "(family_id TEXT, user_id TEXT, dev_id TEXT, dev_name TEXT, big_type TEXT,"
                + " dev_type TEXT, infra_name TEXT, brand TEXT, last_cmd TEXT, last_status TEXT, " +
                "extend_field1 TEXT, extend_field2 TEXT, extend_field3 TEXT, unite_device TEXT, unite_LastInst TEXT)");

        // group_info2 is keyed in practice by (group_id, uid), the pair that saveGroupInfo2 checks
        // before choosing insert or update.
        db.execSQL("create table if not exists group_info2"
                + "(group_id TEXT,group_jid TEXT,uid TEXT,"
                + "group_nickname TEXT,group_maxnumber TEXT)");

        // These three tables get their schema from TableFence, TableSystemMsg and
        // TableUniteDevice. from4To5, from5To6 and from7To8 call the same three builders for files
        // that predate them.
        db.execSQL(TableFence.getCreateTableSql());
        db.execSQL(TableSystemMsg.getCreateTableSql());
        TableUniteDevice.createTable(db);

    }

    /**
     * Calls every step in ascending order, and each step checks oldVersion itself, so a file at
     * any old version gets exactly the steps above it. Example: with oldVersion 6, from4To5 is
     * skipped because 6 > 4 and from5To6 because 6 > 5; from6To7, from7To8 and from8To9 then run
     * in turn. The order matters because later steps alter tables that earlier ones create:
     * from6To7 alters the table from5To6 builds, and from8To9 alters the table from7To8 builds.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        from4To5(db, oldVersion, newVersion);
        from5To6(db, oldVersion, newVersion);
        from6To7(db, oldVersion, newVersion);
        from7To8(db, oldVersion, newVersion);
        from8To9(db, oldVersion, newVersion);
    }

    // 统一设备表增加 dev_type_id 字段
    private void from8To9(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs for any file at version 8 or lower. The column check keeps dev_type_id from being
        // added a second time, which SQLite's ALTER TABLE would reject with a duplicate-column
        // error.
        if (oldVersion <= 8) {
            if (!checkColumnExists(db, "unite_device", "dev_type_id")) {
                String sql = String.format("ALTER TABLE %s ADD %s TEXT", "unite_device", "dev_type_id");
                db.execSQL(sql);
            }
        }
    }

    private void from7To8(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Creates the unite device table, then adds six TEXT columns across family_device_table
        // and chat_record. Only the presence of unite_device on family_device_table is tested, and
        // that single answer decides whether all six ALTER statements run.
        if (oldVersion <= 7) {
            TableUniteDevice.createTable(db);
            if (!checkColumnExists(db, "family_device_table", "unite_device")) {
                String sql = String.format("ALTER TABLE %s ADD %s TEXT", "family_device_table", "unite_device");
                db.execSQL(sql);
                sql = String.format("ALTER TABLE %s ADD %s TEXT", "family_device_table", "unite_LastInst");
                db.execSQL(sql);
                sql = String.format("ALTER TABLE %s ADD %s TEXT", "chat_record", "device_status");
                db.execSQL(sql);
                sql = String.format("ALTER TABLE %s ADD %s TEXT", "chat_record", "device_big_type");
                db.execSQL(sql);
                sql = String.format("ALTER TABLE %s ADD %s TEXT", "chat_record", "device_dev_type");
                db.execSQL(sql);
                sql = String.format("ALTER TABLE %s ADD %s TEXT", "chat_record", "device_dev_icon");
                db.execSQL(sql);
            }
        }
    }

    private void from6To7(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion <= 6) {
            // Adds the type column to system_message, the table that from5To6 creates. On files at
            // version 5 or lower that table must already exist here, which the call order in
            // onUpgrade provides.
            if (!checkColumnExists(db, "system_message", "type")) {
                String sql = String.format("ALTER TABLE %s ADD %s TEXT", "system_message", "type");
                db.execSQL(sql);
            }
        }
    }

    /**
     * Reads sqlite_master, where SQLite keeps each table's CREATE statement text. It reports true
     * when an entry named tableName has a statement that contains columnName anywhere in it. The
     * match is on text, so any occurrence of the name inside the statement counts, not only a
     * column definition. Any error is printed and reported as false, and the cursor is closed on
     * every path.
     */
    public boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // The name is wrapped in % on both sides for LIKE; for example, columnName
            // "unite_device" becomes the pattern "%unite_device%".
            cursor = db.rawQuery("select * from sqlite_master where name = ? and sql like ?",
                    new String[]{tableName, "%" + columnName + "%"});
            if (null != cursor && cursor.moveToFirst()) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    private void from5To6(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Builds the system message table for files at version 5 or lower; from6To7 relies on it
        // existing.
        if (oldVersion <= 5) {
            db.execSQL(TableSystemMsg.getCreateTableSql());
        }
    }

    private void from4To5(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Builds the fence table for files at version 4 or lower.
        if (oldVersion <= 4) {
            db.execSQL(TableFence.getCreateTableSql());
        }
    }

    /**
     * Upserts one group_info2 row keyed by (group_id, uid). An existing row gets a new nickname,
     * jid and max count; otherwise a full row is inserted. There is no catch, so a failure rolls
     * the transaction back in the finally and then propagates to the caller.
     */
    public void saveGroupInfo2(SQLiteDatabase db, String group_jid,
                               String group_id, String uid,
                               String group_nickname, String group_maxnumber) {
        try {
            db.beginTransaction();
            String sql1 = "select * from group_info2 where group_id = ? and uid = ?";
            Cursor cursor = db.rawQuery(sql1,
                    new String[]{group_id, uid});
            try {
                if (cursor.moveToNext()) {// 数据存在
                    String sql = "update group_info2 SET group_nickname = ?,group_jid = ?,group_maxnumber = ? WHERE group_id = ? and uid = ?";
                    Object[] bindArgs = new Object[]{group_nickname, group_jid, group_maxnumber, group_id, uid};
                    db.execSQL(sql, bindArgs);
                } else {
                    String sql = "insert into group_info2(group_id,group_jid,uid,group_nickname,group_maxnumber) values(?,?,?,?,?)";
                    Object[] bindArgs = new Object[]{group_id, group_jid, uid, group_nickname, group_maxnumber};
                    db.execSQL(sql, bindArgs);
                }
            } finally {
                cursor.close();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Always returns a CKRgroups object. When no row matches (uid, group_id), or the query fails,
     * its fields keep whatever defaults the bean's constructor sets, so absence cannot be detected
     * by a null test. Only the first matching row is read, and group_id is stored as the bean's
     * group name.
     */
    public CKRgroups getOneGroupInfo2(SQLiteDatabase db, String uid, String group_id) {
        CKRgroups temp = new CKRgroups();
        try {
            String sql = "select * from group_info2 where uid = ?and group_id = ? ";
            Cursor cursor = db.rawQuery(sql, new String[]{uid, group_id});
            try {
                if (cursor.moveToNext()) {
                    temp.setGroupJid(cursor.getString(cursor.getColumnIndex("group_jid")));
                    temp.setNaturalName(cursor.getString(cursor.getColumnIndex("group_nickname")));
                    temp.setMaxUsers(cursor.getString(cursor.getColumnIndex("group_maxnumber")));
                    temp.setGroupName(cursor.getString(cursor.getColumnIndex("group_id")));
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp;
    }


    /**
     * Replaces a user's whole device list. Every family_device_table row with this user_id is
     * deleted, then one row per device is inserted, all in one transaction. The delete filters on
     * user_id only, so rows saved earlier under another familyId for the same user are removed
     * too. If any insert throws, the exception is printed and nothing commits, so the previous
     * rows stay. An empty list leaves the user with no rows.
     */
    public void saveFamilyDevices(SQLiteDatabase db, String familyId,
                                  String userId, ArrayList<FamilyInfoDevice> mFamilyInfoDevice) {
        try {
            db.beginTransaction();
            String sql = "delete from family_device_table where user_id=?";
            db.execSQL(sql, new String[]{userId});
            sql = "insert into family_device_table(family_id,user_id,dev_id,dev_name,big_type,dev_type,infra_name,brand,last_cmd,last_status, extend_field1, extend_field2, extend_field3, unite_device, unite_LastInst) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            for (int i = 0; i < mFamilyInfoDevice.size(); i++) {
                FamilyInfoDevice temp = mFamilyInfoDevice.get(i);
                // For actionID "0" or "2", the command is overwritten with the actionID before
                // saving, so last_cmd stores "0" or "2" for those devices. This writes into the
                // caller's FamilyInfoDevice objects as well as into the row.
                if (temp.lastInst != null && ("0".equals(temp.lastInst.actionID) || "2".equals(temp.lastInst.actionID))) {
                    temp.lastInst.inst = temp.lastInst.actionID;
                }
                Object[] bindArgs = new Object[15];
                bindArgs[0] = familyId;
                bindArgs[1] = userId;
                bindArgs[2] = temp.devID;
                bindArgs[3] = temp.devName;
                bindArgs[4] = temp.bigType;
                // A null or empty devType is stored as a fixed default label, so the read methods
                // return that label instead of null.
                bindArgs[5] = StringUtil.isNullOrEmpty(temp.devType) ? "空调" : temp.devType;
                bindArgs[6] = temp.infraName;
                bindArgs[7] = temp.brand;
                // Devices without lastInst or position are stored with "" in those columns rather
                // than NULL. The three position values go into extend_field1 to extend_field3 as
                // lat, lng and city.
                bindArgs[8] = temp.lastInst == null ? "" : temp.lastInst.inst;
                bindArgs[9] = temp.DevStatus;
                bindArgs[10] = temp.position == null ? "" : temp.position.lat;
                bindArgs[11] = temp.position == null ? "" : temp.position.lng;
                bindArgs[12] = temp.position == null ? "" : temp.position.city;
                bindArgs[13] = temp.getUniteDevices();
                // unite_LastInst is always written as an empty string by this method.
                bindArgs[14] = "";
                db.execSQL(sql, bindArgs);

            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes every family_device_table row for userId, the same delete that saveFamilyDevices
     * starts with. Any error is printed and swallowed, and the transaction then rolls back.
     */
    public void clearFamilyDevices(SQLiteDatabase db, String familyId, String userId) {
        try {
            db.beginTransaction();
            String sql = "delete from family_device_table where user_id=?";
            db.execSQL(sql, new String[]{userId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Updates big type, device type, brand, last command and status of one device, but only when a
     * row for (userId, devID) already exists; an unknown device is not inserted. Name, infrared
     * name and position columns keep their values. device.lastInst must be set, because its inst
     * is read while building the arguments.
     */
    public void modifyFamilyDeviceInfo(SQLiteDatabase db, String userId, FamilyInfoDevice device) {
        Cursor cursor = null;
        try {
            db.beginTransaction();
            String sql1 = "select * from family_device_table where user_id = ? and dev_id = ?";
            cursor = db.rawQuery(sql1, new String[]{userId, device.devID});
            if (cursor.moveToNext()) {// 数据存在
                String sql = "update family_device_table SET big_type = ?,dev_type = ?,brand = ?,last_cmd = ?,last_status = ? WHERE user_id = ? and dev_id = ?";
                Object[] bindArgs = new Object[]{device.bigType, device.devType, device.brand, device.lastInst.inst, device.DevStatus, userId, device.devID};
                db.execSQL(sql, bindArgs);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Returns null when no row matches. With several rows for the same (userId, deviceId), the
     * loop keeps overwriting, so the last one read wins. lastInst and position are always non-null
     * in a returned device. extend_field3 is not read here, so position.city keeps the
     * FamilyPosition default.
     */
    public FamilyInfoDevice getOneFamilyInfoDevices(SQLiteDatabase db,
                                                    String userId, String deviceId) {
        FamilyInfoDevice mFamilyInfoDevice = null;
        Cursor cursor = null;
        try {
            String sql = "select * from family_device_table where user_id = ? and dev_id = ?";
            cursor = db.rawQuery(sql, new String[]{userId, deviceId});
            while (cursor.moveToNext()) {
                FamilyInfoDevice temp = new FamilyInfoDevice();
                temp.bigType = cursor.getString(cursor.getColumnIndex("big_type"));
                temp.brand = cursor.getString(cursor
                        .getColumnIndex("brand"));
                temp.devID = cursor.getString(cursor
                        .getColumnIndex("dev_id"));
                temp.devName = cursor.getString(cursor
                        .getColumnIndex("dev_name"));
                temp.devType = cursor.getString(cursor
                        .getColumnIndex("dev_type"));
                temp.infraName = cursor.getString(cursor
                        .getColumnIndex("infra_name"));
                temp.lastInst = new FamilyInfoDevice.LastInst();
                temp.lastInst.inst = cursor.getString(cursor
                        .getColumnIndex("last_cmd"));
                temp.DevStatus = cursor.getString(cursor
                        .getColumnIndex("last_status"));
                temp.position = new FamilyPosition();
                temp.position.lat = cursor.getString(cursor
                        .getColumnIndex("extend_field1"));
                temp.position.lng = cursor.getString(cursor
                        .getColumnIndex("extend_field2"));
                mFamilyInfoDevice = temp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return mFamilyInfoDevice;
    }

    /**
     * Maps each of the user's rows back to a FamilyInfoDevice, reversing the layout that
     * saveFamilyDevices writes: last_cmd goes to lastInst.inst, last_status to DevStatus, and
     * extend_field1 to extend_field3 to lat, lng and city. The unite_device column is not read. On
     * an error, the devices read before it are still returned.
     */
    public ArrayList<FamilyInfoDevice> getFamilyInfoDevices(SQLiteDatabase db, String userId) {
        ArrayList<FamilyInfoDevice> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = "select * from family_device_table where user_id = ? ";
            cursor = db.rawQuery(sql, new String[]{userId});
            while (cursor.moveToNext()) {
                FamilyInfoDevice temp = new FamilyInfoDevice();
                temp.bigType = cursor.getString(cursor.getColumnIndex("big_type"));
                temp.brand = cursor.getString(cursor
                        .getColumnIndex("brand"));
                temp.devID = cursor.getString(cursor
                        .getColumnIndex("dev_id"));
                temp.devName = cursor.getString(cursor
                        .getColumnIndex("dev_name"));
                temp.devType = cursor.getString(cursor
                        .getColumnIndex("dev_type"));
                temp.infraName = cursor.getString(cursor
                        .getColumnIndex("infra_name"));
                temp.lastInst = new FamilyInfoDevice.LastInst();
                temp.lastInst.inst = cursor.getString(cursor
                        .getColumnIndex("last_cmd"));
                temp.DevStatus = cursor.getString(cursor
                        .getColumnIndex("last_status"));
                temp.position = new FamilyPosition();
                temp.position.lat = cursor.getString(cursor
                        .getColumnIndex("extend_field1"));
                temp.position.lng = cursor.getString(cursor
                        .getColumnIndex("extend_field2"));
                temp.position.city = cursor.getString(cursor
                        .getColumnIndex("extend_field3"));
                list.add(temp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Uses the same row mapping as the overload above, restricted to rows whose big_type equals
     * bigType exactly. Rows are matched on user_id and big_type alone.
     */
    public ArrayList<FamilyInfoDevice> getFamilyInfoDevices(SQLiteDatabase db, String familyId, String userId, String bigType) {
        ArrayList<FamilyInfoDevice> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = "select * from family_device_table where user_id = ? and big_type = ? ";
            cursor = db.rawQuery(sql, new String[]{userId, bigType});
            while (cursor.moveToNext()) {
                FamilyInfoDevice temp = new FamilyInfoDevice();
                temp.bigType = cursor.getString(cursor.getColumnIndex("big_type"));
                temp.brand = cursor.getString(cursor
                        .getColumnIndex("brand"));
                temp.devID = cursor.getString(cursor
                        .getColumnIndex("dev_id"));
                temp.devName = cursor.getString(cursor
                        .getColumnIndex("dev_name"));
                temp.devType = cursor.getString(cursor
                        .getColumnIndex("dev_type"));
                temp.infraName = cursor.getString(cursor
                        .getColumnIndex("infra_name"));
                temp.lastInst = new FamilyInfoDevice.LastInst();
                temp.lastInst.inst = cursor.getString(cursor
                        .getColumnIndex("last_cmd"));
                temp.DevStatus = cursor.getString(cursor
                        .getColumnIndex("last_status"));
                temp.position = new FamilyPosition();
                temp.position.lat = cursor.getString(cursor
                        .getColumnIndex("extend_field1"));
                temp.position.lng = cursor.getString(cursor
                        .getColumnIndex("extend_field2"));
                temp.position.city = cursor.getString(cursor
                        .getColumnIndex("extend_field3"));
                list.add(temp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Looks a device up by dev_id alone, across all users, and returns a two-slot array: slot 0
     * holds last_cmd and slot 1 holds dev_name of the last matching row. With no match both slots
     * stay null, but the array itself is never null. getBoxinList calls this with a friend id as
     * devId and reads slot 0.
     */
    public synchronized String[] getFieldByUserId(SQLiteDatabase db,
                                                  String familyId, String userId, String devId) {
        Cursor cursor = null;
        String[] values = new String[2];
        try {
            String sql = "select * from family_device_table where dev_id = ?";
            cursor = db.rawQuery(sql, new String[]{devId});
            while (cursor.moveToNext()) {
                values[0] = cursor.getString(cursor.getColumnIndex("last_cmd"));
                values[1] = cursor.getString(cursor.getColumnIndex("dev_name"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return values;
    }

    /**
     * Returns extend_field3, the city written by saveFamilyDevices, for the last row with this
     * dev_id. It returns "" when no row matches, while a matching row whose column is NULL yields
     * null.
     */
    public String getFamilyDeviceCity(SQLiteDatabase db, String devId) {
        String result = "";
        Cursor cursor = null;
        try {
            String sql = "select * from family_device_table where dev_id = ?";
            cursor = db.rawQuery(sql, new String[]{devId});
            while (cursor.moveToNext()) {
                result = cursor.getString(cursor.getColumnIndex("extend_field3"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Writes last_cmd for (userId, devId) without checking for a row first. When none exists, the
     * update touches zero rows and nothing is inserted.
     */
    public void modifyDeviceLastCmd(SQLiteDatabase db, String infra,
                                    String userId, String devId) {
        try {
            db.beginTransaction();
            String sql = "update family_device_table SET last_cmd = ? WHERE user_id = ? and dev_id = ?";
            Object[] bindArgs = new Object[]{infra, userId, devId};
            db.execSQL(sql, bindArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * A null or empty status returns before any database work, so this method never blanks out a
     * stored status. Otherwise it updates last_status only when the (userId, deviceId) row exists.
     */
    public void modifyFamilyDeviceStatus(SQLiteDatabase db, String familyId,
                                         String userId, String deviceId, String deviceStatues) {
        Cursor cursor = null;
        if (StringUtil.isNullOrEmpty(deviceStatues))
            return;
        try {
            db.beginTransaction();
            String sql1 = "select * from family_device_table where user_id = ? and dev_id = ?";
            cursor = db.rawQuery(sql1, new String[]{userId, deviceId});
            if (cursor.moveToNext()) {// 数据存在
                String sql = "update family_device_table SET last_status = ? WHERE user_id = ? and dev_id = ?";
                Object[] bindArgs = new Object[]{deviceStatues, userId,
                        deviceId};
                db.execSQL(sql, bindArgs);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Upserts the group chat settings for (uid, gJid). A missing row is inserted with all eleven
     * columns; an existing one has the other nine overwritten. Every setting is replaced with the
     * value passed, nulls included, so callers must pass the full current state rather than only
     * the field that changed.
     */
    public void saveGroupChatSetting(SQLiteDatabase db, String gJid, String uid, String gname,
                                     String giszhiding, String gismiandarao,
                                     String gsavetofriendlist, String gshownumbernickname,
                                     String gchatimages, String gbackgroundimage,
                                     String gmaxnumbers, String gmynockname) {
        db.beginTransaction();
        String sql1 = "select * from groupchatsetting_table where uid = ?and gJid = ?";
        Cursor cursor = db.rawQuery(sql1,
                new String[]{uid, gJid});
        try {
            if (!cursor.moveToNext()) {// 数据不存在
                String sql = "insert into groupchatsetting_table(uid ,gJid  ,gname" +
                        " ,giszhiding ,gismiandarao ,gchatimages ,gbackgroundimage" +
                        ",gsavetofriendlist,gshownumbernickname,gmaxnumbers,gmynockname)" +
                        " values(?,?,?,?,?,?,?,?,?,?,?)";
                Object[] bindArgs = new Object[]{uid, gJid, gname, giszhiding,
                        gismiandarao, gchatimages, gbackgroundimage,
                        gsavetofriendlist, gshownumbernickname, gmaxnumbers, gmynockname};
                db.execSQL(sql, bindArgs);
            } else {// 数据存在
                String sql = "update groupchatsetting_table SET gname = ?" +
                        ",giszhiding = ?,gismiandarao = ?,gchatimages = ?" +
                        ",gbackgroundimage = ? ,gsavetofriendlist= ?,gshownumbernickname= ?,gmaxnumbers= ?,gmynockname= ? WHERE gJid = ? and uid = ?";
                Object[] bindArgs = new Object[]{gname, giszhiding, gismiandarao,
                        gchatimages, gbackgroundimage, gsavetofriendlist, gshownumbernickname, gmaxnumbers, gmynockname, gJid, uid,};
                db.execSQL(sql, bindArgs);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            db.endTransaction();
        }
    }

    /**
     * Returns null only for a null or empty gJid or uid. Otherwise it always returns a bean,
     * filled from the first matching row or left at its defaults when there is none. The read runs
     * inside a transaction that is committed even though nothing is written.
     */
    public GroupChatSettingShardPerfence getGroupChatSetting(SQLiteDatabase db,
                                                               String gJid, String uid) {
        if (gJid == null || uid == null || "".equals(gJid)
                || "".equals(uid)) {
            return null;
        }
        db.beginTransaction();
        GroupChatSettingShardPerfence bean = new GroupChatSettingShardPerfence();
        String sql = "select * from groupchatsetting_table WHERE gJid = ?and uid = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{gJid, uid});
        try {
            if (cursor.moveToNext()) {
                bean.setG_nickname(cursor.getString(cursor
                        .getColumnIndex("gname")));
                bean.setGbackgroundimage(cursor.getString(cursor.getColumnIndex("gbackgroundimage")));
                bean.setGchatimages(cursor.getString(cursor.getColumnIndex("gchatimages")));
                bean.setGismiandarao(cursor.getString(cursor.getColumnIndex("gismiandarao")));
                bean.setGiszhiding(cursor.getString(cursor.getColumnIndex("giszhiding")));
                bean.setGmaxnumbers(cursor.getString(cursor.getColumnIndex("gmaxnumbers")));
                bean.setGmynockname(cursor.getString(cursor.getColumnIndex("gmynockname")));
                bean.setGsavetofriendlist(cursor.getString(cursor.getColumnIndex("gsavetofriendlist")));
                bean.setGshownumbernickname(cursor.getString(cursor.getColumnIndex("gshownumbernickname")));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            db.endTransaction();
        }
        return bean;
    }

    /**
     * Follows the same upsert pattern as saveGroupChatSetting, keyed by (uid, friend_id) in
     * chatsetting_table. All seven columns are inserted when the row is absent; otherwise the five
     * settings are overwritten with the values given, nulls included.
     */
    public void saveSingleChatSetting(SQLiteDatabase db, String fid, String uid, String fname,
                                      String iszhiding, String ismiandarao,
                                      String chatimages, String backgroundimage) {
        Cursor cursor = null;
        try {
            db.beginTransaction();
            String sql1 = "select * from chatsetting_table where uid = ?and friend_id = ?";
            cursor = db.rawQuery(sql1, new String[]{uid, fid});
            if (!cursor.moveToNext()) {// 数据不存在
                String sql = "insert into chatsetting_table(uid ,friend_id  ,friend_name" +
                        " ,iszhiding ,ismiandarao ,chatimages ,backgroundimage)" +
                        " values(?,?,?,?,?,?,?)";
                Object[] bindArgs = new Object[]{uid, fid, fname, iszhiding,
                        ismiandarao, chatimages, backgroundimage};
                db.execSQL(sql, bindArgs);
            } else {// 数据存在
                String sql = "update chatsetting_table SET friend_name = ?" +
                        ",iszhiding = ?,ismiandarao = ?,chatimages = ?" +
                        ",backgroundimage = ? WHERE friend_id = ? and uid = ?";
                Object[] bindArgs = new Object[]{fname, iszhiding, ismiandarao,
                        chatimages, backgroundimage, fid, uid};
                db.execSQL(sql, bindArgs);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
            db.endTransaction();
        }
    }

    /**
     * Returns null for a null or empty fid or uid. Otherwise it returns a bean filled from the
     * first matching row, or left at its defaults when there is none, the same contract as
     * getGroupChatSetting.
     */
    public SingleChatSettingBean getSingleChatSetting(SQLiteDatabase db, String fid, String uid) {
        if (fid == null || uid == null || "".equals(fid)
                || "".equals(uid)) {
            return null;
        }
        db.beginTransaction();
        SingleChatSettingBean bean = new SingleChatSettingBean();
        String sql = "select * from chatsetting_table WHERE friend_id = ?and uid = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{fid, uid});
        try {
            if (cursor.moveToNext()) {
                bean.setFriend_id(cursor.getString(cursor
                        .getColumnIndex("friend_id")));
                bean.setF_name(cursor.getString(cursor
                        .getColumnIndex("friend_name")));
                bean.setIszhiding(cursor.getString(cursor.getColumnIndex("iszhiding")));
                bean.setIsmiandarao(cursor.getString(cursor.getColumnIndex("ismiandarao")));
                bean.setBackgroundimage(cursor.getString(cursor.getColumnIndex("backgroundimage")));
                bean.setChatimages(cursor.getString(cursor.getColumnIndex("chatimages")));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            db.endTransaction();
        }
        return bean;
    }

    /**
     * Keeps at most one password per ssid: a second save for the same ssid updates pwd in place
     * instead of adding a row.
     */
    public void saveWifi(SQLiteDatabase db, String ssid, String pwd) {
        Cursor cursor = null;
        try {
            db.beginTransaction();
            String sql1 = "select * from wifi_setting where ssid = ?";
            cursor = db.rawQuery(sql1, new String[]{ssid});
            if (!cursor.moveToNext()) {// 数据不存在
                String sql = "insert into wifi_setting(ssid,pwd) values(?,?)";
                Object[] bindArgs = new Object[]{ssid, pwd};
                db.execSQL(sql, bindArgs);
            } else {// 数据存在
                String sql = "update wifi_setting SET pwd = ? WHERE ssid = ?";
                Object[] bindArgs = new Object[]{pwd, ssid};
                db.execSQL(sql, bindArgs);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
            db.endTransaction();
        }
    }

    /**
     * Returns "" when the ssid has no row, and null when a row exists whose pwd is NULL.
     */
    public String getWifiPwd(SQLiteDatabase db, String ssid) {
        db.beginTransaction();
        String pwd = "";
        String sql = "select * from wifi_setting WHERE ssid = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{ssid});
        try {
            if (cursor.moveToNext()) {
                pwd = cursor.getString(cursor
                        .getColumnIndex("pwd"));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            db.endTransaction();
        }
        return pwd;
    }

    /**
     * Returns every verification row for uid in no defined order, since the query has no ORDER BY.
     * uid itself is not copied into the messages. If a failure happens while reading, the entries
     * read so far are returned.
     */
    public List<VerificationMessage> getVerificationMessageList(SQLiteDatabase db, String uid) {
        List<VerificationMessage> list = new ArrayList<>();
        String sql = "select * from verification_message where uid = ?";
        try {
            Cursor cursor = db.rawQuery(sql, new String[]{uid});
            try {
                while (cursor.moveToNext()) {
                    VerificationMessage msg = new VerificationMessage();
                    msg.friend_id = cursor.getString(cursor.getColumnIndex("friend_id"));
                    msg.jid = cursor.getString(cursor.getColumnIndex("jid"));
                    msg.isAgree = cursor.getString(cursor.getColumnIndex("isAgree"));
                    msg.saveTime = cursor.getString(cursor.getColumnIndex("saveTime"));
                    list.add(msg);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Keeps one row per (friend_id, uid). A repeated request from the same friend replaces jid,
     * saveTime and isAgree instead of adding a row, so getVerificationMessageList lists each
     * friend once.
     */
    public void saveVerificationMessage(SQLiteDatabase db, String friend_id, String jid,
                                        String saveTime, String isAgree,
                                        String uid) {
        try {
            db.beginTransaction();
            String sql1 = "select * from verification_message where friend_id = ? and uid = ?";
            Cursor cursor = db.rawQuery(sql1,
                    new String[]{friend_id, uid});
            try {
                if (!cursor.moveToNext()) {// 数据不存在
                    String sql = "insert into verification_message(uid,friend_id,jid,saveTime,isAgree) values(?,?,?,?,?)";
                    Object[] bindArgs = new Object[]{uid, friend_id, jid, saveTime, isAgree};
                    db.execSQL(sql, bindArgs);
                } else {// 数据存在
                    String sql = "update verification_message SET jid = ?,saveTime = ?,isAgree = ? WHERE friend_id = ? and uid = ?";
                    Object[] bindArgs = new Object[]{jid,
                            saveTime, isAgree, friend_id, uid};
                    db.execSQL(sql, bindArgs);
                }
            } finally {
                cursor.close();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns false only when the delete throws SQLException; deleting a pair that has no row
     * still returns true. Other exception types are not caught here.
     */
    public boolean deleteVerificationMessage(SQLiteDatabase db, String friend_id, String uid) {
        try {
            db.beginTransaction();
            db.delete("verification_message", "friend_id = ? and uid = ?", new String[]{friend_id, uid});
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Returns the stored isAgree of the first matching row. It returns "-1" when no row exists or
     * the query fails, and null for a row whose isAgree is NULL.
     */
    public String getVerificationIsAgreeStatus(SQLiteDatabase db, String friend_id, String uid) {
        String status = "-1";
        try {
            String sql1 = "select * from verification_message where friend_id = ? and uid = ?";
            Cursor cursor = db.rawQuery(sql1,
                    new String[]{friend_id, uid});
            try {
                if (cursor.moveToNext()) {
                    status = cursor.getString(cursor.getColumnIndex("isAgree"));
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Returns the imageUrl of the last friend_info row matching (uid, fid), or "" when there is
     * none. getGroupChatMsgEntityListFromDB calls this once per message, and each call opens its
     * own transaction.
     */
    public String getHeadUrlById(SQLiteDatabase db, String fid, String uid) {
        String imageUrl = "";
        Cursor cursor = null;
        try {
            db.beginTransaction();
            String sql2 = "select * from friend_info where uid = ? and friend_id = ?";
            cursor = db.rawQuery(sql2, new String[]{uid, fid});
            while (cursor.moveToNext()) {
                imageUrl = cursor.getString(cursor.getColumnIndex("imageUrl"));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return imageUrl;
    }

    /**
     * Convenience overload that saves a message with empty device status, device type and big
     * type. Its last argument, infraTypeID, is passed on as devIconUrl and so is stored in the
     * device_dev_icon column.
     */
    public synchronized int saveChatRecordInfo(SQLiteDatabase db, String uid,
                                               String friend_id, String msgType,
                                               String msgTime, String mineMsg,
                                               String friendMsg, String isComeMsg,
                                               String nativePath, String saveTime, String infraTypeID) {
        return saveChatRecordInfo(db, uid, friend_id, msgType, msgTime, mineMsg
                , friendMsg, isComeMsg, nativePath, saveTime, "", "", "", infraTypeID);
    }

    public final static String FRIEND_RELATION_NAGATIVE = "-1";
    public final static String FRIEND_RELATION_0 = "0";
    public final static String FRIEND_RELATION_1 = "1";
    public final static String FRIEND_RELATION_2 = "2";
    public final static String FRIEND_RELATION_3 = "3";

    /**
     * Inserts one chat_record row and returns its new id. db.insert reports its own failure as -1,
     * which is returned as -1; an exception from elsewhere leaves the result at 0. The method is
     * synchronized on the helper, like saveGroupChatRecordInfo, so two chat inserts through the
     * same helper never interleave. The cast to int keeps the id exact only while row ids stay
     * within int range.
     */
    public synchronized int saveChatRecordInfo(SQLiteDatabase db, String uid,
                                               String friend_id, String msgType,
                                               String msgTime, String mineMsg,
                                               String friendMsg, String isComeMsg,
                                               String nativePath, String saveTime,
                                               String devStatus, String devType,
                                               String bigType, String devIconUrl) {
        // Only the incoming body is logged, and only when StringUtil.isNotNull accepts it.
        if (StringUtil.isNotNull(friendMsg)) {
            LogUtil.log(String.format("chatRecord : %s", friendMsg));
        }
        Cursor cursor = null;
        int id = 0;
        try {
            db.beginTransaction();
            ContentValues contentValues = new ContentValues();
            contentValues.put("uid", uid);
            contentValues.put("friend_id", friend_id);
            contentValues.put("msgType", msgType);
            contentValues.put("msgTime", msgTime);
            contentValues.put("mineMsg", mineMsg);
            contentValues.put("friendMsg", friendMsg);
            contentValues.put("isComeMsg", isComeMsg);
            contentValues.put("nativePath", nativePath);
            contentValues.put("saveTime", saveTime);
            // A voice body is "seconds_and_url"; its seconds are the voiceTime that a reload shows.
            if ("1".equals(msgType) && friendMsg != null && friendMsg.contains("_and_")) {
                // With friendMsg "8_and_a.amr", split gives ["8", "a.amr"] and voiceTime is stored
                // as "8". Rows that fail the test keep voiceTime NULL, and the paged loader later
                // hands that NULL to setTimeMillis.
                contentValues.put("voiceTime", friendMsg.split("_and_")[0]);
            }
            contentValues.put("device_status", devStatus);
            contentValues.put("device_big_type", bigType);
            contentValues.put("device_dev_type", devType);
            contentValues.put("device_dev_icon", devIconUrl);
            // "uid" is the nullColumnHack, which only matters for empty ContentValues; here
            // several columns are always put, so it has no effect.
            long i = db.insert("chat_record", "uid", contentValues);
            id = (int) i;
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return id;
    }

    /**
     * Inserts one group_chat_record row. Because execSQL returns no row id, the method then finds
     * the id again by matching ten of the inserted values. If several rows match, as when the same
     * message is saved twice, the loop keeps the id of the last row read. id stays 0 when that
     * lookup throws. A failed insert propagates after the rollback, because the outer try has no
     * catch.
     */
    public synchronized int saveGroupChatRecordInfo(SQLiteDatabase db,
                                                    String groupName, String uid, String friend_id,
                                                    String msgType, String msgTime,
                                                    String mineMsg, String friendMsg,
                                                    String isComeMsg, String nativePath,
                                                    String saveTime, String voiceTime, String devType,
                                                    String devStatus) {
        int id = 0;
        try {
            db.beginTransaction();
            String sql = "insert into group_chat_record(group_name,uid,friend_id,msgType,msgTime,mineMsg,friendMsg,isComeMsg,nativePath,saveTime,voiceTime,devType,devStatus) values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
            Object[] bindArgs = new Object[]{groupName, uid, friend_id, msgType,
                    msgTime, mineMsg, friendMsg, isComeMsg, nativePath,
                    saveTime, voiceTime, devType, devStatus};
            db.execSQL(sql, bindArgs);

            // voiceTime, devType and devStatus are not part of this match, so two rows that differ
            // only in those columns count as the same message here.
            String sql2 = "select * from group_chat_record where group_name = ? and uid = ? and friend_id = ? and msgType = ? and msgTime = ? and mineMsg = ? and friendMsg = ? and isComeMsg = ? and nativePath = ? and saveTime = ?";
            try {
                Cursor cursor2 = db.rawQuery(sql2, new String[]{groupName, uid,
                        friend_id, msgType, msgTime, mineMsg, friendMsg,
                        isComeMsg, nativePath, saveTime});
                try {
                    while (cursor2.moveToNext()) {
                        id = cursor2.getInt(cursor2.getColumnIndex("id"));
                    }
                } finally {
                    cursor2.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return id;
    }

    /**
     * Deletes one chat_record row by the id that saveChatRecordInfo returned. It returns true
     * unless SQLException is thrown, including when the id matches nothing.
     */
    public boolean deleteChatRecordInfoById(SQLiteDatabase db, int id) {
        try {
            db.beginTransaction();
            String sql = "delete from chat_record where id = ?";
            db.execSQL(sql, new Integer[]{id});
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Group-chat counterpart of deleteChatRecordInfoById, keyed by the id that
     * saveGroupChatRecordInfo returns, with the same true/false contract.
     */
    public boolean deleteGroupChatRecordInfoById(SQLiteDatabase db, int id) {
        try {
            db.beginTransaction();
            String sql = "delete from group_chat_record where id = ?";
            db.execSQL(sql, new Integer[]{id});
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Returns null when no row matches (fid, uid). The bean is created on the first row and
     * reused, so with duplicate rows each field ends up holding the last row's value. Only friend
     * id, image URL, mood, nickname and devType are filled.
     */
    public FriendInfo getFriendInfoByFid(SQLiteDatabase db, String fid, String uid) {
        FriendInfo friendInfo = null;
        try {
            String sql = "select * from friend_info where friend_id = ? and uid = ?";
            Cursor cursor = db.rawQuery(sql, new String[]{fid, uid});
            try {
                while (cursor.moveToNext()) {
                    if (friendInfo == null) {
                        friendInfo = new FriendInfo();
                    }
                    friendInfo.setFriendId(cursor.getString(cursor
                            .getColumnIndex("friend_id")));
                    friendInfo.setImageUrl(cursor.getString(cursor
                            .getColumnIndex("imageUrl")));
                    friendInfo.setMood(cursor.getString(cursor
                            .getColumnIndex("mood")));
                    friendInfo.setNickname(cursor.getString(cursor
                            .getColumnIndex("nickname")));
                    friendInfo.setDevType(cursor.getString(cursor
                            .getColumnIndex("devType")));
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return friendInfo;
    }

    /**
     * Works like the overload above but matches friend_id under any uid, so when several users
     * have the friend, the last row read fills the result.
     */
    public FriendInfo getFriendInfoByFid(SQLiteDatabase db, String fid) {
        FriendInfo friendInfo = null;
        try {
            String sql = "select * from friend_info where friend_id = ?";
            Cursor cursor = db.rawQuery(sql, new String[]{fid});
            try {
                while (cursor.moveToNext()) {
                    if (friendInfo == null) {
                        friendInfo = new FriendInfo();
                    }
                    friendInfo.setFriendId(cursor.getString(cursor
                            .getColumnIndex("friend_id")));
                    friendInfo.setImageUrl(cursor.getString(cursor
                            .getColumnIndex("imageUrl")));
                    friendInfo.setMood(cursor.getString(cursor
                            .getColumnIndex("mood")));
                    friendInfo.setNickname(cursor.getString(cursor
                            .getColumnIndex("nickname")));
                    friendInfo.setDevType(cursor.getString(cursor
                            .getColumnIndex("devType")));
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return friendInfo;
    }

    /**
     * Builds the chat list entries for the given friends: at most one BoxinItem per friend, built
     * from its newest chat_record by saveTime. Friends with no messages get no item. As side
     * effects, it writes unreadMsgCount and lastInst into each FriendInfo passed in, and each item
     * keeps a reference to that same object. A null or empty friend list returns an empty list
     * without touching the database.
     */
    public List<BoxinItem> getBoxinList(SQLiteDatabase db,
                                        List<FriendInfo> friendList, String uid) {
        List<BoxinItem> list = new ArrayList<>();
        if (friendList == null || friendList.isEmpty()) {
            return list;
        }
        for (FriendInfo friendInfo : friendList) {
            String sql = "select unreadMsgCount from friend_info where friend_id = ? and uid = ?";
            Cursor cursor = db.rawQuery(sql, new String[]{friendInfo.friendId,
                    uid});
            try {
                while (cursor.moveToNext()) {
                    // With no friend_info row for the pair, the friend's unreadMsgCount keeps
                    // whatever value the caller's object already had.
                    friendInfo.unreadMsgCount = cursor.getInt(cursor.getColumnIndex("unreadMsgCount"));
                }
            } finally {
                cursor.close();
            }
            // The friend id is used as a device id here. Slot 0 of getFieldByUserId is that
            // device's last_cmd, or null when no stored device has that id.
            friendInfo.lastInst = getFieldByUserId(db, null, null, friendInfo.friendId)[0];
            // Ordering by saveTime compares TEXT values, so it matches time order only when the
            // stored values also sort correctly as strings.
            sql = "select * from chat_record where friend_id = ? and uid = ? order by saveTime desc LIMIT 1";
            try {
                cursor = db.rawQuery(sql, new String[]{friendInfo.getFriendId(), uid});
                try {
                    while (cursor.moveToNext()) {
                        BoxinItem boxinItem = new BoxinItem();
                        boxinItem.date = cursor.getString(cursor.getColumnIndex("msgTime"));
                        String msgType = cursor.getString(cursor.getColumnIndex("msgType"));
                        String isComeMsg = cursor.getString(cursor.getColumnIndex("isComeMsg"));
                        // Type "0" shows the message body, taking the user's own text when
                        // isComeMsg is "0" and the friend's text otherwise. Types "1" and "2" get
                        // fixed placeholder labels, and any other type leaves lastMsg unset.
                        if ("0".equals(msgType)) {
                            if ("0".equals(isComeMsg)) {
                                boxinItem.lastMsg = cursor.getString(cursor
                                        .getColumnIndex("mineMsg"));
                            } else {
                                boxinItem.lastMsg = cursor.getString(cursor
                                        .getColumnIndex("friendMsg"));
                            }
                        } else if ("1".equals(msgType)) {
                            boxinItem.lastMsg = "[语音]";
                        } else if ("2".equals(msgType)) {
                            boxinItem.lastMsg = "[图片]";
                        }
                        // lastChatTime comes from the FriendInfo passed in, not from friend_info,
                        // so it is whatever the caller loaded.
                        boxinItem.lastChatTime = friendInfo.getLastChatTime();
                        boxinItem.friendInfo = friendInfo;
                        list.add(boxinItem);
                    }
                } finally {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Gives one BoxinItem per group that has group_chat_record rows for uid, built from that
     * group's newest message by saveTime. Unread count and last chat time from group_info are then
     * laid over the items. Groups that exist only in group_info, with no messages, get no item.
     */
    public List<BoxinItem> getGroupBoxinList(SQLiteDatabase db, String uid) {
        List<BoxinItem> list = new ArrayList<>();
        String sql = "select DISTINCT group_name from group_chat_record where uid = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{uid});
        try {
            List<String> groupNameList = new ArrayList<>();
            while (cursor.moveToNext()) {
                groupNameList.add(cursor.getString(cursor.getColumnIndex("group_name")));
            }
            // Returning here still runs the finally, so the first cursor is closed on this path as
            // well.
            if (groupNameList.isEmpty()) {
                return list;
            }
            for (String groupname : groupNameList) {
                // LIMIT 1 with the descending sort yields at most one row, so each group adds at
                // most one item to the list.
                String sql2 = "select * from group_chat_record where uid = ? and group_name = ? order by saveTime desc LIMIT 1";
                Cursor cursor2 = db.rawQuery(sql2, new String[]{uid,
                        groupname});
                try {
                    while (cursor2.moveToNext()) {
                        BoxinItem boxinItem = new BoxinItem();
                        boxinItem.date = cursor2.getString(cursor2.getColumnIndex("msgTime"));
                        String msgType = cursor2.getString(cursor2.getColumnIndex("msgType"));
                        String isComeMsg = cursor2.getString(cursor2.getColumnIndex("isComeMsg"));
                        if ("0".equals(msgType)) {
                            if ("0".equals(isComeMsg)) {
                                boxinItem.lastMsg = cursor2.getString(cursor2
                                        .getColumnIndex("mineMsg"));
                            } else {
                                boxinItem.lastMsg = cursor2.getString(cursor2
                                        .getColumnIndex("friendMsg"));
                            }
                        } else if ("1".equals(msgType)) {
                            boxinItem.lastMsg = "[语音]";
                        } else if ("2".equals(msgType)) {
                            boxinItem.lastMsg = "[图片]";
                        }
                        boxinItem.isGroupChat = true;
                        boxinItem.groupName = cursor2.getString(cursor2.getColumnIndex("group_name"));
                        list.add(boxinItem);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor2.close();
                }
                // Only positive unread counts are copied, so an item keeps groupUnReadMsgCount at
                // its default when group_info holds 0 or has no row. Each group name has at most
                // one item in the list, so each matching group_info row updates at most one item.
                String sql3 = "select * from group_info where uid = ? and group_name = ? and unreadMsgCount > 0";
                Cursor cursor3 = db.rawQuery(sql3, new String[]{uid,
                        groupname});
                try {
                    while (cursor3.moveToNext()) {
                        String group_name = cursor3.getString(cursor3.getColumnIndex("group_name"));
                        for (BoxinItem boxinItem : list) {
                            if (group_name.equals(boxinItem.groupName)) {
                                boxinItem.groupUnReadMsgCount = cursor3.getInt(cursor3.getColumnIndex("unreadMsgCount"));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor3.close();
                }
                // lastChatTime is copied from group_info whatever the unread count is; a group
                // with no group_info row leaves it unset.
                String sql4 = "select * from group_info where uid = ? and group_name = ?";
                Cursor cursor4 = db.rawQuery(sql4, new String[]{uid,
                        groupname});
                try {
                    while (cursor4.moveToNext()) {
                        String group_name = cursor4.getString(cursor4.getColumnIndex("group_name"));
                        for (BoxinItem boxinItem : list) {
                            if (group_name.equals(boxinItem.groupName)) {
                                boxinItem.lastChatTime = cursor4.getString(cursor4.getColumnIndex("lastChatTime"));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor4.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Removes the whole one-to-one history between uid and fid. The unread count and lastChatTime
     * in friend_info are not changed by this method.
     */
    public boolean deleteSomeoneAllChatRecord(SQLiteDatabase db, String uid,
                                              String fid) {
        try {
            db.beginTransaction();
            String sql = "delete from chat_record where uid = ? and friend_id = ?";
            db.execSQL(sql, new String[]{uid, fid});
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Removes the whole group history of groupname for uid. The group_info row with its unread
     * count is left in place.
     */
    public boolean deleteSomeoneAllGroupChatRecord(SQLiteDatabase db, String uid,
                                                   String groupname) {
        try {
            db.beginTransaction();
            String sql = "delete from group_chat_record where uid = ? and group_name = ?";
            db.execSQL(sql, new String[]{uid, groupname});
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Pages through one conversation newest first, 20 rows per call, skipping start rows: start 0
     * gives the newest 20, and start 20 gives the 20 before those. start is an int joined into the
     * SQL text rather than bound. Each row is inserted at index 0, so the returned page is ordered
     * oldest first. Rows with an empty body are skipped after the SQL limit has counted them, so a
     * page may hold fewer than 20 entries even when older messages remain.
     */
    public List<ChatMsgEntity> getChatMsgEntityListFromDB(SQLiteDatabase db,
                                                          String uid, String fid, int start) {
        List<ChatMsgEntity> list = new ArrayList<>();
        String sql = "select * from chat_record where uid = ? and friend_id = ? order by saveTime desc limit 20 offset " + start;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{uid,
                    fid});
            while (cursor.moveToNext()) {
                ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
                chatMsgEntity.setTimeMillis(cursor.getString(cursor
                        .getColumnIndex("voiceTime")));
                chatMsgEntity.setDate(cursor.getString(cursor
                        .getColumnIndex("msgTime")));
                chatMsgEntity.setMsgType(cursor.getString(cursor
                        .getColumnIndex("msgType")));
                chatMsgEntity.setNativePath(cursor.getString(cursor
                        .getColumnIndex("nativePath")));
                // Every loaded message is marked as send-complete. msgId is the row id, the value
                // that deleteChatRecordInfoById takes.
                chatMsgEntity.setSendCompleted(true);
                chatMsgEntity.setMsgId(cursor.getInt(cursor.getColumnIndex("id")));
                chatMsgEntity.setMineOpenFireId(uid);
                chatMsgEntity.setFid(fid);
                chatMsgEntity.setDevStatus(cursor.getString(cursor.getColumnIndex("device_status")));
                chatMsgEntity.setDevType(cursor.getString(cursor.getColumnIndex("device_dev_type")));
                chatMsgEntity.setBigType(cursor.getString(cursor.getColumnIndex("device_big_type")));
                chatMsgEntity.setDevIconUrl(cursor.getString(cursor.getColumnIndex("device_dev_icon")));
                String isComeMsg = cursor.getString(cursor
                        .getColumnIndex("isComeMsg"));
                // isComeMsg "0" marks the user's own message and reads mineMsg. Any other value,
                // NULL included, is treated as incoming and reads friendMsg.
                if ("0".equals(isComeMsg)) {
                    chatMsgEntity.setComMsg(false);
                    String msg = cursor.getString(cursor
                            .getColumnIndex("mineMsg"));
                    if (StringUtil.isNullOrEmpty(msg))
                        continue;
                    chatMsgEntity.setText(msg);
                } else {
                    chatMsgEntity.setComMsg(true);
                    String msg = cursor.getString(cursor
                            .getColumnIndex("friendMsg"));
                    if (StringUtil.isNullOrEmpty(msg))
                        continue;
                    chatMsgEntity.setText(msg);
                }
                list.add(0, chatMsgEntity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Loads a group's entire history for uid, oldest first by saveTime, with no paging. For each
     * row it calls getHeadUrlById to attach the sender's avatar from friend_info, so the number of
     * queries grows with the number of messages. Senders without a friend_info row get "". Unlike
     * the one-to-one loader, messages with empty bodies are kept.
     */
    public List<ChatMsgEntity> getGroupChatMsgEntityListFromDB(
            SQLiteDatabase db, String uid, String groupName) {
        List<ChatMsgEntity> list = new ArrayList<>();
        String sql = "select * from group_chat_record where uid = ? and group_name = ? order by saveTime asc";
        try {
            Cursor cursor = db.rawQuery(sql, new String[]{uid,
                    groupName});
            try {
                while (cursor.moveToNext()) {
                    ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
                    chatMsgEntity.setTimeMillis(cursor.getString(cursor
                            .getColumnIndex("voiceTime")));
                    String fid = cursor.getString(cursor
                            .getColumnIndex("friend_id"));
                    String headUrl = getHeadUrlById(db, fid, uid);
                    chatMsgEntity.setMineOpenFireId(uid);
                    chatMsgEntity.setFid(fid);
                    chatMsgEntity.setHead_url(headUrl);
                    chatMsgEntity.setDate(cursor.getString(cursor
                            .getColumnIndex("msgTime")));
                    chatMsgEntity.setMsgType(cursor.getString(cursor
                            .getColumnIndex("msgType")));
                    chatMsgEntity.setNativePath(cursor.getString(cursor
                            .getColumnIndex("nativePath")));
                    chatMsgEntity.setSendCompleted(true);
                    chatMsgEntity.setMsgId(cursor.getInt(cursor.getColumnIndex("id")));
                    chatMsgEntity.setDevType(cursor.getString(cursor.getColumnIndex("devType")));
                    chatMsgEntity.setDevStatus(cursor.getString(cursor.getColumnIndex("devStatus")));
                    String isComeMsg = cursor.getString(cursor
                            .getColumnIndex("isComeMsg"));
                    if ("0".equals(isComeMsg)) {
                        chatMsgEntity.setComMsg(false);
                        chatMsgEntity.setText(cursor.getString(cursor
                                .getColumnIndex("mineMsg")));
                    } else {
                        chatMsgEntity.setComMsg(true);
                        chatMsgEntity.setText(cursor.getString(cursor
                                .getColumnIndex("friendMsg")));
                    }
                    list.add(chatMsgEntity);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Upserts a friend for (friendId, openFireUid). A new row starts with isSended "0",
     * unreadMsgCount 0 and lastChatTime set to the current time in milliseconds. An update
     * overwrites only the profile and device type columns, leaving those three and devStatus as
     * they were. A null friendInfo is ignored.
     */
    public void saveFriendInfo(SQLiteDatabase db, FriendInfo friendInfo,
                               String openFireUid) {
        if (friendInfo == null) {
            return;
        }
        try {
            db.beginTransaction();
            String sql1 = "select * from friend_info where friend_id = ? and uid = ?";
            Cursor cursor = db.rawQuery(sql1, new String[]{
                    friendInfo.getFriendId(), openFireUid});
            try {
                if (!cursor.moveToNext()) {// 数据不存在
                    // devStatus is not in the insert, so a new friend has a NULL status until
                    // saveFriendInfo_devStatus writes it.
                    String sql = "insert into friend_info(friend_id,uid,nickname,jid,mood,imageUrl,isSended,unreadMsgCount,lastChatTime,group_name,bigType,devType) values(?,?,?,?,?,?,?,?,?,?,?,?)";
                    Object[] bindArgs = new Object[]{
                            friendInfo.getFriendId(), openFireUid,
                            friendInfo.getNickname(), friendInfo.getJid(),
                            friendInfo.getMood(), friendInfo.getImageUrl(),
                            "0", 0, System.currentTimeMillis() + "", friendInfo.getGroup_name(), friendInfo.getBigtype(), friendInfo.getDevType()};
                    db.execSQL(sql, bindArgs);
                } else {// 数据存在
                    // bigtype here names the bigType column, since SQLite column names are
                    // case-insensitive.
                    String sql = "update friend_info SET nickname = ?,jid = ?,mood = ?,imageUrl = ?,group_name = ? ,bigtype = ?,devType = ? WHERE friend_id = ? and uid = ?";
                    Object[] bindArgs = new Object[]{
                            friendInfo.getNickname(), friendInfo.getJid(),
                            friendInfo.getMood(), friendInfo.getImageUrl(), friendInfo.getGroup_name(), friendInfo.getBigtype(), friendInfo.getDevType(),
                            friendInfo.getFriendId(), openFireUid};
                    db.execSQL(sql, bindArgs);
                }
            } finally {
                cursor.close();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Sets devStatus for (friendId, openFireUid), inserting a bare row when there is none. Such a
     * row has a NULL jid, so getFriendInfoList leaves it out until saveFriendInfo fills in the
     * profile.
     */
    public void saveFriendInfo_devStatus(SQLiteDatabase db,
                                         String devStatus, String friendId,
                                         String openFireUid) {
        if (friendId == null) {
            return;
        }
        Cursor cursor = null;
        try {
            db.beginTransaction();
            String sql1 = "select * from friend_info where friend_id = ? and uid = ?";
            cursor = db.rawQuery(sql1, new String[]{
                    friendId, openFireUid});
            if (!cursor.moveToNext()) {// 数据不存在
                String sql = "insert into friend_info(friend_id,uid,devStatus) values(?,?,?)";
                Object[] bindArgs = new Object[]{friendId,
                        openFireUid, devStatus};
                db.execSQL(sql, bindArgs);
            } else {// 数据存在
                String sql = "update friend_info SET devStatus = ? WHERE friend_id = ? and uid = ?";
                Object[] bindArgs = new Object[]{devStatus,
                        friendId, openFireUid};
                db.execSQL(sql, bindArgs);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Changes bigType and devType on an existing friend row, using devID as the friend_id. Unlike
     * saveFriendInfo_devStatus, it never inserts a row.
     */
    public void updateFriendInfo(SQLiteDatabase db, String devID,
                                 String devtype, String bigtype, String openFireUid) {
        if (devID == null) {
            return;
        }
        try {
            db.beginTransaction();
            String sql1 = "select * from friend_info where friend_id = ? and uid = ?";
            Cursor cursor = db.rawQuery(sql1, new String[]{
                    devID, openFireUid});
            try {
                if (cursor.moveToNext()) {// 数据存在
                    String sql = "update friend_info SET bigtype = ?,devType = ? WHERE friend_id = ? and uid = ?";
                    Object[] bindArgs = new Object[]{
                            bigtype, devtype,
                            devID, openFireUid};
                    db.execSQL(sql, bindArgs);
                }
            } finally {
                cursor.close();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * friendtype : person :人 dev：设备 其他：全部
     */
    public List<FriendInfo> getFriendInfoList(SQLiteDatabase db, String openFireUid,String friendtype) {
        // friendtype chooses the SQL filter: "person" keeps rows with a NULL mood, "dev" keeps
        // rows whose mood is '1101', and any other value, null included, keeps all of uid's rows.
        // Rows then pass a second filter in Java before being added. An error part way through,
        // such as a NULL friend_id, ends the loop and returns the rows added so far.
        List<FriendInfo> list = new ArrayList<>();
        try {

            String sql = "select * from friend_info where uid = ? ";
            if("person".equals(friendtype)){
                sql = "select * from friend_info where uid = ? and mood is null";
            }else if("dev".equals(friendtype)){
                sql = "select * from friend_info where uid = ? and mood ='1101'";
            }
            Cursor cursor = db.rawQuery(sql, new String[]{openFireUid});
            try {
                while (cursor.moveToNext()) {
                    FriendInfo friendInfo = new FriendInfo();
                    friendInfo.friendId = cursor.getString(cursor
                            .getColumnIndex("friend_id"));
                    friendInfo.group_name = cursor.getString(cursor
                            .getColumnIndex("group_name"));
                    friendInfo.imageUrl = cursor.getString(cursor
                            .getColumnIndex("imageUrl"));
                    friendInfo.lastChatTime = cursor.getString(cursor
                            .getColumnIndex("lastChatTime"));
                    friendInfo.mood = cursor.getString(cursor
                            .getColumnIndex("mood"));
                    friendInfo.nickname = cursor.getString(cursor
                            .getColumnIndex("nickname"));
                    friendInfo.unreadMsgCount = cursor.getInt(cursor
                            .getColumnIndex("unreadMsgCount"));
                    friendInfo.bigType = cursor.getString(cursor
                            .getColumnIndex("bigType"));
                    friendInfo.devType = cursor.getString(cursor
                            .getColumnIndex("devType"));
                    friendInfo.devStatusID = cursor.getString(cursor
                            .getColumnIndex("devStatus"));

                    String jid = cursor.getString(cursor
                            .getColumnIndex("jid"));
                    // name is copied from friendId, and every entry gets the same fixed sortChar
                    // label, so sorting by it places all entries in one group.
                    friendInfo.name = friendInfo.friendId;
                    friendInfo.sortChar = "家人";
                    // An entry is kept only if its id does not contain "@" followed by the server
                    // host tag, its name does not start with "ckrlvau_", and its jid is non-empty.
                    // Rows written only by saveFriendInfo_devStatus have no jid and are dropped
                    // here.
                    if (!friendInfo.friendId.contains("@" + XmppConnection.SERVER_HOST_TAG)
                            && !friendInfo.name.startsWith("ckrlvau_")
                            && !StringUtil.isNullOrEmpty(jid)) {
                        list.add(friendInfo);
                    }
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * Looks up one friend of openFireUid whose mood is '1101'. It returns null when there is none,
     * and the last row read when there are duplicates. Unlike getFriendInfoList it applies no id,
     * name or jid filter, and it sets a different fixed sortChar label.
     */
    public FriendInfo getFriendInfoById(SQLiteDatabase db,
                                        String openFireUid, String fid) {
        FriendInfo friendInfo = null;
        try {
            String sql = "select * from friend_info where uid = ? and friend_id = ? and mood ='1101'";
            Cursor cursor = db.rawQuery(sql, new String[]{openFireUid,
                    fid});
            try {
                while (cursor.moveToNext()) {
                    friendInfo = new FriendInfo();
                    friendInfo.friendId = cursor.getString(cursor
                            .getColumnIndex("friend_id"));
                    friendInfo.group_name = cursor.getString(cursor
                            .getColumnIndex("group_name"));
                    friendInfo.imageUrl = cursor.getString(cursor
                            .getColumnIndex("imageUrl"));
                    friendInfo.lastChatTime = cursor.getString(cursor
                            .getColumnIndex("lastChatTime"));
                    friendInfo.mood = cursor.getString(cursor
                            .getColumnIndex("mood"));
                    friendInfo.nickname = cursor.getString(cursor
                            .getColumnIndex("nickname"));
                    friendInfo.unreadMsgCount = cursor.getInt(cursor
                            .getColumnIndex("unreadMsgCount"));
                    friendInfo.bigType = cursor.getString(cursor
                            .getColumnIndex("bigType"));
                    friendInfo.devType = cursor.getString(cursor
                            .getColumnIndex("devType"));
                    friendInfo.devStatusID = cursor.getString(cursor
                            .getColumnIndex("devStatus"));
                    friendInfo.name = friendInfo.friendId;
                    friendInfo.sortChar = "人";
                    friendInfo.friendId.contains("@" + XmppConnection.SERVER_HOST_TAG);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return friendInfo;
    }

    /**
     * Sets isSended to "1" for the friend. saveFriendInfo inserts new friends with "0", and its
     * update branch never resets the value.
     */
    public void updateFriendInfoSendState(SQLiteDatabase db, String uid,
                                          String fid) {
        try {
            db.beginTransaction();
            String sql = "update friend_info SET isSended = ? WHERE friend_id = ? and uid = ?";
            Object[] bindArgs = new Object[]{"1", fid, uid};
            db.execSQL(sql, bindArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes all friend rows of one user, leaving other users' rows and every chat table as they
     * are.
     */
    public void deleteFriendInfoTable(SQLiteDatabase db, String uid) {
        try {
            db.beginTransaction();
            String sql1 = "delete from friend_info where uid = ?";
            db.execSQL(sql1, new Object[]{uid});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes the (friendId.friendId, uid) row. A null FriendInfo throws inside the try; the
     * exception is printed, and nothing is deleted.
     */
    public void deleteFriendInfo(SQLiteDatabase db, FriendInfo friendId,
                                 String uid) {
        try {
            db.beginTransaction();
            db.delete("friend_info", "friend_id = ? and uid = ?", new String[]{friendId.friendId, uid});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Sets both unreadMsgCount and lastChatTime on an existing friend row. Missing rows are not
     * created, and an empty uid or key returns at once. There is no catch, so a database error
     * propagates after the rollback.
     */
    public void updateFriendInfounReadMsgCount(SQLiteDatabase db, String uid,
                                               String key, Integer unReadMsgCount, String lastChatTime) {
        if (StringUtil.isNullOrEmpty(uid) || StringUtil.isNullOrEmpty(key)) {
            return;
        }
        try {
            db.beginTransaction();
            String sql1 = "select * from friend_info where friend_id = ? and uid = ?";
            Cursor cursor = db.rawQuery(sql1, new String[]{key,
                    uid});
            try {
                if (cursor.moveToNext()) {// 数据存在
                    String sql = "update friend_info SET unreadMsgCount = ?,lastChatTime = ? WHERE friend_id = ? and uid = ?";
                    Object[] bindArgs = new Object[]{unReadMsgCount,
                            lastChatTime, key, uid};
                    db.execSQL(sql, bindArgs);
                }
            } finally {
                cursor.close();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Maps friend_id to unreadMsgCount for the user's friends whose count is above zero, so
     * friends with no unread messages are absent rather than mapped to 0. An empty uid gives an
     * empty map without a query. If friend_id repeats, the later row's count replaces the earlier
     * one.
     */
    public Map<String, Integer> getFriendInfoUnReadMsgMap(SQLiteDatabase db,
                                                          String uid) {
        Map<String, Integer> map = new HashMap<>();
        if (StringUtil.isNullOrEmpty(uid)) {
            return map;
        }
        try {
            db.beginTransaction();
            String sql2 = "select * from friend_info where uid = ? and unreadMsgCount > 0";
            Cursor cursor = db.rawQuery(sql2, new String[]{uid});
            try {
                while (cursor.moveToNext()) {
                    map.put(cursor.getString(cursor.getColumnIndex("friend_id")),
                            cursor.getInt(cursor.getColumnIndex("unreadMsgCount")));
                }
            } finally {
                cursor.close();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return map;
    }

    /**
     * Resets a friend's unread count to 0 when the row exists. The early return sits inside the
     * try, before beginTransaction. That is why the finally checks inTransaction instead of always
     * calling endTransaction, which throws when no transaction is open.
     */
    public void clearFriendInfoUnReadMsgCount(SQLiteDatabase db,
                                              String openFireUid, String fid) {
        Cursor cursor = null;
        try {
            if (StringUtil.isNullOrEmpty(openFireUid) || StringUtil.isNullOrEmpty(fid)) {
                return;
            }
            db.beginTransaction();
            String sql1 = "select * from friend_info where friend_id = ? and uid = ?";
            cursor = db.rawQuery(sql1,
                    new String[]{fid, openFireUid});

            if (cursor.moveToNext()) {// 数据存在
                String sql = "update friend_info SET unreadMsgCount = 0 WHERE friend_id = ? and uid = ?";
                Object[] bindArgs = new Object[]{fid, openFireUid};
                db.execSQL(sql, bindArgs);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    public void updateFriendInfoLastChatTime(SQLiteDatabase db,
                                             String openFireUid, @NonNull String fid) {
        if (fid == null || openFireUid == null) {
            return;
        }
        try {
            db.beginTransaction();
            String sql1 = "select * from friend_info where friend_id = ? and uid = ?";
            Cursor cursor = db.rawQuery(sql1, new String[]{fid,
                    openFireUid});
            try {
                if (cursor.moveToNext()) {// 数据存在
                    String sql = "update friend_info SET lastChatTime = ? WHERE friend_id = ? and uid = ?";
                    Object[] bindArgs = new Object[]{
                            String.valueOf(System.currentTimeMillis()), fid,
                            openFireUid};
                    db.execSQL(sql, bindArgs);
                }
            } finally {
                cursor.close();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Group counterpart of getFriendInfoUnReadMsgMap, keyed by group_name; only counts above zero
     * appear. The read runs inside a transaction that is committed even though nothing is written.
     */
    public Map<String, Integer> getGroupInfoUnReadMsgMap(SQLiteDatabase db,
                                                         String uid) {
        Map<String, Integer> map = new HashMap<>();
        Cursor cursor = null;
        try {
            db.beginTransaction();
            String sql2 = "select * from group_info where uid = ? and unreadMsgCount > 0";
            cursor = db.rawQuery(sql2, new String[]{uid});

            while (cursor.moveToNext()) {
                map.put(cursor.getString(cursor.getColumnIndex("group_name")),
                        cursor.getInt(cursor.getColumnIndex("unreadMsgCount")));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
            db.endTransaction();
        }
        return map;
    }

    /**
     * Upserts group_info for (groupNameKey, uid). Unlike updateFriendInfounReadMsgCount, it
     * creates the row when it is missing. Both the count and lastChatTime are replaced, and errors
     * propagate after the rollback.
     */
    public void updateGroupInfoUnReadMsgCount(SQLiteDatabase db, String uid,
                                              String groupNameKey, int unReadMsgCount, String lastChatTime) {
        try {
            db.beginTransaction();
            String sql1 = "select * from group_info where group_name = ? and uid = ?";
            Cursor cursor = db.rawQuery(sql1, new String[]{
                    groupNameKey, uid});
            try {
                if (cursor.moveToNext()) {// 数据存在
                    String sql = "update group_info SET unreadMsgCount = ?,lastChatTime = ? WHERE group_name = ? and uid = ?";
                    Object[] bindArgs = new Object[]{unReadMsgCount,
                            lastChatTime, groupNameKey, uid};
                    db.execSQL(sql, bindArgs);
                } else {
                    String sql = "insert into group_info(group_name,uid,unreadMsgCount,lastChatTime) values(?,?,?,?)";
                    Object[] bindArgs = new Object[]{groupNameKey, uid,
                            unReadMsgCount, lastChatTime};
                    db.execSQL(sql, bindArgs);
                }
            } finally {
                cursor.close();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Sets the group's unread count to 0 when the row exists; a null argument returns before any
     * database work.
     */
    public void clearGroupInfoUnReadMsgCount(SQLiteDatabase db,
                                             String openFireUid, String groupName) {
        if (openFireUid == null || groupName == null) {
            return;
        }
        try {
            db.beginTransaction();
            String sql1 = "select * from group_info where group_name = ? and uid = ?";
            Cursor cursor = db.rawQuery(sql1, new String[]{
                    groupName, openFireUid});
            try {
                if (cursor.moveToNext()) {// 数据存在
                    String sql = "update group_info SET unreadMsgCount = 0 WHERE group_name = ? and uid = ?";
                    Object[] bindArgs = new Object[]{
                            groupName, openFireUid};
                    db.execSQL(sql, bindArgs);
                }
            } finally {
                cursor.close();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stamps lastChatTime with the current milliseconds. When the group_info row is missing, it
     * creates it with an unread count of 0, so getGroupBoxinList then has a time to attach to the
     * group's item.
     */
    public void updateGroupInfoLastChatTime(SQLiteDatabase db,
                                            String openFireUid, String groupName) {
        try {
            db.beginTransaction();
            String sql1 = "select * from group_info where group_name = ? and uid = ?";
            Cursor cursor = db.rawQuery(sql1, new String[]{groupName,
                    openFireUid});
            try {
                if (cursor.moveToNext()) {
                    String sql = "update group_info SET lastChatTime = ? WHERE group_name = ? and uid = ?";
                    Object[] bindArgs = new Object[]{
                            String.valueOf(System.currentTimeMillis()), groupName,
                            openFireUid};
                    db.execSQL(sql, bindArgs);
                } else {// 数据不存在
                    String sql = "insert into group_info(group_name,uid,unreadMsgCount,lastChatTime) values(?,?,?,?)";
                    Object[] bindArgs = new Object[]{groupName, openFireUid,
                            0, String.valueOf(System.currentTimeMillis())};
                    db.execSQL(sql, bindArgs);
                }
            } finally {
                cursor.close();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Upserts one timer keyed by t_id alone, across all device types. It returns true only after
     * the transaction is marked successful. Any exception is printed and gives false, and nothing
     * is written.
     */
    public Boolean saveChatDeviceTiming(SQLiteDatabase db, String t_id,
                                        String time, String typemode, String temperature,
                                        String windspeed, String winddirection,
                                        String sustain, String code, String devtype, String bigtype) {
        Boolean is = false;
        try {
            db.beginTransaction();
            String sql1 = "select * from timing_table where t_id = ?";
            Cursor cursor = db.rawQuery(sql1,
                    new String[]{t_id});
            try {
                if (!cursor.moveToNext()) {// 数据不存在
                    String sql = "insert into timing_table(t_id ,time ,typemode ,temperature"
                            + ",windspeed,winddirection,sustain,code,devtype,bigtype) values(?,?,?,?,?,?,?,?,?,?)";
                    Object[] bindArgs = new Object[]{t_id, time, typemode,
                            temperature, windspeed, winddirection, sustain, code, devtype, bigtype};
                    db.execSQL(sql, bindArgs);
                } else {// 数据存在
                    String sql = "update timing_table SET time = ?,typemode = ?"
                            + ",temperature = ?,windspeed = ?,winddirection = ?,sustain = ?,"
                            + "code = ?,devtype= ?,bigtype= ? WHERE  t_id = ?";
                    Object[] bindArgs = new Object[]{time, typemode,
                            temperature, windspeed, winddirection, sustain, code, devtype, bigtype, t_id};
                    db.execSQL(sql, bindArgs);
                }
            } finally {
                cursor.close();
            }
            db.setTransactionSuccessful();
            is = true;
        } catch (Exception e) {
            e.printStackTrace();
            is = false;
        } finally {
            db.endTransaction();
        }
        return is;
    }

    /**
     * Same contract as the other deletes: false only on SQLException, and true even when no timer
     * has this t_id.
     */
    public boolean deleteChatDeviceTiming(SQLiteDatabase db, String t_id) {

        try {
            db.beginTransaction();
            String sql = "delete from timing_table where t_id = ?";
            db.execSQL(sql, new String[]{t_id});
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }


    /**
     * t_id "all" lists every timer whose devtype equals devType and reads all ten columns into
     * each bean. Any other t_id fetches the timer or timers with that id and does not use devType.
     * On that path devtype and bigtype are not read, so those bean fields stay unset.
     */
    public List<TimingBean> getTimingList(SQLiteDatabase db, String t_id, String devType) {
        List<TimingBean> list = new ArrayList<>();
        if ("all".equals(t_id)) {
            String sql = "select * from timing_table where devtype =?";
            try {
                Cursor cursor = db.rawQuery(sql, new String[]{devType});
                try {
                    while (cursor.moveToNext()) {
                        TimingBean timingbeen = new TimingBean();
                        timingbeen.setT_id(cursor.getString(cursor.getColumnIndex("t_id")));
                        timingbeen.setTemperature(cursor.getString(cursor.getColumnIndex("temperature")));
                        timingbeen.setMode(cursor.getString(cursor.getColumnIndex("typemode")));
                        timingbeen.setTime1(cursor.getString(cursor.getColumnIndex("time")));
                        timingbeen.setTime2(cursor.getString(cursor.getColumnIndex("sustain")));
                        timingbeen.setWind_speed(cursor.getString(cursor.getColumnIndex("windspeed")));
                        timingbeen.setWind_direction(cursor.getString(cursor.getColumnIndex("winddirection")));
                        timingbeen.setCode(cursor.getString(cursor.getColumnIndex("code")));
                        timingbeen.setDevtype(cursor.getString(cursor.getColumnIndex("devtype")));
                        timingbeen.setBigtype(cursor.getString(cursor.getColumnIndex("bigtype")));
                        list.add(timingbeen);
                    }
                } finally {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            String sql = "select * from timing_table where t_id = ?";
            try {
                Cursor cursor = db.rawQuery(sql, new String[]{t_id});
                try {
                    while (cursor.moveToNext()) {
                        TimingBean timingbeen = new TimingBean();
                        // The id is set from the argument rather than from the row; the two are
                        // equal, because the query matched on it.
                        timingbeen.setT_id(t_id);
                        timingbeen.setTemperature(cursor.getString(cursor.getColumnIndex("temperature")));
                        timingbeen.setMode(cursor.getString(cursor.getColumnIndex("typemode")));
                        timingbeen.setTime1(cursor.getString(cursor.getColumnIndex("time")));
                        timingbeen.setTime2(cursor.getString(cursor.getColumnIndex("sustain")));
                        timingbeen.setWind_speed(cursor.getString(cursor.getColumnIndex("windspeed")));
                        timingbeen.setWind_direction(cursor.getString(cursor.getColumnIndex("winddirection")));
                        timingbeen.setCode(cursor.getString(cursor.getColumnIndex("code")));
                        list.add(timingbeen);
                    }
                } finally {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
