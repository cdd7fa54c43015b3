/*
 * Defines an HttpPost whose post() only tries to build a URL from getUrl() and returns an
 * HTTPResponse, with success set to false if that throws; no connection is opened and no body is
 * sent.
 */
package com.zenvero.advista.net;

import com.zenvero.advista.log.ALog;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

class RawPostRequest extends HttpPost {

    // RawPostRequestBuilder carries no url, so this always fails
    @Override
    public String getUrl() {
        throw null;
    }

    @Override
    public void onResponse(HTTPResponse response) {
        // handleResponse runs later on the main thread through HttpUtil's shared handler, not on
        // the thread that delivered the response.
        HttpUtil.mainHandler.post(() -> handleResponse(response));
    }

    // RawPostRequestBuilder carries no callbacks, so both branches fail
    public void handleResponse(final HTTPResponse response) {
        if (response != null && response.success) {
            throw null;
        }
        throw null;
    }

    @Override
    public HTTPResponse post(String content) {
        HTTPResponse response = new HTTPResponse();
        try {
            // The URL is built only for validation and then discarded; a NullPointerException from
            // getUrl lands in the last catch.
            new URL(getUrl());
        } catch (MalformedURLException e) {
            response.success = false;
            ALog.error("HttpUtil", "Raw POST: malformed url");
        } catch (IOException e) {
            response.success = false;
            ALog.error("HttpUtil", "Raw POST: io error");
        } catch (Exception e) {
            response.success = false;
            ALog.error("HttpUtil", "Raw POST: unknown error");
        }

        return response;
    }

}
