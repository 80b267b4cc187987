package com.zenvorix.valhalla.network.portmap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.zenvorix.valhalla.host.setup.hooks.ResultListener;
import com.zenvorix.valhalla.network.locator.AddressSource;
import com.zenvorix.valhalla.network.server.NameProvider;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Periodically posts this server's name to the registry host every five seconds.
 */
public class ServerRegistrar {
    static final String tag = "a";
    final ResultListener listener;
    private final NameProvider serverInfo;
    private final AddressSource addressSource;
    private final Timer timer;
    /**
     * Holds only the most recently scheduled task, so if start() runs twice, stop() cancels only
     * the newer one.
     */
    private TimerTask task;

    public ServerRegistrar(NameProvider provider, AddressSource addressSource, ResultListener handler) {
        this.serverInfo = provider;
        this.addressSource = addressSource;
        this.listener = handler;
        this.timer = new Timer();
    }

    public final void start() {
        // Runs once per start, before any tick; every tick then only reads the result through
        // getAddress.
        this.addressSource.fetchAddress();
        this.task = new TimerTask() {
            @Override
            public final void run() {
                // The name is read again on every tick, so a renamed server is posted under its
                // new name. quoteValue escapes it so quotes in the name cannot break the body, and
                // String.valueOf turns a null name into the text null.
                String json = "{\"addserver\": {\"ip\" : \"1.0.0.54\", \"name\" : " + JsonWriter.OutputType.json.quoteValue(String.valueOf(ServerRegistrar.this.serverInfo.getName())) + "} }";
                String serverHost;

                try {
                    serverHost = ServerRegistrar.this.addressSource.getAddress();
                } catch (IOException e) {
                    // Without an address this tick ends silently and sends nothing; the next
                    // attempt comes 5000 ms later.
                    return;
                }

                Net.HttpRequest request = new HttpRequestBuilder()
                        .newRequest()
                        .header("Accept", "application/json")
                        .header("Content-Type", "application/json")
                        .method(Net.HttpMethods.POST)
                        .url("http://" + serverHost + "/json")
                        .content(json)
                        .build();

                // The request is asynchronous and a tick does not wait for its callbacks, so with
                // a slow registry several requests can be in flight at once.
                Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
                    @Override
                    public final void handleHttpResponse(Net.HttpResponse httpResponse) {
                        final String resultAsString = httpResponse.getResultAsString();
                        JsonValue baseValue = new JsonReader().parse(resultAsString);
                        // A reply whose top-level JSON has no err key ends here without logging.
                        if (!baseValue.has("err")) {
                            ResultListener resultListener = ServerRegistrar.this.listener;
                            return;
                        }
                        Gdx.app.debug(tag, "error la" + baseValue.get("err").toString());
                        ResultListener resultListener = ServerRegistrar.this.listener;
                    }

                    @Override
                    public final void failed(Throwable th) {
                        Gdx.app.debug(tag, "failed " + th.getLocalizedMessage());
                    }

                    @Override
                    public final void cancelled() {
                        Gdx.app.debug(tag, "cancelled");
                    }
                });
            }
        };
        // A delay of 0 makes the first post immediate. Fixed-rate scheduling aims each later run
        // at start plus n times 5000 ms, so after a late run the Timer runs catch-up ticks closer
        // together.
        this.timer.scheduleAtFixedRate(this.task, 0L, 5000L);
    }

    public final void stop() {
        if (this.task != null) {
            this.task.cancel();
        }
        // purge drops cancelled tasks from the queue while the Timer thread keeps running, which
        // lets start() schedule again.
        this.timer.purge();
    }
}
