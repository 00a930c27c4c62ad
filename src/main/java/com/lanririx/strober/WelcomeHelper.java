/*
 * Starts the shared tuning core and answers two yes/no questions about it. initialHelper sets the
 * core and the default sound to the general-tone instrument type and writes a first-launch flag to
 * private preferences. The other two methods query the core object held in TxCorePipe.txCore.
 */
package com.lanririx.strober;

import android.content.Context;
import android.content.SharedPreferences;

public class WelcomeHelper {
    private TxCorePipe mTxCorePipe = TxCorePipe.getInstance();


    public boolean initialHelper(Context context, String assetsFilePath)
    {
        // The core and the default sound are both set from the same constant,
        // TxConstants.INS_GENERALTONE.
        mTxCorePipe.initTxCore(assetsFilePath, (short) TxConstants.INS_GENERALTONE);
        SettingsHelper.setDefaultSound(TxConstants.INS_GENERALTONE);

        SharedPreferences pre = context.getSharedPreferences("settings helper", Context.MODE_PRIVATE);
        // A missing key reads as 0, so on the first run the flag is false and 1 is written; later
        // runs find 1 and skip the write. apply saves in the background. The method returns true
        // in every case.
        boolean app_launched = (pre.getInt("app everLaunched",0) != 0);
        if(!app_launched) {
            SharedPreferences.Editor editor = context.getSharedPreferences("settings helper", Context.MODE_PRIVATE).edit();
            editor.putInt("app everLaunched", 1);
            editor.apply();
        }


        return true;
    }

    public boolean enableShowDetectResult() {
        return TxCorePipe.txCore.hasInsDetectedKeys();
    }

    public boolean enableConstantDetection()
    {
        boolean enable = false;
        int InstType = TxCorePipe.txCore.TxGetInsType();
        // Only the two voice types enable this; any other type value returns false.
        if(InstType == TxConstants.INS_MaleVoice || InstType == TxConstants.INS_FemaleVoice)
        {
            enable = true;
        }
        return enable;
    }

}
