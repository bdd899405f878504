// Stand-in for the Appodeal SDK's log settings (see Appodeal).
package com.appodeal.ads.utils;

public class Log {
    public enum LogLevel {verbose}
}
