/*
 * Looks up a server address over HTTP and keeps it for later reads. fetchAddress sends an
 * asynchronous GET and reports the outcome through the listener. onLocated fires after a 2xx body
 * has been stored, and onFailure fires otherwise. getAddress is therefore meant to be read only
 * after onLocated.
 */
package com.zenvorix.valhalla.network.locator;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpRequestBuilder;

import java.io.IOException;

public class AddressSource {

    private static final String TAG = "a";

    /**
     * Stays null until a successful response arrives; a later fetch that fails or is cancelled
     * leaves an earlier address in place.
     */
    private String address;
    private final LocatorListener listener;

    public AddressSource(final LocatorListener listener) {
        this.address = null;
        this.listener = listener;
    }

    public final void fetchAddress() {
        Gdx.app.debug(TAG, "locate server provider..., current is " + address);
        // The URL comes from the valhalla.locator.url system property, falling back to a built-in
        // default.
        final Net.HttpRequest httpRequest = new HttpRequestBuilder().newRequest().method(Net.HttpMethods.GET).url(System.getProperty("valhalla.locator.url", "https://www.provider.example/valhall/remoteserverprovideradress.html")).build();
        Gdx.app.debug(TAG, "sending request: " + httpRequest.getUrl());
        Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {
            @Override
            public final void handleHttpResponse(final Net.HttpResponse httpResponse) {
                final int statusCode = httpResponse.getStatus().getStatusCode();
                if(statusCode < 200 || statusCode >= 300) {
                    Gdx.app.debug(TAG, "status: " + statusCode);
                    if(listener != null)
                        listener.onFailure();
                    return;
                }
                final String result = httpResponse.getResultAsString();
                Gdx.app.debug(TAG, "response: " + result);
                // Trimmed so that spaces or a trailing newline in the response body don't become
                // part of the address.
                address = result.trim();

                if(listener != null)
                    listener.onLocated();
            }

            @Override
            public final void failed(final Throwable t) {
                Gdx.app.debug(TAG, "failed" + t.getLocalizedMessage());

                if(listener != null)
                    listener.onFailure();
            }

            @Override
            public final void cancelled() {
                Gdx.app.debug(TAG, "cancelled");
                if(listener != null)
                    listener.onFailure();
            }
        });
    }

    /**
     * Throws instead of returning null, so callers must handle the case where no address has been
     * located yet.
     */
    public final String getAddress() throws IOException {
        if(address != null){
            return address;
        } else {
            throw new IOException("the ip has not been located");
        }
    }
}
