/*
 * Keeps one process-wide record of usage counters, subscription details and a user ID, reached
 * through getInstance. The first call loads a saved record through VideoProjectManager, or builds
 * a fresh one seeded from the first project entry. It then overwrites the saved-project and
 * transcode counts with the movie files found. The user ID starts with a yyyyMMdd_HHmmss
 * timestamp, and getUserDate parses it back so the install-age checks can compare it with the
 * current time. The get...Data methods flatten fields into short tagged strings for logging.
 */
package com.calbetia.autocapCommon.model;

import android.os.Handler;
import android.util.Pair;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class UserStatsNew {

    public String rateHistory = "";
    public String densityAvg = "";
    public int unSupportedCount = 0;
    public int gptRequestCount = 0;
    public String subscribtionExpiryDate = "";
    public String email = "";
    /**
     * Runs for every new object, including those made by getInstance(String). The first 15
     * characters are the timestamp that getUserDate reads back, followed by an underscore and the
     * device name.
     */
    public String userID = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date()) + "_" + AnalyticsModel.getInstance().getDeviceName();
    public int totalSessions = 0;
    public int currentSessionTextEdit;
    public int currentSessionNewSentence;
    public int currentSessionTimeDrag;
    public int currentSessionUniqClick;
    public int currentSessionSentenceDeleted;
    /**
     * "n" means no subscription for isSubscribed. Values starting with "external" enable the
     * expiry check in checkExternalubscription.
     */
    public String subscritonType = "n";
    public double totalSentDuration = 0;
    public double totalAnalizedDuration = 0;
    public int sentPackets = 0;
    public int sentPacketsReturned = 0;
    public String subscritonStartDate = "";
    public String subscritonOrderID = "";
    public String subscribtionPurchaseToken = "";
    public boolean subscribtionPurchaseTokenRegistered = false;
    public String logoPath = "";

    /**
     * Later calls return the cached object without reloading, until getInstance(String) or
     * setInstance replaces it.
     */
    public static UserStatsNew getInstance() {
        if (instance == null) {

            // A null result means nothing was saved, so a fresh record is built below.
            instance = VideoProjectManager.getInstance().loadUserStats();

            if (instance == null) {
                instance = new UserStatsNew();

                try {
                    // A positive count replaces the timestamp prefix of the ID with the pair's
                    // first value and carries the count into totalProjects. Any exception, such as
                    // a null pair, is logged, and the fresh timestamp ID is kept.
                    Pair<String, Integer> lastProjectUserID = VideoProjectManager.getInstance().getFirstProjectEntry();
                    if (lastProjectUserID.second > 0) {
                        instance.userID = lastProjectUserID.first + "_" + AnalyticsModel.getInstance().getDeviceName();
                        instance.totalProjects = lastProjectUserID.second;
                    }
                } catch (Exception e) {
                    AnalyticsModel.getInstance().logError("", e);
                }
            } else {
                // instance is already assigned here, so the getInstance calls inside
                // checkExternalubscription return this object instead of recursing. The boolean
                // result is discarded; only its expiry logging matters here.
                instance.checkExternalubscription();
            }

            AnalyticsModel.getInstance().logMessage(instance.userID + " " + AnalyticsModel.getInstance().countryName);

            // first is the saved-project count and second the transcode count; they replace
            // whatever values were loaded.
            Pair<Integer, Integer> moveifiles = VideoProjectManager.getInstance().countMovieFiles();

            instance.totalSavedProjects = moveifiles.first;
            instance.totalSavedTranscodes = moveifiles.second;

            // firstInstall is logged only when there are no movie files and the ID timestamp is
            // under 2 seconds old. new Handler() binds to the calling thread's Looper, so this
            // path needs a Looper thread.
            if (instance.totalSavedProjects + instance.totalSavedTranscodes == 0)
                if (isRightAfterInstall(instance.userID))
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AnalyticsModel.getInstance().logEventSimple("firstInstall");
                        }
                    }, 5000);
        }
        return instance;
    }

    /**
     * Replaces the shared record with a blank one carrying the given ID; all counters and
     * subscription fields return to their defaults.
     */
    public static UserStatsNew getInstance(String clonedUserID) {
        instance = new UserStatsNew();
        instance.userID = clonedUserID;

        return instance;
    }

    /**
     * Parses the first 15 characters in the default time zone. A parse failure falls back to the
     * current time, and an ID shorter than 15 characters throws StringIndexOutOfBoundsException.
     */
    public static Date getUserDate(String userID) {
        String date = userID.substring(0, 15);

        Date instalDate = new Date();
        DateFormat lvDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        try {
            instalDate = lvDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return instalDate;
    }

    /**
     * True when less than 2000 ms has passed since the ID timestamp, which has only second
     * precision.
     */
    public static boolean isRightAfterInstall(String userID) {

        return (new Date().getTime() < getUserDate(userID).getTime() + 2000);
    }

    public static void setInstance(UserStatsNew userStatsNew) {
        instance = userStatsNew;
    }

    public int totalProjects = 0;
    public int totalTranscodes = 0;
    public int totalPurchases = 0;
    public int totalShares = 0;


    public int totalSavedTranscodes;
    public int totalSavedProjects;

    public int totalRemoveClicked;

    public boolean clickedRate = false;

    /**
     * Shared by both getInstance overloads and setInstance.
     */
    static UserStatsNew instance;

    /**
     * Reads the shared instance rather than this. Returns true only for an external subscription
     * whose expiry is not yet past. An expired one logs an event and returns false, and any other
     * type returns false. An expiry string that Date(String) can't parse throws
     * IllegalArgumentException.
     */
    public boolean checkExternalubscription() {

        if (UserStatsNew.getInstance().subscritonType.startsWith("external")) {

            Date expiredDate = new Date(UserStatsNew.getInstance().subscribtionExpiryDate);

            if (expiredDate.before(new Date())) {

                List<Pair<String, String>> parameters = new ArrayList<>(4);

                parameters.add(new Pair<>("type", UserStatsNew.getInstance().subscritonType));
                // The order ID is sent under the "email" key.
                parameters.add(new Pair<>("email", UserStatsNew.getInstance().subscritonOrderID));
                parameters.add(new Pair<>("expireDate", UserStatsNew.getInstance().subscribtionExpiryDate));
                parameters.add(new Pair<>("startDate", UserStatsNew.getInstance().subscritonStartDate));

                AnalyticsModel.getInstance().logEventWithPairs("external unsubscribe", parameters);
                return false;
            } else
                return true;
        }
        return false;
    }

    public String getGeneralData() {

        // TSd adds 15 seconds per sent packet. TC multiplies 0.006 by the analyzed duration's
        // 15-second blocks, rounded up, plus packets: 40 s and 2 packets gives ceil(2.67)=3, plus
        // 2 is 5, so "0.03". String.format uses the default locale's decimal separator.
        return subscritonType + " prj:" + totalProjects + " TSd:" + String.format("%.2f", (totalSentDuration + sentPackets * 15.0)) + " rh:" + rateHistory +
                " sp:" + sentPackets + " TC:" + String.format("%.2f", (.006) * (Math.ceil(totalAnalizedDuration / 15) + sentPackets)) + " Tr:" + totalTranscodes + " Pr:" + totalPurchases +
                " Rc:" + totalRemoveClicked + " Sh" + totalShares + " sp:" + totalSavedProjects + "st:" + totalSavedTranscodes + (!logoPath.equals("") ? (" ad:" + logoPath) : "");
    }


    /**
     * Same test as isRightAfterInstall, with a 10-second window instead of 2.
     */
    public boolean isAfterFirstInstall() {

        return (new Date().getTime() < getUserDate(userID).getTime() + 10000);
    }

    /**
     * For example, minutes=5 adds 300000 ms to the ID time. Both timestamps are logged before
     * comparing.
     */
    public boolean isAfterMinutes(int minutes) {
        Date now = new Date();

        long insTime = getUserDate(userID).getTime() + minutes * 60000;
        long checkTime = now.getTime();
        AnalyticsModel.getInstance().logLongMessage(String.valueOf(checkTime));
        AnalyticsModel.getInstance().logLongMessage(String.valueOf(insTime));

        return (now.getTime() > insTime);
    }


    public String getRatingData() {
        // tr/p uses double division, so zero projects yields Infinity or NaN instead of throwing.
        // 6 transcodes over 4 projects prints "1.50".
        return " tr:" + totalTranscodes + " p:" + totalProjects + " tr/p:" + String.format("%.2f", totalTranscodes * 1.0 / totalProjects) + " des:" + densityAvg + " unsup:" + unSupportedCount + " rh:" + rateHistory;
    }

    public boolean isSubscribed() {
        // Any type other than "n" counts, including an expired external one.
        return !subscritonType.equals("n");
    }


    public String getSessionData() {

        return ("Te:" + currentSessionTextEdit + " Ns:" + currentSessionNewSentence + " Td:" + currentSessionTimeDrag + " Uc:" + currentSessionUniqClick + " De:" + currentSessionSentenceDeleted);
    }

    /**
     * Clears only the per-session counters; lifetime totals are kept.
     */
    public void newSession() {
        currentSessionTextEdit = 0;
        currentSessionNewSentence = 0;
        currentSessionTimeDrag = 0;
        currentSessionUniqClick = 0;
        currentSessionSentenceDeleted = 0;

    }

    public String getSubscriptionData() {

        return subscritonOrderID + " " + subscritonStartDate + " " + subscribtionPurchaseToken;
    }

    public boolean shouldShowMigrationDialog() {
        // Short-circuits left to right, so the expiry check and its logging run only for
        // non-premium users with an external type.
        return !app.fab.Analytics.isPremium() && UserStatsNew.getInstance().subscritonType.startsWith("external") && checkExternalubscription();
    }
}
