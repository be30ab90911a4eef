/*
 * Reports the start of an ad view. Once the device is online and the advertising-id lookup
 * returns, it posts the game, device id, campaign and user data to the given URL. On a 201 reply
 * it copies the server's viewCode and networkCode onto the campaign before passing the campaign to
 * the delegate. The complete request later sends those codes for the same campaign. Any other
 * reply or network failure ends in logs and analytics only, with no delegate call, and retries are
 * handed to BridaNoRetryPolicy.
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
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class SendStartRequest
{
    private static final String SEPARATOR = " - ";

    /**
     * delegate, when non-null, must be an AsyncResponseStart because the success path casts it.
     * currentTimeoutMs sets eventDelta and, with retryCount, is passed to the retry policy.
     */
    public SendStartRequest(final BridaNoManagerBase bridaNoManager, final String url, final Campaign campaign, final AsyncResponse delegate, final int retryCount, final int currentTimeoutMs)
    {
        // When offline, the constructor returns without sending anything or calling the delegate.
        if (Utils.isConnected(bridaNoManager.getActivity().getApplicationContext()))
        {
            new AdvertisingId(bridaNoManager.getActivity(), null, null, new AdvertisingIdInterface() {
                @Override
                public void updateAdvertisingId(AdvertisingIdClient.Info adInfo) {
                    // Create POST data
                    JSONObject json = new JSONObject();
                    JSONObject entity = new JSONObject();

                    try
                    {
                        entity.put("gameCode", bridaNoManager.getGameId());
                        // The uuid is the advertising id when the lookup returns one, and the
                        // device's ANDROID_ID otherwise.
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
                        // The event date is formatted in UTC with a literal Z suffix. The calendar
                        // step keeps the same instant, so the text matches formatting d directly
                        // with this formatter.
                        TimeZone utc = TimeZone.getTimeZone("UTC");
                        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                        f.setTimeZone(utc);
                        Date d = new Date();
                        GregorianCalendar cal = new GregorianCalendar(utc);
                        cal.setTime(d);
                        entity.put("eventDate", f.format(cal.getTime()));
                        // eventDelta is the timeout in seconds: 3000 ms gives 3.0, and a zero
                        // timeout sends the integer 0.
                        entity.put("eventDelta", currentTimeoutMs == 0 ? 0 : currentTimeoutMs/1000.0);
                        entity.put("gender", bridaNoManager.getUserInfos().getGender().toString());
                        entity.put("birthYear", bridaNoManager.getUserInfos().getBirthYear());
                        entity.put("userAppId", bridaNoManager.getUserInfos().getUserAppId());
                        entity.put("os", "android");

                        // entity is put last, so a JSONException in any field above leaves json
                        // empty, and the empty object is what gets posted.
                        json.put("entity", entity);
                    }
                    catch (JSONException e)
                    {
                        Logger.log(false, "com.bridano.sdkandroid", e.getMessage(), Logger.LOG_STATE.LOG_ERROR);
                    }

                    // Send StartView request to BRIDANO
                    JsonObjectRequest sendStartViewRequest = new JsonObjectRequest(url, json, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // status starts at -1 and is overwritten by the first getInt, so the
                            // bad-code log below prints the server's actual code.
                            int status = -1;

                            try
                            {
                                status = response.getInt("code");

                                // Only 201 counts as success. A reply with code 200, for example,
                                // goes to the BadStatusCodeException branch and is logged as code
                                // 200.
                                if (status == 201)
                                {
                                    RequestStartView requestStartView = new RequestStartView();
                                    JSONObject entity = response.getJSONObject("data").getJSONObject("entity");
                                    requestStartView.setCode(response.getInt("code"));
                                    // getString throws if the reply has no error field. That sends
                                    // even a 201 reply to the parse-error branch before the
                                    // campaign is updated or the delegate is called.
                                    requestStartView.setError(response.getString("error"));
                                    // viewCode and networkCode are optional in the entity. When
                                    // one is missing, the campaign receives whatever the matching
                                    // RequestStartView getter returns unset.
                                    if (entity.has("viewCode")) {
                                        requestStartView.setViewCode(entity.getString("viewCode"));
                                    }
                                    if (entity.has("networkCode")) {
                                        requestStartView.setNetworkCode(entity.getString("networkCode"));
                                    }
                                    Logger.log(false, "com.bridano.sdkandroid", "Start view request successly sent !", Logger.LOG_STATE.LOG_DEV);
                                    // Writing the codes onto the shared campaign object is what
                                    // lets the later complete request send them.
                                    campaign.setViewCode(requestStartView.getViewCode());
                                    campaign.setNetworkCode(requestStartView.getNetworkCode());

                                    // The delegate is called only here, after a 201 reply has been
                                    // fully parsed.
                                    if (delegate != null) {
                                        ((AsyncResponseStart) delegate).processFinish(campaign);
                                    }
                                } else {
                                    throw new BadStatusCodeException("Bad status code : " + response.getInt("code"));
                                }
                            }
                            catch (JSONException e)
                            {
                                Logger.log(false, "com.bridano.sdkandroid", e.getMessage(), Logger.LOG_STATE.LOG_ERROR);
                                new Analytics().sendAnalytics(BridaNoManagerBase.getInstance().getActivity(), Analytics.EventType.ERROR, Analytics.EventCategory.Error, BridaNoManagerBase.getInstance().getSetting().getAnalyticsErrorLogCode(), "1500 : Parse error", SendStartRequest.class.getSimpleName() + " - " + response.toString(),BridaNoManagerBase.getInstance().getUserInfos().getAppName());

                            }
                            catch (BadStatusCodeException e)
                            {
                                new Analytics().sendAnalytics(BridaNoManagerBase.getInstance().getActivity(), Analytics.EventType.ERROR, Analytics.EventCategory.Error, BridaNoManagerBase.getInstance().getSetting().getAnalyticsErrorLogCode(), "2500 : WS error", SendStartRequest.class.getSimpleName() + " - " + url + " - " + response,BridaNoManagerBase.getInstance().getUserInfos().getAppName());
                                Logger.log(false, "com.bridano.sdkandroid", "Bad status code in response of start view request, code = " + status, Logger.LOG_STATE.LOG_DEV);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A timeout or server error whose body parses as JSON sends only the
                            // 2501 report and returns. Otherwise, including when networkResponse
                            // is missing, the exception is logged and the 2503 aborted report
                            // below is sent.
                            if (error instanceof TimeoutError || error instanceof ServerError)
                            {
                                try {
                                    String responseBody = new String(error.networkResponse.data, "UTF8");
                                    JSONObject json = new JSONObject(responseBody);
                                    new Analytics().sendAnalytics(BridaNoManagerBase.getInstance().getActivity(), Analytics.EventType.ERROR, Analytics.EventCategory.Error, BridaNoManagerBase.getInstance().getSetting().getAnalyticsErrorLogCode(), "2501 : Connection failed", SendStartRequest.class.getSimpleName() + " - " + url + " - " + json + " - " + error.getCause(),BridaNoManagerBase.getInstance().getUserInfos().getAppName());
                                    return;
                                } catch (Exception e) {
                                    Logger.log(false, "com.bridano.sdkandroid", e.getMessage(), Logger.LOG_STATE.LOG_ERROR);
                                }
                            }
                            new Analytics().sendAnalytics(BridaNoManagerBase.getInstance().getActivity(), Analytics.EventType.ERROR, Analytics.EventCategory.Error, BridaNoManagerBase.getInstance().getSetting().getAnalyticsErrorLogCode(), "2503 : Start/CompleteView aborted", SendStartRequest.class.getSimpleName() + " - " + campaign.getAdvertCode() + " - " + campaign.getCampaignCode() + " - " + campaign.getPlacementCode() + " - " + error.getCause(),BridaNoManagerBase.getInstance().getUserInfos().getAppName());
                            Logger.log(false, "com.bridano.sdkandroid", "Impossible to send the start view request !", Logger.LOG_STATE.LOG_DEV);
                        }
                    });

                    // The state argument is null here, which separates a start retry from a
                    // complete retry inside BridaNoRetryPolicy.
                    sendStartViewRequest.setRetryPolicy(new BridaNoRetryPolicy(3000, 2, 2.0F, bridaNoManager, url, campaign, delegate, retryCount, currentTimeoutMs, null));
                    NetworkQueue.getInstance(bridaNoManager.getActivity()).addToRequestQueue(sendStartViewRequest);
                }
            });
        }
    }
}
