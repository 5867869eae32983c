/*
 * Picks one language's string from a TrilingualText. localize requires an exact match for de, fr
 * or en, and localizeWithFallback widens the search when that match yields nothing.
 */
package com.albedor.android.wemlin.tickets.service.messaging;

import com.albedor.android.wemlin.tickets.service.messaging.models.TrilingualText;

public final class TextLocalizer {

    /**
     * Returns null for any other language code, for a null lang, or when the requested translation
     * is null. At most one branch can match.
     */
    public static String localize(String lang, TrilingualText text) {
        String result = null;
        String eng = text.getEn();
        String de = text.getDe();
        String fr = text.getFr();
        if ("de".equals(lang) && de != null) {
            result = de;
        }
        if ("fr".equals(lang) && fr != null) {
            result = fr;
        }
        if ("en".equals(lang) && eng != null) {
            result = eng;
        }
        return result;
    }

    public static String localizeWithFallback(String defLang, String lang, TrilingualText text) {
        String result = localize(lang, text);
        // If that fails, try different options
        if (result == null) {
            String tmp = localize(defLang, text);
            String eng = text.getEn();
            String fr = text.getFr();
            String de = text.getDe();
            if (tmp != null) {
                result = tmp;
            } else {
                if (eng != null) {
                    result = eng;
                } else {
                    if (de != null) {
                        result = de;
                    } else {
                        if (fr != null) {
                            result = fr;
                        }
                    }
                }
            }
        }
        return result;
    }

}
