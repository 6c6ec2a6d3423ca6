/*
 * Holds the program's shared constants in one class that has no methods. These cover numeric
 * result codes, task action ids, view action and label codes, timing periods in milliseconds, and
 * string keys used for bundles, maps, stored fields and table names. It also holds numeric codes
 * for link sources, definition levels, screen modes and category kinds. Other code reads these
 * fields by name, so changing a value changes it for every reader. The plain static String fields
 * are not compile-time constants, so unlike the final ones they cannot serve as case labels in a
 * switch.
 */
package com.selravan.sstar.model;

public class StaticInfo {
    /**
     * Success is zero and every failure code here is positive, so a result can be checked against
     * S_OK alone.
     */
    public static final int S_OK = 0;
    public static final int E_UNKNOWN = 1;

    //参数错误
    public static final int E_PARAM = 2;

    public static final int E_SOAPFAULT = 3;
    public static final int E_HTTPRESPONSEEXCEPTION = 4;
    public static final int E_IOEXCEPTION = 5;

    public static final int E_XMLPULLPARSEREXCEPTION = 6;
    public static final int E_EXCEPTION = 6;
    public static final int E_THROWABLET = 8;

    /**
     * Task action ids are grouped by hundreds: 100 to 105 for the version, history and movie
     * tasks, 200 to 206 for the playback and episode tasks, 300 for the subject query and 400 for
     * search. ACTION_UNKNOWN is 0, outside every group, and no constant here takes 102.
     */
    public static final int ACTION_UNKNOWN = 0;
    public static final int ACTION_HISTORY_TASK = 101;
    public static final int ACTION_MOVIE_TASK = 103;
    public static final int ACTION_MOVIE_DETAIL_TASK = 104;
    public static final int ACTION_SELECT_MOIVE_COLLECT_TASK = 105;
    public static final int ACTION_QUERY_SUBJECT_DETAIL_TASK = 300;
    public static final int ACTION_SEARCH_MOVIE_TASK = 400;
    public static final int ACTION_CHECK_VERSION_TASK = 100;
    public static final int ACTION_GETVIDEOSOURCE_TASK = 200; //获取视频播放源地址
    public static final int ACTION_GETNEXTTENVIDEO_TASK = 201; //获取下一组的十条视频
    public static final int ACTION_GETAllEPISODE_TASK = 202; //获取所有剧集
    public static final int ACTION_DOWNLOAD_TASK = 203;
    public static final int ACTION_GETUPDATEINFO_TASK = 204; //获取更新的剧集
    public static final int ACTION_GETNEXTNINFO_TASK = 205; //获取动态参数
    public static final int ACTION_UPLOADMACHINEINFO_TASK = 206; //上传机器信息

    /**
     * View action codes are grouped by thousands: 1001 to 1007 for content kinds, 2001 to 2003 for
     * the user lists, 3001 and 3002 for detail views, 4001, 5001 to 5004 and 5901 for listings,
     * and 9001 and 9002 for settings. Within the first group the declaration order is not numeric
     * order: 1004 is declared before 1003.
     */
    public static final int VIEW_ACTION_TYPE_UNKNOWN = 0;
    public static final int VIEW_ACTION_TYPE_MOVIE = 1001; //电影
    public static final int VIEW_ACTION_TYPE_TELEPLAY = 1002; //电视剧
    public static final int VIEW_ACTION_TYPE_VARIETY = 1004; //综艺
    public static final int VIEW_ACTION_TYPE_ANIMATION = 1003; //动漫
    public static final int VIEW_ACTION_TYPE_NEWSREEL = 1005; //纪录片
    public static final int VIEW_ACTION_TYPE_PUBLIC_CLASS = 1006; //公开课
    //教育内容：自动同步、课程选单、视频列表
    public static final int VIEW_ACTION_TYP_PUBLIC_EDUCATION = 1007;

    public static final int VIEW_ACTION_TYPE_RECENT_WATCH = 2001;//最近观看
    public static final int VIEW_ACTION_TYPE_FAVORITE = 2002;//VIEW_ACTION_TYPE_FAVORITE - 我最爱
    public static final int VIEW_ACTION_TYPE_SEARCH = 2003;//VIEW_ACTION_TYPE_SEARCH - 搜寻

    public static final int VIEW_ACTION_TYPE_MEDIA_DETAILS = 3001;
    public static final int VIEW_ACTION_TYPE_SUBJECT = 3002;

    public static final int VIEW_ACTION_TYPE_SUBJECTS = 4001;

    public static final int VIEW_ACTION_TYPE_FILTER = 5001;
    //连续播放
    public static final int VIEW_ACTION_TYPE_PALY_ALL = 5002;
    //最新更新
    public static final int VIEW_ACTION_TYPE_LATEST_UPDATE = 5003;
    //最热
    public static final int VIEW_ACTION_TYPE_HOT = 5004;
    //各个地区列表
    public static final int VIEW_ACTION_TYPE_PARAMETER = 5901;

    //清晰度
    public static final int VIEW_ACTION_TYPE_DEFINITION = 9001;
    //更多
    public static final int VIEW_ACTION_TYPE_ABOUT_OUR = 9002;

    /**
     * Label types run consecutively from 0 to 6, so any value outside that range matches none of
     * them.
     */
    public static final int VIEW_LABEL_TYPE_NOSHOW = 0;
    public static final int VIEW_LABEL_TYPE_SUBJECT = 1;
    public static final int VIEW_LABEL_TYPE_HOT = 2;
    public static final int VIEW_LABEL_TYPE_FIRST = 3;
    public static final int VIEW_LABEL_TYPE_HIGH = 4;
    public static final int VIEW_LABEL_TYPE_SUPER = 5;
    public static final int VIEW_LABEL_TYPE_BLURAY = 6;


    /**
     * START_LAUNCH and VALUE_OK both hold 0x01, so the number alone does not say which of the two
     * is meant.
     */
    public static final int INTENT_COMMAND_START_LAUNCH = 0x01;

    public static final int INTENT_COMMAND_VALUE_OK = 0x01;
    public static final int INTENT_COMMAND_VALUE_FAIL = 0x02;

    // communicate service bundle key.
    public static String COMMUNICATESERVICE_BUNDLE_KEY = "com.selravan.sstar.CommunicateService";
    /**
     * These two strings are not final, so they can be reassigned at run time and every later
     * reader sees the new text.
     */
    public static String INTENT_COMMAND = "com.selravan.sstar.command";
    public static String INTENT_COMMAND_VALUE = "value";

    /**
     * 1 * 60 * 1000 is 60000 milliseconds. This field is an int while the client period below is a
     * long with the same value, and the int widens unchanged wherever it is mixed with long
     * timings.
     */
    public static final int MAX_TASK_SERVER_PERIOD = 1 * 60 * 1000; // 1分钟.

    public static final long MAX_TASK_CLIENT_PERIOD = 1 * 60 * 1000; //1分钟.

    public static final long TIMER_ASYNCTIMERTASK_DELAY = 100;      //异步延时任务0.1s
    /**
     * A negative wait cannot be a real delay, so -1 works as a marker that has to be tested for
     * before the value is used as a number of milliseconds.
     */
    public static final long TIMER_WAITFOR_INFINITE = -1;            //异步无限定的等待时间

    // web服务请求周期最大时间间隔: 5分钟.
    public static final int MAX_WEBSERVICE_REQUEST_PERIOD = 5 * 60 * 1000;

    /**
     * 30 * 1000 gives 30000 milliseconds, a tenth of the 300000 milliseconds of the web service
     * period above.
     */
    public static final int MAX_WEB_IMAGE_REQUEST_PERIOD = 30 * 1000;

    public static String KEY_UPDATETO = "5";

    public static final String KEY_DEFAULT_SCREEN_SIZE = "DefaultScreenSize";

    /**
     * A key's text does not always equal its field name. For example, KEY_ACTION_ID holds
     * "KEY_ACTIONID" and KEY_CANCELL holds "KEY_CANCELL", and lookups match the string exactly.
     */
    public static String KEY_UUID = "KEY_UUID";
    public static String KEY_MENU_ID = "KEY_MENU_ID";
    public static String KEY_TIMESTAMP = "KEY_TIMESTAMP";
    public static String KEY_ACTION_ID = "KEY_ACTIONID";
    public static String KEY_SUB_ACTION_ID = "KEY_SUB_ACTION_ID";
    /**
     * KEY_TASK_STATUS names the slot, and the three KEY_TASK_STATUS_VALUE_ strings below are the
     * values that can be stored under it.
     */
    public static String KEY_CANCELL = "KEY_CANCELL";
    public static String KEY_RESULT = "KEY_RESULT";
    public static String KEY_RESULT_ERRCODE = "KEY_RESULT_ERRCODE";
    public static String KEY_BACKGROUND_URL = "KEY_BACKGROUND_URL";
    public static String KEY_TASK_REQUEST_PARAMTER = "KEY_TASK_REQUEST_PARAMTER";
    public static String KEY_TASK_STATUS = "KEY_TASK_STATUS";
    public static String KEY_TASK_STATUS_VALUE_CANCELL = "KEY_TASK_STATUS_VALUE_CANCELL";
    public static String KEY_TASK_STATUS_VALUE_RUNNING = "KEY_TASK_STATUS_VALUE_RUNNING";
    public static String KEY_TASK_STATUS_VALUE_FINISHED = "KEY_TASK_STATUS_VALUE_FINISHED";

    /**
     * From here on the key texts are capitalised field names such as "Menu" or "CategoryID", not
     * the KEY_ style text of the group above.
     */
    public static String KEY_MENU = "Menu";
    public static String KEY_VALUE = "Value";
    public static final String KEY_COUNT = "count";
    public static String KEY_ID = "ID";
    public static String KEY_NAME = "Name";
    public static String KEY_VERSION = "Version";
    public static String KEY_TABLE_NAME = "TableName";
    public static String KEY_UPDATE_TIME = "UpdateTime";
    public static String KEY_UPDATE_USER = "UpdateUser";
    public static String KEY_TYPE = "Type";
    public static String KEY_TYPE_NAME = "TypeName";
    public static String KEY_SORT = "Sort";
    public static String KEY_ISSHOW = "IsShow";

    public static String KEY_CATEGORY_ID = "CategoryID";
    public static String KEY_JOIN_CATEGORY_ID = "JoinCategoryID";
    public static String KEY_LABEL_TYPE = "LabelType";

    public static String KEY_IMAGE_URL = "ImageURL";
    public static String KEY_IMAGE_URL_FOCUS = "ImageURLFocus";
    public static String KEY_ACTION_TYPE = "ActionType";

    public static String KEY_ACTION_PARAM_1 = "ActionParam1";
    public static String KEY_ACTION_PARAM_2 = "ActionParam2";
    public static String KEY_ACTION_PARAM_3 = "ActionParam3";
    public static String KEY_ACTION_PARAM_4 = "ActionParam4";

    public static String KEY_CATEGORY_TYPE = "CategoryType";

    public static String KEY_ACTOR = "Actor";
    public static String KEY_AREA = "Area";
    public static String KEY_DIRECTOR = "Director";
    public static String KEY_LAYOUT = "Layout";
    public static String KEY_POPULAR = "Popular";
    public static String KEY_YEAR = "Year";

    public static String KEY_SELECTED = "Selected";

    public static String KEY_CHILDREN_COUNT = "ChildrenCount";
    public static String KEY_LABEL = "Label";

    public static String KEY_REAL_CHILDREN_COUNT = "RealChildrenCount";

    public static String KEY_FAVORITE = "Favorite";

    public static String KEY_FIELD_NAME = "FieldName";
    public static String KEY_FIELD_VALUE = "FieldValue";

    public static String KEY_UPDATE_PARAM = "UpdateParam";
    public static String KEY_CHILDREN_UPDATED_TO = "ChildrenUpdatedTo";
    public static String KEY_CATEGORY_MENU_TYPE = "CategoryMenuType";

    public static String KEY_SUBSEQNUM = "SubseqNum";

    public static String KEY_UPDATE_STATE = "UpdateState";
    /**
     * KEY_MACHINEID further down holds the same text "MachineID", so either field reads and writes
     * the same key.
     */
    public static String KEY_MACHINE_ID = "MachineID";
    public static String KEY_BACKGROUND_URL_INFO = "backgroundURL";

    public static String KEY_CATEGORY_ID_MENU = "CategoryIDMenu";
    public static String KEY_SUBCATEGORYID = "SubCategoryID";
    public static String KEY_CONDITION_MENU = "ConditionMenu";
    public static String KEY_CONDITION_TYPE = "ConditionType";
    public static String KEY_CONDITION_AREA = "ConditionArea";
    public static String KEY_CONDITION_YEAR = "ConditionYear";
    public static String KEY_CONDITION_MOIVEID = "ConditionMovieID";
    public static String KEY_CONDITIONORDERBY = "ConditionOrderBy";

    public static String KEY_ISUSED = "IsUsed";
    public static String KEY_ORDER_BY = "OrderBy";
    public static String KEY_SUBMOVIEID = "SubMovieID";
    public static String KEY_MOVIEID = "MovieID";
    public static String KEY_SUBMOVIE_LABEL = "SubMovieLabel";

    //playMenuQuery - menu for play query pool
    public static String KEY_PLAY_MENU_QUERY = "playMenuQuery";

    /**
     * Table names are all lower-case strings, separate from the capitalised field keys.
     */
    public static String KEY_TABLE_INAVI = "inavi";
    public static String KEY_TABLE_ICATEGORY = "icategory";
    public static String KEY_TABLE_ISUBCATEGORY = "isubcategory";
    public static String KEY_TABLE_IRCATEGORYFILTER = "ircategoryfilter";
    public static String KEY_TABLE_BLINKFROM = "blinkfrom";
    public static String KEY_TABLE_ICONFIG = "iconfig";
    public static String KEY_TABLE_UFAVORITE = "ufavorite";
    public static String KEY_TABLE_UHISTORY = "uhistory";
    public static String KEY_TABLE_UHISTORYSUBMOVIE = "uhistorysubmovie";
    public static String KEY_TABLE_BMOVIE = "bmovie";
    public static String KEY_TABLE_ISUBCATEGORYPARAM = "isubcategoryparam";
    public static String KEY_TABLE_BPLAYLINK = "bplaylink";

    public static String KEY_QUERY_RESULT_MOVIES = "QUERY_RESULT_MOVIES";

    public static String KEY_MACHINEID = "MachineID";
    public static String KEY_PLAYINDEX = "PlayIndex";
    public static String KEY_PLAYPOSITION = "PlayPosition";
    public static String KEY_LASTPLAYTIME = "LastPlayTime";

    public static String KEY_SELECTED_CATEGORY_AREA_ID = "SELECTED_CATEGORY_AREA_ID";
    public static String KEY_SELECTED_CATEGORY_TYPE_ID = "SELECTED_CATEGORY_TYPE_ID";
    public static String KEY_SELECTED_CATEGORY_YEAR_ID = "SELECTED_CATEGORY_YEAR_ID";

    /**
     * The limit keys and their default values are kept as strings. "0", "-1" and "100" must be
     * parsed, for example with Integer.parseInt, before any arithmetic, and "-1" is a marker
     * rather than a row count.
     */
    public static String KEY_SELECTED_LIMIT_OFFSET = "KEY_SELECTED_LIMIT_OFFSET";
    public static String KEY_SELECTED_LIMIT_ROWS = "KEY_SELECTED_LIMIT_ROWS";

    public static String VALUE_SELECTED_LIMIT_OFFSET = "0";
    public static String VALUE_SELECTED_LIMIT_MAX_ROWS = "-1";
    public static String VALUE_SELECTED_LIMIT_STEP_ROWS = "100";

    public static String KEY_SEARCHURL = "SearchURL";
    public static String KEY_VERSIONCODE = "versionCode";

    /**
     * Boolean flags are stored as the strings "1" and "0", so comparisons use equals on these
     * fields, not a boolean test.
     */
    public static String VALUE_TRUE = "1";
    public static String VALUE_FALSE = "0";

    /**
     * "Name", "Director" and "Actor" are the same texts as KEY_NAME, KEY_DIRECTOR and KEY_ACTOR,
     * so one string serves as both a field key and a search type. "All" has no KEY_ counterpart.
     */
    public static String VALUE_SEARCH_TYPE_ALL = "All";
    public static String VALUE_SEARCH_TYPE_NAME = "Name";
    public static String VALUE_SEARCH_TYPE_Director = "Director";
    public static String VALUE_SEARCH_TYPE_Actor = "Actor";
    public static String KEY_SEARCH_VALUE = "SearchValue";

    public static String KEY_SEARCH_TYPE = "SearchType";
    public static String KEY_LINKFROMID = "LinkFromID";
    public static String KEY_ISPLAYURL = "IsPlayURL";
    public static String KEY_MOVIEURL = "MovieURL";
    public static String KEY_PLAYPATH = "playpath";
    public static String KEY_PLAYPATHLIST = "playpathlist";
    public static String KEY_DEFINITION = "Definition";
    public static String KEY_PLAYDEFINITION = "PlayDefinition";
    public static String KEY_RATE = "Rate";
    public static String KEY_SERVICEPROVIDERTXT = "serviceprovidertxt";
    public static String KEY_DEFINITIONTXT = "definitiontxt";
    public static String KEY_DEFINITION_SHOWTXT = "definition_showtxt";
    public static String KEY_DEFINITIONLIST = "Definitionls";
    public static String KEY_TRANSFERITEMSTR = "transferitemstr";
    public static String KEY_MOVIE = "MOVIE_INFO";
    public static String KEY_POPULAR_INFO = "POPULAR_INFO";

    public static String KEY_MOVIE_CHILDREN = "MovieChildren";
    public static String KEY_MOVIE_CHILDREN_COUNT = "MovieChildrenCount";

    public static String KEY_LIMIT_START_INDEX = "limitStartIndex";
    public static String KEY_LIMIT_END_INDEX = "limitEndIndex";

    public static String KEY_EPISODE_INDEX = "episode_index";

    public static String KEY_VIDEOLS_INDEX = "videols_index";

    /**
     * This flag is not final, so code can change it at run time and every reader sees the current
     * value.
     */
    public static boolean IS_DEBUG_MODE = true;
    public static String KEY_EPISODE_CURRENTINDEX = "episode_currentindex";

    public static String KEY_EPISODE_LIST = "episode_list";

    public static String KEY_PLAYCLIPSINDEX = "playclipsindex";

    public static String KEY_PLAYHAVEHIS = "playhavehis";

    public static String KEY_PLAYFINDCLIPS = "playfindclips";

    public static String KEY_NOWPLAYINDEX = "nowplayindex";

    public static String KEY_BLANK = "";

    public static String KEY_CHANGEFLG = "changeflg";

    public static String KEY_VIDEO_PLAY_SCREENWIDTH = "video_play_screenwidth";

    public static String KEY_VIDEO_PLAY_SCREENWIDTH_INDEX = "video_play_screenwidth_index";

    public static String KEY_SHIFT = "episodeshift";

    public static String KEY_LASTONE = "lastone";
    public static String KEY_FIRSTONE = "firstone";

    /**
     * KEY_SUBMOVIE_PAGE_SIZE is the int 100, the same number that VALUE_SELECTED_LIMIT_STEP_ROWS
     * holds as a string. The two are separate fields, and changing one leaves the other as it is.
     */
    public static int KEY_PAGE_SIZE = 20;
    public static int KEY_SUBMOVIE_PAGE_SIZE = 100;

    public static String KEY_ORDER_TYPE = "orderType";

    public static String KEY_MODEL_MOVIE_ANALYER = "RealLinkGetter";
    /**
     * The _FNAME patterns take one integer through String.format. For example,
     * String.format(KEY_IMAGE_LOGO_FNAME, 3) gives "ImageLogo_3.png".
     */
    public static String KEY_MODEL_MOVIE_ANALYER_FNAME = "ReallinkGetter_%d.apk";
    public static String KEY_IMAGE_LOGO = "ImageLogo";
    public static String KEY_IMAGE_LOGO_FNAME = "ImageLogo_%d.png";
    public static String KEY_IMAGE_REBOOT = "ImageReboot";
    public static String KEY_IMAGE_REBOOT_FNAME = "ImageReboot_%d.png";
    public static String KEY_IMAGE_PAUSE = "ImagePause";
    public static String KEY_IMAGE_PAUSE_FNAME = "ImagePause_%d.png";
    public static String KEY_APK_DOWNLAOD_URL = "ApkDownloadUrl";
    public static String KEY_APK_DOWNLAOD_SHOW_MSG = "ApkDownloadShowMsg";
    public static String KEY_APK_DOWNLAOD_VERSION_CODE = "ApkDownloadVersionCode";
    public static String KEY_APK_DOWNLAOD_FORCE_UPDATE_FLAG = "ApkDownloadForceUpdateFlag";
    public static String KEY_APK_DOWNLAOD_UPDATE_BYUSER = "ApkDownloadUpdatebyUser";

    public static String KEY_RES_PLAYSOURCELS = "playsourcesls";
    public static String KEY_RES_PLAYSOURCELS_OTHER = "playsourcesls_other";
    public static String KEY_RES_PLAYSOURCELS_HAVEOTHER = "playsourcesls_haveother";
    public static String KEY_RES_PLAYMOVIEINFO = "playmovieinfo";
    public static String KEY_VIDEO_CLIPS_NOW = "video_clips_now";

    /**
     * The stored text is "video_palying" exactly, and any reader of this key has to use the same
     * spelling.
     */
    public static String KEY_VIDEO_PLAYING = "video_palying";

    public static String KEY_SEQNUM = "SeqNum";
    public static String KEY_PLAYINFONOW = "playinfonow";
    public static String KEY_QSEQNUM = "QSeqNum";
    public static String KEY_OEMID = "OEMID";
    public static String KEY_OEMSUBID = "OEMSubID";

    /**
     * Valid grid positions start at 0, so -1 marks that no item is selected.
     */
    public static final int DEFAULT_GRIDVIEW_SELECTED = -1;

    public static String KEY_VIDEOLS_ONFOUCS = "videols_onfouce";
    public static String KEY_USERID = "UserID";

    public static String KEY_CPU = "CPU";
    public static String KEY_CORECOUNT = "CoreCount";
    public static String KEY_RAM = "RAM";
    public static String KEY_ROM = "ROM";
    public static String KEY_INCH = "Inch";
    public static String KEY_SIZE = "Size";
    public static String KEY_MAKERNAME = "MakerName";
    /**
     * "VersionCode" differs from KEY_VERSIONCODE's "versionCode" only in case, so the two are
     * distinct keys in any case-sensitive lookup.
     */
    public static String KEY_UVERSIONCODE= "VersionCode";

    //腾讯
    public static final int LINKFROMTENGXUN = 7;
    /**
     * Link source ids take the values 2 to 7, and none of these constants uses 0 or 1.
     */
    public static final int LINKFROMSOUHU = 6;
    //爱奇艺
    public static final int LINKFROMAIQIYI = 4;
    //风行
    public static final int LINKFROMFENGXING = 5;
    //乐视
    public static final int LINKFROMLESHI = 3;
    //优酷
    public static final int LINKFROMYOUKU = 2;

    //media definition
    public static final int MEDIA_DEFINITION_BLURAY = 50;//蓝光
    /**
     * Definition levels rise in steps of 10 from 10 to 50, with 0 for unknown. A plain numeric
     * comparison therefore ranks them, since 50 > 40 > 30 > 20 > 10.
     */
    public static final int MEDIA_DEFINITION_SUPER = 40;//超清
    public static final int MEDIA_DEFINITION_HIGH = 30;//高清
    public static final int MEDIA_DEFINITION_FINE = 20;//流畅
    public static final int MEDIA_DEFINITION_LOW = 10;//低清
    public static final int MEDIA_DEFINITION_UNKNOWN = 0;//未知


    //screen dimension
    public static final int SCREEN_AUTO = 3;//自适应比例
    /**
     * Screen mode codes cover 1 to 5, but they are declared out of numeric order, so the source
     * order is not the value order.
     */
    public static final int SCREEN_169 = 2;//16:9
    public static final int SCREEN_43 = 1;//4:3
    public static final int SCREEN_FULL = 4;//全屏
    public static final int SCREEN_RATIO = 5;//原始比例



    /**
     * Category kinds run consecutively from 1 to 6, one code per kind of menu or filter.
     */
    public static final int MEDIA_CATEGORY_MENU = 1;//导航栏
    public static final int MEDIA_CATEGORY_AREA = 2;//地区
    public static final int MEDIA_CATEGORY_TYPE = 3;//类型
    public static final int MEDIA_CATEGORY_YEAR = 4;//年代
    public static final int MEDIA_CATEGORY_SUBJECT = 5;//专题
    public static final int MEDIA_CATEGORY_ORDER = 6;//排序

    /**
     * ERROR and ERROR_MESSAGE are key strings, while ERRORCODE is a separate int that is not part
     * of the E_ series above.
     */
    public static final String ERROR = "error";
    public static final String ERROR_MESSAGE = "errorMessage";
    public static final int ERRORCODE = 66;
    public static final int KEY_VIEWPAGER_MOVIE_ITEM_COUNT = 7;
    public static final int KEY_VIEWPAGER_POPULAR_ITEM_COUNT = 15;
    public static final int KEY_VIEWPAGER_SETTING_ITEM_COUNT = 2;
    public static final int KEY_VIEWPAGER_TYPE_COUNT = 3;
    /**
     * 300 by 400 gives a 3:4 portrait item image.
     */
    public static final int ITEM_IMAGE_WIDTH = 300;
    public static final int ITEM_IMAGE_HEIGHT = 400;

    /**
     * This field holds 20 like KEY_PAGE_SIZE, but it is final while KEY_PAGE_SIZE is not, so a
     * run-time change to KEY_PAGE_SIZE leaves this value as it is.
     */
    public static final int PAGE_COUNT = 20;
}
