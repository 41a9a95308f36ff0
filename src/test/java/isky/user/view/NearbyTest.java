package isky.user.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import isky.carpool.service.NeiUsersService;
import isky.entity.bean.NeiUserBean;
import isky.entity.bean.OutsideBean;
import isky.help.tool.CommonHelper;
import isky.help.tool.URLTool;
import isky.user.owner.view.NeiTypeSelectorDialog;
import isky.user.owner.view.OwnDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import java.lang.reflect.Field;

/** Nearby carpools and nearby users, from the main screen with the device's location. */
public class NearbyTest extends AppTestBase {

    private Main main;

    /**
     * Builds Main, hands it a location and address, and waits until CommonHelper.currLocationInfo
     * is non-empty before any nearby screen is opened.
     */
    private void mainAt(double lat, double lng) throws Exception {
        main = Robolectric.buildActivity(Main.class).setup().get();
        giveLocation(main, lat, lng, "海淀区中关村大街27号", "北京市");
        waitFor(() -> CommonHelper.currLocationInfo.length() > 0);
    }

    /** A user at a place, with a gender set through the profile form's request. */
    private int neighbour(String mobile, String nick, int gender, double lat, double lng) throws Exception {
        // Two requests follow the sign-up: the profile request sets gender and nickname, and the
        // location request stores the position. replies.next() after each lets the requests
        // complete in order before the id is returned.
        int id = signUp(mobile, "abc123", nick);
        Replies replies = new Replies();
        URLTool.request("PersonInfoServlet", "user_id=" + id + "&gender=" + gender + "&petName=" + nick, 512, replies);
        replies.next();
        URLTool.request("PersonInfoServlet?handlerParam=location&user_id=" + id + "&lati=" + lat + "&longi=" + lng,
                null, 512, replies);
        replies.next();
        return id;
    }

    @Test
    public void browseNearbyCarpoolsInBothTabsWithPagingAndDistance() throws Exception {
        int driver = signUp("13800000001", "abc123", "老王");
        // Carpools 0.001° of latitude apart, roughly 110 m each, give a first page of the 10
        // nearest. The first is within 100 m, and the tenth, about 1 km away, shows as 1.5km以内.
        for (int i = 0; i < 21; i++)
            publishInner(driver, 1, "起点", 39.9834 + i * 0.001, 116.3162);
        publishOutside(driver, 1, "北京", "天津");
        mainAt(39.9834, 116.3162);
        clickText(main, "附近拼车");
        NeiSearchResult nearby = Robolectric.buildActivity(NeiSearchResult.class, nextStarted(main)).setup().get();
        ListView inner = (ListView) field(nearby, "lvInners");
        waitFor(() -> inner.getAdapter().getCount() == 10);
        View nearest = inner.getAdapter().getView(0, null, inner);
        assertEquals("100米以内", ((TextView) nearest.findViewById(R.nei_inner_item_id.tvStartDistance)).getText().toString());
        assertEquals("1.5km以内", ((TextView) inner.getAdapter().getView(9, null, inner)
                .findViewById(R.nei_inner_item_id.tvStartDistance)).getText().toString());
        // The activity's dialog field is cleared before each scroll that triggers another page
        // load.
        setField(nearby, "dialog", null);
        scrollToEnd(inner);
        scrollToEnd(inner);
        waitFor(() -> inner.getAdapter().getCount() == 20);
        setField(nearby, "dialog", null);
        scrollToEnd(inner);
        waitFor(() -> inner.getAdapter().getCount() == 21);

        // The nearest carpool is the first one published, whose info_id is 1.
        inner.performItemClick(null, 0, 0);
        Intent detail = nextStarted(nearby);
        assertEquals(CarpoolDetailInfo.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("info_id", 0));

        // The cross-city tab loads the single Beijing→Tianjin carpool. After the settle, the count
        // must still be 1.
        nearby.OutsideCarpool(nearby.findViewById(R.nei_result_id.viewPager));
        ListView outside = (ListView) field(nearby, "lvOutsides");
        waitFor(() -> outside.getAdapter().getCount() == 1);
        settle(300);
        assertEquals(1, outside.getAdapter().getCount());
        assertEquals("天津", ((Bundle) outside.getAdapter().getItem(0)).getString("arrive_city"));

        // Publish opens an OwnDialog, and search starts RouteSearch.
        click(nearby, R.nei_result_id.btnPublish);
        assertTrue(ShadowDialog.getLatestDialog() instanceof OwnDialog);
        click(nearby, R.nei_result_id.btnSearch);
        assertEquals(RouteSearch.class.getName(), nextStarted(nearby).getComponent().getClassName());
    }

    /**
     * getDeclaredField finds only fields declared on the object's own class, not inherited ones.
     */
    private static void setField(Object owner, String name, Object value) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    @Test
    public void seeNearbyUsersPageByPageAndFilterBySex() throws Exception {
        // Eleven neighbours 0.001° apart get gender i % 2, so the six with an even i have gender 0
        // and five have gender 1. The user who logs in signs up after them.
        for (int i = 0; i < 11; i++)
            neighbour(String.format("139%08d", i), "拼友" + i, i % 2,
                    39.9834 + i * 0.001, 116.3162);
        // A carpool for user 1, 拼友0, gives the nearest neighbour one city carpool in the loaded
        // details.
        publishInner(1, 1, "起点", 39.9834, 116.3162);
        signUp("13800000009", "abc123", "我");
        logIn("13800000009", "abc123");
        mainAt(39.9834, 116.3162);
        clickText(main, "附近的人");
        NeiUsers users = Robolectric.buildActivity(NeiUsers.class, nextStarted(main)).setup().get();
        ListView list = users.findViewById(R.nei_users_id.lvUsers);
        waitFor(() -> list.getAdapter().getCount() == 10);
        waitFor(() -> ((NeiUserBean) list.getAdapter().getItem(0)).getIsLoaded());
        assertEquals("拼友0", ((NeiUserBean) list.getAdapter().getItem(0)).getNickName());
        assertEquals(1, ((NeiUserBean) list.getAdapter().getItem(0)).getUserCarpoolList().getUserCityCarpools().size());
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getCount() == 11);

        // The female filter keeps the six gender-0 users and stores 0 as sex in the NeiUser
        // preferences.
        users.SelectType(list);
        NeiTypeSelectorDialog filter = (NeiTypeSelectorDialog) ShadowDialog.getLatestDialog();
        filter.findViewById(R.nei_type_select_dialog_id.btnFemale).performClick();
        filter.btnConfirm.performClick();
        waitFor(() -> list.getAdapter().getCount() == 6);
        for (int i = 0; i < 6; i++)
            assertEquals(0, ((NeiUserBean) list.getAdapter().getItem(i)).getGender());
        assertEquals(0, users.getSharedPreferences("NeiUser", 0).getInt("sex", -1));
    }

    @Test
    public void viewNearbyUsersProfilesAndOpenOneOfTheirCarpools() throws Exception {
        // One woman has both kinds of carpool, and a user with gender 2 has none. The woman's
        // profile shows the female default head.
        int woman = neighbour("13900000001", "小芳", 0, 39.984, 116.317);
        publishInner(woman, 1, "起点", 39.984, 116.317);
        publishOutside(woman, 1, "北京", "天津");
        neighbour("13900000002", "拼友", 2, 39.990, 116.317);
        signUp("13800000009", "abc123", "我");
        logIn("13800000009", "abc123");
        mainAt(39.9834, 116.3162);
        clickText(main, "附近的人");
        NeiUsers users = Robolectric.buildActivity(NeiUsers.class, nextStarted(main)).setup().get();
        ListView list = users.findViewById(R.nei_users_id.lvUsers);
        waitFor(() -> list.getAdapter().getCount() == 2 && ((NeiUserBean) list.getAdapter().getItem(0)).getIsLoaded()
                && ((NeiUserBean) list.getAdapter().getItem(1)).getIsLoaded());
        ((NeiUserBean) list.getAdapter().getItem(0)).setIsLoaded(false);
        list.performItemClick(null, 0, 0);
        NeiUserDetailInfo profile = Robolectric.buildActivity(NeiUserDetailInfo.class, nextStarted(users)).setup().get();
        settle(200);
        assertEquals("小芳", ((TextView) profile.findViewById(R.nei_user_detail_id.tvNickName)).getText().toString());
        ImageView head = profile.findViewById(R.nei_user_detail_id.ivHead);
        assertEquals(R.drawable.female_default_head, shadowOf(head.getDrawable()).getCreatedFromResId());
        // A head photo is written under pinke on mounted external storage for the other user.
        // Fetching that user's image must leave the open profile's head unchanged.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File heads = new File(Environment.getExternalStorageDirectory(), "pinke");
        heads.mkdirs();
        int other = ((NeiUserBean) list.getAdapter().getItem(1)).getUserId();
        try (FileOutputStream photo = new FileOutputStream(new File(heads, other + ".jpg"))) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        }
        NeiUsersService.getInstance().getUserImageFromURL("", 1, other);
        // Fetching the woman's carpools fills her profile list with one city carpool and one
        // cross-city carpool, which are summarised in the profile text.
        NeiUsersService.getInstance().getUserCarpoolInfo(0, woman);
        ListView carpools = profile.findViewById(R.nei_user_detail_id.lvCarpools);
        waitFor(() -> carpools.getAdapter().getCount() == 2);
        settle(200);
        assertEquals(R.drawable.female_default_head, shadowOf(head.getDrawable()).getCreatedFromResId());
        assertEquals("她发布了1条同城和1条长途拼车信息", carpoolInfo(profile));
        assertEquals("天津", ((OutsideBean) carpools.getAdapter().getItem(1)).getArriveCityName());
        carpools.performItemClick(null, 0, 0);
        Intent detail = nextStarted(profile);
        assertEquals(CarpoolDetailInfo.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("info_id", 0));

        // The gender-2 user has no carpools, so the summary uses the TA wording.
        list.performItemClick(null, 1, 1);
        NeiUserDetailInfo unknown = Robolectric.buildActivity(NeiUserDetailInfo.class, nextStarted(users)).setup().get();
        waitFor(() -> carpoolInfo(unknown).length() > 0);
        assertEquals("TA还没有发布过拼车信息", carpoolInfo(unknown));

        // With the delegate replaced and the host unreachable, the carpool fetch must report
        // exactly one failure.
        Replies replies = new Replies();
        NeiUsersService.getInstance().delegate = replies;
        System.setProperty("carpool.host", "127.0.0.1:1");
        NeiUsersService.getInstance().getUserCarpoolInfo(0, woman);
        settle(300);
        assertEquals(1, replies.failures());
    }

    private static String carpoolInfo(NeiUserDetailInfo profile) {
        return ((TextView) profile.findViewById(R.nei_user_detail_id.tvCarpoolInfo)).getText().toString();
    }
}
