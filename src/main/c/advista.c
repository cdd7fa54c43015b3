/*
 * libadvista: the native part of the Advista SDK (System.loadLibrary("advista")).
 * AESGCM.getSecretKey: the transport key seed of HttpPost (through SecretKeyGenerator.generateKey).
 * DeviceUtils.getNativeBootMark / getNativeUpdateMark: the boot id and the mtime of /data/data, "" where the system lacks them.
 */
#define _POSIX_C_SOURCE 200809L /* st_mtim */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>

static const char SECRET_KEY[] = "zenvero-advista-transport-v1";

static jstring readBootMark(JNIEnv *env) {
    char buf[64] = {0};
    FILE *f = fopen("/proc/sys/kernel/random/boot_id", "r");
    if (f != NULL) {
        if (fgets(buf, sizeof(buf), f) == NULL) {
            buf[0] = 0;
        }
        fclose(f);
    }
    buf[strcspn(buf, "\r\n")] = 0;
    return (*env)->NewStringUTF(env, buf);
}

static jstring readUpdateMark(JNIEnv *env) {
    char buf[64] = {0};
    struct stat st;
    if (stat("/data/data", &st) == 0) {
        snprintf(buf, sizeof(buf), "%ld.%09ld", (long) st.st_mtim.tv_sec, (long) st.st_mtim.tv_nsec);
    }
    return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jstring JNICALL Java_com_zenvero_advista_util_AESGCM_getSecretKey(JNIEnv *env, jclass clazz) {
    return (*env)->NewStringUTF(env, SECRET_KEY);
}

JNIEXPORT jstring JNICALL Java_com_zenvero_advista_util_DeviceUtils_getNativeBootMark(JNIEnv *env, jclass clazz) {
    return readBootMark(env);
}

JNIEXPORT jstring JNICALL Java_com_zenvero_advista_util_DeviceUtils_getNativeUpdateMark(JNIEnv *env, jclass clazz) {
    return readUpdateMark(env);
}
