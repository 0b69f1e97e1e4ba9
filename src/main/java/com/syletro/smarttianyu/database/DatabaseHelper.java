/*
 * Opens the app's single SQLite file, zhty.db, and creates its whole schema the first time the
 * file is made. One helper is built when the class loads and handed out by getInstance, so every
 * DAO shares the same helper and the connection it caches. onCreate lays out one table for each
 * kind of stored content, each keyed by an autoincrement aid that sits beside any separate text
 * id. onUpgrade changes nothing, so the schema stays as version 1 defines it.
 */
package com.syletro.smarttianyu.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syletro.smarttianyu.SmartTYApplication;
import com.syletro.smarttianyu.util.LogUtils;

/**
 * Extends SQLiteOpenHelper, which opens zhty.db lazily on the first getWritableDatabase or
 * getReadableDatabase call and reuses that connection for later calls.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Built eagerly during class loading from SmartTYApplication.getInstance(), so the first use
     * of this class must come after the application object exists. The file name and the version 1
     * passed here decide which file is opened and when onUpgrade would run.
     */
    private static DatabaseHelper INSTANCE = new DatabaseHelper(SmartTYApplication.getInstance(), "zhty.db", null, 1);

    /**
     * Private so that INSTANCE is the only helper; a second helper on the same file would cache
     * its own separate connection.
     */
    private DatabaseHelper(Context context, String name,
                          SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Returns the helper made at class load; the field is set once and never reassigned in this
     * class.
     */
    public static DatabaseHelper getInstance() {
        return INSTANCE;
    }

    /**
     * SQLiteOpenHelper calls this only when zhty.db does not exist yet, so a table added here
     * never reaches an install that already has the file. No column has a default value or a
     * unique rule, so any column left out of an insert is NULL and the same text id can be stored
     * more than once. tab_compare matches the three columns CompareDao writes, and
     * tab_ep_equipment holds the rows EquipmentDao reads and writes. The two equipment tables
     * before it share its column list, and tab_talents and tab_received_talents share one layout,
     * with educations and experiences kept as TEXT.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Logs the database being set up; this runs once for each freshly created file.
        LogUtils.logMessage("onCreate" + db);
        // users
        db.execSQL("CREATE TABLE tab_user (aid INTEGER primary key autoincrement, username TEXT, phone TEXT, email TEXT" +
                ", name TEXT, avatar TEXT, birth TEXT, degree TEXT, dateofwork TEXT, expected_salary TEXT" +
                ", resume_status INTEGER, contract_name TEXT, exp_job TEXT, exp_job_type TEXT, exp_job_desc TEXT" +
                ", sex TEXT, pwd TEXT, live_city TEXT, type INTEGER, level INTEGER); ");
        // banner
        db.execSQL("CREATE TABLE tab_banner (aid INTEGER primary key autoincrement, id TEXT" +
                ", pic TEXT, link TEXT, title TEXT);");
        // news
        db.execSQL("CREATE TABLE tab_news (aid INTEGER primary key autoincrement, id TEXT" +
                ", title TEXT, public_date TEXT, thubnail TEXT, image TEXT, origin TEXT, h5_url TEXT,favourite INTEGER" +
                ", content TEXT);");
        // exhibition
        db.execSQL("CREATE TABLE tab_exhibition (aid INTEGER primary key autoincrement, id TEXT" +
                ", public_date TEXT, start_date TEXT, name TEXT, avatar TEXT, birth TEXT, end_date TEXT, address TEXT" +
                ", building TEXT, organizer TEXT, website TEXT, thubnail TEXT, h5_url TEXT,favourite INTEGER" +
                ", title TEXT, image TEXT, instruction TEXT); ");
        // project biddings
        db.execSQL("CREATE TABLE tab_projectbidding (aid INTEGER primary key autoincrement, id TEXT" +
                ", title TEXT, corporation TEXT, area TEXT, end_date TEXT, start_date TEXT, description TEXT" +
                ", h5_url TEXT,favourite INTEGER, contact TEXT, phone TEXT); ");
        // equipment_sell
        db.execSQL("CREATE TABLE tab_equipment_sell (aid INTEGER primary key autoincrement, id TEXT" +
                ", title TEXT, image TEXT, price TEXT, public_date TEXT, parameter TEXT, brand TEXT, product TEXT" +
                ", model TEXT, factory_date TEXT, newold_degree TEXT, city TEXT, status INTEGER, type INTEGER" +
                ", image2 TEXT, image3 TEXT, h5_url TEXT,favourite INTEGER, desc TEXT, contact TEXT, phone TEXT); ");
        // equipment_rent
        db.execSQL("CREATE TABLE tab_equipment_rent (aid INTEGER primary key autoincrement, id TEXT" +
                ", title TEXT, image TEXT, price TEXT, public_date TEXT, parameter TEXT, brand TEXT, product TEXT" +
                ", model TEXT, factory_date TEXT, newold_degree TEXT, city TEXT, status INTEGER, type INTEGER" +
                ", image2 TEXT, image3 TEXT, h5_url TEXT,favourite INTEGER, desc TEXT, contact TEXT, phone TEXT); ");
        // ep_equipment
        db.execSQL("CREATE TABLE tab_ep_equipment (aid INTEGER primary key autoincrement, id TEXT" +
                ", title TEXT, image TEXT, price TEXT, public_date TEXT, parameter TEXT, brand TEXT, product TEXT" +
                ", model TEXT, factory_date TEXT, newold_degree TEXT, city TEXT, status INTEGER, type INTEGER" +
                ", image2 TEXT, image3 TEXT, h5_url TEXT,favourite INTEGER, desc TEXT, contact TEXT, phone TEXT); ");
        // article
        db.execSQL("CREATE TABLE tab_article (aid INTEGER primary key autoincrement, id TEXT" +
                ", title TEXT, public_date TEXT, origin TEXT, content TEXT, thumbnail TEXT, h5_url TEXT,favourite INTEGER" +
                ", image TEXT); ");
        // recruitment
        db.execSQL("CREATE TABLE tab_recruitment (aid INTEGER primary key autoincrement, id TEXT" +
                ", title TEXT, company TEXT, degree TEXT, experience TEXT, area TEXT, date TEXT" +
                ", valid_date TEXT, age TEXT, phone TEXT, salary TEXT, numbers INTEGER, description TEXT" +
                ", address TEXT, email TEXT, welfare TEXT, passed INTEGER, cp_desc TEXT, deliver INTEGER, category TEXT" +
                ", h5_url TEXT,favourite INTEGER, website TEXT, scale TEXT); ");
        // ep_recruitment
        db.execSQL("CREATE TABLE tab_ep_recruitment (aid INTEGER primary key autoincrement, id TEXT" +
                ", title TEXT, company TEXT, category TEXT, degree TEXT, experience TEXT, area TEXT, date TEXT" +
                ", valid_date TEXT, age TEXT, phone TEXT, salary TEXT, numbers INTEGER, description TEXT" +
                ", address TEXT, email TEXT, welfare TEXT, total INTEGER, h5_url TEXT,favourite INTEGER, website TEXT" +
                ", scale TEXT); ");
        // search_history
        db.execSQL("CREATE TABLE tab_search_history (aid INTEGER primary key autoincrement, content TEXT, type TEXT); ");
        // product types
        db.execSQL("CREATE TABLE tab_product_type (aid INTEGER primary key autoincrement, code TEXT, name TEXT); ");
        // companies
        db.execSQL("CREATE TABLE tab_company (aid INTEGER primary key autoincrement, id TEXT, name TEXT, image TEXT" +
                ", first_letter TEXT, desc TEXT, code TEXT, recommend INTEGER); ");
        // products
        db.execSQL("CREATE TABLE tab_product (aid INTEGER primary key autoincrement, id TEXT, name TEXT, image TEXT" +
                ", parameter TEXT, company_name TEXT, p_code TEXT, p_name TEXT, h5_url TEXT,favourite INTEGER, desc TEXT" +
                ", company_id TEXT); ");
        // compares
        db.execSQL("CREATE TABLE tab_compare (aid INTEGER primary key autoincrement, title TEXT, type TEXT" +
                ", product_id TEXT); ");
        // onsale goods
        db.execSQL("CREATE TABLE tab_onsale_goods (aid INTEGER primary key autoincrement, id TEXT" +
                ", brand TEXT, model TEXT, product TEXT, img1 TEXT, img2 TEXT, img3 TEXT); ");

        // talents
        db.execSQL("CREATE TABLE tab_talents (aid INTEGER primary key autoincrement, id TEXT" +
                ", update_date TEXT" +
                ", tel TEXT" +
                ", email TEXT" +
                ", name TEXT" +
                ", sex TEXT" +
                ", avatar TEXT" +
                ", birth TEXT" +
                ", degree TEXT" +
                ", date_of_work TEXT" +
                ", expected_salary TEXT" +
                ", expected_post TEXT" +
                ", category TEXT" +
                ", city TEXT" +
                ", educations TEXT" +
                ", experiences TEXT" +
                "); ");

        // received_talents
        db.execSQL("CREATE TABLE tab_received_talents (aid INTEGER primary key autoincrement, id TEXT" +
                ", update_date TEXT" +
                ", tel TEXT" +
                ", email TEXT" +
                ", name TEXT" +
                ", sex TEXT" +
                ", avatar TEXT" +
                ", birth TEXT" +
                ", degree TEXT" +
                ", date_of_work TEXT" +
                ", expected_salary TEXT" +
                ", expected_post TEXT" +
                ", category TEXT" +
                ", city TEXT" +
                ", educations TEXT" +
                ", experiences TEXT" +
                "); ");

        // 消息推送
        db.execSQL("CREATE TABLE tab_pushmsg (aid INTEGER primary key autoincrement, id TEXT" +
                ", title TEXT" +
                ", content TEXT" +
                ", read_state INTEGER" +
                ", date TEXT" +
                ", h5_url TEXT" +
                ");");

    }

    /**
     * Runs only when the version passed to the constructor is raised above the one stored in the
     * file. As written it only logs, so raising the version by itself leaves every existing table
     * and row unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtils.logMessage("onUpgrade" + oldVersion + ";" + newVersion);
        LogUtils.logMessage("onUpgrade" + db);
    }
}
