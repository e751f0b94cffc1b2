/*
 * Seeds a local greenDAO database with school types, grades and classes taken from string-array
 * resources, then answers lookups against those tables. initToData must run first, on an instance
 * built with a Context. It loads the arrays and returns early if school types are already stored;
 * otherwise it inserts the types, the grades for each type, the kindergarten classes and a shared
 * class list. The getters query through DaoManager.getInstance() and swap zero or null ids for
 * defaults, so callers get a row for a set fallback type, grade or class. Class lookups only tell
 * type 1 apart from every other value.
 */
package com.brivoro.data.context

import android.content.Context

import com.brivoro.data.R
import com.brivoro.data.entitiy.ipickdata.Classes
import com.brivoro.data.entitiy.ipickdata.Grade
import com.brivoro.data.entitiy.ipickdata.SchoolType
import com.brivoro.data.greendao.ClassesDao
import com.brivoro.data.greendao.DaoManager
import com.brivoro.data.greendao.GradeDao
import com.brivoro.data.greendao.SchoolTypeDao

class SchoolDataManager {

    /**
     * Each array field holds one resource's entries in order, and an entry's position becomes its
     * 1-based grade or class id when rows are built.
     */
    private var mSchoolTypeArray: MutableList<String> = ArrayList()
    private var mKindergartenGradleArray: MutableList<String> = ArrayList()
    private var mKindergartenClassesArray: MutableList<String> = ArrayList()
    private var primarySchoolGradeArray: MutableList<String> = ArrayList()
    private var juniorHighSchoolGradeArray: MutableList<String> = ArrayList()
    private var highSchoolGradeArray: MutableList<String> = ArrayList()
    private var allClassesArray: MutableList<String> = ArrayList()
    private val mSchoolTypeList = mutableListOf<SchoolType>()


    /**
     * Only the Context constructor sets this, so calling initToData on an instance made with the
     * empty constructor throws UninitializedPropertyAccessException.
     */
    private lateinit var ctx: Context

    constructor()

    constructor(ctx: Context) : this() {
        this.ctx = ctx
    }

    fun initToData() {
        mSchoolTypeArray = ctx.resources.getStringArray(R.array.school_type).toMutableList()
        mKindergartenGradleArray = ctx.resources.getStringArray(R.array.kindergarten_gradle).toMutableList()
        mKindergartenClassesArray = ctx.resources.getStringArray(R.array.kindergarten_classes).toMutableList()
        primarySchoolGradeArray = ctx.resources.getStringArray(R.array.primary_school_grade).toMutableList()
        juniorHighSchoolGradeArray = ctx.resources.getStringArray(R.array.junior_high_school_grade).toMutableList()
        highSchoolGradeArray = ctx.resources.getStringArray(R.array.high_school_grade).toMutableList()
        allClassesArray = ctx.resources.getStringArray(R.array.all_classes).toMutableList()

        // Data is only seeded once: skip when school types are already stored
        if ((DaoManager.getInstance()?.daoSession?.schoolTypeDao?.loadAll()
                        ?: throw NullPointerException()).isNotEmpty()) {
            return
        }

        var idAllClasses = 0
        var id = 0
        for (typeName in mSchoolTypeArray) {
            // The key is read before the increment and the typeId after it. The first name gets
            // key 0 and typeId 1, the second key 1 and typeId 2. The when below depends on typeIds
            // 1 to 4 following the resource order.
            mSchoolTypeList.add(SchoolType(id.toLong(), ++id, typeName))
        }

        DaoManager.getInstance()?.daoSession?.schoolTypeDao?.insertOrReplaceInTx(mSchoolTypeList)
        val gradeList = arrayListOf<Grade>()
        for (schoolType in mSchoolTypeList) {
            // One list is reused for every type, so clearing it first keeps each insert limited to
            // the current type's grades.
            gradeList.clear()
            when (schoolType.typeId) {
                1 -> {
                    var grade = 0
                    for (gradeName in mKindergartenGradleArray) {
                        // Grades get a null key so the database assigns one. gradeIds restart at 1
                        // for every type, so a grade is identified only by the pair of
                        // schoolTypeId and gradeId.
                        gradeList.add(Grade(null, ++grade, gradeName, schoolType.typeId))
                    }
                    DaoManager.getInstance()?.daoSession?.gradeDao?.insertOrReplaceInTx(gradeList)
                    val classesList = arrayListOf<Classes>()
                    var classesId = 0
                    for (classesName in mKindergartenClassesArray) {
                        // Kindergarten classes are tied to type 1 directly. Their ids start at 1,
                        // as do the shared classes below, so classId alone does not pick out one
                        // row.
                        classesList.add(Classes(null, ++classesId, classesName, 1L))
                    }
                    DaoManager.getInstance()?.daoSession?.classesDao?.insertOrReplaceInTx(classesList)
                }
                2 -> {
                    var grade = 0
                    for (gradeName in primarySchoolGradeArray) {
                        gradeList.add(Grade(null, ++grade, gradeName, schoolType.typeId))
                    }
                    DaoManager.getInstance()?.daoSession?.gradeDao?.insertOrReplaceInTx(gradeList)

                }
                3 -> {
                    var grade = 0
                    for (gradeName in juniorHighSchoolGradeArray) {
                        gradeList.add(Grade(null, ++grade, gradeName, schoolType.typeId))
                    }
                    DaoManager.getInstance()?.daoSession?.gradeDao?.insertOrReplaceInTx(gradeList)
                }
                4 -> {
                    var grade = 0
                    for (gradeName in highSchoolGradeArray) {
                        gradeList.add(Grade(null, ++grade, gradeName, schoolType.typeId))
                    }
                    DaoManager.getInstance()?.daoSession?.gradeDao?.insertOrReplaceInTx(gradeList)
                }

            }
        }
        // Classes shared by all non-kindergarten school types are stored with school type -1
        val allClassesList = arrayListOf<Classes>()
        for (classesName in allClassesArray) {
            allClassesList.add(Classes(null, ++idAllClasses, classesName, -1))
        }
        DaoManager.getInstance()?.daoSession?.classesDao?.insertOrReplaceInTx(allClassesList)
    }

    fun getSchoolTypeList(): MutableList<SchoolType>? {
        return DaoManager.getInstance()?.daoSession?.schoolTypeDao?.loadAll()
    }

    fun getSchoolType(typeId: Int?): SchoolType? {
        // A zero or null typeId falls back to typeId 2, the second entry in the school_type
        // resource.
        val where = if (typeId == 0 || typeId == null) {
            2
        } else {
            typeId
        }
        return DaoManager.getInstance()?.daoSession?.schoolTypeDao?.queryBuilder()?.where(SchoolTypeDao.Properties
                .TypeId.eq(where))?.unique()
    }

    /**
     * Unlike getGrade, this applies no default, so a null schoolTypeId goes straight into the
     * query.
     */
    fun getGradleList(schoolTypeId: Int?): MutableList<Grade>? {
        return DaoManager.getInstance()?.daoSession?.gradeDao?.queryBuilder()?.where(GradeDao.Properties.SchoolTypeId
                .eq(schoolTypeId))?.list()
    }

    fun getGrade(schoolTypeId: Int?, gradeId: Int?): Grade? {
        val where = if (schoolTypeId == 0 || schoolTypeId == null) {
            2
        } else {
            schoolTypeId
        }
        // The two ids fall back separately: getGrade(null, null) queries type 2, grade 1, and
        // getGrade(3, 0) queries type 3, grade 1.
        val queryGradeId = if (gradeId == 0 || gradeId == null) {
            1
        } else {
            gradeId
        }
        return DaoManager.getInstance()?.daoSession?.gradeDao?.queryBuilder()?.where(GradeDao.Properties.SchoolTypeId
                .eq(where), GradeDao.Properties.GradeId.eq(queryGradeId))?.unique()
    }

    fun getClassesList(schoolTypeId: Int?): MutableList<Classes>? {
        // Only type 1 has its own classes. Every other value, including null and 0, maps to the
        // shared -1 rows, so type 4 returns the all_classes list.
        val where = if (schoolTypeId == 1) {
            schoolTypeId
        } else {
            -1
        }
        return DaoManager.getInstance()?.daoSession?.classesDao?.queryBuilder()?.where(ClassesDao.Properties
                .SchoolTypeId.eq(where))?.list()
    }

    fun getClasses(schoolTypeId: Int?, classesId: Int?): Classes? {
        val where = if (schoolTypeId == 1) {
            schoolTypeId
        } else {
            -1
        }
        // A zero or null classesId selects class 1 in whichever group was chosen above.
        val queryClassId = if (classesId == 0 || classesId == null) {
            1
        } else {
            classesId
        }

        return DaoManager.getInstance()?.daoSession?.classesDao?.queryBuilder()?.where(ClassesDao.Properties
                .SchoolTypeId.eq(where), ClassesDao.Properties.ClassId.eq(queryClassId))?.unique()
    }
}
