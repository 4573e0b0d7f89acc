package com.valdavel.doctorQH.model;

/**
 * 视频参数配置：mConfigMode 0 使用服务器配置，1 使用下列自定义参数
 */
public class ConfigEntity {
	public int mConfigMode = 0;
	public int mVideoBitrate = 150 * 1000;
	public int mVideoQuality = 3;
	public int mVideoFps = 15;
	public int mResolutionWidth = 320;
	public int mResolutionHeight = 240;
	public int mVideoPreset = 3;
	public int mEnableP2P = 1;
	public int mVideoOverlay = 1;
	public int mEnableAEC = 1;
	public int mUseHWCodec = 0;
	public int mVideoRotateMode = 0;
	public int mFixColorDeviation = 0;
	public int mVideoShowGPURender = 0;
	public int mVideoAutoRotation = 1;
}
