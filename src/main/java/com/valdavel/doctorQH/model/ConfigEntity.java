/*
 * Plain holder of video settings. Every field is an int, so flags and sizes alike are stored as
 * numbers, and a new instance starts with all of them at 0.
 */
package com.valdavel.doctorQH.model;

/**
 * 视频参数配置：mConfigMode 0 使用服务器配置，1 使用下列自定义参数
 */
public class ConfigEntity {
	public int mConfigMode;
	public int mVideoBitrate;
	public int mVideoQuality;
	public int mVideoFps;
	public int mResolutionWidth;
	public int mResolutionHeight;
	public int mVideoPreset;
	public int mEnableP2P;
	public int mVideoOverlay;
	public int mEnableAEC;
	public int mUseHWCodec;
	public int mVideoRotateMode;
	public int mFixColorDeviation;
	public int mVideoShowGPURender;
	public int mVideoAutoRotation;
}
