/*
 * Shows one nearby user's profile and published carpools, opened from the nearby-user list with
 * intent extras: the user's row index, nickname, distance, gender, head-image id and any carpool
 * data already fetched. When that data is present and marked loaded it is shown at once. Otherwise
 * the screen registers as the item delegate of the NeiUsersService singleton and waits behind a
 * loading dialog for the carpool list for its row. Service callbacks do not touch views directly:
 * they post numbered messages to MyHandler, which renders the list, the summary line and the head
 * image. Tapping a carpool opens CarpoolDetailInfo.
 */
package isky.user.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import isky.carpool.delegate.UIDataInterface;
import isky.carpool.service.NeiUsersService;
import isky.entity.bean.InnerBean;
import isky.entity.bean.OutsideBean;
import isky.entity.bean.UserPublishCarpoolBean;
import isky.help.tool.CommonMethod;
import isky.user.owner.view.LoadingDataDialog;
import isky.view.adapter.NeiUserCarpoolListAdapter;

public class NeiUserDetailInfo extends Activity implements UIDataInterface {
	ListView lvCarpools;
	ImageView ivHead;
	TextView tvNickName;
	TextView tvDistance;
	TextView tvCarpoolInfo;
	NeiUserCarpoolListAdapter adapter;
	UserPublishCarpoolBean bean;
	LoadingDataDialog dialog;
	MyHandler handler;
	/**
	 * Row position of this user in the list screen; item callbacks that carry any other index are
	 * ignored.
	 */
	int index=0;
	int user_id=0;
	int gender=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nei_users_detail_info);
		this.InstanceViews();
		this.InitViews();
	}

	private void InstanceViews(){
		lvCarpools=(ListView)this.findViewById(R.nei_user_detail_id.lvCarpools);
		ivHead=(ImageView)this.findViewById(R.nei_user_detail_id.ivHead);
		tvNickName=(TextView)this.findViewById(R.nei_user_detail_id.tvNickName);
		tvDistance=(TextView)this.findViewById(R.nei_user_detail_id.tvDistance);
		tvCarpoolInfo=(TextView)this.findViewById(R.nei_user_detail_id.tvCarpoolInfo);
	}
	
	private void InitViews(){	
		// Created before any message is sent, on the looper of the thread running onCreate, so
		// every view change made by MyHandler runs on the UI thread.
		handler=new MyHandler(Looper.myLooper());
		bean=(UserPublishCarpoolBean)this.getIntent().getSerializableExtra("data");
		boolean flag=this.getIntent().getBooleanExtra("isLoaded",false);
		index=this.getIntent().getIntExtra("index",0);
		user_id=this.getIntent().getIntExtra("user_id",0);
		tvNickName.setText(this.getIntent().getStringExtra("nickName"));
		tvDistance.setText(this.getIntent().getStringExtra("distance"));
		gender=this.getIntent().getIntExtra("gender",0);
		this.ivHead.setImageResource(this.DefaultUserImage(gender));
		// With no bean in the intent, nothing about carpools is shown. With a loaded bean, message
		// 2 renders it right away. Otherwise the dialog stays until message 2 dismisses it.
		if(this.bean!=null){
			if(flag==true){
				new CommonMethod().SendHandlerMessage(2,null,this.handler);
			}
			else{
				// Registering as itemDelegate lets the later type-11 result for this row reach
				// onItemRefreshDataArrived here.
				NeiUsersService.getInstance().itemDelegate=NeiUserDetailInfo.this;
				if(dialog==null){
					dialog=new LoadingDataDialog(this,this.getLayoutInflater());
					dialog.setPromptContent("正在加载用户的拼车信息...");
					dialog.show();
				}
			}
		}
		
		boolean isNetImage=this.getIntent().getBooleanExtra("isNetImage",false);
		// The image request carries the same row index, so its type-10 reply passes the index
		// check; until it arrives the gender default set above stays.
		if(isNetImage){
			NeiUsersService.getInstance().itemDelegate=NeiUserDetailInfo.this;
			NeiUsersService.getInstance().getUserImageFromURL(this.getIntent().getStringExtra("headId"),index,user_id);
		}
		//设置列表的事件处理
		lvCarpools.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0,View arg1, int index, long arg3) {
				boolean isInner=false;
				// Positions cover the city carpools first, then the long-distance ones: with 3
				// city and 2 outside entries, position 4 maps to outside entry 4-3=1.
				if(index<=adapter.getDataSource().getUserCityCarpools().size()-1){
					isInner=true;
				}
				int p_info_id;
				boolean isDriver;
				if(isInner==true){
					InnerBean bean=adapter.getDataSource().getUserCityCarpools().get(index);
					p_info_id=bean.getInfoId();
					// infoType 1 sets isDriver; any other value clears it.
					if(bean.getInfoType()==1){
						isDriver=true;
					}
					else{
						isDriver=false;
					}
				}
				else{
					OutsideBean bean=adapter.getDataSource().getUserOutsideCarpools().get(index-adapter.getDataSource().getUserCityCarpools().size());
					p_info_id=bean.getInfoId();
					if(bean.getInfoType()==1){
						isDriver=true;
					}
					else{
						isDriver=false;
					}
				}
				
				Intent intent=new Intent(NeiUserDetailInfo.this,CarpoolDetailInfo.class);
				intent.putExtra("info_id",p_info_id);
				intent.putExtra("isInner",isInner);
				intent.putExtra("isDriver",isDriver);
				startActivity(intent);
			}
			
		});
	}
	/**
	 * Does nothing when no dialog exists or it is already hidden; nulling it lets the null check
	 * in InitViews build a new one.
	 */
	private void DismissWatingInfo(){
		if(this.dialog!=null&&this.dialog.isShowing()==true){
			dialog.dismiss();
			dialog=null;
		}
	}
	
	/**
	 * Gender 0 maps to the female default head and 1 to the male one; 2 and any other value map to
	 * the neutral image. The handler also uses this when a type-10 reply has no bitmap.
	 */
	private int DefaultUserImage(int gender){
		int id=0;
		switch(gender){
		case 0:
			id=R.drawable.female_default_head;
			break;
		case 1:
			id=R.drawable.man_default_head;
			break;
		case 2:
			id=R.drawable.default_user_head;
			break;
		default:
			id=R.drawable.default_user_head;
			break;
		}
		return id;
	}
	
	//返回
	public void OnBack(View v){
		this.finish();
	}
	
	@Override
	public void onDestroy(){
		// Clearing itemDelegate stops the shared service singleton from reporting into this
		// finished activity; the list screen's delegate field is left as it is.
		NeiUsersService.getInstance().itemDelegate=null;
		super.onDestroy();
	}
	
	@Override
	public void onDataArrived(Object obj, int msgId) {
		
		
	}
	@Override
	public void onItemRefreshDataArrived(int index, Object obj, int msgId,
			int dataType) {
		// Only msgId 1 is handled; other ids are dropped.
		switch(msgId){
			case 1:
				switch(dataType){
					// Type 10 carries the head image and 11 the carpool list. Both are handed to
					// the handler so views change on its thread, and only for this user's row.
					case 10:
						//加载用户头像
						if(this.index==index){
							new CommonMethod().SendHandlerMessage(4,obj,this.handler);
						}
						break;
					case 11:
						//加载用户拼车信息，并刷新列表
						if(this.index==index){
							// The received bean replaces the intent's copy so that case 2 renders
							// it; a null result only prints to stdout, and the loading dialog
							// stays open.
							this.bean=(UserPublishCarpoolBean)obj;
							if(bean!=null){
								//重新装载数据
								new CommonMethod().SendHandlerMessage(2,null,this.handler);
							}
							else{
								System.out.println("null");
							}
						}
					break;
				}
			break;
		}
		
		
	}
	@Override
	public void onDataEmpty(String message, int msgId) {
		// Empty and failure messages both surface as a toast through case 0; the loading dialog is
		// not dismissed here.
		new CommonMethod().SendHandlerMessage(0,message,this.handler);			
	}
	@Override
	public void onRequestFailed(String message, int msgId) {
		new CommonMethod().SendHandlerMessage(0,message,this.handler);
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
							new CommonMethod().ShowToast(NeiUserDetailInfo.this,message.obj.toString());
						}
						break;
					//显示用户的拼车信息
					case 2:
						DismissWatingInfo();
						// When both lists are empty, the summary line says by gender that nothing
						// was published, and no adapter is set.
						if(bean.getUserCityCarpools().size()<=0&&bean.getUserOutsideCarpools().size()<=0){
							switch(gender){
							  case 0:
								  tvCarpoolInfo.setText("她还没有发布过拼车信息");
								  break;
							  case 1:
								  tvCarpoolInfo.setText("他还没有发布过拼车信息");
								  break;
							  case 2:
								  tvCarpoolInfo.setText("TA还没有发布过拼车信息");
								  break;
							  default:
								  tvCarpoolInfo.setText("TA还没有发布过拼车信息");
							}
						}
						else{
							// The click listener reads positions through this adapter, which
							// exists only once a non-empty result has been rendered.
							adapter=new NeiUserCarpoolListAdapter(NeiUserDetailInfo.this,getLayoutInflater(),bean);
							lvCarpools.setAdapter(adapter);
							//设置下面显示的拼车信息统计
							String info="";
							switch(gender){
							  case 0:
								  info="她发布了";
								  break;
							  case 1:
								  info="他发布了";
								  break;
							  case 2:
								  info="TA发布了";
								  break;
							  default:
								  info="TA发布了";
								  break;
							}
							
							// With 3 city and 2 long-distance entries, both counts appear joined
							// by 和. With only one kind, just that count follows the gendered
							// prefix.
							if(bean.getUserCityCarpools().size()>0){
								info+=bean.getUserCityCarpools().size()+"条同城";
								if(bean.getUserOutsideCarpools().size()>0){
									info+="和"+bean.getUserOutsideCarpools().size()+"条长途拼车信息";
								}
							}
						    else if(bean.getUserOutsideCarpools().size()>0){
						    	info+=bean.getUserOutsideCarpools().size()+"条长途拼车信息";
						    }
							tvCarpoolInfo.setText(info);
						}
						break;
					case 3:
						DismissWatingInfo();
						if(message.obj!=null){
							new CommonMethod().ShowToast(NeiUserDetailInfo.this,message.obj.toString());
						}						
						break;
						//加载图片
				    case 4:
				    	// A null bitmap falls back to the gender default, so the head view always
				    	// ends with some image.
				    	Bitmap bm=(Bitmap)message.obj;
						if(bm!=null){
							ivHead.setImageBitmap(bm);
						}
						else{
							ivHead.setImageResource(DefaultUserImage(gender));
						}
				    	break;
				}
			}
		}
	}
	
}
