/* Stands in for the native WMLScript compiler library wmlsencoderJNI that
 * com.nokia.wap.filter.wmlsencoder.WMLSCompiler loads. The UTF-8 source goes, as Latin-1 with
 * \uXXXX for other characters, to Debian kannel's compiler /usr/bin/wmlsc, whose bytecode comes
 * back in a WMLSBuffer; its first error message becomes a WMLSException. kannel has the standard
 * and WTAI libraries built in, so added library tables are accepted as they are. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define WMLSC "/usr/bin/wmlsc"

/* kannel's messages and the WMLSException codes they give; the last catches the rest. */
static const struct { const char *text; int code; } errors[] = {
    { "syntax error", 21 }, { "unknown variable", 5 }, { "redefinition of pragma", 32 },
    { "redefinition of", 26 }, { "redeclaration of", 4 }, { "unknown local function", 24 },
    { "unknown external compilation unit", 24 }, { "unknown system library", 18 },
    { "unknown library function", 18 }, { "invalid amount of arguments", 25 },
    { "break statement", 8 }, { "continue statement", 9 }, { "too many local variables", 31 },
    { "escape", 17 }, { "EOF in string", 12 }, { "literal", 10 }, { "", 20 },
};

JNIEXPORT jboolean JNICALL Java_com_nokia_wap_filter_wmlsencoder_WMLSCompiler_cStartup(JNIEnv *env,
    jobject self)
{
    return access(WMLSC, X_OK) == 0;
}

JNIEXPORT void JNICALL Java_com_nokia_wap_filter_wmlsencoder_WMLSCompiler_cShutdown(JNIEnv *env,
    jobject self)
{
}

JNIEXPORT jboolean JNICALL Java_com_nokia_wap_filter_wmlsencoder_WMLSCompiler_cAddLibrary(
    JNIEnv *env, jobject self, jstring name, jint id, jobjectArray funcs, jintArray args,
    jintArray indexes)
{
    return JNI_TRUE;
}

static void fail(JNIEnv *env, const char *msg)
{
    unsigned line = 0;
    char text[512] = "", *arg = NULL;
    sscanf(msg, "%*[^:]:%u: %511[^\n]", &line, text);
    int i = 0;
    while (!strstr(text, errors[i].text)) i++;
    char *q = strchr(text, '`');
    if (errors[i].code == 20) arg = text;
    else if (q && strchr(q, '\'')) { arg = q + 1; *strchr(arg, '\'') = 0; }
    jclass cls = (*env)->FindClass(env, "com/nokia/wap/filter/wmlsencoder/WMLSException");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(IIILjava/lang/String;)V");
    jobject e = (*env)->NewObject(env, cls, init, errors[i].code, (jint) line, 0,
        arg ? (*env)->NewStringUTF(env, arg) : NULL);
    (*env)->Throw(env, e);
}

JNIEXPORT jobject JNICALL Java_com_nokia_wap_filter_wmlsencoder_WMLSCompiler_cEncode(JNIEnv *env,
    jobject self, jbyteArray in)
{
    char dir[] = "/tmp/wmlscXXXXXX", path[64], cmd[128], msg[4096] = "";
    if (!mkdtemp(dir)) return NULL;
    jsize n = (*env)->GetArrayLength(env, in);
    unsigned char *src = malloc(n + 1);
    (*env)->GetByteArrayRegion(env, in, 0, n, (jbyte *) src);
    snprintf(path, sizeof path, "%s/s.wmls", dir);
    FILE *f = fopen(path, "wb");
    for (jsize i = 0; i < n;) {
        unsigned c = src[i++];
        if (c >= 0xC0) {
            int k = c >= 0xF0 ? 3 : c >= 0xE0 ? 2 : 1;
            for (c &= 0x3F >> k; k-- && i < n; ) c = c << 6 | (src[i++] & 0x3F);
        }
        if (c < 0x100) fputc(c, f); else fprintf(f, "\\u%04X", c);
    }
    fclose(f);
    free(src);
    snprintf(cmd, sizeof cmd, "cd %s && " WMLSC " s.wmls 2>&1", dir);
    FILE *p = popen(cmd, "r");
    fread(msg, 1, sizeof msg - 1, p);
    int rv = pclose(p);
    jobject buf = NULL;
    strcat(path, "c");
    if (rv) fail(env, msg);
    else if ((f = fopen(path, "rb"))) {
        char code[65536];
        size_t len = fread(code, 1, sizeof code, f);
        fclose(f);
        jclass cls = (*env)->FindClass(env, "com/nokia/wap/filter/wmlsencoder/WMLSBuffer");
        buf = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
        jbyteArray bc = (*env)->NewByteArray(env, len);
        (*env)->SetByteArrayRegion(env, bc, 0, len, (jbyte *) code);
        (*env)->SetObjectField(env, buf, (*env)->GetFieldID(env, cls, "byteCode", "[B"), bc);
    }
    unlink(path);
    path[strlen(path) - 1] = 0;
    unlink(path);
    rmdir(dir);
    return buf;
}
