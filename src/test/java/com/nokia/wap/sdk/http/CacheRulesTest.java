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
