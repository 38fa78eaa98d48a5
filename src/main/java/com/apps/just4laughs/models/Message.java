/*
 * Carries one message's user action, user text and error string, plus an open map for extra named
 * values. The error starts as an empty string rather than null, the other two strings start null,
 * and each instance gets its own empty property map.
 */
package com.apps.just4laughs.models;

import java.util.HashMap;
import java.util.Map;

public class Message
{

	public void setUserAction(String userAction) {
		this.userAction = userAction;
	}

	public Message() {
		error = "";
	}

	public String getUserAction() {
		return userAction;
	}

	public String userAction;

	public String getUserMessage() {
		return userMessage;
	}

	public void setUserMessage(String userMessage) {
		this.userMessage = userMessage;
	}

	private String userMessage;
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

	/**
	 * Returns the map itself, so changes a caller makes through it show up in this message.
	 */
	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}

	public void setAdditionalProperty(String name, Object value) {
		this.additionalProperties.put(name, value);
	}

	public String getError() {
		return error;
	}
	public void setError(String error) {
		this.error = error;
	}
	private String error ;
}
