package com.nokia.wap.sdk.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.nokia.wap.sdk.browser.WMLScriptBrowser;
import com.nokia.wap.sdk.script.lib.lib_32768;

import java.io.File;
import java.net.URL;

import org.junit.Test;

/**
 * Runs bytecode made by wmlsc from the .wmls sources beside the .wmlsc files.
 */
public class WMLScriptTest {

    /** Browser that answers nothing; these scripts do not call it. */
    static class NoBrowser implements WMLScriptBrowser {
        public String getCurrentCard() { return ""; }
        public String getVar(String name) { return ""; }
        public String go(String urlStr) { return ""; }
        public String newContext() { return ""; }
        public String prev() { return ""; }
        public String refresh() { return ""; }
        public boolean setVar(String name, String value) { return true; }
        public String alert(String message) { return ""; }
        public boolean confirm(String message, String ok, String cancel) { return true; }
        public String prompt(String message, String defaultInput) { return defaultInput; }
    }

    private String run(String file, String fragment) throws Exception {
        return new WMLScript(new NoBrowser()).execute(getClass().getResourceAsStream(file),
                new URL(getClass().getResource(file) + fragment), null, null, null);
    }

    @Test
    public void arithmeticLoopAndRecursion() throws Exception {
        assertEquals("726.0", run("calc.wmlsc", "#main()"));
    }

    @Test
    public void libraryCalls() throws Exception {
        assertEquals("5|cde|2|a+b+c|4|c|A B C D|B C;D; E| a b |x y|1|  -045|      1.23%|invalid|y|true"
                + "|7|42|false|5|3|-3|4|8.0"
                + "|www.host.com|8080|/a/b.wml|p=1|q=2|c|http://h/a/c.wml|a%20b|true",
                run("libs.wmlsc", "#main()"));
    }

    @Test
    public void fragmentArguments() throws Exception {
        assertEquals("0:2a", run("args.wmlsc", "#f(1,'a')"));
    }

    @Test
    public void missingFunctionRaisesScriptError() throws Exception {
        try {
            run("args.wmlsc", "#g()");
            fail();
        } catch (WSException e) {
        }
    }

    /** Integer-only operators give invalid for operands that are no integers, and for results out of range. */
    @Test
    public void integerOperators() throws Exception {
        assertEquals("false,false,3,4,false,false,false,10", run("ops.wmlsc", "#main()"));
    }

    /** Library results keep the stack balanced and are not shared between calls. */
    @Test
    public void wtaPublicCalls() throws Exception {
        assertEquals("A-3-2-3", run("wta.wmlsc", "#main()"));
    }

    /** A called script calls back by a URL relative to its own. */
    @Test
    public void nestedUrlCall() throws Exception {
        assertEquals("21", run("nest.wmlsc", "#main()"));
    }

    /** The file library writes inside the working directory and refuses a path outside it. */
    @Test
    public void fileLibraryStaysInTheWorkingDirectory() throws Exception {
        File inside = new File("filelib.txt");
        File outside = File.createTempFile("filelib", ".txt");
        outside.delete();
        assertEquals(WSVal.INVALID, lib_32768.openFile(vm(outside.getPath(), "w")));
        assertFalse(outside.exists());
        assertEquals("", ((WSStringVal) lib_32768.openFile(vm(inside.getPath(), "w"))).getString());
        lib_32768.println(vm("x"));
        lib_32768.closeFile(vm());
        assertEquals("x", new java.io.BufferedReader(new java.io.FileReader(inside)).readLine());
    }

    private static WSVMInterface vm(String... args) {
        final java.util.Stack<WSVal> stack = new java.util.Stack<WSVal>();
        for (String a : args)
            stack.push(new WSStringVal(a));
        return new WSVMInterface() {
            public WSVal popStack() { return stack.pop(); }
            public WMLScriptBrowser getBrowser() { return null; }
            public void halt() { }
            public String getUrl() { return null; }
        };
    }
}
