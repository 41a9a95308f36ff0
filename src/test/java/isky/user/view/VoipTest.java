package isky.user.view;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.almefen.tools.VoiceHelper;
import com.brinofen.phone.core.voice.Device;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class VoipTest extends AppTestBase {

    @Test
    public void callPlacedThroughVoiceHelperReachesTheHandler() {
        final List<String> events = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                events.add(msg.what + ":" + msg.obj);
            }
        };
        VoiceHelper helper = new VoiceHelper(RuntimeEnvironment.getApplication(), handler);
        waitFor(() -> events.contains("8192:null"));
        String callId = helper.getDevice().makeCall(Device.CallType.VOICEP2L, "13800000001");
        waitFor(() -> events.size() == 4);
        assertEquals("[8192:null, 8199:" + callId + ", 8194:" + callId + ", 8195:" + callId + "]", events.toString());
    }
}
