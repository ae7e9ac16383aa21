/*
 * Opens the app's SQLite file at version 1 and does no work in the create or upgrade hooks. Tables
 * are built only when upgrade is called explicitly. That call drops and recreates the port and
 * tide tables in one transaction, discarding all their rows.
 */
package cn.wellevex.classes;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private String tag = "DatabaseHelper";
    SettingHelper sthHelper;

    public DatabaseHelper(Context context) {
        super(context, "Tide.db", null, 1);
        sthHelper = new SettingHelper(context);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    /**
     * The caller passes an open, writable database. If any statement throws, the error is logged
     * and setTransactionSuccessful is skipped, so endTransaction rolls back and the previous
     * tables stay.
     */
    public void upgrade(SQLiteDatabase sqLiteDatabase) {
        try {

            sqLiteDatabase.beginTransaction();

            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS BD_Port");
            // SQLite does not enforce the declared NVARCHAR lengths, so the sizes here and in
            // BD_Tide do not limit stored text.
            String sql = "CREATE TABLE BD_Port (ID NVARCHAR(50),LandName NVARCHAR(50),CountryName NVARCHAR(50),ProvinceName NVARCHAR(50),PortName NVARCHAR(50))";
            sqLiteDatabase.execSQL(sql);

            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS BD_Tide");
            sql = "CREATE TABLE BD_Tide (PortID NVARCHAR(50),Date NVARCHAR(50),DateN NVARCHAR(50),Data NVARCHAR(5000))";
            sqLiteDatabase.execSQL(sql);


            sqLiteDatabase.setTransactionSuccessful();

        } catch (Exception ex) {
            Logs.addLog(tag, ex);
        } finally {
            // Runs in finally so the transaction is always closed, whether or not it succeeded.
            sqLiteDatabase.endTransaction();
        }
    }
}
