/*
 * Shows past draws as a table that is rebuilt on each load. onViewCreated calls fetchHistory, and
 * each swipe calls it again; it starts a HistoryDownloadTask thread that signs a GET, parses the
 * XML and posts exactly one message to uiHandler. uiHandler runs on the main looper, hides the
 * progress bar, and either shows the no-data message or rebuilds the rows. The activity field is
 * set in onAttach and cleared in onDetach, and it is the guard that keeps late messages away from
 * a detached fragment. The banner ad is created in onCreateView and follows the pause, resume and
 * destroy callbacks.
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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import app.draw.data.HistoryData;
import app.draw.data.HistoryXmlHandler;

import net.wingchan.sadailylotto.MyApp;
import net.wingchan.sadailylotto.R;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Lists the past draws, one row each: the draw id, its date and its five numbers. The XML is
 * downloaded on a background thread and drawn on the main thread through uiHandler.
 */
public class HistoryFragment extends Fragment {

	public FrameLayout adContainer;
	public LayoutInflater inflater;
	public ViewGroup container;
	/**
	 * Holds only the latest thread that fetchHistory started; onDestroy interrupts it if it is
	 * still alive.
	 */
	public Thread downloadThread;
	public AdView bannerAdView;
	/**
	 * Written by fetchHistory before the thread starts and read by uiHandler after the rows are
	 * built, so only a swipe refresh (true) ends with the done message.
	 */
	public boolean showRefreshMessage = false;
	public MyApp app;
	/**
	 * Null before onAttach and after onDetach; uiHandler and showMessage do nothing visible while
	 * it is null.
	 */
	public Activity activity;
	public SwipeRefreshLayout refreshLayout;
	public ProgressBar progressBar;
	public View rootView;
	public String refreshDoneMsg;
	public String noDataMsg;
	public SharedPreferences prefs;
	/**
	 * Ball edge in pixels, worked out in onCreateView from the screen width.
	 */
	public int ballSize;
	/**
	 * Text size in pixels; addBallImage switches to half the bitmap's shorter side when this is
	 * negative.
	 */
	public int ballFontSize;
	public int textColor;
	public int altRowColor;
	public int rowMargin;
	public static final int NO_ACTION = 0;
	/**
	 * NO_ACTION means no data or a failed request, and 1 carries a List<HistoryData> in obj.
	 */
	public final Handler uiHandler = new Handler( Looper.getMainLooper() ) {
		@Override
		public void handleMessage( Message msg ) {
			// The progress bar is hidden for every message, whatever the outcome.
			progressBar.setVisibility( ProgressBar.INVISIBLE );
			switch( msg.what ) {
			case NO_ACTION:
				if( activity != null ) {
					showMessage( noDataMsg );
				}
				break;
			case 1:
				@SuppressWarnings( "unchecked" )
				List<HistoryData> objList = (List<HistoryData>)msg.obj;
				if( objList != null && activity != null ) {
					TableLayout historyTable = rootView.findViewById( R.id.historyTable );
					// Clearing first makes a refresh replace the rows instead of appending a
					// second copy.
					historyTable.removeAllViews();
					// Every ball in the table uses the same type "A" image, so the id is looked up
					// once per load.
					int imgResId = BallImageResolver.getInstance().getBallResId( "A", "01" );
					int row = 0;
					for( HistoryData data: objList ) {
						TableRow drawRow = new TableRow( activity );
						drawRow.setGravity( Gravity.CENTER_VERTICAL );
						// Rows 0, 2, 4… keep the default background and rows 1, 3, 5… get
						// altRowColor.
						if( row++ % 2 == 1 ) {
							drawRow.setBackgroundColor( altRowColor );
						}
						// The column order is id, date, then the five numbers in feed order.
						drawRow.addView( createLabelView( String.valueOf( data.id ) ) );
						drawRow.addView( createLabelView( data.drawDate ) );
						addBallImage( drawRow, data.no1, imgResId );
						addBallImage( drawRow, data.no2, imgResId );
						addBallImage( drawRow, data.no3, imgResId );
						addBallImage( drawRow, data.no4, imgResId );
						addBallImage( drawRow, data.no5, imgResId );
						historyTable.addView( drawRow );
					}
					if( showRefreshMessage ) {
						showMessage( refreshDoneMsg );
					}
				}
				break;
			default:
				super.handleMessage( msg );
				break;
			}
		}
	};
	public final String logTag = HistoryFragment.class.getName();

	/**
	 * Draws ballNo centred onto a copy of the ball image and appends it to row.
	 */
	public void addBallImage( TableRow row, String ballNo, int imgResId ) {
		TableRow.LayoutParams lpImage = new TableRow.LayoutParams( ballSize, ballSize );
		lpImage.gravity = Gravity.CENTER;
		lpImage.setMargins( 1, rowMargin, 1, rowMargin );
		// The decoded resource is immutable, so a mutable ARGB_8888 copy is made for the Canvas;
		// each ball needs its own copy because its number differs.
		Bitmap bitmap = BitmapFactory.decodeResource( getResources(), imgResId ).copy( Bitmap.Config.ARGB_8888, true );
		Paint paint = new Paint();
		paint.setColor( Color.WHITE );
		paint.setAntiAlias( true );
		paint.setFakeBoldText( true );
		paint.setStyle( Paint.Style.FILL );
		paint.setTypeface( Typeface.DEFAULT_BOLD );
		paint.setTextAlign( Paint.Align.CENTER );
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// A negative ballFontSize means the text is sized from the bitmap.
		paint.setTextSize( ballFontSize < 0 ? Math.min( width, height ) / 2 : ballFontSize );
		Canvas canvas = new Canvas( bitmap );
		// Subtracting half of (descent + ascent) centres the glyphs vertically. With ascent -45
		// and descent 12 on a 120-pixel bitmap, the baseline is 60 + 16.5 = 76.5.
		canvas.drawText( ballNo, width / 2.0F, height / 2.0F - ( paint.descent() + paint.ascent() ) / 2, paint );
		ImageView imgBall = new ImageView( activity );
		imgBall.setImageDrawable( new BitmapDrawable( getResources(), bitmap ) );
		imgBall.setContentDescription( ballNo );
		imgBall.setAdjustViewBounds( true );
		imgBall.setLayoutParams( lpImage );
		row.addView( imgBall );
	}

	public final TextView createLabelView( String payload ) {
		// The container is passed only for layout resolution and attachToRoot is false; the params
		// are then replaced by TableRow params because the view goes into a TableRow.
		TextView view = (TextView) inflater.inflate( R.layout.label_medium, this.container, false );
		view.setText( payload );
		view.setTextColor( textColor );
		view.setGravity( Gravity.CENTER );
		TableRow.LayoutParams params = new TableRow.LayoutParams( TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT );
		params.setMargins( rowMargin, rowMargin, rowMargin, rowMargin );
		view.setLayoutParams( params );
		return view;
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		// MyApp.instance is set in the Application's onCreate, which runs before any fragment is
		// created.
		app = MyApp.instance;
		prefs = app.prefs;
	}

	@Override
	public View onCreateView( LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState ) {
		rootView = inflater.inflate( R.layout.fragment_history, container, false );
		this.container = container;
		this.inflater = inflater;
		int ballScale = getResources().getInteger( R.integer.BallScaleFactor_History );
		// Example: a factor of 12 on a 1080×2340 portrait screen gives 12% of 1080 = 129 px. In
		// 2340×1080 landscape the percentage becomes 12·1080/2340 = 5, and 5% of 2340 = 117 px.
		ballSize = app.getBallSize( app.getScalePercent( ballScale ), true );
		ballFontSize = (int)( getResources().getDimension( R.dimen.BallFontSize ) );
		refreshDoneMsg = getString( R.string.msg_refreshdone );
		noDataMsg = getString( R.string.msg_no_data_found );
		textColor = getResources().getColor( R.color.textColor );
		altRowColor = getResources().getColor( R.color.latest_altrow );
		rowMargin = (int)( getResources().getDimension( R.dimen.rowMargin ) );
		refreshLayout = rootView.findViewById( R.id.refreshLayout );
		progressBar = rootView.findViewById( R.id.progressBar );
		// When the view is recreated while the fragment is kept, the earlier banner is destroyed
		// before a new one replaces it.
		if( bannerAdView != null ) {
			bannerAdView.destroy();
		}
		bannerAdView = new AdView( this.activity );
		// The ad unit id comes from prefs under the history_id key, and AdMob_latest_ID is used
		// when that key is absent.
		bannerAdView.setAdUnitId( prefs.getString( getString( R.string.history_id ), getString( R.string.AdMob_latest_ID ) ) );
		adContainer = rootView.findViewById( R.id.ad_view_container );
		adContainer.addView( bannerAdView );
		bannerAdView.setAdSize( app.getAdSize() );
		bannerAdView.loadAd( new AdRequest.Builder().build() );
		return rootView;
	}

	@Override
	public void onDestroy() {
		if( bannerAdView != null ) {
			bannerAdView.destroy();
			bannerAdView = null;
		}
		// interrupt only asks the thread to stop, so a message may still arrive later; the
		// handler's activity check covers that case.
		if( downloadThread != null && downloadThread.isAlive() ) {
			downloadThread.interrupt();
			downloadThread = null;
		}
		rootView = null;
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Only the container is released here; the banner itself lives until onDestroy or the next
		// onCreateView.
		if( adContainer != null ) {
			adContainer.removeAllViews();
			adContainer = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		activity = null;
	}

	@Override
	public void onPause() {
		if( bannerAdView != null ) {
			bannerAdView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		if( bannerAdView != null ) {
			bannerAdView.resume();
		}
		super.onResume();
	}

	@Override
	public void onAttach( Context context ) {
		super.onAttach( context );
		activity = getActivity();
	}

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState ) {
		// The swipe spinner is stopped at once, because the progress bar shown by fetchHistory
		// carries the loading state.
		refreshLayout.setOnRefreshListener( () -> {
			fetchHistory( true );
			refreshLayout.setRefreshing( false );
		} );
		progressBar.getIndeterminateDrawable().setColorFilter( getResources().getColor( R.color.progressBarColor ), PorterDuff.Mode.MULTIPLY );
		// The first load passes false, so no done message is shown.
		fetchHistory( false );
	}

	public void showMessage( String msg ) {
		if( activity == null ) {
			return;
		}
		// From API 30 a Snackbar is anchored to rootView; older versions get a Toast instead.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ) {
			Snackbar.make( rootView, msg, Snackbar.LENGTH_SHORT ).show();
		} else {
			Toast.makeText( activity, msg, Toast.LENGTH_SHORT ).show();
		}
	}

	/**
	 * Downloads the history, or shows the non-cancelable error dialog when offline.
	 */
	public void fetchHistory( boolean showRefreshMessage ) {
		this.showRefreshMessage = showRefreshMessage;
		if( app.isNetworkAvailable() ) {
			progressBar.setVisibility( ProgressBar.VISIBLE );
			// Each call starts a new thread, and every thread posts its own message to uiHandler.
			this.downloadThread = new Thread( new HistoryDownloadTask() );
			this.downloadThread.start();
		} else {
			// Any exception while building or showing the dialog is swallowed, so the fragment
			// goes on without it.
			try {
				new AlertDialog.Builder( activity, R.style.AlertDialog )
						.setTitle( R.string.error_title )
						.setMessage( getString( R.string.err_no_internet ) )
						.setIcon( R.drawable.ic_error_icon )
						.setCancelable( false )
						.setNegativeButton( "OK", DialogConstants.OK_LISTENER )
						.create().show();
			} catch( Exception e ) {
			}
		}
	}

	/**
	 * Fetches and parses the history XML, then sends exactly one message to uiHandler.
	 */
	public class HistoryDownloadTask implements Runnable {
		@Override
		public void run() {
			// The message is obtained up front so that both the success path and the catch block
			// send exactly one message.
			Message msg = uiHandler.obtainMessage();
			HttpURLConnection conn = null;
			try {
				URL url = new URL( app.getServerUrl() + "/android/LottoRest/RestController.php?xmlfile=history" );
				String xDate = app.getDateHeader();
				// Authorization is the HMAC-SHA1 of the same date string that is sent as x-date,
				// so both headers must come from one xDate value.
				String authHeader = app.getAuthorization( "YOUR_API_SECRET", xDate );
				// Wrapping the connection lets Firebase Performance time this request.
				conn = (HttpURLConnection)FirebasePerfUrlConnection.instrument( url.openConnection() );
				conn.setRequestMethod( "GET" );
				conn.setRequestProperty( "Authorization", authHeader );
				conn.setRequestProperty( "Accept", "application/xml" );
				conn.setRequestProperty( "x-date", xDate );
				conn.setUseCaches( false );
				// The status value is discarded; an error status makes getInputStream throw, and
				// that leads to the NO_ACTION path in the catch block.
				conn.getResponseCode();
				XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
				// external entities resolve to empty content
				reader.setEntityResolver( ( publicId, systemId ) -> new InputSource( new StringReader( "" ) ) );
				HistoryXmlHandler historyXmlHandler = new HistoryXmlHandler();
				reader.setContentHandler( historyXmlHandler );
				reader.parse( new InputSource( conn.getInputStream() ) );
				List<HistoryData> drawData = historyXmlHandler.draws;
				// A feed with no draws is handled like a failed request and shows the no-data
				// message.
				if( drawData == null || drawData.isEmpty() ) {
					msg.what = NO_ACTION;
				} else {
					msg.what = 1;
					msg.obj = drawData;
				}
				msg.sendToTarget();
			}
			catch( Exception e ) {
				// Parse, network and signing failures all end here with a NO_ACTION message.
				msg.what = NO_ACTION;
				msg.sendToTarget();
				Log.e( logTag, "DownloadXMLTask:" + e.toString() );
			}
			finally {
				// Closes the response stream and releases the socket on success and on failure.
				if( conn != null ) {
					conn.disconnect();
				}
			}
		}
	}
}
