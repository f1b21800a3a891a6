/*
 * Completion callback for a remote config fetch. When the task succeeded and returned true, it
 * activates the config, parses one JSON string and copies ad counts, native ad flags, ad unit ids
 * and feature flags into shared preferences. It also updates the options menu and the activity's
 * ad counter. LatestFragment reads the "latest" flag and the latest ad ids stored here. Any
 * missing key or bad number jumps to the empty catch, and changes made before the failure, such as
 * the menu visibility, remain.
 */
package app.analysis;

import android.content.SharedPreferences;
import android.view.MenuItem;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import net.wingchan.sadailylotto.MainActivity;
import net.wingchan.sadailylotto.R;

import org.json.JSONObject;

public final class RemoteConfigListener implements OnCompleteListener {
    public final MainActivity mainActivity;

    public RemoteConfigListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onComplete(Task task) {
        // Stops unless isSuccessful() is true and the task result is Boolean true.
        if (!task.isSuccessful() || !((Boolean) task.getResult()).booleanValue()) {
            return;
        }

        mainActivity.remoteConfig.activate();
        // The config parameter name comes from a string resource, so the resource and the remote
        // parameter name must match.
        String configJson = mainActivity.remoteConfig.getString(mainActivity.getString(R.string.remoteConfigName));
        try {
            JSONObject config = new JSONObject(configJson);
            // Key names must match the remote JSON exactly as written here; getJSONObject,
            // getString and getBoolean throw on any missing key, which skips every later step.
            JSONObject interstitialConfig = config.getJSONObject("intersitialAds");
            String initCount = interstitialConfig.getString("initCount");
            String interstitialAds = interstitialConfig.getString("instersitial_ads");
            JSONObject advancedFeatures = config.getJSONObject("advanced_features");
            String advTimeoutHr = advancedFeatures.getString("adv_timeout_hr");
            boolean advHistory = advancedFeatures.getBoolean("adv_history");

            // The first menu item is shown only when adv_history is true and the user is not
            // premium.
            MenuItem item = mainActivity.optionsMenu.getItem(0);

            item.setVisible(advHistory && !PremiumManager.getInstance().isPremium());

            JSONObject nativeAds = config.getJSONObject("nativeAds");
            boolean latestNativeAd = nativeAds.getBoolean("latest");
            boolean drawEnabled = nativeAds.getBoolean("draw");

            // Starts true and is cleared when nativeAds.draw is false, so the stored "draw" value
            // always equals drawEnabled.
            boolean drawNativeAd = true;
            boolean openAdsEnabled = config.getJSONObject("openAds").getBoolean("OpenAdsEnable");
            JSONObject bannerIds = config.getJSONObject("admob_banner_id");
            String latestId = bannerIds.getString("latest_id");
            String historyId = bannerIds.getString("history_id");
            String analysisId = bannerIds.getString("analysis_id");
            String chartsId = bannerIds.getString("charts_id");
            String randomId = bannerIds.getString("random_id");
            JSONObject nativeIds = config.getJSONObject("admob_native_id");
            String nativeLatestId = nativeIds.getString("native_latest_id");
            String nativeRandomId = nativeIds.getString("native_random_id");
            String interstitialId = config.getJSONObject("admob_interstitial_id").getString("interstitial_id");
            String openId = config.getJSONObject("admob_open_id").getString("open_id");
            SharedPreferences.Editor editor = mainActivity.prefs.edit();
            editor.putString("initCount", initCount);
            editor.putString("interstitialAds", interstitialAds);
            editor.putBoolean("latest", latestNativeAd);

            if (!drawEnabled) {
                drawNativeAd = false;
            }

            editor.putBoolean("draw", drawNativeAd);
            editor.putBoolean("openAds", openAdsEnabled);
            // A non-numeric adv_timeout_hr throws NumberFormatException here, before apply, so
            // none of the edits queued in this editor are saved.
            editor.putLong("advTimeoutHr", Long.parseLong(advTimeoutHr));
            editor.putBoolean("advHistory", advHistory);
            editor.putString(mainActivity.getString(R.string.latest_id), latestId);
            editor.putString(mainActivity.getString(R.string.history_id), historyId);
            editor.putString(mainActivity.getString(R.string.analysis_id), analysisId);
            editor.putString(mainActivity.getString(R.string.charts_id), chartsId);
            editor.putString(mainActivity.getString(R.string.random_id), randomId);
            editor.putString(mainActivity.getString(R.string.nativeLatest_id), nativeLatestId);
            editor.putString(mainActivity.getString(R.string.nativeRandom_id), nativeRandomId);
            editor.putString(mainActivity.getString(R.string.interstitial_id), interstitialId);
            editor.putString(mainActivity.getString(R.string.open_id), openId);

            // apply queues the write in the background, and commit then writes the same edits
            // synchronously on this thread.
            editor.apply();
            editor.commit();

            // Parsed only after the preferences are saved, so a non-numeric count here leaves the
            // new preferences stored but the counter unchanged; e.g. "3" sets interval to 3.
            mainActivity.adCounter.interval = Integer.parseInt(interstitialAds);
            mainActivity.adCounter.initCount = Integer.parseInt(initCount);
        } catch (Throwable e) {
        }
    }
}
