package geo

import android.os.Bundle
import permissions.PermissionRationale

/**
 * A request for the device's location: what is wanted, options, the message while it runs, the
 * rationale for the permission, whether to ask for the permission, and how many fixes are wanted.
 */
class LocationRequest(
    val type: LocationRequestType,
    val options: Bundle,
    val message: String,
    val rationale: PermissionRationale,
    val askPermission: Boolean,
    val updates: Int
)
