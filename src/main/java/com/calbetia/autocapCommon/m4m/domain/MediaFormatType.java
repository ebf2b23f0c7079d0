package com.calbetia.autocapCommon.m4m.domain;

/**
 * Type of the media format. Video, Audio to string.
 */
public enum MediaFormatType {
    /**
     * toString yields the lowercase name, usable as a MIME type prefix.
     */
    VIDEO("video"),
    AUDIO("audio")
    ;

    private final String type;

    MediaFormatType(String name) {
        type = name;
    }

    @Override
    public String toString() {
        return type;
    }
}
