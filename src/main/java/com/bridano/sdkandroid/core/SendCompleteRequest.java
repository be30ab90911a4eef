/*
 * Reports the end of an ad view to the server. The constructor first checks that the device is
 * online. When the advertising-id lookup returns, it builds a JSON body from the manager's game
 * and user data and the campaign's codes, then posts it through the shared network queue. The
 * reply becomes a status and a reward amount for the app's callback. The viewCode and networkCode
 * it sends are the ones a successful start request stored on the same campaign. A reply of any
 * kind also tells the delegate that the video completed, while a network failure reaches only
 * analytics and, unless the state is CANCEL, the callback.
 */
package com.bridano.sdkandroid.core;

import android.provider.Settings;

import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

class SendCompleteRequest
{
    private static final String SEPARATOR = " - ";
    private static final String LOG_TAG = SendCompleteRequest.class.getSimpleName();

    /**
     * All the work happens in the constructor, and the object keeps no state. state must be
     * non-null because both listeners call state.equals. delegate, when given, must be an
     * AsyncResponseComplete because the success listener casts it. currentTimeoutMs sets
     * eventDelta and, with retryCount, is handed to the retry policy.
     */
    public SendCompleteRequest(final BridaNoManagerBase bridaNoManager, final String url, final Campaign campaign, final String state, final AsyncResponse delegate, final int retryCount, final int currentTimeoutMs)
    {
        // When Utils.isConnected reports no connection, nothing is sent and neither the delegate
        // nor the app callback is ever called.
        if (Utils.isConnected(bridaNoManager.getActivity().getApplicationContext()))
        {
            // The body is built inside the advertising-id callback, so the uuid can use the
            // advertising id whenever the lookup returns one.
            new AdvertisingId(bridaNoManager.getActivity(), null, null, new AdvertisingIdInterface() {
                @Override
                public void updateAdvertisingId(AdvertisingIdClient.Info adInfo) {
                    // Create POST data
                    JSONObject json = new JSONObject();
                    JSONObject entity = new JSONObject();

                    try
                    {
                        entity.put("gameCode", bridaNoManager.getGameId());
                        // With no advertising info, the uuid falls back to the device's
                        // Settings.Secure ANDROID_ID.
                        if (adInfo != null)
                        {
                            entity.put("uuid", adInfo.getId());
                        }
                        else
                        {
                            entity.put("uuid", Settings.Secure.getString(bridaNoManager.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));
                        }
                        entity.put("campaignCode", campaign.getCampaignCode());
                        entity.put("placementCode", campaign.getPlacementCode());
                        Date d = new Date();
                        // The date is formatted in the device's default time zone with its offset
                        // appended, whereas the start request formats in UTC with a literal Z.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZ", Locale.US);
                        entity.put("eventDate", sdf.format(d.getTime()));
                        // The timeout is sent in seconds as a decimal: a currentTimeoutMs of 6000
                        // gives 6.0, and 0 gives the integer 0.
                        entity.put("eventDelta", currentTimeoutMs == 0 ? 0 : currentTimeoutMs/1000.0);
                        entity.put("status", state);
                        // viewCode and networkCode are the values the start request copied onto
                        // the campaign from its 201 reply.
                        entity.put("viewCode", campaign.getViewCode());
                        entity.put("networkCode", campaign.getNetworkCode());
                        entity.put("gender", bridaNoManager.getUserInfos().getGender().toString());
                        entity.put("birthYear", bridaNoManager.getUserInfos().getBirthYear());
                        entity.put("userAppId", bridaNoManager.getUserInfos().getUserAppId());
                        entity.put("os", "android");

                        // entity is attached last. If any put above throws, the catch only logs,
                        // and the request goes out as an empty JSON object.
                        json.put("entity", entity);
                    }
                    catch (JSONException e)
                    {
                        Logger.log(false, "com.bridano.sdkandroid", e.getMessage(), Logger.LOG_STATE.LOG_ERROR);
                    }

                    // Send CompleteView request to BRIDANO
                    JsonObjectRequest sendCompleteViewRequest = new JsonObjectRequest(url, json, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The status starts as error and rewardAmount as null. Only a code of
                            // 201 with entity status COMPLETE and a readable rewardAmount ends as
                            // success.
                            BridaNoBase.VCStatusCode vcStatusCode = BridaNoBase.VCStatusCode.VC_STATUS_CODE_ERROR;
                            String rewardAmount = null;

                            try
                            {
                                int status = response.getInt("code");

                                if (status == 201)
                                {
                                    JSONObject entityObject = response.getJSONObject("data").getJSONObject("entity");

                                    // Any entity status other than COMPLETE, ERROR included,
                                    // leaves the result as error.
                                    if (entityObject.getString("status").equals("COMPLETE")) {
                                        vcStatusCode = BridaNoBase.VCStatusCode.VC_STATUS_CODE_SUCCESS;
                                    } else if (entityObject.getString("status").equals("ERROR")) {
                                        vcStatusCode = BridaNoBase.VCStatusCode.VC_STATUS_CODE_ERROR;
                                    } else {
                                        vcStatusCode = BridaNoBase.VCStatusCode.VC_STATUS_CODE_ERROR;
                                    }
                                    // rewardAmount is read after the status is set. If the field
                                    // is missing, getString throws, the catch resets the status to
                                    // error and rewardAmount stays null, so even a COMPLETE reply
                                    // is reported as an error.
                                    rewardAmount = entityObject.getString("rewardAmount");

                                }
                                else
                                {
                                    // A code such as 200 or 400 is routed to the catch below as a
                                    // web-service error, and rewardAmount remains null.
                                    throw new BadStatusCodeException("Bad status code : " + response.getInt("code"));
                                }
                            }
                            catch (JSONException e)
                            {
                                vcStatusCode = BridaNoBase.VCStatusCode.VC_STATUS_CODE_ERROR;
                                // Parse failures are reported to analytics together with the full
                                // response body.
                                new Analytics().sendAnalytics(BridaNoManagerBase.getInstance().getActivity(), Analytics.EventType.ERROR, Analytics.EventCategory.Error, BridaNoManagerBase.getInstance().getSetting().getAnalyticsErrorLogCode(), "1500 : Parse Error", SendCompleteRequest.class.getSimpleName() + " - " + response.toString(),BridaNoManagerBase.getInstance().getUserInfos().getAppName());
                                Logger.log(false, "com.bridano.sdkandroid", e.getMessage(), Logger.LOG_STATE.LOG_ERROR);
                            }
                            catch (BadStatusCodeException e)
                            {
                                vcStatusCode = BridaNoBase.VCStatusCode.VC_STATUS_CODE_ERROR;
                                new Analytics().sendAnalytics(BridaNoManagerBase.getInstance().getActivity(), Analytics.EventType.ERROR, Analytics.EventCategory.Error, BridaNoManagerBase.getInstance().getSetting().getAnalyticsErrorLogCode(), "2500 : WS error", SendCompleteRequest.class.getSimpleName() + " - " + url + " - " + response,BridaNoManagerBase.getInstance().getUserInfos().getAppName());
                                Logger.log(false, "com.bridano.sdkandroid", e.getMessage(), Logger.LOG_STATE.LOG_ERROR);
                            }

                            // The delegate is told the video completed on every reply that reaches
                            // this listener, whatever its status. The error listener never calls
                            // it.
                            if (delegate != null) {
                                ((AsyncResponseComplete) delegate).videoComplete();
                            }

                            // A CANCEL state suppresses the app callback. Otherwise the callback
                            // gets the status name and the reward, which is null on every error
                            // path in this listener.
                            if (!state.equals("CANCEL") && bridaNoManager.getBridaNoCallBack() != null)
                            {
                                HashMap<BridaNoBase.VCData, String> dictionnary = new HashMap<>();
                                dictionnary.put(BridaNoBase.VCData.VC_DATA_STATUS_CODE, vcStatusCode.toString());
                                dictionnary.put(BridaNoBase.VCData.VC_DATA_REWARD, rewardAmount);

                                bridaNoManager.getBridaNoCallBack().bridaNoDidValidateView(dictionnary);
                            }

                            Logger.log(false, LOG_TAG, "Complete view request successly sent !", Logger.LOG_STATE.LOG_DEV);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Only timeouts and server errors try to read a body. If
                            // networkResponse or its data is absent or not JSON, the exception is
                            // caught and logged, and the 2501 report is skipped.
                            if (error instanceof TimeoutError || error instanceof ServerError)
                            {
                                try {
                                    String responseBody = new String(error.networkResponse.data, "UTF8");
                                    JSONObject json = new JSONObject(responseBody);
                                    new Analytics().sendAnalytics(BridaNoManagerBase.getInstance().getActivity(), Analytics.EventType.ERROR, Analytics.EventCategory.Error, BridaNoManagerBase.getInstance().getSetting().getAnalyticsErrorLogCode(), "2501 : Connection failed", SendCompleteRequest.class.getSimpleName() + " - " + url + " - " + json + " - " + error.getCause(),BridaNoManagerBase.getInstance().getUserInfos().getAppName());
                                } catch (Exception e) {
                                    Logger.log(false, "com.bridano.sdkandroid", e.getMessage(), Logger.LOG_STATE.LOG_ERROR);
                                }
                            }
                            // No return follows the 2501 report, so every network failure also
                            // sends this 2503 report naming the advert, campaign and placement.
                            new Analytics().sendAnalytics(BridaNoManagerBase.getInstance().getActivity(), Analytics.EventType.ERROR, Analytics.EventCategory.Error, BridaNoManagerBase.getInstance().getSetting().getAnalyticsErrorLogCode(), "2503 : Start/CompleteView aborted", SendCompleteRequest.class.getSimpleName() + " - " + campaign.getAdvertCode() + " - " + campaign.getCampaignCode() + " - " + campaign.getPlacementCode() + " - " + error.getCause(),BridaNoManagerBase.getInstance().getUserInfos().getAppName());
                            Logger.log(false, LOG_TAG, "Impossible to send the complete view request !", Logger.LOG_STATE.LOG_DEV);

                            // On a network failure the callback gets error with a reward of the
                            // string 0, not the null that the response listener's error cases
                            // send.
                            if (!state.equals("CANCEL") && bridaNoManager.getBridaNoCallBack() != null)
                            {
                                HashMap<BridaNoBase.VCData, String> dictionnary = new HashMap<>();
                                dictionnary.put(BridaNoBase.VCData.VC_DATA_STATUS_CODE, BridaNoBase.VCStatusCode.VC_STATUS_CODE_ERROR.toString());
                                dictionnary.put(BridaNoBase.VCData.VC_DATA_REWARD, "0");

                                bridaNoManager.getBridaNoCallBack().bridaNoDidValidateView(dictionnary);
                            }
                        }
                    });

                    // Retry state (count, current timeout, state) goes to BridaNoRetryPolicy so a
                    // retry can rebuild this request with the same arguments.
                    sendCompleteViewRequest.setRetryPolicy(new BridaNoRetryPolicy(3000, 2, 2.0F, bridaNoManager, url, campaign, delegate, retryCount, currentTimeoutMs, state));
                    NetworkQueue.getInstance(bridaNoManager.getActivity()).addToRequestQueue(sendCompleteViewRequest);
                }
            });
        }
    }
}
