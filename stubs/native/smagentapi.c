/*
 * Stand-in for the native agent library (smjavaagentapi) and smutilities, which are not available here.
 * Each JNI entry point only forwards to the static method of the same name of
 * talbevel.siteminder.javaagent.NativeAgentApi (stubs/java), with `this` first; that class does the work
 * against the in-process Policy Server stand-in. The build compiles this file into libsmjavaagentapi.so and
 * libsmutilities.so.
 */
#include <jni.h>
#include <stdarg.h>

#define TARGET "talbevel/siteminder/javaagent/NativeAgentApi"
#define PKG "Ltalbevel/siteminder/javaagent/"
#define API PKG "AgentAPI;"
#define STR "Ljava/lang/String;"
#define RC PKG "ResourceContextDef;"
#define RD PKG "RealmDef;"
#define UC PKG "UserCredentials;"
#define SD PKG "SessionDef;"
#define AL PKG "AttributeList;"
#define BB PKG "BinaryBuffer;"
#define SB "Ljava/lang/StringBuffer;"
#define BOOL "Ljava/lang/Boolean;"
#define UNPACK(...) __VA_ARGS__

static jmethodID target(JNIEnv *e, jclass *cls, const char *name, const char *sig)
{
	*cls = (*e)->FindClass(e, TARGET);
	return *cls == NULL ? NULL : (*e)->GetStaticMethodID(e, *cls, name, sig);
}

static jint forward(JNIEnv *e, const char *name, const char *sig, ...)
{
	jclass cls;
	jmethodID m = target(e, &cls, name, sig);
	jint status = -1;
	if (m != NULL) {
		va_list args;
		va_start(args, sig);
		status = (*e)->CallStaticIntMethodV(e, cls, m, args);
		va_end(args);
	}
	return status;
}

/* AGENT(method, (, parameters), signature after `this`, arguments...) */
#define AGENT(m, params, sig, ...) \
	JNIEXPORT jint JNICALL Java_talbevel_siteminder_javaagent_AgentAPI_javaagent_1api_1##m( \
		JNIEnv *e, jobject t UNPACK params) \
	{ return forward(e, "javaagent_api_" #m, "(" API sig ")I", t, ##__VA_ARGS__); }

#define SESSION_STORE(m) AGENT(m, (, jobject a, jobject b, jobject c, jobject d, jobject f), \
	STR RC AL AL STR, a, b, c, d, f)

JNIEXPORT void JNICALL Java_talbevel_siteminder_javaagent_AgentAPI_initialize(JNIEnv *e, jclass c)
{
	jclass cls;
	jmethodID m = target(e, &cls, "initialize", "()V");
	if (m != NULL)
		(*e)->CallStaticVoidMethod(e, cls, m);
}

JNIEXPORT void JNICALL Java_talbevel_siteminder_javaagent_AgentAPI_enableJavaCompatibilityMode(JNIEnv *e, jclass c)
{
	jclass cls;
	jmethodID m = target(e, &cls, "enableJavaCompatibilityMode", "()V");
	if (m != NULL)
		(*e)->CallStaticVoidMethod(e, cls, m);
}

AGENT(init, (, jobject d), PKG "InitDef;", d)
AGENT(unInit, (), "")
AGENT(isProtected, (, jobject a, jobject r, jobject c, jobject s), STR RC RD STR, a, r, c, s)
AGENT(isProtectedDLP, (, jobject a, jobject r, jobject c, jobject s), STR RC RD STR, a, r, c, s)
AGENT(VerifyCredentials, (, jobject a, jobject r, jobject c, jobject u, jobject l, jobject s, jobject n),
	STR RC RD UC AL STR "Ljava/lang/Integer;", a, r, c, u, l, s, n)
AGENT(login, (, jobject a, jobject r, jobject c, jobject n, jobject p, jobject u, jobject d, jobject l, jobject s),
	STR RC RD STR STR UC SD AL STR, a, r, c, n, p, u, d, l, s)
AGENT(loginAdv, (, jobject a, jobject r, jobject c, jobject n, jobject p, jobject u, jobject l, jobject d,
	jobject o, jobject s), STR RC RD STR STR UC AL SD AL STR, a, r, c, n, p, u, l, d, o, s)
AGENT(validate, (, jobject a, jobject r, jobject c, jobject u, jobject d, jobject l, jobject s),
	STR RC RD UC SD AL STR, a, r, c, u, d, l, s)
AGENT(validateServiceToken, (, jobject a, jobject r, jobject c, jobject u, jobject d, jobject l, jobject s),
	STR RC RD UC SD AL STR, a, r, c, u, d, l, s)
AGENT(authorizeEx, (, jobject a, jobject x, jobject r, jobject c, jobject d, jobject l, jobject y, jobject w,
	jobject m), STR STR RC RD SD AL SB SB BOOL, a, x, r, c, d, l, y, w, m)
AGENT(authorizeDLP, (, jobject a, jobject x, jobject r, jobject c, jobject d, jobject l, jobject y, jobject w,
	jobject m), STR STR RC RD SD AL SB SB BOOL, a, x, r, c, d, l, y, w, m)
AGENT(logout, (, jlong h, jobject a, jobject d, jobject u), "J" STR SD STR, h, a, d, u)
AGENT(audit, (, jlong h, jobject a, jobject x, jobject r, jobject c, jobject d), "J" STR STR RC RD SD,
	h, a, x, r, c, d)
AGENT(updateAttributes, (, jlong h, jobject a, jobject x, jobject r, jobject c, jobject d, jobject l, jobject p),
	"J" STR STR RC RD SD AL AL, h, a, x, r, c, d, l, p)
AGENT(getConfig, (, jobject d, jobject s, jobject n), PKG "InitDef;" STR STR, d, s, n)
AGENT(setAgentInstanceInfo, (, jobject d), PKG "AgentInstanceDef;", d)
AGENT(getAgentConfig, (, jlong h, jobject y, jobject l), "J" STR AL, h, y, l)
SESSION_STORE(getSessionVariables)
SESSION_STORE(setSessionVariables)
SESSION_STORE(delSessionVariables)
SESSION_STORE(getSingleUseCookie)
SESSION_STORE(setSingleUseCookie)
SESSION_STORE(delSingleUseCookie)
AGENT(createSSOToken, (, jobject d, jobject l, jobject s), SD AL SB, d, l, s)
AGENT(decodeSSOToken, (, jobject s, jobject d, jobject l, jint w, jobject v), STR PKG "TokenDescriptor;" AL "I" SB,
	s, d, l, w, v)
AGENT(getAdvAuthToken, (, jobject n, jobject r, jobject l, jobject p), STR STR AL BOOL, n, r, l, p)
AGENT(setAdvAuthToken, (, jobject n, jobject r, jobject v), STR STR STR, n, r, v)
AGENT(deleteAdvAuthToken, (, jobject n, jobject r), STR STR, n, r)
AGENT(getSARequestToken, (, jobject a, jobject s, jobject l), STR STR AL, a, s, l)
AGENT(setSAResponseToken, (, jobject a, jobject s, jobject l), STR STR AL, a, s, l)
AGENT(doManagement, (, jobject m, jobject l), PKG "ManagementContextDef;" AL, m, l)
AGENT(getMaxTunnelBufSize, (), "")
AGENT(tunnel, (, jlong h, jshort v, jobject c, jobject u, jobject r, jobject q, jobject l),
	"JS" STR STR RC PKG "TunnelServiceRequest;" AL, h, v, c, u, r, q, l)
AGENT(getMaxTransactBufSize, (), "")
AGENT(transact, (, jint o, jobject b), "I" BB, o, b)
AGENT(makeCertificateHash, (, jobject c, jobject h), BB BB, c, h)

/* smutilities: SmServerCrypto's keys and FIPS mode */
JNIEXPORT jbyteArray JNICALL Java_com_ca_siteminder_sdk_agentapi_crypto_SmServerCrypto_getEncryptionKeyNative(
	JNIEnv *e, jclass c, jboolean alt)
{
	jclass cls;
	jmethodID m = target(e, &cls, "getEncryptionKeyNative", "(Z)[B");
	return m == NULL ? NULL : (jbyteArray) (*e)->CallStaticObjectMethod(e, cls, m, alt);
}

JNIEXPORT jboolean JNICALL Java_com_ca_siteminder_sdk_agentapi_crypto_SmServerCrypto_getFIPSMode(JNIEnv *e, jclass c)
{
	jclass cls;
	jmethodID m = target(e, &cls, "getFIPSMode", "()Z");
	return m == NULL ? JNI_FALSE : (*e)->CallStaticBooleanMethod(e, cls, m);
}
