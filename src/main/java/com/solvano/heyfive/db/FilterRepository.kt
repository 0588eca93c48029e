package com.solvano.heyfive.db

import com.litesuits.orm.db.assit.QueryBuilder

import b.c.a.d.a_2
import com.solvano.heyfive.MyApplication
import com.solvano.heyfive.bean.FilterBean
import com.solvano.heyfive.bean.UserBean

/**
 * Holds filter lookups and copies between UserBean and a_2.
 */
object FilterRepository{

    /**
     * Returns the first match, or null when there is none.
     */
    fun findFilterByModelId(model_id:Int): FilterBean? {
        val liteOrm = DatabaseManager.getInstance(MyApplication.getAppContext())
        val queryBuilder = QueryBuilder<FilterBean>(FilterBean::class.java)
        queryBuilder.where("model_id==?", arrayOf<Any>(model_id))
        val filterBeans = liteOrm.query(queryBuilder)
        if(filterBeans!=null&&filterBeans.size>0){
            return filterBeans[0]
        }
        return null
    }

    fun saveFilter(filterBean: FilterBean){
        val liteOrm = DatabaseManager.getInstance(MyApplication.getAppContext())
        liteOrm.save(filterBean)
    }


     /**
      * Keeps the input order; an empty array gives an empty list.
      */
     fun toUserBeans(users: Array<a_2>): java.util.ArrayList<UserBean> {
        val userBeans = java.util.ArrayList<UserBean>()
        for(item in users){
            userBeans.add(toUserBean(item))
        }
        return userBeans
    }

   /**
    * The avatars are copied one by one into a new list, so the bean's list is separate from the
    * array in user.k.
    */
   fun toUserBean(user: a_2): UserBean {
        val userBean = UserBean()

        userBean.userKey = user.a
        userBean.nickname = user.b
        userBean.gender = user.c
        val avators = java.util.ArrayList<String>()
        for(avator in user.k){
            avators.add(avator)
        }
        userBean.avator = avators
        userBean.age = user.q
        userBean.city = user.g
        userBean.province = user.f
        userBean.career = user.i
        userBean.industry = user.u
        userBean.constellation = user.p
        userBean.eduStatus = user.h
        return userBean
    }

    /**
     * This sets the same eleven fields that toUserBean reads, so a bean converted to a_2 and back
     * keeps them.
     */
    fun toUserDaos(filterBeanList: java.util.ArrayList<UserBean>): java.util.ArrayList<a_2> {
        val userDaoList = java.util.ArrayList<a_2>()
        for(userBean in filterBeanList){
            val user = a_2()

            user.a = userBean.userKey
            user.b = userBean.nickname
            user.c = userBean.gender
            // Builds a new array from the avatar list.
            user.k = userBean.avator.toTypedArray()
            user.q = userBean.age
            user.g = userBean.city
            user.f = userBean.province
            user.i = userBean.career
            user.u = userBean.industry
            user.h = userBean.eduStatus
            user.p = userBean.constellation

            userDaoList.add(user)
        }
        return userDaoList
    }
}
