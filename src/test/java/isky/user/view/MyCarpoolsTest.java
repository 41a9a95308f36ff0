package isky.user.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import isky.carpool.service.UserCarpoolService;
import isky.help.tool.CommonHelper;
import isky.help.tool.FileHandler;
import isky.help.tool.URLTool;
import isky.user.owner.view.LoadingDataDialog;
import isky.user.owner.view.SingleCarpoolView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The jobs on my carpools, each from the main screen against the backend stand-in. */
public class MyCarpoolsTest extends AppTestBase {

    /**
     * main is set by myCarpoolWithTwoMatches or by a test directly; openMyCarpools clicks on it,
     * so it must be set first.
     */
    private Main main;
    /**
     * Keeps the controller of the latest OwnCarpoolInfo so comeBack can drive that same instance
     * through its lifecycle.
     */
    private ActivityController<OwnCarpoolInfo> ownScreen;
    /**
     * User ids (me, a, b) and carpool info ids (mine, other, match1, match2) from the helpers;
     * other stays 0 unless a cross-city carpool is published.
     */
    private int me, mine, other, match1, match2, a, b;

    /** I drive Zhongguancun → Guomao; two passengers want the same route. */
    private void myCarpoolWithTwoMatches(boolean alsoCrossCity) throws Exception {
        // Three users sign up, and then mine is published with type 1. The two matches are
        // published with type 2 at the same coordinates, so both pair with mine.
        me = signUp("13800000001", "abc123", "老王");
        a = signUp("13800000002", "abc123", "小李");
        b = signUp("13800000003", "abc123", "小张");
        mine = publishInner(me, 1, "中关村", 39.983, 116.316);
        // Only with alsoCrossCity is a second Beijing→Tianjin carpool published, which gives the
        // list two rows. Tests that pass false read the embedded SingleCarpoolView instead.
        if (alsoCrossCity)
            other = publishOutside(me, 1, "北京", "天津");
        match1 = publishInner(a, 2, "中关村南", 39.983, 116.316);
        match2 = publishInner(b, 2, "中关村北", 39.983, 116.316);
        // The login comes after publishing, and Main is built afterwards, so the screens opened
        // from it belong to me.
        logIn("13800000001", "abc123");
        main = Robolectric.buildActivity(Main.class).setup().get();
    }

    /**
     * Clicks the entry on main and builds the started Intent into a set-up OwnCarpoolInfo. The
     * controller replaces ownScreen, so comeBack acts on the screen opened most recently.
     */
    private OwnCarpoolInfo openMyCarpools() {
        clickText(main, "我的拼车");
        ownScreen = Robolectric.buildActivity(OwnCarpoolInfo.class, nextStarted(main)).setup();
        return ownScreen.get();
    }

    private static ListView rows(OwnCarpoolInfo own) {
        return own.findViewById(R.own_carpool_info_id.lvCarpools);
    }

    /**
     * Rows are Bundles; tests read keys such as count, un_read_count, arrive_addr and
     * declare_status from them directly.
     */
    private static Bundle row(OwnCarpoolInfo own, int position) {
        return (Bundle) rows(own).getAdapter().getItem(position);
    }

    /**
     * Inflates the row freshly through the adapter, with no recycled view, so its texts reflect
     * the Bundle's current values.
     */
    private static View rowView(OwnCarpoolInfo own, int position) {
        ListView list = rows(own);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Simulates leaving the screen and returning to it: pause through resume on the same instance,
     * then a settle of 100 before rows are read. It is used after a child screen finishes.
     */
    private void comeBack() {
        ownScreen.pause().stop().restart().start().resume();
        settle(100);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void seeMyCarpoolsWithTheirMatchAndUnreadCounts() throws Exception {
        myCarpoolWithTwoMatches(true);
        OwnCarpoolInfo own = openMyCarpools();
        // The -1 default tells a row whose count is not set yet from one with a count of zero.
        // Both rows must be counted before their views are checked.
        waitFor(() -> rows(own).getAdapter().getCount() == 2
                && row(own, 0).getInt("count", -1) >= 0 && row(own, 1).getInt("count", -1) >= 0);
        View inner = rowView(own, 0);
        // Row 0 is the inner carpool, with two matches that have not been read, so both the result
        // text and the unread badge show 2.
        assertEquals("成功找到2条匹配线路", text(inner, R.own_carpool_item_id.btnSearchResult));
        assertEquals("2", text(inner, R.own_carpool_item_id.btnUnRead));
        // Row 1 is the cross-city carpool, and nobody shares its route, so its count is 0.
        assertEquals("天津", row(own, 1).getString("arrive_addr"));
        assertEquals(0, row(own, 1).getInt("count"));
    }

    @Test
    public void aFailedLoadShowsRefreshWhichLoadsThem() throws Exception {
        myCarpoolWithTwoMatches(true);
        String host = System.getProperty("carpool.host");
        // Nothing listens on port 1 of the loopback address, so the first load fails and the
        // loading dialog shows refresh and cancel.
        System.setProperty("carpool.host", "127.0.0.1:1");
        OwnCarpoolInfo own = openMyCarpools();
        LoadingDataDialog dialog = (LoadingDataDialog) field(own, "dialog");
        waitFor(() -> dialog.btnRefresh.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, dialog.btnCancel.getVisibility());
        // The host is restored before refresh is clicked, so the retry reaches the backend and
        // both rows load.
        System.setProperty("carpool.host", host);
        dialog.btnRefresh.performClick();
        waitFor(() -> rows(own).getAdapter().getCount() == 2
                && row(own, 0).getInt("count", -1) >= 0 && row(own, 1).getInt("count", -1) >= 0);

        // The service's delegate is replaced, and the host is made unreachable again. A direct
        // matches query for the cross-city carpool must then reach the delegate as exactly one
        // failure.
        Replies replies = new Replies();
        UserCarpoolService.getInstance().delegate = replies;
        System.setProperty("carpool.host", "127.0.0.1:1");
        UserCarpoolService.getInstance().OutsideCarpoolInfosSuite("北京", "天津", 1, other, 2);
        settle(300);
        assertEquals(1, replies.failures());
    }

    @Test
    public void withOneCarpoolTheEmbeddedViewListsItsMatches() throws Exception {
        myCarpoolWithTwoMatches(false);
        OwnCarpoolInfo own = openMyCarpools();
        SingleCarpoolView single = own.findViewById(R.own_carpool_id.single);
        // With a single carpool, the embedded results list shows its matches. The newer match,
        // match2, comes first.
        waitFor(() -> single.lvResults.getAdapter().getCount() >= 2);
        assertEquals(View.VISIBLE, single.lvResults.getVisibility());
        assertEquals(match2, ((Bundle) single.lvResults.getAdapter().getItem(0)).getInt("info_id"));

        // Both passengers withdraw their carpools through the del request. When the screen is
        // reopened, the empty layout shows instead of results.
        for (int[] withdrawn : new int[][] { { match1, a }, { match2, b } })
            URLTool.request("CityCarpoolServlet?handleParams=del&infoId=" + withdrawn[0] + "&userId=" + withdrawn[1],
                    null, 512, new Replies());
        SingleCarpoolView again = openMyCarpools().findViewById(R.own_carpool_id.single);
        waitFor(() -> again.emptyLayout.getVisibility() == View.VISIBLE);
    }

    @Test
    public void pageThroughManyMatchesOnePageAtATime() throws Exception {
        me = signUp("13800000001", "abc123", "老王");
        mine = publishInner(me, 1, "中关村", 39.983, 116.316);
        a = signUp("13800000002", "abc123", "小李");
        // Twenty-one matches give two full pages of 10 and one row more, so three loads are needed
        // to reach the end.
        for (int i = 0; i < 21; i++)
            publishInner(a, 2, "中关村" + i, 39.983, 116.316);
        logIn("13800000001", "abc123");
        main = Robolectric.buildActivity(Main.class).setup().get();
        ListView embedded = ((SingleCarpoolView) openMyCarpools().findViewById(R.own_carpool_id.single)).lvResults;
        waitFor(() -> embedded.getAdapter().getCount() == 10);
        scrollToEnd(embedded);
        scrollToEnd(embedded);
        waitFor(() -> embedded.getAdapter().getCount() == 20);
        // After the settle, the count must still be 20, which shows that the scrolls loaded only
        // one more page.
        settle(300);
        assertEquals(20, embedded.getAdapter().getCount());
        // A scroll while the host is unreachable loads nothing. After the host is restored, one
        // more scroll fetches the last row, so a failed page can be loaded again.
        String host = System.getProperty("carpool.host");
        System.setProperty("carpool.host", "127.0.0.1:1");
        scrollToEnd(embedded);
        settle(300);
        System.setProperty("carpool.host", host);
        scrollToEnd(embedded);
        waitFor(() -> embedded.getAdapter().getCount() == 21);

        // A second carpool of mine makes the list two rows. The older carpool's matches then open
        // in SuiteResult, which must page through the same 21 matches.
        publishInner(me, 1, "西二旗", 39.983, 116.316);
        SuiteResult matches = matchesOfTheOlderOfTwo(21);
        ListView list = matches.findViewById(R.suite_result_id.lvResults);
        waitFor(() -> list.getAdapter().getCount() == 10);
        scrollToEnd(list);
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getCount() == 20);
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getCount() == 21);
    }

    @Test
    public void aCrossCityMatchOfferedByADriverOpensAsADriversCarpool() throws Exception {
        me = signUp("13800000001", "abc123", "老王");
        publishOutside(me, 2, "北京", "天津");
        int offer = publishOutside(signUp("13800000002", "abc123", "小李"), 1, "北京", "天津");
        logIn("13800000001", "abc123");
        main = Robolectric.buildActivity(Main.class).setup().get();
        OwnCarpoolInfo own = openMyCarpools();
        SingleCarpoolView single = own.findViewById(R.own_carpool_id.single);
        waitFor(() -> single.lvResults.getAdapter().getCount() >= 1);
        single.lvResults.performItemClick(null, 0, 0);
        Intent detail = nextStarted(own);
        assertEquals(offer, detail.getIntExtra("info_id", 0));
        assertTrue(detail.getBooleanExtra("isDriver", false));

        // An inner carpool of mine makes the list two rows. The cross-city carpool's matches
        // screen must also open the match with isDriver set.
        publishInner(me, 1, "中关村", 39.983, 116.316);
        SuiteResult matches = matchesOfTheOlderOfTwo(1);
        ListView list = matches.findViewById(R.suite_result_id.lvResults);
        waitFor(() -> list.getAdapter().getCount() >= 1);
        list.performItemClick(null, 0, 0);
        assertTrue(nextStarted(matches).getBooleanExtra("isDriver", false));
    }

    @Test
    public void viewTheMatchesOfACarpoolAndReadOne() throws Exception {
        myCarpoolWithTwoMatches(true);
        OwnCarpoolInfo own = openMyCarpools();
        waitFor(() -> rows(own).getAdapter().getCount() == 2 && row(own, 0).getInt("count", -1) == 2);
        rowView(own, 0).findViewById(R.own_carpool_item_id.btnSearchResult).performClick();
        SuiteResult matches = Robolectric.buildActivity(SuiteResult.class, nextStarted(own)).setup().get();
        ListView list = matches.findViewById(R.suite_result_id.lvResults);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Both matches start unread.
        assertEquals("2", text(matches.getWindow().getDecorView(), R.suite_result_id.btnUnRead));

        // Position 1 is match1. Opening it records match1 in the file named "i" plus mine plus
        // ".txt", and the badge drops to 1.
        list.performItemClick(null, 1, 1);
        Intent detail = nextStarted(matches);
        assertEquals(match1, detail.getIntExtra("info_id", 0));
        settle(100);
        // With its commas removed, the file content equals match1's id alone, so only that match
        // is recorded as read.
        assertEquals(String.valueOf(match1), FileHandler.readDataFromFile("i" + mine + ".txt").replace(",", ""));
        assertEquals("1", text(matches.getWindow().getDecorView(), R.suite_result_id.btnUnRead));

        // Leaving the matches screen and returning to my carpools carries the new unread count of
        // 1 into the row.
        matches.OnBack(list);
        comeBack();
        assertEquals(1, row(own, 0).getInt("un_read_count"));
    }

    @Test
    public void editACarpoolAndSwitchTheTypeBothWays() throws Exception {
        myCarpoolWithTwoMatches(true);
        OwnCarpoolInfo own = openMyCarpools();
        waitFor(() -> rows(own).getAdapter().getCount() == 2);
        // Switches the list into manager mode before the rows' update layouts are used to open the
        // editor.
        own.ManagerCarpoolInfos(own.findViewById(R.own_carpool_info_id.btnManager));
        Update update = edit(own, 0);
        assertEquals("中关村", ((EditText) update.findViewById(R.update_carpool_id.etLeaveAddr)).getText().toString());

        ((EditText) update.findViewById(R.update_carpool_id.etLeaveAddr)).setText("");
        // With an empty departure, the save stops at the empty-departure toast.
        click(update, R.update_carpool_id.driverBottomLayout);
        waitFor(() -> "出发地不能为空".equals(ShadowToast.getTextOfLatestToast()));
        // The inner carpool is saved with new ends, and the list row then shows the new arrival.
        saveRoute(update, "五道口", 116.338, 39.992, "国贸桥", 116.461, 39.909);
        assertEquals("国贸桥", row(own, 0).getString("arrive_addr"));

        // Row 1 is the Beijing→Tianjin carpool. An empty speech result first yields the
        // not-recognised toast. The end city is then set to 北京, the same as the start, which makes
        // the carpool inner, and its count must reach 2.
        Update toInner = edit(own, 1);
        toInner.SpeakInputLeaveAddr(toInner.findViewById(R.update_carpool_id.etLeaveAddr));
        speak("");
        assertEquals("很遗憾，未能识别出你的语言内容，请再试一次。", ShadowToast.getTextOfLatestToast());
        ((TextView) toInner.findViewById(R.update_carpool_id.tvEndCity)).setText("北京");
        saveRoute(toInner, "中关村", 116.316, 39.983, "国贸", 116.461, 39.909);
        waitFor(() -> row(own, 1).getInt("count") == 2);

        // An end city of 廊坊 makes the edited carpool cross-city. Only the editor's finishing is
        // awaited, with no address-page answers.
        Update again = edit(own, 0);
        ((TextView) again.findViewById(R.update_carpool_id.tvEndCity)).setText("廊坊");
        click(again, R.update_carpool_id.driverBottomLayout);
        waitFor(again::isFinishing);
        comeBack();
        // The cached lists are cleared so the reopened screen loads both carpools from the server.
        // The check therefore covers what was stored, which must be one row of type 2 to 廊坊 and
        // one of type 1 to 国贸.
        CommonHelper.inners.clear();
        CommonHelper.outsides.clear();
        OwnCarpoolInfo reloaded = openMyCarpools();
        waitFor(() -> rows(reloaded).getAdapter().getCount() == 2);
        ArrayList<String> arrivals = new ArrayList<>();
        for (int i = 0; i < 2; i++)
            arrivals.add(row(reloaded, i).getInt("carpool_type") + row(reloaded, i).getString("arrive_addr"));
        assertTrue(arrivals.toString(), arrivals.contains("2廊坊") && arrivals.contains("1国贸"));

        reloaded.ManagerCarpoolInfos(reloaded.findViewById(R.own_carpool_info_id.btnManager));
        Update unanswered = edit(reloaded, arrivals.indexOf("2廊坊"));
        // With the backend answering "received", saving the carpool ends in the submit-error
        // toast.
        backendAnswering("received");
        click(unanswered, R.update_carpool_id.driverBottomLayout);
        waitFor(() -> "提交拼车数据发生异常，请检查网络设置是否可用".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void editingACarpoolOnADateKeepsTheDate() throws Exception {
        me = signUp("13800000001", "abc123", "老王");
        // A date in the following year keeps the carpool in the future whenever the test runs.
        String date = (java.time.LocalDate.now().getYear() + 1) + "-3-5";
        publishInner(me, 1, "中关村", 39.983, 116.316, date);
        logIn("13800000001", "abc123");
        main = Robolectric.buildActivity(Main.class).setup().get();
        OwnCarpoolInfo own = openMyCarpools();
        waitFor(() -> rows(own).getAdapter().getCount() == 1);
        // The date is read as the list shows it and compared after an edit and a reload, so saving
        // must keep it unchanged.
        String leaveDate = row(own, 0).getString("leave_date");
        own.ManagerCarpoolInfos(own.findViewById(R.own_carpool_info_id.btnManager));
        saveRoute(edit(own, 0), "五道口", 116.338, 39.992, "国贸", 116.461, 39.909);
        CommonHelper.inners.clear();
        OwnCarpoolInfo reloaded = openMyCarpools();
        // Bundle.getInt returns 0 for a missing key, so the wait ends only once the reloaded row
        // carries a real id.
        waitFor(() -> row(reloaded, 0).getInt("info_id") > 0);
        assertEquals(leaveDate, row(reloaded, 0).getString("leave_date"));
    }

    /** My two carpools, reloaded from the server; the older one's matches, once it has counted them. */
    private SuiteResult matchesOfTheOlderOfTwo(int count) {
        // The list shows the newest carpool first, so row 1 is the older carpool. Waiting for its
        // count means the matches button is clicked only after counting has finished.
        CommonHelper.inners.clear();
        CommonHelper.outsides.clear();
        OwnCarpoolInfo both = openMyCarpools();
        waitFor(() -> rows(both).getAdapter().getCount() == 2
                && row(both, 1).getInt("count", -1) == count);
        rowView(both, 1).findViewById(R.own_carpool_item_id.btnSearchResult).performClick();
        return Robolectric.buildActivity(SuiteResult.class, nextStarted(both)).setup().get();
    }

    /**
     * Opens the editor for a row through its update layout and waits until the Update activity has
     * assigned etRemark. It then settles for another 200 so the form can finish loading.
     */
    private Update edit(OwnCarpoolInfo own, int position) {
        rowView(own, position).findViewById(R.own_carpool_item_id.updateLayout).performClick();
        Update update = Robolectric.buildActivity(Update.class, nextStarted(own)).setup().get();
        waitFor(() -> field(update, "etRemark") != null);
        settle(200);
        return update;
    }

    /** Saves the route typed into the editor; the address page places its ends. */
    private void saveRoute(Update update, String from, double fromLng, double fromLat, String to, double toLng,
                           double toLat) {
        ((EditText) update.findViewById(R.update_carpool_id.etLeaveAddr)).setText(from);
        ((EditText) update.findViewById(R.update_carpool_id.etArriveAddr)).setText(to);
        // The save goes through the address page, which is answered twice: first with the
        // departure's longitude and latitude, then with the arrival's. The editor then finishes,
        // and comeBack refreshes the list.
        click(update, R.update_carpool_id.driverBottomLayout);
        AddressPage.answer(fromLng, fromLat);
        AddressPage.answer(toLng, toLat);
        waitFor(update::isFinishing);
        comeBack();
    }

    @Test
    public void closeMatchingRepublishMarkNoneFitsAndDelete() throws Exception {
        myCarpoolWithTwoMatches(true);
        // A fourth user publishes with type 1, like mine. The count must still be 2, so that
        // carpool is not counted as a match.
        publishInner(signUp("13800000004", "abc123", "老赵"), 1, "中关村东", 39.983, 116.316);
        OwnCarpoolInfo own = openMyCarpools();
        waitFor(() -> rows(own).getAdapter().getCount() == 2 && row(own, 0).getInt("count", -1) == 2);
        rowView(own, 0).findViewById(R.own_carpool_item_id.btnSearchResult).performClick();
        SuiteResult matches = Robolectric.buildActivity(SuiteResult.class, nextStarted(own)).setup().get();
        waitFor(() -> ((ListView) matches.findViewById(R.suite_result_id.lvResults)).getAdapter().getCount() == 2);
        // Marking that none fits shows the empty layout. Finishing the matching and returning
        // leaves the carpool with a declare_status of 4.
        matches.NoSearchHandle(null);
        assertEquals(View.VISIBLE, matches.findViewById(R.suite_result_id.emptyLayout).getVisibility());
        matches.FinishHandle(null);
        waitFor(matches::isFinishing);
        comeBack();
        assertEquals(4, row(own, 0).getInt("declare_status"));

        own.ManagerCarpoolInfos(own.findViewById(R.own_carpool_info_id.btnManager));
        // Setting count to -1 lets the wait detect when republishing has counted the matches
        // again.
        row(own, 0).putInt("count", -1);
        rowView(own, 0).findViewById(R.own_carpool_item_id.updateLayout).performClick();
        waitFor(() -> "已重新发布".equals(ShadowToast.getTextOfLatestToast()) && row(own, 0).getInt("count") >= 0);
        assertEquals("成功找到2条匹配线路", text(rowView(own, 0), R.own_carpool_item_id.btnSearchResult));

        // Deleting row 1, the cross-city carpool, goes through the confirm dialog's positive
        // button and leaves one row.
        rowView(own, 1).findViewById(R.own_carpool_item_id.btnDel).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "已删除".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rows(own).getAdapter().getCount());

        CommonHelper.inners.clear();
        CommonHelper.outsides.clear();
        OwnCarpoolInfo reloaded = openMyCarpools();
        // After the reload, only mine remains, and republishing has brought its declare_status
        // back to 1.
        waitFor(() -> row(reloaded, 0).getInt("info_id") == mine);
        assertEquals(1, row(reloaded, 0).getInt("declare_status"));
        assertEquals(1, rows(reloaded).getAdapter().getCount());
    }

    @Test
    public void editFromTheMatchesScreenOpensTheEditorForThatRow() throws Exception {
        myCarpoolWithTwoMatches(false);
        // The newer carpool becomes row 0, so mine is row 1. Editing from mine's matches screen
        // must pass info_id mine and index 1 to Update.
        int newer = publishInner(me, 1, "西二旗", 39.983, 116.316);
        CommonHelper.inners.clear();
        OwnCarpoolInfo own = openMyCarpools();
        waitFor(() -> rows(own).getAdapter().getCount() == 2 && row(own, 1).getInt("count", -1) == 2);
        assertEquals(newer, row(own, 0).getInt("info_id"));
        rowView(own, 1).findViewById(R.own_carpool_item_id.btnSearchResult).performClick();
        SuiteResult matches = Robolectric.buildActivity(SuiteResult.class, nextStarted(own)).setup().get();
        // NoSearchHandle shows the empty layout, and the edit action is called with that layout.
        matches.NoSearchHandle(null);
        matches.onEdit(matches.findViewById(R.suite_result_id.emptyLayout));
        Intent edit = nextStarted(matches);
        assertEquals(Update.class.getName(), edit.getComponent().getClassName());
        assertEquals(mine, edit.getIntExtra("info_id", 0));
        assertEquals(1, edit.getIntExtra("index", -1));
    }
}
