/*
 * Keeps one lazily opened LiteOrm database, hifive.db, shared through static methods.
 */
package com.solvano.heyfive.db;

import android.content.Context;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.DataBaseConfig;

/**
 * description: 数据库初始化类
 */


public class DatabaseManager {
    /**
     * Clearing the field lets the next getInstance call open a fresh instance.
     */
    public static void close(){
        if (liteOrm != null) {
            liteOrm.close();
            liteOrm = null;
        }
    }

    private static LiteOrm liteOrm;

    /**
     * Only the first call's context is used; later calls return the cached instance.
     */
    public static LiteOrm getInstance(Context context){
        if (liteOrm == null) {
            liteOrm = LiteOrm.newSingleInstance(new DataBaseConfig(context, "hifive.db"));
        }
        return liteOrm;
    }
}
