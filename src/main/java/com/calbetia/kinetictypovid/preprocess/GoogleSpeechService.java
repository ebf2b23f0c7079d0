/*
 * Bound Android service that gets an access token on a background AsyncTask, opens a channel to
 * the speech host on port 443, and sends audio to it, passing results and errors to registered
 * listeners. The token task reads a cached token from SharedPreferences or loads and parses one
 * from AppSettings. On the main thread it then builds the channel with AuthHeaderInterceptor and
 * schedules tokenRefresher to repeat the fetch. Both recognize methods block the calling thread,
 * polling once a second until onPostExecute has set speechClient. The listeners list and
 * speechClient are shared by the token task, the observers and the callers.
 */
package com.calbetia.kinetictypovid.preprocess;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.util.Pair;

import c.e.d.a.a.i_2;
import c.e.d.a.a.j_2;

import com.calbetia.kinetictypovid.R;
import com.calbetia.kinetictypovid.model.AppLogger;
import com.calbetia.kinetictypovid.model.AppSettings;
import com.calbetia.kinetictypovid.preprocess.audio.AudioSegment;

import f.a.f1;
import f.a.g1;
import f.a.l1.e0;
import f.a.p0;
import f.a.s0;
import f.a.t0;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class GoogleSpeechService extends Service {
    /**
     * Given to the credentials built in onPostExecute.
     */
    public static final List<String> scopes = Collections.singletonList("https://www.googleapis.com/auth/cloud-platform");
    /**
     * Static and set only between onCreate and onDestroy; onPostExecute treats null as a sign that
     * the service is gone and skips channel setup.
     */
    private static Handler uiHandler;
    private final LocalBinder binder = new LocalBinder();
    /**
     * Iterated by every error and result callback, and by the token task on failure; nothing is
     * ever removed.
     */
    private final ArrayList<RecognitionListener> listeners = new ArrayList<>();
    /**
     * Non-null only while a fetch is running, so fetchAccessToken can skip starting a second task;
     * onPostExecute clears it on every path.
     */
    private volatile AccessTokenTask tokenTask;
    /**
     * The API used to perform recognition.
     */
    private c.e.d.a.a.g_2.b_2 speechClient;
    /**
     * The API used to query remote operations.
     */
    private c.e.h.a_2.b_2 operationsClient;
    /**
     * Shared observer for recognize(byte[]); only the first alternative of the first result is
     * forwarded, always with isFinal set to true.
     */
    private final f.a.o1.f_2<c.e.d.a.a.e_2> responseObserver = new f.a.o1.f_2<c.e.d.a.a.e_2>() {
        @Override
        public void a(Throwable t) {
            for (RecognitionListener listener : listeners) {
                listener.onError(t.getMessage());
            }
        }

        @Override
        public void b() {
            Log.i("SpeechService", "API completed.");
        }

        @Override
        public void c(c.e.d.a.a.e_2 value) {
            String text = null;
            List<j_2> alternatives = null;
            // The count checks guard the index-0 reads; a response with no results or no
            // alternatives leaves text null.
            if (value.D() > 0) {
                i_2 result = value.C(0);
                if (result.C() > 0) {
                    c.e.d.a.a.h_2 alt = result.B(0);
                    text = alt.B();
                    alternatives = alt.C();
                }
            }
            // A null text means listeners are not called at all, unlike the per-segment observer.
            if (text != null) {
                for (RecognitionListener listener : listeners) {
                    listener.onInterimResult(text, alternatives, true);
                }
            }
        }
    };


    private void fetchAccessToken() {
        if (tokenTask != null) {
            return;
        }
        tokenTask = new AccessTokenTask();
        tokenTask.execute();
    }

    /**
     * Works only with the LocalBinder returned by onBind; any other IBinder makes the cast throw
     * ClassCastException.
     */
    public static GoogleSpeechService fromBinder(IBinder binder) {
        return ((LocalBinder) binder).getService();
    }

    public void addListener(RecognitionListener listener) {
        listeners.add(listener);
    }

    /**
     * If speechClient is still null after the wait, the call on it throws NullPointerException.
     * That is only logged here, and no listener hears of it.
     */
    public void recognize(byte[] data) {

        try {
            // Wait for the client to be created by the token task
            int tries = 0;
            // Each try sleeps 1000 ms, so the wait lasts at most about 8 seconds.
            while ((speechClient == null) && tries < 8) {
                Thread.sleep(1000);
                tries++;
            }

            c.e.d.a.a.b_2.c_2 pConfig = c.e.d.a.a.b_2.N();
            pConfig.z(c.e.d.a.a.b_2.b_3.LINEAR16);
            pConfig.A(AppSettings.getInstance().languageCode);
            pConfig.C(16000);
            pConfig.y(true);


            c.e.d.a.a.d_2.b_2 newBuilder = c.e.d.a.a.d_2.H();
            newBuilder.y(pConfig.i());


            c.e.d.a.a.a_2.c_2 pConfig2 = c.e.d.a.a.a_2.G();
            pConfig2.x(c.e.i.e_2.j(data));
            newBuilder.x(pConfig2.i());


            speechClient.c(newBuilder.i(), responseObserver);
        } catch (Exception e) {
            AppLogger.getInstance().logException(GoogleSpeechService.class.getSimpleName(), e);

        }
    }

    /**
     * Waits up to 20 one-second tries for the client. At tries 6, 12 and 18 it asks for a token
     * again, and each request returns at once if a task is already running.
     */
    public void recognizeSegment(final AudioSegment segment) {
        try {
            int tries = 0;
            while ((speechClient == null) && tries < 20) {
                Thread.sleep(1000);
                tries++;
                if (0 == tries % 6) {
                    fetchAccessToken();  // try to get token again
                }
            }
            // A new observer is built for each call so that every response stays tied to its own
            // segment.
            f.a.o1.f_2<c.e.d.a.a.e_2> responseObserver3 = new f.a.o1.f_2<c.e.d.a.a.e_2>() {
                @Override
                public void a(Throwable t) {
                    AppLogger.getInstance().log("gc recognition failed" + t.getMessage());
                    try {
                        // The error path sets resultReceived too, so a later value for the same
                        // segment is logged as a duplicate.
                        segment.resultReceived = true;
                    } catch (Exception ex) {
                    }
                    for (RecognitionListener listener : listeners) {
                        listener.onError(t.getMessage());
                    }
                }

                @Override
                public void b() {
                    Log.i("SpeechService", "API completed.");
                }

                @Override
                public void c(c.e.d.a.a.e_2 value) {
                    String text = null;
                    List<j_2> alternatives = null;
                    if (value.D() > 0) {
                        i_2 result = value.C(0);
                        if (result.C() > 0) {
                            c.e.d.a.a.h_2 alt = result.B(0);
                            text = alt.B();
                            alternatives = alt.C();
                        }
                    }
                    // A repeated value is only logged and is still delivered. Text may be null
                    // here, and listeners are called anyway.
                    if (segment.resultReceived) {
                        AppLogger.getInstance().log("Dup gc result:" + text);
                    }
                    segment.resultReceived = true;

                    for (RecognitionListener listener : listeners) {
                        listener.onSegmentResult(text, alternatives, segment);
                    }

                }
            };

            c.e.d.a.a.b_2.c_2 pConfig = c.e.d.a.a.b_2.N();
            pConfig.z(c.e.d.a.a.b_2.b_3.LINEAR16);
            pConfig.A(AppSettings.getInstance().languageCode);
            pConfig.C(16000);
            pConfig.y(true);

            // These two settings are added only on the segment path; recognize(byte[]) leaves them
            // at their builder defaults.
            pConfig.x(true);
            pConfig.B(1);

            c.e.d.a.a.d_2.b_2 newBuilder = c.e.d.a.a.d_2.H();
            newBuilder.y(pConfig.i());


            c.e.d.a.a.a_2.c_2 pConfig2 = c.e.d.a.a.a_2.G();
            pConfig2.x(c.e.i.e_2.j(segment.audioBuffer.toByteArray()));
            newBuilder.x(pConfig2.i());

            speechClient.c(newBuilder.i(), responseObserver3);

        } catch (Exception e) {
            AppLogger.getInstance().logException(GoogleSpeechService.class.getSimpleName(), e);
            for (RecognitionListener l : listeners) {
                l.onError("api not available");
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The Handler binds to the looper of the thread that runs onCreate; tokenRefresher is
        // posted to it later.
        uiHandler = new Handler();
        fetchAccessToken();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pending refreshes are removed before the handler is nulled, so no token fetch starts
        // after destruction.
        uiHandler.removeCallbacks(tokenRefresher);
        uiHandler = null;

        if (speechClient != null) {
            p0 channel = (p0) speechClient.b();
            if (channel != null && !channel.j()) {
                try {
                    // Waits at most 5 seconds on the result of k(). An interruption is only
                    // logged, and the client is cleared either way.
                    channel.k().i(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Log.e("SpeechService", "Error shutting down the gRPC channel.", e);
                }
            }
            speechClient = null;
        }


    }

    /**
     * Wraps each call so that, just before it starts, the headers that the credentials return for
     * the call's service URI are merged into its metadata.
     */
    private static class AuthHeaderInterceptor implements f.a.h_2 {
        private final c.e.c.a_2 credentials;
        /**
         * Holds the last header map and its converted form, so the conversion is skipped while the
         * credentials keep returning the same map object.
         */
        private Map<String, List<String>> cachedAuthMap;
        private s0 cachedHeaders;

        AuthHeaderInterceptor(c.e.c.a_2 credentials2) {
            credentials = credentials2;
        }

        /**
         * An IOException from the credentials is rethrown as g1 built from f1.k, which makes the
         * call's start fail.
         */
        private Map<String, List<String>> fetchHeaders(URI uri) throws g1 {
            try {
                return credentials.a(uri);
            } catch (IOException e) {
                throw f1.k.q(e).c();
            }
        }

        /**
         * Rebuilds the URI with port -1 and keeps every other part. For example, authority
         * host:443 becomes host with no port.
         */
        private URI stripDefaultPort(URI uri) throws g1 {
            try {
                return new URI(uri.getScheme(), uri.getUserInfo(), uri.getHost(), -1, uri.getPath(), uri.getQuery(), uri.getFragment());
            } catch (URISyntaxException ex) {
                throw f1.k.r("Unable to construct service URI after removing port").q(ex).c();
            }
        }

        /**
         * Builds an https URI from the channel authority and "/" plus t0.a(method.c()). Only port
         * 443 is removed; any other port stays in the URI, and a null authority throws.
         */
        private URI buildServiceUri(f.a.e_2 channel, t0<?, ?> method) throws g1 {
            String authority = channel.a();
            if (authority != null) {
                String str = "https";
                String str2 = "/" + t0.a(method.c());
                URI uri = null;
                try {
                    uri = new URI(str, authority, str2, null, null);

                    return uri.getPort() == 443 ? stripDefaultPort(uri) : uri;

                } catch (URISyntaxException ex) {
                    throw f1.k.r("Unable to construct service URI for auth").q(ex).c();
                }

            }
            else
                throw f1.k.r("Channel has no authority").c();
        }

        /**
         * Each value is added under its name separately, so a name with three values appears three
         * times; a null map gives empty headers.
         */
        private static s0 toMetadata(Map<String, List<String>> map) {
            s0 headers = new s0();
            if (map != null) {
                for (String str : map.keySet()) {
                    s0.g_2 key = s0.g_2.d(str, s0.c_4);
                    for (String value : map.get(str)) {
                        headers.m(key, value);
                    }
                }
            }
            return headers;
        }

        @Override
        public <ReqT, RespT> f.a.g_2<ReqT, RespT> a(t0<ReqT, RespT> method, f.a.d_2 callOptions, final f.a.e_2 channel) {
            return new f.a.j_2.b_2<ReqT, RespT>(channel.h(method, callOptions)) {
                @Override
                protected void g(f.a.g_2.a_2<RespT> responseListener, s0 headers) throws g1 {

                    URI uri = buildServiceUri(channel, method);

                    synchronized (this) {
                        Map<String, List<String>> newMap = fetchHeaders(uri);
                        // The != compares references, so a new map object is converted again even
                        // when its content is equal; the null check covers the first call.
                        if (cachedAuthMap == null || cachedAuthMap != newMap) {
                            cachedAuthMap = newMap;
                            cachedHeaders = toMetadata(cachedAuthMap);
                        }
                        headers.j(cachedHeaders);
                    }

                    // The call is started on the delegate only after the auth headers have been
                    // merged in.
                    f().e(responseListener, headers);
                }
            };
        }
    }

    public interface RecognitionListener {
        public void onError(String s);
        public void onInterimResult(String text, List<j_2> alternatives, boolean isFinal);
        public void onSegmentResult(String text, List<j_2> alternatives, AudioSegment segment);
    }

    /**
     * Runs off the main thread in doInBackground and hands the token, or null, to onPostExecute on
     * the main thread.
     */
    private class AccessTokenTask extends AsyncTask<Void, Void, c.e.c.b.a_2> {
        @Override
        protected c.e.c.b.a_2 doInBackground(Void... params) {
            c.e.c.b.a_2 token;
            SharedPreferences prefs = getSharedPreferences("SpeechService", MODE_PRIVATE);

            String tokenValue = prefs.getString("access_token_value", null);
            long expirationTime = prefs.getLong("access_token_expiration_time", -1);
            // A cached token is reused only if it expires more than 1,800,000 ms (30 minutes) from
            // now. One expiring in 20 minutes is fetched again.
            if (tokenValue != null && expirationTime > 0 && expirationTime > System.currentTimeMillis() + 1800000) {
                return new c.e.c.b.a_2(tokenValue, new Date(expirationTime));
            }

            // Request a new token
            getResources().openRawResource(R.raw.crdold);
            getResources().openRawResource(R.raw.crdold);

            try {
                AppSettings.getInstance().loadAccessToken();

                // The token is kept as "AccessToken{tokenValue=..., expirationTimeMillis=...}"
                String tval = AppSettings.getInstance().accessTokenString;
                // For example, "AccessToken{tokenValue=abc, expirationTimeMillis=5000}" becomes
                // "tokenValue=abc, expirationTimeMillis=5000" and splits into the token part and "
                // expirationTimeMillis=5000", giving 5000 ms. The token value must not contain a
                // comma or a closing brace.
                tval = tval.replace("AccessToken{", "").replace("}", "");
                String[] v2 = tval.split(",");

                String tn = v2[0].replace("tokenValue=", "").trim();
                long millis = Long.parseLong(v2[1].replace("expirationTimeMillis=", "").trim());
                Date d = new Date(millis);

                token = new c.e.c.b.a_2(v2[0].replace("tokenValue=", ""), d);

                // Cache the access token.
                prefs.edit()
                        .putString("access_token_value", token.b())
                        .putLong("access_token_expiration_time", token.a().getTime())
                        .apply();

                return token;
            } catch (Exception e) {
                List<Pair<String, String>> vl = new ArrayList(5);
                StringWriter stringWriter = new StringWriter();
                e.printStackTrace(new PrintWriter(stringWriter));
                vl.add(new Pair("VidError ", e.getMessage()));
                vl.add(new Pair("stack", stringWriter.toString()));
                AppLogger.getInstance().logEvent("api token failed", (List) vl);
                for (RecognitionListener l : listeners) {
                    l.onError("api not available");
                }
                Log.e("SpeechService", "Failed to obtain access token.", e);
                return null;
            }

        }

        @Override
        protected void onPostExecute(c.e.c.b.a_2 accessToken) {
            // Clearing tokenTask on this early return lets a later fetchAccessToken start a new
            // task.
            if (accessToken == null || uiHandler == null) {
                GoogleSpeechService.this.tokenTask = null;
                return;
            }

            // The credentials always return this same token from d(), and the interceptor reads
            // headers from them.
            c.e.c.b.c_2 credentials = new c.e.c.b.c_2(accessToken) {
                @Override
                public c.e.c.b.a_2 d() {
                    return accessToken;
                }
            };

            credentials.g(scopes);

            GoogleSpeechService.this.tokenTask = null;
            final c.e.c.b.a_2 mAccessToken = accessToken;

            f.a.m1.e_2 channelBuilder = (f.a.m1.e_2) new f.a.m1.f_2().c("speech.googleapis.com", 443);
            channelBuilder.i(new e0());

            channelBuilder.g(new f.a.h_2[]{new AuthHeaderInterceptor(credentials)});
            f.a.p0 x = channelBuilder.a();

            // On a refresh, the old client's channel gets the same k() call that onDestroy uses,
            // but without waiting, before the client is replaced.
            if (speechClient != null) {
                p0 oldChannel = (p0) speechClient.b();
                if (oldChannel != null && !oldChannel.j()) {
                    oldChannel.k();
                }
            }
            // Both clients share channel x and therefore the same auth interceptor.
            speechClient = c.e.d.a.a.g_2.b(x);

            operationsClient = c.e.h.a_2.a(x);

            // Delay is max(expiry − now − 60000, 1800000). A token expiring in 3,600,000 ms
            // refreshes after 3,540,000 ms. One expiring in 600,000 ms would give 540,000 ms, so
            // the 1,800,000 ms floor is used instead.
            if (uiHandler != null && accessToken != null && mAccessToken.a() != null)
                uiHandler.postDelayed(tokenRefresher, Math.max(mAccessToken.a().getTime() - System.currentTimeMillis() - 60000, 1800000));
        }
    }

    /**
     * Starts a new token task, which reuses the cached token whenever it is still more than 30
     * minutes from expiry.
     */
    private final Runnable tokenRefresher = new Runnable() {
        @Override
        public void run() {
            fetchAccessToken();
        }
    };

    private class LocalBinder extends Binder {
        GoogleSpeechService getService() {
            return GoogleSpeechService.this;
        }
    }
}
