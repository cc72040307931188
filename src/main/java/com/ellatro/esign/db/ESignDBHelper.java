/*
 * Stores meeting attendees in a local SQLite file and records each check-in, both first-time and
 * repeated, so they can be shown, counted and uploaded in batches. Each row carries an upload
 * state in isupload that moves from 0 to 1 to 2: getWillUpload marks rows 0 as 1 and returns them,
 * and updateIsUpload turns the 1s into 2. The repeat log goes through the same steps with
 * getWillUploadForMultiple and updateIsUploadForMultiple. Lookups, counts and updates are bound to
 * GlobalVariable.meetid and groupid, read again on every call, and most methods open the database
 * and close it before they return. Errors inside a query body are caught and become a default
 * return value: false, 0, -1, an empty string, an empty list or an empty bean.
 */
package com.ellatro.esign.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.ellatro.esign.bean.UserBean;
import com.ellatro.esign.util.GlobalVariable;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the attendee list and the repeat check-in log for the e-sign app. Almost every query is
 * limited to the current GlobalVariable.meetid and groupid, so rows from other meetings stay in
 * the file but are not visible. The methods that SynchronizeService's callbacks run at the same
 * time on one helper are synchronized, since each opens and closes the helper's database.
 */
public class ESignDBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "e_sign.db";
	/**
	 * Existing files keep their schema when this value rises, because onUpgrade runs no
	 * statements.
	 */
	private static final int DB_VERSION = 1;
	/**
	 * user_info holds attendee rows tagged with meetid and roomid; user_multiple_sign gets one row
	 * per insertMultipleByUser call.
	 */
	private static final String TABLE_NAME = "user_info";
	private static final String TABLE_NAME_MULTIPLE_SIGN = "user_multiple_sign";

	/**
	 * Used only to reach the ContentResolver and send change notices on
	 * GlobalVariable.UPDATE_COUNT.
	 */
	private Context mContext;

	public ESignDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.mContext = context;
	}

	/**
	 * Read on each call, so a new GlobalVariable.meetid applies to the next query without
	 * rebuilding the helper.
	 */
	private static String meetArg() {
		return String.valueOf(GlobalVariable.meetid);
	}

	/**
	 * The group id is bound to the roomid column in every query that uses this value.
	 */
	private static String groupArg() {
		return String.valueOf(GlobalVariable.groupid);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// usertype and umtype have no declared type, so SQLite gives them no affinity and stores
		// the bound strings unchanged; ischeckin and isupload are text columns.
		db.execSQL("create table " + TABLE_NAME + "( "
				+ "_id integer primary key autoincrement,"
				+ "userid integer,"
				+ "username text,"
				+ "headimage text,"
				+ "companyname text,"
				+ "depart text,"
				+ "position text,"
				+ "email text,"
				+ "twocode text,"
				+ "mobilenum text,"
				+ "meetid text,"
				+ "roomid text,"
				+ "ischeckin text,"
				+ "isupload text,"
				+ "other1 text,"
				+ "other2 integer,"
				+ "usertype,"
				+ "umtype," 
				+ "seat text)");

		// Each row is one repeat check-in; signtime is filled from the bean's other1 field and
		// isupload follows the same 0, 1, 2 states as user_info.
		db.execSQL("create table " + TABLE_NAME_MULTIPLE_SIGN + "( "
				+ "_id integer primary key autoincrement,"
				+ "userid integer,"
				+ "meetid text,"
				+ "roomid text,"
				+ "twocode text,"
				+ "signtime text,"
				+ "isupload text" + ")");
	}

	/**
	 * Runs no statements, so a version change leaves both tables as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * 批量插入参会人员
	 * 
	 * @param userList
	 * @return
	 */
	public synchronized boolean insertByBatch(ArrayList<UserBean> userList) {
		// Stays false unless every row is inserted; a single failed row rolls back the whole
		// batch.
		boolean isSuccess = false;
		// The open happens outside the try, so a failure to open the database reaches the caller
		// instead of returning false.
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (int i = 0; i < userList.size(); i++) {
				// No unique constraint exists, so a userid sent twice makes two rows; usertype is
				// always bound as "1", so these rows pass the usertype='1' filter of the type 1
				// and 2 lists.
				db.execSQL(
						"insert into "
								+ TABLE_NAME
								+ "(userid,username,headimage,companyname,depart,"
								+ "position,email,meetid,twocode,mobilenum,roomid,ischeckin,"
								+ "isupload,other1,other2,usertype,umtype,seat) "
								+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new String[] { userList.get(i).getUserid(),
								userList.get(i).getUsername(),
								userList.get(i).getHeadimage(),
								userList.get(i).getCompanyname(),
								userList.get(i).getDepart(),
								userList.get(i).getPosition(),
								userList.get(i).getEmail(),
								userList.get(i).getMeetid(),
								userList.get(i).getTwocode(),
								userList.get(i).getMobilenum(),
								userList.get(i).getRoomid(),
								userList.get(i).getIscheckin(),
								userList.get(i).getIsupload(),
								userList.get(i).getOther1(),
								userList.get(i).getOther2(), "1",
								userList.get(i).getUmtype(),
								userList.get(i).getSeat() });
			}
			// The notice goes out before the commit in endTransaction, while the new rows are
			// still uncommitted.
			mContext.getContentResolver().notifyChange(GlobalVariable.UPDATE_COUNT, null);
			db.setTransactionSuccessful();
			isSuccess = true;
		} catch (Exception e) {

		} finally {
			// endTransaction commits only after setTransactionSuccessful ran; after an exception
			// it rolls back every insert.
			db.endTransaction();
			db.close();
		}
		return isSuccess;
	}

	/**
	 * 签到情况判定
	 * 
	 * @param userid
	 * @return
	 */
	public int[] selectIsCheckIn(String userid) {
		// Java zeroes the array, so when no row matches the result is {0, 0}; the fallbacks 2 and
		// 1 are written only on the null-cursor branch.
		int[] checkin = new int[2];
		int ischeckin = 2;
		int umtype = 1;
		try {
			SQLiteDatabase db = getWritableDatabase();
			String sql = "select ischeckin,umtype from " + TABLE_NAME
					+ " where userid= ? and meetid=? and roomid= ?";
			Cursor cursor = db.rawQuery(sql, new String[] { userid, meetArg(), groupArg() });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String ischeckinText = cursor.getString(0);
					String umtypeText = cursor.getString(1);
					// "0" maps to 0 and "1" to 1; anything else, null included, maps to 2, so 0
					// and 1 mean a known state and 2 an unknown one.
					if ("0".equals(ischeckinText)) {
						ischeckin = 0;
					} else if ("1".equals(ischeckinText)) {
						ischeckin = 1;
					} else {
						ischeckin = 2;
					}
					// When several rows match, each pass overwrites both slots, so the last row in
					// cursor order decides.
					checkin[0] = ischeckin;
					// Only the text "2" gives umtype 2; null or any other value gives 1.
					if ("2".equals(umtypeText)) {
						umtype = 2;
					} else {
						umtype = 1;
					}
					checkin[1] = umtype;
				}
			} else {
				checkin[0] = ischeckin;
				checkin[1] = umtype;
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
		}
		return checkin;
	}

	/**
	 * 查詢參會人員信息
	 * 
	 * @param userid
	 * @return
	 */
	public String[] selectSingerInfo(String userid) {
		// Slots stay null when no row matches; with several matches the last row wins.
		String[] singerInfo = new String[5];
		try {
			SQLiteDatabase db = getWritableDatabase();
			String sql = "select username,companyname,position,other1,seat from "
					+ TABLE_NAME
					+ " where userid= ?"
					+ " and meetid=?"
					+ " and roomid= ?";
			Cursor cursor = db.rawQuery(sql, new String[] { userid, meetArg(), groupArg() });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String name = cursor.getString(0);
					String company = cursor.getString(1);
					String position = cursor.getString(2);
					String registby = cursor.getString(3);
					String seat = cursor.getString(4);
					// Slot order is name, company, position, other1, seat, which callers index by
					// position.
					singerInfo[0] = name;
					singerInfo[1] = company;
					singerInfo[2] = position;
					singerInfo[3] = registby;
					singerInfo[4] = seat;
				}
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
		}
		return singerInfo;
	}

	/**
	 * 查询参会人总数
	 * 
	 * @return
	 */
	public int selectSingerCount() {
		// Returns 0 both for no rows and for a failed query, so the two cases look the same.
		int singerCount = 0;
		try {
			SQLiteDatabase db = getReadableDatabase();
			String sql = "select count(_id) from " + TABLE_NAME
					+ " where meetid=? and roomid= ?";
			Cursor cursor = db.rawQuery(sql, new String[] { meetArg(), groupArg() });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					singerCount = cursor.getInt(0);
				}
			}
			cursor.close();
		} catch (Exception e) {
		}
		return singerCount;
	}

	/**
	 * 查询已签到人数
	 * 
	 * @return
	 */
	public int selectSingedCount() {
		// Starts at -1, so a failed query returns -1 while a count with no matches returns 0.
		int singedCount = -1;
		try {
			SQLiteDatabase db = getWritableDatabase();
			String sql = "select count(_id) from " + TABLE_NAME
					+ " where meetid=? and roomid= ?"
					+ " and ischeckin=1";
			Cursor cursor = db.rawQuery(sql, new String[] { meetArg(), groupArg() });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					singedCount = cursor.getInt(0);
				}
			}
			cursor.close();
		} catch (Exception e) {
		}
		return singedCount;
	}

	/**
	 * 查询未签到人数
	 * 
	 * @return
	 */
	public int selectUnSingCount() {
		// Same -1 failure value as selectSingedCount; rows whose ischeckin is neither "0" nor "1"
		// fall in neither count.
		int unSignCount = -1;
		try {
			SQLiteDatabase db = getWritableDatabase();
			String sql = "select count(_id) from " + TABLE_NAME
					+ " where meetid=? and roomid= ?"
					+ " and ischeckin=0";
			Cursor cursor = db.rawQuery(sql, new String[] { meetArg(), groupArg() });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					unSignCount = cursor.getInt(0);
				}
			}
			cursor.close();
		} catch (Exception e) {
		}
		return unSignCount;
	}

	/**
	 * 根据手机号检验用户
	 * 
	 * @param mobile
	 * @return
	 */
	public String selectByPhoneNumber(String mobile) {
		// Empty string means no match or a failed query; with duplicate numbers the last matching
		// userid is returned.
		String userId = "";
		try {
			SQLiteDatabase db = getWritableDatabase();
			String sqlUser = "select userid from " + TABLE_NAME
					+ " where meetid=? and roomid= ?"
					+ " and mobilenum=?";
			Cursor cursor = db.rawQuery(sqlUser, new String[] { meetArg(), groupArg(), mobile });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					userId = cursor.getString(0);
				}
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
		}
		return userId;
	}

	/**
	 * 根据二维码检验用户
	 * 
	 * @param twocode
	 * @return
	 */
	public String selectByTwoCode(String twocode) {
		// Same contract as selectByPhoneNumber: an empty string for no match and the last row for
		// duplicates.
		String userId = "";
		try {
			SQLiteDatabase db = getWritableDatabase();
			String sqlUser = "select userid from " + TABLE_NAME
					+ " where meetid=? and roomid= ?"
					+ " and twocode =?";
			Cursor cursor = db.rawQuery(sqlUser, new String[] { meetArg(), groupArg(), twocode });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					userId = cursor.getString(0);
				}
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
		}
		return userId;
	}
	
	/**
	 * 根据邮箱地址检验用户
	 * @param email
	 * @return
	 */
	public String selectByEmail(String email)
	{
		// Same contract as the phone and QR-code lookups, matching the email column exactly.
		String userId = "";
		try {
			SQLiteDatabase db = getWritableDatabase();
			String sqlUser = "select userid from " + TABLE_NAME
					+ " where meetid=? and roomid= ?"
					+ " and email =?";
			Cursor cursor = db.rawQuery(sqlUser, new String[] { meetArg(), groupArg(), email });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					userId = cursor.getString(0);
				}
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
		}
		return userId;
	}

	/**
	 * 更新签到状态
	 * 
	 * @param userid
	 */
	public void updateIsCheckIn(String userid) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			// isupload is left as it is, so a row still at 0 is picked up by the next
			// getWillUpload.
			String sql = "update '" + TABLE_NAME + "' set ischeckin=1 where " + "userid=?"
					+ " and meetid=? "
					+ "and roomid=?";
			db.execSQL(sql, new Object[] { userid, meetArg(), groupArg() });
			db.close();
		} catch (Exception e) {
		}
	}

	/**
	 * 获取最大签到ID
	 * 
	 * @return
	 */
	public synchronized int selectMaxUserId() {
		// Reads the highest userid in the current meeting and room.
		int maxid = 0;
		try {
			SQLiteDatabase db = getWritableDatabase();
			String sql = "SELECT max (userid) FROM " + TABLE_NAME
					+ " WHERE meetid = ? and roomid = ?";
			Cursor cursor = db.rawQuery(sql, new String[] { meetArg(), groupArg() });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					// Both branches end with getInt(0), and maxid also stays 0 when the cursor has
					// no row.
					if (cursor.getInt(0) != 0) {
						maxid = cursor.getInt(0);
					} else {
						maxid = 0;
					}
				}
			}
			// A change notice goes out on each call even though nothing is written.
			mContext.getContentResolver().notifyChange(GlobalVariable.UPDATE_COUNT, null);
			cursor.close();
			db.close();
		} catch (Exception e) {
		}
		return maxid;
	}

	/**
	 * 根据签到状态查询用户
	 * 
	 * @param type
	 * @return
	 */
	public ArrayList<UserBean> getUserBytype(int type, String keywords) {
		// Type 0 lists every row, 1 the checked-in rows, 2 the ones not checked in; 1 and 2 also
		// need usertype '1'.
		ArrayList<UserBean> list = new ArrayList<UserBean>();
		try {
			SQLiteDatabase db = getWritableDatabase();
			StringBuffer sb = new StringBuffer();
			if (type == 0) {
				sb.append("select * from '" + TABLE_NAME + "' where meetid=?"
						+ " and roomid=?");
				// A keyword adds a third placeholder, which must line up with the third bind
				// argument built below.
				if (!TextUtils.isEmpty(keywords)) {
					sb.append(" and username like ?");
				}
			} else if (type == 1) {
				sb.append("select * from '" + TABLE_NAME
						+ "' where ischeckin=1 and meetid=?"
						+ " and usertype='1' and roomid=?");
				if (!TextUtils.isEmpty(keywords)) {
					sb.append(" and username like ?");
				}
			} else if (type == 2) {
				sb.append("select * from '" + TABLE_NAME
						+ "' where ischeckin=0 and meetid=?"
						+ " and usertype='1' and roomid=?");
				if (!TextUtils.isEmpty(keywords)) {
					sb.append(" and username like ?");
				}
			}
			// For keywords "li", the args are meetid, groupid and "%li%", so any name containing
			// "li" matches; an empty keyword binds only two args.
			String[] selectionArgs = TextUtils.isEmpty(keywords)
					? new String[] { meetArg(), groupArg() }
					: new String[] { meetArg(), groupArg(), "%" + keywords + "%" };
			Cursor c = db.rawQuery(sb.toString(), selectionArgs);
			UserBean userInfo;
			// Only the columns read here are copied; depart, seat, meetid, roomid and isupload
			// stay at the bean's defaults.
			while (c.moveToNext()) {
				userInfo = new UserBean();
				userInfo.setUserid(c.getString(c.getColumnIndex("userid")));
				userInfo.setUsername(c.getString(c.getColumnIndex("username")));
				userInfo.setMobilenum(c.getString(c
						.getColumnIndex("mobilenum")));
				userInfo.setEmail(c.getString(c.getColumnIndex("email")));
				userInfo.setHeadimage(c.getString(c.getColumnIndex("headimage")));
				userInfo.setCompanyname(c
						.getString(c.getColumnIndex("companyname")));
				userInfo.setPosition(c.getString(c.getColumnIndex("position")));
				userInfo.setIscheckin(c
						.getString(c.getColumnIndex("ischeckin")));
				userInfo.setUmtype(c.getString(c.getColumnIndex("umtype")));
				userInfo.setTwocode(c.getString(c.getColumnIndex("twocode")));
				userInfo.setOther1(c.getString(c.getColumnIndex("other1")));
				list.add(userInfo);
			}
			c.close();
			db.close();
		} catch (Exception e) {
		}
		return list;
	}
	
	/**
	 * 分页查询用户
	 *	
	 * @param type	类型0为全部，1为以签到，2为未签到
	 * @param keywords 关键词过滤
	 * @param limit	一次查询多少个数据
	 * @param offset	起始位置  从0开始
	 * @return
	 */
	public ArrayList<UserBean> getUserBytypeByLimit(int type, String keywords, int limit, int offset) {
		// Same filters and columns as getUserBytype, with one page taken from the filtered rows.
		ArrayList<UserBean> list = new ArrayList<UserBean>();
		try {
			SQLiteDatabase db = getWritableDatabase();
			StringBuffer sb = new StringBuffer();
			if (type == 0) {
				sb.append("select * from '" + TABLE_NAME + "' where meetid=?"
						+ " and roomid=?");
				if (!TextUtils.isEmpty(keywords)) {
					sb.append(" and username like ?");
				}
			} else if (type == 1) {
				sb.append("select * from '" + TABLE_NAME
						+ "' where ischeckin=1 and meetid=?"
						+ " and usertype='1' and roomid=?");
				if (!TextUtils.isEmpty(keywords)) {
					sb.append(" and username like ?");
				}
			} else if (type == 2) {
				sb.append("select * from '" + TABLE_NAME
						+ "' where ischeckin=0 and meetid=?"
						+ " and usertype='1' and roomid=?");
				if (!TextUtils.isEmpty(keywords)) {
					sb.append(" and username like ?");
				}
			}
			// Limit and offset are always the last two placeholders, after the optional keyword.
			sb.append(" limit ? offset ?");
			// With limit 20 and offset 40, rows 41 to 60 of the filtered set are returned; limit
			// and offset are bound as text and SQLite reads them as integers.
			String[] selectionArgs = TextUtils.isEmpty(keywords)
					? new String[] { meetArg(), groupArg(), String.valueOf(limit), String.valueOf(offset) }
					: new String[] { meetArg(), groupArg(), "%" + keywords + "%", String.valueOf(limit), String.valueOf(offset) };
			Cursor c = db.rawQuery(sb.toString(), selectionArgs);
			UserBean userInfo;
			while (c.moveToNext()) {
				userInfo = new UserBean();
				userInfo.setUserid(c.getString(c.getColumnIndex("userid")));
				userInfo.setUsername(c.getString(c.getColumnIndex("username")));
				userInfo.setMobilenum(c.getString(c
						.getColumnIndex("mobilenum")));
				userInfo.setEmail(c.getString(c.getColumnIndex("email")));
				userInfo.setHeadimage(c.getString(c.getColumnIndex("headimage")));
				userInfo.setCompanyname(c
						.getString(c.getColumnIndex("companyname")));
				userInfo.setPosition(c.getString(c.getColumnIndex("position")));
				userInfo.setIscheckin(c
						.getString(c.getColumnIndex("ischeckin")));
				userInfo.setUmtype(c.getString(c.getColumnIndex("umtype")));
				userInfo.setTwocode(c.getString(c.getColumnIndex("twocode")));
				userInfo.setOther1(c.getString(c.getColumnIndex("other1")));
				list.add(userInfo);
			}
			c.close();
			db.close();
		} catch (Exception e) {
		}
		return list;
	}
	
	/**
	 * 根据类型0为全部，1已经签到，2代表未签到，查询总记录数
	 * 
	 * @param type
	 * @return 当前状态下注册用户数量
	 */
	public int getUserCountBytype(int type) {
		// A type other than 0, 1 or 2 leaves the SQL empty, the query throws, and 0 is returned.
		int count = 0;
		try {
			SQLiteDatabase db = getWritableDatabase();
			StringBuffer sb = new StringBuffer();
			if (type == 0) {
				sb.append("select count(_id) from '" + TABLE_NAME + "' where meetid=?"
						+ " and roomid=?");
			} else if (type == 1) {
				sb.append("select count(_id) from '" + TABLE_NAME
						+ "' where ischeckin=1 and meetid=?"
						+ " and usertype='1' and roomid=?");
			} else if (type == 2) {
				sb.append("select count(_id) from '" + TABLE_NAME
						+ "' where ischeckin=0 and meetid=?"
						+ " and usertype='1' and roomid=?");
			}
			Cursor c = db.rawQuery(sb.toString(), new String[] { meetArg(), groupArg() });
			// count() always yields exactly one row, so the first row is read without checking
			// moveToFirst.
			c.moveToFirst();
			count = c.getInt(0);
			db.close();
			c.close();
		} catch (Exception e) {
		}
		return count;
	}

	/**
	 * 同步签到更新请求
	 * 
	 * @param userList
	 */
	public synchronized void updateSigned(ArrayList<UserBean> userList) {
		 // Takes userids from the list and ignores every other bean field.
		 SQLiteDatabase db;
		try {
			db = getWritableDatabase();
			String sql;
			for (int i = 0; i < userList.size(); i++) {
				// isupload goes straight to 2, so getWillUpload's 0 to 1 step never picks these
				// rows up for upload.
				sql = "update '" + TABLE_NAME
						+ "' set ischeckin=1,isupload=2 where userid=?"
						+ " and meetid=?"
						+ " and roomid=?";
				db.execSQL(sql, new Object[] { userList.get(i).getUserid(), meetArg(), groupArg() });
			}
			// Sent after all updates; a failure partway through skips the notice and keeps the
			// earlier updates, since no transaction is used.
			mContext.getContentResolver().notifyChange(GlobalVariable.UPDATE_COUNT, null);
			db.close();
		} catch (Exception e) {
		}
	}

	/**
	 * 获取即将同步的参会人ID和二维码
	 * 
	 * @return
	 */
	public synchronized List<UserBean> getWillUpload() {
		// Returns userid and twocode only, for checked-in rows now in state 1.
		List<UserBean> list = new ArrayList<UserBean>();
		try {
			SQLiteDatabase db = getWritableDatabase();
			// Step one moves fresh check-ins from 0 to 1, so they are held apart from check-ins
			// made after this call.
			String updatesql = "update '" + TABLE_NAME
					+ "' set isupload=1 where ischeckin=1 and isupload=0 and "
					+ "meetid=? and "
					+ "roomid=?";
			db.execSQL(updatesql, new Object[] { meetArg(), groupArg() });
			// The select reads every row in state 1, so rows left at 1 by an earlier call without
			// a matching updateIsUpload are returned again.
			String selectsql = "select userid,twocode from'" + TABLE_NAME
					+ "' where ischeckin=1 and isupload=1 and meetid=?"
					+ " and roomid=?";
			Cursor c = db.rawQuery(selectsql, new String[] { meetArg(), groupArg() });
			UserBean userInfo;
			while (c.moveToNext()) {
				userInfo = new UserBean();
				userInfo.setUserid(c.getString(c.getColumnIndex("userid")));
				userInfo.setTwocode(c.getString(c.getColumnIndex("twocode")));
				list.add(userInfo);
			}
			c.close();
			db.close();
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * 更新已同步的签到标识
	 */
	public synchronized void updateIsUpload() {
		// Call after the rows from getWillUpload have been handled; only state 1 moves to 2, so
		// check-ins made since stay at 0 for the next round.
		try {
			SQLiteDatabase db = getWritableDatabase();
			String sql = "update '"
					+ TABLE_NAME
					+ "' set isupload=2 where ischeckin=1 and isupload=1 and "
					+ "meetid=? and "
					+ "roomid=?";
			db.execSQL(sql, new Object[] { meetArg(), groupArg() });
			db.close();
		} catch (Exception e) {
		}
	}
	
	/**
	 * 添加多次签到用户
	 * 
	 * @param user
	 * @return
	 */
	public boolean insertMultipleByUser(UserBean user) {
		// Each call adds a new row, so repeated scans of the same person are all kept.
		boolean isSuccess = false;
		// The open is outside the try, so an open failure reaches the caller.
		SQLiteDatabase db = getWritableDatabase();
		try {
			// meetid and roomid come from the bean, not GlobalVariable, so a row is seen by the
			// upload queries only when they match the current meeting and group.
			db.execSQL("insert into "
					+ TABLE_NAME_MULTIPLE_SIGN
					+ "(userid,meetid,roomid,twocode,signtime,isupload)"
					+ " values (?,?,?,?,?,?)",
					new String[] { user.getUserid(), user.getMeetid(),
									user.getRoomid(), user.getTwocode(),
									user.getOther1(), "0" });
			isSuccess = true;
		} catch (Exception e) {

		} finally {
			db.close();
		}
		return isSuccess;
	}
	
	/**
	 * 获取即将同步的多次签到相关联的信息（多会场/多环节）
	 * 
	 * @return
	 */
	public synchronized List<UserBean> getWillUploadForMultiple() {
		// Same two-step pattern as getWillUpload, applied to the repeat log.
		List<UserBean> list = new ArrayList<UserBean>();
		try {
			SQLiteDatabase db = getWritableDatabase();
			String updatesql = "update '" + TABLE_NAME_MULTIPLE_SIGN
					+ "' set isupload=1 where isupload=0 and "
					+ "meetid=? and "
					+ "roomid=?";
			db.execSQL(updatesql, new Object[] { meetArg(), groupArg() });
			// Rows still at 1 from an earlier call without updateIsUploadForMultiple are returned
			// again.
			String selectsql = "select roomid,twocode,signtime from'"
					+ TABLE_NAME_MULTIPLE_SIGN
					+ "' where isupload=1 and meetid=?"
					+ " and roomid=?";
			Cursor c = db.rawQuery(selectsql, new String[] { meetArg(), groupArg() });
			UserBean userInfo;
			while (c.moveToNext()) {
				userInfo = new UserBean();
				userInfo.setRoomid(c.getString(c.getColumnIndex("roomid")));
				userInfo.setTwocode(c.getString(c.getColumnIndex("twocode")));
				// signtime returns in other1, the same field insertMultipleByUser read it from.
				userInfo.setOther1(c.getString(c.getColumnIndex("signtime")));
				list.add(userInfo);
			}
			c.close();
			db.close();
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * 更新已同步的多次签到（多会场/多环节）标识
	 */
	public synchronized void updateIsUploadForMultiple() {
		// Moves only state 1 rows to 2, so entries logged after getWillUploadForMultiple stay at
		// 0.
		try {
			SQLiteDatabase db = getWritableDatabase();
			String sql = "update '"
					+ TABLE_NAME_MULTIPLE_SIGN
					+ "' set isupload=2 where isupload=1 and "
					+ "meetid=? and "
					+ "roomid=?";
			db.execSQL(sql, new Object[] { meetArg(), groupArg() });
			db.close();
		} catch (Exception e) {
		}
	}

	/**
	 * 根据手机号查询用户
	 * 
	 * @param mobile
	 * @return
	 */
	public UserBean selectUserByPhoneNumber(String mobile) {
		// Returns an empty bean, never null, when no row matches or the query fails; with
		// duplicates the last row wins.
		UserBean userInfo = new UserBean();
		try {
			SQLiteDatabase db = getWritableDatabase();
			String sqlUser = "select userid,meetid,roomid,twocode from "
					+ TABLE_NAME + " where meetid=?"
					+ " and roomid= ?"
					+ " and mobilenum=?";
			Cursor c = db.rawQuery(sqlUser, new String[] { meetArg(), groupArg(), mobile });
			while (c.moveToNext()) {
				userInfo.setUserid(c.getString(c.getColumnIndex("userid")));
				userInfo.setMeetid(c.getString(c.getColumnIndex("meetid")));
				userInfo.setRoomid(c.getString(c.getColumnIndex("roomid")));
				userInfo.setTwocode(c.getString(c.getColumnIndex("twocode")));
				// other1 is cleared to empty; insertMultipleByUser stores other1 as signtime.
				userInfo.setOther1("");
			}
			c.close();
			db.close();
		} catch (Exception e) {
		}
		return userInfo;
	}

	/**
	 * 根据邮箱查用户
	 * 
	 * @param email
	 * @return
	 */
	public UserBean selectUserByEmail(String email) {
		// Same contract as selectUserByPhoneNumber, matching on email.
		UserBean userInfo = new UserBean();
		try {
			SQLiteDatabase db = getWritableDatabase();
			String sqlUser = "select userid,meetid,roomid,twocode from "
					+ TABLE_NAME + " where meetid=?"
					+ " and roomid= ?"
					+ " and email=?";
			Cursor c = db.rawQuery(sqlUser, new String[] { meetArg(), groupArg(), email });
			while (c.moveToNext()) {
				userInfo.setUserid(c.getString(c.getColumnIndex("userid")));
				userInfo.setMeetid(c.getString(c.getColumnIndex("meetid")));
				userInfo.setRoomid(c.getString(c.getColumnIndex("roomid")));
				userInfo.setTwocode(c.getString(c.getColumnIndex("twocode")));
				userInfo.setOther1("");
			}
			c.close();
			db.close();
		} catch (Exception e) {
		}
		return userInfo;
	}

	/**
	 * 根据二维码查用户
	 * 
	 * @param twocode
	 * @return
	 */
	public UserBean selectUserByTwoCode(String twocode) {
		// Same contract as selectUserByPhoneNumber, matching on twocode.
		UserBean userInfo = new UserBean();
		try {
			SQLiteDatabase db = getWritableDatabase();
			String sqlUser = "select userid,meetid,roomid,twocode from "
					+ TABLE_NAME + " where meetid=?"
					+ " and roomid= ?"
					+ " and twocode=?";
			Cursor c = db.rawQuery(sqlUser, new String[] { meetArg(), groupArg(), twocode });
			while (c.moveToNext()) {
				userInfo.setUserid(c.getString(c.getColumnIndex("userid")));
				userInfo.setMeetid(c.getString(c.getColumnIndex("meetid")));
				userInfo.setRoomid(c.getString(c.getColumnIndex("roomid")));
				userInfo.setTwocode(c.getString(c.getColumnIndex("twocode")));
				userInfo.setOther1("");
			}
			c.close();
			db.close();
		} catch (Exception e) {

		}
		return userInfo;
	}

	/**
	 * 恢复数据到数据库
	 * 
	 * @param userList
	 * @return
	 */
	public boolean restoreData(ArrayList<UserBean> userList) {
		// Replaces all rows of the current meeting and group with the given list; rows of other
		// meetings are untouched.
		boolean isSuccess = false;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// The delete and the inserts share one transaction, so if any insert fails the deleted
			// rows come back on rollback.
			String sqlUser = "delete from " + TABLE_NAME + " where meetid=?"
					+ " and roomid= ?";
			db.execSQL(sqlUser, new Object[] { meetArg(), groupArg() });
			for (int i = 0; i < userList.size(); i++) {
				// seat is not in the column list, so restored rows have a null seat; usertype is
				// bound as "1" as in insertByBatch.
				db.execSQL(
						"insert into "
								+ TABLE_NAME
								+ "(userid,username,headimage,companyname,depart,"
								+ "position,email,meetid,twocode,mobilenum,roomid,ischeckin,isupload,"
								+ "other1,other2,usertype,umtype) "
								+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new String[] { userList.get(i).getUserid(),
								userList.get(i).getUsername(),
								userList.get(i).getHeadimage(),
								userList.get(i).getCompanyname(),
								userList.get(i).getDepart(),
								userList.get(i).getPosition(),
								userList.get(i).getEmail(),
								userList.get(i).getMeetid(),
								userList.get(i).getTwocode(),
								userList.get(i).getMobilenum(),
								userList.get(i).getRoomid(),
								userList.get(i).getIscheckin(),
								userList.get(i).getIsupload(),
								userList.get(i).getOther1(),
								userList.get(i).getOther2(), "1",
								userList.get(i).getUmtype() });
			}
			// As in insertByBatch, the notice goes out before the commit.
			mContext.getContentResolver().notifyChange(GlobalVariable.UPDATE_COUNT, null);
			db.setTransactionSuccessful();
			isSuccess = true;
		} catch (Exception e) {

		} finally {
			// Commits only when setTransactionSuccessful ran; otherwise the delete and all inserts
			// are rolled back.
			db.endTransaction();
			db.close();
		}
		return isSuccess;
	}

}
