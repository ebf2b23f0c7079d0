/*
 * Keeps a process-wide map of A/B test entries, stored as JSON in shared preferences under a
 * single string key. The singleton is built when the class loads. Its constructor loads the stored
 * map. If nothing loads, it creates and assigns a fixed set of tests and saves them at once, so
 * each user's draw stays the same across starts. Callers read an option per key with getOption or
 * getRawOption. getOption returns the stored option only when AnalyticsModel reports the key as an
 * active test. getRawOption skips that check. Both fall back to A on any exception. Loading and
 * saving both take their context from VideoProjectManager.
 */
package com.calbetia.autocapCommon.model.ABTest;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.model.VideoProjectManager;

import java.lang.reflect.Type;
import java.util.HashMap;

public class ABTestModel {

    /**
     * Created in the static initializer, so the constructor's preference reads run the first time
     * ABTestModel is touched.
     */
    private static ABTestModel instance = new ABTestModel();
    public enum ABOptions{ A, B}

    public HashMap<String,ABTestEntry> tests;

    public ABTestModel(){

        tests = loadTests();

        // Null means nothing was stored or the stored JSON failed to parse, since loadTests
        // returns null on any exception. Every test is then drawn afresh.
        if (tests == null) {

            tests = new HashMap<>(3);

            ABTestEntry entry = new ABTestEntry();
            entry.key = "StylePackABTest";
            entry.assign();

            tests.put(entry.key, entry);

            entry = new ABTestEntry();
            entry.key = "TeleprompterShowBeta";
            entry.bucketCount = 4;
            entry.assign();

            tests.put(entry.key, entry);

            entry = new ABTestEntry();
            entry.key = "WhisperTest";
            entry.bucketCount = 3;
            entry.assign();

            tests.put(entry.key, entry);

            entry = new ABTestEntry();
            entry.key = "NoPurchase";
            entry.bucketCount = 3;
            entry.assign();

            tests.put(entry.key, entry);

            entry = new ABTestEntry();
            entry.key = "AwsTranscribe";
            entry.bucketCount = 4;
            entry.assign();

            tests.put(entry.key, entry);

            saveTests();

        }
        else {
            // Adds at most one missing key per construction. If NoPurchase is absent,
            // AwsTranscribe is not checked until a later start.
            if (tests.get("NoPurchase") == null) {
                ABTestEntry entry = new ABTestEntry();
                entry.key = "NoPurchase";
                entry.bucketCount = 4;
                entry.assign();

                tests.put(entry.key, entry);
                saveTests();
            } else if (tests.get("AwsTranscribe") == null) {
                ABTestEntry entry = new ABTestEntry();
                entry.key = "AwsTranscribe";
                entry.bucketCount = 4;
                entry.assign();

                tests.put(entry.key, entry);
                saveTests();
            }

        }

    }

    public static ABTestModel getInstance() {
        return instance;
    }


    /**
     * The analytics check runs first, so a test that is not active yields A even when the stored
     * draw is B.
     */
    public ABOptions getOption(String key){
        try {

            if(AnalyticsModel.getInstance().hasActiveTest(key))
                return tests.get(key).option;

            return ABOptions.A;

        }
        catch (Exception e){
            return ABOptions.A;
        }
    }

    public ABOptions getRawOption(String key){
        try {
            // An unknown key makes get return null and the field access throw, which the catch
            // turns into A.
            return tests.get(key).option;
        }
        catch (Exception e){
            return ABOptions.A;
        }
    }


    public HashMap loadTests(){

        try {

            Type listType = new com.google.gson.reflect.TypeToken<HashMap<String, ABTestEntry>>() {}.getType();
            Gson gson = new Gson();

            Context context = VideoProjectManager.getInstance().getContext();
            SharedPreferences pref = context.getSharedPreferences("ABTest", 0); // 0 - for private mode
            SharedPreferences.Editor editor = pref.edit();

            // With no stored value, json is null, and Gson's fromJson returns null for a null
            // string, which leads the constructor to build new tests.
            String json = pref.getString("abList", null);

            return (HashMap) gson.fromJson(json,listType);

        }
        catch (Exception e){
            return null;
        }
    }


    public void saveTests(){

        Gson gson = new Gson();
        String json = gson.toJson(tests);

        Context context = VideoProjectManager.getInstance().getContext();
        SharedPreferences.Editor editor = context.getSharedPreferences("ABTest", 0).edit();
        editor.putString("abList", json);
        // commit writes synchronously on the calling thread.
        editor.commit();

    }


}
