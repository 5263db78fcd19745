package com.nokia.wap.sdk.util;

/**
 * A language name and its abbreviation, as listed by {@link Language}.
 */
public class Lang
{
    private final String name;
    private final String abbrev;

    public Lang(String name, String abbrev)
    {
        this.name = name;
        this.abbrev = abbrev;
    }

    public String getName()
    {
        return name;
    }

    public String getAbbrev()
    {
        return abbrev;
    }
}
