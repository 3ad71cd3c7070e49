/*
 * Holds the display values of one social post for a list row: bind copies the image URL and text
 * from a SocialItem and derives a relative publish time using the assigned strings. Callers must
 * set style and strings before bind, and the public values can only be changed through bind.
 */
package com.renvolia.templateapp.viewmodel.adapter.social

import base.BaseViewModel
import com.renvolia.templateapp.core.languages.Languages
import com.renvolia.templateapp.core.social.SocialItem
import com.renvolia.templateapp.core.styles.Styles
import theme.PrimaryColor

class SocialItemVM : BaseViewModel<Any>() {

  // ****************************************
  // Private Variables
  // ****************************************

  private lateinit var item: SocialItem

  // ****************************************
  // Functions
  // ****************************************

  fun bind(item: SocialItem) {
    // Reading both properties fails fast if they were not set before binding
    this.style = this.style
    this.strings = this.strings
    this.item = item
    imageUrl = item.imageUrl
    // When publishTime is null, getTimeFromNow is not called and timeFromNow is set to null, so a
    // rebind also clears an earlier value.
    timeFromNow = item.publishTime?.let { item.getTimeFromNow(it, this.strings) }
    text = item.text
  }

  public override fun onCleared() {
    super.onCleared()
  }

  // ****************************************
  // Variables
  // ****************************************

  lateinit var style: Styles.Style
  lateinit var strings: Languages.Language.Strings
  /**
   * Assigned from outside; nothing in this class reads it.
   */
  lateinit var primaryColor: PrimaryColor

  // ****************************************
  // Public Variables
  // ****************************************

  var imageUrl: String? = null
    private set

  var timeFromNow: String? = null
    private set

  var text: String? = null
    private set

}
