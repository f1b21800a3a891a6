/*
 * Downloads per-number draw statistics from the app's server on a background thread and draws them
 * as four tables, one for each range of nine numbers (01-09, 10-18, 19-27, 28-36). XmlDownloadTask
 * parses the XML into DrawStat entries and posts them to a main-looper Handler, which builds the
 * tables and sums each range's draw counts into groupTotals. In each table, every number becomes a
 * cell with a ball image and its count, and the first row is a legend showing the range bounds and
 * that range's total. onCreateView must run before reload, because reload and the handler use the
 * views, sizes and messages it sets up. A banner ad view is also created there, and its loading is
 * posted to the ad container.
 */
package app.analysis;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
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

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.wingchan.sadailylotto.MyApp;
import net.wingchan.sadailylotto.R;

import org.xml.sax.InputSource;

import app.draw.data.DrawStat;
import androidx.fragment.app.Fragment;
import com.google.android.gms.ads.AdView;
import app.xml.XmlParser;

public class NumberAnalysisFragment extends Fragment {
    /**
     * Tag used for every Log.e call in this class.
     */
    public static final String TAG = NumberAnalysisFragment.class.getName();

    /**
     * Set by reload and read by the handler after a table is drawn. A swipe refresh passes true
     * and the first load passes false. Because the field is static, all instances share it.
     */
    public static boolean 	showRefreshDone = false;
    /**
     * Both messages are assigned in onCreateView, so the handler can only show them after a view
     * has been created.
     */
    public static String 	refreshDoneMessage;
    public static String 	noDataMessage;
    
    /**
     * Pixel margin from a dimension resource, reused for table rows, label spacing and the gap
     * under each count.
     */
    public int 			    rowMargin;
    /**
     * Side length in pixels of each number cell's ball, from getBallSize with the hot/cool scale
     * factor.
     */
    public int 			    ballSize;
    /**
     * Side length in pixels of the two range-bound balls in each legend row.
     */
    public int 			    legendBallSize;
    /**
     * Text size for numbers drawn onto ball bitmaps. createBallDrawable treats a negative value as
     * a request to size the text from the bitmap itself.
     */
    public int                 fontSize;
    public int                 textColor;
    public int                 redColor;
    public int                 blueColor;

    public LayoutInflater 		inflater;
    public ViewGroup 	container;
    public Activity            activity;
    public View    				rootView;
    public SwipeRefreshLayout 	swipeRefresh;
    public ProgressBar 		progressBar;
    public AdView adView;
    public FrameLayout         adContainer;

    /**
     * Thread of the latest download. Each reload replaces it, and onDestroy interrupts it if it is
     * still alive.
     */
    public Thread              fetchThread;

    public MyApp 		app;
    public SharedPreferences 	prefs;
    
    // Number Groups
    public final String[][] numberGroups = {
    		{"01", "02", "03", "04", "05", "06", "07", "08", "09"},
    		{"10", "11", "12", "13", "14", "15", "16", "17", "18"},
    		{"19", "20", "21", "22", "23", "24", "25", "26", "27"},
    		{"28", "29", "30", "31", "32", "33", "34", "35", "36"}
    };
    
    // Total draw count of each number range
    public final int[]  groupTotals = {0, 0, 0, 0};
    
	/**
	 * Caches the host activity. The handler and showMessage check it for null so they skip UI work
	 * once onDetach has cleared it.
	 */
	@Override
	public void onAttach(Context context) {
	    super.onAttach(context);
	    activity = getActivity();
	}
	
	/**
	 * The app singleton and its preferences must be set here, before onCreateView reads sizes and
	 * the ad unit id from them.
	 */
	@Override
	public void onCreate(Bundle bundle) {
	    super.onCreate(bundle);
	    app = MyApp.instance;
	    prefs = app.prefs;
    }

	@Override
	public View onCreateView(LayoutInflater 	inflater,
						     ViewGroup 			container,
						     Bundle 			bundle) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_analysis_number,
									container, false);
		// Kept so that labels inflated later in the handler and in addNumberCell get parent-based
		// layout params without being attached to this parent.
		this.container = container;
		
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
		
		// Retrieve ball scaling factor
		int topScale = getResources().getInteger(R.integer.BallScaleFactor_HotCool);
		// The scale resource is turned into a percentage by the app, and ballSize is derived from
		// that percentage.
		int topPercent = app.getScalePercent(topScale);
		
		// Set color scheme
        textColor        = getResources().getColor(R.color.textColor);
        // Used as row backgrounds behind a number's draw count: red when the number is hot, blue
        // when it is cool.
        redColor         = getResources().getColor(R.color.redTextColor);
        blueColor        = getResources().getColor(R.color.blueTextColor);
		// Set ball size
		this.ballSize = app.getBallSize(topPercent, true);
		
		// Retrieve scaling factor for legend zone
    	int scalePercent = getResources().getInteger(R.integer.BallScaleFactor_Legend);
    	// The legend uses its own scale factor, and getBallSize is called with false here instead
    	// of true.
    	int percent = app.getScalePercent(scalePercent);
		this.legendBallSize = app.getBallSize(percent, false);

		// getDimension returns pixels as a float, and the cast truncates them, so 14.7 becomes 14.
		fontSize = (int) getResources().getDimension(R.dimen.BallFontSize);
		rowMargin = (int)getResources().getDimension(R.dimen.rowMargin);
        // Written to the static fields here, so any instance that has created a view refreshes
        // them for all instances.
        refreshDoneMessage = getString(R.string.msg_refreshdone);
       	noDataMessage      = getString(R.string.msg_no_data_found);

        // The handler and addNumberCell use this field, not the method parameter, to inflate
        // labels.
        this.inflater = getLayoutInflater();
        
        // Create the ad view with the number analysis ad unit id
		adContainer = (FrameLayout) rootView.findViewById(R.id.ad_view_container);
		// onDestroyView only empties adView and keeps it, so when the view is created again on the
		// same instance, the old ad view is destroyed before it is replaced.
		if (adView != null) { adView.destroy(); }
		adView = new AdView(activity);
        // The ad unit id is read from preferences under the analysis_id key, falling back to the
        // AdMob_latest_ID resource when none is stored.
        String adId= prefs.getString(getString(R.string.analysis_id), getString(R.string.AdMob_latest_ID));
        adView.setAdUnitId(adId);
        
        // The ad view is attached now, but loading is posted to the container's queue, so it runs
        // on the UI thread after this method returns.
        adContainer.addView(adView);

        // Load the ad after the layout is created
		adContainer.post(new NumberAnalysisAdLoader(this));

		return rootView;
	}

    /**
     * Wires the swipe gesture to a refresh that reports completion, then starts the first load
     * silently with reload(false).
     */
    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
        	@Override
        	public void onRefresh() {
        		reload(true);
        		// The spinner is cleared at once because reload only starts a thread. From then on
        		// the progress bar alone shows that a load is pending.
        		swipeRefresh.setRefreshing(false);
        	}
        });
        
        // Tints the indeterminate spinner with the app's progress colour using MULTIPLY blending.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources()
                .getColor(R.color.progressBarColor), PorterDuff.Mode.MULTIPLY);
        reload(false);
	}
	
	/**
	 * Records whether a completion message is wanted and clears the range totals. It then either
	 * starts a download thread, which reports back through handler, or shows a blocking error
	 * dialog when there is no network.
	 */
	public void reload(boolean showWhenRefreshDone) {
        showRefreshDone = showWhenRefreshDone;
        
        // Reset group totals
        for (int i = 0; i < groupTotals.length; i++)
        	groupTotals[i] = 0;
        
        if (app.isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
			String url = app.getServerUrl() + "/android/LottoRest/RestController.php?xmlfile=hotcool";
            fetchThread = new Thread(new XmlDownloadTask(url));
            fetchThread.start();
    	} else {
    		// Any exception from building or showing the dialog is logged instead of propagating.
    		try {
    			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    			builder.setTitle(R.string.error_title);
    			builder.setMessage(getString(R.string.err_no_internet));
    			builder.setIcon(R.drawable.ic_error_icon);
    			// The dialog cannot be cancelled, so the user must press OK to dismiss it.
    			builder.setCancelable(false);
    			builder.setNegativeButton("OK",
    			  new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog,
    						  			int id) {
    					    	  dialog.cancel(); }
    			 });
    			
    			// Create and show alert
    			AlertDialog dialog = builder.create();
    	        dialog.show();
    				
    		} catch (Exception e) {
    		    Log.e(TAG, "Show Dialog: " +  e.getMessage());
    		}
    	}
    }

	/**
	 * Forwards pause and resume to the ad view while it exists, since onDestroy sets it to null.
	 */
	@Override
	public void onPause() {
	    super.onPause();
	    if (adView != null) {
	        adView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    
    /**
     * Releases the ad view and stops a download that is still running, so its result does not
     * arrive for a destroyed fragment.
     */
    @Override
	public void onDestroy() {
		super.onDestroy();
		if (adView != null) {
			adView.destroy();
			adView = null;
		}
		
		if (fetchThread != null) {
		    handler.removeCallbacks(fetchThread);
		    if (fetchThread.isAlive()) {
		        fetchThread.interrupt();
		        fetchThread = null;
		    }
		}
		
		if (rootView != null)
			rootView = null;
	}

	/**
	 * Once activity is null, the handler stops building tables and showMessage returns without
	 * showing anything.
	 */
	@Override
	public void onDetach() {
	    super.onDetach();
	    activity = null;
	}
	    
	/**
	 * Empties the ad view and releases the container, but keeps adView itself until onDestroy or
	 * the next onCreateView.
	 */
	@Override
	public void onDestroyView() {
	    super.onDestroyView();
	    if (adView != null) {
	        adView.removeAllViews();
	    }
	    
	    if (adContainer != null) {
	        adContainer.removeAllViews();
	        adContainer = null;
	    }
	}
    
    /**
     * Number Analysis fetch data handler.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
		// Runs on the main thread. what 0 means no data or a failed download; what 1 carries the
		// parsed List<DrawStat> in obj. Any message hides the progress bar afterwards.
		@Override
	    public void handleMessage(Message msg) {
	        switch (msg.what) {
	        case 0:
	        	// The no-data message is skipped when the fragment has been detached.
	        	if (activity != null)
	        	    showMessage(noDataMessage);
	        	break;
	        	
	        case 1: // retrieve data
	        	// Builds tables only when the list arrived and an activity still exists to create
	        	// views with.
	        	if (msg.obj != null && activity != null) {
	                @SuppressWarnings("unchecked")
					List<DrawStat> list = (List<DrawStat>) msg.obj;

	                // tableRow list
	                ArrayList<TableRow> groupRows = new ArrayList<>();
	                
					// Initial table rows.
					for (int i = 0; i < 4; i++) {
			            // One grey header row per range. Each row later receives the legend with
			            // the range bounds and total.
			            groupRows.add(new TableRow(activity));
			            groupRows.get(i).setBackgroundColor(getResources().getColor(R.color.AnalysisGrey));
			            TableLayout.LayoutParams rowlp = new TableLayout.LayoutParams(
		            			TableLayout.LayoutParams.MATCH_PARENT, 
		            			TableLayout.LayoutParams.MATCH_PARENT, 
		            			1);
			            rowlp.setMargins(1, rowMargin, 1, rowMargin);
			            groupRows.get(i).setLayoutParams(rowlp);
					}
					
					// Assign table rows to tables
			        TableLayout range1Table = (TableLayout) rootView.findViewById(R.id.range1Table);
			        range1Table.setStretchAllColumns(true);
			        TableLayout range2Table = (TableLayout) rootView.findViewById(R.id.range2Table);
			        range2Table.setStretchAllColumns(true);
			        TableLayout range3Table = (TableLayout) rootView.findViewById(R.id.range3Table);
			        range3Table.setStretchAllColumns(true);
			        TableLayout range4Table = (TableLayout) rootView.findViewById(R.id.range4Table);
			        range4Table.setStretchAllColumns(true);
			        
			        TableRow rowRange1 = new TableRow(activity);
			        TableRow rowRange2 = new TableRow(activity);
			        TableRow rowRange3 = new TableRow(activity);
			        TableRow rowRange4 = new TableRow(activity);
	                // Clears each table so that a refresh replaces the previous tables instead of
	                // appending to them.
	                range1Table.removeAllViews();
	                range2Table.removeAllViews();
	                range3Table.removeAllViews();
	                range4Table.removeAllViews();
	                
	                // Header rows are added first, so the legend sits above the number rows.
	                range1Table.addView(groupRows.get(0));
	                range2Table.addView(groupRows.get(1));
	                range3Table.addView(groupRows.get(2));
	                range4Table.addView(groupRows.get(3));
	                
	        		// Per-range cell counters that decide when a number row is full.
	        		int totalRangeRow1 = 0;
	        		int totalRangeRow2 = 0;
	        		int totalRangeRow3 = 0;
	        		int totalRangeRow4 = 0;
	        		
	        		// Totals start from zero for each result, so two overlapping loads don't add up.
	        		Arrays.fill(groupTotals, 0);

	        		// Fill up Range Grid
	        		for (DrawStat stat : list) {
	        			String number = stat.ballNumber;
	        			// The count arrives as text. For example, openCount "12" gives drawCount
	        			// 12, which is added to its range total and shown in the cell.
	        			int drawCount = Integer.parseInt(stat.openCount);
	        			// Flags are true only for the exact string "Yes". Any other value counts
	        			// as false.
	        			Boolean isHot = stat.openHit.equals("Yes");
	        			Boolean isCool = stat.unopenHit.equals("Yes");
	        			Boolean isCurrentBall = stat.current.equals("Yes");
	        			
	        			// Fill Number in its own sub-table cells
	        			if (Arrays.asList(numberGroups[0]).contains(number)) { 
	        				// Matching is on the string, so a number must arrive zero-padded like
	        				// "07". A value such as "7" matches no group and is left out of both
	        				// the tables and the totals.
	        				groupTotals[0] += drawCount;
		        			addNumberCell(rowRange1, number, Integer.toString(drawCount), isHot, isCool, isCurrentBall);
	        				++totalRangeRow1;
	        				// After the 5th cell, the full row is added to the table and a new row
	        				// is started. With nine numbers, one row of five goes in here, and the
	        				// remaining row of four is added after the loop.
	        				if (totalRangeRow1 % 5 == 0) {
	        					range1Table.addView(rowRange1);
	        					rowRange1 = new TableRow(activity);
	        				}
	        			}
	        			else if (Arrays.asList(numberGroups[1]).contains(number)) {
	        				groupTotals[1] += drawCount;
		        			addNumberCell(rowRange2, number, Integer.toString(drawCount), isHot, isCool, isCurrentBall);
	        				++totalRangeRow2;
	        				if (totalRangeRow2 % 5 == 0) {
	        					range2Table.addView(rowRange2);
	        					rowRange2 = new TableRow(activity);
	        				}
	        			}
	        			else if (Arrays.asList(numberGroups[2]).contains(number)) {
	        				groupTotals[2] += drawCount;
		        			addNumberCell(rowRange3, number, Integer.toString(drawCount), isHot, isCool, isCurrentBall);
	        				++totalRangeRow3;
	        				if (totalRangeRow3 % 5 == 0) {
	        					range3Table.addView(rowRange3);
	        					rowRange3 = new TableRow(activity);
	        				}
	        			}
	        			else if (Arrays.asList(numberGroups[3]).contains(number)) {
	        				groupTotals[3] += drawCount;
		        			
	        				addNumberCell(rowRange4, number, Integer.toString(drawCount), isHot, isCool, isCurrentBall);
	        				++totalRangeRow4;
	        				if (totalRangeRow4 % 5 == 0) {
	        					range4Table.addView(rowRange4);
	        					rowRange4 = new TableRow(activity);
	        				}
	        			}
	        		}

					// b steps 0, 9, 18, 27, so the legend bounds are 1-9, 10-18, 19-27 and 28-36,
					// matching numberGroups.
					int b = 0;
					for (int i = 0; i < 4; i++, b += 9) {
                    	TableRow row = groupRows.get(i);

						int rs = b + 1;
	        			int re = b + 9;
						// Sum of drawCount over every number that matched this range in the loop
						// above.
						int totalRange = groupTotals[i];

	        			int largeRowMargin = (int)getResources().getDimension(R.dimen.largeRowMargin);

						// Create horizontal LinearLayout for the range legend
						LinearLayout hc = new LinearLayout(activity);
						TableRow.LayoutParams hclp = new TableRow.LayoutParams(
							TableRow.LayoutParams.WRAP_CONTENT,
							TableRow.LayoutParams.WRAP_CONTENT);
						hclp.setMargins(rowMargin, largeRowMargin, 1, largeRowMargin);
						// Spans five columns, the same as the number rows, so the legend stretches
						// across the table.
						hclp.span = 5;
						hc.setLayoutParams(hclp); // setting layout params to row
						hc.setOrientation(LinearLayout.HORIZONTAL);

						// Range Title
						TextView rangeTitle = (TextView) inflater.inflate(R.layout.label_medium, container, false);
						LinearLayout.LayoutParams rangeLp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT, 
							-1);
						rangeLp.setMargins(rowMargin, 0, rowMargin, 0);
						rangeLp.gravity = Gravity.CENTER;
						rangeTitle.setLayoutParams(rangeLp);
						rangeTitle.setGravity(Gravity.CENTER);
                    	rangeTitle.setText(getResources().getString(R.string.NumberAnalysisSubtitle));
						rangeTitle.setTextColor(textColor);
						rangeTitle.setTypeface(Typeface.DEFAULT); // remove bold
						hc.addView(rangeTitle);
						
                   		// The same resource id is used for both bound balls; only the number drawn
                   		// on them differs.
                   		int ballResId = BallImageResolver.getInstance().getBallResId("A", "100");
						ImageView ivStart = new ImageView(activity);
						// The bound is drawn unpadded, so the first range shows "1" rather than
						// "01".
						ivStart.setImageDrawable(createBallDrawable(ballResId, "" + rs));
						LinearLayout.LayoutParams parmStart = new LinearLayout.LayoutParams(
							legendBallSize, legendBallSize);
						parmStart.gravity = Gravity.CENTER_VERTICAL;
						ivStart.setLayoutParams(parmStart);
						hc.addView(ivStart);

						// "-" label
						TextView dash = (TextView) inflater.inflate(R.layout.label_medium, container, false);
						LinearLayout.LayoutParams dashLp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT, 
							-1);
						dashLp.setMargins(rowMargin, 0, rowMargin, 0);
						dashLp.gravity = Gravity.CENTER;
						dash.setLayoutParams(dashLp);
						dash.setGravity(Gravity.CENTER);
						dash.setText("-");
						dash.setTextColor(textColor);
						dash.setTypeface(Typeface.DEFAULT); // remove bold
						hc.addView(dash);

						ImageView ivEnd = new ImageView(activity);
						ivEnd.setImageDrawable(createBallDrawable(ballResId, "" + re));
						LinearLayout.LayoutParams parmEnd = new LinearLayout.LayoutParams(
							legendBallSize, legendBallSize);
						parmEnd.gravity = Gravity.CENTER_VERTICAL;
						ivEnd.setLayoutParams(parmEnd);
						hc.addView(ivEnd);

						// Total Title
						TextView totalTitle = (TextView) inflater.inflate(R.layout.label_medium, container, false);
						LinearLayout.LayoutParams totalLp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT, 
							-1);
						// The wider left margin, five times rowMargin, separates the total's label
						// from the range bounds.
						totalLp.setMargins(rowMargin * 5, 0, rowMargin, 0);
						totalLp.gravity = Gravity.CENTER;
						totalTitle.setLayoutParams(totalLp);
						totalTitle.setGravity(Gravity.CENTER);
						totalTitle.setText(getResources().getString(R.string.NumberAnalysisTotalDrawinZone));
						totalTitle.setTextColor(textColor);
						totalTitle.setTypeface(Typeface.DEFAULT); // remove bold
						hc.addView(totalTitle);

						TextView totalNumber = (TextView) inflater.inflate(R.layout.label_medium, container, false);
						LinearLayout.LayoutParams parm = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
						parm.setMargins(rowMargin * 2, 0, rowMargin * 3, 0);
						parm.gravity = Gravity.CENTER;
						totalNumber.setLayoutParams(parm);
						totalNumber.setGravity(Gravity.CENTER);
						totalNumber.setTextColor(textColor);
						totalNumber.setTypeface(Typeface.DEFAULT); // remove bold
						// Shows the range's summed draw count, for example 45 when its nine
						// numbers were drawn 5 times each.
						totalNumber.setText(String.valueOf(totalRange));
						hc.addView(totalNumber);
						
						// Adding HC linear layout to row
						row.addView(hc);
					}

	                // Adds each range's last, possibly partial row. If a range held exactly 5 or
	                // 10 cells, this row is empty.
	                range1Table.addView(rowRange1);
	                range2Table.addView(rowRange2);
	                range3Table.addView(rowRange3);
	                range4Table.addView(rowRange4);

	        		// If show refresh done message
	        		if (showRefreshDone)
	        		    showMessage(refreshDoneMessage);
	        	}
	        	break;
	        	
	        // Message codes other than 0 and 1 go to the default Handler behaviour.
	        default:
	            super.handleMessage(msg);
	        }
	           
	        // Hide progress bar
	        progressBar.setVisibility(View.INVISIBLE);
	    }
	};
	
	/**
	 * Runs on fetchThread. It sends an authorized GET request for the statistics XML, parses the
	 * body, and sends what 1 with the list, or what 0 when the list is null or empty or any step
	 * throws.
	 */
	public class XmlDownloadTask implements Runnable {
	    public XmlDownloadTask(String url) {}

	    @Override
	    public void run() {
	        // Message to be sent
    		Message msg = handler.obtainMessage();
    		HttpURLConnection connection = null;

    		try {
				URL url = new URL(app.getServerUrl() + "/android/LottoRest/RestController.php?xmlfile=hotcool");
				String key = "<API_SECRET>";
		        // The same timestamp is used to compute the Authorization value and is sent as the
		        // x-date header, so the two always agree.
		        String time = app.getDateHeader();
		        
		        String mac = app.getAuthorization(key, time);
		        
		        // The connection is wrapped by Firebase performance monitoring before any request
		        // settings are applied.
		        connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
		        connection.setRequestMethod("GET");
		        connection.setRequestProperty("Authorization", mac);
		        connection.setRequestProperty("Accept", "application/xml");
		        connection.setRequestProperty("x-date", time);
		        connection.setUseCaches(false);
                
                connection.setDoInput(true);
                connection.setDoOutput(false);
                
                // Sends the request. The status is not read here, but for error statuses
                // getInputStream throws an IOException, which the catch turns into what 0.
                connection.getResponseCode();
                
                // Retrieve the response body as an InputStream
		        InputSource source = new InputSource(connection.getInputStream());
		        // A null or empty result from the parser is treated the same as no data.
		        List<DrawStat> entries = XmlParser.parseDrawStats(source);
				
		        if (entries != null && !entries.isEmpty()) {
		            msg.what = 1;
		            msg.obj = entries;
		        } else
		        	msg.what = 0;
		        
		        msg.sendToTarget();
	        } catch (Exception e) {
	            // Failures still send a message, so the handler always runs and hides the progress
	            // bar.
	            msg.what = 0;
	            msg.sendToTarget();
	            
	        	Log.e(TAG, "DownloadXMLTask:" + e.toString());
	        } finally {
	            // Closes the response stream and releases the socket on success and on failure.
	            if (connection != null)
	                connection.disconnect();
	        }
         }
    }

    /**
     * Builds a two-row inner table, with the ball image above its draw count, and appends it as
     * one cell of the given row.
     */
    public final void addNumberCell(TableRow tableRow,
                               String number,
                               String totalNumber,
                               Boolean isHot,
                               Boolean isCool,
                               Boolean isCurrentBall) {

		TableLayout innerTable = new TableLayout(activity);
		TableRow innerRow1 = new TableRow(activity);
		TableLayout.LayoutParams ilp1 = new TableLayout.LayoutParams(
			TableLayout.LayoutParams.MATCH_PARENT,
			TableLayout.LayoutParams.WRAP_CONTENT);
		innerRow1.setLayoutParams(ilp1);
		
		// Ball image row
		innerRow1.setGravity(Gravity.CENTER);
    	// The current number is marked by tinting the row behind its ball.
    	if (isCurrentBall) {
    		innerRow1.setBackgroundColor(getResources().getColor(R.color.curBallColor));
    	}
        
        // The resolver picks the ball artwork from a key of "A" and the number string.
        int ballResId = BallImageResolver.getInstance().getBallResId("A", number);
		TableRow.LayoutParams shnlp = new TableRow.LayoutParams(
			ballSize, ballSize);
        shnlp.gravity = Gravity.CENTER;

		BitmapDrawable ballDrawable = createBallDrawable(ballResId, number);
		ImageView ivBall = new ImageView(activity);
		ivBall.setImageDrawable(ballDrawable);
		ivBall.setAdjustViewBounds(true);
		ivBall.setLayoutParams(shnlp);
		innerRow1.addView(ivBall);
		
		innerTable.addView(innerRow1);

		TableRow innerRow2 = new TableRow(activity);
		TableLayout.LayoutParams ilp2 = new TableLayout.LayoutParams(
			TableLayout.LayoutParams.MATCH_PARENT,
			TableLayout.LayoutParams.WRAP_CONTENT);
		// The bottom margin separates this cell's count from the row below.
		ilp2.setMargins(0,0,0,rowMargin);
		innerRow2.setLayoutParams(ilp2);

		TextView col2 = (TextView) inflater.inflate(R.layout.label_medium, container, false);
		TableRow.LayoutParams rlp = new TableRow.LayoutParams(
			TableRow.LayoutParams.WRAP_CONTENT,
			TableRow.LayoutParams.WRAP_CONTENT, 1);
		col2.setLayoutParams(rlp);
		col2.setText(totalNumber);
		col2.setTextColor(textColor);
		col2.setGravity(Gravity.CENTER_HORIZONTAL);
		
		// When a number is both hot and cool, the blue background set afterwards wins. Either flag
		// turns the count text white.
		if (isHot) {
            innerRow2.setBackgroundColor(redColor);
            col2.setTextColor(Color.WHITE);
		}
		
		if (isCool) {
            innerRow2.setBackgroundColor(blueColor);
            col2.setTextColor(Color.WHITE);
		}
		
		innerRow2.addView(col2);		
		innerTable.addView(innerRow2);
		
		tableRow.addView(innerTable);
				
	}

    /**
     * Shows a Snackbar on API 30 and above and a Toast below that. It does nothing after detach;
     * the Snackbar also needs rootView.
     */
    public void showMessage(String message) {
        if (activity == null)
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Decodes the ball artwork and copies it into a mutable ARGB_8888 bitmap, because a Canvas can
     * only draw on a mutable bitmap. It then paints the number centred in white bold text.
     */
    public final BitmapDrawable createBallDrawable(int ballResId, String number) {
        // Create a Mutable bitmap from ball resource id.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), ballResId).copy(Bitmap.Config.ARGB_8888, true);

        // Setup paint for the number text
        Paint mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);
        mPaint.setFakeBoldText(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStrokeWidth(2);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Automatically set font size
        if (fontSize < 0) {
            // The integer division happens before conversion to float. For example, a 75×75 bitmap
            // gives 75/2 = 37, so the text size is 37.0.
            float size = Math.min(width, height) / 2;
            mPaint.setTextSize(size);
        } else
            mPaint.setTextSize(fontSize);

        // Draw text to canvas
        Canvas canvas = new Canvas(bitmap);
        // ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // to centre the text vertically. For example, ascent -30 and descent 8 put the baseline 11
        // pixels below the middle.
        canvas.drawText(number, (width / 2.0f), (height / 2.0f) - ((mPaint.ascent() + mPaint.descent()) / 2.0f), mPaint);

        // Create BitmapDrawable
        return new BitmapDrawable(getResources(), bitmap);
    }
}
