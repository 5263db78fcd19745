package com.nokia.wap.sdk.util;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class HelperProcessTest
{
    @Test
    public void quotedArgumentsStayWhole()
    {
        assertEquals(Arrays.asList("java", "-classpath", "a b:c", "-DPATH=x y", "Main"),
                     Arrays.asList(HelperProcess.split("java -classpath \"a b:c\"  -DPATH=\"x y\" Main")));
    }

    @Test
    public void shutdownEndsProcessAndChildren() throws Exception
    {
        HelperProcess helper = new HelperProcess("sh -c \"sleep 60 & sleep 61; wait\"", "/tmp");
        helper.start();
        ProcessHandle[] tree = new ProcessHandle[0];
        for (int i = 0; i < 50 && tree.length < 3; i++)
        {
            Thread.sleep(100);
            tree = ProcessHandle.current().descendants().toArray(ProcessHandle[]::new);
        }
        assertEquals(3, tree.length);
        helper.shutdown();
        for (int i = 0; i < tree.length; i++)
            tree[i].onExit().get(5, TimeUnit.SECONDS);
    }
}
