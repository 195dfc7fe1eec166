/*
 * Drives NetworkServiceRetrofit against a local MockWebServer and collects each result Message
 * from a Handler on its own thread. The tests fix the contract: what is 200 with the body string
 * in obj only for an HTTP 200. Other codes, empty or null urls and a closed port give -1, and
 * nothing is sent to a null handler. MediationSDK's log switch decides whether start and finish
 * lines are written under the service's TAG.
 */
package com.talralin.ads.mediation.network.apiclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.talralin.ads.mediation.MediationSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class NetworkServiceRetrofitTest {
    private final MockWebServer mServer = new MockWebServer();
    /**
     * Each request yields one result, so 4 leaves slack; add throws IllegalStateException if the
     * queue is full.
     */
    private final BlockingQueue<Message> mMessages = new ArrayBlockingQueue<>(4);
    private HandlerThread mThread;
    private Handler mHandler;
    private String mUrl;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is read back through getPort.
        mServer.start(InetAddress.getByName("127.0.0.1"), 0);
        mUrl = "http://127.0.0.1:" + mServer.getPort() + "/ad";
        mThread = new HandlerThread("results");
        mThread.start();
        mHandler = new Handler(mThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copied because the looper recycles msg after handleMessage returns.
                mMessages.add(Message.obtain(msg));
            }
        };
        // The configuration is shared by the whole process, so the switch is reset for each test
        // after sdkLogSwitchesTheRequestLines turns it on.
        MediationSDK.getInstance().getConfiguration().setSdkLog(false);
    }

    @After
    public void tearDown() throws Exception {
        mThread.quit();
        mServer.shutdown();
    }

    private Message next() throws InterruptedException {
        // The assert turns a missing result into a clear failure instead of a NullPointerException
        // on msg.what.
        Message msg = mMessages.poll(10, TimeUnit.SECONDS);
        assertTrue("no result reached the handler", msg != null);
        return msg;
    }

    @Test
    public void getHandsThe200BodyToTheHandler() throws Exception {
        mServer.enqueue(new MockResponse().setBody("hello"));
        new NetworkServiceRetrofit().get(mUrl, mHandler);

        Message msg = next();
        assertEquals(200, msg.what);
        assertEquals("hello", msg.obj);
        assertEquals("GET", mServer.takeRequest(10, TimeUnit.SECONDS).getMethod());
    }

    @Test
    public void postSendsTheFormAsUtf8() throws Exception {
        mServer.enqueue(new MockResponse().setBody("ok"));
        // é takes two bytes in UTF-8, so the read-back body and the header check together show the
        // charset used.
        new NetworkServiceRetrofit().post(mUrl, "name=é&n=1", mHandler);

        Message msg = next();
        assertEquals(200, msg.what);
        assertEquals("ok", msg.obj);
        RecordedRequest request = mServer.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        // The body read back below equals the passed string, so the form text is sent as given,
        // with no further encoding.
        assertEquals("application/x-www-form-urlencoded; charset=utf-8", request.getHeader("Content-Type"));
        assertEquals("name=é&n=1", request.getBody().readUtf8());
    }

    @Test
    public void failuresHandMinusOne() throws Exception {
        NetworkServiceRetrofit service = new NetworkServiceRetrofit();
        mServer.enqueue(new MockResponse().setResponseCode(404).setBody("gone"));
        service.get(mUrl, mHandler);
        assertEquals(-1, next().what);
        // Consumes the GET so that the next takeRequest returns the POST.
        mServer.takeRequest(10, TimeUnit.SECONDS);

        // A null param is sent as an empty body; a 2xx other than 200 is a failure.
        mServer.enqueue(new MockResponse().setResponseCode(204));
        service.post(mUrl, null, mHandler);
        assertEquals(-1, next().what);
        assertEquals(0, mServer.takeRequest(10, TimeUnit.SECONDS).getBodySize());

        // An empty url and a null url still reach the handler as -1 instead of throwing.
        service.get("", mHandler);
        assertEquals(-1, next().what);
        service.post(null, "a=1", mHandler);
        assertEquals(-1, next().what);

        // The port is read before shutdown, so the url targets a port where nothing listens.
        int deadPort = mServer.getPort();
        mServer.shutdown();
        service.get("http://127.0.0.1:" + deadPort + "/ad", mHandler);
        assertEquals(-1, next().what);

        // Without a handler the result is dropped.
        service.get("", null);
        // poll returning null after 200 ms stands for no message delivered.
        assertEquals(null, mMessages.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void sdkLogSwitchesTheRequestLines() throws Exception {
        NetworkServiceRetrofit service = new NetworkServiceRetrofit();
        mServer.enqueue(new MockResponse().setBody("a"));
        service.get(mUrl, mHandler);
        next();
        // With logging off, nothing is written under TAG, even for a successful GET.
        assertTrue(ShadowLog.getLogsForTag(NetworkServiceRetrofit.TAG).isEmpty());

        MediationSDK.getInstance().getConfiguration().setSdkLog(true);
        mServer.enqueue(new MockResponse().setBody("b"));
        service.get(mUrl, mHandler);
        next();
        mServer.enqueue(new MockResponse().setBody("c"));
        service.post(mUrl, "x=1", mHandler);
        next();

        StringBuilder logs = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(NetworkServiceRetrofit.TAG)) {
            logs.append(item.msg).append('\n');
        }
        assertTrue(logs.toString(), logs.toString().contains("[GET]<<start>>" + mUrl));
        assertTrue(logs.toString(), logs.toString().contains("[GET]<<finish>>" + mUrl));
        assertTrue(logs.toString(), logs.toString().contains("[POST]<<start>>" + mUrl));
        // The POST finish line carries the url, then the param and the response body: here x=1 and
        // c.
        assertTrue(logs.toString(), logs.toString().contains("[POST]<<finish>>" + mUrl + "<<param>>x=1<<response>>c"));
    }
}
