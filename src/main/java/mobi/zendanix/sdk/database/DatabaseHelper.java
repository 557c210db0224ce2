/*
 * Keeps recommended-app records in one SQLite table and reads them back by app type. Callers share
 * one instance from getInstance, and onCreate builds the table the first time the database file is
 * opened. The list insert clears the rows of one app type and inserts each record inside a single
 * transaction. It commits only when every insert succeeded, so a failed refresh leaves the earlier
 * rows of that type in place. The readers return the highest stored version, or -1, and the rows
 * of one app type as RApp objects.
 */
package mobi.zendanix.sdk.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import app.telrilin.fkcaidianshi.common.Logs;
import mobi.zendanix.sdk.model.RApp;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String TAG = "DatabaseHelper";
	private static final int DATABASE_VERSION = 1; // 数据库版本号
	private static final String DATABASE_NAME = "mobi_zendanix_sdk_ra"; // 数据库名
	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static DatabaseHelper mInstance = null;

	/**
	 * Only the first call's context builds the helper; contexts passed on later calls are ignored.
	 */
	public static DatabaseHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DatabaseHelper(context);
		}
		return mInstance;
	}

	private DatabaseHelper(Context context) {
		this(context, DATABASE_NAME);
	}

	private DatabaseHelper(Context context, String databaseName) {
		this(context, databaseName, DATABASE_VERSION);
	}

	private DatabaseHelper(Context context, String databaseName, int version) {
		this(context, databaseName, null, version);
	}

	/**
	 * The other constructors all end here, filling in the default name, version 1 and a null
	 * cursor factory.
	 */
	private DatabaseHelper(Context context, String databaseName,
			SQLiteDatabase.CursorFactory cursorFactory, int version) {
		super(context, databaseName, cursorFactory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createRecommendAppTable(db);
	}

	/**
	 * The version is fixed at 1, so this is never reached now; raising DATABASE_VERSION without
	 * adding steps here would keep the old table layout.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Do nothing
	}

	/**
	 * 创建推荐应用表
	 */
	public void createRecommendAppTable(SQLiteDatabase db) {
		// The `type` column is TEXT, while the INTEGER app_type column is what the delete and read
		// methods filter on. If this SQL fails, the error is only printed, and later queries then
		// fail inside their own catch blocks.
		String sql = "CREATE TABLE recommend_app (_id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ "name TEXT NOT NULL, icon TEXT, image_url TEXT, file_url TEXT, rating INTEGER, "
				+ "point INTEGER, point_tag TEXT, type TEXT, desc TEXT, state INTEGER,app_type INTEGER,version INTEGER )";

		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 插入新的推荐应用
	 */
	public boolean insertRecommendApp(SQLiteDatabase db, RApp ra, int type,
			long version) {
		boolean ret = false;
		// The twelve placeholders map in order to the twelve values in args, with app_type and
		// version coming from the parameters rather than from ra.
		String sql = "INSERT INTO recommend_app(name, icon, image_url, file_url, rating, point, point_tag, type, desc,state,app_type,version) values("
				+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		// 所有值都以文本绑定，与带引号的字面量效果一致
		Object[] args = new Object[] {
				String.valueOf(ra.getName()),
				String.valueOf(ra.getIcon()),
				String.valueOf(ra.getImageUrl()),
				String.valueOf(ra.getFileUrl()),
				String.valueOf(ra.getRating()),
				String.valueOf(ra.getPoint()),
				String.valueOf(ra.getPointTag()),
				String.valueOf(ra.getType()),
				String.valueOf(ra.getDesc()),
				String.valueOf(ra.getState()),
				String.valueOf(type),
				String.valueOf(version) };

		Logs.e("kke", "sql = " + sql);
		try {
			// SQLite column affinity turns the bound text back into numbers in INTEGER columns;
			// for example, "5" bound for rating is stored as the integer 5.
			db.execSQL(sql, args);
			// Reached only when execSQL returned without throwing.
			ret = true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 删除所有的推荐应用
	 */
	public boolean clearRecommendApp(SQLiteDatabase db) {
		boolean ret = false;

		String sql = "DELETE FROM recommend_app";

		try {
			db.execSQL(sql);
			ret = true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 删除指定类型的推荐应用
	 */
	public boolean clearRecommendApp(SQLiteDatabase db, int type) {
		boolean ret = false;

		// type is an int, so the concatenation can only produce text such as app_type=2.
		String sql = "DELETE FROM recommend_app where app_type=" + type;

		try {
			db.execSQL(sql);
			ret = true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 插入新的推荐应用（先清空数据库）
	 */
	public boolean insertRecommendApp(List<RApp> list, int type, long version) {
		// k counts the inserts that succeeded.
		boolean ret = false;
		int k = 0;

		// The first writable open also runs onCreate if the table does not exist yet.
		SQLiteDatabase db = getWritableDatabase();
		// 使用事务
		db.beginTransaction();

		try {
			// 删除旧有的推荐数据
			if (clearRecommendApp(db, type)) {

				for (int i = 0; i < list.size(); i++) {
					if (insertRecommendApp(db, list.get(i), type, version)) {
						k++;
					}
				}

				// Example: with 3 records where one insert fails, k is 2, so the transaction is
				// not marked successful. endTransaction then rolls back the delete as well, and
				// the method returns false. An empty list gives k = 0 = size, so the delete alone
				// is committed and the method returns true.
				if (k == list.size()) {
					ret = true;
					db.setTransactionSuccessful();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, committing only if setTransactionSuccessful was reached and
			// rolling back otherwise.
			db.endTransaction();
		}

		return ret;
	}

	/**
	 * 获得推荐列表的版本号
	 */
	public long getRecommendAppVarsion() {
		// Stays -1 only when the query throws or returns no row.
		long version = -1;
		SQLiteDatabase db = getReadableDatabase();

		try {
			String sql = "select max(version) as version from recommend_app  ";
			Cursor cursor = db.rawQuery(sql, null);

			if (cursor != null) {
				// The alias "as version" is what makes this column lookup work.
				int varsionIndex = cursor.getColumnIndex("version");

				if (cursor.moveToFirst()) {
					version = cursor.getLong(varsionIndex);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return version;
	}

	/**
	 * 获得推荐应用数据
	 * 
	 * @param appType
	 *            应用类型
	 */
	public ArrayList<RApp> getRecommendAppData(int appType) {
		Logs.e("kke", "getRecommendAppData");
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<RApp> list = new ArrayList<RApp>();
		try {
			// Selects every column of the rows whose app_type equals appType, which is bound as a
			// string.
			Cursor cursor = db
					.query(
							"recommend_app",
							null,
							" app_type=? ",
							new String[] { Integer.toString(appType) },
							null, null, null);

			if (cursor != null) {
				int idIndex = cursor.getColumnIndex("_id");
				int nameIndex = cursor.getColumnIndex("name");
				int iconIndex = cursor.getColumnIndex("icon");
				int imageIndex = cursor.getColumnIndex("image_url");
				int fileIndex = cursor.getColumnIndex("file_url");
				int ratingIndex = cursor.getColumnIndex("rating");
				int pointIndex = cursor.getColumnIndex("point");
				int pointTagIndex = cursor.getColumnIndex("point_tag");
				int typeIndex = cursor.getColumnIndex("type");
				int descIndex = cursor.getColumnIndex("desc");
				int stateIndex = cursor.getColumnIndex("state");
				int appTypeIndex = cursor.getColumnIndex("app_type");
				int varsionIndex = cursor.getColumnIndex("version");

				// On an empty cursor, isAfterLast is already true here, so the loop body never
				// runs.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					RApp ra = new RApp();

					ra.setId(cursor.getInt(idIndex));
					ra.setName(cursor.getString(nameIndex));
					ra.setIcon(cursor.getString(iconIndex));
					ra.setImageUrl(cursor.getString(imageIndex));
					ra.setFileUrl(cursor.getString(fileIndex));
					ra.setRating(cursor.getInt(ratingIndex));
					ra.setPoint(cursor.getInt(pointIndex));
					ra.setPointTag(cursor.getString(pointTagIndex));
					ra.setType(cursor.getInt(typeIndex));
					ra.setDesc(cursor.getString(descIndex));
					ra.setState(cursor.getInt(stateIndex));
					ra.setAppType(cursor.getInt(appTypeIndex));
					ra.setVersion(cursor.getLong(varsionIndex));

					list.add(ra);

					cursor.moveToNext();
				}

				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Never null: the list is empty when there are no rows or the query threw.
		return list;
	}

	/**
	 * Closes the helper's database when the object is collected; any error from close is ignored.
	 */
	@Override
	protected void finalize() throws Throwable {
		try {
			close();
		} catch (Exception e) {
		}
		super.finalize();
	}
}
