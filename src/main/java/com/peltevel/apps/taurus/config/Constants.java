/*
 * Holds constant values shared across the app: boolean strings, a notification ID, page sizes,
 * storage paths, intent keys and sharing account values. The storage paths are built once, when
 * the class initializes, from the external storage root and the platform file separator, so they
 * stay fixed for the life of the process. Each path nests under the one before it. The camera,
 * pics and audio paths end in a separator so a file name can be appended directly, while the
 * storage roots and webcache do not. Example: with a root of /storage/emulated/0 and "/",
 * TAURUS_PIC_DIR becomes /storage/emulated/0/vendorshop/taurus/pics/.
 */
package com.peltevel.apps.taurus.config;

import android.os.Environment;

/**
 * 项目中常用静态变量；
 * 这些常量为了方便阅读，必须在本类中修改或增加相应的public static final变量；
 *
 */
public class Constants {

    /**
     * String forms of the two booleans, in lower case as Boolean.toString produces them.
     */
    public static final String FALSE = "false";
    public static final String TRUE = "true";

    public static final int NOTIFICATION_DAILY_PUSH = 100;
    
    /**服务电话*/
    public static final String SERVICE_TEL = "4000-123-456";
    
    /**订单分页时，每页的大小*/
    public static final int ORDER_PAGE_SIZE = 5;
    
    /**收藏商品分页时，每页的大小*/
    public static final int FAV_ITEM_PAGE_SIZE = 10;
    
    /**每一个item包含的最大的推荐板大小*/
    public static final int ITEM_TIPS_SIZE = 5;
    
    /**相似商品的数量*/
    public static final int SIMILAR_ITEM_SIZE = 10;
    
    /**商品缩略图的宽度*/
    public static final int ITEM_THUMB_IMAGE_WIDTH = 280;

    /**分隔符*/
    public static final String CUSTOM_SEPARATE = "_自定义分割符_";
    
    /**文件系统中分隔目录的斜杠*/
    public static final String FILE_SEP = System.getProperty("file.separator");
    
    /**用户所在SDCard的系统目录*/
	public static final String SD_CARD_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
    
	/**摄像头拍照产生的目录*/
    public static final String CAMERA_DIR = SD_CARD_DIR + FILE_SEP + "DCIM" + FILE_SEP + "Camera" + FILE_SEP;
    
    
    /**应用存储根目录*/
    public static final String SUGARLADY_STORAGE_DIR = SD_CARD_DIR + FILE_SEP + "vendorshop";
    
    /**天象应用根目录*/
    public static final String TAURUS_STORAGE_DIR = SUGARLADY_STORAGE_DIR + FILE_SEP + "taurus";
    
    /**图片的的后备缓存目录*/
    public static final String TAURUS_PIC_DIR = TAURUS_STORAGE_DIR + FILE_SEP + "pics" + FILE_SEP;
    
    /**语音的的后备缓存目录*/
    public static final String TAURUS_AUDIO_DIR = TAURUS_STORAGE_DIR + FILE_SEP + "audio" + FILE_SEP; 
    
    /**WebView的缓存目录*/
    public static final String TAURUS_WEB_CACHE_PATH = TAURUS_STORAGE_DIR + FILE_SEP + "webcache";
    
    
    /**中转天象推送信息的intent相关的Key*/
    public static final String TRANSFER_CUSTOM_MIPUSH_MSG_AFTER_CLICK_NOTIFICATION_TO_LAUNCH = "transfer_custom_mipush_msg_after_click_notification_to_launch";

    /**小米MIPUSH的APP_ID*/
    public static final String MIPUSH_APP_ID = "YOUR_MIPUSH_APP_ID";
    
    /**小米MIPUSH的APP_KEY*/
    public static final String MIPUSH_APP_KEY = "YOUR_MIPUSH_APP_KEY";
    
    /**在Intent中传递MIPUSH_Msg的key*/
    public static final String MIPUSH_MSG = "mipush_msg";
    
    /**
     * TaurusService does not read this key. It takes the push ID from the PushMessage's field i,
     * which it finds under MIPUSH_MSG.
     */
    public static final String MIPUSH_MSG_ID = "mipush_msg_id";
    
    /**发给微信朋友的前缀*/
    public static final String WX_FRIEND = "wxsession";
    
    /**发到微信朋友圈的前缀*/
    public static final String WX_FRIEND_CIRCLE = "wxtimeline";
    
    /**传递关键字ID的Key*/
    public static final String KEYWORDS_ID = "keywords_id";
    
    /**传递关键字名称的Key*/
    public static final String KEYWORDS_NAME = "keywords_name";
    
    /**传递关键字标题的Key*/
    public static final String KEYWORDS_TITLE = "keywords_title";
    
    /**传递关键字最后修改时间的Key*/
    public static final String KEYWORDS_MODIFIED = "keywords_modified";
    
    /**传递关键字的Key*/
    public static final String KEYWORD = "keyword";
    
    /**DES加密秘钥*/
    public static final String DES = "YOUR_DES_KEY";
    
    /** 微信的APPID */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    
    /** 腾讯微博分享的账号 */
    public static final String SUGARLADY_TENCENTWEIBO_ID = "vendorshop_com";
    
    /** 腾讯微博分享的内容 */
    public static final String SUGARLADY_SHARE_TENCENTWEIBO = "@vendorshop_com";
    
    /** 新浪微博分享的账号 */
    public static final String SUGARLADY_WEIBO_ID = "示例商城";
    
    /** 新浪微博分享的内容 */
    public static final String SUGARLADY_SHARE_WEIBO = "@示例商城";
}
