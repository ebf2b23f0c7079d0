/*
 * Collects app telemetry as one process-wide instance. Most event methods merge caller data,
 * queued pairs and a UTC stamp into a JSON object and append it as one line to an in-memory
 * session log. logMessage, logInfo and logError feed that same log, the action-log string and the
 * pending-pair list. flushActionLog and flushSessionLog cut those text buffers into 256-character
 * pairs so the next event carries them. initialize must run first: it creates the Cognito
 * credentials every S3 method checks and starts a background country lookup and session-key fetch;
 * the upload and read methods share one lazily built S3 client set to US East 1.
 */
package com.calbetia.autocapCommon.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.util.IOUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.calbetia.autocapCommon.model.AwsLambda.AndroidSubscriptionManager;
import com.calbetia.autocapCommon.preprocess.AudioAnalyzer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Created eagerly when the class loads; the private constructor keeps callers on getInstance. Its
 * fields are also written from the session-key thread, the country lookup and transfer listeners.
 */
public class AnalyticsModel {
    private static AnalyticsModel instance = new AnalyticsModel();
    /**
     * Empty until CountryLookupTask's result arrives, and stays at its last value if the lookup
     * fails or returns nothing.
     */
    public String countryName = "";
    String appVersion = "";
    Context context;
    String languageCode = "";
    public CognitoCachingCredentialsProvider credentialsProvider;
    AmazonS3 s3Client;
    /**
     * Set to empty by initialize; logMessage appends to it and flushActionLog drains it into
     * pendingPairs.
     */
    String actionLog;
    String deviceLanguage="";
    String activeVersions="";
    /**
     * Filled from the session-key response; hasActiveTest does a plain substring search in it.
     */
    String activeTests="";

    FirebaseAnalytics firebaseAnalytics;
    /**
     * Grows with every event line and with logMessage and logInfo text; replaced with an empty
     * builder by resetSessionLog or flushSessionLog.
     */
    StringBuilder sessionLog=new StringBuilder();

    /**
     * Fetches the country name as plain text over HTTP off the main thread, then stores it in the
     * singleton's countryName on the main thread; any failure leaves the old value.
     */
    public class CountryLookupTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            HttpURLConnection conn = null;
            BufferedReader reader = null;

            try {
                // The lookup's address is a setting ("country.lookup.url"), so runs can point it at a local stand-in.
                URL url = new URL(System.getProperty("country.lookup.url", "https://ipapi.co/country_name/"));
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setRequestProperty("User-Agent", "AndroidApp");
                conn.connect();

                InputStream inputStream = conn.getInputStream();
                StringBuffer buffer = new StringBuffer();

                if (inputStream == null) {
                    return null;
                }

                reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                // Lines are joined with no separator, so a multi-line body becomes one string.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                // An empty body returns null, so onPostExecute keeps the previous countryName.
                if (buffer.length() == 0) {
                    return null;
                }

                return buffer.toString();
            } catch (IOException e) {
                return null;
            } finally {
                // Runs on every path, including the early null returns, so the connection and
                // reader are released either way.
                if (conn != null) {
                    conn.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(String countryName) {
            // Null means the lookup failed or was empty; the field is left unchanged.
            if (countryName != null) {
                try {
                    AnalyticsModel.getInstance().countryName = countryName;
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Upper-cases only the first character, e.g. "abc" becomes "Abc" and "Abc" is returned as is;
     * null or empty gives "".
     */
    private String capitalizeFirst(String str) {
        if (str == null || str.length() == 0) return "";
        char first = str.charAt(0);
        if (Character.isUpperCase(first))
            return str;
        else
            return Character.toUpperCase(first) + str.substring(1);
    }

    public static AnalyticsModel getInstance() {
        return instance;
    }

    private AnalyticsModel() {

    }

    /**
     * Writes the name to logcat and forwards it to app.fab.Analytics; nothing goes to sessionLog
     * or pendingPairs.
     */
    public void logAnalyticsEvent(String name) {
        Log.d("AnalyticsEvent", name);
        app.fab.Analytics.logEvent(name);
    }

    public void logAnalyticsEventWithBundle(String name, Bundle bundle) {
        // bundle must be non-null, since its toString is called before forwarding.
        Log.d("AnalyticsEvent", name + " " + bundle.toString());
        app.fab.Analytics.logEventWithParams(name,bundle);
    }

    /**
     * Builds one JSON line: caller pairs first, then flushed action-log chunks and queued pairs,
     * which overwrite caller keys of the same name because put replaces. Example: pairs [("a",1)]
     * with actionLog " x" give {"a":1,"VidActionLog_0":" x","UtcLogTime":...}. Each first must be
     * a String or the cast throws; then the queued pairs are kept and logError adds its error
     * pairs to them for the next event.
     */
    public void logEventWithPairs(String eventType, List pairs) {
        try {
            JSONObject jsonObject = new JSONObject();
            for (Pair val : (List<Pair>) pairs) {
                jsonObject.put((String) (val).first, val.second);
            }

            // Must come before the pendingPairs loop, because flushActionLog moves the action log
            // into pendingPairs.
            flushActionLog();
            for (Pair val : pendingPairs) {
                jsonObject.put((String) (val).first, val.second);
            }
            // A fresh list rather than clear(), so a list obtained earlier from getPendingPairs
            // keeps the old pairs.
            pendingPairs = new ArrayList<>(7);
            addUtcTime(jsonObject);

            // Each event becomes a newline, the event type, a space and the JSON text.
            sessionLog.append("\n" +eventType + " "+ jsonObject.toString());
        } catch (Exception e) {
            logError("", e);
        }
    }

    /**
     * Same result as logEventWithPairs.
     */
    public void logEventPairs(String eventType, List pairs) {
        logEventWithPairs(eventType, pairs);
    }

    /** An event the caller chooses not to log: nothing is recorded. */
    public void ignoreEvent(String eventType) {
    }

    /**
     * Mutates the caller's JSONObject: queued pairs and UtcLogTime are put into it in place. A
     * null object throws and is routed to logError.
     */
    public void logEventJson(String eventType, JSONObject jsonObject) {
        try {
            flushActionLog();
            for (Pair val : pendingPairs) {
                jsonObject.put((String) (val).first, val.second);
            }
            pendingPairs = new ArrayList<>(7);
            addUtcTime(jsonObject);

            sessionLog.append("\n" +eventType + " "+ jsonObject.toString());
        } catch (Exception e) {
            logError("", e);
        }
    }

    /**
     * Records an event whose only content is the flushed action log, the queued pairs and the UTC
     * time.
     */
    public void logEventSimple(String eventType) {
        try {
            JSONObject jsonObject = new JSONObject();

            flushActionLog();
            for (Pair val : pendingPairs) {
                jsonObject.put((String) (val).first, val.second);
            }
            pendingPairs = new ArrayList<>(7);
            addUtcTime(jsonObject);

            sessionLog.append("\n" +eventType + " "+ jsonObject.toString());
        } catch (Exception e) {
            logError("", e);
        }
    }

        /**
         * Same steps as logEventSimple, except pendingPairs is replaced last, after the line is
         * already in sessionLog.
         */
        public void logEventDeferred(String eventType) {
            try {
                JSONObject jsonObject = new JSONObject();

                flushActionLog();
                for (Pair val : pendingPairs) {
                    jsonObject.put((String) (val).first, val.second);
                }
                addUtcTime(jsonObject);

                sessionLog.append("\n" +eventType + " "+ jsonObject.toString());
                pendingPairs = new ArrayList<>(7);
            } catch (Exception e) {
                logError("", e);
            }
        }

    /**
     * Like logEventJson, it adds queued pairs and UtcLogTime into the passed object itself.
     */
    public void logEventObject(String eventType, JSONObject jsonObject) {
        try {
            flushActionLog();

            for (Pair val : pendingPairs) {
                jsonObject.put((String) (val).first, val.second);
            }

            pendingPairs = new ArrayList<>(7);
            addUtcTime(jsonObject);

            sessionLog.append("\n" +eventType + " "+jsonObject.toString());
        } catch (Exception e) {
            logError("", e);
        }
    }

    /**
     * Builds a JSON object from UserStatsNew's session, general and rating data plus the UTC time.
     * An exception from any getter goes to logError, which queues error pairs.
     */
    public void logUserStats() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("vidSession", UserStatsNew.getInstance().getSessionData());
            jsonObject.put("vidGeneral", UserStatsNew.getInstance().getGeneralData());
            jsonObject.put("vidRating", UserStatsNew.getInstance().getRatingData());
            // Subscription data is added only for a type longer than two characters, e.g. "" or
            // "no" skip it and "monthly" includes it; a null type throws and ends in logError.
            if (UserStatsNew.getInstance().subscritonType.length()>2) {
                jsonObject.put("vidSubscribe", UserStatsNew.getInstance().getSubscriptionData());
            }
            addUtcTime(jsonObject);
        } catch (Exception e) {
            logError("", e);
        }
    }

    public void setFingerPrint(String data) {
    }

    /**
     * Discards everything collected in sessionLog; pendingPairs and actionLog are left untouched.
     */
    public void resetSessionLog() {
        new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Calendar.getInstance().getTime());
        sessionLog = new StringBuilder();
    }

    /**
     * Writes csvContent's current text to "<created_time_id>.csv" through VideoProjectManager and
     * returns that file. csvContent is not cleared, so repeated calls rewrite the full text.
     */
    public File getCsvFile() {
        String fId=VideoProjectManager.getInstance().getProject().created_time_id;
        String msg = csvContent.toString();
        String fName = fId + ".csv";
        File file = VideoProjectManager.getInstance().writeAppFile(fName, msg);
        return file;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Must run before logging or S3 use. It sets context, credentials, the Firebase instance and
     * actionLog, then starts the country lookup and the session-key thread, both of which finish
     * later.
     */
    public void initialize(Context ctx, String data) {
        this.context = ctx;
        credentialsProvider = new CognitoCachingCredentialsProvider(
                context ,
                "YOUR_COGNITO_IDENTITY_POOL_ID",
                Regions.US_EAST_1);
        // The "s3.endpoint" setting points every S3 call at another store (the local stand-in in
        // tests), reached unsigned, so Cognito is not asked; setRegion below would reset it.
        final String s3Endpoint = System.getProperty("s3.endpoint");
        if (s3Endpoint != null) {
            s3Client = new AmazonS3Client(new AnonymousAWSCredentials()) {
                @Override
                public void setRegion(Region region) {
                    super.setRegion(region);
                    // Every S3 method calls setRegion before its request, so the custom endpoint
                    // is reapplied on each call.
                    setEndpoint(s3Endpoint);
                }
            };
        }
        firebaseAnalytics =
                FirebaseAnalytics.getInstance(context);
        actionLog="";
        // The result is written later on the main thread, so countryName can still be empty right
        // after initialize returns.
        new CountryLookupTask().execute();
        languageCode = Locale.getDefault().getLanguage();
        // Resources.getSystem reports the device's system locale, which can differ from
        // Locale.getDefault when the app sets its own locale.
        deviceLanguage= Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();

        // Returns at once; sessionKeyPrimary, sessionKeySecondary, activeVersions and activeTests
        // keep their old values until the background request succeeds.
        fetchSessionKeys();
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // appVersion stays "" if the package lookup fails.
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the session log into pendingPairs as 256-character chunks, then drains those and every
     * other queued pair into a local JSON object with the UTC time; afterwards sessionLog and
     * pendingPairs are both empty.
     */
    public void logSessionSummary() {
        try {
            JSONObject jsonObject = new JSONObject();
            flushSessionLog();

            for (Pair val : pendingPairs) {
                jsonObject.put((String) (val).first, val.second);
            }
            pendingPairs = new ArrayList<>(7);

            addUtcTime(jsonObject);
        } catch (Exception e) {
            logError("", e);
        }
    }

    /**
     * Uploads to "uploads-bucket" under the UTC key yyyy/MM/dd/aud/<userID>_<fName>.txt, e.g. user
     * "u1" and fName "clip" give yyyy/MM/dd/aud/u1_clip.txt.
     */
    public void uploadAudioText(String fName, File file) {
        DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date = df.format(Calendar.getInstance().getTime());
        // Without credentials, meaning initialize has not run, nothing is uploaded and no error is
        // reported.
        if (credentialsProvider != null) {
            // The shared client is built once on first use, unless initialize already created the
            // endpoint client.
            if (s3Client == null) {
                s3Client = new AmazonS3Client(credentialsProvider);
            }

            // Set on every call; with the endpoint client this also puts the custom endpoint back.
            s3Client.setRegion(
                    Region.getRegion(
                            Regions.US_EAST_1));
            String basePath = "aud/";
            // The transfer runs asynchronously; the method returns once it is queued, and the
            // listener only logs the outcome.
            TransferUtility transferUtility = new TransferUtility(s3Client, context);
            TransferObserver transferObserver=
                    transferUtility.upload(
                            "uploads-bucket",
                            date.substring(0, 4) + "/" + date.substring(4, 6) + "/" + date.substring(6, 8) + "/" + basePath +
                                    UserStatsNew.getInstance().userID + "_" + fName + ".txt",
                            file);
            transferObserver.setTransferListener(new TransferListener() {
                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                }

                @Override
                public void onStateChanged(int id, TransferState newState) {
                                        Log.d("AmazonS3", "state changed");
                }

                @Override
                public void onError(int id, Exception e) {
                    Log.d("AmazonS3", e.getMessage());
                }
            });

        }
    }

    /**
     * Here key is passed as the bucket and fId as the object key of upload(bucket, key, file). The
     * listener stamps audioPacket.uploadedAt on success and clears it on failure, so callers read
     * that field for the result.
     */
    public void uploadFileWithCallback(app.audio.AudioPacket audioPacket,String key, File file, String fId) {
        try {
            if (file != null) {
                if (credentialsProvider != null) {
                    if (s3Client == null) {
                        s3Client = new AmazonS3Client(credentialsProvider);
                    }

                    s3Client.setRegion(
                            Region.getRegion(
                                    Regions.US_EAST_1));

                    TransferUtility transferUtility = new TransferUtility(s3Client, this.context);
                    TransferObserver transferObserver =
                            transferUtility.upload(
                                    key,
                                    fId,
                                    file
                            );

                    transferObserver.setTransferListener(new TransferListener() {

                        // The listener is created per call, so each upload gets its own budget of
                        // two resumes.
                        private int maxRetries = 2;

                        private int retryCount = 0;

                        @Override
                        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                            // Truncating percentage, e.g. 1023 of 1024 bytes gives 99; 1024 of
                            // 1024 gives 100 and stamps uploadedAt, possibly before COMPLETED
                            // arrives.
                            int percentage = (int) ((bytesCurrent / (double)bytesTotal) * 100);
                            if(percentage==100){
                                audioPacket.uploadedAt=new Date();
                            }
                        }

                        @Override
                        public void onStateChanged(int id, TransferState newState) {
                            Log.d("AmazonS3", "state changed");
                            if (newState == TransferState.COMPLETED) {
                                Log.d("awsClient", "Upload Status AWS: completed");
                                audioPacket.uploadedAt=new Date();
                            } else if (newState == TransferState.FAILED) {
                                     AnalyticsModel.getInstance().logMessage(" fail state "  );
                                     // retryCount starts at 0: the first and second FAILED states
                                     // resume the same transfer id, and the third takes the else
                                     // branch. Every failure, retried or not, clears uploadedAt
                                     // and reports onFailed.
                                     if(retryCount!=this.maxRetries){
                                         retryCount++;
                                         transferUtility.resume(id);
                                         audioPacket.uploadedAt=null;
                                         AudioAnalyzer.getInstance().onFailed("Failed to upload video, Problem connecting to server");
                                     }else{
                                         AnalyticsModel.getInstance().logMessage( "uploadAudioWavToS3 fail "  );
                                         audioPacket.uploadedAt=null;
                                         AudioAnalyzer.getInstance().onFailed("Failed to upload video, Problem connecting to server");
                                     }

                            }
                        }

                        @Override
                        public void onError(int id, Exception e) {
                            // Clears uploadedAt and reports onFailed regardless of the retry
                            // count.
                            AnalyticsModel.getInstance().logMessage( "uploadAudioWavToS3 fail "  +e.getMessage());
                            audioPacket.uploadedAt=null;
                            AudioAnalyzer.getInstance().onFailed("Failed to upload video, Problem connecting to server");
                        }


                    });

                }

            }
        } catch (Exception e) {
            // Setup exceptions are logged to sessionLog and mark the packet not uploaded. A null
            // file or missing credentials returns without touching uploadedAt.
            logInfo(e.getMessage());
            audioPacket.uploadedAt=null;
        }
    }

    /**
     * Same key layout as uploadAudioText with a .wav suffix; a null file is skipped, and setup
     * exceptions go to logInfo.
     */
    public void uploadAudioWav(String fName, File file) {

        if (file != null) {
            try {
                DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
                df.setTimeZone(TimeZone.getTimeZone("UTC"));
                String date = df.format(Calendar.getInstance().getTime());

                String year = date.substring(0, 4);
                String month = date.substring(4, 6);
                String day = date.substring(6, 8);
                String userId = UserStatsNew.getInstance().userID;
                if (credentialsProvider != null) {
                    if (s3Client == null) {
                        s3Client = new AmazonS3Client(credentialsProvider);
                    }
                    s3Client.setRegion(
                            Region.getRegion(
                                    Regions.US_EAST_1));

                    String basePath = "aud/";
                    TransferUtility transferUtility = new TransferUtility(s3Client, context);
                    TransferObserver transferObserver =
                            transferUtility.upload(
                                    "uploads-bucket",
                                    date.substring(0, 4) + "/" + date.substring(4, 6) + "/" + date.substring(6, 8) + "/"+ basePath+
                                            UserStatsNew.getInstance().userID+"_"+
                                            fName+".wav",
                                    file);
                    transferObserver.setTransferListener(new TransferListener() {

                        @Override
                        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                        }

                        @Override
                        public void onStateChanged(int id, TransferState newState) {
                            Log.d("AmazonS3", "state changed");

                        }

                        @Override
                        public void onError(int id, Exception e) {
                            Log.d("AmazonS3", e.getMessage());
                        }
                    });
                }
            } catch (Exception e) {
                logInfo(e.getMessage());
            }
        }
    }

    /**
     * The key is yyyy/MM/dd/android_teleprompter/<userID>/<timestamp>_<keyName>, so the same
     * keyName uploaded in different seconds gets distinct keys. Upload errors go to logError,
     * which queues error pairs.
     */
    public void uploadTeleprompterFile(File file, String keyName) {
        DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date = df.format(Calendar.getInstance().getTime());

        if (credentialsProvider != null) {
            if (s3Client == null) {
                s3Client = new AmazonS3Client(credentialsProvider);
            }
            s3Client.setRegion(
                    Region.getRegion(
                            Regions.US_EAST_1));

            String basePath = "android_teleprompter";
            TransferUtility transferUtility = new TransferUtility(s3Client, context);
            TransferObserver transferObserver =
                    transferUtility.upload(
                            "uploads-bucket",
                            date.substring(0, 4) + "/" + date.substring(4, 6) + "/" + date.substring(6, 8) + "/" + basePath + "/" + UserStatsNew.getInstance().userID + "/" + date + "_" + keyName,
                            file);
            transferObserver.setTransferListener(new TransferListener() {

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                }

                @Override
                public void onStateChanged(int id, TransferState newState) {
                    Log.d("AmazonS3", "state changed");

                }

                @Override
                public void onError(int id, Exception e) {
                    AnalyticsModel.getInstance().logError("s3 upload fail ", e);
                }
            });
        }
    }

    /**
     * original is a filesystem path wrapped in a File; the key is
     * yyyy/MM/dd/<userID>/<timestamp>_<name>.
     */
    public void uploadFileFromPath(String original, String name) {
        DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date = df.format(Calendar.getInstance().getTime());

        if (credentialsProvider != null) {
            if (s3Client == null) {
                s3Client = new AmazonS3Client(credentialsProvider);
            }
            s3Client.setRegion(
                    Region.getRegion(
                            Regions.US_EAST_1));

            TransferUtility transferUtility = new TransferUtility(s3Client, context);
            TransferObserver transferObserver =
                    transferUtility.upload(
                            "uploads-bucket",
                            date.substring(0, 4) + "/" + date.substring(4, 6) + "/" + date.substring(6, 8) + "/" + UserStatsNew.getInstance().userID + "/" +
                                    date + "_" + name,
                            new File(original));
            transferObserver.setTransferListener(new TransferListener() {

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                }

                @Override
                public void onStateChanged(int id, TransferState newState) {
                    Log.d("AmazonS3", "state changed");

                }

                @Override
                public void onError(int id, Exception e) {
                    Log.d("AmazonS3", e.getMessage());
                }
            });
        }
    }

    /**
     * Only an existing file goes on to uploadTeleprompterFile, after its size and the free space
     * on its partition are logged. A null file throws inside the try and is reported through
     * logError under this class's simple name.
     */
    public void uploadFile(File file, String keyName) {
        try {
            if (file.exists()) {
                getInstance().logMessage(" size :" + file.length()+" "+file.getFreeSpace() );

                getInstance().uploadTeleprompterFile(file, keyName);
            }
        } catch (Exception e) {
            getInstance().logError(this.getClass().getSimpleName(), e);
        }
    }

    public void uploadCsvLog(boolean isSuccess, boolean saveVideo){
        File csvFile = getInstance().getCsvFile();
        getInstance().uploadFile(csvFile,csvFile.getName());
    }

    /**
     * The device name appears twice in the key: yyyy/MM/dd/<ts>_<device>/<device><ts>.mp4, e.g.
     * device "Abc D1" gives .../<ts>_Abc D1/Abc D1<ts>.mp4, with spaces kept.
     */
    public void uploadVideo(String path) {
        DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss",Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date = df.format(Calendar.getInstance().getTime());

        if (credentialsProvider != null) {
            if (s3Client == null) {
                s3Client = new AmazonS3Client(credentialsProvider);
            }
            s3Client.setRegion(
                    Region.getRegion(
                            Regions.US_EAST_1));
            TransferUtility transferUtility = new TransferUtility(s3Client, context);
            TransferObserver transferObserver =
                    transferUtility.upload(
                            "uploads-bucket",
                            date.substring(0, 4) + "/" + date.substring(4, 6) + "/" + date.substring(6, 8) + "/" + date+"_"+getDeviceName()+"/"+getDeviceName()+date + ".mp4",
                            new File(path));
            transferObserver.setTransferListener(new TransferListener() {

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                }

                @Override
                public void onStateChanged(int id, TransferState newState) {
                    Log.d("AmazonS3", "state changed");

                }

                @Override
                public void onError(int id, Exception e) {
                    Log.d("AmazonS3", e.getMessage());
                }
            });
        }
    }

    /**
     * Queued pairs ride on the next event line. Duplicates are kept here, and on merge a later
     * pair with the same key overwrites an earlier one.
     */
    public void addPair(Pair pair) {
        pendingPairs.add(pair);
    }

    /**
     * The list must hold Pair elements whose first is a String, or the cast fails when the next
     * event reads them.
     */
    public void addPairs(List list) {
        pendingPairs.addAll(list);
    }

    /**
     * Queues one "VidParams" pair of the form "<width> X <height> d:<duration> r:<rotation>
     * P:<path>". Any exception, such as having no current project, queues nothing.
     */
    public void addVideoParams() {
        try {
            String vidDim = VideoProjectManager.getInstance().getProject().originalWidth + " X " + VideoProjectManager.getInstance().getProject().originalHeight;
            String vidParams =
                    " d:" + VideoProjectManager.getInstance().getProject().duration
                            + " r:" + VideoProjectManager.getInstance().getProject().rotationDegree;
            String vidPath = " P:" + VideoProjectManager.getInstance().getProject().originalMp4FilePath;
            Pair<String, String> demoContent = new Pair<>("VidParams",
                    vidDim + vidParams + vidPath);
            pendingPairs.add(demoContent);
        } catch (Exception e) {
        }
    }

    /**
     * Returns false both when credentials are missing and when the call throws, so a network error
     * looks the same as a missing object.
     */
    public boolean doesObjectExist(String bucket, String key) {
        boolean exists=false;
        try {


            if (credentialsProvider != null) {
                if (s3Client == null) {
                    s3Client = new AmazonS3Client(credentialsProvider);
                }
                s3Client.setRegion(
                        Region.getRegion(
                                Regions.US_EAST_1));
                exists = s3Client.doesObjectExist(bucket,key);
                return exists;
            }
        }catch(Exception e){

        }
        return exists;
    }

    /**
     * Returns the object's text, or "" when credentials are missing, the request fails (logged
     * through logInfo) or reading the stream fails; try-with-resources closes the stream.
     */
    public String readS3Object(String bucket, String key){

        String content="";
        S3Object o;
        try {
            if (credentialsProvider != null) {
                if (s3Client == null) {
                    s3Client = new AmazonS3Client(credentialsProvider);
                }
                s3Client.setRegion(
                        Region.getRegion(
                                Regions.US_EAST_1));

                 o = s3Client.getObject(new GetObjectRequest(bucket, key));
            }else{
                return content;
            }
        }catch(Exception e){
            logInfo(e.getMessage());
            return content;
        }
        try (InputStream is = o.getObjectContent()) {
            content = IOUtils.toString(is);
        } catch (Exception e) {
            content = "";
        }
        return content;
    }

    /**
     * All exceptions are swallowed, including the one from a null firebaseAnalytics before
     * initialize.
     */
    public void logSelectContent(Bundle bundle) {
        try {
         firebaseAnalytics.logEvent("select_content",bundle);
        } catch (Exception e) {
        }
    }

    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix test ignores case, so the maker is not repeated: manufacturer "abc" with
        // model "abc d1" gives "Abc d1", and with model "D1" gives "Abc D1".
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalizeFirst(model);
        } else {
            return capitalizeFirst(manufacturer) + " " + model;
        }
    }

    /**
     * Returns the full printStackTrace text, causes included, which logError then splits into
     * chunks.
     */
    public String getStackTraceString(Exception e) {
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        String stacktrace = result.toString();
        return stacktrace;
    }

    /**
     * Returns the live list. Event methods replace it rather than clear it, so a reference held
     * here goes stale after the next event.
     */
    public List<Pair> getPendingPairs() {
        return pendingPairs;
    }

    /**
     * Uses local time, not UTC; it prefixes Crashlytics lines and logError's stack pair keys.
     */
    public String getTimeOfDay() {
        DateFormat df = new SimpleDateFormat("HHmmss",Locale.US);
        String date = df.format(Calendar.getInstance().getTime());
        return date;
    }



    /**
     * Substring match: "ab" is found in "xabc", so a name contained in another test's name also
     * matches, and an empty name always matches.
     */
    public boolean hasActiveTest(String testName){
        return activeTests.indexOf(testName)>-1;

    }

    /**
     * Stamps the UTC time as yyyyMMdd_HHmmss under UtcLogTime, replacing any caller value for that
     * key. Errors are swallowed.
     */
    public void addUtcTime(JSONObject jsonObject) {
        try {
            DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss",Locale.US);
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            String date = df.format(Calendar.getInstance().getTime());
            jsonObject.put("UtcLogTime", date);
        } catch (Exception e) {
        }
    }

    /**
     * Sends the message to three places: actionLog, which the next event flushes; Crashlytics with
     * a local-time prefix; and sessionLog followed by a space.
     */
    public void logMessage(String message) {
        try {
            actionLog += " " + message;
            String time = getTimeOfDay();
           FirebaseCrashlytics.getInstance().log(time+" "+message);
            sessionLog.append(message+" " );
        } catch (Exception e) {
        }
    }

    /**
     * Splits actionLog into 256-character pairs VidActionLog_0, _1, and so on. For example, 600
     * characters give chunks of 256, 256 and 88, while exactly 256 gives a single pair because the
     * > test fails.
     */
    public void flushActionLog() {
        int n=0;
        while(actionLog.length()>0) {
            if (actionLog.length() > 256) {
                String actionString=actionLog.substring(0, 256);
                addPair(new Pair("VidActionLog_" + n, actionString));
                n++;
                actionLog = actionLog.substring(256);
            }else{
                String actionString=actionLog;
                addPair(new Pair("VidActionLog_" + n, actionString));
                actionLog="";
            }
        }
        actionLog="";
    }

    /**
     * Chunks a copy of sessionLog the same way under keys VidsessionLog_n, then empties
     * sessionLog. The chunks reach a record only when a later step drains pendingPairs.
     */
    public void flushSessionLog() {
        try {
            String sessionLogLocal=sessionLog.toString();
            int n=0;
            while(sessionLogLocal.length()>0) {
                if (sessionLogLocal.length() > 256) {
                    String actionString=sessionLogLocal.substring(0, 256);
                    addPair(new Pair("VidsessionLog_" + n, actionString));
                    n++;
                    sessionLogLocal = sessionLogLocal.substring(256);
                }else{
                    String actionString=sessionLogLocal;
                    addPair(new Pair("VidsessionLog_" + n, actionString));
                   sessionLogLocal="";
                }
            }
            sessionLog=new StringBuilder();
        } catch (Exception e) {
        }
    }

    /**
     * addVideoParams runs first so that its queued pair is merged by logEventObject into the
     * "Duration" event, alongside the locale tag and the project id.
     */
    public void logDuration(int orientation, int bitrate, double duration, String dim) {
        DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss",Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date = df.format(Calendar.getInstance().getTime());
        String year = date.substring(0, 4);
        String month = date.substring(4, 6);
        String day = date.substring(6, 8);
        try{
            JSONObject jsonObject = new JSONObject();
            addVideoParams();
            jsonObject.put("defaultLanguageCode", VideoProjectManager.getInstance().getLocaleTag());
            jsonObject.put("vidID", VideoProjectManager.getInstance().getProject().created_time_id);
            logEventObject("Duration", jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * Queues err_msg and the stack trace as 256-character pairs keyed <HHmmss>stack_<n>, which
     * stay in pendingPairs until the next event; the exception also goes to Crashlytics. A null
     * exception throws at getMessage and is swallowed before anything is queued.
     */
    public void logError(String msg, Exception e) {
        try {
            logInfo("AutoCapError " + msg + " "+e.getMessage());
            String time = getTimeOfDay();
            // Two errors logged in the same second share their stack keys, so the later one
            // overwrites the earlier when merged.
            addPair(new Pair("err_msg", msg));
            FirebaseCrashlytics.getInstance().recordException(e);

                String stackString= getStackTraceString(e);
                int n = 0;
                List<Pair> errPairs = new ArrayList<>();
                while (stackString.length() > 0) {
                    if (stackString.length() > 256) {
                        String actionString = stackString.substring(0, 256);
                        addPair(new Pair(time + "stack_" + n, actionString));
                        n++;
                        stackString = stackString.substring(256);
                    } else {
                        addPair(new Pair(time + "stack_" + n, stackString));
                        stackString = "";
                    }
                }
        } catch (Exception e1) {
        }
    }

    /**
     * The error pairs are queued first so the AutoCapError event carries them straight away.
     */
    public void logErrorAndEvent(String msg, Exception e) {
        logError(msg,e);
        logEventSimple("AutoCapError");
    }

    /**
     * Only read in this class, by getCsvFile; nothing here appends to it or clears it.
     */
    public StringBuilder csvContent = new StringBuilder();
    /**
     * Pairs waiting for the next event line; event methods replace it with a fresh list after
     * merging.
     */
    List<Pair> pendingPairs = new ArrayList<>(7);
    /**
     * Set from the "fatchi" field by fetchSessionKeys, and null until that request succeeds.
     */
    public String sessionKeyPrimary;
    public String sessionKeySecondary;


    /**
     * sessionLog gets a local timestamp prefix and a newline, while logcat and Crashlytics get the
     * bare message. Unlike logMessage, nothing goes to actionLog.
     */
    public void logInfo(String msg ) {
        DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss",Locale.US);
        String date = df.format(Calendar.getInstance().getTime());
        String msgToLog = date + " "+ msg;
        Log.i("AnalyticsModel",msg);
        sessionLog.append(msgToLog+"\n");
        FirebaseCrashlytics.getInstance().log(msg);
    }

    /**
     * Text over 4000 characters is logged in pieces. Each piece ends at the last newline within
     * the next 4000 characters, and that newline is dropped.
     */
    public void logLongMessage(String earlierMessage) {
        try {
            if (earlierMessage.length() > 4000) {
                String msg = earlierMessage;
                while (msg.length() > 1) {
                    int maxLogSize = 4000;
                    int maxIndex = Math.min(msg.length(), maxLogSize);
                    String truncMsg = msg.substring(0, maxIndex);
                    int lastNewLine = truncMsg.lastIndexOf("\n");
                    if (lastNewLine > -1) {
                        maxIndex = lastNewLine;
                    }
                    String fsubstring = msg.substring(0, maxIndex);
                    Log.i("AnalyticsModel", fsubstring);
                    msg = msg.substring(maxIndex + 1);
                }
            } else {
                Log.i("AnalyticsModel", earlierMessage);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Runs the session request on a plain thread. The four fields are set in order, so a missing
     * key leaves the later ones unset, and any failure goes through logErrorAndEvent from that
     * thread.
     */
    public void fetchSessionKeys(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = new AndroidSubscriptionManager(context).logUserSession();
                    JSONObject jsonObject = new JSONObject(response);
                    sessionKeyPrimary = jsonObject.getString("fatchi");
                    sessionKeySecondary = jsonObject.getString("hooli");
                    activeVersions = jsonObject.getString("activeVersions")  ;
                    activeTests = jsonObject.getString("activeTests")  ;
                } catch (Exception e) {
                    logErrorAndEvent("keys",e);
                }
            }
        }).start();
    }

}
