/*
 * Lists favourite tracks, each row driven by its own TrackItemVM added as a child of the screen's
 * view model. The row's background, play/stop label and like label follow that row view model's
 * LiveData. Play, like and share taps go to it, and its navigation events become share requests on
 * the screen's track listener. The list follows vm.tracks when that is set.
 */
package com.renvolia.templateapp.view.fragment.tracks

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import base.ViewModelFactory
import base.pageViewModel
import com.renvolia.framework.list.ItemAdapter
import com.renvolia.framework.list.showRows
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.core.tracks.TrackType
import com.renvolia.templateapp.viewmodel.adapter.tracks.TrackItemVM
import com.renvolia.templateapp.viewmodel.fragment.favouritetracks.FavouriteTracksFragmentVM
import favourites.FavouriteTrack
import hero.HeroCardState
import hero.ItemAction
import intents.ShareData
import navigation.AppNavigator
import session.AppSession
import templateapp.R
import ui.NavigationEvent

/** The liked tracks: preview one, share it, or unlike it. */
class FavouriteTracksFragment : Fragment(R.layout.fragment_list), FavouriteTracksFragmentVM.FavouriteTracksView {

    private val viewModel by pageViewModel(FavouriteTracksFragmentVM::class)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel.setView(this)
        viewModel.start(AppNavigator)
    }

    override fun onViewModelReady(vm: FavouriteTracksFragmentVM) {
        // lateinit lets the bind lambda read rows.items for the row's index even though rows is
        // assigned only after the lambda is created.
        lateinit var rows: ItemAdapter<FavouriteTrack>
        rows = ItemAdapter(R.layout.item_track) { row, track ->
            val rowVM = ViewModelFactory.create(TrackItemVM::class.java).also { vm.addChild(it) }
            rowVM.setView(object : TrackItemVM.TrackItemListener {
                // Every navigation event, whatever its kind, becomes a share of the track type.
                override fun onNavigate(event: NavigationEvent, trackType: TrackType) = vm.trackListener.onShareTrack(trackType)
            })
            // THEME_ONE is used until startup has loaded. The index is found by equality, giving
            // -1 for a track not in the list and the first match for duplicates.
            rowVM.bind(AppSession.startup.value?.layoutType ?: Startup.LayoutType.THEME_ONE, track, track, null, rows.items.indexOf(track))
            row.findViewById<TextView>(R.id.tv_title)!!.text = track.title
            row.findViewById<TextView>(R.id.tv_artist)!!.text = track.artist
            // A playing row takes the now-playing colour, or transparent when none is set.
            rowVM.nowPlayingState.observe(viewLifecycleOwner) { row.setBackgroundColor(if (it) rowVM.nowPlayingColor ?: Color.TRANSPARENT else Color.TRANSPARENT) }
            val play = row.findViewById<Button>(R.id.btn_play)!!
            // Shows stop while playing and play otherwise.
            rowVM.playableItemVM.playing.observe(viewLifecycleOwner) { play.setText(if (it) R.string.stop else R.string.play) }
            play.setOnClickListener { rowVM.onPlayClick() }
            val like = row.findViewById<Button>(R.id.btn_like)!!
            // Shows liked while the track status is true and like otherwise.
            rowVM.trackStatus.observe(viewLifecycleOwner) { like.setText(if (it) R.string.liked else R.string.like) }
            like.setOnClickListener { rowVM.onToggleClick() }
            row.findViewById<View>(R.id.btn_share)!!.setOnClickListener { rowVM.onMoreClick() }
        }
        requireView().findViewById<RecyclerView>(R.id.rv_items)!!.showRows(rows)
        // tracks is nullable; when it is null nothing is observed and the list stays empty.
        vm.tracks?.observe(viewLifecycleOwner) { rows.items = it }
    }

    override fun share(shareData: ShareData) {
        // Text and link are joined by a space and trimmed, so a blank part leaves no stray space.
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "${shareData.text} ${shareData.link}".trim())
        startActivity(Intent.createChooser(send, null))
    }

    override fun showMetadata(metadata: HeroCardState, actions: List<ItemAction>) {}
}
