/*
 * Holds one category's id, name, color string and level, set through plain setters, and turns them
 * into a JSONObject with the keys category_id, name, color and level.
 */
package com.dradador.xykey.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Category extends BaseModel{

    private int categoryId;
    private String name;
    private String color;
    private int level;

    public void setCategoryId(int id) {
        this.categoryId = id;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getColor() {
        return color;
    }

    public int getLevel() {
        return level;
    }

    /**
     * A new object is built on each call. org.json drops a key put with a null value, so a
     * category with no color gives only category_id, name and level. The int puts cannot fail, so
     * the catch only logs.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("category_id",categoryId);
            jsonObject.put("name",name);
            jsonObject.put("color",color);
            jsonObject.put("level",level);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
