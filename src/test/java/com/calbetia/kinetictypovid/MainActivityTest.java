/*
 * Robolectric tests that drive MainActivity through its full setup and check what each home-screen
 * control starts or changes. Before each test the external files directory is emptied and the
 * shared VideoProjectManager singleton is pointed at the test application. Tests that need
 * projects save them through that manager, build the activity, click its views, then read started
 * intents, dialogs, toasts and popups back from Robolectric's shadows. Work the activity sends to
 * other threads is awaited with waitFor, which polls and also drains the main looper so that
 * posted results reach the views. One test changes fields of the UserStatsNew singleton and
 * restores them in a finally block.
 */
package com.calbetia.kinetictypovid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calbetia.autocapCommon.EditVideoActivity;
import com.calbetia.autocapCommon.model.UserStatsNew;
import com.calbetia.autocapCommon.visual.views.SignInActivity;
import com.calbetia.autocapCommon.model.VideoProject;
import com.calbetia.autocapCommon.model.VideoProjectManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The home screen's jobs, through MainActivity as the program starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set in setUp before every test; saveProject and the assertions read files and permissions
     * through it.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The manager is a process-wide singleton that outlives each test, so it is given this
        // run's application before any project is read or written.
        VideoProjectManager.getInstance().setContext(app);
        // Removes each entry directly under the external files directory so that projects saved by
        // earlier tests do not appear in the slider; delete() does not remove a directory that
        // still has contents.
        for (File f : app.getExternalFilesDir("").listFiles()) {
            f.delete();
        }
    }

    /** Saves a project the way the app does, for a video file that exists. */
    private void saveProject(String id) throws Exception {
        // A saved project must name a video file that exists, so an empty .mp4 named after the id
        // is created in the cache directory; createNewFile simply returns false if the file is
        // already there.
        File video = new File(app.getCacheDir(), id + ".mp4");
        video.createNewFile();
        VideoProjectManager manager = VideoProjectManager.getInstance();
        manager.setContext(app);
        // Fields are set on the project that newProject returns, and saveProject is then called
        // with no argument, so the save relies on the manager still holding that project.
        VideoProject project = manager.newProject();
        project.originalMp4FilePath = video.getPath();
        project.duration = 3;
        // This id is what the slider test later compares against the manager's current project to
        // learn which row was opened.
        project.created_time_id = id;
        manager.saveProject();
    }

    private MainActivity start() {
        // setup() takes the activity through create, start and resume; the controller is dropped,
        // so the activity is never paused or destroyed within a test.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Waits for work the activity hands to other threads and posts back. */
    private static boolean waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of 50 ms, about 5 seconds in total; each round sleeps so that
        // background threads can run, then idles the main looper so their posted callbacks execute
        // before the condition is checked again.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Returns the condition as it stands after the last round, so false means it timed out and
        // the caller's assertTrue fails.
        return done.getAsBoolean();
    }

    private static RecyclerView projectList(MainActivity activity) throws InterruptedException {
        View slider = activity.findViewById(R.id.projectSlider_Listview);
        // The slider gets its RecyclerView as a child at runtime, so this waits for one; the
        // result of the wait is ignored, and if the slider stays empty getChildAt(0) is null and
        // measure throws.
        waitFor(() -> ((android.view.ViewGroup) slider).getChildCount() > 0);
        RecyclerView list = (RecyclerView) ((android.view.ViewGroup) slider).getChildAt(0);
        // Measuring at an exact 2000 by 400 and laying out makes the RecyclerView create and
        // attach its row views, which getChildAt then returns for clicking.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 400);
        return list;
    }

    @Test
    public void homeScreenShowsAndSliderOpensASavedProject() throws Exception {
        // Two projects are saved with ids in increasing order, so the slider's ordering can be
        // seen from which one a row opens.
        saveProject("20240131_153045");
        saveProject("20240201_101500");
        MainActivity activity = start();

        RecyclerView list = projectList(activity);
        assertEquals(2, list.getAdapter().getItemCount());
        // The first row's title opens the project whose id is the later of the two (checked
        // below), so the slider lists the newest project first.
        list.getChildAt(0).findViewById(R.id.projectTitle).performClick();

        // Opening the editor happens off the click's call stack, so the test waits until a started
        // activity is recorded.
        assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(EditVideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("20240201_101500", VideoProjectManager.getInstance().getProject().created_time_id);
    }

    @Test
    public void deletingAProjectHidesIt() throws Exception {
        saveProject("20240131_153045");
        saveProject("20240201_101500");
        MainActivity activity = start();

        // Deletes the second row, which by the ordering above is the older project.
        projectList(activity).getChildAt(1).findViewById(R.id.projectDelete).performClick();
        // Deleting asks for confirmation first; pressing the positive button confirms it.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(waitFor(() -> {
            // The list is fetched again on each round and null-checked, because the slider's child
            // is read anew after the deletion rather than reusing the earlier reference.
            RecyclerView list = (RecyclerView) ((android.view.ViewGroup) activity.findViewById(R.id.projectSlider_Listview)).getChildAt(0);
            return list != null && list.getAdapter().getItemCount() == 1;
        }));
        // The project's file is removed from storage as well, not only dropped from the list.
        assertEquals(1, VideoProjectManager.getInstance().listProjectFiles(app).length);
    }

    @Test
    public void addMenuItemsStartTheirSources() throws Exception {
        // With camera permission already granted, the camera item goes straight to the capture
        // intent instead of asking for permission.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = start();

        activity.findViewById(R.id.add_button).performClick();
        // Each press of the add button shows a new popup, so the latest one is the menu just
        // opened.
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.add_gallery_video).performClick();
        // The gallery items start a chooser; the actual pick intent travels inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("video/mp4", pick.getType());

        activity.findViewById(R.id.add_button).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.add_gallery_audio).performClick();
        pick = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", pick.getType());

        activity.findViewById(R.id.add_button).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.add_camera).performClick();
        // The camera launch is posted rather than run in the click, so the looper is idled before
        // reading the activity started for result.
        ShadowLooper.idleMainLooper();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void refusedPermissionShowsTheMessage() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        MainActivity activity = start();
        // Set after the activity starts, the rationale flag makes a refused camera permission take
        // the branch that explains why it is needed.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);

        activity.findViewById(R.id.add_button).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.add_camera).performClick();
        ShadowLooper.idleMainLooper();
        // The activity must have asked for the permission; the test then answers as the system
        // would, with the single permission denied.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {android.content.pm.PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();

        // The explanation is a DialogFragment added under the tag "message_dialog", and its dialog
        // must be on screen.
        DialogFragment message = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("message_dialog");
        assertNotNull(message);
        assertTrue(message.getDialog().isShowing());
    }

    @Test
    public void settingsPopupOpensSignIn() {
        MainActivity activity = start();
        activity.findViewById(R.id.settings_button).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.settings_sign_in).performClick();
        assertEquals(SignInActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moreMenuOffersSupport() {
        MainActivity activity = start();
        // Item id 2 of the context menu is handled (returns true) and answers with a toast.
        assertTrue(activity.onContextItemSelected(new RoboMenuItem(2)));
        assertEquals("Contact Support selected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void externalSubscriptionShowsTheMigrationPromptWhichMailsSupport() {
        // Both singleton fields are saved so the finally block can put them back, since later
        // tests in the same process share this instance.
        UserStatsNew stats = UserStatsNew.getInstance();
        String type = stats.subscritonType;
        String expiry = stats.subscribtionExpiryDate;
        try {
            stats.subscritonType = "external_yearly";
            // Thirty days ahead is 86400000 ms a day times 30, or 2,592,000,000 ms; the L makes
            // the product a long, as it would overflow an int, whose maximum is 2,147,483,647.
            stats.subscribtionExpiryDate = new java.util.Date(System.currentTimeMillis() + 86400000L * 30).toString();
            MainActivity activity = start();
            ShadowLooper.idleMainLooper();
            // An external subscription that has not yet expired makes the activity show the
            // migration dialog on start, under the dialog's own TAG.
            DialogFragment prompt = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(migration.MigrationDialog.TAG);
            assertNotNull(prompt);

            // Its "contact support" writes to the support address the first commit's export screen used.
            ((androidx.appcompat.app.AlertDialog) prompt.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            // The positive button starts a SENDTO mail intent with a single recipient, and both
            // its subject and its body carry the user's id.
            Intent mail = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SENDTO, mail.getAction());
            assertArrayEquals(new String[] {"support@videoapp.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
            assertEquals("AutoCap Android support " + stats.userID, mail.getStringExtra(Intent.EXTRA_SUBJECT));
            assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith(stats.userID));
        } finally {
            // Restores the saved values even when an assertion above fails.
            stats.subscritonType = type;
            stats.subscribtionExpiryDate = expiry;
        }
    }

    @Test
    public void signOutHidesTheAccountButtonAndEndsTheSubscription() throws Exception {
        // play-services-auth 20.7.0 keeps the signed-in account in this (obfuscated) store
        com.google.android.gms.auth.api.signin.internal.zbn.zbc(app).zbe(
                com.google.android.gms.auth.api.signin.GoogleSignInOptions.DEFAULT_SIGN_IN,
                com.google.android.gms.auth.api.signin.GoogleSignInAccount.createDefault());
        // An account is stored in the sign-in library's store before the activity starts, so the
        // home screen finds a signed-in user and shows its account button.
        MainActivity activity = start();
        View account = activity.findViewById(R.id.info_button);
        assertEquals(View.VISIBLE, account.getVisibility());
        // The subscription is set to an external one so the check below can see that signing out
        // reset it.
        UserStatsNew.getInstance().subscritonType = "external_yearly";

        account.performClick();
        // The subscription type is reset to "n" during the click itself, while hiding the button
        // happens later and has to be waited for.
        assertEquals("n", UserStatsNew.getInstance().subscritonType);
        assertTrue(waitFor(() -> account.getVisibility() == View.GONE));
    }
}
