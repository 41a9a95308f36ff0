/*
 * Keeps one SQLite database file, copied from the app's raw resources on first open, and offers
 * query and write helpers for city search history, city info, and in-city and cross-city trip
 * records. The handle lives in the database field. openDatabase must run before any helper, and
 * most helpers close that handle in their finally block, so each such call needs a new
 * openDatabase first. Insert helpers check for their table, reopen the handle, create the table if
 * it is absent, then insert. Select helpers map each row into a list of beans.
 */
package isky.sqlite.tool;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import isky.app.config.Constant;
import isky.entity.bean.InnerBean;
import isky.entity.bean.OutsideBean;
import isky.user.view.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地区域数据库管理类
 * 
 */
public class DBManager {

	private Context context;
	/**
	 * Shared handle set by openDatabase and closed by closeDatabase; the query helpers read it
	 * directly, so it is null until the first openDatabase call.
	 */
	private SQLiteDatabase database;

	public static final String DB_NAME = "pinke.db"; // 保存的数据库文件名
	public static final String DB_PATH = "/data" + Constant.rootDirPath + "/" + "isky.user.view"; // 在手机里存放数据库的位置

	/**
	 * Chunk size in bytes used when copying the bundled database out of the resources.
	 */
	private final int BUFFER_SIZE = 500000;

	public DBManager(Context context) {
		this.context = context;
	}

	// 打开数据库，不存在就创建
	public void openDatabase() throws FileNotFoundException, IOException {
		// Stores the resolved handle so the helpers below can use it; a handle that is still open
		// is reused rather than replaced.
		this.database = this.openDatabase(DB_PATH + "/" + DB_NAME);
	}

	/**
	 * Copies the bundled resource to dbfile only when no file exists there, then returns the held
	 * handle if it is open, or opens dbfile otherwise; an existing file is never overwritten by
	 * the resource.
	 */
	private SQLiteDatabase openDatabase(String dbfile)
			throws FileNotFoundException, IOException {
		// 数据库不存在，创建数据库
		if (!(new File(dbfile).exists())) {
			// 加载db文件的输入流
			InputStream is = this.context.getResources().openRawResource(
					R.raw.pinke); 
			// 输出流
			FileOutputStream fos = new FileOutputStream(dbfile);
			// 字节缓冲区
			byte[] buffer = new byte[BUFFER_SIZE];
			// 读取的数据大小
			int count = 0;
			// Set only after the whole stream has been copied, so the finally block can recognise
			// a partial copy and delete it.
			boolean copied = false;
			try {
				while ((count = is.read(buffer)) > 0) {
					// 将数据写入到输出流中
					fos.write(buffer, 0, count);
				}
				copied = true;
			} finally {
				// 关闭；复制失败时删除不完整的文件，下次打开时重新复制
				fos.close();
				is.close();
				if (!copied)
					new File(dbfile).delete();
			}
		}

		SQLiteDatabase db = null;
		// A new handle is opened when none has been made yet or when a helper closed the previous
		// one.
		if (null == this.database) {
			db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);

		} else if (!this.database.isOpen()) {
			db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);

		} else {
			db = this.database;
		}

		return db;
	}

	/**
	 * 单表查询
	 * 
	 * */
	public Cursor SingleQuery(String tablename, String[] columns,
			String selection, String[] selectionArgs, String groupby,
			String having, String orderby) {

		// Passes straight to SQLiteDatabase.query; the caller owns the returned cursor and must
		// close it.
		Cursor cur = this.database.query(tablename, columns, selection,
				selectionArgs, groupby, having, orderby);

		return cur;
	}

	/**
	 * 多表查询
	 * 
	 * */
	public Cursor MultiQuery(String sql, String[] selectionArgs) {
		Cursor cursor = this.database.rawQuery(sql, selectionArgs);
		return cursor;
	}

	/**
	 * 添加城市搜索历史记录
	 * @param searchAddr 搜索地址
	 * @param cityId 城市ID
	 */
	public void AddCitySearchRecord(String searchAddr,int cityId) {
		try {

			// Matches on both address and city: the address is bound as an argument, while cityId
			// is concatenated into the clause; a null searchAddr becomes the text "null" through
			// String.valueOf.
			Cursor cursor = this.SingleQuery("t_city_search_history", new String[] { "search_id" }, "search_addr=? and city_id="+cityId, new String[] { String.valueOf(searchAddr) }, null, null, null);
			if (null != cursor) {

				int count = 0;
				// moveToNext succeeds only if a row exists, so count stays 0 when nothing matches
				// and otherwise equals the number of matching rows.
				if (cursor.moveToNext()) {
					count = cursor.getCount();
				}

				cursor.close();

				String sql = "";

				// An existing entry has its search_total raised by one and a new one starts at 1;
				// for example, searching the same address twice in one city leaves one row with
				// total 2.
				if (count > 0) {
					sql = " update t_city_search_history  set search_total=search_total+1 ";
					sql += " where search_addr=? and city_id="+cityId;
				} else {
					sql = " insert into t_city_search_history(search_addr,search_total,city_id) ";
					sql += " values(?,1,"+cityId+") ";
				}
				// Both statements have a single placeholder for the address, so one argument array
				// serves either branch.
				this.database.execSQL(sql, new Object[] { String.valueOf(searchAddr) });
			}

		} catch (Exception e) {
		} finally {
			// Closes the shared handle even on failure, so openDatabase is needed again before the
			// next helper call.
			this.closeDatabase();
		}

	}

	/**
	 * Reports whether sqlite_master lists a table with exactly this name; any error gives false,
	 * and the handle is closed afterwards.
	 */
	public boolean IsExistTable(String table_name) {

		boolean flag = false;
		try {

			String sql = " SELECT rootpage FROM sqlite_master where type='table' "
					+ "and name=? ";
			Cursor cursor = this.MultiQuery(sql, new String[] { String.valueOf(table_name) });

			if (null != cursor) {
				int count = 0;
				if (cursor.moveToNext()) {
					count = cursor.getCount();
				}
				cursor.close();
				if (count > 0)
					flag = true;
			}

		} catch (Exception e) {
		} finally {
			this.closeDatabase();
		}

		return flag;
	}

	/**
	 * 创建表
	 * 
	 * */
	public void CreateTable(String sql) {
		// Runs the given DDL on the shared handle without closing it, which lets the insert
		// helpers create a table and insert in one open session.
		this.database.execSQL(sql);
	}

	/**
	 * 插入数据
	 * 
	 * */
	public void InsertRecord(String sql) {
		this.database.execSQL(sql);
	}

	/**
	 * 删除数据
	 * 
	 * */
	public void DeleteRecord(String sql) {
		// Unlike CreateTable and InsertRecord, this closes the handle afterwards.
		this.database.execSQL(sql);
		this.closeDatabase();
	}

	
	/*
	 *************************市内出行功能自定义方法********************************
	 */
	
	/**
	 * 市内出行信息记录日志
	 * @param p_user_id
	 * @param p_info_type
	 * @param p_city_id
	 * @param p_city_name
	 * @param p_leave_place
	 * @param p_leave_longititude
	 * @param p_leave_latitude
	 * @param p_arrive_place
	 * @param p_arrive_longititude
	 * @param p_arrive_latitude
	 * @param p_split_fee
	 * @param p_leave_time
	 * @param p_seat_num
	 * @param p_passenger_num
	 * @param p_return_flag
	 * @param p_return_time
	 * @param p_info_des
	 * @param p_way_info
	 * @param p_car_type
	 * @param p_car_color
	 * @param p_car_num
	 */
	public void InsertNewInnerInfo(int p_user_id,int p_info_type,int p_city_id,String p_city_name,String p_leave_place,
			 String p_leave_longititude,String p_leave_latitude,String p_arrive_place,String p_arrive_longititude,
			 String p_arrive_latitude,int p_split_fee,String p_leave_time,int p_seat_num,int p_passenger_num,
			 int p_return_flag,String p_return_time,String p_info_des,String p_way_info,String p_car_type,
			 String p_car_color,String p_car_num) {
		
		// Builds the statement and its arguments first, then checks for the table, reopens,
		// creates the table if it is absent and inserts; any exception is dropped, and the handle
		// is closed either way.
		try {
			// The statement names twenty-two columns but has twenty-one placeholders: Trip_Time
			// gets a fixed literal, so args must follow the order of the remaining columns
			// exactly.
			String sql = " insert into  t_inner_info (User_ID,Info_Type,City_ID,City_Name,Leave_Place, " 
			+" Leave_Longititude,Leave_Latitude,Arrive_Place,Arrive_Longititude, " 
			+" Arrive_Latitude,Split_Fee,Leave_Time,Trip_Time,Seat_Num,Passenger_Num, "  
			+" Return_Flag,Return_Time,Info_Des,Way_Info,Car_Type,Car_Color,Car_Num) " 
			+" values(?,?,?,?,?,"
			+" ?,?,?,?, "
			+" ?,  ?,?,'暂不支持设置旅途时间',?,"
			+"?,  ?,?,?,?,  "
			+"?,?,?) " ;
			// String parameters go through String.valueOf, so a null one is stored as the text
			// "null" rather than SQL NULL; ints are boxed and bound as numbers.
			Object[] args = new Object[] { p_user_id, p_info_type, p_city_id, String.valueOf(p_city_name),
					String.valueOf(p_leave_place), String.valueOf(p_leave_longititude),
					String.valueOf(p_leave_latitude), String.valueOf(p_arrive_place),
					String.valueOf(p_arrive_longititude), String.valueOf(p_arrive_latitude), p_split_fee,
					String.valueOf(p_leave_time), p_seat_num, p_passenger_num, p_return_flag,
					String.valueOf(p_return_time), String.valueOf(p_info_des), String.valueOf(p_way_info),
					String.valueOf(p_car_type), String.valueOf(p_car_color), String.valueOf(p_car_num) };
			
			boolean flag = this.IsExistTable("t_inner_info");
			// IsExistTable 会关闭数据库，需重新打开
			this.openDatabase();
			if(!flag){
				// Schema used when the table is missing; the coordinates are VARCHAR even though
				// SelectedInnerInfo reads them back with getDouble.
				String sql1 =" CREATE TABLE t_inner_info ( "
				 +"  Info_ID INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
				 +"  User_ID INTEGER,"
				 +"Info_Type INTEGER NOT NULL,"
				 +"City_ID INTEGER NOT NULL, "
				 +" City_Name VARCHAR NOT NULL,"
				 +"Leave_Place VARCHAR NOT NULL,"
				 +"Leave_Longititude VARCHAR, " 
				 +" Leave_Latitude VARCHAR,"
				 +"Arrive_Place VARCHAR NOT NULL,"
				 +"Arrive_Longititude VARCHAR, " 
				 +" Arrive_Latitude VARCHAR,"
				 +"Split_Fee INTEGER,"
				 +"Leave_Time VARCHAR,"
				 +"Trip_Time VARCHAR, " 
				 +" Seat_Num INTEGER,"
				 +"Passenger_Num INTEGER,"
				 +"Return_Flag INTEGER NOT NULL,"
				 +"Return_Time VARCHAR, " 
				 +" Info_Des VARCHAR,"
				 +"Way_Info VARCHAR,"
				 +"Car_Type VARCHAR,"
				 +"Car_Color VARCHAR,"
				 +"Car_Num VARCHAR); "; 
				this.CreateTable(sql1);
				this.database.execSQL(sql, args);
			}else{
				this.database.execSQL(sql, args);
			}
			
		} catch (Exception e) {
		} finally {
			this.closeDatabase();
		}
	}
	
	/***
	 * 跨城出行信息记录
	 */
	public void InsertNewOutSideInfo(int p_user_id,int p_info_type,int p_leave_city_id,String p_leave_city_name,int p_arrive_city_id,
			String p_arrive_city_name,int p_split_fee,String p_leave_date,String p_leave_time,int p_trip_time,int p_seat_num,
			int p_passenger_num,int p_return_flag,String p_return_date,String p_info_des,int p_flexible_flag,String p_car_type) {
		
		try {
			// Seventeen columns are matched one for one, in the same order, by the seventeen
			// placeholders and the args array below.
			String sql = " insert into t_outside_info(User_ID, Info_Type, Leave_City_ID, Leave_City_Name, Arrive_City_ID, "
					+" Arrive_City_Name, Split_Fee, Leave_Date, Leave_Time, Trip_Time, Seat_Num, Passenger_Num, Return_Flag, "
					+" Return_Date, Info_Des, Flexible_Flag, Car_Type) "
					+" values (?,?,?,?, "
					+"?,?,?,?,?,"
					+" ?,?,?,?,?,"
					+ "?,?,? )";
			Object[] args = new Object[] { p_user_id, p_info_type, p_leave_city_id,
					String.valueOf(p_leave_city_name), p_arrive_city_id, String.valueOf(p_arrive_city_name),
					p_split_fee, String.valueOf(p_leave_date), String.valueOf(p_leave_time), p_trip_time,
					p_seat_num, p_passenger_num, p_return_flag, String.valueOf(p_return_date),
					String.valueOf(p_info_des), p_flexible_flag, String.valueOf(p_car_type) };

			boolean flag = this.IsExistTable("t_outside_info");
			// IsExistTable 会关闭数据库，需重新打开
			this.openDatabase();
			if(!flag){
				String sql1 =" CREATE TABLE t_outside_info ("
					+"Info_ID INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
					+" User_ID INTEGER,"
					+"Info_Type INTEGER NOT NULL,"
					+"Leave_City_ID INTEGER NOT NULL, "
					+" Leave_City_Name VARCHAR NOT NULL,"
					+"Arrive_City_ID INTEGER NOT NULL, "
					+" Arrive_City_Name VARCHAR NOT NULL,"
					+"Split_Fee INTEGER NOT NULL,"
					+"Leave_Date VARCHAR NOT NULL, "
					+" Leave_Time VARCHAR,"
					+"Trip_Time INTEGER,"
					+"Seat_Num INTEGER,"
					+"Passenger_Num INTEGER, "
					+" Return_Flag INTEGER,"
					+"Return_Date VARCHAR,"
					+"Info_Des VARCHAR,"
					+"Flexible_Flag INTEGER, "
					+" Car_Type VARCHAR);"; 
				
				this.CreateTable(sql1);
				this.database.execSQL(sql, args);
			}else{
				this.database.execSQL(sql, args);
			}
			
		} catch (Exception e) {
		} finally {
			this.closeDatabase();
		}
	}

	/***
	 * 获取市内出行某一出行方式的记录
	 * @param info_type
	 * @return
	 */
	public List<InnerBean> SelectedInnerInfo(int info_type) {

        List<InnerBean> list = null;
		try {

			// Info_Type is concatenated into the SQL, and the newest rows come first because
			// Info_ID is an autoincrement key; the order of the selected columns fixes the cursor
			// indexes used below.
			String sql = " select Info_ID,City_ID,City_Name,Leave_Place, "
					+" Leave_Longititude,Leave_Latitude,Arrive_Place,Arrive_Longititude, "
					+" Arrive_Latitude,Split_Fee,Leave_Time,Seat_Num,Passenger_Num, "
					+" Return_Flag,Return_Time,Info_Des,Way_Info,Car_Type,Car_Color,Car_Num "
					+" from t_inner_info where Info_Type="+info_type+" order by Info_ID desc ";
			
			Cursor cursor = this.MultiQuery(sql, null);
			// The list stays null if no cursor comes back, and it is empty when no row matches.
			if (null != cursor) {

					list = new ArrayList<InnerBean>();
					
					while(cursor.moveToNext()){
						
						InnerBean ccb = new InnerBean();
						
						ccb.setInfoId(cursor.getInt(0));
						ccb.setCityId(cursor.getInt(1));
						ccb.setCityName(cursor.getString(2));
						ccb.setLeavePlace(cursor.getString(3));
						// Coordinate columns are stored as text, so getDouble depends on SQLite's
						// numeric conversion of that text.
						ccb.setLeaveLongi(cursor.getDouble(4));
						ccb.setLeaveLati(cursor.getDouble(5));
						ccb.setArrivePlace(cursor.getString(6));
						ccb.setArriveLongi(cursor.getDouble(7));
						ccb.setArriveLati(cursor.getDouble(8));
						ccb.setSplitFee(cursor.getInt(9));
						ccb.setLeaveTime(cursor.getString(10));						
						ccb.setSeatNum(cursor.getInt(11));
						ccb.setPassengerNum(cursor.getInt(12));
						ccb.setReturnFlag(cursor.getInt(13));
						ccb.setReturnTime(cursor.getString(14));
						ccb.setRemark(cursor.getString(15));
						ccb.setWayInfo(cursor.getString(16));						
						ccb.setCarType(cursor.getString(17));
						ccb.setCarColor(cursor.getString(18));
						ccb.setCarNum(cursor.getString(19));
						
						list.add(ccb);
					}
					cursor.close();
				
			}

		} catch (Exception e) {
            // Discards any rows already read, so callers get null rather than a partial list.
            list = null;
		} finally {
			this.closeDatabase();
		}
		
		return list;
	}
	
	
	/***
	 * 获取跨城出行某一出行方式的记录
	 * @param info_type
	 * @return
	 */
	public List<OutsideBean> SelectedOutsideInfo(int info_type) {

        List<OutsideBean> list = null;
		try {

			// Info_ID is selected last, at index 16, while the other indexes follow the insert
			// column order.
			String sql = " select Info_Type,Leave_City_ID,Leave_City_Name,Arrive_City_ID,Arrive_City_Name, "
					+" Split_Fee,Leave_Date,Leave_Time,Trip_Time,Seat_Num,Passenger_Num,Return_Flag, "
					+" Return_Date,Info_Des,Flexible_Flag,Car_Type,Info_ID "
					+" from t_outside_info  where  Info_Type="+info_type+" order by Info_ID desc ";
			
			Cursor cursor = this.MultiQuery(sql, null);
			if (null != cursor) {

					list = new ArrayList<OutsideBean>();
					
					while(cursor.moveToNext()){
						
						OutsideBean outside = new OutsideBean();
						
						outside.setInfoId(cursor.getInt(16));
						outside.setInfoType(cursor.getInt(0));
						outside.setLeaveCityId(cursor.getInt(1));
						outside.setLeaveCityName(cursor.getString(2));
						outside.setArriveCityId(cursor.getInt(3));
						outside.setArriveCityName(cursor.getString(4));
						outside.setSplitFee(cursor.getInt(5));
						outside.setLeaveDate(cursor.getString(6));
						outside.setLeaveTime(cursor.getString(7));
						outside.setTripTime(cursor.getInt(8));
						outside.setSeatNum(cursor.getInt(9));
						outside.setPassengerNum(cursor.getInt(10));
						outside.setReturnFlag(cursor.getInt(11));
						outside.setReturnDate(cursor.getString(12));
						outside.setInfoDes(cursor.getString(13));
						// Flexible_Flag, at index 14, feeds setSmart.
						outside.setSmart(cursor.getInt(14));
						outside.setCarType(cursor.getString(15));
						
						list.add(outside);
					}
					cursor.close();
				
			}

		} catch (Exception e) {
            list = null;
		} finally {
			this.closeDatabase();
		}
		
		return list;
	}
	
	/**
	 * 添加跨城出行搜索历史记录
	 * @param cityName 城市名称
	 */
	public void AddCrossCitySearchRecord(String cityName,String province,String cityshortName) {
		
		Cursor cursor  = null;
		try {

			// Prefix match: cityName "Nan" also matches a stored "Nanjing", so a row is inserted
			// only when no stored city name starts with cityName.
			cursor = this.SingleQuery("t_city_info", new String[] { "city_id" }, "city_name like ?", new String[] { cityName + "%" }, null, null, null);
			if (null != cursor) {

				int count = 0;
				if (cursor.moveToNext()) {
					count = cursor.getCount();
				}

				if(count<=0){
					String sql = "";
					
					// New cities are stored with open_flag 0.
					sql = " insert into t_city_info(city_name,city_addr,city_abbr,open_flag) "
					+" values(?,?,?,0); ";
					
					this.database.execSQL(sql, new Object[] { String.valueOf(cityName), String.valueOf(province), String.valueOf(cityshortName) });	
				}
				
			}

		} catch (Exception e) {
			
		} finally {
			// The cursor is closed here rather than after counting, so it stays open while the
			// insert runs.
			if(cursor!=null && !cursor.isClosed()){
				cursor.close();
			}			
			this.closeDatabase();
		}

	}
	
	
	/**
	 * Does nothing when no handle exists or it is already closed, so the helpers can call it in
	 * finally blocks without checking.
	 */
	public void closeDatabase() {
		if (null != this.database && this.database.isOpen()) {
			this.database.close();
		}
	}

}
