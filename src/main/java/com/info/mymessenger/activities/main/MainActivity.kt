package com.info.mymessenger.activities.main

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Intent
import android.content.IntentSender
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.util.Log
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewpager.widget.ViewPager

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.fxn.pix.Options
import com.fxn.pix.Pix
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.FirebaseDatabase
import com.info.mymessenger.activities.CameraActivity
import com.info.mymessenger.activities.NewCallActivity
import com.info.mymessenger.activities.NewChatActivity
import com.info.mymessenger.activities.NewGroupActivity
import com.info.mymessenger.activities.TextStatusActivity
import com.info.mymessenger.activities.UpcomingActivity
import com.info.mymessenger.activities.settings.SettingsActivity
import com.info.mymessenger.job.SaveTokenJob
import com.info.mymessenger.job.SetLastSeenJob
import com.info.mymessenger.model.realms.Chat
import com.info.mymessenger.model.realms.Status
import com.info.mymessenger.model.realms.TextStatus
import com.info.mymessenger.model.realms.User
import com.info.mymessenger.services.FCMRegistrationService
import com.info.mymessenger.services.InternetConnectedListener
import com.info.mymessenger.services.NetworkService
import com.my_messenger.R

import app.chat.AppPrefs
import app.chat.ChatRepository
import app.chat.ContactSyncHelper
import app.chat.DatabasePaths
import app.chat.DimensionUtils
import utils.FabRotation
import app.chat.FirebaseListenerManager
import app.chat.NetworkUtils
import helpers.CallActionType
import utils.PushRegistrar
import helpers.ToastUtils
import app.chat.VersionChecker
import app.home.HomePagerAdapter
import adapters.SkuAdapter
import app.main.MainViewModel
import factory.ViewModelFactory

import io.realm.OrderedRealmCollectionChangeListener
import io.realm.RealmResults

import app.status.AuthSession

import org.greenrobot.eventbus.EventBus
import workers.BackgroundJobs
import workers.StatusNotifier
import chat.BaseChatActivity
import fragments.BaseAdFragment
import app.ui.ViewUtils
import databinding.PaymentBottomSheetBinding
import events.ExitEvent
import callbacks.ActivityCallback
import callbacks.SelectionHost
import tasks.Cancellable

import java.util.Comparator
import java.util.Date

class MainActivity : BaseChatActivity(), FabRotation.Host, ActivityCallback,
    SelectionHost {
    private lateinit var fab: FloatingActionButton
    private lateinit var toolbar: Toolbar
    private lateinit var searchView: SearchView

    private var users: List<User>? = null
    private lateinit var badgeDrawable: BadgeDrawable
    private lateinit var groupBadgeDrawable: BadgeDrawable
    private lateinit var viewPager: ViewPager
    private lateinit var tabLayout: TabLayout

    private var listeners: FirebaseListenerManager? = null
    private var tabAdapter: HomePagerAdapter? = null
    private lateinit var rotationAnimation: FabRotation
    private var currentPage: Int = 0
    private lateinit var viewModel: MainViewModel

    private lateinit var textStatusFab: FloatingActionButton
    private var chatResults: RealmResults<Chat>? = null
    private var groupResults: RealmResults<Chat>? = null
    private var pendingTask: Cancellable? = null

    private lateinit var chatChangeListener: OrderedRealmCollectionChangeListener<RealmResults<Chat>>
    private lateinit var groupChangeListener: OrderedRealmCollectionChangeListener<RealmResults<Chat>>
    private var searchActive = false
    private var billingClient: BillingClient? = null
    private var skuDetailsList: List<SkuDetails> = emptyList()
    private val purchasesListener: PurchasesUpdatedListener =
        PurchasesUpdatedListener { billingResult, list -> onPurchasesUpdated(billingResult, list) }

    @SuppressLint("RestrictedApi")
    private fun animateFab(icon: Int) {
        val rotateAnim = rotationAnimation.createRotation(icon)
        fab.show()
        fab.startAnimation(rotateAnim)
    }

    private fun updateTextStatusFab() {
        // The text-status fab shows on the status page (2). Off it, it takes the same layout
        // params as the main fab, so it follows margin changes.
        if (viewPager.currentItem == 2) {
            textStatusFab.show()
        } else {
            textStatusFab.hide()
            textStatusFab.layoutParams = fab.layoutParams
        }
    }

    private fun checkForAppUpdate() {
        val appUpdateManager = AppUpdateManagerFactory.create(applicationContext)
        val appUpdateTask = appUpdateManager.appUpdateInfo
        appUpdateTask.addOnSuccessListener { appUpdateInfo -> startUpdateFlow(appUpdateManager, this, appUpdateInfo) }
    }

    private fun openNewGroup() {
        val intent = Intent(this, NewGroupActivity::class.java)
        startActivity(intent)
    }

    private fun getPageFragment(index: Int): Fragment? {
        return ViewUtils.getFragment(supportFragmentManager, viewPager.id, index)
    }

    private fun saveAdminStatuses(dataSnapshot: DataSnapshot) {
        val repository = ChatRepository.getInstance()
        if (dataSnapshot.value != null) {
            for (ds in dataSnapshot.children) {
                val adminId: String = getString(R.string.adminId)
                // The id is the child's key, unique among the admin's statuses. The same value
                // becomes the id of the status and of its text status, so the two stay linked.
                val time = ds.key!!
                val status = ds.getValue(Status::class.java)!!
                // A status is kept only if its phone-number list contains this user's number or
                // its user id (as the server has it) equals adminId, meaning it is for everyone.
                if (!(status.getPhoneNumbers()?.contains(AppPrefs.getPhoneNumber()) == true ||
                                status.getUserId() == adminId)) {
                    continue
                }
                status.setStatusId(time)
                status.setUserId(adminId)
                status.setTimestamp(Date().time)
                // Only type 3 carries a TextStatus, read from the same snapshot child and attached
                // to the status.
                if (status.getType() == 3) {
                    val textStatus = ds.getValue(TextStatus::class.java)!!
                    textStatus.setStatusId(time)
                    status.setTextStatus(textStatus)
                }
                // Deduplication is by status id. A status already stored under the same id is
                // neither saved again nor notified a second time.
                val oldStatus = repository.findStatus(status.getStatusId())
                if (oldStatus == null) {
                    repository.saveStatus(adminId, status, applicationContext)
                    StatusNotifier.notifyAdminStatus(adminId, time)
                }
            }
        }
    }

    private fun setupTabs() {
        tabLayout.setupWithViewPager(viewPager)
        tabAdapter = HomePagerAdapter(supportFragmentManager,
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        viewPager.adapter = tabAdapter
        // One page on each side of the current tab stays alive, so switching tabs does not rebuild
        // neighbouring fragments.
        viewPager.offscreenPageLimit = 1
        setTabTitles(4)
        // Tabs 0 and 1 must exist after setupWithViewPager and the adapter are set, or the !!
        // throws.
        badgeDrawable = tabLayout.getTabAt(0)!!.orCreateBadge
        badgeDrawable.backgroundColor = resources.getColor(R.color.colorAccent)
        badgeDrawable.clearNumber()
        badgeDrawable.isVisible = false
        groupBadgeDrawable = tabLayout.getTabAt(1)!!.orCreateBadge
        groupBadgeDrawable.backgroundColor = resources.getColor(R.color.colorAccent)
        groupBadgeDrawable.clearNumber()
        groupBadgeDrawable.isVisible = false
    }

    private fun setupBadgeListeners() {
        val repository = ChatRepository.getInstance()
        groupResults = repository.groupChats()
        chatResults = repository.individualChats()
        // The change set is ignored. Each change re-queries the unread count, so the badge always
        // reflects the whole collection rather than the delta.
        chatChangeListener = OrderedRealmCollectionChangeListener { r, changeSet ->
            if (repository.unreadIndividualCount() == 0) {
                badgeDrawable.isVisible = false
            } else {
                badgeDrawable.isVisible = true
                badgeDrawable.number = repository.unreadIndividualCount()
            }
        }
        groupChangeListener = OrderedRealmCollectionChangeListener { r, changeSet ->
            if (repository.unreadGroupCount() == 0) {
                groupBadgeDrawable.isVisible = false
            } else {
                groupBadgeDrawable.isVisible = true
                groupBadgeDrawable.number = repository.unreadGroupCount()
            }
        }
    }

    /**
     * skuDetailsList is filled only after billing connects and prices load. Opening the sheet
     * before that lists no products.
     */
    private fun showDonationSheet() {
        val dialog = BottomSheetDialog(this, R.style.AppBottomSheetDialogTheme)
        val sheetBinding = DataBindingUtil.inflate<PaymentBottomSheetBinding>(layoutInflater, R.layout.payment_bottom_sheet,
                null,
                false)
        dialog.setContentView(sheetBinding.root)
        Log.i("priceList", skuDetailsList.toString())
        // The products are shown in the order given by SkuPriceComparator, in a two-column grid.
        val skuDetails = SkuAdapter(this.applicationContext,
                skuDetailsList.sortedWith(SkuPriceComparator<SkuDetails>()),
                object : SkuAdapter.OnSkuClickListener {
                    override fun onSkuSelected(sku: SkuDetails) {
                        val billingFlowParams = BillingFlowParams
                            .newBuilder()
                            .setSkuDetails(sku)
                            .build()
                        billingClient?.launchBillingFlow(this@MainActivity, billingFlowParams)
                        // The sheet closes as soon as the purchase flow is launched. The outcome
                        // arrives later through purchasesListener.
                        dialog.dismiss()
                    }
                })
        val layoutManager = GridLayoutManager(this.applicationContext, 2)
        sheetBinding.recyclerView.adapter = skuDetails
        sheetBinding.recyclerView.layoutManager = layoutManager
        dialog.show()
    }

    private fun setTabTitles(count: Int) {
        for (i in 0 until count) {
            when (i) {
                // In HomePagerAdapter's order: chats, groups, statuses, calls.
                0 -> tabLayout.getTabAt(i)?.setText(R.string.chats)
                1 -> tabLayout.getTabAt(i)?.setText(R.string.groups)
                2 -> tabLayout.getTabAt(i)?.setText(R.string.statuses)
                3 -> tabLayout.getTabAt(i)?.setText(R.string.calls)
            }
        }
    }

    private fun init() {
        fab = findViewById(R.id.open_new_chat_fab)
        toolbar = findViewById(R.id.toolbar)
        viewPager = findViewById(R.id.view_pager)
        tabLayout = findViewById(R.id.tab_layout)
        textStatusFab = findViewById(R.id.text_status_fab)
        setupTabs()
        setupBadgeListeners()
        fab.bringToFront()
    }

    private fun setupBilling() {
        billingClient = BillingClient.newBuilder(this)
            .setListener(purchasesListener)
            .enablePendingPurchases().build()
        startBillingConnection()
    }

    private fun openSettings() {
        val intent = Intent(this, SettingsActivity::class.java)
        startActivity(intent)
    }

    private fun openImagePicker() {
        val options = Options.init().setRequestCode(IMAGE_PICKER_REQUEST).setCount(1).setFrontfacing(false)
            .setSpanCount(4).setExcludeVideos(false).setVideoDurationLimitinSeconds(500).setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        Pix.start(this, options)
    }

    /**
     * Prices are requested only after a successful connection. The disconnect callback is empty,
     * so nothing reconnects after the service drops.
     */
    private fun startBillingConnection() {
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.v("TAG_INAPP", "Setup Billing Done")
                    loadDonationPrices()
                }
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    private fun startBackgroundWork() {
        // When offline, the network, connectivity and FCM registration services are started. When
        // online, the token save is scheduled only if none is saved yet, and the last-seen job and
        // push registration are scheduled.
        if (!NetworkUtils.isConnected(this)) {
            val networkService = Intent(this, NetworkService::class.java)
            startService(networkService)
            val changeListener = Intent(this, InternetConnectedListener::class.java)
            startService(changeListener)
            val fcmService = Intent(this, FCMRegistrationService::class.java)
            startService(fcmService)
        } else {
            if (!AppPrefs.isTokenSaved()) SaveTokenJob.scheduleTokenSave(this, null)
            SetLastSeenJob.scheduleLastSeenJob(this)
            PushRegistrar.register(this)
        }
        // Contacts sync on the first run, or whenever a forced refresh is flagged, whatever the
        // network state.
        if (!AppPrefs.isContactSynced() || AppPrefs.isForceRefresh()) loadRemoteData()
        BackgroundJobs.schedule()
    }

    private fun loadRemoteData() {
        getDisposables().add(ContactSyncHelper.syncContacts()
                .subscribe({ onLoadSuccess() },
                        { this.onLoadError(it) }))
    }

    private fun onLoadError(e: Throwable) {}
    private fun onLoadSuccess() {}
    override fun setFabIcon(icon: Int) {
        fab.setImageResource(icon)
        updateTextStatusFab()
    }

    fun setFabBottomMargin(hasAdView: Boolean) {
        val lp = fab.layoutParams as CoordinatorLayout.LayoutParams
        var pxMargin = -1f
        // The fab sits 95dp above the bottom while the page shows an ad view, and fab_margin
        // otherwise. The pixel value is truncated by toInt().
        pxMargin = if (hasAdView) {
            DimensionUtils.dpToPx(95f, this)
        } else {
            resources.getDimensionPixelSize(R.dimen.fab_margin).toFloat()
        }
        lp.bottomMargin = pxMargin.toInt()
        fab.layoutParams = lp
        fab.clearAnimation()
        fab.animation?.cancel()
        updateTextStatusFab()
    }

    fun resetSearchFlag() {
        searchActive = false
    }

    fun observeAdminStatus() {
        // This is a one-shot load. The flag is set inside the read callback before saving, so
        // after the first successful read this method returns at once on later launches.
        if (AppPrefs.isAdminStatusLoaded()) return
        val rootRef = FirebaseDatabase.getInstance()
        rootRef.reference
            .child("AdminStatus")
            .child("AdminStatus")
            .get()
            .addOnSuccessListener {
                AppPrefs.markAdminStatusLoaded()
                this.saveAdminStatuses(it)
            }
    }

    /**
     * The purchase token is the only input. billingClient must already be built by setupBilling,
     * or the !! throws.
     */
    fun acknowledgePurchase(purchase: Purchase) {
        val params = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        billingClient!!
            .consumeAsync(params) { billingResult, s -> onDonationAcknowledged(billingResult, s) }
    }

    fun onDonateClicked() {
        showDonationSheet()
    }

    /**
     * Nothing happens while the contacts list has not been loaded in onCreate.
     */
    override fun refreshUsers() {
        users?.let { viewModel.fetchStatuses(it) }
    }

    override fun requiresSession(): Boolean {
        return true
    }

    override fun startSelectionMode(callback: ActionMode.Callback) {
        startActionMode(callback)
    }

    /**
     * The pending task is cancelled before the base class prepares the update.
     */
    override fun onPrepareUpdate() {
        if (pendingTask != null) pendingTask!!.cancel()
        super.onPrepareUpdate()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the camera, image-picker and text-status codes reach the view model. Other request
        // codes, UPDATE_REQUEST_CODE included, stop here.
        if (requestCode == REQUEST_CAMERA || requestCode == IMAGE_PICKER_REQUEST || requestCode == REQUEST_TEXT_STATUS) {
            viewModel.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        // Back is handled in this order. An open search only clears the flag, a tab other than the
        // first returns to tab 0, and only then does the activity handle back itself.
        if (searchActive) resetSearchFlag() else if (viewPager.currentItem != 0) viewPager.setCurrentItem(
                0,
                true) else super.onBackPressed()
    }

    /**
     * Step order matters here. init() must run before anything that touches the views or the badge
     * listeners, because onResume and onPause dereference chatResults and groupResults with !!.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        checkForAppUpdate()
        init()
        setupBilling()
        observeAdminStatus()
        val factory = ViewModelFactory(application)
        viewModel = ViewModelProvider(this, factory).get(MainViewModel::class.java)
        setSupportActionBar(toolbar)
        rotationAnimation = FabRotation(this)
        listeners = FirebaseListenerManager()
        startBackgroundWork()
        users = ChatRepository.getInstance().nonBlockedContacts()
        fab.setOnClickListener { view -> onFabClicked(view) }
        textStatusFab.setOnClickListener { view -> onTextStatusClicked(view) }
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // All four pages host BaseAdFragment subclasses. A page whose fragment is not created
            // yet keeps the previous fab margin. Each page has its own fab icon.
            override fun onPageSelected(position: Int) {
                currentPage = position
                if (searchActive) resetSearchFlag()
                val fragment = getPageFragment(position)
                if (fragment != null) {
                    val baseAdFragment: BaseAdFragment = fragment as BaseAdFragment
                    setFabBottomMargin(baseAdFragment.isVisible &&
                            baseAdFragment.hasVisibleAdView())
                }
                val icon = when (position) {
                    1 -> R.drawable.ic_group_add
                    2 -> R.drawable.ic_photo_camera
                    3 -> R.drawable.ic_phone
                    else -> R.drawable.ic_chat
                }
                animateFab(icon)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        textStatusFab.addOnShowAnimationListener(object : Animator.AnimatorListener {
            // Once shown, the text-status fab moves up from behind the main fab to just above it.
            override fun onAnimationEnd(animation: Animator) {
                textStatusFab.animate()
                    .y(fab.y - textStatusFab.height - resources.getDimension(R.dimen.fab_margin))
                    .start()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
        // The version is written under this user's "ver" node. The checked flag is set only in the
        // success callback, so a failed write is retried on the next launch.
        if (!AppPrefs.isAppVersionChecked()) {
            DatabasePaths.root.child(AuthSession.getUid()!!)
                .child("ver")
                .setValue(VersionChecker.currentVersion(this))
                .addOnSuccessListener { v: Void? -> AppPrefs.setAppVersionChecked(true) }
        }
        // isIgnoringBatteryOptimizations exists only from API 23, hence the check above
        // LOLLIPOP_MR1.
        if (AppPrefs.shouldAskBattery() && android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                val packageName = this.packageName
                val pm =
                    this.getSystemService(PowerManager::class.java)
                // The prompt is recorded as shown only when the app is not yet exempt from battery
                // optimization.
                if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                    AppPrefs.markBatteryPromptShown()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        viewModel.deleteOldMessages()
        viewModel.isUserExists()
            .subscribe({
                // If the user's account exists on the server, home goes on (an ExitEvent closes an
                // update screen still open). Otherwise the update screen opens.
                if (it) {
                    EventBus.getDefault().post(ExitEvent())
                } else openUpdateScreen()
            }) { this.onStatusError(it) }
    }

    private fun onFabClicked(view: View) {
        var intent: Intent? = null
        // In HomePagerAdapter's order: a new chat, a new group, a status from the image picker
        // (in place of an activity), a new call.
        when (currentPage) {
            0 -> intent = Intent(this, NewChatActivity::class.java)
            1 -> intent = Intent(this, NewGroupActivity::class.java)
            2 -> openImagePicker()
            3 -> intent = Intent(this, NewCallActivity::class.java)
        }
        if (intent != null) startActivity(intent)
    }

    private fun onTextStatusClicked(view: View) {
        startActivityForResult(Intent(this, TextStatusActivity::class.java), REQUEST_TEXT_STATUS)
    }

    private fun onStatusError(it: Throwable) {}
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        val searchItem = menu.findItem(R.id.search_item)
        searchView = searchItem.actionView as SearchView
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            // Every keystroke runs a search. Returning false leaves the default SearchView
            // handling in place.
            override fun onQueryTextChange(newText: String): Boolean {
                viewModel.setStatusText(newText)
                return false
            }
        })
        searchView.setOnCloseListener { onSearchClosed() }
        searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                resetSearchFlag()
                return true
            }
        })
        return super.onCreateOptionsMenu(menu)
    }

    private fun onSearchClosed(): Boolean {
        resetSearchFlag()
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.search_item -> markSearchOpened()
            R.id.settings_item -> openSettings()
            R.id.invite_item -> {
                val intent = CallActionType.getInviteIntent(this)
                startActivity(intent)
            }
            R.id.new_broadcast_item -> {
                val intent = Intent(this, NewGroupActivity::class.java)
                intent.putExtra("isBroadcast", true)
                startActivity(intent)
            }
            R.id.new_group_item -> openNewGroup()
            R.id.help_item -> onDonateClicked()
            R.id.upcoming_item -> {
                val upcomingIntent = Intent(applicationContext, UpcomingActivity::class.java)
                startActivity(upcomingIntent)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun openCamera() {
        startActivityForResult(Intent(this, CameraActivity::class.java), REQUEST_CAMERA)
    }

    private fun markSearchOpened() {
        searchActive = true
    }

    /**
     * This mirrors onResume. The pending task is cancelled, Firebase listeners are dropped, and
     * the results' listeners are detached. chatResults and groupResults must be non-null, which
     * setupBadgeListeners guarantees once init() has run.
     */
    override fun onPause() {
        super.onPause()
        if (pendingTask != null) pendingTask!!.cancel()
        listeners?.removeAllListeners()
        chatResults!!.removeAllChangeListeners()
        groupResults!!.removeAllChangeListeners()
    }

    /**
     * Change listeners are removed in onPause, so unread changes made while paused never reach the
     * badges. Both badges are therefore recomputed here from the repository counts before the
     * listeners are added back. Any exception is swallowed, and the listeners then stay detached.
     */
    override fun onResume() {
        super.onResume()
        // While home shows, every chat's sent messages that wait for a receipt or to be heard are followed.
        for (chat in chatResults!! + groupResults!!) listeners?.followMessageStates(chat.chatId)
        try {
            val repository = ChatRepository.getInstance()
            if (repository.unreadIndividualCount() == 0) {
                badgeDrawable.isVisible = false
            } else {
                badgeDrawable.isVisible = true
                badgeDrawable.number = repository.unreadIndividualCount()
            }
            if (repository.unreadGroupCount() == 0) {
                groupBadgeDrawable.isVisible = false
            } else {
                groupBadgeDrawable.isVisible = true
                groupBadgeDrawable.number = repository.unreadGroupCount()
            }
            chatResults!!.addChangeListener(chatChangeListener)
            groupResults!!.addChangeListener(groupChangeListener)
        } catch (e: Exception) {
        }
    }

    /**
     * An OK result with a list consumes every purchase in it. A cancel by the user is silent.
     * Every other outcome shows the error toast, including OK with a null list.
     */
    private fun onPurchasesUpdated(billingResult: BillingResult, list: List<Purchase>?) {
        Log.v("TAG_INAPP", "billingResult responseCode : " + billingResult.responseCode)
        when {
            billingResult.responseCode == BillingClient.BillingResponseCode.OK && list != null -> for (purchase in list) {
                acknowledgePurchase(purchase)
            }
            billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED -> {
            }
            else -> ToastUtils.showToast(applicationContext, "Error in donating")
        }
    }

    private fun onDonationAcknowledged(billingResult: BillingResult, s: String) {
        // s is purchaseToken
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            ToastUtils.showToast(applicationContext, "donated successfully")
        }
    }

    /**
     * All ten product ids are queried as "inapp" in a single request. skuDetailsList is assigned
     * only on OK with a non-empty list, so a failed or empty reply leaves the previous value (at
     * first, the empty list).
     */
    private fun loadDonationPrices() {
        val skuList = ArrayList<String>()
        skuList.add("coin_10")
        skuList.add("coin_50")
        skuList.add("coin_100")
        skuList.add("coin_250")
        skuList.add("coin_500")
        skuList.add("coin_750")
        skuList.add("coin_1000")
        skuList.add("coin_1500")
        skuList.add("coin_2000")
        skuList.add("coin_5000")
        val paramsBuilder = SkuDetailsParams.newBuilder()
        paramsBuilder.setSkusList(skuList)
            .setType("inapp")
        billingClient?.querySkuDetailsAsync(paramsBuilder.build()) { billingResult, list ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && list != null && !list.isEmpty()) {
                skuDetailsList = list
            }
        }
    }

    /**
     * This compares the prices of two SkuDetails. Any T that is not SkuDetails throws
     * ClassCastException.
     */
    class SkuPriceComparator<T> : Comparator<T> {
        override fun compare(obj1: T, obj2: T): Int {
            return compareValues(((obj1 as SkuDetails)).priceAmountMicros,
                    (obj2 as SkuDetails).priceAmountMicros)
        }
    }

    companion object {
        private const val UPDATE_REQUEST_CODE = 222
        private const val REQUEST_CAMERA = 52
        private const val IMAGE_PICKER_REQUEST = 5040
        private const val REQUEST_TEXT_STATUS = 9145

        private fun startUpdateFlow(manager: AppUpdateManager,
                                    activity: MainActivity,
                                    appUpdateInfo: AppUpdateInfo) {
            // The immediate flow starts only when an update is available and the immediate type is
            // allowed. A SendIntentException is only printed.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability
                    .UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
            ) {
                try {
                    manager.startUpdateFlowForResult(appUpdateInfo,
                            AppUpdateType.IMMEDIATE,
                            activity,
                            UPDATE_REQUEST_CODE)
                } catch (e: IntentSender.SendIntentException) {
                    e.printStackTrace()
                }
            }
        }
    }
}
