/*
 * Holds a place name with its pinyin spelling and an upper-case initial used for grouping, and
 * compareTo sorts entries by pinyin with "#" entries after lettered ones.
 */
package com.torvonex.medicalpad.app.weather;

public class User implements Comparable<User> {
    private String firstLetter;
    private String name;
    private String pinyin;

    public User() {
    }

    public User(String name) {
        this.name = name;
        // 重庆 skips the converter and gets a fixed spelling.
        if (name.equals("重庆")) {
            this.pinyin = "chongqing";
            this.firstLetter = "C";
        } else {
            this.pinyin = Cn2SpellForSideBar.getPinYin(name);
            // An empty pinyin string would make substring throw here.
            this.firstLetter = this.pinyin.substring(0, 1).toUpperCase();
        }
        // An initial outside A–Z, such as a digit, is grouped under "#".
        if (!this.firstLetter.matches("[A-Z]")) {
            this.firstLetter = "#";
        }
    }

    public String getName() {
        return this.name;
    }

    public String getPinyin() {
        return this.pinyin;
    }

    public String getFirstLetter() {
        return this.firstLetter;
    }

    /**
     * With "#" against "C" this returns 1, with "C" against "#" it returns -1, and any other
     * pairing compares pinyin ignoring case.
     */
    public int compareTo(User mUser) {
        if (this.firstLetter.equals("#") && !mUser.getFirstLetter().equals("#")) {
            return 1;
        }
        if (this.firstLetter.equals("#") || !mUser.getFirstLetter().equals("#")) {
            return this.pinyin.compareToIgnoreCase(mUser.getPinyin());
        }
        return -1;
    }
}
