/*
 * Backs one row of a social feed. bind stores the SocialItem, binds the nested SocialItemVM with
 * the same item, and copies the sender name, the caption and an icon chosen by the post's type.
 * Taps reach the attached SocialItemListener through open and share, and both do nothing until
 * bind has run or while no view is attached.
 */
package com.renvolia.templateapp.viewmodel.adapter.social

import base.BaseViewModel
import com.renvolia.templateapp.core.social.SocialItem
import common.ViewModelDelegate
import ui.NavigationEvent
import resources.SocialIcons

class SocialListItemVM : BaseViewModel<SocialListItemVM.SocialItemListener>() {

  // ****************************************
  // Private Variables
  // ****************************************

  private var socialItem: SocialItem? = null

  // ****************************************
  // Functions
  // ****************************************

  fun bind(socialItem: SocialItem) {
    this.socialItem = socialItem
    socialItemVM.bind(socialItem)
    fromName = socialItem.fromName
    caption = socialItem.caption
    // Any other type has no icon.
    when (socialItem.type) {
      // A TWITTER post, for example, gets SocialIcons.twitterIcon; the else branch assigns null,
      // so rebinding to a type without an icon clears the previous one.
      SocialItem.SocialType.FACEBOOK -> iconRes = SocialIcons.facebookIcon
      SocialItem.SocialType.TWITTER -> iconRes = SocialIcons.twitterIcon
      SocialItem.SocialType.INSTAGRAM -> iconRes = SocialIcons.instagramIcon
      else -> iconRes = null
    }
  }

  fun open() {
    this.socialItem?.also { socialItem ->
      view?.onOpen(socialItem)
    }
  }

  /**
   * Sends a SHARE navigation event with the bound item; the listener's parameter is nullable, but
   * this call always passes a non-null item.
   */
  fun share() {
    this.socialItem?.also { socialItem ->
      view?.onNavigate(NavigationEvent.SHARE, socialItem)
    }
  }

  public override fun onCleared() {
    super.onCleared()
  }

  // ****************************************
  // Public Variables
  // ****************************************

  var fromName: String? = null
    private set

  var caption: String? = null
    private set

  /**
   * Holds a SocialIcons value, or null when the post's type has no icon.
   */
  var iconRes: Int? = null
    private set

  val socialItemVM: SocialItemVM by ViewModelDelegate(this, SocialItemVM::class)

  // ****************************************
  // Interfaces
  // ****************************************

  interface SocialItemListener : BaseViewModel.BaseView<SocialListItemVM> {

    fun onOpen(socialItem: SocialItem)

    fun onNavigate(navigationEvent: NavigationEvent, socialItem: SocialItem?)

  }

}
