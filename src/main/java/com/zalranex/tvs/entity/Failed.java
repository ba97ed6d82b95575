package com.zalranex.tvs.entity;

/**
 * Why a splash ad was not shown. Codes up to 100 are reported to the ad server.
 */
public enum Failed {
	FAILED_REQUEST_OUTTIME(1, "广告请求超时"),
	FAILED_REQUEST_PARAMS_ERROR(2, "广告请求参数错误"),
	FAILED_REQUEST_NO_FILL(3, "没有广告填充"),
	FAILED_SHOW_UNPARSING(4, "广告数据解析失败"),
	FAILED_VIDEODOWNLOAD_FAILED(5, "广告视频下载失败"),
	FAILED_VIDEOPLAY_FAILED(6, "广告视频播放失败");

	private int code;
	private String msg;

	Failed(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
