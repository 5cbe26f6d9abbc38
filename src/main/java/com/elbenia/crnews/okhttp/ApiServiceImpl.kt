package com.elbenia.crnews.okhttp

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * [ApiService] impl.
 * */
internal class ApiServiceImpl : ApiService {

    /**
     * Internal [OkHttpClient].
     * */
    override val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .sslSocketFactory(Tls12SocketFactory, Tls12SocketFactory.trustManager)
        .build()

    /**
     * @return [Response] for the given [url]. This method is blocking.
     * */
    override fun execute(url: String): Response {
        // url() throws IllegalArgumentException if the string is not a valid http or https URL.
        val request = Request.Builder()
            .url(url)
            .build()

        // Blocks until headers arrive. Throws IOException on network failure, while error HTTP
        // statuses still return a Response.
        return okHttpClient.newCall(request).execute()
    }
}
