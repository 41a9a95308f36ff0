/*
 * Lists nearby users page by page around the latitude and longitude passed in the intent, filtered
 * by a sex option kept in the NeiUser shared preferences. LoadData asks the NeiUsersService
 * singleton for the next page, and the service answers through the UIDataInterface callbacks.
 * Those callbacks append rows, then request each new row's head image and carpool list. Callbacks
 * change fields and the adapter's list, but view work is posted as numbered messages to MyHandler.
 * isLoading and isLastPage gate the scroll-triggered loads, and tapping a row hands its fetched
 * data to NeiUserDetailInfo.
 */
package isky.user.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import isky.carpool.delegate.UIDataInterface;
import isky.carpool.service.NeiUsersService;
import isky.entity.bean.NeiUserBean;
import isky.entity.bean.UserPublishCarpoolBean;
import isky.help.tool.CommonMethod;
import isky.user.owner.view.LoadingDataDialog;
import isky.user.owner.view.NeiTypeSelectorDialog;
import isky.view.adapter.NeiUserAdapter;

import java.util.ArrayList;

public class NeiUsers extends Activity implements UIDataInterface {
	NeiUserAdapter adapter;
	ListView lvUsers;
	LoadingDataDialog dialog;
	MyHandler handler;
	/**
	 * Set once a short or empty page arrives, after which scrolling no longer loads.
	 */
	boolean isLastPage=false;
	/**
	 * True from a request until its result, empty answer or failure arrives; it blocks a second
	 * scroll-triggered request.
	 */
	boolean isLoading=false;
	boolean isFree=false;
	/**
	 * Page size: the next page number is the loaded row count divided by it, and a page shorter
	 * than this ends paging.
	 */
	final int pageCount=10;
	/**
	 * -1 when no choice has been stored.
	 */
	int sex=-1;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.nei_users);
		this.InstanceViews();
		this.InitViews();
	}

	private void InstanceViews(){
		lvUsers=(ListView)this.findViewById(R.nei_users_id.lvUsers);
		adapter=new NeiUserAdapter(this,this.getLayoutInflater(),new ArrayList<NeiUserBean>());
		lvUsers.setAdapter(adapter);
		lvUsers.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Passes the row's carpool data and isLoaded flag, filled in by type-11 callbacks,
				// so the detail screen can skip its own wait. The index lets that screen match
				// later callbacks to this row.
				NeiUserBean bean=adapter.getDataSource().get(position);
				Intent intent=new Intent(NeiUsers.this,NeiUserDetailInfo.class);
				intent.putExtra("data",bean.getUserCarpoolList());
				intent.putExtra("user_id",bean.getUserId());
				intent.putExtra("index",position);
				intent.putExtra("isLoaded",bean.getIsLoaded());
				intent.putExtra("nickName",bean.getNickName());
				intent.putExtra("gender",bean.getGender());
				intent.putExtra("distance",bean.getDistance());
				intent.putExtra("headId",bean.getHeadId());
				intent.putExtra("isNetImage",bean.getIsInternetImage());
				startActivity(intent);
			}
			
		});
		//列表滚动事件
		lvUsers.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// Loading starts when the last row is visible, e.g. first 5 plus 5 visible of 10
				// total. An empty list never triggers it; the first load comes from InitViews.
				int lastItemCount = firstVisibleItem + visibleItemCount;
				if (lastItemCount == totalItemCount) {
					if (totalItemCount > 0) {
						if (isLastPage == false) {
		                	if(isLoading==false){
		                		LoadData();
		                	}
						}
					}
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					isFree=true;
				}
				else{
					isFree=false;
				}
			}
		});	
	}
	private void InitViews(){
		handler=new MyHandler(Looper.myLooper());
		//读取性别的选项
		this.sex=this.getSharedPreferences("NeiUser",Context.MODE_PRIVATE).getInt("sex",-1);
	    // Registered before the first request so page results come back to onDataArrived here.
	    NeiUsersService.getInstance().delegate=NeiUsers.this;
	    //第一次，加载数据
	    this.LoadData();
	}
	private void LoadData(){
		String lati=this.getIntent().getStringExtra("lati");
		String longi=this.getIntent().getStringExtra("longi");
		// The dialog is built only when none exists: DismissWatingInfo nulls it, so the next load
		// after a dismissal shows a new one, while a load with the dialog open only sends the
		// request.
		if(this.dialog==null){
			dialog=new LoadingDataDialog(NeiUsers.this,this.getLayoutInflater());
			dialog.setPromptContent("正在寻找附近的拼友...");
			// Refresh is the retry path after a failure, when case 1 reveals the buttons; it
			// recomputes the same page from the current row count.
			dialog.btnRefresh.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
                    //隐藏按钮
					dialog.HiddenHandlerButton(true);
					//设置文字
					dialog.setPromptContent("正在寻找附近的人...");
					//重新发送请求
				    NeiUsersService.getInstance().getNeiUsers(longi,lati,adapter.getDataSource().size()/pageCount,sex);
				}
			});
			//取消按钮
			dialog.btnCancel.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					//关闭等待对话框
		            DismissWatingInfo();
				}
			});
			dialog.show();
		}
		//发送加载邻居的请求
		NeiUsersService.getInstance().getNeiUsers(longi,lati,adapter.getDataSource().size()/pageCount,sex);
		isLoading=true;
	}
	private void DismissWatingInfo(){
		if(this.dialog!=null&&this.dialog.isShowing()==true){
			dialog.dismiss();
			dialog=null;
		}
	}
	
	//返回
	public void OnBack(View v){
		this.finish();
	}
	
	//选择邻居类型
	public void SelectType(View v){
		// The dialog starts from the current sex value and holds the user's choice in dialog.sex.
		final NeiTypeSelectorDialog dialog=new NeiTypeSelectorDialog(v.getContext(),this.getLayoutInflater(),sex);
		dialog.btnConfirm.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				sex=dialog.sex;
				//将设定写入缓存
				SharedPreferences preferences=NeiUsers.this.getSharedPreferences("NeiUser",Context.MODE_PRIVATE);
				SharedPreferences.Editor editor=preferences.edit();
				editor.putInt("sex",sex);
				editor.commit();
				//关闭对话框，并重新加载数据。
				dialog.dismiss();
				//重新加载页面
				NeiUsersService.getInstance().destroy();
				NeiUsersService.getInstance().delegate=NeiUsers.this;
				isLastPage=false;
				adapter=new NeiUserAdapter(NeiUsers.this,NeiUsers.this.getLayoutInflater(),new ArrayList<NeiUserBean>());
				lvUsers.setAdapter(adapter);
				LoadData();
			}
		});
		dialog.btnCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	@Override
	public void onDestroy(){
		NeiUsersService.getInstance().destroy();
		// Nulling adapter makes late callbacks skip their list work, since each adapter use in the
		// callbacks checks for null first.
		adapter=null;
		lvUsers=null;
		handler=null;
		super.onDestroy();
	}
	
	@Override
	public void onDataArrived(Object obj, int msgId) {
		//隐藏等待情形
		new CommonMethod().SendHandlerMessage(3,null,this.handler);
		switch(msgId){
		case 0:
			isLoading=false;
			ArrayList<NeiUserBean> list=(ArrayList<NeiUserBean>)obj;
			if(this.adapter!=null){
				adapter.getDataSource().addAll(list);
			    new CommonMethod().SendHandlerMessage(2,null,this.handler);
			}
			//判断是否已是最后一页
			if(list.size()<pageCount){
				this.isLastPage=true;
				new CommonMethod().SendHandlerMessage(0,"当前已是最后一页，暂时未找到更多附近的用户",handler);
			}
			//在控件加载完成之后，加载新增用户的图片
			int index=0;
			int prevCount=0;
			if(adapter!=null){
				prevCount=adapter.getDataSource().size()-list.size();
				index=adapter.getDataSource().size();
			}
			for(int x=prevCount;x<index;x++){
				NeiUserBean bean;
				// A failure on one row is printed and the loop goes on with the next row.
				try{
					if(adapter!=null){
					bean=adapter.getDataSource().get(x);
					//分析是否需要下载用户的头像信息
					if(bean.getIsInternetImage()==true){
						NeiUsersService.getInstance().getUserImageFromURL(bean.getHeadId(),x,bean.getUserId());
					}
					//下载该用户的拼车信息
					NeiUsersService.getInstance().getUserCarpoolInfo(x,bean.getUserId());
					}
				}
				catch(Exception ex){
					if(ex!=null&&ex.getMessage()!=null){
						System.out.println(ex.getMessage());
					}
					System.out.println("异步刷新用户信息，第"+(x+1)+"行出现异常");
				}
			}
			break;
		}
	}
	@Override
	public void onItemRefreshDataArrived(int index, Object obj, int msgId,int dataType) {
		switch(msgId){
			case 1:
				switch(dataType){
					//图片
				    case 10:
				    	// The bitmap is stored on the row's bean and the list is redrawn through
				    	// message 2. An index outside the current list, e.g. after a filter reset,
				    	// ends in the empty catch.
				    	if(this.adapter!=null){
				    	   try{
				    		  NeiUserBean bean=adapter.getDataSource().get(index);
				    		  bean.setUserImage((Bitmap)obj);
				    		  new CommonMethod().SendHandlerMessage(2,"",this.handler);
				    	   }
				    	   catch(Exception ex){}
				    	}
						break;
						//信息
					case 11:
						//在数据源上加载
						if(this.adapter!=null){
						   try{
							   NeiUserBean bean=adapter.getDataSource().get(index);
							   // Marking isLoaded lets a row click pass the stored carpool list,
							   // so NeiUserDetailInfo shows it at once.
							   bean.setIsLoaded(true);
							   bean.setUserCarpoolList((UserPublishCarpoolBean)obj);
							   new CommonMethod().SendHandlerMessage(2,"",this.handler);
						   }
						   catch(Exception ex){}
						}
					 break;
				}
				break;
		}
		
	}
	@Override
	public void onDataEmpty(String message, int msgId) {
		// An empty page ends paging and closes the dialog, showing the message as a toast.
		this.isLastPage=true;
		this.isLoading=false;
		new CommonMethod().SendHandlerMessage(3,message,this.handler);
	}
	@Override
	public void onRequestFailed(String message, int msgId) {
		// Only isLoading is cleared, so scrolling to the end can request the same page again.
		// Message 1 keeps the dialog open and shows its buttons.
		this.isLoading=false;
		new CommonMethod().SendHandlerMessage(1,message,this.handler);
	}
	
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler{
		public MyHandler(Looper looper){
			super(looper);
		}
		
		@Override
		public void handleMessage(Message message){
			if(message!=null){
				switch(message.what){
					//公共的Toast提示信息
					case 0:
						if(message.obj!=null){
							new CommonMethod().ShowToast(NeiUsers.this,message.obj.toString());
						}
						break;
					//等待界面
					case 1:
						if(NeiUsers.this.dialog!=null){
							if(message.obj!=null){
							   dialog.setPromptContent(message.obj.toString());
							}
							// Passing false undoes the HiddenHandlerButton(true) call made when
							// refresh is pressed, bringing back the buttons set up in LoadData.
							dialog.HiddenHandlerButton(false);
						}
					break;
					//向Adapter通知数据源发生变化
					case 2:
						if(NeiUsers.this.adapter!=null){
							NeiUsers.this.adapter.notifyDataSetChanged();
						}
						break;
					// Closes the loading dialog, then shows any text as a toast.
					case 3:
						DismissWatingInfo();
						if(message.obj!=null){
							new CommonMethod().ShowToast(NeiUsers.this,message.obj.toString());
						}
						
						break;
				}
			}
		}
	}
}
