package player

/** Whether a service is a live stream or on demand. */
enum class ServiceType { IP_LIVE, IP_OD }
