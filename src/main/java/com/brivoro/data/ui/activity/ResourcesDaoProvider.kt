/*
 * Supplies the resources DAO from the shared DaoManager, returning null when the manager or its
 * session is null.
 */
package com.brivoro.data.ui.activity

import com.brivoro.data.greendao.DaoManager
import com.brivoro.data.greendao.ResourcesDao

object ResourcesDaoProvider : Function0<ResourcesDao?> {
    override fun invoke(): ResourcesDao? {
        return DaoManager.instance?.daoSession?.resourcesDao
    }
}
