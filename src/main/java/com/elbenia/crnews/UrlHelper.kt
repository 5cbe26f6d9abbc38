package com.elbenia.crnews

object UrlHelper {


    @JvmStatic
    fun addDomainForCrunchyrollLinks(url: String): String {
        val domain = "https://www.elbenia.com"
        // There are several cases where a text may have hrefs to links on crunchyroll as <a href="/xxx">.
        return url.replace("<a href=\"/", "<a href=\"$domain/")
    }
}
