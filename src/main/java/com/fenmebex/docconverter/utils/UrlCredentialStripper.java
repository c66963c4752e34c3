package com.fenmebex.docconverter.utils;

import android.content.Context;

public class UrlCredentialStripper {

    public static String stripUrlCredentials(Context context, String agentStr) {

        if(agentStr.contains(":") && agentStr.contains("@")) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(agentStr.substring(0,agentStr.indexOf(":",4)+1));
            agentStr.substring(agentStr.indexOf(":",4)+1,agentStr.lastIndexOf("@"));

            stringBuffer.append(agentStr.substring(agentStr.lastIndexOf("@"),agentStr.length()));

            agentStr = stringBuffer.toString();
        }

        return agentStr;
    }

    /**
     * Same steps and result as stripUrlCredentials.
     */
    public static String stripUrlUserInfo(Context context, String agentStr) {

        if(agentStr.contains(":") && agentStr.contains("@")) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(agentStr.substring(0,agentStr.indexOf(":",4)+1));
            agentStr.substring(agentStr.indexOf(":",4)+1,agentStr.lastIndexOf("@"));

            stringBuffer.append(agentStr.substring(agentStr.lastIndexOf("@"),agentStr.length()));

            agentStr = stringBuffer.toString();
        }

        return agentStr;

    }
}
