/*
 * Builds a settings screen from a list of SettingUIData rows, and each row renders its own view.
 * The list is fixed when the activity is constructed, using the cache size and login state at that
 * moment. onCreate passes whatever getUIData returns to initUI, which adds each row's view to
 * contentLayout. Subclasses override getUIData to supply their own rows and keep the shared
 * rendering. Each SettingUIData caches the view it builds, so later calls to updateDesc and
 * fieldValue act on that same view.
 */
package site.cytelin.edu.ui

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import kotlinx.android.synthetic.main.activity_setting.*
import site.cytelin.edu.AppContext
import site.cytelin.edu.AppSetting
import site.cytelin.edu.R
import site.cytelin.edu.core.CoreActivity
import site.cytelin.edu.extensions.CCCircleTransform
import site.cytelin.edu.extensions.followFocusKeyboard
import site.cytelin.edu.extensions.getDp
import site.cytelin.edu.extensions.gone
import site.cytelin.edu.extensions.hide
import site.cytelin.edu.extensions.show
import site.cytelin.edu.ui.dialogs.checkAppUpgrade
import site.cytelin.edu.user.UserContext
import site.cytelin.edu.utils.CleanDataUtils
import site.cytelin.edu.widget.SwitchView

/**
 * True when the window point (x, y) lies inside this view's bounds in the window. The coordinates
 * are truncated to Int, and Rect.contains includes the left and top edges but not the right and
 * bottom ones, so a view at x 10 with width 100 contains x 109 but not 110.
 */
fun View.underLocation(x: Float, y: Float): Boolean {
    val location = IntArray(2)
    getLocationInWindow(location)
    val rect = Rect(location[0], location[1], location[0] + width, location[1] + height)
    if (rect.contains(x.toInt(), y.toInt())) {
        return true
    }
    return false
}

open class SettingActivity : CoreActivity() {

    /**
     * Assigned once in init and not rebuilt if the login state or cache size changes while the
     * activity is open.
     */
    private val uiList: ArrayList<SettingUIData>

    init {
        // This runs in the constructor, before the activity has a base context, so the application
        // context is used.
        val clearSize = CleanDataUtils.getTotalCacheSize(AppContext.getContext())
        // Switch rows read their starting state from AppSetting, treat null as on, and write every
        // toggle back. The cache row clears the cache, then reads the size again into its own
        // description through updateDesc.
        val list = arrayListOf<SettingUIData>(
            SettingUIData(SettingUIData.TYPE_SWITCH, "消息通知", bindSwitch = {
                isChecked = AppSetting.allowNotification.value ?: true
                setOnCheckedChangeListener { _, checked -> AppSetting.allowNotification.value = checked }
            }),
            SettingUIData(SettingUIData.TYPE_SWITCH, "仅在Wifi下播放视频", bindSwitch = {
                isChecked = AppSetting.playWithOnlyWifi.value ?: true
                setOnCheckedChangeListener { _, checked -> AppSetting.playWithOnlyWifi.value = checked }
            }),
            SettingUIData(SettingUIData.TYPE_TEXT, "清除缓存", desc = clearSize, clickHandle = { data, view ->
                CleanDataUtils.clearAllCache(view.context)
                data.updateDesc(CleanDataUtils.getTotalCacheSize(view.context))
            }),
            SettingUIData(SettingUIData.TYPE_LINE, ""),
            SettingUIData(SettingUIData.TYPE_TEXT, "检查版本更新", desc = "V 1.5", clickHandle = { _, _ -> checkAppUpgrade(false, true) }),
            SettingUIData(SettingUIData.TYPE_TEXT, "关于纽扣公学", action = "/app/setting/about")
        )

        // Only for a logged-in user: the account row goes first and the logout row last, and the
        // logout handler logs out and closes the screen.
        if (UserContext.hasLogin()) {
            list.add(0, SettingUIData(SettingUIData.TYPE_TEXT, "帐户安全", action = "/app/setting/account"))
            list.add(
                SettingUIData(
                    SettingUIData.TYPE_LOGINOUT,
                    "",
                    clickHandle = { _, _ ->
                        UserContext.logout()
                        finish()
                    }
                )
            )
        }

        // A subclass's getUIData override replaces this list on screen, but this init still runs,
        // cache size read included.
        uiList = list
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        topBarHelper.setTitle("设置")

        initUI()
    }

    private fun initUI() {
        // Clearing first keeps a repeat call from duplicating rows. Rows whose getView returns
        // null are skipped.
        contentLayout.removeAllViews()
        getUIData().forEach { data ->
            data.getView(this, contentLayout)?.let {
                contentLayout.addView(it)
            }
        }
    }


    /**
     * Read in onCreate, after both the base and subclass constructors, so a subclass field
     * returned here is already set.
     */
    open fun getUIData(): List<SettingUIData> = uiList

    /**
     * One row of a settings screen. type selects the layout, desc is the shown text or, for image
     * rows, the image source, and action is a route path. bindSwitch and clickHandle run when the
     * view is built or tapped.
     */
    data class SettingUIData(
        val type: Int,
        val title: String,
        var desc: String = "",
        val action: String = "",
        val defaultIcon: Int = 0,
        val paramsName: String = "",
        var value: String? = "", // 编辑框的value
        val hint: Boolean = false,
        val arrow: Boolean = true,
        val bindSwitch: SwitchView.() -> Unit = {},
        val clickHandle: (SettingUIData, View) -> Unit = { _, _ -> }) {

        /**
         * The names that the profile and account screens build their rows with.
         */
        constructor(
            type: Int, label: String, text: String, url: String = "", targetRoute: String = "",
            defaultImage: Int = 0, paramsName: String = "", valueParamsName: String? = "",
            isNew: Boolean = false, showArrow: Boolean = true,
            onClickListener: (SettingUIData, View) -> Unit = { _, _ -> }
        ) : this(type, label, text, url.ifEmpty { targetRoute }, defaultImage, paramsName, valueParamsName,
            isNew, showArrow, clickHandle = onClickListener)

        // Built lazily by getView and reused afterwards. Until it exists, fieldValue returns null
        // and updateDesc only stores the text.
        private var view: View? = null

        // Stores the text and, once the view is built, pushes it into the row. An icon view, if
        // present, loads desc as a circular image with defaultIcon as placeholder and fallback,
        // and the desc text view shows it.
        fun updateDesc(desc: String) {
            this.desc = desc
            view?.let { v ->
                v.findViewById<ImageView>(R.id.icon)?.apply {
                    Glide.with(this).load(this@SettingUIData.desc).apply(RequestOptions.bitmapTransform(CCCircleTransform())).placeholder(defaultIcon).addListener(imageLoadListener()).error(defaultIcon).into(this)
                }
            }

            view?.findViewById<TextView>(R.id.desc)?.apply {
                this.text = this@SettingUIData.desc
            }
        }

        fun getView(context: Context, parent: ViewGroup): View? {
            // Only the first call builds the view and later calls return the cached one, so fields
            // changed after that do not alter the layout.
            if (view == null) {

                if (type == TYPE_LINE) {
                    // A divider that fills the parent's width. Its height is the toInt-truncated
                    // result of 0.7f.getDp(), and it has 14-dp left, top and bottom margins.
                    view = View(context).apply {
                        setBackgroundColor(Color.parseColor("#FFEAEAEA"))
                        val params = ViewGroup.MarginLayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            0.7f.getDp().toInt()
                        )
                        params.leftMargin = 14.getDp()
                        params.topMargin = 14.getDp()
                        params.bottomMargin = 14.getDp()
                        layoutParams = params
                    }
                } else if (type == TYPE_LOGINOUT) {
                    view =
                        LayoutInflater.from(context).inflate(R.layout.activity_setting_item_login, parent, false).apply {
                            // Only the logout button inside the inflated layout takes clicks, not
                            // the whole row.
                            findViewById<View>(R.id.logout).setOnClickListener {
                                clickHandle(this@SettingUIData, it)
                            }
                        }
                } else if (type == TYPE_IMAGE) {
                    view = LayoutInflater.from(context)
                        .inflate(R.layout.activity_setting_item_image, parent, false)?.run {
                            // Image rows use desc as the image source, shown circular with
                            // defaultIcon while loading and on failure, and a tap anywhere on the
                            // row calls clickHandle.
                            setOnClickListener {
                                clickHandle(this@SettingUIData, it)
                            }

                            val iconView =
                                this.findViewById<ImageView>(R.id.icon)
                            Glide.with(iconView)
                                .load(desc)
                                .apply(RequestOptions.bitmapTransform(CCCircleTransform()))
                                .placeholder(defaultIcon)
                                .addListener(imageLoadListener())
                                .error(defaultIcon)
                                .into(iconView)
                            findViewById<TextView>(R.id.title).text = title
                            this
                        }

                } else {
                    // Edit rows use their own layout, in which desc is an EditText that follows
                    // the keyboard on focus. Every other type, switch and text included, shares
                    // the common item layout.
                    view =
                        LayoutInflater.from(context).inflate(
                            when (type) {
                                TYPE_EDIT -> R.layout.activity_setting_item_edit
                                else -> R.layout.activity_setting_item
                            }, parent, false
                        ).apply {
                            // Switch rows hide the description and hand the switch to bindSwitch,
                            // which runs with the switch as its receiver.
                            if (type == TYPE_SWITCH) {
                                findViewById<View>(R.id.desc).gone()
                                findViewById<View>(R.id.arrow).gone()
                                findViewById<View>(R.id.s_switch).show()
                                bindSwitch(findViewById(R.id.s_switch))
                            } else if (type == TYPE_TEXT) {
                                // A blank description is hidden unless hint is set.
                                if (desc.isBlank() && !hint) {
                                    findViewById<View>(R.id.desc).hide()
                                }

                                findViewById<View>(R.id.arrow).show()
                                findViewById<View>(R.id.s_switch).gone()

                                // A non-empty action takes precedence: the tap navigates through
                                // ARouter to that path and clickHandle is not called. The cache
                                // row has no action, so its handler runs instead.
                                if (action.isNotEmpty()) {
                                    setOnClickListener {
                                        ARouter.getInstance().build(action).navigation(it.context)
                                    }
                                } else {
                                    setOnClickListener {
                                        clickHandle(this@SettingUIData, it)
                                    }
                                }
                            } else if (type == TYPE_EDIT) {
                                findViewById<TextView>(R.id.desc).text = desc
                                findViewById<EditText>(R.id.desc).followFocusKeyboard()
                            }

                            // Title and description are set here for every type built in this
                            // branch.
                            findViewById<TextView>(R.id.title).text = title
                            findViewById<TextView>(R.id.desc).text = desc
                        }
                }
            }

            // This runs on every call, cached view or not, so it overrides any arrow visibility
            // set while building. INVISIBLE keeps the arrow's space in the row.
            view?.findViewById<View>(R.id.arrow)?.visibility = if (arrow) View.VISIBLE else View.INVISIBLE

            return view
        }


        // Null until getView has built the view. Edit rows read the live text typed by the user;
        // other rows give the stored value.
        val fieldValue: String?
            get() {
                view?.run {
                    return if (type == TYPE_EDIT) {
                        this.findViewById<TextView>(R.id.desc).text.toString()
                    } else {
                        value
                    }
                }
                return null
            }

        // Leaves Glide's default handling in place for both outcomes.
        private fun imageLoadListener(): RequestListener<Drawable> = object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
            ): Boolean = false

            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean = false
        }

        // The negative types are layout-only rows, the divider and logout, each with its own view.
        // TYPE_EDIT is the only type whose fieldValue reads live input.
        companion object {
            const val TYPE_TEXT = 0
            const val TYPE_SWITCH = 1
            const val TYPE_IMAGE = 2
            const val TYPE_LINE = -1
            const val TYPE_LOGINOUT = -2
            const val TYPE_EDIT = 3
        }
    }
}
