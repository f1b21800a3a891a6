/*
 * Tests MainActivity started against the stub results server: the tab titles, the remote config
 * copied into prefs and the ad counter, the rewarded-ad menu item and the reward it records, and
 * device registration from a new messaging token. Most tests call AppHarness.start, which first
 * writes the shared stub server's base URL into the app prefs and then idles the main looper, so
 * listeners queued during setup have run before the first assertion. AppHarness keeps one server
 * for the whole run, so every test here talks to the same instance and its registrations list.
 */
package app.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.google.android.material.tabs.TabLayout;

import java.util.Map;

import net.wingchan.sadailylotto.FCMMessagingService;
import net.wingchan.sadailylotto.MainActivity;
import net.wingchan.sadailylotto.MyApp;
import net.wingchan.sadailylotto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithTheFiveTabs() throws Exception {
        MainActivity activity = AppHarness.start();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Titles in pager order; the count is checked before the loop so a missing or extra tab
        // fails there rather than on a null from getTabAt.
        String[] titles = {"Latest", "History", "Analysis", "Stat", "Draw"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
    }

    @Test
    public void remoteConfigFillsPrefsAndCountersAndShowsTheMenuItem() throws Exception {
        MainActivity activity = AppHarness.start();
        SharedPreferences prefs = activity.prefs;
        // The config's counts are kept in prefs as strings ("2", "5"), while the ad counter holds
        // them as ints, so both forms are checked to agree.
        assertEquals("2", prefs.getString("initCount", null));
        assertEquals("5", prefs.getString("interstitialAds", null));
        assertTrue(prefs.getBoolean("latest", false));
        assertTrue(prefs.getBoolean("draw", false));
        assertFalse(prefs.getBoolean("openAds", true));
        assertEquals(24, prefs.getLong("advTimeoutHr", 0));
        assertTrue(prefs.getBoolean("advHistory", false));
        assertEquals("ca-app-pub-3940256099942544/2247696110", prefs.getString("native_random_id", null));
        assertEquals("ca-app-pub-3940256099942544/9257395921", prefs.getString("open_id", null));
        assertEquals(5, activity.adCounter.interval);
        assertEquals(2, activity.adCounter.initCount);
        // No purchase key was written in this test, so the rewarded-ad item is expected to be
        // shown.
        assertTrue(activity.optionsMenu.findItem(R.id.action_rewarded).isVisible());
    }

    @Test
    public void premiumUserDoesNotSeeTheMenuItem() throws Exception {
        // The purchase key is written before start so the activity sees it during setup; the
        // config is still applied (initCount "2"), and only the menu item differs.
        MyApp.instance.prefs.edit().putString(PremiumManager.PURCHASE_KEY, "order-1").commit();
        MainActivity activity = AppHarness.start();
        assertFalse(activity.optionsMenu.findItem(R.id.action_rewarded).isVisible());
        assertEquals("2", activity.prefs.getString("initCount", null));
    }

    @Test
    public void configMissingAKeySavesNothing() throws Exception {
        MainActivity activity = AppHarness.start();
        // Clears what the startup listener stored so that the second run below is judged on its
        // own: empty prefs, interval 0, hidden item.
        activity.prefs.edit().clear().commit();
        activity.adCounter.interval = 0;
        activity.optionsMenu.findItem(R.id.action_rewarded).setVisible(false);
        // This config has the interstitial, advanced, native and open-ad sections but no ad unit
        // ids, so the listener is expected to write none of the earlier values either.
        String config = "{\"intersitialAds\": {\"initCount\": \"3\", \"instersitial_ads\": \"7\"},"
                + "\"advanced_features\": {\"adv_timeout_hr\": \"12\", \"adv_history\": true},"
                + "\"nativeAds\": {\"latest\": true, \"draw\": false}, \"openAds\": {\"OpenAdsEnable\": true}}";
        // The JSON is supplied as the default for "app_config", then fetched and activated, with
        // completion handled by a fresh RemoteConfigListener bound to the activity.
        activity.remoteConfig.setDefaultsAsync(Map.of("app_config", config));
        activity.remoteConfig.fetchAndActivate().addOnCompleteListener(activity, new RemoteConfigListener(activity));
        // Runs the completion listener, which is queued on the main looper.
        AppHarness.idle();
        // The listener ran (it sets the item before it reads the ad units), yet saved nothing.
        assertTrue(activity.optionsMenu.findItem(R.id.action_rewarded).isVisible());
        assertTrue(activity.prefs.getAll().isEmpty());
        // Still 0 as reset above, so the counter was not updated from the partial config.
        assertEquals(0, activity.adCounter.interval);
    }

    @Test
    public void menuItemShowsTheRewardedAdAndRecordsTheReward() throws Exception {
        MainActivity activity = AppHarness.start();
        // The rewarded ad must have loaded during start, or the menu click below would have
        // nothing to show.
        assertNotNull(activity.adState.rewardedAd);
        // Taken before the click, so the reward time stored afterwards must be at or after it.
        long before = System.currentTimeMillis();
        shadowOf(activity).clickMenuItem(R.id.action_rewarded);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Confirms the dialog; the idle that follows lets the reward listener store REWARD_TIME.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
        assertTrue(activity.prefs.getLong(RewardEarnedListener.REWARD_TIME, 0) >= before);
        // Once shown, the ad is consumed and cleared.
        assertNull(activity.adState.rewardedAd);
    }

    @Test
    public void newTokenRegistersTheDevice() throws Exception {
        // The service is tested without an activity, so the server URL is written here instead of
        // through start.
        MyApp.instance.prefs.edit().putString(MyApp.SERVER_KEY, AppHarness.server().baseUrl()).commit();
        FCMMessagingService service = Robolectric.buildService(FCMMessagingService.class).create().get();
        service.onNewToken("token-42");
        // Registration happens off the main thread; waitFor polls up to 1500 times 10 ms apart,
        // about 15 seconds, idling the looper each time.
        AppHarness.waitFor(() -> AppHarness.server().registrations.stream()
                .anyMatch(r -> "token-42".equals(r.get("regid"))));
        Map<String, String> registration = AppHarness.server().registrations.stream()
                .filter(r -> "token-42".equals(r.get("regid"))).findFirst().get();
        // The registration carries the app's language and the user id from prefs.
        assertEquals(MyApp.instance.getLanguage(), registration.get("lang"));
        assertEquals(MyApp.instance.prefs.getString("userId", null), registration.get("user"));
    }
}
