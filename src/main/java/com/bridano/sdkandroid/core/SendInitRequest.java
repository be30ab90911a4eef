/*
 * Sends the SDK's init request. It posts a JSON body describing the game, locale, device, OS and
 * SDK versions, plus the videos already cached on the device, to the settings' init link. The
 * parsed RequestInit reply is handed to the delegate. Unlike the start and complete requests,
 * there is no connectivity check or advertising-id lookup. A failure only produces logs and
 * analytics, and the delegate is not called.
 */
package com.bridano.sdkandroid.core;

import android.os.Build;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

class SendInitRequest
{
    /**
     * Everything runs in the constructor. delegate may be null, in which case a successful reply
     * is dropped.
     */
    public SendInitRequest(final BridaNoManagerBase bridaNoManager, final SettingsApp settingsApp, final AsyncResponseInit delegate)
    {
        // Create POST data
        JSONObject json = new JSONObject();
        try
        {
            json.put("gameCode", bridaNoManager.getGameId());
            json.put("locale", bridaNoManager.getLocale().toString());
            json.put("os", "android");
            json.put("deviceCode", Build.MODEL);
            json.put("osVersion", Build.VERSION.SDK_INT);
            json.put("sdkVersion", bridaNoManager.getSdkVersion());
            json.put("language", Locale.getDefault().getLanguage());
            // cachedVideos lists the movies in internal storage. If this or any earlier put
            // throws, the remaining fields are skipped and the request still goes out with
            // whatever was set.
            json.put("cachedVideos", ManageFile.getAllMoviesInInternalStorageToJSON(bridaNoManager.getActivity()));
        }
        catch (JSONException e)
        {
            Logger.log(false, "com.bridano.sdkandroid", e.getMessage(), Logger.LOG_STATE.LOG_ERROR);
        }
        
        // Create the request
        InitRequest<RequestInit> _request = new InitRequest<>(settingsApp.getInitLink(),
                RequestInit.class,
                json,
                new Response.Listener<RequestInit>() {
                    @Override
                    public void onResponse(RequestInit result) {
                        if (delegate != null) {
                            delegate.processFinish(result);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // For a timeout or server error whose body reads as JSON, the 2501 report
                        // is sent and the method returns before the failure log line. Any other
                        // error, or a body that is missing or not JSON, falls through to that log
                        // line.
                        if (error instanceof TimeoutError || error instanceof ServerError)
                        {
                            try {
                                String responseBody = new String(error.networkResponse.data, "UTF8");
                                JSONObject json = new JSONObject(responseBody);
                                new Analytics().sendAnalytics(BridaNoManagerBase.getInstance().getActivity(), Analytics.EventType.ERROR, Analytics.EventCategory.Error, BridaNoManagerBase.getInstance().getSetting().getAnalyticsErrorLogCode(), "2501 : Connection failed", SendInitRequest.class.getSimpleName() + " - " + settingsApp.getInitLink() + " - " + json + " - " + error.getCause(), BridaNoManagerBase.getInstance().getUserInfos().getAppName());
                                return;
                            } catch (Exception e) {
                                Logger.log(false, "com.bridano.sdkandroid", e.getMessage(), Logger.LOG_STATE.LOG_ERROR);
                            }
                        }
                        Logger.log(false, "com.bridano.sdkandroid", "Fail to init the BridaNo SDK due to " + error.getCause() + ". Sending report to BridaNo...", Logger.LOG_STATE.LOG_INFO);
                    }
                });
        // 3000 ms timeout for each attempt, up to 50 retries: the timeout does not grow, so a
        // server that never answers fails the init after about two and a half minutes.
        _request.setRetryPolicy(new DefaultRetryPolicy(3000, 50, 0F));

        Logger.log(false, "com.bridano.sdkandroid", "Trying to send init request for this game. Proceeding...", Logger.LOG_STATE.LOG_INFO);
        
        NetworkQueue.getInstance(bridaNoManager.getActivity()).addToRequestQueue(_request);
    }
}
