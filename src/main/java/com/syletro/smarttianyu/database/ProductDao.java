/*
 * Stores products in tab_product and rebuilds Product objects from it, through one shared instance
 * from getInstance. saveProductList upserts each product by id via saveProduct, and updateProduct
 * writes one product directly. Both use buildContentValues, which leaves out empty fields and a
 * zero favourite. Reads select by company, by favourite flag, by one id or by a list of ids, and
 * each passes its cursor rows through cursorToProduct, which also parses the stored parameter text
 * with ResponseParser. Each public method first loads a handle from DatabaseHelper into the static
 * database field.
 */
package com.syletro.smarttianyu.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.syletro.smarttianyu.model.Product;
import com.syletro.smarttianyu.util.LogUtils;
import com.syletro.smarttianyu.util.ResponseParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ProductDao {
    private static SQLiteDatabase database = null;

    private ProductDao() {

    }

    /**
     * The JVM creates the single instance when this holder is first loaded, on the first
     * getInstance call.
     */
    private static class InstanceHolder
    {
        public static ProductDao instance = new ProductDao();
    }

    public static synchronized ProductDao getInstance()
    {
        return InstanceHolder.instance;
    }

    /**
     * Synchronized on the instance, so two batches from this DAO do not interleave; the other
     * methods are not synchronized. Null or empty lists return before a handle is fetched. Each
     * product is saved separately, and a failing one is caught inside saveProduct without stopping
     * the loop.
     */
    public synchronized void saveProductList(List<Product> products)
    {
        if(products == null || products.size() == 0)
            return;

        database = DatabaseHelper.getInstance().getWritableDatabase();
        try
        {
            for(int i = 0; i < products.size(); i++)
            {
                Product product = products.get(i);
                saveProduct(database, product);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the id, then updates that row or inserts a new one. Returns the row id after an
     * insert, 0 after an update, and -1 on failure.
     */
    private long saveProduct(SQLiteDatabase database, Product product)
    {
        long id = -1;
        Cursor cursor = null;
        try
        {
            ContentValues values = buildContentValues(product);
            String sql = "select * from tab_product where id = ?";
            cursor = database.rawQuery(sql, new String[]{String.valueOf(product.getId())});
            // Any matching row selects the update path; with no match, the insert runs with the
            // same values.
            if(cursor.moveToFirst())
            {
                LogUtils.logMessage("product已存在，更新:" + product.getName());
                database.update("tab_product", values, "id =?", new String[]{product.getId()});
                id = 0;
            }
            else
            {
                LogUtils.logMessage("product不存在，插入:" + product.getName());
                id = database.insert("tab_product", null, values);
                LogUtils.logMessage("插入product成功:" + product.getName());
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(cursor != null)
                cursor.close();
        }
        return id;
    }

    /**
     * Removes every product of one company; companyId is bound as an argument.
     */
    public void deleteByCompanyId(String companyId)
    {
        String sql = "delete from tab_product where company_id = ?";
        database = DatabaseHelper.getInstance().getWritableDatabase();
        database.execSQL(sql, new Object[]{String.valueOf(companyId)});
    }

    /**
     * Updates by id without checking that the row exists, so an unknown id changes nothing. Empty
     * fields are not written and keep their stored values.
     */
    public void updateProduct(Product product)
    {
        database = DatabaseHelper.getInstance().getWritableDatabase();
        try
        {
            ContentValues values = buildContentValues(product);
            LogUtils.logMessage("product更新:" + product.getName());
            database.update("tab_product", values, "id =?", new String[]{product.getId()});
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns every product whose company_id equals companyId, in no set order. The list is empty
     * if none match; on a read failure it keeps the rows read before the failure.
     */
    public List<Product> getProductsByCompany(String companyId)
    {
        List<Product> list = new ArrayList<Product>();

        String sql = "select * from tab_product where company_id = ?";
        Cursor cursor = null;
        try
        {
            database = DatabaseHelper.getInstance().getReadableDatabase();
            cursor = database.rawQuery(sql, new String[]{String.valueOf(companyId)});
            while(cursor.moveToNext())
            {
                list.add(cursorToProduct(cursor));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(cursor != null)
                cursor.close();
        }
        return list;
    }


    /**
     * Lists the products flagged by setFavourite(id, true), which stores 1.
     */
    public List<Product> getFavouriteProducts()
    {
        List<Product> list = new ArrayList<Product>();

        String sql = "select * from tab_product where favourite = 1";
        Cursor cursor = null;
        try
        {
            database = DatabaseHelper.getInstance().getReadableDatabase();
            cursor = database.rawQuery(sql, new String[]{});
            while(cursor.moveToNext())
            {
                Product product = cursorToProduct(cursor);
                list.add(product);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * Maps the first matching row. With no row, or when cursorToProduct throws, an empty Product
     * is returned instead of null.
     */
    public Product getProductById(String id)
    {
        String sql = "select * from tab_product where id = ?";
        Cursor cursor = null;
        try
        {
            database = DatabaseHelper.getInstance().getReadableDatabase();
            cursor = database.rawQuery(sql, new String[]{String.valueOf(id)});
            if(cursor.moveToNext())
                return cursorToProduct(cursor);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(cursor != null)
                cursor.close();
        }
        return new Product();
    }

    /**
     * Builds a quoted IN list by hand because the number of ids varies: ids {a, b'c} give
     * ('a','b''c'). A null array throws before the try, since ids.length is read first.
     */
    public List<Product> getProductsByIds(String[] ids)
    {
        List<Product> list = new ArrayList<Product>();

        StringBuffer idsStr = new StringBuffer("(");
        for(int i = 0; i < ids.length; i++)
        {
            // quotes inside an id are doubled so the literal stays intact
            idsStr.append("'").append(String.valueOf(ids[i]).replace("'", "''")).append("'");
            // Adds a comma after every id except the last.
            if(i < ids.length - 1)
                idsStr.append(",");
        }
        idsStr.append(")");

        String sql = "select * from tab_product where id in " + idsStr.toString();
        Cursor cursor = null;
        try
        {
            database = DatabaseHelper.getInstance().getReadableDatabase();
            // Passes no bind arguments, because the ids are already inside the SQL text.
            cursor = database.rawQuery(sql, new String[]{});
            while(cursor.moveToNext())
            {
                list.add(cursorToProduct(cursor));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * Reads columns by name, so their order in the table does not matter. company_name fills
     * brandName, which buildContentValues writes back to the same column. The declared
     * JSONException comes from the parameter parsing, and callers catch it, which ends their read.
     */
    private Product cursorToProduct(Cursor cursor) throws JSONException {
        Product product = new Product();
        product.setId(cursor.getString(cursor.getColumnIndex("id")));
        product.setName(cursor.getString(cursor.getColumnIndex("name")));
        product.setImg(cursor.getString(cursor.getColumnIndex("image")));

        product.setCompanyId(cursor.getString(cursor.getColumnIndex("company_id")));
        product.setBrandName(cursor.getString(cursor.getColumnIndex("company_name")));
        product.setProductCode(cursor.getString(cursor.getColumnIndex("p_code")));
        product.setProductName(cursor.getString(cursor.getColumnIndex("p_name")));
        product.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
        product.setFavourite(cursor.getInt(cursor.getColumnIndex("favourite")));

        // parameter is kept both as raw text and as parsed items, so buildContentValues can write
        // the raw text back on the next save.
        String parameter = cursor.getString(cursor.getColumnIndex("parameter"));
        product.setParameter(parameter);
        product.setItems(ResponseParser.parseParameterItems(parameter));
        product.setH5Url(cursor.getString(cursor.getColumnIndex("h5_url")));
        return product;
    }

    /**
     * Writes 1 or 0 to favourite; with no row for id, nothing changes.
     */
    public void setFavourite(String id, boolean isFavourite)
    {
        database = DatabaseHelper.getInstance().getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("favourite", isFavourite ? 1 : 0);
        database.update("tab_product", contentValues, "id = ?", new String[] {id});
    }

    /**
     * Resets favourite to 0 on every product.
     */
    public void clearFavourites()
    {
        database = DatabaseHelper.getInstance().getWritableDatabase();
        database.execSQL("update tab_product set favourite = 0");
    }

    /**
     * Puts a column only for a non-empty field. favourite is put only when non-zero, so saving a
     * product with favourite 0 does not clear a flag already stored. brandName goes to
     * company_name, the column cursorToProduct reads it from.
     */
    private ContentValues buildContentValues(Product product)
    {
        ContentValues values = new ContentValues();
        if(!TextUtils.isEmpty(product.getId()))
            values.put("id", product.getId());
        if(product.getFavourite() != 0)
            values.put("favourite", product.getFavourite());
        if(!TextUtils.isEmpty(product.getH5Url()))
            values.put("h5_url", product.getH5Url());
        if(!TextUtils.isEmpty(product.getName()))
            values.put("name", product.getName());
        if(!TextUtils.isEmpty(product.getImg()))
            values.put("image", product.getImg());
        if(!TextUtils.isEmpty(product.getDesc()))
            values.put("desc", product.getDesc());
        if(!TextUtils.isEmpty(product.getCompanyId()))
            values.put("company_id", product.getCompanyId());
        if(!TextUtils.isEmpty(product.getBrandName()))
            values.put("company_name", product.getBrandName());
        if(!TextUtils.isEmpty(product.getProductCode()))
            values.put("p_code", product.getProductCode());
        if(!TextUtils.isEmpty(product.getProductName()))
            values.put("p_name", product.getProductName());
        if(!TextUtils.isEmpty(product.getParameter()))
            values.put("parameter", product.getParameter());
        return values;
    }
}
