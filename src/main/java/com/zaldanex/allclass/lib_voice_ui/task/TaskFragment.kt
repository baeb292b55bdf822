/*
 * Hosts the daily-task screen: a pull-to-refresh list with a summary header followed by task rows,
 * a help button, a back button and an animated award banner. Every resume and every pull-down
 * calls reloadData, which shows loading and asks TaskViewModel for the list; its LiveData
 * observers rebuild the rows or show the error. Row views call back through onTaskAction, which
 * either claims an award or routes to the task's action. A claimed award shows the banner and then
 * reloads the list. The caption fades as the list scrolls, driven by scrollOffset and
 * captionAlpha.
 */
package com.zaldanex.allclass.lib_voice_ui.task

import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.zaldanex.allclass.lib_basecore.c.SpaceItemDecoration
import com.zaldanex.allclass.lib_basecore.base.BaseUiFragment
import com.zaldanex.allclass.lib_basecore.view.recyclerview.BaseRvItemInfo
import com.zaldanex.allclass.lib_basecore.view.recyclerview.PullBaseView
import com.zaldanex.allclass.lib_basecore.view.recyclerview.PullRecyclerView
import com.zaldanex.allclass.lib_basecore.view.recyclerview.RecyclerViewSupport
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.beans.WebIntent
import com.zaldanex.allclass.lib_common.misc.dp
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.DailyTaskItemEntity
import com.zaldanex.allclass.lib_voice_ui.beans.TaskAwardEntity
import com.zaldanex.allclass.lib_voice_ui.task.view.DailyTaskSingleView
import com.zaldanex.allclass.lib_voice_ui.task.view.DailyTaskSummaryView
import com.zaldanex.allclass.lib_voice_ui.task.view.ITaskActionCallback

import java.util.Collections
import java.util.Comparator

class TaskFragment : BaseUiFragment(), ITaskActionCallback {


    /**
     * Wraps the pull list; it is created in initView, so calls made through it before then do
     * nothing.
     */
    var recyclerSupport: RecyclerViewSupport? = null

    private var paramValue: String? = null

    private var viewModel: TaskViewModel? = null

    private var helpUrl: String? = null

    /**
     * Running sum of every vertical scroll delta since the listener was added, used to derive the
     * caption's alpha.
     */
    var scrollOffset: Int = 0

    var onActionClick: (() -> Unit)? = null

    var onBackClick: (() -> Unit)? = null

    /**
     * Starts at -1, which no computed alpha can equal, so the first scroll event always writes an
     * alpha.
     */
    var captionAlpha: Float = -1f


    override fun attachLayoutId(): Int {
        return R.layout.fragment_dailytask
    }

    override fun initData() {
        super.initData()

        // A missing argument stays null and is later sent as an empty string.
        paramValue = arguments?.getString("stringParam")

        viewModel = ViewModelProvider(this).get(TaskViewModel::class.java)

        // On a failed load, ends the pull-down refresh and the loading state before showing the
        // error, so the list isn't left spinning.
        viewModel?.apiErrMsg?.observe(this, Observer {
            recyclerSupport?.onHeaderRefreshComplete()
            recyclerSupport?.hideLoading()
            recyclerSupport?.updateApiError(it)
        })

        //加载任务列表完成
        viewModel?.dailyTaskData?.observe(this, Observer { it ->
            recyclerSupport?.onHeaderRefreshComplete()

            // The summary row comes first when present, then the tasks; each row gets this
            // fragment as its callback.
            val taskList = ArrayList<BaseRvItemInfo>()
            val summary = it.summary
            if (summary != null) {
                // When a response has no summary, the help URL from the previous load is kept.
                helpUrl = summary.helpUrl
                taskList.add(BaseRvItemInfo(summary, DailyTaskSummaryView::class.java, this))
            }
            val tasks = it.list
            if (tasks != null) {
                Collections.sort(tasks, SortIndexComparator())
                for (item in tasks) {
                    taskList.add(BaseRvItemInfo(item, DailyTaskSingleView::class.java, this))
                }
            }
            recyclerSupport?.updateData(taskList, true)
            recyclerSupport?.emptyCheck(null)
        })

        // A null value means the claim failed, so only loading is hidden; a successful claim shows
        // the banner and reloads, so the task statuses change.
        viewModel?.awardData?.observe(this, Observer { it ->
            requireView().findViewById<PullRecyclerView>(R.id.taskListView).hideLoading()
            if (it != null) {
                showAward(it)
                reloadData()
            }
        })

        recyclerSupport?.recyclerView?.addOnScrollListener(object : PullRecyclerView.OnScrollListener {


            override fun onRvScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
            }

            override fun onRvScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                scrollOffset += dy
                // Fades the caption over the first 100 px: an offset of 50 gives 1 - 0.5 = 0.5,
                // and an offset of 150 gives -0.5, clamped to 0.
                val alpha: Float = 0f.coerceAtLeast(1f - (scrollOffset / 100f))
                // Skips the view lookup and the alpha write when the value hasn't changed, such as
                // while the list stays past 100 px.
                if (alpha != captionAlpha) {
                    requireView().findViewById<ViewGroup>(R.id.taskCaptionView).alpha = alpha
                    captionAlpha = alpha
                }
            }

        })

    }

    override fun initView(rootView: View?) {
        super.initView(rootView)

        recyclerSupport = RecyclerViewSupport(
            childFragmentManager,
            requireView().findViewById<PullRecyclerView>(R.id.taskListView), null)
        recyclerSupport?.setCanPullDown(true)
        recyclerSupport?.setCanPullUp(false)
        recyclerSupport?.recyclerView?.addItemDecoration(SpaceItemDecoration(10.dp, 0))
        recyclerSupport?.recyclerView?.setOnRefreshListener(object : PullBaseView.OnRefreshListener {

            override fun onHeaderRefresh() {
                reloadData()
            }

            override fun onFooterRefresh() {
            }

        })

        requireView().findViewById<ImageView>(R.id.taskBack).setOnClickListener {
            onBackClick?.invoke()
        }

        requireView().findViewById<ImageView>(R.id.taskQuestion).setOnClickListener {
            openHelpWebPage()
        }
    }

    override fun onResume() {
        super.onResume()
        reloadData()
    }


    private fun reloadData() {
        recyclerSupport?.showLoading(null)
        viewModel?.loadDailyTask(paramValue ?: "")
    }

    /**
     * Does nothing until a summary has supplied a non-empty help URL.
     */
    private fun openHelpWebPage() {
        helpUrl?.takeIf {
            it.isNullOrEmpty().not()
        }?.let { webUrl ->
            val action = ActionEntity().apply {
                id = ActionCodes.actionCode1
                // The WebIntent is made through reflection with access forced, so a no-argument
                // constructor works even when it isn't public.
                param = WebIntent::class.java.getDeclaredConstructor().apply {
                    isAccessible = true
                }.newInstance().apply {
                    url = webUrl
                }
            }
            context?.let {
                // Throws if the route parser isn't set.
                AppLifecycleTracker.instance.routeParser!!.parserRouteAction(it, action)
            }
        }
    }

    private fun requestAward(templateId: Int) {
        if (viewModel == null) return
        requireView().findViewById<PullRecyclerView>(R.id.taskListView).showLoading(getString(R.string.data_req))
        viewModel?.loadAward(templateId)
    }

    private fun showAward(award: TaskAwardEntity?) {
        // Awards of zero or less food show nothing.
        if (award == null || award.cat_food <= 0) return
        requireView().findViewById<TextView>(R.id.taskAwardMoney).let {
            // For example, cat_food 20 gives "20g" followed by the title_food string.
            it.text = "${award.cat_food}g${getString(R.string.title_food)}"
        }
        requireView().findViewById<ConstraintLayout>(R.id.taskAwardContainer).let {
            it.setVisible(true)
        }

        // Clears any running animations first, so a second award restarts the fade and the spin
        // from the beginning.
        requireView().findViewById<ConstraintLayout>(R.id.taskAwardContainer).clearAnimation()
        requireView().findViewById<ImageView>(R.id.taskAwardLight).clearAnimation()

        requireView().findViewById<ConstraintLayout>(R.id.taskAwardContainer).let {
            val fadeIn = AlphaAnimation(0f, 1f).also {
                it.duration = 500
                // Keeps the banner fully opaque once the 500 ms fade ends.
                it.fillAfter = true
                it.setAnimationListener(NoOpAnimationListener())
            }
            it.startAnimation(fadeIn)
        }


        requireView().findViewById<ImageView>(R.id.taskAwardLight).let {
            // Spins the light once around its own centre for 1.5 s, since no repeat count is set.
            val rotate = RotateAnimation(
                0f, 359f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f
            )
            rotate.duration = 1500
            rotate.interpolator = LinearInterpolator()
            rotate.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }

                // When the single spin ends, the banner is hidden, so it stays on screen about 1.5
                // s.
                override fun onAnimationEnd(animation: Animation?) {
                    requireView().findViewById<ConstraintLayout>(R.id.taskAwardContainer)
                        .clearAnimation()
                    requireView().findViewById<ImageView>(R.id.taskAwardLight).clearAnimation()
                    requireView().findViewById<ConstraintLayout>(R.id.taskAwardContainer).let {
                        it.setVisible(false)
                    }

                }

            })
            it.startAnimation(rotate)
        }
    }

    class SortIndexComparator : Comparator<DailyTaskItemEntity> {
        @Override
        override fun compare(o1: DailyTaskItemEntity, o2: DailyTaskItemEntity): Int {
            // Sorts by sortIndex from highest to lowest: indexes 1, 3, 2 end up as 3, 2, 1.
            return if (o1.sortIndex > o2.sortIndex) -1 else if (o1.sortIndex < o2.sortIndex) 1 else 0
        }
    }

    class NoOpAnimationListener: Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {
        }

        override fun onAnimationRepeat(animation: Animation?) {
        }

        override fun onAnimationEnd(animation: Animation?) {
        }
    }

    /**
     * A null item or status 1 claims the award, with taskJobType used as the template id. Status 0
     * with an action routes to that action and then notifies onActionClick. Any other status, or
     * status 0 without an action, does nothing.
     */
    override fun onTaskAction(taskJobType: Int, taskItem: DailyTaskItemEntity?) {
        if (taskItem == null || taskItem.status == 1) {
            requestAward(taskJobType)
        } else if (taskItem.status == 0 && taskItem.action != null) {
            context?.apply {
                AppLifecycleTracker.instance.routeParser!!.parserRouteAction(this, taskItem.action)
            }
            onActionClick?.invoke()
        }
    }

}
