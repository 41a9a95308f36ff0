/*
 * Shows the user's own published carpool routes as a list, with a SingleCarpoolView panel for
 * single-route display, and keeps each row's match counts up to date. On creation it either
 * fetches the routes through the UserCarpoolService singleton behind a loading dialog, or rebuilds
 * them from the beans cached in CommonHelper.inners and CommonHelper.outsides. Service callbacks
 * arrive through UIDataInterface and are forwarded as numbered messages to MyHandler, which
 * rebuilds the adapter or folds a match result into a row and its cached bean. Rows are Bundles
 * keyed by carpool_type (0 prompt row, 1 same-city, 2 long-distance), and the service addresses
 * them by list index. Changes made in other screens come back either through onActivityResult or
 * through CommonHelper.intent, which onRestart reads.
 */
package isky.user.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import isky.app.interfaceDefine.OnSingleCarpoolListener;
import isky.carpool.delegate.UIDataInterface;
import isky.carpool.service.UserCarpoolService;
import isky.entity.bean.InnerBean;
import isky.entity.bean.OutsideBean;
import isky.entity.bean.UserPublishCarpoolBean;
import isky.help.tool.CommonHelper;
import isky.help.tool.CommonMethod;
import isky.help.tool.FileHandler;
import isky.user.owner.view.LoadingDataDialog;
import isky.user.owner.view.SingleCarpoolView;
import isky.view.adapter.OwnCarpoolAdapter;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class OwnCarpoolInfo extends Activity implements OnSingleCarpoolListener,UIDataInterface {
	private TextView	   tvTitle;
	private Button		   btnManager;
	private ListView       lvCarpools;	
	private OwnCarpoolAdapter adapter;
	private MyHandler    myHandler;
	private SingleCarpoolView single;
	private LoadingDataDialog dialog;
	
	/**
	 * True while the list is in management mode. It decides whether back and the manage button
	 * restore the normal list or leave, and it is passed to every SingleHandler call.
	 */
	private boolean isDelCarpoolInfo=false;
	/**
	 * Set by the two single-panel callbacks and read only by ReturnNoramListState, which clears it
	 * when management mode ends.
	 */
	private boolean isChangeToSignle=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Order matters: views are found before InitView uses single and btnManager. The click
		// listener only reads adapter when a row is tapped, so it can be attached before the
		// adapter exists.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.own_carpool_info);
		InstanceViews();
		InitView();
		SetViewListener();
	}
	
	private void InstanceViews()
	{
		tvTitle=(TextView)findViewById(R.own_carpool_info_id.tvTitle);
		btnManager=(Button)findViewById(R.own_carpool_info_id.btnManager);
		lvCarpools=(ListView)findViewById(R.own_carpool_info_id.lvCarpools);
		single=(SingleCarpoolView)findViewById(R.own_carpool_id.single);
		
		// The panel is initialised with this activity as listener and with its inflater before
		// InitView calls into it.
		single.init(this, this.getLayoutInflater());
	}
	
	private void InitView()
	{
		// The handler is bound to the looper of the thread running onCreate, the UI thread, so the
		// work that the service callbacks post to it may touch views.
		myHandler=new MyHandler(Looper.myLooper());
		// Registering as the singleton's delegate routes its results to onDataArrived,
		// onItemRefreshDataArrived, onDataEmpty and onRequestFailed here.
		UserCarpoolService.getInstance().delegate=this;
		single.NullDataHandler();
		// Empty caches mean nothing has been loaded yet, so the routes are fetched remotely.
		// Otherwise the cached beans are reused and the list is rebuilt through handler code 6.
		if (CommonHelper.inners.size()<=0 &&CommonHelper.outsides.size()<=0) {
			dialog=new LoadingDataDialog(this, this.getLayoutInflater());
			dialog.setPromptContent("正在加载你发布过的拼车信息...");
			// Refresh calls HiddenHandlerButton(true), the opposite of the false that handler code
			// 7 passes on failure, and repeats the same request.
			dialog.btnRefresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.HiddenHandlerButton(true);
					dialog.setPromptContent("正在加载你发布过的拼车信息...");
					UserCarpoolService.getInstance().getUserCarpoolInfo();
				}
			});
			dialog.btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DismissWatingInfo();
				}
			});
			dialog.show();
			UserCarpoolService.getInstance().getUserCarpoolInfo();
			
		}else {			
			btnManager.setVisibility(View.VISIBLE);    //如果是回退过来，设置可见
			new CommonMethod().SendHandlerMessage(6, "", myHandler);
		}
	}
	
	/**
	 * Does nothing when the dialog is already gone. Nulling it also keeps handler code 7 from
	 * updating a dismissed dialog.
	 */
	private void DismissWatingInfo()
	{
		if (dialog!=null && dialog.isShowing()) {
			dialog.dismiss();
			dialog=null;
		}
	}
	
	private void SetViewListener()
	{
		lvCarpools.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Rows are read by position from the adapter's list. A prompt row (carpool_type 0)
				// opens Publish with request code 5, while tapping any real row only shows the
				// load-failed toast.
				Bundle bundle=adapter.getDataSource().get(position);
				try {					 
                    switch (bundle.getInt("carpool_type")) {
					case 0:  //提示去编辑发布
						startActivityForResult(new Intent(OwnCarpoolInfo.this, Publish.class), 5);
						break;
					default:
					   Toast.makeText(v.getContext(), R.string.loadCapoolDetailFailed, Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (Exception e) {
					Toast.makeText(v.getContext(), R.string.loadCapoolDetailFailed, Toast.LENGTH_SHORT).show();
				}					
			}
		});		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (adapter==null) {   //设置默认列表数据源
			SetDefaultCarpoolAdapter();
		} 
		// When a result comes back, a list of exactly one row is rebuilt without placeholder rows
		// (carpool_type 0). For example, [placeholder] becomes [] ready for the new row, and [one
		// real row] stays as is with isSingle true. A cancelled screen brings no intent.
		if (adapter.getDataSource().size()==1 && intent!=null) {
			List<Bundle> list=new ArrayList<Bundle>();
			for (Bundle bundle : adapter.getDataSource()) {
				if (bundle.getInt("carpool_type")!=0) {
				    list.add(bundle);	
				}				
			}
			adapter=new OwnCarpoolAdapter(OwnCarpoolInfo.this, this.getLayoutInflater(), list,this);		 
			adapter.setShowPrompt(true);
			if (list.size()==1) {
				adapter.setIsSingle(true);
			}else {
				adapter.setIsSingle(false);
			}
			lvCarpools.setAdapter(adapter);		
			btnManager.setVisibility(View.VISIBLE);
		}
		// Codes 5 and 6 carry the new entry's extras: 5 is appended as a same-city row and 6 as a
		// long-distance row. Code 200 rebuilds the whole list from the cached beans.
		switch (resultCode) 
		{
		case 5:    //新发布的拼车信息关联这个列表
			if (intent!=null) {
				single.SingleHandler(adapter, Looper.myLooper(),isDelCarpoolInfo);
				btnManager.setVisibility(View.VISIBLE);
			  AddInnerInfo(intent);			
			}						
			break;
		case 6:   //新发布的拼车信息关联这个列表
			if (intent!=null) {
				single.SingleHandler(adapter, Looper.myLooper(),isDelCarpoolInfo);
				btnManager.setVisibility(View.VISIBLE);
				AddOutsideInfo(intent);	
			}					
			break;
		case 200:   //修改有未读拼车匹配人数，说明已经阅读拼车匹配人信息了	    	
			new CommonMethod().SendHandlerMessage(6, "", myHandler);
			break;
		default:
			break;
		}
		// Clearing the shared intent keeps a later onRestart from applying the same change again.
		CommonHelper.intent=null;
	}
	
	/**
	 * The first tap enters management mode with only the real rows (carpool_type not 0), prompts
	 * off and the single panel hidden. With no real rows nothing changes. A second tap restores
	 * the normal list.
	 */
	public void ManagerCarpoolInfos(View v)
	{
		if (!isDelCarpoolInfo)
		{
			if (adapter!=null) 
			{
				List<Bundle> list=new ArrayList<Bundle>();
				for (Bundle bundle : adapter.getDataSource()) 
				{
					if (bundle.getInt("carpool_type")!=0) 
					{
					   list.add(bundle);	
					}				
				}
				if (list.size()>0) 
				{
					tvTitle.setText("线路管理");
					btnManager.setBackgroundResource(R.drawable.manager_confirm_btn_bg);
					isDelCarpoolInfo=true;
					adapter=new OwnCarpoolAdapter(OwnCarpoolInfo.this, this.getLayoutInflater(), list,this);	
					adapter.setShowPrompt(false);
					lvCarpools.setAdapter(adapter);
					single.StoreSingleVisibility();   //设置单条显示该主页不可见
				}				
			}    	
		}
		else {
          ReturnNoramListState();   //取消编辑列表
		}
	}
	
	/**
	 * Leaves management mode. If the list is now empty, the manage button and single panel are
	 * removed and the prompt row is added back, so the list never shows empty. Otherwise the
	 * single panel's stored visibility is restored.
	 */
	private void ReturnNoramListState()
	{
		if (isDelCarpoolInfo) 
		{
			isDelCarpoolInfo=false;
			if (adapter.getDataSource().size()<=0) {
				btnManager.setVisibility(View.GONE);
				single.DismissSingleView();   //删除单个显示
				adapter.getDataSource().add(SetItemData(0, 0, 0, "", "", 0, 0, "你可以发布更多拼车信息", "例如周末拼车、限行日拼车等、节假日指定日期返乡、跨城市拼车等", "", "", ""));
			}else {
				single.RestoreSingleVisibility();
			}
			adapter.setShowPrompt(true);
			lvCarpools.setAdapter(adapter);
			tvTitle.setText("我的拼车线路");
			btnManager.setBackgroundResource(R.drawable.title_edit_btn_bg);
			if (isChangeToSignle) { //处于单条显示的改变
				isChangeToSignle=false;				
			}
		}
	}
	
	/**
	 * Opens Publish with request code 5, the same as tapping the prompt row.
	 */
	public void OnPublish(View v)
	{
		startActivityForResult(new Intent(this, Publish.class), 5);
	}
	
	/**
	 * Back from the title bar mirrors the hardware back key: in management mode it only leaves
	 * that mode.
	 */
	public void OnBack(View v)
	{
		if (isDelCarpoolInfo) {
			ReturnNoramListState();
		}else {
			finish();
		}		
	}
	
	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) 
	 {
		 // super runs first for every key. Back in management mode restores the list and returns
		 // false; otherwise back finishes the activity, and every other key returns true.
		 super.onKeyDown(keyCode, event);
		 if (keyCode==KeyEvent.KEYCODE_BACK) 
		 {
			if (isDelCarpoolInfo) 
			{
				ReturnNoramListState(); //处于编辑状态，则返回正常状态
				return false;
			}
			finish();
		 }
		return true; 
	 }
	
	/**
	 * Applies an edit of a same-city route to the row at the intent's index, then asks the service
	 * to match the route again. count and un_read_count are reset to 0 and declare_status to 1, so
	 * the row shows as unmatched until the new result arrives. A missing index (-1), or one past
	 * the end of the list, makes get throw; the exception is caught and printed, and the row is
	 * left unchanged.
	 */
	private void UpdateInnerInfo(Intent intent)
	{
		try {
			int inner_index=intent.getIntExtra("index", -1);	
			System.out.println("同城信息修改 inner_index: "+inner_index);
			Bundle inner_bundle=adapter.getDataSource().get(inner_index);				
			inner_bundle.putString("leave_addr", intent.getStringExtra("leave_addr"));
			inner_bundle.putString("arrive_addr", intent.getStringExtra("arrive_addr"));
			inner_bundle.putInt("info_type", intent.getIntExtra("info_type", 1));         //1是单程
			inner_bundle.putString("leave_date", intent.getStringExtra("leave_date"));
			inner_bundle.putString("leave_time", intent.getStringExtra("leave_time"));
			inner_bundle.putInt("un_read_count", 0);
			inner_bundle.putInt("count", 0);    	        
			inner_bundle.putInt("declare_status", 1);    //状态变成未匹配	
			inner_bundle.putInt("info_id", intent.getIntExtra("info_id", 0));
			inner_bundle.putInt("carpool_type", intent.getIntExtra("carpool_type", 1));
			// The match request that follows reuses inner_index, so its result lands on this same
			// row. An info_type of 1 is sent as 2, and any other value as 1.
			adapter.notifyDataSetChanged();
			
			//刷新列表信息后，关联位置信息重新匹配
			UserCarpoolService.getInstance().InnerCarpoolInfosSuite(intent.getStringExtra("city_name"), intent.getStringExtra("leave_addr"), intent.getDoubleExtra("start_longi", 0.0f),  intent.getDoubleExtra("start_lati", 0.0f), intent.getStringExtra("arrive_addr"), intent.getDoubleExtra("end_longi", 0.0f),  intent.getDoubleExtra("end_lati", 0.0f) , inner_index, intent.getIntExtra("info_id", 0),  intent.getIntExtra("info_type", 1)==1?2:1);
			
		} catch (Exception e) {
			if (e!=null && e.getMessage()!=null) {
				System.out.println(e.getMessage());
			}
		}		
	}
	
	/**
	 * Same flow as UpdateInnerInfo for a long-distance route, matched by city names only. Its
	 * unread and total counts are left as they were, and the info_id passed on is the one just
	 * written to the row.
	 */
	private void UpdateOutsideInfo(Intent intent)
	{
		try {
			int outside_index=intent.getIntExtra("index", -1);			
			System.out.println("长途信息修改 outside_index: "+outside_index);
			String leave_city_name=intent.getStringExtra("leave_city");
			String arrive_city_name=intent.getStringExtra("arrive_city");
			Bundle outside_bundle=adapter.getDataSource().get(outside_index);		
			outside_bundle.putString("leave_addr", leave_city_name);
			outside_bundle.putString("arrive_addr", arrive_city_name);
			outside_bundle.putInt("info_type", intent.getIntExtra("info_type", 1));   //1是单程
			outside_bundle.putString("leave_date", intent.getStringExtra("leave_date"));
			outside_bundle.putString("leave_time", intent.getStringExtra("leave_time"));    	
			outside_bundle.putInt("declare_status", 1);   //状态变成未匹配
			outside_bundle.putInt("info_id", intent.getIntExtra("info_id", 0));    //信息编号
			outside_bundle.putInt("carpool_type", intent.getIntExtra("carpool_type", 2));
			adapter.notifyDataSetChanged();
			//重新查询有多少线路可供参考
			UserCarpoolService.getInstance().OutsideCarpoolInfosSuite(leave_city_name, arrive_city_name, outside_index, outside_bundle.getInt("info_id", 0), intent.getIntExtra("info_type", 1)==1?2:1);
			
		} catch (Exception e) {
			if (e!=null && e.getMessage()!=null) {
				System.out.println(e.getMessage());
			}
		}		
	}
	
	/**
	 * Appends the returned extras as a new last row and starts matching for it. The route data
	 * comes from the last bean in CommonHelper.inners, so that list must already end with this
	 * route. The row index sent to the service is the new last row.
	 */
	private void AddInnerInfo(Intent intent)
	{
		Bundle data=intent.getExtras();				
		adapter.getDataSource().add(data);
		adapter.notifyDataSetChanged();
		single.NullDataHandler();      //设置单条显示可见
		int index=CommonHelper.inners.size()-1;
		//通过单例模式来添加服务
		InnerBean bean=CommonHelper.inners.get(index);
		if (bean!=null) {
			UserCarpoolService.getInstance().InnerCarpoolInfosSuite(bean.getCityName(), bean.getLeavePlace(), bean.getLeaveLongi(), bean.getLeaveLati(), bean.getArrivePlace(), bean.getArriveLongi(), bean.getArriveLati(), adapter.getDataSource().size()-1, bean.getInfoId(), bean.getInfoType()==1?2:1);
		}
	}
	
	/**
	 * Long-distance counterpart of AddInnerInfo, taking the route from the last bean in
	 * CommonHelper.outsides.
	 */
	private void AddOutsideInfo(Intent intent)
	{
		Bundle data=intent.getExtras();
		adapter.getDataSource().add(data);
		adapter.notifyDataSetChanged();
		single.NullDataHandler();      //设置单条显示可见
		int index=CommonHelper.outsides.size()-1;
		//通过单例模式来添加服务
		OutsideBean outside_bean=CommonHelper.outsides.get(index);
		if (outside_bean!=null) {
			UserCarpoolService.getInstance().OutsideCarpoolInfosSuite(outside_bean.getLeaveCityName(), outside_bean.getArriveCityName(), adapter.getDataSource().size()-1, outside_bean.getInfoId(), outside_bean.getInfoType()==1?2:1);
		}		
	}
	
	/**
	 * Records a new unread count on the row and on whichever cached bean has the row's info_id.
	 * Both lists are searched because the row's type is not checked. An info_id of 0 finds no bean
	 * in either list.
	 */
	private void UpdateUnReadInfo(Intent intent)  //更新未读拼车匹配
	{
		int un_read_count=intent.getIntExtra("un_read_count", 0);			
		int index=intent.getIntExtra("index",-1);
		adapter.getDataSource().get(index).putInt("un_read_count", un_read_count); 
		adapter.notifyDataSetChanged();
		
		int info_id=adapter.getDataSource().get(index).getInt("info_id", 0);
		int inner_index=getInnerIndex(info_id);
		if (inner_index>=0) {
			try {
				CommonHelper.inners.get(inner_index).setUnReadSuiteCount(un_read_count);
			} catch (Exception e) {				
			}		
		}
		
		int outside_index=getOutsideIndex(info_id);
		if (outside_index>=0) {
			try {
				CommonHelper.outsides.get(outside_index).setUnReadSuiteCount(un_read_count);
			} catch (Exception e) {				
			}			
		}
	}
	
	/**
	 * Applies a change that another screen left in CommonHelper.intent. Its resultCode picks the
	 * action: 1 to 2 edit a same-city row and 3 to 4 a long-distance row, the codes
	 * onItemRefreshDataArrived puts on the Update intent. 5 sets the row's declare_status to 4, 6
	 * and 8 append a row, and 7 updates an unread count. The intent is then cleared so it is used
	 * only once.
	 */
	@Override
	public void onRestart()  //重新激活上次退出时的页面，重新加载Activity对象
	{
		super.onRestart();
		
		Intent intent=CommonHelper.intent;
		if (intent!=null) {
			int resultCode=intent.getIntExtra("resultCode", -1);						
			switch (resultCode) {
			case 1:  //同城单程
			case 2:  //同城往返
				UpdateInnerInfo(intent);
				break;
			case 3:  //长途单程
			case 4:  //长途往返
				UpdateOutsideInfo(intent);
				break;
			case 5:  
				int index=intent.getIntExtra("index",-1);
				adapter.getDataSource().get(index).putInt("declare_status", 4);
				adapter.notifyDataSetChanged();
				break;
			case 6:   //同城
				AddInnerInfo(intent);
				break;	
			case 7:  //更改未读匹配阅读
				UpdateUnReadInfo(intent);
				break;	
			case 8:		//长途		
				AddOutsideInfo(intent);
				break;			
			default:
				break;
			}
			
			CommonHelper.intent=null;
		}
	}
	
	/**
	 * References are cleared, including the single panel's views, and the service singleton is
	 * destroyed. Any exception is swallowed, so super.onDestroy still runs.
	 */
	@Override
	public void onDestroy(){
		try {
			btnManager=null;
			tvTitle=null;
			lvCarpools=null;
			myHandler=null;
			adapter=null;
			single.lvResults=null;
			single.myHandler=null;
			single.inner_adapter=null;
			single.outside_adapter=null;
			single.loadLayout=null;
			single.emptyLayout=null;
			single.handleLayout=null;
			single.pbLoad=null;
			single.ivRecommend=null;
			single.tvLoadPrompt=null;
			single.btnRefresh=null;
			single=null;
			UserCarpoolService.getInstance().destroy();
		} catch (Exception e) {}	
		
		super.onDestroy();
	}
	
	/**
	 * Replaces the adapter with one that holds only the prompt row. It is used when no adapter
	 * exists yet, or when loading or parsing the user's routes fails.
	 */
	public void SetDefaultCarpoolAdapter()
	{
		List<Bundle> list=new ArrayList<Bundle>();
		list.add(SetItemData(0, 0, 0, "", "", 0, 0, "你还可以发布更多拼车信息", "例如周末拼车、限行日拼车等、节假日指定日期返乡、跨城市拼车等", "", "", ""));			
	    adapter=new OwnCarpoolAdapter(OwnCarpoolInfo.this, this.getLayoutInflater(), list,OwnCarpoolInfo.this);	
	    lvCarpools.setAdapter(adapter);
	}
	
	/**
	 * Builds one list row. count starts at -1, unlike the 0 that is written later after an edit or
	 * by handler code 3, and un_read_count starts at 0.
	 */
	private Bundle SetItemData(int carpool_type,int infoId,int info_type,String leave_addr,String arrive_addr,int declare_status,int return_flag,String title,String content,String leave_date,String leave_time,String wayInfo) 
	{
		Bundle data=new Bundle();
		data.putInt("carpool_type", carpool_type);
		data.putInt("info_id", infoId); 
		data.putInt("info_type", info_type);
		data.putString("leave_addr", leave_addr); 
		data.putString("arrive_addr", arrive_addr); 
		data.putInt("declare_status", declare_status); 
		data.putInt("return_flag", return_flag);
		data.putString("title", title);
		data.putString("content", content);
		data.putString("leave_date", leave_date);
		data.putString("leave_time", leave_time);
		data.putString("way_info", wayInfo);
		
		data.putInt("count", -1);
		data.putInt("un_read_count", 0);
		return data;
	}
		
	/**
	 * Appends one row per cached same-city bean, with coordinates and city name so an edit can run
	 * matching again. For beans with declare_status 1, a bean not yet matched starts a service
	 * query tied to its new row index. An already matched bean copies its cached counts into the
	 * row, so no request is repeated.
	 */
	private void SetInnerItem() 
	{
		int size=CommonHelper.inners.size();
		for (int i = 0; i <=size-1; i++) 
		{
			InnerBean bean=CommonHelper.inners.get(i);
			if (bean!=null)
			{
				Bundle bundle;
				bundle=SetItemData(1, bean.getInfoId(), bean.getInfoType(), bean.getLeavePlace(), bean.getArrivePlace(), bean.getDeclareStatus(), bean.getReturnFlag(), "", "",bean.getLeaveDate(),bean.getLeaveTime(),bean.getWayInfo());
				bundle.putDouble("start_longi", bean.getLeaveLongi());
				bundle.putDouble("start_lati", bean.getLeaveLati());
				bundle.putDouble("end_longi", bean.getArriveLongi());
				bundle.putDouble("end_lati", bean.getArriveLati());
				bundle.putString("city_name", bean.getCityName());
				adapter.getDataSource().add(bundle);
				adapter.notifyDataSetChanged();
			}			
			// The last row, i.e. the one just added for this bean.
			int index=adapter.getDataSource().size()-1;
			if (bean.getDeclareStatus()==1) {   //初始为未匹配
				if (!bean.getIsSuiteAble()) {  //未匹配过
					UserCarpoolService.getInstance().InnerCarpoolInfosSuite(bean.getCityName(), bean.getLeavePlace(), bean.getLeaveLongi(), bean.getLeaveLati(), bean.getArrivePlace(), bean.getArriveLongi(), bean.getArriveLati(),  index, bean.getInfoId(), bean.getInfoType()==1?2:1);
				}else {  //直接赋值已经匹配过的
					try {
						adapter.getDataSource().get(index).putInt("un_read_count", bean.getUnReadSuiteCount());
						adapter.getDataSource().get(index).putInt("count", bean.getSuiteCount());
					    adapter.notifyDataSetChanged();
					    single.SingleHandler(adapter, Looper.myLooper(), isDelCarpoolInfo);
					} catch (Exception e) {
						if (e!=null&&e.getMessage()!=null) {
							System.out.println(e.getMessage());
						}						
					}					
				}
			}		
		}
	}
	
	/**
	 * Same as SetInnerItem for long-distance beans (carpool_type 2), but without coordinates or
	 * city name.
	 */
	private void SetOutsideItem() 
	{
		int size=CommonHelper.outsides.size();
		for (int i = 0; i <=size-1; i++) {
			OutsideBean bean=CommonHelper.outsides.get(i);
			if (bean!=null) {
				adapter.getDataSource().add(SetItemData(2, bean.getInfoId(), bean.getInfoType(), bean.getLeaveCityName(), bean.getArriveCityName(),bean.getDeclareStatus(), bean.getReturnFlag(), "", "",bean.getLeaveDate(),bean.getLeaveTime(),bean.getWayInfo()));    		    
				adapter.notifyDataSetChanged();
				int index=adapter.getDataSource().size()-1;
				if (bean.getDeclareStatus()==1) {   //初始为未匹配
					if (!bean.getIsSuiteAble()) {   //未匹配过
						UserCarpoolService.getInstance().OutsideCarpoolInfosSuite(bean.getLeaveCityName(), bean.getArriveCityName(), index, bean.getInfoId(), bean.getInfoType()==1?2:1);
					}else {   //直接赋值已经匹配过的
						try {
							adapter.getDataSource().get(index).putInt("un_read_count", bean.getUnReadSuiteCount());
							adapter.getDataSource().get(index).putInt("count", bean.getSuiteCount());
						    adapter.notifyDataSetChanged();
						    single.SingleHandler(adapter, Looper.myLooper(), isDelCarpoolInfo);
						} catch (Exception e) {}	    					
					}
				}		
			}
		}
	}
	
	/**
	 * Rebuilds the list from the cached beans, same-city rows first and then long-distance rows,
	 * so row indexes follow that order. The adapter is set before filling because the fill steps
	 * read it. If no bean produced a row, the prompt row is added.
	 */
	private void SetUserCarpoolAdater()
	{
		single.NullDataHandler();      //设置单条显示可见
		//设置是否可见管理按钮
		if (CommonHelper.inners.size()<=0 && CommonHelper.outsides.size()<=0) {
			btnManager.setVisibility(View.GONE);
		}else {
			btnManager.setVisibility(View.VISIBLE);
		}		    	
		adapter=new OwnCarpoolAdapter(OwnCarpoolInfo.this, this.getLayoutInflater(), new ArrayList<Bundle>(),this);	
		lvCarpools.setAdapter(adapter);
		SetInnerItem();  
		SetOutsideItem();   
		
		if (adapter.getDataSource().size()<=0) {
			adapter.getDataSource().add(SetItemData(0, 0, 0, "", "", 0, 0, "你可以发布更多拼车信息", "例如周末拼车、限行日拼车等、节假日指定日期返乡、跨城市拼车等", "", "", ""));
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 合并处理拼车匹配结果源
	 * @param msg
	 */
	private void TotalSuiteResult(Message msg) 
	{
		// msg.obj holds a comma-separated list of matching info ids, and the message data gives
		// the row index, the route's info_id and isInner. count is the number of ids. Ids already
		// read are kept in a local file i<info_id>.txt or o<info_id>.txt, and unread is count
		// minus the number of ids in that file. Example: obj "12,15,19" with file "12" gives count
		// 3 and unread 2; an empty or missing file gives unread 3.
		Bundle data=msg.getData();
		int index=data.getInt("index", -1);
		int info_id=data.getInt("info_id", 0);
		boolean isInner=data.getBoolean("isInner", false);
		String infoIdStr;
		int count=0,un_read_count=0;
		try {  			
			infoIdStr=msg.obj.toString();
			if (infoIdStr!=null&&infoIdStr.trim().length()>0) {
				String[] infoIds=infoIdStr.split(",");
				if (infoIds!=null) {
					count=infoIds.length;
					String readedInfos;
					if (isInner) {
						readedInfos=FileHandler.readDataFromFile("i"+info_id+".txt");
					}else {
						readedInfos=FileHandler.readDataFromFile("o"+info_id+".txt");  
					}
					//查询本地文件
					if (readedInfos!=null&&readedInfos.length()>0) {
						String[] readed_ids=readedInfos.split(",");
						if (readed_ids!=null && readed_ids.length>0) {
							un_read_count=count-readed_ids.length;
						}else {
							un_read_count=count;
						}
					}else {  //表示没有阅读
						un_read_count=count;
					}
				}							
			}
		} catch (Exception e) {
			// A null obj or a failing file read ends here, before un_read_count is assigned, so
			// both counts stay 0.
			count=0;
		}
		// A file listing more read ids than current matches, such as 4 read against 3 found, would
		// give -1, so the value is clamped to 0.
		if (un_read_count<0) {    
			un_read_count=0;
		}		
		
		// A bad index (it defaults to -1 when missing) throws here and is only printed. The cached
		// bean below is still updated, by info_id.
		try {
			adapter.getDataSource().get(index).putInt("un_read_count", un_read_count);
			adapter.getDataSource().get(index).putInt("count", count);
		    adapter.notifyDataSetChanged();
		} catch (Exception e) {
			if (e!=null&&e.getMessage()!=null) {
				System.out.println(e.getMessage());
			}
		}	
		
		// Marking the bean as matched lets a later SetInnerItem or SetOutsideItem reuse these
		// counts instead of querying again.
		if (isInner) {   //同城信息
			int inner_index=getInnerIndex(info_id);
			if (inner_index>=0) {
				try {
					CommonHelper.inners.get(inner_index).setIsSuiteable(true);
					CommonHelper.inners.get(inner_index).setSuiteCount(count);
					CommonHelper.inners.get(inner_index).setUnReadSuiteCount(un_read_count);
				} catch (Exception e) {					
				}				
			}
		}else {    //长途信息
			int ouside_index=getOutsideIndex(info_id);				
		    if (ouside_index>=0) {
		    	try {
		    		CommonHelper.outsides.get(ouside_index).setIsSuiteable(true);
		    		CommonHelper.outsides.get(ouside_index).setSuiteCount(count);
		    		CommonHelper.outsides.get(ouside_index).setUnReadSuiteCount(un_read_count);
				} catch (Exception e) {					
				}				
			}   			
		}
		
		//设置单例显示匹配数
		single.SingleHandler(adapter, Looper.myLooper(),isDelCarpoolInfo);
	}
	
	/**
	 * 匹配返回同城信息索引
	 * @param infoId 拼车信息ID
	 * @return
	 */
	private int getInnerIndex(int infoId)
	{
		// Linear search for the first cached same-city bean with this info_id. An id of 0 or below
		// returns -1 at once.
		int index=-1;
		if (infoId>0) {
			single.NullDataHandler();
			int inner_count=CommonHelper.inners.size();
			for (int i = 0; i <=inner_count-1; i++) {
				InnerBean innerBean=CommonHelper.inners.get(i);
				if (innerBean!=null&&innerBean.getInfoId()==infoId) {
					index=i;
					break;
				}					
			}	
		}
		return index;
	}
	
	/**
	 * 匹配返回长途 
	 * @param infoId 拼车信息ID
	 * @return
	 */
	private int getOutsideIndex(int infoId)
	{
		// Like getInnerIndex, for long-distance beans. A null or empty cache is first replaced by
		// a new empty list, so the loop never meets a null list.
		int index=-1;
		if (infoId>0) { 
			if (CommonHelper.outsides==null||CommonHelper.outsides.size()<=0) {
				CommonHelper.outsides=new ArrayList<OutsideBean>();
			}
			int size=CommonHelper.outsides.size();
			for (int i = 0; i <=size-1; i++) {
				OutsideBean ob=CommonHelper.outsides.get(i);
				if (ob!=null&&ob.getInfoId()==infoId) {
					index=i;
					break;
				}					
			}	
		}
		return index;		
	}
	
	/**
	 * Forwards list-level results to the handler. msgId 0 passes obj on to code 8, which casts it
	 * to the dialog to close. msgId 1 passes the JSON of the user's routes to code 5.
	 */
	@Override
	public void onDataArrived(Object obj, int msgId) {
		switch (msgId) 
		{
		case 0:      //关闭对话框
			new CommonMethod().SendHandlerMessage(8, obj, myHandler);
			break;
		case 1:      //初始接口数据获取
			new CommonMethod().SendHandlerMessage(5, obj, myHandler);
			break;
		default:
			break;
		}		
	}
	
	/**
	 * Per-row results carry the row index. msgId 1 becomes handler message 2: its obj is the ids
	 * string, and its data bundle gives TotalSuiteResult the index, info_id and isInner. msgId 11
	 * opens Update for the row.
	 */
	@Override
	public void onItemRefreshDataArrived(int index,Object obj, int msgId, int dataType) {
		switch (msgId) 
		{
		case 1:       //单条线路查询
			if (myHandler!=null) 
			{
				Bundle data=(Bundle)obj;
				Message message=myHandler.obtainMessage(2,data.getString("data"));   //带数据显示成功信息，不带数据显示错误信息
				message.setData(data);
				message.sendToTarget();	
			}	
			break;
		case 11:    //单条拼车详情
			if (obj!=null) {
				Intent intent=new Intent(this,Update.class);
				Bundle bundle=(Bundle)obj;
				intent.putExtra("data",bundle.getString("data"));  //数据
				intent.putExtra("info_id",bundle.getInt("info_id",0));
				intent.putExtra("index",index);
				// dataType 20 to 23 sets info_type, isInner and a resultCode of 1 to 4 that
				// matches the edit cases in onRestart. Any other type leaves those extras unset.
				switch (dataType) {
				case 20:     //同城单程
					intent.putExtra("info_type",1);
					intent.putExtra("resultCode",1);
					intent.putExtra("isInner",true);
					break;
				case 21:     //同城往返
					intent.putExtra("info_type",2);
					intent.putExtra("resultCode",2);
					intent.putExtra("isInner",true);
					break;
				case 22:
					intent.putExtra("info_type",1);
					intent.putExtra("resultCode",3);
					intent.putExtra("isInner",false);
					break;
				case 23:   //长途往返
					intent.putExtra("info_type",2);
					intent.putExtra("resultCode",4);
					intent.putExtra("isInner",false);
					break;
				default:
					break;
				}		  	                 
				startActivity(intent);
			}else {
				 if (myHandler!=null) {
					 new CommonMethod().SendHandlerMessage(1, "未找到该拼车信息的详细数据", myHandler);
				 }
			}				
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDataEmpty(String message, int msgId) {
		// Empty results are only shown as a toast, through handler code 1.
		new CommonMethod().SendHandlerMessage(1, message, myHandler);
	}

	/**
	 * Code 7 changes the loading dialog to its failure prompt and does nothing once the dialog has
	 * been dismissed.
	 */
	@Override
	public void onRequestFailed(String message, int msgId) {
		if (message==null) {   //无提示信息时显示加载失败
			new CommonMethod().SendHandlerMessage(7, message, myHandler);
		}else {
			new CommonMethod().SendHandlerMessage(1, message, myHandler);
		}		
	}
	
	//单个实现OnSingleCarpoolListener接口
	@Override
	public void OnSingleInnerCarpool() {
		// Both single-panel callbacks hide the panel's empty layout and redraw the panel from the
		// current adapter.
		isChangeToSignle=true;   //更改了返回
		single.emptyLayout.setVisibility(View.GONE);
		single.SingleHandler(adapter, Looper.myLooper(),isDelCarpoolInfo);
	}
	@Override
	public void OnSignleOutsideCarpool() {
		isChangeToSignle=true;   //更改了返回
		single.emptyLayout.setVisibility(View.GONE);
		single.SingleHandler(adapter, Looper.myLooper(),isDelCarpoolInfo);
	}
	
	/**
	 * Runs on the looper given in InitView, so every case may touch views. Its what codes come
	 * from the callbacks above, from InitView and from onActivityResult (code 6).
	 */
	class MyHandler extends Handler
	 {
		public MyHandler(Looper looper)
		{
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			if (msg!=null) 
			{
				switch (msg.what) 
				{
				case 1:    //消息提示
					if(msg.obj!=null)
						Toast.makeText(OwnCarpoolInfo.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();       		
					break;
				case 2:      //成功显示 拼车匹配人数
					TotalSuiteResult(msg);    
					break;
				case 3:     //线路
					// arg1 is the row index, and that row's count is reset to 0.
					adapter.getDataSource().get(msg.arg1).putInt("count", 0);
					adapter.notifyDataSetChanged();
					break;
				case 5:    //请求成功数据
					DismissWatingInfo();
					if (msg.obj!=null) {
						try {
					    	// The JSON replaces both cached bean lists, and the list is rebuilt
					    	// from them. A null bean or a parse error falls back to the prompt
					    	// row. A null obj only closes the dialog.
					    	UserPublishCarpoolBean bean=new Gson().fromJson(msg.obj.toString(),UserPublishCarpoolBean.class);
					    	if (bean!=null) {
								//初始化长途，同城
					    		CommonHelper.outsides=bean.getUserOutsideCarpools();
					    		CommonHelper.inners=bean.getUserCityCarpools();
					    		SetUserCarpoolAdater();   
							}else {
								SetDefaultCarpoolAdapter();
							}
						} catch (Exception e) {
							SetDefaultCarpoolAdapter();
						}
					}
					break;
				case 6:    
					// Rebuilds from the existing caches. Any exception during the rebuild falls
					// back to the prompt-only list.
					try {
						SetUserCarpoolAdater();   
					} catch (Exception e) {
						SetDefaultCarpoolAdapter();
					}									
					break;
				case 7:    //显示加载失败
					if (dialog!=null) {
						dialog.setPromptContent("加载个人发布的拼车信息失败，请手动刷新!");
						dialog.HiddenHandlerButton(false);
					}					
					break;	
				case 8:      //关闭对话框
                    try {
                    	// obj must be a LoadingDataDialog; any other type fails the cast and is
                    	// ignored.
                    	if (msg.obj!=null) {
                    		 ((LoadingDataDialog)msg.obj).dismiss();
						}    						
					} catch (Exception e) {} 					
					break;				
				default:
					break;
				}
			}			 
		}			
	 }
}
