/*
 * Lets the signed-in user edit nickname, gender, driver or passenger role and car details, then
 * submits them through UpdateUserService and keeps the saved result locally. onCreate binds the
 * views, attaches listeners and queues message 1, so MyHandler fills the form from MyApp.loginUser
 * once onCreate returns. Saving builds a key=value parameter string, shows a LoadingDataDialog and
 * starts the request; the service answers through the UIDataInterface callbacks, which turn each
 * outcome into a MyHandler message. On success the form values are copied into the shared User,
 * stored as JSON in preferences, and the activity finishes with result 200. Every exit path first
 * compares form and User and asks before discarding edits.
 */
package isky.user.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import isky.app.config.MyApp;
import isky.carpool.delegate.UIDataInterface;
import isky.carpool.service.UpdateUserService;
import isky.entity.bean.User;
import isky.help.tool.CommonHelper;
import isky.help.tool.CommonMethod;
import isky.user.owner.view.LoadingDataDialog;
import isky.user.owner.view.ModifyPwdView;

@SuppressLint("HandlerLeak")
public class UpdateUserInfo extends Activity  implements UIDataInterface{
	private ImageView ivHead;
	private TextView tvPetName,tvMobileNum,tvDriver,tvPassenger;
	private EditText etNickName,etCarType,etCarColor,etCarNum;
	private CheckBox ckbMan,ckbFemale,ckbUnknow;
	/**
	 * Gender codes used throughout: 0 female, 1 man, 2 unknown; it stays 2 until message 1 loads
	 * the user's value or a checkbox changes it.
	 */
	private int gender = 2;
	private Button btnModifyPwd;
	/**
	 * Created on the first save and set back to null by DismissWatingInfo, so its being non-null
	 * means an update dialog is open.
	 */
	private LoadingDataDialog dialog;
	private MyHandler myHandler;
	/**
	 * Copied from the User in message 1, sent with every update request and written back into the
	 * User on success.
	 */
	private String token="",secret="",p_socialId="0";
	private View carInfoLayout,petNameLayout,carTypeLayout,carColorLayout,carNumberLayout;
	/**
	 * Same object as MyApp.loginUser after message 1; while null, ValidateIsUpdate reports no
	 * change and UpdateLoginUserInfo does nothing.
	 */
	private User user = null;
	/**
	 * 1 is driver and 2 is passenger; only the driver role shows the car-info block.
	 */
	private int user_type = 1;//角色
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_person_info);
		InstantiationViews();
		InitViews();
		SetViewsListener();
	}

	private void InstantiationViews() {
		this.findViewById(R.update_person_info_id.tvTitle).requestFocus();
		
		// These wrapper layouts are what focusChangeListener and the OnClick*Layout handlers
		// recolour, not the EditTexts themselves.
		carInfoLayout = findViewById(R.update_person_info_id.carInfoLayout);
		petNameLayout = findViewById(R.update_person_info_id.petNameLayout);
		carTypeLayout = findViewById(R.update_person_info_id.carTypeLayout);
		carColorLayout = findViewById(R.update_person_info_id.carColorLayout);
		carNumberLayout = findViewById(R.update_person_info_id.carNumberLayout);
		
		ivHead = (ImageView)findViewById(R.update_person_info_id.ivHead);
		btnModifyPwd = (Button)findViewById(R.update_person_info_id.btnModifyPwd);
		tvPetName = (TextView)findViewById(R.update_person_info_id.tvPetName);
		tvMobileNum = (TextView)findViewById(R.update_person_info_id.tvMobileNum);
		tvDriver = (TextView)findViewById(R.update_person_info_id.tvDriver);
		tvPassenger = (TextView)findViewById(R.update_person_info_id.tvPassenger);
		etNickName = (EditText)findViewById(R.update_person_info_id.etNickName);
		etCarType = (EditText)findViewById(R.update_person_info_id.etCarType);
		etCarColor = (EditText)findViewById(R.update_person_info_id.etCarColor);
		etCarNum = (EditText)findViewById(R.update_person_info_id.etCarNum);
		ckbMan = (CheckBox)findViewById(R.update_person_info_id.ckbMan);
		ckbFemale = (CheckBox)findViewById(R.update_person_info_id.ckbFemale);
		ckbUnknow = (CheckBox)findViewById(R.update_person_info_id.ckbUnknow);
	}
	
	private void InitViews(){
		// Sets this activity as the service's delegate before any request, so results reach
		// onDataArrived or onRequestFailed.
		myHandler = new MyHandler(Looper.myLooper());
		UpdateUserService.getInstance().delegate = this;
		// Message 1 goes through the queue rather than running inline, so it is handled after
		// SetViewsListener has attached listeners; filling the nickname and checking a gender box
		// there therefore also updates the header label and head image.
		Message m=myHandler.obtainMessage(1);
		myHandler.sendMessage(m);
	}
	
	private void SetViewsListener(){
		etNickName.setOnFocusChangeListener(focusChangeListener);
		etNickName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Mirrors the trimmed nickname into the header label on every change, including
				// the setText done in message 1.
				tvPetName.setText(etNickName.getText().toString().trim());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		etCarType.setOnFocusChangeListener(focusChangeListener);
		etCarColor.setOnFocusChangeListener(focusChangeListener);
		etCarNum.setOnFocusChangeListener(focusChangeListener);
		ckbMan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The three checkboxes behave as one radio group: checking one sets gender and the
				// head image and unchecks the other two, whose listeners then see this box checked
				// and do nothing.
				if(isChecked){
					gender = 1;
					ivHead.setImageResource(R.drawable.man_default_head);
					ckbFemale.setChecked(false);
					ckbUnknow.setChecked(false);
				}else{
					// Unchecking the only checked box re-checks it, so one box always stays
					// selected; tapping a checked ckbMan gives isChecked false, both others are
					// off, so it is checked again and gender stays 1.
					if(!ckbFemale.isChecked() && !ckbUnknow.isChecked()){
						gender = 1;
						ckbMan.setChecked(true);
					}
				}
			}
		});
		ckbFemale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					gender = 0;
					ivHead.setImageResource(R.drawable.female_default_head);
					ckbMan.setChecked(false);
					ckbUnknow.setChecked(false);
				}else{
					if(!ckbMan.isChecked() && !ckbUnknow.isChecked()){
						gender = 0;
						ckbFemale.setChecked(true);
					}
				}
			}
		});
		ckbUnknow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					gender = 2;
					ivHead.setImageResource(R.drawable.default_user_head);
					ckbFemale.setChecked(false);
					ckbMan.setChecked(false);
				}else{
					if(!ckbFemale.isChecked() && !ckbMan.isChecked()){
						gender = 2;
						ckbUnknow.setChecked(true);
					}

				}
			}
		});
	}
	
	//修改密码
	public void ModifyUserPwd(View v){
		new ModifyPwdView(this, getLayoutInflater(),((MyApp)getApplication()).loginUser,myHandler,0,3).show();
	}
	
	public void FinishActivity(View v){
		Exit();
	}
	
	/**
	 * A nickname that is empty after trimming only shows a toast; nothing is sent.
	 */
	public void SavePersonInfo(View v){//保存个人信息
		if(etNickName.getText().toString().trim().length() > 0){
			// With no differences, or no loaded user, saving just closes the screen without a
			// request.
			if(ValidateIsUpdate()){
				// Captured once per save, e.g.
				// "user_id=…&gender=1&petName=Tom&carType=…&user_role=2"; socialType is always 1.
				final String params = "user_id="+CommonHelper.user_id+"&gender="+gender+"&petName="+etNickName.getText().toString()+"&carType="+etCarType.getText().toString()+"&carColor="+etCarColor.getText().toString()+"&carNum="+etCarNum.getText().toString()+"&token="+token+"&secret="+secret+"&socialId="+p_socialId+"&socialType=1&user_role="+user_type;
				// While a dialog already exists, another save tap sends no second request.
				if(dialog == null){
					dialog = new LoadingDataDialog(this, getLayoutInflater());
					dialog.setTitle("更新提示");
					dialog.setPromptContent("正在更新个人信息...");
					dialog.btnRefresh.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Retry resends the same captured params, so edits made after the
							// first tap are not included.
							dialog.HiddenHandlerButton(true);
							dialog.setTitle("更新提示");
							dialog.setPromptContent("正在更新个人信息...");
							UpdateUserService.getInstance().UpdateUserInfo(params);
						}
					});
					dialog.btnCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DismissWatingInfo();
						}
					});
					dialog.show();
					// Request starts only after the dialog is shown; its outcome arrives later
					// through onDataArrived or onRequestFailed.
					UpdateUserService.getInstance().UpdateUserInfo(params);
				}
			}else{
				finish();
			}
		}else{
			Toast.makeText(this, "请输入称呼让大家记住你", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void DismissWatingInfo(){
		// Clearing the field lets the next save build a fresh dialog and send a request again.
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
			dialog = null;
		}
	}
	
	public void SelectDriver(View v){
		// Selecting the role already chosen changes nothing.
		if(user_type != 1){
			user_type = 1;
			tvDriver.setBackgroundResource(R.drawable.driver_checked);
			tvPassenger.setBackgroundResource(R.drawable.passenger_unchecked);
			carInfoLayout.setVisibility(View.VISIBLE);
		}
	}
	
	public void SelectPassenger(View v){
		if(user_type != 2){
			user_type = 2;
			tvDriver.setBackgroundResource(R.drawable.driver_unchecked);
			tvPassenger.setBackgroundResource(R.drawable.passenger_checked);
			carInfoLayout.setVisibility(View.GONE);
		}
	}
	
	View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener(){
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText et = null;
			View backLayout = null;
			// Only the four EditTexts register this listener, so each case sets both et and
			// backLayout before they are used below.
			switch (v.getId()) {
				case R.update_person_info_id.etNickName:
					et = etNickName;
					backLayout = petNameLayout;
					break;
				case R.update_person_info_id.etCarType:
					et = etCarType;
					backLayout = carTypeLayout;
					break;
				case R.update_person_info_id.etCarColor:
					et = etCarColor;
					backLayout = carColorLayout;
					break;
				case R.update_person_info_id.etCarNum:
					et = etCarNum;
					backLayout = carNumberLayout;
					break;
			}
			if(hasFocus){
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(et, 0);
				backLayout.setBackgroundResource(R.drawable.edittext_focus_bg);
			}else{
				backLayout.setBackgroundResource(R.drawable.edittext_normal_bg);
			}
		}
	};
	
	private boolean ValidateIsUpdate(){
		boolean result = false;
		if(user!=null){
			// True as soon as any one field, the gender code or the role differs from the loaded
			// User; changing only the car colour from "red" to "blue" gives true.
			result = (!etNickName.getText().toString().equals(user.getNickName().trim()) || gender != user.getGender() || !etCarType.getText().toString().trim().equals(user.getCarType().trim()) || !etCarColor.getText().toString().trim().equals(user.getCarColor().trim()) || !etCarNum.getText().toString().trim().equals(user.getCarNum().trim()) || user.getUserRole()!=user_type);
		}
		return result;
	}
	
	private void UpdateLoginUserInfo(){
		if(user != null){
			user.setNickName(etNickName.getText().toString().trim());
			// The form keeps gender as an int, but this setter takes its text form, e.g. "0".
			user.setGender(String.valueOf(gender));
			user.setCarType(etCarType.getText().toString().trim());
			user.setCarColor(etCarColor.getText().toString().trim());
			user.setCarNum(etCarNum.getText().toString().trim());
			user.setOauthToken(token);
			user.setOauthSecret(secret);
			user.setUserRole(user_type);
			((MyApp)getApplication()).loginUser = user;
			
			// Stored as JSON under "userInfo" in the private "loginUser" preferences; commit
			// writes synchronously, so the data is saved before case 2 calls finish.
			SharedPreferences sharedPreferences=this.getSharedPreferences("loginUser", MODE_PRIVATE);
			SharedPreferences.Editor editor=sharedPreferences.edit();
			Gson gson = new Gson();
			String json = gson.toJson(user);
			editor.putString("userInfo", json);
			editor.commit();
		}
	}
	
	private void HideSoftInputKeyBoard(){
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys other than back keep what the base class answers, so volume keys still work.
		boolean result = super.onKeyDown(keyCode, event);
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// With unsaved edits the key is reported unhandled and finishing waits for the
				// confirm button; cancel keeps the screen open.
				if(ValidateIsUpdate()){//确认关闭窗口
					new AlertDialog.Builder(this).setTitle("修改个人信息提示").setMessage("确定要放弃保存已修改的数据？").setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								finish();
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
							}
						}).show();
					result = false;
				}else{
					// Nothing changed, so the screen closes at once and the key counts as handled.
					finish();
					result = true;
				}
				break;
		}
		return result;
	}
	
	public void OnBack(View v){
		// Same unsaved-changes check and confirmation as the back key, for the on-screen back
		// control.
		if(ValidateIsUpdate()){//确认关闭窗口
			new AlertDialog.Builder(this).setTitle("修改个人信息提示").setMessage("确定要放弃保存已修改的数据？").setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						finish();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
					}
				}).show();
		}else{
			finish();
		}
	}
	
	private void Exit(){
		// Same check as OnBack, but after confirmation it drops its references to views, handler,
		// credentials and user before finishing.
		if(ValidateIsUpdate()){//确认关闭窗口
			new AlertDialog.Builder(this).setTitle("修改个人信息提示").setMessage("确定要放弃保存已修改的数据？").setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						ivHead = null;
						tvPetName = null;
						tvMobileNum = null;
						tvDriver = null;
						tvPassenger = null;
						etNickName = null;
						etCarType = null;
						etCarColor = null;
						etCarNum = null;
						ckbMan = null;
						ckbFemale = null;
						ckbUnknow = null;
						myHandler = null;
						btnModifyPwd = null;
						token = null;
						secret = null;
						p_socialId = null;
						carInfoLayout = null;
						petNameLayout = null;
						carTypeLayout = null;
						carColorLayout = null;
						carNumberLayout = null;
						user = null;
						finish();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
					}
				}).show();
		}else{
			finish();
		}
	}
	
	public void OnClickPetNameLayout(View v){
		// Tapping a row moves focus into its field and marks the row focused; a second tap on a
		// focused row resets its background.
		if(!v.hasFocus()){
			etNickName.requestFocus();
			v.setBackgroundResource(R.drawable.edittext_focus_bg);
		}else{
			v.setBackgroundResource(R.drawable.edittext_normal_bg);
		}
	}
	
	public void OnClickSex(View v){

	}
	
	public void OnClickCarTypeLayout(View v){
		if(!v.hasFocus()){
			etCarType.requestFocus();
			v.setBackgroundResource(R.drawable.edittext_focus_bg);
		}else{
			v.setBackgroundResource(R.drawable.edittext_normal_bg);
		}
	}
	
	public void OnClickCarColorLayout(View v){
		if(!v.hasFocus()){
			etCarColor.requestFocus();
			v.setBackgroundResource(R.drawable.edittext_focus_bg);
		}else{
			v.setBackgroundResource(R.drawable.edittext_normal_bg);
		}
	}
	
	public void OnClickCarNumLayout(View v){
		if(!v.hasFocus()){
			etCarNum.requestFocus();
			v.setBackgroundResource(R.drawable.edittext_focus_bg);
		}else{
			v.setBackgroundResource(R.drawable.edittext_normal_bg);
		}
	}


	/**
	 * Runs on the looper passed in, the main one here; message codes are 0 toast, 1 fill form, 2
	 * update succeeded, 3 password dialog done, 4 show failure text.
	 */
	class MyHandler extends Handler {
		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			 if (msg != null){
				 int imageId;
				 switch (msg.what) {
				 	case 0:
				 		Toast.makeText(UpdateUserInfo.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				 		break;
					case 1:
						// Uses the shared login User itself, so the later setters in
						// UpdateLoginUserInfo change that same object.
						user = ((MyApp)getApplication()).loginUser;
						if(user != null){
							token = user.getOauthToken(); secret = user.getOauthSecret(); p_socialId = user.getSocialId();
							etNickName.setText(user.getNickName().trim());
							etCarType.setText(user.getCarType().trim());
							etCarColor.setText(user.getCarColor().trim());
							etCarNum.setText(user.getCarNum().trim());
							
							// Gender codes outside 0 to 2 are shown as unknown with the default
							// head.
							gender = user.getGender();
							switch(gender){
								case 0:
									imageId = R.drawable.female_default_head;
									ckbFemale.setChecked(true);
									break;
								case 1:
									imageId = R.drawable.man_default_head;
									ckbMan.setChecked(true);
									break;
								case 2:
									imageId = R.drawable.default_user_head;
									ckbUnknow.setChecked(true);
									break;
								default:
									imageId = R.drawable.default_user_head;
									ckbUnknow.setChecked(true);
									break;
							}
							// Hidden first, then shown again below only when the stored role is 1.
							carInfoLayout.setVisibility(View.GONE);
							ivHead.setImageResource(imageId);
							tvPetName.setText(user.getNickName());
							tvMobileNum.setText(user.getMobileNum());
							if(user.getIsModifyed()){//已修改密码
								btnModifyPwd.setBackgroundResource(R.drawable.modify_pwd_btn_bg);
							}else{
								btnModifyPwd.setBackgroundResource(R.drawable.set_pwd_btn_bg);
							}
							// Any role other than 1 is loaded as passenger, so user_type becomes
							// 2.
							if(user.getUserRole() == 1){//司机
								user_type = 1;
								tvDriver.setBackgroundResource(R.drawable.driver_checked);
								tvPassenger.setBackgroundResource(R.drawable.passenger_unchecked);
								carInfoLayout.setVisibility(View.VISIBLE);
							}else{
								user_type = 2;
								tvDriver.setBackgroundResource(R.drawable.driver_unchecked);
								tvPassenger.setBackgroundResource(R.drawable.passenger_checked);
								carInfoLayout.setVisibility(View.GONE);
							}
						}
						break;
					case 2:
						// Closes the dialog and keyboard, updates and saves the User, then returns
						// 200 to the caller before finishing.
						DismissWatingInfo();
						Toast.makeText(UpdateUserInfo.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
						HideSoftInputKeyBoard();
						UpdateLoginUserInfo();
						setResult(200);
						finish();
						break;
					case 3:
						((ModifyPwdView)msg.obj).dismiss();
						btnModifyPwd.setBackgroundResource(R.drawable.modify_pwd_btn_bg);
						break;
					case 4:
						// Ignored once the dialog has been cancelled; otherwise the prompt shows
						// the error and the dialog's buttons are shown again for retry or cancel.
						if(dialog != null && msg.obj != null){
							dialog.setPromptContent(msg.obj.toString());
							dialog.HiddenHandlerButton(false);
						}
						break;
					default:
						break;
				 }
			 }
		}
	}

	@Override
	public void onDataArrived(Object object, int what) {
		// Only answer code 0, the update result, is handled.
		switch(what){
			case 0:
				String result = object.toString();
				// "success" is tested first, so a reply containing both words counts as success; a
				// non-empty reply containing none of the three words sends no message and the
				// dialog stays open.
				if(result.contains("success")){
					new CommonMethod().SendHandlerMessage(2,"个人资料更新成功",myHandler);
				}else if(result.contains("fail")){
					new CommonMethod().SendHandlerMessage(4,"糟糕,更新失败,请再试一次",myHandler);
				}else if(result.contains("exception") || result.trim().length() <= 0){
					new CommonMethod().SendHandlerMessage(4,"提交个人信息数据发生异常，请再试一次",myHandler);
				}
				break;
		}
	}

	@Override
	public void onItemRefreshDataArrived(int index, Object object, int what, int total) {

	}

	@Override
	public void onDataEmpty(String str, int what) {

	}

	@Override
	public void onRequestFailed(String str, int what) {
		// Failure text goes to the dialog as message 4, the same route as a "fail" reply.
		new CommonMethod().SendHandlerMessage(4, str, myHandler);
	}
}
