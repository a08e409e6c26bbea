package de.lordetor.common;

/**
 * A language the user can pick: its radio button id, ISO code and the name shown.
 */
public class Language {
    public int id;
    public String isoCode;
    public String nameToShow;

    public Language(int id, String isoCode, String nameToShow) {
        this.id = id;
        this.isoCode = isoCode;
        this.nameToShow = nameToShow;
    }

    public int getId() {
        return id;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public String getNameToShow() {
        return nameToShow;
    }
}
