/*
 * Wraps one multi-process MMKV store as a key-value API for typed reads and writes. init must run
 * first. It opens the store and imports the legacy SharedPreferences of the same name once,
 * guarded by a flag kept in the store.
 */
package com.solvano.heyfive.util

import android.content.Context
import com.tencent.mmkv.MMKV

object KvStore {

    /**
     * Assigned only by init; calling any accessor before init throws because this lateinit
     * property is still unset.
     */
    private lateinit var kvStore: MMKV
    /**
     * The flag lives in the store itself, so clearAll erases it as well.
     */
    private val migrationFlagKey = "MIGRATING_SP"
    private val legacyPrefsName = "H5_SP"

    /**
     * Copies every legacy entry into MMKV, then empties the old preferences so a later run cannot
     * import stale values again.
     */
    private fun migrateLegacyPrefs(context: Context) {
        if (!KvStore.getBool(migrationFlagKey)) {
            val spS = context.getSharedPreferences(legacyPrefsName, Context.MODE_PRIVATE)
            kvStore.importFromSharedPreferences(spS)
            spS.edit().clear().apply()
            KvStore.putBool(migrationFlagKey, true)
        }
    }

    fun init(context: Context) {
        MMKV.initialize(context)
        // Multi-process mode lets the app's separate processes share the store.
        kvStore = MMKV.mmkvWithID(legacyPrefsName, MMKV.MULTI_PROCESS_MODE)
        // Must come after kvStore is assigned, because the migration reads and writes through it.
        KvStore.migrateLegacyPrefs(context)
    }

    /**
     * Missing keys return MMKV's default of 0, as getLong and getFloat do for their types.
     */
    fun getInt(key: String): Int {
        return kvStore.decodeInt(key)
    }

    fun getLong(key: String): Long {
        return kvStore.decodeLong(key)
    }

    /**
     * @param key
     * @return preferences content, default ""
     */
    fun getString(key: String): String {
        return kvStore.decodeString(key, "")
    }

    fun clearAll() {
        kvStore.clearAll()
    }

    fun putString(key: String, value: String) {
        kvStore.encode(key, value)
    }

    fun putFloat(key: String, value: Float) {
        kvStore.encode(key, value)
    }

    fun putLong(key: String, value: Long) {
        kvStore.encode(key, value)
    }

    fun putInt(key: String, value: Int) {
        kvStore.encode(key, value)
    }

    /**
     * @param key
     * @param def default value
     * @return preferences content, or def if absent
     */
   fun getIntOr(key: String, def: Int): Int {
        return kvStore.decodeInt(key, def)
    }

    fun putBool(key: String, value: Boolean) {
        kvStore.encode(key, value)
    }

    /**
     * @param key
     * @return false is default
     */
    fun getBool(key: String): Boolean {
        return kvStore.decodeBool(key)
    }

    fun getFloat(key: String): Float {
        return kvStore.decodeFloat(key)
    }

    /**
     * @param key
     * @param def default value
     */
    fun getBoolOr(key: String, def: Boolean): Boolean {
        return kvStore.decodeBool(key, def)
    }

}
