/*
 * Holds every endpoint as a string constant, built once from BASE_URL when the class is first
 * loaded. BASE_URL reads a system property with a fixed default, and each other constant appends
 * one path to it, so all endpoints move together when the base changes. No constant carries a
 * token; callers append TOKEN or add a token parameter themselves.
 */
package com.ixnotix.jicengyisheng.api;

/**
 * 接口地址：每个地址都由 BASE_URL 拼成；BASE_URL 取系统属性 jcys.base（启动类和测试把它指向本机），
 * 没有时用占位主机。
 */
public class UrlConstant {
    /**
     * Read during class initialisation, so the property has to be set before any code touches
     * UrlConstant; later changes to it have no effect. Paths are appended with no slash between
     * them, so the property value needs its own trailing slash: a base B/ gives B/user/me, while B
     * without the slash gives Buser/me.
     */
    public static final String BASE_URL = System.getProperty("jcys.base", "https://api.portal.example/");

    // 账户
    public static final String LOGIN = BASE_URL + "auth/login";
    public static final String VERIFY = BASE_URL + "auth/verify";
    public static final String REVERIFY = BASE_URL + "auth/reverify";
    public static final String REGISTER = BASE_URL + "auth/register";
    public static final String REGISTER_INFO_TWO = BASE_URL + "auth/register-info";
    public static final String FORGET_PASSWORD = BASE_URL + "auth/forget-password";
    public static final String MODIFY_PASSWORD = BASE_URL + "user/modify-password";
    public static final String MODIFY_PHONE = BASE_URL + "user/modify-phone";
    /**
     * Fetched with GET and TOKEN appended by the profile and personal-centre screens; the reply
     * carries data.username and data.profile.
     */
    public static final String PC_ME = BASE_URL + "user/me";
    public static final String MODIFY_INFO = BASE_URL + "user/modify-info";
    public static final String MODIFY_INFO_TWO = BASE_URL + "user/modify-info-two";
    public static final String CREDIT_LOG = BASE_URL + "user/credit-log";
    public static final String GET_PROVENCE = BASE_URL + "area/province";
    public static final String GET_CITY = BASE_URL + "area/city";
    public static final String GET_PART = BASE_URL + "area/part";
    public static final String ADD_FEED_BACK = BASE_URL + "feedback/add";
    /**
     * Posted with a token parameter; each item's reply and is_read decide the unread badge.
     */
    public static final String FEED_BACK = BASE_URL + "feedback/list";
    public static final String FEED_BOOK_ISREAD = BASE_URL + "feedback/read";

    // 首页
    public static final String APP_UPDATE = BASE_URL + "app/update";
    public static final String MAIN_PIC = BASE_URL + "main/pictures";
    public static final String COLUMN_API = BASE_URL + "main/columns";
    public static final String COLUMN_UPDATE = BASE_URL + "main/column-update";
    public static final String COLUMN_CLICK = BASE_URL + "main/column-click";

    // 资讯
    public static final String NEWS_TAB = BASE_URL + "news/tabs";
    /**
     * Posted with TOKEN appended plus category and page, and the reply carries data and
     * meta.pagination.total_pages. The article page news/detail has no constant here;
     * AreaNewsDetialActivity builds it inline from BASE_URL.
     */
    public static final String NEWS_LIST = BASE_URL + "news/list";
    public static final String LIKE_ADD = BASE_URL + "news/like-add";
    public static final String LIKE_DEL = BASE_URL + "news/like-del";

    // 家庭医生
    public static final String INIT_DOCTOR_TEAM = BASE_URL + "family/init-team";
    public static final String GET_MESSAGE_LIST = BASE_URL + "family/messages";
    /**
     * Requested with GET and token, type and page parameters; meta.pagination.total_pages in the
     * reply bounds load-more.
     */
    public static final String SIGN_LIST = BASE_URL + "family/sign-list";
    public static final String SIGN_EACH_FAMILY = BASE_URL + "family/sign-each-family";
    public static final String SERVICE_PLAN = BASE_URL + "family/service-plan";
    public static final String GET_CONTRACT_PROGRESS = BASE_URL + "family/contract-progress";
    public static final String DOCTOR_ENSURE_CONTRACT = BASE_URL + "family/ensure-contract";
    public static final String GET_PATIENT_INFO = BASE_URL + "family/patient-info";
    public static final String DOCTOR_SEND_NOTIFICATION = BASE_URL + "family/send-notification";

    // 工具、用药
    public static final String INTELLIGENT_GUIDE = BASE_URL + "tools/list";
    public static final String INTELLIGENT_GUIDE_SCORE = BASE_URL + "tools/score";
    public static final String MEDICINE_LIST = BASE_URL + "medicine/list";
    public static final String MEDICINE_DETAIL = BASE_URL + "medicine/detail";

    // 好医生
    public static final String GOOD_DOCTOR_PAI_HANG = BASE_URL + "good-doctor/ranking";
    public static final String GOOD_DOCTOR_SEARCH_KEY_WORD = BASE_URL + "good-doctor/search";
    public static final String GOOD_DOCTOR_IS_VOTE = BASE_URL + "good-doctor/is-vote";
    public static final String GOOD_DOCTOR_VOTE = BASE_URL + "good-doctor/vote";
    public static final String GOOD_DOCTOR_SAVE = BASE_URL + "good-doctor/save";
    public static final String GOOD_DOCTOR_APPLY = BASE_URL + "good-doctor/apply";
    public static final String GOOD_DOCTOR_CHANGE = BASE_URL + "good-doctor/change";
    public static final String GOOD_DOCTOR_UPLOAD = BASE_URL + "good-doctor/upload";
    public static final String GOOD_DOCTOR_HUODONG_CHECKED = BASE_URL + "good-doctor/activity-checked";

    // 指南
    public static final String DOCTOR_GUDIE_SCREEN_KEYWORD = BASE_URL + "guide/screen-keyword";
    public static final String DOCTOR_GUIDE_SCREEN_TIME = BASE_URL + "guide/screen-time";
    public static final String DOCTOR_GUIDE_ACTICLE_DETAIL = BASE_URL + "guide/article-detail";
    public static final String DOCTOR_GUIDE_SHARE_COUNT = BASE_URL + "guide/share-count";

    // 基层卫生网络
    public static final String GET_YELLOW_HOT_LIST = BASE_URL + "yellow/list";
    public static final String YELLOW_DETAIL = BASE_URL + "yellow/detail";

    // 电子期刊
    public static final String EBOOK_LIST = BASE_URL + "ebook/list";
    public static final String EBOOK_SEARCH = BASE_URL + "ebook/search";
    public static final String GET_TIME = BASE_URL + "ebook/get-time";
    public static final String SET_TIME = BASE_URL + "ebook/set-time";

    // 心脑视频
    public static final String SHI_PING_LAN_MU = BASE_URL + "heart/categories";
    public static final String SHIPING_JIAODIANTU = BASE_URL + "heart/banner";
    public static final String XIN_NAO_LIE_BIAO = BASE_URL + "heart/list";
    public static final String XIN_NAO_CENTER = BASE_URL + "heart/detail";
    public static final String SHIPING_BOFANG = BASE_URL + "heart/related";

    // 微积管察
    public static final String OBSERVATION_COLUMN_LIST = BASE_URL + "observation/column-list";
    public static final String OBSERVATION_COLUMN_FORCE = BASE_URL + "observation/column-force";
    public static final String OBSERVATION_ARTICLE_LIST = BASE_URL + "observation/article-list";
    public static final String OBSERVATION_KEY_SELECT = BASE_URL + "observation/keyword-list";
    public static final String OBSERVATION_MY_SELECT = BASE_URL + "observation/keyword-like";
    public static final String OBSERVATION_ID_SELECT = BASE_URL + "observation/keyword-articles";
    public static final String OBSERVATION_NOVIDEO = BASE_URL + "observation/recommends";
    public static final String OBSERVSTION_PLAY_DETAIL = BASE_URL + "observation/play-detail";
    public static final String OBSERVSTION_PLAY_LIST = BASE_URL + "observation/play-list";
    public static final String OBSERVATION_ADD_FAVORITES = BASE_URL + "observation/favorites-add";
    public static final String OBSERVATION_DEL_FAVORITES = BASE_URL + "observation/favorites-del";
    public static final String OBSERVATION_IS_FAVORITES = BASE_URL + "observation/favorites-is";
    public static final String OBSERVATION_FAVORITES_LIST = BASE_URL + "observation/favorites-list";
}
