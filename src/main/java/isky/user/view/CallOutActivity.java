/*
 * Places an outgoing voice call to the number passed in the launching intent and shows the call's
 * progress until it ends. onCreate binds the views, reads the number and the seconds already used,
 * then asks the shared voice device for a call id. The handler registered with the app's
 * VoiceHelper receives alerting, proceeding, answered, released and failure events, and acts only
 * on events whose call id matches the current call. Once the call is answered, a Timer posts a
 * tick to the same handler each second; the handler counts the call time and ends the call when
 * it, added to the earlier time, passes 600 seconds. The mute and loudspeaker toggles go through
 * the device and then read its state back.
 */
package isky.user.view;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinofen.phone.core.voice.Device;
import com.brinofen.phone.core.voice.DeviceListener;
import com.brinofen.phone.core.voice.VoiceUtil;
import com.almefen.tools.CCPUtil;
import com.almefen.tools.LogUtil;
import com.almefen.tools.VoiceHelper;

import isky.app.config.MyApp;
import isky.help.tool.CommonHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 拨出界面
 */

public class CallOutActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "CallOutActivity";
    private RelativeLayout mCallAudio;
    private ImageView mCallMute;
    private ImageView mCallHandFree;
    private ImageView mVHangUp;
    private TextView mCallStateTips;
    private TextView mVtalkNumber;

    /**
     * Counts whole seconds from the answer event. The handler adds one on each timer tick, and
     * onPause reports the total when the screen closes.
     */
    private long mTime = 0; //计算通话时长

    /**
     * Seconds already used before this call, read from the "calledTime" extra, which defaults to
     * 0. It is added to mTime both for the 600-second limit and for the total written to
     * CommonHelper.
     */
    private int calledTime = 0;
    private String mPhoneNumber;
    /**
     * Id returned by makeCall. Every call event in mHandler is compared with it, so events for any
     * other call id are ignored.
     */
    private String mCurrentCallId;
    /**
     * Set only when the answer event arrives. It decides whether ticks show a running duration and
     * whether finishCalling() keeps the screen open for 3 seconds or closes it at once.
     */
    private boolean isConnect = false;
    private boolean isMute = false;
    private boolean isHandsfree = false;
    /**
     * Set before the device is told to release the call, so the released or failed event that
     * follows does not run finishCalling on a screen that is already closing.
     */
    private boolean isSelfReject = false; // 是否本方主动释放通话
    private Timer mTimer;
    private VoiceHelper mHelper;
    private NotificationManager mNotificationManager;

    /**
     * Posted with a delay by both finishCalling variants, so the end-of-call text stays visible
     * before the screen closes.
     */
    final Runnable finish = (new Runnable() {
        public void run() {
            finish();
        }
    });

    /**
     * Runs on the Timer's background thread, so it only posts message what 1 to mHandler. The
     * counting and all view updates then happen on the main thread. The field holds a single task
     * instance, which is scheduled in the answer branch.
     */
    TimerTask task = new TimerTask() {
        public void run() {
            Message message = new Message();
            message.what = 1;
            mHandler.sendMessage(message);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_call_interface);
        initResourceRefs();
        initialize();
        initCall();
    }

    private void initResourceRefs() {
        mCallAudio = (RelativeLayout) findViewById(R.id.layout_call_audio);
        mCallMute = (ImageView) findViewById(R.id.layout_callin_mute);
        mCallHandFree = (ImageView) findViewById(R.id.layout_callin_handfree);
        mVHangUp = (ImageButton) findViewById(R.id.layout_call_reject);
        mCallStateTips = (TextView) findViewById(R.id.layout_callin_duration);
        mVtalkNumber = (TextView) findViewById(R.id.layout_callin_number);
        mCallMute.setOnClickListener(this);
        mCallHandFree.setOnClickListener(this);
        mVHangUp.setOnClickListener(this);
        // The mute button stays disabled until the answer event enables it.
        mCallMute.setEnabled(false);

        mNotificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    }

    /**
     * A missing Bundle closes the screen. finish() only requests the close, so onCreate still goes
     * on into initCall, with mPhoneNumber unset.
     */
    private void initialize() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                finish();
            } else {
                mPhoneNumber = bundle.getString("VoIPInput");
                calledTime = bundle.getInt("calledTime", 0);
                mVtalkNumber.setText(mPhoneNumber);
            }
        }
    }

    /**
     * Registers mHandler with the shared helper so that device events reach this screen, then
     * dials a VOICEP2L call to the number after getStandardMDN has normalised it.
     */
    private void initCall() {
        try {
            mHelper = MyApp.getInstance().getVoiceHelper();
            mHelper.setHandler(mHandler);
            mCurrentCallId = getDevice().makeCall(Device.CallType.VOICEP2L,
                    VoiceUtil.getStandardMDN(mPhoneNumber));
            LogUtil.e("正在进行网络直拨,mPhoneNumber " + mPhoneNumber + " currentCallId "
                    + mCurrentCallId);
            // A null or empty id means the call was not placed. The user gets toasts and the
            // screen closes.
            if (mCurrentCallId == null || mCurrentCallId.length() < 1) {
                MyApp.getInstance().showToast(R.string.no_support_voip);
                Toast.makeText(this,
                        "对不起," + getString(R.string.no_support_voip) + ",呼叫失败 ",
                        Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // The flags start from the device's actual state, so the first toggle flips from
                // the real value and not from false.
                isMute = getDevice().getMuteStatus();
                isHandsfree = getDevice().getLoudsSpeakerStatus();
            }
        } catch (Exception e) {
            finish();
            LogUtil.e("对不起, 未知异常导致呼叫失败,请重试. ");
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // Hang-up sets isSelfReject, asks the device to release the call and closes the screen at
        // once, without waiting for the released event.
        switch (v.getId()) {
            case R.id.layout_callin_mute:
                setMuteUI();
                break;
            case R.id.layout_callin_handfree:
                sethandfreeUI();
                break;
            case R.id.layout_call_reject:
                LogUtil.e("Voip talk hand up, CurrentCallId " + mCurrentCallId);
                isSelfReject = true;
                try {
                    if (mCurrentCallId != null) {
                        getDevice().releaseCall(mCurrentCallId, 0);
                    }
                } catch (Exception ee) {

                    ee.printStackTrace();
                }
                finish();
                break;
            default:
                break;
        }
    }

    private void setMuteUI() {
        try {
            // The icon shows the state being switched to. For example, isMute false shows mute_on,
            // calls setMute(true) and reads back true.
            if (isMute) {
                mCallMute.setImageResource(R.drawable.call_interface_mute);
            } else {
                mCallMute.setImageResource(R.drawable.call_interface_mute_on);
            }
            // The device is switched to the other state, and the flag is read back from it
            // afterwards, not flipped locally, so it always matches what the device reports.
            getDevice().setMute(!isMute);
            isMute = getDevice().getMuteStatus();
            LogUtil.e("设置通话静音");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sethandfreeUI() {
        try {
            // Same pattern as setMuteUI: the icon is picked from the old state, the device is
            // switched, and the flag is read back.
            if (isHandsfree) {
                mCallHandFree
                        .setImageResource(R.drawable.call_interface_hands_free);
            } else {
                mCallHandFree
                        .setImageResource(R.drawable.call_interface_hands_free_on);
            }
            getDevice().enableLoudsSpeaker(!isHandsfree);
            isHandsfree = getDevice().getLoudsSpeakerStatus();
            LogUtil.e("设置通话免提");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Publishes this call's seconds and the day's total for other screens, before the screen
        // below restarts. Example: calledTime 550 and mTime 30 give calledSeconds 30 and
        // calledTime 580.
        if (isFinishing()) {
            CommonHelper.calledSeconds = (int) mTime;
            CommonHelper.calledTime = calledTime + (int) mTime;
        }
    }

    @Override
    protected void onDestroy() {
        // Mute and the loudspeaker are switched off again for the next call.
        if (isMute) {
            if (getDevice() != null)
                getDevice().setMute(false);
        }
        if (isHandsfree) {
            if (getDevice() != null)
                getDevice().enableLoudsSpeaker(false);
        }
        if (mVHangUp != null) {
            mVHangUp = null;
        }
        if (mCallAudio != null) {
            mCallAudio = null;
        }
        if (mCallStateTips != null) {
            mCallStateTips = null;
        }
        if (mVtalkNumber != null) {
            mVtalkNumber = null;
        }
        if (mCallMute != null) {
            mCallMute = null;
        }
        if (mCallHandFree != null) {
            mCallHandFree = null;
        }
        if (mNotificationManager != null) {
            // Cancels the notification whose id is the icon_call_small drawable id.
            mNotificationManager.cancel(R.drawable.icon_call_small);
            mNotificationManager = null;
        }
        mPhoneNumber = null;
        mCurrentCallId = null;
        if (mTimer != null) {
            // Stops the timer so that no more ticks reach the handler after the screen is gone.
            mTimer.cancel();
            mTimer = null;
        }
        if(mHandler != null) {
        	mHandler = null;
        }
        // Returns the app's audio mode to normal once the call screen closes.
        MyApp.getInstance().setAudioMode(AudioManager.MODE_NORMAL);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the screen can be left only by hanging up or by the call
        // ending.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on the main thread. msg.obj carries either the call id as a String or a Bundle holding
     * it under "com.ccp.phone.callid". Call events whose id cannot be found return early.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle b = null;
            String callid = null;
            if (msg.obj instanceof String) {
                callid = (String) msg.obj;
            } else if (msg.obj instanceof Bundle) {
                b = (Bundle) msg.obj;
                callid = b.getString("com.ccp.phone.callid");
            }
            switch (msg.what) {
                /*
                 * 正在拨号
                 */
                case VoiceHelper.WHAT_ON_CALL_ALERTING:
                    LogUtil.e("voip alerting!!");
                    if (callid == null) {
                        return;
                    }

                    if (mCurrentCallId.equals(callid)) {
                        mCallStateTips.setText(getString(R.string.voip_calling_wait));
                    }
                    break;

                /*
                 * 通话接通
                 */
                case VoiceHelper.WHAT_ON_CALL_ANSWERED:
                    LogUtil.e("voip on call answered!!");
                    if (callid == null) {
                        return;
                    }
                    if (mCurrentCallId.equals(callid)) {
                        isConnect = true;
                        mCallMute.setEnabled(true);
                        mTime = 0;
                        // The first tick comes with no delay and then one follows every 1000 ms,
                        // so mTime reaches 1 immediately after the answer.
                        mTimer = new Timer(); //计算呼叫时间
                        mTimer.schedule(
                                task, 0,
                                1000);

                    }
                    break;

                /*
                 * 挂机
                 */
                case VoiceHelper.WHAT_ON_CALL_RELEASED:
                    LogUtil.e("voip on call released!!");
                    if (callid == null) {
                        return;
                    }
                    /*
                    * 如果是本方通话挂断，本方自己清除当前界面 否则由对方挂断事件驱动清除
                    */
                    if (mCurrentCallId.equals(callid) && !isSelfReject) {
                        finishCalling();
                    }
                    break;

                /*
                 * 拨号过程中收到通话建立中的响应
                 */
                case VoiceHelper.WHAT_ON_CALL_PROCEEDING:
                    LogUtil.e("voip on call proceeding!!");
                    if (callid == null) {
                        return;
                    }
                    if (mCurrentCallId.equals(callid)) {
                        mCallStateTips.setText(getString(R.string.voip_call_connect));
                    }
                    break;

                /*
                 * 呼叫失败
                 */
                case VoiceHelper.WHAT_ON_CALL_MAKECALL_FAILED:
                    LogUtil.e("voip on call makecall failed!!");
                    // A failure is handled only when the Bundle carries a reason.
                    // finishCalling(reason) turns that reason into the text shown.
                    if (b == null) {
                        return;
                    }
                    if (b.get("com.ccp.phone.reason") == null) {
                    	return;
                    }
                    DeviceListener.Reason reason = (DeviceListener.Reason) b.get("com.ccp.phone.reason");
                    Log.d(TAG, "reason:" + reason);
                    /*
                    * 如果是本方通话挂断，本方自己清除当前界面 否则由对方挂断事件驱动清除
                    */
                    if (callid != null && mCurrentCallId.equals(callid) && !isSelfReject) {
                        finishCalling(reason);
                    }
                    break;
                // Timer tick posted by task. The mTimer check drops ticks still queued after
                // finishCalling has cancelled the timer.
                case 1:
                    if (mTimer != null) {
                        mTime++;
                        // Example: with calledTime 590, the eleventh tick makes mTime 11, and 601
                        // > 600. The call is released, calledSeconds becomes 11 and calledTime
                        // 601, and the screen closes.
                        if (calledTime + mTime > 600) {
                            isSelfReject = true;
                            try {
                                if (mCurrentCallId != null) {
                                    getDevice().releaseCall(mCurrentCallId, 0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The totals are written here as well as in onPause, so they are set
                            // before the toast and finish.
                            CommonHelper.calledSeconds = (int) mTime;
                            CommonHelper.calledTime = calledTime + (int) mTime;
                            Toast.makeText(
                                    CallOutActivity.this,
                                    "你已经使用完今天的免费通话时间，请改天再次使用。",
                                    Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        if (isConnect) {
                            mCallStateTips.setText(CCPUtil.getCallDurationShow(mTime));
                        }
                    }
                    break;

                default:
            }
        }
    };

    /**
     * Stops the timer, schedules the close after 5 seconds, and disables and resets the buttons.
     * It then shows a text for the failure reason. Any reason not listed gets the
     * network-instability text.
     */
    private void finishCalling(DeviceListener.Reason reason) {
        try {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            mHandler.postDelayed(finish, 5000);
            mCallHandFree.setClickable(false);
            mCallMute.setClickable(false);
            mVHangUp.setClickable(false);
            mCallHandFree
                    .setImageResource(R.drawable.call_interface_hands_free);
            mCallMute.setImageResource(R.drawable.call_interface_mute);
            mVHangUp
                    .setBackgroundResource(R.drawable.call_interface_non_red_button);
            if (reason == DeviceListener.Reason.DECLINED) {
                mCallStateTips.setText(getString(R.string.voip_calling_refuse));
            } else if (reason == DeviceListener.Reason.CALLMISSED) {
                mCallStateTips.setText(getString(R.string.voip_calling_timeout));
            } else if (reason == DeviceListener.Reason.PAYMENT) {
                mCallStateTips.setText(getString(R.string.voip_call_fail_no_cash));
            } else if (reason == DeviceListener.Reason.UNKNOWN) {
                mCallStateTips.setText(getString(R.string.voip_calling_finish));
            } else if (reason == DeviceListener.Reason.NOTRESPONSE) {
                mCallStateTips.setText(getString(R.string.voip_call_fail));
            } else {
                mCallStateTips.setText(getString(R.string.voip_calling_network_instability));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After a connected call, shows the finished text and closes after 3 seconds. A call that was
     * never answered closes at once. The button resets run in both cases.
     */
    private void finishCalling() {
        try {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            if (isConnect) {
                mCallStateTips.setText(R.string.voip_calling_finish);
                mHandler.postDelayed(finish, 3000);
            } else {
                finish();
            }
            mCallHandFree.setClickable(false);
            mCallMute.setClickable(false);
            mVHangUp.setClickable(false);
            mCallHandFree
                    .setImageResource(R.drawable.call_interface_hands_free);
            mCallMute.setImageResource(R.drawable.call_interface_mute);
            mVHangUp
                    .setBackgroundResource(R.drawable.call_interface_non_red_button);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * mHelper is assigned in initCall, and every device operation in this class goes through it.
     */
    private Device getDevice() {
        return mHelper.getDevice();
    }
}
