/*
 * Enumerates seven command constants that carry no data or behavior.
 */
package com.calbetia.autocapCommon.m4m.domain;

public enum Command
{
    HasData,

    NeedData,

    OutputFormatChanged,

    NextPair,

    NeedInputFormat,

    Drained,

    EndOfFile,

}
