/*
 * Sends a JSON POST and turns the reply into an instance of the caller's class with Gson rather
 * than a JSONObject. Parse failures become Volley ParseErrors, and malformed JSON is also reported
 * to Analytics with the raw body.
 */
package com.bridano.sdkandroid.core;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * JSON POST request whose response is parsed into clazz with Gson; the listener receives that
 * object.
 */
class InitRequest<T> extends JsonObjectRequest
{
    private final Class<T> clazz;
    private final Gson gson;

    private static final String CHARSET_UTF_8 = "UTF-8";

    public InitRequest(String url,
                       Class<T> clazz,
                       JSONObject jsonObject,
                       Response.Listener listener,
                 Response.ErrorListener errorListener)
    {
        super(Method.POST, url, jsonObject, listener, errorListener);

        this.clazz = clazz;
        gson = new Gson();
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response)
    {
        String json = null;
        Response rep;

        try
        {
            // Decodes the body as UTF-8 whatever the response's Content-Type says. The cache
            // headers are parsed so that Volley's cache follows the server's rules.
            json = new String(response.data, CHARSET_UTF_8);
            rep = Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e)
        {
            rep = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e)
        {
            // json already holds the decoded text here, so the analytics message carries the exact
            // body that failed to parse.
            Analytics analytics = new Analytics();
            analytics.sendAnalytics(BridaNoManagerBase.getInstance().getActivity(),
                    Analytics.EventType.ERROR,
                    Analytics.EventCategory.Error,
                    BridaNoManagerBase.getInstance().getSetting().getAnalyticsErrorLogCode(),
                    "1500 : Parse error",
                    InitRequest.class.getSimpleName() + " - " + json,
                    BridaNoManagerBase.getInstance().getUserInfos().getAppName());

            // logActive is false, so this call prints nothing.
            Logger.log(false,"com.bridano.sdkandroid", e.getMessage(), Logger.LOG_STATE.LOG_ERROR);
            rep = Response.error(new ParseError(e));
        }
        return rep;
    }
}
