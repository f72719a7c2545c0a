/* Stand-in for the Xiaomi push interface of the same name: where the push client's log goes. */
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {

    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}
