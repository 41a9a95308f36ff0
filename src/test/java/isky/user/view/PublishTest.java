/*
 * Drives publishing end to end through Robolectric. A user signs up, logs in and lands on Main
 * with a given location, then opens Publish, fills in addresses, date, time and city, submits, and
 * answers the PublishSuccessView dialog. Screens are chained through started intents: nextStarted
 * or getNextStartedActivityForResult gives the intent the next activity is built from, and
 * returnTo feeds a chosen screen's result back to Publish. Results are checked against the server
 * record, the My Carpool list and CommonHelper state.
 */
package isky.user.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import isky.help.tool.CommonHelper;
import isky.sina.weibo.AuthoriseDialog;
import isky.user.owner.view.PublishSuccessView;
import isky.view.adapter.DateListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The publishing jobs, each from the main screen against the backend stand-in. */
public class PublishTest extends AppTestBase {

    /**
     * Set by driverOnMain and read by openPublish and myCarpool, so every test calls driverOnMain
     * first.
     */
    private Main main;

    /** A logged-in driver on the main screen, located in Beijing. */
    private void driverOnMain() throws Exception {
        // Haidian coordinates in Beijing; the street text is what the first test expects to find
        // prefilled as the leave address.
        driverOnMain(39.9834, 116.3162, "海淀区中关村大街27号", "北京市");
    }

    private void driverOnMain(double lat, double lng, String street, String city) throws Exception {
        signUp("13800000001", "abc123", "老王");
        logIn("13800000001", "abc123");
        main = Robolectric.buildActivity(Main.class).setup().get();
        giveLocation(main, lat, lng, street, city);
        // Waits until the location has reached CommonHelper.currLocationInfo, since the tests
        // expect Publish to show the located street.
        waitFor(() -> CommonHelper.currLocationInfo.length() > 0);
    }

    private Publish openPublish() {
        // The click on the main screen records a started intent, and Publish is built from it. The
        // wait on the etRemark field holds the test until setup has assigned that view.
        clickText(main, "发布拼车");
        Publish publish = Robolectric.buildActivity(Publish.class, nextStarted(main)).setup().get();
        waitFor(() -> field(publish, "etRemark") != null);
        settle(100);
        return publish;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static PublishSuccessView successDialog() {
        // The success view appears after the submit's requests are answered, so it is polled for
        // rather than read at once.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PublishSuccessView);
        return (PublishSuccessView) ShadowDialog.getLatestDialog();
    }

    /**
     * Opens My Carpool from the given main screen and returns the Bundle at the given row once the
     * list holds more than that many items. The keys read from it, such as arrive_addr and
     * info_type, are the ones the list adapter supplies.
     */
    private static Bundle myCarpool(Main main, int row) {
        clickText(main, "我的拼车");
        OwnCarpoolInfo own = Robolectric.buildActivity(OwnCarpoolInfo.class, nextStarted(main)).setup().get();
        ListView list = own.findViewById(R.own_carpool_info_id.lvCarpools);
        waitFor(() -> list.getAdapter().getCount() > row);
        return (Bundle) list.getAdapter().getItem(row);
    }

    @Test
    public void publishAnInCityOfferAsDriverWeeklyFromTheCurrentLocation() throws Exception {
        driverOnMain();
        Publish publish = openPublish();
        // The prompt image shows on this first visit and hides when tapped; a later reopen checks
        // that it stays hidden.
        View tip = publish.findViewById(R.publish_id.ivPrompt);
        assertEquals(View.VISIBLE, tip.getVisibility());
        tip.performClick();
        assertEquals(View.GONE, tip.getVisibility());
        assertEquals("海淀区中关村大街27号", text(publish, R.publish_id.etLeaveAddr));

        // Submitting with no destination is answered with the 目的地不能为空 toast rather than a success
        // dialog.
        click(publish, R.publish_id.driverBottomLayout);
        waitFor(() -> "目的地不能为空".equals(ShadowToast.getTextOfLatestToast()));

        type(publish, R.publish_id.etArriveAddr, "国贸");
        type(publish, R.publish_id.etNum, "3");
        type(publish, R.publish_id.etFeeShare, "10");
        click(publish, R.publish_id.driverBottomLayout);
        // Answers the address lookup that the submit triggers, with longitude 116.461 before
        // latitude 39.909, for 国贸.
        AddressPage.answer(116.461, 39.909);
        PublishSuccessView success = successDialog();
        success.btnFinish.performClick();
        settle(200);
        assertTrue(publish.isFinishing());
        // The VIP box is left as shown here and the server reports free matching; the tests that
        // uncheck ckbVip expect hasFreeMatching to be false.
        assertTrue(server.hasFreeMatching(true, 1));

        Bundle row = myCarpool(main, 0);
        assertEquals("国贸", row.getString("arrive_addr"));
        assertEquals(1, row.getInt("info_type"));
        // After one publish, a newly opened Publish shows the prompt hidden, so dismissing it
        // carries over to later visits.
        assertEquals(View.GONE, openPublish().findViewById(R.publish_id.ivPrompt).getVisibility());

        clickText(main, "发布拼车");
        // Builds Publish and then pauses, stops and destroys it at once, and settle lets pending
        // work run. The crashes list must stay empty, so tearing the screen down before its
        // loading ends must not throw.
        Robolectric.buildActivity(Publish.class, nextStarted(main)).setup().pause().stop().destroy();
        settle(700);
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void publishAnInCityRequestAsPassengerOnceByShakeAndSpeechAndCancelTheFreeMatching() throws Exception {
        // Shanghai coordinates, so the located street and the city stored with the carpool differ
        // from the Beijing tests.
        driverOnMain(31.1954, 121.4365, "徐汇区漕溪北路88号", "上海市");
        Publish publish = openPublish();
        // Switches Publish to the passenger role; later this test submits through
        // passengerBottomlayout and the row shows info_type 2.
        publish.SwitchUserType(publish.findViewById(R.publish_id.tvDate));
        type(publish, R.publish_id.etLeaveAddr, "");
        // An empty recognition result brings up the retry toast.
        publish.SpeakInputLeaveAddr(publish.findViewById(R.publish_id.etLeaveAddr));
        speak("");
        assertEquals("很遗憾，未能识别出你的语言内容，请再试一次。", ShadowToast.getTextOfLatestToast());
        publish.findViewById(R.publish_id.etLeaveAddr).requestFocus();
        // With the leave field focused, a shake fills it with the located street.
        shake();
        assertEquals("徐汇区漕溪北路88号", text(publish, R.publish_id.etLeaveAddr));
        publish.SpeakInputDestination(publish.findViewById(R.publish_id.etArriveAddr));
        // The recognised text loses its trailing full stop before it fills the destination.
        speak("人民广场。");
        assertEquals("人民广场", text(publish, R.publish_id.etArriveAddr));

        // this month in a later year, not starting on a Monday, where day and grid position differ
        Calendar date = Calendar.getInstance();
        date.set(Calendar.DAY_OF_MONTH, 1);
        int monthsAhead = 0;
        do {
            date.add(Calendar.MONTH, 12);
            // monthsAhead counts the months stepped, twelve per pass, and the selector is later
            // moved forward by exactly that many months.
            monthsAhead += 12;
        } while (date.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY);
        date.set(Calendar.DAY_OF_MONTH, 20);
        // leaveDate is not zero padded, so month 7 gives "-7-20". The label takes its weekday from
        // the seven-character table at DAY_OF_WEEK minus 1, where Sunday, value 1, maps to 日. The
        // replace then turns "(六)" for a Saturday into "(周六)".
        String leaveDate = date.get(Calendar.YEAR) + "-" + (date.get(Calendar.MONTH) + 1) + "-20";
        String label = leaveDate + "(" + "日一二三四五六".charAt(date.get(Calendar.DAY_OF_WEEK) - 1) + ")";
        label = label.replace("(", "(周");
        TimeSelector selector = timeSelector(publish);
        View tab = selector.findViewById(R.time_selector_id.tvOnce);
        // Switches the selector to one-off mode, then loads one month forward per stepped month.
        // Each step settles first so the previous month's grid is in place.
        selector.OnceCarpool(tab);
        for (int month = 0; month < monthsAhead; month++) {
            settle(100);
            selector.LoadNextMonth(tab);
        }
        settle(200);
        GridView days = selector.findViewById(R.time_selector_id.gvDate);
        int cell = 0;
        // Finds the grid cell whose content is "20" in the adapter's data source instead of
        // computing its position, because leading cells shift it.
        while (!((DateListAdapter) days.getAdapter()).getDataSource().get(cell).getString("content").equals("20"))
            cell++;
        days.performItemClick(null, cell, cell);
        settle(100);
        // The selector's info line shows the label; ConfirmSelected and returnTo then carry it
        // into Publish's date field.
        assertEquals(label, text(selector, R.time_selector_id.tvDateInfo));
        selector.ConfirmSelected(tab);
        returnTo(publish, selector);
        assertEquals(label, text(publish, R.publish_id.tvDate));
        // Reopening the selector restores the chosen date and shows its back button.
        TimeSelector again = timeSelector(publish);
        assertEquals(label, text(again, R.time_selector_id.tvDateInfo));
        assertEquals(View.VISIBLE, again.findViewById(R.time_selector_id.btnBack).getVisibility());
        int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
        // Reuses the opened intent with a leave_date of 31 March next year. Loading the next month
        // and confirming returns the 30 April date, so the day is clamped to the shorter month's
        // last day.
        TimeSelector longMonth = Robolectric.buildActivity(TimeSelector.class,
                opened.putExtra("leave_date", nextYear + "-3-31")).setup().get();
        settle(300);
        longMonth.LoadNextMonth(tab);
        settle(200);
        longMonth.ConfirmSelected(tab);
        assertEquals(nextYear + "-4-30", shadowOf(longMonth).getResultIntent().getStringExtra("leave_date"));

        // The passenger submit with VIP unchecked ends with the screen finishing and with no free
        // matching on the server.
        click(publish, R.publish_id.passengerBottomlayout);
        AddressPage.answer(121.4737, 31.2304);
        PublishSuccessView success = successDialog();
        success.ckbVip.setChecked(false);
        success.btnFinish.performClick();
        waitFor(publish::isFinishing);
        assertFalse(server.hasFreeMatching(true, 1));

        Bundle row = myCarpool(main, 0);
        assertEquals(2, row.getInt("info_type"));
        // CommonHelper.inners holds the in-city records. Its first entry keeps the unpadded
        // leaveDate, and its city name lacks the 市 that the located city 上海市 carried.
        assertEquals(CommonHelper.inners.get(0).getLeaveDate(), leaveDate);
        assertEquals("上海", CommonHelper.inners.get(0).getCityName());
    }

    @Test
    public void anAddressThatIsACityNameIsQuestionedBeforePublishing() throws Exception {
        driverOnMain();
        Publish publish = openPublish();
        type(publish, R.publish_id.etArriveAddr, "天津市和平区");
        // A destination led by a city name brings up a loading dialog whose refresh button becomes
        // visible. Tapping it moves 天津 into the end city and leaves 和平区 as the address.
        click(publish, R.publish_id.driverBottomLayout);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.loading_data_dialog_id.btnRefresh)
                        .getVisibility() == View.VISIBLE);
        ShadowDialog.getLatestDialog().findViewById(R.loading_data_dialog_id.btnRefresh).performClick();
        assertEquals("天津", text(publish, R.publish_id.tvEndCity));
        assertEquals("和平区", text(publish, R.publish_id.etArriveAddr));
    }

    @Test
    public void publishACrossCityOfferChoosingTheCityAndAWeeklyPeriodAndTime() throws Exception {
        driverOnMain();
        Publish publish = openPublish();
        publish.SelectArriveCity(publish.findViewById(R.publish_id.tvEndCity));
        // The city picker is started for a result, so its intent comes from
        // getNextStartedActivityForResult and is kept in opened for returnTo.
        opened = shadowOf(publish).getNextStartedActivityForResult().intent;
        CityListSelector cities = Robolectric.buildActivity(CityListSelector.class, opened).setup().get();
        settle(500);
        // Filters the list by the letters TJ, then scans rows until one's toString contains 天津 or
        // its getCityName gives 天津. This covers both plain items and items carrying a city name.
        type(cities, R.city_list_selector_id.etSearch, "TJ");
        settle(300);
        ListView list = cities.findViewById(R.city_list_selector_id.lvCities);
        int row = 0;
        while (!list.getAdapter().getItem(row).toString().contains("天津") && !cityName(list, row).equals("天津"))
            row++;
        list.performItemClick(null, row, row);
        settle(200);
        returnTo(publish, cities);
        assertEquals("天津", text(publish, R.publish_id.tvEndCity));

        TimeSelector selector = timeSelector(publish);
        selector.PeriodCarpool(selector.findViewById(R.time_selector_id.tvPeriod));
        settle(100);
        GridView period = selector.findViewById(R.time_selector_id.gvPeriod);
        // Clicks toggle days: after clicking the first five positions no day is selected, as the
        // toast shows.
        for (int day = 0; day < 5; day++)
            period.performItemClick(null, day, day);
        selector.ConfirmSelected(period);
        assertEquals("周期性拼车至少每周选择一天", ShadowToast.getTextOfLatestToast());
        // Clicking positions 0, 2 and 4 gives 每周1,3,5, so position n stands for weekday n plus 1.
        for (int day : new int[] { 0, 2, 4 })
            period.performItemClick(null, day, day);
        selector.ConfirmSelected(period);
        returnTo(publish, selector);
        assertEquals("每周1,3,5", text(publish, R.publish_id.tvDate));
        publish.SelectLeaveTime(publish.findViewById(R.publish_id.tvLeaveTime));
        // Setting 7:30 and pressing the positive button writes the zero-padded 07:30 into the
        // leave-time field.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 30);
        picker.onClick(picker, TimePickerDialog.BUTTON_POSITIVE);
        assertEquals("07:30", text(publish, R.publish_id.tvLeaveTime));

        click(publish, R.publish_id.driverBottomLayout);
        PublishSuccessView success = successDialog();
        success.ckbVip.setChecked(false);
        success.btnFinish.performClick();
        waitFor(publish::isFinishing);
        // The cross-city publish with VIP unchecked reports no free matching for the (false, 1)
        // query, and its row shows carpool_type 2.
        assertFalse(server.hasFreeMatching(false, 1));
        Bundle mine = myCarpool(main, 0);
        assertEquals("天津", mine.getString("arrive_addr"));
        assertEquals(2, mine.getInt("carpool_type"));
    }

    /**
     * The last for-result intent started from Publish, set by timeSelector or the city pick.
     * returnTo hands it back as the request intent, so each returnTo must follow its own opening.
     */
    private Intent opened;

    private TimeSelector timeSelector(Publish publish) {
        // Opens the date selector from Publish's date field and builds it from the intent Publish
        // started for a result.
        publish.LeaveDateSelect(publish.findViewById(R.publish_id.tvDate));
        opened = shadowOf(publish).getNextStartedActivityForResult().intent;
        TimeSelector selector = Robolectric.buildActivity(TimeSelector.class, opened).setup().get();
        settle(300);
        return selector;
    }

    /** The chosen screen closes and its result goes back to Publish. */
    private void returnTo(Publish publish, Activity chosen) {
        // receiveResult looks up the request made with the opened intent, so Publish's
        // onActivityResult gets the chosen screen's result code and data.
        shadowOf(publish).receiveResult(opened, shadowOf(chosen).getResultCode(), shadowOf(chosen).getResultIntent());
    }

    private static String cityName(ListView list, int row) {
        Object item = list.getAdapter().getItem(row);
        try {
            // Reads getCityName by reflection. Any failure, including a missing method, gives an
            // empty string so the row scan moves on.
            return (String) item.getClass().getMethod("getCityName").invoke(item);
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void sharingToSinaWeiboWithoutATokenAsksForAuthorisation() throws Exception {
        driverOnMain();
        Publish publish = openPublish();
        type(publish, R.publish_id.etArriveAddr, "国贸");
        click(publish, R.publish_id.driverBottomLayout);
        AddressPage.answer(116.461, 39.909);
        PublishSuccessView success = successDialog();
        // With the Sina box checked and no token held, Finish opens an AuthoriseDialog whose web
        // view loads the Weibo OAuth authorise page.
        success.ckbSina.setChecked(true);
        success.btnFinish.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AuthoriseDialog);
        android.webkit.WebView login = ShadowDialog.getLatestDialog().findViewById(R.id.webView);
        assertTrue(shadowOf(login).getLastLoadedUrl().startsWith("https://api.weibo.com/oauth2/authorize"));
    }
}
