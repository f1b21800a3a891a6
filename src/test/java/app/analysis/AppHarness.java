package app.analysis;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.wingchan.sadailylotto.MainActivity;
import net.wingchan.sadailylotto.MyApp;
import net.wingchan.sadailylotto.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.LottoStubServer;

/** Starts the app as Android would, against the stub results server, and drives its tabs. */
public final class AppHarness {
    private static LottoStubServer server;

    public static synchronized LottoStubServer server() {
        if (server == null) {
            try {
                server = new LottoStubServer(0, Paths.get("stubs/server/draws.csv"));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Points the app at the stub server and starts MainActivity. */
    public static MainActivity start() throws Exception {
        MyApp.instance.prefs.edit().putString(MyApp.SERVER_KEY, server().baseUrl()).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until condition holds, while download threads run. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Shows tab position and waits until its download, if any, has been handled. */
    public static Fragment showTab(MainActivity activity, int position) throws InterruptedException {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        pager.setCurrentItem(position, false);
        idle();
        Fragment fragment = ((MainPagerAdapter) pager.getAdapter()).fragmentCache.get(position);
        View progress = fragment.getView().findViewById(R.id.progressBar);
        if (progress != null) {
            waitFor(() -> progress.getVisibility() != View.VISIBLE);
        }
        return fragment;
    }

    /** The texts of every TextView under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
