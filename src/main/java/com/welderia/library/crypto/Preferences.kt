/*
 * Stores and reads single values in the app's default SharedPreferences. The typed accessor is
 * chosen from the runtime type of the value or default passed in, so a key must be read with the
 * same type it was written with.
 */
package com.welderia.library.crypto

import android.content.Context
import android.preference.PreferenceManager

object Preferences {

    /**
     * 按类型存储数据，存或者取的类型必须相同
     * @param key 键
     * @param value 值
     */
    fun <T> put(context: Context, key: String, value: T) {
        val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
        // A value of any other type matches no branch and nothing is written; each write commits
        // synchronously.
        when (value) {
            is Int -> editor.putInt(key, value).commit()
            is Boolean -> editor.putBoolean(key, value).commit()
            is String -> editor.putString(key, value).commit()
            is Long -> editor.putLong(key, value).commit()
            is Float -> editor.putFloat(key, value).commit()
        }
    }

    /**
     * 取值
     */
    fun <T> get(context: Context, key: String, value: T): T {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        // The default picks the getter: get(ctx, "n", 0) uses getInt and returns 0 when the key is
        // absent, and an unsupported default type returns null.
        return when (value) {
            is Int -> sp.getInt(key, value) as T
            is Boolean -> sp.getBoolean(key, value) as T
            is String -> sp.getString(key, value) as T
            is Float -> sp.getFloat(key, value) as T
            is Long -> sp.getLong(key, value) as T
            else -> null as T
        }
    }

    /**
     * 清除所有数据
     */
    fun clear(context: Context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit()
    }
}
