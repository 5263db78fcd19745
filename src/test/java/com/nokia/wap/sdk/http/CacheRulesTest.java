package com.nokia.wap.sdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.net.URL;

import org.junit.Test;

public class CacheRulesTest {

    private static URLresponse reply(int size) {
        URLresponse r = new URLresponse(new byte[size]);
        r.setStatus(200);
        return r;
    }

    /** The cache evicts the oldest entries when the bytes, not the entry count, pass its size. */
    @Test
    public void evictsByBytes() throws Exception {
        PrivateCache cache = new PrivateCache(1000, 100, 0);
        for (int i = 0; i < 3; i++)
            cache.store(new URLrequest(new URL("http://h/" + i)), reply(400));
        assertEquals(2, cache.entries.size());
        assertNull(cache.retrieve(new URLrequest(new URL("http://h/0"))));
    }

    /** An entry takes off the bytes it was stored with, when it is evicted after its reply shrank and when it is removed. */
    @Test
    public void entryLeavesWithItsStoredSize() throws Exception {
        PrivateCache cache = new PrivateCache(1000, 100, 0);
        URLresponse shrunk = reply(400);
        cache.store(new URLrequest(new URL("http://h/a")), shrunk);
        // The WML handler puts the smaller binary deck into the stored reply.
        shrunk.setData(new byte[10]);
        cache.store(new URLrequest(new URL("http://h/b")), reply(400));
        cache.remove(new URLrequest(new URL("http://h/b")));
        cache.store(new URLrequest(new URL("http://h/c")), reply(600));
        assertNotNull(cache.retrieve(new URLrequest(new URL("http://h/a"))));
        cache.store(new URLrequest(new URL("http://h/d")), reply(400));
        assertEquals(2, cache.entries.size());
    }

    /** A reply with no Date and no lifetime is dated now and is not fresh; max-age makes it so. */
    @Test
    public void undatedReplyIsNotFresh() throws Exception {
        URLrequest plain = new URLrequest(new URL("http://h/plain"));
        URLresponse r = reply(10);
        r.setURL(plain.getURL());
        URLCache.getInstance().putReply(plain, r);
        assertNull(URLCache.getInstance().getReply(plain));

        URLrequest aged = new URLrequest(new URL("http://h/aged"));
        r = reply(10);
        r.setURL(aged.getURL());
        r.appendHeader(new Header("cache-control", "private, max-age=30"));
        URLCache.getInstance().putReply(aged, r);
        assertNotNull(URLCache.getInstance().getReply(aged));
    }
}
