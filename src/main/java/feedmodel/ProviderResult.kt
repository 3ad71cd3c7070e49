package feedmodel

import java.io.InputStream

/** The raw data a provider fetched. */
class ProviderResult(val inputStream: InputStream)
