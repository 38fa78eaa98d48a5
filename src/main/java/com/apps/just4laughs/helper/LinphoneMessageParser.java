/*
 * Turns a JSON message string into a Message model, copying userAction and userMessage when
 * present and marking the Message with an error when parsing fails.
 */
package com.apps.just4laughs.helper;

import com.apps.just4laughs.models.Message;
import com.apps.just4laughs.models.Packs;

import org.json.JSONException;
import org.json.JSONObject;

public class LinphoneMessageParser {

    public LinphoneMessageParser() {
    }

    /**
     * Each call starts a new Message, so no field or error of an earlier message stays set.
     */
    Message messageData = new Message();

    public Message parseMessage(String message) {
        {
            messageData = new Message();

            try {
                // A string that is not a JSON object throws here, so the returned Message has only
                // the error set.
                JSONObject mJsonobj = new JSONObject(message);
                if (mJsonobj.has("userAction"))
                    messageData.setUserAction(mJsonobj.getString("userAction"));
                if (mJsonobj.has("pack")) {

                    Packs packs = new Packs();
                    // If pack is present, all four of its keys must exist; a missing one throws
                    // JSONException, and the Message keeps any userAction already copied but gets
                    // the error and no userMessage.
                    JSONObject jpack = mJsonobj.getJSONObject("pack");
                    String packId = jpack.getString("i_pack_id");
                    String validityDays = jpack.getString("v_validity_days");
                    String freeMins = jpack.getString("free_mins");
                    String packType = jpack.getString("packType");
                }
                if (mJsonobj.has("userMessage")) {
                    messageData.setUserMessage(mJsonobj.getString("userMessage"));
                }

            } catch (JSONException e) {

                e.printStackTrace();
                messageData.setError("Error");
            }
            return messageData;

        }
    }

}
