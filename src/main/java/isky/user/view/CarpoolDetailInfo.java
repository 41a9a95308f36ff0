/*
 * Shows one carpool listing in detail and offers ways to contact its poster and to review it.
 * onCreate reads the listing id and flags from the Intent, registers this activity as
 * CarpoolService's delegate, shows a loading dialog and requests the detail. It also queues
 * handler message 1 so the views are looked up before any later message uses them. The service
 * callbacks turn each msgId into a handler message code, and MyHandler does the UI work. When the
 * detail arrives, InitViews parses it as InnerBean or OutsideBean depending on isInner, fills the
 * rows, contact controls and review grid, and requests the reviews. The contact actions refuse to
 * run once isOverdue is set, and onDestroy saves viewing statistics.
 */
package isky.user.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import isky.carpool.delegate.UIDataInterface;
import isky.carpool.service.CarpoolService;
import isky.entity.bean.CarpoolDetailItem;
import isky.entity.bean.CarpoolReviewBean;
import isky.entity.bean.InnerBean;
import isky.entity.bean.OutsideBean;
import isky.help.tool.CommonHelper;
import isky.help.tool.CommonMethod;
import isky.user.owner.view.LoadingDataDialog;
import isky.user.owner.view.ReviewDialogView;
import isky.view.adapter.CarpoolDetailAdapter;
import isky.view.adapter.ReviewsAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("SimpleDateFormat")
public class CarpoolDetailInfo extends Activity implements UIDataInterface {
	
	// 提示界面管理类
	private LoadingDataDialog loading_dialog;
	CarpoolDetailAdapter detailAdapter;
	TextView tvLeaveAddr,tvArriveAddr;
	ImageView ivPoint;
	TextView tvNickName,tvContactHint;
	
	ReviewDialogView dialog;
	/**
	 * Filled by InitViews. A blank mobileNum makes InitContactViews hide the SMS, call and VoIP
	 * controls.
	 */
	String mobileNum="",QQ="";  //联系电话与QQ号
	/**
	 * 表示该拼车信息是否失效
	 */
	boolean isOverdue=false;
	/**
	 * 车主发布的拼车详细信息
	 */
	InnerBean bean=null;
	/**
	 * Formatted as yyyy-MM-dd HH:mm:ss and handed to RecordCarpoolDetail in onDestroy.
	 */
	String start_time;  //记录用户查看拼车详细的开始时间
	ListView lvCarpool;
	GridView gvReviews;
	ReviewsAdapter adapter=null;
	//传递到页面的拼车信息编号
	int info_id=0,user_id=0;
	//true，表示车主发布的的信息；false，表示外部拼车信息服务器交换过来的信息
	boolean isInner=true,isDriver=true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carpool_info_detail);
		
		//记录当前时间
		start_time=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
		
		PrepareInitData();
		// The handler is bound to the looper of the thread running onCreate. Message 1 is queued
		// here ahead of any later detail message, so InstanceViews runs before InitViews needs the
		// views.
		myHandler=new MyHandler(Looper.myLooper());
		Message message=myHandler.obtainMessage(1, "");
		myHandler.sendMessage(message);
	}
	
	
	/**
	 * 初始化程序相关的一些数据
	 */
	private void PrepareInitData() {
		// Registers this activity so the service's onDataArrived, onDataEmpty and onRequestFailed
		// callbacks reach it; onDestroy calls destroy on the same service.
		CarpoolService.getInstance().delegate=this;
		
		// Missing extras default to id 0, an inner listing and the driver view.
		info_id=getIntent().getIntExtra("info_id", 0);
		isInner=getIntent().getBooleanExtra("isInner", true);
		isDriver=getIntent().getBooleanExtra("isDriver", true);
		// DismissWatingInfo sets loading_dialog back to null, so a later call would build and show
		// a fresh dialog and request again.
		if(loading_dialog==null){
			loading_dialog=new LoadingDataDialog(this, getLayoutInflater());
			loading_dialog.setPromptContent("正在从服务器上获取数据...");
			loading_dialog.btnRefresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Refresh hides the dialog's buttons while the request runs. Handler case 3
					// shows them again with the failure text.
					loading_dialog.HiddenHandlerButton(true);loading_dialog.setPromptContent("正在从服务器上获取数据...");
					CarpoolService.getInstance().getCarpoolDetailInfo(info_id, isInner,isDriver);
				}
			});
			loading_dialog.btnCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// After cancel, loading_dialog is null, so a late case 3 message changes
					// nothing.
					DismissWatingInfo();
				}
			});
			loading_dialog.show();
			CarpoolService.getInstance().getCarpoolDetailInfo(info_id, isInner,isDriver);
		}
	}
	
	
	/**
	 * 关闭对话框下的提示界面
	 */
	private void DismissWatingInfo() {
		//关闭提示界面
		if(loading_dialog!=null&&loading_dialog.isShowing()){
			loading_dialog.dismiss();
			// Clearing the reference makes handler case 3 skip the prompt update for a dialog that
			// is already gone.
			loading_dialog=null;
		}
	}

	/**
	 * 初始化UI键集合
	 */
	private void InstanceViews() {
		this.tvLeaveAddr=(TextView) findViewById(R.carpool_detail_id.tvLeaveAddr);
		this.ivPoint=(ImageView) findViewById(R.carpool_detail_id.ivPoint);
		this.tvArriveAddr=(TextView) findViewById(R.carpool_detail_id.tvArriveAddr);
		this.tvNickName=(TextView) findViewById(R.carpool_detail_id.tvNickName);
		this.tvContactHint=(TextView) findViewById(R.carpool_detail_id.tvContactHint);
		this.lvCarpool=(ListView) findViewById(R.carpool_detail_id.lvCarpool);
		this.gvReviews=(GridView) findViewById(R.carpool_detail_id.gvReviews);
	}
	
	/**
	 * 初始化文本结点的信息，在该方法调运之前，必须先调运
	 * {@link CarpoolDetailInfo#InstanceViews()}
	 * @param data 服务器返回的JSON，详细的一条拼车信息
	 */
	private void InitViews(String data){
		if(isInner){
			//车主提交的拼车信息
			try{
				Gson gson=new Gson();
				bean=gson.fromJson(data,InnerBean.class);
				//获取服务器上的拼车信息编号
				info_id=getIntent().getIntExtra("info_id", 0);
				user_id=bean.getUserId();
				//填充车主昵称信息
		    	if(bean.getNickName().trim().length()>0){
		    		if(this.isDriver){
		    			tvNickName.setText(bean.getNickName() + ",想找人");
		    		}else{
		    			tvNickName.setText(bean.getNickName() + ",想找车");
		    		}
		    	}else{
		    		if(this.isDriver){
		    			tvNickName.setText("TA想找人");
		    		}else{
		    			tvNickName.setText("TA想找车");
		    		}
		    	}
		    	// 当存在一个有效的起点位置或终点位置时，显示查看地图按钮
		    	if(!CommonMethod.ValidateGpsLocation(bean.getLeaveLati(), bean.getLeaveLongi())&&
		    			!CommonMethod.ValidateGpsLocation(bean.getArriveLati(), bean.getArriveLongi())){
		    		// 当不存在有效的起点位置或终点位置时，隐藏查看地图按钮
		    		findViewById(R.carpool_detail_id.mapLayout).setVisibility(View.GONE);
		    	}else{
		    		findViewById(R.carpool_detail_id.mapLayout).setVisibility(View.VISIBLE);
		    	}
		    	
		    	tvLeaveAddr.setText(bean.getLeavePlace());tvArriveAddr.setText(bean.getArrivePlace());
		    	// 根据往返标记切换图片显示
		    	ivPoint.setImageResource(bean.getReturnFlag()>0?R.drawable.bound:R.drawable.one_way);
		    	ivPoint.setVisibility(View.VISIBLE);
		    	// Each call makes a new adapter over an empty list. The rows below are appended to
		    	// its data source and shown by a single notifyDataSetChanged at the end.
		    	detailAdapter=new CarpoolDetailAdapter(this, this.getLayoutInflater(),new ArrayList<CarpoolDetailItem>());
		    	lvCarpool.setAdapter(detailAdapter);
		    	if(this.isDriver){
		    		detailAdapter.getDataSource().add(new CarpoolDetailItem(getString(R.string.carpool_type),"车找人"));
		    	}else{
		    		detailAdapter.getDataSource().add(new CarpoolDetailItem(getString(R.string.carpool_type),"人找车"));
		    	}
		    	if(bean.getLeaveDate().length()>0){
		    		detailAdapter.getDataSource().add(new CarpoolDetailItem(getString(R.string.leave_once),bean.getLeaveDate()));
		    	}
		    	if(bean.getLeaveTime().length()>0){
		    		detailAdapter.getDataSource().add(new CarpoolDetailItem(getString(R.string.detail_leaveTime),bean.getLeaveTime()));
		    	}
		    	if(bean.getReturnFlag()>0&&bean.getReturnTime().length()>0){
		    		detailAdapter.getDataSource().add(new CarpoolDetailItem(getString(R.string.returnTime),bean.getReturnTime()));
		    	}
		    	if(this.isDriver){
		    		// A count of 0 or less is shown as one, so seatNum 3 gives "3个" and seatNum 0
		    		// gives "1个".
		    		if(bean.getSeatNum()>0){
		    			detailAdapter.getDataSource().add(new CarpoolDetailItem(getString(R.string.detail_leaveSeat),bean.getSeatNum() + "个"));
		    		}else{
		    			detailAdapter.getDataSource().add(new CarpoolDetailItem(getString(R.string.detail_leaveSeat),"1个"));
		    		}
		    	}else{
		    		if(bean.getPassengerNum()>0){
		    			detailAdapter.getDataSource().add(new CarpoolDetailItem(getString(R.string.detail_passengerNum),bean.getPassengerNum() + "人"));
		    		}else{
		    			detailAdapter.getDataSource().add(new CarpoolDetailItem(getString(R.string.detail_passengerNum),"1人"));
		    		}
		    	}
		    	
		    	//费用分摊
		    	if(bean.getSplitFee()>0){
		    		detailAdapter.getDataSource().add(new CarpoolDetailItem(getString(R.string.detail_feeShare),bean.getSplitFee() + "元/人/次"));
		    	}else{
		    		detailAdapter.getDataSource().add(new CarpoolDetailItem(getString(R.string.detail_feeShare),"面议"));
		    	}
		    	
				// The prefix is stripped only to test for real content; the row shows the full way
				// info. A value that is just "途经：" gives an empty route and no row.
				String route = bean.getWayInfo().replace("途经：", "").trim();
				if (route.length() > 0) {
					detailAdapter.getDataSource().add(
							new CarpoolDetailItem(getString(R.string.detail_route), bean.getWayInfo()));
				}
				//车型信息
				if(bean.getCarType().length()>0){
					// Colour is appended in parentheses, so type A with colour B gives "A (B)".
					if(bean.getCarColor().trim().length()>0){
						detailAdapter.getDataSource().add(new CarpoolDetailItem(getString(R.string.carType_fill),bean.getCarType() + " (" + bean.getCarColor() + ")"));
					}else{
						detailAdapter.getDataSource().add(new CarpoolDetailItem(getString(R.string.carType_fill),bean.getCarType()));
					}
				}
				//车牌信息
				if(bean.getCarNum().length()>0){
					detailAdapter.getDataSource().add(new CarpoolDetailItem(getString(R.string.carNum_fill),bean.getCarNum()));
				}
				//备注信息
				if(bean.getRemark().length()>0){
					detailAdapter.getDataSource().add(new CarpoolDetailItem(getString(R.string.remark_fill),bean.getRemark()));
				}				
		    	detailAdapter.notifyDataSetChanged();
				// Sets the flag that SendMessage, HoldOn, VoIPCall and ShowQQNum check before
				// acting.
				if(bean.getIsOverdue()>0){
					//出发日期已过
	    			findViewById(R.carpool_detail_id.overdueLayout).setVisibility(View.VISIBLE);
					isOverdue=true;
				}
				
				//初始化用户的联系电话与QQ号
				try {
					mobileNum=bean.getMobileNum();
					// Falls back to the second mobile number when the first is blank. Any
					// exception, such as a null number, leaves mobileNum empty.
					if(mobileNum.trim().length()<=0){
						mobileNum=bean.getBMobileNum();
					}
				}catch (Exception e) {
					mobileNum="";
				}
				try {
					QQ=bean.getQQNum();
				}catch (Exception e) {
					QQ="";
				}
				
				//初始化联系信息控件集合
				InitContactViews();
				// 初始化评价网格视图
				adapter=new ReviewsAdapter(this, getLayoutInflater(),new ArrayList<CarpoolReviewBean>());
				gvReviews.setAdapter(adapter);
				//向服务器获取拼车信息对应的评论
				CarpoolService.getInstance().getCarpoolInfoReviews(info_id, 1);
				InitReviewList();
			}catch (Exception e) {
				Toast.makeText(this, "加载详细拼车信息发生异常", Toast.LENGTH_SHORT).show();
			}
		}else{
			//表示是来自外部参考资料
			try {
				Gson gson=new Gson();
				OutsideBean bean=gson.fromJson(data, OutsideBean.class);
				info_id=bean.getInfoId();
				user_id=bean.getUserId();
				if (bean.getNickName().length() > 0) {
					if (this.isDriver) {
						tvNickName.setText(bean.getNickName() + ",想找人");
					} else {
						tvNickName.setText(bean.getNickName() + ",想找车");
					}
				} else {
					if (this.isDriver) {
						tvNickName.setText("TA想找人");
					} else {
						tvNickName.setText("TA想找车");
					}
				}
				
				// Outside listings show city names where inner listings show place names.
				tvLeaveAddr.setText(bean.getLeaveCityName());tvArriveAddr.setText(bean.getArriveCityName());
				// 根据往返标记切换图片显示
				ivPoint.setImageResource(bean.getReturnFlag()>0?R.drawable.bound:R.drawable.one_way);ivPoint.setVisibility(View.VISIBLE);
				
				detailAdapter=new CarpoolDetailAdapter(this, this.getLayoutInflater(),new ArrayList<CarpoolDetailItem>());
				lvCarpool.setAdapter(detailAdapter);
				if(isDriver)
					detailAdapter.getDataSource().add(new CarpoolDetailItem(getString(R.string.carpool_type),"车找人"));
				else
					detailAdapter.getDataSource().add(new CarpoolDetailItem(getString(R.string.carpool_type),"人找车"));
				//起点与终点
				detailAdapter.getDataSource().add(new CarpoolDetailItem(getString(R.string.startAndEndCtiy),bean.getLeaveCityName() + " - " + bean.getArriveCityName()));
				
				if(bean.getLeaveDate().length()>0){
					//出发日期
					detailAdapter.getDataSource().add(new CarpoolDetailItem(getString(R.string.leave_once),bean.getLeaveDate()));
				}
				if(bean.getLeaveTime().length()>0){
					//出发时间
					detailAdapter.getDataSource().add(new CarpoolDetailItem(getString(R.string.detail_leaveTime),bean.getLeaveTime()));
				}else{
					//出发时间
					detailAdapter.getDataSource().add(new CarpoolDetailItem(getString(R.string.detail_leaveTime),"10:00"));
				}

				//费用分摊
		    	if(bean.getSplitFee()>0){
		    		detailAdapter.getDataSource().add(new CarpoolDetailItem(getString(R.string.detail_feeShare),bean.getSplitFee() + "元/人/次"));
		    	}else{
		    		detailAdapter.getDataSource().add(new CarpoolDetailItem(getString(R.string.detail_feeShare),"面议"));
		    	}
		    	// For example, a tripTime of 5 shows "5小时"; the row is skipped when tripTime is 0
		    	// or less.
		    	if(bean.getTripTime()>0){
		    		//旅途时间
		    		detailAdapter.getDataSource().add(new CarpoolDetailItem("旅途时间：",bean.getTripTime() + "小时"));
		    	}
				//人数
				if(this.isDriver){
					if(bean.getSeatNum()>0){
						detailAdapter.getDataSource().add(new CarpoolDetailItem(getString(R.string.detail_leaveSeat),bean.getSeatNum() + "个"));
		    		}else{
		    			detailAdapter.getDataSource().add(new CarpoolDetailItem(getString(R.string.detail_leaveSeat),"1个"));
		    		}
				}else{
					if(bean.getPassengerNum()>0){
						detailAdapter.getDataSource().add(new CarpoolDetailItem(getString(R.string.detail_passengerNum),bean.getPassengerNum() + "人"));
		    		}else{
		    			detailAdapter.getDataSource().add(new CarpoolDetailItem(getString(R.string.detail_passengerNum),"1人"));
		    		}
				}
				
				//返程日期
				if(bean.getReturnFlag()>0&&bean.getReturnDate().length()>0){
		    		detailAdapter.getDataSource().add(new CarpoolDetailItem(getString(R.string.returnDate),bean.getReturnDate()));
		    	}

				//车型信息
				if(bean.getCarType().length()>0){
					if(bean.getCarColor().trim().length()>0){
						detailAdapter.getDataSource().add(new CarpoolDetailItem(getString(R.string.carType_fill),bean.getCarType() + " (" + bean.getCarColor() + ")"));
					}else{
						detailAdapter.getDataSource().add(new CarpoolDetailItem(getString(R.string.carType_fill),bean.getCarType()));
					}
				}
				//备注信息
				if(bean.getInfoDes().length()>0){
					detailAdapter.getDataSource().add(new CarpoolDetailItem(getString(R.string.remark_fill),bean.getInfoDes()));
				}
		    	detailAdapter.notifyDataSetChanged();
		    	if(bean.getIsOverdue()>0){
					findViewById(R.carpool_detail_id.overdueLayout).setVisibility(View.VISIBLE);
					isOverdue=true;
				}
				
				//初始化用户的联系电话与QQ号
				try {
					mobileNum=bean.getMobileNum();
					if(mobileNum.trim().length()<=0){
						mobileNum=bean.getBMobileNum();
					}
				}catch (Exception e) {
					mobileNum="";
				}
				try {
					QQ=bean.getQQNum();
				}catch (Exception e) {
					QQ="";
				}
				//初始化联系信息控件集合
				InitContactViews();
				// 初始化评价网格视图
				adapter=new ReviewsAdapter(this, getLayoutInflater(),new ArrayList<CarpoolReviewBean>());
				gvReviews.setAdapter(adapter);

				InitReviewList();
				
				CarpoolService.getInstance().getCarpoolInfoReviews(info_id, 2);
			}catch (Exception e) {
				Toast.makeText(this, "加载详细拼车信息发生异常", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	/**
	 * 初始化联系信息控件
	 */
	private void InitContactViews() {
		// Only a blank phone number changes visibility here. With a number present, every contact
		// layout keeps its state from the layout file. The QQ button and hint are then shown only
		// if a QQ number exists.
		if(mobileNum.trim().length()<=0){
			//发布者没有留下手机号码
			// 关闭掉发送短信功能
			findViewById(R.carpool_detail_id.layoutSendMessage).setVisibility(View.GONE);
			// 关闭掉通话按钮
			findViewById(R.carpool_detail_id.layoutHoldOn).setVisibility(View.GONE);
			// 关闭掉VoIP按钮前面的一条分隔分隔区域
			findViewById(R.carpool_detail_id.layoutTypeSeparter).setVisibility(View.GONE);
			// 关闭掉使用VoIP拨打电话的按钮
			findViewById(R.carpool_detail_id.layoutVOIHoldOn).setVisibility(View.GONE);
			// 获取QQ的字符串长度
			if(QQ.length()>0){
				//存在有效的QQ号码
				//初始化联系组件“QQ按钮”
				findViewById(R.carpool_detail_id.layoutQQ).setVisibility(View.VISIBLE);
				this.tvContactHint.setText(getString(R.string.QQContactHint));
			}else{
				//无效的QQ号码
				//初始化联系组件“QQ按钮”
				findViewById(R.carpool_detail_id.layoutQQ).setVisibility(View.GONE);
				this.tvContactHint.setVisibility(View.GONE);
			}
		}
	}
	

	/**
	 * 初始化拼车评论列表
	 */
	private void InitReviewList() {
		// A tap sends a review with the tapped cell's content, grade 3 and the cell index.
		// onItemRefreshDataArrived uses its index argument to pick the cell whose repeat count it
		// raises.
		this.gvReviews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int index,
					long arg3) {
				CarpoolService.getInstance().addCarpoolReview(CarpoolDetailInfo.this,
					CarpoolDetailInfo.this.info_id, ((CarpoolDetailInfo.this.isInner)?1:2),
					CarpoolDetailInfo.this.adapter.getDataSource().get(index).getContent(), 3, index);
			}
		});
	}
	
	/**
	 * Created in onCreate and nulled in onDestroy. Every callback posts UI work through it.
	 */
	MyHandler myHandler;
	private void ResetLayoutParmas(){
	}
	
	
	public void OnReview(View v){
		// The poster check passes only when the current user id is nonzero and equals the
		// listing's user_id. An id of 0 never counts as the poster.
		if(CommonHelper.user_id==user_id&&CommonHelper.user_id!=0){
			Toast.makeText(v.getContext(), "不能对自己发布的拼车信息进行评价", Toast.LENGTH_SHORT).show();
		}else{
			dialog=new ReviewDialogView(v.getContext(), getLayoutInflater());
			dialog.show();
			dialog.btnReview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String content=dialog.etReview.getText().toString().trim();
					if(content.length()>0){
						//向服务器提交评论
						//隐藏软键盘
						new CommonMethod().HideSoftInputKeyBoard(CarpoolDetailInfo.this);
						// The rating is cast to int, so 3.5 stars is sent as 3. A success comes
						// back as onDataArrived msgId 1, and handler case 6 then reads this
						// dialog's text.
						CarpoolService.getInstance().addCarpoolReview(CarpoolDetailInfo.this,
							info_id, ((isInner)?1:2), content, (int)dialog.rbGrade.getRating(),0);
					}else{
						Toast.makeText(v.getContext(), "请输入你的评价", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	
	/**
	 * 调运系统发送短信界面，给对方发送短信
	 * @param v
	 */
	public void SendMessage(View v){
		// RecordCarpoolDetailOper operation codes here are 2 for SMS, 1 for a call and 3 for VoIP.
		// The last argument is the 1/2 source code.
		if(this.isOverdue){
			//当前拼车信息已过期
			Toast.makeText(this, getString(R.string.overduePrompt), Toast.LENGTH_SHORT).show();
		}else{
			//保存对拼车信息的操作记录
			CommonMethod.RecordCarpoolDetailOper(this, String.valueOf(info_id), 2,((isInner)?1:2));
			//直接给对方发送短信
			CommonMethod.SendMessageToCityDriver(this,mobileNum,this.tvLeaveAddr.getText().toString(), this.tvArriveAddr.getText().toString());
		}
	}

	
	/**
	 * 直接呼叫车主的电话
	 * @param v
	 */
	public void HoldOn(View v){
		if(this.isOverdue){
			//当前拼车信息已过期
			Toast.makeText(this, getString(R.string.overduePrompt), Toast.LENGTH_SHORT).show();
		}else{
			//保存对拼车信息的操作记录
			CommonMethod.RecordCarpoolDetailOper(this, String.valueOf(info_id), 1,((isInner)?1:2));
			CommonMethod.RignUpToSomeBody(this, mobileNum);
		}
	}
	
	/**
	 * 使用网络电话拨打车主的电话
	 * @param v
	 */
	public void VoIPCall(View v){
		if(this.isOverdue){
			//当前拼车信息已过期
			Toast.makeText(this, getString(R.string.overduePrompt), Toast.LENGTH_SHORT).show();
		}else{
			//保存对拼车信息的操作记录
			CommonMethod.RecordCarpoolDetailOper(this, String.valueOf(info_id), 3,((isInner)?1:2));
			new CommonMethod().VoICall(this, this.mobileNum);
		}
	}
	
	/**
	 * 显示该拼车信息发布者的QQ号码
	 * @param v
	 */
	public void ShowQQNum(View v){
		if(this.isOverdue){
			//当前拼车信息已过期
			Toast.makeText(this, getString(R.string.overduePrompt), Toast.LENGTH_SHORT).show();
		}else{
			//显示QQ信息
			TextView tvQQ=(TextView)findViewById(R.driver_inner_id.tvQQ);
			// Displays the QQ number in a TextView found through the R.driver_inner_id ids.
			tvQQ.setText(QQ);
		}
	}
	
	/**
	 * 用户关闭浏览拼车详细的界面
	 * @param v
	 */
	public void FinishedActivity(View v){
		finish();
	}
	
	/**
	 * 查看地图，将地图的之中的起点与终点展示在地图上
	 * @param v
	 */
	public void LookUpMap(View v) {
		// 显示正在加在地图的界面
		final ProgressDialog dialog=ProgressDialog.show(CarpoolDetailInfo.this, "", "正在加载地图...");
		// Back dismisses the progress dialog, and returning false leaves the key event unconsumed.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_BACK){
					if(dialog!=null)
						dialog.dismiss();
				}
				return false;
			}
		});
		// The intent is built and started on a new thread. That thread dismisses the progress
		// dialog whether or not a map is opened.
		new Thread(){
			@Override
			public void run() {
				// 组装需要传递出去的有效位置信息
				boolean hasStart = CommonMethod.ValidateGpsLocation(bean.getLeaveLati(),bean.getLeaveLongi()),
				    	hasEnd = CommonMethod.ValidateGpsLocation(bean.getArriveLati(),bean.getArriveLongi());
				    	
				if(hasStart||hasEnd){
					Intent i = new Intent(CarpoolDetailInfo.this, CarpoolMap.class);
					i.putExtra("hasStart", hasStart);i.putExtra("hasEnd", hasEnd);
					i.putExtra("startLati", bean.getLeaveLati());i.putExtra("startLongi", bean.getLeaveLongi());
					i.putExtra("endLati", bean.getArriveLati());i.putExtra("endLongi", bean.getArriveLongi());
					// The zoom level is computed only when both points are valid; with one point,
					// CarpoolMap gets no zoom_level extra.
					if(hasStart&&hasEnd){
						int level = CommonMethod.distance(CarpoolDetailInfo.this, bean.getLeaveLati(),
								bean.getLeaveLongi(), bean.getArriveLati(), bean.getArriveLongi());
						i.putExtra("zoom_level", level);
					}
					startActivity(i);
				}
				
				if(dialog!=null){
					try{
						// Exceptions from dismiss are swallowed here, so they cannot escape the
						// thread.
						dialog.dismiss();
					}catch (Exception e) {
					}
				}
			}
		}.start();
	}
	
	/**
	 * 从网络电话返回后，记录本次通话的时长
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		// A positive calledSeconds is recorded against this listing and then reset to 0, so the
		// next restart does not record the same call again.
		if(CommonHelper.calledSeconds>0){
			CommonMethod.AddVOIPRecord(this, info_id,((isInner)?1:2),CommonHelper.calledSeconds);
			CommonHelper.calledSeconds=0;
		}
	}
	
	/**
	 * 再该界面销毁之前，统计该次的拼车查看的信息
	 */
	@Override
    public void onDestroy() {
		//保存统计信息
		CommonMethod.RecordCarpoolDetail(this, start_time, String.valueOf(this.info_id));
		// This runs after RecordCarpoolDetail, which still needs start_time and info_id.
		this.tvLeaveAddr=null;this.tvArriveAddr=null;this.tvNickName=null;this.tvContactHint=null;ivPoint=null;
		mobileNum=null;QQ=null;start_time=null;myHandler=null;bean=null;
		CarpoolService.getInstance().destroy();
		super.onDestroy();
	}


	@Override
	public void onDataArrived(Object obj, int msgId) {
		ArrayList<CarpoolReviewBean> reviewList;
		switch (msgId) {
		// Non-empty review lists are inserted at position 0, ahead of any existing cells. Handler
		// case 7 then refreshes the grid. Null or empty lists are only logged.
		case 0:
			//返回的是拼车对应的评论信息
			reviewList=(ArrayList<CarpoolReviewBean>)obj;
			if(reviewList!=null){
				if(reviewList.size()>0){
					//添加评论信息
					adapter.getDataSource().addAll(0, reviewList);
					new CommonMethod().SendHandlerMessage(7, obj, this.myHandler);
				}else{
					Log.e("详细拼车信息", "reviewList is empty");
				}
			}else{
				Log.e("详细拼车信息", "reviewList is null");
			}
			break;
		// Code 0 toasts the server's reply and code 6 adds the user's own review to the grid. Both
		// are queued in that order.
		case 1:
			//评论提交成功，提示结果并将评论加入列表
			new CommonMethod().SendHandlerMessage(0, obj, this.myHandler);
			new CommonMethod().SendHandlerMessage(6, obj, this.myHandler);
			break;
		// Message 2 closes the loading dialog and passes obj.toString() to InitViews as JSON.
		case 20:
		case 21:
		case 22:
		case 23:
			//返回的是拼车详细信息
			new CommonMethod().SendHandlerMessage(2, obj, this.myHandler);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDataEmpty(String message, int msgId) {
		switch (msgId) {
		case 20:
		case 21:
		case 22:
		case 23:
			//拼车详细信息为空，在提示界面上显示原因
			new CommonMethod().SendHandlerMessage(3, message, myHandler);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestFailed(String message, int msgId) {
		// Every failure is toasted. Only failures of the detail request also reset the loading
		// dialog.
		new CommonMethod().SendHandlerMessage(0, message, myHandler);
		switch (msgId) {
		case 20:
		case 21:
		case 22:
		case 23:
			//获取拼车详细信息失败，在提示界面上显示原因
			new CommonMethod().SendHandlerMessage(3, message, myHandler);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemRefreshDataArrived(int index, Object obj, int msgId,
			int dataType) {
		switch (msgId) {
		case 1:
			//评价一条拼车信息的返回结果
			switch (dataType) {
			// For example, a cell with repeat count 4 becomes 5. The change is toasted and the
			// grid is refreshed through codes 0 and 7. Nothing happens while the list is empty.
			case 11:
				//顶
				if(adapter.getDataSource().size()>0){
					int repeat_count=adapter.getDataSource().get(index).getRepeatCount()+1;
					adapter.getDataSource().get(index).setRepeatCount(repeat_count);
					CommonMethod cm=new CommonMethod();
					cm.SendHandlerMessage(0, obj, this.myHandler);
					cm.SendHandlerMessage(7, null, this.myHandler);
				}
				break;
			}
			break;
		}
	}
	
	/**
	 * 消息处理机制
	 *
	 */
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler{

		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg!=null){
				switch (msg.what) {
				case 0:
					//显示系统提示
					if(msg.obj!=null)
						Toast.makeText(CarpoolDetailInfo.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
				case 1:
					//初始化界面控件
					InstanceViews();
					break;
				case 2:
					//从服务器获取到数据之后，开始初始化界面
					DismissWatingInfo();
					// The loading dialog is closed first, even when the data turns out to be null
					// and only a toast follows.
					if(msg.obj!=null)
						InitViews(msg.obj.toString());
					else
						Toast.makeText(CarpoolDetailInfo.this, "返回的详细数据为空，暂时无法展示拼车详细信息", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					//重置提示界面并显示操作按钮
					if(loading_dialog!=null){
						if(msg.obj!=null)
							loading_dialog.setPromptContent(msg.obj.toString());
						loading_dialog.HiddenHandlerButton(false);
					}
					break;
				case 6:
					//将用户提交的评论加入到评论列表中
					if(dialog!=null){
						CarpoolReviewBean bean=new CarpoolReviewBean();
						bean.setContent(dialog.etReview.getText().toString().trim());bean.setRepeatCount(1);
						// With six or more cells, the second-to-last is removed before the new
						// review goes in at 0, so the count stays unchanged. For example, six
						// cells at 0..5 lose index 4, and the new one brings the count back to
						// six.
						if(adapter.getDataSource().size()>=6){
							adapter.getDataSource().remove(adapter.getDataSource().size()-2);
						}
						// The user's own review starts with a repeat count of 1 and is placed
						// first.
						adapter.getDataSource().add(0,bean);
						adapter.notifyDataSetChanged();
						ResetLayoutParmas();
						dialog.dismiss();
					}
					break;
				case 7:
					//刷新评论列表
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		}
	}
}
