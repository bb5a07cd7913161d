/*
 * Holds two texts that Gson reads from the keys service_offer_text and message_text; the field
 * names differ from the keys, so only the annotation values tie them to the JSON.
 */
package com.dradario.android.p1.model;

import com.google.gson.annotations.SerializedName;

public class ServiceOfferText {

	@SerializedName("service_offer_text")
	private String service_sms_offer_text;

	@SerializedName("message_text")
	private String inbox_chk_display_text;

	public String getService_sms_offer_text() {
		return service_sms_offer_text;
	}

	public void setService_sms_offer_text(String service_sms_offer_text) {
		this.service_sms_offer_text = service_sms_offer_text;
	}

	public String getInbox_chk_display_text() {
		return inbox_chk_display_text;
	}

	public void setInbox_chk_display_text(String inbox_chk_message_text) {
		this.inbox_chk_display_text = inbox_chk_message_text;
	}

}
