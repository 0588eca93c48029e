package com.solvano.heyfive.db

import com.litesuits.orm.db.assit.QueryBuilder

import com.solvano.heyfive.MyApplication
import com.solvano.heyfive.activity.MainTabActivity
import com.solvano.heyfive.bean.ConversationBean
import com.solvano.heyfive.config.AppConfig2

/**
 * Every call fetches the database instance afresh from the application context.
 */
object ConversationRepository {

    /**
     * Returns an empty list, never null, when the query yields nothing.
     */
    fun getAllConversations():ArrayList<ConversationBean>{

        val conversations = ArrayList<ConversationBean>()
        val liteOrm = DatabaseManager.getInstance(MyApplication.getAppContext())
        val queryBuilder = QueryBuilder<ConversationBean>(ConversationBean::class.java)
        queryBuilder.appendOrderDescBy("lastTime")
        val careList = liteOrm.query(queryBuilder)
        if (careList != null) {
            conversations.addAll(careList)
        }
        return conversations

    }


    /**
     * Returns the first row of the result, or null when the result is null or empty.
     */
    fun findByConversationId(conversationId:String):ConversationBean?{

        val liteOrm = DatabaseManager.getInstance(MyApplication.getAppContext())
        val queryBuilder = QueryBuilder<ConversationBean>(ConversationBean::class.java)
        queryBuilder.where("conversationId==?", arrayOf<Any>(conversationId))
        queryBuilder.appendOrderDescBy("lastTime")
        val conversations = liteOrm.query(queryBuilder)
        if(conversations!=null&&conversations.size>0){
            return conversations[0]
        }
        return null
    }

    /**
     * When several rows share this userKey, only the first one returned is used.
     */
    fun findByUserKey(userKey:String):ConversationBean?{

        val liteOrm = DatabaseManager.getInstance(MyApplication.getAppContext())
        val queryBuilder = QueryBuilder<ConversationBean>(ConversationBean::class.java)
        queryBuilder.where("userKey==?", arrayOf<Any>(userKey))
        queryBuilder.appendOrderDescBy("lastTime")
        val conversations = liteOrm.query(queryBuilder)
        if(conversations!=null&&conversations.size>0){
            return conversations[0]
        }
        return null
    }


    /**
     * The steps run in this order: delete the row, flag the change, lower the stored unread total,
     * then refresh the badge, so the badge reads the new total. Example: total 10, unreadSum 3
     * gives 7.
     */
    fun removeConversation(conversationBean: ConversationBean){

        val liteOrm = DatabaseManager.getInstance(MyApplication.getAppContext())
        liteOrm.delete(conversationBean)
        AppConfig2.conversationChanged = true
        AppConfig2.unreadTotal = AppConfig2.unreadTotal -conversationBean.unreadSum

        // The badge is refreshed only while the main tab activity is alive.
        val mainTabActivity = MyApplication.getActivity(MainTabActivity::class.java)
        if (mainTabActivity != null) {
            mainTabActivity.updateUnreadCount()
        }
    }

    /**
     * Unlike removal, this leaves the stored unread total and the badge alone.
     */
    fun updateConversation(conversationBean: ConversationBean){
        val liteOrm = DatabaseManager.getInstance(MyApplication.getAppContext())
        liteOrm.save(conversationBean)
        AppConfig2.conversationChanged = true
    }

    fun saveConversation(conversationBean: ConversationBean){
        val liteOrm = DatabaseManager.getInstance(MyApplication.getAppContext())
        liteOrm.update(conversationBean)
        AppConfig2.conversationChanged = true
    }


    /**
     * Does nothing when no conversation matches, and removes one match at most.
     */
    fun removeConversationByUserKey(userKey:String){
        val conversationBean = findByUserKey(userKey)
        if(conversationBean!=null){
            removeConversation(conversationBean)
        }
    }


}
