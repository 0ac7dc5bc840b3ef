/*
 * Holds the same question, result, id and level fields as SafeEntry, but has no JSON conversion
 * and no getter for the id.
 */
package com.dradador.xykey.model;

/**
 * this is the model to hold a safe record
 */
public class SafeRecord extends BaseModel{

    private int id;
    private String question;
    private String result;
    /**
     * Stays 0 until setLevel is called.
     */
    private int level;

    public void setId(int id) {
        this.id = id;
    }

    public String getQuestion() {
        return this.question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getResult() {
        return this.result;
    }

    public void setLevel(int l) {
        this.level = l;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public int getLevel() {
        return level;
    }
}
