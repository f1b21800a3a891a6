package app.analysis;

import static org.junit.Assert.*;

import net.wingchan.sadailylotto.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() throws Exception {
        MainActivity a = AppHarness.start();
        for (int i = 0; i < 5; i++) {
            androidx.fragment.app.Fragment f = AppHarness.showTab(a, i);
            System.out.println("TAB " + i + " " + AppHarness.texts(f.getView()));
        }
    }
}
