/*
 * Smoke-tests resources and screens. Every field of R.layout is inflated with a plain activity's
 * inflater. Each listed activity is then built through setup with loginId and VoIPInput extras,
 * given time for its posted work, and checked for a decor view.
 */
package isky.user.view;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

public class ResourcesTest extends AppTestBase {

    @Test
    public void everyLayoutInflates() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayoutInflater inflater = activity.getLayoutInflater();
        // Reflection over R.layout's public fields yields each layout id, and the field name
        // labels any layout that inflates to null.
        for (Field layout : R.layout.class.getFields())
            assertNotNull(layout.getName(), inflater.inflate(layout.getInt(null), null));
    }

    @Test
    public void everyScreenStarts() {
        Class<?>[] screens = { Index.class, Main.class, Help.class, Login.class, MobileRegister.class,
                MobileNumValidate.class, SwitchAccount.class, Publish.class, Update.class, TimeSelector.class,
                CityListSelector.class, RouteSearch.class, SearchResult.class, NeiSearchResult.class, NeiUsers.class,
                NeiUserDetailInfo.class, CarpoolDetailInfo.class, CarpoolMap.class, SuiteResult.class,
                OwnCarpoolInfo.class, UpdateUserInfo.class, UserFeedback.class, CallOutActivity.class,
                CallInActivity.class };
        for (Class<?> screen : screens) {
            // Each screen gets a fresh intent carrying the same number in both extras.
            Intent intent = new Intent().putExtra("loginId", "13800000001").putExtra("VoIPInput", "13800000001");
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) screen, intent).setup().get();
            // Settling lets each screen's posted work run before the next screen is built.
            settle(600);
            assertNotNull(screen.getSimpleName(), activity.getWindow().getDecorView());
        }
    }
}
