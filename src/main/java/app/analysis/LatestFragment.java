/*
 * Downloads the latest draw result as XML on a background thread, parses it, and posts the list to
 * a main-thread handler. The handler fills date and sales labels, a prize table and two rows of
 * numbered ball images. Message 1 carries a non-empty list; NO_ACTION (0) means no data or a
 * failure and shows a notice. onCreateView reads sizes, colours and ad ids from resources and
 * preferences and starts banner and optional native ad loading. onViewCreated wires refresh and
 * starts the first fetch. activity is set in onAttach and cleared in onDetach; the handler and
 * showMessage do nothing while it is null.
 */
package app.analysis;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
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
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import app.draw.data.LatestData;
import app.draw.data.LatestXmlHandler;

import net.wingchan.sadailylotto.MyApp;
import net.wingchan.sadailylotto.R;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class LatestFragment extends Fragment {

	public FrameLayout adContainer;
	public LayoutInflater inflater;
	public ViewGroup container;
	/**
	 * Worker running the current LottoDownloadTask; each fetchLatestDraw call replaces it, and
	 * onDestroy interrupts it if it is still alive.
	 */
	public Thread downloadThread;
	public AdView bannerAdView;
	/**
	 * Written by every fetchLatestDraw call; when true, the handler shows refreshDoneMsg after
	 * filling the views, and the first fetch from onViewCreated passes false so the initial load
	 * stays silent.
	 */
	public boolean showRefreshMessage = false;
	public MyApp app;
	public Activity activity;
	public SwipeRefreshLayout refreshLayout;
	public ProgressBar progressBar;
	public View rootView;
	public String refreshDoneMsg;
	public String noDataMsg;
	public FrameLayout nativeAdContainer;
	public NativeAd nativeAd;
	public SharedPreferences prefs;
	/**
	 * Edge length in pixels of each ball ImageView, derived in onCreateView from the
	 * BallScaleFactor_Latest integer after app scaling.
	 */
	public int ballSize;
	/**
	 * Text size for ball numbers; a negative value makes addBallImage use half of the bitmap's
	 * smaller side instead.
	 */
	public int ballFontSize;
	public int textColor;
	public int redTextColor;
	public int backgroundColor;
	/**
	 * Top and bottom margin applied to every prize table label by createLabelView.
	 */
	public int rowMargin;
	public static final int NO_ACTION = 0;
	/**
	 * Bound to the main looper so that messages sent from the download thread update views on the
	 * UI thread.
	 */
	public final Handler uiHandler = new Handler( Looper.getMainLooper() ) {
		@Override
		public void handleMessage( Message msg ) {
			// The progress bar is hidden for every message, including unknown what values, before
			// the switch runs.
			progressBar.setVisibility( ProgressBar.INVISIBLE );
			switch( msg.what ) {
			case NO_ACTION:
				// activity is cleared in onDetach once the fragment is detached, so a late message then
				// shows nothing.
				if( activity != null ) {
					showMessage( noDataMsg );
				}
				break;
			case 1:
				@SuppressWarnings( "unchecked" )
				List<LatestData> objList = (List<LatestData>)msg.obj;
				if( objList != null && activity != null ) {
					if( !objList.isEmpty() ) {
						// Every entry writes into the same views and clears the same tables, so
						// the last entry in the list is what stays on screen.
						for( LatestData data: objList ) {
							// All three header cells are black; indexes 0 to 2 are then switched
							// to the themed colours for the prize rows below.
							int []cellColors = { Color.BLACK, Color.BLACK, Color.BLACK };
							Resources resources = getResources();
							int altRowColor = resources.getColor( R.color.latest_altrow );
							TextView tvDrawDate = rootView.findViewById( R.id.tvDrawDate );
							tvDrawDate.setGravity( Gravity.END );
							// getDayOfWeek can return null, in which case the bare date is shown
							// without the formatted day.
							String dayOfWeek = app.getDayOfWeek( data.drawDate );
							if( dayOfWeek != null ) {
								tvDrawDate.setText( String.format( getString( R.string.tvDrawDate ), data.drawDate, dayOfWeek ) );
							} else {
								tvDrawDate.setText( data.drawDate );
							}
							TextView tvSales = rootView.findViewById( R.id.tvTotalSales );
							tvSales.setGravity( Gravity.END );
							tvSales.setText( data.totalSales );
							TextView tvPrizePool = rootView.findViewById( R.id.tvPoolSize );
							tvPrizePool.setGravity( Gravity.END );
							tvPrizePool.setText( data.poolSize );
							TextView tvDrawMachine = rootView.findViewById( R.id.tvDrawMachine );
							tvDrawMachine.setGravity( Gravity.END );
							tvDrawMachine.setText( data.drawMachine );
							TableLayout prizeTable = rootView.findViewById( R.id.prizeTable );
							if( prizeTable != null ) {
								// Clearing first keeps repeated refreshes from stacking extra rows
								// under the old ones.
								prizeTable.removeAllViews();
								addPrizeRow( getResources().getString( R.string.prizeGroup ),
										getResources().getString( R.string.noOfWinners ),
										getResources().getString( R.string.perWinnerPrize ),
										prizeTable,
										cellColors,
										getResources().getColor( R.color.latestHeaderColor ),
										false );
								cellColors[ 0 ] = textColor;
								cellColors[ 1 ] = redTextColor;
								cellColors[ 2 ] = textColor;
								// An updated value of "0" means no prize breakdown yet: four rows
								// with empty cells, where the 2nd prize row spans the
								// not-yet-available text across both value columns; rows alternate
								// backgroundColor and altRowColor.
								if( data.updated.equals( "0" ) ) {
									addPrizeRow( getString( R.string.prize1st ),
											"",
											"",
											prizeTable,
											cellColors,
											backgroundColor,
											false );
									addPrizeRow( getString( R.string.prize2nd ),
											getString( R.string.msg_notyetavailable ),
											"",
											prizeTable,
											cellColors,
											altRowColor,
											true );
									addPrizeRow( getString( R.string.prize3rd ),
											"",
											"",
											prizeTable,
											cellColors,
											backgroundColor,
											false );
									addPrizeRow( getString( R.string.prize4th ),
											"",
											"",
											prizeTable,
											cellColors,
											altRowColor,
											false );
								} else {
									addPrizeRow( getString( R.string.prize1st ),
											data.winner1,
											data.prize1,
											prizeTable,
											cellColors,
											backgroundColor,
											false );
									addPrizeRow( getString( R.string.prize2nd ),
											data.winner2,
											data.prize2,
											prizeTable,
											cellColors,
											altRowColor,
											false );
									addPrizeRow( getString( R.string.prize3rd ),
											data.winner3,
											data.prize3,
											prizeTable,
											cellColors,
											backgroundColor,
											false );
									addPrizeRow( getString( R.string.prize4th ),
											data.winner4,
											data.prize4,
											prizeTable,
											cellColors,
											altRowColor,
											false );
								}
							}
							TableLayout tlBallResult = rootView.findViewById( R.id.tlBallResult );
							// Cleared for the same reason as the prize table, so a refresh
							// replaces the five balls instead of adding a second row.
							tlBallResult.removeAllViews();
							TableRow rowNumber = new TableRow( activity );
							TableRow.LayoutParams lpBall = new TableRow.LayoutParams( TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT );
							lpBall.gravity = Gravity.CENTER_HORIZONTAL;
							rowNumber.setLayoutParams( lpBall );
							BallImageResolver imgResolver = BallImageResolver.getInstance();
							// One image resource id is looked up per row and reused for all five
							// balls; addBallImage decodes and copies its own bitmap for each ball,
							// so the numbers drawn on them stay separate.
							int imgResId = imgResolver.getBallResId( "A", "01" );
							addBallImage( rowNumber, data.no1, imgResId );
							addBallImage( rowNumber, data.no2, imgResId );
							addBallImage( rowNumber, data.no3, imgResId );
							addBallImage( rowNumber, data.no4, imgResId );
							addBallImage( rowNumber, data.no5, imgResId );
							tlBallResult.addView( rowNumber );
							TableLayout tlBallResultSeq = rootView.findViewById( R.id.tlBallResultSeq );
							tlBallResultSeq.removeAllViews();
							TableRow rowNumber2 = new TableRow( activity );
							TableRow.LayoutParams lpBall2 = new TableRow.LayoutParams( TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT );
							lpBall2.gravity = Gravity.CENTER_HORIZONTAL;
							rowNumber2.setLayoutParams( lpBall2 );
							imgResId = imgResolver.getBallResId( "B", "01" );
							addBallImage( rowNumber2, data.sno1, imgResId );
							addBallImage( rowNumber2, data.sno2, imgResId );
							addBallImage( rowNumber2, data.sno3, imgResId );
							addBallImage( rowNumber2, data.sno4, imgResId );
							addBallImage( rowNumber2, data.sno5, imgResId );
							tlBallResultSeq.addView( rowNumber2 );
							if( showRefreshMessage ) {
								showMessage( refreshDoneMsg );
							}
						}
					}
				}
				break;
			default:
				// Any what value other than 0 or 1 goes to the default Handler handling, after the
				// progress bar was hidden above.
				super.handleMessage( msg );
				break;
			}
		}
	};
	public final String logTag = LatestFragment.class.getName();

	/**
	 * Draws ballNo centred onto a copy of the ball image and appends it to row as an ImageView of
	 * ballSize by ballSize pixels.
	 */
	public void addBallImage( TableRow row, String ballNo, int imgResId ) {

		TableRow.LayoutParams lpImage = new TableRow.LayoutParams( ballSize,
				ballSize );
		lpImage.gravity = Gravity.CENTER;
		final Resources resources = getResources();
		Bitmap bitmap = BitmapFactory.decodeResource( resources, imgResId );
		// The decoded bitmap may be immutable, and Canvas needs a mutable one; copying to
		// ARGB_8888 also keeps drawn text off any shared decoded image.
		bitmap = bitmap.copy( Bitmap.Config.ARGB_8888, true );
		Paint paint = new Paint();
		paint.setColor( Color.WHITE );
		paint.setAntiAlias( true );
		paint.setFakeBoldText( true );
		paint.setStyle( Paint.Style.FILL );
		paint.setTypeface( Typeface.DEFAULT_BOLD );
		paint.setTextAlign( Paint.Align.CENTER );
		paint.setStrokeWidth( 2 );
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if( ballFontSize < 0 ) {
			// Integer division, e.g. a 120x90 bitmap gives min 90 / 2 = 45 as the text size.
			paint.setTextSize( Math.min( width, height ) / 2 );
		} else {
			paint.setTextSize( ballFontSize );
		}
		Canvas canvas = new Canvas( bitmap );
		// The baseline is shifted so the text's vertical middle sits at the bitmap centre: ascent
		// is negative and descent positive, e.g. height 120, ascent -44, descent 12 gives y = 60 -
		// (-32 / 2) = 76.
		float y = height / 2.0F
				- ( paint.descent() + paint.ascent() ) / 2;
		canvas.drawText( ballNo, width / 2.0F, y, paint );
		BitmapDrawable bDrawable = new BitmapDrawable( getResources(), bitmap );
		ImageView imgBall = new ImageView( activity );
		imgBall.setImageDrawable( bDrawable );
		imgBall.setAdjustViewBounds( true );
		imgBall.setLayoutParams( lpImage );
		row.addView( imgBall );
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		// app and prefs must be set here, before onCreateView, because onCreateView reads ad
		// settings from prefs.
		app = MyApp.instance;
		prefs = app.prefs;
	}

	@Override
	public View onCreateView( LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState ) {
		rootView = inflater.inflate( R.layout.fragment_latest,
				container,
				false );
		this.container = container;
		this.inflater = inflater;
		int ballScale = getResources().getInteger( R.integer.BallScaleFactor_Latest );
		// The raw factor from resources is passed through app.getScalePercent before getBallSize
		// turns it into pixels.
		ballScale = app.getScalePercent( ballScale );
		ballSize = app.getBallSize( ballScale, true );
		ballFontSize = (int)( getResources()
				.getDimension( R.dimen.BallFontSize ) );
		refreshDoneMsg = getString( R.string.msg_refreshdone );
		noDataMsg = getString( R.string.msg_no_data_found );
		textColor = getResources().getColor( R.color.textColor );
		redTextColor = getResources().getColor( R.color.redTextColor );
		backgroundColor = getResources().getColor( R.color.backgroundColor );
		rowMargin = (int)( getResources()
				.getDimension( R.dimen.midRowMargin ) );
		refreshLayout = (SwipeRefreshLayout)rootView.findViewById( R.id.refreshLayout );
		progressBar = (ProgressBar)rootView.findViewById( R.id.progressBar );
		// A banner left from an earlier view is released with destroy() before it is replaced.
		if (bannerAdView != null) {
			bannerAdView.destroy();
		}
		// Uses the activity captured in onAttach, which runs before onCreateView.
		bannerAdView = new AdView( this.activity );
		// The key and its value are written by RemoteConfigListener; until remote config has been
		// applied, the AdMob_latest_ID resource string is used.
		String adUnitId = prefs.getString( getString( R.string.latest_id ), getString( R.string.AdMob_latest_ID ) );
		bannerAdView.setAdUnitId(adUnitId);
		adContainer = rootView.findViewById( R.id.ad_view_container );
		// View.post runs the task on the UI thread once the container is attached.
		adContainer.post(new AdContainerPostTask(this));
		// The "latest" flag is written by RemoteConfigListener from nativeAds.latest; it defaults
		// to false, so no native ad loads before config has been saved.
		boolean useNativeAd = prefs.getBoolean( "latest", false );
		if( useNativeAd ) {
			nativeAdContainer = rootView.findViewById( R.id.nativeAd_view_container );
			adUnitId = prefs.getString( getString( R.string.nativeLatest_id ), getString( R.string.AdMob_native_latest_ID ) );
			nativeAdContainer.post( new NativeAdLoadTask(this, adUnitId) );
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		if( bannerAdView != null ) {
			bannerAdView.destroy();
			bannerAdView = null;
		}
		uiHandler.removeCallbacks( downloadThread );
		// Only a thread that is still running is interrupted and its reference cleared.
		if( downloadThread != null ) {
			if( downloadThread.isAlive() ) {
				downloadThread.interrupt();
				downloadThread = null;
			}
		}
		if( nativeAd != null ) {
			nativeAd.destroy();
		}
		if( rootView != null ) {
			rootView = null;
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Only the banner's children are removed here; the AdView itself is destroyed in
		// onDestroy, or in onCreateView when a new view replaces it.
		if( bannerAdView != null ) {
			bannerAdView.removeAllViews();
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
		// Cleared so that late handler messages and showMessage calls after detach become no-ops.
		activity = null;
	}

	@Override
	public void onPause() {
		// Pausing and resuming the banner follows the fragment's own pause and resume.
		if ( bannerAdView != null) {
			bannerAdView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		if ( bannerAdView != null) {
			bannerAdView.resume();
		}
		super.onResume();
	}

	/**
	 * Width 0 with a weight makes the cells split the row width by weight: 0.3, 0.3 and 0.4, or
	 * 0.3 and 0.7 when a row spans columns. The label is inflated against container for its layout
	 * params but not attached to it.
	 */
	public final TextView createLabelView(String payload, int color, float weight) {
		TextView view = (TextView) inflater.inflate(R.layout.label_medium, this.container, false);

		view.setText(payload);
		view.setTextColor(color);
		view.setGravity(Gravity.CENTER);

		TableRow.LayoutParams params = new TableRow.LayoutParams(
				0,
				TableRow.LayoutParams.WRAP_CONTENT,
				weight);

		params.gravity = Gravity.CENTER;
		params.setMargins(1, this.rowMargin, 1, this.rowMargin);
		view.setLayoutParams(params);

		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach( context );
		// activity is captured on attach and cleared again in onDetach.
		activity = getActivity();
	}

	/**
	 * Columns are added in the order label, text2, text1, so colors[2] colours the middle cell and
	 * colors[1] the last. With spanColumns, the middle cell is left out and text1 widens from 0.4
	 * to 0.7, so the weights still total 1.0.
	 */
	public final void addPrizeRow(String label, String text1, String text2, TableLayout parent, int[] colors, int backgroundColor, boolean spanColumns) {
		TableRow row = new TableRow(this.activity);
		TableLayout.LayoutParams params = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.MATCH_PARENT,
				TableLayout.LayoutParams.WRAP_CONTENT);
		row.setBackgroundColor(backgroundColor);
		row.setLayoutParams(params);
		row.setGravity(Gravity.CENTER);
		TextView firstLabel = this.createLabelView(label, colors[ 0 ], 0.3F);
		row.addView(firstLabel);
		if (!spanColumns) {
			row.addView(this.createLabelView(text2, colors[ 2 ], 0.3F));
		}
		TextView secondLabel = this.createLabelView(text1, colors[ 1 ], 0.4F);
		if (spanColumns) {
			TableRow.LayoutParams labelParams = (TableRow.LayoutParams) secondLabel.getLayoutParams();
			labelParams.weight = 0.7F;
			secondLabel.setLayoutParams(labelParams);
		}
		row.addView(secondLabel);
		parent.addView(row);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// refreshLayout and progressBar are assigned in onCreateView, which always runs before
		// this callback.
		refreshLayout.setOnRefreshListener(new LatestRefreshListener(this));
		progressBar.getIndeterminateDrawable().setColorFilter( getResources()
				.getColor( R.color.progressBarColor ),
				PorterDuff.Mode.MULTIPLY );
		String disclaimerMsg = app.getDisclaimerText();
		TextView tvNotices = rootView.findViewById( R.id.tvNotices );
		tvNotices.setText( String.format( getString( R.string.msg_disclaimer ), disclaimerMsg ) );
		// The initial load passes false, so no refresh-done message is shown for it.
		fetchLatestDraw( false );
	}

	public void showMessage( String msg ) {
		if( activity == null ) {
			return;
		}
		// Android 11 (API 30) and later show a Snackbar on rootView; older versions show a Toast
		// on the activity.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ) {
			Snackbar.make( rootView, msg, Snackbar.LENGTH_SHORT )
					.show();
		} else {
			Toast.makeText( activity, msg,
					Toast.LENGTH_SHORT )
					.show();
		}
	}

	/**
	 * With a network, each call starts a new thread and overwrites downloadThread. Without a
	 * network, a non-cancelable error dialog is shown instead and the progress bar stays hidden.
	 */
	public void fetchLatestDraw( boolean showRefreshMessage ) {
		this.showRefreshMessage = showRefreshMessage;
		if( app.isNetworkAvailable() ) {
			progressBar.setVisibility( ProgressBar.VISIBLE );
			this.downloadThread = new Thread(
					new LottoDownloadTask( app.getServerUrl() + "/android/LottoRest/RestController.php?xmlfile=latest" ) );
			this.downloadThread.start();
		} else {
			// Any exception while building or showing the dialog is swallowed, so a failed dialog
			// leaves the screen unchanged.
			try {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						activity,
						R.style.AlertDialog );
				alertDialog.setTitle( R.string.error_title );
				alertDialog.setMessage( getString(
						R.string.err_no_internet ) );
				alertDialog.setIcon( R.drawable.ic_error_icon );
				alertDialog.setCancelable( false );
				alertDialog.setNegativeButton(
						"OK",
						DialogConstants.OK_LISTENER );
				alertDialog.create().show();
			} catch( Exception e ) {
			}
		}
	}

	/**
	 * Inner class, so run() uses the fragment's uiHandler, app and logTag from the worker thread.
	 */
	public class LottoDownloadTask implements Runnable {

		public LottoDownloadTask( String url ) {
		}

		@Override
		public void run() {
			List<LatestData> drawData = null;
			// The message is obtained before the try so that the catch block can still send
			// NO_ACTION when any step fails.
			Message msg = uiHandler.obtainMessage();
			HttpURLConnection httpConn = null;
			try {
				URL url = new URL(
						app.getServerUrl() + "/android/LottoRest/RestController.php?xmlfile=latest" );
				// The same xDate value is sent as the x-date header and passed into the
				// Authorization value.
				String xDate = app.getDateHeader();
				String key = "YOUR_API_SECRET";
				String authHeader = app.getAuthorization(key, xDate);
				// Firebase Performance wraps the connection so that the request is recorded by its
				// network monitoring.
				URLConnection conn = (URLConnection)FirebasePerfUrlConnection.instrument( url.openConnection() );
				conn.setRequestProperty( "Authorization", authHeader );
				conn.setRequestProperty( "Accept", "application/xml" );
				conn.setRequestProperty( "x-date",
						xDate );
				conn.setUseCaches( false );
				conn.setDoInput( true );
				conn.setDoOutput( false );
				httpConn = (HttpURLConnection)conn;
				httpConn.setRequestMethod( "GET" );
				// The status code is not checked here; for error statuses getInputStream throws,
				// and the catch turns that into NO_ACTION.
				httpConn.getResponseCode();
				InputStream is = httpConn.getInputStream();
				InputSource inputSource = new InputSource( is );
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser saxParser = spf.newSAXParser();
				XMLReader reader = saxParser.getXMLReader();
				// external entities resolve to empty content
				reader.setEntityResolver( ( publicId, systemId ) -> new InputSource( new StringReader( "" ) ) );
				LatestXmlHandler latestXMLHandler = new LatestXmlHandler();
				reader.setContentHandler( latestXMLHandler );
				reader.parse( inputSource );
				// A null or empty draws list from the handler is reported as NO_ACTION, so message
				// 1 only ever carries a non-empty list.
				drawData = latestXMLHandler.draws;
				if( drawData == null || drawData.isEmpty() ) {
					msg.what = NO_ACTION;
				} else {
					msg.what = 1;
					msg.obj = drawData;
				}
				msg.sendToTarget();
			}
			catch( Exception e ) {
				// Connection, HTTP and XML parse errors all end here, so the UI shows the no-data
				// notice and the error is logged.
				msg.what = NO_ACTION;
				msg.sendToTarget();
				Log.e( logTag, "DownloadXMLTask:" + e.toString() );
			}
			finally {
				// Closes the response stream and releases the socket on success and on failure.
				if( httpConn != null ) {
					httpConn.disconnect();
				}
			}
		}
	}
}
