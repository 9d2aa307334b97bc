package cn.fenririx.livingroom.android.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import com.google.gson.Gson
import com.google.gson.GsonBuilder

private val Context.livingRoomPreferences: DataStore<Preferences> by preferencesDataStore(name = "livingroom_preferences")

/**
 * Null fields are written as explicit JSON nulls rather than being dropped from the output.
 */
fun livingRoomGson(): Gson = GsonBuilder().serializeNulls().create()
