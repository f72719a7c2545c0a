/* Stand-in for the Xiaomi push class of the same name: keeps the logger it is given; the stand-in client writes nothing to it. */
package com.xiaomi.mipush.sdk;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {

    private static volatile LoggerInterface logger;

    private Logger() {
    }

    public static void setLogger(LoggerInterface logger) {
        Logger.logger = logger;
    }
}
