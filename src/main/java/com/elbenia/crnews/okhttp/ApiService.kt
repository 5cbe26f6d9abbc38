package com.elbenia.crnews.okhttp

import okhttp3.OkHttpClient
import okhttp3.Response

interface ApiService {

    /**
     * One client per ApiService, so every call shares its connection pool.
     */
    val okHttpClient: OkHttpClient

    /**
     * Blocks the calling thread. The caller owns the returned Response and must close it to
     * release its connection.
     */
    fun execute(url: String): Response

    /**
     * This holder class is used to instantiate the ApiService impl in a thread-safe manner.
     * */
    companion object Holder {

        /**
         * [ApiServiceImpl] instance.
         * (Simple implementation of the singleton pattern (Object declaration in Koltin))
         * */
        private val instance: ApiService = ApiServiceImpl()


        /**
         * Getter method
         * */
        fun get(): ApiService = instance
    }
}
