package com.brivoro.data.utils.uitool;

/**
 * One share target on the {@link ShareBoard}: the name of its label string, its platform name
 * (keyword), the names of its icon drawables and its place.
 */
public class SnsPlatform {

    final String showWord;
    final String keyword;
    final String icon;
    final String grayIcon;
    final int index;

    SnsPlatform(String showWord, String keyword, String icon, String grayIcon, int index) {
        this.showWord = showWord;
        this.keyword = keyword;
        this.icon = icon;
        this.grayIcon = grayIcon;
        this.index = index;
    }
}
