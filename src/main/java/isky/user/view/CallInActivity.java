/*
 * Incoming VoIP call screen. It reads the call ID and caller from the intent, takes the shared
 * VoiceHelper from MyApp and routes that helper's messages to this screen's handler. Accept shows
 * the audio controls and the hang-up view; refusing or hanging up finishes the screen. The
 * answered message for this call ID starts a one-second timer that updates the shown duration, and
 * the released message closes the screen. onDestroy stops the timer, turns mute and speaker back
 * off if this screen left them on, and resets the audio mode to normal.
 */
package isky.user.view;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.almefen.tools.CCPUtil;
import com.almefen.tools.VoiceHelper;
import com.brinofen.phone.core.voice.Device;

import isky.app.config.MyApp;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 来电界面：显示来电号码，接听或拒绝；接听后可静音、免提并显示通话时长，通话释放后关闭
 */
public class CallInActivity extends Activity implements View.OnClickListener {

    private ImageView mCallMute;
    private ImageView mCallHandFree;
    private TextView mCallStateTips;
    private String mCallId;
    /**
     * Both flags hold the state read back from the device after each toggle, and onDestroy uses
     * them to decide what to undo.
     */
    private boolean isMute = false;
    private boolean isHandsfree = false;
    /**
     * Elapsed call seconds, incremented by each timer tick message.
     */
    private long mTime = 0;
    private Timer mTimer;
    private VoiceHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_callin);
        mCallMute = (ImageView) findViewById(R.id.layout_callin_mute);
        mCallHandFree = (ImageView) findViewById(R.id.layout_callin_handfree);
        mCallStateTips = (TextView) findViewById(R.id.layout_callin_duration);
        mCallMute.setOnClickListener(this);
        mCallHandFree.setOnClickListener(this);
        findViewById(R.id.layout_call_reject).setOnClickListener(this);
        findViewById(R.id.layout_callin_accept).setOnClickListener(this);
        findViewById(R.id.layout_callin_cancel).setOnClickListener(this);

        // If the call ID extra is missing, the screen closes immediately below.
        mCallId = getIntent().getStringExtra(Device.CALLID);
        String caller = getIntent().getStringExtra(Device.CALLER);
        ((TextView) findViewById(R.id.layout_callin_number)).setText(caller == null ? "" : caller);
        ((TextView) findViewById(R.id.layout_callin_name)).setText(caller == null ? "未知来电" : caller);
        mHelper = MyApp.getInstance().getVoiceHelper();
        // Closing here matters because onClick and the handler use mHelper and mCallId without
        // null checks.
        if (mCallId == null || mHelper == null || mHelper.getDevice() == null) {
            finish();
            return;
        }
        // From now on the helper's call-state messages reach mHandler.
        mHelper.setHandler(mHandler);
    }

    @Override
    public void onClick(View v) {
        Device device = mHelper.getDevice();
        switch (v.getId()) {
            case R.id.layout_callin_accept:
                // The layout switches to in-call controls straight away; the duration timer waits
                // for the answered message.
                device.acceptCall(mCallId);
                findViewById(R.id.layout_callin_bottom).setVisibility(View.GONE);
                findViewById(R.id.layout_call_audio).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_call_reject).setVisibility(View.VISIBLE);
                break;
            case R.id.layout_callin_cancel:
                // cancel refuses a call that is still ringing, while the reject view, visible only
                // after accepting, releases an answered call.
                device.rejectCall(mCallId, 0);
                finish();
                break;
            case R.id.layout_call_reject:
                device.releaseCall(mCallId, 0);
                finish();
                break;
            case R.id.layout_callin_mute:
                // The icon is picked from the old flag before toggling, so isMute false shows
                // mute_on; the flag is then re-read from the device instead of simply inverted.
                mCallMute.setImageResource(isMute ? R.drawable.call_interface_mute : R.drawable.call_interface_mute_on);
                device.setMute(!isMute);
                isMute = device.getMuteStatus();
                break;
            case R.id.layout_callin_handfree:
                mCallHandFree.setImageResource(isHandsfree ? R.drawable.call_interface_hands_free
                        : R.drawable.call_interface_hands_free_on);
                device.enableLoudsSpeaker(!isHandsfree);
                isHandsfree = device.getLoudsSpeakerStatus();
                break;
            default:
                break;
        }
    }

    /**
     * A Handler created without a Looper binds to the creating thread, here the main thread, so
     * setText runs on the UI thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The private tick message is handled first and never reaches the call-ID comparison.
            if (msg.what == 1) {
                mTime++;
                mCallStateTips.setText(CCPUtil.getCallDurationShow(mTime));
            } else if (mCallId.equals(msg.obj)) {
                // The null check keeps a repeated answered message from starting a second timer.
                if (msg.what == VoiceHelper.WHAT_ON_CALL_ANSWERED && mTimer == null) {
                    mTimer = new Timer();
                    // The first tick comes after 1000 ms and then every 1000 ms. The task runs on
                    // the Timer's own thread, so it only posts message 1 back to the UI thread.
                    mTimer.schedule(new TimerTask() {
                        public void run() {
                            mHandler.sendEmptyMessage(1);
                        }
                    }, 1000, 1000);
                } else if (msg.what == VoiceHelper.WHAT_ON_CALL_RELEASED) {
                    finish();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks from being posted to a destroyed screen.
        if (mTimer != null)
            mTimer.cancel();
        // The device outlives this screen, so mute and speaker are switched off here if they were
        // left on.
        if (mHelper != null && mHelper.getDevice() != null) {
            if (isMute)
                mHelper.getDevice().setMute(false);
            if (isHandsfree)
                mHelper.getDevice().enableLoudsSpeaker(false);
        }
        MyApp.getInstance().setAudioMode(AudioManager.MODE_NORMAL);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 通话中屏蔽返回键，只能通过挂断或拒绝关闭
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        return super.onKeyDown(keyCode, event);
    }
}
