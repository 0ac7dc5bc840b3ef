/*
 * Pairs a question with its result string, plus an id and a level, and converts them to a
 * JSONObject with the keys safe_id, question, result and level.
 */
package com.dradador.xykey.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the model of the safe question and answer
 */
public class SafeEntry extends BaseModel {

    private int safeId;
    private String question;
    private String result;
    private int level;


    public int getSafeId() {
        return safeId;
    }

    public void setSafeId(int safeId) {
        this.safeId = safeId;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getQuestion() {
        return question;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setResult(String result) {
        this.result = result;
    }


    public String getResult() {
        return this.result;
    }

    public int getLevel() {
        return this.level;
    }

    /**
     * The two ints are always present, but a null question or result leaves its key out, since
     * org.json removes entries put with null. Any exception from put is only logged, and the
     * object is still returned.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("safe_id",safeId);
            object.put("question",question);
            object.put("result",result);
            object.put("level",level);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
