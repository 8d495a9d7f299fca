package com.norrerix.smartbike.utils

import com.google.gson.Gson

/**
 * The one Gson the app uses for local storage and upload records.
 */
val gson: Gson = Gson()
