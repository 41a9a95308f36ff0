/*
 * Supplies city suggestions from the t_city_info table through DBManager to a drop-down list. Each
 * filter request runs runQueryOnBackgroundThread, which builds a prefix match on city name or
 * abbreviation, resets list and returns a new cursor. bindView then shows each bound row's city
 * name and records it in list as a CityBean, so list holds the rows bound since the last query.
 */
package isky.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.TextView;

import isky.entity.bean.CityBean;
import isky.sqlite.tool.DBManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SearchCityAdapter extends CursorAdapter implements Filterable{
	private Context context;
	public List<CityBean> list = new ArrayList<CityBean>();// 当前搜索框显示的数据
	public DBManager dbManager;
	public Cursor currCursor;
	public SearchCityAdapter(Context c, Cursor cursor,Activity act) {
		super(c, cursor);
		context = c;
		dbManager = new DBManager(context);
	}
	@Override  
	  public void bindView(View view, Context context, Cursor cursor) {
	   ((TextView)view).setText(cursor.getString(1));
	   // One bean is added per bind call, so binding the same row again adds another entry;
	   // columns 0 and 2 are the _id and city_addr.
	   list.add(new CityBean(cursor.getInt(0),cursor.getString(1),cursor.getString(2)));
	  }

	  
	 @Override  
	  public View newView(Context context, Cursor     cursor, ViewGroup parent) {  
		 LayoutInflater inflate = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		 // The platform one-line drop-down item is a TextView, which bindView relies on when it
		 // casts.
		 TextView view = (TextView)inflate.inflate(android.R.layout.simple_dropdown_item_1line,null);    
		 view.setPadding(10, 10, 10,10);	 
		 return view;       
	  }
	 @Override 
	 public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		 Cursor cursor = null;
		 // escape single quotes so the input cannot break out of the SQL literal
		 String keyword = String.valueOf(constraint).replace("'", "''");
		 // Example: input "ab" gives city_name like 'ab%' or city_abbr like 'ab%', matching rows
		 // that start with ab in either column.
		 String whereStr = "city_name like '" + keyword + "%' or " +
		  			"city_abbr like '"+ keyword + "%'"; 
		 try{
			 dbManager.openDatabase();
			 // list is reset before querying, so it holds only beans bound from the new cursor.
			 list = new ArrayList<CityBean>();
			 // city_id is aliased as _id because CursorAdapter requires an _id column.
			 cursor = dbManager.SingleQuery("t_city_info", new String[]{"city_id as _id","city_name","city_addr"}, whereStr, null, null, null, null);
		 }catch(FileNotFoundException e){
			 
		 }catch(java.io.IOException e){
			 
		 }catch(Exception e){
			 
		 }
		 // If opening or querying the database fails, cursor stays null and null is returned.
		 return cursor;
	 }
}
