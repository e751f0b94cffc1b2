/*
 * Opens the app's greenDAO database lazily and hands out one shared session through a singleton.
 * Callers run init with a Context first, then read daoSession, which builds the DevOpenHelper and
 * DaoMaster on demand through daoMaster and caches one session. The helper, master and session
 * live in the companion object, so every caller in the process shares them. closeConnection
 * releases all three, so the next access reopens the database.
 */
package com.brivoro.data.greendao

import android.content.Context

class DaoManager {

    /**
     * init must run before the first daoMaster access, because the helper is built from this
     * context.
     */
    private var context: Context? = null

    /**
     * 判断是否存在数据库，如果没有则创建数据库
     */
    val daoMaster: DaoMaster?
        get() {
            // Built once; later calls return the cached master until closeConnection clears it.
            if (mDaoMaster == null) {
                mHelper = DaoMaster.DevOpenHelper(context, DB_NAME, null)
                mDaoMaster = DaoMaster(mHelper!!.writableDatabase)
            }
            return mDaoMaster
        }


    val daoSession: DaoSession?
        get() {
            if (mDaoSession == null) {
                // Goes through the daoMaster getter so the database is opened before a session is
                // made.
                if (mDaoMaster == null) {
                    mDaoMaster = daoMaster
                }
                mDaoSession = mDaoMaster!!.newSession()
            }
            return mDaoSession
        }


    /**
     * The property's JVM getter is already getDaoSession, so this function needs another JVM name
     * to avoid a clash.
     */
    @JvmName("daoSessionOf") fun getDaoSession() = daoSession

    fun init(context: Context) {
        this.context = context
    }

    /**
     * 完成对数据库的DaoSession和DevOpenHelper销毁动作
     */
    fun closeConnection() {
        // mDaoMaster is cleared too, so a later daoSession builds a new master on a freshly opened database.
        closeHelper()
        closeDaoSession()
        mDaoMaster = null
    }

    fun closeHelper() {
        if (mHelper != null) {
            mHelper!!.close()
            mHelper = null
        }
    }

    fun closeDaoSession() {
        if (mDaoSession != null) {
            // clear empties the session's cached entities before the reference is dropped.
            mDaoSession!!.clear()
            mDaoSession = null
        }
    }

    companion object {
        private val TAG = DaoManager::class.java.simpleName
        private var DB_NAME = "brivoro.db" // 数据库名称

        private var mHelper: DaoMaster.DevOpenHelper? = null
        private var mDaoMaster: DaoMaster? = null
        private var mDaoSession: DaoSession? = null

        /**
         * 单例,获取本类对象
         */
        @Volatile
        private var mInstance: DaoManager? = null

        @get:JvmName("instanceOf") val instance get() = getInstance()

        /**
         * Double-checked locking on the class object, with the volatile field, creates at most one
         * instance.
         */
        fun getInstance(): DaoManager? {
            if (mInstance == null) {
                synchronized(DaoManager::class.java) {
                    if (mInstance == null) {
                        mInstance = DaoManager()
                    }
                }
            }
            return mInstance
        }
    }

}
