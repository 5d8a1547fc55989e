/*
 * Loads the VoiceBarcode native library when the class loads. createWav runs text through
 * CodingHelper.encode and passes it to the native createWavRaw. The return code is kept for
 * getErrorCode.
 */
package com.qihoo360.voicebarcode;

public final class Sender {

	private static int errorCode = 0;

	static {
		System.loadLibrary("VoiceBarcode");
	}

	/**
	 * 生成语音wav文件.<br>
	 * 
	 * @param data
	 *            已编码的字符串
	 * @param wavFile
	 *            wav文件名
	 * @return 错误码,0为成功
	 */
	static native int createWavRaw(final String data,
			final String wavFile);

	public static boolean createWav(final String data,
			final String wavFile) {
		final int ret = createWavRaw(CodingHelper.encode(data), wavFile);
		// This one static field holds the code of the latest call from any caller.
		errorCode = ret;
		if (ret == 0) //成功生成
		{
			return true;
		} else {
			return false;
		}

	}

	public static int getErrorCode() {
		return errorCode;
	}

}
