/*
 * Opens the local SQLite database under a name and version chosen by the caller, and creates the
 * OrderForm table of order rows when the database is first made.
 */
package hi.hhcoco15914.com.lanmaomarket.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地订单数据库，表OrderForm的列与插入语句的顺序一致
 */
public class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate only when the database file does not exist yet.
        db.execSQL("create table OrderForm(orderId text, shopname text, shopId integer, body text,"
                + " state text, price real, time text, username text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
