package feedmodel

import provider.FeedHandler

/** How a feed gets its data: the handler that fetches it. */
class FeedConfig(val handlers: FeedHandler)
