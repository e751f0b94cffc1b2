/*
 * Supplies the Resources DAO from the shared DaoManager session, returning null when the manager
 * or session is absent.
 */
package com.brivoro.data.ui.activity

import com.brivoro.data.greendao.DaoManager
import com.brivoro.data.greendao.ResourcesDao

internal object ResourcesDaoLambda : () -> ResourcesDao? {
    override fun invoke(): ResourcesDao? {
        return DaoManager.instance?.daoSession?.resourcesDao
    }
}
