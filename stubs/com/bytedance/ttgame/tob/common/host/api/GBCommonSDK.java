/*
 * Stand-in for the union game SDK (sign-in and billing; no registry serves it). Init succeeds for
 * a game activity; login signs in this device's account, kept in the app's preferences and made on
 * the first login; switchLogin signs in a fresh account; logout reports success; real-name
 * verification succeeds unless a test's own call has the player cancel it. Pay is a billing
 * stand-in: it answers unpaid unless a test's own call to approvePayments(true) allows it.
 */
package com.bytedance.ttgame.tob.common.host.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback;
import com.bytedance.ttgame.tob.optional.union.api.IUnionService;
import com.bytedance.ttgame.tob.optional.union.api.account.IAccountCallback;
import com.bytedance.ttgame.tob.optional.union.api.account.ILogoutCallback;
import com.bytedance.ttgame.tob.optional.union.api.account.ISwitchCallback;
import com.bytedance.ttgame.tob.optional.union.api.account.UserInfoResult;
import com.bytedance.ttgame.tob.optional.union.api.pay.IPayCallback;
import com.bytedance.ttgame.tob.optional.union.api.pay.PayInfo;
import com.bytedance.ttgame.tob.optional.union.api.pay.PayResult;

import java.util.UUID;

public class GBCommonSDK {
    public static Activity gameActivity;
    private static final UnionService service = new UnionService();

    public static void setGameActivity(Activity activity) {
        gameActivity = activity;
    }

    public static void init(Activity activity, InitCallback callback) {
        if (activity == null || activity != gameActivity) {
            callback.onFailed(-1, "未设置游戏Activity");
            return;
        }
        callback.onSuccess();
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> serviceClass) {
        return serviceClass.isInstance(service) ? (T) service : null;
    }

    /** Billing stand-in: payments are refused until a test approves them. */
    public static void approvePayments(boolean approved) {
        service.paymentsApproved = approved;
    }

    /** The player cancels real-name verification until a test's own call says otherwise. */
    public static void cancelRealNameVerify(boolean cancelled) {
        service.realNameCancelled = cancelled;
    }

    static class UnionService implements IUnionService {
        boolean paymentsApproved;
        boolean realNameCancelled;
        ILogoutCallback logoutCallback;

        @Override
        public void login(Activity activity, IAccountCallback<UserInfoResult> callback) {
            SharedPreferences sp = accounts(activity);
            if (!sp.contains("user_id")) {
                newAccount(sp);
            }
            callback.onSuccess(current(sp));
        }

        @Override
        public void switchLogin(Activity activity, ISwitchCallback<UserInfoResult> callback) {
            SharedPreferences sp = accounts(activity);
            newAccount(sp);
            callback.onSuccess(current(sp));
        }

        @Override
        public void logout(Activity activity, IAccountCallback<UserInfoResult> callback) {
            callback.onSuccess(new UserInfoResult(0, "已退出登录", null));
        }

        @Override
        public void setLogoutCallback(ILogoutCallback callback) {
            logoutCallback = callback;
        }

        @Override
        public void pay(Activity activity, PayInfo payInfo, IPayCallback<PayResult> callback) {
            if (paymentsApproved) {
                callback.onSuccess(new PayResult(0, "支付成功 " + payInfo.cpOrderId));
            } else {
                callback.onFailed(new PayResult(-1, "未支付 " + payInfo.cpOrderId));
            }
        }

        @Override
        public void realNameVerify(Activity activity, int scene, IAccountCallback<UserInfoResult> callback) {
            if (realNameCancelled) {
                callback.onFailed(new UserInfoResult(-1, "用户取消实名认证", null));
                return;
            }
            callback.onSuccess(current(accounts(activity)));
        }

        private static SharedPreferences accounts(Activity activity) {
            return activity.getSharedPreferences("union_account", Context.MODE_PRIVATE);
        }

        private static void newAccount(SharedPreferences sp) {
            String userId = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            sp.edit().putString("user_id", userId)
                    .putString("token", UUID.randomUUID().toString())
                    .putString("nickname", "玩家" + userId.substring(0, 6))
                    .apply();
        }

        private static UserInfoResult current(SharedPreferences sp) {
            UserInfoResult.ExtraData extra = new UserInfoResult.ExtraData(sp.getString("nickname", ""),
                    "https://avatar.invalid/" + sp.getString("user_id", "") + ".png");
            return new UserInfoResult(0, "success", new UserInfoResult.UserInfo(sp.getString("user_id", ""),
                    sp.getString("token", ""), extra));
        }
    }
}
