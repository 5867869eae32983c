package com.albedor.android.wemlin.tickets.service.messaging.models;

/**
 * A text in English, German and French. Any of the three may be missing (null).
 */
public class TrilingualText {

    private String en;

    private String de;

    private String fr;

    /**
     * No-argument constructor, as used by reflection-based JSON parsing.
     */
    public TrilingualText() {

    }

    public TrilingualText(String en, String de, String fr) {
        this.en = en;
        this.de = de;
        this.fr = fr;
    }

    public String getEn() {
        return en;
    }

    public String getDe() {
        return de;
    }

    public String getFr() {
        return fr;
    }
}
