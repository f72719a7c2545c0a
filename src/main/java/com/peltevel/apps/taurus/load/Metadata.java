package com.peltevel.apps.taurus.load;

/**
 * package_name: com.peltevel.apps.taurus.load
 * description: 用作构建图片请求路径和缓存文件名
 */
public interface Metadata {

    /**
     * 获取完整的请求路径
     */
    String getUrl();

    /**
     * 获取缓存文件名
     */
    String getFileName();

    /**
     * 获取服务器有效的路径
     */
    String getUrlPath();
}
