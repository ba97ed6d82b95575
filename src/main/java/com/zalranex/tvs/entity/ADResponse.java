package com.zalranex.tvs.entity;

import com.zalranex.tvs.constants.Constants;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * The bid of an ad response that a splash ad shows and reports on.
 */
public class ADResponse {

	private String requestId;
	private String adId;
	private Constants.materielType materielType;
	/** the page of an HTML ad, the image URL of an image ad */
	private String html;
	/** the video URL of a video ad */
	private String evUrl;
	/** seconds shown */
	private int evDispTime;
	/** seconds before the ad may be closed */
	private int forcedDisplayTime;
	private String requestBackData;
	/** whether the tracker URLs carry Constants.macro tokens to replace */
	private boolean changeUrl;
	private ArrayList<String> displayTrackerUrl;
	private ArrayList<String> displayStartTrackerUrl;
	private ArrayList<String> displayFinishTrackerUrl;
	private ArrayList<String> clickTrackerUrl;

	public ADResponse(String requestId, String adId, Constants.materielType materielType, String html,
			String evUrl, int evDispTime, int forcedDisplayTime, String requestBackData, boolean changeUrl,
			ArrayList<String> displayTrackerUrl, ArrayList<String> displayStartTrackerUrl,
			ArrayList<String> displayFinishTrackerUrl, ArrayList<String> clickTrackerUrl) {
		this.requestId = requestId;
		this.adId = adId;
		this.materielType = materielType;
		this.html = html;
		this.evUrl = evUrl;
		this.evDispTime = evDispTime;
		this.forcedDisplayTime = forcedDisplayTime;
		this.requestBackData = requestBackData;
		this.changeUrl = changeUrl;
		this.displayTrackerUrl = displayTrackerUrl;
		this.displayStartTrackerUrl = displayStartTrackerUrl;
		this.displayFinishTrackerUrl = displayFinishTrackerUrl;
		this.clickTrackerUrl = clickTrackerUrl;
	}

	public String getRequestId() {
		return requestId;
	}

	public String getAdId() {
		return adId;
	}

	public Constants.materielType getMaterielType() {
		return materielType;
	}

	public String getHtml() {
		return html;
	}

	public String getEvUrl() {
		return evUrl;
	}

	public int getEvDispTime() {
		return evDispTime;
	}

	public int getForcedDisplayTime() {
		return forcedDisplayTime;
	}

	public String getRequestBackData() {
		return requestBackData;
	}

	public boolean getChangeUrl() {
		return changeUrl;
	}

	public ArrayList<String> getDisplayTrackerUrl() {
		return displayTrackerUrl;
	}

	public ArrayList<String> getDisplayStartTrackerUrl() {
		return displayStartTrackerUrl;
	}

	public ArrayList<String> getDisplayFinishTrackerUrl() {
		return displayFinishTrackerUrl;
	}

	/** the display trackers as a JSON array */
	public String getDisplayTrackerUrlString() {
		return new JSONArray(displayTrackerUrl).toString();
	}

	/** the click trackers as a JSON array */
	public String getClickTrackerUrlString() {
		return new JSONArray(clickTrackerUrl).toString();
	}
}
