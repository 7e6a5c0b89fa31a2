/*
 * Wraps one SQLite database holding three tables: chat messages, life-index entries and per-secret
 * like times. A single shared DBHelper is handed out by getInstance, which opens the database
 * through the inner SqlLiteHelper; closeDb closes it and clears the shared reference so the next
 * getInstance opens it again. Chat methods store rows and read back the messages sent by or to an
 * account. Comment-limit methods record when a secret was last liked and answer whether a day has
 * passed since then, while getCommentlist pages through the stored ids. Life-index methods insert
 * entries and turn them into achartengine datasets for charts.
 */
package com.brivevex.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brivevex.entity.chat.ChatMsg;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;

/**
 * sqlite数据库操作
 */
public class DBHelper {

	/**
	 * Shared instance, created lazily by getInstance and set back to null by closeDb.
	 */
	private static DBHelper instance = null;
	// 数据库对象
	private SQLiteDatabase db;
	private SqlLiteHelper helper;

	public DBHelper(Context context) {
		// Opens or creates the database at once; getWritableDatabase runs SqlLiteHelper.onCreate
		// or onUpgrade when the file is new or at an older version.
		helper = new SqlLiteHelper(context);
		db = helper.getWritableDatabase();
	}

	public void closeDb() {
		// Closes the connection and clears the shared instance, so a later getInstance builds a
		// new helper and reopens the file; this object must not be used afterwards.
		db.close();
		helper.close();
		instance = null;
	}

	public static DBHelper getInstance(Context context) {
		// Creates the helper on the first call with the given context; later calls return the same
		// object and ignore their context argument.
		if (instance == null) {
			instance = new DBHelper(context);
		}
		return instance;
	}

	// 保存聊天记录
	public void saveChatMsg(ChatMsg chatMsg) {
		// Only these five columns are written; SQLite assigns _id, which is also named as the
		// column insert may fill with NULL if the values were empty.
		ContentValues values = new ContentValues();
		values.put(helper.CHAT_TABLE_USER_ACCOUNT, chatMsg.getUserAccount());
		values.put(helper.CHAT_TABLE_MESSAGE_TYPE, chatMsg.getMessageType());
		values.put(helper.CHAT_TABLE_MESSAGE_BODY, chatMsg.getMessageBody());
		values.put(helper.CHAT_TABLE_CREATETIME, chatMsg.getCreateTime());
		values.put(helper.CHAT_TABLE_TO, chatMsg.getTo());
		db.insert(helper.CHAT_TABLE, "_id", values);
	}

	// 通过用户帐号获取聊天记录
	public List<ChatMsg> getChatMsgByUserAccount(String userAccount) {
		List<ChatMsg> chatMsgs = new ArrayList<ChatMsg>();
		// Matches messages where the account is either sender or recipient, binding the same value
		// to both placeholders.
		String selectSql = " select * from "+ helper.CHAT_TABLE+ " where "+helper.CHAT_TABLE_USER_ACCOUNT+" = ? " + " or " + helper.CHAT_TABLE_TO + "  =? " ;
		Cursor cursor = db.rawQuery(selectSql, new String[] { userAccount ,userAccount });
		while (cursor.moveToNext()) {
			// Only sender account, body and creation time are copied, so message type and
			// recipient stay unset on the returned objects.
			ChatMsg chatMsg = new ChatMsg();
			chatMsg.setUserAccount(cursor.getString(cursor
					.getColumnIndex(helper.CHAT_TABLE_USER_ACCOUNT)));
			chatMsg.setMessageBody(cursor.getString(cursor
					.getColumnIndex(helper.CHAT_TABLE_MESSAGE_BODY)));
			chatMsg.setCreateTime(cursor.getString(cursor
					.getColumnIndex(helper.CHAT_TABLE_CREATETIME)));
			chatMsgs.add(chatMsg);
		}
		cursor.close();
		return chatMsgs;
	}

	// 删除聊天记录
	public void deleteChatMsgByUserAccount(String userAccount) {
		// Two deletes remove the account's rows first as sender and then as recipient, the same
		// rows getChatMsgByUserAccount returns.
		db.delete(helper.CHAT_TABLE, helper.CHAT_TABLE_USER_ACCOUNT + "==?", new String[] { userAccount });
		db.delete(helper.CHAT_TABLE, helper.CHAT_TABLE_TO + "==?", new String[] { userAccount });
	}

	/**
	 * 获取已经发过表白的秘密列表
	 */
	public String getCommentlist(String secretId) {
		String returnStr = "";
		String sqlStr = "";
		// Empty args suit the first-page query, which has no placeholder.
		String[] args = new String[] {};
		// An empty secretId returns the first page of 10. Otherwise it returns the next 10 ids
		// below secretId, for paging. The ids are stored as text and compared as numbers.
		if (secretId.equals("")) {
			// Casting to integer orders ids numerically: stored ids 3, 12 and 7 come back as 12,
			// 7, 3, where text order would put 7 first.
			sqlStr = "select " + helper.COMMENT_TABLE_SECRETID + " , "
					+ helper.COMMENT_TABLE_CREATETIME + " from "
					+ helper.COMMENT_TABLE + " order By cast("
					+ helper.COMMENT_TABLE_SECRETID + " as integer) desc  limit 0,10 ";
		} else {
			sqlStr = "select " + helper.COMMENT_TABLE_SECRETID + " , "
					+ helper.COMMENT_TABLE_CREATETIME + " from "
					+ helper.COMMENT_TABLE + " where cast("
					+ helper.COMMENT_TABLE_SECRETID + " as integer) < ? "
					+ " order By cast(" + helper.COMMENT_TABLE_SECRETID
					+ " as integer) desc  limit 0,10 ";
			args = new String[] { secretId };
		}

		Cursor c = db.rawQuery(sqlStr, args);
		while (c.moveToNext()) {
			// Each id is prefixed with a comma, so the result starts with one: ids 12 and 7 give
			// ",12,7", and no rows give an empty string.
			returnStr += "," + c.getString(0);
		}
		c.close();
		return returnStr;
	}

	// 查询每天的秘密是否点过赞
	public Boolean getCurrentDaySecretCommentStatus(String secretId) {
		// 创建时间日期格式化
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// Looks up the stored like time for the secret; only the first matching row is read.
		Cursor c = db.rawQuery("select " + helper.COMMENT_TABLE_CREATETIME + ","
				+ helper.COMMENT_TABLE_ID + " from " + helper.COMMENT_TABLE
				+ " where " + helper.COMMENT_TABLE_SECRETID + " = ?",
				new String[] { secretId });
		long day;
		Boolean b = true;
		// No row means the secret has no recorded like, so the answer is true.
		if (c.getCount() != 0) {
			c.moveToNext();
			try {
				// Formatting and then parsing today's date drops the time of day, and parsing the
				// stored Timestamp string with the same pattern reads only its leading date part,
				// so both values are midnights.
				Date currentDate = dateFormat.parse(dateFormat
						.format(new Date()));
				Date saveDate = dateFormat.parse(c.getString(0));
				// Whole days between the two midnights: a like stored late yesterday and a check
				// just after midnight give 86,400,000 ms / 86,400,000 = 1.
				day = (currentDate.getTime() - saveDate.getTime())
						/ (24 * 60 * 60 * 1000);
			} catch (ParseException e) {
				// An unparsable stored date yields false, the same answer as for a like made
				// today.
				c.close();
				e.printStackTrace();
				return false;
			}
			c.close();
			// True once at least one calendar day has passed since the stored like, false on the
			// same day.
			if (day >= 1) {
				b = true;
			} else {
				b = false;
			}
		} else {
			c.close();
			b = true;
		}
		return b;

	}

	// 设置每天的秘密是否点过赞
	public void setCurrentDaySecretCommentStatus(String secretId) {
		// Same lookup as getCurrentDaySecretCommentStatus; an existing row has its time refreshed,
		// otherwise a new row is inserted, so as long as only this method writes, each secret has
		// at most one row.
		Cursor c = db.rawQuery("select " + helper.COMMENT_TABLE_CREATETIME + ","
				+ helper.COMMENT_TABLE_ID + " from " + helper.COMMENT_TABLE
				+ " where " + helper.COMMENT_TABLE_SECRETID + " = ?",
				new String[] { secretId });
		if (c.getCount() != 0) {
			c.moveToNext();
			// Column 1 is the row's _id, used to update just that row.
			int systemId = c.getInt(1);
			ContentValues values = new ContentValues();
			// Timestamp.toString gives the form yyyy-mm-dd hh:mm:ss.fffffffff, whose date prefix
			// is what the status check parses.
			values.put(helper.COMMENT_TABLE_CREATETIME,
					new Timestamp(System.currentTimeMillis()).toString());
			db.update(helper.COMMENT_TABLE, values,
					helper.COMMENT_TABLE_ID + "=" + systemId, null);
			c.close();
		} else {
			ContentValues values = new ContentValues();
			values.put(helper.COMMENT_TABLE_SECRETID, secretId);
			values.put(helper.COMMENT_TABLE_CREATETIME,
					new Timestamp(System.currentTimeMillis()).toString());
			db.insert(helper.COMMENT_TABLE, helper.COMMENT_TABLE_ID, values);
			c.close();
		}
	}

	/**
	 * 删除幸福指数数据
	 */
	public void delHappyIndexData() {
		// An integer _id never equals the text '' in SQLite, so each row matches this condition
		// and is deleted.
		db.delete(helper.LIFE_TABLE, helper.LIFE_TABLE_ID + "!=?", new String[] { "" });
	}

	/**
	 * 清理留言板点赞限制
	 */
	public void clearCommentLimit() {
		// Uses the same condition as delHappyIndexData, so each like record is removed and
		// getCurrentDaySecretCommentStatus then returns true for every secret.
		db.delete(helper.COMMENT_TABLE, helper.COMMENT_TABLE_ID + "!=?", new String[] { "" });
	}

	/**
	 * 保存用户的压力指数
	 * 
	 * @param eventindex
	 *            用户的压力事件，每个事件对应一个压力指数
	 * @param lifeindex
	 *            用户的幸福指数，根据自己的输出各对应一个幸福指数
	 * @param userid
	 *            保存用户的账号
	 */
	public Long saveLifeIndex(int eventindex, float lifeindex, String userid) {
		Long count = -1L;
		ContentValues values = new ContentValues();
		values.put(helper.LIFE_TABLE_USERID, userid);
		values.put(helper.LIFE_TABLE_EVENTINDEX, eventindex);
		values.put(helper.LIFE_TABLE_LIFEINDEX, lifeindex);
		values.put(helper.LIFE_TABLE_CREATETIME, new Timestamp(System.currentTimeMillis()).toString());
		// Returns the new row id from insert, or -1 if SQLite reports an error.
		count = db.insert(helper.LIFE_TABLE, helper.LIFE_TABLE_ID, values);
		return count;
	}

	/**
	 * 获取幸福指数图表中的数据
	 */
	public XYMultipleSeriesDataset getLifeIndexDataset() {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		Cursor c = db.rawQuery("select " + helper.LIFE_TABLE_LIFEINDEX
				+ " from " + helper.LIFE_TABLE, new String[] {});
		XYSeries series1 = new XYSeries("幸福指数");
		XYSeries series2 = new XYSeries("平均幸福指数");
		// X positions start at 1 because point 0 holds the padding added below.
		int i = 1;
		series1.add(0, 0); // 添加一个空数据，方便查看
		// The second series is a flat line at 3 across every x of the first: rows 4.0 and 2.5 give
		// life points (0,0),(1,4.0),(2,2.5) and average points (0,3),(1,3),(2,3).
		series2.add(0, 3);
		// Points follow the order the query returns rows, as the query has no order by.
		while (c.moveToNext()) {
			float lifeindex = c.getFloat(0);
			series1.add(i, lifeindex);
			series2.add(i, 3);
			i++;
		}
		c.close();
		dataset.addSeries(series2); // 将平均幸福指数轨迹放置底层
		dataset.addSeries(series1);
		return dataset;
	}

	/**
	 * 获取本组件中的图表数据
	 */
	public XYMultipleSeriesDataset getEventIndexDataset() {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		// Groups entries by event index, giving one (index, count) row per distinct index.
		Cursor c = db.rawQuery(
				"select " + helper.LIFE_TABLE_EVENTINDEX + " ,count(*) from "
						+ helper.LIFE_TABLE + " group by "
						+ helper.LIFE_TABLE_EVENTINDEX + " order by "
						+ helper.LIFE_TABLE_EVENTINDEX + " ", new String[] {});
		c.moveToFirst();
		XYSeries series1 = new XYSeries("压力事件");
		series1.add(0, 0); // 添加一个空数据，方便查看
		// X runs over event indexes 1 to 20; indexes outside that range are not plotted, and an
		// index with no rows gets 0.
		for (int i = 1; i <= 20; i++) {
			int count = 0;
			// For each x the whole cursor is scanned and then rewound: grouped rows (2,5) and
			// (7,1) give 5 at x=2, 1 at x=7 and 0 everywhere else.
			for (int j = 0; j < c.getCount(); j++) {
				if (i == c.getInt(0))
					count = c.getInt(1);
				c.moveToNext();
			}
			c.moveToFirst();
			series1.add(i, count);
		}
		c.close();
		dataset.addSeries(series1);
		return dataset;
	}

	// 数据创建SQL帮助类
	private class SqlLiteHelper extends SQLiteOpenHelper {
		private static final String DB_NAME = "brivevex_db";

		public SqlLiteHelper(Context context) {
			// Version 2: opening a database created at a lower version calls onUpgrade.
			super(context, DB_NAME, null, 2);
		}

		// 聊天表属性------------------------------------------------------
		public String CHAT_TABLE = "chatmessage";
		public String CHAT_TABLE_ID = "_id";
		public String CHAT_TABLE_USER_ACCOUNT = "useraccount";
		public String CHAT_TABLE_MESSAGE_BODY = "messagebody";
		public String CHAT_TABLE_MESSAGE_TYPE = "messagetype";
		public String CHAT_TABLE_CREATETIME = "createtime";
		public String CHAT_TABLE_TO = "toAccount";

		// 幸福指数表属性------------------------------------------------------
		public String LIFE_TABLE = "lifeindex";
		public String LIFE_TABLE_ID = "_id";
		public String LIFE_TABLE_USERID = "userid";
		public String LIFE_TABLE_LIFEINDEX = "lifeindex";
		public String LIFE_TABLE_EVENTINDEX = "evnetindex";
		public String LIFE_TABLE_CREATETIME = "createtime";

		// 留言表点赞属性------------------------------------------------------
		public String COMMENT_TABLE = "commentlimit";
		public String COMMENT_TABLE_ID = "_id";
		/**
		 * Secret ids are stored in the column named userid.
		 */
		public String COMMENT_TABLE_SECRETID = "userid";
		public String COMMENT_TABLE_CREATETIME = "createtime";

		/**
		 * Creates the three tables; each has an integer primary key _id, which SQLite fills on
		 * insert when no value is given.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// 聊天记录
			db.execSQL("create table if not exists "
					+ CHAT_TABLE
					+ " ("
					+ CHAT_TABLE_ID
					+ " integer primary key, "
					+

					CHAT_TABLE_USER_ACCOUNT + " varchar,"
					+ CHAT_TABLE_MESSAGE_BODY + " TEXT,"
					+ CHAT_TABLE_MESSAGE_TYPE + " varchar,"
					+ CHAT_TABLE_CREATETIME + " TIMESTAMP,  "
					+ CHAT_TABLE_TO + " varchar )");

			// 幸福指数
			db.execSQL("create table if not exists "
					+ LIFE_TABLE
					+ " ("
					+ LIFE_TABLE_ID
					+ " integer primary key, "
					+

					LIFE_TABLE_USERID + " varchar," + LIFE_TABLE_LIFEINDEX + " FLOAT,"
					+ LIFE_TABLE_EVENTINDEX + " INTEGER,"
					+ LIFE_TABLE_CREATETIME + " TIMESTAMP)");

			// 留言板点赞表
			db.execSQL("create table if not exists "
					+ COMMENT_TABLE
					+ " ("
					+ COMMENT_TABLE_ID
					+ " integer primary key, "
					+ COMMENT_TABLE_SECRETID + " varchar,"
					+ COMMENT_TABLE_CREATETIME + " TIMESTAMP)");

		}

		/**
		 * Reruns the same if-not-exists statements, so tables that already exist keep their
		 * columns and rows and only missing tables are added.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// 聊天记录
			db.execSQL("create table if not exists "
					+ CHAT_TABLE
					+ " ("
					+ CHAT_TABLE_ID
					+ " integer primary key, "
					+

					CHAT_TABLE_USER_ACCOUNT + " varchar,"
					+ CHAT_TABLE_MESSAGE_BODY + " TEXT,"
					+ CHAT_TABLE_MESSAGE_TYPE + " varchar,"
					+ CHAT_TABLE_CREATETIME + " TIMESTAMP,  "
					+ CHAT_TABLE_TO + " varchar )");

			// 幸福指数
			db.execSQL("create table if not exists "
					+ LIFE_TABLE
					+ " ("
					+ LIFE_TABLE_ID
					+ " integer primary key, "
					+

					LIFE_TABLE_USERID + " varchar," + LIFE_TABLE_LIFEINDEX + " FLOAT,"
					+ LIFE_TABLE_EVENTINDEX + " INTEGER,"
					+ LIFE_TABLE_CREATETIME + " TIMESTAMP)");

			// 留言板点赞表
			db.execSQL("create table if not exists "
					+ COMMENT_TABLE
					+ " ("
					+ COMMENT_TABLE_ID
					+ " integer primary key, "
					+ COMMENT_TABLE_SECRETID + " varchar,"
					+ COMMENT_TABLE_CREATETIME + " TIMESTAMP)");

		}

	}

}
