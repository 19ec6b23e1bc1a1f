// Stand-in for the Smaato SDK's LogLevel: only the members this project calls.
package com.smaato.sdk.core.log;

public enum LogLevel {
    DEBUG, INFO
}
