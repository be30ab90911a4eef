/*
 * Downloads one campaign image, either a banner or a thumbnail, and stores it in internal storage.
 * The constructor builds a Volley ImageRequest and queues it on the shared NetworkQueue right
 * away. On success the bitmap is saved into the directory for its type, and the Campaign's status
 * moves to BSAVE or TSAVE. On failure, banner errors are always reported to Analytics, and
 * timeouts or server errors get a second, more detailed report.
 */
package com.bridano.sdkandroid.core;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import org.json.JSONObject;

public class FetchThumbnailsAndBanners
{
    /**
     * Kept for the success listener, which saves the bitmap through it.
     */
    private final Context mContext;

    public enum ImageType
    {
        BANNER,
        THUMBNAIL
    }

    private static final String SEPARATOR = " - ";

    public FetchThumbnailsAndBanners(   final Context context,
                                        final String url,
                                        final ImageType type,
                                        final Campaign item)
    {
        mContext = context;

        ImageRequest request = new ImageRequest(
                url,
                new Response.Listener<Bitmap>()
                {
                    @Override
                    public void onResponse(Bitmap response)
                    {
                        // The status is set only after the save call returns, so a failed download
                        // leaves item's status unchanged.
                        switch (type)
                        {
                            case BANNER:
                                ManageFile.saveDrawableToInternalSorage(mContext, response, ManageFile.DirectoryName.banners.toString(), item);
                                item.setStatus(Campaign.Status.BSAVE);
                                break;

                            case THUMBNAIL:
                                ManageFile.saveDrawableToInternalSorage(mContext, response, ManageFile.DirectoryName.thumbnails.toString(), item);
                                item.setStatus(Campaign.Status.TSAVE);
                                break;

                            default:
                                break;
                        }
                    }
                },
                0,
                0,
                null,
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        switch (type)
                        {
                            // A failed banner is always reported as 2507 with the campaign's text
                            // form, whatever the error type; thumbnails skip this report.
                            case BANNER:
                                Analytics analytics = new Analytics();
                                analytics.sendAnalytics(BridaNoManagerBase.getInstance().getActivity(),
                                        Analytics.EventType.ERROR,
                                        Analytics.EventCategory.Error,
                                        BridaNoManagerBase.getInstance().getSetting().getAnalyticsErrorLogCode(),
                                        "2507 : Banner download aborted",
                                        FetchThumbnailsAndBanners.class.getSimpleName() +SEPARATOR + item.toString(),
                                        BridaNoManagerBase.getInstance().getUserInfos().getAppName());
                                break;

                            default:
                                break;
                        }
                        // Timeouts and server errors also send 2501 with the URL and the decoded
                        // JSON body. A null networkResponse or a non-JSON body is caught instead,
                        // and its log call prints nothing because logActive is false.
                        if (error instanceof TimeoutError || error instanceof ServerError)
                        {
                            try
                            {
                                String jsonErr = new String(error.networkResponse.data, "UTF8");
                                JSONObject data = new JSONObject(jsonErr);
                                Analytics analytics = new Analytics();
                                analytics.sendAnalytics(BridaNoManagerBase.getInstance().getActivity(),
                                        Analytics.EventType.ERROR,
                                        Analytics.EventCategory.Error,
                                        BridaNoManagerBase.getInstance().getSetting().getAnalyticsErrorLogCode(),
                                        "2501 : Connection failed",
                                        FetchThumbnailsAndBanners.class.getSimpleName() + SEPARATOR + url + SEPARATOR + data + SEPARATOR + error.getCause(),
                                        BridaNoManagerBase.getInstance().getUserInfos().getAppName());
                                return;
                            } catch (Exception e)
                            {
                                Logger.log(false, "com.bridano.sdkandroid", e.getMessage(), Logger.LOG_STATE.LOG_ERROR);
                            }

                        }
                    }
                });

        // Only the banners's downloader manage a timeout retry system
        if (type == ImageType.BANNER)
        {
            // Initial timeout 3000 ms, two retries, backoff 2: the attempts time out after 3000,
            // 9000 (3000 plus 6000) and 27000 ms. Thumbnails keep Volley's default policy.
            request.setRetryPolicy(new DefaultRetryPolicy(3000, 2, 2f));
        }

        // Queued from the constructor, so the download starts as soon as the object is created.
        NetworkQueue.getInstance(context).addToRequestQueue(request);
	}
}
