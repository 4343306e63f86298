package com.obmefen.pingfree.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.obmefen.pingfree.R
import com.obmefen.pingfree.event.DataFreshEvent
import com.obmefen.pingfree.event.XXLEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** The history page: the video, image and music histories, one at a time from its own tabs. */
class HIYHistoryPageFragment : Fragment() {
    private lateinit var tabs: List<TextView>
    private lateinit var pages: List<Fragment>
    private var current = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_history_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onViewCreated runs again when the view is rebuilt, and EventBus throws on a second
        // registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        initView(view)
    }

    fun initView(view: View) {
        tabs = listOf(
            view.findViewById(R.id.history_tab_video),
            view.findViewById(R.id.history_tab_image),
            view.findViewById(R.id.history_tab_audio)
        )
        // The three lists stay added side by side, so each keeps its EventBus registration and
        // reloads on its DataFreshEvent even while hidden. A rebuilt view finds them by tag.
        pages = listOf(
            page("video") { HIYVideoHistoryFragment() },
            page("image") { HIYImageHistoryFragment() },
            page("audio") { HIYAudioHistoryFragment() }
        )
        tabs.forEachIndexed { index, tab ->
            tab.setOnClickListener { showPage(index) }
        }
        showPage(current)
    }

    private fun page(tag: String, create: () -> Fragment): Fragment {
        return childFragmentManager.findFragmentByTag(tag)
            ?: create().also {
                childFragmentManager.beginTransaction().add(R.id.history_page_container, it, tag).commit()
            }
    }

    fun showPage(index: Int) {
        current = index
        val transaction = childFragmentManager.beginTransaction()
        pages.forEachIndexed { i, page ->
            if (i == index) transaction.show(page) else transaction.hide(page)
        }
        transaction.commit()
        tabs.forEachIndexed { i, tab ->
            tab.setTextColor(requireContext().getColor(if (i == index) R.color.color_43C4C5 else R.color.default_gray))
        }
    }

    /**
     * The main screen posts XXLEvent(2) when this page is chosen. The lists reload only on their
     * own DataFreshEvent (1 video, 2 image, 3 music), so all three are asked, and a cast made on
     * another screen shows when the page opens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageSimple(t: XXLEvent) {
        if (t.type == 2) {
            EventBus.getDefault().post(DataFreshEvent(1))
            EventBus.getDefault().post(DataFreshEvent(2))
            EventBus.getDefault().post(DataFreshEvent(3))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
