package com.solvano.heyfive.db;

import android.content.Context;

import b.e.a.a_2;
import b.e.a.b.b_2;

/**
 * description: 数据库初始化类
 */


public class DatabaseManager {
    /**
     * Does nothing if getInstance was never called.
     */
    public static void close(){
        if (liteOrm != null) {
            liteOrm.a();
        }
    }

    private static a_2 liteOrm;

    /**
     * Built on the first call; later calls return the same instance and ignore context.
     */
    public static a_2 getInstance(Context context){
        if (liteOrm == null) {
            liteOrm = a_2.a(new b_2(context, "hifive.db"));
        }
        return liteOrm;
    }
}
