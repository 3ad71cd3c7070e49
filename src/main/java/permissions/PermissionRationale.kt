package permissions

/** What the user is told when a permission was refused before: the reason, and the two answers. */
class PermissionRationale(val message: String, val positive: String, val negative: String)
