/*
 * Stores each user's per-device panel entries (FamilyPanelBean) in one SQLite table and reads them
 * back. Rows are keyed by user id plus device id, and some calls also use an infra type id or dev
 * type id. Callers run createTable before any other call and pass their own SQLiteDatabase each
 * time. Read methods rebuild beans column by column and return null instead of throwing. Only add
 * takes the shared lock, so other writes are not serialised against it.
 */
package cn.eldario.sz.framework.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.eldario.sz.login.bean.FamilyPanelBean;
import cn.eldario.sz.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class TableUniteDevice {
	
	public static final String TABLE_NAME = "unite_device";
	
	public static final String USER_ID = "user_id";
	
	public static final String DEV_ID = "dev_id";
	
	public static final String LOGO_SET = "logo_set";

	public static final String DEV_TYPE = "dev_type";
	
	public static final String PANEL_TYPE = "panel_type";
	
	public static final String SUB_WEIGHT = "wub_weight";
	
	public static final String LAST_INST = "last_inst";
	
	public static final String INFRA_TYPE_ID = "infra_type_id";
	
	public static final String TYPE_NAME = "type_name";
	
	public static final String BIG_TYPE = "big_type";
	
	public static final String DEV_TYPE_ID = "dev_type_id";
	
	/**
	 * Empty array used only as a monitor object; add is the only method that synchronizes on it.
	 */
	private static final byte[] wclock = new byte[]{};
	
	public static void createTable(SQLiteDatabase sqldb){
		StringBuilder builder = new StringBuilder();
		// "if not exists" makes repeated calls harmless, but it will not add columns to an older
		// table. There is no key or unique constraint, so duplicate rows are possible.
		builder.append("create table if not exists ").append(TABLE_NAME).append("(");
		builder.append(USER_ID).append(" TEXT,");
		builder.append(DEV_ID).append(" TEXT,");
		builder.append(LOGO_SET).append(" TEXT,");
		builder.append(DEV_TYPE).append(" TEXT,");
		builder.append(PANEL_TYPE).append(" TEXT,");
		builder.append(SUB_WEIGHT).append(" TEXT,");
		builder.append(LAST_INST).append(" TEXT,");
		builder.append(INFRA_TYPE_ID).append(" TEXT,");
		builder.append(TYPE_NAME).append(" TEXT,");
		builder.append(BIG_TYPE).append(" TEXT,");
		builder.append(DEV_TYPE_ID).append(" TEXT)");
		sqldb.execSQL(builder.toString());
	}
	
	public static void add(SQLiteDatabase sqldb,String userId,String devId,List<FamilyPanelBean> fpbs){
		// A null or empty list returns before any transaction is opened.
		if(fpbs == null || fpbs.size() == 0){
			return;
		}
		synchronized (wclock) {
			try {
				sqldb.beginTransaction();
				// All rows share one prepared statement and one transaction. User id and device id
				// are repeated on every row, and the bean's infra name fills the type_name column.
				String sql = String.format("insert into %s(%s,%s,%s,%s,%s,%s,%s,%s,%s,%s, %s) values(?,?,?,?,?,?,?,?,?,?,?)",TABLE_NAME,USER_ID,DEV_ID,LOGO_SET,DEV_TYPE,PANEL_TYPE,SUB_WEIGHT,LAST_INST,INFRA_TYPE_ID,TYPE_NAME,BIG_TYPE,DEV_TYPE_ID);
				for (int i = 0; i < fpbs.size(); i++) {
					FamilyPanelBean fpb = fpbs.get(i);
					sqldb.execSQL(sql,new String[]{userId, devId, fpb.getLogoSet(), fpb.getDevType(), fpb.getPanelType(), fpb.getSubWeight(), fpb.getLastInst(), fpb.getInfraTypeID(), fpb.getInfraName(), fpb.getBigType(), fpb.getDevTypeID()});
				}
				// Reached only if every insert succeeded. If any insert throws, the exception is
				// printed and endTransaction rolls back every row from this call, so a list of 5
				// with a failure at the 3rd stores none.
				sqldb.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				sqldb.endTransaction();
			}
		}
		
	}
	
	/**
	 * Removes every row matching all three ids, which can be more than one since duplicates are
	 * allowed. Failures are printed and rolled back, not thrown.
	 */
	public static void delete(SQLiteDatabase sqldb,String userId,String devId,String infraTypeID){
		try {
			sqldb.beginTransaction();
			String sql = String.format("delete from %s where %s=? and %s=? and %s=?", TABLE_NAME,USER_ID,DEV_ID,INFRA_TYPE_ID);
			sqldb.execSQL(sql, new String[]{userId,devId,infraTypeID});
			sqldb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			sqldb.endTransaction();
		}
	}
	
	/**
	 * Returns how many rows SQLiteDatabase.delete removed. Unlike add and delete, exceptions are
	 * not caught here and reach the caller.
	 */
	public static int deleteAllByUser(SQLiteDatabase sqldb,String userId){
		String whereClause = String.format("%s=?", USER_ID);
		String[] whereArgs = new String[]{userId};
		return sqldb.delete(TABLE_NAME, whereClause, whereArgs);
	}
	
	public static int deleteAllByDevice(SQLiteDatabase sqldb,String userId,String devID){
		String whereClause = String.format("%s=? and %s=?", USER_ID,DEV_ID);
		String[] whereArgs = new String[]{userId,devID};
		return sqldb.delete(TABLE_NAME, whereClause, whereArgs);
	}
	
	/**
	 * Changes only the last_inst column and returns the number of rows updated. A result of 0
	 * means nothing matched; no row is inserted in that case.
	 */
	public static int updateLastInst(SQLiteDatabase db,String userId,String deviceID,String infraTypeID,String lastInst){
		ContentValues values = new ContentValues();
		values.put(LAST_INST, lastInst);
		String whereClause = String.format("%s=? and %s=? and %s=?", USER_ID,DEV_ID,INFRA_TYPE_ID);
		String[] whereArgs = new String[]{userId,deviceID,infraTypeID};
		return db.update(TABLE_NAME, values, whereClause, whereArgs);
	}
	
	/**
	 * Returns null rather than an empty list when no rows match or the query fails. The list is
	 * created lazily on the first row.
	 */
	public static List<FamilyPanelBean> query(SQLiteDatabase sqldb,String userId,String devId){
		List<FamilyPanelBean> fpbs = null;
		Cursor cursor = null;
		try {
			String sql = String.format("select * from %s where %s=? and %s=?", TABLE_NAME,USER_ID,DEV_ID);
			cursor = sqldb.rawQuery(sql, new String[]{userId,devId});
			while (cursor.moveToNext()) {
				FamilyPanelBean fpb = new FamilyPanelBean();
				fpb.setLogoSet(cursor.getString(cursor.getColumnIndex(LOGO_SET)));
				fpb.setDevType(cursor.getString(cursor.getColumnIndex(DEV_TYPE)));
				fpb.setPanelType(cursor.getString(cursor.getColumnIndex(PANEL_TYPE)));
				fpb.setSubWeight(cursor.getString(cursor.getColumnIndex(SUB_WEIGHT)));
				fpb.setLastInst(cursor.getString(cursor.getColumnIndex(LAST_INST)));
				fpb.setInfraTypeID(cursor.getString(cursor.getColumnIndex(INFRA_TYPE_ID)));
				fpb.setInfraName(cursor.getString(cursor.getColumnIndex(TYPE_NAME)));
				fpb.setBigType(cursor.getString(cursor.getColumnIndex(BIG_TYPE)));
				fpb.setDevTypeID(cursor.getString(cursor.getColumnIndex(DEV_TYPE_ID)));
				if(fpbs == null){
					fpbs = new ArrayList<FamilyPanelBean>();
				}
				fpbs.add(fpb);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// The cursor is closed on every path, including after an exception, so callers never
			// own it.
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return fpbs;
	}
	
	/**
	 * Same as query, but only rows whose type name is a non-empty string are kept. NULL type names
	 * also fail the != comparison and are excluded.
	 */
	public static List<FamilyPanelBean> queryDeviceInfra(SQLiteDatabase sqldb,String userId,String devId){
		List<FamilyPanelBean> fpbs = null;
		Cursor cursor = null;
		try {
			String sql = String.format("select * from %s where %s=? and %s=? and %s!=\"\"", TABLE_NAME,USER_ID,DEV_ID,TYPE_NAME);
			cursor = sqldb.rawQuery(sql, new String[]{userId,devId});
			while (cursor.moveToNext()) {
				FamilyPanelBean fpb = new FamilyPanelBean();
				fpb.setLogoSet(cursor.getString(cursor.getColumnIndex(LOGO_SET)));
				fpb.setDevType(cursor.getString(cursor.getColumnIndex(DEV_TYPE)));
				fpb.setPanelType(cursor.getString(cursor.getColumnIndex(PANEL_TYPE)));
				fpb.setSubWeight(cursor.getString(cursor.getColumnIndex(SUB_WEIGHT)));
				fpb.setLastInst(cursor.getString(cursor.getColumnIndex(LAST_INST)));
				fpb.setInfraTypeID(cursor.getString(cursor.getColumnIndex(INFRA_TYPE_ID)));
				fpb.setInfraName(cursor.getString(cursor.getColumnIndex(TYPE_NAME)));
				// dev_type_id is not copied here, so beans from this method keep the bean's
				// default devTypeID.
				fpb.setBigType(cursor.getString(cursor.getColumnIndex(BIG_TYPE)));
				if(fpbs == null){
					fpbs = new ArrayList<FamilyPanelBean>();
				}
				fpbs.add(fpb);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return fpbs;
	}
	
	/**
	 * Only the first matching row is used, and with no orderBy which row comes first is not
	 * defined. Returns null when nothing matches or on error.
	 */
	public static FamilyPanelBean querySingleForLogoByInfraTypeID(SQLiteDatabase sqldb,String userId,String devId,String infraTypeID){
		FamilyPanelBean fpb = null;
		Cursor cursor = null;
		try {
			String whereClause = String.format("%s=? and %s=? and %s=?", USER_ID,DEV_ID,INFRA_TYPE_ID);
			String[] whereArgs = new String[]{userId, devId,infraTypeID};
			cursor = sqldb.query(TABLE_NAME, null, whereClause, whereArgs, null, null, null, null);
			if (cursor.moveToNext()) {
				fpb = new FamilyPanelBean();
				fpb.setLogoSet(cursor.getString(cursor.getColumnIndex(LOGO_SET)));
				fpb.setDevType(cursor.getString(cursor.getColumnIndex(DEV_TYPE)));
				fpb.setPanelType(cursor.getString(cursor.getColumnIndex(PANEL_TYPE)));
				fpb.setSubWeight(cursor.getString(cursor.getColumnIndex(SUB_WEIGHT)));
				fpb.setLastInst(cursor.getString(cursor.getColumnIndex(LAST_INST)));
				fpb.setInfraTypeID(cursor.getString(cursor.getColumnIndex(INFRA_TYPE_ID)));
				fpb.setInfraName(cursor.getString(cursor.getColumnIndex(TYPE_NAME)));
				fpb.setBigType(cursor.getString(cursor.getColumnIndex(BIG_TYPE)));
				fpb.setDevTypeID(cursor.getString(cursor.getColumnIndex(DEV_TYPE_ID)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return fpb;
	}
	
	/**
	 * Same lookup as querySingleForLogoByInfraTypeID, but the third key is dev_type_id.
	 */
	public static FamilyPanelBean querySingleForLogoByDevTypeID(SQLiteDatabase sqldb,String userId,String devId,String devTypeID){
		FamilyPanelBean fpb = null;
		Cursor cursor = null;
		try {
			String whereClause = String.format("%s=? and %s=? and %s=?", USER_ID,DEV_ID,DEV_TYPE_ID);
			String[] whereArgs = new String[]{userId, devId,devTypeID};
			cursor = sqldb.query(TABLE_NAME, null, whereClause, whereArgs, null, null, null, null);
			if (cursor.moveToNext()) {
				fpb = new FamilyPanelBean();
				fpb.setLogoSet(cursor.getString(cursor.getColumnIndex(LOGO_SET)));
				fpb.setDevType(cursor.getString(cursor.getColumnIndex(DEV_TYPE)));
				fpb.setPanelType(cursor.getString(cursor.getColumnIndex(PANEL_TYPE)));
				fpb.setSubWeight(cursor.getString(cursor.getColumnIndex(SUB_WEIGHT)));
				fpb.setLastInst(cursor.getString(cursor.getColumnIndex(LAST_INST)));
				fpb.setInfraTypeID(cursor.getString(cursor.getColumnIndex(INFRA_TYPE_ID)));
				fpb.setInfraName(cursor.getString(cursor.getColumnIndex(TYPE_NAME)));
				fpb.setBigType(cursor.getString(cursor.getColumnIndex(BIG_TYPE)));
				fpb.setDevTypeID(cursor.getString(cursor.getColumnIndex(DEV_TYPE_ID)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return fpb;
	}
	
	/**
	 * Returns last_inst for the given user, device and infra type id, or null when no row matches
	 * or the query fails.
	 */
	public static String queryLastInst(SQLiteDatabase sqldb,String userId,String devId,String infraTypeID){
		String lastInst = null;
		Cursor cursor = null;
		try {
			LogUtil.log(TableUniteDevice.class, String.format("devId : %s, infraTypeID : %s", devId,infraTypeID));
			String whereClause = String.format("%s=? and %s=? and %s=?", USER_ID,DEV_ID,INFRA_TYPE_ID);
			String[] whereArgs = new String[]{userId, devId,infraTypeID};
			// Only the last_inst column is requested, which is why getString(0) reads it.
			cursor = sqldb.query(TABLE_NAME, new String[]{LAST_INST}, whereClause, whereArgs, null, null, null, null);
			// Each row overwrites the previous value, so with duplicates the value from the last
			// row the cursor visits wins. For example, rows "a" then "b" return "b".
			while (cursor.moveToNext()) {
				lastInst = cursor.getString(0);
				LogUtil.log(TableUniteDevice.class, "last_inst : " + lastInst);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return lastInst;
	}

}
