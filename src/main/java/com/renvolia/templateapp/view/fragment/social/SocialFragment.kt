/*
 * Lists social posts in a pull-to-refresh list. Each bound row gets its own SocialListItemVM,
 * added as a child of the screen's view model. The row's open and share callbacks are routed to
 * the screen's item listener. The rows follow the socialItems LiveData, and a pull asks the load
 * listener for more. showShare sends the share data as plain text through a chooser.
 */
package com.renvolia.templateapp.view.fragment.social

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import base.ViewModelFactory
import base.pageViewModel
import com.renvolia.framework.list.ItemAdapter
import com.renvolia.framework.list.refreshWith
import com.renvolia.framework.list.showRows
import com.renvolia.templateapp.core.social.SocialItem
import com.renvolia.templateapp.viewmodel.adapter.social.SocialListItemVM
import com.renvolia.templateapp.viewmodel.fragment.social.SocialFragmentVM
import hero.HeroCardState
import hero.ItemAction
import intents.ShareData
import navigation.AppNavigator
import templateapp.R
import ui.NavigationEvent

/** The station's social posts: author, text, network and age; share a post, or open its link. */
class SocialFragment : Fragment(R.layout.fragment_refresh_list), SocialFragmentVM.SocialView {

    private val viewModel by pageViewModel(SocialFragmentVM::class)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel.setView(this)
        viewModel.start(AppNavigator)
    }

    override fun onViewModelReady(vm: SocialFragmentVM) {
        val root = requireView()
        val rows = ItemAdapter<SocialItem>(R.layout.item_social) { row, item ->
            val rowVM = ViewModelFactory.create(SocialListItemVM::class.java).also { vm.addChild(it) }
            rowVM.setView(object : SocialListItemVM.SocialItemListener {
                override fun onOpen(socialItem: SocialItem) = vm.itemListener.onItemClick(socialItem)
                override fun onNavigate(navigationEvent: NavigationEvent, socialItem: SocialItem?) {
                    // Only a share event that carries a post is passed on; every other event is
                    // dropped.
                    if (navigationEvent == NavigationEvent.SHARE && socialItem != null) vm.itemListener.onShare(socialItem)
                }
            })
            rowVM.bind(item)
            row.findViewById<TextView>(R.id.tv_author)!!.text = rowVM.fromName
            row.findViewById<TextView>(R.id.tv_age)!!.text = rowVM.socialItemVM.timeFromNow
            // Falls back to the caption when the post has no text.
            row.findViewById<TextView>(R.id.tv_text)!!.text = rowVM.socialItemVM.text ?: rowVM.caption
            // The network image is set only when the row view model has an icon.
            rowVM.iconRes?.let { row.findViewById<ImageView>(R.id.iv_network)!!.setImageResource(it) }
            row.findViewById<View>(R.id.btn_share)!!.setOnClickListener { rowVM.share() }
            row.setOnClickListener { rowVM.open() }
        }
        root.findViewById<RecyclerView>(R.id.rv_items)!!.showRows(rows)
        // A null list shows as empty.
        vm.socialItems.observe(viewLifecycleOwner) { rows.items = it.orEmpty() }
        // The spinner follows isLoading; a pull calls onLoadMore only when a load listener is set.
        root.findViewById<SwipeRefreshLayout>(R.id.srl_refresh)!!.refreshWith(viewLifecycleOwner, vm.isLoading) { vm.loadListener?.onLoadMore() }
    }

    override fun showShare(data: ShareData) {
        // Text and link are joined by a space and trimmed at the ends, so text "Hi" and link "x"
        // give "Hi x", and a blank link leaves no trailing space.
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "${data.text} ${data.link}".trim())
        startActivity(Intent.createChooser(send, null))
    }

    override fun showMetadata(metadata: HeroCardState, actions: List<ItemAction>) {}
}
