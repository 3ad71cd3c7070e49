package newssearch

import newsfeed.NewsDetailHost

/** The screen that hosts news search; it also shows the results' details. */
interface NewsSearchHost : NewsDetailHost
