/*
 * Stand-in for the WeChat app on the phone (package com.tencent.mm), as the served WeChat SDK
 * talks to it: installed with an entry activity and a certificate of its own, it takes the
 * SDK's auth request (SendAuth.Req) that the app starts towards WeChat, checks the request's
 * checksum, and, with its signed-in user agreeing, answers with a SendAuth.Resp (errCode 0, a
 * one-time code from WeChatApiServer, the request's state) delivered to the requesting app's
 * .wxapi.WXEntryActivity with the extras the SDK's handleIntent checks.
 */
package standin.wechat;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

public class WeChatApp {

    public static final String PACKAGE = "com.tencent.mm";
    private static final String ENTRY = "com.tencent.mm.plugin.base.stub.WXEntryActivity";
    private static final String TOKEN = "com.tencent.mm.openapi.token";

    private final String user;
    private ActivityController<? extends Activity> lastEntry;

    private WeChatApp(String user) {
        this.user = user;
    }

    /** Installs WeChat on the phone with the given user signed in to it. */
    public static WeChatApp install(String nickname) {
        final WeChatApp weChat = new WeChatApp(nickname);
        Application application = RuntimeEnvironment.getApplication();

        ApplicationInfo applicationInfo = new ApplicationInfo();
        applicationInfo.packageName = PACKAGE;
        applicationInfo.metaData = new Bundle();
        applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT);
        ActivityInfo entry = new ActivityInfo();
        entry.name = ENTRY;
        entry.packageName = PACKAGE;
        entry.exported = true;
        entry.applicationInfo = applicationInfo;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = PACKAGE;
        packageInfo.applicationInfo = applicationInfo;
        packageInfo.activities = new ActivityInfo[]{entry};
        // the stand-in's own certificate, not WeChat's
        packageInfo.signatures = new Signature[]{new Signature("WeChat stand-in".getBytes(StandardCharsets.UTF_8))};
        shadowOf(application.getPackageManager()).installPackage(packageInfo);

        ShadowInstrumentation.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                if (intent.getComponent() != null && PACKAGE.equals(intent.getComponent().getPackageName())) {
                    weChat.receive(new Intent(intent));
                }
                return null;
            }
        });
        return weChat;
    }

    /** The app's WXEntryActivity that WeChat's last answer started; null before any. */
    public ActivityController<? extends Activity> getLastEntry() {
        return lastEntry;
    }

    // a request the SDK started towards WeChat's entry activity
    private void receive(Intent request) {
        String appPackage = request.getStringExtra("_mmessage_appPackage");
        String content = request.getStringExtra("_mmessage_content");
        int sdkVersion = request.getIntExtra("_mmessage_sdkVersion", 0);
        if (appPackage == null || content == null
                || !Arrays.equals(a.a(content, sdkVersion, appPackage), request.getByteArrayExtra("_mmessage_checksum"))) {
            return;
        }
        if (request.getIntExtra("_wxapi_command_type", 0) != ConstantsAPI.COMMAND_SENDAUTH) {
            return;
        }
        String appId = Uri.parse(content).getQueryParameter("appid");
        SendAuth.Req req = new SendAuth.Req(request.getExtras());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.transaction = req.transaction;
        resp.state = req.state;
        resp.lang = "zh_CN";
        resp.country = "CN";
        if (appId != null && WeChatApiServer.isRegistered(appId)) {
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            resp.code = WeChatApiServer.issueCode(appId, user);
            resp.authResult = true;
        } else {
            resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
            resp.errStr = "unknown appid";
        }
        deliver(appPackage, appId, resp);
    }

    // WeChat starts the app's entry activity with the answer
    private void deliver(String appPackage, String appId, SendAuth.Resp resp) {
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=" + appId;
        final Intent answer = new Intent();
        answer.setClassName(appPackage, appPackage + ".wxapi.WXEntryActivity");
        answer.putExtras(extras);
        answer.putExtra("_mmessage_sdkVersion", Build.SDK_INT);
        answer.putExtra("_mmessage_appPackage", PACKAGE);
        answer.putExtra("_mmessage_content", content);
        answer.putExtra("_mmessage_checksum", a.a(content, Build.SDK_INT, PACKAGE));
        answer.putExtra("wx_token_key", TOKEN);
        answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                try {
                    Class<? extends Activity> entry = (Class<? extends Activity>) Class.forName(answer.getComponent().getClassName());
                    lastEntry = Robolectric.buildActivity(entry, answer).setup();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException("no WXEntryActivity in " + answer.getComponent().getPackageName(), e);
                }
            }
        });
    }
}
