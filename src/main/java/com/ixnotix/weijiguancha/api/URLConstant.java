/*
 * Holds the server addresses the app calls: a web root, an API base, a media type string and one
 * full endpoint URL per server action. Each endpoint is built by appending a path to BASE_URL.
 */
package com.ixnotix.weijiguancha.api;

/**
 * Every field is static and non-final, and each endpoint string is concatenated once during class
 * initialization. Changing BASE_URL afterwards therefore leaves the endpoints already built
 * pointing at the old base. For example, with the default base, LOGIN ends in auth/create.
 * DEL_FAVORTIES and REMOVE_FAVORITES resolve to the same favorites/del-favorites address.
 */
public class URLConstant {

    /**
     * Web root, kept separate from the API base below.
     */
    public static  String URL = "https://portal.example/";
    /**
     * The API base comes from the system property jcys.base when it is set, and otherwise from the
     * default. It keeps its trailing slash because every endpoint path below is appended without
     * one.
     */
    public static String BASE_URL = System.getProperty("jcys.base", "https://api.portal.example/");
    /**
     * A vendor-specific JSON media type string of the form used in an HTTP Accept header.
     */
    public static String Accept = "application/x.observation.v1+json";

    // 检查手机号是否存在
    public static String CHECK_PHONE = URLConstant.BASE_URL + "register/check-phone-exist";
    // 获取验证码
    public static String GETVERIFY = URLConstant.BASE_URL + "register/send";
    // 验证验证码
    public static String VERIFY = URLConstant.BASE_URL + "register/verify-code";
    // 注册
    public static String REGIST = URLConstant.BASE_URL + "register/register";
    // 登录
    public static String LOGIN = URLConstant.BASE_URL + "auth/create";
    // 修改密码
    public static String CHANGEPWD = URLConstant.BASE_URL + "register/change-password";
    // 删除收藏
    public static String DEL_FAVORTIES = URLConstant.BASE_URL + "favorites/del-favorites";
    // 获取用户数据
    public static String USER_INFO = URLConstant.BASE_URL + "user/user-info";
    // 按日期搜索
    public static String DATE_SELECT = URLConstant.BASE_URL + "keyword/article-list-by-date";
    // 关键字列表
    public static String KEY_SELECT = URLConstant.BASE_URL + "keyword/keyword-list";
    // 按关键字id列表
    public static String ID_SELECT = URLConstant.BASE_URL + "keyword/keyword-article-list";
    // 关键字模糊搜索
    public static String MY_SELECT = URLConstant.BASE_URL + "keyword/keyword-like-article-list";
    // 栏目列表
    public static String COLUMN_LIST = URLConstant.BASE_URL + "column/column-lists";
    // 栏目推荐列表
    public static String FORCE_LIST = URLConstant.BASE_URL + "column/column-force-list";
    // 栏目视频列表
    public static String COLUMN_VIDEO_LIST = URLConstant.BASE_URL + "column/column-thumbnail-list";
    // 播放列表
    public static String PLAY_ARTICLE_LIST = URLConstant.BASE_URL + "keyword/play-article-list";
    // 添加收藏
    public static String ADD_FAVORITES = URLConstant.BASE_URL + "favorites/add-favorites";
    // 删除收藏
    public static String REMOVE_FAVORITES = URLConstant.BASE_URL + "favorites/del-favorites";
    // 是否收藏
    public static String IS_FAVORITES = URLConstant.BASE_URL + "favorites/is-favorites";
    // 按地区浏览统计列表
    public static String TONGJILOOK = URLConstant.BASE_URL + "statistics/browse-count-list-by-area";
    // 省份文章列表
    public static String TONGJIPROGRAM = URLConstant.BASE_URL + "statistics/article-list-of-province";
    //记录
    public static String ADD_LOG =  URLConstant.BASE_URL + "log/add-log-and-count";
    // 按地区数据统计
    public static String TONGJICOUNTRY = URLConstant.BASE_URL + "statistics/count-list-by-area";
    // 推荐列表
    public static String NOVIDEO = URLConstant.BASE_URL + "keyword/recommends-list";
    // 按省份统计
    public static String TONGJICITY = URLConstant.BASE_URL + "statistics/count-list-by-province";
    // 收藏列表
    public static String COLLECTION_LIST = URLConstant.BASE_URL + "favorites/favorites-list";
    //修改资料
    public static String MINE_INFO = URLConstant.BASE_URL + "user/user-info-by-change";
    //修改我的名字
    public static String CHANGE_MINE_INFO_NAME = URLConstant.BASE_URL + "user/change-user-name";
    //修改我的工作单位
    public static String CHANGE_MINE_INFO_ORGANIZATION = URLConstant.BASE_URL + "user/change-user-organization";
}
