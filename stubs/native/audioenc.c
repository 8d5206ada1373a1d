/*
 * Stand-in for libaudioenc, the native AAC encoder behind AACAudioEncoder (one encoder at a time). Each call
 * turns 1024 samples of 16-bit PCM into one ADTS frame whose size follows the bit rate; its payload is the
 * input's loudness envelope (the mean level of each slice of samples), not real AAC data.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

#define SAMPLES_PER_FRAME 1024
#define ADTS_HEADER_SIZE 7

#define FN(name) Java_com_vallenix_android_zebraenglish_record_AACAudioEncoder_##name

static const int RATES[] = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000};

static int rate_index = -1, channels, profile, payload_size;

JNIEXPORT jboolean JNICALL FN(init)(JNIEnv *env, jobject self, jint sample_rate, jint channel_count, jint bit_rate,
                                    jint aac_profile) {
    rate_index = -1;
    for (int i = 0; i < 12; i++) {
        if (RATES[i] == sample_rate) rate_index = i;
    }
    if (rate_index < 0 || channel_count < 1 || channel_count > 2 || bit_rate <= 0 || aac_profile < 1 ||
        aac_profile > 4) {
        rate_index = -1;
        return JNI_FALSE;
    }
    channels = channel_count;
    profile = aac_profile;
    payload_size = (int) ((long) bit_rate * SAMPLES_PER_FRAME / 8 / sample_rate);
    if (payload_size < 1) payload_size = 1;
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL FN(getInputBufferSize)(JNIEnv *env, jobject self) {
    return SAMPLES_PER_FRAME * 2 * channels;
}

JNIEXPORT jint JNICALL FN(getMaxOutputBufferSize)(JNIEnv *env, jobject self) {
    return ADTS_HEADER_SIZE + payload_size;
}

JNIEXPORT jint JNICALL FN(encodeBuffer)(JNIEnv *env, jobject self, jobject in, jint in_length, jobject out,
                                        jint max_out_length) {
    const uint8_t *pcm = (*env)->GetDirectBufferAddress(env, in);
    uint8_t *frame = (*env)->GetDirectBufferAddress(env, out);
    int length = ADTS_HEADER_SIZE + payload_size;
    if (rate_index < 0 || pcm == NULL || frame == NULL || max_out_length < length) return -1;
    frame[0] = 0xFF;
    frame[1] = 0xF1;
    frame[2] = (uint8_t) (((profile - 1) << 6) | (rate_index << 2) | (channels >> 2));
    frame[3] = (uint8_t) (((channels & 3) << 6) | (length >> 11));
    frame[4] = (uint8_t) ((length >> 3) & 0xFF);
    frame[5] = (uint8_t) (((length & 7) << 5) | 0x1F);
    frame[6] = 0xFC;
    int samples = in_length / 2;
    for (int i = 0; i < payload_size; i++) {
        int from = samples * i / payload_size, to = samples * (i + 1) / payload_size;
        long sum = 0;
        for (int s = from; s < to; s++) sum += abs((int16_t) (pcm[2 * s] | (pcm[2 * s + 1] << 8)));
        frame[ADTS_HEADER_SIZE + i] = (uint8_t) (to > from ? sum / (to - from) / 129 : 0);
    }
    return length;
}

JNIEXPORT void JNICALL FN(release)(JNIEnv *env, jobject self) {
    rate_index = -1;
}
