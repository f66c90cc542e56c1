/*
 * Shows the member's name and picture above a list of setting and line rows, and opens other
 * screens from the header and the shortcut views. The rows come from the view model's
 * settingDataSet. The header is redrawn from UserContext whenever its info or its state LiveData
 * emits. Both are observed with the view's lifecycle, so they stop when the view is destroyed.
 */
package site.cytelin.edu.ui.fragments.mine

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.drakeet.multitype.MultiTypeAdapter
import site.cytelin.edu.R
import site.cytelin.edu.core.CoreFragment
import site.cytelin.edu.ui.MyCareActivity
import site.cytelin.edu.ui.MyCourseActivity
import site.cytelin.edu.ui.SettingActivity
import site.cytelin.edu.ui.binders.LineItemBinder
import site.cytelin.edu.ui.binders.LineItemData
import site.cytelin.edu.ui.binders.SettingItemBinder
import site.cytelin.edu.ui.binders.SettingItemData
import site.cytelin.edu.user.UserContext
import site.cytelin.edu.user.UserEditActivity

/**
 * The mine tab: the member's header, then the entries of [MineViewModel].
 */
class MineFragment : CoreFragment(R.layout.fragment_mine) {

    private val viewModel: MineViewModel by viewModels()

    /**
     * One adapter serves the whole list, and each row's class picks its binder, so only
     * SettingItemData and LineItemData rows have a binder registered.
     */
    private val adapter = MultiTypeAdapter().apply {
        register(SettingItemData::class.java, SettingItemBinder())
        register(LineItemData::class.java, LineItemBinder())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.mineList).adapter = adapter
        viewModel.settingDataSet.observe(viewLifecycleOwner) {
            // Each emission replaces the whole list, so the adapter is refreshed in full rather
            // than item by item.
            adapter.items = it
            adapter.notifyDataSetChanged()
        }
        view.findViewById<View>(R.id.mineHeader).setOnClickListener {
            // The screen opens only when checkLogin returns false; the settings entry below has no
            // such check.
            if (!UserContext.checkLogin(requireContext())) open(UserEditActivity::class.java)
        }
        view.findViewById<View>(R.id.mineSetting).setOnClickListener { open(SettingActivity::class.java) }
        view.findViewById<View>(R.id.mineCourses).setOnClickListener {
            if (!UserContext.checkLogin(requireContext())) open(MyCourseActivity::class.java)
        }
        view.findViewById<View>(R.id.mineCare).setOnClickListener {
            if (!UserContext.checkLogin(requireContext())) open(MyCareActivity::class.java)
        }
        UserContext.infoLiveData.observe(viewLifecycleOwner) { bindHeader(view) }
        UserContext.asStateLiveData().observe(viewLifecycleOwner) { bindHeader(view) }
        // The header is also drawn once right away, so it is filled before either LiveData emits.
        bindHeader(view)
    }

    private fun open(screen: Class<*>) = startActivity(Intent(requireContext(), screen))

    private fun bindHeader(view: View) {
        val user = UserContext.currentUser
        val icon = view.findViewById<ImageView>(R.id.mineIcon)
        // With no member, the name falls back to the sign-in prompt and the icon to a fixed
        // drawable; otherwise Glide loads headLogo and shows defaultUserIcon until it arrives.
        view.findViewById<TextView>(R.id.mineName).text = user?.smartName() ?: getString(R.string.sign_in_now)
        if (user == null) {
            icon.setImageResource(R.drawable.head_student_man)
        } else {
            Glide.with(this).load(user.headLogo).placeholder(user.defaultUserIcon()).into(icon)
        }
    }
}
