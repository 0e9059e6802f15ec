/*
 * Exercises union-mode login, account switch, logout and every pay route of XgSdk. The tests run
 * against the test server, the union SDK GBCommonSDK and the WeChat callback activities. Login and
 * pay callbacks append short strings to results, and pay() clears that list first, so
 * results.get(0) is the answer to the latest order. server.setPaySetting(1, …) sends an order
 * straight to the union SDK, while setPaySetting(2, …) opens a PayBottomDialog. Confirming that
 * sheet leads to an H5 page or a WeChat flow depending on the second argument. The outcome comes
 * from an order check with the server when the page closes or a WeChat response arrives.
 */
package com.evsanex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;
import android.widget.ImageView;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.evsanex.sdk.login.LoginData;
import com.evsanex.sdk.login.result.UnionLoginResult;
import com.evsanex.sdk.login.result.XgLoginCallback;
import com.evsanex.sdk.login.result.XgLogoutCallback;
import com.evsanex.sdk.login.result.XgPayCallback;
import com.evsanex.sdk.login.result.XgSwitchCallback;
import com.evsanex.sdk.pay.H5PayWebview;
import com.evsanex.sdk.pay.PayBottomDialog;
import com.evsanex.sdk.utils.Utils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.xg.sldzz.wxapi.WXEntryActivity;
import com.xg.sldzz.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Union login, switch and logout; pay through every route; order check from WeChat. */
public class UnionPayTest extends JobTest {
    /**
     * Shared by the login and pay callbacks and by the inline switch and logout callbacks, in the
     * order the calls complete.
     */
    private final List<String> results = new ArrayList<>();

    private final XgLoginCallback login = new XgLoginCallback() {
        @Override
        public void onSuccess(UnionLoginResult r) {
            results.add("login " + r.getOpen_id() + " " + r.getNickName() + " " + r.getAvatarUrl() + " " + r.getAgeType());
        }

        @Override
        public void onFailed(int errCode, String errMsg) {
            results.add("login failed " + errMsg);
        }
    };

    private final XgPayCallback pay = new XgPayCallback() {
        @Override
        public void onSuccess(String msg) {
            results.add("paid " + msg);
        }

        @Override
        public void onFailed(String msg) {
            results.add("unpaid " + msg);
        }
    };

    private void unionLogin() {
        // Registers a WeChat app id before the union login starts.
        XgSdk.registerWX(activity, "wx00000000000000aa");
        unionLogin(login);
    }

    private void pay(String payMoney) {
        Map<String, String> order = new HashMap<>();
        order.put("payMoney", payMoney);
        order.put("payDesc", "60钻石");
        order.put("productId", "diamond60");
        order.put("productName", "钻石");
        results.clear();
        XgSdk.pay(activity, order, pay);
    }

    private void payInSheet(String payMoney, String otherType) {
        server.setPaySetting(2, otherType);
        Dialog before = dialog();
        pay(payMoney);
        // The new dialog must differ from the one shown before, so a sheet left over from a
        // previous order doesn't satisfy the wait.
        waitFor(() -> dialog() != before && dialog() instanceof PayBottomDialog);
    }

    private void installWechat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Installs a package named com.tencent.mm with one signature, so checks for the WeChat
        // client find it.
        wechat.signatures = new Signature[]{new Signature(new byte[]{1})};
        shadowOf(activity.getPackageManager()).installPackage(wechat);
    }

    private int icon(int id) {
        // Returns the resource id the ImageView's drawable was created from, which tells which pay
        // row shows the selected icon.
        return shadowOf(((ImageView) dialog().findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void unionLoginVerifiesANewOpenIdAndKeepsTheCreateTime() {
        unionLogin();
        // A union init reports no unique id and first=false. The platform id is set to the open id
        // obtained through getOpenId with the union app id.
        assertEquals("ok null first=false", inits.get(0));
        String openId = XgSdk.config.getPlatform_id();
        assertEquals("union-app", server.lastRequest("/play-platform/douyin/getOpenId").get("douyin_appid"));
        // The first login yields a nickname of 玩家 followed by word characters, an https avatar and
        // age type -1.
        assertTrue(results.get(0).matches("login " + openId + " 玩家\\w+ https://\\S+ -1"));
        String created = Utils.getLocalLoginData(activity, openId);
        assertFalse(created.isEmpty());
        // The first login saves a create time locally for the open id but leaves LoginData's
        // create time null.
        assertNull(LoginData.getInstance().getCreateTime());

        resetProcess();
        results.clear();
        XgSdk.init(activity, config().unionMode(1).unionAppId("union-app").build(), initCallback);
        XgSdk.login(activity, login);
        waitFor(() -> !results.isEmpty());
        // After the reset, the same open id comes back with age type 4, and the saved create time
        // is loaded into LoginData.
        assertTrue(results.get(0).endsWith(" 4"));
        assertEquals(openId, XgSdk.config.getPlatform_id());
        assertEquals(created, LoginData.getInstance().getCreateTime());
    }

    @Test
    public void aCancelledRealNameVerifyFailsTheUnionLogin() {
        // When the union SDK cancels real-name verification, login fails with the cancel message
        // and hasInit stays false.
        GBCommonSDK.cancelRealNameVerify(true);
        startUnionLogin(login);
        waitFor(() -> !results.isEmpty());
        assertEquals("login failed 用户取消实名认证", results.get(0));
        assertFalse(XgSdk.hasInit);
    }

    @Test
    public void switchReportsTheNewAccountAndLogoutCleansTheGameUserId() {
        unionLogin();
        String first = XgSdk.config.getPlatform_id();
        XgSdk.switchLogin(activity, new XgSwitchCallback() {
            @Override
            public void onSuccess(UnionLoginResult r) {
                results.add("switched " + r.getOpen_id());
            }

            @Override
            public void onLogout() {
                results.add("switch logout");
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                results.add("switch failed");
            }
        });
        // Two entries mean the union login plus exactly one switch answer. The switch succeeds
        // with a new open id, which also replaces the platform id.
        waitFor(() -> results.size() == 2);
        assertNotEquals(first, XgSdk.config.getPlatform_id());
        assertEquals("switched " + XgSdk.config.getPlatform_id(), results.get(1));

        XgSdk.uploadInit("g-7");
        XgSdk.logout(activity, new XgLogoutCallback() {
            @Override
            public void onSuccess() {
                results.add("logout");
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                results.add("logout failed");
            }
        });
        // Logout answers synchronously, clears the bound game user id to an empty string and
        // resets hasInit.
        assertEquals("logout", results.get(2));
        assertEquals("", LoginData.getInstance().getGameUserId());
        assertFalse(XgSdk.hasInit);
    }

    @Test
    public void payNeedsAGameUserIdAndAWorkingPaySetting() throws Exception {
        unionLogin();
        // The pay setting alone isn't enough: without uploadInit the order is refused for the
        // missing game id.
        server.setPaySetting(1, "");
        pay("6");
        waitFor(() -> !results.isEmpty());
        assertEquals("unpaid 请先进行游戏id绑定", results.get(0));

        // With the server stopped, the failed pay-setting fetch is reported, even though the game
        // id is still missing.
        server.stop();
        pay("6");
        waitFor(() -> !results.isEmpty());
        assertEquals("unpaid 获取支付配置失败", results.get(0));
    }

    @Test
    public void unionPayOrdersThroughTheUnionSdkWhichAnswersUnpaid() {
        unionLogin();
        XgSdk.uploadInit("g-7");
        server.setPaySetting(1, "");
        pay("6");
        waitFor(() -> !results.isEmpty());
        // The first order reports payNum 0. It is placed through preGenOrder with the order's
        // money, and the union SDK answers code -1, which reaches onFailed.
        assertEquals("0", server.lastRequest("/common/getAppPayEnv").get("payNum"));
        assertEquals("6", server.lastRequest("/tiktokpay/preGenOrder").get("payMoney"));
        assertEquals("unpaid PayResult{code=-1, message=未支付 P100000}", results.get(0));
    }

    @Test
    public void alipayH5PayChecksTheOrderWhenThePageCloses() {
        unionLogin();
        XgSdk.uploadInit("g-7");
        payInSheet("6", "6");
        assertEquals(View.GONE, dialog().findViewById(R.id.pay_weichat).getVisibility());
        assertEquals(R.mipmap.pay_select, icon(R.id.iv_buy_alipay_select));
        click(R.id.tv_confirm);
        waitFor(() -> dialog() instanceof H5PayWebview);
        // The H5 page loads the server's h5/pay path for the order. Order ids count up within a
        // test, P100000 then P100001.
        assertEquals(server.baseUrl() + "h5/pay?order=P100000", shadowOf(XgPay.mWebView).getLastLoadedUrl());
        dialog().dismiss();
        waitFor(() -> !results.isEmpty());
        // Closing the page while the order is still unpaid on the server reports the
        // incomplete-payment message.
        assertEquals("unpaid 支付未完成，如有异常请联系客服", results.get(0));

        payInSheet("6", "6");
        click(R.id.tv_confirm);
        waitFor(() -> dialog() instanceof H5PayWebview);
        // The order is marked paid before the page closes, so the check on close reports success.
        server.markPaid("P100001");
        dialog().dismiss();
        waitFor(() -> !results.isEmpty());
        assertEquals("paid 支付成功", results.get(0));

        payInSheet("6", "6");
        // After one paid order of 6, the pay environment request carries payNum 1 and paySum 6.
        // The first order, left unpaid, is not counted.
        assertEquals("1", server.lastRequest("/common/getAppPayEnv").get("payNum"));
        assertEquals("6", server.lastRequest("/common/getAppPayEnv").get("paySum"));
    }

    @Test
    public void wechatH5PayNeedsTheWechatAppAndClosingTheSheetFails() {
        unionLogin();
        XgSdk.uploadInit("g-7");
        // With "6,30" the sheet shows the Alipay row and preselects WeChat.
        payInSheet("6", "6,30");
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.pay_ali).getVisibility());
        assertEquals(R.mipmap.pay_select, icon(R.id.iv_buy_weichat_select));
        click(R.id.tv_confirm);
        // Without a WeChat client installed, confirm fails at once, with no page opened.
        assertEquals("unpaid 未安装微信客户端，请更换支付方式", results.get(0));

        installWechat();
        payInSheet("6", "6,30");
        click(R.id.tv_confirm);
        waitFor(() -> dialog() instanceof H5PayWebview);
        // The H5 order is requested with the bound game id, and closing the page checks that order
        // through WxH5CheckOrder.
        assertEquals("g-7", server.lastRequest("/wxpay/preH5Order").get("userId"));
        dialog().dismiss();
        waitFor(() -> !results.isEmpty());
        assertEquals("P100000", server.lastRequest("/wxpay/WxH5CheckOrder").get("platformOrderId"));

        payInSheet("6", "6,30");
        // Clicking the sheet's pay_dialog view instead of confirming fails the payment with the
        // choose-a-method message.
        click(R.id.pay_dialog);
        assertEquals("unpaid 请选择支付方式继续支付，如有异常联系客服", results.get(0));
    }

    @Test
    public void aSheetBuiltFromItsLayoutKeepsBothRows() {
        // Built straight from its layout with a null last argument, the sheet shows both the
        // Alipay and the WeChat rows.
        PayBottomDialog sheet = new PayBottomDialog(activity, R.layout.dialog_pay_type, null);
        sheet.bottmShow();
        assertTrue(sheet.isShowing());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.pay_ali).getVisibility());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.pay_weichat).getVisibility());
    }

    @Test
    public void wechatMiniProgramAndSdkPayAreCheckedFromTheWechatCallbacks() {
        unionLogin();
        XgSdk.uploadInit("g-7");
        installWechat();

        // With "35", confirm places a SDK_PAY order through the yeepay preGenOrder path and stores
        // its id in checkOrderParam for the later check.
        payInSheet("6", "35");
        click(R.id.tv_confirm);
        waitFor(() -> "P100000".equals(XgPay.checkOrderParam.get("platformOrderId")));
        assertEquals("SDK_PAY", server.lastRequest("/common/yeepay/preGenOrder").get("payWay"));
        WXPayEntryActivity payEntry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        WXLaunchMiniProgram.Resp mini = new WXLaunchMiniProgram.Resp();
        mini.extMsg = "{\"result\":\"success\"}";
        server.markPaid("P100000");
        // A mini-program response with a success extMsg finishes the entry activity and checks the
        // order, now marked paid.
        payEntry.onResp(mini);
        assertTrue(payEntry.isFinishing());
        waitFor(() -> !results.isEmpty());
        assertEquals("paid 支付成功", results.get(0));

        payInSheet("6", "7");
        click(R.id.tv_confirm);
        waitFor(() -> "P100001".equals(XgPay.checkOrderParam.get("platformOrderId")));
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // An auth response only finishes the activity. The PayResp that follows checks order
        // P100001 through wxCheckOrder, and since that order was never marked paid, it is reported
        // unpaid.
        entry.onResp(new SendAuth.Resp());
        assertTrue(entry.isFinishing());
        entry.onResp(new PayResp());
        waitFor(() -> !results.isEmpty());
        assertEquals("unpaid 支付未完成，如有异常请联系客服", results.get(0));
        assertEquals("P100001", server.lastRequest("/wxpay/wxCheckOrder").get("platformOrderId"));
    }
}
