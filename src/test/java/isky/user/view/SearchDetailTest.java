/*
 * Tests route search and the carpool detail screen through Robolectric. Carpools are seeded with
 * signUp, publishInner and publishOutside. A passenger then reaches RouteSearch from Main and
 * submits, and SearchResult is built from the intent that RouteSearch started. detailFromSearch
 * goes on to the first row's CarpoolDetailInfo and keeps its controller in detailScreen.
 * Assertions read list bundles, toasts, started intents, the search-history table, statistics log
 * lines and map projections.
 */
package isky.user.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;

import isky.carpool.service.CarpoolService;
import isky.entity.bean.CarpoolReviewBean;
import isky.help.tool.CommonHelper;
import isky.sqlite.tool.DBManager;
import isky.user.owner.view.OwnDialog;
import isky.user.owner.view.ReviewDialogView;
import isky.view.adapter.ReviewsAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Function;

/** The search and carpool detail jobs, each from the main screen against the backend stand-in. */
public class SearchDetailTest extends AppTestBase {

    private Main main;
    /**
     * Controller of the last detail built by detailFromSearch, kept so a test can destroy the
     * screen and then check what it logged.
     */
    private ActivityController<CarpoolDetailInfo> detailScreen;

    /** A logged-in passenger on the main screen at Zhongguancun, Beijing. */
    private void passengerOnMain() throws Exception {
        signUp("13800000002", "abc123", "小李");
        logIn("13800000002", "abc123");
        main = Robolectric.buildActivity(Main.class).setup().get();
        giveLocation(main, 39.9834, 116.3162, "海淀区中关村大街27号", "北京市");
        // Waits for CommonHelper.currLocationInfo, since RouteSearch is expected to show the
        // located street in its leave field.
        waitFor(() -> CommonHelper.currLocationInfo.length() > 0);
    }

    private RouteSearch routeSearch() {
        clickText(main, "线路搜索");
        RouteSearch search = Robolectric.buildActivity(RouteSearch.class, nextStarted(main)).setup().get();
        settle(100);
        return search;
    }

    private SearchResult searchDriversTo(String destination) {
        RouteSearch search = routeSearch();
        ((EditText) search.findViewById(R.route_search_id.etArriveAddr)).setText(destination);
        // Only the destination is set before searching for drivers. AddressPage.answer supplies
        // its longitude and latitude before the result screen is built.
        search.SelectDriverCarpoolInfo(null);
        AddressPage.answer(116.461, 39.909);
        return Robolectric.buildActivity(SearchResult.class, nextStarted(search)).setup().get();
    }

    private static Bundle row(ListView list, int position) {
        return (Bundle) list.getAdapter().getItem(position);
    }

    /** Main → route search → results → the first row's detail. */
    private CarpoolDetailInfo detailFromSearch() throws Exception {
        SearchResult result = searchDriversTo("国贸");
        ListView list = result.findViewById(R.search_result_id.lvResults);
        // The click on the first row starts the detail screen; it is built through setup and its
        // controller is kept.
        waitFor(() -> list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        detailScreen = Robolectric.buildActivity(CarpoolDetailInfo.class, nextStarted(result)).setup();
        CarpoolDetailInfo detail = detailScreen.get();
        // The detail counts as loaded once its adapter field is assigned.
        waitFor(() -> field(detail, "adapter") != null);
        return detail;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void searchAnInCityRouteForDriversPagesByTenAndEndsWithAPublishPrompt() throws Exception {
        int driver = signUp("13800000001", "abc123", "老王");
        // Eleven in-city driver offers plus one carpool of type 2 from the same driver. The search
        // for drivers later lists only the eleven offers, followed by a prompt row.
        for (int i = 0; i < 11; i++)
            publishInner(driver, 1, "中关村" + i, 39.984, 116.317);
        publishInner(driver, 2, "中关村", 39.984, 116.317);
        passengerOnMain();

        RouteSearch search = routeSearch();
        EditText leave = search.findViewById(R.route_search_id.etLeaveAddr);
        assertEquals("海淀区中关村大街27号", leave.getText().toString());
        // After settling, the typed 五 is still in the field as typed.
        leave.setText("五");
        settle(100);
        assertEquals("五", leave.getText().toString());
        // With both addresses empty the search is refused with a toast.
        leave.setText("");
        search.SelectDriverCarpoolInfo(null);
        waitFor(() -> "出发地址和目的地地址至少填写一个才能查询".equals(ShadowToast.getTextOfLatestToast()));

        SearchResult result = searchDriversTo("国贸");
        ListView list = result.findViewById(R.search_result_id.lvResults);
        // The first page holds ten rows. Scrolling to the end twice loads the eleventh offer and
        // the prompt row, twelve in all, and no none_more_carpool toast appears.
        waitFor(() -> list.getAdapter().getCount() == 10);
        scrollToEnd(list);
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getCount() == 12);
        settle(300);
        assertFalse(ShadowToast.showedToast(result.getString(R.string.none_more_carpool)));
        for (int i = 0; i < 11; i++)
            assertEquals(1, row(list, i).getInt("info_type"));
        assertEquals(2, row(list, 11).getInt("type"));

        // Row 11 is the prompt; its button starts Publish with the searched destination as
        // arrive_addr.
        View prompt = list.getAdapter().getView(11, null, list);
        prompt.findViewById(R.search_prompt_id.btnHandler).performClick();
        Intent publish = nextStarted(result);
        assertEquals(Publish.class.getName(), publish.getComponent().getClassName());
        assertEquals("国贸", publish.getStringExtra("arrive_addr"));

        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        db.openDatabase();
        // Queries the search_addr column of t_city_search_history for city_id 1000 and expects two
        // rows after these searches; the cursor and the database are closed afterwards.
        Cursor history = db.SingleQuery("t_city_search_history", new String[] { "search_addr" }, "city_id=1000",
                null, null, null, null);
        assertEquals(2, history.getCount());
        history.close();
        db.closeDatabase();
    }

    @Test
    public void searchACrossCityRouteForPassengersAndOpenTheDetailLoggedOutPromptsLogin() throws Exception {
        int passenger = signUp("13800000002", "abc123", "小李");
        // A passenger request from 北京 to 天津 is seeded, and no one logs in, so the search runs
        // logged out.
        publishOutside(passenger, 2, "北京", "天津");
        main = Robolectric.buildActivity(Main.class).setup().get();
        RouteSearch search = routeSearch();
        ((TextView) search.findViewById(R.route_search_id.tvEndCity)).setText("天津");
        search.SelectPassengerCarpoolInfo(null);
        SearchResult result = Robolectric.buildActivity(SearchResult.class, nextStarted(search)).setup().get();
        ListView list = result.findViewById(R.search_result_id.lvResults);
        // Two rows: the request and a prompt. While logged out, the prompt's button opens an
        // OwnDialog.
        waitFor(() -> list.getAdapter().getCount() == 2);

        list.getAdapter().getView(1, null, list).findViewById(R.search_prompt_id.btnHandler).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof OwnDialog);

        list.performItemClick(null, 0, 0);
        CarpoolDetailInfo detail = Robolectric.buildActivity(CarpoolDetailInfo.class, nextStarted(result)).setup().get();
        waitFor(() -> text(detail, R.carpool_detail_id.tvNickName).length() > 0);
        // The nickname line joins the publisher's name with 想找车 for a passenger request, while a
        // driver offer shows 想找人.
        assertEquals("小李,想找车", text(detail, R.carpool_detail_id.tvNickName));
        assertEquals("北京", text(detail, R.carpool_detail_id.tvLeaveAddr));
        assertEquals("天津", text(detail, R.carpool_detail_id.tvArriveAddr));
    }

    @Test
    public void viewADetailWithItsReviewsAndReviewIt() throws Exception {
        int driver = signUp("13800000001", "abc123", "老王");
        publishInner(driver, 1, "中关村", 39.984, 116.317);
        passengerOnMain();
        CarpoolDetailInfo detail = detailFromSearch();
        assertEquals("老王,想找人", text(detail, R.carpool_detail_id.tvNickName));
        assertEquals(View.VISIBLE, detail.findViewById(R.carpool_detail_id.mapLayout).getVisibility());
        GridView reviews = detail.findViewById(R.carpool_detail_id.gvReviews);
        ReviewsAdapter chips = (ReviewsAdapter) reviews.getAdapter();

        // An empty review is refused with a toast; text with a rating of 4 then appears as a
        // single chip.
        detail.OnReview(reviews);
        ReviewDialogView dialog = (ReviewDialogView) ShadowDialog.getLatestDialog();
        dialog.btnReview.performClick();
        assertEquals("请输入你的评价", ShadowToast.getTextOfLatestToast());
        dialog.etReview.setText("准时");
        ((RatingBar) dialog.findViewById(R.review_dialog_id.rbGrade)).setRating(4);
        dialog.btnReview.performClick();
        waitFor(() -> chips.getDataSource().size() == 1);
        assertEquals("准时", chips.getDataSource().get(0).getContent());

        // A second review from the same device is refused as already made this week. Once the
        // shadow device id changes, the same click raises the chip's repeat count to 2.
        reviews.performItemClick(null, 0, 0);
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("本周内你已对该拼车信息进行过评论"));

        TelephonyManager phone = (TelephonyManager) detail.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setDeviceId("860000000000002");
        reviews.performItemClick(null, 0, 0);
        waitFor(() -> chips.getDataSource().get(0).getRepeatCount() == 2);

        // A freshly loaded detail shows the stored review as one chip with count 2.
        CarpoolDetailInfo again = detailFromSearch();
        ReviewsAdapter reloaded = (ReviewsAdapter) ((GridView) again.findViewById(R.carpool_detail_id.gvReviews)).getAdapter();
        waitFor(() -> reloaded.getDataSource().size() == 1);
        CarpoolReviewBean chip = reloaded.getDataSource().get(0);
        assertEquals("准时 2", chip.getContent() + " " + chip.getRepeatCount());

        Replies replies = new Replies();
        CarpoolService.getInstance().delegate = replies;
        // Pointing carpool.host at port 1 on the loopback address makes the reviews request fail,
        // and Replies counts exactly one failure.
        System.setProperty("carpool.host", "127.0.0.1:1");
        CarpoolService.getInstance().getCarpoolInfoReviews(1, 1);
        settle(300);
        assertEquals(1, replies.failures());
    }

    @Test
    public void ownCarpoolCannotBeReviewed() throws Exception {
        passengerOnMain();
        int mine = publishInner(CommonHelper.user_id, 1, "中关村", 39.984, 116.317);
        // Builds the detail directly for the user's own carpool from info_id, isInner and isDriver
        // extras; reviewing it is refused with a toast.
        CarpoolDetailInfo detail = Robolectric.buildActivity(CarpoolDetailInfo.class, new Intent()
                .putExtra("info_id", mine).putExtra("isInner", true).putExtra("isDriver", true)).setup().get();
        waitFor(() -> field(detail, "adapter") != null);
        detail.OnReview(detail.findViewById(R.carpool_detail_id.gvReviews));
        assertEquals("不能对自己发布的拼车信息进行评价", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactThePublisherByPhoneOrSmsAndRecordIt() throws Exception {
        int driver = signUp("13800000001", "abc123", "老王");
        int carpool = publishInner(driver, 1, "中关村", 39.984, 116.317);
        passengerOnMain();
        CarpoolDetailInfo detail = detailFromSearch();
        assertEquals(View.GONE, detail.findViewById(R.carpool_detail_id.layoutQQ).getVisibility());

        // The call and SMS intents target the publisher's number, and the SMS body includes the
        // leave address 中关村.
        click(detail, R.carpool_detail_id.layoutHoldOn);
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000001", dial.getData().toString());
        click(detail, R.carpool_detail_id.layoutSendMessage);
        Intent sms = shadowOf(detail).getNextStartedActivity();
        assertEquals("smsto:13800000001", sms.getData().toString());
        assertTrue(sms.getStringExtra("sms_body").contains("中关村"));

        // After the detail is destroyed, the statistics log holds an oper line with oper_type 1,
        // one with oper_type 2, and a view line, all for this carpool.
        detailScreen.destroy();
        Function<String, Boolean> logged = words -> ShadowLog.getLogsForTag("statistics").stream()
                .anyMatch(item -> item.msg.contains(words));
        assertTrue(logged.apply("oper info_id=" + carpool + " oper_type=1"));
        assertTrue(logged.apply("oper info_id=" + carpool + " oper_type=2"));
        assertTrue(logged.apply("view info_id=" + carpool));
    }

    @Test
    public void showTheStartAndEndOnTheMapAndCentreOnEach() throws Exception {
        int driver = signUp("13800000001", "abc123", "老王");
        publishInner(driver, 1, "中关村", 39.984, 116.317);
        passengerOnMain();
        CarpoolDetailInfo detail = detailFromSearch();
        click(detail, R.carpool_detail_id.mapLayout);
        Intent open = nextStarted(detail);
        // The map opens at zoom level 12 and carries two overlays.
        assertEquals(12, open.getIntExtra("zoom_level", 0));
        CarpoolMap map = Robolectric.buildActivity(CarpoolMap.class, open).setup().get();
        MapView view = map.findViewById(R.carpool_map_id.mvCarpool);
        assertEquals(2, view.getOverlays().size());
        // GeoPoint takes microdegrees, so 39.984, 116.317 becomes 39984000, 116317000. Tapping
        // each layout centres the map so that point projects to the view's middle pixel.
        GeoPoint start = new GeoPoint(39984000, 116317000), end = new GeoPoint(39909000, 116461000);

        click(map, R.carpool_map_id.layoutEnd);
        Point centre = new Point(view.getWidth() / 2, view.getHeight() / 2);
        assertEquals(centre, view.getProjection().toPixels(end, null));
        click(map, R.carpool_map_id.layoutStart);
        assertEquals(centre, view.getProjection().toPixels(start, null));
    }
}
