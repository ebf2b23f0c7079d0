/*
 * Keeps one shared logger that collects app diagnostics in three places: an in-memory text log,
 * Crashlytics breadcrumbs, and key/value pairs queued for the next analytics event. init must run
 * before appendLog or flushPairs, because it is what sets pendingText to an empty string.
 * appendLog builds up pendingText, and logError queues error and stack-trace pairs in extraPairs.
 * logEvent then merges the caller's pairs, the chunked pending text and the queued pairs into one
 * JSON object. That object is stamped with UTC time and appended to logText.
 */
package autocap;

import app.fab.Analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.Pair;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class AnalyticsLogger
{
	Context context;
	CognitoCachingCredentialsProvider credentialsProvider;
	String appVersion = "";
	public String appName = "";
	public String deviceId = "";
	/**
	 * Never cleared in this class; logInfo, appendLog and logEvent all append to it.
	 */
	StringBuilder logText = new StringBuilder();
	/**
	 * Created eagerly, so getInstance never returns null.
	 */
	private static AnalyticsLogger instance = new AnalyticsLogger();
	/**
	 * Pairs queued for the next logEvent call, which copies them into its JSON and then replaces
	 * the list with a new empty one.
	 */
	List<Pair<String, String>> extraPairs = new ArrayList<Pair<String, String>>(7);
	/**
	 * Text from appendLog that has not yet been turned into pairs; null until init sets it to an
	 * empty string.
	 */
	String pendingText;
	
	public static AnalyticsLogger getInstance ()
	{
		return instance;
	}
	
	
	private AnalyticsLogger()
	{
	}
	
	public void addPair (Pair<String,String> pair)
	{
		extraPairs.add(pair);
	}
	
	public void onRecord (String eventName, JSONObject eventData)
	{
	}
	
	/**
	 * Goes to logcat and to Analytics.logEvent, not to logText or the pair queue.
	 */
	public void logDebug (String debugText)
	{
		Log.d("AnalyticsEvent", debugText);
		Analytics.logEvent(debugText);
	}
	
	/**
	 * Local-time clock stamp used to prefix Crashlytics breadcrumbs, e.g. 2:05:09 PM gives
	 * "140509".
	 */
	public String getTimeOfDay()
	{
		Date date = new Date( );
		SimpleDateFormat dateFormat = new SimpleDateFormat ("HHmmss", Locale.US);
		return dateFormat.format(date);
	}
	
	/**
	 * Uses the yyyyMMdd_HHmmss pattern in UTC regardless of the device time zone; a JSON failure
	 * is ignored, so the event is still logged without this key.
	 */
	public void addUtcTime(JSONObject data)
	{
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			String utcStr = sdf.format(new Date());
			data.put("UtcLogTime", utcStr);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Each text goes to three places: pendingText with a leading space, where it later becomes
	 * VidActionLog pairs; a time-prefixed Crashlytics breadcrumb; and logText.
	 */
	public void appendLog (String text)
	{
		pendingText += " " + text;
		FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
		crashlytics.log(getTimeOfDay() + " " + text);
		logText.append(text + " ");
	}
	
	// splits the pending action log into numbered pairs for the next event
	public void flushPairs()
	{
		// For example, 600 pending characters give VidActionLog_0 and VidActionLog_1 from the two
		// long pieces and VidActionLog_2 from the 88-character rest. The counter moves on only in
		// the long branch, which runs once per full piece.
		int num = 0;
		while (pendingText.length() > 0)
		{
			if (pendingText.length() > 256)
			{
				getInstance().addPair(new Pair<String,String>("VidActionLog_" + num, pendingText.substring(0, 255)));
				pendingText = pendingText.substring(256);
				num++;
			}
			else
			{
				getInstance().addPair(new Pair<String,String>("VidActionLog_" + num, pendingText));
				pendingText = "";
			}
		}
		pendingText = "";
	}
	
	/**
	 * Sends no event itself: the err_msg and stack_N pairs wait in extraPairs until the next
	 * logEvent, while the message goes to logText and Crashlytics at once. Any failure while
	 * logging is swallowed.
	 */
	public void logError (String source, Exception exception)
	{
		try
		{
			logInfo("AutoCapError " + source + " " + exception.getMessage());
			getInstance().addPair(new Pair<String,String>("err_msg", source));
			
			{
				FirebaseCrashlytics.getInstance().recordException(exception);
			}
			
			int num = 0;
			
			// log the stack
			StringWriter errors = new StringWriter();
			exception.printStackTrace(new PrintWriter(errors));
			List <String> list = new ArrayList <String>();
	
			String stackStr = errors.toString();
			// Same chunking as flushPairs, with keys stack_0, stack_1 and so on.
			while (stackStr.length() > 0)
			{
				if (stackStr.length() > 256)
				{
					getInstance().addPair(new Pair<String,String>("stack_" + num, stackStr.substring(0, 255)));
					stackStr = stackStr.substring(256);
					num++;
				}
				else
				{
					getInstance().addPair(new Pair<String,String>("stack_" + num, stackStr));
					stackStr = "";
				}
			}
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Each line in logText gets a local yyyyMMdd_HHmmss stamp; the Crashlytics breadcrumb gets
	 * none.
	 */
	public void logInfo(String text)
	{
		logText.append(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + " " + text + "\n");
		Log.i ("AnalyticsModel", text);

		FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
		crashlytics.log(text);
	}
	
	/**
	 * Order matters: the caller's pairs go in first, so a queued pair with the same key overwrites
	 * them. flushPairs must run before the queue is copied, so the pending action log lands in
	 * this event. A failure is routed to logError, whose pairs then wait for the next event.
	 */
	public void logEvent (String eventName, List<Pair<String,String>> pairs)
	{
		try
		{
		
			JSONObject eventData = new JSONObject();
			for (int i = 0; i < pairs.size(); i++)
				eventData.put(pairs.get(i).first, pairs.get(i).second);
	
			flushPairs();
			
			for (int i = 0; i < extraPairs.size(); i++)
				eventData.put(extraPairs.get(i).first, extraPairs.get(i).second);
			extraPairs = new ArrayList<Pair<String,String>>(7);
			
			onRecord (eventName, eventData);
			
			// Added after onRecord, so onRecord sees the event without UtcLogTime.
			addUtcTime(eventData);
			
			logText.append("\n" + eventName + " " + eventData.toString());
		}
		catch (Exception e)
		{
			logError("", e);
		}		
	}
	
	public void init (Context context, String appName)
	{
		this.context = context;
		credentialsProvider = new CognitoCachingCredentialsProvider (context, "us-east-1:00000000-0000-0000-0000-000000000000", Regions.US_EAST_1);
		this.pendingText = "";
		try {
			// If the package is not found, only the stack trace prints and appVersion stays empty.
			this.appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
}
