/*
 * Builds the service tab. It sets a toolbar title and wires three tappable rows: repair shows an
 * unavailable-feature toast, help opens a web page, and outlets opens a list screen. It also runs
 * an image banner. `bannerInfo` lists, per page, the image shown by the banner and the title and
 * detail text that `onPageSelected` copies into the labels beneath it. Banner auto-play follows
 * `onStart`/`onStop`, and the page listener is removed in `onDestroyView`.
 */
package com.norrerix.smartbike.fragment

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.R
import com.norrerix.smartbike.activity.ServiceOutletListActivity
import com.norrerix.smartbike.activity.WebActivity
import com.norrerix.smartbike.banner.GlideImageLoader
import com.norrerix.smartbike.base.BaseFragment
import com.norrerix.smartbike.utils.StatusBarUtil
import com.norrerix.smartbike.utils.UrlUtil
import com.youth.banner.Banner

import org.jetbrains.anko.support.v4.startActivity

class ServiceFragment : BaseFragment(), ViewPager.OnPageChangeListener {



    companion object {
        fun newInstance(): ServiceFragment = ServiceFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_service, container, false)

    /**
     * Lazy because `getString` needs an attached fragment. List index n matches banner page n:
     * image resource, title, detail.
     */
    private val bannerInfo by lazy {  listOf(
            Triple<Int, String, String>(R.drawable.icon_banner1, getString(R.string.service_outlet_title), getString(R.string.service_outlet_detail)),
            Triple<Int, String, String>(R.drawable.icon_using_help, getString(R.string.using_help_title), getString(R.string.using_help_detail))
    ) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.service)
        // 点击一键报修
        requireView().findViewById<ConstraintLayout>(R.id.cl_repair).setOnClickListener {
            activity?.apply {
                Toast.makeText(this, R.string.undo_fun, Toast.LENGTH_SHORT).show()
            }
        }

        // 点击使用帮助
        requireView().findViewById<ConstraintLayout>(R.id.cl_help).setOnClickListener {
            startActivity<WebActivity>(WebActivity.TITLE to getString(R.string.using_help_title),
                    WebActivity.URL to getHelpUrl())
        }

        // 点击服务网点
        requireView().findViewById<ConstraintLayout>(R.id.cl_service_outlet).setOnClickListener {
            startActivity<ServiceOutletListActivity>()
        }

        initBanner()
        // Top padding equal to the status bar height keeps content from drawing under it.
        view.setPadding(0, StatusBarUtil.getStatusBarHeight(resources).toInt(), 0, 0)
    }

    override fun onStart() {
        super.onStart()
        // Auto-play runs only between `onStart` and `onStop`.
        requireView().findViewById<Banner>(R.id.iv_banner).startAutoPlay()
    }

    override fun onStop() {
        super.onStop()
        requireView().findViewById<Banner>(R.id.iv_banner).stopAutoPlay()
    }

    override fun onDestroyView() {
        // Removed before the view goes, since `onPageSelected` calls `requireView`, which throws
        // once the view is destroyed.
        requireView().findViewById<Banner>(R.id.iv_banner).setOnPageChangeListener(null)
        super.onDestroyView()
    }

    /**
     * 初始化广告位
     */
    private fun initBanner(){
        // Fills the caption for the first page before the banner starts.
        onPageSelected(0)
        requireView().findViewById<Banner>(R.id.iv_banner).setOnPageChangeListener(this)
        // 设置样式，里面有很多种样式可以自己都看看效果
        requireView().findViewById<Banner>(R.id.iv_banner)
                .setBannerStyle(1)
        //设置图片加载器
        requireView().findViewById<Banner>(R.id.iv_banner).setImageLoader(GlideImageLoader())
        //设置图片集合
        requireView().findViewById<Banner>(R.id.iv_banner).setImages(bannerInfo.map { it.first })
        //设置自动轮播
        requireView().findViewById<Banner>(R.id.iv_banner).isAutoPlay(true)
        //设置轮播时间
        requireView().findViewById<Banner>(R.id.iv_banner).setDelayTime(3000)


        //设置指示器位置（当banner模式中有指示器时）
        requireView().findViewById<Banner>(R.id.iv_banner).setIndicatorGravity(6)
        //banner设置方法全部调用完毕时最后调用
        requireView().findViewById<Banner>(R.id.iv_banner).start()
    }

    /**
     * Scroll state changes are not used.
     */
    override fun onPageScrollStateChanged(state: Int) {

    }

    /**
     * Scroll offsets are not used.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        // `getOrNull` turns an out-of-range position into null, which clears the label instead of
        // throwing.
        requireView().findViewById<TextView>(R.id.text_icon_title).text = bannerInfo.getOrNull(position)?.second
        requireView().findViewById<TextView>(R.id.text_icon_content).text = bannerInfo.getOrNull(position)?.third
    }

    /**
     * 获取帮助文档地址
     */
    private fun getHelpUrl():String {
        // Without a context the help URL is an empty string.
        context?.let {
            // A missing vehicle state or machine type is passed to `UrlUtil` as an empty string.
            val machineType = Glob.vehicleState?.machineType ?:""
            return UrlUtil.getHelpUrl(it, machineType)
        }

        return ""
    }
}
