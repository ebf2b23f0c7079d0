/*
 * Keeps one process-wide record of the user's usage counters, created lazily by getInstance and
 * reset per session by newSession. getInstance first tries the persisted stats. Otherwise it
 * builds fresh defaults and, when a legacy record reports projects, adopts its id and project
 * count. In both cases it then registers the id with the logger and refreshes the saved project
 * and transcode counts from settings. The get...Data methods flatten the counters into compact
 * text lines.
 */
package com.calbetia.kinetictypovid.model;

import android.util.Pair;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UserStatsNew {
    public String userID;
    public int totalSessions;
    public int totalProjects;
    public int totalTranscodes;
    public int totalPurchases;
    public int totalShares;
    public boolean clickedRate;
    public String subscritonType;
    public String subscritonOrderID;
    public String subscritonStartDate;
    public double totalSentDuration;
    public double totalAnalizedDuration;
    public int sentPackets;
    public int sentPacketsReturned;
    public String logoPath;

    public int currentSessionTextEdit;
    public int currentSessionNewSentence;
    public int currentSessionTimeDrag;
    public int currentSessionUniqClick;
    public int currentSessionSentenceDeleted;
    public int totalRemoveClicked;

    public int totalSavedProjects;
    public int totalSavedTranscodes;

    static UserStatsNew instance;
    public UserStatsNew() {
        // The id is a yyyyMMdd_HHmmss timestamp of creation, an underscore, and the logger's
        // suffix.
        userID = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_" + AppLogger.getInstance().getIdSuffix();
        totalSessions = 0;
        totalProjects = 0;
        totalTranscodes = 0;
        totalPurchases = 0;
        totalShares = 0;
        clickedRate = false;
        subscritonType = "n";
        totalSentDuration = 0;
        totalAnalizedDuration = 0;
        sentPackets = 0;
        sentPacketsReturned = 0;
        subscritonStartDate = "";
        subscritonOrderID = "";
        logoPath = "";
    }

    public static UserStatsNew getInstance() {
        if (instance == null)
        {
            instance = AppSettings.getInstance().loadUserStats();
            if (instance == null)
            {
                instance = new UserStatsNew();
                try{
                    // earlier user id and its project count, if any
                    Pair<String, Integer> userOldID = AppSettings.getInstance().getLegacyUserInfo();
                    // The legacy record replaces the fresh id only when it reports at least one
                    // project. Any exception here, including a null pair or count, is logged and
                    // the fresh defaults are kept.
                    if (userOldID.second > 0)
                    {
                        instance.userID = userOldID.first + "_" + AppLogger.getInstance().getIdSuffix();
                        instance.totalProjects = userOldID.second;
                    }
                } catch (Exception ex)
                {
                    AppLogger.getInstance().logException("" , ex);
                }
            }
            AppLogger.getInstance().setUserId(instance.userID);

            // The saved counts are reread on every first load, overwriting any persisted values,
            // and both being zero is logged as a first install.
            Pair<Integer, Integer> countAtStart = AppSettings.getInstance().getSavedCounts();
            instance.totalSavedProjects = countAtStart.first;
            instance.totalSavedTranscodes = countAtStart.second;

            if (countAtStart.first + countAtStart.second == 0)
                AppLogger.getInstance().logEvent("firstInstall");
        }
        return instance;
    }

    /**
     * Replaces the cached instance directly, skipping the loading, legacy and first-install steps
     * of getInstance.
     */
    public static void setInstance(UserStatsNew instance) {
        UserStatsNew.instance = instance;
    }

    public String getGeneralData()
    {
        // TSd adds 15 per sent packet to totalSentDuration. TC rounds totalAnalizedDuration up to
        // whole units of 15, adds the packet count and scales by 0.006; e.g. 31 and 2 packets give
        // ceil(2.07)+2=5, printed as 0.03. String.format uses the default locale's decimal
        // separator, and "sp:" appears twice, first for sentPackets and then for
        // totalSavedProjects.
        return subscritonType + " prj:" + totalProjects + " TSd:" + String.format("%.2f",totalSentDuration + sentPackets*15.0) + " sp:" + sentPackets + " TC:" +  String.format("%.2f",0.006*(Math.ceil(totalAnalizedDuration/15) + sentPackets)) + " Tr:" + totalTranscodes + " Pr:" + totalPurchases + " Rc:" + totalRemoveClicked + " Sh" + totalShares + " sp:" + totalSavedProjects + "st:" + totalSavedTranscodes;
    }

    public String getSessionData()
    {
        return "Te:" + currentSessionTextEdit + " Ns:" + currentSessionNewSentence + " Td:" + currentSessionTimeDrag + " Uc:" + currentSessionUniqClick + " De:" + currentSessionSentenceDeleted;
    }
    public String getSubscriptionData()
    {
        return subscritonOrderID + " " + subscritonStartDate;
    }

    /**
     * Clears only the five current-session counters; totals carry across sessions.
     */
    public void newSession()
    {
        currentSessionTextEdit = 0;
        currentSessionNewSentence = 0;
        currentSessionTimeDrag = 0;
        currentSessionUniqClick = 0;
        currentSessionSentenceDeleted = 0;
    }
}
