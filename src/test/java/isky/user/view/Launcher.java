package isky.user.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import isky.help.tool.CommonHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (README): plays the host's part. The backend stand-in is started and the
 * carpool.host setting pointed at it (AppTestBase), Index is launched; on a first run the guide is
 * entered without a number; the device is given a location and the main screen's contents are printed.
 */
public class Launcher extends AppTestBase {

    @Test
    public void start() throws Exception {
        Index index = Robolectric.buildActivity(Index.class).setup().get();
        Intent next = nextStarted(index);
        if (next.getComponent().getClassName().equals(Help.class.getName())) {
            Help help = Robolectric.buildActivity(Help.class, next).setup().get();
            show("首次使用引导 (Help)", help);
            click(help, R.help_id.btnEntryMain);
            next = nextStarted(help);
        }
        Main main = Robolectric.buildActivity(Main.class, next).setup().get();
        giveLocation(main, 39.9834, 116.3162, "海淀区中关村大街27号", "北京市");
        waitFor(() -> CommonHelper.currLocationInfo.length() > 0);
        show("主页 (Main)", main);
    }

    private static void show(String title, Activity activity) {
        System.out.println("==== " + title);
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
