/*
 * Callbacks that hand push server replies to the app. Each one carries the reply status and the
 * parsed JSON, and PushHttpClient calls all of them except onPushEvent on the main thread, chosen
 * by request path.
 */
package app.push;

import org.json.JSONObject;

public interface PushListener
{
	public abstract void onPushEvent(String event, String data);

	public abstract void onRegistered(String status, JSONObject result);

	public abstract void onNotification(String status, JSONObject result);

	public abstract void onNotificationAgree(String msgType, String status, JSONObject result);

	public abstract void onNotificationLimitTime(String msgType, String status, JSONObject result);

	public abstract void onOtherResponse(String status, String path, JSONObject result);

	public abstract void onTopicList(String status, JSONObject result);

	public abstract void onTopicAgree(String msgType, String topicCd, String topicUrl, String notificationYn, String status, JSONObject result);
}
