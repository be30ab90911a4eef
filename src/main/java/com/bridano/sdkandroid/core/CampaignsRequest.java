/*
 * Fetches JSON with a Volley GET and converts the body with Gson into the caller's class, handing
 * the result to the listener on delivery. parseNetworkResponse decodes the bytes as UTF-8 and
 * reports a view-campaigns analytics event. It then checks the body's code field and builds the
 * typed object with cache headers. Parse problems become Volley ParseErrors, and only an org.json
 * failure also sends an error analytics event.
 */
package com.bridano.sdkandroid.core;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class CampaignsRequest<T> extends Request<T> {


	/**
	 * Body field holding a status code; any value other than 200 is reported as a service error.
	 */
	private static final String VC_CODE = "code";

	private final Gson gson = new Gson();
	private final Class<T> clazz;
	private final Map<String, String> headers;
	private final Response.Listener<T> listener;
	private final String mUrl;

	public CampaignsRequest(String url, Class<T> clazz, Map<String, String> headers,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		this.clazz = clazz;
		this.headers = headers;
		this.listener = listener;
		mUrl = url;

	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Uses the caller's header map when one was given, otherwise Volley's defaults.
		return headers != null ? headers : super.getHeaders();
	}

	@Override
	protected void deliverResponse(T response) {
		listener.onResponse(response);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		JSONObject jsonObject;
		String json = null;
		try {
			json = new String(
					response.data,
					"UTF-8");

            // Sent before the body is parsed, so it fires even when parsing then fails.
            new Analytics().sendAnalytics(BridaNoManagerBase.getInstance().getActivity(), Analytics.EventType.VIEWCAMPAIGNS, null, BridaNoManagerBase.getInstance().getSetting().getAnalyticsRequestLogCode(), null, null, BridaNoManagerBase.getInstance().getUserInfos().getAppName());

			jsonObject = new JSONObject(json);

			// A non-200 code only reports an error event; the body is still converted and
			// delivered as a success.
			if (jsonObject.has(VC_CODE) && jsonObject.getInt(VC_CODE) != 200)
            {
                new Analytics().sendAnalytics(BridaNoManagerBase.getInstance().getActivity(), Analytics.EventType.ERROR, Analytics.EventCategory.Error, BridaNoManagerBase.getInstance().getSetting().getAnalyticsErrorLogCode(), "2500 : WS error", CampaignsRequest.class.getSimpleName()+" - "+mUrl+" - "+json, BridaNoManagerBase.getInstance().getUserInfos().getAppName());

            }
			return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
            // Reached when the body is not a JSON object or its code is not an int; reports the
            // raw body before returning the parse error.
            new Analytics().sendAnalytics(BridaNoManagerBase.getInstance().getActivity(), Analytics.EventType.ERROR, Analytics.EventCategory.Error, BridaNoManagerBase.getInstance().getSetting().getAnalyticsErrorLogCode(), "1500 : Parse error", CampaignsRequest.class.getSimpleName() +" - " +json, BridaNoManagerBase.getInstance().getUserInfos().getAppName());
            return Response.error(new ParseError(e));
        }
	}
}
