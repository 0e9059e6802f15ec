/*
 * Stand-in for the GravityEngine analytics SDK's configuration (no registry serves that SDK).
 * It keeps what the project sets; nothing is sent anywhere.
 */
package cn.gravity.android;

import android.content.Context;

public class GEConfig {

    public enum ModeEnum {
        NORMAL, DEBUG
    }

    public final Context context;
    public final String accessToken;
    public ModeEnum mode = ModeEnum.NORMAL;
    public boolean multiProcess;

    private GEConfig(Context context, String accessToken) {
        this.context = context;
        this.accessToken = accessToken;
    }

    public static GEConfig getInstance(Context context, String accessToken) {
        return new GEConfig(context, accessToken);
    }

    public void setMode(ModeEnum mode) {
        this.mode = mode;
    }

    public void setMultiProcess(boolean multiProcess) {
        this.multiProcess = multiProcess;
    }
}
