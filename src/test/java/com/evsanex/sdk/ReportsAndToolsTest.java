/*
 * Checks the reporting and utility calls of XgSdk against hits recorded by the test server and
 * against Robolectric shadows. Covered are event, filter and ad reports, Gravity analytics events,
 * the SVIP check and pages, customer service, WeChat registration, the Alipay result parser and
 * the downloaded-APK helper XgApkUtils. Reports made before a game user id is bound through
 * uploadInit or bindGameUserId are held and sent once the id is bound. The hits helper turns
 * recorded requests into sorted strings, so assertions don't depend on send order. The APK tests
 * build real packages with aapt into the Download directory that XgApkUtils.init scans.
 */
package com.evsanex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;

import cn.gravity.android.GravityEngineSDK;

import com.evsanex.sdk.common.Constants;
import com.evsanex.sdk.login.result.UnionLoginResult;
import com.evsanex.sdk.login.result.XgCheckSVipCallback;
import com.evsanex.sdk.login.result.XgLoginCallback;
import com.evsanex.sdk.pay.AliPayResult;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** WeChat id, reports, analytics, SVIP, customer service, APKs, Alipay result. */
public class ReportsAndToolsTest extends JobTest {

    /** Union login: the game binds its user id later through uploadInit. */
    private void unionLogin() {
        // Both callbacks ignore their arguments; these tests only need the union login to have
        // taken place.
        unionLogin(new XgLoginCallback() {
            @Override
            public void onSuccess(UnionLoginResult result) {
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
            }
        });
    }

    /**
     * Waits until at least count hits have arrived, then renders every recorded hit, dropping
     * APIVersion. Sorting makes the list independent of arrival order; any extra hits beyond count
     * are included too.
     */
    private List<String> hits(int count) {
        waitFor(() -> server.logHits().size() >= count);
        List<String> hits = new ArrayList<>();
        for (Map<String, String> hit : server.logHits()) {
            Map<String, String> fields = new HashMap<>(hit);
            fields.remove("APIVersion");
            // Hits with a k field are shown by logstore and k, for example "event k=e1". All
            // others are shown by logstore, t and e, for example "ad_log t=1 e=0.50", where a
            // missing field prints as null.
            hits.add(fields.get("logstore") + " " + (fields.containsKey("k") ? "k=" + fields.get("k") : "t=" + fields.get("t") + " e=" + fields.get("e")));
        }
        Collections.sort(hits);
        return hits;
    }

    @Test
    public void reportsWaitForAGameUserIdAndUploadInitSendsThem() throws Exception {
        // uploadInit before login binds nothing, so every report below is held. The 200 ms sleep
        // gives any stray request time to arrive before the list is checked for emptiness.
        XgSdk.uploadInit("g-7");
        unionLogin();
        XgSdk.uploadEvent("e1");
        XgSdk.newUserFilter(3, "A");
        XgSdk.payFilter(3, "A", 2);
        XgSdk.videoFilter(3, "A", 1);
        // Of the five ad logs, only VIDEO 0.50 is later sent. 0.30, a null type, -1 and a
        // non-number are dropped, as are the newUserFilter with an empty tag, the early reward
        // verify and the early Gravity event.
        XgSdk.uploadAdLog(Constants.AdType.VIDEO, "0.30");
        XgSdk.uploadAdLog(Constants.AdType.VIDEO, "0.50");
        XgSdk.uploadAdLog(null, "1");
        XgSdk.uploadAdLog(Constants.AdType.BANNER, "-1");
        XgSdk.uploadAdLog(Constants.AdType.BANNER, "abc");
        XgSdk.newUserFilter(3, "");
        XgSdk.uploadAdRewardVerify();
        XgSdk.gravityCustomEvent("before_init", new JSONObject());
        Thread.sleep(200);
        assertTrue(server.logHits().isEmpty());

        XgSdk.uploadInit("g-7");
        // Once the id is bound, the held reports go out with the init hit. Each filter becomes an
        // event key: newUserFilter(3, "A") gives new:3:A, payFilter(3, "A", 2) gives pay:2:3:A,
        // and videoFilter(3, "A", 1) gives video:1:3:A.
        assertEquals(Arrays.asList("ad_log t=1 e=0.50", "event k=e1", "event k=new:3:A", "event k=pay:2:3:A",
                "event k=video:1:3:A", "init t=null e=null"), hits(6));
        // Index 1 is taken in arrival order, not sorted. Its u, p, c and new fields hold the bound
        // id, the package, the channel and "1".
        Map<String, String> event = server.logHits().get(1);
        assertEquals(Arrays.asList("g-7", "com.xg.sldzz", "official", "1"),
                Arrays.asList(event.get("u"), event.get("p"), event.get("c"), event.get("new")));

        XgSdk.uploadAdRewardVerify();
        XgSdk.uploadAdLog(Constants.AdType.SPLASH, "2");
        // After binding, both reports are sent at once. SPLASH with "2" becomes t=6 e=2 and the
        // reward verify becomes t=7 with no e. Indices 1 and 2 of the eight sorted hits skip the
        // earlier t=1 log.
        assertEquals(Arrays.asList("ad_log t=6 e=2", "ad_log t=7 e=null"), hits(8).subList(1, 3));

        XgSdk.gravityCustomEvent("level_up", new JSONObject().put("level", 3));
        XgSdk.gravityAdShowEvent(XgSdk.AdUnionType.TOPON, "ad-app", "reward", XgSdk.AdType.REWARD, XgSdk.AdnType.CSJ, 1.5f);
        List<String> events = new ArrayList<>();
        // Each event is shown by name plus its ad_type property, or else its level property.
        // $AppRegister has neither, so it ends in a bare space, and the before_init event is
        // absent.
        for (JSONObject e : GravityEngineSDK.events) {
            events.add(e.getString("event") + " " + e.getJSONObject("properties").optString("ad_type", e.getJSONObject("properties").optString("level")));
        }
        assertEquals(Arrays.asList("$AppRegister ", "level_up 3", "$AdShow reward"), events);
    }

    @Test
    public void eventsWithChineseTextOrSpacesReachTheLogStoreWhole() {
        // Here login comes before uploadInit. The Chinese key and the key with a space must both
        // arrive unaltered in k.
        unionLogin();
        XgSdk.uploadInit("g-7");
        XgSdk.uploadEvent("通关第1关");
        XgSdk.uploadEvent("lv 2");
        // Every hit, including init, must carry the same u, p, c and new values.
        assertEquals(Arrays.asList("event k=lv 2", "event k=通关第1关", "init t=null e=null"), hits(3));
        for (Map<String, String> hit : server.logHits()) {
            assertEquals(Arrays.asList("g-7", "com.xg.sldzz", "official", "1"),
                    Arrays.asList(hit.get("u"), hit.get("p"), hit.get("c"), hit.get("new")));
        }
    }

    @Test
    public void queuedReportsAreSentOnceUnderTheFirstBoundGameUserId() throws Exception {
        // Three reports are held before consent and init, so they and the first init hit make up
        // the four hits awaited after binding G1.
        XgSdk.uploadEvent("q1");
        XgSdk.uploadEvent("q2");
        XgSdk.uploadAdLog(Constants.AdType.VIDEO, "0.5");
        consentAndInit("");
        phoneLogin(PHONE);
        realAuth();
        XgSdk.bindGameUserId("G1");
        // Binding a game user id delivers a further init result. Idling four seconds gives the
        // held reports time to be sent.
        waitFor(() -> inits.size() == 2);
        idleFor(4);
        hits(4);
        // Rebinding to G2 adds only a new init hit; the held reports are sent once, under G1.
        XgSdk.bindGameUserId("G2");
        waitFor(() -> inits.size() == 3);
        idleFor(4);
        waitFor(() -> server.logHits().size() >= 5);
        // The sleep lets any duplicate report arrive before the list is built, so a resend would
        // show up in the comparison.
        Thread.sleep(200);
        List<String> sent = new ArrayList<>();
        for (Map<String, String> hit : server.logHits()) {
            sent.add(hit.get("logstore") + " " + hit.get("u") + " " + (hit.containsKey("k") ? hit.get("k") : hit.get("e")));
        }
        Collections.sort(sent);
        assertEquals(Arrays.asList("ad_log G1 0.5", "event G1 q1", "event G1 q2", "init G1 null", "init G2 null"), sent);
    }

    @Test
    public void svipNeedsABoundGameUserIdAndReportsTheServerAnswer() {
        List<String> answers = new ArrayList<>();
        XgCheckSVipCallback callback = new XgCheckSVipCallback() {
            @Override
            public void onSuccess(boolean isVIP) {
                answers.add("svip " + isVIP);
            }

            @Override
            public void onFailed(String msg) {
                answers.add("failed " + msg);
            }
        };
        unionLogin();
        // With no bound id, neither checkSVip nor showSVip sends a request to the server.
        XgSdk.checkSVip(callback);
        XgSdk.showSVip();
        assertNull(server.lastRequest("/play-platform/svip/checkSVip"));

        XgSdk.uploadInit("g-7");
        XgSdk.checkSVip(callback);
        waitFor(() -> answers.size() == 1);
        // With the default amount the answer is false. After setSvipAmount(0) the same check
        // answers true.
        server.setSvipAmount(0);
        XgSdk.checkSVip(callback);
        waitFor(() -> answers.size() == 2);
        assertEquals(Arrays.asList("svip false", "svip true"), answers);

        XgSdk.showSVip();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Both pages open as the server base URL plus a path, with the bound id passed as
        // game_userid.
        assertEquals(server.baseUrl() + "pages/svip?game_userid=g-7", shadowOf(activity).getNextStartedActivity().getDataString());
        XgSdk.jiaqun();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(server.baseUrl() + "pages/group?game_userid=g-7", shadowOf(activity).getNextStartedActivity().getDataString());

        // A network failure reaches onFailed with a message starting with the network-failure
        // text, making it the third answer.
        server.stop();
        XgSdk.checkSVip(callback);
        waitFor(() -> answers.size() == 3);
        assertTrue(answers.get(2).startsWith("failed 网络请求失败"));
    }

    @Test
    public void customerServiceOpensTheUrlOnceInitSetAPackageName() {
        // Before init, nothing is started. After init, the URL itself becomes the data of the
        // started activity.
        XgSdk.customerService(activity, "https://kefu.invalid/");
        assertNull(shadowOf(activity).getNextStartedActivity());
        XgSdk.init(activity, config().build(), initCallback);
        XgSdk.customerService(activity, "https://kefu.invalid/");
        assertEquals("https://kefu.invalid/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void wechatIsRegisteredOnlyWithAnId() {
        // With an empty id, no WeChat api is created and WX_APP_ID stays empty.
        XgSdk.registerWX(activity, "");
        assertNull(XgSdk.api);
        assertEquals("", Constants.WX_APP_ID);
    }

    @Test
    public void alipayResultReadsItsFields() {
        Map<String, String> raw = new HashMap<>();
        raw.put("resultStatus", "9000");
        raw.put("result", "ok");
        raw.put("memo", "");
        AliPayResult result = new AliPayResult(raw);
        // With status 9000 and an empty memo, the memo reads 支付成功. toString braces all three
        // fields, while getPayResult keeps only status and memo.
        assertEquals("resultStatus={9000};memo={支付成功};result={ok}", result.toString());
        assertEquals("{resultStatus=9000, memo=支付成功}", result.getPayResult());
    }

    /** A small real APK made with aapt, as a download would leave it. */
    private File apk(File dir, String pkg, String label) throws Exception {
        // Builds the APK in a temporary directory, using a project PNG as the icon and a manifest
        // with versionCode 3 and versionName 3.0. aapt must be on the path and the framework
        // resources must be at the fixed path; the test fails unless aapt exits with 0.
        File src = Files.createTempDirectory("apk").toFile();
        new File(src, "res/drawable").mkdirs();
        Files.copy(new File("src/main/res/mipmap/pay_select.png").toPath(), new File(src, "res/drawable/icon.png").toPath());
        Files.write(new File(src, "AndroidManifest.xml").toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"" + pkg + "\" android:versionCode=\"3\" android:versionName=\"3.0\">"
                + "<application android:label=\"" + label + "\" android:icon=\"@drawable/icon\"/></manifest>").getBytes("UTF-8"));
        dir.mkdirs();
        File apk = new File(dir, pkg + ".apk");
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", src + "/AndroidManifest.xml", "-S", src + "/res",
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        assertEquals(0, aapt.waitFor());
        return apk;
    }

    @Test
    public void todaysDownloadedApksAreListedInstalledAndLaunched() throws Exception {
        boolean external = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        // Download lives under the external files dir when storage is mounted, otherwise under the
        // internal files dir.
        File downloads = new File(external ? activity.getExternalFilesDir(null) : activity.getFilesDir(), "Download");
        apk(downloads, "com.example.gamea", "游戏A");
        // gameb is backdated by three days (3 * 24 * 3600 * 1000 ms), and only gamea, modified
        // today, is listed.
        apk(downloads, "com.example.gameb", "游戏B").setLastModified(System.currentTimeMillis() - 3L * 24 * 3600 * 1000);

        XgApkUtils.init(activity);
        assertEquals(Collections.singletonList("com.example.gamea"), XgApkUtils.getAllPackageName());
        Map<String, String> info = XgApkUtils.getApkInfoByName("com.example.gamea");
        assertEquals("游戏A", info.get("appName"));
        // Before installation the state is "0", and the icon is written to iconPic/<package>.png
        // under the internal files dir.
        assertEquals("0", info.get("appState"));
        assertEquals(new File(activity.getFilesDir(), "iconPic/com.example.gamea.png").getPath(), info.get("iconPath"));
        assertTrue(new File(info.get("iconPath")).length() > 0);
        assertEquals("3.0", XgApkUtils.getApkByPackageName("com.example.gamea").getVersionName());

        // While the package isn't installed, launchApp starts an install intent with the APK MIME
        // type and a content URI under the com.xg.sldzz.provider authority.
        XgApkUtils.launchApp("com.example.gamea");
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.xg.sldzz.provider", install.getData().getAuthority());

        // Registering the package and a launcher activity makes isAppInstalled return "1". It also
        // stores "1" in the "user" preferences under the package name followed by today's
        // yyyyMMdd.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.gamea";
        shadowOf(activity.getPackageManager()).installPackage(installed);
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = "com.example.gamea";
        main.activityInfo.name = "com.example.gamea.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.gamea"), main);
        assertEquals("1", XgApkUtils.isAppInstalled("com.example.gamea"));
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        assertEquals("1", activity.getSharedPreferences("user", 0).getString("com.example.gamea" + today, ""));
        // Once installed, launchApp starts the package's launcher activity instead of an
        // installer.
        XgApkUtils.launchApp("com.example.gamea");
        assertEquals("com.example.gamea.Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0", XgApkUtils.isAppInstalled("com.example.gameb"));

        // setApkState returns an empty result, and after state "2" is set a rescan no longer lists
        // the package.
        assertTrue(XgApkUtils.setApkState("com.example.gamea", "2").isEmpty());
        XgApkUtils.init(activity);
        assertFalse(XgApkUtils.getAllPackageName().contains("com.example.gamea"));
    }

    @Test
    public void onlyFilesEndingInApkAreListed() throws Exception {
        boolean external = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        File downloads = new File(external ? activity.getExternalFilesDir(null) : activity.getFilesDir(), "Download");
        apk(downloads, "com.example.gamed", "游戏D");
        // Files without the .apk ending in the same directory are ignored by the scan.
        Files.write(new File(downloads, "log").toPath(), new byte[]{1});
        Files.write(new File(downloads, "tmp").toPath(), new byte[]{1});
        XgApkUtils.init(activity);
        assertEquals(Collections.singletonList("com.example.gamed"), XgApkUtils.getAllPackageName());
    }
}
