/* Stands in for the native WML encoder library wmlencoderJNI that
 * com.nokia.wap.filter.wmlencoder.WMLEncoder loads. Debian's libwbxml2 turns the WML text into
 * WBXML; expat (which libwbxml2 uses too) checks the deck first and collects its
 * <meta http-equiv> pairs. Tag set i: description file = its DOCTYPE line, codepage file = its
 * WBXML version ("1.1"). The WBXML text is always UTF-8; no DTD is fetched, so the URL loader
 * is not called. Results are WMLException codes (0 = done). */
#include <jni.h>
#include <expat.h>
#include <iconv.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <wbxml/wbxml.h>

static int nsets, naliases;
static char **ids, **doctypes, *aliases[32][2];
static int *versions;

static char *jstr(JNIEnv *env, jstring s)
{
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

static char *jbytes(JNIEnv *env, jbyteArray a, int *len)
{
    *len = (*env)->GetArrayLength(env, a);
    char *r = calloc(*len + 1, 1);
    (*env)->GetByteArrayRegion(env, a, 0, *len, (jbyte *) r);
    return r;
}

static const char *charset(const char *name)
{
    if (!strcasecmp(name, "UCS2")) return "UCS-2BE"; /* ISO-10646-UCS-2 is big-endian */
    for (int i = 0; i < naliases; i++)
        if (!strcasecmp(aliases[i][0], name)) return aliases[i][1];
    return name;
}

static int known(const char *name)
{
    iconv_t cd = iconv_open("UTF-8", charset(name));
    if (cd == (iconv_t) -1) return 0;
    iconv_close(cd);
    return 1;
}

JNIEXPORT jint JNICALL Java_com_nokia_wap_filter_wmlencoder_WMLEncoder_cStartup(JNIEnv *env,
    jobject self, jobjectArray tags, jobjectArray cftd, jobjectArray sftd, jobject loader)
{
    int len;
    nsets = (*env)->GetArrayLength(env, tags);
    ids = calloc(nsets, sizeof(char *));
    doctypes = calloc(nsets, sizeof(char *));
    versions = calloc(nsets, sizeof(int));
    for (int i = 0; i < nsets; i++) {
        ids[i] = jstr(env, (*env)->GetObjectArrayElement(env, tags, i));
        doctypes[i] = jbytes(env, (*env)->GetObjectArrayElement(env, cftd, i), &len);
        char *v = jbytes(env, (*env)->GetObjectArrayElement(env, sftd, i), &len);
        versions[i] = strncmp(v, "1.", 2) ? -1 : atoi(v + 2);
        free(v);
        if (versions[i] < WBXML_VERSION_10 || versions[i] > WBXML_VERSION_13) return 17;
    }
    return 0;
}

JNIEXPORT void JNICALL Java_com_nokia_wap_filter_wmlencoder_WMLEncoder_cShutdown(JNIEnv *env,
    jobject self)
{
    for (int i = 0; i < nsets; i++) { free(ids[i]); free(doctypes[i]); }
    free(ids); free(doctypes); free(versions);
    nsets = 0;
}

JNIEXPORT jint JNICALL Java_com_nokia_wap_filter_wmlencoder_WMLEncoder_cAddAliasName(JNIEnv *env,
    jobject self, jstring name, jstring log)
{
    if (naliases == 32) return 1;
    char *target = jstr(env, log);
    if (!known(target)) { free(target); return 10; }
    aliases[naliases][0] = jstr(env, name);
    aliases[naliases++][1] = target;
    return 0;
}

JNIEXPORT jboolean JNICALL Java_com_nokia_wap_filter_wmlencoder_WMLEncoder_cIsCharEnc(JNIEnv *env,
    jobject self, jstring name)
{
    char *c = jstr(env, name);
    int r = known(c);
    free(c);
    return r;
}

/* What expat found: the DOCTYPE public id and the meta http-equiv pairs. */
struct deck { char *pubid; int nmeta; char *meta[64][2]; };

static void doctype(void *data, const XML_Char *name, const XML_Char *sys, const XML_Char *pub,
    int subset)
{
    struct deck *d = data;
    if (pub) d->pubid = strdup(pub);
}

static void element(void *data, const XML_Char *name, const XML_Char **atts)
{
    struct deck *d = data;
    const char *equiv = NULL, *content = "";
    if (strcmp(name, "meta") || d->nmeta == 64) return;
    for (; *atts; atts += 2) {
        if (!strcmp(atts[0], "http-equiv")) equiv = atts[1];
        if (!strcmp(atts[0], "content")) content = atts[1];
    }
    if (!equiv) return;
    d->meta[d->nmeta][0] = strdup(equiv);
    d->meta[d->nmeta++][1] = strdup(content);
}

/* expat errors that have their own WMLException code; the rest are code 25. */
static const int xmlerrors[][2] = {
    { XML_ERROR_TAG_MISMATCH, 34 }, { XML_ERROR_JUNK_AFTER_DOC_ELEMENT, 67 },
    { XML_ERROR_DUPLICATE_ATTRIBUTE, 39 }, { XML_ERROR_UNDEFINED_ENTITY, 55 },
    { XML_ERROR_BAD_CHAR_REF, 54 }, { XML_ERROR_NO_ELEMENTS, 26 },
    { XML_ERROR_RECURSIVE_ENTITY_REF, 56 }, { XML_ERROR_INCORRECT_ENCODING, 61 },
};

static int check(const char *xml, int len, struct deck *d)
{
    XML_Parser p = XML_ParserCreate("UTF-8");
    XML_SetUserData(p, d);
    XML_SetStartDoctypeDeclHandler(p, doctype);
    XML_SetStartElementHandler(p, element);
    int rv = 0;
    if (XML_Parse(p, xml, len, 1) == XML_STATUS_ERROR) {
        int e = XML_GetErrorCode(p);
        rv = 25;
        for (unsigned i = 0; i < sizeof xmlerrors / sizeof xmlerrors[0]; i++)
            if (xmlerrors[i][0] == e) rv = xmlerrors[i][1];
    }
    XML_ParserFree(p);
    return rv;
}

/* libwbxml2 errors that have their own WMLException code; the rest are code 91. */
static int wbxmlerror(WBXMLError e)
{
    switch (e) {
    case WBXML_ERROR_NOT_ENOUGH_MEMORY: return 89;
    case WBXML_ERROR_UNKNOWN_PUBLIC_ID: case WBXML_ERROR_UNKNOWN_XML_LANGUAGE:
    case WBXML_ERROR_LANG_TABLE_UNDEFINED: return 74;
    case WBXML_ERROR_STRTBL_DISABLED: return 33; /* a name the tag set lacks */
    case WBXML_ERROR_XML_PARSING_FAILED: return 25;
    default: return e >= WBXML_ERROR_NO_CHARSET_CONV && e <= WBXML_ERROR_CHARSET_NOT_FOUND ? 23 : 91;
    }
}

/* Converts to UTF-8 and drops the XML declaration, whose encoding no longer holds. */
static char *toutf8(const char *in, int len, const char *enc, int *outlen)
{
    iconv_t cd = iconv_open("UTF-8", charset(enc));
    size_t inleft = len, outleft = 4 * (size_t) len + 4;
    char *out = malloc(outleft), *ip = (char *) in, *op = out;
    size_t r = iconv(cd, &ip, &inleft, &op, &outleft);
    iconv_close(cd);
    if (r == (size_t) -1) { free(out); return NULL; }
    *op = 0;
    char *start = out;
    if (!strncmp(start, "\xEF\xBB\xBF", 3)) start += 3;
    if (!strncmp(start, "<?xml", 5) && strstr(start, "?>")) start = strstr(start, "?>") + 2;
    *outlen = op - start;
    memmove(out, start, *outlen + 1);
    return out;
}

JNIEXPORT jint JNICALL Java_com_nokia_wap_filter_wmlencoder_WMLEncoder_cEncode(JNIEnv *env,
    jobject self, jbyteArray data, jobject buf, jstring xmlEnc, jstring defaultTagSet,
    jstring textEnc, jstring requestURL)
{
    if (!nsets) return 3;
    int len, xmllen, set = -1, rv;
    char *raw = jbytes(env, data, &len), *enc = jstr(env, xmlEnc), *tagset = jstr(env, defaultTagSet);
    char *xml = known(enc) ? toutf8(raw, len, enc, &xmllen) : NULL;
    rv = !known(enc) ? 10 : !xml ? 23 : 0;
    for (int i = 0; !rv && !strstr(xml, "<!DOCTYPE") && i < nsets; i++)
        if (!strcmp(ids[i], tagset)) {
            char *full = malloc(strlen(doctypes[i]) + xmllen + 1);
            strcat(strcpy(full, doctypes[i]), xml);
            free(xml);
            xml = full;
            xmllen = strlen(full);
        }
    /* The WML DTD, which is not read, declares &nbsp; */
    for (char *s = xml; !rv && (s = strstr(s, "&nbsp;")); ) memcpy(s, "&#160;", 6);
    struct deck d = { 0 };
    if (!rv) rv = check(xml, xmllen, &d);
    for (int i = 0; !rv && i < nsets; i++)
        if (d.pubid && strstr(doctypes[i], d.pubid)) set = i;
    if (!rv && set < 0) rv = 74;
    WB_UTINY *wbxml = NULL;
    WB_ULONG wbxmllen = 0;
    if (!rv) {
        WBXMLConvXML2WBXML *conv = NULL;
        rv = wbxml_conv_xml2wbxml_create(&conv);
        if (!rv) {
            wbxml_conv_xml2wbxml_set_version(conv, versions[set]);
            wbxml_conv_xml2wbxml_disable_string_table(conv);
            rv = wbxml_conv_xml2wbxml_run(conv, (WB_UTINY *) xml, xmllen, &wbxml, &wbxmllen);
            wbxml_conv_xml2wbxml_destroy(conv);
        }
        if (rv) rv = wbxmlerror(rv);
    }
    if (!rv) {
        jclass cls = (*env)->GetObjectClass(env, buf), str = (*env)->FindClass(env, "java/lang/String");
        jbyteArray out = (*env)->NewByteArray(env, wbxmllen);
        (*env)->SetByteArrayRegion(env, out, 0, wbxmllen, (jbyte *) wbxml);
        (*env)->SetObjectField(env, buf, (*env)->GetFieldID(env, cls, "encodedWML", "[B"), out);
        jobjectArray names = (*env)->NewObjectArray(env, d.nmeta, str, NULL);
        jobjectArray values = (*env)->NewObjectArray(env, d.nmeta, str, NULL);
        for (int i = 0; i < d.nmeta; i++) {
            (*env)->SetObjectArrayElement(env, names, i, (*env)->NewStringUTF(env, d.meta[i][0]));
            (*env)->SetObjectArrayElement(env, values, i, (*env)->NewStringUTF(env, d.meta[i][1]));
        }
        (*env)->SetObjectField(env, buf, (*env)->GetFieldID(env, cls, "httpName", "[Ljava/lang/String;"), names);
        (*env)->SetObjectField(env, buf, (*env)->GetFieldID(env, cls, "httpContent", "[Ljava/lang/String;"), values);
    }
    for (int i = 0; i < d.nmeta; i++) { free(d.meta[i][0]); free(d.meta[i][1]); }
    free(d.pubid); free(wbxml); free(xml); free(raw); free(enc); free(tagset);
    return rv;
}
