/*
 * Holds the ad server endpoint addresses as constants and cannot be instantiated. The init and
 * campaign addresses contain a literal [GAME_CODE] placeholder, so they are templates rather than
 * finished addresses.
 */
package com.bridano.sdkandroid.core;

public final class ConfigurationSDK {
    public static final String INIT_LINK = "https://adserver.rewardnetwork.example/v1/init/[GAME_CODE]";

    public static final String TEST_INIT_LINK = "http://localhost:4000/v1/init/YOUR_GAME_CODE";


    public static final String GET_CAMPAING_LINK = "https://adserver.rewardnetwork.example/v1/delivery/[GAME_CODE]/get_campaigns";
    public static final String START_VIEW = "https://adserver.rewardnetwork.example/v1/view/start";
    public static final String COMPLETE_VIEW = "https://adserver.rewardnetwork.example/v1/view/complete";



    private ConfigurationSDK() {}
}
