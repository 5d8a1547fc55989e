#include <jni.h>
#include <math.h>
#include <stdio.h>

/** 采样率, 16位单声道PCM.<br> */
#define SAMPLE_RATE 44100
/** 每个数字一个音, 100毫秒.<br> */
#define TONE_SAMPLES (SAMPLE_RATE / 10)
#define AMPLITUDE 16000

/** 错误码, 0为成功.<br> */
#define ERROR_OPEN 1
#define ERROR_WRITE 2
#define ERROR_DATA 3

/**
 * 数字d的频率为1000 + 500 * d Hz (1000~4500).<br>
 * Each tone lasts a whole number of cycles, so every tone starts and ends at zero.
 */
static double digitFrequency(int digit) {
	return 1000.0 + 500.0 * digit;
}

/**
 * 以小端字序写入一个整数.<br>
 * 
 * @return 0为成功, 1为写入失败
 */
static int writeLittleEndian(FILE *f, unsigned long value, int bytes) {
	int i;
	for (i = 0; i < bytes; ++i) {
		if (fputc((int) ((value >> (8 * i)) & 0xFF), f) == EOF)
			return 1;
	}
	return 0;
}

/**
 * 写入wav文件头和每个数字的正弦音.<br>
 * 
 * @return 错误码,0为成功
 */
static int writeWav(FILE *f, const char *data, unsigned long count) {
	unsigned long dataBytes = count * TONE_SAMPLES * 2;
	unsigned long i;
	int n;
	int ret = 0;

	ret |= (fputs("RIFF", f) == EOF);
	ret |= writeLittleEndian(f, 36 + dataBytes, 4);
	ret |= (fputs("WAVEfmt ", f) == EOF);
	ret |= writeLittleEndian(f, 16, 4); //fmt块长度
	ret |= writeLittleEndian(f, 1, 2); //PCM
	ret |= writeLittleEndian(f, 1, 2); //单声道
	ret |= writeLittleEndian(f, SAMPLE_RATE, 4);
	ret |= writeLittleEndian(f, SAMPLE_RATE * 2, 4); //每秒字节数
	ret |= writeLittleEndian(f, 2, 2); //每个采样的字节数
	ret |= writeLittleEndian(f, 16, 2); //采样位数
	ret |= (fputs("data", f) == EOF);
	ret |= writeLittleEndian(f, dataBytes, 4);

	for (i = 0; i < count && ret == 0; ++i) {
		double step = 2.0 * M_PI * digitFrequency(data[i] - '0') / SAMPLE_RATE;
		for (n = 0; n < TONE_SAMPLES && ret == 0; ++n) {
			long sample = lround(AMPLITUDE * sin(step * n));
			// Negative samples are written in two's complement.
			ret |= writeLittleEndian(f, (unsigned long) sample, 2);
		}
	}
	return ret ? ERROR_WRITE : 0;
}

/**
 * 生成语音wav文件.<br>
 * 
 * @return 错误码,0为成功
 */
JNIEXPORT jint JNICALL Java_com_qihoo360_voicebarcode_Sender_createWavRaw(
		JNIEnv *env, jclass cls, jstring data, jstring wavFile) {
	const char *digits = (*env)->GetStringUTFChars(env, data, NULL);
	const char *path = (*env)->GetStringUTFChars(env, wavFile, NULL);
	unsigned long count = 0;
	int ret = 0;
	FILE *f;

	for (; digits[count] != '\0'; ++count) {
		if (digits[count] < '0' || digits[count] > '7') //只能是0~7
		{
			ret = ERROR_DATA;
			break;
		}
	}

	if (ret == 0) {
		f = fopen(path, "wb");
		if (f == NULL) {
			ret = ERROR_OPEN;
		} else {
			ret = writeWav(f, digits, count);
			if (fclose(f) != 0 && ret == 0)
				ret = ERROR_WRITE;
		}
	}

	(*env)->ReleaseStringUTFChars(env, data, digits);
	(*env)->ReleaseStringUTFChars(env, wavFile, path);
	return ret;
}
