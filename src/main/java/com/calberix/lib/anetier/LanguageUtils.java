/*
 * Answers questions about the JVM default Locale, read fresh on every call, by comparing its
 * language code or a "language-country" string built from it against fixed codes. No state is
 * kept, so results follow any change to the default locale. isChinese is defined as the negation
 * of isForeignLanguage, so the two always disagree. getLanguage folds every Chinese locale into
 * one of two tags.
 */
package com.calberix.lib.anetier;

import java.util.Locale;

public class LanguageUtils {

    /**
     * 判断当前系统的语言是否为美国英语 (EN_US)
     */
    public static boolean isEnglish() {
        Locale locale = Locale.getDefault();
        // For Locale.US this yields "en-US"; a locale with no country yields "en-", which matches
        // none of the full tags checked here.
        String currentLanguage = String.format("%s-%s", locale.getLanguage(), locale.getCountry());
        if ("en-US".equals(currentLanguage)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断当前系统的语言是否为英语 (EN)
     */
    public static boolean isCommonEnglish() {
        Locale locale = Locale.getDefault();
        String currentLanguage = locale.getLanguage();
        if ("en".equals(currentLanguage)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断当前系统的语言是否为简体中文 (ZH_CN)
     */
    public static boolean isSimplifiedChinese() {
        Locale locale = Locale.getDefault();
        String currentLanguage = String.format("%s-%s", locale.getLanguage(), locale.getCountry());
        if ("zh-CN".equals(currentLanguage)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断当前系统的语言是否为繁体中文
     */
    public static boolean isTraditionalChinese() {
        Locale locale = Locale.getDefault();
        String currentLanguage = String.format("%s-%s", locale.getLanguage(), locale.getCountry());
        if (currentLanguage != null) {
            // True for any "zh" string except exactly "zh-CN": "zh-TW", "zh-HK" and a country-less
            // "zh-" all count.
            if (!"zh-CN".equals(currentLanguage) && currentLanguage.startsWith("zh"))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * 判断当前系统的语言是否为中文
     */
    public static boolean isChinese() {
        // True only when the language is "zh", whatever the country.
        return !LanguageUtils.isForeignLanguage();
    }

    /**
     * 判断当前系统的语言是否为外语
     */
    public static boolean isForeignLanguage() {
        Locale locale = Locale.getDefault();
        String currentLanguage = locale.getLanguage();
        if ("zh".equals(currentLanguage)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 判断当前系统的语言是否为韩国语
     */
    public static boolean isKorean() {
        Locale locale = Locale.getDefault();
        String currentLanguage = String.format("%s-%s", locale.getLanguage(), locale.getCountry());
        if ("ko-KR".equals(currentLanguage)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Non-Chinese locales return the bare language code, such as "fr". Chinese ones return "zh-CN"
     * when the country is CN in any case and "zh-TW" otherwise, so "zh-HK" also gives "zh-TW". The
     * "zh" default survives only if the locale is null.
     */
    public static String getLanguage() {
        String language = "zh";
        String scountry = "";
        Locale locale = Locale.getDefault();

        if (locale != null) {
            language = locale.getLanguage();
            scountry = locale.getCountry();
            if (language != null && language.equalsIgnoreCase("zh")) {
                if (scountry != null && scountry.equalsIgnoreCase("cn")) {
                    language = language + "-" + "CN";
                } else {
                    language = language + "-" + "TW";
                }
            }
        }
        return language;
    }

}
