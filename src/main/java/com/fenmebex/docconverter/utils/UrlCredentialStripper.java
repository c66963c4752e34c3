package com.fenmebex.docconverter.utils;

import android.content.Context;

public class UrlCredentialStripper {

    public static String stripUrlCredentials(Context context, String agentStr) {

        // The user's colon is the first one after the scheme's "://", if it comes before the "@".
        int userEnd = agentStr.indexOf(":", agentStr.indexOf("://") + 1);
        if(userEnd != -1 && userEnd < agentStr.lastIndexOf("@")) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(agentStr.substring(0,userEnd+1));

            stringBuffer.append(agentStr.substring(agentStr.lastIndexOf("@"),agentStr.length()));

            agentStr = stringBuffer.toString();
        }

        return agentStr;
    }

    /**
     * Same steps and result as stripUrlCredentials.
     */
    public static String stripUrlUserInfo(Context context, String agentStr) {

        // The user's colon is the first one after the scheme's "://", if it comes before the "@".
        int userEnd = agentStr.indexOf(":", agentStr.indexOf("://") + 1);
        if(userEnd != -1 && userEnd < agentStr.lastIndexOf("@")) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(agentStr.substring(0,userEnd+1));

            stringBuffer.append(agentStr.substring(agentStr.lastIndexOf("@"),agentStr.length()));

            agentStr = stringBuffer.toString();
        }

        return agentStr;

    }
}
