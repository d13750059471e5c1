/*
 * Stand-in for the native notes library (libnotes), not the real one.
 *
 * JNI_OnLoad binds each native method of com.lanrovan.notes.NativeLibrary that the Java code calls
 * to a function here that calls the static method of the same name and signature in the Java
 * stand-in, com.lanrovan.notes.NotesStandIn (stubs/libnotes/java), and returns its result. An
 * exception thrown there stays pending, so it reaches the Java caller unchanged.
 */
#include <jni.h>

#define P(...) __VA_ARGS__
#define S "Ljava/lang/String;"
#define ITEM "Lcom/lanrovan/notes/item/Item;"
#define TIME "Lcom/lanrovan/notes/item/LocalTime;"
#define RNT "Lcom/lanrovan/notes/ResourceNameTranslator;"

/* kind of result, name, signature, parameters after (env, class), arguments handed on */
#define NATIVES(X) \
	X(Void, jniInitThread, "()V", (), ()) \
	X(Void, jniTermThread, "()V", (), ()) \
	X(Object, jniGetMessage, "(I)" S, (, jint a), (, a)) \
	X(Object, jniGetServers, "(" S ")[" S, (, jstring a), (, a)) \
	X(Object, jniGetDatabases, "(" S S ")[Lcom/lanrovan/notes/DatabaseInfo;", (, jstring a, jstring b), (, a, b)) \
	X(Void, jniCreateDatabase, "(" S S S ")V", (, jstring a, jstring b, jstring c), (, a, b, c)) \
	X(Int, jniOpenDatabase, "(" S S S ")I", (, jstring a, jstring b, jstring c), (, a, b, c)) \
	X(Int, jniReopenDatabase, "(I)I", (, jint a), (, a)) \
	X(Void, jniCloseDatabase, "(I)V", (, jint a), (, a)) \
	X(Void, jniDeleteDatabase, "(" S S S ")V", (, jstring a, jstring b, jstring c), (, a, b, c)) \
	X(Object, jniGetDatabaseTitle, "(I)" S, (, jint a), (, a)) \
	X(Void, jniSetDatabaseTitle, "(I" S ")V", (, jint a, jstring b), (, a, b)) \
	X(Int, jniCreateDocument, "(I)I", (, jint a), (, a)) \
	X(Int, jniOpenDocument, "(II)I", (, jint a, jint b), (, a, b)) \
	X(Int, jniOpenDocumentByUNID, "(IJJ)I", (, jint a, jlong b, jlong c), (, a, b, c)) \
	X(Void, jniUpdateDocument, "(II)V", (, jint a, jint b), (, a, b)) \
	X(Void, jniCloseDocument, "(I)V", (, jint a), (, a)) \
	X(Void, jniDeleteDocument, "(III)V", (, jint a, jint b, jint c), (, a, b, c)) \
	X(Object, jniGetUniversalNoteID, "(I)Lcom/lanrovan/notes/UNID;", (, jint a), (, a)) \
	X(Int, jniGetNoteID, "(I)I", (, jint a), (, a)) \
	X(Int, jniGetNoteClass, "(I)I", (, jint a), (, a)) \
	X(Object, jniGetItemList, "(I)[Lcom/lanrovan/notes/ItemInfo;", (, jint a), (, a)) \
	X(Int, jniGetItemFlags, "(I" S ")I", (, jint a, jstring b), (, a, b)) \
	X(Int, jniGetItemType, "(I" S ")I", (, jint a, jstring b), (, a, b)) \
	X(Object, jniGetBinaryItem, "(I" S ")[B", (, jint a, jstring b), (, a, b)) \
	X(Object, jniGetItem, "(I" S ")" ITEM, (, jint a, jstring b), (, a, b)) \
	X(Void, jniSetItemNUMBER, "(I" S "D)V", (, jint a, jstring b, jdouble c), (, a, b, c)) \
	X(Void, jniSetItemNUMBERRANGE, "(I" S "[D)V", (, jint a, jstring b, jobject c), (, a, b, c)) \
	X(Void, jniSetItemTEXT, "(I" S S ")V", (, jint a, jstring b, jstring c), (, a, b, c)) \
	X(Void, jniSetItemTEXTLIST, "(I" S "[" S ")V", (, jint a, jstring b, jobject c), (, a, b, c)) \
	X(Void, jniSetItemTIME, "(I" S TIME ")V", (, jint a, jstring b, jobject c), (, a, b, c)) \
	X(Void, jniSetItemTIMERANGE, "(I" S "[" TIME ")V", (, jint a, jstring b, jobject c), (, a, b, c)) \
	X(Object, jniGetModifiedDate, "(I)Ljava/util/Date;", (, jint a), (, a)) \
	X(Object, jniGetAccessedDate, "(I)Ljava/util/Date;", (, jint a), (, a)) \
	X(Object, jniConvertDateTimeToString, "(" TIME ")" S, (, jobject a), (, a)) \
	X(Object, jniConvertStringToDateTime, "(" S ")" TIME, (, jstring a), (, a)) \
	X(Object, jniCompileFormula, "(" S ")[B", (, jstring a), (, a)) \
	X(Object, jniDecompileFormula, "([BZ)" S, (, jobject a, jboolean b), (, a, b)) \
	X(Object, jniEvaluateFormula, "(I[B)" ITEM, (, jint a, jobject b), (, a, b)) \
	X(Void, jniSetItemFORMULA, "(I" S "[B)V", (, jint a, jstring b, jobject c), (, a, b, c)) \
	X(Object, jniGetDocuments, "(II[B" S ")[I", (, jint a, jint b, jobject c, jstring d), (, a, b, c, d)) \
	X(Object, jniGetDocumentsByKey, "(II[" ITEM ")[I", (, jint a, jint b, jobject c), (, a, b, c)) \
	X(Object, jniSearchText, "(II" S "I)[I", (, jint a, jint b, jstring c, jint d), (, a, b, c, d)) \
	X(Int, jniCreateView, "(I)I", (, jint a), (, a)) \
	X(Int, jniCreateForm, "(I)I", (, jint a), (, a)) \
	X(Object, jniGetViews, "(I)[I", (, jint a), (, a)) \
	X(Int, jniGetView, "(I" S ")I", (, jint a, jstring b), (, a, b)) \
	X(Object, jniGetForms, "(I)[I", (, jint a), (, a)) \
	X(Int, jniGetForm, "(I" S ")I", (, jint a, jstring b), (, a, b)) \
	X(Void, jniGetViewFormat, "(ILcom/lanrovan/notes/ViewFormat;)V", (, jint a, jobject b), (, a, b)) \
	X(Void, jniNoteComputeWithForm, "(II)V", (, jint a, jint b), (, a, b)) \
	X(Int, jniGetDatabaseHandle, "(I)I", (, jint a), (, a)) \
	X(Void, jniSetItemCOMPOSITE, "(I" S S ")V", (, jint a, jstring b, jstring c), (, a, b, c)) \
	X(Object, jniTranslateRichText, "(I" S S RNT ")Lcom/lanrovan/notes/TreeNode;", \
		(, jint a, jstring b, jstring c, jobject d), (, a, b, c, d)) \
	X(Object, jniFindResources, "(I" S S RNT ")[Lcom/lanrovan/notes/Resource;", \
		(, jint a, jstring b, jstring c, jobject d), (, a, b, c, d)) \
	X(Object, jniReadResource, "(I" S S S ")[B", (, jint a, jstring b, jstring c, jstring d), (, a, b, c, d)) \
	X(Object, jniOpenDatabaseDocument, "(" S S S ")Lcom/lanrovan/notes/DatabaseDocument;", \
		(, jstring a, jstring b, jstring c), (, a, b, c))

#define TYPE_Void void
#define TYPE_Int jint
#define TYPE_Object jobject
#define RETURN_Void
#define RETURN_Int return
#define RETURN_Object return

#define INDEX(kind, name, sig, params, args) i_##name,
enum { NATIVES(INDEX) COUNT };

static jclass standin;
static jmethodID ids[COUNT];

#define FUNCTION(kind, name, sig, params, args) \
	static TYPE_##kind JNICALL c_##name(JNIEnv *env, jclass cls P params) \
	{ \
		RETURN_##kind (*env)->CallStatic##kind##Method(env, standin, ids[i_##name] P args); \
	}
NATIVES(FUNCTION)

#define ENTRY(kind, name, sig, params, args) { #name, sig, (void *) c_##name },
static JNINativeMethod methods[] = { NATIVES(ENTRY) };

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	JNIEnv *env;
	jclass library, cls;
	int i;

	if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK)
		return JNI_ERR;
	library = (*env)->FindClass(env, "com/lanrovan/notes/NativeLibrary");
	cls = (*env)->FindClass(env, "com/lanrovan/notes/NotesStandIn");
	if (library == NULL || cls == NULL)
		return JNI_ERR;
	standin = (*env)->NewGlobalRef(env, cls);
	for (i = 0; i < COUNT; i++) {
		ids[i] = (*env)->GetStaticMethodID(env, standin, methods[i].name, methods[i].signature);
		if (ids[i] == NULL)
			return JNI_ERR;
	}
	if ((*env)->RegisterNatives(env, library, methods, COUNT) != 0)
		return JNI_ERR;
	return JNI_VERSION_1_6;
}
