/*
 * Collects a feedback text, sends it through the shared RecommodService singleton and reports the
 * reply. The activity makes itself the service's delegate in onCreate, so replies arrive through
 * the UIDataInterface callbacks. Those callbacks never touch views; they post a message to
 * MyHandler, which closes the loading dialog, shows a toast and, only on success, finishes the
 * activity.
 */
package isky.user.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import isky.app.config.MyApp;
import isky.carpool.delegate.UIDataInterface;
import isky.carpool.service.RecommodService;
import isky.entity.bean.User;
import isky.help.tool.CommonHelper;
import isky.help.tool.CommonMethod;
import isky.user.owner.view.LoadingDataDialog;

/**
 * 用户反馈
 */
public class UserFeedback extends Activity implements UIDataInterface {
	
	EditText etContent;	
	LoadingDataDialog dialog;	
	MyHandler myHandler;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_feedback);
		// Looper.myLooper() here is the looper of the main thread running onCreate, so messages
		// posted from the service callbacks are handled where views may be changed.
		myHandler = new MyHandler(Looper.myLooper());
		// Being the delegate before any submit is what routes the service's replies to the
		// callbacks below.
		RecommodService.getInstance().delegate =  this;
		InstanitationViews();
	}

	private void InstanitationViews() {
		etContent = (EditText)findViewById(R.user_feedback_id.etContent);		
	}
	
	/**
	 * 钩子事件处理 提交反馈信息到服务器
	 */
	public void CommitFeedBackTOServer (View v) {
		// Surrounding spaces are trimmed, so a text of only spaces counts as empty and nothing is
		// sent.
		String content = etContent.getText().toString().trim();		
		if (content.length() <= 0) {
			Toast.makeText(this, "请输入你的意见", Toast.LENGTH_SHORT).show();
		} else {
			// 显示模态提示框
			dialog = new LoadingDataDialog(this, getLayoutInflater());
			dialog.setTitle("反馈提示");
			dialog.setPromptContent("正在提交你的意见...");
			dialog.show();
			
			User user = ((MyApp)getApplication()).loginUser;
			String contancts = "未填写";
			// Without a logged-in user the id falls back to CommonHelper.user_id and the contact
			// stays "未填写"; with one, the mobile number wins and the email is used only when the
			// mobile is null or empty.
			int userId = CommonHelper.user_id;
			if (user != null) {
				userId = user.getUserId();
				if (user.getMobileNum() != null && user.getMobileNum().length() > 0) 
					contancts = user.getMobileNum();
				else if (user.getEmailAddr() != null && user.getEmailAddr().length() > 0) 
					contancts = user.getEmailAddr();
			} 			
			// Fields are joined with "&" in a fixed order: label, text, the constant 3, user id,
			// contact; e.g. text "slow", id 42 and no mobile or email give
			// "android客户端意见反馈&slow&3&42&未填写".
			String params = "android客户端意见反馈&"+content+"&3&"+userId+"&"+contancts;
			RecommodService.getInstance().UserRecommend(params);
		}		
	}
	
	private void DismissDialog() {
	    // Nulling the field makes a second call a no-op, and the check also covers a reply that
	    // comes when no dialog is showing.
	    if (dialog != null && dialog.isShowing()) {
	    	dialog.dismiss();
	    	dialog = null;
	    }
	}
	
	public void OnBack (View v) {
		finish();
	}
	
	// 实现onKeyDown
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		// Only back is handled here; other keys are left to the system. With text entered, the
		// activity asks before closing and returns false; otherwise it finishes at once.
		if (keyCode != KeyEvent.KEYCODE_BACK) return false;
		boolean isHandler = true;
		if (etContent.getText().toString().trim().length() > 0) {
			new AlertDialog.Builder(this)
		    .setTitle("拼啦用户反馈提示")
		    .setMessage("确定不将已输入的反馈信息反馈给我们?")
		    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		            dialog.dismiss();		            
		            finish();
		        }})
		     .setNegativeButton("取消", new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		            dialog.dismiss();
		        }
		    }).show();
			isHandler= false;
		} else {
			finish();
		}
		return isHandler;
	}
	
	@Override
	public void onDestroy() {		
		etContent = null;
		myHandler = null;
		RecommodService.getInstance().destroy();
		super.onDestroy();
	}
	
	@Override
	public void onItemRefreshDataArrived(int index, Object obj, int requestCode, int sort) {}//用户意见反馈没有此处理
	
	@Override
	public void onDataEmpty(String message, int requestCode) {}//用户意见反馈没有此处理	
	
	@Override
	public void onDataArrived(Object obj, int requestCode) {
		// Only request code 1 is handled. Substrings are tested in order, so "success" wins even
		// if "fail" also appears. Any other reply, empty or not, is shown as server busy.
		switch (requestCode) {
		   case 1://用户意见反馈
			   String str = obj.toString();
			   if (str.contains("success")) {
				   new CommonMethod().SendHandlerMessage(1, "你的意见已经提交到服务器，感谢你的参与", myHandler);
			   } else if (str.contains("fail")) {
				   new CommonMethod().SendHandlerMessage(0, "意见信息提交失败,请再试一次", myHandler);
			   } else if (str.contains("exception")) {
				   new CommonMethod().SendHandlerMessage(0, "服务器繁忙，请稍后再试", myHandler);
			   } else {
				   new CommonMethod().SendHandlerMessage(0, "服务器繁忙，请稍后再试", myHandler);
			   }			   
			   break;
		}		
	}	
	
	@Override
	public void onRequestFailed(String message, int requestCode) {
		// The failure text is shown as given with what 0, so the dialog closes but the screen
		// stays open for another try.
		new CommonMethod().SendHandlerMessage(0, message, myHandler);
	}
	
	// 声明一个Handler 主要是用来对主界面进行一些数据的更新
	class MyHandler extends Handler {
		public MyHandler(Looper looper) {
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only what 0 and 1 are acted on, and both call toString on msg.obj, so it must be
			// non-null; 0 keeps the screen open, 1 closes it after the toast.
			if (msg != null) {
				switch (msg.what) {
				  case 0: //提示信息用
					  DismissDialog();
					  Toast.makeText(UserFeedback.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					  break;
				  case 1: //提示信息用
					  DismissDialog();
					  Toast.makeText(UserFeedback.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					  finish();
					  break;					  
				}
			}
		}
	}
}
