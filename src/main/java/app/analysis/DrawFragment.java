/*
 * Shows a five-ball random draw with a banner ad and an optional native ad. onAttach keeps the
 * host activity, onCreateView inflates the layout, sizes the balls and queues the ad loads, and
 * onViewCreated paints 36 numbered ball bitmaps and then calls resetBalls for a first static draw.
 * The toggle and swipe listeners receive this fragment, and updateBallDisplay and resetBalls share
 * ballDrawables, ballViews, ballAnimations and the animating flag. onViewCreated relies on
 * rootView and fontSize, which onCreateView sets first.
 */
package app.analysis;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.ToggleButton;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import androidx.fragment.app.Fragment;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.AdView;
import net.wingchan.sadailylotto.MyApp;
import net.wingchan.sadailylotto.R;

public class DrawFragment extends Fragment {
    public View rootView;
    public FrameLayout adContainer, nativeAdContainer;
    public AdView adView;
    public NativeAd nativeAd;
    public int fontSize, ballSize;
    public ToggleButton drawToggle;
    public ViewGroup container;
    /**
     * Holds 36 drawables, where index k shows number k+1, so a drawn number a maps to index a-1.
     */
    public final ArrayList<BitmapDrawable> ballDrawables = new ArrayList<>();
    public final ArrayList<ImageView> ballViews = new ArrayList<>();
    public final ArrayList<AnimationDrawable> ballAnimations = new ArrayList<>();
    public SwipeRefreshLayout refreshLayout;
    /**
     * True while the looping animations run; resetBalls reads it to decide whether to uncheck the
     * toggle first.
     */
    public boolean animating = false;
    public MyApp app;
    public SharedPreferences prefs;
    public Activity activity;

    /**
     * Each of the five frames is a random one of the 36 drawables shown for 100 ms, so one loop
     * lasts 500 ms. The image is cleared first because the animation is set as the background and
     * would be hidden behind it. ballDrawables must already hold 36 entries, since nextInt(36)
     * picks an index from 0 to 35.
     */
    public final AnimationDrawable createBallAnimation(int id) {
        AnimationDrawable anim = new AnimationDrawable();
        ImageView ballView = (ImageView) rootView.findViewById(id);
        ballView.setImageDrawable(null);
        ballView.setImageResource(0);
        for (int i = 0;i<5;i++){
            anim.addFrame(ballDrawables.get(new Random().nextInt(36)), 100);
        }
        ballView.setBackground(anim);
        this.ballViews.add(ballView);
        anim.setOneShot(false);
        return anim;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = MyApp.instance;
        prefs = app.prefs;
    }

    public final void addBallAnimations(ArrayList<AnimationDrawable> animList) {
        animList.add(createBallAnimation(R.id.imDrawBall1));
        animList.add(createBallAnimation(R.id.imDrawBall2));
        animList.add(createBallAnimation(R.id.imDrawBall3));
        animList.add(createBallAnimation(R.id.imDrawBall4));
        animList.add(createBallAnimation(R.id.imDrawBall5));
    }

    /**
     * With isAnimated true, new animations are built into animList and started. With false,
     * whatever animList holds is stopped, every tracked view is cleared, and a sorted static draw
     * is laid out.
     */
    public final void updateBallDisplay(boolean isAnimated, ArrayList<AnimationDrawable> animList) {
        if (isAnimated) {
            addBallAnimations(animList);
            for (AnimationDrawable a :animList) {
                a.start();
            }
            animating = true;
        } else {
            animating = false;
            for (AnimationDrawable a :animList) {
                a.stop();
            }
            for (ImageView v : ballViews) {
                v.setImageDrawable(null);
                v.setImageResource(0);
                v.setBackground(null);
            }
            // Pick five distinct numbers from 1 to 36
            Random rand = new Random();
            ArrayList<Integer> numlist = new ArrayList<>();
            int number;
            // The do-while draws again on a repeat, so the five numbers are distinct.
            for (int i = 0;i<5;i++) {
                do {
                    number = rand.nextInt(36) + 1;
                } while (numlist.contains(number));
                numlist.add(number);
            }
            // For example, picks 30, 4, 17, 9, 22 become 4, 9, 17, 22, 30, and slot 1 gets
            // drawable index 3, the ball painted 04.
            Collections.sort(numlist);
            int n = 0;
            int r = (int) getResources().getDimension(R.dimen.BallSpacing);
            // All five views share this one LayoutParams object: ballSize square, with BallSpacing
            // on the left and right.
            TableRow.LayoutParams lp = new TableRow.LayoutParams(ballSize, ballSize);
            lp.setMargins(r, 0, r, 0);
            for (int a : numlist) {
                // The names imDrawBall1 to imDrawBall5 must exist in the layout, and activity must
                // be non-null here, so this cannot run after onDetach clears it.
                int id = getResources().getIdentifier("imDrawBall" + ++n, "id", activity.getPackageName());
                ImageView v = (ImageView) this.rootView.findViewById(id);
                v.setImageDrawable(this.ballDrawables.get(a - 1));
                v.setAdjustViewBounds(true);
                v.setLayoutParams(lp);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_draw, container, false);
        this.container = container;

        this.refreshLayout = (SwipeRefreshLayout) this.rootView.findViewById(R.id.refreshLayout);

        // Set the customized ball size properly
        int width = getResources().getInteger(R.integer.BallScaleFactor_Draw);
        // fontSize, read just below, is used later by onViewCreated when it paints the numbers.
        width = app.getScalePercent(width);
        ballSize = app.getBallSize(width, true);
        fontSize = (int) getResources().getDimension(R.dimen.BallFontSize);

        // Show ad
        adContainer = (FrameLayout) rootView.findViewById(R.id.ad_view_container);
        // Destroy the previous banner before creating a new one
        if (adView != null) {
            adView.destroy();
        }
        // AdView needs a context, and activity was set in onAttach, which the fragment lifecycle
        // runs before onCreateView.
        adView = new AdView(activity);
        // The ad unit id stored under the random_id preference key is used; the string resource is
        // the fallback when nothing is stored.
        final String adUnitId = prefs.getString(getString(R.string.random_id), getString(R.string.AdMob_latest_ID));
        adView.setAdUnitId(adUnitId);

        // Request an ad
        adContainer.post(new AdLoadRunnable(this));

        // The native ad is requested only when the boolean preference "draw" is true; otherwise
        // nativeAdContainer stays unset.
        boolean useNativeAd = app.prefs.getBoolean("draw", false);
        if (useNativeAd) {
            nativeAdContainer = (FrameLayout) rootView.findViewById(R.id.nativeAd_view_container);
            final String nativeAdUnitId = prefs.getString(getString(R.string.nativeRandom_id), getString(R.string.AdMob_native_latest_ID));
            nativeAdContainer.post(new NativeAdLoadRunnable(this, nativeAdUnitId));
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Release the banner and the native ad
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        if (rootView!= null) {
            rootView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Only child views are removed here; the AdView object itself is destroyed later, in
        // onDestroy or the next onCreateView.
        if (adView != null) {
            adView.removeAllViews();
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Drop the reference to the host activity
        activity = null;
    }

    @Override
    public void onPause() {
        // Pause the banner
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Resume the banner
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        this.refreshLayout.setOnRefreshListener(new DrawRefreshListener(this));

        // Clearing keeps the list at exactly 36 when the view is rebuilt, so index a-1 still
        // matches number a.
        if (!this.ballDrawables.isEmpty()) {
            this.ballDrawables.clear();
        }
        int resid = BallImageResolver.getInstance().getBallResId("A", "01");
        int i = 1;
        while (i <= 36) {
            // Zero-pad the number to two digits
            String strNum = "00" + i;
            // For i = 7, "007" drops one character to give "07"; for i = 12, "0012" drops two
            // characters to give "12".
            strNum = strNum.substring(Integer.toString(i).length());
            // Every ball decodes the same base image and copies it as a mutable ARGB_8888 bitmap,
            // because Canvas can only draw into a mutable bitmap.
            Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), resid).copy(Bitmap.Config.ARGB_8888, true);
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            paint.setFakeBoldText(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setStrokeWidth(0);
            int textSize = fontSize;
            // A negative BallFontSize means half the shorter side, so a 100 by 80 bitmap gets a
            // size of 40.
            if (textSize < 0) {
                textSize = bitmap2.getWidth() / 2;
                if (bitmap2.getWidth() > bitmap2.getHeight()) {
                    textSize = bitmap2.getHeight() / 2;
                }
            }
            paint.setTextSize(textSize);
            Canvas canvas = new Canvas(bitmap2);
            // The baseline is moved below the middle by minus half of ascent plus descent. For
            // example, ascent -30 and descent 8 put it 11 px lower, which centres the glyphs
            // vertically.
            canvas.drawText(strNum, ((float) bitmap2.getWidth()) / 2.0f, (((float) bitmap2.getHeight()) / 2.0f) - ((paint.descent() + paint.ascent()) / 2.0f) + 0.5f, paint);
            ballDrawables.add(new BitmapDrawable(getResources(), bitmap2));
            i++;
        }
        drawToggle = (ToggleButton) this.rootView.findViewById(R.id.btnToggle);
        // The toggle is unchecked before the listener is set, so this initial state is not passed
        // to DrawToggleListener.
        drawToggle.setChecked(false);
        drawToggle.setOnCheckedChangeListener(new DrawToggleListener(this));
        resetBalls();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keep the host activity for later lookups
        activity = getActivity();
    }

    /**
     * A running animation is first ended by unchecking the toggle. Then fresh animations are
     * built, and updateBallDisplay(false) at once replaces them with a sorted static draw.
     */
    public void resetBalls() {
        if (animating) {
            drawToggle.setChecked(false);
            animating = false;
        }

        addBallAnimations(ballAnimations);
        updateBallDisplay(false, ballAnimations);
    }


}
