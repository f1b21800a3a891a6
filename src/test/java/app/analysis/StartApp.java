/*
 * Prints the stub server's address, starts the app, then shows each tab, waits for its download,
 * prints its title and the page's texts joined by " | ", and saves a PNG of the whole window as
 * target/screens/tab-N.png.
 */
package app.analysis;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileOutputStream;

import net.wingchan.sadailylotto.MainActivity;
import net.wingchan.sadailylotto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app against the stub results server and shows each tab in turn, printing its title
 * and texts and writing a picture of the window to target/screens. Run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void showEachTab() throws Exception {
        System.out.println("Stub results server on " + AppHarness.server().baseUrl());
        MainActivity activity = AppHarness.start();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        File screens = new File("target/screens");
        // The directory must exist before FileOutputStream opens a file in it; the false return
        // when it already exists is ignored.
        screens.mkdirs();
        for (int position = 0; position < tabs.getTabCount(); position++) {
            View page = AppHarness.showTab(activity, position).getView();
            System.out.println("== " + tabs.getTabAt(position).getText());
            System.out.println(String.join(" | ", AppHarness.texts(page)));
            View window = activity.getWindow().getDecorView();
            // The bitmap matches the decor view's laid-out size; native graphics mode makes draw
            // put real pixels into it.
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            File png = new File(screens, "tab-" + position + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("(picture: " + png + ")");
        }
    }
}
