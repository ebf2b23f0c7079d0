/*
 * Static helpers that mostly forward calls to the object returned by e_2.R(). Two of them do their
 * own work: a batch permission request through PermissionRequester and a support email sent as an
 * Intent. initPremiumHelper registers its configuration through e_2.F.b before making its own
 * e_2.R() calls.
 */
package app.fab;

import app.permission.BatchListener;
import app.permission.PermissionRequester;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.calbetia.autocapCommon.model.UserStatsNew;
import com.calbetia.autocapCommon.model.VideoProject;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.zipoapps.premiumhelper.configuration.appconfig.PremiumHelperConfiguration;
import com.zipoapps.premiumhelper.e_2;

import java.util.List;

import logging.ErrorLogger;
import res.StringIds;

public abstract class Analytics {

    // 创建设置页面配置
    public static com.zipoapps.premiumhelper.ui.settings.b_2.a_2 createSettings(Context context) {
        // Calls a() on a fresh builder with no options set, so each call yields a new config.
        return new com.zipoapps.premiumhelper.ui.settings.b_2.a_2.a_3()
                .a();
    }

    // 是否高级版
    public static boolean isPremium() {
        return e_2.R().c0();
    }

    // 刷新高级版状态
    public static void refreshPremium() {
        e_2.R().e0();
    }


    public static void initPremiumHelper(Application app, boolean isFirstInstallOrUpdate) {
        // The configuration is built from the application and the first-install flag, and the same
        // flag is passed again to b() before a() finishes it.
        e_2.F.b(app, new PremiumHelperConfiguration.a_2(app, isFirstInstallOrUpdate)
                .b(isFirstInstallOrUpdate)
                .a()
        );
        if (isFirstInstallOrUpdate) {
            // Only on a first install or update are these id-and-price string pairs passed on;
            // other starts skip both calls.
            e_2.R().B("test_premium_v1_trial_7d_yearly", "$10");
            e_2.R().D(
                    "test_premium_v1_trial_7d",
                    "$9.99",
                    "test_premium_v1_trial_7d_yearly",
                    "$99.00");
        }
        e_2.R().b0().l();
    }

    // 弹出开心时刻对话框
    public static void showHappyMoment(AppCompatActivity activity, int savedInstanceState) {
        ErrorLogger.d("onHappyMoment: Activity=%s", activity.getClass().getSimpleName());
        // The caller's int goes last, after a fixed -1; the log line records which activity class
        // made the request.
        e_2.R().s0(activity, -1, savedInstanceState);
    }


    // 打开设置页面
    public static void openSettings(Activity activity) {
        openSettingsWithConfig(activity, createSettings(activity));
    }

    public static void openSettingsWithConfig(Activity activity, com.zipoapps.premiumhelper.ui.settings.b_2.a_2 config) {
        e_2.R().Y().g(activity, config);
    }


    // 批量请求权限
    public static void showListDialog(AppCompatActivity activity, List permissions, BatchListener listener) {
        // A new requester is created on each call, with 0 as its second argument, and is given the
        // whole list at once.
        PermissionRequester requester = new PermissionRequester(activity, 0);
        requester.requestPermissions(permissions, listener);
    }

    // 打开一个隐私策略页面
    public static void showPrivacyPolicy(Activity activity, String pageUrl) {
        e_2.R().P().b(activity, activity.getString(StringIds.privacyPolicyTitle), null, pageUrl
        );
    }

    // 启动应用内购流程
    public static void startPurchaseFlow(Activity activity, String sku) {
        e_2.R().C0(activity, sku);
    }

    // 记录用户使用事件
    public static void logEvent(String event) {
        e_2.R().K().h0(event);
    }

    public static void logEventWithParams(String event, Bundle params) {
        e_2.R().K().h0(event, params);
    }

    public static void showRateDialog(Activity activity) {
        e_2.R().P().a(activity);
    }

    // 离开应用前调用 (选择器、相机、商店、登录): 回来时不算一次应用启动
    public static void prepareLaunch() {
        e_2.R().b0().d(null);
    }

    // 发送支持邮件: 收件人和内容 (用户 ID、页面、项目文件名) 同旧导出页的 sendEmailReport
    public static void sendSupportEmail(Activity activity) {
        // Runs before startActivity, while this app is still in front.
        prepareLaunch();
        VideoProject project = VideoProjectManager.getInstance().getProject();
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a bare mailto: URI targets only apps that handle email.
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@videoapp.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "AutoCap Android support " + UserStatsNew.getInstance().userID);
        // For example, with a project whose created_time_id is 1700, the body ends with "
        // prj_1700.json"; when getProject() returns null, that line is left out.
        intent.putExtra(Intent.EXTRA_TEXT, "" + UserStatsNew.getInstance().userID + "\n " + activity.getClass().getSimpleName() + " \n"
                + (project != null ? " prj_" + project.created_time_id + ".json\n" : ""));
        // When no app handles mailto:, startActivity throws ActivityNotFoundException, which is
        // caught and only logged, so callers see no error.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            ErrorLogger.d("sendSupportEmail: no mail app");
        }
    }

}
