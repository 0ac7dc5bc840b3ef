/*
 * Carries one stored login: its id, display name, account, two password strings, URL, note, an int
 * category and a level, and serializes them to a JSONObject. Values are kept exactly as set, and
 * nothing here checks, trims or converts them. CategoryComparator orders lists of these objects by
 * the category int.
 */
package com.dradador.xykey.model;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyEntry extends BaseModel{

    private int keyId;
    private String name;
    private String account;
    private String password;
    private String password2;
    private String url;
    private String note;
    /**
     * CategoryComparator compares this number; it holds any int and is 0 until setCategory is
     * called.
     */
    private int category;
    private int level;

    public void setKeyId(int id) {
        this.keyId = id;
    }

    public int getKeyId() {
        return keyId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setAccount(String account) {
        this.account = account;
    }


    public void setCategory(int c) {
        this.category = c;
    }
    public String getAccount() {
        return account;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword2(String password) {
        this.password2 = password;
    }

    public String getPassword2() {
        return password2;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {

        return note;
    }


    public int getCategory() {
        return category;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Writes nine keys. key_id, category and level always appear, while a string field left null
     * is omitted, because org.json removes a key put with a null value. A new object is built on
     * every call, so later setter calls do not change one already returned.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("key_id",keyId);
            jsonObject.put("name",name);
            jsonObject.put("account",account);
            jsonObject.put("password",password);
            jsonObject.put("password2",password2);
            jsonObject.put("url",url);
            jsonObject.put("note",note);
            jsonObject.put("category",category);
            jsonObject.put("level",level);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
