/*
 * Wraps one private SharedPreferences file named by the app_name string resource in a single
 * process-wide object. getInstance builds it once from the application context, so later calls get
 * the same object whatever context they pass. The getters read values with a default, and put
 * writes synchronously.
 */
package kim.uno.edgemask.music.util

import android.content.Context
import android.content.SharedPreferences
import kim.uno.edgemask.music.R

class Preferences private constructor(context: Context) {

    private val sharedPreferences: SharedPreferences

    fun getString(key: String, defValue: String): String {
        return sharedPreferences.getString(key, defValue)!!
    }

    fun getBoolean(key: String, defValue: Boolean): Boolean {
        return sharedPreferences.getBoolean(key, defValue)
    }

    fun getInt(key: String, defValue: Int): Int {
        return sharedPreferences.getInt(key, defValue)
    }

    fun getLong(key: String, defValue: Long): Long {
        return sharedPreferences.getLong(key, defValue)
    }

    /**
     * The editor method is chosen from the value's runtime type. Any other type, such as Double,
     * adds nothing, but commit still runs, and its true or false result is returned.
     */
    fun put(key: String, value: Any): Boolean {
        val edit = sharedPreferences.edit()
        when (value) {
            is String -> edit.putString(key, value)
            is Boolean -> edit.putBoolean(key, value)
            is Int -> edit.putInt(key, value)
            is Long -> edit.putLong(key, value)
            is Float -> edit.putFloat(key, value)
        }
        return edit.commit()
    }

    companion object {
        private var instance: Preferences? = null

        /**
         * Uses applicationContext so the stored instance does not hold on to the caller's
         * activity.
         */
        fun getInstance(context: Context): Preferences {
            if (instance == null) {
                instance = Preferences(context.applicationContext)
            }
            return instance!!
        }

    }

    init {
        sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE)
    }
}
