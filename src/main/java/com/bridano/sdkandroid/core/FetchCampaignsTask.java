/*
 * Requests the list of campaigns from the server and passes the parsed result to a callback. The
 * constructor first checks connectivity, then asks AdvertisingId for an advertising identifier.
 * Everything else runs inside that callback: it builds a query string describing the device, user
 * and screen, and queues a CampaignsRequest on the shared NetworkQueue. A successful response goes
 * to delegate.processFinish, and timeouts or server errors are reported through Analytics.
 */
package com.bridano.sdkandroid.core;

import android.net.Uri;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.json.JSONObject;

class FetchCampaignsTask
{
	/**
	 * urlBase must parse as a URI. settingsApp supplies the campaign count sent as nb. delegate
	 * may be null, in which case a successful response is only logged.
	 */
	public FetchCampaignsTask(final BridaNoManagerBase bridaNoManager, final String urlBase, final SettingsApp settingsApp, final AsyncResponseFetchCampaigns delegate)
	{
		// First check if the internet is available
		if (!Utils.isConnected(bridaNoManager.getActivity().getApplicationContext()))
		{
			// With no connection the constructor returns without queuing anything and without
			// calling delegate, so the caller gets no signal at all.
			return;
		}

		new AdvertisingId(bridaNoManager.getActivity(),null,null, new AdvertisingIdInterface()
		{
			@Override
			public void updateAdvertisingId(AdvertisingIdClient.Info adInfo)
			{
				String idAdvertisement = null;

				Uri.Builder builtUri = Uri.parse(urlBase)
						.buildUpon();

				// When no advertising identifier is available, the device's ANDROID_ID is used as
				// uuid instead, so the uuid parameter is sent in both cases.
				if (adInfo != null)
				{
					idAdvertisement = adInfo.getId();
					builtUri.appendQueryParameter("uuid", idAdvertisement);
				}
				else
				{
					idAdvertisement = Settings.Secure.getString(bridaNoManager.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
					builtUri.appendQueryParameter("uuid", idAdvertisement);
				}

				// appendQueryParameter percent-encodes each value, so a locale or a model name
				// containing spaces or other reserved characters still reaches the server intact.
				builtUri.appendQueryParameter("locale", bridaNoManager.getLocale().toString());
				builtUri.appendQueryParameter("os", "android");
				builtUri.appendQueryParameter("deviceCode", android.os.Build.MODEL);
				builtUri.appendQueryParameter("osVersion", String.valueOf(android.os.Build.VERSION.SDK_INT));
				builtUri.appendQueryParameter("sdkVersion", bridaNoManager.getSdkVersion());
				builtUri.appendQueryParameter("language", Locale.getDefault().getLanguage());
                builtUri.appendQueryParameter("connectivity", bridaNoManager.getConnectivity());
                builtUri.appendQueryParameter("nb", String.valueOf(settingsApp.getMaxCampaign()));
                // These three calls go through the singleton rather than the bridaNoManager
                // argument; both must refer to the same user data.
                builtUri.appendQueryParameter("gender", BridaNoManagerBase.getInstance().getUserInfos().getGender().toString());
                builtUri.appendQueryParameter("birth_year", BridaNoManagerBase.getInstance().getUserInfos().getBirthYear());
                builtUri.appendQueryParameter("user_app_id", BridaNoManagerBase.getInstance().getUserInfos().getUserAppId());

                // Display metrics come from the singleton's activity. screenSize is width by
                // height in raw pixels, so 1080 and 2340 give 1080x2340, and density is the dpi
                // value, such as 420.
                DisplayMetrics  metrics = new DisplayMetrics();
                BridaNoManagerBase.getInstance().getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

                builtUri.appendQueryParameter("density", "" + metrics.densityDpi);
                builtUri.appendQueryParameter("screenSize", metrics.widthPixels + "x" + metrics.heightPixels);

				// If the built string is not a valid URL, the error is logged and url stays null,
				// so no request is queued.
				URL url = null;
				try
				{
					url = new URL(builtUri.build().toString());
				}
				catch (MalformedURLException e)
				{
					Logger.log(Parameters.getInstance().isVerboseTag(), "com.bridano.sdkandroid", e.getMessage(), Logger.LOG_STATE.LOG_ERROR);
				}

				if (url != null && url.toString() != null)
				{
					// Copied to a final local so the error listener can include the requested URL
					// in its analytics message.
					final URL finalUrl = url;
					CampaignsRequest<RequestCampaigns> campaignsRequest = new CampaignsRequest<RequestCampaigns>(url.toString(), RequestCampaigns.class, null,
							new Response.Listener<RequestCampaigns>()
							{
								@Override
								public void onResponse(RequestCampaigns reponse)
								{
									Logger.log(Parameters.getInstance().isVerboseTag(), "com.bridano.sdkandroid", "[BridaNo] Processing the list of available videos for your app.", Logger.LOG_STATE.LOG_INFO);

									if (delegate != null)
									{
										delegate.processFinish(reponse);
									}

								}
							},
							new Response.ErrorListener()
							{
								@Override
								public void onErrorResponse(VolleyError error)
								{
                                    // Only timeouts and server errors are reported to Analytics,
                                    // with the response body decoded as UTF-8 JSON. If
                                    // networkResponse is null or its body is not a JSON object,
                                    // the exception is caught and logged, and execution falls
                                    // through to the generic message.
                                    if (error instanceof TimeoutError || error instanceof ServerError)
                                    {
                                        try
                                        {
                                            String jsonErr = new String(error.networkResponse.data, "UTF8");
                                            JSONObject data = new JSONObject(jsonErr);
                                            Analytics analytics = new Analytics();
                                            analytics.sendAnalytics(	BridaNoManagerBase.getInstance().getActivity(),
                                                    Analytics.EventType.ERROR,
                                                    Analytics.EventCategory.Error,
                                                    BridaNoManagerBase.getInstance().getSetting().getAnalyticsErrorLogCode(),
                                                    "2501 : Connection failed",
                                                    FetchCampaignsTask.class.getSimpleName() + " - " + finalUrl.toString() + " - " + data + " - " + error.getCause(),
                                                    BridaNoManagerBase.getInstance().getUserInfos().getAppName());

                                            Logger.log(Parameters.getInstance().isVerboseTag(), "com.bridano.sdkandroid", "[BridaNo] Bridano could not retrieve the list of videos due to a network error, retrying soon", Logger.LOG_STATE.LOG_INFO);
                                            // Returning here skips the generic message below once
                                            // an error has been reported.
                                            return;
                                        } catch (Exception e)
                                        {
                                            Logger.log(Parameters.getInstance().isVerboseTag(), "com.bridano.sdkandroid", e.getMessage(), Logger.LOG_STATE.LOG_ERROR);
                                        }
                                    }

                                    // logActive is false, so Logger.log prints nothing here, and
                                    // any other VolleyError type ends silently.
                                    Logger.log(false, "com.bridano.sdkandroid", "The new campaigns receive are truncated, retry in few time !", Logger.LOG_STATE.LOG_INFO);
								}
							});

					// One retry with backoff 1.0: the first attempt times out after 1000 ms, and
					// the retry after 2000 ms (1000 plus 1000 times 1.0).
					campaignsRequest.setRetryPolicy(new DefaultRetryPolicy(1000, 1, 1.0f));

					Logger.log(Parameters.getInstance().isVerboseTag(),"com.bridano.sdkandroid","[BridaNo] Retrieving the list of available videos for your app.", Logger.LOG_STATE.LOG_INFO);
					NetworkQueue.getInstance(bridaNoManager.getActivity()).addToRequestQueue(campaignsRequest);
			   }
		   }
	   });
	}
}
