package net.wingchan.sadailylotto;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.analysis.AdDialogClickListener;
import app.analysis.AdState;
import app.analysis.MainPagerAdapter;
import app.analysis.RemoteConfigListener;

/**
 * The five result tabs in a ViewPager. Remote config decides whether the menu offers the rewarded
 * ad and which ad units the tabs use.
 */
public class MainActivity extends AppCompatActivity {
    public SharedPreferences prefs;
    public FirebaseRemoteConfig remoteConfig;
    public Menu optionsMenu;
    public AdState adState;
    public final AdCounter adCounter = new AdCounter();

    /** How often an interstitial ad is due, as remote config sets it. */
    public static final class AdCounter {
        public int interval;
        public int initCount;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prefs = MyApp.instance.prefs;
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new MainPagerAdapter(this, getSupportFragmentManager()));
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
        remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        adState = new AdState(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        optionsMenu = menu;
        // Fetched once the menu exists, because the listener shows or hides its item.
        remoteConfig.fetchAndActivate().addOnCompleteListener(this, new RemoteConfigListener(this));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_rewarded) {
            new AlertDialog.Builder(this, R.style.AlertDialog)
                    .setTitle(R.string.rewarded_title)
                    .setMessage(R.string.rewarded_message)
                    .setPositiveButton(R.string.rewarded_watch, new AdDialogClickListener(this))
                    .setNegativeButton(R.string.cancel, null)
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
