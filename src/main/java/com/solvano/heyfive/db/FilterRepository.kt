/*
 * Reads and writes FilterBean rows through the LiteOrm instance that DatabaseManager returns for
 * the application context. It also converts user records between the Item type and UserBean in
 * both directions. Each database call fetches that instance again, so the object keeps no state of
 * its own. The two conversions copy matching fields one by one, and both preserve list order.
 */
package com.solvano.heyfive.db

import com.litesuits.orm.db.assit.QueryBuilder

import app.net.common.Item
import com.solvano.heyfive.MyApplication
import com.solvano.heyfive.bean.FilterBean
import com.solvano.heyfive.bean.UserBean

/**
 * Holds filter lookups and copies between UserBean and Item.
 */
object FilterRepository{

    fun findFilterByModelId(model_id:Int): FilterBean? {
        val liteOrm = DatabaseManager.getInstance(MyApplication.getAppContext())
        val queryBuilder = QueryBuilder<FilterBean>(FilterBean::class.java)
        // Only the first match is returned. If several rows share a model_id, which one comes
        // first is left to the query's default ordering.
        queryBuilder.where("model_id==?", arrayOf<Any>(model_id))
        val filterBeans = liteOrm.query(queryBuilder)
        // A null or empty result yields null, so callers must handle a missing filter.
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
      * Keeps the array's order, and an empty array gives an empty list.
      */
     fun toUserBeans(users: Array<Item>): java.util.ArrayList<UserBean> {
        val userBeans = java.util.ArrayList<UserBean>()
        for(item in users){
            userBeans.add(toUserBean(item))
        }
        return userBeans
    }

   /**
    * The avatars are copied one by one into a new list, so the bean's list is separate from the
    * array in user.avator.
    */
   fun toUserBean(user: Item): UserBean {
        val userBean = UserBean()

        userBean.userKey = user.userKey
        userBean.nickname = user.nickname
        userBean.gender = user.gender
        val avators = java.util.ArrayList<String>()
        for(avator in user.avator){
            avators.add(avator)
        }
        userBean.avator = avators
        userBean.age = user.age
        userBean.city = user.city
        userBean.province = user.province
        userBean.career = user.career
        userBean.industry = user.industry
        userBean.constellation = user.constellation
        userBean.eduStatus = user.eduStatus
        return userBean
    }

    /**
     * This sets the same eleven fields that toUserBean reads, so a bean converted to Item and back
     * keeps them.
     */
    fun toUserDaos(filterBeanList: java.util.ArrayList<UserBean>): java.util.ArrayList<Item> {
        val userDaoList = java.util.ArrayList<Item>()
        for(userBean in filterBeanList){
            val user = Item()

            user.userKey = userBean.userKey
            user.nickname = userBean.nickname
            user.gender = userBean.gender
            // toTypedArray copies the list into a new array, so later edits to the bean's list do
            // not reach this Item.
            user.avator = userBean.avator.toTypedArray()
            user.age = userBean.age
            user.city = userBean.city
            user.province = userBean.province
            user.career = userBean.career
            user.industry = userBean.industry
            user.eduStatus = userBean.eduStatus
            user.constellation = userBean.constellation

            userDaoList.add(user)
        }
        return userDaoList
    }
}
