/*
 * Gives one unit of work over the database; it owns one DAO per entity type, each with its own
 * config and identity scope. DaoMaster.newSession passes in the shared config map. The constructor
 * clones each config, sets its scope, builds the DAOs and registers them by entity class, so that
 * generic session calls find the right DAO.
 */
package com.brivoro.data.greendao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.brivoro.data.entitiy.ipickdata.Classes;
import com.brivoro.data.entitiy.ipickdata.Grade;
import com.brivoro.data.entitiy.ipickdata.SchoolType;
import com.brivoro.data.data.LocModel;
import com.brivoro.data.entitiy.Resources;

import com.brivoro.data.greendao.ClassesDao;
import com.brivoro.data.greendao.GradeDao;
import com.brivoro.data.greendao.SchoolTypeDao;
import com.brivoro.data.greendao.LocModelDao;
import com.brivoro.data.greendao.ResourcesDao;

// In the form of greenDAO 3.3.0 generated code (no greenDAO Gradle plugin in this Maven build).

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig classesDaoConfig;
    private final DaoConfig gradeDaoConfig;
    private final DaoConfig schoolTypeDaoConfig;
    private final DaoConfig locModelDaoConfig;
    private final DaoConfig resourcesDaoConfig;

    private final ClassesDao classesDao;
    private final GradeDao gradeDao;
    private final SchoolTypeDao schoolTypeDao;
    private final LocModelDao locModelDao;
    private final ResourcesDao resourcesDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // clone gives this session its own config, so the identity scope set next is not shared
        // with the master's map or with other sessions. If a DAO class is missing from the map,
        // get returns null and the clone throws.
        classesDaoConfig = daoConfigMap.get(ClassesDao.class).clone();
        classesDaoConfig.initIdentityScope(type);

        gradeDaoConfig = daoConfigMap.get(GradeDao.class).clone();
        gradeDaoConfig.initIdentityScope(type);

        schoolTypeDaoConfig = daoConfigMap.get(SchoolTypeDao.class).clone();
        schoolTypeDaoConfig.initIdentityScope(type);

        locModelDaoConfig = daoConfigMap.get(LocModelDao.class).clone();
        locModelDaoConfig.initIdentityScope(type);

        resourcesDaoConfig = daoConfigMap.get(ResourcesDao.class).clone();
        resourcesDaoConfig.initIdentityScope(type);

        // Each DAO is built on its cloned config, so it uses the scope set above.
        classesDao = new ClassesDao(classesDaoConfig, this);
        gradeDao = new GradeDao(gradeDaoConfig, this);
        schoolTypeDao = new SchoolTypeDao(schoolTypeDaoConfig, this);
        locModelDao = new LocModelDao(locModelDaoConfig, this);
        resourcesDao = new ResourcesDao(resourcesDaoConfig, this);

        // registerDao maps each entity class to its DAO; inherited calls such as insert(entity) or
        // load(Class, key) then pick the DAO by the object's class.
        registerDao(Classes.class, classesDao);
        registerDao(Grade.class, gradeDao);
        registerDao(SchoolType.class, schoolTypeDao);
        registerDao(LocModel.class, locModelDao);
        registerDao(Resources.class, resourcesDao);
    }
    
    public void clear() {
        // Empties each identity cache, so later loads read rows from the database again instead of
        // returning cached objects; the DAOs and configs stay in use.
        classesDaoConfig.clearIdentityScope();
        gradeDaoConfig.clearIdentityScope();
        schoolTypeDaoConfig.clearIdentityScope();
        locModelDaoConfig.clearIdentityScope();
        resourcesDaoConfig.clearIdentityScope();
    }

    public ClassesDao getClassesDao() {
        return classesDao;
    }

    public GradeDao getGradeDao() {
        return gradeDao;
    }

    public SchoolTypeDao getSchoolTypeDao() {
        return schoolTypeDao;
    }

    public LocModelDao getLocModelDao() {
        return locModelDao;
    }

    public ResourcesDao getResourcesDao() {
        return resourcesDao;
    }

}
