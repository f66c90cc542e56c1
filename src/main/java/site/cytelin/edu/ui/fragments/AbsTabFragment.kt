/*
 * Base for tab fragments built on LoaderFragment: it inflates the layout passed to its
 * constructor, logs lifecycle steps and keeps the latest arguments pushed through
 * onArgumentsUpdate. Subclasses also get two View extensions: bindCityChooser ties a view to a
 * city picker that writes the choice to AppSetting.locateCity, and bindClassChooser keeps a
 * TextView in step with AppSetting.classLevel and opens ClassChooseDialog to change it. Both
 * observe with viewLifecycleOwner, so they must be called only after the view has been created.
 */
package site.cytelin.edu.ui.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.activity.ComponentActivity
import androidx.annotation.LayoutRes
import androidx.lifecycle.Observer

import com.lljjcoder.Interface.OnCityItemClickListener
import com.lljjcoder.Interface.OnCustomCityPickerItemClickListener
import com.lljjcoder.bean.CityBean
import com.lljjcoder.bean.CustomCityData
import com.lljjcoder.bean.DistrictBean
import com.lljjcoder.bean.ProvinceBean
import com.lljjcoder.citywheel.CityConfig
import com.lljjcoder.citywheel.CustomConfig
import com.lljjcoder.style.citycustome.CustomCityPicker
import com.lljjcoder.style.citypickerview.CityPickerView

import kotlinx.coroutines.Job

import site.cytelin.edu.AppData
import site.cytelin.edu.AppSetting
import site.cytelin.edu.core.LoaderFragment
import site.cytelin.edu.navigation.IArgUpdatable
import site.cytelin.edu.ui.dialogs.ClassChooseDialog

import timber.log.Timber

abstract class AbsTabFragment<T>(
    @LayoutRes
    private val contentLayoutId: Int
) : LoaderFragment<T>(contentLayoutId), IArgUpdatable {

    /**
     * The getter returns the last bundle given to onArgumentsUpdate; until one arrives, or if the
     * field is set to null, it falls back to the fragment's arguments.
     */
    var realTimeArguments: Bundle? = null
        get() = field ?: arguments

    override fun onArgumentsUpdate(bundle: Bundle) {
        realTimeArguments = bundle
    }

    override fun onResume() {
        super.onResume()
        Timber.d("onResume ${javaClass} ")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        Timber.d("onAttach ${javaClass} ")
    }

    override fun onDetach() {
        super.onDetach()
        Timber.d("onDetach ${javaClass} ")
    }

    override fun onPause() {
        super.onPause()
        Timber.d("onPause ${javaClass} ")
    }

    fun View.bindCityChooser(activity: ComponentActivity?) {
        val view = this
        // With a null activity nothing is observed and no click listener is set.
        activity?.let {
            // Observes for as long as this view lives, so each emission builds a new picker and
            // replaces the view's click listener; a null list selects the unrestricted
            // province-city wheel.
            AppData.cityDataLiveData().observe(viewLifecycleOwner, Observer {
                if (it != null) {
                    showLimitLocationChoose(it, activity, view)
                } else {
                    showLocationChoose(activity, view)
                }
            })
        }
    }

    /**
     * 地址选择
     */
    private fun showLocationChoose(context: ComponentActivity, view: View) {
        val cityPicker = CityPickerView()
        cityPicker.init(context)
        // 选省市
        val currentChoose: AppSetting.LocationCity? = AppSetting.locateCity.value
        // The wheel starts on the saved province and city when AppSetting.locateCity holds a
        // value; otherwise the builder keeps its own defaults.
        val customConfig = CityConfig.Builder().setCityWheelType(CityConfig.WheelType.PRO_CITY)
            .apply {
                currentChoose?.let {
                    // 默认值
                    province(it.province)
                    city(it.city)
                }
            }
            .build()


        cityPicker.setConfig(customConfig)
        cityPicker.setOnCityItemClickListener(object : OnCityItemClickListener() {
            override fun onSelected(
                province: ProvinceBean?,
                city: CityBean?,
                district: DistrictBean?
            ) {
                // Any of the names may be null here, and the id falls back to an empty string when
                // no city was picked.
                AppSetting.locateCity.value = AppSetting.LocationCity(
                    province = province?.name,
                    city = city?.name,
                    district = district?.name,
                    id = city?.id ?: ""
                )
            }
        })
        // The picker and its config are built once per call, so each click shows the preselection
        // read from locateCity at build time, not at click time.
        view.setOnClickListener {
            cityPicker.showCityPicker()
        }
    }

    /**
     * 地址选择 一级模糊  城市级别
     */
    private fun showLimitLocationChoose(
        data: List<CustomCityData>,
        componentActivity: ComponentActivity,
        view: View
    ) {
        // This limits the wheel to the supplied CustomCityData list, shown as province and city
        // columns with seven visible rows and no wrap-around scrolling.
        val config = CustomConfig.Builder()
            .title("选择城市")
            .setCityData(data)
            .cityCyclic(false)
            .provinceCyclic(false)
            .districtCyclic(false)
            .visibleItemsCount(7)
            .drawShadows(true)
            .setCityWheelType(CustomConfig.WheelType.PRO_CITY)
            .build()


        val cityPicker = CustomCityPicker(componentActivity)
        cityPicker.setCustomConfig(config)
        cityPicker.setOnCustomCityPickerItemClickListener(object :
            /** 点击监听  */
            OnCustomCityPickerItemClickListener() {
            override fun onSelected(
                province: CustomCityData?,
                city: CustomCityData?,
                district: CustomCityData?
            ) {
                // Unlike the unrestricted picker, a selection without a city leaves locateCity
                // unchanged, and the id is taken directly from the chosen city.
                city?.let { c ->
                    AppSetting.locateCity.value = AppSetting.LocationCity(
                        province = province?.name,
                        city = c.name,
                        district = district?.name,
                        id = c.id
                    )
                }
            }
        })
        view.setOnClickListener {
            // The stored locateCity is read again on every click and handed to the picker.
            cityPicker.showCityPicker(AppSetting.locateCity.value)
        }
    }


    /**
     * 班级选择
     */
    fun TextView.bindClassChooser() {
        val view = this
        // Observes for as long as this view lives, so the text follows every change to
        // classLevel, including those made by the chooser below.
        AppSetting.classLevel.observe(viewLifecycleOwner, Observer {
            // 这里设置一遍
            view.setText(ClassChooseDialog.parseName(it))
        })
        view.setOnClickListener {
            // Each click opens a new ClassChooseDialog with the current class level preselected,
            // or 0 when none is set. The chosen item's id is written to classLevel, and the
            // observer above then updates the label.
            ClassChooseDialog(0) {
                AppSetting.classLevel.value = it.id
            }.setChooseItem(AppSetting.classLevel.value ?: 0)
                .showNow(childFragmentManager, "tag-class-chooser")
        }
    }

    // 默认
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // If a subclass passes a layout id of 0, no view is inflated.
        return if (contentLayoutId != 0) inflater.inflate(contentLayoutId, container, false) else null
    }

    /**
     * By default no Job is started, so subclasses that load data must override this.
     */
    override fun loadData(reason: Int, params: T?): Job? {
        return null
    }
}
