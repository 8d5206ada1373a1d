/*
 * Stand-in for libzfiaudiorecognize, the native poetry recitation engine of ZfiAudioRecognizeManager.
 * A resource keeps the paths it was made from; a handle, made on a resource, takes 16-bit PCM and reports
 * which characters of the poem the audio so far covers: from the start index on, one character for every
 * quarter second (4000 samples at 16 kHz) of non-silent audio.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define SILENCE_LEVEL 1000
#define VOICED_SAMPLES_PER_CHARACTER 4000

typedef struct {
    char *path;
    char *dir_path;
} resource_t;

typedef struct {
    resource_t *resource;
    int started;
    int poetry_id;
    int length;
    int origin_index;
    long voiced_samples;
} handle_t;

#define FN(name) Java_com_zebra_flowinfinite_audiorecognize_ZfiAudioRecognizeManager_##name

static char *copy_string(JNIEnv *env, jstring s) {
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

JNIEXPORT jlong JNICALL FN(apiCreatePoetryResource)(JNIEnv *env, jobject self, jstring path, jstring dir_path) {
    resource_t *resource = calloc(1, sizeof(resource_t));
    resource->path = copy_string(env, path);
    resource->dir_path = copy_string(env, dir_path);
    return (jlong) (intptr_t) resource;
}

JNIEXPORT void JNICALL FN(apiDestroyPoetryResource)(JNIEnv *env, jobject self, jlong pointer) {
    resource_t *resource = (resource_t *) (intptr_t) pointer;
    free(resource->path);
    free(resource->dir_path);
    free(resource);
}

JNIEXPORT jlong JNICALL FN(apiCreatePoetryHandle)(JNIEnv *env, jobject self, jlong resource) {
    handle_t *handle = calloc(1, sizeof(handle_t));
    handle->resource = (resource_t *) (intptr_t) resource;
    return (jlong) (intptr_t) handle;
}

JNIEXPORT void JNICALL FN(apiDestroyPoetryHandle)(JNIEnv *env, jobject self, jlong pointer) {
    free((handle_t *) (intptr_t) pointer);
}

JNIEXPORT jstring JNICALL FN(stringFromJNI)(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "zfiaudiorecognize stand-in");
}

JNIEXPORT jint JNICALL FN(apiStartPoetryHandle)(JNIEnv *env, jobject self, jlong pointer, jint poetry_id,
                                                jstring content, jint origin_index) {
    handle_t *handle = (handle_t *) (intptr_t) pointer;
    handle->poetry_id = poetry_id;
    handle->length = (*env)->GetStringLength(env, content);
    handle->origin_index = origin_index;
    handle->voiced_samples = 0;
    handle->started = 1;
    return 0;
}

JNIEXPORT jint JNICALL FN(apiProcessPoetryHandle)(JNIEnv *env, jobject self, jlong pointer, jbyteArray data,
                                                  jint size) {
    handle_t *handle = (handle_t *) (intptr_t) pointer;
    if (!handle->started) return -1;
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    for (jint i = 0; i + 1 < size; i += 2) {
        int sample = (int16_t) ((uint8_t) bytes[i] | ((uint8_t) bytes[i + 1] << 8));
        if (abs(sample) >= SILENCE_LEVEL) handle->voiced_samples++;
    }
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return 0;
}

JNIEXPORT jintArray JNICALL FN(apiGetPoetryResult)(JNIEnv *env, jobject self, jlong pointer) {
    handle_t *handle = (handle_t *) (intptr_t) pointer;
    long end = handle->origin_index + handle->voiced_samples / VOICED_SAMPLES_PER_CHARACTER;
    if (end > handle->length) end = handle->length;
    jint count = end > handle->origin_index ? (jint) (end - handle->origin_index) : 0;
    jintArray result = (*env)->NewIntArray(env, count);
    for (jint i = 0; i < count; i++) {
        jint index = handle->origin_index + i;
        (*env)->SetIntArrayRegion(env, result, i, 1, &index);
    }
    return result;
}

JNIEXPORT jint JNICALL FN(apiEndPoetryHandle)(JNIEnv *env, jobject self, jlong pointer) {
    ((handle_t *) (intptr_t) pointer)->started = 0;
    return 0;
}
