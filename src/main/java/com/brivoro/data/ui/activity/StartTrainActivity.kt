/*
 * Runs a timed training screen that has several rounds. It fetches the length of one round and its
 * GIF and music list for a plan. It checks that those files are stored locally and starts a
 * download service when they are not. Each round then plays behind a short countdown. One button
 * drives a state machine held in the flags start, first and canStrat, which moves between
 * countdown, running, paused and round-finished states, while frequency counts the finished rounds
 * and indexes the horizontal row of round markers. count is the millisecond value that start()
 * hands to the interval timer: pausing overwrites it and the end of a round resets it to the full
 * round length. Submitting posts the elapsed total with the location and any uploaded video URL,
 * then opens the result screen.
 */
package com.brivoro.data.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation

import com.devbrackets.android.exomedia.ui.widget.VideoView
import com.brivoro.data.R
import com.brivoro.data.api.ApiClient
import com.brivoro.data.api.body.ExerciseResultBody
import com.brivoro.data.api.schedulers.SchedulerProvider
import com.brivoro.data.api.setting.ResponseHandler
import com.brivoro.data.api.setting.ResponseTransformer
import com.brivoro.data.base.BrivoroActivity
import com.brivoro.data.base.annations.LayoutResAnnation
import com.brivoro.data.context.UserManager
import com.brivoro.data.data.GifRes
import com.brivoro.data.data.MusiceRes
import com.brivoro.data.data.TrainData
import com.brivoro.data.entitiy.Resources
import com.brivoro.data.greendao.ResourcesDao
import com.brivoro.data.library.alertview.AlertView
import com.brivoro.data.library.alertview.OnItemClickListener
import com.brivoro.data.service.down.DownLoadService
import com.brivoro.data.ui.adapter.TrainAdapter
import com.brivoro.data.ui.pagemanager.MyPageListener
import com.brivoro.data.ui.pagemanager.MyPageManager
import com.brivoro.data.utils.NetworkState
import com.brivoro.data.utils.StringUtils
import com.brivoro.data.utils.events.UICallbackEvent
import com.brivoro.data.utils.extension.intervalRangeMS
import com.brivoro.data.widget.DividerItemDecoration
import com.brivoro.data.widget.DownloadResourcesDialog
import com.brivoro.data.widget.MyDialog
import com.brivoro.data.widget.OnDownloadListener

import io.reactivex.disposables.Disposable

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.activity_start_train.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import pl.droidsonroids.gif.GifDrawable

@LayoutResAnnation(R.layout.activity_start_train)
class StartTrainActivity : BrivoroActivity() {
    /**
     * Start time parsed back from the formatted createTime string, so it carries whole seconds
     * only.
     */
    private var beforeTime: Long? = null

    /**
     * Length of the pre-round countdown in ms. disposableInverse overwrites it with the time left
     * when the countdown is paused, and the end of a round resets it to 4000; the click handler
     * reads 4000 as a fresh countdown, not a resumed one.
     */
    private var inverseCount: Long = 4000
    /**
     * True until the countdown of the current round has finished; set back to true when a round
     * ends.
     */
    private var first = true
    /**
     * True while nothing runs (idle or paused). startInverse and start() set it false, and the
     * click handler reads it to choose between beginning and pausing.
     */
    private var start = true
    /**
     * Number of finished rounds, and so the index of the current round in trainList; submitTrain
     * multiplies it by playGifTime.
     */
    var frequency: Int = 0
    /**
     * True while the countdown still has to run for this round; the click handler uses it to tell
     * a running countdown from a running round.
     */
    private var canStrat = true
    var count: Long = 0//整个训练动画播放的时间
    var xs: Long = 0
    var progressbarNum: Long = 0
    var totalTime: Int = 0//总训练时间
    /**
     * Sum of progressbarNum added on each pause; reset to 0 when a round ends.
     */
    var progressbarTotal: Long = 0
    /**
     * Length of one round in ms, from the plan response. initData must have set it before start,
     * submit or the end of a round reads it with !!.
     */
    var playGifTime: Long? = null
    private var mediaPlayer: MediaPlayer? = null

    private var mPlanId: Int? = null
    private var mChildrenId: Long? = null
    private var mComboId: Long? = null
    var resultId: Int = 0
    private var item: Long = 0
    var mGroupId: Int? = null
    var gifFromFile: GifDrawable? = null
    /**
     * Set only in the prepared callback of the music player; start and pause calls on the music
     * check it first.
     */
    var canPlay: Boolean = false
    private var countDown: Disposable? = null
    private var inverseDisposable: Disposable? = null
    var videoPath: String? = null
    private var pathUrl: String? = null
    private var createTime: String? = null
    var view: View? = null //当前视频view
    var videoDialog: MyDialog? = null
    /**
     * Both lists are filled from the plan response. The download check walks every entry, but only
     * element 0 of each is shown or played here.
     */
    var playGifList = ArrayList<GifRes>()
    var playMusicList = ArrayList<MusiceRes>()
    val resourcesDao: ResourcesDao? by lazy { ResourcesDaoProvider() }
    private var mPagerManger: MyPageManager? = null
    /**
     * Pool of four sound players: idlePlay hands out the first one not playing, the end of a round
     * stops and resets any that play, and onDestroy releases all four.
     */
    private val mMediaPlayers: ArrayList<MediaPlayer> = arrayListOf(MediaPlayer(), MediaPlayer(), MediaPlayer(), MediaPlayer())
    /**
     * Every player in this list is started again when start() resumes a round.
     */
    val mMediaPlayerPause: ArrayList<MediaPlayer> = ArrayList()
    /**
     * Pending second step of a scroll to an item past the last visible one; the scroll listener
     * runs it once scrolling goes idle.
     */
    private var mShouldScroll: Boolean = false
    private var mToPosition: Int = 0
    /**
     * Set when the music reaches its end, so later clicks do not restart it; cleared when a round
     * ends.
     */
    var finishPlay = false
    val mDownloadResourcesDialog by lazy { DownloadResourcesDialog(this) }
    /**
     * When false, back finishes the screen at once, without the confirm dialog.
     */
    var isDownLoadResources: Boolean = true
    /**
     * One TrainData per round, numbered from 1. Status is 0 at creation, 1 when its round is
     * started and 2 when its round ends.
     */
    private lateinit var trainData: TrainData
    private var trainList = mutableListOf<TrainData>()
    private var trainAdapter: TrainAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        // Missing extras give 0 for the ids and the time. A missing group id gives -1, which
        // yields an empty round list below.
        mChildrenId = intent.getLongExtra("intent_children_id", 0)
        mPlanId = intent.getIntExtra("intent_plan_id", 0)
        mComboId = intent.getLongExtra("intent_combo_id", 0)
        mGroupId = intent.getLongExtra("intent_group_id", -1).toInt()
        totalTime = intent.getIntExtra("intent_plan_total_time", 0)
        // createTime is sent as the start time on submission.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = format.format(Date())
        createTime = date
        beforeTime = format.parse(date).time
        // The record-video entry is shown only when at least one round exists.
        if ((mGroupId ?: 0) > 0) {
            tv_recording_video.visibility = View.VISIBLE
        }
        // Example: a group id of 3 gives rounds 1, 2 and 3, each with status 0.
        mGroupId?.let {
            for (i in 1..it) {
                trainData = TrainData(i, 0)
                trainList.add(trainData)
            }
        }
        trainAdapter = TrainAdapter(trainList)
        recycler_view.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recycler_view.adapter = trainAdapter

        // Decoration spacing depends on the round count: 160 for one round, 70 for two, 40 for
        // three, 25 for four, and 17.5 for zero or for five and more.
        if (trainList.size == 1) {
            recycler_view.addItemDecoration(DividerItemDecoration(this, 0f, 0f, 0f, 160f, R.color.white))
        } else if (trainList.size == 2) {
            recycler_view.addItemDecoration(DividerItemDecoration(this, 0f, 70f, 0f, 70f, R.color.white))
        } else if (trainList.size == 3) {
            recycler_view.addItemDecoration(DividerItemDecoration(this, 0f, 40f, 0f, 40f, R.color.white))
        } else if (trainList.size == 4) {
            recycler_view.addItemDecoration(DividerItemDecoration(this, 0f, 25f, 0f, 25f, R.color.white))
        } else {
            recycler_view.addItemDecoration(DividerItemDecoration(this, 0f, 17.5f, 0f, 17.5f, R.color.white))
        }
        // Finishes the two-step scroll that smoothMoveToPosition starts: after the first scroll
        // settles, the target is visible and the repeated call aligns it.
        recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState);
                if (mShouldScroll && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mShouldScroll = false;
                    smoothMoveToPosition(recyclerView, mToPosition);
                }
            }
        });


        // Retry and empty-view taps both show the loading state and run initData again.
        mPagerManger = MyPageManager.init(root_view, true, object : MyPageListener() {
            override fun onReallyRetry() {
                mPagerManger?.showLoading()
                initData()
            }

            override fun onEmtptyViewClicked(emptyView: View?) {
                super.onEmtptyViewClicked(emptyView)
                mPagerManger?.showLoading()
                initData()
            }
        })


        mDownloadResourcesDialog.setListener(StartTrainDownloadListener(this))

        // The button handler below works on whatever state initData has loaded by the time of the
        // click.
        initData()
        // While start is true, a click marks round frequency as running and scrolls to it. It then
        // runs or resumes the countdown if that has not finished yet (first), or else resumes the
        // round. While work runs, a click stops the countdown if it is still going (canStrat), or
        // else pauses the round through record().
        iv_train.setOnClickListener {
            if (start) {
                if (frequency >= 0 && frequency < trainList.size) {
                    trainList[frequency].status = 1
                    trainAdapter?.notifyDataSetChanged()
                    smoothMoveToPosition(recycler_view, frequency)
                }
                if (first) {
                    if (canStrat) {
                        // Music starts only once it is prepared and has not yet played to its end.
                        if (canPlay && !finishPlay) {
                            mediaPlayer?.start()
                            // 4000 means the countdown was never paused, so the music is rewound
                            // to its start; a resumed countdown keeps the music where it stopped.
                            if (inverseCount == 4000L) {
                                mediaPlayer?.seekTo(0)
                            }
                        }
                        startInverse()
                    }
                } else {
                    if (canPlay && !finishPlay) {
                        mediaPlayer?.start()
                    }
                    start()
                }
            } else {
                if (canStrat) {
                    disposableInverse()
                } else {
                    record()
                }
            }
        }
        tv_give_up_train.setOnClickListener(AbandonTrainClickListener(this))
        tv_finish_train.setOnClickListener(SubmitTrainClickListener(this))
        tv_recording_video.setOnClickListener(VideoRecordClickListener(this))

    }

    /**
     * False while a submission request is in flight; both result callbacks set it back to true.
     */
    var submitClick: Boolean = true
    /**
     * Posts the result with the stored location, the start time from onCreate, the current time as
     * end time and the uploaded video URL. On success it opens the result screen with the returned
     * id and closes this one; on error it hands the failure to ResponseHandler.
     */
    fun submitTrain() {
        submitClick = false
        val location = UserManager.getLocation()
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        ApiClient.getInstance().userService
                .completeChildrenExerciseResult(ExerciseResultBody().apply {
                    addrDetail = location?.address
                    childrenId = mChildrenId?.toInt()
                    cityName = location?.city
                    comboId = mComboId?.toInt()
                    countyName = location?.district
                    this.createTime = this@StartTrainActivity.createTime
                    this.endTime = format.format(Date())//结束时间
                    this.latitude = location?.latitude.toString()
                    this.longitude = location?.longitude.toString()
                    planId = mPlanId
                    provinceName = location?.province
                    this.videoUrl = pathUrl
                    // Elapsed ms is the part of the current round already run plus the full rounds
                    // done. Example: playGifTime 60000, frequency 2 and count 45000 give 60000 -
                    // 45000 + 120000 = 135000. Right after a round ends, count equals playGifTime,
                    // so the first term is 0.
                    this.times = (playGifTime!! - count + playGifTime!! * frequency).toInt() //播放时间
                })
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe({
                    submitClick = true
                    resultId = it
                    val intent = Intent(this, TestResultActivity::class.java)
                    intent.putExtra("intent_test_result_mode", TestResultActivity.MODE_EXERCISE)
                    intent.putExtra("intent_children_id", mChildrenId!!)
                    intent.putExtra("intent_plan_id", mPlanId!!)
                    intent.putExtra("intent_exercise_result_id", it.toString())
                    intent.putExtra("intent_video_path", videoPath)
                    startActivity(intent)
                    // Event id 6 with the child id is posted to other subscribers before this
                    // screen finishes.
                    EventBus.getDefault().post(UICallbackEvent(6, mChildrenId))
                    finish()
                }, {
                    submitClick = true
                    ResponseHandler.handle(this, it)
                })
    }

    /**
     * Brings the round marker at position into view, aligned to the left edge when it is already
     * visible. Example: with items 2 to 5 visible and position 4, movePosition is 2, and scrolling
     * by that child's left edge puts item 4 at the start.
     */
    private fun smoothMoveToPosition(mRecyclerView: RecyclerView, position: Int) {
        // 第一个可见位置
        var firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0))
        // 最后一个可见位置
        var lastItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1))
        // Before the first visible item, a plain smooth scroll is enough.
        if (position < firstItem) {
            mRecyclerView.smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            // Target visible: find its view by offset from the first visible item and scroll by
            // that view's left edge.
            var movePosition = position - firstItem
            if (movePosition >= 0 && movePosition < mRecyclerView.getChildCount()) {
                var left = mRecyclerView.getChildAt(movePosition).left;
                mRecyclerView.smoothScrollBy(left, 0);
            }
        } else {
            // Past the last visible item: scroll until it appears, then the scroll listener
            // repeats this call with mToPosition once scrolling is idle.
            mRecyclerView.smoothScrollToPosition(position);
            mToPosition = position;
            mShouldScroll = true;
        }
    }

    /**
     * Loads the round data of the plan. count and playGifTime both start at the round length, so
     * the first round runs the full time. On failure the page shows its error view, whose retry
     * calls this again.
     */
    fun initData() {
        ApiClient.getInstance()
                .userService.getExercisePlanVideo(mPlanId?.toLong())
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe({
                    count = it?.playGifTime ?: 0
                    playGifTime = it?.playGifTime ?: 0
                    // The lists are cleared first, so a retry does not add duplicate entries.
                    playGifList.clear()
                    playMusicList.clear()
                    it?.planGif?.let { list ->
                        playGifList.addAll(list)
                    }
                    it?.planMusic?.let { list ->
                        playMusicList.addAll(list)
                    }
                    // The progress bar counts in ms, up to one round.
                    progressbar.max = playGifTime!!.toInt()
                    tv_progressbar_time.text = timeNoMsec(playGifTime!!)
                    tv_time.text = time(playGifTime!!)
                    forEachResources(it.videoId, it.videoUrl)
                    mPagerManger?.showContent()
                }, {
                    mPagerManger?.showError()
                })
    }

    /**
     * ID_DOWN_FINISH loads the first GIF and the music from their stored local paths, as
     * forEachResources does when nothing needed downloading. Id 29 sets videoRecording back to
     * true.
     */
    @Subscribe
    fun onEvent(event: UICallbackEvent) {
        when (event.id) {
            UICallbackEvent.ID_DOWN_FINISH -> {
                if (playGifList.isNotEmpty()) {
                    resourcesDao?.queryBuilder()
                            ?.where(ResourcesDao.Properties.ResId.eq(playGifList[0].gifId),
                                    ResourcesDao.Properties.ResName.eq(StringUtils.getResName(playGifList[0].gifUrl)))
                            ?.unique()?.let { resources ->
                                fileIsExists(resources.resLocalPath)?.let {
                                    // The GIF is set and stopped at once, so it shows a still
                                    // frame until start() plays it.
                                    gifFromFile = GifDrawable(it)
                                    ic_gif.setImageDrawable(gifFromFile)
                                    gifFromFile?.stop()
                                }
                            }
                }
                if (playMusicList.isNotEmpty()) {
                    resourcesDao?.queryBuilder()
                            ?.where(ResourcesDao.Properties.ResId.eq(playMusicList[0].musicId),
                                    ResourcesDao.Properties.ResName.eq(StringUtils.getResName(playMusicList[0].musicUrl)))
                            ?.unique()?.let { resources ->
                                fileIsExists(resources?.resLocalPath)?.let {
                                    if (mediaPlayer == null) {
                                        mediaPlayer = MediaPlayer()
                                    }
                                    // Preparation runs asynchronously; canPlay turns true only in
                                    // the prepared callback, so clicks before that skip the music.
                                    mediaPlayer?.setDataSource(this, Uri.parse(resources?.resLocalPath))
                                    mediaPlayer?.apply {
                                        prepareAsync()
                                        setOnPreparedListener {
                                            canPlay = true
                                        }
                                        setOnCompletionListener {
                                            finishPlay = true
                                        }
                                    }
                                }
                            }
                }
            }

            29 -> {
                videoRecording = true
            }
        }
    }

    /**
     * Builds the list of files to fetch and either hands it to down() or loads the media at once.
     * The video is queued when it has no database record. Each GIF and music entry is queued when
     * it has a record whose file is missing, or no record at all.
     */
    private fun forEachResources(videoId: Long?, videoUrl: String?) {
        val downResources = ArrayList<Resources>()
        val resources = resourcesDao?.queryBuilder()
                ?.where(ResourcesDao.Properties.ResId.eq(videoId ?: -1),
                        ResourcesDao.Properties.ResName.eq(StringUtils.getResName(videoUrl)))
                ?.unique()
        if (resources == null) {
            downResources.add(Resources(videoId ?: 0, videoUrl, null))
        }
        playGifList.forEach { gifRes ->
            resourcesDao?.queryBuilder()
                    ?.where(ResourcesDao.Properties.ResId.eq(gifRes.gifId),
                            ResourcesDao.Properties.ResName.eq(StringUtils.getResName(gifRes.gifUrl)))
                    ?.unique()?.let {
                        it?.run {
                            if (!File(resLocalPath ?: "").exists()) {
                                downResources.add(Resources(gifRes.gifId!!, gifRes.gifUrl, null))
                            }
                        }
                    } ?: let {
                val element = Resources(gifRes.gifId!!, gifRes.gifUrl, null)
                if (!downResources.contains(element)) {
                    downResources.add(element)
                }
            }
        }
        playMusicList.forEach { musicRes ->
            resourcesDao?.queryBuilder()
                    ?.where(ResourcesDao.Properties.ResId.eq(musicRes.musicId),
                            ResourcesDao.Properties.ResName.eq(StringUtils.getResName(musicRes.musicUrl)))
                    ?.unique()?.let {
                        it?.run {
                            if (!File(resLocalPath ?: "").exists()) {
                                downResources.add(Resources(musicRes.musicId!!, musicRes.musicUrl, null))
                            }
                        }
                    } ?: let {
                val element = Resources(musicRes.musicId!!, musicRes.musicUrl, null)
                if (!downResources.contains(element)) {
                    downResources.add(element)
                }
            }
        }
        // Nothing is missing, so the first GIF and the music are set up directly, the same way
        // onEvent does after a download.
        if (downResources.isNotEmpty()) {
            down(downResources)
        } else {
            if (playGifList.isNotEmpty()) {
                resourcesDao?.queryBuilder()
                        ?.where(ResourcesDao.Properties.ResId.eq(playGifList[0].gifId),
                                ResourcesDao.Properties.ResName.eq(StringUtils.getResName(playGifList[0].gifUrl)))
                        ?.unique()?.let { resources ->
                            fileIsExists(resources.resLocalPath)?.let {
                                gifFromFile = GifDrawable(it)
                                ic_gif.setImageDrawable(gifFromFile)
                                gifFromFile?.stop()
                            }
                        }
            }
            if (playMusicList.isNotEmpty()) {
                resourcesDao?.queryBuilder()
                        ?.where(ResourcesDao.Properties.ResId.eq(playMusicList[0].musicId),
                                ResourcesDao.Properties.ResName.eq(StringUtils.getResName(playMusicList[0].musicUrl)))
                        ?.unique()?.let { resources ->
                            fileIsExists(resources?.resLocalPath)?.let {
                                if (mediaPlayer == null) {
                                    mediaPlayer = MediaPlayer()
                                }
                                mediaPlayer?.setDataSource(this, Uri.parse(resources?.resLocalPath))
                                mediaPlayer?.apply {
                                    prepareAsync()
                                    setOnPreparedListener {
                                        canPlay = true
                                    }
                                    setOnCompletionListener {
                                        finishPlay = true
                                    }
                                }
                            }
                        }
            }
        }
    }

    /**
     * Returns the File for a path only when it exists. It returns null when the file is missing or
     * when an exception occurs while checking.
     */
    fun fileIsExists(strFile: String?): File? {
        return try {
            val f = File(strFile
                    ?: "")
            if (!f.exists()) {
                return null
            }
            f
        } catch (e: Exception) {
            return null
        }
    }

    fun down(downList: ArrayList<Resources>) {

        // When this call returns true, the choice is handled in the listener.
        if (NetworkState.showNetWorkStatusAlert(this, false, DownItemClickListener(this, downList))) {
            return
        }
        // -1: no network connection
        if (NetworkState.getNetorkConnectionType(this) == -1) {
            // Shows the error view, whose retry runs initData and so this check again.
            mPagerManger?.showError()
        } else {
            // If permission is denied, nothing starts and the screen stays as it is.
            rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe {
                if (it) {
                    val intent = Intent(this, DownLoadService::class.java)
                    // DownLoadService receives the whole list as parcelables.
                    intent.putParcelableArrayListExtra("intent_resources", downList)
                    startService(intent)
                    mDownloadResourcesDialog.show()
                }
            }
        }

    }

    /**
     * Runs or resumes the current round. It plays the GIF and the paused sound players, then
     * counts down count ms in 1 ms steps, with StartTrainTick handling each tick. The end callback
     * resets the flags for the next round, marks this round done and advances frequency. It then
     * offers another round, or, once frequency reaches mGroupId, shows the completed icon and
     * disables the button.
     */
    private fun start() {
        gifFromFile?.start()
        start = false
        iv_train.isClickable = true
        // Only a call with first still true skips the pause icon and the hiding of the buttons.
        if (first) {
            first = false
        } else {
            iv_train.setImageDrawable(resources.getDrawable(R.drawable.ic_train_pause))
            layout_button.visibility = View.GONE
            layout_button.animation = moveToViewBottom()
        }
        mMediaPlayerPause.forEach {
            it.start()
        }
        countDown = intervalRangeMS(this,
                count,
                1,
                StartTrainTick(this),
                {
                    // Back to the idle state with a fresh 4000 ms countdown, so the next click
                    // behaves like the first one.
                    first = true
                    start = true
                    canStrat = true
                    finishPlay = false
                    inverseCount = 4000
                    // Reads playGifList[0] only when the list is non-empty.
                    if (playGifList.isNotEmpty()) resourcesDao?.queryBuilder()
                            ?.where(ResourcesDao.Properties.ResId.eq(playGifList[0].gifId),
                                    ResourcesDao.Properties.ResName.eq(StringUtils.getResName(playGifList[0].gifUrl)))
                            ?.unique()?.let { resources ->
                                fileIsExists(resources?.resLocalPath)?.let {
                                    // A new drawable built from the file puts the GIF back at its
                                    // beginning, stopped.
                                    gifFromFile = GifDrawable(it)
                                    ic_gif.setImageDrawable(gifFromFile)
                                    gifFromFile?.stop()
                                }
                            }
                    progressbarTotal = 0
                    progressbar.progress = 0

                    if (frequency >= 0 && frequency < trainList.size) {
                        trainList[frequency].status = 2
                        trainAdapter?.notifyDataSetChanged()
                    }
                    frequency++
                    tv_time.text = time(playGifTime!!)
                    // The next round again runs the full round length.
                    count = playGifTime!!
                    layout_button.visibility = View.VISIBLE
                    layout_button.animation = moveToViewLocation()
                    // Example: with mGroupId 3 and frequency now 3, every round is done.
                    if (mGroupId == null || mGroupId != frequency) {
                        iv_train.setImageDrawable(resources.getDrawable(R.drawable.ic_train_again))
                    } else {
                        iv_train.isClickable = false
                        iv_train.setImageDrawable(resources.getDrawable(R.drawable.ic_train_completed))
                    }

                    mediaPlayer?.apply {
                        if (isPlaying) {
                            pause()
                        }
                    }
                    // Playing pool players are stopped and reset, which returns them to the idle
                    // state, ready for a new data source.
                    mMediaPlayers.forEach {
                        if (it.isPlaying) {
                            it.stop()
                            it.reset()
                        }
                    }

                })
    }

    /**
     * When true, onPause pauses playback and the round. It is set true by event 29 and by a
     * returned recording.
     */
    var videoRecording = true
    /**
     * Pauses a running round. It stops the GIF, shows the bottom buttons, pauses all sound and
     * adds progressbarNum to progressbarTotal. It then copies xs into count for the next start()
     * and ends the interval.
     */
    private fun record() {
        start = true
        gifFromFile?.stop()
        layout_button.visibility = View.VISIBLE
        layout_button.animation = moveToViewLocation()
        iv_train.setImageDrawable(resources.getDrawable(R.drawable.ic_train_play))
        mediaPlayer?.apply {
            if (isPlaying) {
                pause()
            }
        }
        mMediaPlayers.forEach {
            if (it.isPlaying) {
                it.pause()
            }
        }
        progressbarTotal += progressbarNum
        count = xs
        tv_time.text = time(xs)
        if (countDown != null && !countDown!!.isDisposed) {
            countDown?.dispose()
        }
    }


    /**
     * Always releases the video view and closes the video dialog. Only when videoRecording is true
     * and storage permission is granted does it pause playback. In that case a countdown is
     * cancelled and the time goes back to the full round, while a running round is paused the way
     * record() does it.
     */
    override fun onPause() {
        super.onPause()
        view?.findViewById<VideoView>(R.id.video)?.release()
        videoDialog?.dismiss()
        if (videoRecording && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            mediaPlayer?.apply {
                if (isPlaying) {
                    pause()
                }
            }
            mMediaPlayers.forEach {
                if (it.isPlaying) {
                    it.pause()
                }
            }
            iv_train.setImageDrawable(resources.getDrawable(R.drawable.ic_train_play))
            // first still true means the round has not begun, so count returns to the full round
            // length.
            if (first) {
                disposableInverse()
                count = playGifTime ?: 0
                tv_time.text = time(count)
            } else if (!start) {
                start = true
                gifFromFile?.stop()
                layout_button.visibility = View.VISIBLE
                layout_button.animation = moveToViewLocation()
                progressbarTotal += progressbarNum
                count = xs
                tv_time.text = time(xs)
                if (countDown != null && !countDown!!.isDisposed) {
                    countDown?.dispose()
                }
            }
        }
    }


    /**
     * Ends both timers and releases the music player and all four pool players; mediaPlayer
     * becomes null and canPlay false, so later checks skip it.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        if (countDown != null && !countDown!!.isDisposed) {
            countDown?.dispose()
        }
        inverseDisposable?.dispose()
        mediaPlayer?.apply {
            if (isPlaying) {
                stop()
            }
            release()
            mediaPlayer = null
            canPlay = false
        }
        mMediaPlayers.forEach {
            if (it.isPlaying) {
                it.stop()
            }
            it.release()
        }
    }

    /**
     * Pauses through onPause, then either finishes at once or asks to confirm giving up. Position
     * 0 is the destructive choice: it runs the default back action and stops and releases the
     * music if it is playing. Returns false on both paths.
     */
    override fun interceptorBack(): Boolean {
        onPause()
        if (!isDownLoadResources) {
            finish()
        } else {
            AlertView.Builder(this)
                    .setStyle(AlertView.Style.Alert)
                    .setTitle(resources.getString(R.string.alert_title))
                    .setCancelText("取消")
                    .setMessage(" 如果放弃会丢失当前记录，确定放弃吗？")
                    .setDestructive("确定放弃")
                    .setOnItemClickListener { o, position ->
                        if (position != AlertView.CANCELPOSITION) {
                            if (position == 0) {
                                super.onBackPressed()
                                mediaPlayer?.apply {
                                    if (isPlaying) {
                                        stop()
                                        release()
                                        mediaPlayer = null
                                        canPlay = false
                                    }
                                }
                            }
                        }
                    }
                    .build()
                    .show()
        }
        return false
    }

    /**
     * Same flow as interceptorBack, for the activity's back handling.
     */
    override fun onBackPressed() {
        onPause()
        if (!isDownLoadResources) {
            finish()
        } else {
            AlertView.Builder(this)
                    .setStyle(AlertView.Style.Alert)
                    .setTitle(resources.getString(R.string.alert_title))
                    .setCancelText("取消")
                    .setMessage(" 如果放弃会丢失当前记录，确定放弃吗？")
                    .setDestructive("确定放弃")
                    .setOnItemClickListener { o, position ->
                        if (position != AlertView.CANCELPOSITION) {
                            if (position == 0) {
                                super.onBackPressed()
                                mediaPlayer?.apply {
                                    if (isPlaying) {
                                        stop()
                                        release()
                                        mediaPlayer = null
                                        canPlay = false
                                    }
                                }
                            }
                        }
                    }
                    .build()
                    .show()
        }
    }

    /**
     * Slides the view down from its place by its own height over 500 ms; used when the bottom
     * buttons are hidden.
     */
    private fun moveToViewBottom(): TranslateAnimation {
        val mHiddenAction = TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f)
        mHiddenAction.duration = 500
        return mHiddenAction
    }

    /**
     * Slides the view up into place from one own height below, over 500 ms; used when the bottom
     * buttons reappear.
     */
    private fun moveToViewLocation(): TranslateAnimation {
        val mHiddenAction = TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f)
        mHiddenAction.duration = 500
        return mHiddenAction
    }

    /**
     * Gives the first pool player that is not playing, or null when all four are playing.
     */
    val idlePlay: MediaPlayer? get() {
        mMediaPlayers.forEach {
            if (!it.isPlaying) {
                return it
            }
        }
        return null
    }

    /**
     * Runs the pre-round countdown over inverseCount ms in 1 ms steps and changes the button image
     * on each whole second left. On completion it marks the countdown done, resets the progress
     * bar and the label, and calls start() to begin the round.
     */
    private fun startInverse() {
        start = false
        inverseDisposable = intervalRangeMS(this,
                inverseCount,
                1,
                {
                    // item is inverseCount minus the tick value. Example: resumed with
                    // inverseCount 2500, item first matches at 2000, so the third image shows
                    // without the first two.
                    item = inverseCount - it
                    when (item) {
                        4000L -> {
                            iv_train.setImageDrawable(resources.getDrawable(R.drawable.ic_train_3))
                        }
                        3000L -> {
                            iv_train.setImageDrawable(resources.getDrawable(R.drawable.ic_train_2))
                        }
                        2000L -> {
                            iv_train.setImageDrawable(resources.getDrawable(R.drawable.ic_train_1))
                        }
                        1000L -> {
                            iv_train.setImageDrawable(resources.getDrawable(R.drawable.ic_train_go))
                        }
                    }
                },
                {
                    canStrat = false
                    first = false
                    progressbar?.progress = 0
                    tv_time.text = time(playGifTime!!)
                    start()
                })
    }


    /**
     * Pauses the countdown: keeps the time left, pauses the music when it is prepared, shows the
     * play icon and ends the countdown interval.
     */
    private fun disposableInverse() {
        // While the countdown runs, keeps the time left, so the next startInverse continues from
        // that point and not from 4000.
        if (!start) {
            inverseCount = item
        }
        start = true
        // canPlay becomes true only in the prepared callback, so pause is skipped while the player
        // is still preparing.
        if (canPlay) {
            mediaPlayer?.pause()
        }
        iv_train.setImageDrawable(resources.getDrawable(R.drawable.ic_train_play))
        if (inverseDisposable != null && !inverseDisposable!!.isDisposed) {
            inverseDisposable?.dispose()
        }
    }


    override fun attachRetrun(): Boolean {
        return false
    }


    /**
     * Handles request 99. pathUrl is kept for the videoUrl of submitTrain. Only type 0 stores the
     * local path, which goes on to the result screen, and it relabels the record button when that
     * path is not empty.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 99) {
            videoRecording = true
            val path = data?.getStringExtra("path")
            pathUrl = data?.getStringExtra("pathUrl")
            val imagePath = data?.getStringExtra("imagePath")
            val type = data?.getIntExtra("type", -1)
            if (type != null && type == 0) {
                videoPath = path
                if (!TextUtils.isEmpty(videoPath)) {
                    tv_recording_video.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.ic_video_play), null, null, null)
                    tv_recording_video.text = "已上传视频"
                }
            }
        }
    }

    /**
     * Formats ms as minutes'seconds''hundredths, each padded to two digits. Example: 83450 gives
     * "01'23''45".
     */
    fun time(time: Long): String {
        val min = (time / (1000 * 60)).toString()
        val remainS = time % (1000 * 60)
        val s: String = (remainS / 1000).toString()
        // Hundredths come from integer division, so they are cut, not rounded: a remainder of 459
        // gives 45.
        val ms = (remainS % 1000 / 10).toString()
        // Padding adds one zero only, so 100 minutes or more prints all digits.
        return (if (min.length < 2) "0$min" else min) + "\'" + (if (s.length < 2) "0$s" else s) + "\'\'" + if (ms.length < 2) "0$ms" else ms
    }

    /**
     * Formats ms as mm:ss with the milliseconds dropped; 83450 gives 01:23.
     */
    private fun timeNoMsec(time: Long): String {
        val min = (time / (1000 * 60)).toString()
        val remainS = (time % (1000 * 60)).toString()
        val s: String = (remainS.toLong() / 1000).toString()
        return (if (min.length < 2) "0$min" else min) + ":" + if (s.length < 2) "0$s" else s
    }

}
