package com.zalranex.tvs.entity;

/**
 * One event report of an ad. Most fields fill a Constants.macro token of the tracker URLs, e.g.
 * eventType replaces "eventType_val".
 */
public class ReportEntity {

	public final String appKey;
	public final String uuid;
	public final String requestId;
	public final String adId;
	/** one of Constants.eventtype */
	public final int eventType;
	public final int dispStatus;
	public final int dispTime;
	public final int screenStatus;
	public final String initBackData;
	public final String requestBackData;
	public final String displayTrackerUrl;
	public final String clickTrackerUrl;
	/** down x, down y, up x, up y of a click; null when there was none */
	public final int[] clickPosition;
	public final int clickPeriodTime;
	/** milliseconds: from request to show for a show event, from show on for the others */
	public final long showPeriodTime;
	public final int result;
	/** the Failed code of an error event */
	public final int resultReason;

	public ReportEntity(String appKey, String uuid, String requestId, String adId, int eventType,
			int dispStatus, int dispTime, int screenStatus, String initBackData, String requestBackData,
			String displayTrackerUrl, String clickTrackerUrl, int[] clickPosition, int clickPeriodTime,
			long showPeriodTime, int result, int resultReason) {
		this.appKey = appKey;
		this.uuid = uuid;
		this.requestId = requestId;
		this.adId = adId;
		this.eventType = eventType;
		this.dispStatus = dispStatus;
		this.dispTime = dispTime;
		this.screenStatus = screenStatus;
		this.initBackData = initBackData;
		this.requestBackData = requestBackData;
		this.displayTrackerUrl = displayTrackerUrl;
		this.clickTrackerUrl = clickTrackerUrl;
		this.clickPosition = clickPosition;
		this.clickPeriodTime = clickPeriodTime;
		this.showPeriodTime = showPeriodTime;
		this.result = result;
		this.resultReason = resultReason;
	}
}
