/*
 * Signs the user in with Google Sign-In, requesting the email address, and then reconciles their
 * subscription with a remote record. Sign-in launches the account picker with request code 1.
 * onActivityResult hands the returned task to handleSignInResult, which passes the email to
 * checkSubscription. That method runs on a background thread: it builds arguments from the
 * UserStatsNew singleton, calls checkAddSubscription, reads the reply as either a bare number or a
 * JSON array, may update and save UserStatsNew, and posts an AlertDialog back to the UI thread.
 * Each dialog finishes the activity when dismissed, as do sign-out and the close and subscribe
 * buttons.
 */
package com.calbetia.autocapCommon.visual.views;

import app.fab.Analytics;

import dates.DateUtils;

import resources.LayoutIds;

import resources.ViewIds;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.model.AwsLambda.AndroidSubscriptionManager;
import com.calbetia.autocapCommon.model.UserStatsNew;
import com.calbetia.autocapCommon.model.VideoProjectManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class SignInActivity extends Activity {

    /**
     * Built in onCreate; startSignIn and signOut depend on it being set.
     */
    GoogleSignInClient signInClient;
    /**
     * Set to this activity in onCreate. The background thread uses it to build the subscription
     * manager and the dialogs.
     */
    Context context;
    /**
     * Request code 1 must match the check in onActivityResult.
     */
    private void startSignIn() {
        Intent signInIntent = signInClient.getSignInIntent();
        Analytics.prepareLaunch();
        startActivityForResult(signInIntent, 1);
    }

    /**
     * The listener is bound to this activity. onComplete runs whether sign-out succeeds or fails,
     * so the activity closes in both cases.
     */
    private void signOut() {
        signInClient.signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        finish();
                    }
                });
    }


    /**
     * Returns at once. The remote call and all handling of its reply run on a new thread, and each
     * dialog is posted with runOnUiThread because views may only be touched on the UI thread.
     */
    public void checkSubscription(final String emailStr){
        try{

            Thread thread =  new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AndroidSubscriptionManager signInActivity = new AndroidSubscriptionManager(context);

                        DateFormat simple = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                        AnalyticsModel.getInstance().addPair(new Pair<String, String>("userid", UserStatsNew.getInstance().userID));
                        // an empty start date cannot be parsed; it is only formatted when not empty
                        Date startDate = UserStatsNew.getInstance().subscritonStartDate.equals("")
                                ? new Date()
                                : new Date(UserStatsNew.getInstance().subscritonStartDate);


                       // One-year and one-month dates after the start date. Both are computed on
                       // every call, though at most one is used below.
                       Date yearlySubscriptionDate = DateUtils.addYears(startDate, 1);
                        Date monthlySubscriptionDate =  DateUtils.addMonths(startDate, 1);

                        // newStartDate stays empty unless the user is subscribed and has a stored
                        // start date. A type containing "year" sends the start date plus one year,
                        // "month" sends plus one month, and any other type sends the start date
                        // itself. "year" is tested first, so a type containing both words counts
                        // as yearly.
                        String newStartDate="";
                        if (UserStatsNew.getInstance().isSubscribed() && !UserStatsNew.getInstance().subscritonStartDate.equals("")) {
                            if (UserStatsNew.getInstance().subscritonType.indexOf("year") > -1){
                                newStartDate = simple.format(yearlySubscriptionDate);
                            }else if (UserStatsNew.getInstance().subscritonType.indexOf("month") > -1) {
                                newStartDate = simple.format(monthlySubscriptionDate);
                            }else {
                                newStartDate =simple.format(new Date((UserStatsNew.getInstance().subscritonStartDate)));
                            }

                        }


                        // A subscribed user sends their type prefixed with "and_" and their order
                        // ID. Otherwise "n" and an empty order ID are sent.
                        String  validTest = signInActivity.checkAddSubscription(emailStr,
                                UserStatsNew.getInstance().userID,
                                UserStatsNew.getInstance().isSubscribed()
                                        ? "and_" + UserStatsNew.getInstance().subscritonType
                                        : "n",
                                newStartDate,
                                UserStatsNew.getInstance().isSubscribed()
                                        ? UserStatsNew.getInstance().subscritonOrderID
                                        : "");





                        // The raw reply is logged before any parsing.
                        AnalyticsModel.getInstance().logMessage(validTest);



                        // A reply that parses as an integer of 0 or more shows the no-subscription
                        // dialog and returns. A non-numeric reply throws NumberFormatException,
                        // which is ignored so the reply falls through to JSON parsing. A negative
                        // integer also falls through, where the JSONArray parse throws and the
                        // outer catch logs it without showing a dialog.
                        try {
                            Integer i = Integer.valueOf(validTest);
                            if (i > -1){
                                AnalyticsModel.getInstance().logMessage("registered no subscription " + emailStr);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                        builder.setMessage("no subscription")
                                                .setTitle("there is no valid subscription associated with this email")
                                                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                finish();
                                            }
                                        });
                                        AlertDialog dialog = builder.create();
                                        dialog.show();
                                    }
                                });
                                return;

                            }
                        }catch (NumberFormatException ex2){

                        }

                        // Only the first element of the array is read. If isValid is anything
                        // other than "1", no dialog is shown and the activity stays open.
                        JSONArray reader  = new JSONArray(validTest);

                       if (reader.getJSONObject(0).getString("isValid").equals("1")) {

                           // A locally subscribed user, or a platform key starting with "GPA",
                           // only gets the confirmation dialog; UserStatsNew is left unchanged.
                           if (UserStatsNew.getInstance().isSubscribed()  ||
                                   reader.getJSONObject(0).getString("subscription_platform_key").startsWith("GPA")) {
                               runOnUiThread(new Runnable() {
                                   @Override
                                   public void run() {
                                       AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                       builder.setMessage("subscribtion registered")
                                               .setTitle("your subscription has been registered in our database")
                                               .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                   @Override
                                                   public void onDismiss(DialogInterface dialog) {

                                                       finish();
                                                   }
                                               });
                                       AlertDialog dialog = builder.create();
                                       dialog.show();

                                   }
                               });
                           }else {
                               // Keeps the first ten characters of expireDT as the yyyy-MM-dd date
                               // part. A shorter string throws and is handled by the outer catch.
                               String expiry = reader.getJSONObject(0).getString("expireDT").substring(0, 10);
                               AnalyticsModel.getInstance().logMessage("expiry: " +  expiry);



                               // If parsing fails, this default of two months from now is kept, so
                               // an unparsable expiry counts as valid for two months. The failure
                               // is logged with the raw expiry and the stored expiry.
                               Date newDate = DateUtils.addMonths(new Date(), 2);

                               try {

                                   newDate = new SimpleDateFormat("yyyy-MM-dd").parse(expiry);
                               }catch (Exception e){
                                   List<Pair<String, String>> params = new ArrayList<>(3);
                                   params.add(new Pair("expiry", expiry));
                                   params.add(new Pair("date", UserStatsNew.getInstance().subscribtionExpiryDate));


                                   AnalyticsModel.getInstance().logEventWithPairs("expory failed" , params);

                               }

                               // An expiry after now updates and saves UserStatsNew. Otherwise
                               // only the expired dialog is shown and the stats are not touched.
                               if (newDate.after(new Date())){
                                   // subscription is valid, store it in the user stats
                                   UserStatsNew.getInstance().subscritonType =
                                           "external" +
                                                   reader.getJSONObject(0).getString("subscription_type");

                                   // The expiry is stored as Date.toString rather than in
                                   // yyyy-MM-dd form. An existing start date is kept, and an empty
                                   // one is set to now.
                                   UserStatsNew.getInstance().subscribtionExpiryDate = newDate.toString();
                                   UserStatsNew.getInstance().subscritonStartDate = UserStatsNew.getInstance().subscritonStartDate.equals("") ? new Date().toString() : UserStatsNew.getInstance().subscritonStartDate;
                                   UserStatsNew.getInstance().email = emailStr;

                                   List<Pair<String, String>> params = new ArrayList<>(3);
                                   params.add(new Pair("email", UserStatsNew.getInstance().subscritonOrderID));
                                   params.add(new Pair("response", validTest));

                                   AnalyticsModel.getInstance().logEventWithPairs("signin date fail" , params);

                                   // Saving runs on its own thread, so the dialog is posted
                                   // without waiting for the save; the two run concurrently.
                                   Thread thread =  new Thread(new Runnable() {
                                       @Override
                                       public void run() {
                                           VideoProjectManager.getInstance().saveUserStats();
                                       }
                                   });
                                   thread.start();

                                   runOnUiThread(new Runnable() {
                                       @Override
                                       public void run() {
                                           AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                           builder.setTitle("subscribtion acknowledged")
                                                   .setMessage("vaild until " + UserStatsNew.getInstance().subscribtionExpiryDate)
                                                   .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                       @Override
                                                       public void onDismiss(DialogInterface dialog) {
                                                           finish();
                                                       }
                                                   });
                                           AlertDialog dialog = builder.create();
                                           dialog.show();
                                       }
                                   });
                               }else {
                                   // The expired dialog shows the expiry string taken from the
                                   // reply.
                                   runOnUiThread(new Runnable() {
                                       @Override
                                       public void run() {
                                           AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                           builder.setTitle("subscribtion expired")
                                                   .setMessage("vaild until " + expiry + " please contact support@helpdesk.example ")
                                                   .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                       @Override
                                                       public void onDismiss(DialogInterface dialog) {

                                                           finish();
                                                       }
                                                   });
                                           AlertDialog dialogInvalid = builder.create();

                                           dialogInvalid.show();
                                       }
                                   });
                               }



                           }

                        }

                    }catch (Exception exep){
                        // Any failure on this thread, such as the remote call, JSON access,
                        // substring or date parsing, is logged here. No dialog is shown and the
                        // activity stays open.
                        AnalyticsModel.getInstance().logErrorAndEvent(exep.getMessage(), exep);
                    }

                }
            });
            thread.start();
        }catch (Exception ex){
            // Only catches failures in creating or starting the thread.
            AnalyticsModel.getInstance().logError(ex.getLocalizedMessage(), ex);

        }

    }

    /**
     * getResult throws ApiException when sign-in failed or was cancelled. In that case the error
     * is only logged and no subscription check runs. On success, only the email is used.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String displayName = account.getDisplayName();
            String personalName = account.getGivenName();
            String familyName = account.getFamilyName();
            String email = account.getEmail();
            String id = account.getId();


            checkSubscription(email);

        } catch (ApiException e) {
            AnalyticsModel.getInstance().logError(e.getLocalizedMessage(), e);

            // The ApiException status code indicates the detailed failure reason.
        }
    }

    /**
     * An existing signed-in account swaps the sign-in button for a sign-out button. With no
     * account, both buttons are left as the layout defines them.
     */
    public  void updateSignInButtons() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account != null) {
            String displayName = account.getDisplayName();
            String personalName = account.getGivenName();
            String familyName = account.getFamilyName();
            String email = account.getEmail();
            String id = account.getId();
            findViewById(ViewIds.signInButton).setVisibility(View.GONE);
            findViewById(ViewIds.signOutButton).setVisibility(View.VISIBLE);
            findViewById(ViewIds.signOutButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    signOut();
                }
            });
        }
    }

    /**
     * The result code is not consulted. A cancelled or failed sign-in comes back as a failed task,
     * which handleSignInResult logs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);

            handleSignInResult(task);


        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Set before anything else, because the background subscription check and its dialogs
            // rely on it.
            context = this;
            setContentView(LayoutIds.activitySignIn);

            // requestEmail makes the account carry the email address that checkSubscription needs.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();

            signInClient = GoogleSignIn.getClient(this, gso);

            // Reflects an account signed in during an earlier session.
            updateSignInButtons();

            findViewById(ViewIds.signInButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startSignIn();
                }
            });

            // Subscribed users do not see the subscribe button or its label.
            if (UserStatsNew.getInstance().isSubscribed()) {
                findViewById(ViewIds.subscribeButton).setVisibility(View.GONE);
                findViewById(ViewIds.subscribeLabel).setVisibility(View.GONE);

            }

            // Closes this screen, then asks the project manager to load the style pack.
            findViewById(ViewIds.subscribeButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                    VideoProjectManager.getInstance().loadStylePack();
                }
            });

            findViewById(ViewIds.closeButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }catch (Exception ex){
            // A failure anywhere in setup is logged, and the activity stays with whatever views
            // and listeners were set up before it.
            AnalyticsModel.getInstance().logError("", ex);
        }

    }
}
