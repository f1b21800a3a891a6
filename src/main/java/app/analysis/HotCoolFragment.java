/*
 * Shows per-ball statistics for balls 1 to 36 as a table of ball images, each with two counts,
 * plus two average labels. The fragment lifecycle sets things up in order: onAttach stores the
 * activity, onCreate takes the app and its prefs, onCreateView inflates the layout and reads sizes
 * and colors, and onViewCreated draws the 36 numbered ball images and calls refresh. refresh
 * starts a background thread that downloads and parses XML into DrawStat records, then hands them
 * to a main-looper Handler that builds the rows. A banner ad is created in onCreateView, paused
 * and resumed with the fragment, and destroyed in onDestroy.
 */
package app.analysis;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.draw.data.DrawStat;
import app.xml.XmlParser;

import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.wingchan.sadailylotto.MyApp;
import net.wingchan.sadailylotto.R;

import org.xml.sax.InputSource;

/**
 * The views, colors and sizes below are filled in onCreateView and then read by onViewCreated and
 * by the handler on the main thread.
 */
public class HotCoolFragment extends Fragment {

    public final String logTag = HotCoolFragment.class.getName();

    public MyApp app;
    public Activity activity;

    /**
     * Looked up in onCreateView and again in onViewCreated; refresh and the handler clear it and
     * rebuild its rows.
     */
    public TableLayout statTable;

    public int redColor, blueColor, cellColor;
    /**
     * Vertical margin in pixels above and below each ball image and below each count row, read
     * from R.dimen.rowMargin.
     */
    public int rowMargin;
    public int ballSize, fontSize; // lotto ball size
    public LayoutInflater inflater;
    public ViewGroup container;

    /**
     * Static so the main-thread handler can show them; they are loaded from string resources in
     * each onCreateView.
     */
    public static String refreshDoneMsg;
    public static String noDataMsg;

    public View rootView;
    public ProgressBar progressBar;

    public AdView adView;
    public FrameLayout adContainer;
    public SwipeRefreshLayout swipeRefresh;
    public SharedPreferences prefs;

    /**
     * Set by refresh from its argument; the handler shows refreshDoneMsg after a successful load
     * only when this is true, so the first load from onViewCreated stays silent.
     */
    public static boolean refreshing = false;

    /**
     * Holds one drawable per ball number, so ball n is at index n - 1; the handler picks a ball
     * image by that index.
     */
    public final ArrayList<BitmapDrawable> ballDrawables = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Copied from the application singleton; refresh and the download task use app for network
        // checks, server URL and headers.
        app = MyApp.instance;
        prefs = app.prefs;
    }

    /**
     * Set by each refresh call, so it holds only the most recent download thread.
     */
    public Thread downloadThread;

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        // free download thread
        if (downloadThread != null) {
            // Drops any pending posts of this Runnable from the main handler before the thread
            // itself is interrupted.
            handler.removeCallbacks(downloadThread);
            if (downloadThread.isAlive()) {
                downloadThread.interrupt();
                downloadThread = null;
            }
        }
        if (rootView != null) {
            rootView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Only detaches the ad's child views; the AdView itself is destroyed later in onDestroy.
        if (adView != null) adView.removeAllViews();
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Cleared so that showMessage and the handler, which test activity for null, stop touching
        // the UI once the fragment is detached.
        activity = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        if (adView != null) adView.resume();
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The listener is handed this fragment so that a swipe can call back into it; swipeRefresh
        // and progressBar must already be set by onCreateView.
        swipeRefresh.setOnRefreshListener(new RefreshListener(this));
        // Tints the spinner by multiplying its drawable with progressBarColor.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.progressBarColor),
                android.graphics.PorterDuff.Mode.MULTIPLY);

        final BallImageResolver ballTheme = BallImageResolver.getInstance();
        // Every ball image starts from the one resource the resolver returns for "A", "01"; only
        // the number drawn on it differs.
        int refBall = ballTheme.getBallResId("A", "01");
        for (int ball = 1; ball <= 36; ball++) {
            // Left-pads to two digits: for ball 7, "007".substring(1) gives "07"; for ball 12,
            // "0012".substring(2) gives "12".
            final String ballNumStr = ("00" + ball).substring(Integer.toString(ball).length());
            // draw the ball number onto a copy of the reference ball image
            final Bitmap workingBitmap = BitmapFactory.decodeResource(getResources(), refBall)
                    .copy(Bitmap.Config.ARGB_8888, true);
            final Paint paint = new Paint();
            paint.setColor(Color.WHITE);  // text color
            paint.setAntiAlias( true );
            paint.setFakeBoldText( true );
            paint.setStyle( Paint.Style.FILL );
            paint.setTypeface( Typeface.DEFAULT_BOLD );
            paint.setTextAlign( Paint.Align.CENTER);
            paint.setStrokeWidth( 0f );
            final int w = workingBitmap.getWidth();
            final int h = workingBitmap.getHeight();
            int textSize = fontSize;
            // A negative fontSize falls back to half the smaller side of the bitmap, for example
            // 40 for an 80 by 90 image.
            if (textSize < 0) textSize = Math.min( w, h) / 2;
            paint.setTextSize( textSize );
            final Canvas canvas = new Canvas(workingBitmap);
            // center text vertically
            canvas.drawText( ballNumStr, w/2f, h/2f - ((paint).descent() + (paint).ascent()) / 2f, paint);
            ballDrawables.add(new BitmapDrawable(getResources(), workingBitmap));
        }

        statTable = rootView.findViewById(R.id.statTable);
        statTable.setStretchAllColumns(true);
        // Passing false keeps the first automatic load from showing the refresh-done message.
        refresh(false);
    }

    public void refresh(boolean showRefreshMessage) {
        // Stored before the network check, so even the no-network path overwrites the flag.
        refreshing = showRefreshMessage;
        if (app.isNetworkAvailable()) {
            if (statTable != null) statTable.removeAllViews(); // always cleanup table
            // Stays visible until the handler processes the thread's result message, whether it
            // reports success or failure.
            progressBar.setVisibility(View.VISIBLE);
            downloadThread = new Thread(new XmlDownloadTask(
                    app.getServerUrl() + "/android/LottoRest/RestController.php?xmlfile=hotcool"));
            downloadThread.start();
        } else {
            // Building and showing the dialog is wrapped because activity may be null or unable to
            // show a window; any failure is only logged.
            try {
                AlertDialog.Builder ab = new AlertDialog.Builder(activity);
                ab.setTitle(R.string.error_title);
                ab.setMessage(getString(R.string.err_no_internet));
                ab.setIcon(R.drawable.ic_error_icon);
                ab.setCancelable(false);
                ab.setNegativeButton("OK", DialogConstants.OK_LISTENER);
                ab.create().show();
            } catch (Exception e) {
                Log.e(logTag, "Show Dialog: " + e.getMessage());
            }
        }
    }

    public void showMessage(String msg) {
        // Returns silently after onDetach, so a late result does not try to show anything.
        if (activity == null) return;
        // On Android 11 (API 30) and later a Snackbar anchored to rootView is used; older versions
        // get a Toast.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            Snackbar.make(rootView, msg, Snackbar.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before onViewCreated, which relies on rootView, progressBar, swipeRefresh and
        // fontSize being set here.
        rootView = inflater.inflate(R.layout.fragment_analysis_hotcool, container, false);
        this.container = container;

        progressBar = rootView.findViewById(R.id.progressBar);
        swipeRefresh = rootView.findViewById(R.id.refreshLayout);
        statTable = rootView.findViewById(R.id.statTable);

        // The integer resource is passed through app.getScalePercent, and the result sizes the
        // balls through app.getBallSize.
        int ballScale = getResources().getInteger(R.integer.BallScaleFactor_HotCool);
        ballScale = app.getScalePercent(ballScale);
        redColor = getResources().getColor(R.color.redTextColor);
        blueColor = getResources().getColor(R.color.blueTextColor);
        cellColor = getResources().getColor(R.color.backgroundColor);
        ballSize = app.getBallSize(ballScale, true);
        fontSize = (int) getResources().getDimension(R.dimen.BallFontSize);
        rowMargin = (int) getResources().getDimension(R.dimen.rowMargin);

        refreshDoneMsg = getString(R.string.msg_refreshdone);
        noDataMsg = getString(R.string.msg_no_data_found);

        this.inflater = getLayoutInflater(); // class level inflater
        adContainer = rootView.findViewById(R.id.ad_view_container);
        // resume/pause in onResume/onPause
        if (adView != null) adView.destroy();
        adView = new AdView(activity);
        // The ad unit id is read from prefs under the key named by R.string.analysis_id, falling
        // back to R.string.AdMob_latest_ID.
        String adID = prefs.getString(getString(R.string.analysis_id), getString(R.string.AdMob_latest_ID));
        adView.setAdUnitId(adID);
        adContainer.addView(adView);
        // post defers the loader until the container has been attached and the current UI work has
        // finished.
        adContainer.post(new HotCoolAdLoader(this));
        return rootView;
    }

    /**
     * The constructor discards its argument; run builds the same request URL again from
     * app.getServerUrl().
     */
    public class XmlDownloadTask implements Runnable {
        public XmlDownloadTask(String strURL) { }

        @Override
        public void run() {
            // The message is obtained first so that the success, empty and exception paths all
            // report through the same handler message.
            Message msg = handler.obtainMessage();
            HttpURLConnection conn = null;
            // runs in background
            try {
                URL url = new URL(app.getServerUrl() + "/android/LottoRest/RestController.php?xmlfile=hotcool");
                // The same date string is used both to build the Authorization value and as the
                // x-date header.
                String xDate = app.getDateHeader();
                String authHeader = app.getAuthorization("REST_API_KEY_PLACEHOLDER", xDate);
                conn = (HttpURLConnection) FirebasePerfUrlConnection
                        .instrument(url.openConnection());
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Authorization", authHeader);
                conn.setRequestProperty("Accept", "application/xml");
                conn.setRequestProperty("x-date", xDate);
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(false);
                // Forces the request to be sent and the status line read before the body stream is
                // opened.
                conn.getResponseCode();
                List<DrawStat> xmlList = XmlParser.parseDrawStats(new InputSource(conn.getInputStream()));
                // what = 1 carries the parsed list in obj; a null or empty list is reported as
                // what = 0, the same as any exception.
                if (xmlList != null && !xmlList.isEmpty()) {
                    msg.what = 1;
                    msg.obj = xmlList;
                } else {
                    msg.what = 0; // no data found
                }
                msg.sendToTarget();
            } catch (Exception e) {
                msg.what = 0;
                msg.sendToTarget(); // send error msg
                Log.e(logTag, "DownloadXMLTask:" + e.toString());
            } finally {
                // Closes the response stream and releases the socket on success and on failure.
                if (conn != null) conn.disconnect();
            }
        }
    }

    /**
     * Bound to the main looper, so the rows are built on the UI thread even though messages come
     * from the download thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: { // handle lotto rec use msg.obj
                    // Nothing is built when the fragment is detached, but the progress bar below
                    // is still hidden.
                    if (msg.obj != null && activity != null) {
                        final List<DrawStat> list = (List<DrawStat>) msg.obj;
                        // Cleared here too, so two overlapping downloads don't both append rows.
                        statTable.removeAllViews();
                        // Both arrays are indexed by list position, so they hold at most 36
                        // entries.
                        final double[] valOpen = new double[36]; // store array of open values
                        final double[] valUnopen = new double[36]; // store array of unopen values
                        int avgOpenNos = 0, avgUnopenNos = 0;
                        double maxVal = 0f;
                        int ballColor = getResources().getColor(R.color.curBallColor);
                        int tableColor = getResources().getColor(R.color.backgroundColor);
                        TableLayout.LayoutParams tLayout = new TableLayout.LayoutParams(
                                TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                        tLayout.gravity = Gravity.CENTER;
                        TableRow tr = new TableRow(activity);
                        tr.setLayoutParams(tLayout);
                        TableRow trn = new TableRow(activity);
                        trn.setBackgroundColor(Color.WHITE);
                        trn.setLayoutParams(tLayout);
                        // Width 0 with weight .5 lets the two count labels in a cell split its
                        // width evenly.
                        TableRow.LayoutParams pLayout = new TableRow.LayoutParams(
                                0, TableRow.LayoutParams.WRAP_CONTENT, .5f);
                        int rNum;
                        for (int i = 0; i < list.size(); i++) {
                            // Each group of six balls gets a pair of rows: tr for the ball images
                            // and trn for their counts. Items 0 to 5 fill the first pair, and item
                            // 6 starts the second; 36 balls give six pairs, or 12 rows.
                            if (i % 6 == 0) { // create new row every 6 blocks
                                tr = new TableRow(activity);
                                tr.setLayoutParams(tLayout);
                                trn = new TableRow(activity);
                                trn.setLayoutParams(tLayout);
                            }
                            DrawStat obj = list.get(i);
                            // A ball whose unopenCount is the string "0" gets the curBallColor
                            // background; every other ball gets the normal table background.
                            if (obj.unopenCount.equalsIgnoreCase("0")) {
                                cellColor = ballColor;
                            } else {
                                cellColor = tableColor;
                            }
                            rNum = Integer.parseInt(obj.ballNumber);
                            final TableRow tR = tr;
                            // pass cell Object to table Row
                            final LinearLayout layout = new LinearLayout(activity);
                            layout.setOrientation(LinearLayout.HORIZONTAL);
                            layout.setGravity(Gravity.CENTER);
                            TableRow.LayoutParams p2 = new TableRow.LayoutParams(
                                    TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                            p2.setMargins(1, 0, 1, 0);
                            layout.setLayoutParams(p2);
                            layout.setBackgroundColor(cellColor);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ballSize, ballSize);
                            lp.gravity = Gravity.CENTER;
                            lp.setMargins(1, rowMargin, 1, rowMargin);
                            ImageView ballView = new ImageView(activity);
                            // ballNumber must parse to a value from 1 to 36; anything else throws,
                            // because it indexes ballDrawables directly.
                            final Drawable drawable = ballDrawables.get(rNum - 1);
                            ballView.setImageDrawable(drawable);
                            ballView.setAdjustViewBounds(true);
                            ballView.setLayoutParams(lp);
                            layout.addView(ballView);
                            tR.addView(layout);
                            // create inner cell
                            final TableLayout tLayout2 = new TableLayout(activity);
                            TableRow tR2 = new TableRow(activity);
                            // tLayout is reassigned here, so row pairs created from the second
                            // group on use these full-width params with a bottom margin rather
                            // than the centered ones set above.
                            tLayout = new TableLayout.LayoutParams(
                                    TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                            tLayout.setMargins(1, 0, 1, rowMargin);
                            tR2.setLayoutParams(tLayout);
                            tR2.setGravity(Gravity.CENTER);
                            final TextView labelOpen = (TextView) inflater.inflate(R.layout.label_medium,
                                    container, false); // labelView
                            labelOpen.setLayoutParams(pLayout);
                            labelOpen.setText(obj.openCount);
                            labelOpen.setTextColor(redColor);
                            // A count flagged "Yes" is inverted: it gets a red background with
                            // white text, and the unopen count below gets blue.
                            if (obj.openHit.equalsIgnoreCase("Yes")) {
                                labelOpen.setBackgroundColor(redColor);
                                labelOpen.setTextColor(Color.WHITE);
                            }
                            labelOpen.setGravity(Gravity.CENTER);
                            // Counts must be numeric strings; parseDouble here and parseInt below
                            // throw on anything else, on the main thread.
                            valOpen[i] = Double.parseDouble(obj.openCount);
                            final TextView labelUnopen = (TextView) inflater.inflate(R.layout.label_medium,
                                    container, false); // labelView
                            labelUnopen.setLayoutParams(pLayout);
                            labelUnopen.setText(obj.unopenCount);
                            labelUnopen.setTextColor(blueColor);
                            if (obj.unopenHit.equalsIgnoreCase("Yes")) {
                                labelUnopen.setBackgroundColor(blueColor);
                                labelUnopen.setTextColor(Color.WHITE);
                            }
                            labelUnopen.setGravity(Gravity.CENTER);
                            valUnopen[i] = Double.parseDouble(obj.unopenCount);
                            if (valUnopen[i] > maxVal) maxVal = valUnopen[i];
                            if (valOpen[i] > maxVal) maxVal = valOpen[i];
                            tR2.addView(labelOpen);
                            tR2.addView(labelUnopen);
                            tLayout2.addView(tR2);
                            // pass table Object to table Row
                            trn.addView(tLayout2);
                            // The row pair is added to the table as soon as it is created; the
                            // cells for the next five balls are added to the same row objects
                            // afterwards.
                            if (i % 6 == 0) { // add the current rows to the table
                                statTable.addView(tr);
                                statTable.addView(trn);
                            }
                            // calculate avg open/unopen numbers
                            avgOpenNos += Integer.parseInt(obj.openCount);
                            avgUnopenNos += Integer.parseInt(obj.unopenCount);
                        }
                        // calculate avg count
                        final int totalAvgCount = 36;
                        // Always divides by 36, whatever the list size, with integer truncation:
                        // totals of 450 and 200 give 12 and 5.
                        avgOpenNos = avgOpenNos / totalAvgCount;
                        avgUnopenNos = avgUnopenNos / totalAvgCount;
                        // Set Avg opens/unopen
                        final TextView v1 = rootView.findViewById(R.id.tvAvgOpen);
                        // The literal "100" fills the first format argument and the truncated
                        // average fills the second.
                        v1.setText(String.format(getResources().getString(R.string.stat_avgopen), "100", avgOpenNos));
                        final TextView v2 = rootView.findViewById(R.id.tvAvgUnopen);
                        v2.setText(String.format(getResources().getString(R.string.stat_avgunopen), "100", avgUnopenNos));
                        if (refreshing) showMessage(refreshDoneMsg);
                    }
                    break;
                }
                case 0: // error message
                    // Covers both an empty result and any download or parse exception, since the
                    // task sends what = 0 for each.
                    if (activity != null) showMessage(noDataMsg);
                    break;
                default:
                    super.handleMessage(msg);
            }
            // Reached for every message, so the spinner that refresh showed is hidden after
            // success, failure or an unknown message.
            progressBar.setVisibility(View.INVISIBLE);
        }
    };
}
