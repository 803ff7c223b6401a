/*
 * Keeps the user's local SQLite store: a tree of subject categories and subject items, the
 * registration records for each subject, and the file listings for each subject. Write methods
 * open the writable database, run one statement or one transaction, and close it in finally, so
 * each call stands alone. The read methods take a database from the caller and leave it open; they
 * first build a flat list from category_subject rows, then attach register_info rows to matching
 * items by subject_id, then link nodes to parents by id, with -1 marking the top level. The static
 * tree methods merge server data into an in-memory tree, and updateSubjects calls them after
 * writing its rows.
 */
package com.prirenix.app.examwinner.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.prirenix.app.examwinner.subject.model.RegisterInfo;
import com.prirenix.app.examwinner.subject.model.SubjectCategory;
import com.prirenix.app.examwinner.subject.model.SubjectItem;

import custom.db.ResultSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.net.ftp.FTPFile;

public class UserDataBaseHelper extends SQLiteOpenHelper {

	private static final String SQLITE_NAME = "user.sqlite";
	/**
	 * Passed as the schema version: SQLiteOpenHelper calls onCreate when the file is first created
	 * and onUpgrade only when this number is higher than the one stored in the file.
	 */
	private static final int SQLITE_VERSION = 1;

	/**
	 * 科目分类
	 * */
	public static final String CATEGORY_SUBJECT_TABLE = "category_subject";

	/**
	 * 科目注册
	 * */
	public static final String REGISTER_INFO_TABLE = "register_info";

	/**
	 * 下载文件
	 * */
	public static final String SUBJECT_FILE_TABLE = "subject_file";
	
	
	/***
	 * 升级信息
	 * */
	public static final String UPDATE_INFO_TABLE = "update_info";

	public UserDataBaseHelper(Context context) {
		super(context, SQLITE_NAME, null, SQLITE_VERSION);
	}

	/**
	 * category_subject ids are always written explicitly by updateSubjects, while the other tables
	 * autoincrement. Times are stored as epoch milliseconds from Date.getTime() and read back with
	 * getLong.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//科目分类
		db.execSQL("CREATE TABLE IF NOT EXISTS " + CATEGORY_SUBJECT_TABLE
				+ "(_id INTEGER PRIMARY KEY, parent_id INTEGER"
				+ ", subject_title TEXT NOT NULL"
				+ ", subject_icon TEXT"
				+ ", subject_type INTEGER, subject_enabled INTEGER"
				+ ", subject_hidden INTEGER, subject_order INTEGER)");
		
		//科目注册
		db.execSQL("CREATE TABLE IF NOT EXISTS " + REGISTER_INFO_TABLE
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, subject_id INTEGER"
				+ ", imei TEXT, card TEXT"
				+ ", create_time TIMESTAMP, expire_time TIMESTAMP, valid_time TIMESTAMP)");
		
		// Columns mirror FTPFile fields; the team column holds the FTPFile group.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + SUBJECT_FILE_TABLE
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, subject_id INTEGER"
				+ ", type INTEGER, size INTEGER"
				+ ", user TEXT, name TEXT"
				+ ", link TEXT, team TEXT"
				+ ", create_time TIMESTAMP)");
		
		//升级信息
		db.execSQL("CREATE TABLE IF NOT EXISTS " + UPDATE_INFO_TABLE
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, subject_id INTEGER"
				+ ", version FLOAT, explain TEXT"
				+ ", create_time TIMESTAMP)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/***
	 * 添加科目注册信息
	 * */
	public void insertRegisterInfo(RegisterInfo info) {
		// No _id is bound, so autoincrement gives each call a new row and OR REPLACE never finds a
		// conflict; calling twice for the same subject leaves two rows.
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			StringBuffer sql = new StringBuffer("INSERT OR REPLACE INTO ");
			sql.append(REGISTER_INFO_TABLE);
			sql.append("(subject_id, imei, card, create_time, expire_time, valid_time) ");
			sql.append("VALUES(?,?,?,?,?,?)");
			// All three dates must be non-null: a null throws NullPointerException, which the
			// catch below logs, and no row is written.
			db.execSQL(sql.toString(), new Object[] { info.subjectID, info.imei, info.card,
					info.createTime.getTime(), info.expireTime.getTime(), info.validTime.getTime() });
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("插入注册信息数据出错", e.getMessage());
		} finally {
			// The database is closed even when the insert fails, so callers never hold it open
			// after this returns.
			if (db != null)
				db.close();
		}
	}
	
	
	/**
	 * 移除下载数据库信息
	 * */
	public void clearSubjectFiles(long subjectID){
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			StringBuffer sql = new StringBuffer("DELETE FROM ");
			sql.append(SUBJECT_FILE_TABLE);
			// subjectID is a long, so it is appended as a bare number without quoting.
			sql.append(" WHERE subject_id = ");
			sql.append(subjectID);
			db.execSQL(sql.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("删除已下载数据出错", e.getMessage());
		} finally {
			if (db != null)
				db.close();
		}
	}
	
	/**
	 * 获取题库对应文件信息
	 */
	public FTPFile[] getFTPFiles(String subjectID) {
	    FTPFile[] ftpFiles = null;
	    // A null id returns an empty array and never touches the database.
	    if (subjectID == null) {
	        return new FTPFile[0];
	    }
	    // Opened outside the try, so a failure to open propagates to the caller; once open,
	    // finally closes it even if the query throws.
	    SQLiteDatabase db = this.getReadableDatabase();
	    try {
	         ftpFiles = getFTPFilesFromSQLite(db, subjectID);
	    } finally {
	        if (db != null) {
	            db.close();
	        }
	    }
	    return ftpFiles;
	}

	
	/**
	 * Static so it can run on a database the caller already holds; it closes only its cursor, not
	 * db.
	 */
	public static FTPFile[] getFTPFilesFromSQLite(SQLiteDatabase db, String subjectID) {
	    List<FTPFile> ftpFileList = new ArrayList<FTPFile>();
	    // subjectID is concatenated directly into the WHERE clause, so it must be numeric.
	    ResultSet c = new ResultSet(db.rawQuery("SELECT * FROM " + SUBJECT_FILE_TABLE + " WHERE subject_id = " + subjectID, null));
	    // Each row becomes one FTPFile, with the team column copied into the group field.
	    while (c.moveToNext()) {
	        FTPFile ftpFile = new FTPFile();
	        ftpFile.setType(c.getInt(c.getColumnIndex("type")));
	        ftpFile.setSize(c.getLong(c.getColumnIndex("size")));
	        ftpFile.setUser(c.getString(c.getColumnIndex("user")));
	        ftpFile.setName(c.getString(c.getColumnIndex("name")));
	        ftpFile.setLink(c.getString(c.getColumnIndex("link")));
	        ftpFile.setGroup(c.getString(c.getColumnIndex("team")));
	        // create_time is read as epoch milliseconds and wrapped in a Calendar in the default
	        // time zone.
	        long time = c.getLong(c.getColumnIndex("create_time"));
	        Calendar ts = Calendar.getInstance();
	        ts.setTime(new Date(time));
	        ftpFile.setTimestamp(ts);
	        ftpFileList.add(ftpFile);
	    }
	    c.close();
	    // With no matching rows this yields a zero-length array, not null.
	    FTPFile[] ftpFiles = new FTPFile[ftpFileList.size()];
	    return ftpFileList.toArray(ftpFiles);
	}
	

	public void insertRegisterInfos(ArrayList<RegisterInfo> infos) {
		SQLiteDatabase db = null;
		SQLiteStatement stat = null;
		try {
			db = this.getWritableDatabase();
			// Unlike insertRegisterInfo, _id is bound here, so a row whose id already exists is
			// replaced in place rather than duplicated.
			String insert = "INSERT OR REPLACE INTO " + REGISTER_INFO_TABLE
					+ "(_id, subject_id, imei, card, create_time, expire_time, valid_time) values(?,?,?,?,?,?,?)";
			db.beginTransaction();
			stat = db.compileStatement(insert);
			for (RegisterInfo info : infos) {
				// Records with id zero or below are skipped and never written.
				if (info.id > 0) {
					stat.bindLong(1, info.id);
					stat.bindLong(2, info.subjectID);
					// bindString throws IllegalArgumentException for a null imei or card; the
					// catch then leaves the transaction unmarked, so the whole batch rolls back.
					stat.bindString(3, info.imei);
					stat.bindString(4, info.card);
					stat.bindLong(5, info.createTime.getTime());
					stat.bindLong(6, info.expireTime.getTime());
					stat.bindLong(7, info.validTime.getTime());
					// executeInsert returns -1 on failure; returning before
					// setTransactionSuccessful makes endTransaction in finally roll back every row
					// bound so far.
					if (stat.executeInsert() < 0) {
						return;
					}
				}
			}
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (stat != null)
					stat.close();
				if (db != null) {
					// endTransaction commits only if setTransactionSuccessful ran; otherwise all
					// inserts from this batch are discarded.
					db.endTransaction();
					db.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 更新科目信息
	 * 
	 * @param subjects
	 *            —— 服务器返回科目信息
	 * @param categorys
	 *            —— 本地存在科目信息
	 * */
	public void updateSubjects(ArrayList<SubjectCategory> subjects,
			ArrayList<SubjectCategory> categorys) {

		SQLiteDatabase db = null;
		SQLiteStatement stat = null;
		try {
			db = this.getWritableDatabase();
			// subject_icon is not listed, so replacing an existing row leaves its icon NULL.
			String insert = "INSERT OR REPLACE INTO " + CATEGORY_SUBJECT_TABLE
					+ "(_id, parent_id, subject_title, subject_type, subject_enabled, subject_hidden, subject_order)"
					+ " values(?,?,?,?,?,?,?)";

			db.beginTransaction();
			stat = db.compileStatement(insert);
			for (SubjectCategory subject : subjects) {
				// Entries without a positive id or with null content are not stored.
				if (subject.id > 0 && subject.content != null) {
					stat.bindLong(1, subject.id);
					
					// Only a SubjectItem with parent -1 is stored as NULL; a plain category with
					// parent -1 stores -1 as is. getAllSubjects reads NULL as 0 and turns 0 into
					// -1, so the item comes back as top level.
					if((subject instanceof SubjectItem) == false || subject.parent != -1)
					stat.bindLong(2, subject.parent);
					else
					stat.bindNull(2);
					stat.bindString(3, subject.content);
					stat.bindLong(4, subject.getType().rawValue());
					stat.bindLong(5, subject.enabled ? 1 : 0);
					stat.bindLong(6, subject.hidden ? 1 : 0);
					stat.bindLong(7, subject.order);
					// A failed insert returns before setTransactionSuccessful, so finally rolls
					// back every row and the in-memory merge below is skipped.
					if (stat.executeInsert() < 0) {
						return;
					}
				}
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (stat != null)
					stat.close();
				if (db != null) {
					db.endTransaction();
					db.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Runs after the transaction has ended, whether it committed or threw: each server entry
		// updates its existing node in categorys, and an entry with no existing node is attached
		// under its parent, or at the top level.
		for (SubjectCategory subject : subjects) {
			if (updateSubject(subject, categorys) == false) {
				resetSubjectParent(subject, categorys);
			}
		}
	}

	/**
	 * 更新科目信息
	 * */
	public static boolean updateSubject(SubjectCategory subject,
			ArrayList<SubjectCategory> categorys) {
		// The tree passed in serves both as the list to search and as the root used to reattach
		// moved nodes.
		return updateSubject(subject, categorys, categorys);
	}

	/**
	 * Searches categorys and below; a moved node is attached under its new parent found from the
	 * root list.
	 */
	private static boolean updateSubject(SubjectCategory subject,
			ArrayList<SubjectCategory> categorys, ArrayList<SubjectCategory> root) {
		// Depth-first search; the first node with a matching id is updated and the search stops.
		for (int i = 0; i < categorys.size(); i++) {
			SubjectCategory categ = categorys.get(i);
			if (categ.id == subject.id) {
				categ.content = subject.content;
				categ.enabled = subject.enabled;
				categ.hidden = subject.hidden;
				categ.order = subject.order;
				// A parent of -1 from the server never moves an existing node. A changed parent
				// detaches the node from its old parent's childs, or from the top level, and
				// attaches it under the new one.
				if (categ.parent != subject.parent && subject.parent != -1) {
					categ.parent = subject.parent;
					if (categ.getParent() != null) {
						categ.getParent().childs.remove(categ);
						resetSubjectParent(categ, root);
					} else {
						if (categ.parent != -1) {
							categorys.remove(categ);
							resetSubjectParent(categ, root);
						}
					}
				}
				// Returning right after a possible remove keeps the loop from reading the shifted
				// index.
				return true;
			}
			// Recursion passes the same root, so a moved node can be reattached anywhere in the
			// tree, not only under this branch.
			if (categ.childs != null)
				if (updateSubject(subject, categ.childs, root))
					return true;
		}
		return false;
	}

	/**
	 * 重新设置科目父节点信息
	 * */
	public static void resetSubjectParent(SubjectCategory subject,
			ArrayList<SubjectCategory> categorys) {
		// Parent -1 appends the subject to the list given; otherwise the tree is searched
		// depth-first for a node whose id equals subject.parent. If none matches, the subject is
		// attached nowhere.
		if (subject.parent != -1) {
			for (int i = 0; i < categorys.size(); i++) {
				SubjectCategory categ = categorys.get(i);
				if (categ.id == subject.parent) {
					if (categ.childs == null)
						categ.childs = new ArrayList<SubjectCategory>();
					categ.childs.add(subject);
					subject.setParent(categ);
					// Stops scanning this level once attached; the child list is created on demand
					// when a node gains its first child.
					break;
				}
				if (categ.childs != null)
					resetSubjectParent(subject, categ.childs);
			}
		} else {
			categorys.add(subject);
		}
	}

	/***
	 * 获取科目分类中，已有题库
	 * */
	public static void getHasSubjectsFromCategory(Context context,
			ArrayList<SubjectCategory> categorys,
			ArrayList<SubjectItem> subjects) {

		// Walks the tree depth-first and collects each SubjectItem that has a local database file
		// named by its id plus .sqlite or at least one registration record. Only non-item nodes
		// are descended into.
		for (SubjectCategory categ : categorys) {
			if (categ instanceof SubjectItem) {
				SubjectItem subject = (SubjectItem) categ;
				File file = context.getDatabasePath(subject.id+".sqlite");
				if(file.exists()){
					subjects.add(subject);
				}else if (subject.infos != null && subject.infos.size() > 0) {
					subjects.add(subject);
				}
			} else if (categ.childs != null) {
				getHasSubjectsFromCategory(context, categ.childs, subjects);
			}
		}

	}

	/***
	 * 获取科目列表
	 * */
	public static ArrayList<SubjectCategory> getAllSubjects(SQLiteDatabase db) {
		// Builds the tree in three passes over the flat list: nodes from category_subject,
		// registration records from register_info, then parent links.
		ArrayList<SubjectCategory> list = new ArrayList<SubjectCategory>();
		ResultSet c = new ResultSet(db.rawQuery("SELECT * FROM "
				+ UserDataBaseHelper.CATEGORY_SUBJECT_TABLE, null));
		while (c.moveToNext()) {
			long id = c.getLong(c.getColumnIndex("_id"));
			long parent = c.getLong(c.getColumnIndex("parent_id"));
			// A NULL parent_id reads as 0 and, like a stored 0, means top level, so it becomes -1.
			if (parent == 0)
				parent = -1;
			String title = c.getString(c.getColumnIndex("subject_title"));

			SubjectCategory.Type type = SubjectCategory.Type
					.fromRawValue(c.getInt(c.getColumnIndex("subject_type")));
			
			SubjectCategory subject = null;
			// Only the CATEGORY type builds a plain SubjectCategory; every other type builds a
			// SubjectItem, which can hold registration records.
			if(type == SubjectCategory.Type.CATEGORY){
				subject = new SubjectCategory(id, title);
			}else{
				subject = new SubjectItem(id, title);
			}
		
			subject.parent = parent;
			subject.enabled = c.getInt(c.getColumnIndex("subject_enabled")) != 0;
			subject.hidden = c.getInt(c.getColumnIndex("subject_hidden")) != 0;
			subject.order = c.getLong(c.getColumnIndex("subject_order"));
			list.add(subject);
		}
		c.close();

		// Each registration row is compared with every node in the list, and only SubjectItem
		// nodes with the same id receive it.
		c = new ResultSet(db.rawQuery("SELECT * FROM "
				+ UserDataBaseHelper.REGISTER_INFO_TABLE, null));
		while (c.moveToNext()) {
			long subjectID = c.getLong(c.getColumnIndex("subject_id"));

			for (int i = 0; i < list.size(); i++) {
				SubjectCategory subject = list.get(i);
				if ((subject instanceof SubjectItem)
						&& subject.id == subjectID) {
					RegisterInfo info = new RegisterInfo();
					info.id = c.getLong(c.getColumnIndex("_id"));
					info.subjectID = subjectID;
					info.imei = c.getString(c.getColumnIndex("imei"));
					info.card = c.getString(c.getColumnIndex("card"));
					info.createTime = new Date(c.getLong(c
							.getColumnIndex("create_time")));
					info.expireTime = new Date(c.getLong(c
							.getColumnIndex("expire_time")));
					info.validTime = new Date(c.getLong(c
							.getColumnIndex("valid_time")));
					SubjectItem sub = (SubjectItem) subject;
					if (sub.infos == null)
						sub.infos = new ArrayList<RegisterInfo>();
					sub.infos.add(info);
				}
			}
		}
		c.close();

		// Example: rows (1, parent NULL) and (2, parent 1) give a result of [1], with node 2 in
		// 1's childs. A node whose parent id matches no row is left out of the returned tree.
		ArrayList<SubjectCategory> datas = new ArrayList<SubjectCategory>();
		for (SubjectCategory subject : list) {
			if (subject.parent == -1) {
				datas.add(subject);
			} else {
				for (int i = 0; i < list.size(); i++) {
					SubjectCategory parent = list.get(i);
					if (parent.id == subject.parent) {
						if (parent.childs == null)
							parent.childs = new ArrayList<SubjectCategory>();
						parent.childs.add(subject);
						subject.setParent(parent);
						break;
					}
				}
			}
		}

		return datas;
	}

	/***
	 * 获取已有题库列表
	 * */
	public static ArrayList<SubjectItem> getHasSubjects(Context context, SQLiteDatabase db) {
		// Returns a flat list of items, without parent links, that have a local database file,
		// each with its registration records attached.
		ArrayList<SubjectItem> datas = null;

		ArrayList<SubjectItem> list = new ArrayList<SubjectItem>();
		ResultSet c = new ResultSet(db.rawQuery("SELECT * FROM "
				+ UserDataBaseHelper.CATEGORY_SUBJECT_TABLE
				+ " WHERE subject_type >= 0", null));
		while (c.moveToNext()) {
			long id = c.getLong(c.getColumnIndex("_id"));
			long parent = c.getLong(c.getColumnIndex("parent_id"));
			if (parent == 0)
				parent = -1;
			String title = c.getString(c.getColumnIndex("subject_title"));

			SubjectItem subject = new SubjectItem(id, title);
			subject.parent = parent;
			subject.enabled = c.getInt(c.getColumnIndex("subject_enabled")) != 0;
			subject.hidden = c.getInt(c.getColumnIndex("subject_hidden")) != 0;
			subject.order = c.getLong(c.getColumnIndex("subject_order"));
			
			// A row is kept only if a database file named by its id plus .sqlite exists in the
			// app's database directory.
			File file = context.getDatabasePath(subject.id+".sqlite");
			if(file.exists()){
				list.add(subject);
			}
		}
		c.close();

		c = new ResultSet(db.rawQuery("SELECT * FROM "
				+ UserDataBaseHelper.REGISTER_INFO_TABLE, null));
		// Registration rows attach only to the items kept above; rows for other subjects are
		// ignored.
		while (c.moveToNext()) {
			long subjectID = c.getLong(c.getColumnIndex("subject_id"));

			for (int i = 0; i < list.size(); i++) {
				SubjectItem subject = list.get(i);
				if (subject.id == subjectID) {
					RegisterInfo info = new RegisterInfo();
					info.id = c.getLong(c.getColumnIndex("_id"));
					info.subjectID = subjectID;
					info.imei = c.getString(c.getColumnIndex("imei"));
					info.card = c.getString(c.getColumnIndex("card"));
					info.createTime = new Date(c.getLong(c
							.getColumnIndex("create_time")));
					info.expireTime = new Date(c.getLong(c
							.getColumnIndex("expire_time")));
					info.validTime = new Date(c.getLong(c
							.getColumnIndex("valid_time")));

					if (subject.infos == null)
						subject.infos = new ArrayList<RegisterInfo>();
					subject.infos.add(info);
				}
			}
		}
		c.close();
		datas = new ArrayList<SubjectItem>();
		// An item is returned if it has at least one registration record or its database file
		// exists.
		for (int i = 0; i < list.size(); i++) {
			SubjectItem subject = list.get(i);
			if (subject.infos != null && subject.infos.size() > 0) {
				datas.add(subject);
			}else{
				File file = context.getDatabasePath(subject.id+".sqlite");
				if(file.exists()){
					datas.add(subject);
				}
			}
		}

		return datas;
	}
}
