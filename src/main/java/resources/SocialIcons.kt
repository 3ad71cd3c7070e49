package resources

import templateapp.R

/** The icon of each social network */
object SocialIcons {
    val facebookIcon = R.drawable.ic_facebook
    val twitterIcon = R.drawable.ic_twitter
    val instagramIcon = R.drawable.ic_instagram
}
