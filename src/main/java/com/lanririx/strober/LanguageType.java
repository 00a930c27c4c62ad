/*
 * Maps each supported language, here only Chinese, to its locale code string.
 */
package com.lanririx.strober;

public enum LanguageType {
    CHINESE("zh");

    private final String language;

    LanguageType(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }
}
