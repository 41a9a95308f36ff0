package isky.user.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import isky.carpool.service.LoginService;
import isky.carpool.service.RegisterService;
import isky.carpool.service.SearchService;
import isky.carpool.service.SuiteService;
import isky.carpool.service.UserCarpoolService;
import isky.entity.bean.InnerBean;
import isky.help.tool.CommonHelper;
import isky.help.tool.Encrypt;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The backend stand-in answering the app's own services, pointed at it by the carpool.host setting. */
public class BackendTest extends AppTestBase {
    private final Replies replies = new Replies();

    private int register(String mobile, String pwd) throws Exception {
        RegisterService.getInstance().delegate = replies;
        RegisterService.getInstance().RegisterUser("mobileNum=" + mobile + "&loginPwd=" + Encrypt.encryptMD5(pwd)
                + "&perName=拼友" + mobile.substring(7) + "&gender=2&userDes=&headId=2&userName=&userIdUnique=&channelCode=3"
                + "&version_code=1.0&osType=1&imei_num=&os_version=15&screen_type=480*800&neMode=wifi&ipAddr=&emailAddr=");
        return Integer.parseInt(replies.next().toString());
    }

    private List<InnerBean> search(String params) throws Exception {
        SearchService.getInstance().delegate = replies;
        SearchService.getInstance().getCarpoolInfos(params);
        return new Gson().fromJson(replies.next().toString(), new TypeToken<ArrayList<InnerBean>>() {}.getType());
    }

    @Test
    public void registeredUserLogsInPublishesAndIsFoundBySearch() throws Exception {
        int driver = register("13800000001", "abc123");
        assertEquals(1, driver);

        LoginService.getInstance().delegate = replies;
        LoginService.getInstance().UserLogin("mobile_num=13800000001&login_pwd=" + Encrypt.encryptMD5("abc123")
                + "&channel_code=3&version_code=1.0&os_type=1&imei_num=null&os_version=15&screen_type=480*800&net_mode=wifi");
        assertTrue(replies.next().toString().contains("\"userId\":1"));
        LoginService.getInstance().UserLogin("mobile_num=13800000001&login_pwd=" + Encrypt.encryptMD5("wrong1"));
        assertEquals("0", replies.next());

        int infoId = publishInner(driver, 1, "中关村", 39.983, 116.316);
        List<InnerBean> found = search("handleParams=innerSearch&pageIndex=0&city_name=北京&leave_addr=中关村"
                + "&leave_addr_lati=39.984&leave_addr_longi=116.317&arrive_addr=国贸&arrive_addr_lati=39.908"
                + "&arrive_addr_longi=116.460&info_type=1");
        assertEquals(1, found.size());
        assertEquals(infoId, found.get(0).getInfoId());
        assertEquals("拼友0001", found.get(0).getNickName());
    }

    @Test
    public void routeMatchesKeepTypeRadiusAndOwnerRulesAndPageByTen() throws Exception {
        int driver = register("13800000001", "abc123"), passenger = register("13800000002", "abc123");
        for (int i = 0; i < 11; i++)
            publishInner(driver, 1, "中关村" + i, 39.983, 116.316);
        publishInner(driver, 2, "中关村", 39.983, 116.316); // other type
        publishInner(driver, 1, "天通苑", 40.070, 116.420); // start 10 km away
        publishInner(passenger, 1, "中关村", 39.983, 116.316); // the asker's own

        String route = "&info_type=1&userId=" + passenger + "&city_name=北京&leave_addr=中关村&start_lati=39.983"
                + "&start_longi=116.316&arrive_addr=国贸&end_lati=39.909&end_longi=116.461";
        SuiteService.getInstance().delegate = replies;
        List<Integer> listed = new ArrayList<>();
        for (int page = 0; page < 2; page++) {
            SuiteService.getInstance().getSuiteCarpoolInfo("handleParams=sibu&pageIndex=" + page + route);
            List<InnerBean> beans = new Gson().fromJson(replies.next().toString(),
                    new TypeToken<ArrayList<InnerBean>>() {}.getType());
            assertEquals(page == 0 ? 10 : 1, beans.size());
            for (InnerBean bean : beans)
                listed.add(bean.getInfoId());
        }

        CommonHelper.user_id = passenger;
        UserCarpoolService.getInstance().delegate = replies;
        UserCarpoolService.getInstance().InnerCarpoolInfosSuite("北京", "中关村", 116.316, 39.983, "国贸", 116.461,
                39.909, 0, 99, 1);
        String ids = ((Bundle) replies.next()).getString("data");
        assertEquals(listed.toString().replaceAll("[\\[\\] ]", ""), ids);
        assertEquals(11, ids.split(",").length);
    }
}
