/*
 * Collects the keys that screens and storage must agree on: Intent extra names, SharedPreferences
 * file and entry names, the database file name, notification ids and resource type codes. A value
 * is found only when writer and reader use the same string. Changing a constant's value, not its
 * name, leaves extras from older senders unread, and likewise preferences saved under the old key.
 * Of these, MainActivity and MyApplication read the run-first flag and the push screen and bundle
 * keys, and write the token and guide keys.
 */
package com.brivoro.data

/**
 * Has no instance members; every constant sits in the companion and is reached as Constants.NAME.
 */
class Constants {
    companion object {

        /**
         * WEB - 浏览器加载内容
         */
        const val INTENT_WEB_URL = "intent_web_url"
        const val INTENT_WEB_MESSAGE = "intent_web_message"
        const val INTENT_WEB_MESSAGE_AGAIN = "intent_web_message_again"
        /**
         * 浏览器-页面title
         */
        const val INTENT_ACTIVITY_TITLE = "intent_activity_title"
        /**
         * 浏览器-页面需要加载的内容，已传入webview中展示
         */
        const val INTENT_WEB_BROWSER_CONTENT = "intent_browser_content"
        /**
         * 视频播放 - videoid
         */
        const val INTENT_VIDEO_URL = "intent_video_url"
        /**
         * 测试结果 - testid
         */
        const val INTENT_TEST_RESULT_ID = "intent_test_result_id"
        /**
         * 测试结果模式
         */
        const val INTENT_TEST_RESULT_MODE = "intent_test_result_mode"
        /**
         * 运动训练结果id
         */
        const val INTENT_EXERCISE_RESULT_ID = "intent_exercise_result_id"
        const val INTENT_YEAR_SEMESTER = "intent_year_semester"
        /*
        学校
         */
        const val INTENT_SCHOOL = "intent_school"
        const val INTENT_SCHOOL_TYPE = "intent_school_type"
        /*
        省， 市
         */
        const val INTENT_CITY_ID = "intent_city_id"
        const val INTENT_COMBO_ID = "intent_combo_id"

        const val INTENT_AUTH_FAILED = "intent_auth_failed"

        const val INTENT_TEST_TAB = "intent_test_tab"
        const val INTENT_TEST_ID = "intent_test_id"

        const val INTENT_GROUP_ID = "intent_group_id"

        const val INTENT_CHILDREN = "intent_children"
        const val INTENT_CHILDREN_NAME = "intent_children_name"
        const val INTENT_CHILDREN_BIRTHDAY = "intent_children_birth"
        const val INTENT_CHILDREN_IDCARD = "intent_children_idcard"
        const val INTENT_CHILDREN_ID = "intent_children_id"

        const val INTENT_ADDRESS = "intent_address"
        const val INTENT_LATITUDE = "intent_latitude"
        const val INTENT_LONGITUDE = "intent_longitude"

        const val INTENT_COMPLETION = "intent_completion"

        const val INTENT_RESOURCES = "intent_resources"
        const val INTENT_VIDEO_PATH = "intent_video_path"

        /**
         * The value ends in _url though the name does not; senders and receivers match on this
         * value, not on the name.
         */
        const val INTENT_AD = "intent_ad_url"

        const val INTENT_PLAN_ID = "intent_plan_id"
        const val INTENT_PLAN_TOTAL_TIME = "intent_plan_total_time"
        const val INTENT_EXERCISE_VIDEO_ID = "intent_exercise_video_id"
        const val INTENT_MESSAGE_TYPE = "intent_message_type"
        const val INTENT_START_MODE = "intent_activity_start_mode"
        /**
         * MainActivity.openPushed reads this extra as a Serializable Class and opens it only when
         * it is BrowserActivity or LoginActivity.
         */
        const val INTENT_PUSH_ACTIVITY = "intent_push_activity"
        const val INTENT_MSG_CHILD_ID = "intent_msg_child_id"
        const val INTENT_MSG_SOURCE = "intent_msg_source"
        //默认页面信息
        const val INTENT_PUSH_BUNDLE = "intent_push_bundle"
        /**
         * 库名
         */
        const val DB_NAME = "brivoro.db"
        /**
         *设备token
         */
        const val SP_APP_DEVICE_TOKEN = "sp_device_token"

        /**
         * current login
         */
        const val SP_USER_ISLOIGN = "sp_user_islogin"
        /**
         * Written by MainActivity from user.oauthToken after a successful token login, together
         * with the refresh token below.
         */
        const val SP_USER_TOKEN = "sp_user_token"
        const val SP_USER_REFRESH_TOKEN = "sp_user_refresh_token"
        const val SP_USER_LAST_LOGIN_HEADPORTAI = "sp_user_last_login_head_portrait"
        const val SP_USER_LAST_LOGIN_PHONE = "sp_user_last_login_phone"
        /**
         * notification id
         */
        const val NOTIFICATION_LOGIN = 10

        /**
         * SharedPreferences’ name
         */
        const val SP_NAME_USER = "SP__NAME_USER"
        /**
         * SharedPreferences file names; each file keeps its own key space, so the same entry key
         * in two files holds two separate values.
         */
        const val SP_NAME_SETTINGS = "SP_NAME_SETTINGS"
        const val SP_BLUETOOTH = "sp_bluetooth"

        /**
         * Read with a default of true, so a fresh install with no entry counts as a first run;
         * MainActivity then opens SplashActivity, and MyApplication skips share, full analytics
         * and push setup.
         */
        const val SP_SETTINGS_RUNFIRST = "sp_settings_run_first"
        /**
         * 首次启动-version Code
         */
        const val SP_SETTINGS_RUNFIRST_VERSIONCODE = "sp_settings_run_first_versioncode"
        //新用户引导
        const val SP_USER_GUIDE_STATUS = "sp_user_guide_status"
        // 主页新用户引导
        const val SP_NEW_GUIDE_HOME = "sp_new_guide_home"
        // 我的新用户引导
        const val SP_NEW_GUIDE_MINE = "sp_new_guide_mine"
        //作业板块
        const val SP_HOMEWORK = "sp_homework"

        /**
         * Notification Messag ID
         * */
        const val NOTIFICATION_MESSAGE = 274
        /**
         * 拨打电话号码
         */
        const val CONTACT_SERVICE_PHONE = "000-00000000"
        /**
         * 资源类型 视频
         */
        const val TYPE_VIDEO = 0
        /**
         * 资源类型 图片
         */
        const val TYPE_IMAGE = 1

    }
}
