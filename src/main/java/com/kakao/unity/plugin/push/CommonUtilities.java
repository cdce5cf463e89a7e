package com.kakao.unity.plugin.push;

/**
 * Constants shared by the push service and GCMManager.
 */
public class CommonUtilities {

    /**
     * Google API project id registered to use GCM.
     */
    static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Intent extra key holding the push message text.
     */
    static final String EXTRA_MESSAGE = "message";

}
